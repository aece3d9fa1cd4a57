/*
 * Holds the connection state, device address, scan flag, an optional heart-rate listener and a
 * Handler for one sensor connection. setConnectStatus passes a state to the listener if one is
 * set. The scan-timeout runnable calls the empty onScanTimeout hook for subclasses to override.
 */
package com.lge.ble.polar;

import android.os.Handler;

public class BlePolar {

	/**
	 * 4000 * 5 evaluates to 20000.
	 */
	public static final int SCAN_TIMEOUT		= 4000 * 5;

    //connect Status
    IBlePolar.ConnState mConState                           = IBlePolar.ConnState.Disconnected;

    protected String mDevAddr                               = null;
    protected boolean mScanStatus;

	public ScanModeRunable mScanTimeout						= new ScanModeRunable();
    protected OnHRMEventListener mHRMEvent;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object.
     */
    protected Handler mHandler                              = new Handler();

    /** set Connect status	 */
    public void setConnectStatus(IBlePolar.ConnState connState) {
        if ( mHRMEvent != null ) {
            mHRMEvent.onReceiveConnectStatus(connState);
        }
    }
    public  class ScanModeRunable implements Runnable
	{//Scan timeout callback
		@Override
		public void run() {
			 onScanTimeout();
		}
	}
    public void onScanTimeout(){}
}
