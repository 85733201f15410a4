package com.sydanix.icommunity.util;

import java.util.Locale;

public class TimeUtils {

    /**
     * Milliseconds as minutes and seconds, "mm:ss".
     */
    public static String long2String(long time) {
        long seconds = time / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Milliseconds as whole seconds with the seconds mark, e.g. 12".
     */
    public static String long2Second(long time) {
        return time / 1000 + "\"";
    }
}
