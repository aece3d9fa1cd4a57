package com.lge.fitness.minerva.data;

import android.content.Intent;
import com.lge.fitness.minerva.service.type.ResStatus;

/**
 * statusCode is 101 unless the int constructor sets it. The callback Intent is null until
 * setCallbackIntent is called.
 */
public class BaseDevData{
	public int statusCode = ResStatus.RES_SUCCESS;
	public int cmdType;
	public String devAddr;
	public String devName;
	public int resStatus;
	
	private Intent mIntent;
	
	public BaseDevData(){
		
	}
	
	public BaseDevData(int statusCode){
		this.statusCode = statusCode;
	}
	
	/**
     * Get the callback Intent object
     * @return The value of the mIntent property
     */

	public Intent getCallbackIntent() {
		return mIntent;
	}

	/**
	 * Set the callback Intent object
	 * @param intent the intent object to set
	 */
	public void setCallbackIntent(Intent intent) {
		mIntent = intent;
	}
	
	
	
}
