/*
 * Contract for receiving event data delivered as an Intent.
 */
package com.lge.fitness.minerva.service;

import android.content.Intent;

public interface OnEventListenerCallback {
	public void onReceiveEventData(Intent intent);
}
