package com.sydanix.icommunity.data;

public class TurnToNeighbourEvent {
    /**
     * Fixed marker text with no accessor; every instance carries the same value.
     */
    private String turnMsg = "to_neighbour";
}
