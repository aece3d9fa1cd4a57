/*
 * Integer state codes 0 to 13. The first three are NONE, INITIALIZED and ENABLED.
 */
package com.lge.uhealth.jni;

class UHealthJNStateType {
    public static final int UH_STATE_NONE               = 0;
    public static final int UH_STATE_INITIALIZED        = 1;
    public static final int UH_STATE_ENABLED            = 2;
    /**
     * Codes 3 through 13 each name an operation in progress with an -ING name. Since they are
     * plain ints, a new state needs a number not already used.
     */
    public static final int UH_STATE_ENABLING_TRP       = 3;
    public static final int UH_STATE_DISABLING_TRP      = 4;
    public static final int UH_STATE_DISCOVERING_DEV    = 5;
    public static final int UH_STATE_STOPPING_DISCOVER  = 6;
    public static final int UH_STATE_REGISTERING_DEV    = 7;
    public static final int UH_STATE_CLEARING_DATA      = 8;
    public static final int UH_STATE_CONFIGURING_TIME   = 9;
    public static final int UH_STATE_CONFIGURING_SYNC   = 10;
    public static final int UH_STATE_CONFIGURING_PSN    = 11;
    public static final int UH_STATE_MEASURING          = 12;
    public static final int UH_STATE_READING_MSR        = 13;
}
