/*
 * Alert reply holding a result code with the alert's type and attribute.
 */
package com.lge.uhealth.jni;

class UHealthJNIEvAlertRes {
    public int res = 0;
    public int type = 0;
    public int attr = 0;

    public UHealthJNIEvAlertRes() {
    }
}
