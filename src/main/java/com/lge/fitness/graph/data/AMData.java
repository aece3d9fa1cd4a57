/*
 * Holds one record of distance, step count, calories and end time.
 */
package com.lge.fitness.graph.data;

public class AMData {
	public float distance;
	public int step;
	public int calories;
	public String endTime;
	
	public AMData() {
		distance = 0f;
		step = 0;
		calories = 0;
		endTime = null;
	}
	
}
