/*
 * Float conversion factors between distance, speed, length and weight units; a value is converted
 * by multiplying it by the named factor.
 */
package com.lge.fitness.minerva.service.drivers.mercury;

public class WorkoutUtils {

	
    /**
     * Paired factors are reciprocals, so MPH_TO_MPS times MPS_TO_MPH is about 1. 5000 meters times
     * METERS_TO_MILES_FACTOR gives about 3.107 miles.
     */
    public static final float MPH_TO_MPS = 0.44704f;
    public static final float MPS_TO_MPH = 2.2369363f;
    public static final float MILES_TO_FEET_FACTOR = 5280f;
    public static final float METERS_PER_MILE = 1609.344f;
    public static final float METERS_PER_KM= 1000;
    public static final float METERS_TO_FEET_FACTOR = 3.28084f;
    public static final float FEET_TO_CENTIMETERS_FACTOR = 30.48f;
    public static final float CENTIMETERS_TO_FEET_FACTOR = 0.0328084f;
    public static final float KILOGRAMS_TO_POUNDS = 2.2046225f;
    /**
     * Multiplying pounds gives tenths of a kilogram, so 10 pounds gives about 45.36.
     */
    public static final float POUNDS_TO_TENTHS_OF_KILOGRAMS = 4.5359235f;
	public static final float METERS_TO_MILES_FACTOR = 0.0006213712f;
	public static final float METERS_TO_KM_FACTOR = .001f;

}
