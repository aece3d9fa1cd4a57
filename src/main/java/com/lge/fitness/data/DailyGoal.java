/*
 * Pairs one date string with an int daily goal, with plain setters and getters and no parsing or
 * checks.
 */
package com.lge.fitness.data;

public class DailyGoal {
	//Date, DailyGoal
	private String mDate;
	private int mDailyGoal;

	public void setDate(String date) {
		this.mDate = date;
	}

	public void setDailyGoal(int goal) {
		this.mDailyGoal = goal;
	}
	
	public String getDate() {
		return mDate;
	}
	
	public int getDailyGoal() {
		return mDailyGoal;
	}
	
}
