package com.baidu.mapapi.navi;

/**
 * Stand-in for the Baidu map SDK's BaiduMapAppNotSupportNaviException: the Baidu map app is missing or too old to
 * navigate.
 */
public class BaiduMapAppNotSupportNaviException extends RuntimeException {
}
