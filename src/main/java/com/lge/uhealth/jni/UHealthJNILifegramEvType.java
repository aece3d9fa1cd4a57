/*
 * Consecutive integer codes 0 to 4 for connect, disconnect, receive and send events, with 0 as
 * none.
 */
package com.lge.uhealth.jni;

class UHealthJNILifegramEvType {
    public static final int LIFEGRAM_EV_NONE                  = 0;
    public static final int LIFEGRAM_EV_CONNECT               = 1;
    public static final int LIFEGRAM_EV_DISCONNECT            = 2;
    public static final int LIFEGRAM_EV_RECV                  = 3;
    public static final int LIFEGRAM_EV_SEND                  = 4;
}
