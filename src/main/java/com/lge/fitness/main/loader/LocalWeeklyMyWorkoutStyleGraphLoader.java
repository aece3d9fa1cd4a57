/*
 * For each day of one Sunday-to-Saturday week, fetches the highest average heart-rate zone among
 * workouts from device types 2 and 3 whose zone is above 0 and whose sync value is not 4. The week
 * is the one holding today shifted by the offset argument in days. One query per day matches on
 * the local date, and every day gets an entry, whether or not any workout matched.
 */
package com.lge.fitness.main.loader;

import android.content.AsyncTaskLoader;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.main.data.LoaderResult;
import com.lge.fitness.main.data.MyWorkoutStyleData;
import com.lge.fitness.main.data.WeeklyWorkoutStyleGraphLoaderResult;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class LocalWeeklyMyWorkoutStyleGraphLoader extends AsyncTaskLoader<LoaderResult> {
    private static final String TAG = "LocalWeeklyMyWorkoutStyleGraphLoader";

    public static final String INTENT_KEY_OFFSET = "intent.key.offset";

    /**
     * Day shift taken from the arguments; Bundle.getInt gives 0 when the key is absent, which
     * selects the current week.
     */
    private Integer mOffset = 0;

    public LocalWeeklyMyWorkoutStyleGraphLoader(Context context, Bundle args) {
        super(context);
        mOffset = args.getInt(INTENT_KEY_OFFSET);
    }

    @Override
    public WeeklyWorkoutStyleGraphLoaderResult loadInBackground() {
        WeeklyWorkoutStyleGraphLoaderResult result = new WeeklyWorkoutStyleGraphLoaderResult();
        ArrayList<MyWorkoutStyleData> list = new ArrayList<MyWorkoutStyleData>();

        int offset = Util.getGMTZeroOffset();
        ContentResolver resolver = getContext().getContentResolver();

        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, mOffset);
        cal.add(Calendar.DATE, -cal.get(Calendar.DAY_OF_WEEK));  // day before the week's Sunday; the loop steps forward first
        String[] proj = {Util.getSQLColumnAsDateOffsetColums("endDateTime", offset),
                "MAX(avgHeartRateZone) AS avgHeartRateZone"};
        String selection = "sync!=4"
                + " AND avgHeartRateZone>0"
                + " AND deviceType in(2,3)"
                + " AND date(endDateTime, '" + offset + " minute') =?";
        SimpleDateFormat dateFormat = Util.getDateFormatter();
        for(int i = 0; i < 7; i++) {
            cal.add(Calendar.DATE, 1);
            Cursor cursor = resolver.query(FitnessDb.Workout.CONTENT_URI, proj, selection, new String[]{dateFormat.format(cal.getTime())}, null);
            MyWorkoutStyleData wStyle = new MyWorkoutStyleData();
            wStyle.setCalendar((Calendar)cal.clone());
            if(cursor != null) {

                ArrayList<Integer> avgHRZone = new ArrayList<Integer>();
                // An aggregate query with no group by returns one row even when nothing matches,
                // with a null end time. The null check leaves that day's zone list empty.
                if(cursor.moveToFirst()) {
                    int idxEndDate = cursor.getColumnIndex("endDateTime");
                    int idxAvgHR = cursor.getColumnIndex("avgHeartRateZone");
                    if(cursor.getString(idxEndDate) != null){
                        avgHRZone.add(cursor.getInt(idxAvgHR));
                    }
                }
                wStyle.setAvgHRZone(avgHRZone);
                cursor.close();
            }
            list.add(wStyle);
        }
        result.setList(list);
        return result;
    }

    @Override
    protected void onStartLoading() {
        LLog.d(TAG, "onStartLoading");
        super.onStartLoading();
        forceLoad();
    }

}
