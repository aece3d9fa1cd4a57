/*
 * Receiver for the heart-rate broadcast that hands each matching intent, unchanged, to the
 * OnDevEventListener given at construction.
 */
package com.lge.fitness.minerva.service.monitor;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class DevHeartRateEventListener extends BroadcastListener {

	private OnDevEventListener mListener;

	public DevHeartRateEventListener(Context context, OnDevEventListener listener) {
		super(context);
		mListener = listener;
	}
	
	@Override
	protected IntentFilter getFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.ACTION_COM_HEART_RATE");
		return filter;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Any other action is ignored, and with a null listener even a matching intent is dropped
		// silently.
		if ("android.intent.action.ACTION_COM_HEART_RATE".equals(action) == true) {
			if (mListener != null) {
				mListener.onReceiveDevEventData(intent);
			}
		}
	}

	
}
