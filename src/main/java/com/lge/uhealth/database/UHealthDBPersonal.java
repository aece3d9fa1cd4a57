/*
 * Holds one user's profile and fitness-band settings as public fields, alongside a set of
 * per-setting change flags. The flags live in a static boolean array shared by every instance. The
 * first constructor call allocates it with DB_REFRESH_CHECK_NUM entries and later instances reuse
 * it, so marking a setting through one object marks it for all. Callers index the flags with the
 * DB_REFRESH_CHECK_IDX_ constants, setting them all at once or one at a time, and read them back
 * with getChanged.
 */
package com.lge.uhealth.database;

public class UHealthDBPersonal {

    // Refresh Table IDX :
    public static final int DB_REFRESH_CHECK_IDX_ID = 0;
    public static final int DB_REFRESH_CHECK_IDX_BODY_INFO = 1;
    public static final int DB_REFRESH_CHECK_IDX_BIRTH = 2;
    public static final int DB_REFRESH_CHECK_IDX_UNIT = 3;
    public static final int DB_REFRESH_CHECK_IDX_LANG = 4;
    public static final int DB_REFRESH_CHECK_IDX_SYNC_PERIOD = 5;
    public static final int DB_REFRESH_CHECK_IDX_SLEEP_TIME = 6;
    public static final int DB_REFRESH_CHECK_IDX_WAKEUP_TIME = 7;
    public static final int DB_REFRESH_CHECK_IDX_MUSIC_CONTROL = 8;
    public static final int DB_REFRESH_CHECK_IDX_DISPLAY_DURATION = 9;
    public static final int DB_REFRESH_CHECK_IDX_TIME_SYSTEM = 10;
    public static final int DB_REFRESH_CHECK_IDX_INITIAL_SCREEN = 11;
    public static final int DB_REFRESH_CHECK_IDX_GEST_DISPLAY_ON = 12;
    public static final int DB_REFRESH_CHECK_IDX_HR_DISPLAY_ON = 13;
    public static final int DB_REFRESH_CHECK_IDX_FIRMWARE = 14;
    public static final int DB_REFRESH_CHECK_IDX_CHECK_DISP_SPEED = 15;
    public static final int DB_REFRESH_CHECK_IDX_CHECK_DISP_PACE = 16;
    public static final int DB_REFRESH_CHECK_IDX_ALARM = 17;
    public static final int DB_REFRESH_CHECK_IDX_ACTIVE_FEEDBACK = 18;

    /**
     * Sizes the flag array, so it must stay one above the largest DB_REFRESH_CHECK_IDX_ value (18
     * gives 19); any index constant at or past this count is out of range.
     */
    public final int DB_REFRESH_CHECK_NUM = 19; // Refresh 체크 숫자 (위의 값들) 추가 할 때 마다 변경 필요

    public static final int MALE = 1;
    public static final int FEMALE = 2;

    public static final int UNIT_ST = 1; // Metric
    public static final int UNIT_EN = 2; // US

    public String name = "";
    public String id = "";
    public int idLen = 0;
    public int nameLen = 0;
    public int age = 0;
    public int gen = 0;
    public int hgt = 0;
    public int wgt = 0;
    public int byear = 0;
    public int bmon = 0;
    public int bday = 0;
    public int step_len = 0;
    public int fat_wgt = 0;

    public int unit = 0;
    public String lang = "";
    public int sync_period = 0;
    public int goal = 0;
    public int stm_hour = 0;
    public int stm_min = 0;
    public int wtm_hour = 0;
    public int wtm_min = 0;

    public int musicControl = 0;
    public int activeFeedback = 0;
    public int displayDuration = 0;
    public int timeSystem = 0;
    public int viewDate = 0;
    public int initialScreen = 0;
    public int gestureDisplayOn = 0;
    public int gestureMoveOn = 0;
    public int HRDisplayOn = 0;
    /**
     * Matches the four firmware type/version field pairs numbered _0 to _3 below.
     */
    public static final int FITNESSBAND_FIRM_TYPE_CNT = 4;
    public int firmwareTypeCnt = 0;
    public int firmwareType_0 = 0;
    public int firmwareVersion_0 = 0;
    public int firmwareType_1 = 0;
    public int firmwareVersion_1 = 0;
    public int firmwareType_2 = 0;
    public int firmwareVersion_2 = 0;
    public int firmwareType_3 = 0;
    public int firmwareVersion_3 = 0;
    public int checkDispSpeed = 0;
    public int checkDispPace = 0;

    /**
     * Matches the five alarm slots _0 to _4 that follow; alarmCnt is a plain int and nothing here
     * bounds it to this maximum.
     */
    public static final int FITNESSBAND_ALARM_MAX = 5; // 일단 최대 5개까지만...
    public int alarmCnt = 0;
    public int alarmHour_0 = 0;
    public int alarmMin_0 = 0;
    public int alarmEnable_0 = 0;
    public int alarmSnoozeDur_0 = 0;
    public int alarmHour_1 = 0;
    public int alarmMin_1 = 0;
    public int alarmEnable_1 = 0;
    public int alarmSnoozeDur_1 = 0;
    public int alarmHour_2 = 0;
    public int alarmMin_2 = 0;
    public int alarmEnable_2 = 0;
    public int alarmSnoozeDur_2 = 0;
    public int alarmHour_3 = 0;
    public int alarmMin_3 = 0;
    public int alarmEnable_3 = 0;
    public int alarmSnoozeDur_3 = 0;
    public int alarmHour_4 = 0;
    public int alarmMin_4 = 0;
    public int alarmEnable_4 = 0;
    public int alarmSnoozeDur_4 = 0;

    /**
     * Static, so the flags are not reset when a new instance is created.
     */
    public static boolean[] mIsRefresh;

    public UHealthDBPersonal() {
        if (mIsRefresh == null)
            mIsRefresh = new boolean[DB_REFRESH_CHECK_NUM];
    }

    /**
     * Sets all 19 flags to the same value in one pass.
     */
    public void setChanged(boolean bCheck) {
        for (int i = 0; i < DB_REFRESH_CHECK_NUM; i++)
            mIsRefresh[i] = bCheck;
    }

    /**
     * An index outside 0 to 18 throws ArrayIndexOutOfBoundsException; the change is visible
     * through every instance.
     */
    public void setChanged(int dbRefreshCheckIdx, boolean bCheck) {
        mIsRefresh[dbRefreshCheckIdx] = bCheck;
    }

    /**
     * Returns the shared flag for index m, so a flag set through another instance reads as set
     * here too.
     */
    public boolean getChanged(int m) {
        return mIsRefresh[m];
    }
}
