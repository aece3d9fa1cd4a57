/*
 * Mutable holder for one activity record's identity, sync marker, time span, totals and calorie
 * split by movement kind, with the times kept as strings. It has no logic: every setter stores its
 * argument unchanged and every getter returns it. Format and range checks are left to callers.
 */
package com.lge.fitness.data;

public class AMData {
	
	private String mWorkoutId;
	private int mSync;
	private String mStartTime;
	private String mEndTime;
	private int mType;
	private int mCalories;
	private double mDistance;
	
	private int mStep;

	/**
	 * The five split calorie fields are stored apart from mCalories, and nothing here keeps their
	 * sum equal to it.
	 */
	private int mWalkCal;	// walking  calorier
	private int mRunCal;	// running  calorier
	private int mAldCal;	// aldegging calorier
	private int mClimbCal;	// climbing calorier
	private int mIdleCal;	// idle calorier
	
	public void setWorkoutId(String id) {
		this.mWorkoutId = id;
	}
	
	public void setSync(int sync) {
		this.mSync = sync;
	}

	public void setStartTime(String time) {
		this.mStartTime = time;
	}
	
	public void setEndTime(String time) {
		this.mEndTime = time;
	}
	
	public void setType(int type) {
		this.mType = type;
	}
	
	public void setCalories(int calorie) {
		this.mCalories = calorie;
	}
	
	/**
	 * Spelled setdistance with a lower-case d, while the getter is getDistance; callers must use
	 * this exact name.
	 */
	public void setdistance(double distance) {
		this.mDistance = distance;
	}
	
	public void setStep(int step) {
		this.mStep = step;
	}
	
	public void setWalkCal(int calorie) {
		this.mWalkCal = calorie;
	}

	public void setRunCal(int calorie) {
		this.mRunCal = calorie;
	}
	
	public void setAldCal(int calorie) {
		this.mAldCal = calorie;
	}
	
	public void setClimbCal(int calorie) {
		this.mClimbCal = calorie;
	}
	
	public void setIdleCal(int calorie) {
		this.mIdleCal = calorie;
	}
	
	public String getWorkoutId() {
		return mWorkoutId;
	}
	
	public int getSync() {
		return mSync;
	}
	
	public String getStartTime() {
		return mStartTime;
	}
	
	public String getEndTime() {
		return mEndTime;
	}
	
	public int getType() {
		return mType;
	}
	
	public int getCalories() {
		return mCalories;
	}
	
	public double getDistance() {
		return mDistance;
	}

	public int getStep() {
		return mStep;
	}
	
	public int getWalkCal() {
		return mWalkCal;
	}
	public int getRunCal() {
		return mRunCal;
	}
	
	public int getAldCal() {
		return mAldCal;
	}
	
	public int getClimbCal() {
		return mClimbCal;
	}
	
	public int getIdleCal() {
		return mIdleCal;
	}
}
