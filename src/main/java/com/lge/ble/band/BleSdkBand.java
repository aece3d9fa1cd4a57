/*
 * Holds the state of one band connection (connection and service states, the device, the
 * notification UUID, receive buffer offsets) and turns transport and connection results into event
 * objects for a registered callback. registerJNI wraps the JNI object in a callback. After that,
 * eventCallbackByBTmJNI and the Trp and ConnectDev helpers built on it reach the JNI layer; with
 * no callback registered, events are dropped. ForceDisconnectRunable, run through mHandler,
 * chooses onForceDisconnect or onDiscoverService from mConState.
 */
package com.lge.ble.band;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import com.lge.uhealth.UHealthAction;
import com.lge.uhealth.jni.UHealthJNI;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BleSdkBand {

	public final static long CONNECT_DELAY_TIME = 1 * 1000;
	public final static long DISCONNECT_TIMER = 200;
	public final static int RSSI_THRESH_HOLD = -90;
	
	IBleSdk.ConnectionState mConState = IBleSdk.ConnectionState.Disconnected;
	IBleSdk.ConnectionState mSvcState = IBleSdk.ConnectionState.Disconnected;
	public int mSvcDiscoverRetryCnt = 3;
	public boolean isNoti = false;
	
	/**
	 * Static, so every instance shares it; ConnectDev reports call toString on it, so it must be
	 * set before any connect or disconnect event.
	 */
	public static UUID mUUid = null;
	
	private UHealthJNI mJNI;
	protected Handler mHandler;
	
	public BluetoothDevice mBtDevice;
	protected Context mContext;
	protected boolean mScanning;

	//Rx data ready
	protected static byte[] mRxBuf;
	/**
	 * These offsets and mRxBuf are static, so each constructor call replaces the buffer and zeroes
	 * the offsets for all instances at once.
	 */
	protected static int mRxLen;
	protected static int mRdOfs;
	protected static int mWtOfs;
	private static final int BUFFER_SIZE = 8200;
	
	protected final static int TRP_TYPE_ENABLE = 0;
	protected final static int TRP_TYPE_DISABLE = 1;

	protected boolean mOTAUdateMode = false;
	// CallBack Reg
	private BleSdkCallBackReg mBleSdkCallBackReg = null;
	
	Map<Integer, byte[]> mWriteBuffer = new HashMap<Integer, byte[]>();

	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so this must be built on
	 * a thread that has one, such as the main thread.
	 */
	public BleSdkBand(BluetoothAdapter btAdapter, Context context, boolean otaumode) {

		mContext = context;
		mBtDevice = null;
		mRxBuf = new byte[BUFFER_SIZE];
		mRxLen = 0;
		mRdOfs = 0;
		mWtOfs = 0;
		mOTAUdateMode = otaumode;
		mHandler = new Handler();
	}
	/**
	 * Replaces any earlier callback; the wrapper's OTAU method does nothing, so OTAU events are no
	 * longer forwarded after this call.
	 */
	public void registerJNI(UHealthJNI jni) {
		mJNI = jni;
		BleSdkCallBackReg.CallBackFunction callbackmJNI = new BleSdkCallBackReg.CallBackFunction(){
			
			public void callbackMethodmJNI(int event_id, Object event_status) {
				mJNI.eventCallbackByBluetooth(event_id, event_status);
			}
			public void callbackMethodmOTAU(int event_id, Object event_status) {
			}
		};
		
		registerCBFunction(callbackmJNI);
	}
	public void registerCBFunction(BleSdkCallBackReg.CallBackFunction cbf) {
		mBleSdkCallBackReg = new BleSdkCallBackReg(cbf);
	}
	public void eventCallbackByBTmJNI(int event_id, Object event_status) {
		if(mBleSdkCallBackReg != null) {
			mBleSdkCallBackReg.doWorkmJNI(event_id, event_status);
		}
	}
	public void eventCallbackByBTmOTAU(boolean isGatt, int event_id, Object event_status) {
		if(mBleSdkCallBackReg != null) {
			mBleSdkCallBackReg.doWorkmOTAU(event_id, event_status);
		}
	}
	
	/**
	 * Any trpType other than TRP_TYPE_ENABLE is reported as a disable: event 17 carries prot 17,
	 * trp 1 and the service name, while event 18 carries only trp 1.
	 */
	protected void eventCallbackByBTmJNITrp(int trpType, int res) {
		if(trpType == TRP_TYPE_ENABLE) {
			UHealthAction.UHealthActionResEnableTrp ena = new UHealthAction.UHealthActionResEnableTrp();
			ena.prot = 17;
			ena.trp = 1;
			ena.res = res;
			ena.svc_name = "Fitness_Band";
			eventCallbackByBTmJNI(17, ena);
		} else {
			UHealthAction.UHealthActionResDisableTrp dis = new UHealthAction.UHealthActionResDisableTrp();
			dis.trp = 1;
			dis.res = res;
			eventCallbackByBTmJNI(18, dis);
		}
	}
	
	/**
	 * conType 19 or 20 sends the connect or disconnect event with that same id; other values send
	 * nothing. mBtDevice and mUUid must be non-null here.
	 */
	protected void eventCallbackByBTmJNIConnectDev(int conType, int res, int chl) {
		if(conType == 19) {
			UHealthAction.UHealthActionEvConnectDev con = new UHealthAction.UHealthActionEvConnectDev();
			con.res = res;
			con.addr = mBtDevice.getAddress();
			con.name = mBtDevice.getName();
			con.uuid = mUUid.toString();
			con.chl = chl;
			con.id = 0;
			eventCallbackByBTmJNI(19, con);
		} else if(conType == 20) {
    	    UHealthAction.UHealthActionEvDisconnectDev discon = new UHealthAction.UHealthActionEvDisconnectDev();
    	    discon.res = res;
    		discon.addr = mBtDevice.getAddress();
    		discon.name = mBtDevice.getName();
    		discon.uuid = mUUid.toString();
    		discon.chl = chl;
    		discon.id = 0;
    		eventCallbackByBTmJNI(20, discon);
		}
	}
	
	protected void onForceDisconnect() {
		
	}
	
	protected void onDiscoverService() {
		
	}
	
	public class ForceDisconnectRunable implements Runnable {		
		public void run() {
	           if(mConState == IBleSdk.ConnectionState.Disconnecting)
	        	   onForceDisconnect();
	           else if(mConState == IBleSdk.ConnectionState.Connecting)
	        	   onDiscoverService();
		}
	}
	protected ForceDisconnectRunable mForceDisconnect = new ForceDisconnectRunable();
}
