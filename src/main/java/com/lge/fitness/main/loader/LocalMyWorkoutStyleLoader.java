/*
 * Collects the average heart-rate zone of each workout whose device type is not 1 and whose sync
 * value is not 4, grouped into one entry per calendar day. The end time is shifted by the GMT
 * offset in SQL, then parsed row by row in the order the provider returns them. Consecutive rows
 * on the same day share an entry, so a day that appears again after a different day starts a new
 * entry. A null or empty cursor gives an empty list.
 */
package com.lge.fitness.main.loader;

import android.content.AsyncTaskLoader;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.main.data.LoaderResult;
import com.lge.fitness.main.data.LocalMyWorkoutSyleLoaderResult;
import com.lge.fitness.main.data.MyWorkoutStyleData;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class LocalMyWorkoutStyleLoader extends AsyncTaskLoader<LoaderResult> {
    private static final String TAG = "LocalMyWorkoutStyleLoader";

    public LocalMyWorkoutStyleLoader(Context context, Bundle args) {
        super(context);
    }

    @Override
    public LocalMyWorkoutSyleLoaderResult loadInBackground() {
        LocalMyWorkoutSyleLoaderResult result = new LocalMyWorkoutSyleLoaderResult();
        int offset = Util.getGMTZeroOffset();
        SimpleDateFormat formatter = Util.getSQLDateTimeFormatter(false);
        ArrayList<MyWorkoutStyleData> list = new ArrayList<MyWorkoutStyleData>();
        String selection = "deviceType != 1 AND sync!=4";
        // The offset end-time column is later looked up by the name endDateTime, so the helper's
        // expression must carry that alias.
        String[] columns = {Util.getSQLColumnAsDateOffsetColums("endDateTime", offset), "avgHeartRateZone"};
        ContentResolver resolver = getContext().getContentResolver();
        Cursor cursor = resolver.query(FitnessDb.Workout.CONTENT_URI, columns, selection, null, null);
        if(cursor != null) {
            int idxEndDate = cursor.getColumnIndex("endDateTime");
            int idxAvgHRZone = cursor.getColumnIndex("avgHeartRateZone");
            Calendar cal = null;
            Calendar cursorCal = Calendar.getInstance();
            ArrayList<Integer> zoneArray = new ArrayList<Integer>();
            LLog.d(TAG, "loadInBackground count " + cursor.getCount());
            while (cursor.moveToNext()) {
                Integer avgHRZone = cursor.getInt(idxAvgHRZone);
                String date = cursor.getString(idxEndDate);
                try {
                    // The first row opens the first group with its own day.
                    if(cal == null) {
                        cal = Calendar.getInstance();
                        cal.setTime(formatter.parse(date));
                    }
                    cursorCal.setTime(formatter.parse(date));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Same day means same year and same day of year. E.g. rows on D1, D1, D2 give an
                // entry for D1 with two zones, then one for D2 with one zone.
                if(cursorCal.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
                    && cursorCal.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR)) {
                    zoneArray.add(avgHRZone);
                }else {
                    MyWorkoutStyleData data = new MyWorkoutStyleData();
                    data.setCalendar(cal);
                    data.setAvgHRZone(zoneArray);
                    list.add(data);
                    // cal now shares the object just parsed, so cursorCal needs a fresh instance.
                    // Otherwise the next parse would overwrite cal too, and every later row would
                    // compare as the same day.
                    cal = cursorCal;
                    cursorCal = Calendar.getInstance();
                    zoneArray = new ArrayList<Integer>();
                    zoneArray.add(avgHRZone);
                }
                // The last row closes whichever group it ended in, whether it joined the current
                // day or just opened a new one.
                if(cursor.isLast()) {
                    MyWorkoutStyleData data = new MyWorkoutStyleData();
                    data.setCalendar(cal);
                    data.setAvgHRZone(zoneArray);
                    list.add(data);
                }
            }
            cursor.close();
        }
        result.setArray(list);
        return result;
    }

    @Override
    protected void onStartLoading() {
        LLog.d(TAG, "onStartLoading");
        super.onStartLoading();
        forceLoad();
    }
}
