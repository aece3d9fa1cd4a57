/*
 * Sync event wrapping one UHealthJNIDev, created empty with the event.
 */
package com.lge.uhealth.jni;

class UHealthJNIEvSyncDev {
    public UHealthJNIDev dev = new UHealthJNIDev();

    public UHealthJNIEvSyncDev() {
    }
}
