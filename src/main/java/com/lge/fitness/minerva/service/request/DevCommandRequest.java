/*
 * Request carrying a device name and an int device command; RequestFactory builds it for plain
 * command requests.
 */
package com.lge.fitness.minerva.service.request;

public class DevCommandRequest extends BaseRequest {

	private String mDevName;
	private int mDevCmd = -1;
	
	public DevCommandRequest(int addID, int reqid, int reqType, String devName, int devCmd) {
		
		super(addID, reqid, reqType);
		mDevName = devName;
		mDevCmd = devCmd;
		
	}
	
	public String getDevName() { return mDevName; }
	public int getDevCmd() { return mDevCmd; }

}
