package com.lge.fitness.minerva.service.request;

import com.lge.fitness.minerva.service.RequestParcel;
import com.lge.fitness.minerva.service.type.ReqType;

public final class RequestFactory {
	// picks the request class by the API type part of the request type
	public BaseRequest newDevRequest(int addID, int reqId, int type, String devName, int devCmd, String devAddr, RequestParcel parcel) {
		BaseRequest request = null;
		if (ReqType.getApiType(type) == 1048576) {
			request = new DevOpenRequest(addID, reqId, type, devName, devAddr);
		} else if (ReqType.getApiType(type) == 2097152) {
			request = new DevCloseRequest(addID, reqId, type, devName);
		} else if (ReqType.getApiType(type) == 3145728) {
			request = new DevCommandRequest(addID, reqId, type, devName, devCmd);
		} else if (ReqType.getApiType(type) == 4194304) {
			request = new DevCommandRequestParcel(addID, reqId, type, devName, devCmd, parcel);
		} else if (ReqType.getApiType(type) == 5242880) {
			request = new DevRegListenerRequest(addID, reqId, type, devName);
		} else if (ReqType.getApiType(type) == 6291456) {
			request = new DevRegListenerRequest(addID, reqId, type, devName);
		}
		return request;
	}
}
