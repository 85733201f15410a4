/*
 * Event whose message defaults to showET. The two constants are other messages a sender can put in
 * through the chaining setter.
 */
package com.sydanix.icommunity.data;

public class EtFocusEvent {
    public final static String BULLETIN_SHOW = "showETBulletin";
    public final static String NEIGHBOR_SHOW = "showETNeighbor";
    private String msg = "showET";

    public String getMsg() {
        return msg;
    }

    public EtFocusEvent setMsg(String msg) {
        this.msg = msg;
        return this;
    }
}
