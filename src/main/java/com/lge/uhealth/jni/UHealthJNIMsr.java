/*
 * Holds an integer num and an array dat of measurement records.
 */
package com.lge.uhealth.jni;

class UHealthJNIMsr {
    public int                  num;
    public UHealthJNIMsrDat[]   dat;

    public UHealthJNIMsr(){
        num = 0;
        // dat starts null rather than empty while num is 0. Nothing here keeps num equal to
        // dat.length.
        dat = null;
    }

}
