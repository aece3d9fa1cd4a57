/*
 * Mutable holder for daily goal figures: count, calories, distance, steps, goal, percent, and
 * remaining calories and walking minutes. Both constructors go through set, and the no-argument
 * one passes all zeros. Fields are primitives while several getters and setters use boxed Integer
 * or Double, so values are boxed on read and unboxed on write. Passing null to one of those boxed
 * setters throws NullPointerException.
 */
package com.lge.fitness.main.data;

public class DailyGoalGraphData {
	private int mCount;
	private double mCalories;
	private double mDistance;
	private double mStep;
	private int mDailyGoal;
	private int mPercent;
	private double mRemainCal;
	private int mRemainWalkMin;

	public DailyGoalGraphData() {
		set(0, 0, 0, 0, 0, 0, 0, 0);
	}

	public DailyGoalGraphData(int count, double calories, double distance, double step, int dailyGoal, int percent,
			double remainCal, int remainWalkMin) {
		set(count, calories, distance, step, dailyGoal, percent, remainCal, remainWalkMin);
	}

	/**
	 * Replaces all eight values at once; callers must keep the argument order, since adjacent int
	 * and double parameters would accept swapped values silently.
	 */
	public void set(int count, double calories, double distance, double step, int dailyGoal,
			int percent, double remainCal, int remainWalkMin) {
		mCount = count;
		mCalories = calories;
		mDistance = distance;
		mStep = step;
		mDailyGoal = dailyGoal;
		mPercent = percent;
		mRemainCal = remainCal;
		mRemainWalkMin = remainWalkMin;
	}

	public Integer getCount() {
		return mCount;
	}

	public void setCount(Integer count) {
		mCount = count;
	}

	public Double getCalories() {
		return mCalories;
	}

	public void setCalories(Double calories) {
		mCalories = calories;
	}

	public Double getDistance() {
		return mDistance;
	}

	public void setDistance(Double distance) {
		mDistance = distance;
	}

	public Double getStep() {
		return mStep;
	}

	public void setStep(Double step) {
		mStep = step;
	}

	public int getDailyGoal() {
		return mDailyGoal;
	}

	public void setDailyGoal(int dailyGoal) {
		mDailyGoal = dailyGoal;
	}

	public Integer getPercent() {
		return mPercent;
	}

	public void setPercent(Integer percent) {
		mPercent = percent;
	}

	public double getRemainCal() {
		return mRemainCal;
	}

	public void setRemainCal(double remainCal) {
		mRemainCal = remainCal;
	}

	public int getRemainWalkMin() {
		return mRemainWalkMin;
	}

	public void setRemainWalkMin(int remainWalkMin) {
		mRemainWalkMin = remainWalkMin;
	}
}
