package com.lge.uhealth.jni;

class UHealthJNIEvReqUpgrade {
    public int devType = 0;      /**< Device spec type */
    public int firmType = 0;     /**< Firmware type to upgrade */
    public int firmVers = 0;     /**< Firmware version */
    public int pageNum = 0;      /**< # of Firmware pages */
    public int reqDatType = 0;   /**< Firmware upgrade type: Latest page null(0), all page null(1), or nothing null(2). */

    public UHealthJNIEvReqUpgrade() {
    }
}
