/*
 * One discovered device per event: transport, name, address, uuid and spec code.
 */
package com.lge.uhealth.jni;

/**
 * Discovered Device event */
class UHealthJNIEvDiscDev {
    public int trp = 0;
    public String name = "";
    public String addr = "";
    public String uuid = "";
    public int spec = 0;

    public UHealthJNIEvDiscDev() {
    }
}
