package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu map SDK's TransitRouteResult (the answer to a Transit route search, which the app never asks for).
 */
public class TransitRouteResult extends SearchResult {
}
