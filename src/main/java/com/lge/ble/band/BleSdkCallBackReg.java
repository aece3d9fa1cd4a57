/*
 * Wraps a single callback object and forwards JNI-path and OTAU-path events to its two methods
 * unchanged. The OTAU_* constants are event ids meant for the second path.
 */
package com.lge.ble.band;

public class BleSdkCallBackReg {

	public static final int OTAU_BLE_SVC_DISC = 101;
	public static final int OTAU_BLE_DES_WRT = 102;
	public static final int OTAU_BLE_CON_FAIL = 103;
	public static final int OTAU_BLE_DISCON_SUCCESS = 104;
	public static final int OTAU_BLE_READY_SEND = 105;
	public static final int OTAU_BLE_SENDING_END = 106;
	public static final int OTAU_BLE_CH_RECV = 107;
	
	private CallBackFunction callBackFunction;

	/**
	 * A null f is stored as given, and both doWork methods then throw NullPointerException.
	 */
	public BleSdkCallBackReg(CallBackFunction f) {
		this.callBackFunction = f;
	}

	public void doWorkmJNI(int event_id, Object event_status) {
		this.callBackFunction.callbackMethodmJNI(event_id, event_status);
	}

	public void doWorkmOTAU(int event_id, Object event_status) {
		this.callBackFunction.callbackMethodmOTAU(event_id, event_status);
	}

	/**
	 * Implementers must provide both methods; an empty body is how one path is ignored.
	 */
	public interface CallBackFunction {
		void callbackMethodmJNI(int event_id, Object event_status);
		void callbackMethodmOTAU(int event_id, Object event_status);
	}

}
