/*
 * Holds only a fixed private message string, with no accessors.
 */
package com.sydanix.icommunity.data;

/**
 * 房屋信息刷新
 */
public class onHouseInfoRefreshEvent {

    private String msg = "refresh_house_info";

}
