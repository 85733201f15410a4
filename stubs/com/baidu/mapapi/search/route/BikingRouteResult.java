package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu map SDK's BikingRouteResult (the answer to a Biking route search, which the app never asks for).
 */
public class BikingRouteResult extends SearchResult {
}
