/*
 * Same shape as TargetZoneData: a nullable Integer count and a last-checked Calendar, both stored
 * and returned by reference.
 */
package com.lge.fitness.main.data;

import java.util.Calendar;

public class Vo2MaxData {
	private Integer mCount;
	private Calendar mLastCheckedDate;
	
	public Integer getCount() {
		return mCount;
	}
	
	public void setCount(Integer count) {
		this.mCount = count;
	}

    public Calendar getLastCheckedDate() {
        return mLastCheckedDate;
    }

    public void setLastCheckedDate(Calendar lastCheckedDate) {
        this.mLastCheckedDate = lastCheckedDate;
    }
}
