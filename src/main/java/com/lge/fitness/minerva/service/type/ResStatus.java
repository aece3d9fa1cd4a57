/*
 * Integer response statuses in two ranges: framework codes 101 to 118, just above RES_COMMON_BASE,
 * and band codes 1000 to 1028, from RES_BAND_BASE. Alongside them sit timeout values and a name
 * table for the lower band codes; BAND_RES_NAME ties back to the band range through the index code
 * minus RES_BAND_BASE.
 */
package com.lge.fitness.minerva.service.type;

public interface ResStatus {
    
    /**
     * -1 lies outside both status ranges, so it cannot collide with a real status.
     */
    public static final int INVALID = -1;
    
    //framework Response List    
    public static final int RES_SUCCESS = 0x0065;
    public static final int RES_FAIL = 0x0066;
    public static final int RES_RESPONSE_TIMEOUT = 0x0067;   
    public static final int RES_DB_INSERT_FAIL = 0x0068;
    public static final int RES_DEVICE_NOT_SUPPORT = 0x0069;
    public static final int RES_DEVICE_NOT_EXISTED = 0x006A;
    public static final int RES_DEVICE_ALREADY_EXISTED = 0x006B;
    public static final int RES_DEVICE_DATA_FAIL = 0x006C;
    public static final int RES_DEV_DISCONNECT = 0x006E;
    public static final int RES_DEV_DISCOVERING = 0x006F;
    public static final int RES_DEV_NO_SEARCH = 0x0070;
    public static final int RES_DEV_NEED_FIRMWARE = 0x0071;
    public static final int RES_DEV_BT_OFF = 0x0072;
    public static final int RES_DEV_WRONG_ID = 0x0073;
    public static final int RES_DEV_LOW_BATTERY1 = 0x0074;
    public static final int RES_DEV_LOW_BATTERY2 = 0x0075;
    public static final int RES_DEV_NOT_CONNECTED = 0x0076;
    /**
     * 0x6D fills the gap between 0x6C and 0x6E, so the framework codes run from 0x65 to 0x76
     * without holes.
     */
    public static final int RES_DEV_NO_WAIT = 0x006D;
    
    /**
     * 100, one below RES_SUCCESS; the framework codes are literals, not offsets from it, so
     * changing it moves none of them.
     */
    public static final int RES_COMMON_BASE = 0x0064;
    
    
    /**
     * Each value is 20 times the seconds in its name: 4 × 20 = 80 for RES_4S_TIME_OUT and 600 × 20
     * = 12000 for RES_10M_TIME_OUT, so 40 here means two seconds on that scale.
     */
    public static final int RES_DEFAULT_TIME_OUT = 40;
    public static final int RES_4S_TIME_OUT = 80;
    public static final int RES_6S_TIME_OUT = 120;
    public static final int RES_10S_TIME_OUT = 200;
    public static final int RES_12S_TIME_OUT = 240;
    public static final int RES_15S_TIME_OUT = 300;
    public static final int RES_20S_TIME_OUT = 400;
    public static final int RES_30S_TIME_OUT = 600;
    public static final int RES_40S_TIME_OUT = 800;
    public static final int RES_60S_TIME_OUT = 1200;
    public static final int RES_10M_TIME_OUT = 12000;
    public static final int RES_60M_TIME_OUT = 72000;
    
    /**
     * 1000; band codes are this base plus offsets 0 to 28.
     */
    public final static int RES_BAND_BASE = 0x03E8;
    public final static int RES_BAND_SUCCESS = RES_BAND_BASE;
    public final static int RES_BAND_PENDING = RES_BAND_BASE + 1;
    public final static int RES_BAND_FAIL  = RES_BAND_BASE + 2;
    public final static int RES_BAND_UNENABLED = RES_BAND_BASE + 3;
    public final static int RES_BAND_UNSUPPORT = RES_BAND_BASE + 4;
    public final static int RES_BAND_UNKNOWN = RES_BAND_BASE + 5;
    public final static int RES_BAND_UNKNOWN_DATA = RES_BAND_BASE + 6;
    public final static int RES_BAND_NO_RESOURCE = RES_BAND_BASE + 7;
    public final static int RES_BAND_NO_DATA = RES_BAND_BASE + 8;
    public final static int RES_BAND_INVALID_PARAM = RES_BAND_BASE + 9;
    public final static int RES_BAND_INVALID_STATE = RES_BAND_BASE + 10;
    public final static int RES_BAND_INTERNAL_ERR = RES_BAND_BASE + 11;
    public final static int RES_BAND_TIMEOUT = RES_BAND_BASE + 12;
    public final static int RES_BAND_REMOTE_ERR = RES_BAND_BASE + 13;
    public final static int RES_BAND_REMOTE_DATA_ERR = RES_BAND_BASE + 14;
    public final static int RES_BAND_REMOTE_UNSUPPORT = RES_BAND_BASE + 15;
    
    /* pairing error */
    public final static int RES_BAND_PAIR_ERR = RES_BAND_BASE + 16;
    
    /* sync error */
    public final static int RES_BAND_UNSYNCED = RES_BAND_BASE + 17;
    public final static int RES_BAND_FAIL_STATE_ALERTING = RES_BAND_BASE + 18;
    public final static int RES_BAND_FAIL_STATE_GETTING = RES_BAND_BASE + 19;
    public final static int RES_BAND_FAIL_STATE_PUTTING = RES_BAND_BASE + 20;
    public final static int RES_BAND_FAIL_STATE_UPDATING = RES_BAND_BASE + 21;
    public final static int RES_BAND_FAIL_STATE_MANUAL_DATA_SYNC = RES_BAND_BASE + 22;
    
    public final static int RES_BAND_SUCCESS_START_BT = RES_BAND_BASE + 23;
    public final static int RES_BAND_SYNCING = RES_BAND_BASE + 24;
    public final static int RES_BAND_DISCOVER_FAIL = RES_BAND_BASE + 25;
        
    /**
     * Offset 28 is declared before 26 and 27; only the values matter, and they run without gaps up
     * to 1028.
     */
    public final static int RES_BAND_BT_TIMEOUT = RES_BAND_BASE + 28; 
    public final static int RES_BAND_NEED_DOWNLOAD = RES_BAND_BASE + 26;
    public final static int RES_BAND_LINK_LOSS = RES_BAND_BASE + 27;

    
    /**
     * Indexed by band code minus RES_BAND_BASE: the 23 entries cover offsets 0 to 22, so
     * RES_BAND_TIMEOUT, 1012, maps to index 12, "TIMEOUT". Codes from RES_BAND_SUCCESS_START_BT
     * (1023) on have no entry and would throw ArrayIndexOutOfBoundsException, so check the range
     * before indexing.
     */
    public static final String[] BAND_RES_NAME = new String[]{
        "RES_SUCCESS", "RES_PENDING", "RES_FAIL",
        "UNENABLED",
        "UNSUPPORT",
        "UNKNOWN ",
        "UNKNOWN_DATA",
        "NO_RESOURCE",
        "NO_DATA",
        "INVALID_PARAM",
        "INVALID_STATE",
        "INTERNAL_ERR",
        "TIMEOUT",
        "REMOTE_ERR",
        "REMOTE_DATA_ERR",
        "REMOTE_UNSUPPORT",    
        "RES_PAIR_ERR",
        "RES_UNSYNCED",
        "RES_FAIL_STATE_ALERTING",
        "RES_FAIL_STATE_GETTING",
        "RES_FAIL_STATE_PUTTING",
        "RES_FAIL_STATE_UPDATING",
        "RES_FAIL_STATE_MANUAL_DATA_SYNC",
    };
}
