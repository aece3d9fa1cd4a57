/*
 * Holds one tracked location sample with every field kept as a String, so callers parse numbers
 * themselves, and nothing checks format or range. Each field stays null until its setter is
 * called.
 */
package com.lge.fitness.data;

public class GPS {
	// Time, Latitude, Longitude, Speed, ColorIdx

	private String mLatitude;
	private String mLongitude;
	private String mSpeed;
	private String mTimestamp;
	private String mColorIdx;

	public void setLatitude(String latitude) {
		this.mLatitude = latitude;
	}
	
	public void setLongitude(String longitude) {
		this.mLongitude = longitude;
	}
	
	public void setSpeed(String speed) {
		this.mSpeed = speed;
	}
	
	public void setTimestamp(String timestamp) {
		this.mTimestamp = timestamp;
	}

	public void setColorIdx(String color_idx) {
		this.mColorIdx = color_idx;
	}

	public String getLatitude() {
		return mLatitude;
	}

	public String getLongitude() {
		return mLongitude;
	}
	
	public String getSpeed() {
		return mSpeed;
	}
	
	public String getTimestamp() {
		return mTimestamp;
	}
	
	public String getColorIdx() {
		return mColorIdx;
	}

}
