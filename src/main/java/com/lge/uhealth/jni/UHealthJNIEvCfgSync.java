/*
 * Event payload carrying one sync setting as an int, zero by default.
 */
package com.lge.uhealth.jni;

class UHealthJNIEvCfgSync {
    public int sync = 0;

    public UHealthJNIEvCfgSync() {
    }
}
