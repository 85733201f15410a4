package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu map SDK's MassTransitRouteResult (the answer to a MassTransit route search, which the app never asks for).
 */
public class MassTransitRouteResult extends SearchResult {
}
