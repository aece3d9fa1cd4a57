/*
 * Static helpers that store, read and remove string, boolean, float and int preferences. Every
 * call goes either to the default SharedPreferences or to PreferenceUtil, depending on
 * DEV_USER_SHARED_PREFERENCE. As the enum is declared, that switch reports false, so every call
 * currently goes to PreferenceUtil. The SharedPreferences branch runs only if the flag's
 * declaration changes. The same key strings are used in both branches, so switching the flag
 * changes which store a key is read from and written to.
 */
package com.lge.fitness.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lge.fitness.db.preference.PreferenceUtil;

public final class SharedPreference {

    /**
     * Private so the class is used only through its static methods.
     */
    private SharedPreference() {
    }

    public static void putString(Context context, String key, String value) {
        if (FsDebug.DEV_USER_SHARED_PREFERENCE.isEnabled()) {
            SharedPreferences sharepref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharepref.edit();
            editor.putString(key, value);
            // apply commits to disk asynchronously, but reads in this process see the new value at
            // once.
            editor.apply();
        } else {
            PreferenceUtil.setStringValue(context, key, value);
        }
    }

    public static String getString(Context context, String key) {
        if (FsDebug.DEV_USER_SHARED_PREFERENCE.isEnabled()) {
            SharedPreferences sharepref = PreferenceManager.getDefaultSharedPreferences(context);
            // In this branch a missing key returns null.
            return sharepref.getString(key, null);

        } else {
            return PreferenceUtil.getStringValue(context, key);
        }
    }

    public static void putBoolean(Context context, String key, boolean value) {
        if (FsDebug.DEV_USER_SHARED_PREFERENCE.isEnabled()) {
            SharedPreferences sharepref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharepref.edit();
            editor.putBoolean(key, value);
            editor.apply();
        } else {
            PreferenceUtil.setBooleanValue(context, key, value);
        }
    }

    public static boolean getBoolean(Context context, String key) {
        // A missing key reads as false; getBooleanDefaultTrue treats a missing key as true
        // instead.
        boolean value = false;
        if (FsDebug.DEV_USER_SHARED_PREFERENCE.isEnabled()) {
            SharedPreferences sharepref = PreferenceManager.getDefaultSharedPreferences(context);
            value = sharepref.getBoolean(key, false);
        } else {
            value = PreferenceUtil.getBooleanValue(context, key, false);
        }
        return value;
    }

    /**
     * Same lookup as getBoolean, except the default passed for a missing key is true.
     */
    public static boolean getBooleanDefaultTrue(Context context, String key) {
        boolean value = false;
        if (FsDebug.DEV_USER_SHARED_PREFERENCE.isEnabled()) {
            SharedPreferences sharepref = PreferenceManager.getDefaultSharedPreferences(context);
            value = sharepref.getBoolean(key, true);
        } else {
            value = PreferenceUtil.getBooleanValue(context, key, true);
        }
        return value;
    }

    public static void putFloat(Context context, String key, float value) {
        if (FsDebug.DEV_USER_SHARED_PREFERENCE.isEnabled()) {
            SharedPreferences sharepref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharepref.edit();
            editor.putFloat(key, value);
            editor.apply();
        } else {
            PreferenceUtil.setFloatValue(context, key, value);
        }
    }

    public static float getFloat(Context context, String key) {
        // -1 is also the missing-key default, so a stored -1 cannot be told apart from an absent
        // key.
        float value = -1;
        if (FsDebug.DEV_USER_SHARED_PREFERENCE.isEnabled()) {
            SharedPreferences sharepref = PreferenceManager.getDefaultSharedPreferences(context);
            value = sharepref.getFloat(key, -1);
        } else {
            value = PreferenceUtil.getFloatValue(context, key, -1);
        }
        return value;
    }

    public static void putInt(Context context, String key, int value) {
        if (FsDebug.DEV_USER_SHARED_PREFERENCE.isEnabled()) {
            SharedPreferences sharepref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharepref.edit();
            editor.putInt(key, value);
            editor.apply();
        } else {
            PreferenceUtil.setIntegerValue(context, key, value);
        }
    }

    public static int getInt(Context context, String key) {
        // As in getFloat, a result of -1 means either a stored -1 or no value.
        int value = -1;
        if (FsDebug.DEV_USER_SHARED_PREFERENCE.isEnabled()) {
            SharedPreferences sharepref = PreferenceManager.getDefaultSharedPreferences(context);
            value = sharepref.getInt(key, -1);
        } else {
            value = PreferenceUtil.getIntegerValue(context, key, -1);
        }
        return value;
    }

    /**
     * Removes the key only from the store the flag selects, leaving the other store unchanged.
     */
    public static void remove(Context context, String key) {
        if (FsDebug.DEV_USER_SHARED_PREFERENCE.isEnabled()) {
            SharedPreferences sharepref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharepref.edit();
            editor.remove(key);
            editor.apply();
        } else {
            PreferenceUtil.remove(context, key);
        }
    }
}
