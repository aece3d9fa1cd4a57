/*
 * Request carrying a device name, an int command and a BaseRequestData payload, which
 * setRequestData can replace after construction.
 */
package com.lge.fitness.minerva.service.request;

public class DevCommandRequestData extends BaseRequest {

	private String mDevName;
	private int mDevCmd = -1;
	private BaseRequestData mReqData;
	
	public DevCommandRequestData(int addID, int reqid, int reqType, String devName, int devCmd, BaseRequestData reqData) {
		
		super(addID, reqid, reqType);
		mDevName = devName;
		mDevCmd = devCmd;
		mReqData = reqData;
		
	}
	
	public String getDevName() { return mDevName; }
	public int getDevCmd() { return mDevCmd; }
	/**
	 * RequestFactory never creates this class, so the payload is set only through this constructor
	 * or this setter.
	 */
	public void setRequestData(BaseRequestData reqData) { mReqData = reqData; }
	public BaseRequestData getRequestData() { return mReqData; }

}
