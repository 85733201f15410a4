package com.baidu.mapapi.search.core;

/**
 * Stand-in for the Baidu map SDK's PoiInfo: a point of interest.
 */
public class PoiInfo {

    public String name;
    public String address;
    public String city;
}
