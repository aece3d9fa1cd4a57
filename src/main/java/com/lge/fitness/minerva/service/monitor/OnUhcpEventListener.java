/*
 * Callback taking a received broadcast intent, with the same method as OnDevEventListener.
 */
package com.lge.fitness.minerva.service.monitor;

import android.content.Intent;

public interface OnUhcpEventListener {
	
	/*
	 * Called when a device event broadcast is received.
	 */
	abstract void onReceiveDevEventData(Intent intent);
}
