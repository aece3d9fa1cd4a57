/*
 * Splits one day's calories, for the date chosen on the tab, into life activity and workout, each
 * spread over four buckets, and works out each side's share of the total. loadInBackground fills a
 * life array from type-1 activity rows. It then passes a single workout array through the band,
 * heart-rate and manual workout helpers in turn; each adds into it and returns its own total.
 * Every helper builds the same day window from the tab date, converted to GMT zero and formatted
 * as a server time string, and skips rows whose sync value is 4.
 */
package com.lge.fitness.main.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.main.data.LifeActivityGraphData;
import com.lge.fitness.main.data.LifeActivityGraphLoaderResult;
import com.lge.fitness.main.data.LoaderResult;
import com.lge.fitness.util.Util;

import java.util.Calendar;

public class LocalLifeActivityGraphLoader extends AsyncTaskLoader<LoaderResult>{

    public LocalLifeActivityGraphLoader(Context context, Bundle args) {
        super(context);
    }

    @Override
    public LifeActivityGraphLoaderResult loadInBackground() {
        LifeActivityGraphLoaderResult result = new LifeActivityGraphLoaderResult();
        LifeActivityGraphData data = new LifeActivityGraphData();
        // Bucket order is walk, run, climb, then ald plus idle, matching the column order of the
        // activity queries.
        float[] lifeCalories = new float[4];
        float[] workoutCalories = new float[4];
        double lifeSumCalories = getSumCalories(lifeCalories);
        double workoutSumCalories = getSumBandCalories(workoutCalories);
        // All three workout helpers add into workoutCalories, so its buckets accumulate band,
        // heart-rate and manual calories together.
        workoutSumCalories += getSumHRMWorkoutCalories(workoutCalories);
        workoutSumCalories += getSumManualWorkoutCalories(workoutCalories);
        double totalSumCalories = lifeSumCalories + workoutSumCalories;
        double lifePercent = getPercent(lifeSumCalories, totalSumCalories);
        double workoutPercent = getPercent(workoutSumCalories, totalSumCalories);
        data.setLifeCalories(lifeCalories);
        data.setWorkoutCalories(workoutCalories);
        data.setLifeSumCalories(lifeSumCalories);
        data.setWorkoutSumCalories(workoutSumCalories);
        data.setLifePercent(lifePercent);
        data.setWorkoutPercent(workoutPercent);
        result.setData(data);
        return result;
    }

    /**
     * Returns 0 whenever value is 0, which also keeps a day with no calories at all from dividing
     * 0 by 0. E.g. 300 of a 1200 total gives 25.
     */
    private double getPercent(double value, double total) {
        double percent = 0.0d;
        if(value != 0.0d) {
            percent = 100 * value / total;
        }
        return percent;
    }

    /**
     * Adds each type-1 activity column for the day, divided by 1000, to its bucket. The running
     * total adds the bucket values, so it equals the day's sum only while the array starts at
     * zero, as it does when called from loadInBackground.
     */
    private double getSumCalories(float[] calories) {
        double sumCalories = 0.0d;
        Calendar start = Util.getTabDateCalendar(getContext());
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        Util.setCalendarToGMTZero(start);
        String startTime = Util.getServerDateTimeFormatter(false).format(start.getTime());
        String endTime = Util.getEndTime(startTime);
        String[] projection = new String[] { "sum(walk_cal)", "sum(run_cal)", "sum(climb_cal)", "sum(ald_cal+idle_cal)" };
        StringBuffer selection = new StringBuffer();
        selection.append("type=1");
        selection.append(" and sync!=4");
        selection.append(" and endTime >= " + startTime);
        selection.append(" and endTime < " + endTime);
        final Cursor c = getContext().getContentResolver().query(FitnessDb.AMData.CONTENT_URI, projection, selection.toString(), null, null);
        if(c != null) {
            if(c.moveToFirst()) {
                for (int i = 0; i < calories.length; i++) {
                    // Column i lines up with bucket i because the projection lists the four sums
                    // in bucket order.
                    calories[i] += c.getDouble(i) / 1000;
                    sumCalories += calories[i];
                }
            }
            c.close();
        }
        return sumCalories;
    }

    /**
     * Sums type-2 activity rows per band workout. A workout of type 100 keeps its walk, run, climb
     * and other split. Any other type puts its whole total into bucket workoutType % 100 - 1, e.g.
     * 101 into walk (0) and 102 into run (1). Values are divided by 1000 as for life activity.
     */
    private double getSumBandCalories(float[] calories) {
        double sumCalories = 0.0d;
        Calendar start = Util.getTabDateCalendar(getContext());
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        Util.setCalendarToGMTZero(start);
        String startTime = Util.getServerDateTimeFormatter(false).format(start.getTime());
        String endTime = Util.getEndTime(startTime);
        String[] projection = new String[] {"workoutId", "sum(walk_cal)", "sum(run_cal)", "sum(climb_cal)", "sum(ald_cal+idle_cal)" };
        StringBuffer selection = new StringBuffer();
        selection.append("type=2");
        selection.append(" and sync!=4");
        selection.append(" and endTime >= " + startTime);
        selection.append(" and endTime < " + endTime);
        // One row per band workout, so each goes to the bucket of its own workout type.
        selection.append(" group by workoutId");
        final Cursor cursor = getContext().getContentResolver().query(FitnessDb.AMData.CONTENT_URI, projection, selection.toString(), null, null);
        if(cursor != null) {
            while (cursor.moveToNext()) {
                String workoutId = cursor.getString(cursor.getColumnIndex("workoutId"));
                int workoutType = getWorkoutType(workoutId);
                if(workoutType == 100) {
                    for (int i = 0; i < calories.length; i++) {
                        // Shifted by one because column 0 of this projection is workoutId.
                        calories[i] += cursor.getDouble(i + 1) / 1000;
                        sumCalories += cursor.getDouble(i + 1) / 1000;
                    }
                }else {
                    double changeCalories = 0.0d;
                    for (int i = 0; i < calories.length; i++) {
                        changeCalories += cursor.getDouble(i + 1) / 1000;
                    }
                    calories[workoutType%100 - 1] += changeCalories;
                    sumCalories += changeCalories;
                }
            }
            cursor.close();
        }
        return sumCalories;
    }

    /**
     * Reads the workout's type from the workout table. When the query returns no cursor or no row
     * matches, it reports 100, so that workout keeps the per-column split.
     */
    private int getWorkoutType(String workoutId) {
        int workoutType = 100;
        final Cursor cursor = getContext().getContentResolver().query(FitnessDb.Workout.CONTENT_URI, null,
                "workoutId=?", new String[] { String.valueOf(workoutId) }, null);
        if(cursor != null) {
            if(cursor.moveToFirst()) {
                workoutType = cursor.getInt(cursor.getColumnIndex("workoutType"));
            }
            cursor.close();
        }
        return workoutType;
    }

    /**
     * Adds device type 2 workouts with types 100 through 103, one summed row per type. Types 100
     * and 103 go to the last bucket; 101 goes to walk and 102 to run through workoutType % 100 -
     * 1. Calories from the workout table are added as stored, without the division by 1000 used
     * for activity rows.
     */
    private double getSumHRMWorkoutCalories(float[] calories) {
        double sumCalories = 0.0d;
        Calendar start = Util.getTabDateCalendar(getContext());
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        Util.setCalendarToGMTZero(start);
        String startTime = Util.getServerDateTimeFormatter(false).format(start.getTime());
        String endTime = Util.getEndTime(startTime);
        String[] projection = new String[] { "workoutType", "sum(calories)" };
        StringBuffer selection = new StringBuffer();
        selection.append("deviceType=2");
        selection.append(" and sync!=4");
        selection.append(" and (cast(workoutType as unsigned)"
                + " >= " + 100 + " and cast(workoutType as unsigned)"
                + " <= " + 103 + ")");
        selection.append(" and (endTime >= " + startTime);
        selection.append(" and endTime < " + endTime + ")");
        selection.append(" group by workoutType");
        final Cursor c = getContext().getContentResolver().query(FitnessDb.Workout.CONTENT_URI, projection, selection.toString(), null, null);
        if(c != null) {
            while(c.moveToNext()) {
                int workoutType = c.getInt(0);
                if(workoutType == 100 || workoutType == 103) {
                    calories[3] += c.getDouble(1);
                }else {
                    calories[workoutType % 100 - 1] += c.getDouble(1);
                }
                sumCalories += c.getDouble(1);
            }
            c.close();
        }
        return sumCalories;
    }

    /**
     * Adds manual workouts (device type 0), one summed row per type. Type 0 goes to walk and 1 to
     * run, since the type doubles as the index. Types 14 through 17 go to climb, and every other
     * type to the last bucket.
     */
    private double getSumManualWorkoutCalories(float[] calories) {
        double sumCalories = 0.0d;
        Calendar start = Util.getTabDateCalendar(getContext());
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        Util.setCalendarToGMTZero(start);
        String startTime = Util.getServerDateTimeFormatter(false).format(start.getTime());
        String endTime = Util.getEndTime(startTime);
        String[] projection = new String[] { "workoutType", "sum(calories)" };
        StringBuffer selection = new StringBuffer();
        selection.append("deviceType=0");
        selection.append(" and sync!=4");
        selection.append(" and endTime >= " + startTime);
        selection.append(" and endTime < " + endTime);
        selection.append(" group by workoutType");
        final Cursor c = getContext().getContentResolver().query(FitnessDb.Workout.CONTENT_URI, projection, selection.toString(), null, null);
        if(c != null) {
            while(c.moveToNext()) {
                int workoutType = c.getInt(0);
                if(workoutType == 0 || workoutType == 1) {
                    calories[workoutType] += c.getDouble(1);
                }else if(workoutType >= 14 && workoutType <= 17) {
                    calories[2] += c.getDouble(1);
                }else {
                    calories[3] += c.getDouble(1);
                }
                sumCalories += c.getDouble(1);
            }
            c.close();
        }
        return sumCalories;
    }


    /**
     * Forces a new query each time the loader starts.
     */
    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        forceLoad();
    }
}
