/*
 * Device connection event with id, chl and empty name, addr and uuid strings.
 */
package com.lge.uhealth.jni;

class UHealthJNIEvConDev {
    public int id = 0;
    public int chl = 0;
    public String name = "";
    public String addr = "";
    public String uuid = "";

    public UHealthJNIEvConDev() {
    }
}
