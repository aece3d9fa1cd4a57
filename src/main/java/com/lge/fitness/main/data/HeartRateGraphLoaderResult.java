/*
 * Result holder for a list of HeartRateGraphData, stored by reference and null until setList is
 * called.
 */
package com.lge.fitness.main.data;

import java.util.ArrayList;

public class HeartRateGraphLoaderResult extends LoaderResult {

	private ArrayList<HeartRateGraphData> list;

	public ArrayList<HeartRateGraphData> getList() {
		return list;
	}

	public void setList(ArrayList<HeartRateGraphData> list) {
		this.list = list;
	}
}
