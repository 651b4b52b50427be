/*
 * Wraps Android SharedPreferences: static helpers read and write strings in one app-private file
 * named by PREFS_NAME, committing synchronously and returning whether the write succeeded.
 */
package com.vellatia.instastorydownloader.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {
    private static final String PREFS_NAME = "preferenceName";
    /**
     * Activity-private preferences set by the constructor, a different store from the file the
     * static methods use.
     */
    SharedPreferences sharedPreferences;

    public Prefs(Activity activity) {
        this.sharedPreferences = activity.getPreferences(Context.MODE_PRIVATE);
    }

    public static boolean setPreference(Context context, String preName, String preValue) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(preName, preValue);
        return editor.commit();
    }

    public static String getPreference(Context context, String preName) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key reads as "profilename", unlike getStringPreference, which returns "".
        return settings.getString(preName, "profilename");
    }

    /**
     * Same as setPreference, but takes the value before the key.
     */
    public static boolean setStringPreference(Context context, String value, String name) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(name, value);
        return editor.commit();
    }

    public static String getStringPreference(Context context, String name) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getString(name, "");
    }
}
