/*
 * Holds the band driver's shared constants: timing values, command and result codes, request
 * identifiers in three numeric ranges, lookup tables that turn those identifiers back into their
 * names, firmware image offsets and language codes. Interface fields are implicitly public static
 * final, so the primitive and string literals here are compile-time constants copied into callers,
 * and changing one means recompiling every user.
 */
package com.lge.fitness.minerva.service.drivers.band;

import android.os.Environment;

/**
 * Band Device Type
 *
 */
public interface BandType {

	long DISCOVERING_TIMEOUT = 12000L;
	long WORKOUT_POLLING_INTERVAL = 4000L;
	long DISCOVERING_WAIT = 20000L; // to scan
	long AUTO_SYNC_TIME = 1000L;
	int MAX_DISCOVER_COUNT = 50;
	int MAX_RETRY_CMD = 2;

	int CMD_STATUS_FAIL = -1;
	int CMD_STATUS_KILL = 0;
	int CMD_STATUS_LIVE = 1;

	int PROCESS_RETRY_CMD = 113;
	int PROCESS_DISCOVERING_TIMEOUT = 112;
	int PROCESS_BT_TIMEOUT = 114;

	int EXTRA_FIRM_VALUE_NONE = 0;
	int EXTRA_FIRM_VALUE_SENDING = 1;
	int EXTRA_FIRM_VALUE_UPDATE = 2;
	int EXTRA_FIRM_VALUE_SENDING_FAIL = 3;

	String EXTRA_FIRM_STATUS = "firmware_status";
	String EXTRA_BAND_VER = "band_version";
	String EXTRA_SERVER_VER = "server_version";
	String EXTRA_SERVER_URL = "server_url";
	String EXTRA_KEY_SYNC_TYPE = "sync_type";

	int EXTRA_SYNC_TYPE_NONE = -1;
	int EXTRA_SYNC_TYPE_HIDDEN = 0;
	int EXTRA_SYNC_TYPE_FORCE = 1;
	int EXTRA_SYNC_TYPE_ACK = 2;
	int EXTRA_SYNC_TYPE_RETRY_FIRMWARE = 3;

	// Language
	String LANG_BAND_EN = "E";
	String LANG_BAND_DE = "D";
	String LANG_BAND_FR = "F";
	String LANG_BAND_ES = "S";
	String LANG_BAND_IT = "I";
	String LANG_BAND_JP = "J";
	String LANG_BAND_KO = "K";
	String LANG_BAND_CH_T = "T";
	String LANG_BAND_CH_Z = "Z";
	String LANG_BAND_RU = "R";

	/**
	 * Pairs an upper-case two-letter language code with the band's one-letter code, held in
	 * guestureMoveOn. CHINESE_SIMPLIFIED and CHINESE_TRADITIONAL both use "ZH", so a first-match
	 * search of values() by code alone returns CHINESE_SIMPLIFIED, and telling the two apart needs
	 * more than the code.
	 */
	public enum LANG_BAND_ISO_2 {
		CHINESE_SIMPLIFIED("ZH", LANG_BAND_CH_Z),
		CHINESE_TRADITIONAL("ZH", LANG_BAND_CH_T),
		JAPANESE("JA", LANG_BAND_JP),
		ENGLISH("EN", LANG_BAND_EN),
		KOREAN("KO", LANG_BAND_KO),
		SPANISH("ES", LANG_BAND_ES),
		FRANCH("FR", LANG_BAND_FR),
		GERMAN("DE", LANG_BAND_DE),
		ITALIAN("IT", LANG_BAND_IT),
		RUSSIAN("RU", LANG_BAND_RU);

		public String code;
		public String guestureMoveOn;

		private LANG_BAND_ISO_2(final String code, final String guestureMoveOn){
			this.code = code;
			this.guestureMoveOn = guestureMoveOn;
		}
	}


	String LANG_EN = "en";
	String LANG_DE = "de";
	String LANG_FR = "fr";
	String LANG_ES = "es";
	String LANG_IT = "it";
	String LANG_JP = "jp";
	String LANG_KO = "ko";
	String LANG_CN_S = "cn_s";
	String LANG_CN = "cn";
	String LANG_RU = "ru";
	String LANG_NONE = "none";

	int STATUS = 1;
	int REQ_BASE = 0;

	/**
	 * Each value doubles as an index into NAME; for example REQ_SYNC_DEV is 0 + 21 and NAME[21] is
	 * "REQ_SYNC_DEV". No constant in this series takes 20 or 25.
	 */
	int REQ_INIT = REQ_BASE;
	int REQ_DEINIT = (int) (REQ_BASE + 1);
	int REQ_ENABLE_TRP = (int) (REQ_BASE + 2);
	int REQ_DISABLE_TRP = (int) (REQ_BASE + 3);
	int REQ_DISCOVER_DEV = (int) (REQ_BASE + 4);
	int REQ_DISCOVER_DEV_SPEC = (int) (REQ_BASE + 5);
	int REQ_DISCOVER_DEV_NAME = (int) (REQ_BASE + 6);
	int REQ_DISCOVER_DEV_STOP = (int) (REQ_BASE + 7);
	int REQ_REGISTER_DEV = (int) (REQ_BASE + 8);
	int REQ_UNREGISTER_DEV = (int) (REQ_BASE + 9);
	int REQ_GET_MEASURE_ACCUM = (int) (REQ_BASE + 10);
	int REQ_SEND_RESPONSE = (int) (REQ_BASE + 11);
	int SET_PROFILE_INFO = (int) (REQ_BASE + 12);
	int SET_PSN_INFO = (int) (REQ_BASE + 13);
	int REQ_READ_MSR = (int) (REQ_BASE + 14);
	int REQ_PAIR = (int) (REQ_BASE + 15);
	int REQ_READ_MSR_STOP = (int) (REQ_BASE + 16);
	int REQ_ALERT = (int) (REQ_BASE + 17);
	int REQ_GET = (int) (REQ_BASE + 18);
	int REQ_PUT = (int) (REQ_BASE + 19);
	int REQ_SYNC_DEV = (int) (REQ_BASE + 21);
	int REQ_SYNC_DEV_STOP = (int) (REQ_BASE + 22);
	int SET_USER_PROFILE_INFO = (int) (REQ_BASE + 23);
	int REQ_GET_BATTERY = (int) (REQ_BASE + 24);

	int REQ_MUSIC_REPORT = (int) (REQ_BASE + 26);

	/**
	 * Subtracting REQ_ALERT_BASE gives the ALERT index; for example REQ_ALERT_MUSUC_PLAY is 2005
	 * and ALERT[5] is "REQ_ALERT_MUSUC_PLAY".
	 */
	int REQ_ALERT_BASE = 2000;
	int REQ_ALERT_WORKOUT_START = (REQ_ALERT_BASE + 0);
	int REQ_ALERT_WORKOUT_STOP = (REQ_ALERT_BASE + 1);
	int REQ_ALERT_WORKOUT_PAUSE = (REQ_ALERT_BASE + 2);
	int REQ_ALERT_WORKOUT_RESUME = (REQ_ALERT_BASE + 3);
	int REQ_ALERT_WRONG_ID = (REQ_ALERT_BASE + 4);
	int REQ_ALERT_MUSUC_PLAY = (REQ_ALERT_BASE + 5);
	int REQ_ALERT_MUSUC_PAUSE = (REQ_ALERT_BASE + 6);
	int REQ_ALERT_MUSUC_FORWARD = (REQ_ALERT_BASE + 7);
	int REQ_ALERT_MUSUC_BACKWARD = (REQ_ALERT_BASE + 8);
	int REQ_LINK_CALL_SMS = ((REQ_ALERT_BASE) + 9);
	int REQ_ALERT_DATA_REFRESH = (REQ_ALERT_BASE + 10);
	int REQ_UPGRADE = REQ_ALERT_BASE + 11;
	int REQ_LINK = REQ_ALERT_BASE + 12;

	int SET_USER_PROFILE_INFO_ALERT = (REQ_ALERT_BASE + 13);

	/**
	 * These codes are written as literals, not as base plus offset, so they stay in step with
	 * REQ_SEND_RESPONSE_BASE only by hand. Subtracting 3000 indexes SEND_RESPONSE, so 3006 gives
	 * index 6.
	 */
	int REQ_SEND_RESPONSE_BASE = 3000;
	int REQ_SEND_RESPONSE_UPGRADE = 3000;
	int REQ_SEND_RESPONSE_USE_ACK = 3001;
	int REQ_SEND_RESPONSE_SEND_ACK = 3002;
	int REQ_SEND_RESPONSE_WORKING_ID_DISCONNECT = 3003;
	int REQ_SEND_RESPONSE_EV_ALERT = 3004;
	int REQ_SEND_RESPONSE_WORKING_ID_UPDATE = 3005;
	int REQ_SEND_RESPONSE_BT_TIMEOUT = 3006;

	/**
	 * At -1 this sits below every request range, so it cannot collide with a real request value.
	 */
	int REQ_INVALID = -1;

	String FIRMWARE_NAME = "firmware.bin";
	String TEMP_FIRMFILENAME = "FitnessBand_FW.bin";
	/**
	 * Not a compile-time constant: it is computed once when BandType is initialized, from the
	 * external storage directory plus a trailing slash, so a file name such as TEMP_FIRMFILENAME
	 * can be appended directly.
	 */
	String TEMP_FIRMSAVEPATH = Environment.getExternalStorageDirectory() + "/";

	/**
	 * Entry i names the alert value REQ_ALERT_BASE + i, so a new alert constant needs its name
	 * added at the matching position.
	 */
	String[] ALERT = { "REQ_ALERT_WORKOUT_START", /* 0 */
			"REQ_ALERT_WORKOUT_STOP", /* 1 */
			"REQ_ALERT_WORKOUT_PAUSE", /* 2 */
			"REQ_ALERT_WORKOUT_RESUME", /* 3 */
			"REQ_ALERT_WRONG_ID", /* 4 */
			"REQ_ALERT_MUSUC_PLAY", /* 5 */
			"REQ_ALERT_MUSUC_PAUSE", /* 6 */
			"REQ_ALERT_MUSUC_FORWARD", /* 7 */
			"REQ_ALERT_MUSUC_BACKWARD", /* 8 */
			"REQ_LINK_CALL_SMS", /* 9 */
			"REQ_ALERT_DATA_REFRESH", /* 10 */
			"REQ_UPGRADE", /* 11 */
			"REQ_LINK", /* 12 */
			"SET_USER_PROFILE_INFO_ALERT" /* 13 */
	};

	/**
	 * Entry i names the request value REQ_BASE + i, so inserting or reordering an entry shifts
	 * every later lookup.
	 */
	String[] NAME = { "REQ_INIT", /* 0 */
			"REQ_DEINIT", /* 1 */
			"REQ_ENABLE_TRP", /* 2 */
			"REQ_DISABLE_TRP", /* 3 */
			"REQ_DISCOVER_DEV", /* 4 */
			"REQ_DISCOVER_DEV_SPEC", /* 5 */
			"REQ_DISCOVER_DEV_NAME", /* 6 */
			"REQ_DISCOVER_DEV_STOP", /* 7 */
			"REQ_REGISTER_DEV", /* 8 */
			"REQ_UNREGISTER_DEV", /* 9 */
			"REQ_GET_MEASURE_ACCUM", /* 10 */
			"REQ_SEND_RESPONSE", /* 11 */
			"SET_PROFILE_INFO", /* 12 */
			"SET_PSN_INFO", /* 13 */
			"REQ_READ_MSR", /* 14 */
			"REQ_PAIR", /* 15 */
			"REQ_READ_MSR_STOP", /* 16 */
			"REQ_ALERT", /* 17 */
			"REQ_GET", /* 18 */
			"REQ_PUT", /* 19 */
			"REQ_UPGRADE", /* 20 */
			"REQ_SYNC_DEV", /* 21 */
			"REQ_SYNC_DEV_STOP", /* 22 */
			"SET_USER_PROFILE_INFO", /* 23 */
			"REQ_GET_BATTERY", /* 24 */
			"REQ_LINK", /* 25 */
			"REQ_MUSIC_REPORT", /* 26 */
			"SET_USER_PROFILE_INFO_ALERT" /* 27 */
	};

	String[] SEND_RESPONSE = { "REQ_SEND_RESPONSE_UPGRADE", /* 0 */
			"REQ_SEND_RESPONSE_USE_ACK", /* 1 */
			"REQ_SEND_RESPONSE_SEND_ACK", /* 2 */
			"REQ_SEND_RESPONSE_WORKING_ID_DISCONNECT", /* 3 */
			"REQ_SEND_RESPONSE_EV_ALERT", /* 4 */
			"REQ_SEND_RESPONSE_WORKING_ID_UPDATE", /* 5 */
			"REQ_SEND_RESPONSE_BT_TIMEOUT" /* 6 */
	};

	long BT_UPGRAD_TIME = 3000L;

	long BT_TIMEOUT = 3000;
	long FONT_UPGRAD_TIME = 20000L;
	long MICOM_UPGRAD_TIME = 20000L;
	long TOUCH_UPGRAD_TIME = 60000L;
	int MICOMVERSIONTYPE = 0;
	int TOUCHVERSIONTYPE = 1;
	int FONTVERSIONTYPE = 3;
	int NONEVERSIONTYPE = 4;

	// Firmware image layout offsets
	int MICOMFWDATASTARTPOSITION = 0;
	int MICOMSTARTFWDEVVERSION = 0x27FE0;
	/**
	 * Offsets written as MICOMFWDATASTARTPOSITION plus a delta move if that start changes, but the
	 * *STARTFWDEVVERSION and BTSTARTFWDEVSIZE values are absolute. With the start at 0, the micom
	 * checksum sits at 0x30000.
	 */
	int MICOMFWCHECKSUMSTARTPOSITION = (MICOMFWDATASTARTPOSITION + 0x30000);
	int MICOMFWPAGELEN = (0x200);
	int TOUCHFWDATASTARTPOSITION = (MICOMFWDATASTARTPOSITION + 0x40000);
	int TOUCHSTARTFWDEVVERSION = 0x4430A;
	/**
	 * 0x40000 + 0x4308 = 0x44308, two bytes before TOUCHSTARTFWDEVVERSION at 0x4430A.
	 */
	int TOUCHFWCHECKSUMSTARTPOSITION = (TOUCHFWDATASTARTPOSITION + 0x4308);
	int TOUCHFWPAGELEN = (0x4E);
	int FONTFWDATASTARTPOSITION = (MICOMFWDATASTARTPOSITION + 0x60000);
	int FONTTARTFWDEVVERSION = 0x60000;
	int FONTFWPAGELEN = (0x200);

	/**
	 * Resolves to 0xE0000. BTSTARTFWDEVVERSION (0xEFFFA) and BTSTARTFWDEVSIZE (0xEFFFC) are two
	 * bytes apart, both within the 0x10000 bytes after it.
	 */
	int BTFWDATASTARTPOSITION = (MICOMFWDATASTARTPOSITION + 0xE0000);
	int BTSTARTFWDEVVERSION = 0xEFFFA;
	int BTSTARTFWDEVSIZE = 0xEFFFC;

	/**
	 * Success is 0 and pending is 1, and the failure codes run from 2 up to 21.
	 * RES_FAIL_STATE_MANUAL_DATA_SYNC continues this sequence at 22.
	 */
	int BAND_RES_PENDING = 1;
	int BAND_RES_SUCCESS = 0;
	int BAND_RES_FAIL = 2;
	int BAND_UNENABLED = 3;
	int BAND_UNSUPPORT = 4;
	int BAND_UNKNOWN = 5;
	int BAND_UNKNOWN_DATA = 6;
	int BAND_NO_RESOURCE = 7;
	int BAND_NO_DATA = 8;
	int BAND_INVALID_PARAM = 9;
	int BAND_INVALID_STATE = 10;
	int BAND_INTERNAL_ERR = 11;
	int BAND_TIMEOUT = 12;
	int BAND_REMOTE_ERR = 13;
	int BAND_REMOTE_DATA_ERR = 14;
	int BAND_REMOTE_UNSUPPORT = 15;
	int BAND_RES_PAIR_ERR = 16;
	int BAND_RES_UNSYNCED = 17;
	int BAND_RES_FAIL_STATE_ALERTING = 18;
	int BAND_RES_FAIL_STATE_GETTING = 19;
	int BAND_RES_FAIL_STATE_PUTTING = 20;
	int BAND_RES_FAIL_STATE_UPDATING = 21;
	int REPORT_STATUS_NONE = 0;
	int REPORT_STATUS_ACTIVATED = 1;
	int REPORT_STATUS_PAUSED = 2;
	int AMDATA_LIFE = 1;
	int AMDATA_WORKOUT = 2;

	int RES_FAIL_STATE_MANUAL_DATA_SYNC = 22;

	int ALARM_MAX_CNT = 5;

	int CALL_LINK_MISSING_CALL = 4;
	int CALL_LINK_REJECT_CALL = 5;
	int CALL_LINK_MUTE_ON = 2;
	int CALL_LINK_MUTE_CALL = 9;
	int CALL_LINK_HOLD_ON = 3;
	int CALL_LINK_CALLING = 1;

	int SMS_LINK_RECEIVE = 1;
	int SMS_LINK_CONFIRM = 2;
	int CALL_LINK = 1;
	int SMS_LINK = 2;

	/**
	 * The zones are consecutive from 3 to 7, so zone n is UI_BPM_ZONE1 + n - 1; for example zone 4
	 * is 6.
	 */
	int UI_BPM_NO_HRM = 0;
	int UI_BPM_NO_MAX_BPM = 1;
	int UI_BPM_MAX_BPM = 2;
	int UI_BPM_ZONE1 = 3;
	int UI_BPM_ZONE2 = 4;
	int UI_BPM_ZONE3 = 5;
	int UI_BPM_ZONE4 = 6;
	int UI_BPM_ZONE5 = 7;
	int PACE = 2;

	/**
	 * Detail types are sparse: 1, 2, 4, 5 and 10, with no constant here for 3 or for 6 to 9.
	 */
	int DETAIL_TYPE_WALK = 1;
	int DETAIL_TYPE_ALD = 4;
	int DETAIL_TYPE_CLIMB = 5;
	int DETAIL_TYPE_RUN = 2;

	int DETAIL_TYPE_IDLE = 10;
}
