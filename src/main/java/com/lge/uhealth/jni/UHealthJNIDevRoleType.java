package com.lge.uhealth.jni;

/**
 * Values for the role field of UHealthJNIDev, which defaults to NONE.
 */
class UHealthJNIDevRoleType {
    public static final int UH_DEV_ROLE_NONE = 0;           /**< role none */
    public static final int UH_DEV_ROLE_MGR = 1;            /**< manager role */
    public static final int UH_DEV_ROLE_AGT = 2;            /**< agent role */
}
