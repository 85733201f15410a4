/*
 * Serializable holder for one time string, whose setter returns this for chaining.
 */
package com.sydanix.icommunity.data;

import java.io.Serializable;

public class Browse implements Serializable {
    private String time;

    public String getTime() {
        return time;
    }

    public Browse setTime(String time) {
        this.time = time;
        return this;
    }
}
