/*
 * Result holder for a list of DailyGoalData plus an integer move value. The list starts null and
 * the move value starts at 0 until they are set.
 */
package com.lge.fitness.main.data;

import com.lge.fitness.main.home.DailyGoalData;

import java.util.ArrayList;

public class HomeThisWeekGraphLoaderResult extends LoaderResult{
	private ArrayList<DailyGoalData> list;
	private int mMove;
	
	public int getMove() {
		return mMove;
	}

	public void setMove(int move) {
		mMove = move;
	}
	
	public ArrayList<DailyGoalData> getList()
	{
		return list;
	}
	
	public void setList(ArrayList<DailyGoalData> list)
	{
		this.list = list;
	}
}
