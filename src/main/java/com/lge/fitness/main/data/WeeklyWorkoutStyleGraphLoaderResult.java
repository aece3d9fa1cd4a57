/*
 * Extends LoaderResult with one list of MyWorkoutStyleData, stored and returned by reference and
 * null until setList is called.
 */
package com.lge.fitness.main.data;

import java.util.ArrayList;

public class WeeklyWorkoutStyleGraphLoaderResult extends LoaderResult {
	private ArrayList<MyWorkoutStyleData> mList; 
	
	public ArrayList<MyWorkoutStyleData> getList() {
    	return mList;
    }
	
	public void setList(ArrayList<MyWorkoutStyleData> list) {
		this.mList = list;
	}
}
