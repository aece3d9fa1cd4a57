package com.lge.fitness.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.TypedValue;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import com.lge.ble.bluetooth.BleSdkUtils;
import com.lge.fitness.FitnessApp;
import com.lge.fitness.R;
import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.minerva.MinervaUtils;
import com.lge.fitness.dialog.CustomDialog;
import com.lge.fitness.main.more.UserBMIInfoData;
import com.lge.fitness.server.Command;
import com.lge.fitness.server.EPMConnector;
import com.lge.fitness.server.EPMServerCommand;
import com.lge.fitness.server.ResponseListener;
import com.lge.fitness.server.ResultData;
import com.lge.fitness.sharedpreferences.UserSharedPref;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import org.json.JSONObject;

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
	 * Applies the locale that the app started with (FitnessApp.globalLocale) to the screen's or
	 * service's resources.
	 */
	public static void setLocaleByLanguage(Context context) {
		if (FitnessApp.globalLocale == null)
			return;
		String[] parts = FitnessApp.globalLocale.split("_");
		Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
		Resources res = context.getResources();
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
	 * Shows the message in a popup with one OK button.
	 */
	public static void toAlertBox(Context context, String msg) {
		CustomDialog dialog = new CustomDialog(context);
		dialog.setContent(msg);
		dialog.setCenterButton(R.string.select_ok);
		dialog.show();
	}

	/**
	 * Shows a popup with a title, a message and a close button. It may be called from any thread:
	 * the popup is shown on the UI thread.
	 */
	public static void showErrorDialog(final Context context, final int titleId, final int msgId) {
		showOkDialog(context, context.getString(titleId), context.getString(msgId));
	}

	public static void showErrorDialog(final Context context, final String title, final String msg) {
		showOkDialog(context, title, msg);
	}

	public static void showOkDialog(final Context context, final String title, final String msg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (context instanceof Activity && ((Activity) context).isFinishing())
					return;
				CustomDialog dialog = new CustomDialog(context);
				dialog.setTitle(title);
				dialog.setContent(msg);
				dialog.setCloseBtnDisplay();
				dialog.show();
			}
		});
	}

	/**
	 * Answer of a service authentication request.
	 */
	public interface ServiceAuthListener {
		void onResult(boolean success);
	}

	/**
	 * Asks the account server for the service authentication code of the country on a worker
	 * thread and stores it (key 54). The listener is called on the UI thread.
	 */
	public static void requestServiceAuth(final Context context, final String country, final ServiceAuthListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				requestServiceAuthInThread(context, country, new ServiceAuthListener() {
					@Override
					public void onResult(final boolean success) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (listener != null) listener.onResult(success);
							}
						});
					}
				});
			}
		}.start();
	}

	/**
	 * Same as requestServiceAuth, made on the calling thread; the listener is called on it too.
	 */
	public static void requestServiceAuthInThread(final Context context, String country, final ServiceAuthListener listener) {
		Command cmd = new Command(EPMServerCommand.SVC_AUTH, new Bundle(), new ResponseListener() {
			@Override
			public void onResultOK(ResultData data) {
				JSONObject json = data.getJsonObj();
				String authCode = json == null ? null : json.optString("authCode", null);
				if (authCode == null || authCode.isEmpty()) {
					LLog.e(TAG, "requestServiceAuth failed : " + json);
					if (listener != null) listener.onResult(false);
					return;
				}
				UserSharedPref.setStringValue(context.getApplicationContext(), 54, authCode);
				if (listener != null) listener.onResult(true);
			}

			@Override
			public void onResultError(ResultData data) {
				if (listener != null) listener.onResult(false);
			}
		});
		cmd.getCommand().setCountryCode(country);
		EPMConnector.getInstance(context.getApplicationContext()).request(cmd);
	}

	/**
	 * Sets the account server's login session (null for none).
	 */
	public static void setEPMSession(Context context, String session) {
		EPMConnector.getInstance(context.getApplicationContext()).setLoginSession(session);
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

	/**
	 * The offset of getGMTZeroOffset as the text sent to the servers, e.g. 540 or -300.
	 */
	public static String getGMTZeroOffsetString() {
		return String.valueOf(getGMTZeroOffset());
	}

	/**
	 * A server time (yyyyMMddHHmmss) as a database time (yyyy-MM-dd HH:mm:ss).
	 */
	public static String getDateTimeFormat(String serverTime) {
		try {
			return getSQLDateTimeFormatter(false).format(getServerDateTimeFormatter(false).parse(serverTime));
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A database time as a server time.
	 */
	public static String convertDbToServer(String dbTime) {
		try {
			return getServerDateTimeFormatter(false).format(getSQLDateTimeFormatter(false).parse(dbTime));
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The server time one day after the given one.
	 */
	public static String getEndTime(String startTime) {
		SimpleDateFormat format = getServerDateTimeFormatter(false);
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTime(format.parse(startTime));
			cal.add(Calendar.DAY_OF_MONTH, 1);
			return format.format(cal.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The phone's language as the code the band and the voice guide use: ko, en, cn, de, es, fr,
	 * it, jp or ru; any other language reads as en.
	 */
	public static String getLanguage(Context context) {
		String language = Locale.getDefault().getLanguage();
		if ("zh".equals(language))
			return "cn";
		if ("ja".equals(language))
			return "jp";
		String[] known = { "ko", "en", "de", "es", "fr", "it", "ru" };
		for (String code : known) {
			if (code.equals(language))
				return code;
		}
		return "en";
	}

	/** Walking burns about 3.3 kcal per kg of body weight in an hour (3.3 METs). */
	private static final double WALKING_MET = 3.3;
	/** Burning 7700 kcal takes off one kilogram of body fat. */
	private static final double KCAL_PER_KG_FAT = 7700;

	/**
	 * Body mass index from the weight in kg and the height in cm.
	 */
	public static float getBMI(float weight, float height) {
		float meter = height / 100f;
		return weight / (meter * meter);
	}

	/**
	 * The daily calorie goal that an hour's walk burns at the given weight (kg).
	 */
	public static double getTargerCaloriesOfDaily(float weight) {
		return WALKING_MET * weight;
	}

	/**
	 * The minutes of walking that burn the day's calorie goal at the given weight (kg).
	 */
	public static int getWalkingDayCalorie(float weight, int goal) {
		if (weight <= 0)
			return 0;
		return (int) Math.round(goal * 60 / (WALKING_MET * weight));
	}

	/**
	 * The kilograms of body fat that burning the daily goal for a week takes off.
	 */
	public static double getWalkingWeekKg(int goal) {
		return goal * 7 / KCAL_PER_KG_FAT;
	}

	// device service

	/**
	 * Now, as a GMT server time, e.g. 20140312003000.
	 */
	public static String getGMT0Date() {
		Calendar cal = Calendar.getInstance();
		setCalendarToGMTZero(cal);
		return getServerDateTimeFormatter(false).format(cal.getTime());
	}

	/**
	 * A server time from its fields, month 1 to 12, e.g. (2014, 3, 12, 9, 30, 0) gives 20140312093000.
	 */
	public static String getDate(int year, int month, int day, int hour, int minute, int second) {
		return String.format(Locale.US, "%04d%02d%02d%02d%02d%02d", year, month, day, hour, minute, second);
	}

	/**
	 * A server time read as a calendar of the phone's time zone; null if it can't be read.
	 */
	public static Calendar getServerStringToCalendar(String serverTime) {
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTime(getServerDateTimeFormatter(false).parse(serverTime));
			return cal;
		} catch (ParseException e) {
			LLog.e(TAG, "getServerStringToCalendar: " + serverTime);
			return null;
		}
	}

	/**
	 * The reverse of getServerStringToCalendar.
	 */
	public static String getServerCalendarToString(Calendar cal) {
		return getServerDateTimeFormatter(false).format(cal.getTime());
	}

	/**
	 * A server time as seconds, read in the same zone as getConvertSecondsToDate writes it, so
	 * differences between two times are exact. 0 if it can't be read.
	 */
	public static long getLongSecforTimeString(String serverTime) {
		Calendar cal = getServerStringToCalendar(serverTime);
		return cal == null ? 0 : cal.getTimeInMillis() / 1000;
	}

	/**
	 * The reverse of getLongSecforTimeString.
	 */
	public static String getConvertSecondsToDate(long seconds) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(seconds * 1000);
		return getServerCalendarToString(cal);
	}

	/**
	 * The server time that many seconds after the given one.
	 */
	public static String getDateCalcAfterSec(String serverTime, int seconds) {
		return getConvertSecondsToDate(getLongSecforTimeString(serverTime) + seconds);
	}

	private static long sLastWorkoutId;

	/**
	 * A new workout id: the time in milliseconds, kept rising so that workouts saved in the same
	 * moment (several in one band sync) get different ids.
	 */
	public static synchronized String getWorkoutId(Context context) {
		long id = System.currentTimeMillis();
		if (id <= sLastWorkoutId) {
			id = sLastWorkoutId + 1;
		}
		sLastWorkoutId = id;
		return String.valueOf(id);
	}

	/**
	 * The calorie goal of the latest DailyGoal row, -1 when none is stored.
	 */
	public static int getDailyGoal(Context context) {
		int goal = -1;
		Cursor cursor = context.getContentResolver().query(FitnessDb.DailyGoal.CONTENT_URI,
				new String[] { "dailyGoal" }, null, null, "date DESC");
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				goal = cursor.getInt(0);
			}
			cursor.close();
		}
		return goal;
	}

	/**
	 * The column a value is updated into: the name itself.
	 */
	public static String getUpdateColumn(String column) {
		return column;
	}

	/**
	 * A hex string as a decimal string, e.g. "df" gives "223".
	 */
	public static String getHexToDec(String hex) {
		return String.valueOf(Integer.parseInt(hex, 16));
	}

	/**
	 * Number of unread messages in the SMS inbox.
	 */
	public static int getUnreadSms(Context context) {
		return countUnread(context, Uri.parse("content://sms/inbox"));
	}

	/**
	 * Number of unread messages in the MMS inbox.
	 */
	public static int getUnreadMms(Context context) {
		return countUnread(context, Uri.parse("content://mms/inbox"));
	}

	private static int countUnread(Context context, Uri inbox) {
		int count = 0;
		Cursor cursor = context.getContentResolver().query(inbox, new String[] { "_id" }, "read = 0", null, null);
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}

	/**
	 * Package of the activity on top of the task stack, "" when none is known.
	 */
	public static String getTopPackageName(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
			return "";
		}
		return tasks.get(0).topActivity.getPackageName();
	}

	public static boolean isScreenOn(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		return pm.isScreenOn();
	}

	/**
	 * Has AlarmService look for new My Best records now: those of workouts ("workout_stop") after a
	 * workout ends, all of them otherwise.
	 */
	public static void regMyBestWorkoutAlarm(Context context, boolean afterWorkout) {
		Intent intent = new Intent();
		intent.setClassName(context, "com.lge.fitness.main.AlarmService");
		intent.putExtra("alarm_type", afterWorkout ? "workout_stop" : "sync");
		PendingIntent alarm = PendingIntent.getBroadcast(context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC, System.currentTimeMillis(), alarm);
	}

	/**
	 * Width and height of the screen in pixels.
	 */
	public static Point getDisplayWidthHeight(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Point point = new Point();
		wm.getDefaultDisplay().getSize(point);
		return point;
	}

	// workout, map and connected apps (device service: WorkoutUtil, MapViewFragment, MFPHttpUtil, RKPHttpUtil, SyncManager)

	/**
	 * Units of the figures convertMeterWithPound converts. Each holds how many of the metric unit
	 * of its kind one of it makes: a mile is 1.609344 km, a minute per mile 1/1.609344 minute per km.
	 * Lengths count in km (a foot is 0.0003048 km), weights in kg (a pound is 0.45359237 kg).
	 */
	public enum WMType {
		LENGTH_KM(1), LENGTH_MILE(KM_PER_MILE),
		SPEED_KM_PER_H(1), SPEED_MILE_PER_H(KM_PER_MILE),
		TIME_MIN_PER_KM(1), TIME_MIN_PER_MILE(1 / KM_PER_MILE),
		LENGTH_CM(0.00001), LENGTH_FEET(0.0003048), LENGTH_INCH(0.0000254),
		WEIGHT_KGRAM(1), WEIGHT_LB(0.45359237);

		private final double mMetric;

		WMType(double metric) {
			mMetric = metric;
		}
	}

	private static final double KM_PER_MILE = 1.609344;

	/**
	 * A value converted between two units of the same kind, rounded to that many decimals,
	 * e.g. (LENGTH_KM, LENGTH_MILE, 10, 2) gives 6.21.
	 */
	public static double convertMeterWithPound(WMType from, WMType to, double value, int decimals) {
		return new BigDecimal(value * from.mMetric / to.mMetric).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * Unit of the user's profile (PersonalInfo unit): 1 metric, 2 miles and pounds. 1 when there is no profile.
	 */
	public static int getProfileUnit(Context context) {
		int unit = 1;
		Cursor c = context.getContentResolver().query(FitnessDb.PersonalInfo.CONTENT_URI, new String[] { "unit" }, null, null, null);
		if (c != null) {
			if (c.moveToFirst() && c.getInt(0) == 2) {
				unit = 2;
			}
			c.close();
		}
		return unit;
	}

	/**
	 * Seconds as minutes and seconds, e.g. 125 gives 02:05; minutes go past 59.
	 */
	public static String getMinTimeforSec(int seconds) {
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * Seconds in words of the phone's language, leaving out a zero hour or second, e.g. 3725 gives
	 * "1 hour 2 min 5 sec" and 1800 gives "30 min".
	 */
	public static String getTimeforSec2(Context context, int seconds) {
		int hour = seconds / 3600;
		int min = seconds % 3600 / 60;
		int sec = seconds % 60;
		String text = "";
		if (hour > 0) {
			text = hour + " " + context.getString(R.string.hour) + " ";
		}
		text += min + " " + context.getString(R.string.min);
		if (sec > 0) {
			text += " " + sec + " " + context.getString(R.string.sec);
		}
		return text;
	}

	/**
	 * Two decimals, e.g. 5.0 gives "5.00".
	 */
	public static String convertDoubleTwoPoint(double value) {
		return String.format(Locale.US, "%.2f", value);
	}

	/**
	 * A size given in dp as pixels of this screen; its callers use the result as pixels (map
	 * padding, margins of the graphs).
	 */
	public static float pxToDp(Context context, float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	/**
	 * A location fix's time (milliseconds) as a local server time.
	 */
	public static String convertGpsTimeToDate(long millis) {
		return getTimeStringFormatByTimeSec(millis);
	}

	/**
	 * A local server time as the GMT server time of the same instant.
	 */
	public static String getGMT0Date(String localTime) {
		Calendar cal = getServerStringToCalendar(localTime);
		if (cal == null) {
			return localTime;
		}
		setCalendarToGMTZero(cal);
		return getServerCalendarToString(cal);
	}

	/**
	 * A local server time as a calendar; null if it can't be read.
	 */
	public static Calendar getLocalTimeCalendarByTimeString(String localTime) {
		return getServerStringToCalendar(localTime);
	}

	/**
	 * Milliseconds as a local server time.
	 */
	public static String getTimeStringFormatByTimeSec(long millis) {
		return getServerDateTimeFormatter(false).format(new java.util.Date(millis));
	}

	public static boolean isInstalledApplication(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Whether the app ("JalriNo" or "Run Keeper") has an access token stored, as the connect screen
	 * shows it.
	 */
	public static boolean isAppConnected(Context context, String appName) {
		Uri uri;
		if ("JalriNo".equals(appName)) {
			uri = FitnessDb.MyFitness.CONTENT_URI;
		} else if ("Run Keeper".equals(appName)) {
			uri = FitnessDb.RunKeeper.CONTENT_URI;
		} else {
			return false;
		}
		String token = null;
		Cursor c = context.getContentResolver().query(uri, new String[] { "access_token" }, null, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				token = c.getString(0);
			}
			c.close();
		}
		return token != null && !token.equals("");
	}


	// main tabs

	private static final String KEY_TODAY = "main.today";
	private static final String KEY_TAB_DATE = "main.tab.date";

	/** Rounded half up to one decimal, without ".0" for whole values: 210 gives "210", 12.34 "12.3". */
	public static String convertDoubleString(double value) {
		BigDecimal decimal = BigDecimal.valueOf(value).setScale(1, BigDecimal.ROUND_HALF_UP);
		if (decimal.compareTo(decimal.setScale(0, BigDecimal.ROUND_DOWN)) == 0) {
			return decimal.setScale(0, BigDecimal.ROUND_DOWN).toPlainString();
		}
		return decimal.toPlainString();
	}

	/** Rounded half up to one decimal, always shown: 5 gives "5.0". */
	public static String convertDoubleOnePoint(double value) {
		return BigDecimal.valueOf(value).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/** Seconds as "HH:mm:ss", e.g. 3725 gives "01:02:05". */
	public static String getTimeforSec(int seconds) {
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
	}

	/** Seconds as hours and minutes, e.g. 3900 gives "1h 5min" and 1500 "25min". */
	public static String getTimeHourMinFormatforSec(Context context, int seconds) {
		int hour = seconds / 3600;
		int min = (seconds % 3600) / 60;
		String minStr = min + context.getString(R.string.min);
		return hour > 0 ? hour + "h " + minStr : minStr;
	}

	/** The "HH:mm" of a server time formatted with getServerDateTimeFormatter(true). */
	public static String getDateToTimeFormatHourMin(String serverTime) {
		try {
			return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(getServerDateTimeFormatter(true).parse(serverTime));
		} catch (ParseException e) {
			LLog.e(TAG, "getDateToTimeFormatHourMin: " + serverTime);
			return "";
		}
	}

	/** The calendar's date in the context's locale, style being a java.text.DateFormat style (2 = MEDIUM). */
	public static String getYearMonthDayString(Context context, Calendar cal, int style) {
		Locale locale = context.getResources().getConfiguration().locale;
		return DateFormat.getDateInstance(style, locale).format(cal.getTime());
	}

	/** A projection column read shifted by the given minutes, under its own name: datetime(col,'N minute') AS col. */
	public static String getSQLColumnAsDateOffsetColums(String column, int minutes) {
		return "datetime(" + column + ",'" + minutes + " minute') AS " + column;
	}

	/** Year and month, e.g. 2014-03, to tell months apart. */
	public static SimpleDateFormat getMonthFormatter() {
		return new SimpleDateFormat("yyyy-MM", Locale.US);
	}

	/** The date part of a database time, e.g. 2014-03-12. */
	public static SimpleDateFormat getDateFormatter() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	}

	/** Today's date as the main screen last set it, yyyyMMdd; today's when never set. */
	public static String getTodayString(Context context) {
		return getDateString(context, KEY_TODAY);
	}

	public static void setTodayString(Context context, String date) {
		SharedPreference.putString(context, KEY_TODAY, date);
	}

	/** The day the main screen's tabs show, yyyyMMdd; today's when never set. */
	public static String getTabDateString(Context context) {
		return getDateString(context, KEY_TAB_DATE);
	}

	public static void setTabDateString(Context context, String date) {
		SharedPreference.putString(context, KEY_TAB_DATE, date);
	}

	/** Local midnight of the day the tabs show. */
	public static Calendar getTabDateCalendar(Context context) {
		Calendar cal = Calendar.getInstance();
		try {
			cal.setTime(new SimpleDateFormat("yyyyMMdd", Locale.US).parse(getTabDateString(context)));
		} catch (ParseException e) {
			LLog.e(TAG, "getTabDateCalendar: " + getTabDateString(context));
		}
		return cal;
	}

	private static String getDateString(Context context, String key) {
		String date = SharedPreference.getString(context, key);
		if (date == null || date.length() == 0) {
			date = new SimpleDateFormat("yyyyMMdd", Locale.US).format(Calendar.getInstance().getTime());
		}
		return date;
	}


	// more

	private static final String KEY_MORE_DEFAULT = "more.default";

	private static boolean sWorkingPopupShown = false;

	/**
	 * Tells that the phone's settings can't be changed while a workout runs, in a popup with one OK
	 * button; workingPopupShown is true until it is closed.
	 */
	public static void bandWorkingInfoPopup(Context context) {
		CustomDialog dialog = new CustomDialog(context);
		dialog.setContent(R.string.more_working_info_popup);
		dialog.setCenterButton(R.string.select_ok);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				sWorkingPopupShown = false;
			}
		});
		sWorkingPopupShown = true;
		dialog.show();
	}

	/** True while the popup of bandWorkingInfoPopup is showing. */
	public static boolean workingPopupShown() {
		return sWorkingPopupShown;
	}

	/**
	 * The More section to open when the More tab next shows (MainMenuActivity.tabToMore): 1 profile,
	 * 2 language, 3 BMI, 4 connecting, 5 band setting, 6 alarm, 7 help, 8 notices, 9 Q&A, 10 about;
	 * 0 none.
	 */
	public static int getMoreDefault(Context context) {
		return SharedPreference.getInt(context, KEY_MORE_DEFAULT);
	}

	public static void setMoreDefault(Context context, int menu) {
		SharedPreference.putInt(context, KEY_MORE_DEFAULT, menu);
	}

	/** The app's version name, e.g. 1.0.12; "" when the package can't be read. */
	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			LLog.e(TAG, "getAppVersion: " + e.getMessage());
			return "";
		}
	}

	/**
	 * The BMI history: one entry per Weight row (bmi, height cm, weight kg, GMT server date, sync),
	 * oldest first.
	 */
	public static ArrayList<UserBMIInfoData> getBMIList(Context context) {
		ArrayList<UserBMIInfoData> list = new ArrayList<UserBMIInfoData>();
		Cursor c = context.getContentResolver().query(FitnessDb.Weight.CONTENT_URI,
				new String[] { "bmi", "height", "date", "weight", "sync" }, null, null, "date ASC, ROWID ASC");
		if (c != null) {
			while (c.moveToNext()) {
				list.add(new UserBMIInfoData(c.getFloat(0), c.getFloat(1), c.getString(2), c.getFloat(3), c.getInt(4)));
			}
			c.close();
		}
		return list;
	}

	/**
	 * Basal metabolic rate in kcal a day (Harris-Benedict) from the weight in kg, the height in cm
	 * and the age, for a woman when isWoman, else for a man; rounded.
	 */
	public static int getBMR(boolean isWoman, float weight, float height, int age) {
		if (isWoman) {
			return (int) Math.round(655.1 + 9.56 * weight + 1.85 * height - 4.68 * age);
		}
		return (int) Math.round(66.47 + 13.75 * weight + 5 * height - 6.76 * age);
	}

	/** "0" for a missing figure (null or ""), so that it parses as a number; else the text itself. */
	public static String nullCheck(String value) {
		if (value == null || value.length() == 0) {
			return "0";
		}
		return value;
	}

	/** A time of day stored as "HHmm" in the phone's 12 or 24 hour format, e.g. "2230" gives 10:30 PM. */
	public static String getTimeFormat3(Context context, String hhmm) {
		try {
			Date time = new SimpleDateFormat("HHmm", Locale.US).parse(hhmm);
			return android.text.format.DateFormat.getTimeFormat(context).format(time);
		} catch (Exception e) {
			LLog.e(TAG, "getTimeFormat3: " + hhmm);
			return "";
		}
	}

	/** Hours, minutes and seconds as seconds. */
	public static int getSecforTime(int hour, int min, int sec) {
		return hour * 3600 + min * 60 + sec;
	}

	/** Rounded half up to that many decimals, e.g. (210.04, 1) gives 210.0. */
	public static double convertDoublePointSize(double value, int decimals) {
		return new BigDecimal(value).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
	}

	// workout and heart rate

	/** Seconds as a clock time with an unpadded hour, e.g. 3725 gives "1:02:05" and 125 "0:02:05". */
	public static String getTimeforSec3(int seconds) {
		return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
	}

	/**
	 * The server time that many seconds before the given one, e.g. a workout's start from now and
	 * its count.
	 */
	public static String getDateCalcBeforeSec(String serverTime, int seconds) {
		return getConvertSecondsToDate(getLongSecforTimeString(serverTime) - seconds);
	}

	/**
	 * A time written by getServerDateTimeFormatter(true) in the given format; the time unchanged
	 * if it can't be read.
	 */
	public static String changeDateFormat(String serverTime, SimpleDateFormat format) {
		try {
			return format.format(getServerDateTimeFormatter(true).parse(serverTime));
		} catch (ParseException e) {
			LLog.e(TAG, "changeDateFormat: " + serverTime);
			return serverTime;
		}
	}

	/**
	 * How the workout devices stand: 1 band connected, 2 earphone connected, 3 both, 0 neither
	 * registered or another monitor (Polar, Zephyr) connected; failures (a registered device not
	 * connected, nothing else connected) 4 band, 5 earphone, 6 band and earphone.
	 */
	public static int getConnectState(Context context) {
		boolean band = MinervaUtils.isConnect(context, BleSdkUtils.DEV_DEVICE_BAND);
		boolean earphone = MinervaUtils.isConnect(context, BleSdkUtils.DEV_DEVICE_MERCURY);
		if (band && earphone)
			return 3;
		if (band)
			return 1;
		if (earphone)
			return 2;
		if (MinervaUtils.isConnect(context, BleSdkUtils.DEV_DEVICE_POLAR) || MinervaUtils.isConnect(context, BleSdkUtils.DEV_DEVICE_ZEPHYR))
			return 0;
		boolean bandRegistered = MinervaUtils.isRegisterDev(BleSdkUtils.DEV_DEVICE_BAND, context);
		boolean earphoneRegistered = MinervaUtils.isRegisterDev(BleSdkUtils.DEV_DEVICE_MERCURY, context);
		if (bandRegistered && earphoneRegistered)
			return 6;
		if (bandRegistered)
			return 4;
		if (earphoneRegistered)
			return 5;
		return 0;
	}

	/**
	 * The drawable with the text written in its middle in white, e.g. a slider thumb with its
	 * label.
	 */
	public static Drawable writeOnDrawable(Context context, int drawableId, String text) {
		Resources res = context.getResources();
		Drawable drawable = res.getDrawable(drawableId);
		int width = Math.max(drawable.getIntrinsicWidth(), 1);
		int height = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0xffffffff);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(height / 4f);
		float y = height / 2f - (paint.descent() + paint.ascent()) / 2f;
		canvas.drawText(text, width / 2f, y, paint);
		return new BitmapDrawable(res, bitmap);
	}

	// main menu

	/**
	 * Lays the screen out at the display's own density, whatever density the resources were
	 * last set to.
	 */
	public static void setDensity(Activity activity) {
		DisplayMetrics real = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(real);
		Resources res = activity.getResources();
		Configuration config = res.getConfiguration();
		config.densityDpi = real.densityDpi;
		res.updateConfiguration(config, real);
	}

	/**
	 * A lap time in seconds as minutes and seconds, e.g. 335 gives "5:35"; an hour or more as
	 * "1:05:35".
	 */
	public static String getSpeedPaceTimeforSec(int seconds) {
		if (seconds >= 3600) {
			return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
		}
		return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}
}
