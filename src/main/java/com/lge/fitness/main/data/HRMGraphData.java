/*
 * Mutable record for one heart rate graph entry: count, steps, average and maximum bpm, calories,
 * distance, duration and a Calendar. Both constructors go through set; the no-argument one zeroes
 * the numbers and stamps the current time. Count, steps, calories, distance and the calendar are
 * protected, so subclasses can reach them directly.
 */
package com.lge.fitness.main.data;

import java.util.Calendar;

public class HRMGraphData {
	protected Integer mCount;
	protected Integer mStep;
	private Integer mAvgBpm;
	private Integer mMaxBpm;
	protected Double mCalories;
	protected Double mDistance;
	private Integer mDuration;
	protected Calendar mCalendar;

	/**
	 * Calendar.getInstance gives the current time in the default zone, so default objects made at
	 * different moments carry different calendars.
	 */
	public HRMGraphData() {
		set(0, 0, 0, 0, 0.0, 0.0, 0, Calendar.getInstance());
	}

	public HRMGraphData(Integer count, Integer step, Integer avgBpm, Integer maxBpm, Double calories, Double distance,
			Integer duration, Calendar calendar) {
		set(count, step, avgBpm, maxBpm, calories, distance, duration, calendar);
	}

	public void set(Integer count, Integer step, Integer avgBpm, Integer maxBpm, Double calories, Double distance,
			Integer duration, Calendar calendar) {
		mCount = count;
		mStep = step;
		mAvgBpm = avgBpm;
		mMaxBpm = maxBpm;
		mCalories = calories;
		mDistance = distance;
		mDuration = duration;
		// The Calendar reference is kept as given, so later changes by the caller show through
		// getCalendar.
		mCalendar = calendar;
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

	public Integer getDuration() {
		return mDuration;
	}

	public void setDuration(Integer duration) {
		this.mDuration = duration;
	}

	public Integer getCount() {
		return mCount;
	}

	public void setCount(Integer count) {
		this.mCount = count;
	}

	public Integer getStep() {
		return mStep;
	}

	public void setStep(Integer step) {
		this.mStep = step;
	}

	public Double getCalories() {
		return mCalories;
	}

	public void setCalories(Double calories) {
		this.mCalories = calories;
	}

	public Double getDistance() {
		return mDistance;
	}

	public void setDistance(Double distance) {
		this.mDistance = distance;
	}

	public Calendar getCalendar() {
		return mCalendar;
	}

	public void setCalendar(Calendar calendar) {
		this.mCalendar = calendar;
	}
}
