/*
 * Holds a count and a last-checked date, both null until set; the setters keep the given objects
 * without copying.
 */
package com.lge.fitness.main.data;

import java.util.Calendar;

public class TargetZoneData {
	private Integer mCount;
	private Calendar mLastCheckedDate;
	
	public Integer getCount() {
		return mCount;
	}
	
	public Calendar getLastCheckedDate() {
		return mLastCheckedDate;
	}
	
	public void setLastCheckedDate(Calendar date) {
		this.mLastCheckedDate = date;
	}
	
	public void setCount(Integer count) {
		this.mCount = count;
	}
}
