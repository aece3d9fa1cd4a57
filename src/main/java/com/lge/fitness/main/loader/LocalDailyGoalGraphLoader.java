/*
 * Loads the tab date's calorie, step and distance totals and the daily goal in force that day.
 * From these it derives percent reached, calories left and walking minutes left, returned together
 * in one DailyGoalGraphData.
 */
package com.lge.fitness.main.loader;

import android.content.AsyncTaskLoader;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.lge.fitness.data.AMData;
import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.main.data.DailyGoalGraphData;
import com.lge.fitness.main.data.DailyGoalGraphLoaderResult;
import com.lge.fitness.main.data.LoaderResult;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.Util;

import java.util.Calendar;

public class LocalDailyGoalGraphLoader extends AsyncTaskLoader<LoaderResult> {
	
	private static final String TAG = "ActivityDayGoalGraphLoader";

	/**
	 * The bundle is not read.
	 */
	public LocalDailyGoalGraphLoader(Context context, Bundle bundle) {
		super(context);
	}  

	@Override
	public DailyGoalGraphLoaderResult loadInBackground() {
        DailyGoalGraphLoaderResult result = new DailyGoalGraphLoaderResult();
		DailyGoalGraphData data = new DailyGoalGraphData();
		
        ContentResolver cr = getContext().getContentResolver();
        float weight = 0;
       	Cursor c = cr.query(FitnessDb.PersonalInfo.CONTENT_URI, new String[]{"weight"}, null, null, null);
       	if(c != null) {       		
       		// Weight stays 0 when PersonalInfo has no row, which turns off the walking estimate
       		// below.
       		if(c.moveToFirst())
       			weight = c.getFloat(c.getColumnIndex("weight"));
       		c.close();
       	}
       	Calendar cal = Util.getTabDateCalendar(getContext());
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		Util.setCalendarToGMTZero(cal);
		// The window runs 24 hours from midnight of the tab date. Calories come back on the AM
		// scale and are divided by 1000 below.
		AMData amData = LoaderUtil.getAmWorkoutCaloriesStepDistanceSum(getContext(), cal, 24, LoaderUtil.AMDATA_ALL);
		double calories = amData.getCalories();
		double distance = amData.getDistance();
		double step = amData.getStep();
		data.setCalories(calories/1000.0d);
		data.setDistance(distance);
		data.setStep(step);
		
		// Next midnight, so getDailyGoal returns the latest goal set on or before this day.
		cal.add(Calendar.DAY_OF_MONTH, 1);
		data.setDailyGoal(LoaderUtil.getDailyGoal(getContext(), cal));
				
		
		int percentage = 0;
		// Percent stays 0 without a positive goal and is capped at 999; for example, 450 calories
		// against a goal of 300 gives 150.
		if(data.getDailyGoal() > 0){
			percentage = (int)Math.round(data.getCalories() * 100 / data.getDailyGoal());
			if(percentage >999) percentage = 999;
		}		
		double remainCal =  data.getDailyGoal() - data.getCalories();
		// Calories left stay at 0 once the goal is passed, and they are rounded up when stored.
		if(remainCal < 0) remainCal = 0;
		
		// Needs a positive weight, e.g. 200 calories left at 60 kg gives 200/3.99, about 50
		// minutes; without a weight it stays 0.
		int mRemainWalkMin = weight > 0 ? (int)Math.round(remainCal/(0.0665f * weight)) : 0;
		data.setRemainCal(Math.ceil(remainCal));
		data.setRemainWalkMin(mRemainWalkMin);
		data.setPercent(percentage);
		result.setGoalData(data);
		return result;
	}

	@Override
	protected void onStartLoading() {
		LLog.d(TAG, "onStartLoading");
		super.onStartLoading();
		// Each start triggers a new loadInBackground.
		forceLoad();
	}

}
