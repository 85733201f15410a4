package com.sydanix.icommunity;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sydanix.corelib.util.net.netroid.Netroid;

import cn.jpush.android.api.JPushInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: keeps the open screens (all of them, and those of a payment in progress) so that they can be
 * closed together, and sets up what the screens rely on.
 */
public class ICApp extends Application {

    public List<Activity> allAct = new ArrayList<Activity>();
    public List<Activity> payAct = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        AppPreference.init(this);
        Netroid.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /**
     * Called by the start screen once the permissions are granted: the start-up that needs them.
     */
    public void notifyAppInit() {
        JPushInterface.init(this);
    }

    public void exitApp() {
        finishAll(allAct);
        finishAll(payAct);
    }

    public void exitPay() {
        finishAll(payAct);
    }

    private static void finishAll(List<Activity> activities) {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
