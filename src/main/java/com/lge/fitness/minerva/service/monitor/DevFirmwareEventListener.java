/*
 * Receiver for the band firmware broadcast that passes every intent it gets, unchanged, to the
 * OnDevEventListener given at construction.
 */
package com.lge.fitness.minerva.service.monitor;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class DevFirmwareEventListener extends BroadcastListener{
	
	private OnDevEventListener mListener;

	public DevFirmwareEventListener(Context context, OnDevEventListener listener) {
		super(context);
		mListener = listener;
	}
	
	@Override
	protected IntentFilter getFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.ACTION_BAND_FIRMWARE");
		return filter;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// There is no action check here, so the filter alone limits what arrives; with a null
		// listener, intents are dropped.
		if (mListener != null) {
			mListener.onReceiveDevEventData(intent);
		}
	}

}
