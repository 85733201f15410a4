package com.sydanix.icommunity.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The sign-in calendar of SignCalendarPopupWindow: SignCalendar under the name the popup uses.
 */
public class CalendarSign extends SignCalendar {

    public CalendarSign(Context context) {
        super(context);
    }

    public CalendarSign(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
