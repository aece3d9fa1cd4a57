/*
 * Turns one stored workout or all-day activity record into request fields and then runs a
 * background task that uses them. upload checks the app preference and connection state, stores
 * the row id and listener, and calls makePostRequest. makeRequest then reads the access token and
 * the record into fields on the calling thread before it queues MFPHttpTask. On the background
 * thread, a GET opens the stored URL and records the response code. A POST builds a JSON body from
 * the fields, logs it without the token and notifies the listener. All state lives in one shared
 * instance, so fields must be filled before the task executes.
 */
package com.lge.fitness.main.more.app;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.lge.fitness.R;
import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.main.loader.LoaderUtil;
import com.lge.fitness.main.workout.WorkoutUtil;
import com.lge.fitness.minerva.data.BandAMData;
import com.lge.fitness.minerva.data.BandWorkoutData;
import com.lge.fitness.server.ResponseListener;
import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.Util;
import com.jalrino.shared.utils.Strings;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * The single instance holds all request state. Each gather method writes fields that the
 * background task reads later, so a second upload started before the first task runs replaces the
 * values the first task uses.
 */
public class MFPHttpUtil {
	private static final String TAG = "MFPHttpUtil";
	
	/**
	 * Set by makeRequest from the caller's string and read later by revokeToken on the background
	 * thread.
	 */
	private URL url;
	private HttpURLConnection connection;
	/**
	 * When true, both the gather step and the JSON step use the energy-expended variants; when
	 * false, they use the per-exercise variants. Being public static, a change affects every later
	 * upload.
	 */
	public static boolean USE_EXPENDED_ENERGY = true;

	private static MFPHttpUtil sInstance = null;

	/**
	 * Row key for the WorkoutUtil lookups. upload assigns it before makePostRequest, because the
	 * gather methods read it synchronously inside makeRequest.
	 */
	private int mRowId;
	private String mWorkoutType;
	private String mExcerciseId;
	private String mStartDate;
	private float mDistance;
	private float mDuration;
	private int mCalories;
	private int mAvgHeartRate;
	private int mMaxHeartRate;
	private String mAccessToken;
	
	/**
	 * These three are filled only by the _Expended gather methods and read by
	 * createMyFitnessActivity_Expended. When the time parsing there fails, they keep whatever an
	 * earlier upload left.
	 */
	private String mDate;
	private String mUpdatedAt;
	private double mEnergyExpended;
	
	/**
	 * Only revokeToken assigns it, yet doInBackground returns it for both request kinds.
	 */
	private int mResponseCode;
	private ResponseListener mListener = null;
	
	/**
	 * Chooses the branch in doInBackground. Only the make*Request wrappers set it, so calling
	 * makeRequest directly leaves the previous value in place.
	 */
	private String mRequestType;
	private Bundle mBundle;
	
	/**
	 * Creates the instance lazily; synchronized so that two threads calling at once get the same
	 * object.
	 */
	public static synchronized MFPHttpUtil getInstance() {
		if (sInstance == null) {
			sInstance = new MFPHttpUtil();
		}
		return sInstance;
	}
	
	public boolean makeGetRequest(String urlString) {
		mRequestType = "GET";
		// The GET path passes no context, which works only because makeRequest touches ctx in its
		// POST branch alone; uploadType plays no part here.
		return makeRequest("GET", urlString, null, 1);
	}

	public boolean makePostRequest(String urlString, Context ctx, int uploadType) {
		mRequestType = "POST";
		return makeRequest("POST", urlString, ctx, uploadType);
	}

	/**
	 * Validates the method and URL and, for POST, loads the token and record values into fields
	 * before queuing MFPHttpTask. A true result means only that the task was queued, not that any
	 * server accepted anything. An empty method, an empty URL or a malformed URL returns false and
	 * starts no task.
	 */
	public boolean makeRequest(String method, String urlString, Context ctx, int uploadType) {
		if (Strings.isEmpty(method)) {
			return false;
		}

		if (Strings.isEmpty(urlString)) {
			return false;
		}

		try {
			url = new URL(urlString);

		} catch (MalformedURLException e) {
			return false;
		}
		
		if (method.equals("POST")) {
			
			// For POST, ctx must be non-null. The token comes from the first row only; with no
			// rows or a null cursor, mAccessToken keeps the value from an earlier call, and a
			// missing column makes getColumnIndexOrThrow throw.
			Cursor cursor = ctx.getContentResolver().query(FitnessDb.MyFitness.CONTENT_URI, null, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					mAccessToken = cursor.getString(cursor.getColumnIndexOrThrow("access_token"));					
				}				
				cursor.close();
			}
			
			// 1: workout data, 2: automatic (AM) data
			if (uploadType == 1) {
				if (USE_EXPENDED_ENERGY) getWorkoutData_Expended(ctx);
				else getWorkoutData(ctx);
			} else if (uploadType == 2) {
				if (USE_EXPENDED_ENERGY) getAmdata_Expended(ctx);
				else getAmdata(ctx);
			}
		}
		
		// Runs with no parameters; doInBackground ignores its params and reads everything from the
		// outer instance's fields.
		new MFPHttpTask().execute();
		return true;
	}

	
	/**
	 * Declared as an inner class so it can read the shared instance's fields from the background
	 * thread.
	 */
	public class MFPHttpTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		public void onPostExecute() {
		
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			boolean needsClose = false;			
			InputStreamReader read = null;

			try {
				// Any request type other than POST takes the GET path. Exceptions from either path
				// are printed and swallowed, so the task returns normally.
				if (!mRequestType.equals("POST")) {
					try {
						revokeToken();
					} catch (IOException e) {
						e.printStackTrace();
					}					
				} else {				
					try {
						if (USE_EXPENDED_ENERGY) createMyFitnessActivity_Expended();
						else createMyFitnessActivity();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			} finally {
				try {
					if (needsClose) {
						read.close();
					}
				} catch (IOException ioe) {
					// NOOP
				}
			}

			// A POST run does not assign the code, so this returns whatever the most recent GET
			// stored, or 0 if none has run.
			return mResponseCode;			
		}

	}

	/**
	 * Replaces the base URL's path and appends the varargs as key/value pairs. For example, ("a",
	 * 1, "b") yields a=1 and then b with an empty value, because an odd count leaves the last key
	 * unpaired. toString is called on each element, so a null key or value throws
	 * NullPointerException.
	 */
	public String createUrl(String baseUrl, String pathUrl, Object... queryParams) {
		Uri.Builder builder = Uri.parse(baseUrl).buildUpon().path(pathUrl);

		if (queryParams != null && queryParams.length > 0) {
			for (int i = 0; i < queryParams.length; i += 2) {
				builder.appendQueryParameter(queryParams[i].toString(), queryParams.length > i + 1 ? queryParams[i + 1].toString() : "");
			}
		}

		return builder.build().toString();
	}

	

	/**
	 * Uses the url stored by the last makeRequest; the local connection shadows the field.
	 * getResponseCode is the call that sends the GET and blocks for the reply, with the connect
	 * phase bounded by the 15-second timeout set below.
	 */
	public void revokeToken() throws IOException {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod("GET");
		connection.setRequestProperty("Content_Type", "application/json; charset=utf-8");
		connection.setDoOutput(false); 
		connection.setDoInput(true);
		connection.setConnectTimeout(15000);
		
		mResponseCode = connection.getResponseCode();
		LLog.w(TAG, "responseCode : " + mResponseCode);
	}

	
	/**
	 * Builds the per-exercise JSON body from the fields filled by getWorkoutData or getAmdata,
	 * logs it without the token, and reports onResultOK to the listener if one is set. A failure
	 * while building the body reports onResultError.
	 */
	public void createMyFitnessActivity() throws IOException {
		new URL("https://api.jalrino.com/client_api/json/1.0.0?client_id=YOUR_CLIENT_ID");
		JSONObject json;
		try {
			json = new JSONObject();
			json.put("action", mWorkoutType);
			json.put("app_id", "YOUR_MFP_APP_ID");
			json.put("start_time", mStartDate);  
			json.put("duration", mDuration); 
			json.put("distance", mDistance);
			json.put("energy_expended", mCalories);
			json.put("avg_heart_rate",mAvgHeartRate);
			json.put("max_heart_rate", mMaxHeartRate);
			json.put("exercise_id", mExcerciseId);
			json.put("access_token", mAccessToken);
			// keep the access token out of the log
			JSONObject loggedJson = new JSONObject(json.toString());
			loggedJson.remove("access_token");
			LLog.w(TAG, "json.toString() : " + loggedJson.toString());
			
		} catch (Exception e) {
			if (mListener != null) mListener.onResultError(null);
			LLog.e(TAG, "Exception e=" + e.getMessage());
		}

		try {
			StringBuffer tmp = new StringBuffer();
			String result = tmp.toString();
			LLog.i(TAG, "result=" + result);
			
			if (mListener != null) mListener.onResultOK(null);
		} catch (NullPointerException e) {
			LLog.e(TAG, "NullPointerException error");
			LLog.e(TAG, "UnsupportedEncodingException error");
		} catch (Exception e) {
			LLog.e(TAG, "Exception e =" + e.getMessage());
			if (mListener != null) mListener.onResultError(null);			
		}
	}
	
	/**
	 * Follows the same flow as createMyFitnessActivity, but the body carries the daily fields from
	 * the _Expended gather methods: a date, an updated_at time and the energy_expended total.
	 */
	public void createMyFitnessActivity_Expended() throws IOException {
		new URL("https://api.jalrino.com/client_api/json/1.0.0?client_id=YOUR_CLIENT_ID");
		JSONObject json;
		try {
			json = new JSONObject();
			json.put("action", mWorkoutType);
			json.put("app_id", "YOUR_MFP_APP_ID");
			json.put("date", mDate);  
			json.put("updated_at", mUpdatedAt); 
			json.put("energy_expended", mEnergyExpended);
			json.put("access_token", mAccessToken);
			// keep the access token out of the log
			JSONObject loggedJson = new JSONObject(json.toString());
			loggedJson.remove("access_token");
			LLog.w(TAG, "json.toString() : " + loggedJson.toString());
			
		} catch (Exception e) {
			if (mListener != null) mListener.onResultError(null);
			LLog.e(TAG, "Exception e=" + e.getMessage());
		}

		try {
			StringBuffer tmp = new StringBuffer();
			String result = tmp.toString();
			LLog.i(TAG, "result=" + result);
			
			if (mListener != null) mListener.onResultOK(null);
		} catch (NullPointerException e) {
			LLog.e(TAG, "NullPointerException error");
			LLog.e(TAG, "UnsupportedEncodingException error");
		} catch (Exception e) {
			LLog.e(TAG, "Exception e =" + e.getMessage());
			if (mListener != null) mListener.onResultError(null);			
		}
	}
	
	/**
	 * Copies one workout row into the per-exercise fields. Duration is scaled by 1000, so 1800
	 * becomes 1800000.0, and calories are rounded to an int, so 123.6 becomes 124.
	 */
	private void getWorkoutData(Context ctx) {
		LLog.d(TAG, "JalriNo : getWorkoutData");
		BandWorkoutData workoutData = WorkoutUtil.getWorkoutData(ctx, mRowId);
		
		int workoutType = workoutData.workoutType;
		LLog.d(TAG, "workoutType : " + workoutType);
        
        Resources resources = ctx.getResources();
        String[] typeId = resources.getStringArray(R.array.mfp_exercise_id_type);
        
        // Types 0–47 index the resource array directly, so the array needs at least 48 entries.
        // Types 100 and 102 map to index 1, 101 to index 0 and 103 to index 19. Any other value
        // leaves mExcerciseId from the previous upload.
        if (workoutType >= 0 && workoutType <= 47) mExcerciseId = typeId[workoutType];
        else if (workoutType == 100) mExcerciseId = typeId[1];
        else if (workoutType == 101) mExcerciseId = typeId[0];
        else if (workoutType == 102) mExcerciseId = typeId[1];
        else if (workoutType == 103) mExcerciseId = typeId[19];
		
		mWorkoutType = "log_cardio_exercise";
		mStartDate = workoutData.startTime;
		mDistance = (float) workoutData.distance;
		mDuration = (float)workoutData.duration * 1000;
		mCalories = (int) Math.round(workoutData.calories);
		mAvgHeartRate = workoutData.avgHeartRate;
		
		LLog.i(TAG, "mExcerciseId = " + mExcerciseId);
		LLog.i(TAG, "mStartDate : " + mStartDate);
		LLog.i(TAG, "mDistance : " + mDistance);
		LLog.i(TAG, "mDuration : " + mDuration);
		LLog.i(TAG, "mCalories : " + mCalories);
		LLog.i(TAG, "mAvgHeartRate : " + mAvgHeartRate);
	}
	
	private void getAmdata(Context ctx) {
		LLog.d(TAG, "JalriNo : getAmdata");
		BandAMData amData = WorkoutUtil.getAmdata(ctx, mRowId);
		
		LLog.i(TAG, "amData.startTime = " + amData.startTime);
    	LLog.i(TAG, "amData.endTime : " + amData.endTime);
    	LLog.i(TAG, "amData.distance : " + amData.distance);
    	LLog.i(TAG, "amData.calories : " + amData.calories);
		
    	// All-day records carry no workout type, so the value is fixed at 101, which the chain
    	// below maps to index 0.
    	int workoutType = 101;
        Resources resources = ctx.getResources();
        String[] typeId = resources.getStringArray(R.array.mfp_exercise_id_type);

        if (workoutType >= 0 && workoutType <= 47) mExcerciseId = typeId[workoutType];
        else if (workoutType == 100) mExcerciseId = typeId[1];
        else if (workoutType == 101) mExcerciseId = typeId[0];
        else if (workoutType == 102) mExcerciseId = typeId[1];
        else if (workoutType == 103) mExcerciseId = typeId[19];    	
    	
    	long amStartTimeSec = Util.getLongSecforTimeString(amData.startTime);
    	long amEndTimeSec = Util.getLongSecforTimeString(amData.endTime);    	
    	
    	// Holds the difference of the two converted times for now; the assignment further down
    	// scales it by 1000, so a difference of 600 ends as 600000.0.
    	mDuration = amEndTimeSec - amStartTimeSec;
		
		mWorkoutType = "log_cardio_exercise";
		mStartDate = Util.getDateTimeFormat(amData.startTime);
		mDistance = (float) amData.distance;
		mDuration = (float)mDuration * 1000;;
		// Divides by 1000 and truncates, so 250000 gives 250 and 999 gives 0. Heart rate has no
		// source here and is set to 0.
		mCalories = (int) (amData.calories / 1000);
		mAvgHeartRate = 0;
		
		LLog.i(TAG, "mExcerciseId = " + mExcerciseId);
		LLog.i(TAG, "mWorkoutType = " + mWorkoutType);
		LLog.i(TAG, "mStartDate : " + mStartDate);
		LLog.i(TAG, "mDistance : " + mDistance);
		LLog.i(TAG, "mDuration : " + mDuration);
		LLog.i(TAG, "mCalories : " + mCalories);
		LLog.i(TAG, "mAvgHeartRate : " + mAvgHeartRate);		
	}
	
	/**
	 * Computes energy expended on the workout's local day, up to the workout's end. It adds the
	 * day's summed calories to a prorated share of a basal rate built from the personal-info row,
	 * and stores the result with the end time's date and time.
	 */
	private void getWorkoutData_Expended(Context ctx) {
		LLog.d(TAG, "JalriNo : getWorkoutData_Expended");
		BandWorkoutData workoutData = WorkoutUtil.getWorkoutData(ctx, mRowId);
		
		LLog.i(TAG, "workoutData.startTime : " + workoutData.startTime);
		LLog.i(TAG, "workoutData.duration : " + workoutData.duration);
        
		// workout type
		int workoutType = workoutData.workoutType;
        Resources resources = ctx.getResources();
        String[] typeId = resources.getStringArray(R.array.mfp_exercise_id_type);
        
        if (workoutType >= 0 && workoutType <= 47) mExcerciseId = typeId[workoutType];
        else if (workoutType == 100) mExcerciseId = typeId[1];
        else if (workoutType == 101) mExcerciseId = typeId[0];
        else if (workoutType == 102) mExcerciseId = typeId[1];
        else if (workoutType == 103) mExcerciseId = typeId[19];
        
        
        // These defaults stand when the cursor is null or the table is empty. The basal rate then
        // takes the second branch with zeros, giving 66.47.
        int age = 0;
        double height = 0;
        double weight = 0;
        boolean isMan = false;
        
        Cursor cursor = ctx.getContentResolver().query(FitnessDb.PersonalInfo.CONTENT_URI, null, null, null, null);
        if (cursor != null){
        	if (cursor.moveToFirst()) {
        		String birthDate = cursor.getString(cursor.getColumnIndex("birthdate"));
        		// The stored birthdate is padded with six zeros before parsing. Age is only the
        		// difference of calendar years, so a birthday later in the current year still
        		// counts.
        		Calendar mBirthDate = Util.getServerStringToCalendar(birthDate+ "000000");
        		Calendar now = Calendar.getInstance();
        		age = now.get(Calendar.YEAR) - mBirthDate.get(Calendar.YEAR);
        		
        		// Height and weight are rounded to whole numbers before they enter the basal
        		// formula.
        		height = Math.round(cursor.getDouble(cursor.getColumnIndex("height")));
        		weight = Math.round(cursor.getDouble( cursor.getColumnIndex("weight")));
        		
        		// A gender value of exactly 2 selects the first basal formula; any other value
        		// selects the second.
        		if ( cursor.getInt(cursor.getColumnIndex("gender")) == 2) isMan = true;
        		else isMan = false;
        	}
        	cursor.close();
        }
                
        String startDateTime = "";
        String todayStartDateTime = "";
        Calendar todayCal = Calendar.getInstance();
        try {
        	// The start string is parsed as UTC. todayCal uses the device zone, so zeroing the
        	// hour, minute and second gives local midnight of the start day, with milliseconds
        	// left as parsed.
        	SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            dataFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            
            String startDateTimeUTC = workoutData.startTime;
            Date startDateUTC = dataFormat.parse(startDateTimeUTC);
            LLog.i(TAG, "workoutStartTimeUTC : " + startDateTimeUTC);
            todayCal.setTime(startDateUTC);
            todayCal.set(Calendar.HOUR_OF_DAY, 0);
            todayCal.set(Calendar.MINUTE, 0);
            todayCal.set(Calendar.SECOND, 0);
            
            // Reformats the same instant in the device zone. In the next pattern the digits and
            // colons are literals, so it prints the local date followed by midnight.
            dataFormat.setTimeZone(TimeZone.getDefault());
            startDateTime = dataFormat.format(startDateUTC);
            LLog.i(TAG, "workoutStartTimeLocal : " + startDateTime);   
            
            dataFormat = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
            todayStartDateTime = dataFormat.format(startDateUTC);            
            LLog.i(TAG, "todayStartTimeLocal : " + todayStartDateTime);
            
        } catch (Exception e) {
        	 e.printStackTrace();
        }
       
        // Both local strings go through Util.convertDbToServer before being turned into
        // milliseconds below.
        startDateTime = Util.convertDbToServer(startDateTime);
        todayStartDateTime = Util.convertDbToServer(todayStartDateTime);
        
        // The rest runs only when the converted start string is non-empty. If it is skipped,
        // mDate, mUpdatedAt and mEnergyExpended keep earlier values.
        if (!startDateTime.equals("")) {
        	
        	long intTodayStartDateTime = Util.getLocalTimeCalendarByTimeString(todayStartDateTime).getTime().getTime();
        	long intStartDateTime =  Util.getLocalTimeCalendarByTimeString(startDateTime).getTime().getTime();
        	
			LLog.i(TAG, "todayStartTimeSec : " + intTodayStartDateTime);
			LLog.i(TAG, "workStartTimeSec : " + intStartDateTime);
			
			// Duration is in seconds here, so it is scaled to milliseconds before being added to
			// the start instant.
			long intEndDateTime = intStartDateTime + (workoutData.duration * 1000);
			LLog.i(TAG, "workEndTimeSec : " + intEndDateTime);
			LLog.i(TAG, "workDurationTimeSec : " + (intEndDateTime - intStartDateTime));
				
			
			// Two LoaderUtil sums over 24 hours from todayCal, one with a final argument of 2 and
			// one with 1, are added together to give the day's calories.
			double dayCaloriesWorkout = LoaderUtil.getAmCaloriesSum(ctx, todayCal, 24, 2);
			double dayCaloriesAm = LoaderUtil.getAmCaloriesSum(ctx, todayCal, 24, 1);

			double dayCalories = dayCaloriesWorkout + dayCaloriesAm;
			double dayBasalMetabolicRate = 0;
			
			if (isMan) dayBasalMetabolicRate = 655.1 + (9.56 * weight) + (1.85 * height) - (4.68 * age);
			else dayBasalMetabolicRate = 66.47 + (13.75 * weight) + (5 * height) - (6.76 * age);
			
			LLog.i(TAG, "weight : " + weight);
			LLog.i(TAG, "height : " + height);
			LLog.i(TAG, "age : " + age);
			
			long dayTimeSec = 24 * 60 * 60;
			// Elapsed seconds from local midnight to the workout end, used to prorate the daily
			// basal rate. Example: with dayCalories 1200, a basal rate of 1700 and an end 12 hours
			// after midnight, 43200 seconds gives 1700 / 86400 × 43200 = 850, for a total of 2050.
			long todayCurrentTimeSec = (intEndDateTime - intTodayStartDateTime) / 1000;
			
			LLog.i(TAG, "--------------------------------------------------------------------------");
			LLog.i(TAG, "dayCalories : " + dayCalories);
			LLog.i(TAG, "dayBasalMetabolicRate : " + dayBasalMetabolicRate);
			LLog.i(TAG, "dayTimeSec : " + dayTimeSec);
			LLog.i(TAG, "todayCurrentTimeSec : " + todayCurrentTimeSec);
			
			LLog.i(TAG, "energyExpended : dayCalories + (dayBasalMetabolicRate / dayTimeSec) * todayCurrentTimeSec");
			
			LLog.i(TAG, "--------------------------------------------------------------------------");
			// Receives the end time in milliseconds. getDateFormat and getTimeFormat then slice
			// the result by fixed character positions into mDate and mUpdatedAt.
			String date = Util.getTimeStringFormatByTimeSec(intEndDateTime);
			mWorkoutType = "log_expended_energy";
			mDate = getDateFormat(date);
			mUpdatedAt = getTimeFormat(date);
			mEnergyExpended =  dayCalories +  (dayBasalMetabolicRate / dayTimeSec) * todayCurrentTimeSec;
			
			LLog.i(TAG, "mExcerciseId = " + mExcerciseId);
			LLog.i(TAG, "mWorkoutType : " + mWorkoutType);
			LLog.i(TAG, "mDate : " + mDate);
			LLog.i(TAG, "mUpdatedAt : " + mUpdatedAt);
			LLog.i(TAG, "mEnergyExpended : " + mEnergyExpended);
        }
	}
	
	/**
	 * Same energy computation for an all-day record. Its start and end are parsed from compact UTC
	 * strings with no convertDbToServer step. The end is the record's own end time rather than
	 * start plus duration.
	 */
	private void getAmdata_Expended(Context ctx) {
		LLog.d(TAG, "JalriNo : getAmdata_Expended");
		BandAMData amData = WorkoutUtil.getAmdata(ctx, mRowId);
		
		LLog.i(TAG, "amData.startTime : " + amData.startTime);
		LLog.i(TAG, "amData.endTime : " + amData.endTime);
        
    	int workoutType = 101;
        Resources resources = ctx.getResources();
        String[] typeId = resources.getStringArray(R.array.mfp_exercise_id_type);
        
        if (workoutType >= 0 && workoutType <= 47) mExcerciseId = typeId[workoutType];
        else if (workoutType == 100) mExcerciseId = typeId[1];
        else if (workoutType == 101) mExcerciseId = typeId[0];
        else if (workoutType == 102) mExcerciseId = typeId[1];
        else if (workoutType == 103) mExcerciseId = typeId[19];
        
        
        int age = 0;
        double height = 0;
        double weight = 0;
        boolean isMan = false;
        
        Cursor cursor = ctx.getContentResolver().query(FitnessDb.PersonalInfo.CONTENT_URI, null, null, null, null);
        if (cursor != null){
        	if (cursor.moveToFirst()) {
        		String birthDate = cursor.getString(cursor.getColumnIndex("birthdate"));
        		Calendar mBirthDate = Util.getServerStringToCalendar(birthDate+ "000000");
        		Calendar now = Calendar.getInstance();
        		age = now.get(Calendar.YEAR) - mBirthDate.get(Calendar.YEAR);
        		
        		height = Math.round(cursor.getDouble(cursor.getColumnIndex("height")));
        		weight = Math.round(cursor.getDouble( cursor.getColumnIndex("weight")));
        		
        		if ( cursor.getInt(cursor.getColumnIndex("gender")) == 2) isMan = true;
        		else isMan = false;
        	}
        	cursor.close();
        }
        
        
        
        LLog.d(TAG, "age : " + age);
        LLog.d(TAG, "height : " + height);
        LLog.d(TAG, "weight : " + weight);
        
        String startDateTime = "";
        String endDateTime = "";
        String todayStartDateTime = "";
        Calendar todayCal = Calendar.getInstance();
        try {
        	// The all-day timestamps use the compact yyyyMMddHHmmss layout, unlike the dashed
        	// layout of workout rows.
        	SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            dataFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            
            String amStartTimeUTC = amData.startTime;
            Date amStartDateUTC = dataFormat.parse(amStartTimeUTC);
            LLog.i(TAG, "amStartTimeUTC : " + amStartTimeUTC);
            
            String amEndTimeUTC = amData.endTime;
            Date amEndDateUTC = dataFormat.parse(amEndTimeUTC);
            LLog.i(TAG, "amEndTimeUTC : " + amEndTimeUTC);
            
            todayCal.setTime(amStartDateUTC);
            todayCal.set(Calendar.HOUR_OF_DAY, 0);
            todayCal.set(Calendar.MINUTE, 0);
            todayCal.set(Calendar.SECOND, 0);
            
            dataFormat.setTimeZone(TimeZone.getDefault());
            startDateTime = dataFormat.format(amStartDateUTC);
            LLog.i(TAG, "amStartTimeLocal : " + startDateTime);
            
            dataFormat.setTimeZone(TimeZone.getDefault());
            endDateTime = dataFormat.format(amEndDateUTC);
            LLog.i(TAG, "amEndTimeLocal : " + endDateTime);
            
            
            // The zeros are literals in this pattern, so it prints the local date of the start
            // followed by midnight in the compact layout.
            dataFormat = new SimpleDateFormat("yyyyMMdd000000");
            todayStartDateTime = dataFormat.format(amStartDateUTC);            
            LLog.i(TAG, "amTodayTimeLocal : " + todayStartDateTime);
            
        } catch (Exception e) {
        	 e.printStackTrace();
        }
        
		
        
        if (!startDateTime.equals("")) {
        	
        	long intTodayStartDateTime = Util.getLocalTimeCalendarByTimeString(todayStartDateTime).getTime().getTime();
        	long intStartDateTime =  Util.getLocalTimeCalendarByTimeString(startDateTime).getTime().getTime();
        	
			LLog.i(TAG, "todayStartTimeSec : " + intTodayStartDateTime);
			LLog.i(TAG, "amStartTimeSec : " + intStartDateTime);
			
			// The end instant is parsed from its own local string, so todayCurrentTimeSec below
			// measures from midnight of the start day to the record's end.
			long intEndDateTime =  Util.getLocalTimeCalendarByTimeString(endDateTime).getTime().getTime();
			LLog.i(TAG, "amEndTimeSec : " + intEndDateTime);
			LLog.i(TAG, "amDurationTimeSec : " + (intEndDateTime - intStartDateTime));
			
			double dayCaloriesWorkout = LoaderUtil.getAmCaloriesSum(ctx, todayCal, 24, 2);
			double dayCaloriesAm = LoaderUtil.getAmCaloriesSum(ctx, todayCal, 24, 1);

			double dayCalories = dayCaloriesWorkout + dayCaloriesAm;
			double dayBasalMetabolicRate = 0;
			
			if (isMan) dayBasalMetabolicRate = 655.1 + (9.56 * weight) + (1.85 * height) - (4.68 * age);
			else dayBasalMetabolicRate = 66.47 + (13.75 * weight) + (5 * height) - (6.76 * age);
			
			LLog.i(TAG, "weight : " + weight);
			LLog.i(TAG, "height : " + height);
			LLog.i(TAG, "age : " + age);
			
			long dayTimeSec = 24 * 60 * 60;
			long todayCurrentTimeSec = (intEndDateTime - intTodayStartDateTime) / 1000;
			
			LLog.i(TAG, "--------------------------------------------------------------------------");
			LLog.i(TAG, "dayCalories : " + dayCalories);
			LLog.i(TAG, "dayBasalMetabolicRate : " + dayBasalMetabolicRate);
			LLog.i(TAG, "dayTimeSec : " + dayTimeSec);
			LLog.i(TAG, "todayCurrentTimeSec : " + todayCurrentTimeSec);
			LLog.i(TAG, "energyExpended : dayCalories + (dayBasalMetabolicRate / dayTimeSec) * todayCurrentTimeSec");
			
			LLog.i(TAG, "--------------------------------------------------------------------------");
			endDateTime = Util.getTimeStringFormatByTimeSec(intEndDateTime);
			mWorkoutType = "log_expended_energy";
			mDate = getDateFormat(endDateTime);
			mUpdatedAt = getTimeFormat(endDateTime);
			mEnergyExpended =  dayCalories +  (dayBasalMetabolicRate / dayTimeSec) * todayCurrentTimeSec;
			
			LLog.i(TAG, "mExcerciseId = " + mExcerciseId);
			LLog.i(TAG, "mWorkoutType : " + mWorkoutType);
			LLog.i(TAG, "mDate : " + mDate);
			LLog.i(TAG, "mUpdatedAt : " + mUpdatedAt);
			LLog.i(TAG, "mEnergyExpended : " + mEnergyExpended);
        }
	}
	
	/**
	 * The entry point. If the preference read below is false, the listener gets onResultOK and
	 * nothing is gathered or sent. If getUploadable fails, it gets onResultError. Otherwise the
	 * row and listener are stored before makePostRequest, because the gather methods and task read
	 * them from fields.
	 */
	public void upload(Context context, int type, int row, ResponseListener listener) {
		
		if (!UserSharedPref.getBoolean(context.getApplicationContext(), 57)) {
			if (listener != null) { listener.onResultOK(null); }
			return;
		}

		if (getUploadable(context) == true) {
			LLog.d(TAG, "upload");
			mRowId = row;
			mListener = listener;
			// makePostRequest returns false only for an empty or malformed URL; otherwise
			// gathering happens and the task is queued.
			if (makePostRequest("http://api.jalrino.com/client_api/json/1.0.0?client_id=YOUR_CLIENT_ID", context, type) == false) {
				if (listener != null) listener.onResultError(null);
				return ;
			}
		} else {
			if (listener != null) listener.onResultError(null);
		}	
		
	}
	
	/**
	 * Both Util checks must return true for upload to proceed.
	 */
	public boolean getUploadable(Context context) {
		return (Util.isInstalledApplication(context, "com.jalrino.android")  &&
				Util.isAppConnected(context, "JalriNo"));
	}
	
	/**
	 * Reads the same preference key that gates upload, so false here means upload would report
	 * success without sending anything.
	 */
	public boolean getConnected(Context context) {
		return UserSharedPref.getBoolean(context.getApplicationContext(), 57);
	}
	
	/**
	 * Treats characters 0–4, 4–6 and 6–8 as year, month and day and joins them with dashes. Null,
	 * empty or "null" input returns an empty string, and input shorter than 8 characters throws
	 * StringIndexOutOfBoundsException.
	 */
	private String getDateFormat(String mFullDate) {
		String date = "";
		
		if (mFullDate == null || mFullDate.equals("") || mFullDate.equals("null")) return date;
		
		String year = mFullDate.substring(0, 4);
		String month = mFullDate.substring(4, 6);
		String day = mFullDate.substring(6, 8);
		
		date = year + "-" + month + "-" + day;
		return date;
	}
	
	/**
	 * Treats characters 8–10, 10–12 and 12–14 as hour, minute and second and joins them with
	 * colons. The input needs at least 14 characters; null, empty or "null" input returns an empty
	 * string.
	 */
	private String getTimeFormat(String mFullDate) {
		String time = "";
		
		if (mFullDate == null || mFullDate.equals("") || mFullDate.equals("null")) return time;
		
		String hour = mFullDate.substring(8, 10);
		String min = mFullDate.substring(10, 12);
		String sec = mFullDate.substring(12, 14);
		
		time = hour + ":" + min + ":" + sec;
		return time;
	}
}
