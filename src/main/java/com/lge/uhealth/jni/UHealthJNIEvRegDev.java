/*
 * Registration event wrapping one UHealthJNIDev, created empty with the event.
 */
package com.lge.uhealth.jni;

class UHealthJNIEvRegDev {
    public UHealthJNIDev dev = new UHealthJNIDev();

    public UHealthJNIEvRegDev() {
    }
}
