/*
 * Result holder for a list of HourlyWorkoutData, stored by reference and null until setList is
 * called.
 */
package com.lge.fitness.main.data;

import com.lge.fitness.main.home.HourlyWorkoutData;

import java.util.ArrayList;

public class HomeTimeGraphLoaderResult extends LoaderResult {

	private ArrayList<HourlyWorkoutData> list;

	public ArrayList<HourlyWorkoutData> getList()
	{
		return list;
	}
	
	public void setList(ArrayList<HourlyWorkoutData> list)
	{
		this.list = list;
	}
}
