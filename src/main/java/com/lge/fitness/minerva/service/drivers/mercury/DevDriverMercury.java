/*
 * Drives a Bluetooth heart-rate headset through the HealthsetInterface SDK for the device
 * framework. onSendCommand turns each queued request into SDK calls, and the SDK's asynchronous
 * listener callbacks finish the request through setResultData. A start command sets workout state
 * 1, whose side effect calls procStart; onHealthsetProcStarted then writes profile and
 * heart-rate-zone parameters, their completion calls the SDK startWorkout, and
 * onHealthsetWorkoutStarted sets state 29. While polling is on, onNotifyPolling re-checks the
 * Bluetooth link and, in active states, queues an out-of-ear read and a workout-data read whose
 * replies feed the shared Workout object, running totals, zone durations and lap strings, and are
 * broadcast as intents. A per-second TimerTask counts workout seconds and triggers voice prompts,
 * and stopping or losing the link builds a BandWorkoutData record from these totals plus stored
 * GPS rows and inserts it into the database.
 */
package com.lge.fitness.minerva.service.drivers.mercury;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothProfile.ServiceListener;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.lge.ble.bluetooth.BleSdkUtils;
import com.lge.fitness.data.HeartRate;
import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.main.workout.WorkoutUtil;
import com.lge.fitness.minerva.MinervaActivity;
import com.lge.fitness.minerva.MinervaUtils;
import com.lge.fitness.minerva.data.BandBatteryData;
import com.lge.fitness.minerva.data.BandWorkoutData;
import com.lge.fitness.minerva.data.BaseDevData;
import com.lge.fitness.minerva.data.HeadSetWorkoutData;
import com.lge.fitness.minerva.service.OnEventListenerCallback;
import com.lge.fitness.minerva.service.OnRequestCallback;
import com.lge.fitness.minerva.service.devframework.DevDbHelper;
import com.lge.fitness.minerva.service.devframework.DevDriver;
import com.lge.fitness.minerva.service.devframework.DevFramework;
import com.lge.fitness.minerva.service.request.BaseRequest;
import com.lge.fitness.minerva.service.request.DevCommandRequestParcel;
import com.lge.fitness.minerva.service.type.DevCmd;
import com.lge.fitness.minerva.service.type.ReqType;
import com.lge.fitness.minerva.service.type.ResStatus;
import com.lge.fitness.minerva.service.type.ThreadMessage;
import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.Util;
import com.lantelix.android.healthset.sdk.HealthsetInterface;
import com.lantelix.android.healthset.sdk.HealthsetInterface.HealthsetListener;
import com.lantelix.android.healthset.sdk.HealthsetInterface.HealthsetReadableParam;
import com.lantelix.android.healthset.sdk.HealthsetInterface.HealthsetWriteableParam;
import com.lantelix.android.healthset.sdk.HealthsetInterface.NoHealthsetConnected;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the SDK listener so its callbacks arrive in this driver; the DevCmd constants are
 * what getCurrentCmd() is compared against to decide how each callback finishes the pending
 * request.
 */
public class DevDriverMercury extends DevDriver
	implements HealthsetListener, DevCmd, MercuryType
{
	private  static final String TAG = "HEADSET";
	private  static final boolean SDK_121 = true;
	/**
	 * Milliseconds that MatrixTime spins in setHealthsetParams before setParameters is sent.
	 */
	private  static final int DELAY_TIME_SETHEALTHSETPARAMS = 300;
	/**
	 * SDK handle; setHealthsetParams re-fetches it through getInstance, and setProcStart swaps in
	 * a freshly registered instance when procStart returns false.
	 */
	private HealthsetInterface healthset = null;
	/**
	 * Workout state read by polling and callbacks: 2 is the initial value and is set by stop,
	 * disconnect and failure paths, 1 by the start commands, 29 by onHealthsetWorkoutStarted, 3 by
	 * the pause commands and 4 by resume.
	 */
	private int mWorkoutState = 2;
	/**
	 * True when the headset is connected and the band is not; recomputed on every setWorkoutState
	 * call and gates voice prompts, heart-rate sampling and which stop or start command is
	 * recorded.
	 */
	private boolean mEarPhoneOnly;
	/**
	 * Start of the current active segment in wall-clock milliseconds, 0 while paused or stopped;
	 * priorElapsed banks milliseconds from earlier segments, and getImmediateWorkoutTime adds the
	 * two.
	 */
	private long startedAt = 0;
	private long priorElapsed = 0;
	/**
	 * One Timer for the whole driver; stopTimerTask cancels only the task, so the Timer can
	 * schedule a new task for the next workout.
	 */
	private Timer mTimer = new Timer();
	/**
	 * Heart-rate samples taken every tenth timer second; null outside a workout, which both the
	 * timer task and createWorkoutData check before use.
	 */
	private ArrayList<HeartRate> mHeartRateList = null;
	/**
	 * Five lists indexed by the zone number WorkoutUtil.getHRZone returns, each holding the
	 * seconds of every finished stretch spent in that zone; handed out by getHRDataIntent.
	 */
	private ArrayList<ArrayList<Integer>> mHRZoneData = null;
	/**
	 * Zone whose stretch is being timed, or -1 when none has started.
	 */
	private int mCurHRZone;
	/**
	 * Taken from the mode argument of setWorkoutState: WORKOUT_START passes 1, WORKOUT_START_HRM
	 * 2, START_HRM 3; stop and disconnect commands put it back to 0.
	 */
	private int mWorkoutType = 0;
	/**
	 * Posted one second after onHealthsetConnected to run the SDK comCheck; removed again on close
	 * and on the disconnect command so a late post does not run after teardown.
	 */
	private ConnectRunable mRunable = new ConnectRunable();
	public class ConnectRunable implements Runnable {
		public void run() {
			setComCheck();
		}
	}

	/**
	 * Profile proxies arrive asynchronously through mBluetoothServiceListener and can be null
	 * early on; mBluetoothDevice is set only by the connect and reconnect commands.
	 */
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothDevice mBluetoothDevice;
	private BluetoothHeadset mBluetoothHeadset;
	private BluetoothA2dp mBluetoothA2dp;

	/**
	 * Fixed, unmodifiable parameter sets passed to getParameters; the values come back in
	 * onHealthsetGetParametersComplete, which picks the branch by getCurrentCmd() rather than by
	 * which list was sent.
	 */
	private static final List<HealthsetReadableParam> mBatteryParams;
	private static final List<HealthsetReadableParam> mVersionParams;
	private static final List<HealthsetReadableParam> mEarParams;

	/**
	 * Never assigned in this class, so it stays false and the headset's own distance and speed
	 * values are always applied.
	 */
	private boolean useGPS;
	private static List<HealthsetReadableParam> mActiveParams;

	/**
	 * mCountTime is the active-seconds counter kept by the timer task; it becomes the saved
	 * duration and mStopTime is computed as mStartTime plus that many seconds.
	 */
	private String mStartTime;
	private String mStopTime;
	private int mCountTime;
	/**
	 * numSamples counts every workout-data reply and is the divisor for average cadence;
	 * numSpeedSamples counts speed readings only; both and their sums are reset in startWorkout.
	 */
	private int numSamples;
	private int numSpeedSamples;
	private double cumulativeCadence;
	private double cumulativeSpeed;
	private HeadSetWorkoutData devoneData;
	/**
	 * Lap state for calculateLapTime: the totals are semicolon-joined strings, mLapSpeed and
	 * mLapPace are sums over the current lap and mLapTimeSaveProgress is the next distance mark.
	 */
	private String mTotalLapSpeed;
	private String mTotalLapPace;
	private int mLapSpeed, mLapPace;
	private int mLapSpeedCnt, mLapPaceCnt;
	private String mTotalLapTime;
	private int mLapTime;
	private int mLapStartTime;
	private int mLapTimeSaveProgress;
	private int mMaxBpm;
	/**
	 * sumAvgBpm and numAvgBpm collect nonzero readings taken outside pause for the saved average;
	 * mAvgBpm is the latest in-ear reading and is 0 while out of ear.
	 */
	private int mLastAvgBpm;
	private int mLastBpm;
	private int numAvgBpm;
	private int sumAvgBpm;
	private int mAvgBpm;
	/**
	 * Pause-adjusted values: while paused, mPauseCal and mPauseDistance become the device total
	 * minus the last active value, and active values are device totals minus that offset.
	 */
	private double mCal;
	private double mDistance;
	private double mPace;
	private double mSpeed;
	private double mPauseDistance;
	private double mPauseCal;
	/**
	 * mHRZoneCountTime is the seconds counted in the current zone stretch and mDiffHRCountTime the
	 * mCountTime at which it was last updated; a nonzero mDiffHRCountTime means zone timing has
	 * begun.
	 */
	private int mHRZoneCountTime;
	private int mDiffHRCountTime;
	/**
	 * Set on resume so the first zone reply afterwards is not announced by voice.
	 */
	private boolean mFirstHRZoneafterResume;

	/**
	 * Last driver constructed, returned by getInstance.
	 */
	private static DevDriverMercury mInstance;
	/**
	 * Guarded by synchronizing on the map itself; SDK callbacks iterate it to forward connect and
	 * disconnect events.
	 */
	private Map<WorkoutListener, WorkoutListenerTransport> listeners;
	private Workout workout;
	private TimerTask mTimerTask;
	/**
	 * Link state seen by the previous check, so checkConnecteStatus acts only when it changes.
	 */
	private boolean oldConnect;
	/**
	 * Set by the search-mode command and cleared when a link comes up; it shortens idle polling to
	 * one second.
	 */
	boolean mSearchMode;
	private Handler mHandler = new Handler();
	private OnEventListenerCallback mOnEventListnerCallback;

	/**
	 * Caches each proxy by profile; a disconnect of either profile clears both references.
	 */
	private final ServiceListener mBluetoothServiceListener =
		new ServiceListener() {
			public void onServiceConnected(int profile, BluetoothProfile proxy) {
				if (BluetoothProfile.HEADSET == profile) {
					mBluetoothHeadset = (BluetoothHeadset) proxy;
				}
				else if(BluetoothProfile.A2DP == profile) {
					mBluetoothA2dp = (BluetoothA2dp) proxy;
				}
			}

			public void onServiceDisconnected(int profile) {
				mBluetoothHeadset = null;
				mBluetoothA2dp = null;
			}
	};

	/**
	 * On adapter on, reconnects to the stored address if the framework marks the headset
	 * disconnected; on adapter off with the headset marked connected, ends the workout and drops
	 * the SDK link.
	 */
	private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LLog.i(TAG, "onReceive() intent ::"+intent.getAction());
			if(intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				if(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
				    LLog.e(TAG, "BluetoothAdapter.STATE_ON");
				    if (connectStatus == 0) {
					healthset.connectToHealthset(mDevAddr);
				    }
				} else if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
				    LLog.e(TAG, "BluetoothAdapter.STATE_OFF");
				    if (connectStatus == 1) {
					setWorkoutState(2, 0);
					healthset.disconnectFromHealthset();
				    }
				}
			} else if (intent.getAction().equals("android.bluetooth.headset.action.VENDOR_SPECIFIC_HEADSET_EVENT")) {
				LLog.i(TAG, "getCommand");
			}
		}
	};

	/**
	 * Registers SDK callbacks on the main looper, so they run on the main thread; also requests
	 * both profile proxies and builds the five empty zone lists.
	 */
	public DevDriverMercury(Context context, DevFramework devMgr, String devName, String devAddr) {
		super(context, devMgr, devName, devAddr);
		mInstance = this;

		listeners = new HashMap<WorkoutListener, WorkoutListenerTransport>();
		workout = new Workout();

		healthset = HealthsetInterface.getInstance(mContext);
		healthset.registerListener(this, Looper.getMainLooper());

		IntentFilter filter = new IntentFilter();

		filter.addAction("android.bluetooth.headset.action.VENDOR_SPECIFIC_HEADSET_EVENT");
		// This receiver must be unregistered in onCloseDriver; mIntentReceiver is set to null
		// there so it is unregistered only once.
		mContext.registerReceiver(mIntentReceiver, filter);

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// getDefaultAdapter returns null on hardware without Bluetooth, in which case no profile
		// proxies are requested and the proxies stay null.
		if (mBluetoothAdapter != null) {
			if (!mBluetoothAdapter.getProfileProxy(context, mBluetoothServiceListener, BluetoothProfile.HEADSET))
				LLog.e(TAG, " Getting Headset Proxy failed");
			if (!mBluetoothAdapter.getProfileProxy(context, mBluetoothServiceListener, BluetoothProfile.A2DP))
				LLog.e(TAG, " Getting A2dp Proxy failed");
		}

		mHRZoneData = new ArrayList<ArrayList<Integer>>();
		// One list per zone index 0 to 4; startWorkout clears these lists in place instead of
		// replacing them.
		for (int i = 0 ; i < 5 ; i++) {
		    ArrayList<Integer> mZoneList = new ArrayList<Integer>();
		    mHRZoneData.add(mZoneList);
		}
		mCurHRZone = -1;
		WorkoutUtil.setMercuryCmd(mContext.getApplicationContext(), DevCmd.DEV_CMD_MERCURY_WORKOUT_INIT);
	}

    static {
    	List<HealthsetReadableParam> aList1 = new ArrayList<HealthsetReadableParam>();
    	aList1.add(HealthsetReadableParam.BATTERY_VOLTAGE);
    	mBatteryParams = Collections.unmodifiableList(aList1);
    }

    static {
    	List<HealthsetReadableParam> aList1 = new ArrayList<HealthsetReadableParam>();
    	aList1.add(HealthsetReadableParam.CUSTOMER_VERSION_NUMBER);
    	mVersionParams = Collections.unmodifiableList(aList1);
    }

    static {
	List<HealthsetReadableParam> aList1 = new ArrayList<HealthsetReadableParam>();
	aList1.add(HealthsetReadableParam.OUT_OF_EAR);
	mEarParams = Collections.unmodifiableList(aList1);
    }

    static {
    	// Parameter set for one workout-data read; each key in the reply is handled in the
    	// GET_DATA branch of onHealthsetGetParametersComplete.
    	List<HealthsetReadableParam> aList = new ArrayList<HealthsetReadableParam>();
	aList.add(HealthsetReadableParam.SIGNAL_FLAG_AND_QUALITY);
    	aList.add(HealthsetReadableParam.BPM);
    	aList.add(HealthsetReadableParam.BPM_AVERAGE);
    	aList.add(HealthsetReadableParam.CALORIE_RATE);
    	aList.add(HealthsetReadableParam.CALORIES);
    	aList.add(HealthsetReadableParam.DISTANCE);
    	aList.add(HealthsetReadableParam.SPEED);
    	aList.add(HealthsetReadableParam.SPM);
    	mActiveParams = Collections.unmodifiableList(aList);
    }

    /**
     * Handles each PROCESS_DEV_DRIVER_POLLING message and reschedules itself, so polling continues
     * until getPolling() turns false. Example: in state 29 with mWorkoutType 3 the next poll is
     * 1000 ms away, with type 1 it is 2000 ms, and in state 2 it is 5000 ms, or 1000 ms in search
     * mode.
     */
    protected void onNotifyPolling() {
	    long timeInterval = 5000;
	    if (!getPolling()) {
		    // Dropping any pending poll message is what ends the chain when polling is switched
		    // off.
		    getHandler().removeMessages(ThreadMessage.PROCESS_DEV_DRIVER_POLLING);
		    return ;
	    }
	    // Checks the link first, so a dropped link saves and ends the workout before any reads are
	    // queued.
	    checkConnecteStatus();
	    switch(getWorkoutState()) {
	      case 2:
		  timeInterval = 5000;
		  if (mSearchMode)
			  timeInterval = 1000;
		  break;
	      case 3:
	      // In the active states each poll queues two reads; the replies arrive later in
	      // onHealthsetGetParametersComplete.
	      case 4:
	      case 29:
		  if (mWorkoutType == 3)
			  timeInterval = 1000;
		  else
			  timeInterval = 2000;
		  // The out-of-ear read is queued ahead of the data read, so when requests are served in
		  // order the data reply sees a fresh mOutOfEar.
		  onSendingReq(DevCmd.DEV_CMD_MERCURY_OUT_OF_EAR);
		  onSendingReq(DevCmd.DEV_CMD_MERCURY_WORKOUT_GET_DATA);
		  break;
	    }
	    LLog.i(TAG, "onNotifyPolling() status::"+getWorkoutState()+"polling time::"+timeInterval);
	    // Removing before sending leaves at most one poll pending even if this runs twice.
	    getHandler().removeMessages(ThreadMessage.PROCESS_DEV_DRIVER_POLLING);
	    getHandler().sendEmptyMessageDelayed(ThreadMessage.PROCESS_DEV_DRIVER_POLLING, timeInterval);
    }

    /**
     * Reacts only to changes in the profile connection. On a drop it saves the workout and stops
     * it; on a new link it starts an SDK connect if the framework shows the headset disconnected.
     */
    private void checkConnecteStatus() {
	boolean isConnect = MinervaUtils.isConnectedHrm(mBluetoothHeadset, mBluetoothA2dp, mBluetoothDevice);
	LLog.i(TAG, "checkConnecteStatus() :: "+isConnect);
	if (oldConnect != isConnect) {
		if (!isConnect) {
			// Must run before setWorkoutState(2): the save is skipped in state 2, and stopping the
			// timer there resets mCountTime to 0.
			createWorkoutDataForDisconnected();
			setWorkoutState(2, 0);
			// The SDK link is dropped 200 ms later and only if the SDK still reports it connected.
			new Handler().postDelayed(new Runnable() {
				public void run() {
				    if (healthset.isHealthsetConnected())
					healthset.disconnectFromHealthset();	
				}
			}, 200);
		} else {
			if (connectStatus == 0)
				onSendingReq(DevCmd.DEV_CMD_MERCURY_DEVICE_CONNECT);
			mSearchMode = false;
		}
		oldConnect = isConnect;
	}
    }

    public static DevDriverMercury getInstance() {
	    return mInstance != null ? mInstance : null;
    }

    private int getWorkoutState() {
	return mWorkoutState;
    }

    /**
     * True when the device is connected on either the headset or the A2DP profile.
     */
    public boolean isBtConnected() {
      return mBluetoothHeadset != null && mBluetoothDevice != null &&
	     ((mBluetoothHeadset.getConnectionState(mBluetoothDevice) == BluetoothProfile.STATE_CONNECTED) ||
	     (mBluetoothA2dp.getConnectionState(mBluetoothDevice) == BluetoothProfile.STATE_CONNECTED));
    }

    /**
     * Sends a battery request through the activity's service only when the headset is connected;
     * returns false without sending otherwise.
     */
    public static boolean checkBattery(MinervaActivity activity, OnRequestCallback callback) {
	final Context context = activity.getApplicationContext();
	boolean bRet = false;
	if (MinervaUtils.isConnect(context, BleSdkUtils.DEV_DEVICE_MERCURY)) {
	    activity.getMinervaService().requestDevCommand(callback, ReqType.DEV_MERCURY_BATTERY);
	    bRet = true;
	}
	return bRet;
    }

    /**
     * Side effects run only when status differs from the current state, while mWorkoutType and
     * mEarPhoneOnly are updated on every call. For status 1, a failed startWorkout fails the
     * request and puts the state straight back to 2 without running the stop side effects.
     */
    private void setWorkoutState(int status, int mode) {
	if (mode != 0)
		mWorkoutType = mode;

	LLog.e(TAG, "enter workout state::"+status + "mode ::"+mode);

	// The headset counts as the only device when the band is disconnected and the headset is
	// connected.
	if (!MinervaUtils.isConnect(mContext, BleSdkUtils.DEV_DEVICE_BAND) && MinervaUtils.isConnect(mContext, BleSdkUtils.DEV_DEVICE_MERCURY)) {
		mEarPhoneOnly = true;
	} else {
		mEarPhoneOnly = false;
	}
	if (mWorkoutState != status) {
	    mWorkoutState = status;
	    LLog.e(TAG, "after workout state::"+mWorkoutState + "mode ::"+mWorkoutType);
	    switch(status) {
		case 2:
		    if (mEarPhoneOnly && (mWorkoutType == 1))
			    mDevMgrInst.getSvcInst().speakType(17, 1);
		    // The goal progress is read here before it is reset to 0 two steps below; the prompt
		    // itself is spoken one second later.
		    if (mEarPhoneOnly && (mWorkoutType == 1) && WorkoutUtil.getGoalAlarmProgress(mContext) >= 95) {
			    new Handler().postDelayed(new Runnable() {
				    public void run() {
					    mDevMgrInst.getSvcInst().speakType(26, 0);
				    }
			    }, 1000);
		    }
		    WorkoutUtil.setGoalAlarmProgress(mContext.getApplicationContext(), 0);
		    WorkoutUtil.setLastGoalAchievePercent(mContext.getApplicationContext(), 0);
		    // Stops the SDK workout and the counting timer; the record for a stop command is saved
		    // by the caller before this state change, because stopTimerTask zeroes mCountTime.
		    stopWorkout();
		    stopTimerTask();
		    if (mEarPhoneOnly)
			    WorkoutUtil.setMercuryCmd(mContext.getApplicationContext(), DevCmd.DEV_CMD_MERCURY_WORKOUT_STOP);
		    else
			    WorkoutUtil.setMercuryCmd(mContext.getApplicationContext(), DevCmd.DEV_CMD_MERCURY_WORKOUT_STOP_HRM);
		    Util.regMyBestWorkoutAlarm(mContext.getApplicationContext(), true);
		    break;
		// No SDK call is made on pause; counting halts because the timer task and the data handler
		// test for state 3.
		case 3:
		    if (mEarPhoneOnly && (mWorkoutType == 1))
			    mDevMgrInst.getSvcInst().speakType(15, 0);
		break;
		case 4:
		   // Suppresses the voice announcement of the first zone reply after resuming.
		   mFirstHRZoneafterResume = true;
		   if (mEarPhoneOnly && (mWorkoutType == 1))
			   mDevMgrInst.getSvcInst().speakType(16, 0);
		break;
		case 1:
		    // A successful start leaves the state at 1 until onHealthsetWorkoutStarted moves it to
		    // 29.
		    if (!startWorkout()) {
			setResultData(new BaseDevData(ResStatus.RES_FAIL));
			mWorkoutState = 2;
		    } else {
			// Stored in GMT and later used to derive the stop time from mCountTime.
			mStartTime = Util.getGMT0Date();
			if (mEarPhoneOnly) {
				WorkoutUtil.setMercuryCmd(mContext.getApplicationContext(), DevCmd.DEV_CMD_MERCURY_WORKOUT_START);
				if (mWorkoutType == 1)
					mDevMgrInst.getSvcInst().speakType(14, 0);	
			} else
				WorkoutUtil.setMercuryCmd(mContext.getApplicationContext(), DevCmd.DEV_CMD_MERCURY_WORKOUT_START_HRM);

			startTimerTask();
		    }
		break;
	    }
	}
    }

    /**
     * The workout is saved first, before setWorkoutState(2) stops the timer and clears its count;
     * then polling, the SDK link, its listener, the receiver and both profile proxies are
     * released, and the headset is marked disconnected.
     */
    public int onCloseDriver() {
	LLog.i(TAG, "onCloseDriver");
	
	createWorkoutDataForDisconnected();

	mHandler.removeCallbacks(mRunable);
	setPolling(false);
	setWorkoutState(2, 0);
	if (MinervaUtils.isConnect(mContext, BleSdkUtils.DEV_DEVICE_MERCURY)) {
	     healthset.disconnectFromHealthset();
	}
	healthset.unregisterListener(this);
	// unregisterReceiver throws if the receiver is not registered, so the field is nulled to skip
	// a second unregistration.
	if (mIntentReceiver != null) {
	mContext.unregisterReceiver(mIntentReceiver);
	mIntentReceiver = null;
	}

	if (mBluetoothAdapter != null) {
	if (mBluetoothHeadset != null)
		mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
	if (mBluetoothA2dp != null)
		mBluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, mBluetoothA2dp);
	mBluetoothHeadset = null;
	mBluetoothA2dp = null;
	}

	updateConnectStatus(BleSdkUtils.DEV_DEVICE_MERCURY, 0);
	return 0;
    }

	@Override
	public int onSetEventListener(OnEventListenerCallback eventCallback) {
		if (eventCallback != null)
			mOnEventListnerCallback = eventCallback;
		else
			mOnEventListnerCallback = null;

		return ResStatus.RES_SUCCESS;
	}

    public String getDevName() {
            return mDevName;
    }

    /**
     * Reads the first personal-info row; with no row the values stay 0 and the age sent is 30. Age
     * is the current year minus the year in the first four characters of the birthdate; the values
     * are written together with the five zone upper limits.
     */
    private void setHealthsetParams() {
	int user_age = 0;
	String user_birthDate = null;
	int user_gender = 0;
	int user_height = 0;
	int user_weight = 0;

	healthset = HealthsetInterface.getInstance(mContext);

	Cursor c = mContext.getContentResolver().query(FitnessDb.PersonalInfo.CONTENT_URI, null, null, null, null);
	if (c != null) {
		if (c.moveToFirst()) {
			user_gender = c.getInt(c.getColumnIndexOrThrow("gender"));
			user_birthDate = c.getString(c.getColumnIndexOrThrow("birthdate"));
			user_height = c.getInt(c.getColumnIndexOrThrow("height"));
			user_weight = c.getInt(c.getColumnIndexOrThrow("weight"));
		}
		c.close();
	}

	final Map<HealthsetWriteableParam, String> setParams = new HashMap<HealthsetWriteableParam, String>();
	SimpleDateFormat yearfmt = new SimpleDateFormat("yyyy");
	int currentYear = Integer.parseInt(yearfmt.format(new Date()));
	if (user_birthDate != null) {
	       // substring and parseInt need at least four leading digits in the stored birthdate.
	       user_age = currentYear - Integer.parseInt(user_birthDate.substring(0, 4));
	} else
	       user_age = 30;

        setParams.put(HealthsetWriteableParam.AGE, user_birthDate != null?Integer.toString(user_age):"30");
	// A gender value of 1 is sent as "1"; any other value, including a missing row, is sent as
	// "0".
	if (1 == user_gender) {
		setParams.put(HealthsetWriteableParam.GENDER, "1");
	} else {
		setParams.put(HealthsetWriteableParam.GENDER, "0");
	}
	setParams.put(HealthsetWriteableParam.WEIGHT, Integer.toString(user_weight));
	setParams.put(HealthsetWriteableParam.HEIGHT, Integer.toString(user_height));
	// Zone indexes 0 to 4 of WorkoutUtil map to the SDK's zones 1 to 5.
	setParams.put(HealthsetWriteableParam.UPPER_LIMIT_HR_ZONE_1, Integer.toString(WorkoutUtil.getHRZoneUpperLimit(mContext, 0)));
	setParams.put(HealthsetWriteableParam.UPPER_LIMIT_HR_ZONE_2, Integer.toString(WorkoutUtil.getHRZoneUpperLimit(mContext, 1)));
	setParams.put(HealthsetWriteableParam.UPPER_LIMIT_HR_ZONE_3, Integer.toString(WorkoutUtil.getHRZoneUpperLimit(mContext, 2)));
	setParams.put(HealthsetWriteableParam.UPPER_LIMIT_HR_ZONE_4, Integer.toString(WorkoutUtil.getHRZoneUpperLimit(mContext, 3)));
	setParams.put(HealthsetWriteableParam.UPPER_LIMIT_HR_ZONE_5, Integer.toString(WorkoutUtil.getHRZoneUpperLimit(mContext, 4)));

	MatrixTime(DELAY_TIME_SETHEALTHSETPARAMS);
	try {
	     // Completion arrives in onHealthsetSetParametersComplete, which starts the SDK workout
	     // while the state is still 1.
	     boolean result = healthset.setParameters(setParams);
	     LLog.i(TAG, "setHealthsetParams() result::"+ result);
	} catch (Exception e) {
	     e.printStackTrace();
	}
    }

    /**
     * Any exception from comCheck also drops the SDK link.
     */
    private void setComCheck() {
	try {
	     boolean result = healthset.comCheck();
	     LLog.i(TAG, "setComCheck() result::"+ result);
	} catch (Exception e) {
	     e.printStackTrace();
	     healthset.disconnectFromHealthset();
	}
    }

    /**
     * On a false result the listener is moved to a fresh SDK instance and false is returned; an
     * exception returns false without that re-registration.
     */
    private boolean setProcStart() {
	boolean result = false;
	try {
	     result = healthset.procStart();
	     if (result == false) {
		 LLog.i(TAG, "setProcStart() result is false");
		 healthset.unregisterListener(this);
		 healthset = HealthsetInterface.getInstance(mContext);
		 healthset.registerListener(this, Looper.getMainLooper());
	     }
	} catch (Exception e) {
	     e.printStackTrace();
	}
	return result;
    }

    /**
     * None of these readers calls setResultData; a successful read is answered from
     * onHealthsetGetParametersComplete, and failures only log.
     */
    private void getBatteryParams() {
	try {
	     boolean result = healthset.getParameters(mBatteryParams);
	     LLog.i(TAG, "getBatteryParams() result::"+result);
	} catch (NoHealthsetConnected e) {
	  LLog.e(TAG, " getBatteryParams is fail");
	} catch (IOException e) {
	     e.printStackTrace();
	}
    }

    private void getOutOfEarParams() {
	try {
	     boolean result = healthset.getParameters(mEarParams);
	     LLog.i(TAG, "getOutOfEarParams() result::"+result);
	} catch (NoHealthsetConnected e) {
	  LLog.e(TAG, " getOutOfEarParams is fail");
	} catch (IOException e) {
	     e.printStackTrace();
	}
    }

    private void getVersionParams() {
	try {
	     boolean result = healthset.getParameters(mVersionParams);
	     LLog.i(TAG, "getVersionParams() result::"+result);
	} catch (NoHealthsetConnected e) {
	  LLog.e(TAG, " getVersionParams is fail");
	} catch (IOException e) {
	     e.printStackTrace();
	}
    }

    private void getWorkoutParams() {
	try {
	     boolean result = healthset.getParameters(mActiveParams);
	     LLog.i(TAG, "getWorkoutParams() result::"+result);
	} catch (NoHealthsetConnected e) {
	  LLog.e(TAG, " NoHealthsetConnected");
	} catch (IOException e) {
	     e.printStackTrace();
	}
    }

    /* busy-waits for the given number of milliseconds */
    public void MatrixTime(int times){
      long current = 0;
      long save = System.currentTimeMillis();
      // Loops on the wall clock until at least the given milliseconds pass, holding the calling
      // thread, which here is the main looper when called from an SDK callback.
      do {
	current = System.currentTimeMillis();
      }while((current - save) < times);
    }

    /**
     * Counters and totals are always reset; the heart-rate list, zone data, lap state and Workout
     * set data are reset only when procStart succeeds, and the result decides whether
     * setWorkoutState keeps state 1.
     */
    private boolean startWorkout() {
	LLog.d(TAG, "startWorkout()");
	boolean result = false;
	numSamples = 0;
	numSpeedSamples = 0;
	cumulativeCadence = 0.0;
	cumulativeSpeed = 0.0;
	startedAt = System.currentTimeMillis();
	mLastAvgBpm = 0;
	mLastBpm = 0;
	numAvgBpm = 0;
        sumAvgBpm = 0;
	mAvgBpm = 0;
	mCal = 0.0;
	mDistance = 0.0;
	mPace = 0.0;
	mSpeed = 0.0;
	mPauseDistance = 0.0;
	mPauseCal = 0.0;

	if (setProcStart()) {
	    // A new list is created on every start, so samples from an earlier workout are not carried
	    // over.
	    mHeartRateList = new ArrayList<HeartRate>();
	    for (int i = 0 ; i < 5 ; i++)
		mHRZoneData.get(i).clear();
	    mHRZoneCountTime = 0;
	    mDiffHRCountTime = 0;
	    mCurHRZone = -1;
	    mFirstHRZoneafterResume = false;
	    initLapTimeData();
	    workout.initSetData();
	    WorkoutUtil.setGoalAlarmProgress(mContext.getApplicationContext(), 0);
	    WorkoutUtil.setLastGoalAchievePercent(mContext.getApplicationContext(), 0);
	    if (mEarPhoneOnly)
		    WorkoutUtil.initInterval();
	    result = true;
	}
	return result;
    }

    /**
     * Banks the zone stretch being timed, then stops the SDK workout, retrying once when the first
     * call returns false.
     */
    public void stopWorkout() {
	priorElapsed = 0;
	startedAt = 0;

	if (mHeartRateList != null) {
		mHeartRateList.clear();
		mHeartRateList = null;
	}

	// A nonzero mDiffHRCountTime shows zone timing had started, so the open stretch is filed under
	// its zone before the count is cleared.
	if (mDiffHRCountTime != 0) {
	    if (mHRZoneCountTime > 0 && mCurHRZone != -1)
		mHRZoneData.get(mCurHRZone).add(mHRZoneCountTime);
	    mHRZoneCountTime = 0;
	}

	try {
		if (!healthset.stopWorkout())
			healthset.stopWorkout();
	} catch (Exception e) {
		e.printStackTrace();
	}
    }

    /**
     * Starts a new active segment; time from earlier segments is already banked in priorElapsed.
     */
    public void resumeWorkout() {
    	startedAt = System.currentTimeMillis();
    	try {
			healthset.resumeWorkout();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void pauseWorkout() {
		// Banks the active segment; for example, pausing 90 seconds after startedAt adds 90000 to
		// priorElapsed.
		if (startedAt > 0)
			priorElapsed += System.currentTimeMillis() - startedAt;

		startedAt = 0;

		try {
			healthset.pauseWorkout();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    public boolean disconnectFromHealthset() {
	LLog.d(TAG, "disconnectFromHealthset()");
	boolean result = healthset.disconnectFromHealthset();
	return result;
    }

    /**
     * Takes one speed sample in the unit produced by dividing the device SPEED by 1000, updates
     * min, max and running averages, and stores the same values in both the km and miles fields.
     * Average pace is 3600 divided by average speed, truncated: samples 10 and 12 give average 11
     * and pace 327.
     */
    private void setSpeedandPace(float data) {
	if (data < workout.getMinSpeed())
		workout.setMinSpeed(data);
	if (data > workout.getMaxSpeed())
		workout.setMaxSpeed(data);
	cumulativeSpeed += data;
	numSpeedSamples++;
	Workout.setAverageSpeedKm((float) cumulativeSpeed * 1F / numSpeedSamples);
	float avp = 0.0F;
	// A current sample of 0 leaves the average pace at 0 even when earlier samples were nonzero.
	if (data != 0.0F)
		avp = (int) (3600D / (cumulativeSpeed * 1D / (float) numSpeedSamples));
	Workout.setAveragePaceKm(avp);
	Workout.setAverageSpeedMiles((float) cumulativeSpeed / numSpeedSamples);
	float avp1 = 0.0F;
	if (data != 0.0F)
		avp1 = (int) (3600D / ((double) cumulativeSpeed / (float) numSpeedSamples));
	Workout.setAveragePaceMiles(avp1);
	Workout.setSpeedKm(data);
	Workout.setPaceKm(data);
	Workout.setSpeedMiles(data);
	Workout.setPaceMiles(data);
    }

    public Workout getCurrentWorkout() {
	return workout;
    }

    public HealthsetInterface getHealthset() {
	return healthset;
    }

    /**
     * Hands SDK events to one listener on that listener's looper by posting messages, so the
     * listener never runs on the SDK callback thread.
     */
    private class WorkoutListenerTransport {
	private static final int TYPE_WORKOUT_UPDATED = 0;
	private static final int TYPE_HEALTHSET_CONNECTED = 1;
	private static final int TYPE_HEALTHSET_DISCONNECTED = 2;

	private final Handler listenerHandler;
	private WorkoutListener mListener;
	private int mEventMask;

	public WorkoutListenerTransport(WorkoutListener listener, Looper looper, int eventMask) {
	    mEventMask = eventMask;
	    mListener = listener;

	    // With no looper given, the Handler binds to the looper of the thread constructing the
	    // transport, which must have one.
	    if (looper == null)
		listenerHandler = new Handler() {
		    @Override
		    public void handleMessage(Message msg) {
			mHandleMessage(msg);
		    }
		};
	    else
		listenerHandler = new Handler(looper) {
		    @Override
		    public void handleMessage(Message msg) {
			mHandleMessage(msg);
		    }
		};
	}

	public void onWorkoutUpdated(int mask) {
	    Message msg = Message.obtain();
	    msg.what = TYPE_WORKOUT_UPDATED;
	    msg.arg1 = mask;
	    listenerHandler.sendMessage(msg);
	}

	public void onHealthsetConnected(String deviceName) {
	    Message msg = Message.obtain();
	    msg.what = TYPE_HEALTHSET_CONNECTED;
	    msg.obj = deviceName;
	    listenerHandler.sendMessage(msg);
	}

	public void onHealthsetDisconnected() {
	    Message msg = Message.obtain();
	    msg.what = TYPE_HEALTHSET_DISCONNECTED;
	    listenerHandler.sendMessage(msg);
	}

	/**
	 * Runs on the listener's looper and dispatches on the message type set by the three posting
	 * methods.
	 */
	private void mHandleMessage(Message msg) {
	    switch (msg.what) {
		case TYPE_WORKOUT_UPDATED:
		    mListener.workoutDataChanged(msg.arg1);
		break;
		case TYPE_HEALTHSET_CONNECTED:
		    mListener.healthsetConnected((String)msg.obj);
		break;
		case TYPE_HEALTHSET_DISCONNECTED:
		    mListener.healthsetDisconnected();
		break;
	    }
	}
    }

    @Override
    public void onHealthsetConnExists()
    {
	LLog.i(TAG, "onHealthsetConnExists() getCurrentCmd::"+ Integer.toHexString(getCurrentCmd()));
	if (getCurrentCmd() == DevCmd.DEV_CMD_MERCURY_DEVICE_CONNECT || getCurrentCmd() == DevCmd.DEV_CMD_MERCURY_DEVICE_RECONNECT) {
   	    LLog.i(TAG, "onHealthsetConnExists true");
	    updateConnectStatus(BleSdkUtils.DEV_DEVICE_MERCURY, 1);
	    updateRegisterStatus(BleSdkUtils.DEV_DEVICE_MERCURY, 1);
	    setResultData(new BaseDevData(ResStatus.RES_SUCCESS));
	}
    }

    @Override
    public void onHealthsetConnected(String deviceName) {
	LLog.i(TAG, "onHealthsetConnected() deviceId::"+ deviceName);
	mHandler.postDelayed(mRunable, 1000);	
	synchronized (listeners) {
	    for (WorkoutListenerTransport transport : listeners.values())
		transport.onHealthsetConnected(deviceName);
	}
    }

    @Override
    public void onHealthsetDisconnected() {
	LLog.i(TAG, "onHealthsetDisconnected()");
	setWorkoutState(2, 0);
	updateConnectStatus(BleSdkUtils.DEV_DEVICE_MERCURY, 0);
	setResultData(new BaseDevData(ResStatus.RES_SUCCESS));
	synchronized (listeners) {
	    for (WorkoutListenerTransport transport : listeners.values())
		transport.onHealthsetDisconnected();
	}
    }

    @Override
    public void onHealthsetCommandFailed(FailureType failureType) {
	LLog.e(TAG, "onHealthsetCommandFailed() getCurrentCmd::"+ Integer.toHexString(getCurrentCmd())+" fail type::"+failureType);
	if (failureType == FailureType.TIMEOUT
		&& !MinervaUtils.isConnectedHrm(mBluetoothHeadset, mBluetoothA2dp, mBluetoothDevice)) {
	    setResultData(new BaseDevData(ResStatus.RES_FAIL));
	    setWorkoutState(2, 0);
	    healthset.disconnectFromHealthset();
	} else if (getCurrentCmd() == DevCmd.DEV_CMD_MERCURY_WORKOUT_GET_DATA) {
	    setResultData(new BaseDevData(ResStatus.RES_FAIL));	
	    if (!MinervaUtils.isConnectedHrm(mBluetoothHeadset, mBluetoothA2dp, mBluetoothDevice)) {
	    	setWorkoutState(2, 0);
	    	healthset.disconnectFromHealthset();
	    }
	} else if (getCurrentCmd() == DevCmd.DEV_CMD_MERCURY_OUT_OF_EAR) {
	    setResultData(new BaseDevData(ResStatus.RES_FAIL));
	}
    }

    @Override
    public void onHealthsetGetParametersComplete(Map<HealthsetReadableParam, String> params) {
	String value;
	Intent retIntent;
	boolean inEar = true;

	LLog.d(TAG, "onHealthsetGetParametersComplete ::"+ Integer.toHexString(getCurrentCmd()));
	switch(getCurrentCmd()) {
	case DevCmd.DEV_CMD_MERCURY_WORKOUT_GET_DATA:
		// Each data reply builds one sensor sample from the shared Workout and one broadcast
		// bundle; numSamples counts every reply.
		retIntent = new Intent("android.intent.action.ACTION_COM_WORKOUT_DATA");
		Bundle b = new Bundle();
		int mask = 0;
		int currentBpm = 0;
		int rhythmStrides = 0;
		double currentSpeedMph = 0;

		SensorData sensorData = new SensorData(this.getCurrentWorkout());
		sensorData.setWorkoutDuration(getImmediateWorkoutTime());
		sensorData.setRecordedAt(new Date());
		numSamples += 1;

		value = params.get(HealthsetReadableParam.SIGNAL_FLAG_AND_QUALITY);
		if (value != null) {
		    	// The quality value is kept between replies, so a reply without it reuses the
		    	// previous one.
		    	mEarQuality = Integer.parseInt(value);
			LLog.i(TAG, "mEarQuality value::"+ mEarQuality);
		}

		// out of ear only when the signal quality is 1 and the ear sensor does not report 0
		if ((mEarQuality == 1) && (mOutOfEar != 0))
			inEar = false;

		// Set before the loop so every parameter below sees the same in-ear decision.
		workout.setInEar(inEar);

		for (HealthsetReadableParam param : params.keySet()) {
		    // Every value is parsed as an int; a non-numeric value makes Integer.parseInt throw
		    // NumberFormatException.
		    int temp = Integer.parseInt(params.get(param));
		    if (inEar)
			LLog.e(TAG, "---------------inEar TRUE---------------");
		    else
			LLog.e(TAG, "---------------inEar FALSE---------------");
		    b.putBoolean("inEar", inEar);
		    switch(param) {
		       // While out of ear the last stored reading is reused; readings above 220 are
		       // ignored. Mask bit 4 marks a heart-rate update.
		       case BPM:
			    if (!inEar)
				temp = mLastBpm;
			    if (temp <= 220) {
				mLastBpm = temp;
				currentBpm = temp;
				mask |= 4;
				sensorData.setBpm(currentBpm);
				LLog.e(TAG, "------------ok----------------BPM---"+ currentBpm);
				workout.setCurrentBPM(currentBpm);
				if (currentBpm < workout.getMinHeartRate())
				    workout.setMinimumHeartRate(currentBpm);
				if (currentBpm > workout.getMaxHeartRate())
				    workout.setMaximumHeartRate(currentBpm);
				// Outside pause, nonzero readings feed the saved average and mAvgBpm tracks the
				// latest in-ear reading, 0 when out of ear; mMaxBpm keeps the highest mAvgBpm.
				if (getWorkoutState() != 3) {
				    if (currentBpm != 0) {
					   numAvgBpm++;
					   sumAvgBpm += currentBpm;
				    }
				    if (inEar) {
					mAvgBpm = currentBpm;
				    }
				    else {
					mAvgBpm = 0;
				    }
				    if (mAvgBpm > mMaxBpm)
					mMaxBpm = mAvgBpm;
				}
				// These extras are written only when the reading passed the 220 check.
				b.putInt("avgbpm", mAvgBpm);
				b.putInt("zone_count", mHRZoneCountTime);
				b.putInt("maxbpm", mMaxBpm);
			    }
			break;
			case BPM_AVERAGE:
			    // Same reuse-and-cap rule as BPM, with mask bit 8.
			    if (!inEar)
				temp = mLastAvgBpm;
			    if (temp <= 220) {
				mLastAvgBpm = temp;
				LLog.e(TAG, "------------ok----BPM_AVERAGE---"+ temp);
				mask |= 8;
				sensorData.setBpmav(temp);
				workout.setAverageHeartRate(temp);
			    }
			break;
			case CURRENT_HR_ZONE:
			    LLog.e(TAG, "------------ok----------------CURRENT_HR_ZONE---"+ temp);
			    // Outside pause a positive zone is announced from mAvgBpm unless it is the first
			    // zone reply since resuming; the flag is cleared either way.
			    if (getWorkoutState() != 3) {
				if (temp > 0 && !mFirstHRZoneafterResume)
					mDevMgrInst.getSvcInst().speak(WorkoutUtil.speakBpmZone(mContext, mAvgBpm), 1);
				mFirstHRZoneafterResume = false;
			    }
			break;
			case CALORIE_RATE:
			    mask |= 0x80;
			    LLog.e(TAG, "------------ok----CALORIE_RATE---"+ temp);
			    workout.setCurrentCalorieRate(temp);
			    sensorData.setCalr(temp);
			break;
			// Pause offset example: active mCal 50, pause, device reports 58, so mPauseCal is 8;
			// after resume the device reports 70 and mCal becomes 62. The raw total stored first
			// is replaced by the adjusted value below.
			case CALORIES:
			    mask |= 0x40;
			    LLog.e(TAG, "------------ok----------CALORIES---"+ temp);
			    workout.setCurrentCalories(temp);
			    if (getWorkoutState() == 3)
				mPauseCal = temp - mCal;
			    else {
				mCal = (double) temp - mPauseCal;
				if (mCal < 0)
				    mCal = 0;
			    }
			    workout.setCurrentCalories((float)mCal);
			    b.putDouble("cal", mCal);
			break;
			// The device value times 0.001 goes into both distance fields; the pause offset is
			// then applied the same way as for calories.
			case DISTANCE:
			    mask |= 2;
			    sensorData.setDist(temp);
			    LLog.e(TAG, "------------ok---------DISTANCE---"+ temp);
			    if (!useGPS) {
				  sensorData.setWorkoutDistance(temp);
				  Workout.setDistanceInKm(temp * 0.001F);
				  workout.setDistanceInMiles(temp * 0.001F);
			    }
			    if (getWorkoutState() == 3)
				mPauseDistance = workout.getDistanceInMiles() - mDistance;
			    else {
				mDistance = workout.getDistanceInMiles() - mPauseDistance;
				if (mDistance < 0)
				    mDistance = 0;
			    }
			    workout.setDistanceInMiles((float)mDistance);
			    b.putDouble("dist", mDistance);
			break;

			case SPEED:
			    // The reading is divided by 1000 before setSpeedandPace; mSpeed and mPace keep
			    // their last active values while paused, and pace is divided by 60.
			    mask |= 0x100;
			    currentSpeedMph = temp;
			    sensorData.setMph((int)currentSpeedMph);
			    if (!useGPS)
				setSpeedandPace((float) currentSpeedMph / 1000);
			    if (getWorkoutState() != 3) {
				mSpeed = Workout.getSpeedKm();
				mPace = (double) ((double) Workout.getPaceKm() / 60);
			    }
			    b.putDouble("speed", mSpeed);
			    b.putDouble("pace", mPace);
			break;

			case SPM:
			    // Average cadence divides by numSamples, which counts every data reply, including
			    // replies without an SPM value.
			    mask |= 0x20;
			    LLog.e(TAG, "------------ok----------------SPM---"+ temp);
			    rhythmStrides = temp;
			    workout.setCurrentCadence(rhythmStrides);
			    if (rhythmStrides < workout.getMinCadence())
				workout.setMinCadence(rhythmStrides);
			    if (rhythmStrides > workout.getMaxCadence())
				workout.setMaxCadence(rhythmStrides);
			    cumulativeCadence += rhythmStrides;
			    workout.setAverageCadence((int) (cumulativeCadence / numSamples));
			break;
			default:
			    break;
		    }
		}

		// Only states 29 and 4 publish; replies in states 1 and 3 update the Workout object
		// without broadcasting or zone timing.
		if (getWorkoutState() == 29 || getWorkoutState() == 4) {
		    // mWorkoutType 1 or 0 gives the full workout broadcast with a stored sensor sample and
		    // lap update; types 2 and 3 send only the heart-rate broadcast.
		    if (mWorkoutType != 3 && mWorkoutType != 2) {
			sensorData.setWorkoutDistance((int) (workout.getDistanceInMiles() * 1609.344F));
			getCurrentWorkout().addSensorData(sensorData);
			retIntent.putExtras(b);
			mContext.sendBroadcast(retIntent);
			// Reads back mAvgBpm from the bundle, or 0 when this reply carried no accepted BPM,
			// and that value picks the zone.
			currentBpm = retIntent.getIntExtra("avgbpm", 0);
			// Distance is scaled by 1000 and truncated, speed and pace are truncated, and
			// mCountTime is the time base.
			calculateLapTime((int)(mDistance*1000), (int)mSpeed, (int)mPace, mCountTime);
		    } else {
			Intent hrmIntent = new Intent("android.intent.action.ACTION_COM_HEART_RATE");
			hrmIntent.putExtras(b);
			mContext.sendBroadcast(hrmIntent);
			currentBpm = hrmIntent.getIntExtra("avgbpm", 0);
		    }

		    // Example: entering zone 2 at second 100 starts a stretch; a reply at 102 in zone 2
		    // adds 2 seconds; a reply at 105 in zone 3 files 2 under zone 2 and starts a new
		    // stretch at 105. Zone -1 is never timed or filed.
		    int tempZone = WorkoutUtil.getHRZone(mContext.getApplicationContext(), currentBpm);
		    if (mCurHRZone == tempZone) {
			if (tempZone != -1) {
			    mHRZoneCountTime += mCountTime - mDiffHRCountTime;
			    mDiffHRCountTime = mCountTime;
			}
		    } else {
			if (mHRZoneCountTime > 0 && mCurHRZone != -1)
			    mHRZoneData.get(mCurHRZone).add(mHRZoneCountTime);
			mHRZoneCountTime = 0;
			mCurHRZone = tempZone;
			mDiffHRCountTime = mCountTime;
		    }
		}
		setResultData(new BaseDevData(ResStatus.RES_SUCCESS));
	   break;

	   case DevCmd.DEV_CMD_MERCURY_BATTERY:
		{
			// The voltage string is parsed as an int and returned in the "battery" extra of the
			// callback intent.
			value = params.get(HealthsetReadableParam.BATTERY_VOLTAGE);
			Log.e(TAG, "-----------------Battery : " + value);
			int battery = Integer.parseInt(value);
			BandBatteryData data = new BandBatteryData();
			data.devName = getDevName();
			Intent intent =  new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("battery", battery);
			intent.putExtras(bundle);
			data.setCallbackIntent(intent);
			setResultData(data);
		}
			break;
	   case DevCmd.DEV_CMD_MERCURY_OUT_OF_EAR:
		{
			// Keeps the value for the next data reply's in-ear decision; a missing value keeps the
			// old one.
			value = params.get(HealthsetReadableParam.OUT_OF_EAR);
			if (value != null) {
		    		mOutOfEar = Integer.parseInt(value);
				LLog.i(TAG, "mOutOfEar value::"+ mOutOfEar);
			} 
			setResultData(new BaseDevData(ResStatus.RES_SUCCESS));
		}
	   break;

	   case DevCmd.DEV_CMD_MERCURY_VERSION:
		{
			// The version is returned with a "v" prefix in the "firmware" extra.
			value = params.get(HealthsetReadableParam.CUSTOMER_VERSION_NUMBER);
			Log.e(TAG, "-----------------Firmware version : " + value);
			Intent intent =  new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("firmware", "v" + value);
			intent.putExtras(bundle);
			BaseDevData data = new BaseDevData();
			data.devName = getDevName();
			data.setCallbackIntent(intent);
			setResultData(data);
		}
	   break;
	   default:
	   break;
	}
    }

    @Override
    public void onHealthsetProcStarted() {
	LLog.i(TAG, "onHealthsetProcStarted()"+getWorkoutState());
	// The workout parameters are written once the process is started; their completion starts the workout.
	if (getWorkoutState() == 1) {
	    setHealthsetParams();
	}
    }

    @Override
    public void onHealthsetSetParametersComplete() {
	LLog.e(TAG, "onHealthsetSetParametersComplete()"+getWorkoutState());
	if (getWorkoutState() == 1) {
	   	  try {
		       LLog.i(TAG, "startworkout =============>");
		       healthset.startWorkout();
		  } catch (NoHealthsetConnected e) {
       		       e.printStackTrace();
		  } catch (IOException e) {
		       e.printStackTrace();
		  }
	}
    }

    @Override
    public void onHealthsetWorkoutPaused() {
	setResultData(new BaseDevData(ResStatus.RES_SUCCESS));
    }

    @Override
    public void onHealthsetWorkoutResumed() {
	setWorkoutState(4, 0);
	setResultData(new BaseDevData(ResStatus.RES_SUCCESS));
    }

    @Override
    public void onHealthsetWorkoutStarted() {
	setWorkoutState(29, 0);
	setResultData(new BaseDevData(ResStatus.RES_SUCCESS));
    }

    @Override
    public void onHealthsetWorkoutStopped() {
	setWorkoutState(2, 0);
    }

    public void setBTnotification(boolean isbtconnect) {
	// Updates the connect status only while the adapter is enabled.
	BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	if(mBluetoothAdapter.isEnabled()) {
	    if (isbtconnect) updateConnectStatus(BleSdkUtils.DEV_DEVICE_MERCURY, 1);
	    else updateConnectStatus(BleSdkUtils.DEV_DEVICE_MERCURY, 0);
	}
    }

	@Override
	public void onRequestCallback(int reqType, boolean bSuccess, int bIsDoing) {
	}
    /**
     * An existing transport is reused, so registering the same listener again keeps its original
     * looper and mask.
     */
    public void registerListener(WorkoutListener listener, Looper looper, int eventMask) {
	synchronized (listeners) {
	    WorkoutListenerTransport transport = listeners.get(listener);
	    if (transport == null)
		transport = new WorkoutListenerTransport(listener, looper, eventMask);
	    listeners.put(listener, transport);
	}
    }

    public void unregisterListener(WorkoutListener listener) {
	synchronized (listeners) {
	    listeners.remove(listener);
	}
    }
    /* private lap time calculator */
    private void initLapTimeData() {
	mTotalLapTime = "";
	mTotalLapSpeed = "";
	mTotalLapPace = "";
	mLapTime = 0;
	mLapSpeed = 0;
	mLapPace = 0;
	mLapStartTime = 0;
	mLapTimeSaveProgress = 100; /* 100 meters */
	mLapSpeedCnt = 0;
	mLapPaceCnt = 0;
    }

    /**
     * Each time distance reaches the next mark, closes a lap and moves the mark up by 100;
     * otherwise nonzero speed and pace samples are summed. Example: reaching 100 at second 40 and
     * 200 at second 85 gives lap times "40;45". A call that jumps past several marks closes only
     * one lap.
     */
    private void calculateLapTime(int distance, int speed, int pace, int time) {
	if (distance >= mLapTimeSaveProgress) {
	    mLapTimeSaveProgress += 100; /* 100 meters */
	    mLapTime = time - mLapStartTime;
	    mLapStartTime = time;
	    // Separators are added only after the first lap, so the strings have no leading ';'.
	    if (!mTotalLapTime.equals("")) {
	    	mTotalLapTime += ";";
	    	mTotalLapSpeed += ";";
	    	mTotalLapPace += ";";
	    }
	    mTotalLapTime += String.valueOf(mLapTime);
	    // Lap speed and pace are integer averages of nonzero samples, or the raw sum (0) when
	    // there were none.
	    if (mLapSpeedCnt > 0)
	    	mTotalLapSpeed += String.valueOf(mLapSpeed / mLapSpeedCnt);
	    else
	    	mTotalLapSpeed += String.valueOf(mLapSpeed);	
	    if (mLapPaceCnt > 0)
	    	mTotalLapPace += String.valueOf(mLapPace / mLapPaceCnt);
	    else
	    	mTotalLapPace += String.valueOf(mLapPace);	
	    mLapSpeed = 0;
	    mLapSpeedCnt = 0;
	    mLapPace = 0;
	    mLapPaceCnt = 0;
	} else {
            if (speed != 0) {
                mLapSpeed += speed;
        	mLapSpeedCnt++;
	    }
	    if (pace != 0) {
                mLapPace += pace;
		mLapPaceCnt++;
            }
	}
    }

    /**
     * Builds one BandWorkoutData record from the current totals, heart-rate samples and every
     * stored GPS row, inserts it, remembers its id and deletes the GPS rows.
     */
    private void createWorkoutData() {
	String gpsLatitude = "";
	String gpsLongitude = "";
	String gpsColorIndex = "";
	String gpsTimeStamp = "";
	String gpsAvgSpeed = "";
	String gpsAvgHeartRateZone = "";
	String heartRateTime = "";
	String heartRate = "";
	int avgHeartRateZone = 0;
	int targetType = 0;
	int targetValue = 0;
	String workoutId = "";
	String startDateTime = "";
	String endDateTime = "";
	int duration = 0;
	double distance = 0;
	double calories = 0;
	double avgSpeed = 0;
	double avgPace = 0;
	int avgBpm = 0;
	int maxBpm = 0;

	targetType = WorkoutUtil.getGoalType(mContext);
	targetValue = WorkoutUtil.getGoalInt(mContext);
	workoutId = Util.getWorkoutId(mContext);
	startDateTime = Util.getDateTimeFormat(mStartTime);
	endDateTime = Util.getDateTimeFormat(mStopTime);
	duration = mCountTime;
	distance = workout.getDistanceInMiles();
	calories = workout.getCurrentCalories();

	// Example: 1800 seconds and a distance of 3 give an average speed of 6; with zero duration it
	// stays 0.
	if (duration > 0)
	{
	    avgSpeed = (3600D / duration) * workout.getDistanceInMiles();
	}

	// Minutes per distance unit: 1800 seconds is 30 minutes, divided by 3 gives 10; with zero
	// distance it stays 0.
	double dtm = duration / 60F;
	if (Double.compare(distance, 0) > 0)
	{
	    avgPace = dtm / distance;
	}

	// Integer average of the accepted nonzero readings, 0 when there were none.
	if (numAvgBpm > 0)
	    avgBpm = sumAvgBpm / numAvgBpm;

	maxBpm = mMaxBpm;

	// Joins sample times and values with ';' and no trailing separator.
	if (mHeartRateList != null) {
		for (int i = 0 ; i < mHeartRateList.size() ; i++) {
		   if (i != mHeartRateList.size() - 1) {
			heartRateTime += mHeartRateList.get(i).getHeartRateTime()+";";
			heartRate += mHeartRateList.get(i).getHeartRate()+";";
		   } else {
			heartRateTime += mHeartRateList.get(i).getHeartRateTime();
			heartRate += mHeartRateList.get(i).getHeartRate();
		   }
		}
	}

	Cursor c = mContext.getContentResolver().query(FitnessDb.GPS.CONTENT_URI, null, null, null, null);
	if (c != null) {
		if (c.moveToFirst()) {
			int count = 0;
			do {
				if (!gpsLatitude.equals("")) {
					gpsLatitude += ";";
					gpsLongitude += ";";
					gpsColorIndex += ";";
					gpsTimeStamp += ";";
					gpsAvgSpeed += ";";
					gpsAvgHeartRateZone += ";";
				}

				// Each GPS row takes its zone from the heart-rate sample with the same index; once
				// the samples run out, the previous zone value repeats, starting from 0.
				if (mHeartRateList != null && count < mHeartRateList.size()) {
				int bpm = Integer.valueOf(mHeartRateList.get(count).getHeartRate());
				avgHeartRateZone = WorkoutUtil.getHRZonePercentage(mContext, bpm);
				}

				gpsLatitude += c.getString(c.getColumnIndex("latitude"));
				gpsLongitude += c.getString(c.getColumnIndex("longitude"));
				gpsColorIndex += (WorkoutUtil.getColorIndexHRM(avgHeartRateZone));
				gpsTimeStamp += c.getString(c.getColumnIndex("time_stamp"));
				gpsAvgSpeed += c.getString(c.getColumnIndex("avg_speed"));
				gpsAvgHeartRateZone += String.valueOf(avgHeartRateZone);

				count++;
			} while (count < c.getCount() && c.moveToNext());
		}

		c.close();
	}


	BandWorkoutData workoutData = new BandWorkoutData();

	workoutData.deviceType = 2;
	workoutData.workoutId = workoutId;
	workoutData.workoutType = 100;
	workoutData.targetType = targetType;
	workoutData.targetValue = targetValue;
	workoutData.startTime = mStartTime;
	workoutData.endTime = mStopTime;
	workoutData.startDateTime = startDateTime;
	workoutData.endDateTime = endDateTime;
	workoutData.duration = duration;
	workoutData.distance = distance;
	workoutData.calories = calories;
	workoutData.avgSpeed = avgSpeed;
	workoutData.avgPace = avgPace;
	workoutData.avgHeartRate = avgBpm;
	workoutData.maxHeartRate = maxBpm;
	workoutData.avgHeartRateZone = WorkoutUtil.getHRZonePercentage(mContext, avgBpm);
	workoutData.heartRateTime = heartRateTime;
	workoutData.heartRate = heartRate;
	workoutData.lapTimePerKm = mTotalLapTime;
	workoutData.lapPacePerKm = mTotalLapPace;
	workoutData.lapSpeedPerKm = mTotalLapSpeed;
	workoutData.step = 0;
	workoutData.gpsLatitude = gpsLatitude;
	workoutData.gpsLongitude = gpsLongitude;
	workoutData.gpsColorIndex = gpsColorIndex;
	workoutData.gpsTimeStamp = gpsTimeStamp;
	workoutData.gpsAvgSpeed = gpsAvgSpeed;
	workoutData.gpsAvgHeartRateZone = gpsAvgHeartRateZone;

	// The id stored here is what getWorkoutId later returns to the stop command.
	UserSharedPref.setStringValue(mContext, 35, workoutData.workoutId);
	DevDbHelper.getInstance(mContext).insertWorkoutData(workoutData);
	// GPS rows are deleted only after the insert, so they are not reused for the next workout.
	WorkoutUtil.deleteGPSData(mContext.getApplicationContext());
    }

    /**
     * Saves the workout only when the headset is the only device, a workout is in progress (state
     * neither 2 nor 30), a start time exists and the workout was started from device 2.
     */
    private void createWorkoutDataForDisconnected() {
      int deviceType = WorkoutUtil.getWorkoutStartDevice(mContext);
      if (!MinervaUtils.isConnect(mContext, BleSdkUtils.DEV_DEVICE_BAND) && MinervaUtils.isConnect(mContext, BleSdkUtils.DEV_DEVICE_MERCURY)) {
	if (getWorkoutState() != 2 && getWorkoutState() != 30 && mStartTime != null && deviceType == 2) {
	    // The stop time is the start time plus the counted active seconds.
	    mStopTime = Util.getDateCalcAfterSec(mStartTime, mCountTime);
	    createWorkoutData();
	}
      }
    }

    /**
     * Creates a task only when none exists; it runs on the Timer's background thread, first after
     * 2 seconds and then every second.
     */
    private void startTimerTask() {
	if (mTimerTask == null) {
		mTimerTask = new TimerTask() {

		@Override
		public void run() {
		// Paused seconds are not counted, so mCountTime measures active time only.
		if (getWorkoutState() != 3)  {
			mCountTime++;
			if (mEarPhoneOnly) {
			// Samples mAvgBpm at seconds 10, 20, 30 and so on, only for headset-only workouts.
			if (mCountTime%10 ==0) {
			HeartRate heartRate = new HeartRate();
			heartRate.setHeartRate(String.valueOf(mAvgBpm));
			heartRate.setHeartRateTime(String.valueOf(mCountTime));
			// Reads the field once so a stopWorkout that sets it to null between the check and the
			// add cannot cause a null dereference.
			ArrayList<HeartRate> heartRateList = mHeartRateList;
			if (heartRateList != null)
				heartRateList.add(heartRate);
			}
			if (WorkoutUtil.isAlarmSpeak(mContext, mDevMgrInst, mCountTime, mDistance, mCal)) {
			    mDevMgrInst.getSvcInst().speak(WorkoutUtil.speak(mContext.getApplicationContext(), mCountTime, mDistance, mCal, mPace, mSpeed, mAvgBpm), 0);
			}
			}
		}
	    }
	};

	mTimer.schedule(mTimerTask, 2000, 1000);
	}
    }

    /**
     * Also resets mCountTime, so any save that needs the duration must run before this.
     */
    private void stopTimerTask() {
	if (mTimerTask != null) {
		LLog.d(TAG, "Timer canceled");
		mTimerTask.cancel();
		mTimerTask = null;
		mCountTime = 0;
	}
    }

    @Override
    public void onSendCommand(BaseRequest req) {

    int currentCmd = ReqType.getCommandType(req.getReqType());
    DevCommandRequestParcel devReq;

    devoneData = new HeadSetWorkoutData();
    devoneData.devName = getDevName();

    LLog.i(TAG, "=================================");
    LLog.i(TAG, "processDevRequest reqID::  " + Integer.toHexString(getCurrentCmd()));
    LLog.i(TAG, "=================================");

	switch (currentCmd) {
	// Turns polling on with one-second idle checks, so connecting the headset over Bluetooth is
	// noticed quickly.
	case DevCmd.DEV_CMD_MERCURY_SEARCH_MODE:
		mSearchMode = true;
		setPolling(true);
		setResultData(new BaseDevData(ResStatus.RES_SUCCESS));
		break;
	// The SDK connect is tried only when a profile link exists, otherwise the request gets result
	// 103; success is reported from onHealthsetConnExists.
	case DevCmd.DEV_CMD_MERCURY_DEVICE_CONNECT: // headset connection
		setTimeOutValue(120);
		if (connectStatus != 1) {
			mBluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mDevAddr);
			if (MinervaUtils.isConnectedHrm(mBluetoothHeadset, mBluetoothA2dp, mBluetoothDevice))
				healthset.connectToHealthset(mDevAddr);
			else {
				setResultData(new BaseDevData(103));
			}
			setPolling(true);
		}
		else
			setResultData(new BaseDevData(ResStatus.RES_SUCCESS));
		break;
	// Takes the name and address from the request intent, stores them when they differ and
	// connects; a missing intent fails the request.
	case DevCmd.DEV_CMD_MERCURY_DEVICE_RECONNECT: // headset connection
		setTimeOutValue(120);
		if (connectStatus != 1) {
			devReq = (DevCommandRequestParcel) req;
			Intent intent = devReq.getRequestParcel().intent;
			if (intent != null) {
				String devName = intent.getStringExtra("devName");
				String addr = intent.getStringExtra("devAddr");

				if (!mDevAddr.equals(devName)) {
					mDevName = devName;
					mDevAddr= addr;
					DevDbHelper.getInstance(mContext).updateOpenDevData(mDevName, mDevAddr, BleSdkUtils.DEV_DEVICE_MERCURY);
				}
				mBluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mDevAddr);
				healthset.connectToHealthset(mDevAddr);
				if (MinervaUtils.isConnectedHrm(mBluetoothHeadset, mBluetoothA2dp, mBluetoothDevice))
					healthset.connectToHealthset(mDevAddr);
				else
					setResultData(new BaseDevData(103));
				setPolling(true);
			}
			else {
				setResultData(new BaseDevData(ResStatus.RES_FAIL));
			}
		}
		else
			setResultData(new BaseDevData(ResStatus.RES_SUCCESS));
		break;
	// Only updates the stored name and address when the address differs; no connection is
	// attempted.
	case DevCmd.DEV_CMD_MERCURY_REOPEN: // device change
		{
			setTimeOutValue(80);
			devReq = (DevCommandRequestParcel) req;
			Intent intent = devReq.getRequestParcel().intent;
			if (intent != null) {

				String devName = intent.getStringExtra("devName");
				String addr = intent.getStringExtra("devAddr");
				if (!mDevAddr.equals(addr)) {
					mDevName = devName;
					mDevAddr= addr;
					DevDbHelper.getInstance(mContext).updateOpenDevData(mDevName, mDevAddr, BleSdkUtils.DEV_DEVICE_MERCURY);
				}
				setResultData(new BaseDevData(ResStatus.RES_SUCCESS));
			}
			else {
				setResultData(new BaseDevData(ResStatus.RES_FAIL));
			}
		}
		break;

	// When the headset is connected, success is reported later by onHealthsetDisconnected;
	// otherwise it is reported here.
	case DevCmd.DEV_CMD_MERCURY_DEVICE_DISCONNECT: // headset disconnection
		mHandler.removeCallbacks(mRunable);
		setTimeOutValue(80);
		setWorkoutState(2, 0);
		setPolling(false);
		mWorkoutType = 0;
	    	if (MinervaUtils.isConnect(mContext, BleSdkUtils.DEV_DEVICE_MERCURY)) {
			healthset.disconnectFromHealthset();
		}
	    	else
		    setResultData(new BaseDevData(ResStatus.RES_SUCCESS));
	    break;
	// Mode 1; success comes from onHealthsetWorkoutStarted once procStart and the parameter writes
	// complete.
	case DevCmd.DEV_CMD_MERCURY_WORKOUT_START:
	    setTimeOutValue(80);
	    if (healthset.isHealthsetConnected())
		setWorkoutState(1, 1);
	    else  setResultData(new BaseDevData(103));
	    break;
	case DevCmd.DEV_CMD_MERCURY_START_HRM: 
	    setTimeOutValue(40);
	    if (healthset.isHealthsetConnected())
		setWorkoutState(1, 3);
	    else  setResultData(new BaseDevData(ResStatus.RES_DEV_NOT_CONNECTED));
	    break;
	case DevCmd.DEV_CMD_MERCURY_WORKOUT_START_HRM: 
		setTimeOutValue(80);
		if (healthset.isHealthsetConnected())
		    setWorkoutState(1, 2);
		else  setResultData(new BaseDevData(ResStatus.RES_DEV_NOT_CONNECTED));
		break;
	// The result is reported before the state moves to 3.
	case DevCmd.DEV_CMD_MERCURY_WORKOUT_PAUSE:
	case DevCmd.DEV_CMD_MERCURY_WORKOUT_PAUSE_HRM:
		setTimeOutValue(80);
		setResultData(new BaseDevData(ResStatus.RES_SUCCESS));
		setWorkoutState(3, 0);
	    break;
	case DevCmd.DEV_CMD_MERCURY_WORKOUT_RESUME:
		setTimeOutValue(80);
		setResultData(new BaseDevData(ResStatus.RES_SUCCESS));
		setWorkoutState(4, 0);
	    break;
	case DevCmd.DEV_CMD_MERCURY_WORKOUT_RESUME_HRM:
		setTimeOutValue(80);
		setResultData(new BaseDevData(103));
		setWorkoutState(4, 0);
	    break;
	// Ends the workout without saving a record.
	case DevCmd.DEV_CMD_MERCURY_STOP_HRM:
	case DevCmd.DEV_CMD_MERCURY_WORKOUT_STOP_HRM:
		setWorkoutState(2, 0);
		mWorkoutType = 0;
		setResultData(new BaseDevData(ResStatus.RES_SUCCESS));
		break;
	case DevCmd.DEV_CMD_MERCURY_WORKOUT_STOP:
	case DevCmd.DEV_CMD_MERCURY_WORKOUT_GOAL_STOP:
		{
	    	setTimeOutValue(80);
		LLog.i(TAG, "DEV_CMD_WORKOUT_STOP");
		// For a goal stop with goal type 2, the duration becomes the goal value times 60, for
		// example 30 becomes 1800 seconds, and the task is cancelled so the count is not advanced
		// further.
		if (currentCmd == DevCmd.DEV_CMD_MERCURY_WORKOUT_GOAL_STOP) {
			int targetType = WorkoutUtil.getGoalType(mContext);
			if (targetType == 2) {
				int targetValue = WorkoutUtil.getGoalInt(mContext);
				mCountTime = targetValue*60;
				if (mTimerTask != null)
					mTimerTask.cancel();
			}
		}

		// The record is built before setWorkoutState(2), since that path stops the timer and
		// zeroes mCountTime.
		if (mStartTime != null)
			mStopTime = Util.getDateCalcAfterSec(mStartTime, mCountTime);
		createWorkoutData();
		setWorkoutState(2, 0);
		mWorkoutType = 0;
		setResultData(getWorkoutId());
		}
	break;
	case DevCmd.DEV_CMD_MERCURY_WORKOUT_GET_HRDATA:
		setResultData(getHRDataIntent());
		LLog.i(TAG, "DEV_CMD_MERCURY_WORKOUT_GET_HRDATA");
	break;
	// Reads are sent only while the SDK is connected and a workout is not stopped.
	case DevCmd.DEV_CMD_MERCURY_WORKOUT_GET_DATA:
	    	setTimeOutValue(80);
	    	LLog.i(TAG, "GET_DATA" +" getStatus ::"+ getWorkoutState());
		if (healthset.isHealthsetConnected() && (getWorkoutState() != 2))
			getWorkoutParams();
		else
			setResultData(new BaseDevData(ResStatus.RES_FAIL));
	break;
	case DevCmd.DEV_CMD_MERCURY_OUT_OF_EAR: 
	    	setTimeOutValue(40);
		if (healthset.isHealthsetConnected() && (getWorkoutState() != 2))
		    getOutOfEarParams();
		else
		    setResultData(new BaseDevData(ResStatus.RES_FAIL));  
	    break;
	case DevCmd.DEV_CMD_MERCURY_BATTERY: 
	    setTimeOutValue(80);
	    getBatteryParams();
	    break;
	case DevCmd.DEV_CMD_MERCURY_VERSION: 
	    getVersionParams();
	    break;	
	}
    }

    private BaseDevData getWorkoutId() {
	BandWorkoutData data = new BandWorkoutData();
	Intent intent =  new Intent();
	data.devName = getDevName();
	String workoutId = UserSharedPref.getStringValue(mContext, 35);
	intent.putExtra("workoutid", workoutId);
	data.setCallbackIntent(intent);
	return data;
    }

    /**
     * Returns the seconds of the open zone stretch plus the lists of finished stretches per zone.
     */
    private BaseDevData getHRDataIntent() {
	BandWorkoutData data = new BandWorkoutData();
	Intent intent =  new Intent();
	data.devName = getDevName();
	intent.putExtra("count", mHRZoneCountTime);
	intent.putExtra("hrlist", mHRZoneData);
	data.setCallbackIntent(intent);
	return data;
    }

    private boolean isRunning() {
      return mWorkoutType != 0;
    }

    /**
     * Example: a segment started 30 seconds ago with priorElapsed 60000 gives 90. While paused or
     * stopped it returns the last computed value.
     */
    private int getImmediateWorkoutTime() {
	int currentLapTime = 0;
	if(startedAt == 0) {
	    currentLapTime = mPreviousTime;
	} else {
	    long diff = (System.currentTimeMillis() - startedAt) + priorElapsed;
	    currentLapTime = (int) (diff / 1000);
	    mPreviousTime = currentLapTime;
	}
	return currentLapTime;
    }

    private int mPreviousTime = 0;
    /**
     * Starts at 1, so until an out-of-ear read arrives a signal quality of 1 alone marks the
     * headset out of ear.
     */
    int mOutOfEar  = 1;
    int mEarQuality;
}
