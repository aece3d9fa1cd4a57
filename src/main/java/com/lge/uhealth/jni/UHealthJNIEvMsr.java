/*
 * Measurement event: an id plus a UHealthJNIMsr object created with the event.
 */
package com.lge.uhealth.jni;

class UHealthJNIEvMsr {
    public int id = 0;
    public UHealthJNIMsr msr = new UHealthJNIMsr();

    public UHealthJNIEvMsr() {
    }
}
