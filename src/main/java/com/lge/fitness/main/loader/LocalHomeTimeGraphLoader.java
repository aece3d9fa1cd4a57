/*
 * Splits the tab date into 24 one-hour windows from midnight. For each window it records total
 * activity calories and the part not from AM life records.
 */
package com.lge.fitness.main.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.os.Bundle;

import com.lge.fitness.main.data.HomeTimeGraphLoaderResult;
import com.lge.fitness.main.data.LoaderResult;
import com.lge.fitness.main.home.HourlyWorkoutData;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.Util;

import java.util.ArrayList;
import java.util.Calendar;

public class LocalHomeTimeGraphLoader extends AsyncTaskLoader<LoaderResult> {
	private static final String TAG = "LocalHomeTimeGraphLoader";
	private static final int TIME = 24;
	public LocalHomeTimeGraphLoader(Context context, Bundle bundle) {
		super(context);
	}
	
	@Override
	public HomeTimeGraphLoaderResult loadInBackground() {
		HomeTimeGraphLoaderResult result = new HomeTimeGraphLoaderResult();
		ArrayList<HourlyWorkoutData> list = new ArrayList<HourlyWorkoutData> ();
		Calendar cal = Util.getTabDateCalendar(getContext());
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);	
		Util.setCalendarToGMTZero(cal);
		
		for(int i=0; i<TIME;i++) {
			HourlyWorkoutData data = new HourlyWorkoutData();
			
			// Life-type AM calories come back divided by 1000, while the total on the next line is
			// on the AM scale, so the subtraction below multiplies back.
			double amCal = LoaderUtil.getAmCaloriesSum(getContext(), cal, 1, LoaderUtil.AMDATA_LIFE);			
			// Each hour runs three queries, two on AMData and one on Workout, so a load makes 72.
			double totalActivityCal = LoaderUtil.getAmWorkoutCaloriesStepDistanceSum(getContext(), cal, 1, LoaderUtil.AMDATA_ALL).getCalories();
			
			data.setActivityCalory(totalActivityCal);
			data.setWorkoutCalory(totalActivityCal - (amCal*1000.0d));
			list.add(data);
			
			// Moves the window start one hour, so the one-hour windows meet without overlap.
			cal.add(Calendar.HOUR, 1);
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
