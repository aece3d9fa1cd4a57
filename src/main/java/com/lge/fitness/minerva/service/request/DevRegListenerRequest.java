/*
 * Request holding a device name; RequestFactory uses it for both register and unregister listener
 * requests.
 */
package com.lge.fitness.minerva.service.request;

public class DevRegListenerRequest extends BaseRequest {
	
	private String mDevName;

	public DevRegListenerRequest(int appID, int reqID, int reqType, String devName) {
		super(appID, reqID, reqType);
		mDevName = devName;
	}
	
	public String getDevName() { return mDevName; }

}
