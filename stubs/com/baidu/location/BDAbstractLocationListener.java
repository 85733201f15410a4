package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's BDAbstractLocationListener: the listener base class of newer SDK versions.
 */
public abstract class BDAbstractLocationListener implements BDLocationListener {

    @Override
    public abstract void onReceiveLocation(BDLocation location);
}
