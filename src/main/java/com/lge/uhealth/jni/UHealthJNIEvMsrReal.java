/*
 * Holds only an id, left at the int default of zero.
 */
package com.lge.uhealth.jni;

class UHealthJNIEvMsrReal {
    public int id;
}
