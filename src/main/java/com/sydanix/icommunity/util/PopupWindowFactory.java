package com.sydanix.icommunity.util;

import android.content.Context;
import android.view.ViewGroup;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A popup showing the given view at its own size, e.g. the microphone panel while recording.
 */
public class PopupWindowFactory extends PopupWindow {

    public PopupWindowFactory(Context context, View view) {
        super(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
