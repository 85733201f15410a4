package com.sydanix.corelib.widget.bubblelayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Wraps a BubbleLayout in a PopupWindow sized to its content.
 */
public class BubblePopupHelper {

    /**
     * @param outsideTouchable a tap outside the bubble dismisses it
     * @param focusable        the popup takes focus, so the back key dismisses it
     */
    public static PopupWindow create(Context context, BubbleLayout bubbleLayout,
                                     boolean outsideTouchable, boolean focusable) {
        PopupWindow popupWindow = new PopupWindow(context);
        popupWindow.setContentView(bubbleLayout);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background is what lets an outside tap dismiss the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(outsideTouchable);
        popupWindow.setFocusable(focusable);
        return popupWindow;
    }
}
