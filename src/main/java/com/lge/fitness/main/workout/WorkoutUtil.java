/*
 * Static helpers for a workout session. They read and write workout, AMData, GPS, goal, voice and
 * heart-rate rows through the ContentResolver and keep small flags under numbered UserSharedPref
 * keys. They also turn live time, distance and calorie figures into phase codes, remaining-goal
 * text and spoken sentences. The goal and voice tables are treated as single-row settings: writers
 * target rowId=1 and readers take the first row, and the goal writers only update, so initGoalData
 * must have created the row first. getCurrentType works out the phase of a goal workout and keeps
 * static snapshots (sGoalDist, sGoalCal, sGoalTime) that getGoalStr, getGoalData and isAlarmSpeak
 * read afterwards. isAlarmSpeak chains getCurrentType, speakInterval, isGoalAlarm and the
 * goal-progress ladder stored in the goal row, and speak reads that ladder to add goal
 * announcements.
 */
package com.lge.fitness.main.workout;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;

import com.lge.ble.bluetooth.BleSdkUtils;
import com.lge.fitness.R;
import com.lge.fitness.data.WorkoutGoalData;
import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.main.heartrate.HeartRateCursorData;
import com.lge.fitness.main.heartrate.HeartRateUtil;
import com.lge.fitness.main.map.InsertMapData;
import com.lge.fitness.main.map.MapData;
import com.lge.fitness.main.map.MapViewFragment;
import com.lge.fitness.minerva.MinervaUtils;
import com.lge.fitness.minerva.data.BandAMData;
import com.lge.fitness.minerva.data.BandWorkoutData;
import com.lge.fitness.minerva.service.devframework.DevDbHelper;
import com.lge.fitness.minerva.service.devframework.DevFramework;
import com.lge.fitness.minerva.service.type.TtsType;
import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.Util;

/**
 * Has no instance state and every member is static, so the static fields below keep per-workout
 * progress that every caller in the process shares.
 */
public class WorkoutUtil {
	/**
	 * Returned by getDistanceCount: 10 for kilometre profiles, and MILE_COUNT (16) when the
	 * profile unit is 2.
	 */
	private static final int KM_COUNT = 10;
	private static final int MILE_COUNT = 16;
	private static final String TAG = "WorkoutUtil";

	/*Goal
	 * 0 : NoGoal
	 * 1 : Distance
	 * 2 : Time
	 * 3 : Calories
	 * 4 : Interval
	 */
	/*Type
	 * 5 : WarmUp
	 * 6 : Workout
	 * 7 : Rest
	 * 8 : CoolDown
	 * 9 : Finish
	 */
	private static double beforeDistance;
	/**
	 * Phase code last announced by speakInterval. initInterval sets it to -1 so the next call
	 * always speaks. beforeDistance, declared just above, holds the distance at which the last
	 * distance alarm fired and is shared by isAlarmSpeak and isGoalAlarm.
	 */
	private static int sBeforeInterval;
	
	/**
	 * Starts at 0 and only getCurrentType writes it. getGoalData also reads it for the cool-down
	 * countdown of distance and calorie goals.
	 */
	private static int sGoalTime = 0; 
	/**
	 * Distance and calories reached on the latest warm-up call of getCurrentType. The workout
	 * target is measured from the truncated snapshot, and both are reset to 0 whenever the goal
	 * has no warm-up.
	 */
	private static double sGoalDist = 0.0; 
	private static double sGoalCal = 0.0; 
	
	/**
	 * Returns zone 0 to 4 using the 60/70/80/90 % cut-offs of getMaxHR. With a maximum of 185, 140
	 * bpm is at least 129.5 and below 148, which gives zone 2. Zero or negative bpm returns -1.
	 */
	public static int getHRZone(Context context, int avgbpm){
		int mHRMax = getMaxHR(context);
		
		if(avgbpm > 0 && avgbpm < (mHRMax * 0.6)){
			return 0;
		}else if(avgbpm >= (mHRMax * 0.6) && avgbpm < (mHRMax * 0.7)){
			return 1;
		}else if(avgbpm >= (mHRMax * 0.7) && avgbpm < (mHRMax * 0.8)){
			return 2;
		}else if(avgbpm >= (mHRMax * 0.8) && avgbpm < (mHRMax * 0.9)){
			return 3;
		}else if(avgbpm >= (mHRMax * 0.9)){
			return 4;
		}
		
		return -1;
	}
	
	/**
	 * Gives the top bpm of a zone using the same cut-offs as getHRZone, truncated: for a maximum
	 * of 185 and zone 2, (int)(185*0.8) = 148. Zone 4 has no upper cut, so the maximum itself is
	 * returned, and any other zone number gives 0.
	 */
	public static int getHRZoneUpperLimit(Context context, int mHrTargetZone){
		int mHRMax = getMaxHR(context);
		int mMaxHR = mHRMax;
		
		if(mHrTargetZone == 0)
			mMaxHR = (int) (mHRMax * 0.6);
		else if(mHrTargetZone == 1)
			mMaxHR = (int) (mHRMax * 0.7);
		else if(mHrTargetZone == 2)
			mMaxHR = (int) (mHRMax * 0.8);
		else if(mHrTargetZone == 3)
			mMaxHR = (int) (mHRMax * 0.9);
		else if(mHrTargetZone != 4)
			mMaxHR = 0; 
		
		return mMaxHR;
	}

	public static int getMaxHR(Context context){
		// Starts from the estimate 192 - 0.007 × age², so age 30 gives (int)185.7 = 185. If the
		// HeartRate table has any row, the maxHeartRate of the newest row (highest ROWID) replaces
		// that estimate.
		int mHRMax = (int) (192 - 0.007 * HeartRateUtil.getUserAge(context) * HeartRateUtil.getUserAge(context));
		
		ContentResolver resolver = context.getContentResolver();

        Cursor cursor = resolver.query(FitnessDb.HeartRate.CONTENT_URI, null, null, null, "ROWID DESC LIMIT 1");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                mHRMax = cursor.getInt(cursor.getColumnIndex("maxHeartRate"));
            }
            cursor.close();
        }
                
        return mHRMax;
	}

	/**
	 * Status 0 is the initial state; isWorkoutStop treats 2 as stopped.
	 */
	public static boolean isWorkoutInit(int workoutStatus){
		boolean workoutInit = false;
		
		if(workoutStatus == 0)
			workoutInit = true;
		
        return workoutInit;
	}
	
	/**
	 * Reads the stored status (pref key 14) and treats 1, 3, 4, 10, 12 and 13 as a running
	 * workout. isBandWorkoutGetStateIng applies the same set to a status the caller passes in.
	 */
	public static boolean isWorkoutIng(Context context){
		boolean workoutIng = false;
		int workoutStatus = WorkoutUtil.getWorkoutStatus(context);
		
		if(workoutStatus == 1 || workoutStatus == 3 || workoutStatus == 4
				|| workoutStatus == 10 || workoutStatus == 12 || workoutStatus == 13)
		workoutIng = true;
		
        return workoutIng;
	}

	public static boolean isBandWorkoutGetStateIng(int workoutStatus){
		boolean workoutIng = false;
		
		if(workoutStatus == 1 || workoutStatus == 3 || workoutStatus == 4
				|| workoutStatus == 10 || workoutStatus == 12 || workoutStatus == 13)
		workoutIng = true;
		
        return workoutIng;
	}
	
	public static boolean isWorkoutStop(int workoutStatus){
		boolean workoutStop = false;
		
		if(workoutStatus == 2)
			workoutStop = true;
		
        return workoutStop;
	}

	/**
	 * The status lives in UserSharedPref under key 14, the value that isWorkoutIng reads back.
	 */
	public static void setWorkoutStatus(Context context, int workoutStatus) {
		UserSharedPref.setInt(context, 14, workoutStatus);
	}

	public static int getWorkoutStatus(Context context) {
		int workoutStatus = UserSharedPref.getInt(context, 14);
		return workoutStatus;
	}

	public static void setWorkoutStartDevice(Context context, int workoutStartDevice) {
		UserSharedPref.setInt(context, 56, workoutStartDevice);
	}

	public static int getWorkoutStartDevice(Context context) {
		int workoutStartDevice = UserSharedPref.getInt(context, 56);
		return workoutStartDevice;
	}

    public static void setMercuryCmd(Context context, int cmd) {
        UserSharedPref.setInt(context, 46, cmd);
    }

    public static int getMercuryCmd(Context context) {
        return UserSharedPref.getInt(context, 46);
    }

    public static void setWorkoutGpsTabEnabled(Context context, boolean isGpsTabEnabled) {
    	UserSharedPref.setBoolean(context, 50, isGpsTabEnabled);
    }
    
    public static boolean getWorkoutGpsTabEnabled(Context context) {
    	return UserSharedPref.getBoolean(context, 50);
    }
    
    /**
     * Takes the last type-2 AMData row in the cursor's order; no sort order is given, so the
     * provider's default order decides. Returns an empty string when there is no such row.
     */
    public static String getAMDataWorkoutId(Context context) {
        String amDataWorkoutId = "";
        
        String selection = "type=2";
        Cursor cursor = context.getContentResolver().query(FitnessDb.AMData.CONTENT_URI, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToLast()) {
                amDataWorkoutId = cursor.getString(cursor.getColumnIndex("workoutId"));
            }
            cursor.close();
        }
        
        return amDataWorkoutId;
    }
    
    /**
     * Takes the last Workout row in the provider's default order, or returns an empty string when
     * the table is empty.
     */
    public static String getWorkoutId(Context context) {
        String workoutId = "";
        
        Cursor cursor = context.getContentResolver().query(FitnessDb.Workout.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToLast()) {
            	workoutId = cursor.getString(cursor.getColumnIndex("workoutId"));
            }
            cursor.close();
        }
        
        return workoutId;
    }
    
    /**
     * Returns -1 when the table is empty or the query returns no cursor.
     */
    public static int getWorkoutLastRowId(Context context) {
    	int rowId = -1;
        
        Cursor cursor = context.getContentResolver().query(FitnessDb.Workout.CONTENT_URI, new String[]{"ROWID"}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToLast()) {
            	rowId = cursor.getInt(cursor.getColumnIndex("rowid"));
            }
            cursor.close();
        }
        
        return rowId;
    }
    
    /**
     * Returns the sync value of the first row with this workoutId, or -1 when no row matches;
     * workoutDelete branches on it.
     */
    public static int getWorkoutSync(Context context, String workoutId) {
        int sync = -1;
        
        Cursor cursor = context.getContentResolver().query(FitnessDb.Workout.CONTENT_URI, null, "workoutId = ?", new String[]{String.valueOf(workoutId)}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
            	sync = cursor.getInt(cursor.getColumnIndex("sync"));
            }
            cursor.close();
        }
        
        return sync;
    }
    
    /**
     * Whether the rows are kept or removed depends on sync: state 1 removes the Workout and AMData
     * rows outright. Any value outside the listed states, including -1 for an unknown id, changes
     * nothing.
     */
    public static void workoutDelete(Context context, String workoutId) {
		int sync = WorkoutUtil.getWorkoutSync(context, workoutId);
		LLog.d(TAG, "workoutDelete : workoutId = " + workoutId);
		LLog.d(TAG, "workoutDelete : sync = " + sync);
		
		// Workouts in these sync states are only marked for deletion (sync = 4)
    	if(sync == 101 || sync == 103
				|| sync == 2 || sync == 3) {
    		ContentValues workoutValue = new ContentValues();
    		workoutValue.put("sync", 4);
            context.getContentResolver().update(FitnessDb.Workout.CONTENT_URI, workoutValue, 
            		"workoutId = ?", new String[]{String.valueOf(workoutId)});

    		ContentValues amDataValue = new ContentValues();
    		amDataValue.put("sync", 4);
            context.getContentResolver().update(FitnessDb.AMData.CONTENT_URI, amDataValue, 
            		"workoutId = ?", new String[]{String.valueOf(workoutId)});
    	} else if(sync == 1) {
    		// An empty id is skipped, so the deletes never run with an empty match value.
    		if(workoutId.equals("") == false) {
    			context.getContentResolver().delete(FitnessDb.Workout.CONTENT_URI,
    	                "workoutId = ?", new String[]{workoutId});
    	        context.getContentResolver().delete(FitnessDb.AMData.CONTENT_URI,
    	                "workoutId = ?", new String[]{workoutId});
    		}
    	}
    }
    
    /**
     * Counts the seconds from the later of the stored start time (slot 1) and resume time (slot 4)
     * up to now in GMT0. For example, start 100 s, resume 160 s and now 220 s gives 60. Without a
     * start time it measures from now and returns 0.
     */
    public static int getCountTime(Context context) {
        String curTime = Util.getGMT0Date();
		String startTime = WorkoutTimer.getInstance(context).getWorkoutTime(1);
		String resumeTime = WorkoutTimer.getInstance(context).getWorkoutTime(4);
        long startTimeSec;
		LLog.d(TAG, "curTime = " + curTime);
		LLog.d(TAG, "startTime = " + startTime);
		LLog.d(TAG, "resumeTime = " + resumeTime);

		long curTimeSec = Util.getLongSecforTimeString(curTime);
		if(startTime != null && resumeTime != null) {
			// String order decides which timestamp is used; the one that sorts later wins.
			if(startTime.compareTo(resumeTime) > 0) {
				startTimeSec = Util.getLongSecforTimeString(startTime);
			} else {
				startTimeSec = Util.getLongSecforTimeString(resumeTime);
			}
		} else {
			if(startTime != null) {
				startTimeSec = Util.getLongSecforTimeString(startTime);
			} else {
				startTimeSec = Util.getLongSecforTimeString(curTime);
			}
		}
		
		int time = (int) (curTimeSec - startTimeSec);
		
		// A negative difference, meaning now sorts before the stored time, is clamped to 0.
		if(time <= -1)
			time = 0;
        
        return time;
    }

	/**
	 * Returns 0 when no workout row has this id.
	 */
	public static int getDuration(Context context, String workoutId) {
		int duration = 0;
        
        Cursor cursor = context.getContentResolver().query(FitnessDb.Workout.CONTENT_URI, null, "workoutId = ?", new String[]{String.valueOf(workoutId)}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
            	duration = cursor.getInt(cursor.getColumnIndex("duration"));
            }
            cursor.close();
        }
        
		return duration;
	}

	/**
	 * Copies the stored summary of one workout into the shared WorkoutGetData singleton. If no row
	 * matches, the singleton keeps whatever it held.
	 */
	public static void getStopData(Context context, String workoutId) {
    	WorkoutGetData workoutGetData = WorkoutGetData.getInstance();

		double distance;
		double cal;
		double speed;
		double pace;
		int avgBpm;
		int maxBpm;

		Cursor cursor = context.getContentResolver().query(FitnessDb.Workout.CONTENT_URI, null, "workoutId = ?", new String[]{String.valueOf(workoutId)}, null);
		if (cursor != null) {
        	if (cursor.moveToFirst()) {
        		distance = cursor.getDouble(cursor.getColumnIndex("distance"));
        		cal = cursor.getDouble(cursor.getColumnIndex("calories"));
        		speed = cursor.getDouble(cursor.getColumnIndex("avgSpeed"));
        		pace = cursor.getDouble(cursor.getColumnIndex("avgPace"));
        		avgBpm = cursor.getInt(cursor.getColumnIndex("avgHeartRate"));
        		maxBpm = cursor.getInt(cursor.getColumnIndex("maxHeartRate"));

        		workoutGetData.setDistance(distance);
        		workoutGetData.setCal(cal);
        		workoutGetData.setSpeed(speed);
        		workoutGetData.setPace(pace);
        		workoutGetData.setAvgBpm(avgBpm);
        		workoutGetData.setMaxBpm(maxBpm);
        		// The zone is recomputed from the stored average against the current maximum heart
        		// rate instead of being read from the row.
        		workoutGetData.setBpmZone(getHRZone(context, avgBpm));
			}
			cursor.close();
    	}
	}

	/**
	 * Builds live figures while paused. Distance and calories come from the newest type-2 AMData
	 * row and elapsed time from the running WorkoutTimer; nothing is written when that row is
	 * missing.
	 */
	public static void getPauseData(Context context) {
    	WorkoutGetData workoutGetData = WorkoutGetData.getInstance();

		double distance;
		double cal;
		double speed = 0.0;
		double pace = 0.0;

		Cursor cursor = context.getContentResolver().query(FitnessDb.AMData.CONTENT_URI, null, "type=2", null, null);
        if (cursor != null) {
        	if (cursor.moveToLast()) {
        		distance = cursor.getDouble(cursor.getColumnIndex("distance"));
        		// Stored calories are divided by 1000 before use.
        		cal = cursor.getDouble(cursor.getColumnIndex("calories")) / 1000;
        		int duration = WorkoutTimer.getInstance(context).getCountTime();
        		if(duration > 0) {
        			// Gives speed per hour: 5 distance units over 1800 s is 3600/1800 × 5 = 10. It
        			// stays 0 while no time has been counted.
        			speed = (3600.0 / duration) * distance;
        		}
        		double unitMinDuration = duration / 60.0; 
        		if(Double.compare(distance, 0) > 0) {
        			// Gives minutes per distance unit: 30 min over 5 units is 6. It stays 0 at
        			// zero distance, which avoids dividing by zero.
        			pace = (unitMinDuration / distance);
        		}

        		workoutGetData.setDistance(distance);
        		workoutGetData.setCal(cal);
        		workoutGetData.setSpeed(speed);
        		workoutGetData.setPace(pace);
			}
			cursor.close();
    	}
	}
	
	/**
	 * Turns the route held by MapViewFragment into three parallel ';'-separated strings, so the
	 * i-th entries of latitude, longitude and colour describe the same point; three points give
	 * "a;b;c". With no points all three strings stay empty and are still written.
	 */
	public static void updateWorkoutGPS( Context context, String workoutId ) {
		InsertMapData mapData = MapViewFragment.getMapData();
		
		String latitude, longitude, color;
		latitude = longitude = color = "";
		
		if(mapData != null && mapData.getAryWorkoutMapDataSize() > 0){
			for (int i = 0; i < mapData.getAryWorkoutMapDataSize(); i++) {
				String latitudeTemp = String.valueOf(mapData.getAryWorkoutMapData(i).getLatitude());
				String longitudeTemp = String.valueOf(mapData.getAryWorkoutMapData(i).getLongitude());
				String colorTemp = String.valueOf(mapData.getAryWorkoutMapData(i).getColor());
				
				// The separator is left off after the last point, so no string starts or ends with
				// ';'.
				if(i != mapData.getAryWorkoutMapDataSize()-1){
					latitude = latitude + latitudeTemp + ";";
					longitude = longitude + longitudeTemp + ";";
					color = color + colorTemp + ";";
				}else{
					latitude = latitude + latitudeTemp;
					longitude = longitude + longitudeTemp;
					color = color + colorTemp;
				}
			}
		}
		
    	BandWorkoutData workoutData = new BandWorkoutData();
    	
    	workoutData.gpsLatitude = latitude;
		workoutData.gpsLongitude = longitude;
		workoutData.gpsColorIndex = color;
        
		// Also records this id as the detail workout under key 35, exactly as setDetailWorkoutId
		// does.
		UserSharedPref.setStringValue(context, 35, workoutId);
    	DevDbHelper.getInstance(context).updateWorkoutGps(workoutId, workoutData);
	}
	
	public static void setDetailWorkoutId(Context context, String workoutId) {
		UserSharedPref.setStringValue(context, 35, workoutId);
	}
	
    /**
     * Returns speed in km/h between the newest stored route point and the new fix.
     * Location.distanceBetween gives metres, so 100 m in 36 s is 100/36 × 3.6 = 10. It is only
     * computed once at least two points are stored; otherwise, or when the distance or the elapsed
     * seconds is 0, the result is 0.
     */
    public static Double getAvgSpeed(InsertMapData sInsertMapData, Location location) {
		Double avgSpeed = 0.0;
		
		String timeStamp = Util.convertGpsTimeToDate(location.getTime());
		// The fix time is converted to the same GMT0 string form as the stored points, so both go
		// through getLongSecforTimeString the same way.
		timeStamp = Util.getGMT0Date(timeStamp);

		if(sInsertMapData != null) {
			
			int mapDataSize = sInsertMapData.getAryWorkoutMapDataSize();
			if(mapDataSize > 1) {
				MapData oldMapData = sInsertMapData.getAryWorkoutMapData(mapDataSize - 1);
				float[] results = new float[1];
				Location.distanceBetween(oldMapData.getLatitude(), oldMapData.getLongitude(), location.getLatitude(), location.getLongitude(), results);
				if(results != null) {  // m
					float distance = results[0];
					long startTimeSec = Util.getLongSecforTimeString(oldMapData.getTimeStamp());
					long endTimeSec = Util.getLongSecforTimeString(timeStamp);
					int timeInterval = (int) (endTimeSec - startTimeSec);
					if(distance != 0 && timeInterval != 0) {
						avgSpeed = (distance / timeInterval) * 3.6; // km/h
					} else {
						avgSpeed = (double) 0;
					}
				}
			}
		}
		
		return avgSpeed; 
	}

	/**
	 * Builds the route point for a fix. When only the earphone supplies data, the colour index is
	 * the caller's HRM index; otherwise it comes from the speed bands of getColorIndexBand.
	 */
	public static MapData getMapdata(InsertMapData sInsertMapData, Location location, boolean isEarPhoneOnly, int hrmEarphoneColorIdx) {
		
		final MapData mapData = new MapData();
		Double avgSpeed = 0.0;
		
		String timeStamp = Util.convertGpsTimeToDate(location.getTime());
		timeStamp = Util.getGMT0Date(timeStamp);
		avgSpeed = getAvgSpeed(sInsertMapData, location);

        mapData.setLatitude(location.getLatitude());
        mapData.setLongitude(location.getLongitude());
        mapData.setTimeStamp(timeStamp);
        mapData.setAvgSpeed(avgSpeed);
		
        if(isEarPhoneOnly == true) {
            mapData.setColor(hrmEarphoneColorIdx);
        } else {
            mapData.setColor(getColorIndexBand(avgSpeed));
        }

		return mapData;
	}

	/**
	 * Inserts one GPS row, but only when the preceding query returned a cursor.
	 */
	public static void setGPSData(Context context, MapData info) {
		Cursor cursor = context.getContentResolver().query(FitnessDb.GPS.CONTENT_URI, null, null, null, null);
		ContentValues value = new ContentValues();
		value.put("latitude", info.getLatitude());
		value.put("longitude", info.getLongitude());
		value.put("color_Idx", info.getColor());
		value.put("time_stamp", info.getTimeStamp());
		if(info.getAvgSpeed() != null) {
			value.put("avg_speed", info.getAvgSpeed());
		} else {
			// A missing speed is stored as -1.
			value.put("avg_speed", -1);
		}
		value.put("avg_heartrate_zone", info.getAvgHeartRateZone());
		
		if (cursor != null) {
			context.getContentResolver().insert(FitnessDb.GPS.CONTENT_URI, value);
            cursor.close();
        }
	}

    /**
     * Removes every GPS row.
     */
    public static void deleteGPSData(Context context) {
        context.getContentResolver().delete(FitnessDb.GPS.CONTENT_URI, null, null);
    }

    /**
     * Writes the goal type plus only that type's columns into row 1, leaving the other types'
     * settings as they were; warmUp and coolDown go into the chosen type's columns. Nothing is
     * inserted, so the row must already exist (see initGoalData). An unknown type writes only
     * goalType.
     */
    public static void setGoalData(Context context, int goalType, 
    		int distance, int warmUp, int coolDown, 
    		int timeDuration, int caloriesConsumed, int totalTimeDuration, 
    		int intervalDuration, int intervalRest, int intervalRepeat) {
    	Cursor cursor = context.getContentResolver().query(FitnessDb.WorkoutGoal.CONTENT_URI, null, null, null, null);
    	
        ContentValues value = new ContentValues();
		value.put("goalType", goalType);
    	
    	switch(goalType) {
    	case 1:
    		value.put("distance", distance);
    		value.put("distanceWarmUp", warmUp);
    		value.put("distanceCoolDown", coolDown);
    		break;
    	case 2:
    		value.put("timeDuration", timeDuration);
    		value.put("timeWarmUp", warmUp);
    		value.put("timeCoolDown", coolDown);
    		break;
    	case 3:
    		value.put("caloriesConsumed", caloriesConsumed);
    		value.put("caloriesWarmUp", warmUp);
    		value.put("caloriesCoolDown", coolDown);
    		break;
    	case 4:
			value.put("totalTimeDuration", totalTimeDuration);
			value.put("intervalDuration", intervalDuration);
			value.put("intervalRest", intervalRest);
			value.put("intervalRepeat", intervalRepeat);
			value.put("intervalWarmUp", warmUp);
			value.put("intervalCoolDown", coolDown);
			// Choosing an interval goal restarts the repetition counter at 1.
			value.put("intervalCurrentRepeat", 1);
    		break;
    	default:
    		break;
    	}

		if (cursor != null) {
			if(cursor.getCount() > 0) {
	            context.getContentResolver().update(FitnessDb.WorkoutGoal.CONTENT_URI, value, 
	            		"rowId=1", null);
			}
			cursor.close();
        }
	}
    
    /**
     * Inserts the default settings row only when the goal table is empty, so existing settings are
     * kept.
     */
    public static void initGoalData(Context context) {
    	Cursor cursor = context.getContentResolver().query(FitnessDb.WorkoutGoal.CONTENT_URI, null, null, null, null);
    	
		if (cursor != null) {
			if(cursor.getCount() <= 0) {
		        ContentValues value = new ContentValues();
				value.put("goalType", 0); //NoGoal
	    		
				value.put("distance", 5);
				value.put("distanceWarmUp", 0);
				value.put("distanceCoolDown", 0);

				value.put("timeDuration", 30);
				value.put("timeWarmUp", 0);
				value.put("timeCoolDown", 0);
	
				value.put("caloriesConsumed", 50);
				value.put("caloriesWarmUp", 0);
				value.put("caloriesCoolDown", 0);
				
    		    // Interval work and rest lengths are stored in seconds, while warm-up and
    		    // cool-down are stored in minutes; getCurrentType multiplies only the minute
    		    // values by 60.
    		    value.put("intervalDuration", 180); //3min
    		    value.put("intervalRest", 180); //3min
    		    value.put("intervalRepeat", 5); //5회
    		    value.put("intervalWarmUp", 10); //10min
    		    value.put("intervalCoolDown", 10); //10min
				value.put("intervalCurrentRepeat", 1);
	
				context.getContentResolver().insert(FitnessDb.WorkoutGoal.CONTENT_URI, value);
			}
			cursor.close();
        }
    }
    

    /**
     * Returns -1 when no settings row exists.
     */
    public static int getGoalType(Context context) {
    	int goalType = -1;
    	
		Cursor cursor = context.getContentResolver().query(FitnessDb.WorkoutGoal.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
            	goalType = cursor.getInt(cursor.getColumnIndex("goalType"));
            }
            cursor.close();
        }

    	return goalType;
    }
    

    /**
     * Updates row 1 only when a row exists. getCurrentType calls it to move to the next interval
     * repetition.
     */
    public static void setGoalCurrentRepeat(Context context, int currentRepeat) {
    	Cursor cursor = context.getContentResolver().query(FitnessDb.WorkoutGoal.CONTENT_URI, null, null, null, null);
    	
        ContentValues value = new ContentValues();
		value.put("intervalCurrentRepeat", currentRepeat);

		if (cursor != null) {
			if(cursor.getCount() > 0) {
	            context.getContentResolver().update(FitnessDb.WorkoutGoal.CONTENT_URI, value, 
	            		"rowId=1", null);
			}
			cursor.close();
        }
	}

    public static int getGoalCurrentRepeat(Context context) {
    	int currentRepeat = 0;
    	
		Cursor cursor = context.getContentResolver().query(FitnessDb.WorkoutGoal.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
        	if (cursor.moveToFirst()) {
            	currentRepeat = cursor.getInt(cursor.getColumnIndex("intervalCurrentRepeat"));
            }
            cursor.close();
        }

    	return currentRepeat;
    }
    
    /**
     * Fills only the fields of the given type; the others keep WorkoutGoalData's defaults, and
     * nothing is filled when no row exists.
     */
    public static WorkoutGoalData getGoalValue(Context context, int goalType) {
		WorkoutGoalData workoutGoalData = new WorkoutGoalData();
    	
		Cursor cursor = context.getContentResolver().query(FitnessDb.WorkoutGoal.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
            	switch(goalType) {
            	case 1:
            		workoutGoalData.setDistance(cursor.getInt(cursor.getColumnIndex("distance")));
            		workoutGoalData.setDistanceWarmUp(cursor.getInt(cursor.getColumnIndex("distanceWarmUp")));
            		workoutGoalData.setDistanceCoolDown(cursor.getInt(cursor.getColumnIndex("distanceCoolDown")));
            		break;
            	case 2:
            		workoutGoalData.setTime(cursor.getInt(cursor.getColumnIndex("timeDuration")));
            		workoutGoalData.setTimeWarmUp(cursor.getInt(cursor.getColumnIndex("timeWarmUp")));
            		workoutGoalData.setTimeCoolDown(cursor.getInt(cursor.getColumnIndex("timeCoolDown")));
            		break;
            	case 3:
            		workoutGoalData.setCalories(cursor.getInt(cursor.getColumnIndex("caloriesConsumed")));
            		workoutGoalData.setCaloriesWarmUp(cursor.getInt(cursor.getColumnIndex("caloriesWarmUp")));
            		workoutGoalData.setCaloriesCoolDown(cursor.getInt(cursor.getColumnIndex("caloriesCoolDown")));
            		break;
            	case 4:
					workoutGoalData.setIntervalDuration(cursor.getInt(cursor.getColumnIndex("intervalDuration")));
					workoutGoalData.setIntervalRest(cursor.getInt(cursor.getColumnIndex("intervalRest")));
					workoutGoalData.setIntervalRepeat(cursor.getInt(cursor.getColumnIndex("intervalRepeat")));
					workoutGoalData.setIntervalWarmUp(cursor.getInt(cursor.getColumnIndex("intervalWarmUp")));
					workoutGoalData.setIntervalCoolDown(cursor.getInt(cursor.getColumnIndex("intervalCoolDown")));
					workoutGoalData.setIntervalCurrentRepeat(cursor.getInt(cursor.getColumnIndex("intervalCurrentRepeat")));
            		break;
            	default:
            		break;
            	}
            }
            cursor.close();
        }

		return workoutGoalData;
    }

    
    /**
     * Returns the current phase code, or -1 when no settings row exists or the goal type is 0 or
     * unknown. Time and interval goals are placed purely by elapsed seconds. Distance and calorie
     * goals use time for warm-up and cool-down but the measured value for the workout part. It
     * also stores the static snapshots and can advance the repetition counter in the database.
     */
    public static int getCurrentType(Context context, double distance, int time, double calories) {
		int currentType = -1;
		int goalType = getGoalType(context);
		// Warm-up and cool-down settings are minutes for every goal type, including distance and
		// calories, and are converted to seconds here.
		int warmUpSec = getWarmup(context) * 60;
		int coolDownSec = getCoolDown(context) * 60;
		int workoutSec = 0;
		int workout = 0;
		int restSec = 0;
    	int totalRepeat = 0;
		int currentRepeat = 0;

		Cursor cursor = context.getContentResolver().query(FitnessDb.WorkoutGoal.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
        	if (cursor.moveToFirst()) {
            	switch(goalType) {
	        	case 1:
					workout = cursor.getInt(cursor.getColumnIndex("distance"));
	        		break;
	        	case 2:
					workoutSec = cursor.getInt(cursor.getColumnIndex("timeDuration")) * 60;
	        		break;
	        	case 3:
					workout = cursor.getInt(cursor.getColumnIndex("caloriesConsumed"));
	        		break;
	        	case 4:
	        		workoutSec = cursor.getInt(cursor.getColumnIndex("intervalDuration"));
					restSec = cursor.getInt(cursor.getColumnIndex("intervalRest"));
					totalRepeat = cursor.getInt(cursor.getColumnIndex("intervalRepeat"));
					currentRepeat = cursor.getInt(cursor.getColumnIndex("intervalCurrentRepeat"));
	        		break;
	        	default:
	        		break;
            	}
            	
            	// Without a warm-up no snapshot is taken, so the targets are measured from zero
            	// distance and zero calories.
            	if(warmUpSec == 0) {
            		sGoalDist = 0.0; 
            		sGoalCal = 0.0; 
            	}
            	
            	// For distance and calorie goals, sGoalTime keeps the time at which the workout part ended; the cool-down is counted from it
            	if(goalType == 2) {
        			// Phases are cumulative windows. With a 5 min warm-up, a 30 min goal and a 5
        			// min cool-down: time 200 is warm-up (300-200>0), 1000 is workout
        			// (2100-1000>0), 2200 is cool-down (2400-2200>0) and 2400 is finish. A phase
        			// of zero length is skipped.
        			if((warmUpSec > 0) && ((warmUpSec - time) > 0)) {
        				currentType = 5;
        			} else if(workoutSec > 0 && ((workoutSec + warmUpSec - time) > 0)) {
        				currentType = 6;
        			} else if(coolDownSec > 0 && ((coolDownSec + workoutSec + warmUpSec - time) > 0)) {
        				currentType = 8;
        			} else {
        				currentType = 9;
        			}
            	} else if(goalType == 4) {
            		// The workout of repetition n ends at duration×n + warm-up + rest×(n-1). With
            		// the defaults (600 s warm-up, 180 s work and rest, 5 repeats) and n = 1, time
            		// 700 is workout (it ends at 780) and 800 is rest (it ends at 960).
            		if((warmUpSec > 0) && ((warmUpSec - time) > 0)) {
        				currentType = 5;
               		} else if(workoutSec > 0 
               				&& (((workoutSec * currentRepeat) + warmUpSec + ((currentRepeat - 1) * restSec)) - time) > 0
               				&& (totalRepeat >= currentRepeat)){
           				currentType = 6;
                	} else if(restSec > 0 && (((workoutSec * currentRepeat) + warmUpSec + (restSec * currentRepeat)) - time) > 0
                			&& totalRepeat > currentRepeat){
            			currentType = 7;
                    } else if(restSec > 0 && (((workoutSec * currentRepeat) + warmUpSec + (restSec * currentRepeat)) - time) <= 0
                			&& totalRepeat > currentRepeat){
            			setGoalCurrentRepeat(context, currentRepeat + 1);
            			currentType = 6;
                    } else if(coolDownSec > 0 && ((workoutSec * currentRepeat) + coolDownSec + ((currentRepeat - 1) * restSec) + warmUpSec - time) > 0){
            			currentType = 8;
                   } else {
                	   currentType = 9;
                   }
            	} else if(goalType == 1) {
        			// Each warm-up call overwrites sGoalDist with the distance so far, so the
        			// target starts from the distance at the end of warm-up.
        			if((warmUpSec > 0 && ((warmUpSec - time) > 0))) {
        				currentType = 5;
        				sGoalDist = distance; 
        			}
        			else if(workout > 0 && (((int)sGoalDist + workout) - distance) > 0) {
        				currentType = 6;
        				sGoalTime = time;
        			} else if(coolDownSec > 0 && ((sGoalTime + coolDownSec) - time) > 0) {
        				currentType = 8;
        			} else {
        				currentType = 9;
        			}
            	} else if(goalType == 3) {
        			// Same scheme as the distance goal, with calories in place of distance.
        			if((warmUpSec > 0) && ((warmUpSec - time) > 0)) {
        				currentType = 5;
        				sGoalCal = calories; 
        			}
         			else if(workout > 0 && (((int)sGoalCal + workout) - calories) > 0) {
            			currentType = 6;
           				sGoalTime = time;
        			} else if(coolDownSec > 0 && ((sGoalTime + coolDownSec) - time) > 0) {
        				currentType = 8;
        			} else {
        				currentType = 9;
        			}
            	}
            }
            cursor.close();
        }

        return currentType;
    }
    
    /**
     * Gives a title for phases 5 to 8; finish and unknown codes give an empty string.
     */
    public static String getWarmupTitle(Context context, int currentType) {
		String warmupTitle = "";
		
		switch(currentType) {
		case 5:
			warmupTitle = context.getString(R.string.workout_goal_warmup);
			break;
		case 6:
			warmupTitle = context.getString(R.string.workout_goal_workout);
			break;
		case 7:
			warmupTitle = context.getString(R.string.workout_goal_rest);
			break;
		case 8:
			warmupTitle = context.getString(R.string.workout_goal_cooldown);
			break;
		default:
			break;
		}
		
		return warmupTitle;
    }

    
    /**
     * Reads the warm-up minutes from the current goal type's columns; returns 0 for no goal or no
     * row.
     */
    public static int getWarmup(Context context) {
		int goalType = getGoalType(context);
		int warmupData = 0;

		Cursor cursor = context.getContentResolver().query(FitnessDb.WorkoutGoal.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
        	if (cursor.moveToFirst()) {
            	switch(goalType) {
	        	case 1:
	        		warmupData = cursor.getInt(cursor.getColumnIndex("distanceWarmUp"));
	        		break;
	        	case 2:
	        		warmupData = cursor.getInt(cursor.getColumnIndex("timeWarmUp"));
	        		break;
	        	case 3:
	        		warmupData = cursor.getInt(cursor.getColumnIndex("caloriesWarmUp"));
	        		break;
	        	case 4:
	        		warmupData = cursor.getInt(cursor.getColumnIndex("intervalWarmUp"));
	        		break;
	        	default:
	        		break;
            	}
            }
            cursor.close();
        }
        
        return warmupData;
    }
    
    
    /**
     * Reads the cool-down minutes the same way as getWarmup, with 0 for no goal or no row.
     */
    public static int getCoolDown(Context context) {
		int goalType = getGoalType(context);
		int coolDown = 0;

		Cursor cursor = context.getContentResolver().query(FitnessDb.WorkoutGoal.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
        	if (cursor.moveToFirst()) {
            	switch(goalType) {
	        	case 1:
	        		coolDown = cursor.getInt(cursor.getColumnIndex("distanceCoolDown"));
	        		break;
	        	case 2:
	        		coolDown = cursor.getInt(cursor.getColumnIndex("timeCoolDown"));
	        		break;
	        	case 3:
	        		coolDown = cursor.getInt(cursor.getColumnIndex("caloriesCoolDown"));
	        		break;
	        	case 4:
	        		coolDown = cursor.getInt(cursor.getColumnIndex("intervalCoolDown"));
	        		break;
	        	default:
	        		break;
            	}
            }
            cursor.close();
        }

        return coolDown;
    }

    
    /**
     * Returns the main target of the current goal: distance, minutes or calories, or
     * totalTimeDuration for an interval goal; any other type gives 0.
     */
    public static int getGoalInt(Context context) {
		int goalData = 0;

		Cursor cursor = context.getContentResolver().query(FitnessDb.WorkoutGoal.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
        	if (cursor.moveToFirst()) {
        		int goalType = cursor.getInt(cursor.getColumnIndex("goalType"));
            	switch(goalType) {
	        	case 1:
	        		goalData = cursor.getInt(cursor.getColumnIndex("distance"));
	        		break;
	        	case 2:
	        		goalData = cursor.getInt(cursor.getColumnIndex("timeDuration"));
	        		break;
	        	case 3:
	        		goalData = cursor.getInt(cursor.getColumnIndex("caloriesConsumed"));
	        		break;
	        	case 4:
	        		goalData = cursor.getInt(cursor.getColumnIndex("totalTimeDuration"));
		        	break;
	        	default:
	        		break;
            	}
            }
            cursor.close();
        }
        
        return goalData;
    }
    
    /**
     * Builds the text for what remains of the goal. For distance it is (int)sGoalDist + goal -
     * dist: goal 5 with no warm-up snapshot and dist 3 gives "2" plus the km or mile label chosen
     * by the profile unit. The time goal returns its stored minutes unchanged, and the interval
     * goal returns its total duration formatted by Util.getTimeforSec2.
     */
    public static String getGoalStr(Context context, int dist, int cal) {
		String goalDataStr = "";
		int goalData;

		Cursor cursor = context.getContentResolver().query(FitnessDb.WorkoutGoal.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
        	if (cursor.moveToFirst()) {
        		int goalType = cursor.getInt(cursor.getColumnIndex("goalType"));
            	switch(goalType) {
	        	case 1:
	        		goalData = cursor.getInt(cursor.getColumnIndex("distance"));
	        		String distanceUnit = context.getString(R.string.workout_km);
	        		if( Util.getProfileUnit(context) == 2) {
	        			distanceUnit = context.getString(R.string.workout_mile);
	        		}
	        		goalDataStr = String.valueOf(((int)sGoalDist+ goalData)- dist) + " " + distanceUnit;
	        		break;
	        	case 2:
					goalDataStr = String.valueOf(cursor.getInt(cursor.getColumnIndex("timeDuration")));
	        		break;
	        	case 3:
	        		goalData = cursor.getInt(cursor.getColumnIndex("caloriesConsumed"));
	        		goalDataStr = String.valueOf(((int)sGoalCal + goalData) -cal) + " " + context.getString(R.string.calories);
	        		break;
	        	case 4:
	        		goalData = cursor.getInt(cursor.getColumnIndex("totalTimeDuration"));
	        		goalDataStr = Util.getTimeforSec2(context, goalData);
	        		break;
	        	default:
	        		break;
            	}
            }
            cursor.close();
        }
        
        return goalDataStr;
    }
    
    /**
     * Builds the countdown text for the phase that getCurrentType returned, using the same phase
     * boundaries. For a time goal with a 5 min warm-up and a 30 min goal, phase 6 at 1000 s gives
     * getMinTimeforSec(300 + 1800 - 1000 = 1100). Distance and calorie goals in the workout phase
     * show the remaining amount from getGoalStr instead of a time.
     */
    public static String getGoalData(Context context, int currentType, int countTime, int dist, int cal) {
    	int goalType = getGoalType(context);
    	int warmupSec = getWarmup(context) * 60;
    	int cooldownSec = getCoolDown(context) * 60;
    	int goalDataSec = 0;
    	int intervalDuration = 0;
    	int intervalRest = 0;
    	int currentRepeat = 0;
    	String goalData = "";

    		
    	if(goalType == 2) {
    		goalDataSec = getGoalInt(context) * 60;
    	} else if(goalType == 4) {
    		WorkoutGoalData workoutGoalData = getGoalValue(context, goalType);
			intervalDuration = workoutGoalData.getIntervalDuration();
			intervalRest = workoutGoalData.getIntervalRest();
			currentRepeat = workoutGoalData.getIntervalCurrentRepeat();
    	}

		switch(currentType) {
		case 5:
    		goalData = Util.getMinTimeforSec((warmupSec - countTime));
			break;
		case 6:
    		if(goalDataSec > 0 && goalType == 2) {
    			goalData = Util.getMinTimeforSec((warmupSec + goalDataSec) - countTime);
    		} else if(goalType == 4) {
    			goalData = Util.getMinTimeforSec((intervalDuration * currentRepeat) + warmupSec + ((currentRepeat - 1) * intervalRest) - countTime);
    		} else {
    			goalData= getGoalStr(context, dist, cal);
    		}
			break;
		case 7:
    		// The rest of repetition n ends at duration×n + warm-up + rest×n; with the defaults
    		// and n = 1 that is 960 s.
    		goalData = Util.getMinTimeforSec((intervalDuration * currentRepeat) + warmupSec + (currentRepeat * intervalRest) - countTime);
			break;
		case 8:
			if(goalType == 2) {
	    		goalData = Util.getMinTimeforSec((warmupSec + goalDataSec + cooldownSec) - countTime);
			} else if(goalType == 4) {
	    		goalData = Util.getMinTimeforSec((intervalDuration * currentRepeat) + warmupSec + ((currentRepeat - 1) * intervalRest) + cooldownSec - countTime);
			} else if(goalType == 1 || goalType == 3){
				// Distance and calorie goals count the cool-down from sGoalTime, which only
				// getCurrentType sets during the workout part.
				goalData = Util.getMinTimeforSec((sGoalTime + cooldownSec) - countTime);
			}
			break;
		default:
			break;
		}
		return goalData;
    }
    
    /**
     * Stores the goal-announcement stage (0, 10 … 100) in the goal row so isGoalAchieve can step
     * through it. It is written only when the row exists.
     */
    public static void setGoalAlarmProgress(Context context, int goalAlarmProgress) {
		Cursor cursor = context.getContentResolver().query(FitnessDb.WorkoutGoal.CONTENT_URI, null, null, null, null);
		
		LLog.d(TAG, "setGoalAlarmProgress : goalAlarmProgress = " + goalAlarmProgress);
        ContentValues value = new ContentValues();
	    value.put("goalAlarmProgress", goalAlarmProgress);
		
		if (cursor != null) {
			if(cursor.getCount() > 0) {
	            context.getContentResolver().update(FitnessDb.WorkoutGoal.CONTENT_URI, value, 
	            		"rowId=1", null);
			}
			cursor.close();
        }
	}

    public static int getGoalAlarmProgress(Context context) {
		int goalAlarmProgress = 0;

		Cursor cursor = context.getContentResolver().query(FitnessDb.WorkoutGoal.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
        	if (cursor.moveToFirst()) {
        		goalAlarmProgress = cursor.getInt(cursor.getColumnIndex("goalAlarmProgress"));
            }
            cursor.close();
        }
        
		return goalAlarmProgress;
    }

	/**
	 * Writes the default voice settings, overwriting row 1 when any row exists and inserting
	 * otherwise. The default alarm type 12 with value 1 means a time alarm every minute, because
	 * isAlarmSpeak multiplies that value by 60.
	 */
	public static void initVoiceDB(Context context) {
		Cursor cursor = context.getContentResolver().query(FitnessDb.Voice.CONTENT_URI, null, null, null, null);
        ContentValues voiceValue = new ContentValues();
        voiceValue.put("voiceOn", true);
        voiceValue.put("voiceTime", true);
        voiceValue.put("voiceDistance", true);
        voiceValue.put("voiceCalories", true);
        voiceValue.put("voiceHeartRate", true);
        voiceValue.put("voicePace", false);
        voiceValue.put("voiceSpeed", false);
        voiceValue.put("voiceHeartRateZone", false);
        voiceValue.put("voiceStartStop", false);
        voiceValue.put("voiceGoalAlarm", false);
        voiceValue.put("alarmType", 12);
        voiceValue.put("alarmValue", 1);
		if (cursor != null) {
			if(cursor.getCount() > 0) {
	            context.getContentResolver().update(FitnessDb.Voice.CONTENT_URI, voiceValue, "rowId=1", null);
			} else {
				context.getContentResolver().insert(FitnessDb.Voice.CONTENT_URI, voiceValue);
			}
			cursor.close();
        }
	}

    /**
     * voiceType 1 to 10 selects one switch column, and only that column is written, so an insert
     * into an empty table creates a row with just that column set. An unknown type leaves the
     * values empty.
     */
    public static void setVoiceDB(Context context, int voiceType, boolean onOff) {
		Cursor cursor = context.getContentResolver().query(FitnessDb.Voice.CONTENT_URI, null, null, null, null);
        ContentValues voiceValue = new ContentValues();
        switch (voiceType) {
        case 1:
            voiceValue.put("voiceTime", onOff);
			break;
        case 2:
            voiceValue.put("voiceDistance", onOff);
			break;
        case 3:
            voiceValue.put("voiceCalories", onOff);
			break;
        case 4:
            voiceValue.put("voiceSpeed", onOff);
			break;
        case 5:
            voiceValue.put("voicePace", onOff);
			break;
        case 6:
            voiceValue.put("voiceHeartRate", onOff);
			break;
        case 7:
            voiceValue.put("voiceHeartRateZone", onOff);
			break;
        case 8:
            voiceValue.put("voiceStartStop", onOff);
			break;
        case 9:
            voiceValue.put("voiceGoalAlarm", onOff);
			break;
        case 10:
            voiceValue.put("voiceOn", onOff);
			break;
        default:
        	break;
		}

		if (cursor != null) {
			if(cursor.getCount() > 0) {
	            context.getContentResolver().update(FitnessDb.Voice.CONTENT_URI, voiceValue, "rowId=1", null);
			} else {
				context.getContentResolver().insert(FitnessDb.Voice.CONTENT_URI, voiceValue);
			}
			cursor.close();
        }
	}
	
    /**
     * Switches are read back as integers and only 1 counts as on; no row or an unknown type gives
     * false. Type 10 is the master switch that speakInterval and isAlarmSpeak check.
     */
    public static boolean getVoiceDB(Context context, int voiceType) {
    	boolean voiceValue = false;
		Cursor cursor = context.getContentResolver().query(FitnessDb.Voice.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
        	if (cursor.moveToFirst()) {
	            switch (voiceType) {
	            case 1:
	            	if(cursor.getInt(cursor.getColumnIndex("voiceTime")) == 1) {
	            		voiceValue = true;
	            	} else {
	            		voiceValue = false;
	            	}
					break;
	            case 2:
	            	if(cursor.getInt(cursor.getColumnIndex("voiceDistance")) == 1) {
	            		voiceValue = true;
	            	} else {
	            		voiceValue = false;
	            	}
					break;
	            case 3:
	            	if(cursor.getInt(cursor.getColumnIndex("voiceCalories")) == 1) {
	            		voiceValue = true;
	            	} else {
	            		voiceValue = false;
	            	}
					break;
	            case 4:
	            	if(cursor.getInt(cursor.getColumnIndex("voiceSpeed")) == 1) {
	            		voiceValue = true;
	            	} else {
	            		voiceValue = false;
	            	}
					break;
	            case 5:
	            	if(cursor.getInt(cursor.getColumnIndex("voicePace")) == 1) {
	            		voiceValue = true;
	            	} else {
	            		voiceValue = false;
	            	}
					break;
	            case 6:
	            	if(cursor.getInt(cursor.getColumnIndex("voiceHeartRate")) == 1) {
	            		voiceValue = true;
	            	} else {
	            		voiceValue = false;
	            	}
					break;
	            case 7:
	            	if(cursor.getInt(cursor.getColumnIndex("voiceHeartRateZone")) == 1) {
	            		voiceValue = true;
	            	} else {
	            		voiceValue = false;
	            	}
					break;
	            case 8:
	            	if(cursor.getInt(cursor.getColumnIndex("voiceStartStop")) == 1) {
	            		voiceValue = true;
	            	} else {
	            		voiceValue = false;
	            	}
					break;
	            case 9:
	            	if(cursor.getInt(cursor.getColumnIndex("voiceGoalAlarm")) == 1) {
	            		voiceValue = true;
	            	} else {
	            		voiceValue = false;
	            	}
					break;
	            case 10:
	            	if(cursor.getInt(cursor.getColumnIndex("voiceOn")) == 1) {
	            		voiceValue = true;
	            	} else {
	            		voiceValue = false;
	            	}
					break;
	            default:
	            	break;		
	            }
        	}
        	cursor.close();
        }
        return voiceValue;
    }

    public static void setVoiceAlarm(Context context, int alarmType, int alarmValue) {
		Cursor cursor = context.getContentResolver().query(FitnessDb.Voice.CONTENT_URI, null, null, null, null);
        ContentValues voiceValue = new ContentValues();
        voiceValue.put("alarmType", alarmType);
        voiceValue.put("alarmValue", alarmValue);
		if (cursor != null) {
			if(cursor.getCount() > 0) {
	            context.getContentResolver().update(FitnessDb.Voice.CONTENT_URI, voiceValue, "rowId=1", null);
			} else {
				context.getContentResolver().insert(FitnessDb.Voice.CONTENT_URI, voiceValue);
			}
			cursor.close();
        }
	}

    /**
     * The selector 14 reads alarmType and 15 reads alarmValue; any other selector, or an empty
     * table, gives 0.
     */
    public static int getVoiceAlarm(Context context, int alarmColumn) {
		int alarmValue = 0;
		
		Cursor cursor = context.getContentResolver().query(FitnessDb.Voice.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
        	if (cursor.moveToFirst()) {
	            switch (alarmColumn) {
	            case 14:
	            	alarmValue = cursor.getInt(cursor.getColumnIndex("alarmType"));
					break;
	            case 15:
	            	alarmValue = cursor.getInt(cursor.getColumnIndex("alarmValue"));
					break;
	            default:
	            	break;		
	            }
        	}
        	cursor.close();
        }
        return alarmValue;
    }

    public static void setVoiceVolume(Context context, int voiceValue) {
		Cursor cursor = context.getContentResolver().query(FitnessDb.Voice.CONTENT_URI, null, null, null, null);
        ContentValues voiceAlarmVolValue = new ContentValues();
        voiceAlarmVolValue.put("volumeValue", voiceValue);
		if (cursor != null) {
			if(cursor.getCount() > 0) {
	            context.getContentResolver().update(FitnessDb.Voice.CONTENT_URI, voiceAlarmVolValue, "rowId=1", null);
			} else {
				context.getContentResolver().insert(FitnessDb.Voice.CONTENT_URI, voiceAlarmVolValue);
			}
			cursor.close();
        }
	}

	/**
	 * Fills in defaults only when the voice table is empty, unlike initVoiceDB, which also
	 * overwrites an existing row.
	 */
	public static void initVoiceSetting(Context context) {
		Cursor cursor = context.getContentResolver().query(FitnessDb.Voice.CONTENT_URI, null, null, null, null);
		if (cursor != null) {
			if(cursor.getCount() <= 0) {
				initVoiceDB(context);
			}
			cursor.close();
        }
	}
	
	/**
	 * Call before a workout's first speakInterval so that the first phase is always announced.
	 */
	public static void initInterval() {
		sBeforeInterval = -1;
	}
	
	/**
	 * Builds the spoken text for entering a new phase. It returns null when voice is off or the
	 * phase equals the one last announced; otherwise it returns a comma-led sentence, which is
	 * empty for codes without text. The announced phase is remembered except for finish (9), so
	 * repeated calls with 9 keep building the finish text.
	 */
	public static String speakInterval(Context context, int currentType) {
		String sentence = null;
    	int lang = TtsType.getLangSetting(context);
		String ttsText = "";
        
        if(getVoiceDB(context, 10) == false) {
        	return sentence;
        }

		if(sBeforeInterval != currentType) {
			switch (currentType) {
			case 5:
				ttsText += "," + context.getString(TtsType.TTS_RES[lang][27]); 
				break;
			case 6:
				// Entering the workout phase adds one extra phrase, index 28 after warm-up or
				// index 32 after rest, before the workout phrase.
				if(sBeforeInterval == 5) {
					ttsText += "," + context.getString(TtsType.TTS_RES[lang][28]);
				} else if (sBeforeInterval == 7){
					ttsText += "," + context.getString(TtsType.TTS_RES[lang][32]);
				}
				ttsText += "," + context.getString(TtsType.TTS_RES[lang][29]);
				break;
			case 7:
				ttsText += "," + context.getString(TtsType.TTS_RES[lang][30]);
				ttsText += "," + context.getString(TtsType.TTS_RES[lang][31]); 
				break;
			case 8:
		    	// The defaults of 1 and 0 keep the counts unequal when no settings row exists.
		    	// Equal counts mean the last repetition has been reached, which selects a
		    	// different lead phrase.
		    	int totalRepeat = 1;
		    	int currentRepeat = 0;

	    		Cursor cursor = context.getContentResolver().query(FitnessDb.WorkoutGoal.CONTENT_URI, null, null, null, null);
	            if (cursor != null) {
	            	if (cursor.moveToFirst()) {
	    			totalRepeat = cursor.getInt(cursor.getColumnIndex("intervalRepeat"));
	    			currentRepeat = cursor.getInt(cursor.getColumnIndex("intervalCurrentRepeat"));
	            	}
	            	cursor.close();
	            }
	    		
	    		if(totalRepeat == currentRepeat) {
	    			ttsText += "," + context.getString(TtsType.TTS_RES[lang][30]);
	    		} else {
					ttsText += "," + context.getString(TtsType.TTS_RES[lang][32]);
				}

				ttsText += "," + context.getString(TtsType.TTS_RES[lang][33]);
				break;
			case 9:
				if (sBeforeInterval == 7){
					ttsText += "," + context.getString(TtsType.TTS_RES[lang][32]);
				} else if (sBeforeInterval == 8){
					ttsText += "," + context.getString(TtsType.TTS_RES[lang][34]);
				}
				break;
			default:
				break;
			}

			if(currentType != 9) {
				sBeforeInterval = currentType;
			}

			sentence = ttsText;
		}
		
		return sentence;
	}
    
	/**
	 * Decides whether a progress announcement is due now and returns true when the caller should
	 * speak. It returns false at once when voice is off or DEV_DEVICE_MERCURY is not connected.
	 * For mile profiles distance is first converted to miles; then getCurrentType updates the
	 * phase before the alarm type (11 goal progress, 12 time, 13 distance) is handled.
	 */
	public static boolean isAlarmSpeak(Context context, DevFramework devMgr, double countTime, double distance, double cal){
		boolean isMile = false;
		boolean isAlarm = false;
		
		if(getVoiceDB(context, 10) == false) {
			return isAlarm;
		}
		if(MinervaUtils.isConnect(context, BleSdkUtils.DEV_DEVICE_MERCURY) == true) {
			int alarmValue = 0;
			int currentType;
			if( Util.getProfileUnit(context) == 2) {
				isMile = true;
			}

			if(isMile){
				distance = Util.convertMeterWithPound(Util.WMType.LENGTH_KM, Util.WMType.LENGTH_MILE, distance, 6);
			}
			
			currentType = getCurrentType(context, distance, (int)countTime, cal); 
			int alarmType = getVoiceAlarm(context, 14);
			int goalType = getGoalType(context);

			// Interval goals without the band connected take a separate path. The only timed alarm
			// is the midpoint of the current repetition; at every other second the phase-change
			// text is spoken straight away through devMgr.
			if(MinervaUtils.isConnect(context, BleSdkUtils.DEV_DEVICE_BAND) == false
					&& goalType == 4) {
				WorkoutGoalData workoutGoalData = getGoalValue(context, goalType);
				int intervalWarmUp = workoutGoalData.getIntervalWarmUp() * 60;
				int intervalDuration = workoutGoalData.getIntervalDuration();
				int intervalRest =  workoutGoalData.getIntervalRest();
				int intervalRepeat =  workoutGoalData.getIntervalRepeat();
				int currentRepeat =  workoutGoalData.getIntervalCurrentRepeat();
				
				// Gives the midpoint of repetition n. With a 600 s warm-up and 180 s work and
				// rest, n = 1 gives 90 + 600 = 690, and n = 2 gives 180 + 600 + 90 + 180 = 1050,
				// halfway through the 960–1140 workout. Integer division rounds odd durations
				// down.
				int middleTime = (intervalDuration * currentRepeat / 2) + intervalWarmUp
						+ ((intervalDuration / 2) * (currentRepeat - 1)) + (intervalRest * (currentRepeat - 1));
				
				// The midpoint must equal the truncated time exactly, so the alarm can fire on
				// that one second only, and only for work periods of at least a minute.
				if(intervalDuration >= 60 && middleTime == (int)countTime) {
					isAlarm = true;
				} else{
					String intervalText = speakInterval(context, currentType);
					// speakInterval returns null when the phase has not changed, and that value is
					// passed to speak as it is.
					devMgr.getSvcInst().speak(intervalText, 0);
				}

				return isAlarm;
			} else {
				// Type 12 stores minutes, which are converted to seconds; type 13 stores distance
				// units, which are used as they are.
				if(alarmType == 12) {
					alarmValue = getVoiceAlarm(context, 15) * 60;
				} else if(alarmType == 13) {
					alarmValue = getVoiceAlarm(context, 15);
				} else if(alarmType == 11) {
					// For goal-progress alarms without the band, only the workout phase counts.
					// Time, distance and calories are measured from its start by removing the
					// warm-up time and the warm-up snapshots.
					if(MinervaUtils.isConnect(context, BleSdkUtils.DEV_DEVICE_BAND) == false) {
						if(currentType != 6) {
							return isAlarm;
						} else {
							int warmUpTime = getWarmup(context) * 60; 
							countTime -= warmUpTime;
							distance -= sGoalDist;
							cal -= sGoalCal;
						}
					}
				}
				
				switch (alarmType) {
				case 11:
					isAlarm = isGoalAlarm(context, distance, countTime, cal);
					break;
				case 12: 
					// Fires on each whole multiple of the interval: with alarmValue 60, at 60, 120
					// and 180 seconds, but never at 0.
					if((countTime != 0) && (countTime %  alarmValue == 0)) {
						setGoalAchieveText(context, distance, countTime, cal);
						isAlarm = true;
					}
					break;
				case 13: 
					if(isMile){
						double alarmDoubleValue = Util.convertMeterWithPound(Util.WMType.LENGTH_KM, Util.WMType.LENGTH_MILE, alarmValue, 6);
						// In miles the step is converted from the stored kilometre value. The
						// alarm fires once the distance has passed the last alarm distance by more
						// than one step.
						if(((int) distance != 0) && ((distance - alarmDoubleValue) - beforeDistance) > 0) {
							setGoalAchieveText(context, distance, countTime, cal);
							isAlarm = true;
							beforeDistance = distance;
						}
					}else{
						// In kilometres it fires when the whole distance reaches a new multiple of
						// the step: with step 2, at 2 and 4 but not at 3. beforeDistance stops a
						// second alarm within the same whole unit.
						if(((int) distance != 0) &&
								((int)distance != (int) beforeDistance) &&
								((int) distance % alarmValue == 0)) {
							setGoalAchieveText(context, distance, countTime, cal);
							isAlarm = true;
							beforeDistance = (int)distance;
						}
					}
					break;
				default:
					break;
				}
				
				// At finish, the time and distance alarms update the stored goal stage for the
				// final figures but report no alarm.
				if(alarmType == 12 
						|| alarmType == 13) {
					if(currentType == 9) {
						setGoalAchieveText(context, distance, countTime, cal);
						isAlarm = false;
					}
				}
			}
		}
		
		return isAlarm;
	}
    
    
    /**
     * For no goal, an alarm fires each time the whole kilometre count grows, or on any growth in
     * mile mode, and beforeDistance moves up to the new value. For goal types 1 to 3 the progress
     * percent is computed and handed to isGoalAchieve: 2.6 of a 5 km goal gives (int)52.0 = 52.
     * Interval goals never fire here.
     */
    public static boolean isGoalAlarm(Context context, double distance, double time, double cal) {
		boolean goalAlarm = false;
		boolean isMile = false;
        int voiceGuideGoalAchievePercent;
		int goalType = getGoalType(context);

		switch(goalType) {
    	case 0:
    		if( Util.getProfileUnit(context) == 2) {
    			isMile = true;
    		}
    		if(isMile){
    			if(((int)distance != 0) && distance > beforeDistance){
    				goalAlarm = true;
    				beforeDistance = distance;
    			}
    		}else{
    			if(((int)distance != 0) && (int) distance > (int) beforeDistance){
    				goalAlarm = true;
    				beforeDistance = (int) distance;
    			}
    		}
    		break;
    	case 1:
    		voiceGuideGoalAchievePercent = (int) ((distance / getGoalInt(context)) * 100);
    		goalAlarm = isGoalAchieve(context, voiceGuideGoalAchievePercent);
    		break;
    	case 2:
    		// The time goal is stored in minutes, so it is converted to seconds before dividing.
    		voiceGuideGoalAchievePercent = (int) ((time / (getGoalInt(context) * 60)) * 100);
    		goalAlarm = isGoalAchieve(context, voiceGuideGoalAchievePercent);
    		break;
    	case 3:
    		voiceGuideGoalAchievePercent = (int) ((cal / getGoalInt(context)) * 100);
    		goalAlarm = isGoalAchieve(context, voiceGuideGoalAchievePercent);
    		break;
    	case 4:
    		break;
		default:
			break;
		}

		return goalAlarm;
    }
    
	/**
	 * Computes the same percentages as isGoalAlarm, but records the reached stage directly through
	 * setGoalAchieve instead of stepping.
	 */
	private static void setGoalAchieveText(Context context, double distance, double time, double cal) {
        int voiceGuideGoalAchievePercent;
		int goalType = getGoalType(context);

		switch(goalType) {
    	case 1:
    		voiceGuideGoalAchievePercent = (int) ((distance / getGoalInt(context)) * 100);
    		setGoalAchieve(context, voiceGuideGoalAchievePercent);
    		break;
    	case 2:
    		voiceGuideGoalAchievePercent = (int) ((time / (getGoalInt(context) * 60)) * 100);
    		setGoalAchieve(context, voiceGuideGoalAchievePercent);
    		break;
    	case 3:
    		voiceGuideGoalAchievePercent = (int) ((cal / getGoalInt(context)) * 100);
    		setGoalAchieve(context, voiceGuideGoalAchievePercent);
    		break;
    	case 4:
    		break;
		default:
			break;
		}
    }

    /**
     * Steps through 0, 10, 30, 50, 70, 80, 90, 95 and 100 one stage per call. If the stored stage
     * is 0 and the percent is already 60, this call stores 10 and returns true, the next stores
     * 30, and the one after stores 50. At 100 it keeps returning true while the percent stays at
     * 100 or more; a stored value that is not on the ladder gives false.
     */
    public static boolean isGoalAchieve(Context context, int voiceGuideGoalAchievePercent) {
		boolean goalAchieve = false;
		
		int goalAlarmProgress = getGoalAlarmProgress(context);
		switch (goalAlarmProgress) {
		case 0:
			if(voiceGuideGoalAchievePercent >= 10) {
				setGoalAlarmProgress(context, 10);
				goalAchieve = true;
			}
			break;
		case 10:
			if(voiceGuideGoalAchievePercent >= 30) {
				setGoalAlarmProgress(context, 30);
				goalAchieve = true;
			}
			break;
		case 30:
			if(voiceGuideGoalAchievePercent >= 50) {
				setGoalAlarmProgress(context, 50);
				goalAchieve = true;
			}
			break;
		case 50:
			if(voiceGuideGoalAchievePercent >= 70) {
				setGoalAlarmProgress(context, 70);
				goalAchieve = true;
			}
			break;
		case 70:
			if(voiceGuideGoalAchievePercent >= 80) {
				setGoalAlarmProgress(context, 80);
				goalAchieve = true;
			}
			break;
		case 80:
			if(voiceGuideGoalAchievePercent >= 90) {
				setGoalAlarmProgress(context, 90);
				goalAchieve = true;
			}
			break;
		case 90:
			if(voiceGuideGoalAchievePercent >= 95) {
				setGoalAlarmProgress(context, 95);
				goalAchieve = true;
			}
			break;
		case 95:
			if(voiceGuideGoalAchievePercent >= 100) {
				setGoalAlarmProgress(context, 100);
				goalAchieve = true;
			}
			break;
		case 100:
			if(voiceGuideGoalAchievePercent >= 100) {
				goalAchieve = true;
			}
			break;
		default:
			break;
		}
		
		return goalAchieve;
	}
	
	/**
	 * Jumps straight to the highest stage reached, and can also lower it: 72 stores 70 and 5
	 * stores 0.
	 */
	public static void setGoalAchieve(Context context, int voiceGuideGoalAchievePercent) {
		LLog.d(TAG, "setGoalAchieve : voiceGuideGoalAchievePercent = " + voiceGuideGoalAchievePercent);
		
		if(voiceGuideGoalAchievePercent >= 100) {
			setGoalAlarmProgress(context, 100);
		} else if(voiceGuideGoalAchievePercent >= 95) {
			setGoalAlarmProgress(context, 95);
		} else if(voiceGuideGoalAchievePercent >= 90) {
			setGoalAlarmProgress(context, 90);
		} else if(voiceGuideGoalAchievePercent >= 80) {
			setGoalAlarmProgress(context, 80);
		} else if(voiceGuideGoalAchievePercent >= 70) {
			setGoalAlarmProgress(context, 70);
		} else if(voiceGuideGoalAchievePercent >= 50) {
			setGoalAlarmProgress(context, 50);
		} else if(voiceGuideGoalAchievePercent >= 30) {
			setGoalAlarmProgress(context, 30);
		} else if(voiceGuideGoalAchievePercent >= 10) {
			setGoalAlarmProgress(context, 10);
		} else {
			setGoalAlarmProgress(context, 0);
		}
	}
	
	/**
	 * With the band connected, a goal-progress alarm (type 11) is switched to a time alarm every
	 * minute (type 12, value 1).
	 */
	public static void checkVoiceGuideAlarm(Context context) {
    	if(MinervaUtils.isConnect(context, BleSdkUtils.DEV_DEVICE_BAND) == true) {
			int type = getVoiceAlarm(context, 14);
			int value = getVoiceAlarm(context, 15);
			if (type == 11) {
				type = 12;
				value = 1;

				WorkoutUtil.setVoiceAlarm(context, type, value);
			}
		}
    }

	/**
	 * Holds the last goal stage that speak announced (key 61), so each of its stages is spoken
	 * only once.
	 */
	public static void setLastGoalAchievePercent(Context context, int lastGoalAchievePercent) {
		UserSharedPref.setInt(context, 61, lastGoalAchievePercent);
	}

	public static int getLastGoalAchievePercent(Context context) {
		int lastGoalAchievePercent = UserSharedPref.getInt(context, 61);
		
		return lastGoalAchievePercent;
	}

	/**
	 * Joins the enabled voice items into one comma-separated sentence in a fixed order: time,
	 * distance, calories, speed, pace, heart rate, zone, goal stage. For mile profiles distance,
	 * speed and pace are converted before formatting.
	 */
	public static String speak(Context context, int countTime, double distance, double cal, double pace, double speed, Integer bpm) {
    	int lang = TtsType.getLangSetting(context);
		boolean isMile = false;
        String ttsText = "";
        
		if( Util.getProfileUnit(context) == 2) {
			isMile = true;
		}
		
		if(isMile){
			distance = Util.convertMeterWithPound(Util.WMType.LENGTH_KM, Util.WMType.LENGTH_MILE, distance, 6);
			speed = Util.convertMeterWithPound(Util.WMType.SPEED_KM_PER_H, Util.WMType.SPEED_MILE_PER_H, speed, 1);
			pace = Util.convertMeterWithPound(Util.WMType.TIME_MIN_PER_KM, Util.WMType.TIME_MIN_PER_MILE, pace, 1);
		}

		if(getVoiceDB(context, 1) == true) {
			// Splits the seconds into parts and leaves out zero parts: 3725 s gives 1 hour, 2 min
			// and 5 s.
			int hour = countTime / 3600;
			int min = (countTime % 3600) / 60;
			int sec = countTime % 60;
			String hourStr = "";
			String minStr = "";
			String secStr = "";

			if(hour > 0) {
				hourStr = hour + context.getString(TtsType.TTS_RES[lang][3]); //hour
			}

			if(min > 0) {
				minStr = min + context.getString(TtsType.TTS_RES[lang][4]); //min
			}

			if(sec > 0) {
				secStr = sec + context.getString(TtsType.TTS_RES[lang][5]); //seconds
			}
			
			// The time item has no leading comma, so when time is off the sentence starts with a
			// comma.
			ttsText += context.getString(TtsType.TTS_RES[lang][2], hourStr + minStr + secStr);
		}

		if(getVoiceDB(context, 2) == true) {
	        String distanceStr = Util.convertDoubleTwoPoint(distance);
	        // A whole value is spoken without decimals, so 3.0 becomes "3"; other values use
	        // convertDoubleTwoPoint.
	        if((int) distance == distance) {
	        	distanceStr = Integer.toString((int)distance);
	        }
	        
	        ttsText += ("," + context.getString(TtsType.TTS_RES[lang][isMile?10:9],distanceStr));
		}

		if(getVoiceDB(context, 3) == true) {
			ttsText += ("," + context.getString(TtsType.TTS_RES[lang][6], (int)cal));
		}
		
		if(getVoiceDB(context, 4) == true) {
	        String speedStr;
	        
	        // Uses one decimal below 1000, none from 1000 up, and none at all for whole numbers.
	        if (speed < 1000.0) {
	        	speedStr =  String.format("%.1f", speed);
	        } else {
	        	speedStr =  String.format("%.0f", speed);
	        }

	        if((int) speed == speed) {
	        	speedStr = Integer.toString((int)speed);
	        }

			ttsText += ("," + context.getString(TtsType.TTS_RES[lang][isMile?12:11],speedStr));
		}
		
		if(getVoiceDB(context, 5) == true) {
	        String paceStr;

	        if (pace < 1000.0) {
	        	paceStr =  String.format("%.1f", pace);
	        } else {
	        	paceStr =  String.format("%.0f", pace);
	        }

	        if((int) pace == pace) {
	        	paceStr = Integer.toString((int)pace);
	        }

			ttsText += ("," + context.getString(TtsType.TTS_RES[lang][isMile?8:7],paceStr)) ;
		}
		
		if(getVoiceDB(context, 6) == true) {
			ttsText += ("," + context.getString(TtsType.TTS_RES[lang][13],bpm)); //bpm
		}
        
		if(getVoiceDB(context, 7) == true) {
			// The zone is worked out from the bpm argument, the same value the heart-rate item
			// speaks.
			int hrZone = WorkoutUtil.getHRZone(context, bpm);
			
			switch (hrZone) {
			case 0:
				ttsText += ("," + context.getString(TtsType.TTS_RES[lang][18])); // gray zone
				break;
			case 1:
				ttsText += ("," + context.getString(TtsType.TTS_RES[lang][19])); // blue zone
				break;
			case 2:
				ttsText += ("," + context.getString(TtsType.TTS_RES[lang][20])); // green zone
				break;
			case 3:
				ttsText += ("," + context.getString(TtsType.TTS_RES[lang][21])); // yellow zone
				break;
			case 4:
				ttsText += ("," + context.getString(TtsType.TTS_RES[lang][22])); // red zone
				break;
			default:
				break;
			}
		}

		// Only stages 50, 90, 95 and 100 are announced, each once, by comparing against the last
		// spoken stage.
		if(getVoiceDB(context, 9) == true) {
			int goalAlarmProgress = getGoalAlarmProgress(context);
			int lastGoalAlarmPercent = getLastGoalAchievePercent(context);
			switch(goalAlarmProgress) {
			case 50:
				if(lastGoalAlarmPercent != 50) {
					ttsText += ("," + context.getString(TtsType.TTS_RES[lang][23]));
					setLastGoalAchievePercent(context, 50);
				}
				break;
			case 90:
				if(lastGoalAlarmPercent != 90) {
					ttsText += ("," + context.getString(TtsType.TTS_RES[lang][24]));
					setLastGoalAchievePercent(context, 90);
				}
				break;
			case 95:
				if(lastGoalAlarmPercent != 95) {
					ttsText += ("," + context.getString(TtsType.TTS_RES[lang][25]));
					setLastGoalAchievePercent(context, 95);
				}
				break;
			case 100:
				if(lastGoalAlarmPercent != 100) {
					ttsText += ("," + context.getString(TtsType.TTS_RES[lang][26]));
					setLastGoalAchievePercent(context, 100);
				}
				break;
			}
		}
        
		return ttsText;
	}

	/**
	 * Returns an empty string for a zero or negative average; otherwise the bpm item followed by
	 * the zone item, as in speak.
	 */
	public static String speakBpmZone(Context context, int avgbpm) {
        String ttsText = "";
    	int lang = TtsType.getLangSetting(context);
		if(avgbpm > 0) {
			int hrZone = WorkoutUtil.getHRZone(context, avgbpm);
			
			ttsText += context.getString(TtsType.TTS_RES[lang][13],avgbpm); //bpm
			switch (hrZone) {
			case 0:
				ttsText += ("," + context.getString(TtsType.TTS_RES[lang][18])); // gray zone
				break;
			case 1:
				ttsText += ("," + context.getString(TtsType.TTS_RES[lang][19])); // blue zone
				break;
			case 2:
				ttsText += ("," + context.getString(TtsType.TTS_RES[lang][20])); // green zone
				break;
			case 3:
				ttsText += ("," + context.getString(TtsType.TTS_RES[lang][21])); // yellow zone
				break;
			case 4:
				ttsText += ("," + context.getString(TtsType.TTS_RES[lang][22])); // red zone
				break;
			default:
				break;
			}
		}
		
		return ttsText;
	}

	/**
	 * Maps a heart rate onto a 0 to 100 scale with 20 points per zone, interpolating inside the
	 * zone bounds from HeartRateUtil.getTargetBitPerMinute(maxBeat). For a green zone of 130–148,
	 * 139 bpm gives (9/18)×20 + 40 = 50. Below the gray minimum the result is 0, and above the red
	 * minimum it is capped at 100.
	 */
	public static int getHRZonePercentage(Context context, int heartRate) {
		float percentage = 0.0f;
		Integer maxBeat;
		
		ContentResolver resolver = context.getContentResolver();
		// Uses the same age estimate as getMaxHR, replaced by the newest HeartRate row's max beat
		// when such a row exists.
		maxBeat = (int) (192 - 0.007 * HeartRateUtil.getUserAge(context) * HeartRateUtil.getUserAge(context));
		
        Cursor cursor = resolver.query(FitnessDb.HeartRate.CONTENT_URI, null, null, null, "ROWID DESC LIMIT 1");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                HeartRateCursorData data = new HeartRateCursorData(cursor);
                data.loadData(0);
                maxBeat = data.getMaxBeat();
            }
            cursor.close();
        }
		
		Integer[] bpm = HeartRateUtil.getTargetBitPerMinute(maxBeat);
		float grayZoneMin = bpm[0].intValue();
		float grayZoneMax = bpm[1].intValue();
		float blueZoneMin = bpm[1].intValue();
		float blueZoneMax = bpm[2].intValue();
		float greenZoneMin = bpm[2].intValue();
		float greenZoneMax = bpm[3].intValue();
		float yellowZoneMin = bpm[3].intValue();
		float yellowZoneMax = bpm[4].intValue();
		float redZoneMin = bpm[4].intValue();
		float redZoneMax = bpm[5].intValue();

		// Zones share their boundaries, so testing from red downwards puts a boundary value into
		// the higher zone.
		if(heartRate >= redZoneMin) {
			// A zone of zero width gives that zone's top score instead of dividing by zero.
			if((redZoneMax - redZoneMin) == 0) {
				percentage = 100.0f;
			} else {
				percentage = ((((heartRate - redZoneMin) / (redZoneMax - redZoneMin)) * 100 / 100) * 20) + 80;
			}

			if(percentage > 100) {
				percentage = 100.0f;
			}
		} else if(heartRate >= yellowZoneMin && heartRate <= yellowZoneMax){
			if((yellowZoneMax - yellowZoneMin) == 0) {
				percentage = 80.0f;
			} else {
				percentage = ((((heartRate - yellowZoneMin) / (yellowZoneMax - yellowZoneMin)) * 100 / 100) * 20) + 60;
			}
		} else if(heartRate >= greenZoneMin && heartRate <= greenZoneMax){
			if((greenZoneMax - greenZoneMin) == 0) {
				percentage = 60.0f;
			} else {
				percentage = ((((heartRate - greenZoneMin) / (greenZoneMax - greenZoneMin)) * 100 / 100) * 20) + 40;
			}
		} else if(heartRate >= blueZoneMin && heartRate <= blueZoneMax){
			if((blueZoneMax - blueZoneMin) == 0) {
				percentage = 40.0f;
			} else {
				percentage = ((((heartRate - blueZoneMin) / (blueZoneMax - blueZoneMin)) * 100 / 100) * 20) + 20;
			}
		} else if(heartRate >= grayZoneMin && heartRate <= grayZoneMax){
			if((grayZoneMax - grayZoneMin) == 0) {
				percentage = 20.0f;
			} else {
				percentage = ((((heartRate - grayZoneMin) / (grayZoneMax - grayZoneMin)) * 100 / 100) * 20);
			}
		}
		
		// Rounds to the nearest whole percent.
		return (int) (percentage+0.5);
	}

    /**
     * Turns a 0 to 100 percentage, such as getHRZonePercentage's, into a zone label: zone5 is the
     * lowest band and zone1 the highest. An average of 0 selects zone0 whatever the percentage.
     */
    public static int getBpmZone(int avgHeartRate, int avgHeartRateZone) {
	    int bpmZoneResId;

	    if (avgHeartRate == 0 ) {
	        bpmZoneResId = R.string.workout_hr_zone0;
	    } else if (avgHeartRateZone < 20 ) {
	        bpmZoneResId = R.string.workout_hr_zone5;
	    } else if (avgHeartRateZone >= 20 && avgHeartRateZone < 40){
	        bpmZoneResId = R.string.workout_hr_zone4;
	    } else if (avgHeartRateZone >= 40 && avgHeartRateZone < 60){
	        bpmZoneResId = R.string.workout_hr_zone3;
	    } else if (avgHeartRateZone >= 60 && avgHeartRateZone < 80){
	        bpmZoneResId = R.string.workout_hr_zone2;
	    } else {
	        bpmZoneResId = R.string.workout_hr_zone1;
	    }

	    return bpmZoneResId;
	}
	
	/**
	 * Takes getHRZone's index instead: -1 gives zone0, 0 to 4 give zone5 down to zone1, and
	 * anything else gives an empty string.
	 */
	public static String getBpmZoneStr(Context context, int bpmZone) {
		String zoneText = "";
		switch(bpmZone) {
			case -1:
				zoneText = context.getString(R.string.workout_hr_zone0);
				break;
			case 0:
				zoneText = context.getString(R.string.workout_hr_zone5);
				break;
			case 1:
				zoneText = context.getString(R.string.workout_hr_zone4);
				break;
			case 2:
				zoneText = context.getString(R.string.workout_hr_zone3);
				break;
			case 3:
				zoneText = context.getString(R.string.workout_hr_zone2);
				break;
			case 4:
				zoneText = context.getString(R.string.workout_hr_zone1);
				break;
		}
		return zoneText;
	}

	/**
	 * Matches by substring in the order gray, blue, green, yellow, red, so the first colour name
	 * found wins; no match gives zone0.
	 */
	public static int getBpmZoneStrId(String bpmZone) {
		int resId;
		if(bpmZone.contains("gray")) {
			resId = R.string.workout_hr_zone5;
		} else if(bpmZone.contains("blue")) {
			resId = R.string.workout_hr_zone4;
		} else if(bpmZone.contains("green")) {
			resId = R.string.workout_hr_zone3;
		} else if(bpmZone.contains("yellow")) {
			resId = R.string.workout_hr_zone2;
		} else if(bpmZone.contains("red")) {
			resId = R.string.workout_hr_zone1;
		} else {
			resId = R.string.workout_hr_zone0;
		}
		return resId;
	}

    /**
     * Returns the last matching workout row as BandWorkoutData. With a real rowId the row must
     * also have mfpSync or rkpSync equal to 1. When nothing matches, every field keeps its
     * default.
     */
    public static BandWorkoutData getWorkoutData(Context context, int rowId) {
    	BandWorkoutData workout = new BandWorkoutData();

    	Cursor cursor;
    	if(rowId == -1) {
    		cursor = context.getContentResolver().query(FitnessDb.Workout.CONTENT_URI, null, null, null, null);
    	} else {
    		 cursor = context.getContentResolver().query(FitnessDb.Workout.CONTENT_URI, null, 
    				 "(mfpSync=? OR rkpSync=?) AND ROWID=?",
    				 new String[]{Integer.toString(1), Integer.toString(1), Integer.toString(rowId)}, null);
    	}
		if (cursor != null) {
            if (cursor.moveToLast()) {
            	int deviceType = cursor.getInt(cursor.getColumnIndex("deviceType"));
        		int workoutType = cursor.getInt(cursor.getColumnIndex("workoutType"));
        		String startTime = cursor.getString(cursor.getColumnIndex("startDateTime"));
        		Double distance = cursor.getDouble(cursor.getColumnIndex("distance"));
        		int duration = cursor.getInt(cursor.getColumnIndex("duration"));
        		Double calories = cursor.getDouble(cursor.getColumnIndex("calories"));
        		int avgHeartRate = cursor.getInt(cursor.getColumnIndex("avgHeartRate"));
        		int maxHeartRate = cursor.getInt(cursor.getColumnIndex("maxHeartRate"));
        		
        		workout.workoutType = workoutType;
        		workout.deviceType = deviceType;
        		workout.startTime = startTime;
        		workout.distance = distance;
        		workout.duration = duration;
        		workout.calories = calories;
        		workout.avgHeartRate = avgHeartRate;
        		workout.maxHeartRate = maxHeartRate;
            }
        	cursor.close();
        }
		
        return workout;
    }

    public static BandWorkoutData getWorkoutData(Context context) {
        int rowId = -1; // -1 queries the whole table
		return getWorkoutData(context, rowId);
    }

	/**
	 * Fills in the same way as getWorkoutData, from the AMData table, under the same rowId rule.
	 */
	public static BandAMData getAmdata(Context context, int rowId) {
		BandAMData amData = new BandAMData();

        Cursor cursor;
        
    	if(rowId == -1) {
    		cursor = context.getContentResolver().query(FitnessDb.AMData.CONTENT_URI, null, null, null, null);
    	} else {
    		 cursor = context.getContentResolver().query(FitnessDb.AMData.CONTENT_URI, null, 
    				 "(mfpSync=? OR rkpSync=?) AND ROWID=?",
    				 new String[]{Integer.toString(1), Integer.toString(1), Integer.toString(rowId)}, null);
    	}
       
		if (cursor != null) {
			if (cursor.moveToLast()) {
				String startTime = cursor.getString(cursor.getColumnIndex("startTime"));
				String endTime = cursor.getString(cursor.getColumnIndex("endTime"));
				Double distance = cursor.getDouble(cursor.getColumnIndex("distance"));
				int calories = cursor.getInt(cursor.getColumnIndex("calories"));
				
				amData.startTime = startTime;
				amData.endTime = endTime;
				amData.distance = distance;
				amData.calories = calories;
			}
			cursor.close();
		}

		return amData;
	}

	public static BandAMData getAmdata(Context context) {
		int rowId = -1;
		return getAmdata(context, rowId);
	}

	public static int getDistanceCount(Context context){
		int distanceCount = KM_COUNT;
		
		if( Util.getProfileUnit(context) == 2){
			distanceCount = MILE_COUNT;
		}
		
		return distanceCount;
	}

	/**
	 * Speed bands in km/h: below 5, 5 to 7, 7 to 9, and 9 or more give 1 to 4, so 10 km/h gives 4.
	 */
	public static int getColorIndexBand(double avgSpeed) {
		int colorIndex = 0;

		if (avgSpeed < 5) {
			colorIndex = 1; 
		} else if(avgSpeed < 7) {
			colorIndex = 2;
		} else if(avgSpeed < 9) {
			colorIndex = 3;
		} else {
			colorIndex = 4;
		}
		
		return colorIndex;
	}

	/**
	 * Gives HRM colour indices 10, 6, 7, 8 and 9 for the 20-point bands of the percentage scale.
	 */
	public static int getColorIndexHRM(int avgHeartRateZone) {
		int colorIndex;  

        if (avgHeartRateZone < 20) {
        	colorIndex = 10;
        } else if (avgHeartRateZone < 40) {
        	colorIndex = 6;
        } else if (avgHeartRateZone < 60) {
        	colorIndex = 7;
        } else if (avgHeartRateZone < 80) {
        	colorIndex = 8;
        } else {
        	colorIndex = 9;
        }
        
        return colorIndex;
    }
	
	/**
	 * Resolves colour indices from both the speed and the HRM scheme to RGB. Index 5 and unknown
	 * values fall back to the same grey as index 10.
	 */
	public static int getMapColor(int colorIndex) {
		int color;  

        switch (colorIndex) {
            case 1:
            	color = Color.rgb(188, 245, 78);
                break;
            case 2:
            	color = Color.rgb(245, 239, 78);
                break;
            case 3:
            	color = Color.rgb(248, 186, 78);
                break;
            case 4:
            	color = Color.rgb(252, 144, 78);
                break;
            case 6:
            	color = Color.rgb(98, 159, 205);
                break;
            case 7:
            	color = Color.rgb(151, 199, 60);
                break;
            case 8:
            	color = Color.rgb(234, 203, 57);
                break;
            case 9:
            	color = Color.rgb(218, 91, 127);
                break;
            case 10:
            	color = Color.rgb(125, 125, 125);
                break;
            default:
            	color = Color.rgb(125, 125, 125);
            	break;
        }
		
		return color;
	}
}
