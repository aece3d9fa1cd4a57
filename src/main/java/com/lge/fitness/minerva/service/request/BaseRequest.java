/*
 * Common request carrying an app ID, a request ID and a type, plus status, handle-status and retry
 * fields. send places the request in a DevFramework queue keyed by its request ID, then posts a
 * PROCESS_DEV_REQUEST message naming that ID to the framework's handler.
 */
package com.lge.fitness.minerva.service.request;

import android.os.Message;

import com.lge.fitness.minerva.service.devframework.DevFramework;
import com.lge.fitness.minerva.service.type.ThreadMessage;
import com.lge.fitness.util.LLog;

public class BaseRequest {

	private static final String TAG = "NetBaseRequest";
	public static final int INVALID_ID = -1;
	int mAppID = -1;	
	private int mReqID = INVALID_ID;
	private int mReqType = -1;
	/**
	 * Both status fields stay at -1 until a setter assigns them.
	 */
	private int mStatus = -1;
	private int mHandleStatus = -1;
	int mRetryCount = 0;
	
	public BaseRequest(int appid, int reqid, int reqType) {
		mAppID = appid;
		mReqID = reqid;
		mReqType = reqType;
	}
	
	public int getAddID() {
		return mAppID;
	}
	
	public int getReqID() { 
		return mReqID;
	}
	
	public void setReqID(int reqid) {
		 mReqID = reqid;
	}
	
	public int getReqStatus() {
		return mStatus;
	}
	
	public int getReqHandleStatus() {
		return mHandleStatus;
	}
	
	public void setReqHandleStatus(int handleStatus) {
		mHandleStatus = handleStatus;
	}
	
	public void setReqStatus(int status) {
		mStatus = status;
	}
	
	public int getReqType() {
		return mReqType;
	}
	
	public void increaseRetryCount() {
		mRetryCount++;
	}
	
	public String setString(String param) {
		return param;
	}
	
	
	public void setReqType(int type) {
		mReqType = type;
	}
	
	
	public int send(DevFramework manager) {
		
		// Add the request to the queue
		manager.addToQueue(mReqID, this);
		
		// Send message to process the request (PROCESS_DEV_REQUEST)
		Message msg = manager.getHandler().obtainMessage();
		// The request is queued before the message is posted, so it is already in the queue under
		// its ID by the time the handler can see the message; obj holds the ID as a boxed Integer.
		msg.what = ThreadMessage.PROCESS_DEV_REQUEST;
		msg.obj = mReqID;
		manager.getHandler().sendMessage(msg);
		LLog.d(TAG,  "BaseRequest : send() : sendHandlerMsg[" +"PROCESS_DEV_REQUEST" +"]");		
		
		return mReqID;

	}
}
