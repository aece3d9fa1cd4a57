/*
 * Empty common base for the graph data types, with a no-argument constructor.
 */
package com.lge.fitness.graph.data;

public class GraphDataBase {
	
	public GraphDataBase() {
	}
}
