/*
 * Integer codes that identify each event type. Zero means none, 1 to 18 cover application setup,
 * measurement and battery notices, and 22 to 34 cover packet and user events. The values are plain
 * constants, so each must stay distinct for events to be told apart.
 */
package com.lge.uhealth.jni;

class UHealthJNIEvType {

    public static final int UH_EV_NONE = 0;

    /**Application events*/
    public static final int UH_EV_INITIALIZE = 1;
    public static final int UH_EV_ENABLE_TRP = 2;
    public static final int UH_EV_DISABLE_TRP = 3;
    public static final int UH_EV_DISCOVER_DEV = 4;
    public static final int UH_EV_DISCOVER_DEV_STOP = 5;
    public static final int UH_EV_REGISTER_DEV = 6;
    public static final int UH_EV_CONNECT_DEV = 7;
    public static final int UH_EV_DISCONNECT_DEV = 8;
    public static final int UH_EV_CLEAR_DATA = 9;
    public static final int UH_EV_CONFIGURE_TIME = 10;
    public static final int UH_EV_CONFIGURE_SYNC = 11;
    public static final int UH_EV_CONFIGURE_PSN = 12;

    /**Measurement events*/
    public static final int UH_EV_MEASURE_LATEST = 13;
    public static final int UH_EV_MEASURE_ACCUM = 14;
    public static final int UH_EV_MEASURE_ACCUM_LAST = 15;
    /**
     * Real-time measurement is bracketed by a start code, 16, and an end code, 17.
     */
    public static final int UH_EV_MEASURE_REAL_START = 16;
    public static final int UH_EV_MEASURE_REAL_END = 17;

    /**Notify events*/
    public static final int UH_EV_BATTERY = 18;

    /**other events are managed internally*/

    /** Packet operation event
     * It refers to the sending event to Agent Usually it contains packet with type_PKT*/
    public static final int UH_EV_READ_MSR = 22;
    public static final int UH_EV_UNREGISTER = 23;

    /** User event */
    public static final int UH_EV_DEV_LIST = 24;
    /**
     * Alert, get and upgrade codes sit next to their _RES replies (25/26, 27/28, 30/31).
     */
    public static final int UH_EV_ALERT = 25;
    public static final int UH_EV_ALERT_RES = 26;
    public static final int UH_EV_GET = 27;
    public static final int UH_EV_GET_RES = 28;
    public static final int UH_EV_AUTH = 29;
    public static final int UH_EV_UPGRADE_REQ = 30;
    public static final int UH_EV_UPGRADE_RES = 31;
    public static final int UH_EV_PUT_RES = 32;
    /**
     * The sync device code 33 is followed directly by its stop code, 34.
     */
    public static final int UH_EV_SYNC_DEV = 33;
    public static final int UH_EV_SYNC_DEV_STOP = 34;

}
