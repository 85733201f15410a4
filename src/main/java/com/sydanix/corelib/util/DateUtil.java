package com.sydanix.corelib.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具.
 */
public class DateUtil {

    public static String getDateStr(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * Turns a server time "yyyy-MM-dd HH:mm:ss" into list text: "今天 HH:mm", "昨天 HH:mm",
     * "MM-dd HH:mm" within this year, else "yyyy-MM-dd". Text that does not parse is returned as is.
     */
    public static String getDateText(String time) {
        Date date;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(time);
        } catch (ParseException e) {
            return time;
        }
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        Calendar day = Calendar.getInstance();
        if (sameDay(then, day)) {
            return "今天 " + getDateStr(date, "HH:mm");
        }
        day.add(Calendar.DAY_OF_YEAR, -1);
        if (sameDay(then, day)) {
            return "昨天 " + getDateStr(date, "HH:mm");
        }
        if (then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
            return getDateStr(date, "MM-dd HH:mm");
        }
        return getDateStr(date, "yyyy-MM-dd");
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
