/*
 * Receiver for the band-get broadcast that hands each matching intent, unchanged, to the
 * OnDevEventListener given at construction.
 */
package com.lge.fitness.minerva.service.monitor;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * broadcast listener for band related events
 */
public class DevBandEventListener extends BroadcastListener {
	private OnDevEventListener mListener;

	public DevBandEventListener(Context context, OnDevEventListener listener) {
		super(context);
		mListener = listener;
	}

	@Override
	protected IntentFilter getFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.BAND_GET");
		return filter;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The action is checked again even though the filter already limits it; with a null
		// listener, matching intents are dropped silently.
		if ("android.intent.action.BAND_GET".equals(action) == true) {
			if (mListener != null) {
				mListener.onReceiveDevEventData(intent);
			}
		}
	}

}
