package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu map SDK's WalkingRouteResult (the answer to a Walking route search, which the app never asks for).
 */
public class WalkingRouteResult extends SearchResult {
}
