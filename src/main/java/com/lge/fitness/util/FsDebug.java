/*
 * Named on/off switches for development features.
 */
package com.lge.fitness.util;

/**
 * Turn on / off debug feature some part of code, must enables only development code
 */
public enum FsDebug {

	DEV_ACTIVITY_TAB(true),

	DEV_HEART_RATE_TAB(true),

	DEV_REGISTERED_DEVICE_BAND(true),

	DEV_REGISTERED_DEVICE_HRM(true),

	DEV_HEARTRATE_MEASURE_WITH_RANDOM(true),

	DEV_CONECT_SERVER(true, true),

	DEV_USER_SHARED_PREFERENCE(false),

	DEV_CES_CONECT_SERVER(false, false),

	DEV_GPS_DATA_SERVER_UPLOAD(false, false);

	private boolean mEnabled;

	private boolean mReleased;

	private static final boolean RELEASE_MODE = true;

	private FsDebug(boolean enabled) {
		mEnabled = enabled;
	}

	private FsDebug(boolean enabled, boolean released) {
		mEnabled = enabled;
		mReleased = released;
	}

	/**
	 * Returns the second constructor argument, so entries built with one argument report false;
	 * only DEV_CONECT_SERVER reports true.
	 */
	public boolean isEnabled() {
		return mReleased;
	}

}
