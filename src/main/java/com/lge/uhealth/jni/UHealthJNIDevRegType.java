/*
 * Integer registration modes 0 to 4: none, client or server, and each of those two with
 * authentication.
 */
package com.lge.uhealth.jni;

class UHealthJNIDevRegType {
    public static final int UH_DEV_REG_NONE = 0;            /**< none */
    public static final int UH_DEV_REG_CLIENT = 1;          /**< client */
    public static final int UH_DEV_REG_SERVER = 2;          /**< server */
    public static final int UH_DEV_REG_CLIENT_AUTH = 3;     /**< client auth. */
    public static final int UH_DEV_REG_SERVER_AUTH = 4;     /**< server auth. */
}
