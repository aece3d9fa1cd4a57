/*
 * Device kind codes, kept in bits 16 to 19, plus a display-name table and a default address
 * string.
 */
package com.lge.fitness.minerva.service.type;

import com.lge.ble.bluetooth.BleSdkUtils;

public interface DevDeviceType {

    public static final String DEV_DEFAULT_ADDR                             = "0001";

    public static final int  DEV_DEVICE_BAND				                = 0x00010000;
    public static final int  DEV_DEVICE_MERCURY                             = 0x00020000;
    public static final int  DEV_DEVICE_POLAR				                = 0x00030000;
    public static final int  DEV_DEVICE_ZEPHYR		                        = 0x00040000;
    public static final int  DEV_DEVICE_COMMON				                = 0x00090000;

    public static final  int DEV_DEVICE_ALREADY_CONNECTED                   = 0x00050000;
    
    /**
     * Names sit at indices 0 to 4. BAND to ZEPHYR carry 1 to 4 in the fifth hex digit, matching
     * indices 1 to 4. COMMON (9) and ALREADY_CONNECTED (5) have no entry, so indexing by them
     * throws. The band name comes from a single BleSdkUtils call at interface initialization.
     */
    public static final String[] DEV_NAME = new String[] {"none", BleSdkUtils.getBandDevName(), "Mercury", "Polar", "HXM"};
}
