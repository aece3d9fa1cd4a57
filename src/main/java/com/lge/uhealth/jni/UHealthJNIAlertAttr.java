/*
 * Integer codes 0 to 7 naming the phase of an alert: none, start, complete, request, report,
 * control, pause and resume.
 */
package com.lge.uhealth.jni;

class UHealthJNIAlertAttr {
    public static final int ALERT_ATTR_NONE = 0;        /**< none */
    public static final int ALERT_ATTR_START = 1;       /**< start */
    public static final int ALERT_ATTR_COMPLETE = 2;    /**< complete */
    public static final int ALERT_ATTR_REQUEST = 3;     /**< request */
    public static final int ALERT_ATTR_REPORT = 4;      /**< report */
    public static final int ALERT_ATTR_CONTROL = 5;     /**< control */
    public static final int ALERT_ATTR_PAUSE = 6;       /**< pause */
    public static final int ALERT_ATTR_RESUME = 7;      /**< resume */
}
