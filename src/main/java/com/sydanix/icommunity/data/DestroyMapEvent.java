/*
 * Marker event; the private text has no getter, so only its type is usable.
 */
package com.sydanix.icommunity.data;

public class DestroyMapEvent {
    private String msg = "just destroy map";
}
