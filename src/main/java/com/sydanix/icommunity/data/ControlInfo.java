/*
 * Carries three open/closed switches for online shopping, one-click ordering and online ordering.
 * Each is stored as an Integer that stays null until set. The class gives no meaning to any
 * particular number.
 */
package com.sydanix.icommunity.data;

public class ControlInfo {
    private Integer isOnlineShoppingOpen;
    private Integer isOneClickOrderOpen;
    private Integer isOnlineOrderOpen;

    public Integer getIsOnlineShoppingOpen() {
        return isOnlineShoppingOpen;
    }

    public void setIsOnlineShoppingOpen(Integer isOnlineShoppingOpen) {
        this.isOnlineShoppingOpen = isOnlineShoppingOpen;
    }

    public Integer getIsOneClickOrderOpen() {
        return isOneClickOrderOpen;
    }

    public void setIsOneClickOrderOpen(Integer isOneClickOrderOpen) {
        this.isOneClickOrderOpen = isOneClickOrderOpen;
    }

    public Integer getIsOnlineOrderOpen() {
        return isOnlineOrderOpen;
    }

    public void setIsOnlineOrderOpen(Integer isOnlineOrderOpen) {
        this.isOnlineOrderOpen = isOnlineOrderOpen;
    }
}
