/*
 * Holds personal-best results, each pairing an int record value with the date it was reached, plus
 * an update value and a sync marker. It is a plain mutable bean with no logic: setters and getters
 * copy fields one to one. Nothing here compares a new value with the stored best, so that decision
 * falls to callers.
 */
package com.lge.fitness.data;

public class MyBestRecord {
//MyBestRecord table
	private int mBestDailyConsumeCaloriesValue;
	private String mBestDailyConsumeCaloriesDate;
	private int mBestDailyStepsValue;
	private String mBestDailyStepsDate;
	private int mBestWorkoutConsumeCaloriesValue;
	private String mBestWorkoutConsumeCaloriesDate;
	private int mBestWorkoutTimeValue;
	private String mBestWorkoutTimeDate;
	/**
	 * Speed is an int, so a fractional speed has to be converted before it can be stored.
	 */
	private int mBestWorkoutSpeedValue;
	private String mBestWorkoutSpeedDate;
	private int mBestWorkoutDistanceValue;
	/**
	 * Unlike the other record dates, which are Strings, the distance date is an int, and its
	 * setter and getter use int too, so a date string has to be converted before it fits here.
	 */
	private int mBestWorkoutDistanceDate;
	/**
	 * Accepts any int; the names Constants.BEST_NOT_UPDATE (0) and BEST_UPDATE (1) match this
	 * field's name.
	 */
	private int mBestRecordUpdated;
	private int mSync;
	
	public void setBestDailyConsumeCaloriesValue(int bestDailyConsumeCaloriesValue) {
		this.mBestDailyConsumeCaloriesValue = bestDailyConsumeCaloriesValue;
	}

	public void setBestDailyConsumeCaloriesDate(String bestDailyConsumeCaloriesDate) {
		this.mBestDailyConsumeCaloriesDate = bestDailyConsumeCaloriesDate;
	}

	public void setBestDailyStepsValue(int bestDailyStepsValue) {
		this.mBestDailyStepsValue = bestDailyStepsValue;
	}
	
	public void setBestDailyStepsDate(String bestDailyStepsDate) {
		this.mBestDailyStepsDate = bestDailyStepsDate;
	}
	
	public void setBestWorkoutConsumeCaloriesValue(int bestWorkoutConsumeCaloriesValue) {
		this.mBestWorkoutConsumeCaloriesValue = bestWorkoutConsumeCaloriesValue;
	}
	
	public void setBestWorkoutConsumeCaloriesDate(String bestWorkoutConsumeCaloriesDate) {
		this.mBestWorkoutConsumeCaloriesDate = bestWorkoutConsumeCaloriesDate;
	}
	
	public void setBestWorkoutTimeValue(int bestWorkoutTimeValue) {
		this.mBestWorkoutTimeValue = bestWorkoutTimeValue;
	}
	
	public void setBestWorkoutTimeDate(String bestWorkoutTimeDate) {
		this.mBestWorkoutTimeDate = bestWorkoutTimeDate;
	}
	
	public void setBestWorkoutSpeedValue(int bestWorkoutSpeedValue) {
		this.mBestWorkoutSpeedValue = bestWorkoutSpeedValue;
	}
	
	public void setBestWorkoutSpeedDate(String bestWorkoutSpeedDate) {
		this.mBestWorkoutSpeedDate = bestWorkoutSpeedDate;
	}
	
	public void setBestWorkoutDistanceValue(int bestWorkoutDistanceValue) {
		this.mBestWorkoutDistanceValue = bestWorkoutDistanceValue;
	}
	
	public void setBestWorkoutDistanceDate(int bestWorkoutDistanceDate) {
		this.mBestWorkoutDistanceDate = bestWorkoutDistanceDate;
	}
	
	public void setBestRecordUpdated(int bestRecordUpdated) {
		this.mBestRecordUpdated = bestRecordUpdated;
	}
	
	public void setSync(int sync) {
		this.mSync = sync;
	}
	
	public int getBestDailyConsumeCaloriesValue() {
		return mBestDailyConsumeCaloriesValue;
	}
	
	public String getBestDailyConsumeCaloriesDate() {
		return mBestDailyConsumeCaloriesDate;
	}
	
	public int getBestDailyStepsValue() {
		return mBestDailyStepsValue;
	}
	
	public String getBestDailyStepsDate() {
		return mBestDailyStepsDate;
	}
	
	public int getBestWorkoutConsumeCaloriesValue() {
		return mBestWorkoutConsumeCaloriesValue;
	}
	
	public String getBestWorkoutConsumeCaloriesDate() {
		return mBestWorkoutConsumeCaloriesDate;
	}
	
	public int getBestWorkoutTimeValue() {
		return mBestWorkoutTimeValue;
	}
	
	public String getBestWorkoutTimeDate() {
		return mBestWorkoutTimeDate;
	}
	
	public int getBestWorkoutSpeedValue() {
		return mBestWorkoutSpeedValue;
	}
	
	public String getBestWorkoutSpeedDate() {
		return mBestWorkoutSpeedDate;
	}
	
	public int getBestWorkoutDistanceValue() {
		return mBestWorkoutDistanceValue;
	}
	
	public int getBestWorkoutDistanceDate() {
		return mBestWorkoutDistanceDate;
	}
	
	public int getBestRecordUpdated() {
		return mBestRecordUpdated;
	}
	
	public int getSync() {
		return mSync;
	}

}
