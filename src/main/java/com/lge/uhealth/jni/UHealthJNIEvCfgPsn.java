/*
 * Event payload wrapping a single UHealthJNIPsn object, created along with the event.
 */
package com.lge.uhealth.jni;

class UHealthJNIEvCfgPsn {
    public UHealthJNIPsn psn = new UHealthJNIPsn();

    public UHealthJNIEvCfgPsn() {
    }
}
