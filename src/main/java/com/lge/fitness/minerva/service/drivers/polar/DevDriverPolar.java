/*
 * Drives a heart-rate sensor through an IBlePolar implementation chosen at construction, turning
 * framework requests into stack calls and reporting outcomes through the DevDriver methods
 * setResultData, updateConnectStatus and updateRegisterStatus. onSendCommand starts connect,
 * reconnect, disconnect and battery work. Connect and reconnect open the stack and call onConnect
 * 1500 ms later on mPolarHandler. Success for them comes later through onReceiveConnectStatus,
 * when the stack reports Connected while the current command is still a connect or reconnect.
 * Other intents from the stack reach the listener registered by onSetEventListener through
 * onReceiveHRMEventData.
 */
package com.lge.fitness.minerva.service.drivers.polar;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.lge.ble.bluetooth.BleSdkUtils;
import com.lge.ble.polar.BleGoogleSdkPolar;
import com.lge.ble.polar.BleLgSdkPolar;
import com.lge.ble.polar.BleSamsungSdkPolar;
import com.lge.ble.polar.IBlePolar;
import com.lge.ble.polar.OnHRMEventListener;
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
import com.lge.fitness.util.LLog;

public class DevDriverPolar extends DevDriver implements OnHRMEventListener {

    private static String TAG = "DevDriverPolar";

    /**
     * Set once in the constructor from BleSdkUtils.supportedBle(): 0, 1 and 2 select
     * BleGoogleSdkPolar, BleSamsungSdkPolar and BleLgSdkPolar, and this driver is handed to each
     * as its OnHRMEventListener.
     */
    private IBlePolar mBlePolar;
    /**
     * Built with the no-argument constructor, so posted connect attempts run on the looper of the
     * thread that created the driver.
     */
    private Handler mPolarHandler;
    /**
     * Receives every stack intent except connect and battery ones; while null, those intents are
     * dropped.
     */
    private OnEventListenerCallback mOnEventListnerCallback;

    public DevDriverPolar(Context ctx, DevFramework devMgr, String devName, String devAddr) {
        super(ctx, devMgr, devName, devAddr);
        // Pick the BLE stack implementation available on this device
        if (BleSdkUtils.supportedBle() == 0) {
            mBlePolar = new BleGoogleSdkPolar(ctx, this, devAddr);
        } else if (BleSdkUtils.supportedBle() == 1) {
            mBlePolar = new BleSamsungSdkPolar(ctx, this, devAddr);
        } else if (BleSdkUtils.supportedBle() == 2) {
            mBlePolar = new BleLgSdkPolar(ctx, this, devAddr);
        }
        mPolarHandler = new Handler();
    }

    @Override
    public void onSendCommand(BaseRequest request) {
        LLog.i(TAG, "=================================");
        LLog.i(TAG, "processDevRequest reqID::  " + Integer.toHexString(getCurrentCmd()));
        LLog.i(TAG, "=================================");

        switch (ReqType.getCommandType(request.getReqType())) {
            case DevCmd.DEV_CMD_POLAR_CONNECT:
                setTimeOutValue(300);
                // The connect attempt is posted only when onOpen succeeds; the 1500 ms delay runs
                // on mPolarHandler, so onSendCommand returns at once.
                if (mBlePolar.onOpen()) {
                    mPolarHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A false onConnect fails the request inside the runnable. A true one
                            // only marks the device registered, and the success result waits for a
                            // Connected status.
                            if (!mBlePolar.onConnect(mDevAddr)) {
                                setResultData(new BaseDevData(ResStatus.RES_FAIL));
                            } else {
                                updateRegisterStatus(BleSdkUtils.DEV_DEVICE_POLAR, 1);
                            }
                        }
                    }, 1500);
                } else {
                    setResultData(new BaseDevData(ResStatus.RES_FAIL));
                }
                break;

            case DevCmd.DEV_CMD_POLAR_DISCONNECT:
                setTimeOutValue(80);
                // The disconnect result is success whatever onDisconnect does. The connect status
                // is set to 0 here instead of waiting for a Disconnected callback, and
                // RES_DEV_NO_WAIT is set after the result.
                mBlePolar.onDisconnect();
                setResultData(new BaseDevData(ResStatus.RES_SUCCESS));
                updateConnectStatus(BleSdkUtils.DEV_DEVICE_POLAR, 0);
                setResult(ResStatus.RES_DEV_NO_WAIT);
                break;

            case DevCmd.DEV_CMD_POLAR_RECONNECT:
                setTimeOutValue(300);

                // Reconnect expects a DevCommandRequestParcel whose intent carries devName and
                // devAddr extras.
                DevCommandRequestParcel requestParcel = (DevCommandRequestParcel) request;
                Intent intent = requestParcel.getRequestParcel().intent;
                if (intent != null) {
                    String devName = intent.getStringExtra("devName");
                    String devAddr = intent.getStringExtra("devAddr");
                    // A different address replaces mDevName and mDevAddr and is stored through
                    // DevDbHelper, so the delayed onConnect below uses the new address; the same
                    // address stores nothing.
                    if (mDevAddr.equals(devAddr) == false) {
                        mDevName = devName;
                        mDevAddr = devAddr;
                        DevDbHelper.getInstance(mContext).updateOpenDevData(mDevName, mDevAddr, BleSdkUtils.DEV_DEVICE_POLAR);
                    }
                    if (mBlePolar.onOpen()) {
                        mPolarHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Only failure is reported here; success comes from
                                // onReceiveConnectStatus, which also updates the registration.
                                if (!mBlePolar.onConnect(mDevAddr)) {
                                    setResultData(new BaseDevData(ResStatus.RES_FAIL));
                                }
                            }
                        }, 1500);
                    }
                    break;
                }
                // A reconnect request without an intent fails at once.
                setResultData(new BaseDevData(ResStatus.RES_FAIL));
                break;

            case DevCmd.DEV_CMD_POLAR_BATTERY:
                setTimeOutValue(80);
                // The battery query goes through BleGoogleSdkPolar; a false getBatteryLevel fails
                // the request, otherwise only RES_DEV_NO_WAIT is set.
                if (!((BleGoogleSdkPolar) mBlePolar).getBatteryLevel())
                    setResultData(new BaseDevData(ResStatus.RES_FAIL));
                else
                    setResult(ResStatus.RES_DEV_NO_WAIT);
                break;

            default:
                break;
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
    public int onCloseDriver() {
        mBlePolar.onDisconnect();
        return 0;
    }

    @Override
    public void onRequestCallback(int reqType, boolean isSuccess, int errCode) {
    }

    @Override
    public String getDevName() {
        return null;
    }

    @Override
    public void onReceiveHRMEventData(Intent intent) {
        // Routes stack intents by action. Connect intents set the connect status from
        // extra_connect, which is 0 when absent; battery intents are ignored; all other actions go
        // to the listener.
        if (intent.getAction().equals("android.intent.action.ACTION_POLAR_CONNECT")) {
            int isConnect = intent.getIntExtra("extra_connect", 0);
            updateConnectStatus(BleSdkUtils.DEV_DEVICE_POLAR, isConnect);
        } else if (intent.getAction().equals("android.intent.action.ACTION_POLAR_BATTERY")) {
            // Battery events are not forwarded
        } else {
            if (mOnEventListnerCallback != null) {
                LLog.i(TAG, "data ################################################");
                mOnEventListnerCallback.onReceiveEventData(intent);
            }
        }
    }

    @Override
    public void onReceiveConnectStatus(IBlePolar.ConnState status) {
        LLog.e(TAG, "onReceiveConnectStatus() :: status [" + status + "]");
        // Connected always updates the connect status. Success and registration are reported only
        // while the current command is a connect or reconnect, so a connection arriving during
        // another command does not complete that command. Disconnected sets status 0, and other
        // states are ignored.
        if (status == IBlePolar.ConnState.Connected) {
            updateConnectStatus(BleSdkUtils.DEV_DEVICE_POLAR, 1);
            if (getCurrentCmd() == DevCmd.DEV_CMD_POLAR_RECONNECT || getCurrentCmd() == DevCmd.DEV_CMD_POLAR_CONNECT) {
                updateRegisterStatus(BleSdkUtils.DEV_DEVICE_POLAR, 1);
                setResultData(new BaseDevData(ResStatus.RES_SUCCESS));
            }
        } else if (status == IBlePolar.ConnState.Disconnected) {
            updateConnectStatus(BleSdkUtils.DEV_DEVICE_POLAR, 0);
        }
    }
}
