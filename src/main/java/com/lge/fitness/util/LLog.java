package com.lge.fitness.util;

import android.util.Log;

import com.lge.fitness.BuildConfig;

/**
 * The app's log: each call goes to android.util.Log while BuildConfig.DEBUG is set.
 */
public class LLog {

	public static void v(String tag, String msg) {
		if (BuildConfig.DEBUG)
			Log.v(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG)
			Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (BuildConfig.DEBUG)
			Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		if (BuildConfig.DEBUG)
			Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		if (BuildConfig.DEBUG)
			Log.e(tag, String.valueOf(msg));
	}
}
