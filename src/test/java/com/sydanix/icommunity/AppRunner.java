package com.sydanix.icommunity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.inputmethodservice.KeyboardView;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.com.reformer.rfBleService.BleService;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.sydanix.corelib.widget.pickerview.lib.WheelView;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.ui.InitAppActivity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContentResolver;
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
        // the manifest's service (the doors' BLE service) is bound when the app asks, as Android does
        Intent ble = new Intent(app, BleService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(ble, ble.getComponent(),
                Robolectric.setupService(BleService.class).onBind(ble));
        // the phone's gallery holds one picture: a seed picture of the stand-in, or the file -Dstart.gallery names
        gallery(new File(System.getProperty("start.gallery", "stubs/standin/backend/files/cover.png")).getAbsolutePath());
    }

    /** The phone's gallery (MediaStore's images) holds the picture. */
    private static void gallery(final String picture) {
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
                cursor.addRow(new Object[]{picture});
                return cursor;
            }

            @Override
            public String getType(Uri uri) {
                return "image/png";
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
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
     * the app's keypad ID), "ime:ID" (the keyboard's action key, search or done, in the field ID), "hold:ID=MILLIS"
     * (a finger held on the view for MILLIS), "wheel:ID=INDEX" (a swipe turning the wheel ID to its item INDEX; ID may
     * hold several wheels, then one INDEX each, in order, spaces between), "back", or what the host does:
     * "open:CLASS?KEY=VALUE&..." starts a registered activity by its explicit intent with extras (CLASS as the manifest
     * names it, or in full; KEY:int= and KEY:boolean= name the extra's type, else it is text), and what the merchant
     * does: "collect:CODE=AMOUNT" collects AMOUNT (cents, or a card's units) on the code a screen shows,
     * "collect:AMOUNT" on the code shown on top, as the merchant's scanner reads it. ID is a view's resource name; a
     * tap on a disabled view does nothing, as on a device.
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
            // the merchant's side: the stand-in charges the code's owner and pushes the result (a QR text may end in '=')
            int last = rest.lastIndexOf('=');
            Merchant.collect(last < 0 ? shownCode() : rest.substring(0, last), Integer.parseInt(rest.substring(last + 1)));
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
            touch(view, down, down, MotionEvent.ACTION_DOWN, view.getHeight() / 2f);
            for (long held = 0; held < Long.parseLong(rest.substring(eq + 1)); held += 100) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100); // in real time too: the app times a recording by the wall clock
            }
            touch(view, down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, view.getHeight() / 2f);
        } else if (what.equals("key")) {
            // the keypad's own listener, as KeyboardView calls it for a tap on the key
            int code = Integer.parseInt(rest.substring(eq + 1));
            KeyboardView.OnKeyboardActionListener listener = ReflectionHelpers.callInstanceMethod(view, "getOnKeyboardActionListener");
            listener.onPress(code);
            listener.onKey(code, new int[]{code});
            listener.onRelease(code);
        } else if (what.equals("wheel")) {
            String[] indexes = rest.substring(eq + 1).split(" ");
            List<WheelView> wheels = new ArrayList<WheelView>();
            for (View shown : shown(view, new ArrayList<View>())) {
                if (shown instanceof WheelView) {
                    wheels.add((WheelView) shown);
                }
            }
            for (int i = 0; i < indexes.length; i++) {
                swipe(wheels.get(i), Integer.parseInt(indexes[i]));
                // the wheel settles and tells its listener (a date picker's month follows its year)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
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
                String key = pair.substring(0, eq);
                String value = pair.substring(eq + 1);
                if (key.endsWith(":int")) {
                    intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
                } else if (key.endsWith(":boolean")) {
                    intent.putExtra(key.substring(0, key.length() - 8), Boolean.parseBoolean(value));
                } else {
                    intent.putExtra(key, value);
                }
            }
        }
        hostStarted.add(intent);
        open(Class.forName(name).asSubclass(Activity.class), intent);
        return follow();
    }

    /**
     * Turns the wheel to its item as a finger does: drags it until the item is in the middle, rests and lifts; the
     * wheel then settles on it and tells its listener.
     */
    private static void swipe(WheelView wheel, int index) {
        if (index < 0 || index >= wheel.getAdapter().getItemsCount()) {
            throw new IllegalArgumentException("no item " + index + " on the wheel");
        }
        // a finger moving up brings the later items to the middle
        int direction = index > wheel.getCurrentItem() ? -1 : 1;
        long down = SystemClock.uptimeMillis();
        long time = down;
        float y = wheel.getHeight() / 2f;
        touch(wheel, down, time, MotionEvent.ACTION_DOWN, y);
        while (wheel.getCurrentItem() != index) {
            y += direction;
            time += 10;
            touch(wheel, down, time, MotionEvent.ACTION_MOVE, y);
        }
        // the finger rests before it lifts: the wheel keeps no speed
        time += 500;
        touch(wheel, down, time, MotionEvent.ACTION_MOVE, y);
        touch(wheel, down, time, MotionEvent.ACTION_UP, y);
    }

    private static void touch(View view, long down, long time, int action, float y) {
        MotionEvent event = MotionEvent.obtain(down, time, action, view.getWidth() / 2f, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The text of the code (QR or bar code) shown on top, as the merchant's scanner reads it off the screen. */
    private String shownCode() {
        for (View root : windows()) {
            for (View shown : shown(root, new ArrayList<View>())) {
                Bitmap bitmap = shown instanceof ImageView && ((ImageView) shown).getDrawable() instanceof BitmapDrawable
                        ? ((BitmapDrawable) ((ImageView) shown).getDrawable()).getBitmap() : null;
                if (bitmap != null) {
                    try {
                        return decode(bitmap);
                    } catch (NotFoundException e) {
                        // a picture, not a code
                    }
                }
            }
        }
        throw new IllegalStateException("no code shown on " + top().getClass().getSimpleName());
    }

    /** The text of the QR or bar code the bitmap shows, as a scanner reads it. */
    public static String decode(Bitmap bitmap) throws NotFoundException {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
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
        for (View shown : shown(view, new ArrayList<View>())) {
            if (text == null ? shown.getId() == id
                    : shown instanceof TextView && text.equals(((TextView) shown).getText().toString())) {
                return shown;
            }
        }
        return null;
    }

    /** The views shown in the view, itself first, in layout order. */
    private static List<View> shown(View view, List<View> views) {
        if (view.getVisibility() == View.VISIBLE) {
            views.add(view);
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                shown(((ViewGroup) view).getChildAt(i), views);
            }
        }
        return views;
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
        for (View shown : shown(view, new ArrayList<View>())) {
            if (shown instanceof TextView && ((TextView) shown).getText().length() > 0) {
                texts.add(((TextView) shown).getText().toString());
            }
        }
    }
}
