/*
 * Event carrying one nullable category number, set through a setter that returns this.
 */
package com.sydanix.icommunity.data;

public class BulletinSelEvent {
    private Integer categroy;

    public Integer getCategroy() {
        return categroy;
    }

    public BulletinSelEvent setCategroy(Integer categroy) {
        this.categroy = categroy;
        return this;
    }
}
