/*
 * Builds eight Sunday-to-Saturday weeks of average daily calories, ending with the week that holds
 * today shifted by the move count in weeks. loadInBackground walks one calendar forward a week at
 * a time and sums workout and activity calories for each 168-hour span through LoaderUtil. It
 * divides each sum by the days that count in that week, trimmed at the registration date and at
 * today. onStartLoading forces a new load on every start, so no earlier result is reused.
 */
package com.lge.fitness.main.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.os.Bundle;

import com.lge.fitness.main.activity.WeeklyDayAvgData;
import com.lge.fitness.main.data.Last6MonthGraphLoaderResult;
import com.lge.fitness.main.data.LoaderResult;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class LocalLast6MonthGraphLoader extends AsyncTaskLoader<LoaderResult> {
    private static final String TAG = "LocalLast6MonthGraphLoader";

    public static final String INTENT_MOVE = "move";

    private static final int TWO_MONTH_WEEK = 4 * 2;

    /**
     * Week shift taken from the "move" argument; Bundle.getInt gives 0 when the key is absent,
     * which anchors on the current week.
     */
    private int mMv = 0;

    public LocalLast6MonthGraphLoader(Context context, Bundle args) {
        super(context);
        mMv = args.getInt(INTENT_MOVE);
    }

    @Override
    public Last6MonthGraphLoaderResult loadInBackground() {
        Last6MonthGraphLoaderResult result = new Last6MonthGraphLoaderResult();
        ArrayList<WeeklyDayAvgData> list =  new ArrayList<WeeklyDayAvgData>();
        Calendar cal = new GregorianCalendar();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.add(Calendar.DATE, mMv * 7);
        cal.add(Calendar.DATE, -(TWO_MONTH_WEEK - 1) * 7);
        // Lands on the Saturday before the first week's Sunday, since the loop adds a day first.
        // E.g. today Wednesday (DAY_OF_WEEK 4), move 0: minus 49 days is still a Wednesday, minus
        // 4 is Saturday, so the first week starts seven weeks before this week's Sunday.
        cal.add(Calendar.DATE, -cal.get(Calendar.DAY_OF_WEEK));
        Calendar todayCalendar = new GregorianCalendar();
        todayCalendar.set(Calendar.HOUR_OF_DAY, 0);
        todayCalendar.set(Calendar.MINUTE, 0);
        todayCalendar.set(Calendar.SECOND, 0);
        Calendar registTime = Util.getServerStringToCalendar(LoaderUtil.getRegistTime(getContext()));
        Util.setCalendarToLocal(registTime);
        registTime.set(Calendar.HOUR_OF_DAY, 0);
        registTime.set(Calendar.MINUTE, 0);
        registTime.set(Calendar.SECOND, 0);
        for(int i = 0; i < TWO_MONTH_WEEK; i++) {
            WeeklyDayAvgData data = new WeeklyDayAvgData();
            cal.add(Calendar.DATE, 1);
            Calendar start = (Calendar) cal.clone();
            data.setStartDate((Calendar) cal.clone());
            cal.add(Calendar.DATE, 6);
            Calendar end = (Calendar) cal.clone();
            data.setEndDate((Calendar) cal.clone());
            // end becomes the next Sunday at midnight, used as an exclusive bound, while the
            // stored end date stays on Saturday.
            end.add(Calendar.DATE, 1);
            long diffDay;
            // The divisor counts from registration when the account started inside this week,
            // otherwise from the week's start. It runs to today, inclusive hence the +1, when
            // today is before the week's end, otherwise to the end. Adding 12 hours rounds to
            // whole days, so a 23- or 25-hour day still counts once: Sunday start, today Wednesday
            // gives (3 days + 12 h) / 24 h = 3, plus 1 = 4.
            if(registTime.getTimeInMillis() > start.getTimeInMillis() && registTime.getTimeInMillis() < end.getTimeInMillis()) {
                if(todayCalendar.getTimeInMillis() < end.getTimeInMillis()) {
                    diffDay = ((todayCalendar.getTimeInMillis() - registTime.getTimeInMillis() + 12 * 60 * 60 * 1000) / (24 * 60 * 60 * 1000)) + 1 ;
                }else {
                    diffDay = (end.getTimeInMillis() - registTime.getTimeInMillis() + 12 * 60 * 60 * 1000) / ( 24 * 60 * 60 * 1000);
                }
            }else {
                if(todayCalendar.getTimeInMillis() < end.getTimeInMillis()) {
                    diffDay = (todayCalendar.getTimeInMillis() - start.getTimeInMillis() + 12 * 60 * 60 * 1000) / ( 24 * 60 * 60 * 1000) + 1;
                }else {
                    diffDay = (end.getTimeInMillis() - start.getTimeInMillis() + 12 * 60 * 60 * 1000) / ( 24 * 60 * 60 * 1000);
                }
            }
            // The sums are queried in GMT zero, so the start is converted only after the
            // local-time comparisons above.
            Util.setCalendarToGMTZero(start);
            data.setCalories((LoaderUtil.getWorkoutCaloriesSum(getContext(), start, 7 * 24, true) + LoaderUtil.getAmCaloriesSum(getContext(), start, 7 * 24 , 0)) / (double)diffDay);
            list.add(data);
        }
        result.setList(list);
        result.setMove(mMv);
        return result;
    }

    @Override
    protected void onStartLoading() {
        LLog.d(TAG, "onStartLoading");
        super.onStartLoading();
        forceLoad();
    }

}
