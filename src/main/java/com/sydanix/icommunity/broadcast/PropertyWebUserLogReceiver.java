/*
 * The code is the same as PropertyUserLogReceiver except for the class and the log tag, so a
 * change made to one should be checked against the other.
 */
package com.sydanix.icommunity.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
import com.sydanix.icommunity.ui.PropertyTabActivity;
import com.sydanix.icommunity.ui.base.UserLogFragment;

import java.util.List;

/**
 * Tied to one PropertyTabActivity. On the login broadcast it refreshes the bottom tabs, then every
 * attached UserLogFragment, in that order.
 */
public class PropertyWebUserLogReceiver extends BroadcastReceiver {

    private static final Log logger = LogFactory.getLog(PropertyWebUserLogReceiver.class);

    /**
     * Used both for the tab refresh and to reach the fragment manager, so it must stay non-null
     * for as long as the receiver is registered.
     */
    private PropertyTabActivity mMainActivity;

    public PropertyWebUserLogReceiver(PropertyTabActivity mainActivity) {
        mMainActivity = mainActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The equals is called on the constant, so a null action just fails the check and does not
        // throw.
        if (Broadcast.Data.User.LOG.equals(intent.getAction())) {
            logger.debug("接收到账户登录广播");
            mMainActivity.refreshLog(); //刷新底部tab

            //刷新当前tab
            List<Fragment> fragments = mMainActivity.getSupportFragmentManager().getFragments();
            // A null entry or a fragment that is not a UserLogFragment is passed over without a
            // call.
            for(Fragment fragment : fragments) {
                if(fragment instanceof UserLogFragment) {
                    ((UserLogFragment) fragment).refreshLog();
                }
            };
        }
    }

}
