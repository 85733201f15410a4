/*
 * Every accessor reads the static preferences field, so a call made before init throws
 * NullPointerException. Writes go through apply(), which updates the in-memory values at once and
 * saves to disk later. getObject and putObject catch their own failures, log them, and give null
 * or store nothing.
 */
package com.sydanix.icommunity;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The app's settings, kept in one SharedPreferences file; ICApp calls init() before any screen reads them.
 * Objects are stored as Base64 text of their Java serialization.
 */
public class AppPreference {

    private static final Log logger = LogFactory.getLog(AppPreference.class);
    private static final String NAME = "app_preference";

    private static SharedPreferences preferences;

    public static void init(Context context) {
        // The application context is used so the static field never keeps a screen alive after it
        // closes.
        preferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public static Object getObject(String key) {
        // A missing key returns null without logging; only text that fails to decode is logged
        // below.
        String text = preferences.getString(key, null);
        if (text == null) {
            return null;
        }
        try {
            // Base64.DEFAULT is the same flag putObject encodes with, so the line breaks it
            // inserts decode back cleanly.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.DEFAULT)));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            logger.error("read " + key + ": " + e);
            return null;
        }
    }

    public static void putObject(String key, Object value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            // The value and everything it references must be Serializable; otherwise the exception
            // is caught below and the key keeps its old text. A null value serializes and reads
            // back as null.
            out.writeObject(value);
            // Closing flushes the buffered object data into bytes before toByteArray copies it.
            out.close();
            putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT));
        } catch (Exception e) {
            logger.error("write " + key + ": " + e);
        }
    }
}
