/*
 * Adds an int move value and a list of MonthlyDayAvgData to LoaderResult; the setters keep the
 * given references as they are, and getList returns null until setList is called.
 */
package com.lge.fitness.main.data;

import com.lge.fitness.main.activity.MonthlyDayAvgData;

import java.util.ArrayList;

public class OverallGraphLoaderResult extends LoaderResult {
	private int mMove;
	private ArrayList<MonthlyDayAvgData> list;
	
	public int getMove() {
        return mMove;
    }
	
	public void setMove(int move) {
	    this.mMove = move;
	}
	
	public ArrayList<MonthlyDayAvgData> getList() {
	    return list;
	}

	public void setList(ArrayList<MonthlyDayAvgData> list) {
	    this.list = list;
	}
}
