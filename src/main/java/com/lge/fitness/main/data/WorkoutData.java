/*
 * Mutable holder filled field by field through setters, with no checks; numeric fields read 0 and
 * the times null until they are set.
 */
package com.lge.fitness.main.data;

import java.util.Calendar;

/**
 * One Workout row as the workout lists show it: row id, workout id, start and end times, device,
 * workout type, duration in seconds, calories and average heart-rate zone.
 */
public class WorkoutData {
	private int mId;
	private String mWorkoutId;
	/**
	 * The Calendar given is stored itself, so later changes the caller makes to it show here too.
	 */
	private Calendar mStartTime;
	private Calendar mEndTime;
	/**
	 * The device and workout type codes are stored as given, with no range check.
	 */
	private int mDeviceType;
	private int mType;
	private int mDuration;
	private double mCalories;
	private int mAvgHRZone;

	public WorkoutData() {
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public String getWorkoutId() {
		return mWorkoutId;
	}

	public void setWorkoutId(String workoutId) {
		this.mWorkoutId = workoutId;
	}

	public Calendar getStartTime() {
		return mStartTime;
	}

	public void setStartTime(Calendar startTime) {
		this.mStartTime = startTime;
	}

	public Calendar getEndTime() {
		return mEndTime;
	}

	public void setEndTime(Calendar endTime) {
		this.mEndTime = endTime;
	}

	public int getDeviceType() {
		return mDeviceType;
	}

	public void setDeviceType(int deviceType) {
		this.mDeviceType = deviceType;
	}

	public int getType() {
		return mType;
	}

	public void setType(int type) {
		this.mType = type;
	}

	public int getDuration() {
		return mDuration;
	}

	public void setDuration(int duration) {
		this.mDuration = duration;
	}

	public double getCalories() {
		return mCalories;
	}

	public void setCalories(double calories) {
		this.mCalories = calories;
	}

	public int getAvgHRZone() {
		return mAvgHRZone;
	}

	public void setAvgHRZone(int avgHRZone) {
		this.mAvgHRZone = avgHRZone;
	}
}
