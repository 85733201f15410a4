/*
 * Passes activity results to nested fragments using a request code whose upper 16 bits hold a
 * fragment index plus one and whose lower 16 bits hold the fragment's own code. Example: 0x20005
 * gives index 1, so the fragment at position 1 receives code 5, followed by each of its child
 * fragments. A result whose upper bits are 0 is dropped here, because super.onActivityResult is
 * never called.
 */
package com.sydanix.corelib.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;

import java.util.List;

public class BaseFramentActivity extends FragmentActivity {
    private static final String TAG = "BaseFragmentActivity";
    public Log logger = LogFactory.getLog(getClass());

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        FragmentManager fm = getSupportFragmentManager();
        // 高16位为发起请求的Fragment索引+1
        int index = requestCode >> 16;
        if (index != 0) {
            index--;
            logger.debug("frags.size()===" + fm.getFragments().size());
            logger.debug("index===" + index);
            if (fm.getFragments() == null || index < 0
                    || index >= fm.getFragments().size()) {
                logger.warn("Activity result fragment index out of range: 0x"
                        + Integer.toHexString(requestCode));
                return;
            }
            Fragment frag = fm.getFragments().get(index);
            if (frag == null) {
                logger.warn("Activity result no fragment exists for index: 0x"
                        + Integer.toHexString(requestCode));
            } else {
                handleResult(frag, requestCode, resultCode, data);
            }
            return;
        }
    }

    private void handleResult(Fragment frag, int requestCode, int resultCode,
                              Intent data) {
        // Only the lower 16 bits reach the fragment. Recursion then passes the same full code to
        // every non-null child, depth first.
        frag.onActivityResult(requestCode & 0xffff, resultCode, data);
        List<Fragment> frags = frag.getChildFragmentManager().getFragments();
        if (frags != null) {
            for (Fragment f : frags) {
                if (f != null)
                    handleResult(f, requestCode, resultCode, data);
            }

        }

    }
}
