/*
 * Builds seven DailyGoalData entries, Sunday to Saturday, for the week holding today shifted by
 * mMv days. Each entry carries that day's goal and its combined workout and AM calories.
 */
package com.lge.fitness.main.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.os.Bundle;

import com.lge.fitness.main.data.HomeThisWeekGraphLoaderResult;
import com.lge.fitness.main.data.LoaderResult;
import com.lge.fitness.main.home.DailyGoalData;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.Util;

import java.util.ArrayList;
import java.util.Calendar;

public class LocalHomeThisWeekGraphLoader extends AsyncTaskLoader<LoaderResult> {
	public static final String KEY = "key";
	private Integer mMv = 0;
	private static final String TAG = "LocalHomeThisWeekGraphLoader";
	public LocalHomeThisWeekGraphLoader(Context context, Bundle bundle) {
		super(context);
		// Day offset from today; Bundle.getInt gives 0 when the key is absent.
		mMv = bundle.getInt(KEY);
	}
	
	@Override
	public HomeThisWeekGraphLoaderResult loadInBackground() {
		HomeThisWeekGraphLoaderResult result = new HomeThisWeekGraphLoaderResult();
		ArrayList<DailyGoalData> list = new ArrayList<DailyGoalData> ();
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.add(Calendar.DAY_OF_MONTH, mMv);		
		// Since Sunday is 1, stepping back DAY_OF_WEEK days lands on the Saturday before. For
		// example, a Wednesday (4) goes back four days, and the loop's first increment reaches
		// Sunday.
		cal.add(Calendar.DAY_OF_MONTH, -cal.get(Calendar.DAY_OF_WEEK));    
		for(int i=0; i<7;i++) {
			DailyGoalData data = new DailyGoalData();
			cal.add(Calendar.DAY_OF_MONTH, 1);			
			Calendar startTime = (Calendar) cal.clone();
			Calendar endTime = (Calendar) cal.clone();
			endTime.add(Calendar.DAY_OF_MONTH, 1);
			// The date is stored before the GMT conversion below, so it keeps the local day.
			data.setDate((Calendar) cal.clone());						
			Util.setCalendarToGMTZero(startTime);
			Util.setCalendarToGMTZero(endTime);			
			data.setGoalCalory(LoaderUtil.getDailyGoal(getContext(), endTime));			
			// Both sums are on the workout scale, with AM calories already divided by 1000.
			double calorie = LoaderUtil.getWorkoutCaloriesSum(getContext(), startTime, 24, true) + LoaderUtil.getAmCaloriesSum(getContext(), startTime, 24, LoaderUtil.AMDATA_ALL);
			data.setActivityCalory(calorie);			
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
