/*
 * Holds a byte buffer buf and a separate length len. buf starts null with len 0.
 */
package com.lge.uhealth.jni;

class UHealthJNIPacket {
    public int len;
    public byte[] buf;

    public UHealthJNIPacket() {
        len = 0;
        buf = null;
    }

}
