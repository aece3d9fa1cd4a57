/*
 * Name, address and uuid as byte arrays with separate lengths; the arrays start null.
 */
package com.lge.uhealth.jni;

class UHealthJNIDevAddr {
    public byte[] name = null;
    public byte[] addr = null;
    public byte[] uuid = null;

    public int name_len = 0;
    public int addr_len = 0;
    public int uuid_len = 0;

    public UHealthJNIDevAddr() {
    }
}
