package com.sydanix.icommunity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.Context;
import android.content.ContextWrapper;
import android.inputmethodservice.KeyboardView;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.ui.InitAppActivity;

import de.greenrobot.event.EventBus;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

import standin.backend.Merchant;
import standin.backend.StandinBackend;

/**
 * Runs the app as Android would, under Robolectric: the stand-in backend first, then the launcher, starting each
 * activity that the one on screen starts, while the main looper and the clock go on as the app waits (its delays,
 * its replies from the backend). A person's taps and typing on the way are given as steps.
 */
public class AppRunner {

    /** The screens that were on top, in the order they came up. */
    public final List<Activity> screens = new ArrayList<Activity>();
    /** The activities not finished yet, the one on top last, with the intents that started them. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
    private final List<Intent> intents = new ArrayList<Intent>();
    /** The intents the host (open:) started, which no activity of the app waits on. */
    private final List<Intent> hostStarted = new ArrayList<Intent>();

    /** The screens of the run before this one in the JVM, which no test closes. */
    private static List<Activity> earlier = new ArrayList<Activity>();

    public AppRunner() throws Exception {
        // the screens an earlier run left open stop listening to the app's events (EventBus is one per JVM)
        for (Activity screen : earlier) {
            if (EventBus.getDefault().isRegistered(screen)) {
                EventBus.getDefault().unregister(screen);
            }
        }
        earlier = screens;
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
        open(InitAppActivity.class, intent);
        // the start page waits on its ad's download, which comes in real time: give a busy machine its time
        for (int i = 0; i < 10 && top() instanceof InitAppActivity && screens.size() == 1; i++) {
            follow();
        }
        return top();
    }

    /** The activity on top. */
    public Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** Brings up an activity on top, as Android does: the one below pauses, the new one comes up, the one below stops. */
    private void open(Class<? extends Activity> cls, Intent intent) {
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) {
            below.pause().windowFocusChanged(false);
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        // the window on top has the focus, as on a device
        controller.windowFocusChanged(true);
        stack.add(controller);
        intents.add(intent);
        screens.add(controller.get());
        if (below != null) {
            below.stop();
        }
    }

    /** Takes finished activities off the stack; the one below gets the result it asked for and comes back up. */
    private boolean closeFinished() {
        boolean closed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (!controller.get().isFinishing() || stack.size() == 1) {
                continue;
            }
            boolean wasTop = i == stack.size() - 1;
            Activity finished = controller.get();
            Intent started = intents.get(i);
            if (wasTop) {
                controller.pause();
            }
            stack.remove(i);
            intents.remove(i);
            if (wasTop && !stack.isEmpty()) {
                ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
                if (!hostStarted.remove(started)) {
                    // the one below started it: it gets the result it asked for
                    shadowOf(below.get()).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
                }
                below.restart().resume().windowFocusChanged(true);
            }
            if (wasTop) {
                controller.stop();
            }
            controller.destroy();
            closed = true;
        }
        return closed;
    }

    /** Lets the app run until it starts nothing more for a while; each activity it starts comes up on top. */
    public Activity follow() throws Exception {
        int quiet = 0;
        while (quiet < 50) { // 10 s of the app's time with nothing started: the start ad shows for 4 s
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(40); // replies of the backend and downloads come on worker threads, in real time
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                // an intent that names no activity finds none, as on a device
                quiet = closeFinished() ? 0 : quiet + 1;
                continue;
            }
            quiet = 0;
            open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        }
        return top();
    }

    /**
     * A person's step on the windows on top (dialogs and popups first, then the activity): "tap:ID", "type:ID=TEXT",
     * "typeCode:ID=PHONE" (the validate code the stand-in last sent to PHONE), "tapText:TEXT" (the view showing TEXT,
     * or its nearest clickable parent), "tapItem:ID=POSITION" (a row of a list or grid), "key:ID=KEYCODE" (a key of
     * the app's keypad ID), "ime:ID" (the keyboard's action key, search or done, in the field ID), "hold:ID=MILLIS" (a finger held on the view for MILLIS), "back", or what the host does: "open:CLASS?KEY=VALUE&..." starts a registered activity
     * by its explicit intent with string extras (CLASS as the manifest names it, or in full), and what the merchant does:
     * "collect:CODE=AMOUNT" collects AMOUNT (cents, or a card's units) on the code a screen shows. ID is a view's
     * resource name; a tap on a disabled view does nothing, as on a device.
     */
    public Activity step(String step) throws Exception {
        if (step.equals("back")) {
            top().onBackPressed();
            return follow();
        }
        int colon = step.indexOf(':');
        String what = step.substring(0, colon);
        String rest = step.substring(colon + 1);
        int eq = rest.indexOf('=');
        if (what.equals("open")) {
            return openActivity(rest);
        }
        if (what.equals("collect")) {
            // the merchant's side: the stand-in charges the code's owner and pushes the result
            Merchant.collect(rest.substring(0, eq), Integer.parseInt(rest.substring(eq + 1)));
            return follow();
        }
        if (what.equals("tapText")) {
            View view = shownText(rest);
            if (view == null) {
                throw new IllegalStateException("no text " + rest + " on " + top().getClass().getSimpleName() + " " + texts());
            }
            tapShown(view);
            return follow();
        }
        String idName = eq < 0 ? rest : rest.substring(0, eq);
        View view = find(idName);
        if (view == null) {
            throw new IllegalStateException("no view " + idName + " on " + top().getClass().getSimpleName());
        }
        if (what.equals("type")) {
            ((EditText) view).setText(rest.substring(eq + 1));
        } else if (what.equals("typeCode")) {
            String code = StandinBackend.shared().sentCode(rest.substring(eq + 1));
            if (code == null) {
                throw new IllegalStateException("the stand-in sent no code to " + rest.substring(eq + 1));
            }
            ((EditText) view).setText(code);
        } else if (what.equals("ime")) {
            // the keyboard's action key in the field (search, go, done): the field's own action, or done
            int action = ((TextView) view).getImeOptions() & EditorInfo.IME_MASK_ACTION;
            ((TextView) view).onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : action);
        } else if (what.equals("hold")) {
            // a finger pressed on the view, held while the app's clock runs, and lifted: the view's own touch listener
            long down = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, 0, 0));
            for (long held = 0; held < Long.parseLong(rest.substring(eq + 1)); held += 100) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100); // in real time too: the app times a recording by the wall clock
            }
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        } else if (what.equals("key")) {
            // the keypad's own listener, as KeyboardView calls it for a tap on the key
            int code = Integer.parseInt(rest.substring(eq + 1));
            KeyboardView.OnKeyboardActionListener listener = ReflectionHelpers.callInstanceMethod(view, "getOnKeyboardActionListener");
            listener.onPress(code);
            listener.onKey(code, new int[]{code});
            listener.onRelease(code);
        } else if (what.equals("tapItem")) {
            int position = Integer.parseInt(rest.substring(eq + 1));
            if (view instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view;
                list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
            } else {
                RecyclerView list = (RecyclerView) view;
                list.measure(0, 0);
                list.layout(0, 0, 1080, 4000);
                list.findViewHolderForAdapterPosition(position).itemView.performClick();
            }
        } else if (view.isEnabled()) {
            view.performClick();
        }
        return follow();
    }

    /** Starts a registered activity by its explicit intent, as the host (another app, the launcher) does. */
    private Activity openActivity(String target) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int query = target.indexOf('?');
        String name = query < 0 ? target : target.substring(0, query);
        if (name.startsWith(".")) {
            name = app.getPackageName() + name;
        }
        Intent intent = new Intent().setComponent(new ComponentName(app.getPackageName(), name));
        // only an activity the manifest registers can be started (this throws for any other)
        app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
        if (query >= 0) {
            for (String pair : target.substring(query + 1).split("&")) {
                int eq = pair.indexOf('=');
                intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        hostStarted.add(intent);
        open(Class.forName(name).asSubclass(Activity.class), intent);
        return follow();
    }

    /** Taps a view as a finger would: the nearest clickable one holding it, a row of a list, or a tab. */
    private static void tapShown(View view) {
        while (!view.isClickable() && view.getParent() instanceof View) {
            View parent = (View) view.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return;
            }
            if (parent instanceof TabHost) {
                // Robolectric's TabHost keeps the tab indicators without their click handling
                List<?> specs = ReflectionHelpers.getField(Shadow.extract(parent), "tabSpecs");
                for (int i = 0; i < specs.size(); i++) {
                    if (((ShadowTabHost.ShadowTabSpec) Shadow.extract(specs.get(i))).getIndicatorAsView() == view) {
                        ((TabHost) parent).setCurrentTab(i);
                        return;
                    }
                }
            }
            view = parent;
        }
        if (view.isEnabled()) {
            view.performClick();
        }
    }

    /** The root views of the windows shown, the newest (dialogs, popups) first. */
    private List<View> windows() {
        List<View> roots = new ArrayList<View>();
        View decor = top().getWindow().getDecorView();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            // a window belongs to the activity whose context made it, or whose window token it carries (a popup
            // shown through the application's context)
            IBinder token = root.getLayoutParams() instanceof WindowManager.LayoutParams
                    ? ((WindowManager.LayoutParams) root.getLayoutParams()).token : null;
            if (root != decor && (activityOf(root.getContext()) == top()
                    || token != null && token == decor.getWindowToken())) {
                roots.add(0, root);
            }
        }
        roots.add(top().getWindow().getDecorView());
        return roots;
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    private View find(String idName) {
        Application app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(idName, "id", "android");
        }
        for (View root : windows()) {
            View found = firstShown(root, id, null);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private View shownText(String text) {
        for (View root : windows()) {
            View found = firstShown(root, 0, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View firstShown(View view, int id, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (text == null ? view.getId() == id
                : view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = firstShown(group.getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts shown on the windows on top (dialogs and popups first, then the activity), in layout order. */
    public List<String> texts() {
        List<String> texts = new ArrayList<String>();
        for (View root : windows()) {
            collect(root, texts);
        }
        return texts;
    }

    /** The texts of the dialogs and popups shown over the activity on top (none: empty). */
    public List<String> popupTexts() {
        List<String> texts = new ArrayList<String>();
        List<View> roots = windows();
        for (View root : roots.subList(0, roots.size() - 1)) {
            collect(root, texts);
        }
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
