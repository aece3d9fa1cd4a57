/*
 * Result holder for one LifeActivityGraphData, which is null until setData is called.
 */
package com.lge.fitness.main.data;

public class LifeActivityGraphLoaderResult extends LoaderResult {

	private LifeActivityGraphData graphData;

	public LifeActivityGraphData getData() {
		return graphData;
	}

	public void setData(LifeActivityGraphData goalData) {
		this.graphData = goalData;
	}
}
