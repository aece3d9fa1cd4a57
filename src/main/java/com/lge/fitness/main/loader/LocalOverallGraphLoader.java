/*
 * Builds six monthly bars of average daily calories, ending with the month that lies the move
 * count of months from today. loadInBackground steps a calendar through the first day of each
 * month. It sums workout and activity calories over that month's length in hours through
 * LoaderUtil. It divides by the days that count in the month, trimmed at the registration date and
 * at today. onStartLoading forces a new load on every start.
 */
package com.lge.fitness.main.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.os.Bundle;

import com.lge.fitness.main.activity.MonthlyDayAvgData;
import com.lge.fitness.main.data.LoaderResult;
import com.lge.fitness.main.data.OverallGraphLoaderResult;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class LocalOverallGraphLoader extends AsyncTaskLoader<LoaderResult> {
    private static final String TAG = "LocalOverallGraphLoader";

    public static final String INTENT_MOVE = "move";

    private static final int HALF_YEAR = 6;

    private int mMv = 0;

    public LocalOverallGraphLoader(Context context, Bundle args) {
        super(context);
        mMv = args.getInt(INTENT_MOVE);
    }

    @Override
    public OverallGraphLoaderResult loadInBackground() {
        OverallGraphLoaderResult result = new OverallGraphLoaderResult();
        ArrayList<MonthlyDayAvgData> list =  new ArrayList<MonthlyDayAvgData>();
        Calendar cal = new GregorianCalendar();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.add(Calendar.MONTH, mMv);
        int month = cal.get(Calendar.MONTH) + 1;
        LLog.d(TAG, "month " + month);
        // Goes back six months because the loop adds a month first. E.g. today in July with move 0
        // lands in January, and the bars cover February through July.
        cal.add(Calendar.MONTH, -HALF_YEAR);
        Calendar todayCalendar = new GregorianCalendar();
        todayCalendar.set(Calendar.HOUR_OF_DAY, 0);
        todayCalendar.set(Calendar.MINUTE, 0);
        todayCalendar.set(Calendar.SECOND, 0);
        Calendar registTime = Util.getServerStringToCalendar(LoaderUtil.getRegistTime(getContext()));
        Util.setCalendarToLocal(registTime);
        registTime.set(Calendar.HOUR_OF_DAY, 0);
        registTime.set(Calendar.MINUTE, 0);
        registTime.set(Calendar.SECOND, 0);
        String todayMonthStr = Util.getMonthFormatter().format(todayCalendar.getTime());
        String registMonthStr = Util.getMonthFormatter().format(registTime.getTime());
        // Months are compared through their formatted strings; this is true when the account was
        // registered in the current month.
        boolean isRegTodaySame = todayMonthStr.equals(registMonthStr);
        for(int i = 0; i < HALF_YEAR; i++) {
            MonthlyDayAvgData data = new MonthlyDayAvgData();
            cal.add(Calendar.MONTH, 1);
            // The day is set after the month step. E.g. January 31 plus one month clamps to
            // February 28, which then becomes February 1.
            cal.set(Calendar.DATE, 1);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            data.setDate((Calendar) cal.clone());
            Calendar start = (Calendar) cal.clone();
            Calendar end = (Calendar) cal.clone();
            end.add(Calendar.MONTH, 1);
            // Month length in hours, e.g. 744 for a 31-day month; a month with a daylight-saving
            // change comes out an hour shorter or longer.
            int hour = (int) ((end.getTimeInMillis() - start.getTimeInMillis()) / (60 * 60 * 1000));
            // The sums are queried in GMT zero, while the stored date and the month comparisons
            // use local time.
            Util.setCalendarToGMTZero(start);
            long diffDay;
            String calMonthStr = (Util.getMonthFormatter().format(cal.getTime()));
            // Divisor cases: registered this month and this is the current month gives
            // registration to today inclusive, with 12 hours added to round to whole days. The
            // current month alone gives today's day of the month. The registration month gives
            // registration to the next month's first day. Any other month uses its full 28 to 31
            // days.
            if(isRegTodaySame && calMonthStr.equals(todayMonthStr)) {
                diffDay = ((todayCalendar.getTimeInMillis() - registTime.getTimeInMillis() + 12 * 60 * 60 * 1000) / (24 * 60 * 60 * 1000)) + 1 ;
            }else {
                if(calMonthStr.equals(todayMonthStr)) {
                    diffDay = todayCalendar.get(Calendar.DAY_OF_MONTH);
                }else {
                    if(calMonthStr.equals(registMonthStr)) {
                        diffDay = (end.getTimeInMillis() - registTime.getTimeInMillis() + 12 * 60 * 60 * 1000) / (24 * 60 * 60 * 1000);
                    }else {
                        diffDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
                    }
                }
            }
            double totalCaloriesSum = LoaderUtil.getWorkoutCaloriesSum(getContext(), start, hour, true)
                    + LoaderUtil.getAmCaloriesSum(getContext(), start, hour, 0);
            data.setCalories(totalCaloriesSum / (double)diffDay );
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
