/*
 * Date-time fields year, mon, day, hour, min and sec, all starting at 0. UHealthJNIMsrDat and
 * UHealthJNIPsn each allocate one.
 */
package com.lge.uhealth.jni;

class UHealthJNITime {
    public int year;
    public int mon;
    public int day;
    public int hour;
    public int min;
    public int sec;

    public UHealthJNITime() {
        year = 0;
        mon = 0;
        day = 0;
        hour = 0;
        min = 0;
        sec = 0;
    }

}
