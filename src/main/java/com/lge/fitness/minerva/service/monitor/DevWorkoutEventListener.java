/*
 * Receiver for band workout broadcasts (start, stop, pause, resume, workout data and auto-sync
 * complete) that hands each intent, unchanged, to one OnDevEventListener.
 */
package com.lge.fitness.minerva.service.monitor;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class DevWorkoutEventListener extends BroadcastListener {
	private OnDevEventListener mListener;

	public DevWorkoutEventListener(Context context, OnDevEventListener listener) {
		super(context);
		mListener = listener;
	}

	@Override
	protected IntentFilter getFilter() {
		// onReceive does no action check, so this filter alone decides which intents reach the
		// listener; any action added here is forwarded too.
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.BAND_WORKOUT_START");
		filter.addAction("android.intent.action.BAND_WORKOUT_STOP");
		filter.addAction("android.intent.action.BAND_WORKOUT_PAUSE");
		filter.addAction("android.intent.action.BAND_WORKOUT_RESUME");
		filter.addAction("android.intent.action.ACTION_COM_WORKOUT_DATA");
		filter.addAction("android.intent.action.BAND_AUTO_SYNC_COMPLETE");
		return filter;
	}

	// every filtered action is forwarded as is
	@Override
	public void onReceive(Context context, Intent intent) {
		if (mListener != null) {
			mListener.onReceiveDevEventData(intent);
		}
	}

}
