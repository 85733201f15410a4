/*
 * Event carrying a selected Device and an int code that defaults to 0. Both setters return this,
 * so the two calls can be chained.
 */
package com.sydanix.icommunity.data;

public class DeviceSelEvent {
    private Device device;
    private int msg;

    public Device getDevice() {
        return device;
    }

    public DeviceSelEvent setDevice(Device device) {
        this.device = device;
        return this;
    }

    public int getMsg() {
        return msg;
    }

    public DeviceSelEvent setMsg(int msg) {
        this.msg = msg;
        return this;
    }
}
