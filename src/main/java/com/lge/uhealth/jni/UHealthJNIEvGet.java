/*
 * Get event fields: result code, data type and field id, all zero initially.
 */
package com.lge.uhealth.jni;

class UHealthJNIEvGet {
    public int res = 0;
    public int dataType = 0;
    public int fieldId = 0;

    public UHealthJNIEvGet() {
    }
}
