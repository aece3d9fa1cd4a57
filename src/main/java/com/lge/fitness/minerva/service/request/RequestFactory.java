/*
 * Turns the flat argument list of a device API call into the matching BaseRequest subclass,
 * keeping only the arguments that subclass needs.
 */
package com.lge.fitness.minerva.service.request;

import com.lge.fitness.minerva.service.RequestParcel;
import com.lge.fitness.minerva.service.type.DevApiType;
import com.lge.fitness.minerva.service.type.ReqType;

public final class RequestFactory {
	// picks the request class by the API type part of the request type
	public BaseRequest newDevRequest(int addID, int reqId, int type, String devName, int devCmd, String devAddr, RequestParcel parcel) {
		// This stays null when the API type matches none of the branches, so callers must check
		// for null before calling send.
		BaseRequest request = null;
		if (ReqType.getApiType(type) == DevApiType.DEV_API_OPEN) {
			request = new DevOpenRequest(addID, reqId, type, devName, devAddr);
		} else if (ReqType.getApiType(type) == DevApiType.DEV_API_CLOSE) {
			request = new DevCloseRequest(addID, reqId, type, devName);
		} else if (ReqType.getApiType(type) == DevApiType.DEV_API_COMMAND) {
			request = new DevCommandRequest(addID, reqId, type, devName, devCmd);
		} else if (ReqType.getApiType(type) == DevApiType.DEV_API_COMMAND_PARCEL) {
			request = new DevCommandRequestParcel(addID, reqId, type, devName, devCmd, parcel);
		} else if (ReqType.getApiType(type) == DevApiType.DEV_API_REGISTER_LISTENER) {
			// Register and unregister share one class, so only the stored request type tells them
			// apart downstream.
			request = new DevRegListenerRequest(addID, reqId, type, devName);
		} else if (ReqType.getApiType(type) == DevApiType.DEV_API_UNREGISTER_LISTENER) {
			request = new DevRegListenerRequest(addID, reqId, type, devName);
		}
		return request;
	}
}
