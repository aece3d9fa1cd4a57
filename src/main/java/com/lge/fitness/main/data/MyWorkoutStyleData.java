/*
 * Pairs a Calendar with a list of integers; both are stored and returned by reference through
 * plain accessors, with no copying or validation, and a list of these objects is carried by
 * WeeklyWorkoutStyleGraphLoaderResult.
 */
package com.lge.fitness.main.data;

import java.util.ArrayList;
import java.util.Calendar;

public class MyWorkoutStyleData {
	private Calendar mCalendar;
	private ArrayList<Integer> mAvgHRZone;
	
	public Calendar getCalendar() {
		return mCalendar;
	}
	
	public void setCalendar(Calendar calendar) {
		this.mCalendar = calendar;
	}
	
	public ArrayList<Integer> getAvgHRZone() {
		return mAvgHRZone;
	}
	
	public void setAvgHRZone(ArrayList<Integer> list) {
		this.mAvgHRZone = list;
	}
}
