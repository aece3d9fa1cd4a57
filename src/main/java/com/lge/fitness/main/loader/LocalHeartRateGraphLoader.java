/*
 * Loads the heart-rate samples of the workout whose id is stored in user preferences. Each sample
 * is counted into one of five zones bounded at 60, 70, 80 and 90 percent of the maximum from
 * WorkoutUtil.getMaxHR. The result list holds one HeartRateGraphData with samples, sample times,
 * duration and zone counts, or stays empty when no row matches.
 */
package com.lge.fitness.main.loader;

import android.content.AsyncTaskLoader;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.main.data.HeartRateGraphData;
import com.lge.fitness.main.data.HeartRateGraphLoaderResult;
import com.lge.fitness.main.data.LoaderResult;
import com.lge.fitness.main.workout.WorkoutUtil;
import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.fitness.util.LLog;

import java.util.ArrayList;

public class LocalHeartRateGraphLoader  extends AsyncTaskLoader<LoaderResult> {
	private static final String TAG = "LocalHeartRateGraphLoader";
	private float[] mZoneValue;	
	public LocalHeartRateGraphLoader(Context context, Bundle bundle) {
		super(context);
	}  

	@Override
	public HeartRateGraphLoaderResult loadInBackground() {
        HeartRateGraphLoaderResult result = new HeartRateGraphLoaderResult();
        ArrayList<HeartRateGraphData> list = new ArrayList<HeartRateGraphData>();
        HeartRateGraphData data = new HeartRateGraphData();
        mZoneValue = new float[4];
       
        int mHRMax = WorkoutUtil.getMaxHR(getContext());
		// For example, a maximum of 190 gives bounds 114, 133, 152 and 171.
		mZoneValue[0] = mHRMax * 0.6f;
		mZoneValue[1] = mHRMax * 0.7f;
		mZoneValue[2] = mHRMax * 0.8f;
		mZoneValue[3] = mHRMax * 0.9f;
		// Counts for the five zones, from below the first bound up to at or above the last.
		int[] zoneValue = new int[5];
		
		ArrayList<Float> array = new ArrayList<Float>();
		String[] heartRateTime;
		String[] heartRate;
		int duration;
		float iHeartrate = 0;		
		String workoutId = UserSharedPref.getStringValue(getContext(), 35);
		ContentResolver cr = getContext().getContentResolver();		
		Cursor c = cr.query(FitnessDb.Workout.CONTENT_URI, null, "workoutId = ?", new String[] {String.valueOf(workoutId)}, null);
		
		if(c != null) {  
			if(c.moveToFirst()) {
				// Both columns are semicolon-separated lists, and split drops trailing empty
				// entries.
				heartRateTime = c.getString(c.getColumnIndex("heartRateTime")).split(";");
          		
          		heartRate = c.getString(c.getColumnIndex("heartRate")).split(";");
          		duration = c.getInt(c.getColumnIndex("duration"));				
				
				for (int j = 0; j < heartRate.length; j++) {
					// An empty entry repeats the previous sample, or gives 0 before any sample was
					// read.
					if(!heartRate[j].equals("")) {
						iHeartrate = Float.valueOf(heartRate[j]);
					}
					array.add(Float.valueOf(iHeartrate));					
					
					// Each bound is exclusive above; for example, 140 with bounds 114, 133, 152
					// and 171 lands in zone 2.
					if (iHeartrate < mZoneValue[0]) {
						zoneValue[0]++;
					} else if (iHeartrate < mZoneValue[1]) {
						zoneValue[1]++;
					} else if (iHeartrate < mZoneValue[2]) {
						zoneValue[2]++;
					} else if (iHeartrate < mZoneValue[3]) {
						zoneValue[3]++;
					} else {
						zoneValue[4]++;
					}	
				}
				
				data.setArray(array);
				data.setDuration(duration);
				data.setHeartRateTime(heartRateTime);
				data.setZoneValue(zoneValue);
          		list.add(data);
          	}
    		c.close();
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
