/*
 * Holds a single integer num, starting at 0.
 */
package com.lge.uhealth.jni;

class UHealthJNIMsrDatReal {
    public int num;

    public UHealthJNIMsrDatReal() {
        num = 0;
    }

}
