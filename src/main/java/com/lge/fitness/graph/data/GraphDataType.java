/*
 * Integer codes for a graph's period (day, week or month), with -1 as INVALID.
 */
package com.lge.fitness.graph.data;

final public class GraphDataType {
	
	public static final int INVALID = -1;
	
	//
	// Graph Data Type
	//
	public static final int GRAPH_DATA_DAY = 1;
	public static final int GRAPH_DATA_WEEK = 2;
	public static final int GRAPH_DATA_MONTH = 3;
	
}
