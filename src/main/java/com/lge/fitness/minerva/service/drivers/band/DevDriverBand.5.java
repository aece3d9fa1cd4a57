package com.lge.fitness.minerva.service.drivers.band;

import android.database.Cursor;
import com.lge.fitness.FitnessApp;
import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.minerva.service.devframework.DevDriver;
import com.lge.fitness.minerva.service.type.DevCmd;
import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.Util;
import com.lge.uhealth.UHealthAction;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Device driver for the band. The methods shown build the UHealthActionSetProfileInfo profile that
 * is sent to the band.
 */
public class DevDriverBand extends DevDriver
		implements ReceivedSmsCall.onReceivedHandlerListener, BandType, DevCmd {

	/**
	 * @brief get user profile information to send it to devices after setting tempUser / Real User
	 *
	 * @return the profile built from the stored user information and settings
	 */
	private UHealthAction.UHealthActionSetProfileInfo getUserProfile()
	{
		UHealthAction.UHealthActionSetProfileInfo usr = null;
		
		SimpleDateFormat nowsdf = new SimpleDateFormat("yyyy");

		Cursor crUserInfo = null;
		Cursor curAlarm = null;
		int m_nSex = 0;
		int m_nHeight = 0;
		int m_nWeight = 0;
		int m_nUnit = 0;
		int nowYear = 0;
		String m_strBandLang = "";
		String id = "";
		String birthdate = "";
		String vibratesTime = UserSharedPref.getStringValue(mContext, 24);
		String vibrateeTime = UserSharedPref.getStringValue(mContext, 25);
		
		m_strBandLang = UserSharedPref.getStringValue(mContext, 2);
		
		crUserInfo = mContext.getContentResolver().query(FitnessDb.PersonalInfo.CONTENT_URI, null, null, null, null);
		// If the personal info table has no row, sex, height, weight and unit stay 0 and id stays
		// empty.
		if (crUserInfo != null) {
			if (crUserInfo.getCount() > 0) {
				if (crUserInfo.moveToFirst()) {
					id = crUserInfo.getString(crUserInfo
							.getColumnIndexOrThrow("member_Id"));
					m_nSex = crUserInfo.getInt(crUserInfo
							.getColumnIndexOrThrow("gender"));
					birthdate = crUserInfo
							.getString(crUserInfo
									.getColumnIndexOrThrow("birthdate"));
					m_nUnit = crUserInfo.getInt(crUserInfo
							.getColumnIndexOrThrow("unit"));
					m_nHeight = crUserInfo
							.getInt(crUserInfo
									.getColumnIndexOrThrow("height"));
					m_nWeight = crUserInfo
							.getInt(crUserInfo
									.getColumnIndexOrThrow("weight"));
				}
			}
			crUserInfo.close();
		}

		nowYear = Integer.parseInt(nowsdf.format(new Date()));

		usr = new UHealthAction.UHealthActionSetProfileInfo();

		usr.name = "FitnessBand";
		usr.name_len = usr.name.length();

		usr.id = id;
		// getString can return null for a null column, so the length falls back to 0.
		usr.id_len = usr.id != null ? usr.id.length() : 0;

		if (birthdate != null) {
			// The birthdate is read as yyyyMMdd. Age is only the difference in years, so a
			// birthday still to come this year counts the full difference.
			usr.age = nowYear - Integer.parseInt(birthdate.substring(0, 4));
			usr.byear = Integer.parseInt(birthdate.substring(0, 4));
			usr.bmon = Integer.parseInt(birthdate.substring(4, 6));
			usr.bday = Integer.parseInt(birthdate.substring(6, 8));
		}

		usr.gen = m_nSex;
		usr.hgt = m_nHeight;
		usr.wgt = m_nWeight;
		usr.step_len = 60;
		usr.fat_wgt = 26;
		usr.unit = m_nUnit;

		// Maps the stored band language to a band code. A null value leaves lang unset, and any
		// unlisted code falls back to English. Note that "cn" maps to traditional and "cn_s" to
		// simplified Chinese.
		if (m_strBandLang != null) {
			if (m_strBandLang.equals("ko")) {
				usr.lang = LANG_BAND_ISO_2.KOREAN.code;
			} else if (m_strBandLang.equals("fr")) {
				usr.lang = LANG_BAND_ISO_2.FRANCH.code;
			} else if (m_strBandLang.equals("es")) {
				usr.lang = LANG_BAND_ISO_2.SPANISH.code;
			} else if (m_strBandLang.equals("cn")) {
				usr.lang = LANG_BAND_ISO_2.CHINESE_TRADITIONAL.code;
			} else if (m_strBandLang.equals("cn_s")) {
				usr.lang = LANG_BAND_ISO_2.CHINESE_SIMPLIFIED.code;
			} else if (m_strBandLang.equals("de")) {
				usr.lang = LANG_BAND_ISO_2.GERMAN.code;
			} else if (m_strBandLang.equals("it")) {
				usr.lang = LANG_BAND_ISO_2.ITALIAN.code;
			} else if (m_strBandLang.equals("jp")) {
				usr.lang = LANG_BAND_ISO_2.JAPANESE.code;
			} else if (m_strBandLang.equals("ru")) {
				usr.lang = LANG_BAND_ISO_2.RUSSIAN.code;
			} else {
				usr.lang = LANG_BAND_ISO_2.ENGLISH.code;
			}
		}

		// 5 * 60 = 300, the same value getTempProfile uses.
		usr.sync_period = 5 * 60;
		int chkDailyGoal = Util.getDailyGoal(mContext);

		// Unlike getTempProfile, a goal of -1 is passed through unchanged here.
		usr.goal = chkDailyGoal;

		int vibrateOn = UserSharedPref.getInt(mContext, 23);

		// Start and end times are "HHmm" strings, so "2230" becomes hour 22 and minute 30.
		// Everything is zeroed unless the setting is 1 and both strings exist.
		if (vibrateOn != 1 || vibratesTime == null || vibrateeTime == null) {
			usr.stm_hour = 0;
			usr.stm_min = 0;
			usr.wtm_hour = 0;
			usr.wtm_min = 0;
		} else {
			usr.stm_hour = Integer.parseInt(vibratesTime.substring(0, 2));
			usr.stm_min = Integer.parseInt(vibratesTime.substring(2, 4));
			usr.wtm_hour = Integer.parseInt(vibrateeTime.substring(0, 2));
			usr.wtm_min = Integer.parseInt(vibrateeTime.substring(2, 4));
		}

		usr.musicControl = UserSharedPref.getInt(mContext.getApplicationContext(), 33);
		usr.activeFeedback = UserSharedPref.getInt(mContext.getApplicationContext(), 32);
		usr.displayDuration = UserSharedPref.getInt(mContext.getApplicationContext(), 15);
		usr.timeSystem = UserSharedPref.getInt(mContext.getApplicationContext(), 16);
		usr.viewDate = 1;
		usr.initialScreen = UserSharedPref.getInt(mContext.getApplicationContext(), 22);
		usr.gestureDisplayOn = UserSharedPref.getInt(mContext.getApplicationContext(), 26);
		// gesture move setting follows the system locale.
		String systemLanguage = FitnessApp.globalLocale;
		// Order matters. "zh_CN" must be tested before the "zh" prefix, or simplified Chinese
		// would take the traditional branch. Only fr and es match by prefix. The other locales
		// must match exactly, so "de_AT", for example, gets English.
		if (systemLanguage .equals("ko_KR"))
		{
			usr.gestureMoveOn = LANG_BAND_ISO_2.KOREAN.guestureMoveOn.charAt(0);
		}
		else if(systemLanguage .startsWith("fr"))
		{
			usr.gestureMoveOn = LANG_BAND_ISO_2.FRANCH.guestureMoveOn.charAt(0);
		}
		else if(systemLanguage .startsWith("es"))
		{
			usr.gestureMoveOn = LANG_BAND_ISO_2.SPANISH.guestureMoveOn.charAt(0);
		}
		else if(systemLanguage .equals("zh_CN"))
		{
			usr.gestureMoveOn = LANG_BAND_ISO_2.CHINESE_SIMPLIFIED.guestureMoveOn.charAt(0);
		}
		else if(systemLanguage .startsWith("zh"))
		{
			usr.gestureMoveOn = LANG_BAND_ISO_2.CHINESE_TRADITIONAL.guestureMoveOn.charAt(0);
		}
		else if(systemLanguage .equals("de_DE"))
		{
			usr.gestureMoveOn = LANG_BAND_ISO_2.GERMAN.guestureMoveOn.charAt(0);
		}
		else if(systemLanguage .equals("it_IT"))
		{
			usr.gestureMoveOn = LANG_BAND_ISO_2.ITALIAN.guestureMoveOn.charAt(0);
		}
		else if(systemLanguage .equals("ja_JP"))
		{
			usr.gestureMoveOn = LANG_BAND_ISO_2.JAPANESE.guestureMoveOn.charAt(0);
		}
		else if(systemLanguage .equals("ru_RU"))
		{
			usr.gestureMoveOn = LANG_BAND_ISO_2.RUSSIAN.guestureMoveOn.charAt(0);
		}
		else 
		{
			usr.gestureMoveOn = LANG_BAND_ISO_2.ENGLISH.guestureMoveOn.charAt(0);
		}
		usr.HRDisplayOn = UserSharedPref.getInt(mContext.getApplicationContext(), 21);
		usr.checkDispSpeed = UserSharedPref.getInt(mContext.getApplicationContext(), 19);
		usr.checkDispPace = UserSharedPref.getInt(mContext.getApplicationContext(), 20);

		// Kept ahead of the version reads below, which take their values from the same
		// FirmwareVerMgr instance.
		FirmwareVerMgr.getInstance().getServerVersion(mContext);

		LLog.i("DevDriverBand",	"TYPE_MICOM : " + FirmwareVerMgr.getInstance().getBandHexVerDevice2String(0));
		LLog.i("DevDriverBand",	"TYPE_TOUCH : " + FirmwareVerMgr.getInstance().getBandHexVerDevice2String(1));
		LLog.i("DevDriverBand",	"TYPE_BT   : " + FirmwareVerMgr.getInstance().getBandHexVerDevice2String(2));
		LLog.i("DevDriverBand",	"TYPE_FONT : " + FirmwareVerMgr.getInstance().getBandHexVerDevice2String(3));

		// There are four firmware slots, and types 0 to 3 match the MICOM, TOUCH, BT and FONT
		// labels logged above.
		usr.firmwareTypeCnt = 4;
		usr.firmwareType[0] = 0;
		usr.firmwareVersion[0] = FirmwareVerMgr.getInstance().getServerVer2UhcpStyle(0);
		usr.firmwareType[1] = 1;
		usr.firmwareVersion[1] = FirmwareVerMgr.getInstance().getServerVer2UhcpStyle(1);
		usr.firmwareType[2] = 2;
		usr.firmwareVersion[2] = FirmwareVerMgr.getInstance().getServerVer2UhcpStyle(2);
		usr.firmwareType[3] = 3;
		usr.firmwareVersion[3] = FirmwareVerMgr.getInstance().getServerVer2UhcpStyle(3);

		usr.alarmCnt = 5;
		curAlarm = mContext.getContentResolver().query(FitnessDb.AlarmSetting.CONTENT_URI, null, null, null, null);
		if (curAlarm != null) {
			if (curAlarm.getCount() > 0) {
				curAlarm.moveToFirst();
				// Copies at most five alarm rows, in cursor order. Slots with no matching row are
				// not written.
				for (int i = 0; i < curAlarm.getCount() && i < usr.alarmCnt; i++) {
					int hour = curAlarm.getInt(curAlarm
							.getColumnIndex("hour"));
					// A stored hour of 24 is sent as 0.
					if(hour == 24) {
						hour = 0;
					}
					usr.alarmHour[i] = hour;
					usr.alarmMin[i] = curAlarm.getInt(curAlarm
							.getColumnIndex("min"));
					usr.alarmEnable[i] = curAlarm.getInt(curAlarm
							.getColumnIndex("enabled"));
					usr.alarmSnoozeDur[i] = curAlarm.getInt(curAlarm
							.getColumnIndex("snooze"));
					LLog.i("BAND","getUserProfile() hour::"+usr.alarmHour[i]+"minute::"+usr.alarmMin[i]);
					curAlarm.moveToNext();
				}
			}
			curAlarm.close();
		}


		return usr;
	}

	/**
	 * @brief get user profile information for testing to send it to devices when real user profile is not set
	 *
	 * @return a profile filled with fixed test values
	 */
	private UHealthAction.UHealthActionSetProfileInfo getTempProfile()
	{
		UHealthAction.UHealthActionSetProfileInfo usr = new UHealthAction.UHealthActionSetProfileInfo();
		usr.name = "FitnessBand";
		usr.name_len = usr.name.length();

		usr.id = "dd";
		usr.id_len = usr.id.length();

		usr.age = 29;
		usr.gen = 1;
		usr.hgt = 160;
		usr.wgt = 48;
		usr.byear = 1984;
		usr.bmon = 4;
		usr.bday = 20;
		usr.step_len = 60;
		usr.fat_wgt = 26;
		usr.unit = 1;
		usr.lang = "KO"; // Default is KO.
		usr.sync_period = 300;

		usr.goal = Util.getDailyGoal(mContext);
		// Goal -1 means unset, Default is 500
		if( usr.goal == -1 ){
			usr.goal = 500;
		}

		usr.stm_hour = 0;
		usr.stm_min = 0;
		usr.wtm_hour = 5;
		usr.wtm_min = 0;

		usr.musicControl = 1;
		usr.activeFeedback = 1;
		usr.displayDuration = 5;
		usr.timeSystem = 0;
		usr.viewDate = 1;
		usr.initialScreen = 0;
		usr.gestureDisplayOn = 1;
		usr.gestureMoveOn = 1;
		usr.HRDisplayOn = 1;
		usr.checkDispSpeed = 1;
		usr.checkDispPace = 1;

		usr.firmwareTypeCnt = 4;
		usr.firmwareType[0] = 0;
		// All four firmware versions are 0.
		usr.firmwareVersion[0] = Integer.decode( "0x0");
		usr.firmwareType[1] = 1;
		usr.firmwareVersion[1] = Integer.decode( "0x0");
		usr.firmwareType[2] = 2;
		usr.firmwareVersion[2] = Integer.decode( "0x0");
		usr.firmwareType[3] = 3;
		usr.firmwareVersion[3] = Integer.decode( "0x0");

		usr.alarmCnt = 5;
		// Clears all five alarm slots, so every alarm is disabled.
		for (int i = 0; i < usr.alarmCnt; i++) {
			usr.alarmHour[i] = 0;
			usr.alarmMin[i] = 0;
			usr.alarmEnable[i] = 0;
			usr.alarmSnoozeDur[i] = 0;
		}

		return usr;
	}
}
