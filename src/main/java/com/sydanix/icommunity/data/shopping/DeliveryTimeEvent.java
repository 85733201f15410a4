/*
 * Mutable holder for one delivery-time choice: its list position, time and fee strings, and
 * whether it is checked. Every setter returns this, so a value can be built in one chain such as
 * new DeliveryTimeEvent().setPosition(2).setChecked(true).
 */
package com.sydanix.icommunity.data.shopping;

import android.support.annotation.NonNull;

public class DeliveryTimeEvent {
    private int position;
    private String DeliveryTime = "";
    /**
     * The fee is kept as a String, not a number, and starts empty like the time.
     */
    private String Deliveryfee = "";
    private boolean checked = false;

    public int getPosition() {
        return position;
    }

    public DeliveryTimeEvent setPosition(@NonNull int position) {
        this.position = position;
        return this;
    }

    public boolean isChecked() {
        return checked;
    }

    public DeliveryTimeEvent setChecked(@NonNull boolean check) {
        this.checked = check;
        return this;
    }

    public String getDeliveryTime() {
        return DeliveryTime;
    }

    public DeliveryTimeEvent setDeliveryTime(@NonNull String deliveryTime) {
        this.DeliveryTime = deliveryTime;
        return this;
    }

    public String getDeliveryfee() {
        return Deliveryfee;
    }

    public DeliveryTimeEvent setDeliveryfee(@NonNull String deliveryfee) {
        this.Deliveryfee = deliveryfee;
        return this;
    }

}
