/*
 * Collects the app's shared constants as public static final ints and Strings, grouped into
 * families such as units, goals, workout states and timer messages, heart-rate zones, alarm day
 * bits, voice prompts, best-record kinds, device pairings and outside-service identifiers. The
 * class has no state and no methods, and other code compares its own values against these.
 * Families reuse numbers freely: 1 is UNIT_METER, GENDER_MAN, DISTANCE_GOAL, WORKOUT_BAND and
 * BEST_UPDATE. An int alone therefore does not say which family it belongs to.
 */
package com.lge.fitness.common;

public class Constants {
    public static final String MAKE_LG = "LGE";
    public static final String MAKE_SAMSUNG = "samsung";
    public static final int FACEBOOK_LOGIN_REQUEST_CODE = 64206;
    public static final String MODEL = "LG-F320S";
    public static final int SDK_17 = 17;

    // app option - permission request
    public static final boolean MULTIPLE_OPEN_SETTING = true;
    
	// app option - dialog id
	public static final int DIALOGINITIALIZE = 100;
	
	/**
	 * Equals the count of zone codes HR_WARMUP_ZONE (0) to HR_HIGHINTENS_ZONE (4), so those codes
	 * fit as indexes into an array of this length; HR_NO_ZONE (-1) would be out of bounds there.
	 */
	public static final int MAX_HRZONE_NUM = 5;

	public static final String TWITTER_ACCESS_TOKEN = "twitter_access_token"; 
	public static final String TWITTER_ACCESS_TOKEN_SECRET = "twitter_access_token_secret";
	public static final String TWITTER_SCREEN_NAME = "twitter_screen_name";
	public static final int TWITTER_LOGIN_CODE = 10;
	public static final String MOVE_TWITTER_LOGIN = "com.android.twittercon.TWITTER_LOGIN";

	// connection unit
	public static final int GPS_MIN_TIME = 1000;	// GPS location manager update min time
	public static final int GPS_MIN_DISTANCE = 10;	// GPS location manager update min distance

    // unit
    public static final int UNIT_METER = 1;
    /**
     * Unit codes start at 1, so an int left at its default 0 matches neither UNIT_METER nor
     * UNIT_POUND.
     */
    public static final int UNIT_POUND = 2;

    // country type
    public static final int COUNTRY_KR = 0;
    /**
     * COUNTRY_KR is 0, so an int field that was never set reads as that country rather than
     * COUNTRY_ETC.
     */
    public static final int COUNTRY_ETC = 1;

    // gender type
    public static final int GENDER_MAN = 1;
    /**
     * Gender codes also start at 1, so 0 matches neither.
     */
    public static final int GENDER_WOMAN = 2;

	// term type
	public static final int TERM1 = 0;
	/**
	 * Term codes are zero-based, TERM1 = 0 to TERM4 = 3, unlike the one-based unit and gender
	 * codes.
	 */
	public static final int TERM2 = 1;
	public static final int TERM3 = 2;
	public static final int TERM4 = 3;

	// days per week
	public static final int WEEK = 7;

	// more option
    public static final int MORE_OPEN_NONE = 0;
    /**
     * Menu codes run from 1 to 10 with no gaps, each above MORE_OPEN_NONE (0).
     */
    public static final int MORE_OPEN_PROFILE = 1;
    public static final int MORE_OPEN_LANGUAGE = 2;
    public static final int MORE_OPEN_BMI = 3;
    public static final int MORE_OPEN_CONNECTING = 4;
	public static final int MORE_OPEN_BAND_SETTING = 5;
    public static final int MORE_OPEN_ALARM = 6;
    public static final int MORE_OPEN_HELP = 7;
	public static final int MORE_OPEN_NOTICE = 8;
	public static final int MORE_OPEN_QNA = 9;
	public static final int MORE_OPEN_ABOUT = 10;

    // goal type
    public static final int NO_GOAL = 0;
    /**
     * Has the same value 1 as DISTANCE_GOAL, so the two cannot be separate case labels in one
     * switch, and an int comparison cannot tell them apart.
     */
    public static final int NO_GOAL_QUICK_START = 1;
    public static final int DISTANCE_GOAL = 1;
    public static final int TIME_GOAL = 2;
    public static final int CALORIES_GOAL = 3;
    public static final int INTERVAL_GOAL = 4;

    // set goal, goal interval type
    public static final int GOAL_WARM_UP = 5;
    /**
     * Interval steps 5 to 9 sit above the goal types 0 to 4, so an interval step never equals a
     * goal type.
     */
    public static final int GOAL_WORKOUT = 6;
    public static final int GOAL_REST = 7;
    public static final int GOAL_COOL_DOWN = 8;
    public static final int GOAL_END = 9;

    // workout device 
    public static final int WORKOUT_BAND = 1;
    public static final int WORKOUT_HRMEARPHONE = 2;
	/**
	 * 3 is the bitwise OR of WORKOUT_BAND (1) and WORKOUT_HRMEARPHONE (2).
	 */
	public static final int WORKOUT_BAND_HRMEARPHONE = 3;

    // workout type
    public static final int WORKOUT_NONE = 0;
    public static final int WORKOUT_START = 1;
    public static final int WORKOUT_STOP = 2;
    public static final int WORKOUT_PAUSE = 3;
    public static final int WORKOUT_RESUME = 4;

	// workout timer type
	public static final int WORKOUT_TIMER_START = 20;
	public static final int WORKOUT_TIMER_STOP = 21;
	public static final int WORKOUT_TIMER_GET_DATA = 22;
	public static final int WORKOUT_TIMER_1SEC = 23;
	public static final int WORKOUT_TIMER_2SEC = 24;
	public static final int WORKOUT_TIMER_3SEC = 25;

	// workout pause, resume
	public static final int WORKOUT_START_NONE = 0;
	public static final int WORKOUT_START_BAND = 1;
	public static final int WORKOUT_START_EARPHONE = 2;
	public static final int WORKOUT_START_POLAR = 3;
	public static final int WORKOUT_START_ZEPHYR = 4;
	/**
	 * These source codes are a plain enumeration, not bit sums: band plus earphone is 5 rather
	 * than 1 | 2 = 3.
	 */
	public static final int WORKOUT_START_BAND_EARPHONE = 5;
	public static final int WORKOUT_START_BAND_POLAR = 6;
	public static final int WORKOUT_START_BAND_ZEPHYR = 7;

	/**
	 * Codes 26 to 36 pick up after the timer codes 20 to 25, so the whole run from 20 to 36 has no
	 * repeated value.
	 */
	public static final int WORKOUT_RESUMEING_UPDATE = 26;
	public static final int WORKOUT_TIME_UPDATE = 27;
	public static final int WORKOUT_GOAL_STOP = 28;

	public static final int WORKOUT_STARTED = 29;
	public static final int WORKOUT_STOPED = 30;
	public static final int WORKOUT_PAUSED = 31;
	public static final int WORKOUT_RESUMED = 32;
	public static final int WORKOUT_STOP_POPUP_NONE = 33;
	public static final int WORKOUT_BAND_STOP_POPUP = 34;
	public static final int WORKOUT_EARPHONE_STOP_POPUP = 35;
	public static final int WORKOUT_BAND_EARPHONE_STOP_POPUP = 36;

	// profile type
	public static final int RED = 4;
	/**
	 * Profile colors rank from GREEN (1) to RED (4); the heart-rate image codes below use a
	 * separate range, 6 to 10.
	 */
	public static final int ORANGE = 3;
	public static final int YELLOW = 2;
	public static final int GREEN = 1;

    // HR zone type
    public static final int HR_WARMUP_ZONE = 0;
    public static final int HR_ENDURANCE_ZONE = 1;
    public static final int HR_AEROBIC_ZONE = 2;
    public static final int HR_ANAEROBIC_ZONE = 3;
    public static final int HR_HIGHINTENS_ZONE = 4;
    public static final int HR_NO_ZONE = -1;

    // HR image type
	public static final int HRM_RED = 9;
	public static final int HRM_YELLOW = 8;
	public static final int HRM_GREEN = 7;
	public static final int HRM_BLUE = 6;
	public static final int HRM_GRAY = 10;

	/**
	 * Has the same value 8 as HRM_YELLOW.
	 */
	public static final int DEVICE_CONNECT_CHECK = 8;

    // Alart type
    public static final int FITNESSBAND_ALARM_SUN = 0x01;
    /**
     * Day bits are not in weekday order: Sunday is the lowest bit 0x01, then Saturday 0x02 up to
     * Monday 0x40, and 0x80 is the enabled bit. An alarm enabled for Monday and Friday packs as
     * 0x80 | 0x40 | 0x04 = 0xC4. AlarmData tests the same masks.
     */
    public static final int FITNESSBAND_ALARM_MON = 0x40;
    public static final int FITNESSBAND_ALARM_TUE = 0x20;
    public static final int FITNESSBAND_ALARM_WED = 0x10;
    public static final int FITNESSBAND_ALARM_THU = 0x08;
    public static final int FITNESSBAND_ALARM_FRI = 0x04;
    public static final int FITNESSBAND_ALARM_SAT = 0x02;
    public static final int FITNESSBAND_ALARM_ENABLED = 0x80;
    public static final int FITNESSBAND_ALARM_NONE = 0x00;

	// alarm voice type
	public static final int VOICE_ON = 10;
	/**
	 * Voice item codes run 1 to 9 and VOICE_ON is 10. The alarm codes continue at 11 to 15, so 1
	 * to 15 hold no repeats.
	 */
	public static final int VOICE_TIME = 1;
	public static final int VOICE_DISTANCE = 2;
	public static final int VOICE_CALORIES = 3;
	public static final int VOICE_SPEED = 4;
	public static final int VOICE_PACE = 5;
	public static final int VOICE_HEARTRATE = 6;
	public static final int VOICE_HEARTRATE_ZONE = 7;

	public static final int VOICE_START_STOP = 8;
	public static final int VOICE_GOAL_ALARM = 9;

	public static final int VOICE_ALARM_GOAL = 11;
	public static final int VOICE_ALARM_MIN = 12;
	public static final int VOICE_ALARM_KM = 13;

	public static final int VOICE_ALARM_TYPE = 14;
	public static final int VOICE_ALARM_VALUE = 15;

	// DailyGoal type
	public static final int GOAL_ACHIEVE_100_PERCENT = 100;
	/**
	 * Thresholds are whole percents in uneven descending steps: 100, 95, 90, 80, 70, 50, 30, 10,
	 * 0.
	 */
	public static final int GOAL_ACHIEVE_95_PERCENT = 95;
	public static final int GOAL_ACHIEVE_90_PERCENT = 90;
	public static final int GOAL_ACHIEVE_80_PERCENT = 80;
	public static final int GOAL_ACHIEVE_70_PERCENT = 70;
	public static final int GOAL_ACHIEVE_50_PERCENT = 50;
	public static final int GOAL_ACHIEVE_30_PERCENT = 30;
	public static final int GOAL_ACHIEVE_10_PERCENT = 10;
	public static final int GOAL_ACHIEVE_0_PERCENT = 0;
	
	// MyBestRecord type
	public static final int BEST_NOT_UPDATE = 0;
	/**
	 * BEST_UPDATE and BEST_DAILY_CAL are both 1: the first pair is a 0/1 update value, and the
	 * rest are record kinds from 1 to 7.
	 */
	public static final int BEST_UPDATE = 1;
	public static final int BEST_DAILY_CAL = 1;
	public static final int BEST_DAILY_STEP = 2;
	public static final int BEST_WORKOUT_CAL = 3;
	public static final int BEST_WORKOUT_TIME = 4;
	public static final int BEST_WORKOUT_SPEED = 5;
	public static final int BEST_WORKOUT_PACE = 6;
	public static final int BEST_WORKOUT_DISTANCE = 7;

	// Device Type
	public static final int BAND_ONLY = 0;
	/**
	 * Device-state codes run 0 to 7 without gaps, and each combined or not-connected state has its
	 * own code.
	 */
	public static final int HEADSET_ONLY = 1;
	public static final int BAND_AND_HEADSET = 2;
	public static final int BAND_AND_OTHER = 3;
	public static final int BAND_ONLY_REGISTER_AND_NOT_CONNECT = 4;
	public static final int HEADSET_ONLY_REGISTER_AND_NOT_CONNECT = 5;
	public static final int BAND_HEADSET_REGISTER_AND_NOT_CONNECT = 6;
	public static final int BAND_HEADSET_REGISTER_AND_HEADSET_NOT_CONNECT = 7;

	// View Page
	public static final int MAIN_WORKOUT_STOP = 5;
	public static final int MAIN_WORKOUT_START = 6;
	
	// Quick Start
	public static final int WORKOUT_INIT = 0;
	 
	// upload type
	public static final int AMDATA_UPLOAD = 2;
	
	/**
	 * WORKOUT_UPLOAD is 1 and AMDATA_UPLOAD is 2, so an upload type of 0 matches neither.
	 */
	public static final int WORKOUT_UPLOAD = 1;

	// MyFitness Install
	public static final String MY_FITNESS_APP_ID = "YOUR_APP_ID";

	public static final String FW_IGNORE_DISABLE_KEY = "25804562580456";

	// Running App Package Name
	public static final String MY_FITNESS_PAL_PACKAGE_NAME = "com.jalrino.android";
	public static final String MAP_MY_FITNESS_PACKAGE_NAME = "com.mapmyfitness.android2";
	public static final String RUN_KEEPER_PACKAGE_NAME = "com.fitnesskeeper.runkeeper.pro";

	// JalriNo Url
	public static final String MY_FITNESS_PAL_URL = "http://api.jalrino.com/client_api/json/1.0.0?client_id=YOUR_CLIENT_ID";

	// OAuth2 client
	public static final String CLIENT_ID ="YOUR_CLIENT_ID";

	// RunKeeper Url
	public static final String RUN_KEEPER_URL = "https://api.runkeeper.com/fitnessActivities";
	public static final String RUN_KEEPER_RECORDS_URL = "http://api.runkeeper.com/records";

	public static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
	public static final String CALLBACK_URL = "mfp-YOUR_CLIENT_ID://mfp/authorize/response";	
}
