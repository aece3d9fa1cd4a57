/*
 * Event payload wrapping a single UHealthJNITime object, allocated with the event.
 */
package com.lge.uhealth.jni;

class UHealthJNIEvCfgTime {
    public UHealthJNITime time = new UHealthJNITime();

    public UHealthJNIEvCfgTime() {
    }
}
