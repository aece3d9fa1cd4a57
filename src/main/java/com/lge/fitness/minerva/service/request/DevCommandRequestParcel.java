/*
 * Request carrying a device name, an int command and a RequestParcel. RequestFactory builds it for
 * command-parcel requests and passes the parcel straight through; setRequestParcel can swap it
 * later.
 */
package com.lge.fitness.minerva.service.request;

import com.lge.fitness.minerva.service.RequestParcel;

public class DevCommandRequestParcel extends BaseRequest {

	private String mDevName;
	private int mDevCmd = -1;
	private RequestParcel mParcel;
	
	
	public DevCommandRequestParcel(int addID, int reqid, int reqType, String devName,
			int devCmd, RequestParcel parcel) {
		
		super(addID, reqid, reqType);
		mDevName = devName;
		mDevCmd = devCmd;
		mParcel = parcel;
		
	}
	
	public String getDevName() { return mDevName; }
	public int getDevCmd() { return mDevCmd; }
	public void setRequestParcel(RequestParcel parcel) { mParcel = parcel; }
	public RequestParcel getRequestParcel() { return mParcel; }

}
