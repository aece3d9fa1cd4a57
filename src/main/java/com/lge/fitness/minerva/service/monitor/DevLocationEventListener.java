/*
 * Receiver for three location-update broadcasts (request, remove and main remove). It forwards
 * each matching intent unchanged to one OnDevEventListener, which must tell them apart by the
 * intent's action.
 */
package com.lge.fitness.minerva.service.monitor;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * broadcast listener for location related events
 */
public class DevLocationEventListener extends BroadcastListener {
	private OnDevEventListener mListener;

	public DevLocationEventListener(Context context, OnDevEventListener listener) {
		super(context);
		mListener = listener;
	}

	@Override
	protected IntentFilter getFilter() {
		// These three actions must match the three checked in onReceive; an action added in only
		// one place is either never received or silently ignored.
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.request.location.updates");
		filter.addAction("android.intent.action.remove.location.updates");
		filter.addAction("android.intent.action.main.remove.location.updates");
		return filter;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (("android.intent.action.request.location.updates".equals(action) == true)
				|| ("android.intent.action.remove.location.updates".equals(action) == true) 
				|| ("android.intent.action.main.remove.location.updates".equals(action) == true)) {
			if (mListener != null) {
				mListener.onReceiveDevEventData(intent);
			}
		} 
	}

}
