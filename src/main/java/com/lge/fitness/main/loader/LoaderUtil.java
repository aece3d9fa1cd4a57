/*
 * Builds SQL selections over the Workout and AMData tables for a window of a given number of
 * hours, and sums what they return. Each cursor method writes one selection that first matches
 * rows lying wholly inside the window. Through UNION ALL it then appends a second SELECT that
 * scales rows crossing a window edge by their seconds inside it. AM calories are held at a
 * thousand times the workout scale, and the sum helpers convert between the two. getDailyGoal and
 * getRegistTime read single values from other tables.
 */
package com.lge.fitness.main.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.lge.ble.bluetooth.BleSdkUtils;
import com.lge.fitness.data.AMData;
import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.minerva.MinervaUtils;
import com.lge.fitness.util.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LoaderUtil {
	/**
	 * AMDATA_ALL adds no type filter; any other value is matched against the AMData type column as
	 * given.
	 */
	public static final int AMDATA_ALL = 0;
	public static final int AMDATA_LIFE = 1;
	public static final int AMDATA_WORKOUT = 2;
    public static Cursor getWorkoutCursor(Context context, Calendar startTime, int hours, boolean checkHr) {
    	Calendar cal = (Calendar)startTime.clone();
    	SimpleDateFormat format = Util.getSQLDateTimeFormatter(false);
    	String mMinTimeStr = "'" + format.format(cal.getTime()) + "'";
		// Whole days are added when hours is a multiple of 24, so 24 gives one day; otherwise
		// hours are added, so 1 gives one hour.
		if(hours % 24 == 0) cal.add(Calendar.DATE, hours/24);
		else cal.add(Calendar.HOUR, hours);
		String mMaxTimeStr = "'" + format.format(cal.getTime()) + "'";
    	StringBuilder sb = new StringBuilder();
    	// First half: rows not marked sync 4 that lie wholly inside the window, starting at or
    	// after its start and ending at or before its end.
    	sb.append("sync!=4");
    	// The device check is repeated in the inner query below, and both halves must filter alike
    	// or they would count different rows.
    	if (checkHr && MinervaUtils.haveRegisterDev(context, BleSdkUtils.DEV_DEVICE_BAND)) {
			sb.append(" AND deviceType in (0,2)");
		}
		sb.append(" AND " + mMinTimeStr + "<=startDateTime");
		sb.append(" AND endDateTime<="+mMaxTimeStr);
		sb.append(" AND startDateTime<"+mMaxTimeStr);
		// Records that only partly overlap the range, prorated by the overlapping seconds
		sb.append(" UNION ALL ");
		// UNION ALL pairs columns by position, so this list must match the six-column projection.
		// The fourth column is diff, so these rows report only their overlapping seconds as
		// duration.
		sb.append("SELECT ");
		sb.append("(calories*diff)/duration,");
		sb.append("(distance*diff)/duration,");
		sb.append("(step*diff)/duration,");
		sb.append("diff,");
		sb.append("avgHeartRate,");
		sb.append("maxHeartRate");
		sb.append(" FROM(");
			sb.append("SELECT ");
			sb.append("calories,");
			sb.append("distance,");
			sb.append("step,");
			sb.append("avgHeartRate,");
			sb.append("maxHeartRate,");
			sb.append("strftime('%s',endDateTime) - strftime('%s',startDateTime) AS duration,");    			
			// diff is the overlap in seconds. For example, a 09:30–10:30 row in a 10:00–11:00
			// window ends inside it, giving 1800 of 3600 seconds, so 100 calories become 50.
			sb.append("(CASE WHEN startDateTime<"+mMinTimeStr+" AND endDateTime>"+mMaxTimeStr+" THEN 3600*"+hours);
			sb.append(" WHEN endDateTime <="+mMaxTimeStr+" THEN strftime('%s',endDateTime) - strftime('%s',"+mMinTimeStr+") ");
			sb.append("ELSE strftime('%s',"+mMaxTimeStr+") - strftime('%s',startDateTime) END) AS diff ");    			
			sb.append("FROM Workout");
			sb.append(" WHERE sync!= 4");
			if (checkHr && MinervaUtils.haveRegisterDev(context, BleSdkUtils.DEV_DEVICE_BAND)) {
				sb.append(" AND deviceType in (0,2)");
			}
			// The strict comparisons keep out rows already counted whole above. Each matching row
			// spans a boundary, so its duration is always above zero.
			sb.append(" AND((startDateTime<"+mMinTimeStr+" AND "+mMinTimeStr+"<endDateTime)");
			sb.append(" OR(startDateTime<"+mMaxTimeStr+" AND "+mMaxTimeStr+"<endDateTime )))");    	
		ContentResolver cr = context.getContentResolver();
		String[] projection = new String[] {
				"calories", "distance", "step", "duration", "avgHeartRate", "maxHeartRate"};
		return cr.query(FitnessDb.Workout.CONTENT_URI, projection, sb.toString(), null, null);
    }
    
    public static Cursor getAmCursor(Context context, Calendar startTime, int hours, int amDataType) {
    	Calendar cal = (Calendar)startTime.clone();
    	SimpleDateFormat format = Util.getSQLDateTimeFormatter(false);
    	String mMinTimeStr = "'" + format.format(cal.getTime()) + "'";
		if(hours % 24 == 0) cal.add(Calendar.DATE, hours/24);
		else cal.add(Calendar.HOUR, hours);
		String mMaxTimeStr = "'" + format.format(cal.getTime()) + "'";
    	StringBuilder sb = new StringBuilder();
    	sb.append("sync!=4");
    	if(amDataType != AMDATA_ALL) sb.append(" AND type="+amDataType);
    	
		sb.append(" AND " + mMinTimeStr + "<=startDateTime");
		sb.append(" AND endDateTime<="+mMaxTimeStr);
		sb.append(" AND startDateTime<"+mMaxTimeStr);
		// Records that only partly overlap the range, prorated by the overlapping seconds
		sb.append(" UNION ALL ");
		sb.append("SELECT ");
		sb.append("(calories*diff)/duration,");
		sb.append("(distance*diff)/duration,");
		sb.append("(step*diff)/duration");
		sb.append(" FROM(");
			sb.append("SELECT ");
			sb.append("calories,");
			sb.append("distance,");
			sb.append("step,");
			sb.append("strftime('%s',endDateTime) - strftime('%s',startDateTime) AS duration,");    			
			sb.append("(CASE WHEN startDateTime<"+mMinTimeStr+" AND endDateTime>"+mMaxTimeStr+" THEN 3600*"+hours);
			sb.append(" WHEN endDateTime <="+mMaxTimeStr+" THEN strftime('%s',endDateTime) - strftime('%s',"+mMinTimeStr+") ");
			sb.append("ELSE strftime('%s',"+mMaxTimeStr+") - strftime('%s',startDateTime) END) AS diff ");
			
			sb.append("FROM AMData");
			sb.append(" WHERE sync!= 4");
			if(amDataType != AMDATA_ALL) sb.append(" AND type="+amDataType);
			sb.append(" AND((startDateTime<"+mMinTimeStr+" AND "+mMinTimeStr+"<endDateTime)");
			sb.append(" OR(startDateTime<"+mMaxTimeStr+" AND "+mMaxTimeStr+"<endDateTime )))");    	
		ContentResolver cr = context.getContentResolver();
		String[] projection = new String[] {
				"calories", "distance", "step"};
		return cr.query(FitnessDb.AMData.CONTENT_URI, projection, sb.toString(), null, null);
    }
    
    /**
     * Adds calories over both halves, so edge rows count only their prorated share; the result is
     * 0 when there is no cursor or no rows.
     */
    public static double getWorkoutCaloriesSum(Context context, Calendar startTime, int hours, boolean checkHr) {
    	double caloriesSum = 0;
    	Cursor cursor = getWorkoutCursor(context, startTime, hours, checkHr);
    	if(cursor != null) {
			int caloriesIdx = cursor.getColumnIndex("calories");
			while (cursor.moveToNext()) {
				caloriesSum += cursor.getDouble(caloriesIdx);
			}
			cursor.close();
		}
    	return caloriesSum;
    }
    
    public static double getAmCaloriesSum(Context context, Calendar startTime, int hours, int amDataType) {
    	double caloriesSum = 0;
    	Cursor cursor = getAmCursor(context, startTime, hours, amDataType);
    	if(cursor != null) {
			int caloriesIdx = cursor.getColumnIndex("calories");
			while (cursor.moveToNext()) {
				caloriesSum += cursor.getDouble(caloriesIdx);
			}
			cursor.close();
		}
    	// Dividing by 1000 puts AM calories on the workout scale, so this sum can be added to
    	// getWorkoutCaloriesSum.
    	return caloriesSum/1000.0d;
    }
    
    /**
     * Totals AMData and Workout for the window on the AM scale. AM calories and steps are read as
     * whole numbers per row, and workout calories are multiplied by 1000. For example, AM rows of
     * 1500 and 2500 plus a workout row of 0.8 give 4800. The workout query always passes checkHr
     * true.
     */
    public static AMData getAmWorkoutCaloriesStepDistanceSum(Context context, Calendar startTime, int hours, int amDataType) {
    	AMData amData = new AMData();
    	double c = 0;
    	double d = 0;
    	int s = 0;
    	Cursor cursor = getAmCursor(context, startTime, hours, amDataType);
    	if(cursor != null) {
			int cIdx = cursor.getColumnIndex("calories");
			int sIdx = cursor.getColumnIndex("step");
			int dIdx = cursor.getColumnIndex("distance");
			while (cursor.moveToNext()) {
				c += cursor.getInt(cIdx);
				s += cursor.getInt(sIdx);
				d += cursor.getDouble(dIdx);
			}
			cursor.close();
		}
    	cursor = getWorkoutCursor(context, startTime, hours, true);
    	if(cursor != null) {
			int cIdx = cursor.getColumnIndex("calories");
			int sIdx = cursor.getColumnIndex("step");
			int dIdx = cursor.getColumnIndex("distance");
			while (cursor.moveToNext()) {
				c += cursor.getDouble(cIdx)*1000;
				s += cursor.getInt(sIdx);
				d += cursor.getDouble(dIdx);
			}
			cursor.close();
		}
    	amData.setCalories((int)c);
    	amData.setStep(s);
    	amData.setdistance(d);
    	return amData;
    }
    
    /**
     * Returns dailyGoal from the latest row dated strictly before endTime, or 0 if there is none.
     * Callers pass the next midnight, so a goal set during that day applies to it.
     */
    public static int getDailyGoal(Context context, Calendar endTime) {
    	int dailyGoal = 0;
    	ContentResolver cr = context.getContentResolver();
    	SimpleDateFormat format = Util.getSQLDateTimeFormatter(false);
    	String selection = "dateTime < '" + format.format(endTime.getTime()) + "'";
    	 String sortOrder = "dateTime desc";
    	 Cursor c = cr.query(FitnessDb.DailyGoal.CONTENT_URI, null, selection, null, sortOrder);
    	if(c != null) {  		
    		if(c.moveToFirst()) {
          		dailyGoal = c.getInt(c.getColumnIndex("dailyGoal"));
          	}
    		c.close();
    	}
    	return dailyGoal;
    }
    /**
     * Returns registTime of the first PersonalInfo row, or null when there is no cursor or no row.
     */
    public static String getRegistTime(Context context) {
    	String registTime = null;
    	ContentResolver cr = context.getContentResolver();
    	String[] projection = new String[] {
    			"registTime"};
    	Cursor c = cr.query(FitnessDb.PersonalInfo.CONTENT_URI, projection, null, null, null);
    	if(c != null) {
    		if(c.moveToNext()) {
    			registTime = c.getString(c.getColumnIndex("registTime"));
    		}
    		c.close();
    	}
    	return registTime;
    }
}
