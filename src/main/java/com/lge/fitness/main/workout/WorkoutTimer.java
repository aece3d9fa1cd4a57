/*
 * A process-wide singleton owns a java.util.Timer. Once a handler is set and the timer started, it
 * posts message 27 to that Handler once per second, routed through a Handler bound to the thread
 * that first called getInstance. It also holds two second counters, one for the workout and one
 * for reconnecting, which callers advance and read. It also holds start, stop, pause and resume
 * time strings keyed by command types 1 to 4. setHandler must come before startTimerTask, because
 * each tick uses mHandler.
 */
package com.lge.fitness.main.workout;

import android.content.Context;
import android.os.Handler;

import com.lge.ble.bluetooth.BleSdkUtils;
import com.lge.fitness.minerva.MinervaUtils;
import com.lge.fitness.util.LLog;

import java.util.Timer;
import java.util.TimerTask;

public final class WorkoutTimer extends TimerTask {
    private final static String TAG = "WorkoutTimer";
    /**
     * 36000 seconds.
     */
    private final static int MAX_WORKOUT_TIME = 10 * 60 * 60; // 10h
    /**
     * 1800 seconds.
     */
    private final static int MAX_RECONNECT_TIME = 30 * 60; // 30 min

    /**
     * Keeps the Context from the first getInstance call; later contexts are ignored.
     */
    private static WorkoutTimer mInstance = null;
    private Context mContext = null;
    private Handler mHandler = null;
    /**
     * Created when the singleton is built, so the first getInstance call must come from a thread
     * with a Looper.
     */
    private final Handler mTimerHandler = new Handler();
    private Timer mTimer = new Timer();

    private TimerTask mTimerTask = null;
    private int mCountTime = 0;
    private int mReconnectTime = 0;
    private String mStartTime = null;
    private String mStopTime = null;
    private String mPauseTime = null;
    private String mResumeTime = null;

    /**
     * Left empty; ticks come from mTimerTask, not from this instance.
     */
    @Override
    public void run() {
    }

    private WorkoutTimer(Context context) {
        mContext = context;
    }

    public static synchronized WorkoutTimer getInstance(Context context) {
        if (mInstance == null)
            mInstance = new WorkoutTimer(context);
        return mInstance;
    }

    /**
     * At most one task is scheduled at a time. The first tick fires at once and then every 1000
     * ms, and the Timer thread hands each tick to mTimerHandler's thread.
     */
    public void startTimerTask() {
        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    mTimerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mHandler.sendEmptyMessage(27);
                        }
                    });
                }
            };
            mTimer.schedule(mTimerTask, 0, 1000);
        }
    }

    /**
     * Resets both counters. The Timer stays alive, so startTimerTask can schedule a new task
     * later.
     */
    public void stopTimerTask() {
        if (mTimerTask != null) {
            LLog.d(TAG, "Timer canceled");
            mCountTime = 0;
            mReconnectTime = 0;
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    public void increaseCountTime() {
        mCountTime++;
    }

    public void setCountTime(int time) {
        LLog.d(TAG, "setCountTime : " + time);
        mCountTime = time;
    }

    public int getCountTime() {
        LLog.d(TAG, "CountTime : " + mCountTime);
        return mCountTime;
    }

    public void initCountTime() {
        LLog.d(TAG, "initCountTime");
        mCountTime = 0;
    }

    public void increaseReconnectTime() {
        mReconnectTime++;
    }

    public void setReconnectTime(int time) {
        LLog.d(TAG, "setReconnectTime : " + time);
        mReconnectTime = time;
    }

    public int getReconnectTime() {
        LLog.d(TAG, "ReconnectTime : " + mReconnectTime);
        return mReconnectTime;
    }

    public void initReconnectTime() {
        LLog.d(TAG, "initReconnectTime");
        mReconnectTime = 0;
    }

    /**
     * Type 2 also clears the pause and resume times. While a band is connected, a stop time above
     * the cap is clamped, e.g. "40000" becomes "36000". Integer.valueOf throws on non-numeric
     * text.
     */
    public void setWorkoutTime(int comType, String time) {
        switch (comType) {
            case 1:
                mStartTime = time;
                break;

            case 2:
                if (MinervaUtils.isConnect(mContext, BleSdkUtils.DEV_DEVICE_BAND)) {
                    if (Integer.valueOf(time) > MAX_WORKOUT_TIME) {
                        time = String.valueOf(MAX_WORKOUT_TIME);
                    }
                }
                mStopTime = time;
                mPauseTime = null;
                mResumeTime = null;
                break;

            case 3:
                mPauseTime = time;
                break;

            case 4:
                mResumeTime = time;
                break;

            default:
                break;
        }
    }

    /**
     * Unknown types return ""; a known type returns null until its time is set.
     */
    public String getWorkoutTime(int comType) {
        String time = "";
        switch (comType) {
            case 1:
                time = mStartTime;
                break;

            case 2:
                time = mStopTime;
                break;

            case 3:
                time = mPauseTime;
                break;

            case 4:
                time = mResumeTime;
                break;

            default:
                break;
        }

        return time;
    }

    /**
     * The test is strictly greater: 1800 seconds is not yet the maximum, 1801 is.
     */
    public boolean isMaxReconnectTime() {
        boolean max = mReconnectTime > MAX_RECONNECT_TIME ? true : false;
        LLog.d(TAG, "mReconnectTime = " + mReconnectTime);

        return max;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }
}
