/*
 * Transport code, protocol code and service name string, all zero or empty initially.
 */
package com.lge.uhealth.jni;

/**
 * Enable Transport Event */
class UHealthJNIEvEnbTrp {
    public int trp = 0;
    public int prot = 0;
    public String svc_name = "";

    public UHealthJNIEvEnbTrp() {
    }
}
