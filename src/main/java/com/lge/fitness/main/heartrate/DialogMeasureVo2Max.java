/*
 * Runs a guided walking fitness test in a dialog and stores the resulting VO2max value. Pressing
 * start checks the earphone connection, workout state and battery, then a short beeping countdown
 * launches AsyncMeasureTask. That task ticks about once a second, reading distance and average
 * heart rate from HRMDeviceData, until the distance reaches MAX_DISTANCE; it also announces
 * progress by speech at set fractions of the distance. Alongside it, after10sHandler checks every
 * 10 seconds whether the earphone was mostly out of the ear, and a periodic battery request can
 * stop the test. The finished time and last heart rate give the VO2max, which the done or close
 * button inserts into the VO2Max table.
 */
package com.lge.fitness.main.heartrate;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.ble.bluetooth.BleSdkUtils;
import com.lge.fitness.R;
import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.dialog.CustomDialog;
import com.lge.fitness.dialog.DialogBase;
import com.lge.fitness.dialog.DialogConfirm;
import com.lge.fitness.main.data.HRMDeviceData;
import com.lge.fitness.main.workout.WorkoutUtil;
import com.lge.fitness.minerva.MinervaActivity;
import com.lge.fitness.minerva.MinervaAlertDialog;
import com.lge.fitness.minerva.MinervaUtils;
import com.lge.fitness.minerva.service.CallbackParcel;
import com.lge.fitness.minerva.service.OnRequestCallback;
import com.lge.fitness.minerva.service.drivers.mercury.DevDriverMercury;
import com.lge.fitness.minerva.service.type.ReqType;
import com.lge.fitness.minerva.service.type.ResStatus;
import com.lge.fitness.minerva.service.type.TtsType;
import com.lge.fitness.util.FsDebug;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

/**
 * Registers itself with the hosting MinervaActivity so connection changes can stop a running test
 * or clear a pending connection popup.
 */
public class DialogMeasureVo2Max extends DialogBase implements MinervaActivity.OnDeviceConnectListener{
    private static final String TAG = "DialogMeasureVo2Max";
    /**
     * Period of the in-ear check cycle; the first check after the test starts waits three periods
     * (30 s).
     */
    private static final long IN_EAR_CHECK_INTERVAL         = 10_000; // milliseconds  
    
    private Context mContext;
    private int mVo2max = 0;
    private HRMController mController;    
    private SoundPool mSoundPool;
    private int mBeepId;
    private CountDownTimer mTimer = null;
    private AsyncMeasureTask mTask = null;
    /**
     * Counts progress ticks in the current check window, only while no earphone popup is shown;
     * reset at the start of every window.
     */
    private long mTotalInEarEventDurin30s = 0;
    /**
     * Counts ticks in the same window where the earphone reported not in ear;
     * checkEarphoneOutPopup compares it with the total above.
     */
    private long mTotalInEarFalseDuring30s = 0;
    
    /**
     * Message 0 drives a repeating cycle: judge the last window, clear both counters, and post
     * itself again 10 s later. Other code pauses the cycle by removing message 0 and resumes it by
     * posting message 0 after resetting the counters.
     */
    private Handler after10sHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Removing any duplicate message 0 first keeps a single cycle running even if it was
            // posted twice.
            removeMessages(msg.what);
            checkEarphoneOutPopup();
            mTotalInEarEventDurin30s = 0;
            mTotalInEarFalseDuring30s = 0;
            this.sendEmptyMessageDelayed(0, IN_EAR_CHECK_INTERVAL);
        }
    };
    private CustomDialog mEarphoneOutPopup;
    public boolean isInEar;
    
    private long lastPressTime;
    /**
     * Set when a second start press arrives within DOUBLE_PRESS_INTERVAL, so that press does not
     * repeat the start sequence.
     */
    private boolean mHasDoubleClicked = false;
    
    private static final long DOUBLE_PRESS_INTERVAL = 250;
    
    private MinervaActivity mMinervaActivity;
    
    /**
     * Test distance in km (about one mile); doInBackground stops and the final announcement is
     * spoken once the distance reaches it.
     */
    private static final float MAX_DISTANCE  = 1.61f;
    /**
     * The five thresholds are 10, 30, 50, 70 and 90 percent of MAX_DISTANCE, e.g. 1.61 × 0.3 =
     * 0.483 km, each triggering one spoken progress report.
     */
    private static final float DISTANCE_10_PERCENT = 0.161f;
    private static final float DISTANCE_30_PERCENT = 0.483f;
    private static final float DISTANCE_50_PERCENT = 0.805f;
    private static final float DISTANCE_70_PERCENT = 1.127f;
    private static final float DISTANCE_90_PERCENT = 1.449f;
    
    /**
     * Shared by the not-connected popup and the earphone-disconnected popup; being non-null blocks
     * a second popup and lets onDeviceConnectStatus dismiss whichever is showing.
     */
    private CustomDialog mCustomDialog;
    
    /**
     * Ticks since the last in-test battery request; onProgressUpdate sends a request when it
     * reaches 60 and restarts from 0.
     */
    public int batteryCheckCount;
    protected String batteryString;
    /**
     * Kept non-null while the matching low-battery alert is open so repeated battery replies do
     * not stack alerts.
     */
    private MinervaAlertDialog popupLowBattery1 =       null;
    private MinervaAlertDialog popupLowBattery2 =       null;
    /**
     * Lets the 21–30 percent warning appear only once per test; startCountDown sets it back to
     * true.
     */
    protected boolean needLowBatteryPopup =     true;
    
    public DialogMeasureVo2Max(Context context, HRMController controller) {
        super(context);
        mContext = context;
        setContentView(R.layout.heartrate_dialog_measure_vo2max);
        
        mController = controller;
        // create to Callback
        mMinervaActivity = (MinervaActivity)context;
        // The listener registration is guarded by the type check, but mMinervaActivity is already
        // cast unconditionally above, so the context must be a MinervaActivity here.
        if (mContext instanceof MinervaActivity) {
            ((MinervaActivity)mContext).addOnConnectListener(this);
        }
        
        findViewById(R.id.close_button).setOnClickListener(mCloseOnClickListener);
        findViewById(R.id.start_measure).setOnClickListener(mStartMeasureOnClickListener);
        findViewById(R.id.stop_measure).setOnClickListener(mStopMeasureOnClickListener);
        findViewById(R.id.heart_rate_vo2max_level).setOnClickListener(mLevelOnClickListener);
        findViewById(R.id.done_measure).setOnClickListener(mDoneMeasureOnClickListener);
        
        // One stream is enough because only the countdown beep is played; the sound id is kept for
        // play and unload.
        mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        mBeepId = mSoundPool.load(context, R.raw.beep, 1);
    }
   
    /**
     * Cancels whichever stage is active (countdown or measuring task) and clears both references,
     * which is how the close button tells whether a test is running. cancel(true) also interrupts
     * the task's sleep so its loop sees isCancelled quickly.
     */
    private void stopAsyncTask(){
        if(mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }   
        if(mTask != null) {
            mTask.cancel(true);
            mTask = null;
        }
        mIsMeasureStart = false;
    }
    
    /**
     * Releases the beep sound, stops any countdown or task and stops the in-ear cycle before
     * closing, so no callback runs against the closed dialog.
     */
    @Override
    public void dismiss() {
        if(mSoundPool != null) {
            mSoundPool.unload(mBeepId);
            mSoundPool.release();
        }
        
        stopAsyncTask();
        
        after10sHandler.removeMessages(0);
        super.dismiss();
    }
    
    private View.OnClickListener mCloseOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A non-null timer or task means a test is in progress, so closing first asks for
            // confirmation instead of dismissing.
            if(mTimer != null || mTask != null) {
                // stop measuring
                onClickStopMeasure(v);
            } else {
                // A visible done button means a result is on screen; closing then saves it, and
                // saveVO2Max dismisses the dialog itself.
                if(findViewById(R.id.done_measure).getVisibility() == View.VISIBLE) {
                    saveVO2Max();
                } else {
                    dismiss();
                }
            }
        }
    };
    
    private View.OnClickListener mStartMeasureOnClickListener = new View.OnClickListener() {     
        @Override
        public void onClick(View v) {
            // Two presses 250 ms apart or closer count as a double press; only the first press of
            // such a pair runs the start sequence below.
            long pressTime = System.currentTimeMillis();
            
            if (pressTime - lastPressTime <= DOUBLE_PRESS_INTERVAL) {
                mHasDoubleClicked = true;
                LLog.d(TAG, "Double Click Event");
            } else {
                mHasDoubleClicked = false;
                // This delayed handler only logs a single click after the interval; it does not
                // affect the start sequence.
                Handler measureHandler = new Handler() {
                    @Override
                    public void handleMessage(Message m) {
                        if(!mHasDoubleClicked){
                            LLog.d(TAG, "Single Click Event");
                        }
                    }
                };
                Message m = new Message();
                measureHandler.sendMessageDelayed(m, DOUBLE_PRESS_INTERVAL);
                lastPressTime = pressTime;

                // Without a connected earphone device a failure popup is shown instead, at most
                // one at a time because of the null check.
                if(!MinervaUtils.isConnect(getContext(), BleSdkUtils.DEV_DEVICE_MERCURY)) {
                    if(mCustomDialog == null) {
                        mCustomDialog = new CustomDialog(getContext());
                        mCustomDialog.setTitle(R.string.workout_connect_fail_title);
                        mCustomDialog.setContent(getContext().getString(R.string.workout_connect_hrm_earphone_fail_body));
                        mCustomDialog.setCloseBtnDisplay();
                        mCustomDialog.setCloseBtnListener(mMeasureCloseclickListenr);
                        mCustomDialog.show();
                        mCustomDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if( mCustomDialog != null ){
                                    mCustomDialog.dismiss();
                                    mCustomDialog = null;
                                }
                            }
                        });                         
                    }
                } else {
                    // Only these three workout status values allow the test; any other value shows
                    // the busy popup and nothing starts.
                    int workoutState = WorkoutUtil.getWorkoutStatus(mContext);
                    if (workoutState == 0 || workoutState == 2 || workoutState == 11) {
                        // When checkBattery returns false the countdown starts at once; otherwise
                        // callbackBattery decides from the reported level.
                        if(!DevDriverMercury.checkBattery(mMinervaActivity, callbackBattery)){
                            startCountDown();
                        }
                    } else {
                        Util.bandWorkingInfoPopup(mContext);
                    }
                }
            }
        }
    };
    
    private View.OnClickListener mMeasureCloseclickListenr = new View.OnClickListener() {
        @Override
        public void onClick(android.view.View v) {
            if( mCustomDialog != null ){
                mCustomDialog.dismiss();
                mCustomDialog = null;
            }
        }
    };
    
    private View.OnClickListener mLevelOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DialogAbout dialog = new DialogAbout(getContext(), R.layout.heartrate_dialog_vo2max_chart);
            dialog.show();
        }
    };
    
    private View.OnClickListener mStopMeasureOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onClickStopMeasure(v);
        }
    };
    
    /**
     * Close action of the earphone-disconnected popup: returns the dialog to the intro screen and
     * forgets the popup so a new one can appear.
     */
    private View.OnClickListener mStopMeasureCloseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            findViewById(R.id.intro).setVisibility(View.VISIBLE);
            findViewById(R.id.step1).setVisibility(View.GONE);
            if(mCustomDialog != null) {
                mCustomDialog.dismiss();
                mCustomDialog = null;
            }
        }
    };
    
    private View.OnClickListener mDoneMeasureOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            saveVO2Max();
        }
    };
    
    /**
     * Pauses the in-ear cycle while the confirm dialog is up, so time spent answering is not
     * judged as the earphone being out.
     */
    private void onClickStopMeasure(View view) {
        after10sHandler.removeMessages(0);
        DialogConfirm dialog = new DialogConfirm(getContext());
        dialog.show();
        dialog.setMessage(R.string.heart_rate_target_zone_confirm_stop);
        dialog.setLeftButtonText(R.string.no);
        dialog.setRightButtonText(R.string.yes);
        dialog.setDialogBaseOnDismissListener(new OnDialogBaseDismissListener() {
            @Override
            public void onDismissOk(Dialog dialog, Object object) {                
                // Continuing the test restarts the in-ear cycle with a fresh window, so ticks
                // counted before the pause are dropped.
                mTotalInEarEventDurin30s = 0;
                mTotalInEarFalseDuring30s = 0;
                after10sHandler.sendEmptyMessageDelayed(0, IN_EAR_CHECK_INTERVAL);        
            }          
            @Override
            public void onDismiss(Dialog dialog) {
            }
            @Override
            public void onDismissCancel(Dialog dialog) {
                // tts
                if(mMinervaActivity != null) {
                    // Stopping speaks a fixed prompt, cancels the task (onCancelled then stops the
                    // controller) and returns to the intro screen.
                    mMinervaActivity.getMinervaService().speakType(37, 1);
                }
                stopAsyncTask();            
                
                findViewById(R.id.intro).setVisibility(View.VISIBLE);
                findViewById(R.id.step1).setVisibility(View.GONE);
            }
        });
    }
    
    /**
     * Resets the per-test battery state, switches to the countdown view and runs a 4 s timer with
     * 1 s ticks before measuring begins.
     */
    private void startCountDown() { 
        needLowBatteryPopup = true;
        batteryCheckCount = 0;
        findViewById(R.id.intro).setVisibility(View.GONE);
        
        findViewById(R.id.step1).setVisibility(View.VISIBLE);
        findViewById(R.id.countdown).setVisibility(View.VISIBLE);
        findViewById(R.id.step1sub1).setVisibility(View.GONE);
        // mCount starts at 3 and each tick beeps, shows the current value and lowers it, so the
        // display counts down from 3.
        mTimer = new CountDownTimer(1000 * 4, 1000) {
            private Integer mCount = 3;
            
            @Override
            public void onTick(long millisUntilFinished) {
                mSoundPool.play(mBeepId, 1, 1, 1, 0, 1);
                ((TextView)findViewById(R.id.countdown1)).setText(mCount.toString());
                mCount--;
            }
            
            @Override
            public void onFinish() {
                // Clearing the shared device data stops values from a previous session from
                // feeding the first ticks of this one.
                HRMDeviceData data = HRMDeviceData.getInstance();
                data.setAvgBpm(0);
                data.setMaxBpm(0);
                data.setDistance(0.0);
                
                findViewById(R.id.countdown).setVisibility(View.GONE);
                findViewById(R.id.step1sub1).setVisibility(View.VISIBLE);
                mTask = new AsyncMeasureTask();
                // The start time passed here becomes mStartCal inside the task, the base of every
                // elapsed time shown and the final result.
                mTask.execute(System.currentTimeMillis());
                mTimer = null;
                mIsMeasureStart = true;
                Toast.makeText(mContext, R.string.HRM_sensor_stabilization_popup, Toast.LENGTH_LONG).show();
                mTotalInEarEventDurin30s = 0;
                mTotalInEarFalseDuring30s = 0;
                // The first in-ear check waits 30 s, matching the sensor stabilization notice
                // shown in the toast above.
                after10sHandler.sendEmptyMessageDelayed(0, IN_EAR_CHECK_INTERVAL * 3);
            }
        };
        mTimer.start();
    }
    
    /**
     * The timestamp is taken from a calendar moved to GMT zero and formatted as an SQL date-time,
     * then stored with the last computed VO2max.
     */
    private void saveVO2Max() {
        SimpleDateFormat dateTimeFormat = Util.getSQLDateTimeFormatter(false);
        Calendar cal = Calendar.getInstance();
        Util.setCalendarToGMTZero(cal);
        ContentValues values = new ContentValues();
        values.put("date", dateTimeFormat.format(cal.getTime()));        
        // Inserting through the content resolver and then dismissing means the save happens once
        // per dialog.
        values.put("vo2max", mVo2max);
        // insert to Vo2Max Table 
        getContext().getContentResolver().insert(FitnessDb.VO2Max.CONTENT_URI, values);
        dismiss();
    }

    @Override
    public void onDeviceConnectStatus(boolean isBand, boolean isEarphone, boolean isHeartRate) {
        if (mIsMeasureStart && !isEarphone) {            
            stopAsyncTask();
            if(mCustomDialog == null) {
                mCustomDialog = new CustomDialog(getContext());
                mCustomDialog.show();
                mCustomDialog.setTitle(R.string.more_band_disconnect_popup_title);
                mCustomDialog.setContent(R.string.heart_rate_target_zone_headset_disconnected);
                mCustomDialog.setCloseBtnDisplay();
                mCustomDialog.setCloseBtnListener(mStopMeasureCloseClickListener);
                mCustomDialog.setCancelable(false);
            }
        } else if(!mIsMeasureStart && isEarphone) {
            if(mCustomDialog != null) {
                findViewById(R.id.intro).setVisibility(View.VISIBLE);
                findViewById(R.id.step1).setVisibility(View.GONE);
                mCustomDialog.dismiss();
                mCustomDialog = null;
            }
         }
    }
    
    /**
     * Runs the measured walk: the background loop only sleeps and posts the current time once a
     * second, while onProgressUpdate on the UI thread reads the sensor data, updates the views,
     * counts in-ear ticks and speaks milestones. mDistance is updated in onProgressUpdate and read
     * by the loop to decide when to stop.
     */
    private class AsyncMeasureTask extends AsyncTask<Long, Long, Integer> {
        private Calendar mStartCal;
        private Calendar mNowCal;
        /**
         * Kilometres covered; it comes from HRMDeviceData, or from a generated increment when the
         * debug HRM flag is on.
         */
        private double mDistance = 0; // km
        private Integer mBpm = 0;
        private TextView mTimeView;
        private TextView mDistanceView;
        private TextView mDistanceUnitView;
        private TextView mDistancePerTimeView;
        private TextView mDistancePerTimeUnitView;
        private TextView mDistanceMinView;
        private TextView mDistanceMinUnitView;
        private TextView mBpmView;
        /**
         * One flag per distance threshold, so each progress announcement is spoken once per test.
         */
        private boolean achieve10 = false;
        private boolean achieve30 = false;
        private boolean achieve50 = false;
        private boolean achieve70 = false;
        private boolean achieve90 = false;
        private Random rand = new Random();
        
        /**
         * Runs on the UI thread before the loop: starts the controller, speaks a start prompt,
         * binds the views and keeps the screen on through the time view.
         */
        @Override
        protected void onPreExecute() {          
            if(mController != null) {
                mController.start();
            }
            mStartCal = Calendar.getInstance();
            mNowCal = Calendar.getInstance();           
            if(mMinervaActivity != null ) {
                mMinervaActivity.getMinervaService().speakType(0, 0);
            }           
            
            mTimeView = (TextView)findViewById(R.id.heart_rate_vo2max_time); 
            mTimeView.setKeepScreenOn(true);
            mDistanceView = (TextView)findViewById(R.id.heart_rate_vo2max_distance);
            mDistanceUnitView = (TextView)findViewById(R.id.heart_rate_vo2max_distance_unit);
            mDistancePerTimeView = (TextView)findViewById(R.id.heart_rate_vo2max_speed);
            mDistancePerTimeUnitView = (TextView)findViewById(R.id.heart_rate_vo2max_speed_unit);
            mDistanceMinView = (TextView)findViewById(R.id.heart_rate_vo2max_pace);
            mDistanceMinUnitView = (TextView)findViewById(R.id.heart_rate_vo2max_pace_unit);
            mBpmView = (TextView)findViewById(R.id.heart_rate_vo2max_bpm);           
            
            // Profile unit 2 switches the unit labels to miles; values are converted in
            // setVO2MaxData.
            if (Util.getProfileUnit(mContext) == 2) {
                mDistanceUnitView.setText(R.string.workout_mile);
                mDistancePerTimeUnitView.setText(R.string.workout_mph);
                mDistanceMinUnitView.setText(R.string.workout_min_mile);
            }
            // Posting the start time here shows 0:00:00 before the first one-second tick.
            publishProgress(System.currentTimeMillis());
            super.onPreExecute();
        }

        /**
         * Called after cancel(true) instead of onPostExecute, so no result is shown or saved; it
         * stops the controller and clears the task state.
         */
        @Override
        protected void onCancelled() {      
            if(mController != null) {
                mController.stop();
            }
            stopAsyncTask();
            super.onCancelled();
        }

        @Override
        protected Integer doInBackground(Long... params) {
            // Overwrites the start calendar with the time from startCountDown's execute call.
            mStartCal.setTimeInMillis(params[0]);
            // Checking isCancelled each pass ends the loop after cancel; the interrupt from
            // cancel(true) lands in the catch below and the loop then exits.
            while (!isCancelled()) {                               
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }             
                publishProgress(System.currentTimeMillis());
                // The loop also ends once the distance set by the latest progress update reaches
                // MAX_DISTANCE.
                if (MAX_DISTANCE <= this.mDistance) {
                    break;
                }
            }
            
            // The result is the whole seconds from the start time to now, e.g. 900500 ms gives 900
            // s.
            mNowCal.setTimeInMillis(System.currentTimeMillis());            
            long milli = mNowCal.getTimeInMillis() - mStartCal.getTimeInMillis();           
            int seconds = (int) (milli / 1000);            
            return seconds;
        }

        @Override
        protected void onProgressUpdate(Long... values) {           
            mNowCal.setTimeInMillis(values[0]);
            // Elapsed time is split into h:mm:ss, e.g. 3725 s shows 1:02:05.
            int countTime = (int) ((mNowCal.getTimeInMillis() - mStartCal.getTimeInMillis()) / 1000);
            int h = countTime / 3600;
            int m = (countTime % 3600) / 60;
            int s = countTime % 60;
            mTimeView.setText(String.format("%01d:%02d:%02d", h, m, s));
            if(FsDebug.DEV_REGISTERED_DEVICE_HRM.isEnabled()) {
                // Debug mode adds a generated step, capped at 0.01 km per tick by min, and a
                // random rate from 60 to 119.
                float increaseDistance = (float) Math.min(rand.nextFloat() / 0.001f + 0.0015, 0.01f);
                mDistance += increaseDistance;
                mBpm = rand.nextInt(60) + 60;
            } else {
                mDistance = HRMDeviceData.getInstance().getDistance();
                mBpm = HRMDeviceData.getInstance().getAvgBpm();
                // Battery check
                if(batteryCheckCount == 60) { 
                    batteryCheckCount = 0;
                    DevDriverMercury.checkBattery(mMinervaActivity, checkBatteryCallback);
                } else{
                    batteryCheckCount ++;
                }
                // inEar
                isInEar = HRMDeviceData.getInstance().getIsInEar();
                Log.e("InEar", "isInEar : "+isInEar);
                // Ticks are counted only while no earphone popup is open, so time spent in the
                // popup does not count toward the next judgement.
                if(mEarphoneOutPopup == null) {
                    mTotalInEarEventDurin30s++;
                    if(!isInEar ) {
                        mTotalInEarFalseDuring30s ++;
                    }
                }
            }
           
            double speedKmPerHour = 0;
            double mPerKm = 0;
            // Speed in km/h is distance × 3600 / seconds, e.g. 0.5 km after 300 s gives 6 km/h; a
            // zero time gives infinity, which is reset to 0.
            if (mDistance != 0) {
                speedKmPerHour = (mDistance * 3600) / countTime;
                if (Double.isInfinite(speedKmPerHour)) {
                    speedKmPerHour = 0;
                }
            }
            // Pace in minutes per km is 60 / speed, e.g. 6 km/h gives 10 min/km; it stays 0 when
            // the speed is 0.
            if (speedKmPerHour != 0) {
                mPerKm = 1 / (speedKmPerHour / 60);
            }
            
            setVO2MaxData(mDistance, speedKmPerHour, mPerKm);
            mBpmView.setText(mBpm.toString());
            
            super.onProgressUpdate(values);
            // The else-if chain speaks at most once per tick; if the distance jumps past two
            // thresholds at once, the second is announced on a later tick. The last branch has no
            // flag and speaks whenever the distance is at or past MAX_DISTANCE.
            if (!achieve10 && DISTANCE_10_PERCENT <= mDistance) {
                achieve10 = true;
                speak(countTime, mDistance, speedKmPerHour, mPerKm, mBpm);
            } else if (!achieve30 && DISTANCE_30_PERCENT <= mDistance) {
                achieve30 = true;
                speak(countTime, mDistance, speedKmPerHour, mPerKm, mBpm);
            } else if (!achieve50 && DISTANCE_50_PERCENT <= mDistance) {
                achieve50 = true;
                speak(countTime, mDistance, speedKmPerHour, mPerKm, mBpm);
            } else if (!achieve70 && DISTANCE_70_PERCENT <= mDistance) {
                achieve70 = true;
                speak(countTime, mDistance, speedKmPerHour, mPerKm, mBpm);
            } else if (!achieve90 && DISTANCE_90_PERCENT <= mDistance) {
                achieve90 = true;
                speak(countTime, mDistance, speedKmPerHour, mPerKm, mBpm);
            } else if (MAX_DISTANCE <= mDistance) {
                speak(countTime, mDistance, speedKmPerHour, mPerKm, mBpm);
            }
            
        }

        /**
         * 1. distance : km
         * 2. distancePerTime : km/h
         * 3. mDistanceMin : min/km
         */
        private void setVO2MaxData(double distance, double distancePerTime, double mDistanceMin) {     
            // The incoming values are always km, km/h and min/km; profile unit 2 converts all
            // three to mile units before display.
            if (Util.getProfileUnit(mContext) == 2) {
                distance = Util.convertMeterWithPound(Util.WMType.LENGTH_KM, Util.WMType.LENGTH_MILE,
                        distance, 6);
                distancePerTime = Util.convertMeterWithPound(Util.WMType.SPEED_KM_PER_H, Util.WMType.SPEED_MILE_PER_H,
                        distancePerTime, 1);
                mDistanceMin = Util.convertMeterWithPound(Util.WMType.TIME_MIN_PER_KM, Util.WMType.TIME_MIN_PER_MILE,
                        mDistanceMin, 1);
            }
            
            mDistanceView.setText(Util.convertDoubleTwoPoint(distance));
            // Values below 1000 keep one decimal, larger ones none, e.g. 12.34 shows 12.3 and
            // 1500.7 shows 1501.
            if (distancePerTime < 1000) {
                mDistancePerTimeView.setText(String.format("%.1f", distancePerTime));
            } else {
                mDistancePerTimeView.setText(String.format("%.0f", distancePerTime));
            }
            
            if (mDistanceMin < 1000) {
                mDistanceMinView.setText(String.format("%.1f", mDistanceMin));
            } else {
                mDistanceMinView.setText(String.format("%.0f", mDistanceMin));
            }        
        }
        
        /**
         * Builds one spoken sentence from the language's TtsType.TTS_RES templates, joined by
         * commas: elapsed time, distance, speed, pace and heart rate, plus a closing part when the
         * distance has reached MAX_DISTANCE.
         */
        private void speak(int countTime, double distance, double speed, double pace, Integer bpm) {
            String text = "";
            Context context = getContext();
            String distanceText;
            String speedText; 
            String paceText;
            boolean isUnitMile = false;
            // Decided from the km value before any conversion, since MAX_DISTANCE is in km.
            boolean isFinished = MAX_DISTANCE <= distance;
            if (Util.getProfileUnit(mContext) == 2) {
                isUnitMile = true;
                distance = Util.convertMeterWithPound(Util.WMType.LENGTH_KM, Util.WMType.LENGTH_MILE,
                        distance, 6);
                speed = Util.convertMeterWithPound(Util.WMType.SPEED_KM_PER_H, Util.WMType.SPEED_MILE_PER_H,
                        speed, 1);
                pace = Util.convertMeterWithPound(Util.WMType.TIME_MIN_PER_KM, Util.WMType.TIME_MIN_PER_MILE,
                        pace, 1);
            }
            
            distanceText = Util.convertDoubleTwoPoint(distance);
            // Formatted with the same rules as the on-screen values, so the spoken numbers match
            // the display.
            if (speed < 1000) {
                speedText = String.format("%.1f", speed);
            } else {
                speedText = String.format("%.0f", speed);
            }
            
            if (pace < 1000) {
                paceText = String.format("%.1f", pace);
            } else {
                paceText = String.format("%.0f", pace);
            }         
            int h = countTime / 3600;
            int m = (countTime % 3600) / 60;
            int s = countTime % 60;          
            String hText = "";
            String mText = "";
            String sText = "";
            
            int lang = TtsType.getLangSetting(context);            
            // Zero parts are left out of the time phrase, e.g. 65 s becomes only the minute and
            // second parts (1 and 5).
            if (h > 0 ) {
                hText = h + context.getString(TtsType.TTS_RES[lang][3]);
            }
            if (m > 0 ) {
                mText = m + context.getString(TtsType.TTS_RES[lang][4]);
            }
            if (s > 0 ) {
                sText = s + context.getString(TtsType.TTS_RES[lang][5]);
            }
            text += context.getString(TtsType.TTS_RES[lang][2], hText + mText + sText);
            // The same row in TTS_RES supplies km or mile templates, chosen by isUnitMile.
            text += ("," + context.getString(TtsType.TTS_RES[lang][isUnitMile ? 10 : 9], distanceText));
            text += ("," + context.getString(TtsType.TTS_RES[lang][isUnitMile ? 12 : 11], speedText));
            text += ("," + context.getString(TtsType.TTS_RES[lang][isUnitMile ? 8 : 7], paceText));
            text += ("," + context.getString(TtsType.TTS_RES[lang][13], bpm));
            if (isFinished) {
                text += ("," + context.getString(TtsType.TTS_RES[lang][1], bpm));
            }         
            if(mMinervaActivity != null) {
                mMinervaActivity.getMinervaService().speak(text, 0);                
            }
        }
        /**
         * Runs only when the loop ends without cancel. The time in minutes (e.g. 900 s gives 15.0)
         * and the last heart rate give the VO2max and its level; the stop button is then replaced
         * by done.
         */
        @Override
        protected void onPostExecute(Integer result) {       
            super.onPostExecute(result);           
            mTimeView.setKeepScreenOn(false);
            mTimeView.setVisibility(View.GONE);
            findViewById(R.id.heart_rate_vo2max_time_padding).setVisibility(View.VISIBLE);
            findViewById(R.id.step1sub2).setVisibility(View.VISIBLE);
            TextView vo2maxText = (TextView)findViewById(R.id.heart_rate_vo2max_result);
            // mBpm holds the value read on the latest progress tick.
            mVo2max = Math.round(HeartRateUtil.getRockportWalkTest(getContext(), result / 60f, mBpm));
            vo2maxText.setText(String.valueOf(mVo2max));
            TextView levelText = (TextView)findViewById(R.id.heart_rate_vo2max_level);
            levelText.setText(HeartRateUtil.getVo2MaxLevel(getContext(), result / 60f, mBpm));
            findViewById(R.id.stop_measure).setVisibility(View.GONE);
            findViewById(R.id.done_measure).setVisibility(View.VISIBLE);
            if(mController != null) {
                mController.stop();
            }
            // Clearing mTask and mTimer here makes the close button save the result instead of
            // asking to stop.
            stopAsyncTask();
        }          
    }

    /**
     * Closing the earphone popup restarts a fresh 10 s window, since no ticks were counted while
     * it was open.
     */
    private void closeEarphonePopup() {
        if (mEarphoneOutPopup != null) {
            mEarphoneOutPopup.dismiss();
            mEarphoneOutPopup = null;
            
            after10sHandler.removeMessages(0);
            mTotalInEarEventDurin30s = 0;
            mTotalInEarFalseDuring30s = 0;
            after10sHandler.sendEmptyMessageDelayed(0, IN_EAR_CHECK_INTERVAL);              
        }
    }

    private View.OnClickListener mEarphonePopupCloseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closeEarphonePopup();
        }
    };

    /**
     * Judges the finished window: more than 60 percent of its ticks out of ear opens a popup that
     * can be left only with its close button. For example, 7 of 10 gives 70 and shows it; 6 of 10
     * gives 60 and does not.
     */
    public void checkEarphoneOutPopup() {
        if(mEarphoneOutPopup == null) {
            // A window with no ticks is treated as one tick so the division cannot be by zero; the
            // result is then 0 percent.
            if(mTotalInEarEventDurin30s == 0) {
                mTotalInEarEventDurin30s = 1;
            }
            long isNotInEarPercent = (100 * mTotalInEarFalseDuring30s)/mTotalInEarEventDurin30s;        
            if(mEarphoneOutPopup == null && isNotInEarPercent > 60) {
                mEarphoneOutPopup  = new CustomDialog(mContext);
                mEarphoneOutPopup.setTitle(R.string.earerror_title);
                mEarphoneOutPopup.setContent(R.string.earerror_content);
                mEarphoneOutPopup.setCloseBtnDisplay();  
                mEarphoneOutPopup.setCloseBtnListener(mEarphonePopupCloseListener);
                mEarphoneOutPopup.setCancelable(false);
                mEarphoneOutPopup.show();
            }
        }
    }

    /**
     * Handles the battery replies requested during the test. At 20 percent or below the test is
     * stopped and an alert is spoken; from 21 to 30 percent a warning appears once per test while
     * the in-ear cycle is paused.
     */
    protected OnRequestCallback checkBatteryCallback = new OnRequestCallback() {
        @Override
        public void onRequestHandled(int aAppID, int id, CallbackParcel aObj) {
            int reqType = ReqType.getReqType(aObj.reqType);
            switch (reqType) {
                case ReqType.DEV_MERCURY_BATTERY:
                    if (aObj.success) {
                        // A reply without the battery extra reads as 0 and takes the
                        // lowest-battery branch.
                        int batteryLevel = aObj.intent.getIntExtra("battery", 0);
                        if(batteryLevel <= 20) { 
                            // The in-ear cycle and the task are stopped before the alert; every
                            // way of closing it returns to the intro screen.
                            after10sHandler.removeMessages(0);
                            stopAsyncTask();
                            //popup
                            if(popupLowBattery2 == null) {                       
                                popupLowBattery2 = new MinervaAlertDialog(mMinervaActivity);
                                popupLowBattery2.showDialog(    ReqType.DEV_BAND_BATTERY,
                                        ResStatus.RES_DEV_LOW_BATTERY2,
                                        new MinervaAlertDialog.OnMinervaDialogDismissListener() {
                                    @Override
                                    public void onMinervaAlertDismissOk(android.app.Dialog dialog, Object object) {
                                        if(mMinervaActivity != null){
                                            mMinervaActivity.getMinervaService().speakType(37, 1);
                                        }                  
                                        findViewById(R.id.intro).setVisibility(View.VISIBLE);
                                        findViewById(R.id.step1).setVisibility(View.GONE);
                                        popupLowBattery2 = null;
                                      }
                                    @Override
                                    public void onMinervaAlertDismissCancel(Dialog dialog) {
                                        if(mMinervaActivity != null){
                                            mMinervaActivity.getMinervaService().speakType(37, 1);
                                        }                                              
                                        findViewById(R.id.intro).setVisibility(View.VISIBLE);
                                        findViewById(R.id.step1).setVisibility(View.GONE);
                                        popupLowBattery2 = null;
                                    }
                                    @Override
                                    public void onMinervaAlertDismiss(Dialog dialog) {
                                        if(mMinervaActivity != null){
                                            mMinervaActivity.getMinervaService().speakType(37, 1);
                                        }                      
                                        findViewById(R.id.intro).setVisibility(View.VISIBLE);
                                        findViewById(R.id.step1).setVisibility(View.GONE);
                                        popupLowBattery2 = null;
                                    }
                                }
                                );
                                
                                // The spoken warning is taken from the TTS_RES row of the current
                                // language, at the index of this alert level.
                                batteryString = mContext.getString(TtsType.TTS_RES[TtsType.getLangSetting(mContext)][36]);
                                ((MinervaActivity)mContext).getMinervaService().speak(batteryString, 0);           
                            }            
                        } else if(20 < batteryLevel && batteryLevel <= 30) {
                            if(needLowBatteryPopup) {
                                needLowBatteryPopup = false;
                                // The in-ear cycle is paused under the warning; every way of
                                // closing it restarts a fresh window while the test goes on.
                                after10sHandler.removeMessages(0);        
                                if(popupLowBattery1 == null) {
                                    popupLowBattery1 = new MinervaAlertDialog(mMinervaActivity);
                                    popupLowBattery1.showDialog(    ReqType.DEV_BAND_BATTERY,
                                            ResStatus.RES_DEV_LOW_BATTERY1,
                                            new MinervaAlertDialog.OnMinervaDialogDismissListener() {
                                        @Override
                                        public void onMinervaAlertDismissOk(android.app.Dialog dialog, Object object) {
                                            mTotalInEarEventDurin30s = 0;
                                            mTotalInEarFalseDuring30s = 0;
                                            after10sHandler.sendEmptyMessageDelayed(0, IN_EAR_CHECK_INTERVAL);
                                            popupLowBattery1 = null;
                                        }
                                        @Override
                                        public void onMinervaAlertDismissCancel(Dialog dialog) {
                                            mTotalInEarEventDurin30s = 0;
                                            mTotalInEarFalseDuring30s = 0;
                                            after10sHandler.sendEmptyMessageDelayed(0, IN_EAR_CHECK_INTERVAL);
                                            popupLowBattery1 = null;
                                        }
                                        @Override
                                        public void onMinervaAlertDismiss(Dialog dialog) {
                                            mTotalInEarEventDurin30s = 0;
                                            mTotalInEarFalseDuring30s = 0;
                                            after10sHandler.sendEmptyMessageDelayed(0, IN_EAR_CHECK_INTERVAL);
                                            popupLowBattery1 = null;
                                        }});
                                    batteryString = mContext.getString(TtsType.TTS_RES[TtsType.getLangSetting(mContext)][35]);
                                    ((MinervaActivity)mContext).getMinervaService().speak(batteryString, 0);             
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

/**
 * Handles the battery reply requested before the start. Above 30 percent the countdown starts at
 * once. At 20 percent or below only an alert is shown and nothing starts. From 21 to 30 percent
 * the countdown starts after the warning is closed with OK or dismissed, but not when it is
 * cancelled.
 */
protected  OnRequestCallback callbackBattery = new OnRequestCallback() {
    @Override
    public void onRequestHandled(int aAppID, int id, CallbackParcel aObj) {
        int reqType = ReqType.getReqType(aObj.reqType);
        
        switch (reqType) {            
            case ReqType.DEV_MERCURY_BATTERY:
                // A failed battery request does not block the test; the else branch below still
                // starts the countdown.
                if (aObj.success) {
                    int batteryLevel = aObj.intent.getIntExtra("battery", 0);                                                
                    if(batteryLevel > 30) {
                        startCountDown();
                    }else if(batteryLevel <= 20){                        
                        new MinervaAlertDialog(mMinervaActivity).showDialog(ReqType.DEV_MERCURY_BATTERY, ResStatus.RES_DEV_LOW_BATTERY2, null);
                        batteryString = mContext.getString(TtsType.TTS_RES[TtsType.getLangSetting(mContext)][36]);
                        ((MinervaActivity)mContext).getMinervaService().speak(batteryString, 0);         
                    } else if(20 < batteryLevel && batteryLevel <= 30){
                        new MinervaAlertDialog(mMinervaActivity).showDialog(ReqType.DEV_MERCURY_BATTERY, 
                                ResStatus.RES_DEV_LOW_BATTERY1, 
                                new MinervaAlertDialog.OnMinervaDialogDismissListener() {                            
                                    @Override
                                    public void onMinervaAlertDismissOk(android.app.Dialog dialog, Object object) {                                            
                                        startCountDown();
                                        }
                                    @Override
                                    public void onMinervaAlertDismissCancel(Dialog dialog) {
                                    }
                                    @Override
                                    public void onMinervaAlertDismiss(Dialog dialog) {                              
                                        startCountDown();  
                                    }});
                        batteryString = mContext.getString(TtsType.TTS_RES[TtsType.getLangSetting(mContext)][35]);
                        ((MinervaActivity)mContext).getMinervaService().speak(batteryString, 0);               
                    }    
                } else {
                    // Connect Fail
                    startCountDown();
                }
                break;
            default:
                break;
        }   
    }
  };

     /**
      * True from the end of the countdown until stopAsyncTask; onDeviceConnectStatus uses it to
      * tell a running test from an idle dialog.
      */
     private boolean mIsMeasureStart;
}
