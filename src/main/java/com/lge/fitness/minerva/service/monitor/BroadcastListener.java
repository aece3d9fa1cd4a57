/*
 * Base receiver that registers itself on the application context with a filter built by the
 * subclass. It tracks start, stop and a final shut-down under its own lock, and calls a hook after
 * each step.
 */
package com.lge.fitness.minerva.service.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public abstract class BroadcastListener extends BroadcastReceiver {

	protected Context mContext;
	protected IntentFilter mFilter;
	public boolean mStarted = false; 
	private boolean mShutDown = false;
	
	public BroadcastListener(Context context) {
		mContext = context.getApplicationContext();
		// getFilter runs inside this constructor, before subclass fields are assigned, so it must
		// not use any of them.
		mFilter = getFilter();
	}
	
	// template method 
	protected abstract IntentFilter getFilter();
	
	protected void onListenerStarted() {
	}
	
	protected void onListenerStopped() {
	}
	
	protected void onMonitorDestroy() {
	}
	
	protected void registerReceiver() {
		mContext.registerReceiver(this, mFilter);
	}

	protected void unregisterReceiver() {
		mContext.unregisterReceiver(this);
	}
	
	public boolean startListener() {
		synchronized (this) {
			if (mShutDown) {
				throw new IllegalArgumentException("Listener is already shutdown");
			}
			// Only the first start registers and returns true; a repeat returns false and does not
			// register twice.
			if (mStarted == false) {
				mStarted = true;
				registerReceiver(); // register broadcast receiver 
				onListenerStarted();
				return true;
			}
		}
		return false;
	}
	
	public void stopListener() {
		synchronized (this) {
			if (mStarted) {
				mStarted = false;
				unregisterReceiver(); // unregister broadcast receiver
				onListenerStopped();
			}
		}
	}
	
	public void shutDown() {
		stopListener();
		synchronized (this) {
			// Once this is set, startListener always throws, so a shut-down cannot be undone.
			mShutDown = true;
			onMonitorDestroy();
		}
	}
	
}
