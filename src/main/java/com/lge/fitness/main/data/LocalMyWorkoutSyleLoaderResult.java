/*
 * Result holder for a list of MyWorkoutStyleData, stored by reference and null until setArray is
 * called.
 */
package com.lge.fitness.main.data;

import java.util.ArrayList;

public class LocalMyWorkoutSyleLoaderResult extends LoaderResult {

	private ArrayList<MyWorkoutStyleData> mArray;

	public ArrayList<MyWorkoutStyleData> getArray() {
		return mArray;
	}

	public void setArray(ArrayList<MyWorkoutStyleData> array) {
		this.mArray = array;
	}
}
