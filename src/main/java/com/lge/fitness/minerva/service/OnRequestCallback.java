/*
 * Called with the app ID, request ID and result parcel when a request completes.
 */
package com.lge.fitness.minerva.service;

public interface OnRequestCallback {

	public void onRequestHandled(int appId, int requestId, CallbackParcel callbackParcel);
	
}
