/*
 * Result holder carrying one HRMGraphData, which is null until setData is called.
 */
package com.lge.fitness.main.data;

public class HRMGraphLoaderResult extends LoaderResult {
	public HRMGraphData getData() {
		return mData;
	}

	public void setData(HRMGraphData data) {
		mData = data;
	}

	private HRMGraphData mData;
}
