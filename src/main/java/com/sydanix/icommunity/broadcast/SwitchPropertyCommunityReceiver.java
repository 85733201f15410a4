/*
 * Does the same job as SwitchCommunityReceiver, but for a PropertyTabActivity. On the community
 * switch action it calls swicthCommunity on every SwitchCommunityFragment held by that activity's
 * support fragment manager. The activity itself is left alone, and other actions are ignored.
 */
package com.sydanix.icommunity.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
import com.sydanix.icommunity.ui.PropertyTabActivity;
import com.sydanix.icommunity.ui.base.SwitchCommunityFragment;

import java.util.List;

public class SwitchPropertyCommunityReceiver extends BroadcastReceiver {
    private static final Log logger = LogFactory.getLog(SwitchPropertyCommunityReceiver.class);

    /**
     * Its fragment manager is the only way the receiver finds the fragments to notify.
     */
    private PropertyTabActivity mMainActivity;

    public SwitchPropertyCommunityReceiver(PropertyTabActivity mainActivity) {
        mMainActivity = mainActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Broadcast.Data.Community.SWITCH.equals(intent.getAction())) {
            logger.debug("接收到切换小区广播********************************");

            List<Fragment> fragments = mMainActivity.getSupportFragmentManager().getFragments();
            // A null entry, or a fragment of another type, fails instanceof and gets no call.
            for(Fragment fragment : fragments) {
                if(fragment instanceof SwitchCommunityFragment) {
                    ((SwitchCommunityFragment) fragment).swicthCommunity();
                }
            };
        }
    }

}
