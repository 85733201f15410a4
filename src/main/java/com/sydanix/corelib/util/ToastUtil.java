/*
 * Short toasts from text or a string resource, a sideways shake that points at a view, and both
 * together for input errors.
 */
package com.sydanix.corelib.util;

import android.content.Context;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

public class ToastUtil {

    private ToastUtil() {
    }

    public static void toast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void toast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shakes the view sideways to point at the field that needs the user's attention.
     */
    public static void shakeView(Context context, View view) {
        // The shake moves 10 dp, scaled by screen density: 20 px at density 2, so the shake looks
        // the same size on any screen.
        TranslateAnimation shake = new TranslateAnimation(0, 10 * context.getResources().getDisplayMetrics().density, 0, 0);
        shake.setDuration(700);
        // CycleInterpolator(7) runs seven back-and-forth cycles within the 700 ms, about 100 ms
        // each.
        shake.setInterpolator(new CycleInterpolator(7));
        view.startAnimation(shake);
    }

    public static void shakeAndToast(Context context, View view, String message) {
        shakeView(context, view);
        toast(context, message);
    }
}
