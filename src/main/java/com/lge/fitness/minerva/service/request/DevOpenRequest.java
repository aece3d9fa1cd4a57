/*
 * Request carrying the device name and address needed to open a device; RequestFactory builds it
 * for open requests.
 */
package com.lge.fitness.minerva.service.request;

public class DevOpenRequest extends BaseRequest {

	private String mDevName;
	private String mDevAddr;
	
	public DevOpenRequest(int addID, int reqid, int reqType, String devName, String devAddr) {
		
		super(addID, reqid, reqType);
		mDevName = devName;
		mDevAddr = devAddr;
		
	}
	
	public String getDevName() { return mDevName; }
	public String getDevAddr() { return mDevAddr; }

}
