/*
 * Holds a fieldId, a length requestedLen and a byte array requestedData.
 */
package com.lge.uhealth.jni;

class UHealthJNIMsrREQ {
    public int fieldId;
    public int requestedLen;
    public byte[] requestedData;

    public UHealthJNIMsrREQ() {
        fieldId = 0;
        requestedLen = 0;
        // requestedData starts null while requestedLen is 0. The length is stored apart from the
        // array.
        requestedData = null;
    }

}
