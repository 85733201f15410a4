package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu map SDK's GeoCodeResult (the answer to a forward geocode, which the app never asks for).
 */
public class GeoCodeResult extends SearchResult {
}
