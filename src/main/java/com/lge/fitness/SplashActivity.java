/*
 * Launch screen that asks FirmwareVerMgr to fetch the band firmware version and then finishes with
 * a result code for its caller: 2002 if auto login applies, 2004 if not. If auto login applies and
 * the device has a Bluetooth adapter that is off, it first asks the user to enable it, and
 * onActivityResult finishes it. Every other path posts a 1500 ms delayed finish and passes null to
 * Util.setEPMSession. The test methods insert sample rows through the content resolver.
 */
package com.lge.fitness;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;

import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.minerva.service.drivers.band.FirmwareVerMgr;
import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.fitness.util.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Random;

/**
 * SplashActivity is activity to be shown at first launch. After 1.5 seconds
 * it finishes with a result telling whether auto login applies.
 * 
 */
public class SplashActivity extends Activity {

	private static final String TAG = "SplashActivity";
	
	/**
	 * Delay in milliseconds before the posted runnable finishes the activity.
	 */
	private int delayTimes = 1500;
	/**
	 * Created only on the delayed-finish paths. It stays null when the enable-Bluetooth request is
	 * sent instead.
	 */
	private Handler mHander;

	/**
	 * if user want auto login return true
	 * 
	 * @return
	 */
	private boolean isAutoLogin() {
		// preference keys 42 and 41 enable auto login, key 39 must also be set (default true)
		if (UserSharedPref.getBoolean(getApplicationContext(), 42) || 
			UserSharedPref.getBoolean(getApplicationContext(), 41)) {
	   		if (UserSharedPref.getBooleanDefaultTrue(getApplicationContext(), 39))
	   			return true;
		}
		// Reached when neither key 42 nor key 41 is set, or when key 39 is false.
		return false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.splash);

		// We need to check the firmware version of Band from server.
		FirmwareVerMgr mgr = FirmwareVerMgr.getInstance();
		mgr.requestBandVerServer(this);
		
		if (isAutoLogin()) {
			// if pre-step(check CTC, BLE) is necessary, use on ActivityResult
			if(BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isEnabled() == false) {
			    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				// Request code 0. onActivityResult does not check the request or result code, so
				// the activity finishes whether the user enables Bluetooth or declines.
				startActivityForResult(enableBtIntent, 0);
			} else {
				// Bluetooth is on or absent, so finish after delayTimes (1500 ms). Auto login is read again
				// when the runnable fires, so a preference change during the splash decides the
				// result.
				mHander = new Handler();
				mHander.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!isAutoLogin())
							setResult(2004);
						else
							setResult(2002);
							 
					   finish();
					}
				}, delayTimes);
				// Runs right after the runnable is posted, so it always comes before the delayed
				// finish.
				Util.setEPMSession(getApplicationContext(), null);
			}
		   
	   } else {
	     	// This is the same delayed finish as the Bluetooth-ready path. Auto login is read
	     	// again when the runnable fires, so this path can still return 2002.
	     	mHander = new Handler();
			mHander.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isAutoLogin())
						setResult(2004);
					else
						setResult(2002);
				
			   		finish();
				}
		   }, delayTimes);
			Util.setEPMSession(getApplicationContext(), null);
	   }
	}
	
	@Override
	protected void onResume () {
		// Set language setting
		Util.setLocaleByLanguage(this);
		super.onResume();
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The codes match the ones set by the delayed runnables, so the caller sees the same
		// result on every exit path.
		if (!isAutoLogin())
			setResult(2004);
		else
			setResult(2002);
		finish();
	}
	
	@Override
	protected void onDestroy() {

		/************************************************************
		 * Can't assure release all views.
		 ************************************************************/
		Util.RecycleUtils.recursiveRecycle(this.getWindow().getDecorView());
		// Asks the VM to collect after the view tree is recycled and before the activity is torn
		// down.
		System.gc();
		
		super.onDestroy();
	}

	/**
	 * Writes 10 back-to-back 30-minute slots, going backward from now in GMT. For example, i=0
	 * covers now-30 to now and i=1 covers now-60 to now-30. Each slot is formatted in both server
	 * and SQL date formats.
	 */
	public void testInsertDB() {
		SimpleDateFormat dateFormatter = Util.getServerDateTimeFormatter(false);
		SimpleDateFormat SQLDateFormatter = Util.getSQLDateTimeFormatter(false);
		Calendar curCal = new GregorianCalendar();
		// Setting the time zone first makes every formatted time in the loop a GMT value.
		Util.setCalendarToGMTZero(curCal);
		
		for (int i=0; i<10; i++) {
			String endTime = dateFormatter.format(curCal.getTime());
			String endDT = SQLDateFormatter.format(curCal.getTime());
			
			// curCal keeps moving back, so each slot's start becomes the next slot's end.
			curCal.add(Calendar.MINUTE, -30);
			String startTime = dateFormatter.format(curCal.getTime());
			String startDT = SQLDateFormatter.format(curCal.getTime());
			
			testAMData(i, startTime, endTime, startDT, endDT);
			
			if (i==299 )
				testDailyGoal(121, startTime);
			
			testWorkoutData(i, startTime, endTime, startDT, endDT);
		}
		
	}
	
        /**
         * Inserts one AM data row with a fixed workoutId. type is 1 when i is even and 2 when i is
         * odd.
         */
        public void testAMData(int i, String startTime, String endTime, String startDT, String endDT){
        		ContentValues values = new ContentValues();
        		
                values.put("workoutId", "123456");
                values.put("startTime", startTime);
                values.put("endTime", endTime);
                values.put("startDateTime", startDT);
                values.put("endDateTime", endDT);
        		if (i%2 == 0)
        			values.put("type", 1);
        		else
        			values.put("type", 2);
        		
        		// (int)(Math.random()*3)+1 gives 1 to 3. Each field below follows the same pattern
        		// with its own top value, for example idle_cal gives 1 to 8.
        		values.put("calories", (int)(Math.random()*3)+1);
        		values.put("distance", (int)(Math.random()*2)+1);
        		values.put("step", (int)(Math.random()*3)+1);
        		values.put("walk_cal", (int)(Math.random()*4)+1);
        		values.put("run_cal", (int)(Math.random()*5)+1);
        		values.put("ald_cal", (int)(Math.random()*6)+1);
        		values.put("climb_cal", (int)(Math.random()*7)+1);
        		values.put("idle_cal", (int)(Math.random()*8)+1);
        		
                getContentResolver().insert(FitnessDb.AMData.CONTENT_URI, values);
        		
    	}
	
	public void testWorkoutData(int i, String startTime, String endTime, String startDT, String endDT) {
		
		// Seeded with the current milliseconds, so two calls within the same millisecond produce
		// the same values.
		Random rand = new Random(System.currentTimeMillis());
		
		ContentValues values = new ContentValues();
		// deviceType cycles 0 to 3. workoutId appends i, so i=7 gives "1234567".
		values.put("deviceType", i%4);
		values.put("workoutId", "123456"+i);
		values.put("workoutType", rand.nextInt(25));
		values.put("targetType", 0);
		values.put("targetValue", 0);

		values.put("startTime", startTime);
		values.put("endTime", endTime);
		values.put("startDateTime", startDT);
		values.put("endDateTime", endDT);

		values.put("duration", rand.nextInt(100));
		// nextFloat is in [0,1), so the remainder by 0.12f lies in [0,0.12). The next three fields
		// are bounded the same way by their own divisor.
		values.put("distance", rand.nextFloat()%0.12f);
		values.put("calories", rand.nextFloat()%0.10f);
		values.put("avgSpeed", rand.nextFloat()%0.10f);
		values.put("avgPace", rand.nextFloat()%0.20f);
		// Average heart rate falls in 60 to 79 and maximum heart rate in 100 to 119.
		values.put("avgHeartRate", 60+rand.nextInt(20));
		values.put("maxHeartRate", 100+rand.nextInt(20));
		values.put("avgHeartRateZone", rand.nextInt(100));
		values.put("step", rand.nextInt(500));

		 getContentResolver().insert(FitnessDb.Workout.CONTENT_URI, values);
	}
	
	/**
	 * Upserts a goal. Rows whose date starts with today's GMT date are updated, otherwise a row is
	 * inserted. The row's date field is set to goalDate, while the lookup uses today's date.
	 */
	private void testDailyGoal(int dailyGoal, String goalDate) {
		String date = Util.getOneDayCurGMTDate();
		
		Cursor c = getContentResolver().query(FitnessDb.DailyGoal.CONTENT_URI, null, "date like '"+ date + "%'", null,null );
		ContentValues values = new ContentValues();
		values.put("date", goalDate);
		values.put("dailyGoal", dailyGoal);	
		
		// A null cursor means neither the update nor the insert happens.
		if (c != null) {
			if(c.getCount() > 0) { // exist data , update
				getContentResolver().update(FitnessDb.DailyGoal.CONTENT_URI, values, "date like '"+ date + "%'", null);
			}else {					// insert goal data
				getContentResolver().insert(FitnessDb.DailyGoal.CONTENT_URI, values);
				
			}
			c.close();
		}
	}

}
