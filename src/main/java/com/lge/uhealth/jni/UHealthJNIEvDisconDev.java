/*
 * Same fields as the connection event: id, chl, and name, address and uuid strings.
 */
package com.lge.uhealth.jni;

/**
 * Disconnected Device information event */
class UHealthJNIEvDisconDev {
    public int id = 0;
    public int chl = 0;
    public String name = "";
    public String addr = "";
    public String uuid = "";

    public UHealthJNIEvDisconDev() {
    }
}
