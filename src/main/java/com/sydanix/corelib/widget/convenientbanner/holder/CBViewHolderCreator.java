package com.sydanix.corelib.widget.convenientbanner.holder;

/**
 * Makes a Holder for each banner page.
 */
public interface CBViewHolderCreator<H extends Holder> {
    H createHolder();
}
