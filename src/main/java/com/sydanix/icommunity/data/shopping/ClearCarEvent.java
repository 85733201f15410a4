/*
 * Holds one private string with a fixed value and exposes no methods, so instances carry no data a
 * caller can read.
 */
package com.sydanix.icommunity.data.shopping;

public class ClearCarEvent {
    private String clearcar = "clear";
}
