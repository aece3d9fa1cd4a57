package com.lge.uhealth.jni;

/**
 * Values for the type field of UHealthJNIEvAlert and UHealthJNIEvAlertRes. NONE is 0, the default
 * of those fields, so an event whose type was never set reads as no alert.
 */
class UHealthJNIAlertType {
    public static final int ALERT_TYPE_NONE = 0;                    /**< none */
    public static final int ALERT_TYPE_FU = 1;                      /**< fu */
    public static final int ALERT_TYPE_WORKOUT = 2;                 /**< workout */
    public static final int ALERT_TYPE_LINK = 3;                    /**< link */
    public static final int ALERT_TYPE_MUSIC_PLAY = 4;              /**< music play */
    public static final int ALERT_TYPE_ACTIVE_FEEDBACK = 5;         /**< active feedback */
    public static final int ALERT_TYPE_UPDATE_PROFILE = 6;          /**< update profile */
    public static final int ALERT_TYPE_CLEAR_USER_PROFILE = 7;      /**< clear user profile */
    public static final int ALERT_TYPE_MANUAL_DATA_SYNC = 8;        /**< manual data sync */
}
