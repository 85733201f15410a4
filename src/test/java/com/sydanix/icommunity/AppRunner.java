package com.sydanix.icommunity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.ui.InitAppActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.backend.StandinBackend;

/**
 * Runs the app as Android would, under Robolectric: the stand-in backend first, then the launcher, starting each
 * activity that the one on screen starts, while the main looper and the clock go on as the app waits (its delays,
 * its replies from the backend). A person's taps and typing on the way are given as steps.
 */
public class AppRunner {

    /** The screens that were on top, in the order they came up. */
    public final List<Activity> screens = new ArrayList<Activity>();

    public AppRunner() throws Exception {
        StandinBackend.shared();
        Application app = RuntimeEnvironment.getApplication();
        // the permissions the app asks for, granted as a person would at the prompts
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /** Leaves a saved login behind, as LoginActivity does after a login with this phone and password. */
    public static void saveLogin(String phone, String password) {
        AppPreference.putBoolean("app_first_install", false);
        AppPreference.putBoolean("user_has_logined", true);
        AppPreference.putString("current_phone", phone);
        AppPreference.putString("current_pwd", password);
        UserInfo info = new UserInfo();
        info.setUserPhone(phone);
        info.setPassword(password);
        UserInfo.saveUserInfo(info);
    }

    /** Starts the launcher, InitAppActivity, and follows what it starts. */
    public Activity launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(RuntimeEnvironment.getApplication(), InitAppActivity.class);
        screens.add(Robolectric.buildActivity(InitAppActivity.class, intent).setup().get());
        return follow();
    }

    /** The activity on top. */
    public Activity top() {
        return screens.get(screens.size() - 1);
    }

    /** Lets the app run until it starts nothing more for a while; each activity it starts comes up on top. */
    public Activity follow() throws Exception {
        int quiet = 0;
        while (quiet < 30) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20); // replies of the backend come on Netroid's worker threads
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                quiet++; // an intent that names no activity finds none, as on a device
                continue;
            }
            quiet = 0;
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screens.add(Robolectric.buildActivity(cls, next).setup().get());
        }
        return top();
    }

    /** A person's step on the screen on top: "tap:ID" or "type:ID=TEXT" (ID: the view's resource name). */
    public Activity step(String step) throws Exception {
        int colon = step.indexOf(':');
        String what = step.substring(0, colon);
        String rest = step.substring(colon + 1);
        String idName = what.equals("type") ? rest.substring(0, rest.indexOf('=')) : rest;
        View view = find(top().getWindow().getDecorView(), idName);
        if (view == null) {
            throw new IllegalStateException("no view " + idName + " on " + top().getClass().getSimpleName());
        }
        if (what.equals("type")) {
            ((EditText) view).setText(rest.substring(rest.indexOf('=') + 1));
        } else {
            view.performClick();
        }
        return follow();
    }

    private View find(View root, String idName) {
        int id = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
        if (id == 0) {
            id = root.getResources().getIdentifier(idName, "id", "android");
        }
        return firstShown(root, id);
    }

    private static View firstShown(View view, int id) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = firstShown(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts shown on the screen on top, in layout order. */
    public List<String> texts() {
        List<String> texts = new ArrayList<String>();
        collect(top().getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
