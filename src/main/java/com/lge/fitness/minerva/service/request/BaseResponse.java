/*
 * Immutable result of one request. It echoes the request's ID and type, together with a success
 * flag, a status code and optional device data.
 */
package com.lge.fitness.minerva.service.request;

import com.lge.fitness.minerva.data.BaseDevData;

public class BaseResponse {

	/** Identifier of the request message. */
	private int mReqID;
	private int mReqType;

	/** The success or failure of the request result in the response message. */
	private boolean mSuccess = false;
	/**
	 * Both constructors overwrite this -1 default with the passed status code.
	 */
	private int mStatusCode = -1;
	
	private BaseDevData mDevData;

	/**
	 * This form leaves the device data null, so callers of getDevData must expect null.
	 */
	public BaseResponse(int reqID, int reqType, boolean success, int statusCode) {
		mReqID = reqID;
		mReqType = reqType;
		mSuccess = success;
		mStatusCode = statusCode;
	}

	public BaseResponse(int reqID, int reqType, boolean success, int statusCode, BaseDevData data) {
		mReqID = reqID;
		mReqType = reqType;
		mSuccess = success;
		mStatusCode = statusCode;
		mDevData = data;
	}

	public int getReqID() {
		return mReqID;
	}

	public int getReqType() {
		return mReqType;
	}

	public int getStatusCode() {
		return mStatusCode;
	}

	public boolean getSuccess() {
		return mSuccess;
	}
	
	public BaseDevData getDevData() {
		return mDevData;
	}
	
}
