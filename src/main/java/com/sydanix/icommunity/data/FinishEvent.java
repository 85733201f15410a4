/*
 * Marker event; its private text has no getter, so only the type matters.
 */
package com.sydanix.icommunity.data;

public class FinishEvent {
    private String msg = "finish_activity";
}
