package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu map SDK's IndoorRouteResult (the answer to a Indoor route search, which the app never asks for).
 */
public class IndoorRouteResult extends SearchResult {
}
