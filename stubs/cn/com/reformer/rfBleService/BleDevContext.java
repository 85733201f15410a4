package cn.com.reformer.rfBleService;

/**
 * Stand-in for the reformer door BLE library's BleDevContext: a door found by a scan (its 9-byte id, BLE name,
 * address and signal strength).
 */
public class BleDevContext {

    public byte[] mac;
    public String name;
    public String address;
    public int rssi;
}
