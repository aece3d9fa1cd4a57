/*
 * Routes every read and write of a user setting to one of two stores, chosen afresh on each call
 * by FsDebug.DEV_USER_SHARED_PREFERENCE. Both stores key a value by the decimal text of the int
 * key, so key 11 is stored as "11". The stores are separate, so a value written while one is
 * active is not seen after the flag changes.
 */
package com.lge.fitness.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.lge.fitness.db.preference.PreferenceUtil;
import com.lge.fitness.util.FsDebug;

/**
 * The user's settings under integer keys. As FsDebug stands, DEV_USER_SHARED_PREFERENCE reports
 * false, so values go to the preference provider (PreferenceUtil) under the key's number; the
 * development branch keeps them in one SharedPreferences file. An unset string reads as null, an
 * unset int as 0 and an unset boolean as false, unless the getter names another default.
 */
public class UserSharedPref {

	/**
	 * Name of the private SharedPreferences file, used only on the development branch.
	 */
	private static final String PREF_NAME = "user_shared_pref";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	private static boolean isDev() {
		return FsDebug.DEV_USER_SHARED_PREFERENCE.isEnabled();
	}

	public static String getStringValue(Context context, int key) {
		if (isDev())
			return getPrefs(context).getString(String.valueOf(key), null);
		return PreferenceUtil.getStringValue(context, String.valueOf(key));
	}

	public static void setStringValue(Context context, int key, String value) {
		// commit writes synchronously, so callers on this branch wait until the file is written.
		if (isDev())
			getPrefs(context).edit().putString(String.valueOf(key), value).commit();
		else
			PreferenceUtil.setStringValue(context, String.valueOf(key), value);
	}

	public static int getInt(Context context, int key) {
		if (isDev())
			return getPrefs(context).getInt(String.valueOf(key), 0);
		return PreferenceUtil.getIntegerValue(context, String.valueOf(key), 0);
	}

	public static void setInt(Context context, int key, int value) {
		if (isDev())
			getPrefs(context).edit().putInt(String.valueOf(key), value).commit();
		else
			PreferenceUtil.setIntegerValue(context, String.valueOf(key), value);
	}

	/**
	 * Same lookup as getBooleanDefaultFalse.
	 */
	public static boolean getBoolean(Context context, int key) {
		return getBooleanDefaultFalse(context, key);
	}

	public static boolean getBooleanDefaultFalse(Context context, int key) {
		if (isDev())
			return getPrefs(context).getBoolean(String.valueOf(key), false);
		return PreferenceUtil.getBooleanValue(context, String.valueOf(key), false);
	}

	/**
	 * For settings that start enabled: an unset key reads true, while a stored false still reads
	 * false.
	 */
	public static boolean getBooleanDefaultTrue(Context context, int key) {
		if (isDev())
			return getPrefs(context).getBoolean(String.valueOf(key), true);
		return PreferenceUtil.getBooleanValue(context, String.valueOf(key), true);
	}

	public static void setBoolean(Context context, int key, boolean value) {
		if (isDev())
			getPrefs(context).edit().putBoolean(String.valueOf(key), value).commit();
		else
			PreferenceUtil.setBooleanValue(context, String.valueOf(key), value);
	}
}
