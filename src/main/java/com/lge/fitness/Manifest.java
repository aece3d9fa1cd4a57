/*
 * Holds the app's custom permission name as a constant.
 */
package com.lge.fitness;

public final class Manifest {
	
	public static final class permission {
		public static final String MAPS_RECEIVE = "com.lge.fitness.permission.MAPS_RECEIVE";
	}
}
