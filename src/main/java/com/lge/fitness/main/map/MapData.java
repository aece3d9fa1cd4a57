/*
 * Serializable record of one map point: latitude and longitude, average speed, draw color, a
 * timestamp string and an average heart-rate zone, held in public fields that also have matching
 * getters and setters.
 */
package com.lge.fitness.main.map;

import java.io.Serializable;

public class MapData implements Serializable
{
	/**
	 * Boxed Doubles, so coordinates and speed are null until set; the no-arg constructor leaves
	 * all three null.
	 */
	public Double mLatitude;
	public Double mLongitude;
	public Double mAvgSpeed;

	/**
	 * Primitive fields default to 0 when never set.
	 */
	public int mColor;
	public String mTimeStamp;
	public int mAvgHeartRateZone;
	
	public MapData(){
	}
	public MapData(Double latitude, Double longitude){
		mLatitude = latitude;
		mLongitude = longitude;
	}
	public Double getLatitude() {
		return mLatitude;
	}
	public void setLatitude(Double latitude) {
		mLatitude = latitude;
	}
	public Double getLongitude() {
		return mLongitude;
	}
	public void setLongitude(Double longitude) {
		mLongitude = longitude;
	}
	public int getColor() {
		return mColor;
	}
	public void setColor(int color) {
		mColor = color;
	}
	public String getTimeStamp() {
		return mTimeStamp;
	}
	public void setTimeStamp(String timeStamp) {
		mTimeStamp = timeStamp;
	}
	public Double getAvgSpeed() {
		return mAvgSpeed;
	}
	public void setAvgSpeed(Double iAvgspeed) {
		mAvgSpeed = iAvgspeed;
	}
	public int getAvgHeartRateZone() {
		return mAvgHeartRateZone;
	}
	public void setAvgHeartRateZone(int iAvgHeartRateZone) {
		mAvgHeartRateZone = iAvgHeartRateZone;
	}
	
}
