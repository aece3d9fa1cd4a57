/*
 * Uploads one stored workout or activity-monitor record to the RunKeeper fitness-activities
 * endpoint through a single shared instance. upload() checks the sync preference and the app
 * connection, then stores the row id and listener. makeRequest() reads the access token from the
 * content provider, loads the record into the instance fields and starts RKPHttpTask. The task
 * posts those fields as JSON off the main thread and reports the result to the listener. Every
 * step shares the instance fields, so the fields of one upload must stay unchanged until its task
 * has posted.
 */
package com.lge.fitness.main.more.app;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.lge.fitness.R;
import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.main.workout.WorkoutUtil;
import com.lge.fitness.minerva.data.BandAMData;
import com.lge.fitness.minerva.data.BandWorkoutData;
import com.lge.fitness.server.ResponseListener;
import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.Util;
import com.jalrino.shared.utils.Strings;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * <pre>
 * NAME : com.lge.fitness.main.more.app
 * FILE : RKPHttpUtil.java
 * description : The Class RKPHttpUtil   Request to the Run Keeper Pro server
 * </pre>
 *
 */
public class RKPHttpUtil {

    private final static String TAG = "RKPHttpUtil";
    
    private URL url;
    private HttpURLConnection rc;
    /**
     * Bearer token copied from the first row of the RunKeeper provider table; it is never cleared,
     * so an empty table leaves the token from an earlier call in place.
     */
    private String mAccessToken = null;
    /**
     * Set only by makePostRequest; the background task posts only when it equals "POST".
     */
    private String mRequestType;
    private int mResponseCode;
    /**
     * Receives exactly one onResultOK or onResultError per post attempt; may be null, and every
     * call site checks for that.
     */
    private ResponseListener mListener = null;
    
    /**
     * The single instance shared by all callers, so all the fields below hold the state of the
     * latest upload.
     */
    private static RKPHttpUtil sInstance = null;
    
    /**
     * Row of the record to load; upload() must set it before makeRequest runs, because
     * getWorkoutData and getAmdata read it.
     */
    private int mRowId;
    /**
     * Start time already formatted by Date(), for example "Sat, 07 Mar ..." with the time of day
     * appended.
     */
    private String mStartTime;
    private String mWorkoutType;
    /**
     * Second half of an "Other:..." type entry, or "" when none; createFitnessActivity needs it to
     * be non-null, so one of the two loaders must run first.
     */
    private String mWorkoutOtherType;
    private Double mDistance;
    private Double mDuration;
    private Double mCalories;
    private int mAvgHeartRate;
    
	/**
	 * Synchronized so that concurrent first calls cannot create two instances.
	 */
	public static synchronized RKPHttpUtil getInstance() {
		if(sInstance == null) {
			sInstance = new RKPHttpUtil();
		}
		
		return sInstance;
	}

	public boolean makeGetRequest(String urlStr){
		return makeRequest("GET", urlStr, null, 1);
	}

	/**
	 * Records the request type before the request so that the task, which runs later, knows to
	 * post.
	 */
	public boolean makePostRequest(String urlStr, Context mContext, int uploadType){
		mRequestType = "POST";
        return makeRequest("POST", urlStr, mContext, uploadType);
	}
	
	/**
	 * make request 
	 * 
	 * @param type POST/GET
	 * @param urlStr uri
	 * @param mContext mContext
	 * @param uploadType upload type (1: workout, 2: AM data)
	 * @return call is ok? or not
	 * */
	public boolean makeRequest(String type, String urlStr, Context mContext, int uploadType){
        // Each check returns false before any state is touched, so a caller can treat false as
        // "nothing was started".
        if( Strings.isEmpty(type))
        	return false;
        
        if(Strings.isEmpty(urlStr))
        	return false;
        
        try{
            url = new URL(urlStr);
        } catch(final MalformedURLException e) {
        	return false;
        }
        
		// The context is needed for both the provider query and the package check below.
		if (mContext == null)
			return false;
		// Only the first row is read, and its "access_token" column must exist or
		// getColumnIndexOrThrow throws.
		Cursor cursor = mContext.getContentResolver().query( FitnessDb.RunKeeper.CONTENT_URI, null, null, null, null );
        if ( cursor != null ) {
        	if ( cursor.moveToFirst() ) {
        		mAccessToken = cursor.getString(cursor.getColumnIndexOrThrow("access_token"));
        	}
        	cursor.close();
        }
		
        // The upload goes ahead only when the RunKeeper Pro package is installed and a non-empty
        // token was found.
        if( Util.isInstalledApplication(mContext, "com.fitnesskeeper.runkeeper.pro") == false
        		|| mAccessToken == null || mAccessToken.equals("") ) {
        	return false;
        }

        // Type 1 loads a workout row and type 2 an activity-monitor row; any other value loads
        // nothing, so the fields keep the values from the previous upload.
        if (uploadType == 1){
            getWorkoutData(mContext);
        } else if (uploadType == 2) {
            getAmdata(mContext);
        }

        // Returning true only means the task was started; the real outcome reaches mListener later
        // from the background thread.
        new RKPHttpTask().execute();
		
    	return true;
	}
	
	/**
	 * Runs the network post off the main thread, reading the instance fields filled in by
	 * makeRequest.
	 */
	public class RKPHttpTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			InputStreamReader inputStreamReader = null;
			try {
				if( mRequestType.equals("POST") ){
					try {
						// Exceptions are already caught and reported inside createFitnessActivity,
						// so this catch only logs a stack trace.
						createFitnessActivity();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} finally {
				try {
					if( inputStreamReader != null ) inputStreamReader.close();
				} catch (IOException e) {}
			}
			return mResponseCode;
		}
		public void onPostExecute() {
		}
	}
    
    
    /**
     * Create URL
     * 
     * 
     */
    public String createUrl(String scheme, String path, Object[] params) {
        Uri.Builder builder = Uri.parse(scheme).buildUpon().path(path);
        if (params.length > 0) {
            for (int i = 0; i < params.length; i += 2) {
                // Params are read as alternating key and value; a trailing key without a value
                // gets "". For example {"a", 1, "b"} gives "?a=1&b=".
                builder.appendQueryParameter(params[i].toString(), params.length > i + 1 ? params[i + 1].toString() : "");
            }
        }
        return builder.build().toString();
    }

    private void setRevoked(String accessToken, Bundle bundle){
    } 
    /**
     * Posts the current workout data as a new fitness activity to the Run Keeper server
     * and reports the result to the listener.
     * @throws Exception 
     */
    public void createFitnessActivity() throws Exception {
    	
        try{
        	BufferedWriter wr = null;
        	
            // Only a 201 response counts as success; any other code ends in the catch block
            // below, which reports the error to the listener once.
            String s1 =  System.getProperty("runkeeper.activities.url", "https://api.runkeeper.com/fitnessActivities");
            // The endpoint can be overridden by the system property "runkeeper.activities.url";
            // otherwise the default URL is used.
            HttpURLConnection rc = (HttpURLConnection)(new URL(s1)).openConnection();
            rc.setRequestMethod("POST");

            rc.setRequestProperty( "Content-Type", "application/vnd.com.runkeeper.NewFitnessActivity+json");
            // Authorizes with the token read in makeRequest.
            rc.setRequestProperty( "Authorization", "Bearer " + mAccessToken);
            rc.setUseCaches(false);
            rc.setDoOutput(true);
            rc.setDoInput(true);
            rc.setConnectTimeout(10000);

            JSONObject root = new JSONObject();
            root.put("type", mWorkoutType);
            // secondary_type is sent only for "Other" types, where getWorkoutData or getAmdata
            // split it off.
            if( !mWorkoutOtherType.isEmpty() ){
                root.put("secondary_type", mWorkoutOtherType);
                LLog.d(TAG, "mWorkoutType : mWorkoutOtherType = " + mWorkoutType + " : " + mWorkoutOtherType);
            }
            // Distance is in metres and calories are sent as already converted by the loader; the
            // body is built entirely from the instance fields.
            root.put("start_time", mStartTime);
            root.put("total_distance", mDistance);
            root.put("duration", mDuration);
            root.put("total_calories", mCalories);
            root.put("average_heart_rate", mAvgHeartRate);
            root.put("post_to_facebook", false);
            LLog.w(TAG, "root.toString() : " + root.toString());
            
            // Writing the body and then calling getResponseCode sends the request and waits for
            // the reply, bounded by the 10 s connect timeout.
            wr = new BufferedWriter(new OutputStreamWriter(rc.getOutputStream()));
            wr.write( root.toString() );
            wr.flush();
            LLog.w(TAG, "rc.getResponseMessage() : " + rc.getResponseCode() );
            if( rc.getResponseCode() != 201 ){
                throw new IOException(rc.getResponseMessage());
            } else {
            	if(null!= mListener){
            		mListener.onResultOK(null);
            	}
            	rc.disconnect();
            }
        } catch(Exception e) {
        	// Reached for a non-201 reply, a network failure or a JSON error, so the listener
        	// hears of each failure once.
        	if(null != mListener){
        		mListener.onResultError(null);
        	}
            LLog.e(TAG, "RKPHttpUtil : Exception e.getMessage = " + e.getMessage());
        }
    }
    
    /**
     * Formats a "yyyy-MM-dd HH:mm:ss" date time string as "EEE, dd MMM yyyy HH:mm:ss"
     * @param mDate date time string
     */
	public String Date(String mDate) {
		String date = "";
		String getDate = "";
		String month = "";
		String year = "";
		// A null or empty input gives "" without parsing.
		if (mDate != null && !mDate.equals("")) {
			// Fixed offsets require a "yyyy-MM-dd HH:mm:ss" layout: year at 0-4, month at 5-7, day
			// at 8-10 and time at 11-19.
			year = mDate.substring(0, 4);
			month = mDate.substring(5, 7);
			getDate  = mDate.substring(8, 10);
			Calendar cal = Calendar.getInstance();
			
			cal.set(Calendar.YEAR, Integer.parseInt(year));
			// Calendar months count from 0, so "03" becomes 2, which is MARCH and maps to "Mar"
			// below.
			cal.set(Calendar.MONTH, Integer.parseInt(month)-1);
			cal.set(Calendar.DATE, Integer.parseInt(getDate));
			
			switch(cal.get(Calendar.MONTH)){
			case Calendar.JANUARY:
				month = "Jan";
				break;
			case Calendar.FEBRUARY:
				month = "Feb";
				break;
			case Calendar.MARCH:
				month = "Mar";
				break;
			case Calendar.APRIL:
				month = "Apr";
				break;
			case Calendar.MAY:
				month = "May";
				break;	
			case Calendar.JUNE:
				month = "Jun";
				break;
			case Calendar.JULY:
				month = "Jul";
				break;
			case Calendar.AUGUST:
				month = "Aug";
				break;
			case Calendar.SEPTEMBER:
				month = "Sep";
				break;
			case Calendar.OCTOBER:
				month = "Oct";
				break;	
			case Calendar.NOVEMBER:
				month = "Nov";
				break;
			case Calendar.DECEMBER:
				month = "Dec";
				break;
			}
			// The weekday comes from the calendar after year, month and day are set; hour and
			// minute are left at their current values, since they do not affect the day.
			switch(cal.get(Calendar.DAY_OF_WEEK)){
			case Calendar.SUNDAY:
				date = "Sun";
				System.out.println("Sun");
				break;
			case Calendar.MONDAY:
				date = "Mon";
				System.out.println("Mon");
				break;
			case Calendar.TUESDAY:
				date = "Tue";
				System.out.println("Tue");
				break;
			case Calendar.WEDNESDAY:
				date = "Wed";
				System.out.println("Wed");
				break;
			case Calendar.THURSDAY:
				date = "Thu";
				System.out.println("Thu");
				break;
			case Calendar.FRIDAY:
				date = "Fri";
				System.out.println("Fri");
				break;
			case Calendar.SATURDAY:
				date = "Sat";	
				System.out.println("Sat");
				break;
			}
			// The day of month keeps its zero padding from the input, so "07" stays "07".
			date = date + ", " + getDate + " " + month + " " + year + " " + mDate.substring(11, 19);
			return date;
		} else
			return "";
	}
	/**
     * request workout data to run keeper pro
     * @param context
     */
    private void getWorkoutData(Context context){
        LLog.d(TAG, "RunKeeper : getWorkoutData");

        // Loads the stored workout for mRowId; its fields are copied into the instance below.
        BandWorkoutData workoutData = WorkoutUtil.getWorkoutData(context, mRowId);

        int workoutType = workoutData.workoutType;
        LLog.d(TAG, "workoutType : " + workoutType);
        
        String[] workoutTypes = context.getResources().getStringArray(R.array.rpk_workout_type);
        
        // map band workout types to indexes of rpk_workout_type; a hand-entered type sits one
        // place later there, after the plain workout at 0
        if(workoutType == 100) {
        	workoutType = 0;
        } else if(workoutType == 101) {
        	workoutType = 1;
        } else if(workoutType == 102) {
        	workoutType = 2;
        } else if(workoutType == 103) {
        	workoutType = 20;
        } else {
        	// Band types below 100 move up one place, for example 5 becomes index 6 in
        	// rpk_workout_type.
        	workoutType += 1;
        }
        
        // An entry such as "Other:Walking" is split into type "Other" and secondary "Walking"; any
        // other entry is used whole.
        if(workoutTypes[workoutType].contains("Other")){
        	String[] strings = workoutTypes[workoutType].split(":");
            mWorkoutType = strings[0];
            mWorkoutOtherType = strings[1];
        }else{
            mWorkoutType = workoutTypes[workoutType];
            mWorkoutOtherType = "";
        }
        
        // convert db to serverDateTime
        String serverDateTime = Util.convertDbToServer(workoutData.startTime);
		
		// Make calendar instance with parseDateTime
		Calendar startConvertedTime = Util.getServerStringToCalendar(serverDateTime);
		
		// set calendar to local timezone
		Util.setCalendarToLocal(startConvertedTime);
		
		// Converts the stored time to server form, parses it, shifts it to local time, reformats
		// it in SQL layout and then passes it through Date().
		mStartTime = Date(Util.getSQLDateTimeFormatter(true).format(startConvertedTime.getTime()));
        mDistance = workoutData.distance * 1000.0;		// km -> m
        // The stored duration is passed on without conversion.
        mDuration = (double)workoutData.duration;
        mCalories = workoutData.calories;
        mAvgHeartRate = workoutData.avgHeartRate;
        
		LLog.i(TAG, "mStartTime = " + mStartTime );
        LLog.i(TAG, "mDistance = " + mDistance );
        LLog.i(TAG, "mDuration : " + mDuration ); 
        LLog.i(TAG, "mCalories : " + mCalories ); 
        LLog.i(TAG, "mAvgHeartRate : " + mAvgHeartRate ); 
    }
    
    /**
     * request amdata data to run keeper pro
     * @param context
     */
    private void getAmdata(Context context){

        LLog.d(TAG, "RunKeeper : getAmdata");
        
        // Loads the activity-monitor record for mRowId.
        BandAMData amData = WorkoutUtil.getAmdata(context, mRowId);
        
        LLog.i(TAG, "amData.startTime = " + amData.startTime );
        LLog.i(TAG, "amData.endTime : " + amData.endTime ); 
        LLog.i(TAG, "amData.distance : " + amData.distance ); 
        LLog.i(TAG, "amData.calories : " + amData.calories ); 
        
        // Activity-monitor data is always sent as walking; only the 101 branch below can run.
        int amDataType = 101;   // walking
        LLog.d(TAG, "amDataType : " + amDataType);
        
        String[] workoutTypes = context.getResources().getStringArray(R.array.rpk_workout_type);
        
        if(amDataType == 100) {
        	amDataType = 0;
        } else if(amDataType == 101) {
        	amDataType = 1;
        	// The local copy of resource entry 1 is replaced, so the split below yields type
        	// "Other" and secondary "Walking".
        	workoutTypes[1] = "Other:Walking";
        } else if(amDataType == 102) {
        	amDataType = 2;
        } else if(amDataType == 103) {
        	amDataType = 20;
        }
        
        if(workoutTypes[amDataType].contains("Other")){
        	String[] strings = workoutTypes[amDataType].split(":");
            mWorkoutType = strings[0];
            mWorkoutOtherType = strings[1];
        }else{
            mWorkoutType = workoutTypes[amDataType];
            mWorkoutOtherType = "";
        }
        
        // Duration is the difference between the end and start values, each parsed by the same
        // helper.
        long startTime = Util.getLongSecforTimeString(amData.startTime);
        long overTime = Util.getLongSecforTimeString(amData.endTime);
        
        String startTimeString = Util.getDateTimeFormat(amData.startTime);
        
        // The start goes through the same convert, parse, localize and format chain as in
        // getWorkoutData.
        String startTimeServer = Util.convertDbToServer(startTimeString);
		
		// Make calendar instance with parseDateTime
		Calendar tempStartTime = Util.getServerStringToCalendar(startTimeServer);
		
		// set calendar to local timezone
		Util.setCalendarToLocal(tempStartTime);
		
		mStartTime = Date(Util.getSQLDateTimeFormatter(true).format(tempStartTime.getTime()));
        mDistance = amData.distance * 1000.0;   // km -> m
        mDuration = (double)(overTime - startTime);
        // Stored calories are divided by 1000 before sending, so 250000 becomes 250.0; the heart
        // rate is sent as 0.
        mCalories = amData.calories / 1000.0;
        mAvgHeartRate = 0;

        LLog.i(TAG, "mExcerciseId = " + mStartTime );
        LLog.i(TAG, "mDistance : " + mDistance ); 
        LLog.i(TAG, "mDuration : " + mDuration ); 
        LLog.i(TAG, "mCalories : " + mCalories ); 
        LLog.i(TAG, "mAvgHeartRate : " + mAvgHeartRate ); 
    }
    
    /**
     * call the upload method
     * @param context
     * @param type upload type
     * @param rowId row id of the data to upload
     * @param cb result listener
     */
	public void upload(Context context, int type, int rowId, ResponseListener cb) {

    	// When preference 58 is off, the upload is skipped but reported as OK, so callers move on
    	// without error.
    	if (UserSharedPref.getBoolean(context.getApplicationContext(), 58) == false ){
            if(cb != null) cb.onResultOK(null);
            return;
    	}

		if (getUploadable(context) == true ) {
			LLog.d(TAG, "upload");
			// Row id and listener must be stored before makePostRequest, which loads the row and
			// later reports through the listener.
			mRowId = rowId;
			mListener = cb;
			
			// A false return means nothing was started, so the error is reported here once; on
			// true the task reports later.
			if (makePostRequest("https://api.runkeeper.com/fitnessActivities", context, type) == false) {
				if(cb != null) cb.onResultError(null);
			}		
		} else {
			if (cb != null) cb.onResultError(null);
		}
	}

	/**
	 * check packagename , auth
	 * @param context
	 * @return true / false 
	 */
	public boolean getUploadable(Context context) {
		// Requires both the RunKeeper Pro package and a connection registered under "Run Keeper".
		return (Util.isInstalledApplication(context, "com.fitnesskeeper.runkeeper.pro") && Util.isAppConnected(context, "Run Keeper") == true );
	}

	/**
	 * 
	 * @param context
	 * @return
	 */
	public boolean getConnected(Context context) {
		// Reads the same preference 58 that upload() checks before anything else.
		return UserSharedPref.getBoolean(context.getApplicationContext(), 58);
	}


}
