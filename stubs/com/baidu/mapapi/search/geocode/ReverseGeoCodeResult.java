package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/**
 * Stand-in for the Baidu map SDK's ReverseGeoCodeResult: the places near a point and a description of where it is.
 */
public class ReverseGeoCodeResult extends SearchResult {

    List<PoiInfo> poiList;
    String sematicDescription;

    public List<PoiInfo> getPoiList() {
        return poiList;
    }

    public String getSematicDescription() {
        return sematicDescription;
    }
}
