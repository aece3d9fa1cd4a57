/*
 * Static constants shared across the library: boolean switches, a fixed string, and DB_MAX_NUM set
 * to 100.
 */
package com.lge.uhealth.config;

public class UHealthConfig {
    public static final boolean D = true;
    public static final String T = "LGE UHEALTH LIB";
    public static final boolean BT = true;
    public static final boolean BT_ON = false;

    public static final boolean LIFEGRAM = true;
    public static final int DB_MAX_NUM = 100;
}
