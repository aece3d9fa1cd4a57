/*
 * Uploads fitness rows stored on the device to the fitness server, one row at a time on a single
 * background thread; activity and workout rows also go to MFP and RKP. A caller passes a table URI
 * to sync, which queues it once and starts a SyncThread if none is alive. For the table at the
 * head of the queue, the thread takes the pending row with the lowest ROWID, turns it into a
 * Bundle with the makeBundle builders, and sends it through FitnessConnection or the MFP/RKP HTTP
 * helpers. Each request carries a SyncRespListener whose callbacks rewrite the row's sync columns
 * and then post a result code, and the thread blocks on that code before it sends anything else.
 * The sync column routes 1 to insert, 3 to update and 4 to delete, and it means done at 2; while a
 * request is out it holds the pending value plus 100.
 */
package com.lge.fitness.server.sync;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;

import com.lge.ble.bluetooth.BleSdkUtils;
import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.main.more.app.MFPHttpUtil;
import com.lge.fitness.main.more.app.RKPHttpUtil;
import com.lge.fitness.minerva.data.BandWorkoutData;
import com.lge.fitness.server.CommandInterface;
import com.lge.fitness.server.FitnessConnection;
import com.lge.fitness.server.ResponseListener;
import com.lge.fitness.server.ResultData;
import com.lge.fitness.server.ServerConstant;
import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.fitness.util.FsDebug;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Meant to be reached through getInstance; the public constructor still works, but each instance
 * gets its own queue and worker thread.
 */
public class SyncManager implements CommandInterface, ServerConstant {
	private static final String TAG = "SyncManager";

	/**
	 * Boxed codes that pass between listener callbacks and SyncThread.getResultCode; every
	 * comparison uses equals.
	 */
	private static final Integer RESULT_WAIT = 0;
	private static final Integer RESULT_SUCCESS = 1;
	private static final Integer RESULT_FAILURE = 2;

	/**
	 * Names of the per-target status columns; the MFP and RKP columns are read only for AMData and
	 * Workout rows.
	 */
	private static final String COL_SYNC_RKP = "rkpSync";
	private static final String COL_SYNC_MFP = "mfpSync";
	private static final String COL_SYNC_FITNESS = "sync";

	/**
	 * Created lazily by getInstance.
	 */
	private static SyncManager sInstance = null;
	/**
	 * Table URIs waiting to be synced; sync checks contains before adding, so each URI appears at
	 * most once, and the head is the table being worked on.
	 */
	private LinkedBlockingQueue<Uri> mUriQueue = new LinkedBlockingQueue<Uri>();
	/**
	 * The current worker. sync sets it, and the worker clears it under the SyncManager lock when
	 * the queue drains. Listeners reach the worker through this field to report results.
	 */
	private SyncThread mThread = null;
	private Context mContext = null;

	public SyncManager(Context context) {
		mContext = context;
	}

	/**
	 * True for every table except AMData and Workout; only those two carry the MFP and RKP
	 * columns, so only they are checked and posted to those services.
	 */
	private boolean isUpToFitnessOnly(Uri uri) {
		return !FitnessDb.AMData.CONTENT_URI.equals(uri)
				&& !FitnessDb.Workout.CONTENT_URI.equals(uri);
	}

	/**
	 * Returns a cursor on the lowest-ROWID row that still needs work, or null when no row does;
	 * the caller must close a non-null cursor.
	 */
	private Cursor findRecord(ContentResolver resolver, Uri uri) {
		// The LIMIT rides on the sort clause, so the query yields at most one row, the oldest by
		// ROWID.
		String sortOrder = "ROWID ASC LIMIT 1";
		String selection = null;
		// For AMData and Workout, each MFP or RKP column joins the filter only while its
		// preference is on; with both on, the filter is "sync != 2 OR mfpSync != 2 OR rkpSync !=
		// 2".
		if(isUpToFitnessOnly(uri))
		selection = "sync != 2";
		else
		selection = "sync != 2" + (UserSharedPref.getBoolean(mContext.getApplicationContext(), 57) ? " OR mfpSync != 2" : "")
				+ (UserSharedPref.getBoolean(mContext.getApplicationContext(), 58) ? " OR rkpSync != 2" : "");
		Boolean mfp_syn_needed = false;
		Boolean rkp_syn_needed = false;
		Boolean fitness_syn_needed = false;
		int fitness_syn = 0;
		int mfp_syn = 0;
		int rkp_syn = 0;

		// SQLite's * does not return the rowid, so it is requested by name for syncOneRecord.
		Cursor cursor = resolver.query(uri, new String[] { "ROWID", "*" },
				selection, null, sortOrder);
		if (cursor != null) {
			// An empty result is closed here, so callers get either null or a cursor that holds
			// one row.
			if (0 == cursor.getCount()) {
				cursor.close();
				cursor = null;
			} else {
				// For fitness-only tables the filter already proves sync != 2, so the row is
				// returned as fetched. An AMData or Workout row may have matched only on an MFP or
				// RKP column, so it is checked again against the preferences and uploadable state.
				if(!isUpToFitnessOnly(uri))
				{
					if (cursor.moveToFirst()) {
						if(FitnessDb.AMData.CONTENT_URI.equals(uri))
						{
							fitness_syn = cursor.getInt(cursor.getColumnIndex("sync"));
							mfp_syn = cursor.getInt(cursor.getColumnIndex("mfpSync"));
							rkp_syn = cursor.getInt(cursor.getColumnIndex("rkpSync"));
						}
						else
						{
							fitness_syn = cursor.getInt(cursor.getColumnIndex("sync"));
							mfp_syn = cursor.getInt(cursor.getColumnIndex("mfpSync"));
							rkp_syn = cursor.getInt(cursor.getColumnIndex("rkpSync"));
						}
						
						if (fitness_syn != 2) {
							fitness_syn_needed = true;
						}
						
						// A pending MFP column counts only with the boolean preference keyed 57
						// (connected) set and while MFPHttpUtil reports the data uploadable; sent
						// otherwise, nothing answers and the thread waits for ever. Key 58 gates
						// RKP the same way.
						if (mfp_syn != 2) {
							if(UserSharedPref.getBoolean(mContext.getApplicationContext(), 57))
							{
								if(MFPHttpUtil.getInstance().getUploadable(mContext))
								{
									mfp_syn_needed = true;
								}
							}
						}
						if (rkp_syn != 2) {
							if(UserSharedPref.getBoolean(mContext.getApplicationContext(), 58))
							{
								if(RKPHttpUtil.getInstance().getUploadable(mContext))
								{
									rkp_syn_needed = true;
								}
							}
						}
						
					}
					// The row matched, but no target can take it now: for example sync 2 with
					// mfpSync 1 while MFP is not uploadable. Returning null makes SyncThread drop
					// this URI from the queue.
					if (false == fitness_syn_needed && false == mfp_syn_needed && false == rkp_syn_needed ) {
						cursor.close();
						cursor = null;
					}
				}
			}
		}
		
		return cursor;
	}

	/**
	 * Picks the builder by table URI; any other URI gives null. Each builder reads the cursor's
	 * current row, so the cursor must already be positioned, as syncOneRecord does with
	 * moveToFirst.
	 */
	private Bundle makeBundle(Uri uri, Cursor cursor) {
		Bundle bundle = null;
		if (FitnessDb.Weight.CONTENT_URI.equals(uri)) {
			bundle = makeBundleBMI(uri, cursor);
		} else if (FitnessDb.DevInfoTable.CONTENT_URI.equals(uri)) {
			bundle = makeBundleDeviceInfo(uri, cursor);
		} else if (FitnessDb.DailyGoal.CONTENT_URI.equals(uri)) {
			bundle = makeBundleDailyGoal(uri, cursor);
		} else if (FitnessDb.AMData.CONTENT_URI.equals(uri)) {
			bundle = makeBundleActivity(uri, cursor);
		} else if (FitnessDb.Workout.CONTENT_URI.equals(uri)) {
			bundle = makeBundleWorkout(uri, cursor);
		} else if (FitnessDb.MyBestRecord.CONTENT_URI.equals(uri)) {
			bundle = makeBundleMyBestRecord(uri, cursor);
		} else if (FitnessDb.HeartRate.CONTENT_URI.equals(uri)) {
			bundle = makeBundleHeartRate(uri, cursor);
		} else if (FitnessDb.VO2Max.CONTENT_URI.equals(uri)) {
			bundle = makeBundleVo2Max(uri, cursor);
		} else if (FitnessDb.PersonalInfo.CONTENT_URI.equals(uri)) {
			bundle = makeBundlePersonalInfo(uri, cursor);
		}

		return bundle;
	}

	/**
	 * The stored date goes out unconverted as measurementTime; DailyGoal and MyBestRecord instead
	 * pass their times through Util.convertDbToServer.
	 */
	private Bundle makeBundleBMI(Uri uri, Cursor cursor) {
		int idx = cursor.getColumnIndex("date");
		String date = cursor.getString(idx);

		idx = cursor.getColumnIndex("height");
		String height = cursor.getString(idx);

		idx = cursor.getColumnIndex("weight");
		String weight = cursor.getString(idx);

		Bundle bundle = new Bundle();
		bundle.putString("measurementTime", date);
		bundle.putString("timeZone", Util.getGMTZeroOffsetString());
		bundle.putString("height", height);
		bundle.putString("weight", weight);
		return bundle;
	}

	/**
	 * Sends the single device as a one-element userFitnessDeviceList.
	 */
	private Bundle makeBundleDeviceInfo(Uri uri, Cursor cursor) {
		int idx = cursor.getColumnIndex("dev_type");
		int dev_type = cursor.getInt(idx);

		idx = cursor.getColumnIndex("dev_address");
		String dev_address = cursor.getString(idx);

		String fitnessDeviceTypeCode = null;
		// Maps the BLE device type to a four-digit code. Any other type leaves the code null, and
		// that null is still put in the bundle.
		switch (dev_type) {
		case BleSdkUtils.DEV_DEVICE_BAND:
			fitnessDeviceTypeCode = "0001";
			break;
		case BleSdkUtils.DEV_DEVICE_MERCURY:
			fitnessDeviceTypeCode = "0002";
			break;
		case BleSdkUtils.DEV_DEVICE_POLAR:
			fitnessDeviceTypeCode = "0010";
			break;
		case BleSdkUtils.DEV_DEVICE_ZEPHYR:
			fitnessDeviceTypeCode = "0020";
			break;
		default:
			break;
		}
		Bundle devBundle = new Bundle();
		devBundle.putString("fitnessDeviceTypeCode", fitnessDeviceTypeCode);
		devBundle.putString("fitnessDeviceNo", dev_address);

		ArrayList<Bundle> array = new ArrayList<Bundle>();
		array.add(devBundle);

		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("userFitnessDeviceList", array);

		return bundle;
	}

	/**
	 * The dailyGoal column is sent as stored under goalCalory.
	 */
	private Bundle makeBundleDailyGoal(Uri uri, Cursor cursor) {
		int idx = cursor.getColumnIndex("dateTime");
		String dateTime = cursor.getString(idx);
		String date = Util.convertDbToServer(dateTime);

		idx = cursor.getColumnIndex("dailyGoal");
		String dailyGoal = cursor.getString(idx);

		Bundle bundle = new Bundle();
		bundle.putString("goalTime", date);
		bundle.putString("timeZone", Util.getGMTZeroOffsetString());
		bundle.putString("goalCalory", dailyGoal);
		return bundle;
	}

	/**
	 * Builds a one-entry activityList. The times are parsed with the SQL formatter and written
	 * back out with the server formatter.
	 */
	private Bundle makeBundleActivity(Uri uri, Cursor cursor) {
		SimpleDateFormat sdf = Util.getSQLDateTimeFormatter(false);
		SimpleDateFormat ssdf = Util.getServerDateTimeFormatter(false);
		Calendar localStart = Calendar.getInstance();
		Calendar localEnd = Calendar.getInstance();
		// Both parses share one try block. If the start fails, neither time is parsed, both
		// Calendars keep their creation time, and duration is about 0. If only the end fails,
		// duration runs from the stored start to now.
		try {
			int idx = cursor.getColumnIndex("startDateTime");
			String startdatetime = cursor.getString(idx);
			localStart.setTime(sdf.parse(startdatetime));

			idx = cursor.getColumnIndex("endDateTime");
			String enddatetime = cursor.getString(idx);
			localEnd.setTime(sdf.parse(enddatetime));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Whole seconds between start and end: 10:00:00 to 10:30:00 is 1800000 ms / 1000 = 1800.
		int duration = (int) ((localEnd.getTimeInMillis() - localStart
				.getTimeInMillis()) / 1000);

		int idx = cursor.getColumnIndex("workoutId");
		String workoutId = cursor.getString(idx);

		String start = ssdf.format(localStart.getTime());
		String end = ssdf.format(localEnd.getTime());

		idx = cursor.getColumnIndex("type");
		String type = cursor.getString(idx);

		idx = cursor.getColumnIndex("distance");
		double distance = cursor.getDouble(idx);
		// The distance column is scaled by 1000, so 2.5 becomes 2500.0. Double.toString keeps the
		// fraction here, while makeBundleWorkout truncates to int.
		distance *= 1000;

		idx = cursor.getColumnIndex("step");
		String step = cursor.getString(idx);

		idx = cursor.getColumnIndex("calories");
		String calories = cursor.getString(idx);

		idx = cursor.getColumnIndex("walk_cal");
		String walk_cal = cursor.getString(idx);

		idx = cursor.getColumnIndex("run_cal");
		String run_cal = cursor.getString(idx);

		idx = cursor.getColumnIndex("ald_cal");
		String ald_cal = cursor.getString(idx);

		idx = cursor.getColumnIndex("climb_cal");
		String climb_cal = cursor.getString(idx);

		idx = cursor.getColumnIndex("idle_cal");
		String idle_cal = cursor.getString(idx);

		ArrayList<Bundle> activityList = new ArrayList<Bundle>();
		Bundle activity = new Bundle();
		// workoutId is optional; a null column leaves the key out of the activity.
		if(workoutId != null)
		{
			activity.putString("workoutId", workoutId);
		}
		activity.putString("startTime", start);
		activity.putString("endTime", end);
		activity.putString("timeZone", Util.getGMTZeroOffsetString());
		activity.putString("activityType", type);
		activity.putString("duration", Integer.toString(duration));
		activity.putString("distance", Double.toString(distance));
		activity.putString("step", step);
		activity.putString("calory", calories);

		// Calorie breakdown codes are 01 run, 02 walk, 03 ald, 04 climb and 05 idle. A null column
		// skips its entry, and when all five are null the list key is left out.
		ArrayList<Bundle> array = new ArrayList<Bundle>();
		if (run_cal != null) {
			Bundle subBundle = new Bundle();
			subBundle.putString("activityDetailType", "01");
			subBundle.putString("activityCalory", run_cal);
			array.add(subBundle);
		}
		if (walk_cal != null) {
			Bundle subBundle = new Bundle();
			subBundle.putString("activityDetailType", "02");
			subBundle.putString("activityCalory", walk_cal);
			array.add(subBundle);
		}
		if (ald_cal != null) {
			Bundle subBundle = new Bundle();
			subBundle.putString("activityDetailType", "03");
			subBundle.putString("activityCalory", ald_cal);
			array.add(subBundle);
		}
		if (climb_cal != null) {
			Bundle subBundle = new Bundle();
			subBundle.putString("activityDetailType", "04");
			subBundle.putString("activityCalory", climb_cal);
			array.add(subBundle);
		}
		if (idle_cal != null) {
			Bundle subBundle = new Bundle();
			subBundle.putString("activityDetailType", "05");
			subBundle.putString("activityCalory", idle_cal);
			array.add(subBundle);
		}
		if (array.size() != 0) {
			activity.putParcelableArrayList("activityDetailTypeList", array);
		}

		activityList.add(activity);

		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("activityList", activityList);
		return bundle;
	}

	/**
	 * Builds the full workout record. Lap and heart-rate lists come from ;-joined columns, and a
	 * GPS point list is added when the GPS debug flag is on.
	 */
	private Bundle makeBundleWorkout(Uri uri, Cursor cursor) {
		int idx = cursor.getColumnIndex("workoutId");
		String workoutId = cursor.getString(idx);

		idx = cursor.getColumnIndex("workoutType");
		String workoutType = cursor.getString(idx);

		idx = cursor.getColumnIndex("deviceType");
		String deviceType = cursor.getString(idx);
		
		idx = cursor.getColumnIndex("targetType");
		int targetType = cursor.getInt(idx);

		idx = cursor.getColumnIndex("targetValue");
		String targetValue = cursor.getString(idx);		

		idx = cursor.getColumnIndex("startDateTime");
		String startDateTime = cursor.getString(idx);
		String start = Util.convertDbToServer(startDateTime);

		idx = cursor.getColumnIndex("endDateTime");
		String endDateTime = cursor.getString(idx);
		String end = Util.convertDbToServer(endDateTime);

		idx = cursor.getColumnIndex("duration");
		String duration = cursor.getString(idx);

		idx = cursor.getColumnIndex("distance");
		double distance = cursor.getDouble(idx);
		distance *= 1000;

		idx = cursor.getColumnIndex("step");
		int step = cursor.getInt(idx);

		idx = cursor.getColumnIndex("calories");
		double calories = cursor.getDouble(idx);
		// Distance and calories are both scaled by 1000 and later truncated to int; 1.5 gives
		// 1500.
		calories *= 1000;

		idx = cursor.getColumnIndex("avgSpeed");
		Double avgSpeed = cursor.getDouble(idx);

		idx = cursor.getColumnIndex("avgPace");
		Double avgPace = cursor.getDouble(idx);

		idx = cursor.getColumnIndex("avgHeartRate");
		int avgHeartRate = cursor.getInt(idx);

		idx = cursor.getColumnIndex("maxHeartRate");
		int maxHeartRate = cursor.getInt(idx);

		idx = cursor.getColumnIndex("avgHeartRateZone");
		int hrZone = cursor.getInt(idx);

		idx = cursor.getColumnIndex("lapTimePerKm");
		String strLapTime = cursor.getString(idx);
		// Each series column is one ;-separated string split into parallel arrays. An empty column
		// splits to a single empty string, which the list checks below treat as no data.
		String[] lapTime = strLapTime.split(";");

		idx = cursor.getColumnIndex("lapPacePerKm");
		String strLapPace = cursor.getString(idx);
		String[] lapPace = strLapPace.split(";");

		idx = cursor.getColumnIndex("lapSpeedPerKm");
		String strLapSpeed = cursor.getString(idx);
		String[] lapSpeed = strLapSpeed.split(";");

		idx = cursor.getColumnIndex("heartRateTime");
		String strHeartRateTimestamp = cursor.getString(idx);
		String[] heartRateTime = strHeartRateTimestamp.split(";");

		idx = cursor.getColumnIndex("heartRate");
		String strHeartRate = cursor.getString(idx);
		String[] heartRate = strHeartRate.split(";");

		Bundle bundle = new Bundle();
		bundle.putString("workoutId", workoutId);
		bundle.putString("workoutStatCode", "2");
		// deviceType is parsed as an integer here and again in the GPS block, so it must be
		// numeric. 0 gives registType 2; any other value gives 1.
		if(Integer.valueOf(deviceType) == 0)
		{
			bundle.putString("registType", "2");
		}
		else
		{
			bundle.putString("registType", "1");
		}
		bundle.putString("deviceType", deviceType);
		bundle.putString("workoutType", workoutType);
		bundle.putString("goalType", Integer.toString(targetType));
		if(targetValue != null)
		{
			bundle.putString("goalValue", targetValue);
		}
		bundle.putString("startTime", start);
		bundle.putString("endTime", end);
		bundle.putString("timeZone", Util.getGMTZeroOffsetString());
		bundle.putString("duration", duration);
		bundle.putString("distance", Integer.toString((int) distance));
		bundle.putString("step", Integer.toString(step));
		bundle.putString("calory", Integer.toString((int) calories));
		bundle.putString("avgSpeed", Double.toString(avgSpeed));
		bundle.putString("avgPace", Double.toString(avgPace));
		// Heart-rate summary keys are sent only when positive, so a stored 0 leaves them out.
		if (0 < avgHeartRate)
			bundle.putString("avgHeartRate", Integer.toString(avgHeartRate));
		if (0 < maxHeartRate)
			bundle.putString("maxHeartRate", Integer.toString(maxHeartRate));
		if (0 < hrZone)
			bundle.putString("avgHeartRateZone", Integer.toString(hrZone));

		// GPS points are read and sent only while FsDebug.DEV_GPS_DATA_SERVER_UPLOAD is enabled.
		if (FsDebug.DEV_GPS_DATA_SERVER_UPLOAD.isEnabled()) {		
			idx = cursor.getColumnIndex("gpsTimeStamp");
			String strTimestamp = cursor.getString(idx);
			String[] timeStamp = strTimestamp.split(";");

			idx = cursor.getColumnIndex("gpsLatitude");
			String strLat = cursor.getString(idx);
			String[] latitude = strLat.split(";");

			idx = cursor.getColumnIndex("gpsLongitude");
			String strLng = cursor.getString(idx);
			String[] longitude = strLng.split(";");

			String[] gpsAvgSpeed = null;
			String[] gpsAvgHeartRateZone = null;
			// deviceType 2 adds per-point heart-rate zones, any other non-zero type adds per-point
			// average speed, and 0 adds neither.
			if(Integer.valueOf(deviceType) == 2 )
			{
				idx = cursor.getColumnIndex("gpsAvgHeartRateZone");
				String strHrZoneArray = cursor.getString(idx);				
				gpsAvgHeartRateZone = strHrZoneArray.split(";");
			}
			else if(Integer.valueOf(deviceType) != 0)
			{
				idx = cursor.getColumnIndex("gpsAvgSpeed");
				String trAvgSpeedArray = cursor.getString(idx);		
				gpsAvgSpeed = trAvgSpeedArray.split(";");
			}
	
			// GPS array
			if (!(latitude[0].equals("")) && 0 < latitude.length) {
				ArrayList<Bundle> array = new ArrayList<Bundle>();
				// timeStamp and longitude are indexed up to latitude's length, so the three
				// columns must hold the same number of entries.
				for (int i = 0; i < latitude.length; i++) {
					Bundle subBundle = new Bundle();
					subBundle.putString("gpsTime", timeStamp[i]);
					subBundle.putString("latitude", latitude[i]);
					subBundle.putString("longitude", longitude[i]);
					// A per-point value is added only when its array has more than one entry and
					// that entry is non-empty; a one-element array is ignored.
					if(gpsAvgSpeed != null && gpsAvgSpeed.length > 1 && !(gpsAvgSpeed[i].equals("")))
						subBundle.putString("avgSpeed", gpsAvgSpeed[i]);
					if(gpsAvgHeartRateZone != null && gpsAvgHeartRateZone.length > 1 && !(gpsAvgHeartRateZone[i].equals("")))
						subBundle.putString("avgHeartRateZone", gpsAvgHeartRateZone[i]);
					array.add(subBundle);
				}
				if (array.size() != 0) {
					bundle.putParcelableArrayList("gpsList", array);
				}
			}
		}

		// Lap array
		if (!(lapTime[0].equals("")) && 0 < lapTime.length) {
			ArrayList<Bundle> array = new ArrayList<Bundle>();
			int dist = 0;
			// lapDistance grows by 100 per lap, so three laps give 100, 200 and 300. lapPace and
			// lapSpeed need at least as many entries as lapTime.
			for (int i = 0; i < lapTime.length; i++) {
				Bundle subBundle = new Bundle();
				dist = dist + 100;
				subBundle.putString("lapDistance", String.valueOf(dist));
				// Each lapTime entry is parsed as a double before Util.convertDoubleString formats
				// it; a non-numeric entry throws NumberFormatException.
				subBundle.putString("lapTime",
						Util.convertDoubleString(Double.valueOf(lapTime[i])));
				subBundle.putString("lapPace", lapPace[i]);
				subBundle.putString("lapSpeed", lapSpeed[i]);
				array.add(subBundle);
			}
			if (array.size() != 0) {
				bundle.putParcelableArrayList("lapList", array);
			}
		}

		// HR array
		if (!(heartRateTime[0].equals("")) && 0 < heartRateTime.length) {
			ArrayList<Bundle> array = new ArrayList<Bundle>();
			// heartRate values are paired by index with heartRateTime and sent under avgHeartRate.
			for (int i = 0; i < heartRateTime.length; i++) {
				Bundle subBundle = new Bundle();
				subBundle.putString("heartRateTime", heartRateTime[i]);
				subBundle.putString("avgHeartRate", heartRate[i]);
				array.add(subBundle);
			}
			if (array.size() != 0) {
				bundle.putParcelableArrayList("heartRateList", array);
			}
		}

		return bundle;
	}

	/**
	 * Builds a workout bundle straight from BandWorkoutData without reading the database.
	 * workoutStatCode 1, registType 1, workoutType 100 and goalType 0 are fixed, and start and end
	 * times are passed as given. Numeric fields are cast to int without makeBundleWorkout's factor
	 * of 1000.
	 */
	public static Bundle makeBundleCesGetData(BandWorkoutData workoutData) {

		String workoutId = workoutData.workoutId;
		String workoutStateCode = "1";
		String registType = "1";
		String deviceType = String.valueOf(workoutData.deviceType);
		String workoutType = "100";
		String goalType = "0";
		String startTime = workoutData.startTime;
		String endTime = workoutData.endTime;
		String timeZone = Util.getGMTZeroOffsetString();
		int duration = (int) workoutData.duration; 
		int distance = (int) workoutData.distance;
		int step = (int) workoutData.step;
		int calory = (int) workoutData.calories;
		int avgPace=(int) workoutData.avgPace;
		int avgSpeed=(int) workoutData.avgSpeed;		
		
		Bundle bundle = new Bundle();
		bundle.putString("workoutId", workoutId);
		bundle.putString("workoutStatCode", workoutStateCode);
		bundle.putString("registType", registType);
		bundle.putString("deviceType", deviceType);
		bundle.putString("workoutType", workoutType);
		bundle.putString("goalType", goalType);
		bundle.putString("startTime", startTime);
		bundle.putString("endTime", endTime);
		bundle.putString("timeZone", timeZone);
		bundle.putString("duration", Integer.toString(duration));
		bundle.putString("distance", Integer.toString(distance));
		bundle.putString("step", Integer.toString(step));
		bundle.putString("calory", Integer.toString(calory));
		bundle.putString("avgPace", Integer.toString(avgPace));
		bundle.putString("avgSpeed", Integer.toString(avgSpeed));
	
		return bundle;
	}

	/**
	 * Same fields as makeBundleCesGetData, but with workoutStatCode 2, a goalValue of 0 and the
	 * three heart-rate values; these are sent even when zero, unlike makeBundleWorkout, which
	 * leaves non-positive ones out.
	 */
	public static Bundle makeBundleCesWorkout(BandWorkoutData workoutData) {
		String workoutId = workoutData.workoutId;
		String workoutStateCode = "2";
		String registType = "1";
		String deviceType = String.valueOf(workoutData.deviceType);
		String workoutType = "100";
		String goalType = "0";
		String goalValue = "0";
		String startTime = workoutData.startTime;
		String endTime = workoutData.endTime;
		String timeZone = Util.getGMTZeroOffsetString();
		int duration = (int) workoutData.duration; 
		int distance = (int) workoutData.distance;
		int step = (int) workoutData.step;
		int calory = (int) workoutData.calories;
		int avgPace=(int) workoutData.avgPace;
		int avgSpeed=(int) workoutData.avgSpeed;	
		int avgHeartRate = workoutData.avgHeartRate;
		int maxHeartRate = workoutData.maxHeartRate;
		int heartRateZone = workoutData.avgHeartRateZone;


		Bundle bundle = new Bundle();
		bundle.putString("workoutId", workoutId);
		bundle.putString("workoutStatCode", workoutStateCode);
		bundle.putString("registType", registType);
		bundle.putString("deviceType", deviceType);
		bundle.putString("workoutType", workoutType);
		bundle.putString("goalType", goalType);
		bundle.putString("goalValue", goalValue);
		bundle.putString("startTime", startTime);
		bundle.putString("endTime", endTime);
		bundle.putString("timeZone", timeZone);
		bundle.putString("duration", Integer.toString(duration));
		bundle.putString("distance", Integer.toString(distance));
		bundle.putString("step", Integer.toString(step));
		bundle.putString("calory", Integer.toString(calory));
		bundle.putString("avgPace", Integer.toString(avgPace));
		bundle.putString("avgSpeed", Integer.toString(avgSpeed));
		bundle.putString("avgHeartRate", Integer.toString(avgHeartRate));
		bundle.putString("maxHeartRate", Integer.toString(maxHeartRate));
		bundle.putString("avgHeartRateZone", Integer.toString(heartRateZone));
		
		

		return bundle;
	}

	/**
	 * Sends one record in a one-element myBestRecordList, with its time converted by
	 * Util.convertDbToServer.
	 */
	private Bundle makeBundleMyBestRecord(Uri uri, Cursor cursor) {
		int idx = cursor.getColumnIndex("recordType");
		String recordType = cursor.getString(idx);

		idx = cursor.getColumnIndex("bestRecord");
		String bestRecord = cursor.getString(idx);

		idx = cursor.getColumnIndex("bestRecordDateTime");
		String bestRecordDateTime = cursor.getString(idx);
		String recordtime = Util.convertDbToServer(bestRecordDateTime);

		Bundle bundle = new Bundle();
		ArrayList<Bundle> array = new ArrayList<Bundle>();
		Bundle subBundle = new Bundle();
		subBundle.putString("recordType", recordType);
		subBundle.putString("bestRecord", bestRecord);
		subBundle.putString("bestRecordTime", recordtime);
		subBundle.putString("timeZone", Util.getGMTZeroOffsetString());
		array.add(subBundle);

		bundle.putParcelableArrayList("myBestRecordList", array);

		return bundle;
	}

	/**
	 * Same date handling as makeBundleActivity: when parsing fails, the current time is sent as
	 * measurementTime.
	 */
	private Bundle makeBundleHeartRate(Uri uri, Cursor cursor) {
		SimpleDateFormat sdf = Util.getSQLDateTimeFormatter(false);
		SimpleDateFormat ssd = Util.getServerDateTimeFormatter(false);

		int idx = cursor.getColumnIndex("date");
		String strDate = cursor.getString(idx);
		Calendar cal = Calendar.getInstance();
		try {
			cal.setTime(sdf.parse(strDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String date = ssd.format(cal.getTime());

		idx = cursor.getColumnIndex("restingHeartRate");
		int restHeartRate = cursor.getInt(idx);

		idx = cursor.getColumnIndex("maxHeartRate");
		int maxHeartRate = cursor.getInt(idx);

		Bundle bundle = new Bundle();
		bundle.putString("measurementTime", date);
		bundle.putString("timeZone", Util.getGMTZeroOffsetString());
		bundle.putString("restHeartRate", Integer.toString(restHeartRate));
		bundle.putString("maxHeartRate", Integer.toString(maxHeartRate));

		return bundle;
	}

	/**
	 * Mirrors makeBundleHeartRate, carrying the single vo2max value.
	 */
	private Bundle makeBundleVo2Max(Uri uri, Cursor cursor) {
		SimpleDateFormat sdf = Util.getSQLDateTimeFormatter(false);
		SimpleDateFormat ssd = Util.getServerDateTimeFormatter(false);

		int idx = cursor.getColumnIndex("date");
		String strDate = cursor.getString(idx);
		Calendar cal = Calendar.getInstance();
		try {
			cal.setTime(sdf.parse(strDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String date = ssd.format(cal.getTime());

		idx = cursor.getColumnIndex("vo2max");
		int vo2max = cursor.getInt(idx);

		Bundle bundle = new Bundle();
		bundle.putString("measurementTime", date);
		bundle.putString("timeZone", Util.getGMTZeroOffsetString());
		bundle.putString("vo2max", Integer.toString(vo2max));

		return bundle;
	}

	/**
	 * Flips the stored codes: gender 1 becomes 0 and any other value becomes 1. unit is mapped the
	 * same way, so 0, 2 or any value other than 1 sends 1.
	 */
	private Bundle makeBundlePersonalInfo(Uri uri, Cursor cursor) {
		int idx = cursor.getColumnIndex("birthdate");
		String strBirth = cursor.getString(idx);

		idx = cursor.getColumnIndex("gender");
		int intGender = cursor.getInt(idx);

		idx = cursor.getColumnIndex("unit");
		int intUnit = cursor.getInt(idx);

		Bundle bundle = new Bundle();
		bundle.putString("birthdate", strBirth);
		if (intGender == 1)
			bundle.putString("gender", Integer.toString(0));
		else
			bundle.putString("gender", Integer.toString(1));

		if (intUnit == 1)
			bundle.putString("unit", Integer.toString(0));
		else
			bundle.putString("unit", Integer.toString(1));

		return bundle;
	}

	/**
	 * Sends a row whose sync routed it to insert; the listener reports the outcome to SyncThread
	 * through setResultCode.
	 */
	private void insertToServer(FitnessConnection conn, Context context,
			Uri uri, int rowid, Bundle bundle) {
		SyncRespListener responseListener = new SyncRespListener(context, uri,
				rowid, 1) {
			@Override
			public void onResultOK(ResultData data) {
				// The row goes to 2 from whatever non-done state it reached while the request was
				// out.
				markDoneInsert(mContext.getContentResolver(), mUri, mRowId);
				mThread.setResultCode(RESULT_SUCCESS);
			}

			@Override
			public void onResultError(ResultData data) {
				// On error the row drops back to 1 for a retry. If it was switched to 4 meanwhile,
				// it is deleted locally and the error is reported as success, which resets the
				// retry count.
				ContentResolver resolver = mContext.getContentResolver();
				markFailInsert(resolver, mUri, mRowId);
				int count = markDoneDelete(resolver, mUri, mRowId);
				if (0 != count) {
					mThread.setResultCode(RESULT_SUCCESS);
				} else {
					super.onResultError(data);
				}
			}
		};
		// Moves 1 or 101 to 101 before sending; a row already at 103 stays as it is.
		markSync(context.getContentResolver(), uri, rowid, 1);

		// PersonalInfo uses modifyUser even for an insert; every other table uses its regist call.
		if (FitnessDb.Weight.CONTENT_URI.equals(uri)) {
			conn.registUserBMI(context, bundle, responseListener);
		} else if (FitnessDb.DevInfoTable.CONTENT_URI.equals(uri)) {
			conn.registUserDevice(context, bundle, responseListener);
		} else if (FitnessDb.DailyGoal.CONTENT_URI.equals(uri)) {
			conn.registDailyGoal(context, bundle, responseListener);
		} else if (FitnessDb.AMData.CONTENT_URI.equals(uri)) {
			conn.registActivity(context, bundle, responseListener);
		} else if (FitnessDb.Workout.CONTENT_URI.equals(uri)) {
			conn.registWorkout(context, bundle, responseListener);
		} else if (FitnessDb.MyBestRecord.CONTENT_URI.equals(uri)) {
			conn.registMyBestRecord(context, bundle, responseListener);
		} else if (FitnessDb.HeartRate.CONTENT_URI.equals(uri)) {
			conn.registHeartRateGoal(context, bundle, responseListener);
		} else if (FitnessDb.VO2Max.CONTENT_URI.equals(uri)) {
			conn.registVo2Max(context, bundle, responseListener);
		} else if (FitnessDb.PersonalInfo.CONTENT_URI.equals(uri)) {
			conn.modifyUser(context, bundle, responseListener);
		}
	}

	/**
	 * Sends a row in state 3, or in any state that syncOneRecord does not route to insert or
	 * delete.
	 */
	private void updateToServer(FitnessConnection conn, Context context,
			Uri uri, int rowid, Bundle bundle) {
		SyncRespListener responseListener = new SyncRespListener(context, uri,
				rowid, 1) {
			@Override
			public void onResultOK(ResultData data) {
				// If the row left 103 for 4 during the request, markDoneUpdate deletes it locally
				// instead.
				markDoneUpdate(mContext.getContentResolver(), mUri, mRowId);
				mThread.setResultCode(RESULT_SUCCESS);
			}

			@Override
			public void onResultError(ResultData data) {
				// 103 goes back to 3 so the next pass sends the update again.
				markFailUpdate(mContext.getContentResolver(), mUri, mRowId);
				super.onResultError(data);
			}
		};
		// 3 or 103 becomes 103 while the request is out.
		markSync(context.getContentResolver(), uri, rowid, 3);

		if (FitnessDb.Weight.CONTENT_URI.equals(uri)) {
			conn.registUserBMI(context, bundle, responseListener);
		} else if (FitnessDb.DevInfoTable.CONTENT_URI.equals(uri)) {
			conn.registUserDevice(context, bundle, responseListener);
		} else if (FitnessDb.DailyGoal.CONTENT_URI.equals(uri)) {
			conn.registDailyGoal(context, bundle, responseListener);
		} else if (FitnessDb.AMData.CONTENT_URI.equals(uri)) {
			conn.registActivity(context, bundle, responseListener);
		} else if (FitnessDb.Workout.CONTENT_URI.equals(uri)) {
			// Workout is the only table with its own update call, keyed by the bundle's workoutId;
			// the other tables reuse their insert calls.
			conn.modifyWorkoutById(context, bundle, responseListener, bundle.getString("workoutId"));
		} else if (FitnessDb.MyBestRecord.CONTENT_URI.equals(uri)) {
			conn.registMyBestRecord(context, bundle, responseListener);
		} else if (FitnessDb.HeartRate.CONTENT_URI.equals(uri)) {
			conn.registHeartRateGoal(context, bundle, responseListener);
		} else if (FitnessDb.VO2Max.CONTENT_URI.equals(uri)) {
			conn.registVo2Max(context, bundle, responseListener);
		} else if (FitnessDb.PersonalInfo.CONTENT_URI.equals(uri)) {
			conn.modifyUser(context, bundle, responseListener);
		}
	}
	
	/**
	 * Appends the /id suffix used by the activity and workout removal calls; w123 becomes w123/id.
	 */
	private String makeAddId(String id)
	{
		String returnStr = id + "/id";
		
		return returnStr;
	}

	/**
	 * Sends a row in state 4. The local row is deleted only after the server confirms, and an
	 * error leaves it at 4 for a retry.
	 */
	private void deleteToServer(FitnessConnection conn, Context context,
			Uri uri, int rowid, Bundle bundle) {
		SyncRespListener responseListener = new SyncRespListener(context, uri,
				rowid, 1) {
			@Override
			public void onResultOK(ResultData data) {
				markDoneDelete(mContext.getContentResolver(), mUri, mRowId);
				mThread.setResultCode(RESULT_SUCCESS);
			}
		};

		// Weight, device and daily-goal removals send no body and name the record by the field
		// that the matching builder filled.
		if (FitnessDb.Weight.CONTENT_URI.equals(uri)) {
			conn.removeUserBMI(context, null, responseListener,
					bundle.getString("measurementTime"));
		} else if (FitnessDb.DevInfoTable.CONTENT_URI.equals(uri)) {
			conn.removeUserDevice(context, null, responseListener,
					bundle.getString("fitnessDeviceNo"));
		} else if (FitnessDb.DailyGoal.CONTENT_URI.equals(uri)) {
			conn.removeDailyGoal(context, null, responseListener,
					bundle.getString("goalTime"));
		} else if (FitnessDb.AMData.CONTENT_URI.equals(uri)) {
			// Only the workoutId of the last activityList entry is kept; makeBundleActivity always
			// builds exactly one entry.
			ArrayList<Bundle> array = new ArrayList<Bundle>();
	
			array = bundle.getParcelableArrayList("activityList");
			
			String id = null;
			 if(array != null)
			 {
				 for (int i = 0; i < array.size(); i++) {
					 id = array.get(i).getString("workoutId");
				 }
			 }
			
			conn.removeActivity(context, null, responseListener, makeAddId(id));
		} else if (FitnessDb.Workout.CONTENT_URI.equals(uri)) {
			conn.removeWorkout(context, null, responseListener, makeAddId(bundle.getString("workoutId")));
		} else if (FitnessDb.MyBestRecord.CONTENT_URI.equals(uri)
				|| FitnessDb.PersonalInfo.CONTENT_URI.equals(uri)) {
			// Best records and personal info are not removed from the server; the row is removed locally
			responseListener.onResultOK(null);
		} else if (FitnessDb.HeartRate.CONTENT_URI.equals(uri)) {
			 // Heart-rate and VO2max removals pass the bundle as well as its measurementTime.
			 conn.removeHeartRateGoal
			 (context,bundle, responseListener, bundle.getString("measurementTime"));
		} else if (FitnessDb.VO2Max.CONTENT_URI.equals(uri)) {
			 conn.removeVo2Max
			 (context,bundle, responseListener, bundle.getString("measurementTime"));
		}
	}

	/**
	 * Any state other than 2 becomes 2, so a row that was edited or marked for delete during the
	 * insert is also marked done.
	 */
	private void markDoneInsert(ContentResolver resolver, Uri uri, int rowid) {
		LLog.d(TAG, "markDoneInsert rowid: " + rowid);
		String where = "ROWID=? AND sync NOT IN(2)";
		ContentValues cv = new ContentValues();
		cv.put(COL_SYNC_FITNESS, 2);
		int count = resolver.update(uri, cv, where,
				new String[] { Integer.toString(rowid) });
		LLog.d(TAG, "markDoneInsert count: " + count);
	}

	/**
	 * Marks a row as in flight and returns whether any row matched.
	 */
	private boolean markSync(ContentResolver resolver, Uri uri, int rowid,
			int syncState) {
		// In-progress states are the pending state plus 100
		String where = "ROWID=? AND sync IN(" + syncState + ","
				+ (syncState + 100) + ")";
		ContentValues cv = new ContentValues();
		// For example, syncState 1 matches 1 or 101 and writes 101, so a row left at 101 by an
		// earlier failed run is taken again.
		cv.put(COL_SYNC_FITNESS, syncState + 100);
		int count = resolver.update(uri, cv, where,
				new String[] { Integer.toString(rowid) });
		return 0 == count ? false : true;
	}

	/**
	 * Completes an update only from 103. If no row is still at 103, a row now at 4 is deleted
	 * instead.
	 */
	private void markDoneUpdate(ContentResolver resolver, Uri uri, int rowid) {
		LLog.d(TAG, "markDoneUpdate");
		String where = "ROWID=? AND sync=103";
		ContentValues cv = new ContentValues();
		cv.put(COL_SYNC_FITNESS, 2);
		int count = resolver.update(uri, cv, where,
				new String[] { Integer.toString(rowid) });
		if (0 == count) {
			markDoneDelete(resolver, uri, rowid);
		}
	}

	/**
	 * Puts the row back to 1, from 101 or from 3 if it was edited during the insert, so the next
	 * pass inserts it with its current data.
	 */
	private void markFailInsert(ContentResolver resolver, Uri uri, int rowid) {
		String where = "ROWID=? AND sync IN(101,3)";
		ContentValues cv = new ContentValues();
		cv.put(COL_SYNC_FITNESS, 1);
		resolver.update(uri, cv, where, new String[] { Integer.toString(rowid) });
	}

	/**
	 * Restores 103 to 3; any other state set meanwhile is left alone.
	 */
	private void markFailUpdate(ContentResolver resolver, Uri uri, int rowid) {
		String where = "ROWID=? AND sync IN(103)";
		ContentValues cv = new ContentValues();
		cv.put(COL_SYNC_FITNESS, 3);
		resolver.update(uri, cv, where, new String[] { Integer.toString(rowid) });
	}

	/**
	 * Deletes the row only when it is in state 4 and returns the number of rows removed, 0 or 1
	 * for one rowid.
	 */
	private int markDoneDelete(ContentResolver resolver, Uri uri, int rowid) {
		LLog.d(TAG, "markDoneDelete");
		String where = "ROWID=? AND sync=4";

		int count = resolver.delete(uri, where,
				new String[] { Integer.toString(rowid) });
		return count;
	}

	/**
	 * Sends the cursor's first row to at most one target: the fitness server while sync != 2,
	 * otherwise MFP if mfpSync is 1 and MFP is uploadable, otherwise RKP. Each send hands over a
	 * SyncRespListener whose callbacks call setResultCode, which SyncThread waits for after this
	 * returns.
	 */
	private void syncOneRecord(Context context, Uri uri, Cursor cursor) {
		if (cursor == null || cursor.moveToFirst() == false) {
			return;
		}

		int idx;
		int sync = 2;
		idx = cursor.getColumnIndex(COL_SYNC_FITNESS);
		sync = cursor.getInt(idx);
		
		// Fitness-only tables keep 2 here, which the else branch below treats as nothing to post.
		int mfpSync = 2;
		int rkpSync = 2;
		if(!isUpToFitnessOnly(uri)){
			idx = cursor.getColumnIndex(COL_SYNC_MFP);
			mfpSync = cursor.getInt(idx);
	
			idx = cursor.getColumnIndex(COL_SYNC_RKP);
			rkpSync = cursor.getInt(idx);
		}

		LLog.d(TAG, "sync : mfpSync : rkpSync = " + sync + " : " + mfpSync + " : " + rkpSync);

		// Falls back to "_id" when the cursor has no column named rowid.
		idx = cursor.getColumnIndex("rowid");
		if (-1 == idx) {
			idx = cursor.getColumnIndex("_id");
		}
		int rowid = cursor.getInt(idx);

		if (sync != 2) {
			FitnessConnection conn = FitnessConnection.getInstance();
			Bundle bundle = makeBundle(uri, cursor);

			LLog.w(TAG, "rowid: " + rowid + " sync: " + sync);

			// 101 and 103 are in-flight marks left by a request that never finished, and both are
			// sent as inserts. 4 is sent as a delete, and 3 or any other value as an update.
			if (sync == 1 || sync == 101 || sync == 103) {
				insertToServer(conn, context, uri, rowid, bundle);
			} else if (sync == 4) {
				deleteToServer(conn, context, uri, rowid, bundle);
			} else {
				updateToServer(conn, context, uri, rowid, bundle);
			}
		} else
		{
			// MFP comes before RKP. A row pending for both reaches RKP on a later pass, after MFP
			// success sets mfpSync to 2.
			if((mfpSync == 1) && (true == MFPHttpUtil.getInstance().getUploadable(mContext)))
			{
				// MFP Sync
				postToMFP(context, uri, rowid);
			}
			else if((rkpSync == 1) && (true == RKPHttpUtil.getInstance().getUploadable(mContext)))
			{
				// RKP Sync
				postToRKP(context, uri, rowid);
			}
			else
			{
				LLog.e(TAG, "No data to sync!!!");
			}
		}
	}

	/**
	 * Uploads from a short-lived thread after a 100 ms pause while SyncThread blocks in
	 * getResultCode. AMData rows upload as type 2 and all others as type 1.
	 */
	private void postToRKP(Context context, final Uri uri, final int rowId) {
		// RKP Sync
		final SyncRespListener respListener = new SyncRespListener(context, uri, rowId,
				1) {
			@Override
			public void onResultOK(ResultData data) {
				// 103 selects the rkpSync column in markDonePost, while 102 selects mfpSync.
				markDonePost(mContext.getContentResolver(), mUri, mRowId, 103);
				mThread.setResultCode(RESULT_SUCCESS);
			}

			@Override
			public void onResultError(ResultData data) {
				super.onResultError(data);
			}
		};
		
		Thread postingThread = new Thread(){
		    public void run(){
		    	try {
					sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
		    	if (FitnessDb.AMData.CONTENT_URI.equals(uri)) {
		    		RKPHttpUtil.getInstance().upload(mContext, 2, rowId, respListener);
		    	}else
		    	{
		    		RKPHttpUtil.getInstance().upload(mContext, 1, rowId, respListener);
		    	}
		    }
		};
		postingThread.start();
	}

	/**
	 * Sets the chosen column from 1 to 2 for the row: 102 picks mfpSync and any other value picks
	 * rkpSync.
	 */
	private void markDonePost(ContentResolver resolver, Uri uri, int rowid, int mfp_or_rkp) {
		LLog.d(TAG, "markDonePost rowid: " + rowid);
		ContentValues cv = new ContentValues();
		String where; 
		if(mfp_or_rkp == 102)
		{
			where = COL_SYNC_MFP + "=? AND ROWID=?";
			cv.put(COL_SYNC_MFP, 2);
		}
		else
		{
			where = COL_SYNC_RKP + "=? AND ROWID=?";
			cv.put(COL_SYNC_RKP, 2);
		}
		int count = resolver.update(uri, cv, where,
				new String[] { Integer.toString(1), Integer.toString(rowid) });
		LLog.d(TAG, "markDonePost count: " + count);
	}

	/**
	 * Same flow as postToRKP, using MFPHttpUtil and marking mfpSync on success.
	 */
	private void postToMFP(Context context, final Uri uri, final int rowId) {
		final SyncRespListener respListener = new SyncRespListener(context, uri, rowId,
				1) {
			@Override
			public void onResultOK(ResultData data) {
				markDonePost(mContext.getContentResolver(), mUri, mRowId, 102);
				mThread.setResultCode(RESULT_SUCCESS);
			}

			@Override
			public void onResultError(ResultData data) {
				super.onResultError(data);
			}
		};
		
		Thread postingThread = new Thread(){
		    public void run(){
		    	try {
					sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
		    	if (FitnessDb.AMData.CONTENT_URI.equals(uri)) {
		    		MFPHttpUtil.getInstance().upload(mContext, 2, rowId, respListener);
		    	}else
		    	{
		    		MFPHttpUtil.getInstance().upload(mContext, 1, rowId, respListener);
		    	}
		    }
		};
		postingThread.start();
	}

	/**
	 * Creates the shared instance lazily; the context from the first call is kept and later ones
	 * are ignored.
	 */
	public synchronized static SyncManager getInstance(Context context) {
		if (null == sInstance) {
			sInstance = new SyncManager(context);
		}
		return sInstance;
	}

	/**
	 * Queues a table URI once and makes sure a worker is running. Because it synchronizes on this
	 * instance, it cannot interleave with the worker's empty-queue check, so a URI added just as
	 * the worker exits still gets a new thread.
	 */
	public synchronized void sync(Uri uri) {
		if (!mUriQueue.contains(uri)) {
			mUriQueue.add(uri);
		}

		// A worker that stopped over network, session or retry limits leaves mThread set, so a
		// dead one is dropped here and replaced.
		if (null != mThread && !mThread.isAlive()) {
			LLog.d(TAG, "mThread != null && !mThread.isAlive()");
			mThread = null;
		}

		if (null == mThread) {
			LLog.d(TAG, "mThread == null");
			mThread = new SyncThread(mContext);
			mThread.start();
		}
	}

	/**
	 * Base for every request callback: it holds the row's identity and, by default, reports
	 * failure to the worker. Subclasses override onResultOK to update the row and report success.
	 */
	private abstract class SyncRespListener implements ResponseListener {
		protected Context mContext;
		protected Uri mUri;
		protected int mRowId;
		protected int mAction;
		protected String mWhere;

		public SyncRespListener(Context context, Uri uri, int rowid, int action) {
			mContext = context;
			mUri = uri;
			mRowId = rowid;
			mWhere = "ROWID=" + rowid;
			mAction = action;
		}

		/**
		 * Default failure path: the row keeps its current state and SyncThread counts a retry.
		 */
		@Override
		public void onResultError(ResultData data) {
			LLog.d(TAG, "Set RESULT_FAILURE");
			mThread.setResultCode(RESULT_FAILURE);
		}
	}

	/**
	 * Worker that drains mUriQueue one row per iteration, waiting for each response before it
	 * sends the next request.
	 */
	private class SyncThread extends Thread {
		private Context mContext;
		private Integer mResultCode = RESULT_WAIT;
		private ContentResolver mResolver;
		/**
		 * Failures allowed in a row before the thread gives up; any success resets it to 3.
		 */
		private int mRetry = 3;

		public SyncThread(Context context) {
			mContext = context;
			mResolver = context.getContentResolver();
		}

		@Override
		public void run() {
			ConnectivityManager cm = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			LLog.d(TAG, "SyncThread start");
			for (;;) {
				Uri uri;
				// The empty-queue check and the clearing of mThread share the lock that sync
				// holds, so no URI can be queued without a worker.
				synchronized (SyncManager.this) {
					uri = mUriQueue.peek();
					if (null == uri) {
						mThread = null;
						break;
					}
				}
				// AMData is handled only once it is the sole queued URI: with [AMData, Weight]
				// queued it is moved behind, giving [Weight, AMData].
				if (FitnessDb.AMData.CONTENT_URI.equals(uri)
						&& mUriQueue.size() != 1) {
					LLog.d(TAG, "AMData is moved back");
					uri = mUriQueue.poll();
					mUriQueue.offer(uri);
					continue;
				}

				// With no network or no valid session the thread ends and keeps the queue; the
				// next sync call starts a new thread.
				NetworkInfo nInfo = cm.getActiveNetworkInfo();
				if (null == nInfo || !nInfo.isConnectedOrConnecting()) {
					LLog.d(TAG, "Break network issue");
					break;
				}

				FitnessConnection conn = FitnessConnection.getInstance();
				if (null == conn || !conn.hasValidSession(mContext)) {
					LLog.d(TAG, "Break by session");
					break;
				}

				// This table has no pending row left, so it leaves the queue without waiting for a
				// result.
				Cursor cursor = findRecord(mResolver, uri);
				if (null == cursor) {
					mUriQueue.remove();
					continue;
				} else {
					syncOneRecord(mContext, uri, cursor);
					cursor.close();

				}

				// Blocks until the listener for the request just sent reports back.
				if (RESULT_SUCCESS.equals(getResultCode())) {
					LLog.d(TAG, "RESULT_SUCCESS");
					mRetry = 3;
				} else {
					LLog.d(TAG, "RESULT_FAILURE");
					try {
						Thread.sleep(350);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					// The URI stays at the head, so findRecord returns the same row next time. For
					// example, three failures take mRetry from 3 to 2, 1 and 0; with [Weight,
					// DailyGoal] queued, Weight moves behind DailyGoal and the thread ends.
					--mRetry;
					if (0 == mRetry) {
						if (1 < mUriQueue.size()) {
							mUriQueue.add(mUriQueue.poll());
						}
						break;
					}
				}
			}
			LLog.d(TAG, "SyncThread end");
			super.run();
		}

		/**
		 * Called from listener callbacks on other threads, or on this thread itself for local-only
		 * deletes before it waits; notify wakes a waiting getResultCode.
		 */
		public synchronized void setResultCode(Integer resultCode) {
			mResultCode = resultCode;
			notify();
		}

		/**
		 * Blocks until a response listener calls setResultCode, or returns at once when its
		 * callback came first, and clears the code for the next request.
		 */
		public synchronized Integer getResultCode() {
			try {
				while (RESULT_WAIT.equals(mResultCode)) {
					wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Integer resultCode = mResultCode;
			mResultCode = RESULT_WAIT;
			return resultCode;
		}
	}
}
