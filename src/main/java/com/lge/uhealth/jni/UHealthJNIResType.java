/*
 * Integer result codes 0 to 15, where 0 means success.
 */
package com.lge.uhealth.jni;

class UHealthJNIResType {
    public static final int UH_RES_SUCCESS              = 0;
    /**
     * PENDING and INPROCESS, codes 1 and 2, sit between success and the codes from 3 upward.
     */
    public static final int UH_RES_PENDING              = 1;
    public static final int UH_RES_INPROCESS            = 2;
    public static final int UH_RES_UNENABLED            = 3;
    public static final int UH_RES_UNSUPPORT            = 4;
    public static final int UH_RES_UNKNOWN              = 5;
    public static final int UH_RES_UNKNOWN_DATA         = 6;
    public static final int UH_RES_NO_RESOURCE          = 7;
    public static final int UH_RES_NO_DATA              = 8;
    public static final int UH_RES_INVALID_PARAM        = 9;
    public static final int UH_RES_INVALID_STATE        = 10;
    /**
     * Codes 11 and 12 are INTERNAL_ERR and TIMEOUT.
     */
    public static final int UH_RES_INTERNAL_ERR         = 11;
    public static final int UH_RES_TIMEOUT              = 12;
    /**
     * Codes 13 to 15 carry the REMOTE prefix, covering an error, a data error and an unsupported
     * case.
     */
    public static final int UH_RES_REMOTE_ERR           = 13;
    public static final int UH_RES_REMOTE_DATA_ERR      = 14;
    public static final int UH_RES_REMOTE_UNSUPPORT     = 15;
}
