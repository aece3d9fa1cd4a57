/*
 * Gathers the string key names for requests and responses as implicitly public static final
 * constants, grouped under the request and response comments. The interface declares no methods,
 * so it only shares constants: Command implements it and can use every key unqualified. Many
 * values repeat across groups, for example "timeZone", "searchStartTime" and "searchEndTime", so
 * the Java names, not the strings, tell the groups apart. Editing one value changes only that
 * constant and leaves its equal-valued siblings untouched, so register and search pairs that must
 * match have to be edited together.
 */
package com.lge.fitness.server;

public interface CommandInterface {

    /** request  */
    String REGIST_APP_UNIQUE_ID_RESP_ROOT = "appRoot";
    /**
     * "userRoot" is also the value of LOGIN_REQ_USER_ROOT, MODIFY_USER_INFO_REQ_ROOT and
     * SEARCH_USER_RESP_ROOT, so all four name one and the same key.
     */
    String REGISTER_USER_REQ_ROOT = "userRoot";
    String REGISTER_USER_REQ_USER_NO = "userNo";
    String REGISTER_USER_REQ_DAILY_GOAL_CALORY = "dailyGoalCalory";
    /**
     * Every *_TIMEZONE constant in this interface holds exactly "timeZone", with a capital Z;
     * since keys are matched as exact strings, changing the case here alone splits this group from
     * the rest.
     */
    String REGISTER_USER_REQ_TIMEZONE = "timeZone";
    String REGISTER_USER_REQ_REGIST_TIME = "registTime";
    String REGISTER_USER_REQ_HEIGHT = "height";
    String REGISTER_USER_REQ_WEIGHT = "weight";
    String REGISTER_USER_REQ_BIRTHDATE = "birthdate";
    String REGISTER_USER_REQ_GENDER = "gender";
    String REGISTER_USER_REQ_UNIT = "unit";

    /**
     * Login reuses the same two strings as the register-user root and user number.
     */
    String LOGIN_REQ_USER_ROOT = "userRoot";
    String LOGIN_REQ_USER_NO = "userNo";

    /**
     * The per-record workout keys; the three list names that go with them follow further down.
     */
    String REGISTER_WORKOUT_ROOT = "workoutRoot";
    String REGISTER_WORKOUT_TIMEZONE = "timeZone";
    String REGISTER_WORKOUT_ID = "workoutId";
    String REGISTER_WORKOUT_TITLE = "workoutTitle";
    String REGISTER_WORKOUT_REG_TYPE = "registType";
    String REGISTER_WORKOUT_TYPE = "workoutType";
    String REGISTER_WORKOUT_DEVICE_TYPE = "deviceType";
    String REGISTER_WORKOUT_GOAL_TYPE = "goalType";
    String REGISTER_WORKOUT_GOAL_VALUE = "goalValue";
    String REGISTER_WORKOUT_START_TIME = "startTime";
    String REGISTER_WORKOUT_END_TIME = "endTime";
    String REGISTER_WORKOUT_DURATION = "duration";
    String REGISTER_WORKOUT_DISTANCE = "distance";
    String REGISTER_WORKOUT_STEP = "step";
    String REGISTER_WORKOUT_CALORY = "calory";
    String REGISTER_WORKOUT_STAT_CODE = "workoutStatCode";

    /**
     * Lap and GPS point keys, equal string for string to SEARCH_WORKOUT_RESP_LAP_*,
     * SEARCH_WORKOUT_RESP_LATITUDE, SEARCH_WORKOUT_RESP_LONGITIDE and
     * SEARCH_WORKOUT_RESP_GPS_TIME.
     */
    String REGISTER_WORKOUT_LAP_DISTANCE = "lapDistance";
    String REGISTER_WORKOUT_LAP_TIME = "lapTime";
    String REGISTER_WORKOUT_LAP_SPEED = "lapSpeed";
    String REGISTER_WORKOUT_LAP_PACE = "lapPace";
    String REGISTER_WORKOUT_GPS_TIME = "gpsTime";
    String REGISTER_WORKOUT_LATITUDE = "latitude";
    String REGISTER_WORKOUT_LONGITUDE = "longitude";

    /**
     * REGISTER_WORKOUT_AVG_HR and REGISTER_WORKOUT_HR_AVG both hold "avgHeartRate", so wherever
     * both are used against one keyed container they address the same entry.
     */
    String REGISTER_WORKOUT_AVG_HR = "avgHeartRate";
    String REGISTER_WORKOUT_AVG_HR_ZONE = "avgHeartRateZone";
    String REGISTER_WORKOUT_AVG_SPEED = "avgSpeed";
    String REGISTER_WORKOUT_AVG_PACE = "avgPace";
    String REGISTER_WORKOUT_MAX_HR = "maxHeartRate";

    /**
     * The heart-rate time key has no SEARCH counterpart other than SEARCH_WORKOUT_RESP_HR_TIME,
     * which holds the same string.
     */
    String REGISTER_WORKOUT_HR_TIME = "heartRateTime";
    String REGISTER_WORKOUT_HR_AVG = "avgHeartRate";

    /**
     * These three list names match SEARCH_WORKOUT_RESP_LAPLIST, SEARCH_WORKOUT_RESP_GPS_LIST and
     * SEARCH_WORKOUT_RESP_HR_LIST exactly.
     */
    String REGISTER_WORKOUT_LAP_LIST = "lapList";
    String REGISTER_WORKOUT_GPSLIST = "gpsList";
    String REGISTER_WORKOUT_HR_LIST = "heartRateList";

    /**
     * Each my-best key equals its SEARCH_MYBEST_* counterpart, root included.
     */
    String REGISTER_MYBEST_LIST_ROOT = "myBestRecordListRoot";
    String REGISTER_MYBEST_TIMEZONE = "timeZone";
    String REGISTER_MYBEST_LIST = "myBestRecordList";
    String REGISTER_MYBEST_TYPE = "recordType";
    String REGISTER_MYBEST_RECORD = "bestRecord";
    String REGISTER_MYBEST_TIME = "bestRecordTime";

    /**
     * goalTime and goalCalory are shared with SEARCH_DAILY_GOAL_*, but the search root is
     * "dailyGoalListRoot", not this one.
     */
    String REGISTER_DAILY_GOAL_ROOT = "dailyGoalRoot";
    String REGISTER_DAILY_GOAL_GOALTIME = "goalTime";
    String REGISTER_DAILY_GOAL_CALORY = "goalCalory";
    String REGISTER_DAILY_GOAL_TIMEZONE = "timeZone";

    /**
     * Activity keys equal the SEARCH_ACTIVITY_LIST_RESP_* values; workoutId, startTime, endTime,
     * duration, distance and step are also the workout key strings.
     */
    String REGISTER_ACTIVITY_ROOT = "activityListRoot";
    String REGISTER_ACTIVITY_ID = "workoutId";
    String REGISTER_ACTIVITY_TYPE = "activityType";
    String REGISTER_ACTIVITY_LIST = "activityList";
    /**
     * The trailing underscore is only in the Java name; the value equals
     * SEARCH_ACTIVITY_LIST_RESP_ACTIVITY_DETAIL_TYPE.
     */
    String REGISTER_ACTIVITY_DETAIL_TYPE_ = "activityDetailType";
    String REGISTER_ACTIVITY_DETAIL_TYPE_LIST = "activityDetailTypeList";
    /**
     * "activityCalory" and "calory" are distinct keys, so these two constants are not
     * interchangeable.
     */
    String REGISTER_ACTIVITY_DETAIL_CALORY = "activityCalory";
    String REGISTER_ACTIVITY_CALORY = "calory";
    String REGISTER_ACTIVITY_START_TIME = "startTime";
    String REGISTER_ACTIVITY_END_TIME = "endTime";
    String REGISTER_ACTIVITY_DURATION = "duration";
    String REGISTER_ACTIVITY_DISTANCE = "distance";
    String REGISTER_ACTIVITY_STEP = "step";
    String REGISTER_ACTIVITY_TIMEZONE = "timeZone";

    /**
     * Unlike the other request groups, the question-email keys have no root or timezone constant.
     */
    String QUESION_EMAIL_USER_NAME = "userName";
    String QUESION_EMAIL_QUESTION_TYPE = "questionType";
    String QUESION_EMAIL_QUESTION_ANSWER_EMAIL = "answerEmail";
    String QUESION_EMAIL_QUESTION_TITLE = "questionTitle";
    String QUESION_EMAIL_QUESTION_CONTENT = "content";

    /**
     * The register root here is "heartRateGoalRoot", while the search response uses
     * "heartRateGoalListRoot".
     */
    String REGISTER_HEARTRATE_GOAL_ROOT = "heartRateGoalRoot";
    String REGISTER_HEARTRATE_GOAL_TIMEZONE = "timeZone";
    String REGISTER_HEARTRATE_GOAL_MEASUREMENT_TIME = "measurementTime";
    String REGISTER_HEARTRATE_GOAL_REST_HR = "restHeartRate";
    String REGISTER_HEARTRATE_GOAL_MAX_HR = "maxHeartRate";

    /**
     * All four device keys, root included, equal the SEARCH_USER_DEVICE_* values.
     */
    String REGISTER_USER_DEVICE_ROOT  = "userFitnessDeviceListRoot";
    String REGISTER_USER_DEVICE_LIST = "userFitnessDeviceList";
    String REGISTER_USER_DEVICE_NO = "fitnessDeviceNo";
    String REGISTER_USER_DEVICE_TYPE_CODE = "fitnessDeviceTypeCode";

    /**
     * The register root is "userBMIRoot" and the search response root is "userBMIListRoot"; height
     * and weight are the same strings as in user registration.
     */
    String REGISTER_USER_BMI_ROOT = "userBMIRoot";
    String REGISTER_USER_BMI_MEASUREMENT_TIME = "measurementTime";
    String REGISTER_USER_BMI_TIMEZONE = "timeZone";
    String REGISTER_USER_BMI_HEIGHT = "height";
    String REGISTER_USER_BMI_WEIGHT = "weight";

    /**
     * The register root is "vo2maxRoot" and the search response root is "vo2maxListRoot"; the
     * other three strings match.
     */
    String REGISTER_VO2MAX_ROOT = "vo2maxRoot";
    String REGISTER_VO2MAX_MEASUREMENT_TIME = "measurementTime";
    String REGISTER_VO2MAX_TIMEZONE = "timeZone";
    String REGISTER_VO2MAX_VO2MAX = "vo2max";

    /**
     * Modify-user keys are a subset of the register-user strings: root, unit, birthdate and
     * gender.
     */
    String MODIFY_USER_INFO_REQ_ROOT = "userRoot";
    String MODIFY_USER_INFO_REQ_UNIT = "unit";
    String MODIFY_USER_INFO_REQ_BIRTHDATE = "birthdate";
    String MODIFY_USER_INFO_REQ_GENDER = "gender";

    /** response */
    String SEARCH_APP_UNIQUE_ID_RESP_UNIQUE_ID = "appUniqueId";
    /**
     * The app version key sits beside the unique-id key and has no request-side constant.
     */
    String SEARCH_APP_VERSION = "appVersion";

    /**
     * The user search response keys repeat the register-user strings except userNo, timeZone and
     * registTime.
     */
    String SEARCH_USER_RESP_ROOT = "userRoot";
    String SEARCH_USER_RESP_DAILY_GOAL_CALORY = "dailyGoalCalory";
    String SEARCH_USER_RESP_HEIGHT = "height";
    String SEARCH_USER_RESP_WEIGHT = "weight";
    String SEARCH_USER_RESP_BIRTHDATE = "birthdate";
    String SEARCH_USER_RESP_GENDER = "gender";
    String SEARCH_USER_RESP_UNIT = "unit";

   String SEARCH_WORKOUT_RESP_LIST_ROOT = "workoutListRoot";
   String SEARCH_WORKOUT_RESP_TIMEZONE = "timeZone";
   String SEARCH_WORKOUT_RESP_LIST = "workoutList";

   /**
    * Each workout response key carries the same string as the REGISTER_WORKOUT_* constant of the
    * same field.
    */
   String SEARCH_WORKOUT_RESP_WORKOUT_ID = "workoutId";
   String SEARCH_WORKOUT_RESP_TITLE = "workoutTitle";
   String SEARCH_WORKOUT_RESP_REGIST_TYPE = "registType";
   String SEARCH_WORKOUT_RESP_TYPE = "workoutType";
   String SEARCH_WORKOUT_RESP_DEVICE_TYPE = "deviceType";
   String SEARCH_WORKOUT_RESP_GOAL_TYPE = "goalType";
   String SEARCH_WORKOUT_RESP_GOAL_VALUE = "goalValue";

  String SEARCH_WORKOUT_RESP_START_TIME = "startTime";
  String SEARCH_WORKOUT_RESP_END_TIME = "endTime";
  String SEARCH_WORKOUT_RESP_DURATION = "duration";
  String SEARCH_WORKOUT_RESP_DISTANCE = "distance";
  String SEARCH_WORKOUT_RESP_STEP = "step";
  String SEARCH_WORKOUT_RESP_CAL = "calory";
  String SEARCH_WORKOUT_RESP_WORKOUT_STAT = "workoutStatCode";

    /**
     * The value is "longitude", identical to REGISTER_WORKOUT_LONGITUDE, whatever the constant
     * name spells.
     */
    String SEARCH_WORKOUT_RESP_LATITUDE = "latitude";
    String SEARCH_WORKOUT_RESP_LONGITIDE = "longitude";
    String SEARCH_WORKOUT_RESP_GPS_TIME = "gpsTime";

    String SEARCH_WORKOUT_RESP_LAP_TIME = "lapTime";
    String SEARCH_WORKOUT_RESP_LAP_DIST = "lapDistance";
    String SEARCH_WORKOUT_RESP_LAP_PACE = "lapPace";
    String SEARCH_WORKOUT_RESP_LAP_SPEED = "lapSpeed";

    String SEARCH_WORKOUT_RESP_LAPLIST = "lapList";
    String SEARCH_WORKOUT_RESP_GPS_LIST = "gpsList";
    String SEARCH_WORKOUT_RESP_HR_LIST = "heartRateList";

    String SEARCH_WORKOUT_RESP_HR_TIME = "heartRateTime";

    /**
     * The summary keys match REGISTER_WORKOUT_AVG_HR, AVG_SPEED, AVG_PACE, MAX_HR and AVG_HR_ZONE.
     */
    String SEARCH_WORKOUT_RESP_AVG_HR = "avgHeartRate";
    String SEARCH_WORKOUT_RESP_AVG_SPEED = "avgSpeed";
    String SEARCH_WORKOUT_RESP_AVG_PACE = "avgPace";
    String SEARCH_WORKOUT_RESP_MAX_HR = "maxHeartRate";
    String SEARCH_WORKOUT_RESP_AVG_HR_ZONE = "avgHeartRateZone";

    /**
     * Every search-range pair below reuses "searchStartTime" and "searchEndTime", unlike the
     * "startTime" and "endTime" keys of the returned records.
     */
    String SEARCH_WORKOUT_LIST_START_TIME = "searchStartTime";
    String SEARCH_WORKOUT_LIST_END_TIME = "searchEndTime";

    /**
     * Date-range workout search has its own root, "workoutByDateRoot", distinct from
     * "workoutListRoot".
     */
    String SEARCH_WORKOUT_LIST_DATE_ROOT = "workoutByDateRoot";
    String SEARCH_WORKOUT_LIST_DATE_TIMEZONE = "timeZone";
    String SEARCH_WORKOUT_LIST_DATE_START_TIME = "searchStartTime";
    String SEARCH_WORKOUT_LIST_DATE_END_TIME = "searchEndTime";

    String SEARCH_MYBEST_LIST_ROOT = "myBestRecordListRoot";
    String SEARCH_MYBEST_TIMEZONE = "timeZone";
    String SEARCH_MYBEST_LIST = "myBestRecordList";
    String SEARCH_MYBEST_TYPE = "recordType";
    String SEARCH_MYBEST_RECORD = "bestRecord";
    String SEARCH_MYBEST_TIME = "bestRecordTime";


    /**
     * The daily-goal root and list keys come last in this group, after the range and timezone
     * keys.
     */
    String SEARCH_DAILY_GOAL_CALORY = "goalCalory";
    String SEARCH_DAILY_GOAL_GOALTIME = "goalTime";
    String SEARCH_DAILY_GOAL_START_TIME = "searchStartTime";
    String SEARCH_DAILY_GOAL_END_TIME = "searchEndTime";
    String SEARCH_DAILY_GOAL_TIMEZONE = "timeZone";
    String SEARCH_DAILY_GOAL_DAILY_GOALLIST = "dailyGoalList";
    String SEARCH_DAILY_GOAL_DAILY_GOALLIST_ROOT = "dailyGoalListRoot";

    /**
     * The heart-rate goal response keys match the register keys except for the root.
     */
    String SEARCH_HEARTRATE_GOAL_RESP_ROOT = "heartRateGoalListRoot";
    String SEARCH_HEARTRATE_GOAL_RESP_TIMEZONE = "timeZone";
    String SEARCH_HEARTRATE_GOAL_RESP_LIST = "heartRateGoalList";
    String SEARCH_HEARTRATE_GOAL_RESP_MEASUREMENT_TIME = "measurementTime";
    String SEARCH_HEARTRATE_GOAL_RESP_REST_HR = "restHeartRate";
    String SEARCH_HEARTRATE_GOAL_RESP_MAX_HR = "maxHeartRate";

    /**
     * These are the same range strings as every other search request.
     */
    String SEARCH_HEARTRATE_GOAL_REQ_START_TIME = "searchStartTime";
    String SEARCH_HEARTRATE_GOAL_REQ_END_TIME = "searchEndTime";

    /**
     * The activity search range uses the shared range strings; the response keys follow.
     */
    String SEARCH_ACTIVITY_LIST_START_TIME = "searchStartTime";
    String SEARCH_ACTIVITY_LIST_END_TIME = "searchEndTime";

    /**
     * Each activity response key equals its REGISTER_ACTIVITY_* counterpart.
     */
    String SEARCH_ACTIVITY_LIST_RESP_ROOT = "activityListRoot";
    String SEARCH_ACTIVITY_LIST_RESP_LIST = "activityList";
    String SEARCH_ACTIVITY_LIST_RESP_WORKOUT_ID = "workoutId";
    String SEARCH_ACTIVITY_LIST_RESP_ACTIVITY_TYPE = "activityType";
    String SEARCH_ACTIVITY_LIST_RESP_ACTIVITY_DETAIL_TYPE_LIST = "activityDetailTypeList";
    String SEARCH_ACTIVITY_LIST_RESP_ACTIVITY_DETAIL_TYPE = "activityDetailType";
    String SEARCH_ACTIVITY_LIST_RESP_ACTIVITY_CALORY = "activityCalory";
    String SEARCH_ACTIVITY_LIST_RESP_CALORY = "calory";
    String SEARCH_ACTIVITY_LIST_RESP_START_TIME = "startTime";
    String SEARCH_ACTIVITY_LIST_RESP_END_TIME = "endTime";
    String SEARCH_ACTIVITY_LIST_RESP_DURATION = "duration";
    String SEARCH_ACTIVITY_LIST_RESP_DISTANCE = "distance";
    String SEARCH_ACTIVITY_LIST_RESP_STEP = "step";
    String SEARCH_ACTIVITY_LIST_RESP_TIMEZONE = "timeZone";

    /**
     * Notice search starts from a sequence key instead of a time range, and the notice records
     * reuse "noticeSeq".
     */
    String SEARCH_NOTICE_START_SEQ = "searchStartNoticeSeq";
    String SEARCH_NOTICE_LIST_ROOT = "noticeListRoot";
    String SEARCH_NOTICE_LIST = "noticeList";
    String SEARCH_NOTICE_SEQ = "noticeSeq";

    /**
     * SEARCH_USER_DEVICE_YPE_CODE holds the same string as REGISTER_USER_DEVICE_TYPE_CODE.
     */
    String SEARCH_USER_DEVICE_ROOT  = "userFitnessDeviceListRoot";
    String SEARCH_USER_DEVICE_LIST = "userFitnessDeviceList";
    String SEARCH_USER_DEVICE_NO = "fitnessDeviceNo";
    String SEARCH_USER_DEVICE_YPE_CODE = "fitnessDeviceTypeCode";

    /**
     * The BMI search uses the shared range strings.
     */
    String SEARCH_USER_BMI_REQ_START_TIME = "searchStartTime";
    String SEARCH_USER_BMI_REQ_END_TIME = "searchEndTime";

    /**
     * The BMI response fields reuse the user height and weight strings and the shared
     * "measurementTime".
     */
    String SEARCH_USER_BMI_RESP_ROOT = "userBMIListRoot";
    String SEARCH_USER_BMI_RESP_BMI_LIST = "userBMIList";
    String SEARCH_USER_BMI_RESP_TIMEZONE = "timeZone";
    String SEARCH_USER_BMI_RESP_HEIGHT = "height";
    String SEARCH_USER_BMI_RESP_WEIGHT = "weight";
    String SEARCH_USER_BMI_RESP_MEASUREMENT_TIME = "measurementTime";

    /**
     * The VO2max search uses the shared range strings.
     */
    String SEARCH_VO2MAX_REQ_START_TIME = "searchStartTime";
    String SEARCH_VO2MAX_REQ_END_TIME = "searchEndTime";

    /**
     * "measurementTime" here is the same string used by the heart-rate goal, BMI and VO2max
     * register keys.
     */
    String SEARCH_VO2MAX_RESP_ROOT = "vo2maxListRoot";
    String SEARCH_VO2MAX_RESP_LIST = "vo2maxList";
    String SEARCH_VO2MAX_RESP_TIMEZONE = "timeZone";
    String SEARCH_VO2MAX_RESP_VO2MAX = "vo2max";
    String SEARCH_VO2MAX_RESP_MEASUREMENT_TIME = "measurementTime";
}
