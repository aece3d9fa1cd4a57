/*
 * Receiver for the Polar message and battery broadcasts that hands both, unchanged, to the same
 * OnDevEventListener.
 */
package com.lge.fitness.minerva.service.monitor;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * broadcast listener for Polar specific events
 */
public class DevPolarEventListener extends BroadcastListener {
	private OnDevEventListener mListener;

	public DevPolarEventListener(Context context, OnDevEventListener listener) {
		super(context);
		mListener = listener;
	}

	@Override
	protected IntentFilter getFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.ACTION_POLAR_MSG");
		filter.addAction("android.intent.action.ACTION_POLAR_BATTERY");
		return filter;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Both branches do the same thing, so the listener gets message and battery intents alike
		// and must read the action to tell them apart; any other action is ignored.
		if ("android.intent.action.ACTION_POLAR_MSG".equals(action) == true) {
			if (mListener != null) {
				mListener.onReceiveDevEventData(intent);
			}
		} else if ("android.intent.action.ACTION_POLAR_BATTERY".equals(action) == true) {
			if (mListener != null) {
				mListener.onReceiveDevEventData(intent);
			}
		}

	}

}
