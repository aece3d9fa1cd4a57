/*
 * Serializable holder for an ordered list of MapData points, filled by adding points or replacing
 * the list, then read by size and index.
 */
package com.lge.fitness.main.map;

import java.io.Serializable;
import java.util.ArrayList;

public class InsertMapData implements Serializable
{

	ArrayList<MapData> aryWorkoutMapData = new ArrayList<MapData>();
	public int getAryWorkoutMapDataSize() {
		return aryWorkoutMapData.size();
	}
	public MapData getAryWorkoutMapData(int index) {
		return aryWorkoutMapData.get(index);
	}
	/**
	 * The given list itself becomes the backing list, with no copy.
	 */
	public void setAryWorkoutMapData(ArrayList ary) {
		 aryWorkoutMapData = ary;
	}
	public void addAryWorkoutMapData(MapData data) {
		 aryWorkoutMapData.add(data);
	}
}
