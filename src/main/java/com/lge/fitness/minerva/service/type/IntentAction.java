/*
 * String constants used to match intents. Most are actions: Android framework actions written out
 * as literals, plus custom actions for device readings, workout control and FITNESSBAND request,
 * response and event messages. The MMS entries also include a permission name and a MIME type.
 * Intent actions match by whole-string equality, so a sender and a receiver line up only if both
 * use the exact same value. Take the value from these constants rather than retyping it. The class
 * holds no state or logic, only public static final Strings.
 */
package com.lge.fitness.minerva.service.type;

/**
 * @see Intent action class<br>
 * Framework or new intents(for device) are defined in this class.
 */
public final class IntentAction {
	
	/** android call state intent action */
	public static final String		PHONE_STATE 			= "android.intent.action.PHONE_STATE";
	
	/** android boot complete intent action */
	public static final String		ACTION_BOOT_COMPLETE	= "android.intent.action.BOOT_COMPLETED";
	
	/** android sms_received intent action */
	public static final String		SMS_RECEIVED			= "android.provider.Telephony.SMS_RECEIVED";
	
	/** android mms_received_wap intent action */
	public static final String 	    MMS_RECEIVED_WAP        = "android.provider.Telephony.WAP_PUSH_RECEIVED";
	
	/** android wap push broadcast permission */
	public static final String 		MMS_BROADCAST_WAP_PUSH	= "android.permission.BROADCAST_WAP_PUSH";
	
	/** android mms mime type */
	public static final String 	    MMS_RECEIVED_TYPE		= "application/vnd.wap.mms-message";
	
	/** android mms_receiver intent action */
	public static final String 	    MMS_RECEIVED    		= "android.provider.Telephony.MMS_RECEIVED";
	
	/** android BT enabled intent action */
	public static final String 	    ACTION_STATE_CHANGED    = "android.bluetooth.adapter.action.STATE_CHANGED";
    
    /** Register BT discover action */
    public static final String      ACTION_FOUND            = "android.bluetooth.device.action.FOUND";
    
    /** BT pairing request action */
    public static final String      ACTION_PAIRING_REQUEST  = "android.bluetooth.device.action.PAIRING_REQUEST";
	
	/** BT discover finished */
    public static final String      ACTION_DISCOVERY_FINISHED 	= "android.bluetooth.adapter.action.DISCOVERY_FINISHED";
    
    /** EV-DO start receive location data */
    public static final String      ACTION_REQUEST_LOCATION_UPDATES = "android.intent.action.request.location.updates";
    
    /** EV-DO stop receive location data */
    public static final String      ACTION_REMOVE_LOCATION_UPDATES 	= "android.intent.action.remove.location.updates";    
    
    /** Main stop receive location data */
    public static final String      ACTION_MAIN_REMOVE_LOCATION_UPDATES 	= "android.intent.action.main.remove.location.updates";
	
    /**
     * Equals the value of the Android BluetoothAdapter scan-mode broadcast, so a filter holding it
     * receives the framework's scan mode changes.
     */
    public static final String	    ACTION_SCAN_MODE_CHANGED					= "android.bluetooth.adapter.action.SCAN_MODE_CHANGED";
    
    /**
     * From here, many custom actions reuse the android.intent.action prefix, but the Android
     * framework does not define them.
     */
    public static final String      ACTION_DEV_BAND_GET      = "android.intent.action.BAND_GET";
    
    /**
     * The value ends with a space after CALORIE. A sender or filter that retypes the text without
     * the space will not match, so refer to the constant.
     */
    public static final String      ACTION_DEV_BAND_CALORIE  = "android.intent.action.BAND_CALORIE ";
    
    public static final String      ACTION_DEV_BAND_SPEED    = "android.intent.action.BAND_SPEED";
	
	public static final String      ACTION_DEV_BAND_DISTANCE = "android.intent.action.BAND_DISTANCE";
    
    public static final String      ACTION_DEV_BAND_PACE     = "android.intent.action.BAND_PACE";
    
    public static final String      ACTION_DEV_CALLBACK_DATA     = "android.intent.action.DEV_CALLBACK_DATA";
    
    public static final String      ACTION_DEV_ONE_HEARTRATE     = "android.intent.action.DEV_ONE_HEARTRATE";
    
    /**
     * Heart-rate actions are split by source (Polar, Wahoo, Zephyr, headset, plus the
     * one-heartrate action above). A receiver that wants several sources must add each action to
     * its IntentFilter.
     */
    public static final String      ACTION_DEV_POLAR_HEARTRATE     = "android.intent.action.DEV_POLAR_HEARTRATE";
    public static final String      ACTION_DEV_WAHOO_HEARTRATE     = "android.intent.action.DEV_WAHOO_HEARTRATE";
    
    public static final String      ACTION_DEV_ZEPHYR_HEARTRATE     = "android.intent.action.DEV_ZEPHYR_HEARTRATE";
    
    public static final String      ACTION_DEV_HEADSET_HEARTRATE     = "android.intent.action.DEV_HEADSET_HEARTRATE";
	
	/**
	 * VALUE1 and VALUE2 differ only in the last character, yet they are distinct actions and need
	 * separate filter entries.
	 */
	public static final String      ACTION_DEV_TWO_VALUE1     = "android.intent.action.DEV_TWO_VALUE1";
	public static final String      ACTION_DEV_TWO_VALUE2     = "android.intent.action.DEV_TWO_VALUE2";
	
	/**
	 * Response actions share the FITNESSBAND.RES_ prefix; the event actions further down use
	 * FITNESSBAND.EV_.
	 */
	public static final String      ACTION_UHCP_RES_INIT     			= "com.lge.uhealth.FITNESSBAND.RES_INIT";
	public static final String      ACTION_UHCP_RES_DEINIT     			= "com.lge.uhealth.FITNESSBAND.RES_DEINIT";
	public static final String      ACTION_UHCP_RES_DISCOVER_DEV        = "com.lge.uhealth.FITNESSBAND.RES_DISCOVER_DEV";
	public static final String      ACTION_UHCP_RES_DISCOVER_DEV_STOP   = "com.lge.uhealth.FITNESSBAND.RES_DISCOVER_DEV_STOP";
	public static final String      ACTION_UHCP_RES_REGISTER_DEV        = "com.lge.uhealth.FITNESSBAND.RES_REGISTER_DEV";
	public static final String      ACTION_UHCP_RES_UNREGISTER_DEV      = "com.lge.uhealth.FITNESSBAND.RES_UNREGISTER_DEV";
	/**
	 * Same string as ACTION_UHCP_REQ_RES_GET_MEASURE_ACCUM below, so one intent with this action
	 * reaches receivers registered under either constant.
	 */
	public static final String      ACTION_UHCP_RES_GET_MEASURE_ACCUM          = "com.lge.uhealth.FITNESSBAND.RES_GET_MEASURE_ACCUM";	
	public static final String      ACTION_UHCP_RES_ALERT               = "com.lge.uhealth.FITNESSBAND.RES_ALERT";
	public static final String      ACTION_UHCP_RES_ENABLE_TRP          = "com.lge.uhealth.FITNESSBAND.RES_ENABLE_TRP";
	public static final String      ACTION_UHCP_RES_DISABLE_TRP         = "com.lge.uhealth.FITNESSBAND.RES_DISABLE_TRP";
	
	/**
	 * Despite REQ in its name, its value contains RES_ and equals the response constant above. The
	 * action string alone cannot tell a request from a response.
	 */
	public static final String      ACTION_UHCP_REQ_RES_GET_MEASURE_ACCUM          = "com.lge.uhealth.FITNESSBAND.RES_GET_MEASURE_ACCUM";
	
	public static final String      ACTION_UHCP_EV_CONNECT_DEV                = "com.lge.uhealth.FITNESSBAND.EV_CONNECT_DEV";
	public static final String      ACTION_UHCP_EV_DISCONNECT_DEV             = "com.lge.uhealth.FITNESSBAND.EV_DISCONNECT_DEV";
	public static final String      ACTION_UHCP_EV_GET                        = "com.lge.uhealth.FITNESSBAND.EV_GET";
	public static final String      ACTION_UHCP_EV_MEASURE_REAL_START         = "com.lge.uhealth.FITNESSBAND.EV_MEASURE_REAL_START";
	public static final String      ACTION_UHCP_EV_MEASURE_REAL_END           = "com.lge.uhealth.FITNESSBAND.EV_MEASURE_REAL_END";
	/**
	 * ACCUM_LAST extends the ACCUM string. Matching by startsWith or contains would mix the two
	 * up; IntentFilter compares whole strings.
	 */
	public static final String      ACTION_UHCP_EV_MEASURE_ACCUM 			  = "com.lge.uhealth.FITNESSBAND.EV_MEASURE_ACCUM";
	public static final String      ACTION_UHCP_EV_MEASURE_ACCUM_LAST		  = "com.lge.uhealth.FITNESSBAND.EV_MEASURE_ACCUM_LAST";
	public static final String      ACTION_UHCP_EV_MEASURE_LATEST			  = "com.lge.uhealth.FITNESSBAND.EV_MEASURE_LATEST";
	
	
	// Commom
	public static final String      ACTION_COM_WORKOUT_DATA     = "android.intent.action.ACTION_COM_WORKOUT_DATA";
	/**
	 * The value repeats the ACTION_ prefix inside its text (action.ACTION_COM_HEART_RATE), so copy
	 * the full string when matching it elsewhere.
	 */
	public static final String      ACTION_COM_HEART_RATE     = "android.intent.action.ACTION_COM_HEART_RATE";
	
	/**
	 * Polar connect, message and battery each get a separate action, so a listener filters only
	 * the ones it handles.
	 */
	public static final String      ACTION_POLAR_CONNECT     = "android.intent.action.ACTION_POLAR_CONNECT";
	public static final String      ACTION_POLAR_MSG     = "android.intent.action.ACTION_POLAR_MSG";
	public static final String      ACTION_POLAR_BATTERY     = "android.intent.action.ACTION_POLAR_BATTERY";
	
	// Mercury
	public static final String      ACTION_DEV_MERCURY_BPM      = "android.intent.action.MERCURY_BPM";	
    /**
     * Like the band calorie action, this value ends with a space; the Mercury BPM, SPEED, DISTANCE
     * and PACE values do not.
     */
    public static final String      ACTION_DEV_MERCURY_CALORIE  = "android.intent.action.MERCURY_CALORIE ";
    public static final String      ACTION_DEV_MERCURY_SPEED    = "android.intent.action.MERCURY_SPEED";
	public static final String      ACTION_DEV_MERCURY_DISTANCE = "android.intent.action.MERCURY_DISTANCE";
    public static final String      ACTION_DEV_MERCURY_PACE     = "android.intent.action.MERCURY_PACE";
	//Band
	public static final String      ACTION_BAND_WORKOUT_START     = "android.intent.action.BAND_WORKOUT_START";
	/**
	 * Start, stop, pause and resume each have a separate action, so a listener registers exactly
	 * the transitions it needs.
	 */
	public static final String      ACTION_BAND_WORKOUT_STOP     = "android.intent.action.BAND_WORKOUT_STOP";
	public static final String      ACTION_BAND_WORKOUT_PAUSE     = "android.intent.action.BAND_WORKOUT_PAUSE";
	public static final String      ACTION_BAND_WORKOUT_RESUME     = "android.intent.action.BAND_WORKOUT_RESUME";
	
	/**
	 * Auto-sync completion has an action of its own, separate from the workout actions above.
	 */
	public static final String      ACTION_BAND_AUTO_SYNC_COMPLETE     = "android.intent.action.BAND_AUTO_SYNC_COMPLETE";
        /**
         * The constant name reads BANDE, but the value reads ACTION_BAND_FIRMWARE; search by the
         * value when tracing who sends or receives it.
         */
        public static final String      ACTION_BANDE_FIRMWARE     = "android.intent.action.ACTION_BAND_FIRMWARE";
/**
 * The name ACTION_TEST holds the string ACTION_COM_TEST, so the name and value differ.
 */
public static final String      ACTION_TEST     = "android.intent.action.ACTION_COM_TEST";
/**
 * OTAU action, defined separately from the firmware action above with a different string.
 */
public static final String      ACTION_BAND_BT_OTAU     = "android.intent.action.ACTION_BAND_BT_OTAU";
	
}
