/*
 * Drives a wrist band through the native SDK wrapper UHealthJNI over Bluetooth. onSendCommand
 * turns each queued command into SDK calls through procRequest, procAlert, procGet, procPut,
 * procLink and procSendResponse. The SDK answers later with broadcasts, and onReceiveDevEventData
 * dispatches them. Those answers chain the multi-step flows (discover, stop discovery, then
 * register or send the profile and sync), and each flow ends in setResultData. mDelayHandler runs
 * discovery and connect timeouts and delayed retries. Workout, heart-rate, activity and pace data
 * build up in fields until createWorkoutData writes database rows, while the firmware image in
 * buffer is served page by page on request.
 */
package com.lge.fitness.minerva.service.drivers.band;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import com.lge.fitness.data.HeartRate;
import com.lge.fitness.minerva.MinervaUtils;
import com.lge.fitness.minerva.data.BandWillSaveWorkoutData;
import com.lge.fitness.minerva.data.BaseDevData;
import com.lge.fitness.minerva.service.OnEventListenerCallback;
import com.lge.fitness.minerva.service.devframework.DevDriver;
import com.lge.fitness.minerva.service.devframework.DevFramework;
import com.lge.fitness.minerva.service.request.BaseRequest;
import com.lge.fitness.minerva.service.request.DevCommandRequestData;
import com.lge.fitness.minerva.service.request.DevCommandRequestParcel;
import com.lge.fitness.minerva.service.type.DevCmd;
import com.lge.fitness.minerva.service.type.ReqType;
import com.lge.fitness.minerva.service.type.ResStatus;
import com.lge.fitness.minerva.service.type.ThreadMessage;
import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.Util;
import com.lge.uhealth.bluetooth.UHealthBluetooth;
import com.lge.uhealth.bluetooth.ble.otau.BTOTAUpdate;
import com.lge.uhealth.jni.UHealthJNI;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.os.Bundle;
import com.lge.ble.bluetooth.BleSdkUtils;
import com.lge.fitness.FitnessApp;
import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.main.workout.WorkoutUtil;
import com.lge.fitness.minerva.data.BandAMData;
import com.lge.fitness.minerva.data.BandBatteryData;
import com.lge.fitness.minerva.data.BandWorkoutData;
import com.lge.fitness.minerva.service.devframework.DevDbHelper;
import com.lge.fitness.server.FitnessConnection;
import com.lge.fitness.server.HttpConnector;
import com.lge.fitness.server.sync.SyncManager;
import com.lge.fitness.util.FsDebug;
import com.lge.fitness.util.SharedPreference;
import com.lge.uhealth.UHealthAction;
import com.lge.uhealth.bluetooth.ble.UHealthBluetoothLE;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Implements ReceivedSmsCall's listener, so forwarded calls and messages arrive in
 * onReceivedHandler. The two other interfaces supply the command codes (DevCmd) and the handler
 * message and timing constants (BandType) used throughout.
 */
public class DevDriverBand extends DevDriver implements
        ReceivedSmsCall.onReceivedHandlerListener, BandType, DevCmd {
    private static final String TAG = "DevDriverBand";
    private static final boolean D = true;

    private static final String T = "DevDriverBand";
    /**
     * Receives the intents passed to eventCallbackByJNI and eventCallbackByJNILifegram. While it
     * is null, those events are only logged and dropped.
     */
    private OnEventListenerCallback mOnEventListnerCallback;
    /**
     * Set to true by open() when the OPEN_MUSIC command arrives; nothing in this class sets it
     * back to false.
     */
    public boolean mIsLivePlayer;
    /**
     * Registered in the constructor and unregistered in onCloseDriver. Every broadcast it gets
     * goes to onReceiveDevEventData, on the thread the platform dispatches the receiver on, which
     * is the main thread when no handler is given.
     */
    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onReceiveDevEventData(intent);
        }
    };

    /**
     * Handles PROCESS_DISCOVERING_TIMEOUT, PROCESS_RETRY_CMD and PROCESS_BT_TIMEOUT. It is built
     * by initDelayHandler, which the constructor calls, so it is set before any command can use
     * it.
     */
    private Handler mDelayHandler;

    /**
     * Plain handler for delayed runnables: the 2-second rediscovery in FIRMWARE_RETRY_UPGRADE and
     * the 1-second resends scheduled by doDefenseLogic.
     */
    Handler mHandler;

    @Override
    public String getDevName() {
        return mDevName;
    }

    /**
     * Stores the listener for SDK events. Passing null clears it, and both paths report
     * RES_SUCCESS.
     */
    @Override
    public int onSetEventListener(OnEventListenerCallback eventCallback) {
        if (eventCallback != null) {
            mOnEventListnerCallback = eventCallback;
        } else {
            mOnEventListnerCallback = null;
        }

        return ResStatus.RES_SUCCESS;
    }

    /**
     * Builds the handler with the no-argument constructor, which binds it to the looper of the
     * calling thread. The constructor calls this, so the driver must be created on a thread that
     * has a looper.
     */
    private void initDelayHandler() {
        mDelayHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                LLog.e("BAND", "initDelayHandler() :: what >" + msg.what);

                switch (msg.what) {
                    case BandType.PROCESS_DISCOVERING_TIMEOUT:
                        LLog.i("BAND",
                                "initDelayHandler():: getCurrentCmd"
                                        + Integer
                                                .toHexString(getCurrentCmd()));
                        // Only logged. The timeout normally fires while discovery still runs
                        // (mDiscoverStatus 1), and 0 means a matching band already ended it.
                        if (mDiscoverStatus == 0) {
                            LLog.e("BAND", "mDiscoverStatus is kill");
                        }

                        // An auto-sync that found nothing queues itself again after 20 s. Pairing
                        // commands skip this block and only stop discovery. A manual sync with
                        // sync_type 0 falls back to auto-sync after 1 s, and any other manual sync
                        // reports RES_DEV_NO_SEARCH. Any other command breaks out and leaves
                        // discovery running.
                        if (getCurrentCmd() == DevCmd.DEV_CMD_BAND_AUTO_SYNC) {
                            onSendingReq(DevCmd.DEV_CMD_BAND_AUTO_SYNC, 20000L);
                        } else if (!isPairingCmd()) {
                            if (getCurrentCmd() == DevCmd.DEV_CMD_BAND_SYNC) {
                                if (syncType == 0) {
                                    onSendingReq(DevCmd.DEV_CMD_BAND_AUTO_SYNC, 1000L);
                                } else {
                                    setResultData(new BaseDevData(ResStatus.RES_DEV_NO_SEARCH));
                                }
                            } else {
                                LLog.e("BAND", "initDelayHandler command is null");
                                break;
                            }
                        }
                        // Stops discovery. mDiscoverStatus is still 1 here, so the
                        // RES_DISCOVER_DEV_STOP answer reports RES_DEV_DISCOVERING instead of
                        // going on to register or sync.
                        procRequest(7);
                        break;
                    case BandType.PROCESS_RETRY_CMD:
                        // retry of a get, put or alert request
                        RetryCmd cmdData = (RetryCmd) msg.obj;
                        // Replays the request that retryCmd scheduled, with its already
                        // incremented count so retryCmd can stop the chain. The listed alert codes
                        // go to procAlert, 18 and 24 to procGet, and 19 to procPut; any other code
                        // is dropped.
                        switch (cmdData.req) {
                            case 2000:
                            case 2001:
                            case 2002:
                            case 2003:
                            case 2004:
                            case 2005:
                            case 2006:
                            case 2007:
                            case 2008:
                            case 2010:
                            case 2011:
                            case 2013:
                                procAlert(cmdData.req, cmdData.retryCnt);
                                break;

                            case 18:
                            case 24:
                                LLog.e("BAND", "REQ_GET" + cmdData.retryCnt);
                                procGet(cmdData.req, cmdData.retryCnt);
                                break;

                            case 19:
                                procPut(cmdData.req, cmdData.retryCnt);
                                break;

                            default:
                                break;
                        }
                        break;

                    // Fires when a band connected during a sync but sent no EV_AUTH within 3 s.
                    // Response 3006 (response 3, reject reason 13) goes out. mbBtTimeout then
                    // makes the following disconnect report RES_BAND_BT_TIMEOUT, but only while
                    // preference 0x3b is set.
                    case BandType.PROCESS_BT_TIMEOUT: {
                        mbBtTimeout = true;
                        procSendResponse(3006);
                    }
                        break;

                    default:
                        break;
                }
            }
        };
    }

    /**
     * Page ranges of the two paged images. The progress math in the EV_REQ_UPGRADE branch divides
     * by 320 and 215, the same values as the two end pages.
     */
    private static final int MicomFirmStartPageNum = 0;
    private static final int MicomFirmEndPageNum = 320;
    private static final int TouchFirmStartPageNum = 0;
    private static final int TouchFirmEndPageNum = 215;
    /**
     * Hold 10000 and 10001, the same values that the EV_GET_RES and EV_PUT_RES branches pass to
     * doDefenseLogic as literals.
     */
    private static final int mGET_ATTR = 10000;
    private static final int mPUT_ATTR = 10001;

    /**
     * Outcome of the last RegisterDev during pairing: 1 registered, -1 failed, 0 no answer yet.
     * The pairing branch of the disconnect handler turns it into the final result and resets it to
     * 0.
     */
    private int registerStatus = 0;
    /**
     * 1 while a discovery started by procRequest(4) is running, and 0 once the wanted address was
     * found or the flow was reset. The discovery-stop event goes on to register or sync only when
     * it is 0.
     */
    private int mDiscoverStatus = 0;

    public AudioManager mAudioManager;

    /**
     * Set to 9 by procRequest(0) and passed to RegisterDev and SyncDev. It stays at its default 0
     * until the SDK has been initialized.
     */
    public int spec;
    boolean isSendAck = true;

    /**
     * Default adapter, read once here. Only isEnabled() is used, to fail Bluetooth-dependent
     * commands early.
     */
    private BluetoothAdapter mBluetoothAdapter = null;

    private UHealthJNI mJNI;

    private UHealthBluetooth mBluetooth;

    /**
     * Workout phase: 1 running, 3 paused, 4 resumed, 2 stopped. checkReportStatus and the
     * auto-sync path can also set 0. It starts at 2 and normally changes through setWorkoutState,
     * which runs side effects only on a change.
     */
    private int mWorkoutState = 2;
    private ReceivedSmsCall mReceivedHandler;

    /**
     * Upgrade progress in percent, recomputed on each page request and only logged.
     */
    private int mFwpageTotal = 0;

    /**
     * The whole firmware image. The page getters load it lazily from the firmware/firmware.bin
     * asset, and isExistsFirmwareFile loads it from firmware.bin in the files directory. EV_AUTH
     * treats null as not loaded, and onCloseDriver drops it.
     */
    byte[] buffer = null;

    /**
     * True after EV_AUTH offered a firmware update during a manual sync and left the band waiting.
     * A later SYNC without a parcel then sends acknowledgement 3002 instead of rediscovering. It
     * is cleared by disconnect, the firmware commands, Bluetooth off and sync_type 2.
     */
    private boolean mbWaitingAck;
    /**
     * Set by PROCESS_BT_TIMEOUT and consumed by the next disconnect.
     */
    private boolean mbBtTimeout;

    /**
     * Workout id for server-report mode (DEV_CES_CONECT_SERVER). initData creates it and a stop
     * clears it; saveAMData reuses it when it is set, so stored rows and the report share one id.
     */
    private String mCesWorkoutId;

    /**
     * Samples added every tenth counted second by the timer task. createWorkoutData joins them
     * into ';'-separated strings and clears the list.
     */
    private ArrayList<HeartRate> mHeartRateList;
    /**
     * One entry per workout opened by kind-2 activity records, in arrival order. createWorkoutData
     * writes each one as a workout row and then clears the list.
     */
    private ArrayList<BandWillSaveWorkoutData> willSaveWorkoutDataArray;
    /**
     * Pace reports from the band. They are matched to workouts by unit == amDataId and removed as
     * createWorkoutData consumes them.
     */
    private ArrayList<UHealthWraper.UHealthWraperAlertLapPace> reportPaceDataArray;
    /**
     * Timer whose single background thread runs the once-per-second count task. That task reads
     * and writes fields that the handler thread also uses.
     */
    private Timer mTimer = new Timer();

    /**
     * Activity id taken from bits 2-7 of the last record's type. mBefType is the id of the workout
     * in progress and is persisted in the BefType preference, where -1 means none.
     */
    private int mCurType;
    private int mBefType;
    /**
     * Payload of PROCESS_RETRY_CMD: the request code to replay and the retry count the replay runs
     * with.
     */
    public class RetryCmd {
        public int req;
        public int retryCnt;

        public RetryCmd(int req, int retryCnt) {
            this.req = req;
            this.retryCnt = retryCnt;
        }
    }

    /**
     * Five lists, one per zone index 0-4. Each holds the seconds of one uninterrupted stay in that
     * zone. getHRDataIntent returns them whole and initData clears them.
     */
    private ArrayList<ArrayList<Integer>> mHRZoneData = null;
    private TimerTask mTimerTask;
    /**
     * Zone of the stay being timed; -1 means no stay is being timed.
     */
    private int mCurHRZone;
    /**
     * Seconds of the current zone stay counted so far.
     */
    private int mHRZoneCountTime;
    /**
     * Value of mCountTime when the stay time was last brought up to date.
     */
    private int mDiffHRCountTime;
    /**
     * Seconds counted by the timer task. It is also set from band status reports through
     * getSyncCountTime and from the COUNT_TIMER_START extra.
     */
    private int mCountTime;

    /**
     * True after INIT started SDK init and transport enable with Bluetooth on. The Bluetooth-on
     * handler repeats both only while it is false.
     */
    private boolean uhcpInit = false;

    /**
     * Bluetooth-side firmware update in progress. It is created from getBTData when the band
     * disconnects for FIRMWARE_UPGRADE_BT, and dropped when the OTAU result arrives or on an
     * abnormal stop.
     */
    private BTOTAUpdate mBTOTAUpdate = null;

    private boolean btDataRCVFail = false; // [BTOTAU] Data receive fail
    /**
     * Summed duration of the last workout written by createWorkoutData, reported as workoutTime on
     * stop.
     */
    private int mStopTime;
    private int mAvgBpm;
    private int mMaxBpm;
    /**
     * Zone byte that procPut sends: 2 when there is no usable zone, otherwise the zone index plus
     * 3.
     */
    private int mBpmZone;
    /**
     * Summed dur of the kind-2 activity records of the current workout. While paused it is sent
     * instead of a time.
     */
    private int mPauseDur;
    /**
     * Low two bits of the last activity record type. 2 belongs to a workout, 1 is stored without
     * one, and anything else is dropped.
     */
    private int mAmDataType;
    private double mDistance;
    private double mCal;
    private String mWorkoutStartTime;
    private String mCesStartTime;
    private double mPace;
    private double mSpeed;
    private String mCesStopTime;
    /**
     * Time string of the last band alert, or a seconds count after a paused status report.
     */
    private String workoutTime;
    /**
     * Last call or message given to LINK, kept so onRequestCallback can resend it once after a 103
     * failure.
     */
    CallSmsData mTempCallData;
    /**
     * Calls and messages taken from ReceivedSmsCall when a sync starts and sent to the band one at
     * a time while the sync runs.
     */
    private ArrayList<CallSmsData> mArrayCallSmsData;
    /**
     * Last entry built by saveAMData. Its workoutId goes into the stop results.
     */
    private BandWillSaveWorkoutData mWorkoutData;
    /**
     * End time of the last activity record. The pause handler measures pause time against it.
     */
    private String mEndTime;
    /**
     * Set when new heart-rate data arrives. The next GET_DATA poll then queues HRM_PUT and clears
     * it.
     */
    private boolean mUpdateHrm;
    /**
     * Last in-ear flag from the MERCURY device. A change forces a band update even when bpm is
     * unchanged.
     */
    private boolean mInEar;
    /**
     * Set when an auto-sync fails with RES_DEV_WRONG_ID. The next disconnect then skips the
     * automatic restart and clears it.
     */
    private boolean mNotAutoSync;
    /**
     * sync_type extra of the last SYNC: 0 and 3 also allow a firmware update, 1 only syncs, and 2
     * acknowledges; -1 means no parcel came. Type 3 changes the firmware answer in EV_AUTH and the
     * handling of a failed Bluetooth update on disconnect.
     */
    private int syncType;

    /**
     * Builds outgoing alert, link and upgrade payloads, and parses incoming alert and
     * requested-field payloads.
     */
    UHealthWraper uHealthWraper;

    /**
     * Registers for every SDK answer and event action, plus heart-rate, OTAU and adapter-state
     * broadcasts, before the SDK objects exist. SDK init itself waits for the INIT command.
     */
    public DevDriverBand(Context context, DevFramework devMgr,
            String devName, String devAddr) {
        super(context, devMgr, devName, devAddr);

        IntentFilter filter = new IntentFilter();

        filter.addAction("com.lge.uhealth.FITNESSBAND.RES_INIT");
        filter.addAction("com.lge.uhealth.FITNESSBAND.RES_DEINIT");
        filter.addAction("com.lge.uhealth.FITNESSBAND.RES_ENABLE_TRP");
        filter.addAction("com.lge.uhealth.FITNESSBAND.RES_DISABLE_TRP");
        filter.addAction("com.lge.uhealth.FITNESSBAND.RES_DISCOVER_DEV");
        filter.addAction("com.lge.uhealth.FITNESSBAND.RES_DISCOVER_DEV_STOP");
        filter.addAction("com.lge.uhealth.FITNESSBAND.RES_REGISTER_DEV");
        filter.addAction("com.lge.uhealth.FITNESSBAND.RES_UNREGISTER_DEV");
        filter.addAction("com.lge.uhealth.FITNESSBAND.RES_GET_MEASURE_ACCUM");
        filter.addAction("com.lge.uhealth.FITNESSBAND.RES_ALERT");

        filter.addAction("com.lge.uhealth.FITNESSBAND.EV_CONNECT_DEV");
        filter.addAction("com.lge.uhealth.FITNESSBAND.EV_DISCONNECT_DEV");
        filter.addAction("com.lge.uhealth.FITNESSBAND.EV_ALERT");
        filter.addAction("com.lge.uhealth.FITNESSBAND.EV_MEASURE_LATEST");
        filter.addAction("com.lge.uhealth.FITNESSBAND.EV_MEASURE_ACCUM");
        filter.addAction("com.lge.uhealth.FITNESSBAND.EV_MEASURE_ACCUM_LAST");
        filter.addAction("com.lge.uhealth.FITNESSBAND.EV_MEASURE_REAL_START");
        filter.addAction("com.lge.uhealth.FITNESSBAND.EV_MEASURE_REAL_END");

        filter.addAction("com.lge.uhealth.FITNESSBAND.EV_SYNC_DEV");
        filter.addAction("com.lge.uhealth.FITNESSBAND.EV_AUTH");
        filter.addAction("com.lge.uhealth.FITNESSBAND.EV_ALERT_RES");

        filter.addAction("com.lge.uhealth.FITNESSBAND.RES_GET");
        filter.addAction("com.lge.uhealth.FITNESSBAND.EV_GET_RES");
        filter.addAction("com.lge.uhealth.FITNESSBAND.RES_PUT");
        filter.addAction("com.lge.uhealth.FITNESSBAND.EV_PUT_RES");

        filter.addAction("com.lge.uhealth.FITNESSBAND.EV_REQ_UPGRADE");

        filter.addAction("android.intent.action.ACTION_COM_HEART_RATE");
        filter.addAction("android.intent.action.ACTION_BAND_BT_OTAU");
        filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");

        mContext.registerReceiver(mIntentReceiver, filter);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        uHealthWraper = new UHealthWraper();

        mBluetooth = new UHealthBluetooth(mContext);
        // The SDK wrapper is handed the Bluetooth helper it talks through.
        mJNI = new UHealthJNI(mContext, mBluetooth);

        mHeartRateList = new ArrayList<HeartRate>();
        willSaveWorkoutDataArray = new ArrayList<BandWillSaveWorkoutData>();
        reportPaceDataArray = new ArrayList<UHealthWraper.UHealthWraperAlertLapPace>();
        mAudioManager = (AudioManager) mContext
                .getSystemService(Context.AUDIO_SERVICE);
        // Starts collecting calls and messages. Each one comes back through onReceivedHandler, and
        // the backlog is taken at sync start.
        mReceivedHandler = new ReceivedSmsCall(mContext, this);

        mHandler = new Handler();

        // one list per heart rate zone
        mHRZoneData = new ArrayList<ArrayList<Integer>>();
        for (int i = 0; i < 5; i++) {
            ArrayList<Integer> mZoneList = new ArrayList<Integer>();
            mHRZoneData.add(mZoneList);
        }

        // No zone is timed until the first heart-rate reading arrives.
        mCurHRZone = -1;

        // Must run before any command or event touches mDelayHandler.
        initDelayHandler();
    }

    /**
     * Maps the command part of the request type to SDK calls. Most cases set a timeout and start
     * an SDK step whose answer arrives later as a broadcast. Cases that can finish at once call
     * setResultData themselves, and unknown commands do nothing.
     */
    @Override
    public void onSendCommand(BaseRequest request) {
        LLog.d("BAND", "==============================================");
        LLog.d("BAND", "# onSendCommand    = 0x"
                + Integer.toHexString(ReqType.getCommandType(request.getReqType())));
        LLog.d("BAND", "==============================================");

        switch (ReqType.getCommandType(request.getReqType())) {

            case DevCmd.DEV_CMD_BAND_CONNECT: {
                // Connecting is a discovery by name; the discovery events then carry the flow on.
                // Each case passes its own timeout value to setTimeOutValue.
                setTimeOutValue(400);
                procRequest(4);
                break;
            }

            // Both stop the running sync session. The disconnect handler then reports success, or
            // for FIRMWARE_UPGRADE_BT hands the link to the Bluetooth update. Moving to state 2
            // first ends any workout and its polling.
            case DevCmd.DEV_CMD_BAND_DISCONNECT:
            case DevCmd.DEV_CMD_BAND_FIRMWARE_UPGRADE_BT: {
                mbWaitingAck = false;
                LLog.e("BAND", "mbWaitingAck" + mbWaitingAck);

                setTimeOutValue(80);
                setWorkoutState(2);
                procRequest(22);
                break;
            }

            // Start, stop, pause and resume become alerts 2000-2003. The band completes them
            // through its EV_ALERT events or, on result 4, through doDefenseLogic resends.
            case DevCmd.DEV_CMD_BAND_WORKOUT_START: {
                setTimeOutValue(80);
                procAlert(2000, 0);
                break;
            }

            case DevCmd.DEV_CMD_BAND_WORKOUT_STOP: {
                setTimeOutValue(120);
                procAlert(2001, 0);
                break;
            }

            case DevCmd.DEV_CMD_BAND_WORKOUT_PAUSE: {
                setTimeOutValue(80);
                procAlert(2002, 0);
                break;
            }

            case DevCmd.DEV_CMD_BAND_WORKOUT_RESUME: {
                setTimeOutValue(80);
                procAlert(2003, 0);
                break;
            }

            case DevCmd.DEV_CMD_BAND_WORKOUT_GET_DATA: {
                setTimeOutValue(40);
                // no heart rate device connected and the app is not in the foreground
                if (!MinervaUtils.isConnect(mContext, BleSdkUtils.DEV_DEVICE_MERCURY)
                        && !MinervaUtils.isConnect(mContext, BleSdkUtils.DEV_DEVICE_ZEPHYR)
                        && !MinervaUtils.isConnect(mContext, BleSdkUtils.DEV_DEVICE_POLAR)
                        && (!Util.getTopPackageName(mContext).equals(mContext.getPackageName())
                                || !Util.isScreenOn(mContext))) {
                    // In that case polling stops and nothing is sent to the band, and no result is
                    // set for this command.
                    if ((mWorkoutState == 1 || mWorkoutState == 4) && getPolling()) {
                        setPolling(false);
                    }
                    break;
                }
                // Needs connectStatus 1. Field 2 is read (procGet 18), and its answer arrives as a
                // requested-field measurement. Fresh heart-rate data is then written with HRM_PUT.
                if (connectStatus == 1) {
                    procGet(18, 0);
                    LLog.i("BAND", "mUpdateHrm" + mUpdateHrm);
                    LLog.i("[seth]", "DevDriverBand : mUpdateHrm " + mUpdateHrm);
                    if (mUpdateHrm) {
                        mUpdateHrm = false;
                        onSendingReq(DevCmd.DEV_CMD_BAND_HRM_PUT);
                        LLog.i("[seth]", "DevDriverBand : onSendingReq 313");
                    }
                } else {
                    setResultData(new BaseDevData(ResStatus.RES_FAIL));
                }
                break;
            }

            case DevCmd.DEV_CMD_BAND_SYNC: {
                // With Bluetooth off a sync fails at once with RES_DEV_BT_OFF.
                if (!mBluetoothAdapter.isEnabled()) {
                    setResultData(new BaseDevData(ResStatus.RES_DEV_BT_OFF));
                    break;
                }
                // A sync runs only for a registered band that is not connected. Otherwise it
                // succeeds at once with nothing to do.
                if (!MinervaUtils.isConnect(mContext, BleSdkUtils.DEV_DEVICE_BAND)
                        && MinervaUtils.isRegisterDev(BleSdkUtils.DEV_DEVICE_BAND, mContext)) {
                    setTimeOutValue(800);
                    // The update flag is cleared first and set again only for sync_type 0 and 3.
                    FirmwareVerMgr.getInstance().setUpdate(false);
                    DevCommandRequestParcel parcelData = (DevCommandRequestParcel) request;
                    // syncType stays -1 when there is no parcel. Any pending discovery timeout is
                    // removed so the new discovery can schedule its own.
                    syncType = -1;
                    mDelayHandler.removeMessages(BandType.PROCESS_DISCOVERING_TIMEOUT);
                    if (parcelData.getRequestParcel() != null) {
                        syncType = parcelData.getRequestParcel().intent.getIntExtra("sync_type", 0);
                        // sync_type 2 answers the band with 3002 instead of reconnecting. Unknown
                        // types return with no request and no result.
                        switch (syncType) {
                            case 0:
                            case 3:
                                FirmwareVerMgr.getInstance().setUpdate(true);
                                procRequest(4);
                                return;
                            case 1:
                                procRequest(4);
                                return;
                            case 2:
                                mbWaitingAck = false;
                                LLog.e("BAND", "mbWaitingAck" + mbWaitingAck);
                                procSendResponse(3002);
                                return;
                            default:
                                return;
                        }
                    }
                    LLog.e("BAND", "parcel is null mbWaitingAck:" + mbWaitingAck);
                    // Without a parcel, a band left waiting after the firmware question is
                    // acknowledged with 3002; otherwise a fresh discovery starts.
                    if (mbWaitingAck) {
                        procSendResponse(3002);
                        mbWaitingAck = false;
                    } else {
                        procRequest(4);
                    }
                    break;
                }
                setResultData(new BaseDevData(ResStatus.RES_SUCCESS));
                break;
            }

            // The profile upload (alert 2013) needs connectStatus 1. EV_ALERT_RES type 6 reports
            // its success.
            case DevCmd.DEV_CMD_BAND_SET_POFILE: {
                setTimeOutValue(80);
                if (connectStatus == 1) {
                    procAlert(2013, 0);
                } else {
                    setResultData(new BaseDevData(ResStatus.RES_FAIL));
                }
                break;
            }

            // Init, then transport enable. The RES_ENABLE_TRP answer reports 1012 for a registered
            // band, or loads the temporary profile, which reports success.
            case DevCmd.DEV_CMD_BAND_INIT: {
                setTimeOutValue(200);
                if (mBluetoothAdapter.isEnabled()) {
                    procRequest(0);
                    procRequest(2);
                    uhcpInit = true;
                } else {
                    uhcpInit = false;
                    setResultData(new BaseDevData(ResStatus.RES_FAIL));
                }
                break;
            }

            // Pairing looks for the driver's own address. mDevRegAddr is what RES_DISCOVER_DEV
            // compares against and what RegisterDev registers.
            case DevCmd.DEV_CMD_BAND_PAIRING: {
                mDevRegAddr = mDevAddr;
                mDiscoverStatus = 0;
                mDelayHandler.removeMessages(BandType.PROCESS_DISCOVERING_TIMEOUT);
                setTimeOutValue(600);
                procRequest(4);
                break;
            }

            // Reads field 3. The answer arrives as requested field 3 and returns as
            // BandBatteryData.
            case DevCmd.DEV_CMD_BAND_BATTERY: {
                procGet(24, 0);
                break;
            }

            // Sends 3002 and succeeds without waiting for the band.
            case DevCmd.DEV_CMD_BAND_SEND_ACK: {
                setTimeOutValue(80);
                procSendResponse(3002);
                setResultData(new BaseDevData(ResStatus.RES_SUCCESS));
                break;
            }

            // Pairs with the devAddr extra instead of the driver address. A band that is already
            // connected gets result 1024 and no discovery.
            case DevCmd.DEV_CMD_BAND_RETRY_PAIRING: {
                mDelayHandler.removeMessages(BandType.PROCESS_DISCOVERING_TIMEOUT);
                setTimeOutValue(600);
                DevCommandRequestParcel parcelData = (DevCommandRequestParcel) request;
                Intent intent = parcelData.getRequestParcel().intent;
                FirmwareVerMgr.getInstance().setUpdate(false);
                if (intent != null) {
                    mDevRegAddr = intent.getStringExtra("devAddr");
                    if (MinervaUtils.isConnect(mContext, BleSdkUtils.DEV_DEVICE_BAND)) {
                        setResultData(new BaseDevData(1024));
                    } else {
                        procRequest(4);
                    }
                } else {
                    setResultData(new BaseDevData(ResStatus.RES_FAIL));
                }
                break;
            }

            // Alert 2004 is type 7 with no payload. The disconnect handler reports success for
            // this command, and a band result 4 on type 7 fails it.
            case DevCmd.DEV_CMD_BAND_CLEAR_USER_PROFILE: {
                setTimeOutValue(300);
                procAlert(2004, 0);
                break;
            }

            // Reconnects only when the band is not connected, preference 31 is 0 and a band is
            // registered; otherwise it succeeds. The same preference gates the Bluetooth-on
            // handler and the disconnect restart (0x1f).
            case DevCmd.DEV_CMD_BAND_AUTO_SYNC: {
                if (!MinervaUtils.isConnect(mContext, BleSdkUtils.DEV_DEVICE_BAND)
                        && UserSharedPref.getInt(mContext.getApplicationContext(), 31) == 0
                        && MinervaUtils.isRegisterDev(BleSdkUtils.DEV_DEVICE_BAND, mContext)) {
                    setTimeOutValue(800);
                    procRequest(4);
                } else {
                    setResultData(new BaseDevData(ResStatus.RES_SUCCESS));
                }
                break;
            }

            case DevCmd.DEV_CMD_BAND_OPEN_MUSIC: {
                setResult(ResStatus.RES_DEV_NO_WAIT);
                open();
                break;
            }

            // Takes average bpm and zone from the extras, keeping the previous values when there
            // is no intent, then writes them together with the time through procPut.
            case DevCmd.DEV_CMD_BAND_WORKOUT_HR_PUT: {
                setTimeOutValue(80);
                if (connectStatus == 1) {
                    DevCommandRequestParcel parcelData = (DevCommandRequestParcel) request;
                    Intent intent = parcelData.getRequestParcel().intent;
                    if (intent != null) {
                        mAvgBpm = intent.getIntExtra("hrAvgBpm", 0);
                        mBpmZone = intent.getIntExtra("hrZone", 0);
                    }
                    procPut(19, 0);
                } else {
                    setResultData(new BaseDevData(ResStatus.RES_FAIL));
                }
                break;
            }

            // Runs only with the update flag set. It broadcasts firmware_status 1, marks the state
            // as Sending and sends upgrade alert 2011; the band then asks for pages through
            // EV_REQ_UPGRADE.
            case DevCmd.DEV_CMD_BAND_FIRMWARE_UPGRADE: {
                mbWaitingAck = false;
                LLog.e("BAND", "mbWaitingAck" + mbWaitingAck);

                setTimeOutValue(600);

                if (FirmwareVerMgr.getInstance().isUpdate()) {
                    Intent resultToService = new Intent(
                            "android.intent.action.ACTION_BAND_FIRMWARE");
                    resultToService.putExtra("firmware_status", 1);
                    mContext.sendBroadcast(resultToService);
                    FirmwareVerMgr.getInstance().setUpdateState(FirmwareVerMgr.UpdateState.Sending);
                    procAlert(2011, 0);
                } else {
                    setResultData(new BaseDevData(ResStatus.RES_FAIL));
                }
                break;
            }

            // Answers from cached state: the start time if known, else the last alert time.
            // getAppIntent swaps in the pause duration while paused.
            case DevCmd.DEV_CMD_BAND_WORKOUT_GET_STATE: {
                setTimeOutValue(40);
                BandWorkoutData appIntentData = getAppIntent(
                        getCurrentCmd(),
                        mWorkoutStartTime != null ? mWorkoutStartTime
                                : workoutTime);
                setResultData(appIntentData);
                break;
            }

            // Sends alert 2010 when connected, and EV_ALERT type 8 attr 2 reports success. When
            // not connected it succeeds at once.
            case DevCmd.DEV_CMD_BAND_DATA_REFRESH: {
                setTimeOutValue(200);
                if (MinervaUtils.isConnect(mContext, BleSdkUtils.DEV_DEVICE_BAND)) {
                    procAlert(2010, 0);
                } else {
                    setResultData(new BaseDevData(ResStatus.RES_SUCCESS));
                }
                break;
            }

            // Sends one call or message. mTempCallData keeps it for the single resend in
            // onRequestCallback. The entry is added before the null check, so procLink never sees
            // an empty list.
            case DevCmd.DEV_CMD_BAND_LINK: {
                setTimeOutValue(200);
                DevCommandRequestData requestData = (DevCommandRequestData) request;
                CallSmsData telData = (CallSmsData) requestData.getRequestData();
                mTempCallData = telData;
                ArrayList<CallSmsData> arrayTelData = new ArrayList<CallSmsData>();
                arrayTelData.add(telData);
                if (telData != null) {
                    procLink(2012, arrayTelData);
                } else {
                    setResultData(new BaseDevData(ResStatus.RES_FAIL));
                }
                break;
            }

            // Stops the sync session. The disconnect handler reports success for this command and
            // clears the syncing status.
            case DevCmd.DEV_CMD_BAND_WRONG_ID_DISCONNECT: {
                setTimeOutValue(120);
                procRequest(22);
                break;
            }

            // Sends response 3 with reject reason 8 and succeeds without waiting.
            case DevCmd.DEV_CMD_BAND_WRONG_ID_UPDATE: {
                procSendResponse(3005);
                setResultData(new BaseDevData(ResStatus.RES_SUCCESS));
                break;
            }

            // Needs firmware.bin in the files directory, which checkFirmwareVersion loads into
            // buffer. It also needs the update flag and Bluetooth on.
            case DevCmd.DEV_CMD_BAND_FIRMWARE_FORCE_UPGRADE: {
                mbWaitingAck = false;
                LLog.e("BAND", "mbWaitingAck" + mbWaitingAck);

                setTimeOutValue(600);
                if (checkFirmwareVersion() && FirmwareVerMgr.getInstance().isUpdate()
                        && mBluetoothAdapter.isEnabled()) {
                    FirmwareVerMgr.getInstance().setUpdateState(FirmwareVerMgr.UpdateState.Sending);
                    procAlert(2011, 0);
                } else {
                    setResultData(new BaseDevData(ResStatus.RES_FAIL));
                }
                break;
            }

            case DevCmd.DEV_CMD_BAND_WORKOUT_GET_HRDATA: {
                setResultData(getHRDataIntent());
                break;
            }

            // Polling starts only during a running or resumed workout, and success is reported
            // either way.
            case DevCmd.DEV_CMD_BAND_WORKOUT_POLLING_START: {
                if ((mWorkoutState == 1 || mWorkoutState == 4) && !getPolling()) {
                    setPolling(true);
                }
                setResultData(new BaseDevData(ResStatus.RES_SUCCESS));
                break;
            }

            case DevCmd.DEV_CMD_BAND_WORKOUT_POLLING_STOP: {
                if ((mWorkoutState == 1 || mWorkoutState == 4) && getPolling()) {
                    setPolling(false);
                }
                setResultData(new BaseDevData(ResStatus.RES_SUCCESS));
                break;
            }

            case DevCmd.DEV_CMD_BAND_OTAU_ABNORMAL_STOP: {
                btOTAUAbnormalStop();
                setResultData(new BaseDevData(ResStatus.RES_SUCCESS));
                break;
            }

            // Same write as WORKOUT_HR_PUT, but with the bpm and zone that the heart-rate handler
            // last set.
            case DevCmd.DEV_CMD_BAND_HRM_PUT: {
                setTimeOutValue(80);
                if (connectStatus == 1) {
                    procPut(19, 0);
                } else {
                    setResultData(new BaseDevData(ResStatus.RES_FAIL));
                }
                break;
            }

            // Stops the current session and rediscovers after 2 s with the update flag set, so
            // EV_AUTH can offer the update again.
            case DevCmd.DEV_CMD_BAND_FIRMWARE_RETRY_UPGRADE: {
                mbWaitingAck = false;
                LLog.e("BAND", "mbWaitingAck" + mbWaitingAck);

                setTimeOutValue(400);
                if (!mBluetoothAdapter.isEnabled()) {
                    setResultData(new BaseDevData(ResStatus.RES_DEV_BT_OFF));
                    break;
                }
                procRequest(22);
                FirmwareVerMgr.getInstance().setUpdate(true);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        procRequest(4);
                    }
                }, 2000L);
                break;
            }

            // Clears the update flag only; nothing is sent to the band.
            case DevCmd.DEV_CMD_BAND_FIRMWARE_STOP: {
                setTimeOutValue(80);
                FirmwareVerMgr.getInstance().setUpdate(false);
                setResultData(new BaseDevData(ResStatus.RES_SUCCESS));
                break;
            }

            // Seeds the second counter from countTime and starts the task, but only when no task
            // is running.
            case DevCmd.DEV_CMD_BAND_COUNT_TIMER_START: {
                DevCommandRequestParcel parcelData = (DevCommandRequestParcel) request;
                if (parcelData.getRequestParcel() != null) {
                    int countTime = parcelData.getRequestParcel().intent.getIntExtra("countTime", 0);
                    if (mTimerTask == null) {
                        boolean earPhoneConnect = false;
                        boolean hrDeviceConnect = false;
                        if (MinervaUtils.isConnect(mContext, BleSdkUtils.DEV_DEVICE_MERCURY)) {
                            earPhoneConnect = true;
                        } else if (MinervaUtils.isConnect(mContext, BleSdkUtils.DEV_DEVICE_POLAR)
                                || MinervaUtils.isConnect(mContext, BleSdkUtils.DEV_DEVICE_ZEPHYR)) {
                            hrDeviceConnect = true;
                        }
                        // count only while a heart rate source is connected
                        if (earPhoneConnect || hrDeviceConnect) {
                            mCountTime = countTime;
                            startTimerTask();
                        }
                    }
                }
                setResultData(new BaseDevData(ResStatus.RES_SUCCESS));
                break;
            }

            default:
                break;
        }
    }

	/* for UHealth SDK JNI */

	/**
	 * Event by SDK Callback
	 * 
	 * @param recvIntent
	 *            : type is intent
	 */
	public void eventCallbackByJNI(Intent recvIntent) {
		LLog.d("DevDriverBand", "UHealthService::eventCallbackbyJNI-> send_intent: "
				+ recvIntent);
		LLog.i("DevDriverBand", "eventCallbackByJNI call()############");
		// Forwards the SDK intent to the listener when one is set; otherwise the event is only
		// logged.
		if (mOnEventListnerCallback != null) {
			mOnEventListnerCallback.onReceiveEventData(recvIntent);
		}
	}

	/**
	 * Same forwarding for the second event stream, through the same listener.
	 */
	public void eventCallbackByJNILifegram(Intent lifeGramIntent) {
		LLog.d("DevDriverBand", "UHealthService::eventCallbackByJNILifegram-> send_intent: "
				+ lifeGramIntent);

		if (mOnEventListnerCallback != null) {
			mOnEventListnerCallback.onReceiveEventData(lifeGramIntent);
		}
	}

	/**
	 * Answers the band's last event. 3002 sends response 2, the acknowledgement used after each
	 * measurement and alert. 3000 and 3003-3006 send response 3 with a reject reason. Any other
	 * code, such as 3001 after authentication, sends the request with its default fields.
	 */
	private void procSendResponse(int reqCmd) {
		UHealthAction.UHealthActionReqSendResponse reqSendResponse = new UHealthAction.UHealthActionReqSendResponse();

		printSendResLog(reqCmd);

		switch (reqCmd) {
		case 3000:
			reqSendResponse.response = 3;
			reqSendResponse.rejectReason = 9;

			break;
		case 3002:

			reqSendResponse.response = 2;
			break;
		case 3003:
			reqSendResponse.response = 3;
			reqSendResponse.rejectReason = 12;
			break;
		case 3004:
			reqSendResponse.response = 3;
			reqSendResponse.rejectReason = 10;
			break;
		case 3005:
			reqSendResponse.response = 3;
			reqSendResponse.rejectReason = 8;
			break;
		case 3006:
			reqSendResponse.response = 3;
			reqSendResponse.rejectReason = 13;
			break;
		default:
			break;
		}

		int res = mJNI.SendResponse(reqSendResponse);
		printResLog(res);
	}

	/**
	 * Sends only the first entry of the list, copied field by field into a new CallSmsData, as
	 * alert type 3 attr 4. During a sync, the band's EV_ALERT_RES answer with the same type and
	 * attr removes that entry and sends the next. No retry is scheduled here.
	 */
	private void procLink(int reqCmd, ArrayList<CallSmsData> arrayTelData) {
		UHealthAction.UHealthActionReqAlert reqAlert = new UHealthAction.UHealthActionReqAlert();
		UHealthWraper.UHealthWraperAlert wAlert;
		printProcAlertLog(reqCmd);

		int size = arrayTelData.size();

		if (size != 0) {
			CallSmsData FormalCallSmsBundle = new CallSmsData();
			FormalCallSmsBundle.setLinkType(arrayTelData.get(0).getLinkType());
			FormalCallSmsBundle.setReportType(arrayTelData.get(0)
					.getReportType());
			FormalCallSmsBundle.setAgentType(arrayTelData.get(0)
					.getAgentType());
			FormalCallSmsBundle.setOsType(arrayTelData.get(0).getOsType());
			FormalCallSmsBundle.setYear(arrayTelData.get(0).getYear());
			FormalCallSmsBundle.setMonth(arrayTelData.get(0).getMonth());
			FormalCallSmsBundle.setDay(arrayTelData.get(0).getDay());
			FormalCallSmsBundle.setHour(arrayTelData.get(0).getHour());
			FormalCallSmsBundle.setMin(arrayTelData.get(0).getMin());
			FormalCallSmsBundle.setSecond(arrayTelData.get(0).getSecond());
			FormalCallSmsBundle.setPhoneNumName(arrayTelData.get(0)
					.getPhoneNumName());

			LLog.i("DevDriverBand",
					"arrayTelData.get(0).getPhoneName :"
							+ arrayTelData.get(0).getPhoneNumName());

			wAlert = uHealthWraper.bldAlertCallSmsLink(FormalCallSmsBundle);

			reqAlert.messageLen = wAlert.len;
			reqAlert.message = wAlert.buf;
			reqAlert.type = 3;
			reqAlert.attr = 4;

			int res = mJNI.Alert(reqAlert);
			printResLog(res);

		} else {
			LLog.e("BAND", "procLink() :: data size is 0");

			setResultData(new BaseDevData(ResStatus.RES_FAIL));
		}

	}

	/**
	 * Builds the alert for a request code and sends it. A retryable result schedules a replay 2 s
	 * later through retryCmd. Codes 2000-2003 carry attrs 1, 2, 6 and 7, the same attrs that
	 * EV_ALERT reports back for start, complete, pause and resume. A code with no case sends the
	 * default request.
	 */
	private void procAlert(int reqCmd, int retryCnt) {
		UHealthAction.UHealthActionReqAlert reqAlert = new UHealthAction.UHealthActionReqAlert();
		UHealthWraper.UHealthWraperAlert wAlert;
		printProcAlertLog(reqCmd);

		switch (reqCmd) {
		case 2000:
			reqAlert = new UHealthAction.UHealthActionReqAlert();
			reqAlert.type = 2;
			reqAlert.attr = 1;

			wAlert = uHealthWraper.bldAlertLap(1);

			reqAlert.messageLen = wAlert.len;
			reqAlert.message = wAlert.buf;
			break;

		case 2001:
			reqAlert = new UHealthAction.UHealthActionReqAlert();
			reqAlert.type = 2;
			reqAlert.attr = 2;

			wAlert = uHealthWraper.bldAlertLap(1);

			reqAlert.messageLen = wAlert.len;
			reqAlert.message = wAlert.buf;
			break;

		case 2002:
			reqAlert = new UHealthAction.UHealthActionReqAlert();
			reqAlert.type = 2;
			reqAlert.attr = 6;

			wAlert = uHealthWraper.bldAlertLap(1);

			reqAlert.messageLen = wAlert.len;
			reqAlert.message = wAlert.buf;
			break;

		case 2003:
			reqAlert = new UHealthAction.UHealthActionReqAlert();
			reqAlert.type = 2;
			reqAlert.attr = 7;

			wAlert = uHealthWraper.bldAlertLap(1);

			reqAlert.messageLen = wAlert.len;
			reqAlert.message = wAlert.buf;
			break;
		case 2004:
			reqAlert = new UHealthAction.UHealthActionReqAlert();
			reqAlert.type = 7;
			reqAlert.attr = 3; // 127 (=3) fixed !!!
			reqAlert.messageLen = 0;
			reqAlert.message = null;
			break;
		case 2005:

			reqAlert.type = 4;
			reqAlert.attr = 4;

			wAlert = uHealthWraper
					.bldAlertMusicReportNew(1);

			reqAlert.messageLen = wAlert.len;
			reqAlert.message = wAlert.buf;
			break;

		case 2006:
			reqAlert.type = 4;
			reqAlert.attr = 4;

			wAlert = uHealthWraper
					.bldAlertMusicReportNew(2);

			reqAlert.messageLen = wAlert.len;
			reqAlert.message = wAlert.buf;
			break;

		case 2007:
			reqAlert.type = 4;
			reqAlert.attr = 4;

			wAlert = uHealthWraper
					.bldAlertMusicReportNew(3);

			reqAlert.messageLen = wAlert.len;
			reqAlert.message = wAlert.buf;
			break;

		case 2008:
			reqAlert.type = 4;
			reqAlert.attr = 4;

			wAlert = uHealthWraper
					.bldAlertMusicReportNew(4);

			reqAlert.messageLen = wAlert.len;
			reqAlert.message = wAlert.buf;
			break;
		// The data-refresh alert carries no payload.
		case 2010:
			reqAlert.type = 8;
			reqAlert.attr = 3;
			break;

		// Offers the newest firmware type that has an upgrade, together with its server version,
		// through bldAlertFU.
		case 2011:

			int freshType = FirmwareVerMgr.getInstance().hasUpgradeVerType();
			reqAlert.type = 1;
			reqAlert.attr = 3;

			int serverVer = FirmwareVerMgr.getInstance()
					.getServerVer2UhcpStyle(freshType);

			LLog.i("DevDriverBand", "REQ_UPGRADE version :" + serverVer);
			LLog.i("DevDriverBand", "REQ_UPGRADE type :" + freshType);

			wAlert = uHealthWraper.bldAlertFU(freshType, serverVer, 0);

			reqAlert.messageLen = wAlert.len;
			reqAlert.message = wAlert.buf;

			break;
		// The full profile goes to the SDK through SetPsnProfileInfo before the alert that tells
		// the band to apply it.
		case 2013:
			mJNI.SetPsnProfileInfo(getUserProfile());
			reqAlert.type = 6;
			reqAlert.attr = 3;
			wAlert = uHealthWraper.bldAlertUpdateProfile(1);

			reqAlert.messageLen = wAlert.len;
			reqAlert.message = wAlert.buf;
			break;
		}

		int res = mJNI.Alert(reqAlert);
		printResLog(res);
		// The immediate SDK result, not the band's later answer, decides whether to retry.
		retryCmd(res, reqCmd, retryCnt, 2000L);
	}

	/**
	 * Reads a field from the band. Code 18 asks for field 2, which answers with workout totals
	 * during polling; code 24 asks for field 3, the battery. Answers arrive as EV_MEASURE
	 * broadcasts, and a retryable result replays after 1 s.
	 */
	private void procGet(int reqCmd, int retryCnt) {
		UHealthAction.UHealthActionReqGet reqGet = new UHealthAction.UHealthActionReqGet();

		printProcRequestLog(reqCmd);

		switch (reqCmd) {
		case 18:
			reqGet.fieldId = 2;
			reqGet.devType = 7;
			break;

		case 24:
			reqGet.devType = 7;
			reqGet.fieldId = 3;
			break;
		}

		int res = mJNI.Get(reqGet);
		printResLog(res);
		retryCmd(res, reqCmd, retryCnt, 1000L);
	}

	/**
	 * Writes field 1 as a 9-byte message: the GMT0 time from Util.getGMT0Date, average bpm and
	 * zone byte. It carries heart-rate data during a workout and is the last band write of a sync.
	 */
	private void procPut(int reqCmd, int retryCnt) {
		UHealthAction.UHealthActionReqPut reqPut = new UHealthAction.UHealthActionReqPut();
		printProcRequestLog(reqCmd);

		switch (reqCmd) {
		case 19:
			reqPut.devType = 7;
			reqPut.fieldId = 1;
			// The date string is read by position: year 0-4, month 4-6, day 6-8, hour 8-10, minute
			// 10-12, second 12-14.
			String date = Util.getGMT0Date();

			// The year is split into two bytes through its hex text: hex "7d0" gives year1 7 and
			// year2 0xd0 = 208. This needs a three-digit hex form whose first digit is 0-9.
			int highByte = Integer.valueOf(date.substring(0, 4));
			String hex = Integer.toHexString(highByte);
			int year1 = Integer.valueOf(hex.substring(0, 1));
			int year2 = Integer.parseInt(Util.getHexToDec(hex.substring(1, 3)));

			int month = Integer.valueOf(date.substring(4, 6));
			int day = Integer.valueOf(date.substring(6, 8));
			int hour = Integer.valueOf(date.substring(8, 10));
			int min = Integer.valueOf(date.substring(10, 12));
			int second = Integer.valueOf(date.substring(12, 14));

			LLog.i("[dev]", "DevDriverBand : procPut : mAvgBpm " + mAvgBpm
					+ ", mBpmZone " + mBpmZone);

			// With the MERCURY device, a zone below 3 carries no measured zone, so bpm 0 and zone
			// 2 are sent. The two other heart-rate devices send the values as set. With no device
			// connected, both values are 0.
			if (MinervaUtils.isConnect(mContext,
					BleSdkUtils.DEV_DEVICE_MERCURY)) {
				LLog.i("[dev]", "DevDriverBand : Mercury");
				if (mBpmZone < 3) {
					mAvgBpm = 0;
					mBpmZone = 2;
				}
			} else if (MinervaUtils.isConnect(mContext,
					BleSdkUtils.DEV_DEVICE_ZEPHYR)) {
				LLog.i("[dev]", "DevDriverBand : Zephyr");
			} else if (MinervaUtils.isConnect(mContext,
					BleSdkUtils.DEV_DEVICE_POLAR)) {
				LLog.i("[dev]", "DevDriverBand : Polar");
			} else {
				mAvgBpm = 0;
				mBpmZone = 0;
			}

			reqPut.message = new byte[9];
			// Bytes go out as year high, year low, month, day, hour, minute, second, bpm, zone.
			// Values above 127 become negative bytes that keep their low eight bits.
			reqPut.message[0] = (byte) year1;
			reqPut.message[1] = (byte) year2;
			reqPut.message[2] = (byte) month;
			reqPut.message[3] = (byte) day;
			reqPut.message[4] = (byte) hour;
			reqPut.message[5] = (byte) min;
			reqPut.message[6] = (byte) second;
			reqPut.message[7] = (byte) mAvgBpm;
			reqPut.message[8] = (byte) mBpmZone;
			reqPut.messageLen = reqPut.message.length;
			break;
		}

		int res = mJNI.Put(reqPut);
		printResLog(res);
		retryCmd(res, reqCmd, retryCnt, 1000L);
	}

	/**
	 * Runs one SDK session step and returns its result, or 101 for a code with no case. 0 init, 1
	 * deinit, 2 and 3 enable and disable the transport, 4 discover, 7 stop discovery, 8 register,
	 * 12 and 23 send the temporary or user profile, 21 sync, 22 stop sync.
	 */
	private int procRequest(int reqCmd) {
		// 리턴값을 셋팅해서 function 이 동작하지 못할 때도 리턴할 수 있게함
		int res = 101;
		printProcRequestLog(reqCmd);

		switch (reqCmd) {
		case 0:
			// spec must be set here before RegisterDev and SyncDev read it.
			spec = 9;

			res = mJNI.Init(17, 1);
			printResLog(res);
			break;
		case 1:
			res = mJNI.Deinit();
			printResLog(res);
			break;
		case 2:
			res = mJNI.EnableTrp(1, "LGE uHealth");
			printResLog(res);
			break;
		case 3:
			res = mJNI.DisableTrp(1, "LGE uHealth");
			printResLog(res);
			break;
		case 4:
			// Discovery searches by device name and the SDK's service UUID. Results 0 and 1 both
			// count as started.
			res = mJNI.DiscoverDevByName(1,
					"FitnessBand", BleSdkUtils.getStringDevUuid());

			printResLog(res);
			if (res == 0 || res == 1) {

				mDiscoverStatus = 1;
				// Replacing any pending timeout keeps a single discovery timer alive, running for
				// BandType.DISCOVERING_TIMEOUT.
				mDelayHandler.removeMessages(BandType.PROCESS_DISCOVERING_TIMEOUT);

				LLog.e("BAND", "PROCESS_DISCOVERING_TIMEOUT");
				mDelayHandler.sendEmptyMessageDelayed(
						BandType.PROCESS_DISCOVERING_TIMEOUT, BandType.DISCOVERING_TIMEOUT);

			} else {
				// restart the transport before reporting the failure
				procRequest(3);
				procRequest(1);
				// Init's result becomes the return value, and the transport is re-enabled only
				// when init returned 0.
				res = procRequest(0);
				if (res == 0) {
					procRequest(2);
				}

				setResultData(new BaseDevData(ResStatus.RES_BAND_DISCOVER_FAIL));
			}
			break;
		case 7:

			res = mJNI.DiscoverDevStop(1);

			printResLog(res);
			break;
		case 8:

			// Registers mDevRegAddr, the address chosen for pairing, not mDevAddr. On a successful
			// registration, the pairing disconnect later copies it into mDevAddr.
			res = mJNI.RegisterDev(1, spec, mDevName,
					mDevRegAddr, BleSdkUtils.getStringDevUuid(), "0000",
					1);
			printResLog(res);
			break;
		case 12:
			// Reached after transport enable when no band is registered. It reports success at
			// once.
			res = mJNI.SetPsnProfileInfo(getTempProfile());
			printResLog(res);

			setResultData(new BaseDevData(ResStatus.RES_SUCCESS));
			break;
		case 23:
			res = mJNI.SetPsnProfileInfo(getUserProfile());
			printResLog(res);
			break;
		case 21:
			// Calls and messages queued since the last sync are taken here and sent once the sync
			// is running.
			mArrayCallSmsData = mReceivedHandler.getReceivedCallSms();

			res = mJNI.SyncDev(1, spec, mDevName,
					mDevAddr, "0000", BleSdkUtils.getStringDevUuid(),
					1);

			printResLog(res);

			// A failed start reports 103. For auto-sync, onRequestCallback answers that by
			// stopping the session and retrying after 1 s.
			if (!(res == 0 || res == 1)) {
				setResultData(new BaseDevData(103));
			}

			break;
		case 22:
			// Stopping the sync drops the connection, and the disconnect handler reports the
			// outcome for the current command.
			res = mJNI.SyncDevStop();
			break;

		}
		return res;
	}

	// 대응로직을 매핑하는 작업
	private boolean isDefenseLogic(int res) {
		// SDK results 18-22 are the only ones treated as retryable. Every other result, success or
		// failure, is left to the normal flow.
		boolean ret = false;
		if (res == 18
				|| res == 19 || res == 20
				|| res == 21
				|| res == 22) {
			ret = true;
		}

		return ret;
	}

	// retryCnt < 최대횟수 재시도
	// retryCnt = 최대횟수 정상화하기
	// retryCnt > 최대횟수 아무것도 동작하지 않음
	private void retryCmd(int res, int req, int retryCnt, long delay) {
		// For a retryable result, a first call with retryCnt 0 leads to retries with counts 1, 2
		// and 3, so a request is sent at most four times. If the attempt with count 2 is rejected,
		// ResetDefenseLogic runs before the last retry. setTimeoutReset restarts the command
		// timeout so the waits do not expire it.
		if (isDefenseLogic(res)) {
			if (retryCnt <= 2) {

				setTimeoutReset();

				if (retryCnt == 2) {

					int ret = mJNI.ResetDefenseLogic();
					LLog.e("BAND", "==============================================");
					LLog.e("BAND", "retryCmd() ResetDefenseLogic" + ret);
					LLog.e("BAND", "==============================================");
				}

				LLog.e("BAND", "retryCmd()" + retryCnt);
				Message msg = mDelayHandler.obtainMessage();
				msg.what = BandType.PROCESS_RETRY_CMD;
				RetryCmd data = new RetryCmd(req, retryCnt + 1);
				msg.obj = data;
				mDelayHandler.sendMessageDelayed(msg, delay);
			}
		}
	}
    
    /////////////////////////////////////////////////////////////////////
	// Callback
	/////////////////////////////////////////////////////////////////////
    public void onReceiveDevEventData(Intent intent) {
    	// Dispatches every broadcast by action. SDK answers move the current command
    	// (getCurrentCmd) along and end it with setResultData. Band events update workout,
    	// heart-rate and firmware state and are acknowledged with 3002. SDK branches read their
    	// parcel from the extras bundle.
    	Bundle bundle = intent.getExtras();
    	int res = -1;

		LLog.i("BAND","==============================================");
		LLog.i("BAND","# Band Driver Receive      = " + intent.getAction());
		LLog.i("BAND","==============================================");
        
    	// Adapter changes count only while preference 31 is 0. 12 is BluetoothAdapter.STATE_ON and
    	// 10 is STATE_OFF; both fail the pending command and flush the queue, and every change
    	// stops polling and resets discovery.
    	if (intent.getAction().equals("android.bluetooth.adapter.action.STATE_CHANGED") 
    		&& UserSharedPref.getInt(mContext.getApplicationContext(), 31) == 0) {

    		if(intent.getIntExtra("android.bluetooth.adapter.extra.STATE", -1) == 12){
    			LLog.e("BAND","BluetoothAdapter.STATE_ON");
    			// The SDK is re-initialized only if INIT never ran with Bluetooth on.
    			if(!uhcpInit){
        			procRequest(0);
        			procRequest(2);
    			}
    			setResultData(new BaseDevData(ResStatus.RES_FAIL));
    			deleteAllQueue();
    			
    			// Auto-sync restarts 3 s after Bluetooth comes on, except while a firmware update
    			// is flagged and its state is not Update.
    			if(FirmwareVerMgr.getInstance().isUpdate()){
	    			if(FirmwareVerMgr.getInstance().getUpdateState() == FirmwareVerMgr.UpdateState.Update){
	    				onSendingReq(DevCmd.DEV_CMD_BAND_AUTO_SYNC, 3000L);
	    			}
    			}else{
    				onSendingReq(DevCmd.DEV_CMD_BAND_AUTO_SYNC, 3000L);
    			}

    		}else if(intent.getIntExtra("android.bluetooth.adapter.extra.STATE", -1) == 10){
    			LLog.e("BAND","BluetoothAdapter.STATE_OFF");
    			mbWaitingAck = false;
    			LLog.e("BAND","mbWaitingAck" + mbWaitingAck);
    			// Removes message 0 from the inherited mPostDelayHandler while Bluetooth is off.
    			mPostDelayHandler.removeMessages(0);
       			setResultData(new BaseDevData(ResStatus.RES_DEV_BT_OFF));
    			deleteAllQueue();
    		}
    		setPolling(false);
    		mDelayHandler.removeMessages(BandType.PROCESS_DISCOVERING_TIMEOUT);
    		mDiscoverStatus = 0;
    		
    	} else if(intent.getAction().equals("android.intent.action.ACTION_COM_HEART_RATE")){
    		// for ble hrm polling data
    		LLog.d("[hrm]","DevDriverBand : ACTION_COM_HEART_RATE");
        	// Heart-rate broadcasts count only during a running or resumed workout. They set
        	// mUpdateHrm so the next poll writes the values to the band.
        	if( mWorkoutState == 1 
    			|| mWorkoutState == 4) {
        		int avgbpm = intent.getIntExtra("avgbpm", 0);
        		boolean inEar = intent.getBooleanExtra("inEar", false);
        		LLog.d("[hrm]","DevDriverBand : ACTION_COM_HEART_RATE : avgbpm " + avgbpm + ", inEar " + inEar);
        		if(MinervaUtils.isConnect(mContext, BleSdkUtils.DEV_DEVICE_MERCURY)){
        			// inEar check
        			if(avgbpm > 0 && avgbpm != mAvgBpm || inEar != mInEar){
        				LLog.d("[hrm]","DevDriverBand : mUpdateHrm true");
        				mUpdateHrm = true;
            			int bpmZone = WorkoutUtil.getHRZone(mContext.getApplicationContext(), avgbpm);
            			LLog.d("[hrm]","DevDriverBand : ACTION_COM_HEART_RATE : bpmZone " + bpmZone);
            			mInEar = inEar; 
            			mAvgBpm = avgbpm;
            			if(mAvgBpm > mMaxBpm){
            				mMaxBpm = mAvgBpm;
            			}
            			// Band zone encoding: no zone (-1) becomes 2 and zone n becomes n + 3, so
            			// zone 1 is sent as 4. Out of the ear the zone is always 2.
            			if(bpmZone == -1){
            				bpmZone = 2;
            			}else{
            				bpmZone += 3;
            			}
            			LLog.d("[hrm]","DevDriverBand : ACTION_COM_HEART_RATE : bpmZone " + bpmZone);
            			if(!inEar){
            				bpmZone = 2;
            			}
            			mBpmZone = bpmZone;
            			
            		}
            		LLog.d("[hrm]","DevDriverBand : ACTION_COM_HEART_RATE : mAvgBpm " + mAvgBpm + ", mInEar " + mInEar + ", mBpmZone " + mBpmZone);
        		}else if(avgbpm > 0){
    				LLog.d("[hrm]","DevDriverBand : mUpdateHrm true");
    				mUpdateHrm = true;
        			mAvgBpm = avgbpm;
        			if(mAvgBpm > mMaxBpm){
        				mMaxBpm = mAvgBpm;
        			}
        			int bpmZone = WorkoutUtil.getHRZone(mContext.getApplicationContext(), avgbpm);
        			int tempHRZone = bpmZone;
        			// While readings stay in one zone, the counter time since the last reading is
        			// added: readings at counts 100 and 130 in zone 2 add 30. A zone change stores
        			// the finished stay in that zone's list and starts timing the new one. Zones
        			// must be -1 or 0-4 to index the five lists.
        			if(mCurHRZone == bpmZone){
        				if(tempHRZone != -1){
        					mHRZoneCountTime = (mHRZoneCountTime + (mCountTime - mDiffHRCountTime));
        					mDiffHRCountTime = mCountTime;
        				}
        			}else{
    					if(mHRZoneCountTime > 0 && mCurHRZone != -1){
    						mHRZoneData.get(mCurHRZone).add(mHRZoneCountTime);
    					}
        				mHRZoneCountTime = 0;
        				mCurHRZone = tempHRZone;	
        				mDiffHRCountTime = mCountTime;
        				
        			}
        			if(bpmZone == -1){
        				bpmZone = 2;
        			}else{
        				bpmZone += 3;
        			}
        			mBpmZone = bpmZone;
        		}else{
        			// A reading without positive bpm from the other devices: bpm is taken as given
        			// and the zone set to 2, with no zone timing.
        			mAvgBpm = avgbpm;
        			mBpmZone = 2;
        		}
        	}
    	} else if (intent.getAction().equals("com.lge.uhealth.FITNESSBAND.RES_INIT")) {
    		UHealthAction.UHealthActionResInit res_init = (UHealthAction.UHealthActionResInit) bundle.getParcelable("com.lge.uhealth.FITNESSBAND.RES_INIT");
    		
    		LLog.i("DevDriverBand", "res: " + res_init.res);
		} else if (intent.getAction().equals("com.lge.uhealth.FITNESSBAND.RES_DEINIT")) {
    		UHealthAction.UHealthActionResDeinit res_deinit = (UHealthAction.UHealthActionResDeinit) bundle.getParcelable("com.lge.uhealth.FITNESSBAND.RES_DEINIT");
    		
    		LLog.i("DevDriverBand", "res: " + res_deinit.res);
		} else if (intent.getAction().equals("com.lge.uhealth.FITNESSBAND.RES_ENABLE_TRP")) {
    		UHealthAction.UHealthActionResEnableTrp res_enb = (UHealthAction.UHealthActionResEnableTrp) bundle.getParcelable("com.lge.uhealth.FITNESSBAND.RES_ENABLE_TRP");
    		
    		LLog.i("DevDriverBand", "res: " + res_enb.res + ", trp: " + res_enb.trp + ", prot: " + res_enb.prot);

    		// Once the transport is enabled, a registered band reports 1012. Otherwise the
    		// temporary profile is sent, which reports success.
    		if(MinervaUtils.isRegisterDev(BleSdkUtils.DEV_DEVICE_BAND, mContext)){
        		setResultData(new BaseDevData(1012));
    		}else{
        		procRequest(12);
    		}
		} else if (intent.getAction().equals("com.lge.uhealth.FITNESSBAND.RES_DISABLE_TRP")) {
    		UHealthAction.UHealthActionResDisableTrp res_disb = (UHealthAction.UHealthActionResDisableTrp) bundle.getParcelable("com.lge.uhealth.FITNESSBAND.RES_DISABLE_TRP");
    		
    		LLog.i("DevDriverBand", "res: " + res_disb.res + ", trp: " + res_disb.trp);
    	} else if (intent.getAction().equals("com.lge.uhealth.FITNESSBAND.RES_DISCOVER_DEV")) {
    		UHealthAction.UHealthActionResDiscoverDev res_dev = (UHealthAction.UHealthActionResDiscoverDev) bundle.getParcelable("com.lge.uhealth.FITNESSBAND.RES_DISCOVER_DEV");
        	LLog.e("DevDriverBand","onReceiveDevEventData"+res_dev.name);
    		LLog.i("DevDriverBand", "res: " + res_dev.res + ", trp: " + res_dev.trp);
    		LLog.i("DevDriverBand", "dev: " + res_dev.name + "(" + res_dev.addr + ")" + "mDevAddr:" + mDevAddr);
    		LLog.i("DevDriverBand", "uuid: " + res_dev.uuid);
    		LLog.i("BAND","ACTION_RES_DISCOVER_DEV :: getCurrentCmd" + Integer.toHexString(getCurrentCmd()));
    		// For pairing and sync, only the expected address ends discovery. Other bands are
    		// ignored, and discovery runs on until one matches or the timeout fires. For any other
    		// command, the first band found stops discovery.
    		if(isPairingCmd() ) {//register flow 
    			if (res_dev.addr.equals(mDevRegAddr)) {
    				mDiscoverStatus = 0;
    				mDelayHandler.removeMessages(BandType.PROCESS_DISCOVERING_TIMEOUT);
    				res = procRequest(7);
    			}
			} else if (isSyncCmd()) {
    			if (res_dev.addr.equals(mDevAddr)) {
    				mDiscoverStatus = 0;
    				mDelayHandler.removeMessages(BandType.PROCESS_DISCOVERING_TIMEOUT);    				
    				LLog.e("BAND","address is matched  !");
    				res = procRequest(7);
    			}
			} else {
				res = procRequest(7);
			}

    		printResLog(res);
    	} else if (intent.getAction().equals("com.lge.uhealth.FITNESSBAND.RES_DISCOVER_DEV_STOP")) {
    		UHealthAction.UHealthActionResDiscoverDevStop res_stop = (UHealthAction.UHealthActionResDiscoverDevStop) bundle.getParcelable("com.lge.uhealth.FITNESSBAND.RES_DISCOVER_DEV_STOP");
    		
    		LLog.i("DevDriverBand", "res: " + res_stop.res + ", trp: " + res_stop.trp);
    		LLog.w("BAND","getCurrentCmd" + Integer.toHexString(getCurrentCmd()));
    		// mDiscoverStatus 0 means discovery ended on a match. A sync then sends the user
    		// profile and starts SyncDev, and pairing registers. A stop caused by the timeout
    		// keeps 1 and reports RES_DEV_DISCOVERING.
    		if(mDiscoverStatus == 0){
	    		if(isSync(getCurrentCmd())){
	    			setTimeoutReset();
	    			procRequest(23);
	    			procRequest(21);
	    		}else if(isPairingCmd()){
	    			procRequest(8);
	    		}
    		}else{
    			setResultData(new BaseDevData(ResStatus.RES_DEV_DISCOVERING));
    		}
    	} else if (intent.getAction().equals("com.lge.uhealth.FITNESSBAND.RES_REGISTER_DEV")) {
    		UHealthAction.UHealthActionResRegisterDev res_reg = (UHealthAction.UHealthActionResRegisterDev) bundle.getParcelable("com.lge.uhealth.FITNESSBAND.RES_REGISTER_DEV");
    		
    		printResLog(res_reg.res);
    		// registerStatus is read only when the band disconnects during pairing.
    		if (res_reg.res == 0 && isPairingCmd()) {
    			registerStatus = 1;
    		} else {
    			registerStatus = -1;
    		}
    	} else if (intent.getAction().equals("com.lge.uhealth.FITNESSBAND.EV_SYNC_DEV")) {
    		UHealthAction.UHealthActionEvSyncDev ev_sync = (UHealthAction.UHealthActionEvSyncDev) bundle.getParcelable("com.lge.uhealth.FITNESSBAND.EV_SYNC_DEV");
    		printResLog(ev_sync.res);

    		LLog.i("DevDriverBand", "res: " + ev_sync.res);
    		LLog.i("DevDriverBand", "dev_name: " + ev_sync.dev.name);
    		LLog.i("DevDriverBand", "dev_uuid: " + ev_sync.dev.uuid);
    		LLog.i("DevDriverBand", "dev_addr: " + ev_sync.dev.addr);
    		LLog.i("DevDriverBand", "dev_mod: " + ev_sync.dev.mod + ", dev_sys: " + ev_sync.dev.sys + ", dev_srl : " + ev_sync.dev.srl);
    		LLog.i("DevDriverBand", "dev_id: " + ev_sync.dev.id + ", dev_sync: " + ev_sync.dev.sync +  ", dev_trp: " + ev_sync.dev.trp + ", dev_prot: " + ev_sync.dev.prot);
    		LLog.i("DevDriverBand", "dev_sec: " + ev_sync.dev.sec + ", dev_reg: " + ev_sync.dev.reg + ", dev_spec: " + ev_sync.dev.spec);
    		// A new sync session clears the earlier Bluetooth-update failure flag.
    		btDataRCVFail = false;
    		if(isSync(getCurrentCmd())){
	    		// A failed sync start retries discovery; a successful one marks the band as
	    		// syncing (status 1).
	    		if (ev_sync.res != 0) {
	    			procRequest(4);
	    		} else {
	    			LLog.i("DevDriverBand", "ACTION_EV_SYNC_DEV :: display sync popup");
					updateSyncStatus(BleSdkUtils.DEV_DEVICE_BAND, 1);
	    		}
    		}
    		

    	} else if (intent.getAction().equals("com.lge.uhealth.FITNESSBAND.EV_SYNC_DEV_STOP")) {
    		UHealthAction.UHealthActionEvSyncDevStop ev_stop = (UHealthAction.UHealthActionEvSyncDevStop) bundle.getParcelable("com.lge.uhealth.FITNESSBAND.EV_SYNC_DEV_STOP");
    		
    		LLog.i("DevDriverBand", "res: " + ev_stop.res );    		
    	} else if (intent.getAction().equals("com.lge.uhealth.FITNESSBAND.RES_SET_PROFILE_INFO")) {    		
    		UHealthAction.UHealthActionResSetPsnLifegramInfo ev_p = (UHealthAction.UHealthActionResSetPsnLifegramInfo) bundle.getParcelable("com.lge.uhealth.FITNESSBAND.RES_SET_PROFILE_INFO");

    		LLog.i("DevDriverBand", "res " + ev_p.res);
    		
    	} else if (intent.getAction().equals("com.lge.uhealth.FITNESSBAND.EV_CONNECT_DEV")) {
    		UHealthAction.UHealthActionEvConnectDev ev_con = (UHealthAction.UHealthActionEvConnectDev) bundle.getParcelable("com.lge.uhealth.FITNESSBAND.EV_CONNECT_DEV");
    		
    		printResLog(ev_con.res);
			// During a sync the band must authenticate within 3 s of connecting. EV_AUTH removes
			// this timer.
			if (ev_con.res == 0 ){			
				if(isSyncCmd()){
					LLog.i("BAND","timeout set");
					mDelayHandler.sendEmptyMessageDelayed(BandType.PROCESS_BT_TIMEOUT, 3000L);
				}
			}

			LLog.i("DevDriverBand", "dev_id: " + ev_con.id + ", dev_name: " + ev_con.name + "(" + ev_con.addr + ")");
			LLog.i("DevDriverBand", "dev_uuid: " + ev_con.uuid);

			if (ev_con.id == 0) {
				LLog.i("DevDriverBand", "unregistered device");
			}

    	} else if (intent.getAction().equals("com.lge.uhealth.FITNESSBAND.EV_DISCONNECT_DEV")) {
    		UHealthAction.UHealthActionEvDisconnectDev ev_dis = (UHealthAction.UHealthActionEvDisconnectDev) bundle.getParcelable("com.lge.uhealth.FITNESSBAND.EV_DISCONNECT_DEV");

    		LLog.e("BAND", "disconnect getCurrentCmd ::::::" + Integer.toHexString(getCurrentCmd()));

    		LLog.i("DevDriverBand", "dev_id: " + ev_dis.id + ", dev_name: " + ev_dis.name + "(" + ev_dis.addr + ")");
    		LLog.i("DevDriverBand", "dev_uuid: " + ev_dis.uuid);

    		// Connection status drops to 0 on every disconnect, whatever the command.
    		updateConnectStatus(BleSdkUtils.DEV_DEVICE_BAND, 0);

    		// Preference 0x3b is set while the Bluetooth update holds the link. A disconnect
    		// clears it, and after a sync authentication timeout it reports RES_BAND_BT_TIMEOUT
    		// and stops here.
    		if (UserSharedPref.getBooleanDefaultFalse(mContext, 0x3b)) {    			
	    		UserSharedPref.setBoolean(mContext, 0x3b, false);
	    		if(mbBtTimeout){
	    			mbBtTimeout = false;
	    			setResultData(new BaseDevData(ResStatus.RES_BAND_BT_TIMEOUT));
	    			return;
	    		}
    		}
    		
    		// After a failed Bluetooth update in a sync_type 3 sync, the disconnect cancels the
    		// connect timer and starts a new discovery instead of finishing.
    		if(btDataRCVFail && getCurrentCmd()== DevCmd.DEV_CMD_BAND_SYNC && syncType==3){
    			
    			btDataRCVFail = false;
    			mDelayHandler.removeMessages(BandType.PROCESS_BT_TIMEOUT);
    			procRequest(4);
    			
    		}else if( syncType!=3 && !mNotAutoSync ){
	    		// A disconnect ends a running workout by setting state 2 directly, bypassing
	    		// setWorkoutState; only the timer and polling stop.
	    		if(mWorkoutState == 1 || mWorkoutState == 4){
	    			mWorkoutState = 2;
	    			stopTimerTask();
					setPolling(false);
	    		}
	    		
	    		if(getCurrentCmd() == DevCmd.DEV_CMD_BAND_WRONG_ID_DISCONNECT) {
	    			setResultData(new BaseDevData(ResStatus.RES_SUCCESS));
	    			updateSyncStatus(BleSdkUtils.DEV_DEVICE_BAND, 0);
	    		}else if (isUpdateCmd()) {
	    			updateSyncStatus(BleSdkUtils.DEV_DEVICE_BAND, 0);
	    	    		if (FirmwareVerMgr.getInstance().isUpgrading(0)) {
	    					if (FirmwareVerMgr.getInstance().isUpdateComplete(0)){	
	    						setResultData(new BaseDevData(ResStatus.RES_SUCCESS));
	    						onSendingReq(DevCmd.DEV_CMD_BAND_AUTO_SYNC, 20000L);
	    					}else{
	    						setResultData(new BaseDevData(ResStatus.RES_FAIL));
	    						Intent retIntent = new Intent("android.intent.action.ACTION_BAND_FIRMWARE");
	    						retIntent.putExtra("firmware_status", 3);
	    						mContext.sendBroadcast(retIntent);

	    					}
	    				}
	    				if (FirmwareVerMgr.getInstance().isUpgrading(1)) {
	    					if (FirmwareVerMgr.getInstance().isUpdateComplete(1)){	
	    						setResultData(new BaseDevData(ResStatus.RES_SUCCESS));
	    						
	    						if(getCurrentCmd()==DevCmd.DEV_CMD_BAND_FIRMWARE_UPGRADE){
		    						Intent retIntent = new Intent("android.intent.action.ACTION_BAND_FIRMWARE");
		    						retIntent.putExtra("firmware_status", 2);
		    						mContext.sendBroadcast(retIntent);    						
	    						}
	    							    						
	    						onSendingReq(DevCmd.DEV_CMD_BAND_AUTO_SYNC, 60000L);
	    					}else{
	    						setResultData(new BaseDevData(ResStatus.RES_FAIL));
	    						Intent retIntent = new Intent("android.intent.action.ACTION_BAND_FIRMWARE");
	    						retIntent.putExtra("firmware_status", 3);
	    						mContext.sendBroadcast(retIntent);
	    					}
	    				}
	    				if (FirmwareVerMgr.getInstance().isUpgrading(3)) {
	    					if (FirmwareVerMgr.getInstance().isUpdateComplete(3)){	
	    						setResultData(new BaseDevData(ResStatus.RES_SUCCESS));
	    						
	    						if(getCurrentCmd()==DevCmd.DEV_CMD_BAND_FIRMWARE_UPGRADE){
		    						Intent retIntent = new Intent("android.intent.action.ACTION_BAND_FIRMWARE");
		    						retIntent.putExtra("firmware_status", 2);
		    						mContext.sendBroadcast(retIntent);    						
	    						}
	    						
	    						onSendingReq(DevCmd.DEV_CMD_BAND_AUTO_SYNC, 20000L);
	    					}else{
	    						setResultData(new BaseDevData(ResStatus.RES_FAIL));
	    						Intent retIntent = new Intent("android.intent.action.ACTION_BAND_FIRMWARE");
	    						retIntent.putExtra("firmware_status", 3);
	    						mContext.sendBroadcast(retIntent);
	    					}
	    				}
	    		} else if(getCurrentCmd() == DevCmd.DEV_CMD_BAND_FIRMWARE_UPGRADE_BT) { 
	    			LLog.i("DevDriverBand", "DEV_CMD_BAND_FIRMWARE_UPGRADE_BT ->disconnectted -> jump to OTAU Routine");
	    			setResultData(new BaseDevData(ResStatus.RES_SUCCESS));
					updateConnectStatus(BleSdkUtils.DEV_DEVICE_BAND, 0);
	    			byte[] upgradeBuf = getBTData();
	    			if (upgradeBuf != null) {
	    				procRequest(3);
	    				btDataRCVFail = false;
	    				mBTOTAUpdate = new BTOTAUpdate(mContext, mDevName, mDevAddr, upgradeBuf);
	    				UserSharedPref.setBoolean(mContext, 0x3b, true);
	    			}
	    		}else if(getCurrentCmd()==DevCmd.DEV_CMD_BAND_CLEAR_USER_PROFILE){
	        		setResultData(new BaseDevData(ResStatus.RES_SUCCESS));
	    		}else if(getCurrentCmd()==DevCmd.DEV_CMD_BAND_DISCONNECT){
	        		setResultData(new BaseDevData(ResStatus.RES_SUCCESS));
					updateConnectStatus(BleSdkUtils.DEV_DEVICE_BAND, 0);
				}else if(isPairingCmd()){
	    			if(registerStatus == 1 ){
	    				if(mDevRegAddr != null){
	    					mDevAddr = mDevRegAddr;
			    			DevDbHelper.getInstance(mContext).updateOpenDevData(mDevName, mDevAddr, BleSdkUtils.DEV_DEVICE_BAND);						
							updateRegisterStatus(BleSdkUtils.DEV_DEVICE_BAND, 1); 	    				
	    				}
	    				setResultData(new BaseDevData(ResStatus.RES_SUCCESS));
	    			} else if (registerStatus==-1) {
	        			setResultData(new BaseDevData(1012));
	    			} else {
	    				setResultData(new BaseDevData(ResStatus.RES_BAND_LINK_LOSS));
	    			}
	    			registerStatus = 0;
	    			
	    		}else{
    			
	       			// Unexpected disconnect outside sync, auto-sync, disconnect and a fresh
	       			// registration. With preference 0x1f (31) at 0, the queue is flushed and
	       			// auto-sync retried after 3 s.
	       			if(getCurrentCmd()!=DevCmd.DEV_CMD_BAND_SYNC && getCurrentCmd()!=DevCmd.DEV_CMD_BAND_AUTO_SYNC && getCurrentCmd()!=DevCmd.DEV_CMD_BAND_DISCONNECT && registerStatus != 1){
       					if(UserSharedPref.getInt(mContext.getApplicationContext(), 0x1f) == 0){
	       					deleteAllQueue();
	       					onSendingReq(DevCmd.DEV_CMD_BAND_AUTO_SYNC, 3000L);
       					}
	       			}
	    			
	    			registerStatus = 0;
	    			
	    			// An auto-sync that lost its link reports success and queues another after 2
	    			// s. A manual sync still marked as syncing fails with 103.
	    			if(getCurrentCmd() == DevCmd.DEV_CMD_BAND_AUTO_SYNC){
		        		LLog.i("DevDriverBand", "UNKNOWN DISCONNECT");
		        		updateSyncStatus(BleSdkUtils.DEV_DEVICE_BAND, 0);
		        		setResultData(new BaseDevData(ResStatus.RES_SUCCESS));
		    				
		    			onSendingReq(DevCmd.DEV_CMD_BAND_AUTO_SYNC, 2000L);
		        	
	    			}else if(isSync(getCurrentCmd())){
	    				if (MinervaUtils.syncStatus(mContext, BleSdkUtils.DEV_DEVICE_BAND) == 1) {
						setResultData(new BaseDevData(103));
				        }
	    			}
				}
    		}else{
    			mNotAutoSync = false;
    		}
    	}	
		else if (intent.getAction().equals("com.lge.uhealth.FITNESSBAND.EV_AUTH")) {
			UHealthAction.UHealthActionEvAuth ev_auth = (UHealthAction.UHealthActionEvAuth) bundle.getParcelable("com.lge.uhealth.FITNESSBAND.EV_AUTH");
			
			// Authentication arrived, so the 3 s connect timer stops during a sync. The four
			// firmware versions the band reports are stored per type, and the full version string
			// is saved to preference 0x2b.
			if(isSyncCmd())
				mDelayHandler.removeMessages(BandType.PROCESS_BT_TIMEOUT);

			FirmwareVerMgr.getInstance().setBandHexVerDevice(0, ev_auth.fwVer[0]);
            FirmwareVerMgr.getInstance().setBandHexVerDevice(1,ev_auth.fwVer[1]);
            FirmwareVerMgr.getInstance().setBandHexVerDevice(2,ev_auth.fwVer[2]);
            FirmwareVerMgr.getInstance().setBandHexVerDevice(3,ev_auth.fwVer[3]);
            
            UserSharedPref.setStringValue(mContext, 0x2b, FirmwareVerMgr.getInstance().getBandDeviceFullVersion());
            
            LLog.i("BAND", "bandVersion: " +  FirmwareVerMgr.getInstance().getBandDeviceFullVersion());
            LLog.i("BAND", "serverVersion: " +  FirmwareVerMgr.getInstance().getBandServerFullVersion());

            
			// Results 0, 1 and 3 answer 3001 and let the flow continue. Result 2 chooses between
			// continuing and offering firmware, and result 4 fails a sync with RES_DEV_WRONG_ID.
			switch (ev_auth.res) {
			case 0:
			case 1:
			case 3:
				procSendResponse(3001);
                break;
			case 2:
				int lowBatt = ((ev_auth.fwVer[0] & 0x0000FFFF));
				
                // 0xAAAA marks a band with low battery
                if(lowBatt == 0XAAAA){
                	LLog.e("DevDriverBand", "ACTION_EV_AUTH :: enter Low Battery ~~ ");
                   // On low battery, an update is offered only when the MICOM image needs it and
                   // the image is already in buffer. Otherwise the update flag is cleared and the
                   // sync continues with 3001.
                   if(FirmwareVerMgr.getInstance().isUpgradeMicom() && ( FirmwareVerMgr.getInstance().hasUpgradeVerType() != -1) ){
                	   LLog.e("DevDriverBand", "ACTION_EV_AUTH :: update Low Battery ~~ ");
                	   if(buffer!=null){			
                		   
                		   setResultData(new BaseDevData(ResStatus.RES_DEV_NEED_FIRMWARE));
                		   onSendingReq(DevCmd.DEV_CMD_BAND_FIRMWARE_UPGRADE);
            
                		   
                	   }else{
                		   LLog.e("DevDriverBand", "ACTION_EV_AUTH :: Low Battery buffer is null !!! ");
                		   procSendResponse(3001);
                		   FirmwareVerMgr.getInstance().setUpdate(false);
                	   }
                   }else{
                	   	FirmwareVerMgr.getInstance().setUpdate(false);
                	   	procSendResponse(3001);
   						LLog.i("DevDriverBand", "ACTION_EV_AUTH :: Low Battery  go sync");   						
                   }
                }else{
                   // Normal battery with an upgrade available. Manual sync_type 3 reports
                   // RES_DEV_NEED_FIRMWARE with a loaded image, or RES_BAND_NEED_DOWNLOAD without
                   // one. Other manual syncs leave the band waiting (mbWaitingAck) and return both
                   // versions. Auto-sync with a loaded image starts FIRMWARE_UPGRADE, else
                   // continues with 3001.
                   if(FirmwareVerMgr.getInstance().hasUpgradeVerType() != -1 ) {		
                	   if(getCurrentCmd()==DevCmd.DEV_CMD_BAND_SYNC ){
                		   if(syncType==3){
                			   // Reset so the sync_type 3 answer is given once per SYNC request.
                			   syncType = -1;
                			   if(buffer!=null){
									setResultData(new BaseDevData(ResStatus.RES_DEV_NEED_FIRMWARE));
									LLog.i("BAND","response RES_DEV_NEED_FIRMWARE");
									 
                			   }else{
                				   setResultData(new BaseDevData(ResStatus.RES_BAND_NEED_DOWNLOAD));
                			   }
                			   					                			   
                		   }else{
                			   		mbWaitingAck = true;
                			   		LLog.e("BAND","mbWaitingAck" + mbWaitingAck) ;
           							BaseDevData frimData  = new BaseDevData(ResStatus.RES_DEV_NEED_FIRMWARE);
	  		    					Intent retIntent = new Intent();
		  		    				Bundle b = new Bundle();
		  		    				b.putString("band_version", FirmwareVerMgr.getInstance().getBandDeviceFullVersion());
		  		    				b.putString("server_version", FirmwareVerMgr.getInstance().getBandServerFullVersion());
		  		    				retIntent.putExtras(b);
		  		    				frimData.setCallbackIntent(retIntent);
                		   			setResultData(frimData);	
                		   
                		   }
                	   }else{
                		   if(buffer!=null){					   
                			   setResultData(new BaseDevData(ResStatus.RES_DEV_NEED_FIRMWARE));
                			   onSendingReq(DevCmd.DEV_CMD_BAND_FIRMWARE_UPGRADE);
                		   }else{
                			   procSendResponse(3001);
                			   FirmwareVerMgr.getInstance().setUpdate(false);
                		   }
                	   }
                   }else{
                	   procSendResponse(3001);
                   }

                }
				break;
			case 4:
				LLog.d("DevDriverBand", "AUTH_EV_WRONG_ID----> getCurrentCmd() :" + Integer.toHexString(getCurrentCmd()));
				//Check Command and send pop up message
				if(isSyncCmd()){
					FirmwareVerMgr.getInstance().setUpdate(false);
					setResultData(new BaseDevData(ResStatus.RES_DEV_WRONG_ID));
				}
				break;
			default:
				break;
			}
    	} else if (intent.getAction().equals("com.lge.uhealth.FITNESSBAND.EV_MEASURE_LATEST") || intent.getAction().equals("com.lge.uhealth.FITNESSBAND.EV_MEASURE_ACCUM")
    			|| intent.getAction().equals("com.lge.uhealth.FITNESSBAND.EV_MEASURE_ACCUM_LAST")) {
    		// update workout data
    		UHealthAction.UHealthMeasure[] msr_dat = null;
    		int id = 0;
    		if (intent.getAction().equals("com.lge.uhealth.FITNESSBAND.EV_MEASURE_LATEST")) {
        		UHealthAction.UHealthActionEvMeasureLatest msr = (UHealthAction.UHealthActionEvMeasureLatest) bundle.getParcelable("com.lge.uhealth.FITNESSBAND.EV_MEASURE_LATEST");
        		id = msr.id;
        		msr_dat = msr.msr;
        		LLog.i("DevDriverBand", "ACTION_EV_MEASURE_LATEST");
    		} else if (intent.getAction().equals("com.lge.uhealth.FITNESSBAND.EV_MEASURE_ACCUM")) {
        		UHealthAction.UHealthActionEvMeasureAccum msr = (UHealthAction.UHealthActionEvMeasureAccum) bundle.getParcelable("com.lge.uhealth.FITNESSBAND.EV_MEASURE_ACCUM");
        		id = msr.id;
        		msr_dat = msr.msr;
        		LLog.i("DevDriverBand", "ACTION_EV_MEASURE_ACCUM");
        		// Each accumulated chunk during a sync restarts the command timeout, so a long
        		// history transfer does not expire it.
        		if(isSync(getCurrentCmd())){
        				setTimeoutReset();
        		}
    		} else if (intent.getAction().equals("com.lge.uhealth.FITNESSBAND.EV_MEASURE_ACCUM_LAST")) {
        		UHealthAction.UHealthActionEvMeasureAccumLast msr = (UHealthAction.UHealthActionEvMeasureAccumLast) bundle.getParcelable("com.lge.uhealth.FITNESSBAND.EV_MEASURE_ACCUM_LAST");
        		id = msr.id;
        		msr_dat = msr.msr;
        		LLog.i("DevDriverBand", "ACTION_EV_MEASURE_ACCUM_LAST");
    		}
    		
    		
			// The band is acknowledged before its records are processed. All three measurement
			// actions set msr_dat.
			procSendResponse(3002);

    		LLog.i("DevDriverBand", "id: " + id + ", num: " + msr_dat.length);

    		for (int i = 0; i < msr_dat.length; i++) {
	    		LLog.i("DevDriverBand", "msr_type: " + msr_dat[i].msr_type + ", dat_type: " + msr_dat[i].dat_type + ", msr_time: " + msr_dat[i].time.year + "-" +
	    				msr_dat[i].time.mon + "-" + msr_dat[i].time.day + " " +
	    				msr_dat[i].time.hour + ":" + msr_dat[i].time.min + ":" + msr_dat[i].time.sec);

	    		LLog.i("DevDriverBand", "msr_dat[i].dat_type = " + msr_dat[i].dat_type);

	    		// dat_type 8 answers a procGet field read and 4 is an activity record. Other types
	    		// are only logged.
	    		switch (msr_dat[i].dat_type) {
				case 8:
					// procRequested decodes the raw field: fields 1 and 2 hold workout totals and
					// field 3 the battery level.
					UHealthWraper.UHealthWraperRequested msr_wraper_dat = uHealthWraper.procRequested(msr_dat[i].req.fieldId, msr_dat[i].req.requestedLen, msr_dat[i].req.requestedData);
					switch (msr_wraper_dat.fieldId) {
					case 1:
					case 2:
						LLog.i("DevDriverBand", "field Id: " + msr_wraper_dat.fieldId);
						LLog.i("DevDriverBand", "cal: " + msr_wraper_dat.cal + ", step: " + msr_wraper_dat.step + ", dist: " + msr_wraper_dat.dist + ", speed: " + msr_wraper_dat.speed + ", pace: " + msr_wraper_dat.pace + ", type count: " + msr_wraper_dat.ptn_block_cnt);
						for (int j = 0; j < msr_wraper_dat.ptn_block_cnt; j++) {
							LLog.i("DevDriverBand", "type[" + j + "]: " + msr_wraper_dat.ptn_block[j].ptn + ", dur[" + j + "]: " + msr_wraper_dat.ptn_block[j].dur);
							LLog.i("DevDriverBand", "cal[" + j + "]: " + msr_wraper_dat.ptn_block[j].cal + ", step[" + j + "]: " + msr_wraper_dat.ptn_block[j].step);
							LLog.i("DevDriverBand", "dist[" + j + "]: " + msr_wraper_dat.ptn_block[j].dist);
							LLog.i("DevDriverBand", "speed[" + j + "]: " + msr_wraper_dat.ptn_block[j].speed);
							LLog.i("DevDriverBand", "pace[" + j + "]: " + msr_wraper_dat.ptn_block[j].pace);
						}
						
						
	        			Intent retIntent = new Intent("android.intent.action.ACTION_COM_WORKOUT_DATA");
	        			Bundle b = new Bundle();
	        			
	        			// Raw totals are scaled, so dist 250000 becomes 2.5 and cal 123456 becomes
	        			// 123.456. The broadcast carries them with the current zone stay time and
	        			// bpm, and the polling command succeeds.
	        			mDistance = msr_wraper_dat.dist / 100000D;
	        			mCal = msr_wraper_dat.cal / 1000D;
	        			mSpeed = msr_wraper_dat.speed;
	        			mPace = msr_wraper_dat.pace;
	        			
    					b.putDouble("dist", mDistance);
    					b.putDouble("cal", mCal);
    					b.putDouble("speed", mSpeed);
    					b.putDouble("pace", mPace);
    					b.putInt("zone_count", (mHRZoneCountTime));
    					b.putInt("avgbpm", mAvgBpm);
    			        retIntent.putExtras(b);
	    				mContext.sendBroadcast(retIntent);					
	    				setResultData(new BaseDevData(ResStatus.RES_SUCCESS));
	    				
	    				// workout report for the CES server
	    				if(FsDebug.DEV_CES_CONECT_SERVER.isEnabled()){
		    				// mCesStartTime is null until initData runs in server-report mode, and
		    				// then nothing is sent. An empty start is filled from this record's
		    				// time, and the end is the start plus the reported dur.
		    				if(mCesStartTime !=null){
		    					BandWorkoutData workoutData = new BandWorkoutData();
		    					workoutData.workoutId = mCesWorkoutId;
		    					workoutData.deviceType = 1;
		    					if(mCesStartTime.equals("")){
		    						mCesStartTime = Util.getDate(msr_dat[i].time.year, msr_dat[i].time.mon,
		    								msr_dat[i].time.day, msr_dat[i].time.hour,
		    								msr_dat[i].time.min, msr_dat[i].time.sec);
		    					}	    					
		    					workoutData.startTime = mCesStartTime;
		    					long startTimeSec = Util.getLongSecforTimeString(mCesStartTime);
		    					mCesStopTime = Util.getConvertSecondsToDate(startTimeSec + msr_wraper_dat.dur);
		    					
		    					workoutData.endTime = mCesStopTime;
		    					workoutData.duration = msr_wraper_dat.dur;
		    					workoutData.distance = mDistance;
		    					workoutData.step = msr_wraper_dat.step;
		    					// The server gets the calories unscaled, as mCal times 1000.
		    					workoutData.calories = mCal * 1000D;
		    					workoutData.avgPace = mPace;
		    					workoutData.avgSpeed = mSpeed;	    	    			
		    		    		Bundle cesDataBundle = SyncManager.makeBundleCesGetData(workoutData);
		    		    		FitnessConnection.getInstance().registWorkout(mContext.getApplicationContext(), cesDataBundle, null);
		    		    		
		    		    		
		    				}else{
		    					return;
		    				}
		    				
	    				}
	            		break;
					case 3:	
						LLog.i("DevDriverBand", "Battery:---------------->");
						LLog.i("DevDriverBand", "msr_wraper_dat.battery:->"+msr_wraper_dat.battery);
						// The level returns to the BATTERY command as BandBatteryData under the
						// driver name.
						BandBatteryData batteryData = new BandBatteryData(); 
						batteryData.devName = getDevName() ; 
						Intent batteryIntent = new Intent();
    	    			Bundle battery = new Bundle();
    					battery.putInt("battery", msr_wraper_dat.battery);
    					batteryIntent.putExtras(battery);
    			        batteryData.setCallbackIntent(batteryIntent);
    					setResultData(batteryData);
						break;
					default:
					}
					
					break;
				case 4:
					LLog.i("DevDriverBand", "type: " + msr_dat[i].am.type);
					// The type byte packs the activity id in bits 2-7 and the record kind in bits
					// 0-1: 0x0E gives id 3 and kind 2.
					int amDataID = (msr_dat[i].am.type & 0x000000FC) >> 2;
					int amDataType = (msr_dat[i].am.type & 0x00000003);
					
					LLog.i("DevDriverBand", "amDataID: " + amDataID);
					LLog.i("DevDriverBand", "amDataType: " + amDataType);
					LLog.i("DevDriverBand", "cal: " + msr_dat[i].am.cal + ", step: " + msr_dat[i].am.step + ", dist: " + msr_dat[i].am.dist  + ", dur: " + msr_dat[i].am.dur + ", type count: " + msr_dat[i].am.ptn_block_cnt);
					for (int j = 0; j < msr_dat[i].am.ptn_block_cnt; j++) {
						
						LLog.i("DevDriverBand", "type[" + j + "]: " + msr_dat[i].am.ptn_block[j].ptn + ", dur[" + j + "]: " + msr_dat[i].am.ptn_block[j].dur);
						LLog.i("DevDriverBand", "cal[" + j + "]: " + msr_dat[i].am.ptn_block[j].cal + ", step[" + j + "]: " + msr_dat[i].am.ptn_block[j].step);
						LLog.i("DevDriverBand", "dist[" + j + "]: " + msr_dat[i].am.ptn_block[j].dist);
					}
				
					// saveAMData reads the same entry again by index and stores it.
					saveAMData(msr_dat, i);
					break;
				default:
				}
			}
    	} else if (intent.getAction().equals("com.lge.uhealth.FITNESSBAND.RES_GET")) {
    		LLog.i("DevDriverBand", "ACTION_RES_GET ->");
    	} else if (intent.getAction().equals("com.lge.uhealth.FITNESSBAND.RES_PUT")) {
    		UHealthAction.UHealthActionResPut res_put = (UHealthAction.UHealthActionResPut) bundle.getParcelable("com.lge.uhealth.FITNESSBAND.RES_PUT");

    		LLog.i("DevDriverBand", "ACTION_RES_PUT res : " + res_put.res);
    	} else if (intent.getAction().equals("com.lge.uhealth.FITNESSBAND.EV_GET_RES")) {
    		UHealthAction.UHealthActionEvGetRes ev_get = (UHealthAction.UHealthActionEvGetRes) bundle.getParcelable("com.lge.uhealth.FITNESSBAND.EV_GET_RES");

    		LLog.i("DevDriverBand", "ACTION_EV_GET_RES res : " + ev_get.res);
    		// Result 4 on a get calls doDefenseLogic with 10000, which has no case there, and then
    		// fails the command.
    		if (ev_get.res == 4) {
    			doDefenseLogic(10000, 10000);
    			setResultData(new BaseDevData(ResStatus.RES_FAIL));
    		}
    	} else if (intent.getAction().equals("com.lge.uhealth.FITNESSBAND.EV_PUT_RES")) {
    		UHealthAction.UHealthActionEvPutRes ev_put = (UHealthAction.UHealthActionEvPutRes) bundle.getParcelable("com.lge.uhealth.FITNESSBAND.EV_PUT_RES");

    		printResLog(ev_put.res );
    		// Result 4 on a put resends the time and heart-rate write after 1 s when it came from
    		// polling (10001). Result 0 completes a sync: the band is marked connected and no
    		// longer syncing, and the update flag is cleared. For HRM_PUT it only reports success.
    		if (ev_put.res == 4) {
    			doDefenseLogic(10001, 10001);  	
    		} else if (ev_put.res == 0) {
    			if(isSync(getCurrentCmd())){    			
	    			updateConnectStatus(BleSdkUtils.DEV_DEVICE_BAND, 1);
					FirmwareVerMgr.getInstance().setUpdate(false);
	    			updateSyncStatus(BleSdkUtils.DEV_DEVICE_BAND, 0);

	    			setResultData(new BaseDevData(ResStatus.RES_SUCCESS));
    			}else if(getCurrentCmd() == DevCmd.DEV_CMD_BAND_HRM_PUT){
    				setResultData(new BaseDevData(ResStatus.RES_SUCCESS));
    			}
    		}
    	} else if (intent.getAction().equals("com.lge.uhealth.FITNESSBAND.EV_ALERT_RES")) {
    		UHealthAction.UHealthActionEvAlertRes ev_alert_res = (UHealthAction.UHealthActionEvAlertRes) bundle.getParcelable("com.lge.uhealth.FITNESSBAND.EV_ALERT_RES");

    		LLog.i("DevDriverBand", "res: " + ev_alert_res.res  + ", type: " + ev_alert_res.type + ", attr: " + ev_alert_res.attr);

    		// Type 1 starts the Bluetooth update when an upgrade command has reached image type 2.
    		// Type 3 attr 4 continues a sync's call and message chain or finishes LINK, and type 6
    		// finishes the profile upload. Types 3 and 7 fall out of the switch; other types
    		// return.
    		if (ev_alert_res.res == 0) {
    			switch (ev_alert_res.type) {
    			case 1:
    				LLog.i("DevDriverBand", "ACTION_EV_ALERT_RES(ALERT_TYPE_FU) getCurrentCmd,: " + getCurrentCmd());
    				// Image type 2 is the one logged as TYPE_BT in getUserProfile.
    				if(isUpdateCmd() && FirmwareVerMgr.getInstance().isUpgrading(2) ){
    					LLog.i("DevDriverBand","DEV_CMD_BAND_FIRMWARE_UPGRADE_BT : Start From Disconnect device");
    					setResultData(new BaseDevData(ResStatus.RES_BAND_SUCCESS_START_BT));
    					onSendingReq(DevCmd.DEV_CMD_BAND_FIRMWARE_UPGRADE_BT);						
    				}    				
    				return;
    			case 3:
    				if(ev_alert_res.attr == 4){
	    				LLog.w("BAND","getCurrentCmd" + Integer.toHexString(getCurrentCmd()));    				    
	    	    		
	    	    		if(isSync(getCurrentCmd())){
	    					// During a sync, the acknowledged entry is removed and the next one
	    					// sent. An empty list moves on to the time and heart-rate write that
	    					// ends the sync.
	    					if (mArrayCallSmsData != null && mArrayCallSmsData.size() > 0) {
	    						mArrayCallSmsData.remove(0);
	    					}
	
							if (mArrayCallSmsData != null && mArrayCallSmsData.size() != 0) {
								procLink(2012, mArrayCallSmsData);
							} else {
								procPut(19, 0);
							}
	    	    		}else if( getCurrentCmd() == DevCmd.DEV_CMD_BAND_LINK ){
	    	    			setResultData(new BaseDevData(ResStatus.RES_SUCCESS));
	    	    			return;
	    	    		}
    				}
    				break;
    			case 6:
    				setResultData(new BaseDevData(ResStatus.RES_SUCCESS));
    				return;
    			case 7:
    				break;
    			default:
    				return;
    			}
    			int attr = ev_alert_res.attr;
    		} else if (ev_alert_res.res == 4) {
    			// Result 4 resends the alert after 1 s for the matching workout or profile
    			// command, or fails a profile clear (type 7).
    			doDefenseLogic(ev_alert_res.type, ev_alert_res.attr);
    		}
    	} else if (intent.getAction().equals("com.lge.uhealth.FITNESSBAND.EV_ALERT")) {
    		UHealthAction.UHealthActionEvAlert ev_alert = (UHealthAction.UHealthActionEvAlert) bundle.getParcelable("com.lge.uhealth.FITNESSBAND.EV_ALERT");

    		LLog.i("DevDriverBand", "alert_type: " + ev_alert.type + ", alert_attr: " + ev_alert.attr + ", alert_time: " +
    				ev_alert.time.year + "-" +
    				ev_alert.time.mon + "-" +
    				ev_alert.time.day + " " +
    				ev_alert.time.hour + ":" +
    				ev_alert.time.min + ":" +
    				ev_alert.time.sec);
    		
    		// Band events during a sync restart the command timeout.
    		if(isSync(getCurrentCmd()))
    			setTimeoutReset();
    		
    		workoutTime = Util.getDate(ev_alert.time.year, ev_alert.time.mon,
    					ev_alert.time.day, ev_alert.time.hour,
    					ev_alert.time.min, ev_alert.time.sec);

    		// A workout event while stopped or paused records its time as the workout start.
    		if(ev_alert.type == 2 && (mWorkoutState == 2 || mWorkoutState == 3)) {
    			mWorkoutStartTime = workoutTime;
    		}
    		
    		LLog.d("DevDriverBand", "ACTION_EV_ALERT : workoutTime = " + workoutTime );
    		
    		switch (ev_alert.type) {

    		case 1:
    			UHealthWraper.UHealthWraperAlertFU alert_wraper_fu = uHealthWraper.procAlertFU(ev_alert.messageLen, ev_alert.message);
    			LLog.d("DevDriverBand", "procAlertfu -> fu type: " + alert_wraper_fu.type+ ", fu version: " + alert_wraper_fu.version+  ", res: " + alert_wraper_fu.response+ "attr:"+ ev_alert.attr);
    			// Only a successful completion report (attr 2) marks that image type as fully
    			// sent, and anything else broadcasts firmware_status 3. The branch returns without
    			// the shared acknowledgement below.
    			if(alert_wraper_fu.response == 0 && ev_alert.attr==2) {
    				switch (alert_wraper_fu.type) {
    				case 0:
    					FirmwareVerMgr.getInstance().setSendingCompleted(0);
    					break;
    				case 1:
    					FirmwareVerMgr.getInstance().setSendingCompleted(1);
    					break;
    				case 3:  // font
    					FirmwareVerMgr.getInstance().setSendingCompleted(3);
    					break;
    				default:
    					break;
    				}
    			}else{ 
					Intent retIntent = new Intent("android.intent.action.ACTION_BAND_FIRMWARE");
					retIntent.putExtra("firmware_status", 3);
					mContext.sendBroadcast(retIntent);
    			}
    			return;
    		case 2:
    			int pauseTime = 0;
    			switch (ev_alert.attr) {
    			case 1:
    				LLog.i("DevDriverBand", "ALERT_ATTR_START------->");
    				LLog.d("DevDriverBand", "ALERT_ATTR_START : workoutTime = " + workoutTime );
    				// Start, pause, resume and complete events change state through getBandIntent,
    				// then acknowledge and return.
    				mContext.sendBroadcast(getBandIntent(1,workoutTime));
    				procSendResponse(3002);

    				return;    				
    			case 6:
    				LLog.i("DevDriverBand", "ALERT_ATTR_PAUSE------->");    				
    				LLog.d("DevDriverBand", "ALERT_ATTR_PAUSE : workoutTime = " + workoutTime );
    				
    				// Pause time is mEndTime minus the event time in seconds: an event 120 s
    				// before mEndTime gives 120. It replaces mPauseDur, which getBandIntent then
    				// reports.
    				pauseTime = getPauseTime(workoutTime, mEndTime);
    				if(mPauseDur == pauseTime){
    					LLog.d("DevDriverBand", "pauseTime is same : pauseTime = " + pauseTime);
    				}else{
    					mPauseDur = pauseTime;
    					LLog.d("DevDriverBand", "pauseTime is not same : pauseTime = " + pauseTime);
    				}
    				mContext.sendBroadcast(getBandIntent(6,workoutTime));

    				procSendResponse(3002);

    				return;    				
    			case 7:
    				LLog.i("DevDriverBand", "ALERT_ATTR_RESUME------->");
    				LLog.d("DevDriverBand", "ALERT_ATTR_RESUME : workoutTime = " + workoutTime );

    				UHealthWraper.UHealthWraperAlertLap alert_wraper_lap = uHealthWraper.procAlertLap(ev_alert.messageLen, ev_alert.message);
    				mContext.sendBroadcast(getBandIntent(7,workoutTime));

    				if(alert_wraper_lap != null){
    					LLog.i("DevDriverBand", "UHealthActionEvAlert.ALERT_TYPE_LAP -> lap type: " + alert_wraper_lap.type);
    				}
    				else
    					LLog.i("DevDriverBand", "UHealthActionEvAlert.ALERT_TYPE_LAP -> err ");

    				procSendResponse(3002);

    				return;    				
    			case 4:
    				// Report type 1 is a status report and 2 a pace report. A paused status (2)
    				// carries elapsed seconds in dur, which replaces workoutTime for
    				// checkReportStatus.
    				int reportType = uHealthWraper.procAlertLapReportType(ev_alert.messageLen, ev_alert.message);

    				if(reportType == 1) {
    					UHealthWraper.UHealthWraperAlertLapStatus wr = uHealthWraper.procAlertLapStatus(ev_alert.messageLen, ev_alert.message);
    					
    					if(wr != null){
    						LLog.i("DevDriverBand", "UHealthActionEvAlert.ALERT_TYPE_LAP -> status: " + wr.status);
    						LLog.i("DevDriverBand", "UHealthActionEvAlert.ALERT_TYPE_LAP -> dur: " + wr.dur);
    						if(wr.status == 2){
    							workoutTime = String.valueOf(wr.dur);
    							LLog.d("DevDriverBand", "ALERT_ATTR_REPORT : REPORT_STATUS_PAUSED : workoutTime = " + workoutTime );
    						}
    						LLog.d("DevDriverBand", "ALERT_ATTR_REPORT : workoutTime = " + workoutTime );
    						checkReportStatus(wr.status, workoutTime);

    					} else{
    						LLog.i("DevDriverBand", "UHealthActionEvAlert.ALERT_TYPE_LAP -> err");
    					}
    				} else if(reportType == 2) {
    					UHealthWraper.UHealthWraperAlertLapPace lp = uHealthWraper.procAlertLapPace(ev_alert.messageLen, ev_alert.message);
    					if(lp != null){
    						LLog.i("DevDriverBand", "UHealthActionEvAlert.ALERT_TYPE_LAP -> report [" + lp.year + "." + lp.mon + "." + lp.day + " " + lp.hour + ":" + lp.min + ":" + lp.sec + "]");
    						LLog.i("DevDriverBand", "UHealthActionEvAlert.ALERT_TYPE_LAP -> unit: " + lp.unit);
    						LLog.i("DevDriverBand", "UHealthActionEvAlert.ALERT_TYPE_LAP -> more: " + lp.more);
    						LLog.i("DevDriverBand", "UHealthActionEvAlert.ALERT_TYPE_LAP -> dur: " + lp.dur + " , dist: " + lp.dist);
    						LLog.i("DevDriverBand", "UHealthActionEvAlert.ALERT_TYPE_LAP -> paceCnt: " + lp.paceCnt);
    						for(int i9=0; i9< lp.paceCnt; i9++){
    							LLog.i("DevDriverBand", "UHealthActionEvAlert.ALERT_TYPE_LAP -> pace[ " + i9 + " ]: " + lp.pace[i9]);
    						}

    						// Pace reports wait in reportPaceDataArray until the workout row is
    						// written. They are acknowledged here and the handler returns.
    						receiveReportPaceData(lp);

    					} else{
    						LLog.i("DevDriverBand", "UHealthActionEvAlert.ALERT_TYPE_LAP -> err ");
    					}
    					procSendResponse(3002);
    					return;
    				}

    				break;    				
    			case 2:
    				LLog.i("DevDriverBand", "ALERT_ATTR_COMPLETE------->");
    				LLog.d("DevDriverBand", "ALERT_ATTR_COMPLETE : workoutTime = " + workoutTime );

    				// Pending workouts are written before the stop broadcast, so mStopTime already
    				// holds the new duration when getBandIntent reads it.
    				willCreatingWorkoutData();
    				mContext.sendBroadcast(getBandIntent(2,workoutTime));
    				procSendResponse(3002);

    				return;    				
    			default:
    				break;    				
    			}

    			break;
    		case 3:
    			UHealthWraper.UHealthWraperAlertLink alert_wraper_link = uHealthWraper.procAlertLink(ev_alert.messageLen, ev_alert.message);
    			if (alert_wraper_link != null) {
    				LLog.i("DevDriverBand", "UHealthActionEvAlert.ALERT_TYPE_LINK -> link type: " + alert_wraper_link.type +
    						", callType" + alert_wraper_link.reportType + ", agentType: " + alert_wraper_link.agentType);
    				// agentType 2 switches the ringer to silent.
    				if (alert_wraper_link.agentType == 2) {
    					mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
    				}
    			}
    			else
    				LLog.i("DevDriverBand", "UHealthActionEvAlert.ALERT_TYPE_LINK -> err ");
    			break;
    		case 4:
    			// Music control is acknowledged through the queue before acting. The handled
    			// controls return, skipping the shared 3002 below.
    			onSendingAck(ReqType.DEV_BAND_SEND_ACK);

    			UHealthWraper uHealthWraper = new UHealthWraper();
    			UHealthWraper.UHealthWraperAlertMusicControl alert_wraper_music = uHealthWraper.procAlertMusicControl(ev_alert.messageLen, ev_alert.message);
    			if (alert_wraper_music != null) {
    				switch (alert_wraper_music.musicControlType) {
    				case 1:
    					mDevMgrInst.getSvcInst().play();
    					return;
    				case 2:
    					mDevMgrInst.getSvcInst().pause();
    					return;
    				case 3:
    					mDevMgrInst.getSvcInst().next();
    					return;
    				case 4:
    					mDevMgrInst.getSvcInst().prev();
    					return;
    				case 5:
    					mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
    					return;
    				case 6:
    					mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
    					return;
    				default: 
    					break;
    				}
    			}
    			else
    				LLog.i("DevDriverBand", "UHealthActionEvAlert.ALERT_TYPE_MUSIC_CONTROL -> err ");
    			break;
    		case 8:
    			if (ev_alert.attr == 2) {
    				LLog.i("DevDriverBand", "ALERT_TYPE_DATA_REFRESH->");
    				setResultData(new BaseDevData(ResStatus.RES_SUCCESS));
    			}
    			break;
    		default:
    			break;
    		}
    		// Events that did not return are acknowledged here. A pending start, pause or resume
    		// command is then answered from workoutTime. For pause the value must parse as an
    		// integer, otherwise no result is set.
    		procSendResponse(3002);
    		int currentCmd = getCurrentCmd();
    		if(currentCmd == DevCmd.DEV_CMD_BAND_WORKOUT_START
    				|| currentCmd == DevCmd.DEV_CMD_BAND_WORKOUT_PAUSE
    				|| currentCmd == DevCmd.DEV_CMD_BAND_WORKOUT_RESUME){
    			if(currentCmd == DevCmd.DEV_CMD_BAND_WORKOUT_PAUSE){
    				try {
    					int workPauseTime = Integer.valueOf(workoutTime);
    					LLog.d("DevDriverBand", "DEV_CMD_BAND_WORKOUT_PAUSE : workoutTime = " + workPauseTime );
    					setResultData(getAppIntent(currentCmd,workoutTime));
    				} catch (NumberFormatException e) {
    					LLog.e("DevDriverBand", "workout pause time number format exception");
    				}
    			}else{
					LLog.d("DevDriverBand", "DEV_CMD_BAND_WORKOUT_START, WORKOUT_RESUME : workoutTime = " + workoutTime );
					setResultData(getAppIntent(currentCmd,workoutTime));
    			}
    		}
    		
    		LLog.i("BAND", "type" + ev_alert.type + " " + "evAlert.attr" +  ev_alert.attr );


    		// Inside a sync, each band event pushes the next queued call or message, or the
    		// closing time write when the queue is empty.
    		if(isSyncCmd()){
	    		if (mArrayCallSmsData != null && mArrayCallSmsData.size() != 0) {
	    			LLog.e("TAG", "mArrayCallSmsData.size()----->" +mArrayCallSmsData.size());
					procLink(2012, mArrayCallSmsData);
				} else {
					procPut(19, 0);
				}
    		}
    		
        	LLog.i("DevDriverBand", "UHealthActivity::eventCallbackByBcastReceiver-> send Broadcast intent: " + intent.getAction());
    	} else if (intent.getAction().equals("com.lge.uhealth.FITNESSBAND.EV_REQ_UPGRADE")) {
        	LLog.i("DevDriverBand", "processBroadcastReceive() :: ACTION_EV_REQ_UPGRADE");
        	
    		UHealthAction.UHealthActionEvReqUpgrade ev_upgrade = (UHealthAction.UHealthActionEvReqUpgrade) bundle.getParcelable("com.lge.uhealth.FITNESSBAND.EV_REQ_UPGRADE");	
    		// Answers a page request. Type 0 pages are 512 bytes, type 1 pages 78 and type 3 pages
    		// 512, and a checksum request (reqDatType 2) returns 2 version bytes for types 0 and
    		// 1. The reply echoes the request's device, type, version, page and kind.
    		UHealthAction.UHealthActionReqUpgrade upgrade = new UHealthAction.UHealthActionReqUpgrade();
	
    		upgrade.dataLen = 0;
    		upgrade.data = null;
    	        
    		// An unknown firmType keeps dataLen 1 with a null buffer.
    		int dataLen = 1;
    		setTimeoutReset();
    		byte[] buffer = null;
    		
    		LLog.d("DevDriverBand", "firmType-> : " + ev_upgrade.firmType);
    		if(ev_upgrade.firmType == 0 ){
    			LLog.d("DevDriverBand", "MicomFirmware-> 1: " +ev_upgrade.firmType);
    			LLog.d("DevDriverBand", "MicomFirmware-> UPGRADE_CHECKSUM_DATA: 2");
    			LLog.d("DevDriverBand", "MicomFirmware-> reqDatType: " + ev_upgrade.reqDatType);
	    		buffer = getMicomData(ev_upgrade.reqDatType, ev_upgrade.pageNum);
	    		if (ev_upgrade.reqDatType == 2) {
	    			LLog.d("DevDriverBand", "MicomFirmware-> UPGRADE_CHECKSUM_DATA == reqDatType: " );
	    			dataLen = 2;
	    		} else {
	    			LLog.d("DevDriverBand", "MicomFirmware-> UPGRADE_CHECKSUM_DATA != reqDatType: " );
	    			dataLen =512;
	    		}
	    		
    		}else if( ev_upgrade.firmType == 1 ){
    			LLog.d("DevDriverBand", "TouchFirmware-> 2: " +ev_upgrade.firmType);
    			buffer = getTouchData(ev_upgrade.reqDatType, ev_upgrade.pageNum);
    			LLog.d("DevDriverBand", "TouchFirmware-> UPGRADE_CHECKSUM_DATA: 2");
    			LLog.d("DevDriverBand", "TouchFirmware-> reqDatType: " + ev_upgrade.reqDatType);
    			if (ev_upgrade.reqDatType == 2) {
    				LLog.d("DevDriverBand", "TouchFirmware-> UPGRADE_CHECKSUM_DATA == reqDatType: " );
	    			dataLen = 2;
	    		} else {
	    			LLog.d("DevDriverBand", "TouchFirmware-> UPGRADE_CHECKSUM_DATA != reqDatType: " );
	    			dataLen =78;
	    		}
	    	}else if(ev_upgrade.firmType==3){
    			LLog.d("DevDriverBand", "FontFirmware-> 3: " +ev_upgrade.firmType);
    			buffer = getFontData(ev_upgrade.reqDatType, ev_upgrade.pageNum);
    			LLog.d("DevDriverBand", "FontFirmware-> reqDatType: " + ev_upgrade.reqDatType);
    			dataLen =512;	    		
	    	}
    		    		
	
    		UHealthWraper.UHealthWraperUpgrade wUpgrade = uHealthWraper.bldUpgrade(dataLen, buffer); 
    		upgrade.dataLen = wUpgrade.len;
    		upgrade.data = wUpgrade.buf;
    		upgrade.devType = ev_upgrade.devType;
    		upgrade.firmType = ev_upgrade.firmType;
    		upgrade.firmVers = ev_upgrade.firmVers;
    		upgrade.pageNum = ev_upgrade.pageNum;
    		upgrade.reqDatType = ev_upgrade.reqDatType;
    		int tmpPage = 0;
    		// progress in percent of the firmware pages
    		if(ev_upgrade.reqDatType == 2)
    			mFwpageTotal = 100;
    		else if(ev_upgrade.firmType == 0)
    			mFwpageTotal = tmpPage + (100 * upgrade.pageNum / 320);
    		else if(ev_upgrade.firmType == 1)
    			mFwpageTotal = tmpPage + (100 * upgrade.pageNum / 215);
			// MICOM page 160 gives 100 * 160 / 320 = 50 and touch page 43 gives 20. A font request
			// leaves the previous value.
			LLog.i("DevDriverBand", "mFwpageTotal--> " +11+": " + mFwpageTotal);
    		
    		LLog.i("DevDriverBand", "upgrade.dataLen => " + upgrade.dataLen);
    		LLog.i("DevDriverBand", "upgrade.devType => " + upgrade.devType);
    		LLog.i("DevDriverBand", "upgrade.firmType => " + upgrade.firmType);
    		LLog.i("DevDriverBand", "upgrade.firmVers => " + upgrade.firmVers);
    		LLog.i("DevDriverBand", "upgrade.pageNum => " + upgrade.pageNum);
    		LLog.i("DevDriverBand", "upgrade.reqDatType => " + upgrade.reqDatType);
    		
    		mJNI.Upgrade(upgrade);
    	
    	}else if (intent.getAction().equals("android.intent.action.ACTION_BAND_BT_OTAU")) {
    		LLog.i("DevDriverBand", "processBroadcastReceive() :: IntentAction.ACTION_BAND_BT_OTAU");
    		// The OTAU result clears the update marker. When finished, it re-enables the transport
    		// and clears the syncing status. Step 0 reports success, broadcasts firmware_status 2
    		// and auto-syncs after 3 s; any other step (18 when missing) fails, broadcasts 3 and
    		// sets btDataRCVFail. An unfinished step 0 only broadcasts 2.
    		UserSharedPref.setBoolean(mContext, 0x3b, false);
    		int otaUpdateStep = intent.getIntExtra("OTAU_RESULT", 18);

    		LLog.d("DevDriverBand", "OTAU_RESULT-> : " + otaUpdateStep + "getCurrentCmd-> : " + getCurrentCmd());
    		if (intent.getBooleanExtra("OTAU_FINISHIED", true)) {
    			procRequest(2);
				updateSyncStatus(BleSdkUtils.DEV_DEVICE_BAND, 0);
    			if(otaUpdateStep ==0 ){				
	    			setResultData(new BaseDevData(ResStatus.RES_SUCCESS));
	    			Intent retIntent = new Intent("android.intent.action.ACTION_BAND_FIRMWARE");
	    			retIntent.putExtra("firmware_status", 2);
	    			mContext.sendBroadcast(retIntent);				
					onSendingReq(DevCmd.DEV_CMD_BAND_AUTO_SYNC,3000L);
    			}else{
    				btDataRCVFail = true;
    				setResultData(new BaseDevData(ResStatus.RES_FAIL));
    				Intent retIntent = new Intent("android.intent.action.ACTION_BAND_FIRMWARE");
    				retIntent.putExtra("firmware_status", 3);
    				mContext.sendBroadcast(retIntent);    				
    			}
    			
				mBTOTAUpdate = null;
    		} else {
    			if(otaUpdateStep == 0){
    				Intent retIntent = new Intent("android.intent.action.ACTION_BAND_FIRMWARE");
    				retIntent.putExtra("firmware_status", 2);
    				mContext.sendBroadcast(retIntent);
    			}
    		}
    	}
    }

	/**
	 * Handles a band result 4 by alert type. Type 1 ends FIRMWARE_UPGRADE with success. Type 2
	 * resends the workout alert after 1 s when attr matches the pending command, type 6 resends
	 * the profile, type 7 fails, and 10001 resends the time and heart-rate write during polling.
	 * Resends start from retry count 0.
	 */
	private void doDefenseLogic(int type, int attr) {
		LLog.e("BAND", "doDefenseLogic()  type :: " + type + "attr : " + attr);
		
		switch (type) {
		case 1:
			if (getCurrentCmd() == DevCmd.DEV_CMD_BAND_FIRMWARE_UPGRADE) {
				setResultData(new BaseDevData(ResStatus.RES_SUCCESS));
				updateSyncStatus(BleSdkUtils.DEV_DEVICE_BAND, 0);
			}
			break;
		case 2:
			if (attr == 1) {
				if (getCurrentCmd() == DevCmd.DEV_CMD_BAND_WORKOUT_START) {
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							procAlert(2000, 0);
						}
					}, 1000L);
				}
			} else if (attr == 2) {
				if (getCurrentCmd() == DevCmd.DEV_CMD_BAND_WORKOUT_STOP) {
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							procAlert(2001, 0);
						}
					}, 1000L);
				}
			} else if (attr == 6) {
				if (getCurrentCmd() == DevCmd.DEV_CMD_BAND_WORKOUT_PAUSE) {
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							procAlert(2002, 0);
						}
					}, 1000L);
				}
			} else if (attr == 7 && getCurrentCmd() == DevCmd.DEV_CMD_BAND_WORKOUT_RESUME) {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						procAlert(2003, 0);
					}
				}, 1000L);
			}
			break;
		case 6:
			if (getCurrentCmd() == DevCmd.DEV_CMD_BAND_SET_POFILE) {
				setTimeoutReset();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						procAlert(2013, 0);
					}
				}, 1000L);
			}
			break;
		case 7:
			setResultData(new BaseDevData(ResStatus.RES_FAIL));
			break;
		case 10001:
			if (getCurrentCmd() == DevCmd.DEV_CMD_BAND_WORKOUT_GET_DATA) {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						procPut(19, 0);
					}
				}, 1000L);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Ends any workout, fails the pending command and stops polling, counting and delayed
	 * messages. It then clears connect and sync status, unregisters the receiver, drops the image
	 * and empties the queue, disables the transport, and aborts any Bluetooth update before the
	 * base class closes.
	 */
	@Override
	public int onCloseDriver() {
		LLog.e("DevDriverBand", "onCloseDriver() buy~~~~~~~~~~~~~~~~~");
		
		// ReceivedSmsCall stops delivering calls and messages.
		if (mReceivedHandler != null) {
			mReceivedHandler.destory();
			mReceivedHandler = null;
		}

		setWorkoutState(2);
		setResultData(new BaseDevData(ResStatus.RES_FAIL));
		setPolling(false);
		stopTimerTask();
		
		mDelayHandler.removeMessages(BandType.PROCESS_DISCOVERING_TIMEOUT);
		mDelayHandler.removeMessages(BandType.PROCESS_RETRY_CMD);
		updateSyncStatus(BleSdkUtils.DEV_DEVICE_BAND, 0);
		updateConnectStatus(BleSdkUtils.DEV_DEVICE_BAND, 0);
		
    	if (mIntentReceiver != null) {
    		mContext.unregisterReceiver(mIntentReceiver);
    	}
		
    	buffer = null;

		deleteAllQueue();
		int res = procRequest(3);
		if (res == 2){ // already disconnected: shut the BLE service down directly
			UHealthBluetoothLE uhcp = new UHealthBluetoothLE(BluetoothAdapter.getDefaultAdapter(), mContext);
    		uhcp.disableService();
		}
		btOTAUAbnormalStop();
		
    	super.onCloseDriver();
		
		return 0;
	}
	
	/**
	 * Aborts and forgets the Bluetooth update; it does nothing when none is running.
	 */
	private void btOTAUAbnormalStop() {
    	if (mBTOTAUpdate != null) {
    		mBTOTAUpdate.gotoAbnormalExit();
    		mBTOTAUpdate = null;
    	}
	}

	/**
	 * Logs the version bytes of the firmware image in the files directory.<br>
	 * MICOM Version : 0x00027FE0 ~ 0x00027FE1<br>
	 * Touch Version : 0x0004430A ~ 0x0004430B<br>
	 * BT Version : 0x000EFFFA ~ 0x000EFFFB<br>
	 * Font Version : 0x00060000 ~ 0x00060001<br>
	 */
	private boolean checkFirmwareVersion() {
		boolean ret = false;
		// isExistsFirmwareFile loads firmware.bin from the files directory into buffer, replacing
		// any asset image. The result is true only when that file loaded and is longer than
		// 0x27FE0; the versions are only logged.
		if (isExistsFirmwareFile() == true){
			if (buffer != null && buffer.length > 0x00027FE0) {
				int major = 0;
				int minor = 0;
				major = buffer[0x00027FE0] & 0xFF;
				minor = buffer[0x00027FE1] & 0xFF;
				LLog.e("DevDriverBand", "MICOM majorVersion... 0x" + Integer.toHexString(major));
				LLog.e("DevDriverBand", "MICOM minorVersion... 0x" + Integer.toHexString(minor));
				ret = true;
				
				major = buffer[0x0004430A] & 0xFF;
				minor = buffer[0x0004430B] & 0xFF;
				LLog.e("DevDriverBand", "TOUCH majorVersion... 0x" + Integer.toHexString(major));
				LLog.e("DevDriverBand", "TOUCH minorVersion... 0x" + Integer.toHexString(minor));
				
				// BLE Version
				major = buffer[0x000EFFFA] & 0xFF;
				minor = buffer[0x000EFFFB] & 0xFF;
				LLog.e("DevDriverBand", "BT majorVersion... 0x" + Integer.toHexString(major));
				LLog.e("DevDriverBand", "BT minorVersion... 0x" + Integer.toHexString(minor));
				
				// Font Version
				major = buffer[0x00060000] & 0xFF;
				minor = buffer[0x00060001] & 0xFF;
				LLog.e("DevDriverBand", "mFontVersion " + "majorVersion... 0x" + Integer.toHexString(major));
				LLog.e("DevDriverBand", "mFontVersion " + "minorVersion... 0x" + Integer.toHexString(minor));
			}	
		}
		
		return ret;
	}
	
	/**
	 * Returns MICOM page pageNumber: 512 bytes from offset pageNumber * 512, so page 3 is bytes
	 * 1536-2047. A short last page is zero-padded and a page past the end is all zeros. Any
	 * reqDatType other than 1 returns the version bytes, minor then major, from 0x30000. Returns
	 * null when no image loads.
	 */
	private byte[] getMicomData(int reqDatType, int pageNumber) {
		byte[] data = new byte[512];
		int startAddress = 0x00000000;
		int start = startAddress + pageNumber * 512;
		int end = start + 512;
		
		if (buffer == null)
			getBytesFromFirmware();
		
		if (buffer != null) {
			if (reqDatType == 1) {
				if (end > buffer.length)
					end = buffer.length;
				
				for (int i = start; i < end; i++)
					data[i-start] = buffer[i];
			} else	{ // version only
				int value = buffer[0x00030000] & 0xFF; // Major
				data[0] = (byte)(buffer[0x00030001] & 0xFF); // -> VERSION_MINOR 
				data[1] = (byte)value;	// -> VERSION_MAJOR
            }
				
		} else	data = null;
		
		return data;
	}
	
	/**
	 * Same scheme for the touch image: 78-byte pages from 0x40000, so page 2 starts at 0x4009C.
	 * The version bytes come from 0x44308.
	 */
	private byte[] getTouchData(int reqDatType, int pageNumber) {
		byte[] data = new byte[78];
		int startAddress = 0x00040000;
		int start = startAddress + pageNumber * 78;
		int end = start + 78;
		
		if (buffer == null)
			getBytesFromFirmware();
		
		if (buffer != null) {
			if (reqDatType == 1) {
				if (end > buffer.length)
					end = buffer.length;
				
                for (int i = start; i < end; i++)
                    data[i - start] = buffer[i];
            } else { // version only
                int value = buffer[0x00044308] & 0xFF; // Major
                data[0] = (byte) (buffer[0x00044309] & 0xFF); // -> VERSION_MINOR
                data[1] = (byte) value; // -> VERSION_MAJOR
            }				
		} else	data = null;
		
		return data;
	}
	
	/**
	 * 512-byte pages from 0x60000, so page 1 starts at 0x60200. reqDatType is not checked, so a
	 * checksum request also gets a page.
	 */
	private byte[] getFontData(int reqDatType, int pageNumber) {
		byte[] data = new byte[512];
		int startAddress = 0x00060000;
		int start = startAddress + pageNumber * 512;
		int end = start + 512;
		
		if (buffer == null)
			getBytesFromFirmware();
		
		if (buffer != null) {
			if (end > buffer.length)
				end = buffer.length;

			for (int i = start; i < end; i++)
				data[i - start] = buffer[i];
		} else
			data = null;
		
		return data;
	}
	
	/**
	 * Copies the Bluetooth image slice that starts at 0xE0000. Its length is stored little-endian
	 * in bytes 0xEFFFC-0xEFFFF: bytes 00 80 00 00 give 0x8000 = 32768. A length of 65530 or more,
	 * or an odd length, returns null, as does a missing image.
	 */
	private byte[] getBTData() {
		byte[] data;
		int size = 0; 

		if (buffer == null)
			getBytesFromFirmware();
		if (buffer == null)
			return null;

		size = ((buffer[0x000EFFFF] & 0xFF) << 24) + ((buffer[0x000EFFFE] & 0xFF) << 16)
				+ ((buffer[0x000EFFFD] & 0xFF) << 8) + ((buffer[0x000EFFFC] & 0xFF) << 0);
		
		LLog.d("DevDriverBand", "getBTData size = 0x" + Integer.toHexString(size));
		
		if (size >= 65530 || size % 2 != 0) {
			data = null;
		} else   {
			data = new byte[size];
			int start = 0x000E0000;

			System.arraycopy(buffer, start, data, 0, size);
		}

		return data;
	}
	/**
	 * Loads the asset firmware/firmware.bin into buffer, sized by available() and filled by
	 * looping read until full. A short read throws into the catch, which only prints the trace,
	 * leaving buffer allocated but partly filled.
	 */
	private void getBytesFromFirmware() {
		AssetManager assetManager = mContext.getAssets();
		try {
			InputStream inputStream = assetManager.open("firmware/firmware.bin");
			long tempLength = inputStream.available();
			buffer = new byte[(int) tempLength];
			int offset = 0;
			int bytesRead = 0;
			while (offset < buffer.length
					&& (bytesRead = inputStream.read(buffer, offset, buffer.length - offset)) >= 0) {
				   offset += bytesRead;
			}
			if (offset < buffer.length) {
	            throw new IOException("Could not completely read file ");
	        }
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns false when firmware.bin is missing from the files directory or longer than
	 * Integer.MAX_VALUE. Otherwise it reads the file into buffer and returns true, also when the
	 * read throws.
	 */
	private boolean isExistsFirmwareFile() {
		boolean ret = true;
		File file = new File(mContext.getApplicationContext().getFilesDir() + File.separator + "firmware.bin");
		if(file == null || file.exists() == false) {
			ret = false;
		} else {
			try {
				InputStream inputStream = new FileInputStream(file);
				long tempLength = file.length();
				
				if (tempLength > Integer.MAX_VALUE) {
					ret = false;
				} else {
					buffer = new byte[(int) tempLength];
					int offset = 0;
					int bytesRead = 0;
					while (offset < buffer.length
							&& (bytesRead = inputStream.read(buffer, offset, buffer.length - offset)) >= 0) {
						   offset += bytesRead;
					}
					if (offset < buffer.length) {
			            throw new IOException("Could not completely read file ");
			        }
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return ret;
	}

	/**
	 * Only sets the flag; no band request is made.
	 */
	public void open() {
		mIsLivePlayer = true;
	}
	
	/**
	 * For statuses 1 and 2 the counter is resynced from the report. During a sync the band's own
	 * workout becomes local state: 1 starts and 2 pauses, each broadcast with the time. Status 0
	 * during auto-sync broadcasts completion and sets state 0. Every status other than 1 and 2
	 * writes the pending workouts.
	 */
	private void checkReportStatus(int reportStatusType, String workoutTime) {
		LLog.d("DevDriverBand", "reportStatusType = " + reportStatusType);
		LLog.d("DevDriverBand", "checkReportStatus : workoutTime = " + workoutTime);

		int currentCmd = getCurrentCmd();
		
		if (reportStatusType == 1 || reportStatusType == 2) {
			mCountTime = getSyncCountTime(reportStatusType, workoutTime);
			if (isSyncCmd() == true) {
				Intent intent;
				if (reportStatusType == 1) {
					// Forcing 0 makes setWorkoutState(1) see a change, so a workout already
					// running locally restarts its timer, data reset, heart-rate write and
					// polling.
					if (currentCmd == DevCmd.DEV_CMD_BAND_AUTO_SYNC && mWorkoutState == 1)
			            mWorkoutState = 0;
					setWorkoutState(1);
					intent = new Intent("android.intent.action.BAND_WORKOUT_START");
				}
				else {
					setWorkoutState(3);
					intent = new Intent("android.intent.action.BAND_WORKOUT_PAUSE");
				}

				Bundle bd = new Bundle();
				bd.putInt("reportStatusType", reportStatusType);
				bd.putString("workoutTime", workoutTime);
				intent.putExtras(bd);
				mContext.sendBroadcast(intent);
			} 
		} else if (reportStatusType == 0 && currentCmd == DevCmd.DEV_CMD_BAND_AUTO_SYNC) {
			Intent intent = new Intent("android.intent.action.BAND_AUTO_SYNC_COMPLETE");

			Bundle bd = new Bundle();
			bd.putInt("reportStatusType", reportStatusType);
			bd.putString("workoutTime", workoutTime);
			intent.putExtras(bd);
			mContext.sendBroadcast(intent);
			mWorkoutState = 0;
		}
		if (reportStatusType != 1 && reportStatusType != 2) {
			willCreatingWorkoutData();
		}
	}

	/**
	 * Stores one activity record and tracks its workout. For kind 2, an id that differs from
	 * mBefType (or -1) opens a new workout with a new id; otherwise the record joins the last
	 * pending workout. Kind 1 is stored with a null id, and other kinds are dropped.
	 */
	private void saveAMData(UHealthAction.UHealthMeasure[] msr_dat, int index) {	
		int calories = 0;
		int step = 0;
		int walkCal = 0;
		int runCal = 0;
		int aldCal = 0;
		int climbCal = 0;
		int idleCal = 0;
		String timeStamp = null;
		double distance = 0.0;
		
		// A new entry object is made for every record but joins the pending list only when it
		// opens a workout.
		mWorkoutData = new BandWillSaveWorkoutData();
		mCurType = ((msr_dat[index].am.type & 0xfc) >> 2); // upper six bits
		mAmDataType = msr_dat[index].am.type & 0x003; // last two bits
		
		if (mAmDataType == 2) {
			mBefType = SharedPreference.getInt(mContext, "BefType");
			
			if (mBefType == -1 || mBefType != mCurType) {
				mBefType = mCurType;
			
				SharedPreference.putInt(mContext, "BefType", mBefType);
                // In server-report mode the id from initData is reused, so the stored rows match
                // the report.
                if(FsDebug.DEV_CES_CONECT_SERVER.isEnabled()){
                	if(mCesWorkoutId != null && !mCesWorkoutId.equals("")){
                		timeStamp = mCesWorkoutId;
                	}else{
                		timeStamp = Util.getWorkoutId(mContext);
                	}
                }else{
            		timeStamp = Util.getWorkoutId(mContext);
                }
                
				mWorkoutData.workoutId = timeStamp;
				mWorkoutData.amDataId = mCurType;
				willSaveWorkoutDataArray.add(mWorkoutData);
				LLog.e("DevDriverBand", "saveAMData : workoutId add : " + timeStamp);

				mPauseDur = 0;
			} else {
				int size = willSaveWorkoutDataArray.size();

				if (size > 0) {
					timeStamp = willSaveWorkoutDataArray.get(size - 1).workoutId;
					LLog.e("DevDriverBand", "saveAMData : workoutId get : " + timeStamp);
				} else {
					// No pending workout in memory although the stored mBefType matched, so the id
					// comes from WorkoutUtil instead.
					timeStamp = WorkoutUtil.getAMDataWorkoutId(mContext);
					mWorkoutData.workoutId = timeStamp;
					mWorkoutData.amDataId = mCurType;
					willSaveWorkoutDataArray.add(mWorkoutData);
				}
				
			}
		}
		else if (mAmDataType == 1) {
			// saved without a workout id
		} else {
			LLog.e("DevDriverBand", "AMData Type Error, Type Value : " + mAmDataType);
			return;
		}
		
		LLog.i("DevDriverBand", "msr_type: " + msr_dat[index].msr_type + ", dat_type: "
				+ msr_dat[index].dat_type + ", msr_time: " + msr_dat[index].time.year
				+ "-" + msr_dat[index].time.mon + "-" + msr_dat[index].time.day
				+ " " + msr_dat[index].time.hour + ":" + msr_dat[index].time.min
				+ ":" + msr_dat[index].time.sec);
		
		String endTime = Util.getDate(msr_dat[index].time.year, msr_dat[index].time.mon, msr_dat[index].time.day, 
				msr_dat[index].time.hour, msr_dat[index].time.min, msr_dat[index].time.sec);
		mEndTime = endTime;
		
		int dur = msr_dat[index].am.dur;
		
		// For kind 2, mBefType always equals mCurType by now, so every workout record adds its
		// dur. Opening a new workout reset mPauseDur first.
		if (mBefType == mCurType && mAmDataType == 2) {
			mPauseDur += dur;
		}
		
		LLog.i("DevDriverBand", "endTime: " + endTime);
		LLog.i("DevDriverBand", "dur: " + dur);
		Util.getServerStringToCalendar(endTime);
		// Start is end minus dur: an end of 10:30:00 with dur 600 gives 10:20:00.
		Calendar startTimeCal = Util.getServerStringToCalendar(endTime);
		startTimeCal.add(Calendar.SECOND, -dur);
		
		String startTime = Util.getServerCalendarToString(startTimeCal);
		
		switch (msr_dat[index].dat_type) {
		case 4:
			LLog.i("DevDriverBand", "type: " + msr_dat[index].am.type);
			LLog.i("DevDriverBand", "cal: " + msr_dat[index].am.cal + ", step: " + msr_dat[index].am.step + ", dist: " + msr_dat[index].am.dist + ", dur: " + msr_dat[index].am.dur
					+ ", type count: " + msr_dat[index].am.ptn_block_cnt);

			calories = msr_dat[index].am.cal;
			distance = msr_dat[index].am.dist / 100000.0;
			step = msr_dat[index].am.step;

			for (int i = 0; i < msr_dat[index].am.ptn_block_cnt; i++) {
				LLog.i("DevDriverBand",
						"type[" + i + "]: "
								+ msr_dat[index].am.ptn_block[i].ptn + ", dur["
								+ i + "]: " + msr_dat[index].am.ptn_block[i].dur);
				LLog.i("DevDriverBand",
						"cal[" + i + "]: "
								+ msr_dat[index].am.ptn_block[i].cal + ", step["
								+ i + "]: " + msr_dat[index].am.ptn_block[i].step);
				LLog.i("DevDriverBand", "dist[" + i + "]: "
						+ msr_dat[index].am.ptn_block[i].dist);

				// Per-activity calories come from the pattern blocks: 1 walk, 2 run, 4 ald, 5
				// climb, 10 idle. A later block with the same pattern replaces an earlier one.
				switch (msr_dat[index].am.ptn_block[i].ptn) {
				case 1:
					walkCal = msr_dat[index].am.ptn_block[i].cal;
					break;
				case 2:
					runCal = msr_dat[index].am.ptn_block[i].cal;
					break;
				case 4:
					aldCal = msr_dat[index].am.ptn_block[i].cal;
					break;
				case 5:
					climbCal = msr_dat[index].am.ptn_block[i].cal;
					break;
				case 10:
					idleCal = msr_dat[index].am.ptn_block[i].cal;
					break;
				default:
					break;
				}
			}
			break;
		default:
			break;
		}

		String startDateTime = Util.getDateTimeFormat(startTime);
		String endDateTime = Util.getDateTimeFormat(endTime);

		LLog.i("DevDriverBand", "saveAMData : ------------------ Start ------------------");
		LLog.i("DevDriverBand", "saveAMData : mAmDataType = " + mAmDataType);
		LLog.i("DevDriverBand", "saveAMData : workoutId = " + timeStamp);
		LLog.i("DevDriverBand", "saveAMData : startTime = " + startTime);
		LLog.i("DevDriverBand", "saveAMData : endTime = " + endTime);
		LLog.i("DevDriverBand", "saveAMData : calories = " + calories);
		LLog.i("DevDriverBand", "saveAMData : distance = " + distance);
		LLog.i("DevDriverBand", "saveAMData : sumStep = " + step);
		LLog.i("DevDriverBand", "saveAMData : ------------------- End -------------------");
		
		BandAMData bandAMData = new BandAMData();
		bandAMData.id = timeStamp;
		bandAMData.sync = 0;
		bandAMData.startTime = startTime;
		bandAMData.endTime = endTime;
		bandAMData.startDateTime = startDateTime;
		bandAMData.endDateTime = endDateTime;
		bandAMData.type = mAmDataType;
		bandAMData.calories = calories;
		bandAMData.distance = distance;
		bandAMData.step = step;
		bandAMData.walkCal = walkCal;
		bandAMData.runCal = runCal;
		bandAMData.aldCal = aldCal;
		bandAMData.climbCal = climbCal;
		bandAMData.idleCal = idleCal;
		
		// Out-of-range values are stored as 0: calories outside 0-20000000, steps below 0 or above
		// 2147483646, and distance outside 0-300.
		if (bandAMData.calories < 0 || bandAMData.calories > 20000000)
			bandAMData.calories = 0;
		if (bandAMData.walkCal < 0 || bandAMData.walkCal > 20000000)
			bandAMData.walkCal = 0;
		if (bandAMData.runCal < 0 || bandAMData.runCal > 20000000)
			bandAMData.runCal = 0;
		if (bandAMData.aldCal < 0 || bandAMData.aldCal > 20000000)
			bandAMData.aldCal = 0;
		if (bandAMData.climbCal < 0 || bandAMData.climbCal > 20000000)
			bandAMData.climbCal = 0;
		if (bandAMData.idleCal < 0 || bandAMData.idleCal > 20000000)
			bandAMData.idleCal = 0;
		
		if (bandAMData.step < 0 || bandAMData.step > 2147483646)
			bandAMData.step = 0;
		if (bandAMData.distance < 0 || bandAMData.distance > 300)
			bandAMData.distance = 0;
		DevDbHelper.getInstance(mContext).insertAMData(bandAMData);
	}
	
	/**
	 * Keeps the report until createWorkoutData matches it to a workout.
	 */
	private void receiveReportPaceData(UHealthWraper.UHealthWraperAlertLapPace msr_dat) {
        LLog.i("DevDriverBand", "receiveReportPaceData Array add");
        reportPaceDataArray.add(msr_dat);
    }
	
    /**
     * Returns and removes the first pace report whose unit equals amDataId, or null when none
     * matches.
     */
    private UHealthWraper.UHealthWraperAlertLapPace getReportPaceData(int amDataId) {
        
        UHealthWraper.UHealthWraperAlertLapPace lapPaceData = null;
        
        for(int i=0; i<reportPaceDataArray.size(); i++) {
            if(amDataId == reportPaceDataArray.get(i).unit) {
                lapPaceData = reportPaceDataArray.get(i);
                reportPaceDataArray.remove(i);
                LLog.i("DevDriverBand", "getReportPaceData : searched");
                
                break;
            }
        }
        
        return lapPaceData;
    }

	/**
	 * @brief get user profile information to send it to devices after setting tempUser / Real User
	 *
	 * @return the profile built from the stored user information and settings
	 */
	private UHealthAction.UHealthActionSetProfileInfo getUserProfile()
	{
		// Fields start as 0 or empty. With no personal-info row, the profile carries zeros and an
		// empty id, and the birth fields stay unset.
		UHealthAction.UHealthActionSetProfileInfo usr = null;
		
		SimpleDateFormat nowsdf = new SimpleDateFormat("yyyy");

		Cursor crUserInfo = null;
		Cursor curAlarm = null;
		int m_nSex = 0;
		int m_nHeight = 0;
		int m_nWeight = 0;
		int m_nUnit = 0;
		int nowYear = 0;
		String m_strBandLang = "";
		String id = "";
		String birthdate = "";
		String vibratesTime = UserSharedPref.getStringValue(mContext, 24);
		String vibrateeTime = UserSharedPref.getStringValue(mContext, 25);
		
		m_strBandLang = UserSharedPref.getStringValue(mContext, 2);
		
		crUserInfo = mContext.getContentResolver().query(FitnessDb.PersonalInfo.CONTENT_URI, null, null, null, null);
		if (crUserInfo != null) {
			// Only the first personal-info row is read.
			if (crUserInfo.getCount() > 0) {
				if (crUserInfo.moveToFirst()) {
					id = crUserInfo.getString(crUserInfo
							.getColumnIndexOrThrow("member_Id"));
					m_nSex = crUserInfo.getInt(crUserInfo
							.getColumnIndexOrThrow("gender"));
					birthdate = crUserInfo
							.getString(crUserInfo
									.getColumnIndexOrThrow("birthdate"));
					m_nUnit = crUserInfo.getInt(crUserInfo
							.getColumnIndexOrThrow("unit"));
					m_nHeight = crUserInfo
							.getInt(crUserInfo
									.getColumnIndexOrThrow("height"));
					m_nWeight = crUserInfo
							.getInt(crUserInfo
									.getColumnIndexOrThrow("weight"));
				}
			}
			crUserInfo.close();
		}

		nowYear = Integer.parseInt(nowsdf.format(new Date()));

		usr = new UHealthAction.UHealthActionSetProfileInfo();

		usr.name = "FitnessBand";
		usr.name_len = usr.name.length();

		usr.id = id;
		usr.id_len = usr.id != null ? usr.id.length() : 0;

		// birthdate is read as yyyyMMdd by position. Age is the difference of calendar years,
		// ignoring month and day.
		if (birthdate != null && !birthdate.equals("")) {
			usr.age = nowYear - Integer.parseInt(birthdate.substring(0, 4));
			usr.byear = Integer.parseInt(birthdate.substring(0, 4));
			usr.bmon = Integer.parseInt(birthdate.substring(4, 6));
			usr.bday = Integer.parseInt(birthdate.substring(6, 8));
		}

		usr.gen = m_nSex;
		usr.hgt = m_nHeight;
		usr.wgt = m_nWeight;
		usr.step_len = 60;
		usr.fat_wgt = 26;
		usr.unit = m_nUnit;

		// An unknown language code gives English, and a null one leaves lang unset.
		if (m_strBandLang != null) {
			if (m_strBandLang.equals("ko")) {
				usr.lang = LANG_BAND_ISO_2.KOREAN.code;
			} else if (m_strBandLang.equals("fr")) {
				usr.lang = LANG_BAND_ISO_2.FRANCH.code;
			} else if (m_strBandLang.equals("es")) {
				usr.lang = LANG_BAND_ISO_2.SPANISH.code;
			} else if (m_strBandLang.equals("cn")) {
				usr.lang = LANG_BAND_ISO_2.CHINESE_TRADITIONAL.code;
			} else if (m_strBandLang.equals("cn_s")) {
				usr.lang = LANG_BAND_ISO_2.CHINESE_SIMPLIFIED.code;
			} else if (m_strBandLang.equals("de")) {
				usr.lang = LANG_BAND_ISO_2.GERMAN.code;
			} else if (m_strBandLang.equals("it")) {
				usr.lang = LANG_BAND_ISO_2.ITALIAN.code;
			} else if (m_strBandLang.equals("jp")) {
				usr.lang = LANG_BAND_ISO_2.JAPANESE.code;
			} else if (m_strBandLang.equals("ru")) {
				usr.lang = LANG_BAND_ISO_2.RUSSIAN.code;
			} else {
				usr.lang = LANG_BAND_ISO_2.ENGLISH.code;
			}
		}

		// Sync period is 300 seconds. Unlike getTempProfile, an unset goal of -1 is sent as it is.
		usr.sync_period = 5 * 60;
		int chkDailyGoal = Util.getDailyGoal(mContext);

		usr.goal = chkDailyGoal;

		int vibrateOn = UserSharedPref.getInt(mContext, 23);

		// The two times from preferences 24 and 25 are read as HHmm only when preference 23 is 1
		// and both exist. Otherwise 0:00 to 0:00 is sent.
		if (vibrateOn != 1 || vibratesTime == null || vibrateeTime == null) {
			usr.stm_hour = 0;
			usr.stm_min = 0;
			usr.wtm_hour = 0;
			usr.wtm_min = 0;
		} else {
			usr.stm_hour = Integer.parseInt(vibratesTime.substring(0, 2));
			usr.stm_min = Integer.parseInt(vibratesTime.substring(2, 4));
			usr.wtm_hour = Integer.parseInt(vibrateeTime.substring(0, 2));
			usr.wtm_min = Integer.parseInt(vibrateeTime.substring(2, 4));
		}

		usr.musicControl = UserSharedPref.getInt(mContext.getApplicationContext(), 33);
		usr.activeFeedback = UserSharedPref.getInt(mContext.getApplicationContext(), 32);
		usr.displayDuration = UserSharedPref.getInt(mContext.getApplicationContext(), 15);
		usr.timeSystem = UserSharedPref.getInt(mContext.getApplicationContext(), 16);
		usr.viewDate = 1;
		usr.initialScreen = UserSharedPref.getInt(mContext.getApplicationContext(), 22);
		usr.gestureDisplayOn = UserSharedPref.getInt(mContext.getApplicationContext(), 26);
		// gesture move setting follows the system locale.
		String systemLanguage = FitnessApp.globalLocale;
		// globalLocale is matched by exact locale or language prefix. zh_CN is tested before the
		// other zh locales, so the simplified entry wins.
		if (systemLanguage .equals("ko_KR"))
		{
			usr.gestureMoveOn = LANG_BAND_ISO_2.KOREAN.guestureMoveOn.charAt(0);
		}
		else if(systemLanguage .startsWith("fr"))
		{
			usr.gestureMoveOn = LANG_BAND_ISO_2.FRANCH.guestureMoveOn.charAt(0);
		}
		else if(systemLanguage .startsWith("es"))
		{
			usr.gestureMoveOn = LANG_BAND_ISO_2.SPANISH.guestureMoveOn.charAt(0);
		}
		else if(systemLanguage .equals("zh_CN"))
		{
			usr.gestureMoveOn = LANG_BAND_ISO_2.CHINESE_SIMPLIFIED.guestureMoveOn.charAt(0);
		}
		else if(systemLanguage .startsWith("zh"))
		{
			usr.gestureMoveOn = LANG_BAND_ISO_2.CHINESE_TRADITIONAL.guestureMoveOn.charAt(0);
		}
		else if(systemLanguage .equals("de_DE"))
		{
			usr.gestureMoveOn = LANG_BAND_ISO_2.GERMAN.guestureMoveOn.charAt(0);
		}
		else if(systemLanguage .equals("it_IT"))
		{
			usr.gestureMoveOn = LANG_BAND_ISO_2.ITALIAN.guestureMoveOn.charAt(0);
		}
		else if(systemLanguage .equals("ja_JP"))
		{
			usr.gestureMoveOn = LANG_BAND_ISO_2.JAPANESE.guestureMoveOn.charAt(0);
		}
		else if(systemLanguage .equals("ru_RU"))
		{
			usr.gestureMoveOn = LANG_BAND_ISO_2.RUSSIAN.guestureMoveOn.charAt(0);
		}
		else 
		{
			usr.gestureMoveOn = LANG_BAND_ISO_2.ENGLISH.guestureMoveOn.charAt(0);
		}
		usr.HRDisplayOn = UserSharedPref.getInt(mContext.getApplicationContext(), 21);
		usr.checkDispSpeed = UserSharedPref.getInt(mContext.getApplicationContext(), 19);
		usr.checkDispPace = UserSharedPref.getInt(mContext.getApplicationContext(), 20);

		// Server versions are loaded before image types 0-3 are given their server versions.
		FirmwareVerMgr.getInstance().getServerVersion(mContext);

		LLog.i("DevDriverBand",	"TYPE_MICOM : " + FirmwareVerMgr.getInstance().getBandHexVerDevice2String(0));
		LLog.i("DevDriverBand",	"TYPE_TOUCH : " + FirmwareVerMgr.getInstance().getBandHexVerDevice2String(1));
		LLog.i("DevDriverBand",	"TYPE_BT   : " + FirmwareVerMgr.getInstance().getBandHexVerDevice2String(2));
		LLog.i("DevDriverBand",	"TYPE_FONT : " + FirmwareVerMgr.getInstance().getBandHexVerDevice2String(3));

		usr.firmwareTypeCnt = 4;
		usr.firmwareType[0] = 0;
		usr.firmwareVersion[0] = FirmwareVerMgr.getInstance().getServerVer2UhcpStyle(0);
		usr.firmwareType[1] = 1;
		usr.firmwareVersion[1] = FirmwareVerMgr.getInstance().getServerVer2UhcpStyle(1);
		usr.firmwareType[2] = 2;
		usr.firmwareVersion[2] = FirmwareVerMgr.getInstance().getServerVer2UhcpStyle(2);
		usr.firmwareType[3] = 3;
		usr.firmwareVersion[3] = FirmwareVerMgr.getInstance().getServerVer2UhcpStyle(3);

		usr.alarmCnt = 5;
		// At most five alarm rows are copied in cursor order, and hour 24 is sent as 0. Slots
		// without rows keep their defaults.
		curAlarm = mContext.getContentResolver().query(FitnessDb.AlarmSetting.CONTENT_URI, null, null, null, null);
		if (curAlarm != null) {
			if (curAlarm.getCount() > 0) {
				curAlarm.moveToFirst();
				for (int i = 0; i < curAlarm.getCount() && i < usr.alarmCnt; i++) {
					int hour = curAlarm.getInt(curAlarm
							.getColumnIndex("hour"));
					if(hour == 24) {
						hour = 0;
					}
					usr.alarmHour[i] = hour;
					usr.alarmMin[i] = curAlarm.getInt(curAlarm
							.getColumnIndex("min"));
					usr.alarmEnable[i] = curAlarm.getInt(curAlarm
							.getColumnIndex("enabled"));
					usr.alarmSnoozeDur[i] = curAlarm.getInt(curAlarm
							.getColumnIndex("snooze"));
					LLog.i("BAND","getUserProfile() hour::"+usr.alarmHour[i]+"minute::"+usr.alarmMin[i]);
					curAlarm.moveToNext();
				}
			}
			curAlarm.close();
		}


		return usr;
	}

	/**
	 * @brief get user profile information for testing to send it to devices when real user profile is not set
	 *
	 * @return a profile filled with fixed test values
	 */
	private UHealthAction.UHealthActionSetProfileInfo getTempProfile()
	{
		// Fixed sample values used before a real profile exists. All four firmware versions are 0
		// and all five alarms are off.
		UHealthAction.UHealthActionSetProfileInfo usr = new UHealthAction.UHealthActionSetProfileInfo();
		usr.name = "FitnessBand";
		usr.name_len = usr.name.length();

		usr.id = "dd";
		usr.id_len = usr.id.length();

		usr.age = 29;
		usr.gen = 1;
		usr.hgt = 160;
		usr.wgt = 48;
		usr.byear = 1984;
		usr.bmon = 4;
		usr.bday = 20;
		usr.step_len = 60;
		usr.fat_wgt = 26;
		usr.unit = 1;
		usr.lang = "KO"; // Default is KO.
		usr.sync_period = 300;

		usr.goal = Util.getDailyGoal(mContext);
		// Goal -1 means unset, Default is 500
		if( usr.goal == -1 ){
			usr.goal = 500;
		}

		usr.stm_hour = 0;
		usr.stm_min = 0;
		usr.wtm_hour = 5;
		usr.wtm_min = 0;

		usr.musicControl = 1;
		usr.activeFeedback = 1;
		usr.displayDuration = 5;
		usr.timeSystem = 0;
		usr.viewDate = 1;
		usr.initialScreen = 0;
		usr.gestureDisplayOn = 1;
		usr.gestureMoveOn = 1;
		usr.HRDisplayOn = 1;
		usr.checkDispSpeed = 1;
		usr.checkDispPace = 1;

		usr.firmwareTypeCnt = 4;
		usr.firmwareType[0] = 0;
		usr.firmwareVersion[0] = Integer.decode( "0x0");
		usr.firmwareType[1] = 1;
		usr.firmwareVersion[1] = Integer.decode( "0x0");
		usr.firmwareType[2] = 2;
		usr.firmwareVersion[2] = Integer.decode( "0x0");
		usr.firmwareType[3] = 3;
		usr.firmwareVersion[3] = Integer.decode( "0x0");

		usr.alarmCnt = 5;
		for (int i = 0; i < usr.alarmCnt; i++) {
			usr.alarmHour[i] = 0;
			usr.alarmMin[i] = 0;
			usr.alarmEnable[i] = 0;
			usr.alarmSnoozeDur[i] = 0;
		}

		return usr;
	}

    /**
     * For each pending workout id, its stored activity rows are summed, and pace reports with its
     * activity id become lap strings. Heart-rate samples and GPS points are joined with ';'.
     * Afterwards the pending lists and the BefType marker are cleared, and a waiting stop command
     * gets its result.
     */
    private void createWorkoutData(int deviceType, int targetType, int targetValue,
            int avgHeartRate, int maxHeartRate, int calories, String gpsAvgHeartRateZone,
            String gpsAvgSpeed, String gpsColorIndex) {

        String workoutId = "";
        int workoutType = 100;

        String startDateTime = "";
        String endDateTime = "";

        String startTime = "";
        String endTime = "";

        String lapTime = "";
        String lapPace = "";
        String lapSpeed = "";

        int duration = 0;
        double distance = 0;
        double calories2 = 0;

        int step = 0;
        double avgSpeed = 0;
        double avgPace = 0;

        String gpsLatitude = "";
        String gpsLongitude = "";
        String gpsColorIdx = "";
        String gpsTimeStamp = "";
        String gpsAvgSpeedLoc = "";

        String heartRateTime = "";
        String heartRate = "";

        Util.getSQLDateTimeFormatter(false);

        for (int j = 0; j < willSaveWorkoutDataArray.size(); j++) {
            workoutId = willSaveWorkoutDataArray.get(j).workoutId;
            int amDataId = willSaveWorkoutDataArray.get(j).amDataId;

            LLog.d("DevDriverBand", "workoutId: " + workoutId);
            LLog.d("DevDriverBand", "amDataId: " + amDataId);
            lapTime = "";
            lapPace = "";
            lapSpeed = "";
            gpsLatitude = "";
            gpsLongitude = "";
            gpsColorIdx = "";
            gpsTimeStamp = "";
            gpsAvgSpeedLoc = "";

            String selection = "workoutId = ?";

            Cursor c = mContext.getContentResolver().query(FitnessDb.AMData.CONTENT_URI, null,
                    selection, new String[] {String.valueOf(workoutId)}, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    // The first row gives the start time and seeds the sums. Each later row adds
                    // its own end minus start, so gaps between rows are not counted. Calories are
                    // summed as doubles in server-report mode and as ints otherwise.
                    int i = 0;
                    do {
                        if (i == 0) {
                            startTime = c.getString(c.getColumnIndex("startTime"));
                        }

                        endTime = c.getString(c.getColumnIndex("endTime"));

                        long longStartTime = Util.getLongSecforTimeString(c.getString(c
                                .getColumnIndex("startTime")));
                        long longEndTime = Util.getLongSecforTimeString(c.getString(c
                                .getColumnIndex("endTime")));
                        if (i > 0) {
                            duration += (int) (longEndTime - longStartTime);
                            distance += c.getDouble(c.getColumnIndex("distance"));
                            if (FsDebug.DEV_CES_CONECT_SERVER.isEnabled()) {
                                calories2 += c.getDouble(c.getColumnIndex("calories"));
                            } else {
                                calories2 += c.getInt(c.getColumnIndex("calories"));
                            }
                            step += c.getInt(c.getColumnIndex("step"));
                        } else {
                            duration = (int) (longEndTime - longStartTime);
                            distance = c.getDouble(c.getColumnIndex("distance"));
                            if (FsDebug.DEV_CES_CONECT_SERVER.isEnabled()) {
                                calories2 = c.getDouble(c.getColumnIndex("calories"));
                            } else {
                                calories2 = c.getInt(c.getColumnIndex("calories"));
                            }
                            step = c.getInt(c.getColumnIndex("step"));
                        }

                        i++;
                        if (i < c.getCount()) {
                            c.moveToNext();
                        } else
                            break;
                    } while (true);
                }
                c.close();
            }

            // Device type is 3 with the MERCURY device connected and 1 otherwise, whatever value
            // was passed in.
            if (MinervaUtils.isConnect(mContext, BleSdkUtils.DEV_DEVICE_MERCURY))
                deviceType = 3;
            else
                deviceType = 1;

            mStopTime = duration;
            // 1800 s over distance 5 gives avgSpeed 3600 / 1800 * 5 = 10 and avgPace 30 / 5 = 6.
            // Zero duration or distance leaves the average at 0.
            if (duration > 0) {
                avgSpeed = (3600.0 / duration) * distance;
            }

            double minute = duration / 60.0;
            if (Double.compare(distance, 0.0) > 0) {
                avgPace = minute / distance;
            }

            // Each found report is removed from the list, so i is stepped back to stay in place.
            // The loop ends once no report matches amDataId.
            for (int i = 0; i < reportPaceDataArray.size(); i++) {
                UHealthWraper.UHealthWraperAlertLapPace lapPace1 = getReportPaceData(amDataId);
                if (lapPace1 == null) {
                    continue;
                } else {
                    i--;
                }

                for (int j1 = 0; j1 < lapPace1.paceCnt; j1++) {

                    // A pace value t gives lap pace 10t / 60 and speed 3600 / (10t): t = 36 gives
                    // 6.0 and 10.0. A value below 1 gives speed 0.
                    double time = lapPace1.pace[j1];
                    String strLapTime = String.valueOf(time);
                    String strLapPace = String.valueOf((10 * time) / 60.0);

                    double speed = 0;

                    if ((int) time == 0) {
                        speed = 0;
                    } else {
                        speed = 3600.0 / (10 * time);
                    }

                    String strLapSpeed = String.valueOf(speed);

                    if (!lapTime.equals("")) {
                        lapTime += ";";
                        lapPace += ";";
                        lapSpeed += ";";
                    }

                    lapTime += strLapTime;
                    lapPace += strLapPace;
                    lapSpeed += strLapSpeed;
                }
            }

            startDateTime = Util.getDateTimeFormat(startTime);

            endDateTime = Util.getDateTimeFormat(endTime);

            // Samples are joined as time and value strings with ';' between them.
            if (mHeartRateList != null) {
                for (int k = 0; k < mHeartRateList.size(); k++) {
                    if (k != mHeartRateList.size() - 1) {
                        heartRateTime += mHeartRateList.get(k).getHeartRateTime() + ";";
                        heartRate += mHeartRateList.get(k).getHeartRate() + ";";
                    } else {
                        heartRateTime += mHeartRateList.get(k).getHeartRateTime();
                        heartRate += mHeartRateList.get(k).getHeartRate();
                    }
                }
            }

            // GPS points are read with no filter and deleted after the row is written.
            c = mContext.getContentResolver().query(FitnessDb.GPS.CONTENT_URI, null, null, null, null);

            if (c != null) {
                if (c.moveToFirst()) {
                    int i = 0;
                    do {
                        if (!gpsLatitude.equals("")) {
                            gpsLatitude += ";";
                            gpsLongitude += ";";
                            gpsColorIdx += ";";
                            gpsTimeStamp += ";";
                            gpsAvgSpeedLoc += ";";
                        }

                        gpsLatitude += c.getString(c.getColumnIndex("latitude"));
                        gpsLongitude += c.getString(c.getColumnIndex("longitude"));
                        gpsColorIdx += c.getString(c.getColumnIndex("color_Idx"));
                        gpsTimeStamp += c.getString(c.getColumnIndex("time_stamp"));
                        gpsAvgSpeedLoc += c.getString(c.getColumnIndex("avg_speed"));

                        i++;
                        if (i < c.getCount()) {
                            c.moveToNext();
                        } else
                            break;
                    } while (true);
                }
                c.close();
            }

            LLog.i("DevDriverBand", "createWorkoutData : ------------------ Start ------------------");
            LLog.i("DevDriverBand", "createWorkoutData : workoutId = " + workoutId);
            LLog.i("DevDriverBand", "createWorkoutData : avgSpeed = " + avgSpeed);
            LLog.i("DevDriverBand", "createWorkoutData : avgPace = " + avgPace);
            LLog.i("DevDriverBand", "createWorkoutData : sumDuration = " + duration);
            LLog.i("DevDriverBand", "createWorkoutData : sumDistance = " + distance);
            LLog.i("DevDriverBand", "createWorkoutData : sumCalories = " + (calories2 / 1000.0));
            LLog.i("DevDriverBand", "createWorkoutData : sumStep = " + step);
            LLog.i("DevDriverBand", "createWorkoutData : lapTime = " + lapTime);
            LLog.i("DevDriverBand", "createWorkoutData : lapPace = " + lapPace);
            LLog.i("DevDriverBand", "createWorkoutData : lapSpeed = " + lapSpeed);
            LLog.i("DevDriverBand", "createWorkoutData : ------------------- End -------------------");

            BandWorkoutData data = new BandWorkoutData();

            data.deviceType = deviceType;
            data.workoutId = workoutId;
            data.workoutType = workoutType;

            data.targetType = targetType;
            data.targetValue = targetValue;

            data.startTime = startTime;
            data.endTime = endTime;

            data.startDateTime = startDateTime;
            data.endDateTime = endDateTime;

            data.duration = duration;
            data.distance = distance;
            // Calories are stored divided by 1000. 123456 becomes 123 with integer division in
            // server-report mode and 123.456 otherwise; the server copy gets the unscaled sum.
            if (FsDebug.DEV_CES_CONECT_SERVER.isEnabled()){
                data.calories = (int)calories2 / 1000 ;
            } else {
                data.calories = calories2 / 1000.0 ;
            }
            data.avgSpeed = avgSpeed;
            data.avgPace = avgPace;
            data.avgHeartRate = mAvgBpm;
            data.maxHeartRate = mMaxBpm;
            // The average zone comes from the last bpm, not from the stored samples.
            data.avgHeartRateZone = WorkoutUtil.getHRZonePercentage(mContext, mAvgBpm);

            data.step = step;
            data.heartRateTime = heartRateTime;
            data.heartRate = heartRate;

            data.lapTimePerKm = lapTime;
            data.lapPacePerKm = lapPace;
            data.lapSpeedPerKm = lapSpeed;

            data.gpsLatitude = gpsLatitude;
            data.gpsLongitude = gpsLongitude;
            data.gpsColorIndex = gpsColorIdx;
            data.gpsTimeStamp = gpsTimeStamp;
            data.gpsAvgSpeed = gpsAvgSpeedLoc;
            data.gpsAvgHeartRateZone = "";

            DevDbHelper.getInstance(mContext).insertWorkoutData(data);

            if (FsDebug.DEV_CES_CONECT_SERVER.isEnabled()) {
                data.calories = calories2;
                Bundle bundle = SyncManager.makeBundleCesWorkout(data);
                FitnessConnection.getInstance().registWorkout(mContext.getApplicationContext(), bundle, null);
            }

            WorkoutUtil.deleteGPSData(mContext.getApplicationContext());

        }
        mHeartRateList.clear();
        willSaveWorkoutDataArray.clear();
        reportPaceDataArray.clear();
        // Resetting BefType to -1 makes the next kind-2 record open a new workout.
        SharedPreference.putInt(mContext, "BefType", -1);

        final int cmd = getCurrentCmd();
        // Only a stop command waiting on this write gets its result here. Band-reported
        // completions answer through the EV_ALERT broadcast.
        if (cmd == DevCmd.DEV_CMD_BAND_WORKOUT_STOP) {
            LLog.d("DevDriverBand", "createWorkoutData : DEV_CMD_BAND_WORKOUT_STOP : workoutTime = "
                    + workoutTime);
            BandWorkoutData resultData = getAppIntent(cmd, workoutTime);
            setResultData(resultData);
        }
    }

    /**
     * With nothing pending, a waiting stop command ends the workout and fails, since there is
     * nothing to write. Otherwise every pending workout is written.
     */
    private void willCreatingWorkoutData() {
        if (willSaveWorkoutDataArray.size() == 0) {
            LLog.d("DevDriverBand", "willSaveWorkoutIDArray.size() < 1");
            if (getCurrentCmd() == DevCmd.DEV_CMD_BAND_WORKOUT_STOP) {
                setWorkoutState(2);
                BaseDevData data = new BaseDevData(ResStatus.RES_FAIL);
                setResultData(data);
            }
        } else {
            createWorkoutData(0, 0, 0, 0, 0, 0, "0", "0", "0");
        }
    }

    /**
     * Looks the code up in the NAME table. An index outside it throws and is caught, so only the
     * log line is lost.
     */
    private void printProcRequestLog(int pReqCmd) {
        try {
            LLog.d("BAND", "==============================================");
            LLog.d("BAND", "# Band Driver Req Cmd      = "
                    + NAME[pReqCmd]);
            LLog.d("BAND", "==============================================");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Alert names are indexed from 2000, and negative codes log an error instead.
     */
    private void printProcAlertLog(int pAlertSts) {
        if (pAlertSts < 0) {
            LLog.e("DevDriverBand", "reqCmd is [-1]");
            return;
        }
        try {
            LLog.d("BAND", "==============================================");
            LLog.d("BAND", "# Band Driver ALERT      = "
                    + ALERT[pAlertSts - 2000]);
            LLog.d("BAND", "==============================================");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Result names are indexed by the raw result, and negative results log an error instead.
     */
    private void printResLog(int pCmdStatus) {
        if (pCmdStatus < 0) {
            LLog.e("DevDriverBand", "res is [-1]");
            return;
        }
        try {
            LLog.d("BAND", "***************************************************************");
            LLog.d("BAND", "# Res      = " + BAND_RES_NAME[pCmdStatus]);
            LLog.d("BAND", "***************************************************************");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Response names are indexed from 3000, so 3001 maps to index 1.
     */
    private void printSendResLog(int res) {
        if (res < 0) {
            LLog.e("BAND", "send res is [-1]");
            return;
        }
        try {
            LLog.d("BAND", "^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
            LLog.d("BAND", "# Send Res      = "
                    + SEND_RESPONSE[res - 3000]);
            LLog.d("BAND", "^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same test as isSyncCmd, but on a given command code.
     */
    public boolean isSync(int currentCmd) {
        return currentCmd == DevCmd.DEV_CMD_BAND_SYNC
                || currentCmd == DevCmd.DEV_CMD_BAND_AUTO_SYNC;
    }

    /**
     * True while a manual sync or an auto-sync is the current command.
     */
    private boolean isSyncCmd() {
        return getCurrentCmd() == DevCmd.DEV_CMD_BAND_SYNC
                || getCurrentCmd() == DevCmd.DEV_CMD_BAND_AUTO_SYNC ? true : false;
    }

    public boolean isUpdateCmd() {
        return getCurrentCmd() == DevCmd.DEV_CMD_BAND_FIRMWARE_FORCE_UPGRADE
                || getCurrentCmd() == DevCmd.DEV_CMD_BAND_FIRMWARE_UPGRADE ? true : false;
    }

    public boolean isPairingCmd() {
        return getCurrentCmd() == DevCmd.DEV_CMD_BAND_PAIRING
                || getCurrentCmd() == DevCmd.DEV_CMD_BAND_RETRY_PAIRING ? true : false;
    }

    // Set Workout status (Run, Pause, Resume, *Stop)
    private void setWorkoutState(final int state) {
        boolean isConnEarphone = false;
        boolean isConnHRM = false;

        if (MinervaUtils.isConnect(mContext, BleSdkUtils.DEV_DEVICE_MERCURY)) {
            isConnEarphone = true;
        } else if (MinervaUtils.isConnect(mContext, BleSdkUtils.DEV_DEVICE_POLAR)) {
            isConnHRM = true;
        } else if (MinervaUtils.isConnect(mContext, BleSdkUtils.DEV_DEVICE_ZEPHYR)) {
            isConnHRM = true;
        }

        // Side effects run only on a real change, so repeating a state does nothing. State 1
        // counts seconds when a heart-rate source is connected, announces outside syncs, resets
        // workout data and starts polling. States 3 and 4 switch polling. State 2 stops counting
        // and polling, flushes the open zone stay and clears the server-report id.
        if (mWorkoutState != state) {
            switch (state) {
                case 1:
                    if (isConnEarphone || isConnHRM) {
                        startTimerTask();
                    }

                    if (getCurrentCmd() != DevCmd.DEV_CMD_BAND_AUTO_SYNC
                            && getCurrentCmd() != DevCmd.DEV_CMD_BAND_SYNC) {

                        // The announcement is posted to a new handler on this thread, so it runs
                        // after the current message.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                mDevMgrInst.getSvcInst().speakType(14, 0);
                            }
                        });
                    }

                    initData();

                    // With the MERCURY device, the values just reset by initData are written to
                    // the band at once.
                    if (MinervaUtils.isConnect(mContext, BleSdkUtils.DEV_DEVICE_MERCURY))
                        onSendingReq(DevCmd.DEV_CMD_BAND_HRM_PUT);
                    setPolling(true);
                    break;
                case 3:
                    mDevMgrInst.getSvcInst().speakType(15, 0);
                    setPolling(false);
                    break;
                case 4:
                    mDevMgrInst.getSvcInst().speakType(16, 0);
                    setPolling(true);
                    break;
                case 2:
                    stopTimerTask();
                    mDevMgrInst.getSvcInst().speakType(17, 1);
                    setPolling(false);

                    Util.regMyBestWorkoutAlarm(mContext.getApplicationContext(), true);

                    if (mDiffHRCountTime != 0) {
                        if (mHRZoneCountTime > 0 && mCurHRZone != -1) {
                            mHRZoneData.get(mCurHRZone).add(mHRZoneCountTime);
                        }
                        mHRZoneCountTime = 0;
                    }
                    if (FsDebug.DEV_CES_CONECT_SERVER.isEnabled()) {
                        mCesWorkoutId = "";
                    }
                    break;
                default:
                    break;
            }
            mWorkoutState = state;
        }
    }

    /**
     * Each tick queues one GET_DATA request and schedules the next tick 4 s later, so polling
     * repeats until setPolling(false) removes the message.
     */
    @Override
    protected void onNotifyPolling() {
        if (getPolling() == false) {
            getHandler().removeMessages(ThreadMessage.PROCESS_DEV_DRIVER_POLLING);
        } else {
            onSendingReq(DevCmd.DEV_CMD_BAND_WORKOUT_GET_DATA);
            getHandler().sendEmptyMessageDelayed(ThreadMessage.PROCESS_DEV_DRIVER_POLLING,
                    4000L);
        }
    }

    /**
     * The only skipped case is turning polling on while it is already on, which would queue a
     * second tick. Turning it off always removes pending ticks.
     */
    @Override
    protected void setPolling(boolean flag) {
        if (mbPolling != flag || !mbPolling ) {
            mbPolling = flag;
            if (flag == true) {
                getHandler().sendEmptyMessageDelayed(ThreadMessage.PROCESS_DEV_DRIVER_POLLING,
                        4000L);
            } else {
                getHandler().removeMessages(ThreadMessage.PROCESS_DEV_DRIVER_POLLING);
            }
        }
    }

    /**
     * Builds the broadcast for a band workout event and moves local state to match. Pause sends
     * mPauseDur and completion sends mStopTime as workoutTime instead of the event time. An
     * unknown action returns null.
     */
    private Intent getBandIntent(int action, String workoutTime) {
        Intent intent = null;
        Bundle extras = new Bundle();

        switch (action) {
            case 1:
                LLog.d("DevDriverBand", "getBandIntent : ALERT_ATTR_START : workoutTime = " + workoutTime);
                setWorkoutState(1);

                intent = new Intent("android.intent.action.BAND_WORKOUT_START");
                extras.putInt("reportStatusType", 0);
                extras.putString("workoutTime", workoutTime);
                intent.putExtras(extras);
                break;
            case 6:
                setWorkoutState(3);

                String pauseDuration = String.valueOf(mPauseDur);

                LLog.d("DevDriverBand", "getBandIntent : ALERT_ATTR_PAUSE : workoutTime = " + pauseDuration);
                intent = new Intent("android.intent.action.BAND_WORKOUT_PAUSE");
                extras.putInt("reportStatusType", 0);
                extras.putString("workoutTime", pauseDuration);
                intent.putExtras(extras);
                break;
            case 7:
                LLog.d("DevDriverBand", "getBandIntent : ALERT_ATTR_RESUME : workoutTime = " + workoutTime);
                setWorkoutState(4);

                intent = new Intent("android.intent.action.BAND_WORKOUT_RESUME");
                extras.putInt("reportStatusType", 0);
                extras.putString("workoutTime", workoutTime);
                intent.putExtras(extras);
                break;
            case 2:
                LLog.d("DevDriverBand", "getBandIntent : ALERT_ATTR_COMPLETE : workoutTime = "
                        + String.valueOf(mStopTime));
                setWorkoutState(2);

                mPauseDur = 0;
                intent = new Intent("android.intent.action.BAND_WORKOUT_STOP");
                extras.putInt("reportStatusType", 0);
                // Reports the duration that createWorkoutData stored in mStopTime; an unset
                // mWorkoutData gives no workoutId.
                extras.putString("workoutTime", String.valueOf(mStopTime));
                extras.putString("workoutId", mWorkoutData != null ? mWorkoutData.workoutId : null);
                intent.putExtras(extras);
                break;
        }

        return intent;
    }
    /**
     * Builds the result for a workout command and also moves local state: start to 1, stop to 2,
     * pause to 3, resume to 4, while get-state leaves it. Stop reports mStopTime and the last
     * workout id (empty when none). Get-state while paused reports mPauseDur, and other commands
     * get no callback intent.
     */
    private BandWorkoutData getAppIntent(int cmd, String param) {
        BandWorkoutData varValue = new BandWorkoutData();
        Intent crtIntent = new Intent();
        Bundle b = new Bundle();
        varValue.devName = getDevName();
        if(cmd == DevCmd.DEV_CMD_BAND_WORKOUT_STOP) {
            b.putString("workoutTime", String.valueOf(mStopTime));
            LLog.d("DevDriverBand","getAppIntent : DEV_CMD_BAND_WORKOUT_STOP : workoutTime = " +String.valueOf(mStopTime));
        } else {
            if(cmd == DevCmd.DEV_CMD_BAND_WORKOUT_GET_STATE && (mWorkoutState == 3)) {
                param = String.valueOf(mPauseDur);
                LLog.d("DevDriverBand","getAppIntent : DEV_CMD_BAND_WORKOUT_GET_STATE, WORKOUT_PAUSE : workoutTime = " +param);

            }
            b.putString("workoutTime", param);
        }
        switch (cmd) {
            case DevCmd.DEV_CMD_BAND_WORKOUT_START :
                setWorkoutState(1);
                crtIntent.putExtras(b);
                varValue.setCallbackIntent(crtIntent);
                break;
            case DevCmd.DEV_CMD_BAND_WORKOUT_STOP :
                setWorkoutState(2);       
                mPauseDur = 0;
                if(mWorkoutData != null) {
                    b.putString("workoutId", mWorkoutData.workoutId);
                } else {
                    b.putString("workoutId", "");
                }
                crtIntent.putExtras(b);
                varValue.setCallbackIntent(crtIntent);
                break;
            case DevCmd.DEV_CMD_BAND_WORKOUT_PAUSE :
                setWorkoutState(3);
                crtIntent.putExtras(b);
                varValue.setCallbackIntent(crtIntent);
                break;
            case DevCmd.DEV_CMD_BAND_WORKOUT_RESUME :
                setWorkoutState(4);
                crtIntent.putExtras(b);
                varValue.setCallbackIntent(crtIntent);
                break;
            case DevCmd.DEV_CMD_BAND_WORKOUT_GET_STATE :
                b.putInt("workoutState", mWorkoutState);
                crtIntent.putExtras(b);
                varValue.setCallbackIntent(crtIntent);
                break;
        }
        return varValue;
    }
   /**
    * Queues each call or message from ReceivedSmsCall as a LINK command and always returns 0.
    */
   @Override
    public int onReceivedHandler(final CallSmsData data) {
       LLog.i("BAND", "onReceivedHandler() reportType::" + data.getReportType());
        onSendingReqData(DevCmd.DEV_CMD_BAND_LINK,data);
        return 0;
    }
   /**
    * Starts at most one task. It ticks every second after a 1 s delay and counts while not paused.
    * Every tenth count, such as 10 and 20, stores a heart-rate sample, and WorkoutUtil decides
    * when to speak progress. It runs on the timer thread.
    */
   private void startTimerTask() {
       if(mTimerTask == null) {
           mTimerTask = new TimerTask() {

               @Override
               public void run() {
                   if(mWorkoutState != 3) {
                       mCountTime++;
                       if(mCountTime % 10 == 0) {
                           HeartRate heartRate = new HeartRate();
                           heartRate.setHeartRate(String.valueOf(mAvgBpm));
                           heartRate.setHeartRateTime(String.valueOf(mCountTime));
                           mHeartRateList.add(heartRate);
                       }
                       if(WorkoutUtil.isAlarmSpeak(mContext, mDevMgrInst, mCountTime, mDistance, mCal)) {
                           mDevMgrInst.getSvcInst().speak(WorkoutUtil.speak(mContext.getApplicationContext(), mCountTime, mDistance, mCal, mPace, mSpeed, mAvgBpm), 0);
                       }
                   }
               }
           };
           mTimer.schedule(mTimerTask, 1000L, 1000L);
       }

   }

   /**
    * Cancels the task and resets the counter to 0. With no task, the counter keeps its value.
    */
   private void stopTimerTask() {
       if(mTimerTask != null) {
           mTimerTask.cancel();
           mTimerTask = null;
           mCountTime = 0;
       }
   }

   private int getSyncCountTime(int reportStatus, String workoutTime) {
       // reportStatus 1: workoutTime is the start time
       // reportStatus 2: workoutTime is the elapsed count time
       int countTime = 0;

       // Status 1 gives the seconds from the start time to now, so a start 330 s ago gives 330,
       // and a future start gives 0. Status 2 parses the text as the elapsed count; non-numeric
       // text throws NumberFormatException.
       if (reportStatus == 1) {
           String curWorkoutTime = Util.getGMT0Date();
           long nWorkoutTime = Util.getLongSecforTimeString(workoutTime);
           long nCurWorkoutTime = Util.getLongSecforTimeString(curWorkoutTime);
           countTime = (int) (nCurWorkoutTime - nWorkoutTime);
           if (countTime < 0)
               countTime = 0;
       } else if (reportStatus == 2) {
           countTime = Integer.valueOf(workoutTime);
       }
       return countTime;
   }

   /**
    * Returns the five zone lists and the running stay time as count, under the driver name.
    */
   private BaseDevData getHRDataIntent() {
       BandWorkoutData varValue = new BandWorkoutData();
       Intent crtIntent = new Intent();
       varValue.devName = getDevName();
       crtIntent.putExtra("count", mHRZoneCountTime);
       crtIntent.putExtra("hrlist", mHRZoneData);
       varValue.setCallbackIntent(crtIntent);
       return varValue;
   }

   /**
    * Resets per-workout heart-rate and timing state when a workout starts. In server-report mode
    * it also creates the workout id and sets the user number from the first personal-info row.
    */
   private void initData() {
       for(int i = 0; i < 5; i++) {
           mHRZoneData.get(i).clear();
       }
       mHRZoneCountTime = 0;
       mDiffHRCountTime = 0;
       mCurHRZone = -1;
       mAvgBpm = 0;
       mMaxBpm = 0;
       mBpmZone = 2;
       mInEar = false;
       mEndTime = "";
       mStopTime = 0;
       if (FsDebug.DEV_CES_CONECT_SERVER.isEnabled()) {
           mCesStartTime = "";
           mCesStopTime = "";
           mCesWorkoutId = Util.getWorkoutId(mContext);
           Cursor infoCursor = mContext.getContentResolver().query(FitnessDb.PersonalInfo.CONTENT_URI, null, null, null, null);
           String memberID = "";
           if (infoCursor != null){
               if(infoCursor.moveToFirst())
                   memberID = (infoCursor.getString(infoCursor.getColumnIndexOrThrow("member_Id")));
               infoCursor.close();
           }
           HttpConnector.getInstance(mContext).setUserNo(memberID);
       }
   }
   /**
    * Returns end minus start in seconds. An empty string counts as 0 for its side, so an empty end
    * gives the negative of the start.
    */
   private int getPauseTime(String startTime, String endTime) {
       long nStartTime = 0, nEndTime = 0;
       if(!startTime.equals("")) {
           nStartTime = Util.getLongSecforTimeString(startTime);
       }

       if(!endTime.equals("")) {
           nEndTime = Util.getLongSecforTimeString(endTime);
       }
       return (int) (nEndTime - nStartTime);
   }
   /**
    * Failed auto-syncs: a wrong ID sets mNotAutoSync and stops the session so no restart follows.
    * A discovery failure retries after 6 s, and 103 stops the session and retries after 1 s. A
    * band still marked syncing then goes to status 2, or to 0 for firmware, discovering and
    * wrong-ID answers.
    */
   @Override
   public void onRequestCallback(int reqType, boolean result, int response) {
       LLog.d("BAND","onRequestCallback() cmdType ["+reqType + "]success ["+result +"]statusCode["+response+"]");
       if (reqType == DevCmd.DEV_CMD_BAND_AUTO_SYNC) {
           LLog.i("DevDriverBand", "onRequestCallback() ::DEV_CMD_BAND_AUTO_SYNC success? " + result);

           if (!result) {
               if(response == ResStatus.RES_DEV_WRONG_ID)
               {
                   mNotAutoSync = true;
                   procRequest(22);
               }
               else if(response == ResStatus.RES_BAND_DISCOVER_FAIL) {
                   onSendingReq(DevCmd.DEV_CMD_BAND_AUTO_SYNC, 6000L);
               }
               else if(response == 103) {
                   if(MinervaUtils.isSync(mContext, BleSdkUtils.DEV_DEVICE_BAND))
                       updateSyncStatus(BleSdkUtils.DEV_DEVICE_BAND, 0);
                   procRequest(22);
                   onSendingReq(DevCmd.DEV_CMD_BAND_AUTO_SYNC, 1000L);
               }
               if(MinervaUtils.isSync(mContext, BleSdkUtils.DEV_DEVICE_BAND)) {
                   if(response != ResStatus.RES_DEV_NEED_FIRMWARE &&
                           response != ResStatus.RES_DEV_DISCOVERING &&
                           response != ResStatus.RES_DEV_WRONG_ID) {
                       updateSyncStatus(BleSdkUtils.DEV_DEVICE_BAND, 2);
                   } else {
                       updateSyncStatus(BleSdkUtils.DEV_DEVICE_BAND, 0);
                   }
               }
           }
       } else if(reqType == DevCmd.DEV_CMD_BAND_LINK){
           if(!result) {
               // A LINK that failed with 103 resets the SDK's defensive state and resends the same
               // call once. setSendError marks it, so a second failure is not resent.
               if(response == 103) {

                   int st = mJNI.ResetDefenseLogic();

                   LLog.e("BAND", "==============================================");
                   LLog.e("BAND", "DEV_CMD_BAND_LINK  ResetDefenseLogic"  + st);
                   LLog.e("BAND", "==============================================");

                   if(mTempCallData != null && !mTempCallData.getSendError()) {
                       mTempCallData.setSendError(true);
                       onSendingReqData(DevCmd.DEV_CMD_BAND_LINK, mTempCallData);
                       mTempCallData = null;
                   }
               }
           }


       }
   }
}
