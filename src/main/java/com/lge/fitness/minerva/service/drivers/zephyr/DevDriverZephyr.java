/*
 * Drives a heart-rate sensor through the zephyr.android.HxMBT BTClient library. The constructor
 * registers a receiver that answers pairing requests for mDevAddr and queues a disconnect when the
 * adapter turns off. onSendCommand builds a BTClient with a NewConnectedListener, checks the link
 * and then starts polling. Each received packet resets mTimer through resetTimer, while
 * onNotifyPolling raises it every 1000 ms and requests a disconnect once it passes WAIT_TIME.
 * Heart-rate packets become ACTION_COM_HEART_RATE broadcasts carrying the current rate and the
 * session maximum. onCloseDriver stops polling, closes the client and unregisters the receiver.
 */
package com.lge.fitness.minerva.service.drivers.zephyr;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.broadcom.bt.gatt.BluetoothGatt;
import com.lge.ble.bluetooth.BleSdkUtils;
import com.lge.fitness.minerva.data.BaseDevData;
import com.lge.fitness.minerva.service.OnEventListenerCallback;
import com.lge.fitness.minerva.service.devframework.DevDbHelper;
import com.lge.fitness.minerva.service.devframework.DevDriver;
import com.lge.fitness.minerva.service.devframework.DevFramework;
import com.lge.fitness.minerva.service.request.BaseRequest;
import com.lge.fitness.minerva.service.request.DevCommandRequestParcel;
import com.lge.fitness.minerva.service.type.DevCmd;
import com.lge.fitness.minerva.service.type.ReqType;
import com.lge.fitness.minerva.service.type.ResStatus;
import com.lge.fitness.minerva.service.type.ThreadMessage;
import com.lge.fitness.util.LLog;

import java.lang.reflect.Method;

import zephyr.android.HxMBT.BTClient;
import zephyr.android.HxMBT.ConnectListenerImpl;
import zephyr.android.HxMBT.ConnectedEvent;
import zephyr.android.HxMBT.HRSpeedDistPacketInfo;
import zephyr.android.HxMBT.ZephyrPacketArgs;
import zephyr.android.HxMBT.ZephyrPacketEvent;
import zephyr.android.HxMBT.ZephyrPacketListener;
import zephyr.android.HxMBT.ZephyrProtocol;

public class DevDriverZephyr extends DevDriver implements DevCmd {
    ZephyrProtocol protocol;
    /**
     * Kept so the same instance can be removed from mBt before the client is closed; replaced each
     * time a new BTClient is built.
     */
    NewConnectedListener newConnListener;
    /**
     * Given to NewConnectedListener; handleMessage ignores every message.
     */
    final Handler newhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };
    /**
     * Polling ticks since the last packet. Reset to 0 by resetTimer, and on connect, close and
     * timeout.
     */
    private int mTimer;
    private static final String TAG = DevDriverZephyr.class.getSimpleName();
    /**
     * Polling ticks every 1000 ms, so with a limit of 4 the fifth tick without a packet (5 > 4)
     * requests a disconnect, about five seconds of silence.
     */
    private static final int WAIT_TIME = 4;
    private OnEventListenerCallback mOnEventListnerCallback;
    private BluetoothAdapter mBluetoothAdapter;
    private Handler mZephyrHandler;
    /**
     * Null when no client exists. Connect builds one only when null, and a failed connect check
     * sets it back to null so the next connect starts with a new client.
     */
    private BTClient mBt = null;
    /**
     * Highest heart rate seen since the last START_HRM command.
     */
    private int mMaxBpm;
    public BluetoothGatt mBluetoothGatt = null;

    public DevDriverZephyr(Context ctx, DevFramework devMgr, String devName, String devAddr) {
        super(ctx, devMgr, devName, devAddr);
        mContext = ctx;
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        IntentFilter intent = new IntentFilter();
        intent.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        intent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Stays registered until onCloseDriver unregisters it.
        mContext.registerReceiver(mIntentReceiver, intent);
        mZephyrHandler = new Handler();
    }

    /**
     * Called for every received packet, restarting the silence count that onNotifyPolling checks.
     */
    public synchronized void resetTimer() {
        mTimer = 0;
    }

    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                // When the adapter turns off, a disconnect request is queued through onSendingReq
                // instead of closing mBt here.
                if (state == BluetoothAdapter.STATE_OFF) {
                    onSendingReq(DevCmd.DEV_CMD_ZEPHYR_DISCONNECT);
                }
            } else if (intent.getAction().equals(BluetoothDevice.ACTION_PAIRING_REQUEST)) {
                LLog.i(TAG, "onReceive() intent ::" + intent.getAction());
                LLog.d("BTIntent", intent.getAction());
                Bundle b = intent.getExtras();
                LLog.d("BTIntent", b.get("android.bluetooth.device.extra.DEVICE").toString());
                LLog.d("BTIntent", b.get("android.bluetooth.device.extra.PAIRING_VARIANT").toString());
                // Answer the pairing request with the sensor's PIN via hidden BluetoothDevice methods
                try {
                    BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(b.get("android.bluetooth.device.extra.DEVICE").toString());
                    // Pairing requests for any other device are left alone.
                    if (!device.getAddress().equalsIgnoreCase(mDevAddr)) {
                        return;
                    }
                    Method m = BluetoothDevice.class.getMethod("convertPinToBytes", new Class[]{String.class});
                    // Any failure in the reflective lookup or invocation is caught and printed,
                    // and the receiver carries on.
                    byte[] pin = (byte[]) m.invoke(device, "1234");
                    m = device.getClass().getMethod("setPin", new Class[]{pin.getClass()});
                    Object result = m.invoke(device, pin);
                    LLog.d("BTTest", result.toString());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    };

    @Override
    public int onCloseDriver() {
        // Polling is turned off first, so onNotifyPolling stops rescheduling. Exceptions from
        // Close are swallowed, so the receiver is still unregistered afterward.
        mTimer = 0;
        setPolling(false);

        try {
            if (mBt != null) {
                mBt.removeConnectedEventListener(newConnListener);
                mBt.Close();
                mBt = null;
            }
        } catch (Exception e) {
        }

        if (mIntentReceiver != null)
            mContext.unregisterReceiver(mIntentReceiver);
        return 0;
    }

    /**
     * Looks for an exact, case-sensitive address match among bonded devices; a null address
     * returns false without querying the adapter.
     */
    public boolean isPaired(String mSensorMacAddr) {
        if (mSensorMacAddr != null) {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            for (BluetoothDevice btdevice : mBluetoothAdapter.getBondedDevices()) {
                if (mSensorMacAddr.equals(btdevice.getAddress())) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void onSendCommand(BaseRequest request) {
        LLog.i(TAG, "=================================");
        LLog.i(TAG, "processDevRequest reqID::  " + Integer.toHexString(getCurrentCmd()));
        LLog.i(TAG, "=================================");

        switch (ReqType.getCommandType(request.getReqType())) {
            case DevCmd.DEV_CMD_ZEPHYR_DISCONNECT:
                setTimeOutValue(80);
                // The client is torn down only if one exists, but status 0 and success are always
                // reported, so a repeated disconnect still succeeds.
                if (mBt != null) {
                    try {
                        setPolling(false);
                        mBt.removeConnectedEventListener(newConnListener);
                        mBt.Close();
                        mBt = null;
                    } catch (Exception e) {
                    }
                }
                updateConnectStatus(BleSdkUtils.DEV_DEVICE_ZEPHYR, 0);
                setResultData(new BaseDevData(ResStatus.RES_SUCCESS));
                break;

            case DevCmd.DEV_CMD_ZEPHYR_CONNECT:
                setTimeOutValue(200);
                // An existing client is reused. The link is checked 2000 ms later on
                // mZephyrHandler, not right away.
                if (mBt == null) {
                    mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    mBt = new BTClient(mBluetoothAdapter, mDevAddr);
                    newConnListener = new NewConnectedListener(newhandler, newhandler);
                    mBt.addConnectedEventListener(newConnListener);
                }
                mZephyrHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // On success the client and polling start and the device is marked
                        // registered and connected. On failure mBt is dropped, so the next connect
                        // builds a new client.
                        if (mBt != null && mBt.IsConnected()) {
                            mTimer = 0;
                            mBt.start();
                            setPolling(true);
                            LLog.d(TAG, "Connected to HxM ");
                            updateRegisterStatus(BleSdkUtils.DEV_DEVICE_ZEPHYR, 1);
                            updateConnectStatus(BleSdkUtils.DEV_DEVICE_ZEPHYR, 1);
                            setResultData(new BaseDevData(ResStatus.RES_SUCCESS));
                        } else {
                            LLog.d(TAG, "Unable to Connect !");
                            mBt = null;
                            setResultData(new BaseDevData(ResStatus.RES_FAIL));
                        }
                    }
                }, 2000);
                break;

            case DevCmd.DEV_CMD_ZEPHYR_RECONNECT:
                setTimeOutValue(200);
                DevCommandRequestParcel requestParcel = (DevCommandRequestParcel) request;
                Intent intent = requestParcel.getRequestParcel().intent;
                if (intent != null) {
                    String devName = intent.getStringExtra("devName");
                    String devAddr = intent.getStringExtra("devAddr");
                    // A different address replaces mDevName and mDevAddr and is stored through
                    // DevDbHelper before the new client is built for it.
                    if (mDevAddr.equals(devAddr) == false) {
                        mDevName = devName;
                        mDevAddr = devAddr;
                        DevDbHelper.getInstance(mContext).updateOpenDevData(mDevName, mDevAddr, BleSdkUtils.DEV_DEVICE_ZEPHYR);
                    }
                    // Any previous client is unhooked and closed, then always replaced. Unlike
                    // connect, IsConnected is checked at once with no delay.
                    if (mBt != null) {
                        try {
                            mBt.removeConnectedEventListener(newConnListener);
                            mBt.Close();
                        } catch (Exception e) {
                        }
                    }
                    mBt = new BTClient(mBluetoothAdapter, mDevAddr);
                    newConnListener = new NewConnectedListener(newhandler, newhandler);
                    mBt.addConnectedEventListener(newConnListener);
                    if (mBt.IsConnected()) {
                        mBt.start();
                        mTimer = 0;
                        setPolling(true);
                        updateRegisterStatus(BleSdkUtils.DEV_DEVICE_ZEPHYR, 1);
                        updateConnectStatus(BleSdkUtils.DEV_DEVICE_ZEPHYR, 1);
                        setResultData(new BaseDevData(ResStatus.RES_SUCCESS));
                        LLog.d(TAG, "Connected to HxM ");
                    } else {
                        setResultData(new BaseDevData(ResStatus.RES_FAIL));
                        LLog.d(TAG, "Unable to Connect !");
                    }
                    break;
                }
                setResultData(new BaseDevData(ResStatus.RES_FAIL));
                break;

            case (DevCmd.DEV_CMD_ZEPHYR_START_HRM):
                // Starting a session resets the maximum; STOP_HRM and BATTERY only report success.
                mMaxBpm = 0;
                setResultData(new BaseDevData(ResStatus.RES_SUCCESS));
                break;
            case (DevCmd.DEV_CMD_ZEPHYR_STOP_HRM):
                setResultData(new BaseDevData(ResStatus.RES_SUCCESS));
                break;
            case (DevCmd.DEV_CMD_ZEPHYR_BATTERY):
                LLog.i("[ALEX_BATTERY]", "PROC POLAR BATTERY");
                setResultData(new BaseDevData(ResStatus.RES_SUCCESS));
                break;


            default:
                break;
        }
    }

    @Override
    protected void onNotifyPolling() {
        // Runs once per polling tick while polling is on and a client exists; otherwise pending
        // polling messages are removed, which ends the loop.
        if (getPolling() && mBt != null) {
            mTimer++;
            LLog.i(TAG, "mainCount::" + mTimer);
            // No packet for too long: treat the sensor as gone
            if (mTimer > WAIT_TIME) {
                mTimer = 0;
                onSendingReq(DevCmd.DEV_CMD_ZEPHYR_DISCONNECT);
            } else {
                // Removing before sending keeps at most one polling message queued, so ticks don't
                // multiply.
                getHandler().removeMessages(ThreadMessage.PROCESS_DEV_DRIVER_POLLING);
                getHandler().sendEmptyMessageDelayed(ThreadMessage.PROCESS_DEV_DRIVER_POLLING, 1000);
            }
        } else {
            getHandler().removeMessages(ThreadMessage.PROCESS_DEV_DRIVER_POLLING);
        }
    }

    @Override
    public String getDevName() {
        return mDevName;
    }

    /**
     * Forwards an intent to the registered listener, or does nothing when none is set.
     */
    public void sendData(Intent intent) {

        LLog.i(TAG, "data ################################################");
        if (mOnEventListnerCallback != null) {
            mOnEventListnerCallback.onReceiveEventData(intent);
        }
    }

    @Override
    public int onSetEventListener(OnEventListenerCallback eventCallback) {
        // Passing null clears the listener; the return is always RES_SUCCESS.
        if (eventCallback != null) {
            mOnEventListnerCallback = eventCallback;
        } else {
            mOnEventListnerCallback = null;
        }
        return ResStatus.RES_SUCCESS;
    }

    @Override
    public void onRequestCallback(int reqType, boolean isSuccess, int errCode) {
    }

    /**
     * Waits for the BTClient connection and attaches a packet listener to its stream. The first
     * handler goes to the superclass with null as its second argument, and _NewHandler is not
     * used.
     */
    public class NewConnectedListener extends ConnectListenerImpl {
        /**
         * Compared with each packet's getMsgID; only matching packets are decoded as heart-rate
         * data.
         */
        private int HR_SPD_DIST_PACKET = 0x26;
        private HRSpeedDistPacketInfo HRSpeedDistPacket = new HRSpeedDistPacketInfo();


        public NewConnectedListener(Handler handler, Handler _NewHandler) {
            super(handler, null);
            LLog.i(TAG, "NewConnectedListener()");
        }

        @Override
        public void Connected(ConnectedEvent<BTClient> eventArgs) {
            LLog.i(TAG, "connected ~~~~");

            // Creates a new ZephyrProtocol object and passes it the
            // Bluetooth Communications stream.
            ZephyrProtocol _protocol = new ZephyrProtocol(eventArgs.getSource().getComms());

            _protocol.addZephyrPacketEventListener(new ZephyrPacketListener() {
                @Override
                public void ReceivedPacket(ZephyrPacketEvent eventArgs) {
                    // Every packet, heart rate or not, resets the silence count and so keeps
                    // onNotifyPolling from requesting a disconnect.
                    resetTimer();
                    ZephyrPacketArgs msg = eventArgs.getPacket();

                    if (NewConnectedListener.this.HR_SPD_DIST_PACKET == msg.getMsgID()) {
                        byte[] DataArray = msg.getBytes();
                        int HRate = NewConnectedListener.this.HRSpeedDistPacket.GetHeartRate(DataArray);
                        LLog.i(TAG, "HRate" + HRate);
                        // A negative decoded value becomes its magnitude, e.g. -72 becomes 72,
                        // before it is compared with mMaxBpm.
                        int heartRate = Math.abs(HRate);
                        LLog.i(TAG, "heartRate" + heartRate);

                        if (heartRate > mMaxBpm)
                            mMaxBpm = heartRate;

                        // The current rate goes under avgbpm and the running maximum under maxbpm;
                        // readings 70, 85 and 80 send maxbpm 70, 85 and 85.
                        Intent hrmIntent = new Intent("android.intent.action.ACTION_COM_HEART_RATE");
                        Bundle b = new Bundle();
                        b.putInt("avgbpm", heartRate);
                        b.putInt("maxbpm", mMaxBpm);
                        hrmIntent.putExtras(b);

                        if (mContext != null) {
                            // setPackage limits delivery to receivers in this app's package;
                            // without a context nothing is broadcast.
                            hrmIntent.setPackage(mContext.getPackageName());
                            mContext.sendBroadcast(hrmIntent);
                        }
                    }
                }
            });
        }
    }
}
