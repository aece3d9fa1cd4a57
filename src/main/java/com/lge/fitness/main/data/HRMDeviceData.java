/*
 * Process-wide holder of the latest average and maximum bpm, a distance and an in-ear flag,
 * reached only through getInstance. The instance is created on the first call, with bpm at 0,
 * distance at 0.0 and the flag false.
 */
package com.lge.fitness.main.data;

public class HRMDeviceData {
	private Integer mAvgBpm;
	private Double mDistance;

	private Integer mMaxBpm;
	private static HRMDeviceData sInstance = null;
	private boolean mIsInEar;

	private HRMDeviceData() {
		mAvgBpm = 0;
		mMaxBpm = 0;
		mDistance = 0.0;
	}

	/**
	 * Synchronized so that two first calls on different threads still create a single instance.
	 */
	synchronized public static HRMDeviceData getInstance() {
		if (sInstance == null) {
			sInstance = new HRMDeviceData();
		}
		return sInstance;
	}

	public Integer getAvgBpm() {
		return mAvgBpm;
	}

	public void setAvgBpm(Integer avgBpm) {
		this.mAvgBpm = avgBpm;
	}

	public Integer getMaxBpm() {
		return mMaxBpm;
	}

	public void setMaxBpm(Integer maxBpm) {
		this.mMaxBpm = maxBpm;
	}

	public String toString() {
		return "max: " + mMaxBpm + " avg: " + mAvgBpm + " dist: " + mDistance;
	}

	public Double getDistance() {
		return mDistance;
	}

	public void setDistance(Double distance) {
		mDistance = distance;
	}

	public void setInEar(boolean isInEar) {
		this.mIsInEar = isInEar;
	}

	public boolean getIsInEar() {
		return mIsInEar;
	}
}
