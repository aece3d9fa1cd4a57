/*
 * Pairs a reading time with a heart-rate value, both as Strings, so parsing and range checks
 * happen outside; unset fields stay null.
 */
package com.lge.fitness.data;

public class HeartRate {
	//Time, HeartRate
	private String mHeartRateTime;
	private String mHeartRate;

	public void setHeartRateTime(String heartrateTime) {
		this.mHeartRateTime = heartrateTime;
	}
	
	public void setHeartRate(String heartrate) {
		this.mHeartRate = heartrate;
	}

	public String getHeartRateTime() {
		return mHeartRateTime;
	}
	
	public String getHeartRate() {
		return mHeartRate;
	}

}
