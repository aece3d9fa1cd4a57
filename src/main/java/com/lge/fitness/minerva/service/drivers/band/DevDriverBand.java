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
import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.Util;
import com.lge.uhealth.bluetooth.UHealthBluetooth;
import com.lge.uhealth.bluetooth.ble.otau.BTOTAUpdate;
import com.lge.uhealth.jni.UHealthJNI;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Driver for the band. Device responses and events arrive as broadcasts and go to
 * onReceiveDevEventData(); app commands arrive through onSendCommand(), which dispatches on the
 * command type.
 */
public class DevDriverBand extends DevDriver implements
        ReceivedSmsCall.onReceivedHandlerListener, BandType, DevCmd {
    private static final String TAG = "DevDriverBand";
    private static final boolean D = true;

    private static final String T = "DevDriverBand";
    private OnEventListenerCallback mOnEventListnerCallback;
    public boolean mIsLivePlayer;
    /**
     * Every action in the constructor's filter is forwarded unchanged; this receiver does no
     * filtering of its own.
     */
    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onReceiveDevEventData(intent);
        }
    };

    private Handler mDelayHandler;

    Handler mHandler;

    @Override
    public String getDevName() {
        return mDevName;
    }

    /**
     * A null callback clears the listener. The method returns 101 in every case.
     */
    @Override
    public int onSetEventListener(OnEventListenerCallback eventCallback) {
        if (eventCallback != null) {
            mOnEventListnerCallback = eventCallback;
        } else {
            mOnEventListnerCallback = null;
        }

        return 101;
    }

    /**
     * Handler() with no Looper binds to the Looper of the calling thread, so the constructor must
     * run on a thread that has one. The same applies to mHandler.
     */
    private void initDelayHandler() {
        mDelayHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                LLog.e("BAND", "initDelayHandler() :: what >" + msg.what);

                switch (msg.what) {
                    // A pending 291 is resent after 20000 ms. For a non-pairing 264, syncType 0
                    // schedules 291 after 1000 ms, and any other syncType, including -1, reports
                    // 112.
                    case 112:
                        LLog.i("BAND",
                                "initDelayHandler():: getCurrentCmd"
                                        + Integer
                                                .toHexString(getCurrentCmd()));
                        // This check only logs; it does not change which branch runs.
                        if (mDiscoverStatus == 0) {
                            LLog.e("BAND", "mDiscoverStatus is kill");
                        }

                        if (getCurrentCmd() == 291) {
                            onSendingReq(291, 20000L);
                        } else if (!isPairingCmd()) {
                            if (getCurrentCmd() == 264) {
                                if (syncType == 0) {
                                    onSendingReq(291, 1000L);
                                } else {
                                    setResultData(new BaseDevData(112));
                                }
                            } else {
                                // This break leaves the outer switch, so procRequest(7) is skipped
                                // for any other non-pairing command.
                                LLog.e("BAND", "initDelayHandler command is null");
                                break;
                            }
                        }
                        procRequest(7);
                        break;
                    // msg.obj must be a RetryCmd. Its retryCnt is passed back so the retry count
                    // carries on rather than restarting at 0. An unknown req is dropped.
                    case 113:
                        // retry of a get, put or alert request
                        RetryCmd cmdData = (RetryCmd) msg.obj;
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

                    case 114: {
                        // The flag is set before the 3006 response is sent, so code that reads
                        // mbBtTimeout while handling that response sees the timeout.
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

    private static final int MicomFirmStartPageNum = 0;
    private static final int MicomFirmEndPageNum = 320;
    private static final int TouchFirmStartPageNum = 0;
    private static final int TouchFirmEndPageNum = 215;
    private static final int mGET_ATTR = 10000;
    private static final int mPUT_ATTR = 10001;

    private int registerStatus = 0;
    private int mDiscoverStatus = 0;

    public AudioManager mAudioManager;

    public int spec;
    boolean isSendAck = true;

    private BluetoothAdapter mBluetoothAdapter = null;

    private UHealthJNI mJNI;

    private UHealthBluetooth mBluetooth;

    /**
     * Polling is only switched on or off in states 1 and 4. Commands 258 and 310 reset the state
     * to 2.
     */
    private int mWorkoutState = 2;
    private ReceivedSmsCall mReceivedHandler;

    private int mFwpageTotal = 0;

    byte[] buffer = null;

    private boolean mbWaitingAck;
    private boolean mbBtTimeout;

    private String mCesWorkoutId;

    private ArrayList<HeartRate> mHeartRateList;
    private ArrayList<BandWillSaveWorkoutData> willSaveWorkoutDataArray;
    private ArrayList<UHealthWraper.UHealthWraperAlertLapPace> reportPaceDataArray;
    private Timer mTimer = new Timer();

    private int mCurType;
    private int mBefType;
    /**
     * Carried in msg.obj of a 113 message to repeat a get, put or alert with its current retry
     * count.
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
     * Five lists, indexed 0 to 4 and created in the constructor. mCurHRZone starts at -1, outside
     * that range.
     */
    private ArrayList<ArrayList<Integer>> mHRZoneData = null;
    private TimerTask mTimerTask;
    private int mCurHRZone;
    private int mHRZoneCountTime;
    private int mDiffHRCountTime;
    private int mCountTime;

    private boolean uhcpInit = false;

    private BTOTAUpdate mBTOTAUpdate = null;

    private boolean btDataRCVFail = false; // [BTOTAU] Data receive fail
    private int mStopTime;
    private int mAvgBpm;
    private int mMaxBpm;
    private int mBpmZone;
    private int mPauseDur;
    private int mAmDataType;
    private double mDistance;
    private double mCal;
    private String mWorkoutStartTime;
    private String mCesStartTime;
    private double mPace;
    private double mSpeed;
    private String mCesStopTime;
    private String workoutTime;
    CallSmsData mTempCallData;
    private ArrayList<CallSmsData> mArrayCallSmsData;
    private BandWillSaveWorkoutData mWorkoutData;
    private String mEndTime;
    private boolean mUpdateHrm;
    private boolean mInEar;
    private boolean mNotAutoSync;
    /**
     * Set to -1 at the start of each 264 sync and overwritten only when the request carries a
     * parcel.
     */
    private int syncType;

    UHealthWraper uHealthWraper;

    public DevDriverBand(Context context, DevFramework devMgr,
            String devName, String devAddr) {
        super(context, devMgr, devName, devAddr);

        IntentFilter filter = new IntentFilter();

        // The filter covers the band's RES_ and EV_ actions plus heart rate, OTAU and Bluetooth
        // adapter state changes.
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

        // Receivers registered without a Handler are called on the main thread. If this
        // constructor runs there, no broadcast reaches onReceiveDevEventData() before the fields
        // below are set.
        mContext.registerReceiver(mIntentReceiver, filter);
        // Commands 264, 272, 306 and 320 call isEnabled() on this adapter, so they rely on the
        // device having Bluetooth.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        uHealthWraper = new UHealthWraper();

        mBluetooth = new UHealthBluetooth(mContext);
        mJNI = new UHealthJNI(mContext, mBluetooth);

        mHeartRateList = new ArrayList<HeartRate>();
        willSaveWorkoutDataArray = new ArrayList<BandWillSaveWorkoutData>();
        reportPaceDataArray = new ArrayList<UHealthWraper.UHealthWraperAlertLapPace>();
        mAudioManager = (AudioManager) mContext
                .getSystemService(Context.AUDIO_SERVICE);
        mReceivedHandler = new ReceivedSmsCall(mContext, this);

        mHandler = new Handler();

        // one list per heart rate zone
        mHRZoneData = new ArrayList<ArrayList<Integer>>();
        for (int i = 0; i < 5; i++) {
            ArrayList<Integer> mZoneList = new ArrayList<Integer>();
            mHRZoneData.add(mZoneList);
        }

        mCurHRZone = -1;

        initDelayHandler();
    }

    @Override
    public void onSendCommand(BaseRequest request) {
        LLog.d("BAND", "==============================================");
        LLog.d("BAND", "# onSendCommand    = 0x"
                + Integer.toHexString(ReqType.getCommandType(request.getReqType())));
        LLog.d("BAND", "==============================================");

        switch (ReqType.getCommandType(request.getReqType())) {

            case 257: {
                setTimeOutValue(400);
                procRequest(4);
                break;
            }

            case 258:
            case 310: {
                // Any wait for an acknowledgement is dropped before the workout state is reset to
                // 2.
                mbWaitingAck = false;
                LLog.e("BAND", "mbWaitingAck" + mbWaitingAck);

                setTimeOutValue(80);
                setWorkoutState(2);
                procRequest(22);
                break;
            }

            case 259: {
                setTimeOutValue(80);
                procAlert(2000, 0);
                break;
            }

            case 260: {
                setTimeOutValue(120);
                procAlert(2001, 0);
                break;
            }

            case 261: {
                setTimeOutValue(80);
                procAlert(2002, 0);
                break;
            }

            case 262: {
                setTimeOutValue(80);
                procAlert(2003, 0);
                break;
            }

            case 263: {
                // No result is set when this branch breaks out early.
                setTimeOutValue(40);
                // no heart rate device connected and the app is not in the foreground
                if (!MinervaUtils.isConnect(mContext, 131072)
                        && !MinervaUtils.isConnect(mContext, 262144)
                        && !MinervaUtils.isConnect(mContext, 196608)
                        && (!Util.getTopPackageName(mContext).equals(mContext.getPackageName())
                                || !Util.isScreenOn(mContext))) {
                    if ((mWorkoutState == 1 || mWorkoutState == 4) && getPolling()) {
                        setPolling(false);
                    }
                    break;
                }
                if (connectStatus == 1) {
                    procGet(18, 0);
                    LLog.i("BAND", "mUpdateHrm" + mUpdateHrm);
                    LLog.i("[seth]", "DevDriverBand : mUpdateHrm " + mUpdateHrm);
                    // The flag is cleared before 313 is sent, so one update sends one put.
                    if (mUpdateHrm) {
                        mUpdateHrm = false;
                        onSendingReq(313);
                        LLog.i("[seth]", "DevDriverBand : onSendingReq 313");
                    }
                } else {
                    setResultData(new BaseDevData(102));
                }
                break;
            }

            // 114 means the adapter is off. Syncing goes on only while the band is registered but
            // not connected; otherwise the result is 101.
            case 264: {
                if (!mBluetoothAdapter.isEnabled()) {
                    setResultData(new BaseDevData(114));
                    break;
                }
                if (!MinervaUtils.isConnect(mContext, 65536)
                        && MinervaUtils.isRegisterDev(65536, mContext)) {
                    setTimeOutValue(800);
                    FirmwareVerMgr.getInstance().setUpdate(false);
                    DevCommandRequestParcel parcelData = (DevCommandRequestParcel) request;
                    syncType = -1;
                    // Cancels any delayed 112 step left from an earlier sync, so it cannot act on
                    // this new syncType.
                    mDelayHandler.removeMessages(112);
                    if (parcelData.getRequestParcel() != null) {
                        syncType = parcelData.getRequestParcel().intent.getIntExtra("sync_type", 0);
                        // Types 0 and 3 enable a firmware update before connecting, and 1 connects
                        // without one. Type 2 only answers with 3002. Any other value returns with
                        // no request and no result.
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
                    // Without a parcel, an acknowledgement the band is still waiting for is
                    // answered with 3002 instead of opening a new connection.
                    LLog.e("BAND", "parcel is null mbWaitingAck:" + mbWaitingAck);
                    if (mbWaitingAck) {
                        procSendResponse(3002);
                        mbWaitingAck = false;
                    } else {
                        procRequest(4);
                    }
                    break;
                }
                setResultData(new BaseDevData(101));
                break;
            }

            case 265: {
                setTimeOutValue(80);
                if (connectStatus == 1) {
                    procAlert(2013, 0);
                } else {
                    setResultData(new BaseDevData(102));
                }
                break;
            }

            case 272: {
                setTimeOutValue(200);
                if (mBluetoothAdapter.isEnabled()) {
                    procRequest(0);
                    procRequest(2);
                    // Records whether requests 0 and 2 were issued; it is false whenever the
                    // adapter was off.
                    uhcpInit = true;
                } else {
                    uhcpInit = false;
                    setResultData(new BaseDevData(102));
                }
                break;
            }

            case 274: {
                // The band is registered at this driver's own address. 289 takes the address from
                // the "devAddr" extra instead.
                mDevRegAddr = mDevAddr;
                mDiscoverStatus = 0;
                mDelayHandler.removeMessages(112);
                setTimeOutValue(600);
                procRequest(4);
                break;
            }

            case 279: {
                procGet(24, 0);
                break;
            }

            case 288: {
                setTimeOutValue(80);
                procSendResponse(3002);
                setResultData(new BaseDevData(101));
                break;
            }

            case 289: {
                mDelayHandler.removeMessages(112);
                setTimeOutValue(600);
                DevCommandRequestParcel parcelData = (DevCommandRequestParcel) request;
                Intent intent = parcelData.getRequestParcel().intent;
                FirmwareVerMgr.getInstance().setUpdate(false);
                if (intent != null) {
                    mDevRegAddr = intent.getStringExtra("devAddr");
                    if (MinervaUtils.isConnect(mContext, 65536)) {
                        // 1024 is reported when a band is already connected; no connect request is
                        // issued.
                        setResultData(new BaseDevData(1024));
                    } else {
                        procRequest(4);
                    }
                } else {
                    setResultData(new BaseDevData(102));
                }
                break;
            }

            case 290: {
                setTimeOutValue(300);
                procAlert(2004, 0);
                break;
            }

            case 291: {
                // All three conditions must hold to start a connection; otherwise the result is
                // 101.
                if (!MinervaUtils.isConnect(mContext, 65536)
                        && UserSharedPref.getInt(mContext.getApplicationContext(), 31) == 0
                        && MinervaUtils.isRegisterDev(65536, mContext)) {
                    setTimeOutValue(800);
                    procRequest(4);
                } else {
                    setResultData(new BaseDevData(101));
                }
                break;
            }

            case 292: {
                setResult(109);
                open();
                break;
            }

            case 293: {
                setTimeOutValue(80);
                if (connectStatus == 1) {
                    DevCommandRequestParcel parcelData = (DevCommandRequestParcel) request;
                    Intent intent = parcelData.getRequestParcel().intent;
                    if (intent != null) {
                        // Both values default to 0 when the extras are missing. They are stored
                        // before procPut(19, 0), while 313 sends the same put with whatever values
                        // were last stored.
                        mAvgBpm = intent.getIntExtra("hrAvgBpm", 0);
                        mBpmZone = intent.getIntExtra("hrZone", 0);
                    }
                    procPut(19, 0);
                } else {
                    setResultData(new BaseDevData(102));
                }
                break;
            }

            case 294: {
                mbWaitingAck = false;
                LLog.e("BAND", "mbWaitingAck" + mbWaitingAck);

                setTimeOutValue(600);

                // Unlike 306, this path broadcasts firmware_status 1 and does not check the
                // firmware version or the adapter. Both paths set the state to Sending before
                // alert 2011.
                if (FirmwareVerMgr.getInstance().isUpdate()) {
                    Intent resultToService = new Intent(
                            "android.intent.action.ACTION_BAND_FIRMWARE");
                    resultToService.putExtra("firmware_status", 1);
                    mContext.sendBroadcast(resultToService);
                    FirmwareVerMgr.getInstance().setUpdateState(FirmwareVerMgr.UpdateState.Sending);
                    procAlert(2011, 0);
                } else {
                    setResultData(new BaseDevData(102));
                }
                break;
            }

            case 295: {
                setTimeOutValue(40);
                BandWorkoutData appIntentData = getAppIntent(
                        getCurrentCmd(),
                        mWorkoutStartTime != null ? mWorkoutStartTime
                                : workoutTime);
                setResultData(appIntentData);
                break;
            }

            case 296: {
                setTimeOutValue(200);
                if (MinervaUtils.isConnect(mContext, 65536)) {
                    procAlert(2010, 0);
                } else {
                    setResultData(new BaseDevData(101));
                }
                break;
            }

            case 297: {
                setTimeOutValue(200);
                DevCommandRequestData requestData = (DevCommandRequestData) request;
                CallSmsData telData = (CallSmsData) requestData.getRequestData();
                // Stored even when null. A null entry still goes into the list, but the list is
                // only sent when the entry is non-null.
                mTempCallData = telData;
                ArrayList<CallSmsData> arrayTelData = new ArrayList<CallSmsData>();
                arrayTelData.add(telData);
                if (telData != null) {
                    procLink(2012, arrayTelData);
                } else {
                    setResultData(new BaseDevData(102));
                }
                break;
            }

            case 304: {
                setTimeOutValue(120);
                procRequest(22);
                break;
            }

            case 305: {
                procSendResponse(3005);
                setResultData(new BaseDevData(101));
                break;
            }

            case 306: {
                mbWaitingAck = false;
                LLog.e("BAND", "mbWaitingAck" + mbWaitingAck);

                setTimeOutValue(600);
                if (checkFirmwareVersion() && FirmwareVerMgr.getInstance().isUpdate()
                        && mBluetoothAdapter.isEnabled()) {
                    FirmwareVerMgr.getInstance().setUpdateState(FirmwareVerMgr.UpdateState.Sending);
                    procAlert(2011, 0);
                } else {
                    setResultData(new BaseDevData(102));
                }
                break;
            }

            case 307: {
                setResultData(getHRDataIntent());
                break;
            }

            case 308: {
                // Result 101 is reported whether or not polling changed; 309 behaves the same way.
                if ((mWorkoutState == 1 || mWorkoutState == 4) && !getPolling()) {
                    setPolling(true);
                }
                setResultData(new BaseDevData(101));
                break;
            }

            case 309: {
                if ((mWorkoutState == 1 || mWorkoutState == 4) && getPolling()) {
                    setPolling(false);
                }
                setResultData(new BaseDevData(101));
                break;
            }

            case 311: {
                btOTAUAbnormalStop();
                setResultData(new BaseDevData(101));
                break;
            }

            case 313: {
                setTimeOutValue(80);
                if (connectStatus == 1) {
                    procPut(19, 0);
                } else {
                    setResultData(new BaseDevData(102));
                }
                break;
            }

            case 320: {
                mbWaitingAck = false;
                LLog.e("BAND", "mbWaitingAck" + mbWaitingAck);

                setTimeOutValue(400);
                if (!mBluetoothAdapter.isEnabled()) {
                    setResultData(new BaseDevData(114));
                    break;
                }
                // The second request is posted 2000 ms later on mHandler. Nothing in this class
                // cancels it if another command arrives in between.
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

            case 321: {
                setTimeOutValue(80);
                FirmwareVerMgr.getInstance().setUpdate(false);
                setResultData(new BaseDevData(101));
                break;
            }

            case 322: {
                DevCommandRequestParcel parcelData = (DevCommandRequestParcel) request;
                if (parcelData.getRequestParcel() != null) {
                    // countTime defaults to 0.
                    int countTime = parcelData.getRequestParcel().intent.getIntExtra("countTime", 0);
                    // A running timer task is never restarted, and its count is not replaced.
                    if (mTimerTask == null) {
                        boolean earPhoneConnect = false;
                        boolean hrDeviceConnect = false;
                        if (MinervaUtils.isConnect(mContext, 131072)) {
                            earPhoneConnect = true;
                        } else if (MinervaUtils.isConnect(mContext, 196608)
                                || MinervaUtils.isConnect(mContext, 262144)) {
                            hrDeviceConnect = true;
                        }
                        // count only while a heart rate source is connected
                        if (earPhoneConnect || hrDeviceConnect) {
                            mCountTime = countTime;
                            startTimerTask();
                        }
                    }
                }
                setResultData(new BaseDevData(101));
                break;
            }

            default:
                break;
        }
    }
}
