/*
 * Loads, off the main thread, the workout rows for one day or one calendar month around the date
 * from Util.getTabDateCalendar, together with summary totals for that span. The constructor reads
 * scope and month offset from the Bundle. loadInBackground aligns a start time to midnight,
 * advances a copy to the exclusive end of the span, and formats both bounds as GMT-zero server
 * strings for a selection on the Workout content URI. Calories, distance and steps come from
 * LoaderUtil's AM data, while duration and heart rates are summed from a separate workout cursor
 * over the same hours. The result carries scope, offset, start calendar, the row cursor and an
 * HRMGraphData summary.
 */
package com.lge.fitness.main.loader;

import android.content.AsyncTaskLoader;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.lge.fitness.data.AMData;
import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.main.data.HRMGraphData;
import com.lge.fitness.main.data.LoaderResult;
import com.lge.fitness.main.data.LocalWorkoutLoaderResult;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.Util;

import java.util.Calendar;

public class LocalWorkoutLoader extends AsyncTaskLoader<LoaderResult> {
    private static final String TAG = "LocalWorkoutLoader";
    public static final String KEY_DEVICE = TAG + ".bundle.device";
    public static final int DEVICE_TYPE_BAND = 1;
    public static final int DEVICE_TYPE_HRM = 2;
    /**
     * Bit flags, so band (1) combined with HRM (2) gives 3.
     */
    public static final int DEVICE_TYPE_ALL = DEVICE_TYPE_BAND | DEVICE_TYPE_HRM;

    public static final String KEY_SCOPE = TAG + ".bundle.scope";
    public static final int SCOPE_DAY = 1;
    public static final int SCOPE_MONTH = 2;

    public static final String KEY_MONTH_OFFSET = TAG + ".bundle.month.offset";

    private Integer mDevice = null;
    private Integer mScope = null;
    /**
     * Set only for SCOPE_MONTH; for day scope it stays null and reaches the result as null.
     */
    private Integer mOffset = null;

    public LocalWorkoutLoader(Context context, Bundle extra) {
        super(context);
        // Missing keys fall back to band device and day scope.
        mDevice = extra.getInt(KEY_DEVICE, DEVICE_TYPE_BAND);
        mScope = extra.getInt(KEY_SCOPE, SCOPE_DAY);
        if(mScope == SCOPE_MONTH) {
            mOffset = extra.getInt(KEY_MONTH_OFFSET, 0);
        }
    }

    @Override
    public LocalWorkoutLoaderResult loadInBackground() {
        LocalWorkoutLoaderResult result = new LocalWorkoutLoaderResult();
        result.setScope(mScope);
        result.setOffset(mOffset);

        String selection = "";
        String sortOrder = "endDateTime DESC, startDateTime DESC";

        Calendar start = Util.getTabDateCalendar(getContext());
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);

        if(mScope == SCOPE_MONTH) {
            // Month scope moves to the first of the month, then shifts by the offset, e.g. a tab
            // date of March 15 with offset -1 gives February 1.
            start.set(Calendar.DATE, 1);
            start.add(Calendar.MONTH, mOffset);
        }

        // Cloned before start is advanced below, so the result keeps the beginning of the span.
        result.setCalendar((Calendar)start.clone());

        // Converted on a copy so that start can still be advanced to the end bound.
        Calendar calStart = (Calendar)start.clone();
        Util.setCalendarToGMTZero(calStart);
        String startDate = Util.getDateTimeFormat(Util.getServerDateTimeFormatter(false).format(calStart.getTime()));

        // Exclusive end: the next midnight for a day, or the first of the following month.
        if(mScope == SCOPE_DAY) {
            start.add(Calendar.DAY_OF_YEAR, 1);
        } else if(mScope == SCOPE_MONTH) {
            start.add(Calendar.MONTH, 1);
        }
        Calendar calNext = (Calendar)start.clone();
        Util.setCalendarToGMTZero(calNext);
        String nextDate = Util.getDateTimeFormat(Util.getServerDateTimeFormatter(false).format(calNext.getTime()));


        LLog.d(TAG, "startDate: " + startDate + " endDate: " + nextDate);
        // Skip rows whose sync state is 4 and keep those inside [startDate, nextDate)
        selection = "sync!=4 AND " +
            "'" + startDate + "'" + "<=startDateTime AND " +
            "endDateTime" + "<" + "'" + nextDate + "'";

        // Span length in whole hours, e.g. 24 for a day or 720 for a 30-day month; it sizes both
        // LoaderUtil queries.
        int dataLength = (int) ((calNext.getTimeInMillis() - calStart.getTimeInMillis()) / (1000 * 60 * 60));

        AMData amData = LoaderUtil.getAmWorkoutCaloriesStepDistanceSum(getContext(), (Calendar)calStart.clone(), dataLength, 2);

        Calendar newStart = (Calendar)calStart.clone();
        // Given its own copy rather than calStart itself.
        Cursor workoutCursor = LoaderUtil.getWorkoutCursor(getContext(), newStart, dataLength, false);

        HRMGraphData tmpHRMGraphData = new HRMGraphData();

        // These totals come from the AM data, not from the workout cursor below.
        double calories = amData.getCalories();
        double distance = amData.getDistance();
        double steps = amData.getStep();
        int avgHeartRateSum = 0;
        int avgHeartRateCnt = 0;
        int maxHeartRate = 0;
        double duration = 0;

        if(workoutCursor != null) {
            int durationCol = workoutCursor.getColumnIndex("duration");
            int avgHeartRateCol = workoutCursor.getColumnIndex("avgHeartRate");
            int maxHeartRateCol = workoutCursor.getColumnIndex("maxHeartRate");


            while(workoutCursor.moveToNext())   {
                duration += workoutCursor.getDouble(durationCol);

                // Rows with zero average heart rate are left out of the mean, e.g. 120, 0, 140
                // gives count 2 and sum 260.
                int avgHeartRate = workoutCursor.getInt(avgHeartRateCol);
                if(avgHeartRate != 0) {
                    avgHeartRateCnt += 1;
                    avgHeartRateSum += avgHeartRate;
                }

                // Running maximum starts at 0, so a span with no rows reports 0.
                int inMaxHeartRate = workoutCursor.getInt(maxHeartRateCol);
                maxHeartRate = Math.max(maxHeartRate, inMaxHeartRate);
            }

            if(avgHeartRateCnt != 0) {
                // Integer division truncates, and avgHeartRateSum now holds the mean rather than
                // the sum, e.g. 260 / 2 = 130.
                avgHeartRateSum /= avgHeartRateCnt;
            }

            // Calories are divided by 1000 here; if the cursor is null the summary keeps its
            // default-constructed values.
            tmpHRMGraphData.set(workoutCursor.getCount(), (int)steps, avgHeartRateSum, maxHeartRate, calories/1000, distance, (int)duration, null);

            workoutCursor.close();
        }

        // ROWID is aliased to _id, the column name Android cursor adapters expect.
        String[] columns = { "ROWID AS _id",
                "deviceType",
                "workoutId",
                "workoutType",
                "calories",
                "startTime",
                "endTime",
                "duration",
                "avgHeartRateZone",
                "distance",
                "step",
                "avgHeartRate",
                "maxHeartRate" };

        ContentResolver cr = getContext().getContentResolver();
        Cursor allWorkoutCursor = cr.query(FitnessDb.Workout.CONTENT_URI, columns, selection, null, sortOrder);

        LLog.d(TAG, "count: " + allWorkoutCursor.getCount());

        // The cursor is not closed here; it is handed to the result for the caller to use and
        // close.
        result.setCursor(allWorkoutCursor);
        result.setData(tmpHRMGraphData);

        return result;
    }

    @Override
    protected void onStartLoading() {
        LLog.d(TAG, "onStartLoading");
        super.onStartLoading();
        // Forces a fresh query every time the loader starts instead of reusing a previous result.
        forceLoad();
    }
}
