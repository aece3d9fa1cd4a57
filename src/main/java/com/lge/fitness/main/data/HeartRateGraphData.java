/*
 * Holds one heart rate graph: a list of float samples, a duration, zone values and time labels.
 * Every field starts null or zero. Setters store the given list and arrays by reference, so a
 * caller that keeps changing them changes this object too.
 */
package com.lge.fitness.main.data;

import java.util.ArrayList;

public class HeartRateGraphData {
	private ArrayList<Float> array;
	private int duration;
	private int[] zoneValue;
	private String[] heartRateTime;
	
	public HeartRateGraphData() {
	}

	public ArrayList<Float> getArray()
	{
		return array;
	}

	public int getDuration() {
		return duration;
	}

	public int[] getZoneValue() {
		return zoneValue;
	}

	public String[] getHeartRateTime() {
		return heartRateTime;
	}

	public void setArray(ArrayList<Float> array) {
		this.array = array;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setZoneValue(int[] zoneValue) {
		this.zoneValue = zoneValue;
	}

	public void setHeartRateTime(String[] heartRateTime) {
		this.heartRateTime = heartRateTime;
	}
}
