/*
 * Alert event: time, type and attribute codes, plus message bytes with their length.
 */
package com.lge.uhealth.jni;

class UHealthJNIEvAlert {
    public UHealthJNITime time = new UHealthJNITime();
    public int type = 0;
    public int attr = 0;
    public byte[] message = null;
    public int messageLen = 0;

    public UHealthJNIEvAlert() {
    }
}
