/*
 * Result holder for a list of WeeklyDayAvgData plus an integer move value. The list starts null
 * and the move value starts at 0 until they are set.
 */
package com.lge.fitness.main.data;

import com.lge.fitness.main.activity.WeeklyDayAvgData;

import java.util.ArrayList;

public class Last6MonthGraphLoaderResult extends LoaderResult {
	private ArrayList<WeeklyDayAvgData> list;
	private int mMove;
	
	public int getMove() {
		return mMove;
	}

	public void setMove(int move) {
		mMove = move;
	}
	
	public ArrayList<WeeklyDayAvgData> getList()
	{
		return list;
	}
	
	public void setList(ArrayList<WeeklyDayAvgData> list)
	{
		this.list = list;
	}
}
