package com.sydanix.icommunity.data;

public class SwitchAreaEvent {
    /**
     * Fixed message with no accessor; every instance carries the same text.
     */
    private String msg = "switch_success";
}
