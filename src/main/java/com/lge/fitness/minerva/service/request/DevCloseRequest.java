/*
 * Request that adds a device name to BaseRequest; RequestFactory builds it for close requests.
 */
package com.lge.fitness.minerva.service.request;

public class DevCloseRequest extends BaseRequest {

	private String mDevName;

	public DevCloseRequest(int addID, int reqid, int reqType, String devName) {
		super(addID, reqid, reqType);
		mDevName = devName;
		
	}
	
	public String getDevName() { return mDevName; }
	
}
