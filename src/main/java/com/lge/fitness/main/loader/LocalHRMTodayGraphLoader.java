/*
 * Gathers the tab date's activity totals and a heart-rate summary of the day's workouts into one
 * HRMGraphData. Calories, steps and distance come from the combined AM and workout sum. Count,
 * duration and heart rates come from the workout cursor.
 */
package com.lge.fitness.main.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.lge.fitness.data.AMData;
import com.lge.fitness.main.data.HRMGraphData;
import com.lge.fitness.main.data.HRMGraphLoaderResult;
import com.lge.fitness.main.data.LoaderResult;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.Util;

import java.util.Calendar;

public class LocalHRMTodayGraphLoader extends
		AsyncTaskLoader<LoaderResult> {

	private static final String TAG = "LocalHeartrateTodayGraphLoader";
	public LocalHRMTodayGraphLoader(Context context, Bundle bundle) {
		super(context);
	}

	@Override
	public HRMGraphLoaderResult loadInBackground() {
		HRMGraphLoaderResult result = new HRMGraphLoaderResult();
		Calendar cal = Util.getTabDateCalendar(getContext());
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		Util.setCalendarToGMTZero(cal);
		AMData amData = LoaderUtil.getAmWorkoutCaloriesStepDistanceSum(getContext(), cal, 24, LoaderUtil.AMDATA_ALL);
		double calories = amData.getCalories();
		double distance = amData.getDistance();
		double step = amData.getStep();
		
		int avgHeartRate = 0, maxHeartRate = 0;
		double duration = 0;
		int avgHeartRateCnt = 0;
		// checkHr is false here, so workout rows are not narrowed by device type, unlike the
		// workout part of the totals above.
		Cursor c = LoaderUtil.getWorkoutCursor(getContext(), cal, 24, false);
		HRMGraphData data = new HRMGraphData();
		if(c != null) {
			int durationIdx = c.getColumnIndex("duration");
			int avgHeartRateIdx = c.getColumnIndex("avgHeartRate");
			int maxHeartRateIdx = c.getColumnIndex("maxHeartRate");
			LLog.e("LocalHeartrateTodayGraphLoader","count: "+c.getCount());
			while(c.moveToNext()) {
				// For rows crossing a day edge, the cursor's duration column holds the overlapping
				// seconds, so only time inside the day is added.
				duration += c.getDouble(durationIdx);
				// Zero average rates are left out of the mean with integer division; for example,
				// 120, 0 and 140 give 260/2 = 130.
				if(c.getInt(avgHeartRateIdx)!=0) {
					avgHeartRateCnt ++;
					avgHeartRate +=  c.getInt(avgHeartRateIdx);
				}
				maxHeartRate = Math.max(maxHeartRate,c.getInt(maxHeartRateIdx));
			}
			if(avgHeartRateCnt!=0) avgHeartRate/=avgHeartRateCnt;
			// The count includes both whole and edge rows, and calories go from the AM scale back
			// to workout units.
			data.set(c.getCount(), (int)step, avgHeartRate, maxHeartRate, calories/1000, distance, (int)duration, null);
			c.close();
		}
		result.setData(data);
		return result;
	}

	@Override
	protected void onStartLoading() {
		LLog.d(TAG, "onStartLoading");
		super.onStartLoading();
		forceLoad();
	}

}
