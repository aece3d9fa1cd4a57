package com.lge.fitness.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.lge.fitness.FitnessApp;
import com.lge.fitness.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helpers shared by the app's screens, services and server classes.
 */
public class Util {

	private static final String TAG = "Util";

	/** Server times, e.g. 20140312093000. */
	public static final String SERVER_DATE_TIME_FORMAT = "yyyyMMddHHmmss";
	/** Times stored in the database, e.g. 2014-03-12 09:30:00. */
	public static final String SQL_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** Number of My Best notifications (one id per record type, 1 to 7). */
	private static final int MY_BEST_NOTIFICATION_COUNT = 7;

	/**
	 * Frees the drawables and bitmaps of a view tree when a screen is destroyed.
	 */
	public static class RecycleUtils {

		public static void recursiveRecycle(View root) {
			if (root == null)
				return;

			root.setBackgroundDrawable(null);
			if (root instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) root;
				int count = group.getChildCount();
				for (int i = 0; i < count; i++) {
					recursiveRecycle(group.getChildAt(i));
				}
				if (!(root instanceof AdapterView)) {
					group.removeAllViews();
				}
			}
			if (root instanceof ImageView) {
				((ImageView) root).setImageDrawable(null);
			}
		}
	}

	/**
	 * Applies the locale that the app started with (FitnessApp.globalLocale) to the screen's
	 * resources.
	 */
	public static void setLocaleByLanguage(Activity activity) {
		if (FitnessApp.globalLocale == null)
			return;
		String[] parts = FitnessApp.globalLocale.split("_");
		Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
		Resources res = activity.getResources();
		Configuration config = res.getConfiguration();
		if (!locale.equals(config.locale)) {
			config.locale = locale;
			res.updateConfiguration(config, res.getDisplayMetrics());
		}
	}

	public static boolean checkNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Shows the message in an alert with one OK button.
	 */
	public static void toAlertBox(Context context, String msg) {
		new AlertDialog.Builder(context)
			.setMessage(msg)
			.setPositiveButton(R.string.select_ok, null)
			.show();
	}

	/**
	 * Clears the My Best notifications.
	 */
	public static void cancelNotification(Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int id = 1; id <= MY_BEST_NOTIFICATION_COUNT; id++) {
			nm.cancel(id);
		}
	}

	/**
	 * Server time format. isLocal formats the digits in the phone's locale, otherwise in US digits.
	 */
	public static SimpleDateFormat getServerDateTimeFormatter(boolean isLocal) {
		return new SimpleDateFormat(SERVER_DATE_TIME_FORMAT, isLocal ? Locale.getDefault() : Locale.US);
	}

	/**
	 * Database time format. isLocal formats the digits in the phone's locale, otherwise in US digits.
	 */
	public static SimpleDateFormat getSQLDateTimeFormatter(boolean isLocal) {
		return new SimpleDateFormat(SQL_DATE_TIME_FORMAT, isLocal ? Locale.getDefault() : Locale.US);
	}

	/**
	 * Offset of the phone's time zone from GMT at this moment, in minutes.
	 */
	public static int getGMTZeroOffset() {
		return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
	}

	/**
	 * Moves the calendar's instant back by the local offset, so that its fields formatted in the
	 * phone's time zone read as GMT time.
	 */
	public static void setCalendarToGMTZero(Calendar cal) {
		cal.add(Calendar.MILLISECOND, -TimeZone.getDefault().getOffset(cal.getTimeInMillis()));
	}

	/**
	 * The reverse of setCalendarToGMTZero: GMT fields become local fields.
	 */
	public static void setCalendarToLocal(Calendar cal) {
		cal.add(Calendar.MILLISECOND, TimeZone.getDefault().getOffset(cal.getTimeInMillis()));
	}

	/**
	 * Today's GMT date as the first eight digits of a server time, e.g. 20140312.
	 */
	public static String getOneDayCurGMTDate() {
		Calendar cal = Calendar.getInstance();
		setCalendarToGMTZero(cal);
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(cal.getTime());
	}
}
