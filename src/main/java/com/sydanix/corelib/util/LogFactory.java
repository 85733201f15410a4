package com.sydanix.corelib.util;

public class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> clazz) {
        String tag = clazz.getSimpleName();
        // android.util.Log refuses tags longer than 23 characters on older releases
        return new Log(tag.length() > 23 ? tag.substring(0, 23) : tag);
    }
}
