/*
 * Wraps android.util.Log under a fixed tag. Each level turns its message into text with
 * String.valueOf, so a null message logs as "null".
 */
package com.sydanix.corelib.util;

/**
 * A named logger over android.util.Log; get one from LogFactory.
 */
public class Log {

    private final String tag;

    Log(String tag) {
        this.tag = tag;
    }

    public void debug(Object message) {
        android.util.Log.d(tag, String.valueOf(message));
    }

    public void info(Object message) {
        android.util.Log.i(tag, String.valueOf(message));
    }

    public void warn(Object message) {
        android.util.Log.w(tag, String.valueOf(message));
    }

    public void error(Object message) {
        // A Throwable given to error is logged with its stack trace as well as its text.
        if (message instanceof Throwable) {
            android.util.Log.e(tag, String.valueOf(message), (Throwable) message);
        } else {
            android.util.Log.e(tag, String.valueOf(message));
        }
    }
}
