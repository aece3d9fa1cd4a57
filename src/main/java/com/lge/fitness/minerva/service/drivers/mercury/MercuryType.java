/*
 * Shared constants for the earphone driver: connection modes, an in-ear extra key, timing values
 * in milliseconds and the device name.
 */
package com.lge.fitness.minerva.service.drivers.mercury;

public interface MercuryType {
    public static final String EXTRA_IN_EAR = "inEar";

    /**
     * Mode values run from 0 for none to 3 for earphone with heart rate.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_EARPHONE_ONLY = 1;
    public static final int MODE_EARPHONE_BAND = 2;
	public static final int MODE_EARPHONE_HEART_RATE = 3;
	
	public static final int CONNECT_DELAY_TIME = 1000;
	public static final long HEALTHSET_WORKOUT_POLLING_INTERVAL = 2 * 1000;   //2초마다 
	public static final long HEALTHSET_HEART_POLLING_INTERVAL = 1 * 1000;   //1초마다 
	public static final long HEALTHSET_IDLE_FREQUENCY = 5 * 1000;   //5초마다 
	
	public static final String DEV_NAME = "LG Heart Rate Earphones";
}
