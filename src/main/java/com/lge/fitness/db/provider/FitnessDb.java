/*
 * Holds the provider's SQLite schema as string constants. Each table has an interface listing its
 * column names and a nested class that implements it. That class adds the table name, a content
 * URI whose last path segment equals that name, and a CREATE_COLUMN fragment. Because the class
 * implements the interface, one constant such as Workout.WORKOUT_ID can serve in DDL,
 * ContentValues keys and projections alike. Each fragment starts with " (" and ends with ");", so
 * it becomes a runnable statement only after a CREATE TABLE clause and the table name are put in
 * front of it. Nothing here runs SQL or holds mutable state.
 */
package com.lge.fitness.db.provider;

import android.net.Uri;

/**
 * Has only static constants and nested types, so it works as a namespace for table and column
 * names.
 */
public class FitnessDb {
	public static final String DATABASE_NAME = "minerva.db";
	/**
	 * Editing a CREATE_COLUMN string below changes only what a fresh CREATE TABLE builds. SQLite
	 * does not reshape a table already stored in an existing database file, so a layout change
	 * needs its own migration step.
	 */
	public static final int SCHEMA_VERSION = 1;
	
	private static final String CURRENT_TIME = "strftime('%s.%f', 'now')";
	
    public interface AlarmSettingColumn {
    	public static final String _ID = "_id";
    	public static final String HOUR = "hour";
    	public static final String MIN = "min";
    	public static final String ENABLED = "enabled";
    	public static final String SNOOZE = "snooze";
    }
    
    /**
     * The fragment writes "_id" as a literal instead of going through _ID, so renaming the _ID
     * value would leave the DDL still creating a column called _id.
     */
    public static class AlarmSetting implements AlarmSettingColumn {
    	public static final String TABLE_NAME = "AlarmSetting";
    	public static final Uri CONTENT_URI = Uri.parse("content://com.lge.fitness.provider/AlarmSetting");   	
        /**
         * "integer primary key autoincrement" makes _id an alias of SQLite's rowid. SQLite then
         * gives each new row a value above the largest it has ever issued and records that value
         * in sqlite_sequence, so ids of deleted alarms are not reused.
         */
        public static final String CREATE_COLUMN = 
        	  " (_id" + " integer primary key autoincrement"
			+ ", " + HOUR + " integer"
			+ ", " + MIN + " integer"
			+ ", " + ENABLED + " integer"
			+ ", " + SNOOZE + " integer" + " );";
    }
    
    public interface DBInfoColumn {
    	public static final String VERSION = "version";
    }
    
    /**
     * A single integer column with no key or uniqueness rule, so the schema itself allows any
     * number of version rows.
     */
    public static class DBInfo implements DBInfoColumn {
    	public static final String TABLE_NAME = "DBInfo";
    	public static final Uri CONTENT_URI = Uri.parse("content://com.lge.fitness.provider/DBInfo");
        public static final String CREATE_COLUMN = 
        	  " (" + VERSION + " integer" + " );";
    }
    
    public interface PersonalInfoColumn {
    	/**
    	 * SQLite compares column names without regard to case, so raw SQL written as member_id
    	 * still reaches this member_Id column.
    	 */
    	public static final String MEMBER_ID = "member_Id";
    	public static final String ID_TYPE = "idType";
    	public static final String GENDER = "gender";
    	public static final String BIRTHDATE = "birthdate";
    	public static final String UNIT = "unit";
    	public static final String HEIGHT = "height";
    	public static final String WEIGHT = "weight";
    	public static final String DEVICE = "device";
    	public static final String BAND_DEVICE_ID = "band_device_Id";
    	public static final String HRM_DEVICE_ID = "hrm_device_Id";
    	public static final String REGIST_TIME = "registTime";
    	public static final String CHANGE_PASSWORD = "change_password";
    	public static final String SYNC = "sync";
    }
    
    public static class PersonalInfo implements PersonalInfoColumn {
    	public static final String TABLE_NAME = "PersonalInfo";
    	public static final Uri CONTENT_URI = Uri.parse("content://com.lge.fitness.provider/PersonalInfo");
    	    	
		/**
		 * No column is declared as a key, so SQLite keys each row by its hidden rowid and accepts
		 * two rows with the same member_Id. A row inserted without a sync value gets 1. Columns
		 * typed boolean take NUMERIC affinity, and float columns take REAL.
		 */
		public static final String CREATE_COLUMN = 
			  " (" + MEMBER_ID + " text"
			+ ", " + ID_TYPE + " integer"
			+ ", " + GENDER + " integer"
			+ ", " + BIRTHDATE + " text"
			+ ", " + UNIT + " integer"
			+ ", " + HEIGHT + " float"
			+ ", " + WEIGHT + " float"
			+ ", " + DEVICE + " integer"	
			+ ", " + BAND_DEVICE_ID + " text"
			+ ", " + HRM_DEVICE_ID + " text"
			+ ", " + REGIST_TIME + " text" // primary, foreign, unique 등 이 없다.
			+ ", " + CHANGE_PASSWORD + " boolean"
			+ ", " + SYNC + " INTEGER DEFAULT 1" + ");";
    }
    
    public interface HeartRateColumn {
    	public static final String DATE = "date";
    	public static final String RESTING_HEART_RATE = "restingHeartRate";
    	public static final String MAX_HEART_RATE = "maxHeartRate";
    	public static final String SYNC = "sync";
    }
    
    public static class HeartRate implements HeartRateColumn {
    	public static final String TABLE_NAME = "HeartRate";
    	public static final Uri CONTENT_URI = Uri.parse("content://com.lge.fitness.provider/HeartRate");   	
        /**
         * A DATETIME column has NUMERIC affinity in SQLite, so a date string such as 2024-05-01
         * stays text. A purely numeric value is stored as a number, which means ordering mixes
         * both kinds unless every writer uses one format.
         */
        public static final String CREATE_COLUMN = 
        		  " (" + DATE + " DATETIME"
				+ ", " + RESTING_HEART_RATE + " integer"
				+ ", " + MAX_HEART_RATE + " integer"
				+ ", " + SYNC + " INTEGER DEFAULT 1" + ");";
    }
    
    public interface VO2MaxColumn {
    	public static final String DATE = "date";
    	public static final String VO2MAX = "vo2max";
    	public static final String SYNC = "sync";
    }
    
    /**
     * Same shape as HeartRate: a date, one measurement and a sync flag that defaults to 1, with no
     * key, so several rows may share a date.
     */
    public static class VO2Max implements VO2MaxColumn {
    	public static final String TABLE_NAME = "VO2Max";
    	public static final Uri CONTENT_URI = Uri.parse("content://com.lge.fitness.provider/VO2Max");   	
        /**
         * vo2max has INTEGER affinity. A fractional value such as 45.7 cannot be converted to an
         * integer without loss, so SQLite keeps it as REAL, while 45.0 is stored as the integer
         * 45.
         */
        public static final String CREATE_COLUMN = 
        		  " (" + DATE + " DATETIME"
				+ ", " + VO2MAX + " integer"
				+ ", " + SYNC + " INTEGER DEFAULT 1" + ");";
    }
    
    public interface WeightColumn {
    	public static final String BMI = "bmi";
    	/**
    	 * The height column here is declared integer, unlike the float height in PersonalInfo. The
    	 * two tables store the same reading under different affinities.
    	 */
    	public static final String HEIGHT = "height";
    	public static final String DATE = "date";
    	public static final String WEIGHT = "weight";
    	public static final String SYNC = "sync";
    }
    
    public static class Weight implements WeightColumn {
    	public static final String TABLE_NAME = "Weight";
    	public static final Uri CONTENT_URI = Uri.parse("content://com.lge.fitness.provider/Weight");   	
        /**
         * With INTEGER affinity, a height of 170.5 is kept as the REAL 170.5, because converting
         * it would lose the fraction, while 170.0 becomes 170. Reads through getInt therefore drop
         * the fraction. date is plain text, so ordering by it compares strings.
         */
        public static final String CREATE_COLUMN = 
        		  " (" + BMI + " float"
        		+ ", " + HEIGHT + " integer"
				+ ", " + DATE + " text"
				+ ", " + WEIGHT + " integer"
				+ ", " + SYNC + " INTEGER DEFAULT 1" + ");";
    }
    
    public interface DailyGoalColumn {
    	public static final String DATE = "date";
    	public static final String DATE_TIME = "dateTime";
    	public static final String DAILY_GOAL = "dailyGoal";
    	public static final String SYNC = "sync";
    }
    
    public static class DailyGoal implements DailyGoalColumn {
    	public static final String TABLE_NAME = "DailyGoal";
    	public static final Uri CONTENT_URI = Uri.parse("content://com.lge.fitness.provider/DailyGoal");   	
        /**
         * Holds both a text date and a datetime dateTime for each goal. Nothing links the two, so
         * writers must keep them consistent themselves. The missing space after the comma before
         * sync does not matter to SQL.
         */
        public static final String CREATE_COLUMN = 
        		  " (" + DATE + " text"
        		+ ", " + DATE_TIME + " datetime"
				+ ", " + DAILY_GOAL + " integer"
				+ "," + SYNC + " INTEGER DEFAULT 1" + ");";
    }
    
    public interface GPSColumn {
    	public static final String LATITUDE = "latitude";
    	public static final String LONGITUDE = "longitude";
    	public static final String SPEED = "speed";
    	public static final String TIME_STAMP = "time_stamp";
    	public static final String COLOR_IDX = "color_Idx";
        public static final String AVG_SPEED = "avg_speed";
        public static final String AVG_HEARTRATE_ZONE = "avg_heartrate_zone";

    }
    
    /**
     * This table has no key, no sync flag and no link column to Workout. A row records one point
     * with its speed, colour index and averages.
     */
    public static class GPS implements GPSColumn {
	    public static final String TABLE_NAME = "GPS";
	    public static final Uri CONTENT_URI = Uri.parse("content://com.lge.fitness.provider/GPS");
        /**
         * Every column, numeric ones included, is declared text. ORDER BY time_stamp or speed
         * therefore compares strings, so "10" sorts before "9" unless the query casts the value.
         */
        public static final String CREATE_COLUMN = 
        		  " (" + LATITUDE + " text"
        		+ ", " + LONGITUDE + " text"
				+ ", " + SPEED + " text"
				+ ", " + TIME_STAMP + " text"
				+ ", " + COLOR_IDX + " text"
                + ", " + AVG_SPEED + " text"
                + ", " + AVG_HEARTRATE_ZONE + " text" + " );";
                
    }
    
    public interface AMDataColumn {
    	/**
    	 * The _ID constant maps to the column name "workoutId", not "_id". That is the same string
    	 * as Workout.WORKOUT_ID, so both tables carry a column of that name.
    	 */
    	public static final String _ID = "workoutId";
    	/**
    	 * MFP_SYNC, RKP_SYNC and SYNC are three separate flags, each defaulting to 1 on insert, so
    	 * a new row starts with all three set.
    	 */
    	public static final String MFP_SYNC = "mfpSync";	// mfp
    	public static final String RKP_SYNC = "rkpSync";	// rkp
    	public static final String SYNC = "sync";   	
    	public static final String START_TIME = "startTime";
    	public static final String END_TIME = "endTime";
    	public static final String START_DATE_TIME = "startDateTime";
    	public static final String END_DATE_TIME = "endDateTime";
    	public static final String TYPE = "type";
    	public static final String CALORIES = "calories";
    	public static final String DISTANCE = "distance";
    	
    	/**
    	 * The per-activity calorie columns that follow sit alongside the total calories column.
    	 * The schema has no rule tying their sum to that total.
    	 */
    	public static final String STEP = "step";
    	public static final String WALK_CAL = "walk_cal";
    	public static final String RUN_CAL = "run_cal";
    	public static final String ALD_CAL = "ald_cal";
    	public static final String CLIMB_CAL = "climb_cal";
    	public static final String IDLE_CAL = "idle_cal";
    }
    
    public static class AMData implements AMDataColumn {
    	public static final String TABLE_NAME = "AMData";
    	public static final Uri CONTENT_URI = Uri.parse("content://com.lge.fitness.provider/AMData");  	
        /**
         * workoutId is a text column with no key or uniqueness rule, so inserting the same id
         * twice creates two rows. The table's column order follows this fragment, so under SELECT
         * * workoutId is cursor index 0 and the three sync flags are indexes 1 to 3.
         */
        public static final String CREATE_COLUMN = 
        		  " (" + _ID + " text"
        		+ ", " + MFP_SYNC + " INTEGER DEFAULT 1"
        		+ "," + RKP_SYNC + " INTEGER DEFAULT 1"
				+ "," + SYNC + " INTEGER DEFAULT 1"
				+ "," + START_TIME + " text"
				+ ", " + END_TIME + " text"
				+ ", " + START_DATE_TIME + " datetime"
				+ ", " + END_DATE_TIME + " datetime"
				+ ", " + TYPE + " integer"
				+ ", " + CALORIES + " integer"
				+ ", " + DISTANCE + " float"
				+ ", " + STEP + " integer"
				+ ", " + WALK_CAL + " integer"
				+ ", " + RUN_CAL + " integer"
				+ ", " + ALD_CAL + " integer"
				+ ", " + CLIMB_CAL + " integer"
				+ ", " + IDLE_CAL + " integer"
				+ " );";
    }
    
    public interface WorkoutTypeColumn {
    	public static final String TYPE = "type";
		public static final String CALORIES_BURN = "calories_burn";
		public static final String IMG = "img";
    }
    
    /**
     * The DDL lists img, calories_burn, type, which is the reverse of the order in
     * WorkoutTypeColumn. Under SELECT * the cursor therefore starts with img at index 0; looking
     * columns up by name avoids depending on that order.
     */
    public static class WorkoutType implements WorkoutTypeColumn {
    	public static final String TABLE_NAME = "WorkoutType";
    	public static final Uri CONTENT_URI = Uri.parse("content://com.lge.fitness.provider/WorkoutType");
    	
        public static final String CREATE_COLUMN = 
        		  " (" + IMG + " text"
        		+ ", " + CALORIES_BURN + " integer"
				+ ", " + TYPE + " integer" + " );";
    }
    
    public interface WorkoutColumn {
    	public static final String DEVICE_TYPE = "deviceType";
    	public static final String WORKOUT_ID = "workoutId";
    	public static final String WORKOUT_TYPE = "workoutType";
    	public static final String TARGET_TYPE = "targetType";
    	public static final String TARGET_VALUE = "targetValue";
    	public static final String START_TIME = "startTime";
    	public static final String END_TIME = "endTime";
    	public static final String START_DATE_TIME = "startDateTime";
    	public static final String END_DATE_TIME = "endDateTime";
    	public static final String DURATION = "duration";
    	public static final String DISTANCE = "distance";
    	public static final String CALORIES = "calories";
    	public static final String AVG_SPEED = "avgSpeed";
    	public static final String AVG_PACE = "avgPace";
    	public static final String AVG_HEART_RATE = "avgHeartRate";
    	public static final String MAX_HEART_RATE = "maxHeartRate";
    	public static final String AVG_HEART_RATE_ZONE = "avgHeartRateZone";
    	public static final String STEP = "step";
    	public static final String HEART_RATE_TIME = "heartRateTime";
    	public static final String HEART_RATE = "heartRate";
       public static final String GPS_LATITUDE = "gpsLatitude";
       public static final String GPS_LONGITUDE = "gpsLongitude";
       public static final String GPS_COLOR_INDEX = "gpsColorIndex";
       public static final String GPS_TIME_STAMP = "gpsTimeStamp";
       public static final String GPS_AVG_SPEED = "gpsAvgSpeed";
       public static final String GPS_AVG_HEART_RATE_ZONE = "gpsAvgHeartRateZone";
        public static final String LAP_DISTANCE = "lapDistance";
    	public static final String LAP_TIME_PER_KM = "lapTimePerKm";
    	public static final String LAP_PACE_PER_KM = "lapPacePerKm";
    	public static final String LAP_SPEED_PER_KM = "lapSpeedPerKm";
    	public static final String MFP_SYNC = "mfpSync";
    	public static final String RKP_SYNC = "rkpSync";
    	public static final String SYNC = "sync";
    	
    }

    /**
     * Holds one row per workout, with the per-sample series for heart rate, laps and GPS stored in
     * text columns of the same row rather than in child tables.
     */
    public static class Workout implements WorkoutColumn {
    	public static final String TABLE_NAME = "Workout";
    	public static final Uri CONTENT_URI = Uri.parse("content://com.lge.fitness.provider/Workout");
    	
        /**
         * Each series column defaults to an empty text value rather than NULL, so a row inserted
         * before samples exist reads back as blank text, not as null. workoutId has no key, so
         * duplicates are accepted. calories is float here, while it is integer in AMData. The
         * three sync flags default to 1.
         */
        public static final String CREATE_COLUMN = 
        		  " (" + DEVICE_TYPE + " integer"
        		+ ", " + WORKOUT_ID + " text"
				+ ", " + WORKOUT_TYPE + " integer"
				
				+ ", " + TARGET_TYPE + " integer"
				+ ", " + TARGET_VALUE + " integer"
				+ ", " + START_TIME + " text"
				+ ", " + END_TIME + " text"
				+ ", " + START_DATE_TIME + " datetime"
				+ ", " + END_DATE_TIME + " datetime"
				+ ", " + DURATION  + " integer"
				
				+ ", " + DISTANCE + " float"
				+ ", " + CALORIES + " float"
				+ ", " + AVG_SPEED + " float"
				+ ", " + AVG_PACE + " float"
				
				+ ", " + AVG_HEART_RATE + " integer"
				+ ", " + MAX_HEART_RATE + " integer"
				+ ", " + AVG_HEART_RATE_ZONE + " integer"
				+ ", " + STEP + " integer"
				
				+ ", " + HEART_RATE_TIME + " text DEFAULT ''"
				+ ", " + HEART_RATE + " text DEFAULT ''"
				
				+ ", " + LAP_DISTANCE + " text DEFAULT ''"
				+ ", " + LAP_TIME_PER_KM + " text DEFAULT ''"
				+ ", " + LAP_PACE_PER_KM + " text DEFAULT ''"
				+ ", " + LAP_SPEED_PER_KM + " text DEFAULT ''"
				
               + ", " + GPS_LATITUDE + " text DEFAULT ''"
			   + ", " + GPS_LONGITUDE + " text DEFAULT ''"
			   + ", " + GPS_COLOR_INDEX + " text DEFAULT ''"
			   + ", " + GPS_TIME_STAMP + " text DEFAULT ''"
               + ", " + GPS_AVG_SPEED + " text DEFAULT ''"
               + ", " + GPS_AVG_HEART_RATE_ZONE + " text DEFAULT ''"
			   
               + ", " + MFP_SYNC + " INTEGER DEFAULT 1"
				+ "," + RKP_SYNC + " INTEGER DEFAULT 1"
				+ "," + SYNC + " INTEGER DEFAULT 1" + ");";
    }
    
    /**
     * The distance, time, calories and interval column groups each have warm-up and cool-down
     * variants. Which group a row uses is not enforced by the schema; every column is nullable.
     */
    public interface WorkoutGoalColumn {
    	public static final String GOAL_TYPE = "goalType";
    	public static final String DISTANCE = "distance";
    	public static final String DISTANCE_WARM_UP = "distanceWarmUp";
    	public static final String DISTANCE_COOL_DOWN = "distanceCoolDown";
    	public static final String TIME_DURATION = "timeDuration";
    	public static final String TIME_WARM_UP = "timeWarmUp";
    	public static final String TIME_COOL_DOWN = "timeCoolDown";
    	public static final String CALORIES_CONSUMED = "caloriesConsumed";
    	public static final String CALORIES_WARM_UP = "caloriesWarmUp";
    	public static final String CALORIES_COOL_DOWN = "caloriesCoolDown";
    	public static final String INTERVAL_DURATION = "intervalDuration";
    	public static final String INTERVAL_REST = "intervalRest";
    	public static final String INTERVAL_REPEAT = "intervalRepeat";
    	public static final String INTERVAL_WARM_UP = "intervalWarmUp";
    	public static final String INTERVAL_COOL_DOWN = "intervalCoolDown";
    	public static final String INTERVAL_CURRENT_REPEAT = "intervalCurrentRepeat";
    	// alarm 관련 progress
    	public static final String TOTAL_TIME_DURATION = "totalTimeDuration";
    	/**
    	 * The constant name is spelt GOAL_ALARM_PROGRSS, but the column string is
    	 * "goalAlarmProgress". Raw SQL must use the string, and Java must use the constant as
    	 * spelt.
    	 */
    	public static final String GOAL_ALARM_PROGRSS = "goalAlarmProgress";
    }
    
    public static class WorkoutGoal implements WorkoutGoalColumn {
    	public static final String TABLE_NAME = "WorkoutGoal";
    	public static final Uri CONTENT_URI = Uri.parse("content://com.lge.fitness.provider/WorkoutGoal");
    	
        /**
         * totalTimeDuration is placed before the interval columns here, although the interface
         * declares it after them. Cursor positions under SELECT * follow this fragment, so
         * totalTimeDuration sits at index 10 and intervalDuration at index 11.
         */
        public static final String CREATE_COLUMN = 
        		  " (" + GOAL_TYPE + " integer"
        		+ ", " + DISTANCE + " integer"
				+ ", " + DISTANCE_WARM_UP + " integer"
				+ ", " + DISTANCE_COOL_DOWN + " integer"
				+ ", " + TIME_DURATION + " integer"
				+ ", " + TIME_WARM_UP + " integer"
				+ ", " + TIME_COOL_DOWN + " integer"
				+ ", " + CALORIES_CONSUMED + " integer"
				+ ", " + CALORIES_WARM_UP + " integer"
				+ ", " + CALORIES_COOL_DOWN + " integer"
				+ ", " + TOTAL_TIME_DURATION + " integer"
				
				+ ", " + INTERVAL_DURATION + " integer"
				+ ", " + INTERVAL_REST + " integer"
				+ ", " + INTERVAL_REPEAT + " integer"
				+ ", " + INTERVAL_WARM_UP + " integer"
				+ ", " + INTERVAL_COOL_DOWN + " integer"
				+ ", " + INTERVAL_CURRENT_REPEAT + " integer"
				+ ", " + GOAL_ALARM_PROGRSS + " integer" + " );";
    }
    
    /**
     * This interface and the two below declare the same column strings, "_id", "access_token" and
     * "refresh_token". Each set names columns in its own table, so the shared names do not clash.
     */
    public interface MapMyFitnessColumn {
    	public static final String _ID = "_id";
    	public static final String MAPMYFITNESS_ACCESSTOKEN = "access_token";
    	public static final String MAPMYFITNESS_REFRESHTOKEN = "refresh_token";
    }
    
    public static class MapMyFitness implements MapMyFitnessColumn {
    	public static final String TABLE_NAME = "mapmyfitness";
    	public static final Uri CONTENT_URI = Uri.parse("content://com.lge.fitness.provider/mapmyfitness");
    	
        /**
         * Each row gets an autoincrement _id, and nothing limits the table to one token pair, so
         * readers decide which row is current.
         */
        public static final String CREATE_COLUMN = 
        		  " (" + _ID + " integer primary key autoincrement"
				+ ", " + MAPMYFITNESS_ACCESSTOKEN + " text"
				+ ", " + MAPMYFITNESS_REFRESHTOKEN + " text" + " );";
    }
    
    public interface MyFitnessColumn {
    	public static final String _ID = "_id";
    	public static final String JALRINO_ACCESSTOKEN = "access_token";
    	public static final String JALRINO_REFRESHTOKEN = "refresh_token";
    }
    
    /**
     * Same three-column layout as the table above, with its own autoincrement _id counter tracked
     * separately in sqlite_sequence.
     */
    public static class MyFitness implements MyFitnessColumn {
    	public static final String TABLE_NAME = "myfitness";
    	public static final Uri CONTENT_URI = Uri.parse("content://com.lge.fitness.provider/myfitness");
    	
        public static final String CREATE_COLUMN = 
        		  " (" + _ID + " integer primary key autoincrement"
				+ ", " + JALRINO_ACCESSTOKEN + " text"
				+ ", " + JALRINO_REFRESHTOKEN + " text" + " );";
    }
    
    public interface RunKeeperColumn {
    	public static final String _ID = "_id";
    	public static final String RUNKEEPER_ACCESSTOKEN = "access_token";
    	public static final String RUNKEEPER_REFRESHTOKEN = "refresh_token";
    }
    
    public static class RunKeeper implements RunKeeperColumn {
    	public static final String TABLE_NAME = "runkeeper";
    	public static final Uri CONTENT_URI = Uri.parse("content://com.lge.fitness.provider/runkeeper");
    	
        /**
         * Same token layout again. Because all three tables use identical column names, one
         * projection array built from these strings fits any of them.
         */
        public static final String CREATE_COLUMN = 
        		  " (" + _ID + " integer primary key autoincrement"
				+ ", " + RUNKEEPER_ACCESSTOKEN + " text"
				+ ", " + RUNKEEPER_REFRESHTOKEN + " text" + " );";
    }
    
    /**
     * name and seq match the columns of the table SQLite maintains by itself for AUTOINCREMENT. It
     * holds one row per such table here (AlarmSetting, the three token tables, notis,
     * fitness_band_setting, dev_info_table, dev_one_table, dev_two_table and callsmsid), with the
     * largest id issued so far.
     */
    public interface sqlite_sequenceColumn {
    	public static final String NAME = "name";
    	public static final String SEQ = "seq";
    }
    
    /**
     * The table name and URI let code address SQLite's AUTOINCREMENT bookkeeping table through the
     * same provider path scheme as the app's own tables.
     */
    public static class sqlite_sequence implements sqlite_sequenceColumn {
    	public static final String TABLE_NAME = "sqlite_sequence";
    	public static final Uri CONTENT_URI = Uri.parse("content://com.lge.fitness.provider/sqlite_sequence");
    	
        public static final String CREATE_COLUMN = 
        		  " (" + NAME + " text"
				+ ", " + SEQ + " text" + " );";
    }
    
    public interface NotisColumn {
    	public static final String _ID = "_id";
    	public static final String NOTIS_SEQ = "notisseq";
    	public static final String NOTIS_TYPE = "notistype";
    	public static final String NOTIS_TITLE = "notistitle";
    	public static final String NOTIS_STARTDATE = "notisstartdate";
    	public static final String NOTIS_ENDDATE = "notisenddate";
    	public static final String NOTIS_MESSAGE = "notismessage";
    	public static final String NOTIS_READ = "notisread";
    }
    
    public static class Notis implements NotisColumn {
    	public static final String TABLE_NAME = "notis";
    	public static final Uri CONTENT_URI = Uri.parse("content://com.lge.fitness.provider/notis");
    	
        /**
         * Every notice field, notisread included, is declared text, so a read flag is compared as
         * a string, for example "1" and not 1. The stray space in " ," before notisstartdate does
         * not matter to SQL.
         */
        public static final String CREATE_COLUMN = 
        		  " (" + _ID + " integer primary key autoincrement"
				+ ", " + NOTIS_SEQ + " text"
				+ ", " + NOTIS_TYPE + " text"
                + ", " + NOTIS_TITLE + " text"
                + " ," + NOTIS_STARTDATE + " text"
                + ", " + NOTIS_ENDDATE + " text"
				+ ", " + NOTIS_MESSAGE + " text"
				+ ", " + NOTIS_READ + " text" + " );";
    }
    
    public interface FitnessBandSettingColumn {
    	public static final String _ID = "_id";
    	public static final String MORE_DISPLAY_OFF_TIME = "displaytime"; //Band Setting Display Off Time type integer
    	public static final String MORE_TIME_FORMAT = "timeformat"; // Band Setting Time Format
    	public static final String MORE_RECEIVE_ALARM_CALL = "alarmcall";
    	public static final String MORE_RECEIVE_ALARM_MESSAGE="alarmmessage";
    	public static final String MORE_RECEIVE_ALARM_CHEER ="alarmcheer";
    	public static final String MORE_MUSIC_CONTROL_OFF_SETTING = "musiccontrol";
    	public static final String MORE_RECEIVE_ALARM_SPEED = "alarmspeed";
    	public static final String MORE_RECEIVE_ALARM_PACE = "alarmpace";
    	public static final String MORE_RECEIVE_ALARM_HEARTRATE = "alarmheartrate";
    	public static final String MORE_DISPLAY_ON_SETTING = "displaysetting";
    	public static final String MORE_VIBRATE_OFF_SETTING = "vsetting";
    	public static final String MORE_VIBRATE_OFF_TIME_START = "vts";
    	public static final String MORE_VIBRATE_OFF_TIME_END= "vte";
    	public static final String MORE_GESTURE_USE_SETTING ="gesture";
    	public static final String MORE_LANGUAGE_SETTING ="language";
    	
    }
    
    public static class FitnessBandSetting implements FitnessBandSettingColumn {
        public static final String TABLE_NAME = "fitness_band_setting";
        public static final Uri CONTENT_URI = Uri.parse("content://com.lge.fitness.provider/fitness_band_setting");
        
        /**
         * vts and vte are text while every other setting is integer, so times for the
         * vibration-off window are kept as strings. Nothing restricts the table to one row; each
         * insert adds a new autoincrement _id.
         */
        public static final String CREATE_COLUMN = 
        		  " (" + _ID + " integer primary key autoincrement"
				+ ", " + MORE_DISPLAY_OFF_TIME + " integer"
				+ ", " + MORE_TIME_FORMAT + " integer"
				+ ", " + MORE_RECEIVE_ALARM_CALL + " integer"
				+ ", " + MORE_RECEIVE_ALARM_MESSAGE + " integer"
				+ ", " + MORE_RECEIVE_ALARM_CHEER + " integer"
				+ ", " + MORE_MUSIC_CONTROL_OFF_SETTING + " integer"
				+ ", " + MORE_RECEIVE_ALARM_SPEED + " integer"
				+ ", " + MORE_RECEIVE_ALARM_PACE + " integer"
				+ ", " + MORE_RECEIVE_ALARM_HEARTRATE + " integer"
				+ ", " + MORE_DISPLAY_ON_SETTING + " integer"
				+ ", " + MORE_VIBRATE_OFF_SETTING + " integer"
				+ ", " + MORE_VIBRATE_OFF_TIME_START + " text"
				+ ", " + MORE_VIBRATE_OFF_TIME_END + " text"
				+ ", " + MORE_GESTURE_USE_SETTING + " integer"
				+ ", " + MORE_LANGUAGE_SETTING + " text" + " );";
    }
    
    public interface DevInfoColumn {
    	public static final String _ID = "_id";
    	public static final String DEV_NAME = "dev_name";
    	public static final String DEV_TYPE = "dev_type";
    	public static final String DEV_ADDR = "dev_address";
    	/**
    	 * REGISTER's column string is "is_register", and HAVE_REGISTER's is "have_register". They
    	 * are two separate columns despite the similar constant names.
    	 */
    	public static final String REGISTER = "is_register";
    	public static final String IS_BLE = "is_ble";
    	public static final String IS_CONNECT = "is_connect";
    	public static final String IS_SYNC = "is_sync";
    	public static final String BT_STATUS = "bt_status";
    	public static final String HAVE_REGISTER = "have_register";
        public static final String SYNC = "sync";
    }
  
    public static class DevInfoTable implements DevInfoColumn {
    	public static final String TABLE_NAME = "dev_info_table";
    	public static final Uri CONTENT_URI = Uri.parse("content://com.lge.fitness.provider/dev_info_table");
    	
        /**
         * An insert that omits dev_address stores the literal '0001' rather than NULL, so a null
         * check never finds a device without an address. dev_type is integer here but text in
         * dev_one_table and dev_two_table. A row inserted without sync gets 1.
         */
        public static final String CREATE_COLUMN = 
        		  " (" + _ID + " integer primary key autoincrement"
				+ ", " + DEV_NAME + " text"
				+ ", " + DEV_TYPE + " integer"
				+ ", " + DEV_ADDR + " text default '0001' "
				+ ", " + REGISTER + " integer"
				+ ", " + IS_BLE + " integer"
				+ ", " + IS_CONNECT + " integer"
				+ ", " + IS_SYNC + " integer"
				+ ", " + BT_STATUS + " integer"
				+ ", " + HAVE_REGISTER + " integer"
                + ", " + SYNC + " INTEGER DEFAULT 1" + ");";
    }
    
    public interface DevOneColumn {
    	public static final String _ID = "_id";
    	public static final String DEV_TYPE = "dev_type";
    	public static final String VAL1 = "val_1";
    	public static final String VAL2 = "val_2";
    }

    /**
     * Has exactly the same columns as DevTwoTable. Only the table name and URI tell the two apart,
     * so the same projection works on either.
     */
    public static class DevOneTable implements DevOneColumn {    	
    	public static final String TABLE_NAME = "dev_one_table";
    	public static final Uri CONTENT_URI = Uri.parse("content://com.lge.fitness.provider/dev_one_table");
    	
        /**
         * dev_type has TEXT affinity here, so an integer written into it is stored as text, for
         * example 3 becomes "3". A query comparing it with an integer from dev_info_table compares
         * text with a number.
         */
        public static final String CREATE_COLUMN = 
        		  " (" + _ID + " integer primary key autoincrement"
				+ ", " + DEV_TYPE + " text"
				+ ", " + VAL1 + " integer"
                + "," + VAL2 + " integer);";
    }
    
    public interface DevTwoColumn {
    	public static final String _ID = "_id";
    	public static final String DEV_TYPE = "dev_type";
    	public static final String VAL1 = "val_1";
    	public static final String VAL2 = "val_2";
    }
    
    public static class DevTwoTable implements DevTwoColumn {    	
    	public static final String TABLE_NAME = "dev_two_table";
    	public static final Uri CONTENT_URI = Uri.parse("content://com.lge.fitness.provider/dev_two_table");
    	
        /**
         * Same layout as dev_one_table, with its own autoincrement counter, so both tables can
         * hold a row with the same _id.
         */
        public static final String CREATE_COLUMN = 
        		  " (" + _ID + " integer primary key autoincrement"
				+ ", " + DEV_TYPE + " text"
				+ ", " + VAL1 + " integer"
                + "," + VAL2 + " integer);";
    }
    
    public interface MyBestRecordColumn {
    	public static final String RECORD_TYPE = "recordType";
    	public static final String BEST_RECORD = "bestRecord";
    	public static final String BEST_RECORD_TIME = "bestRecordTime";
    	public static final String BEST_RECORD_DATE_TIME = "bestRecordDateTime";
    	/**
    	 * The constant name ends in UPDATED, but the column string is "bestRecordUpdate". Raw SQL
    	 * and cursor lookups by literal must use the string.
    	 */
    	public static final String BEST_RECORD_UPDATED = "bestRecordUpdate";
    	public static final String SYNC = "sync";
    }
    
    public static class MyBestRecord implements MyBestRecordColumn {
    	public static final String TABLE_NAME = "MyBestRecord";
    	public static final Uri CONTENT_URI = Uri.parse("content://com.lge.fitness.provider/MyBestRecord");   	
        /**
         * recordType is text with no key, so the schema allows several rows per record type.
         * bestRecord is REAL, while bestRecordTime keeps a text copy of the time beside the
         * datetime column. sync defaults to 1.
         */
        public static final String CREATE_COLUMN = 
        		  " (" + RECORD_TYPE + " text"
        		+ ", " + BEST_RECORD + " float"
        		+ ", " + BEST_RECORD_TIME + " text"
        		+ ", " + BEST_RECORD_DATE_TIME + " datetime"
        		+ ", " + BEST_RECORD_UPDATED + " integer"
				+ ", " + SYNC + " INTEGER DEFAULT 1" + ");";
    }
    
    public interface CallSmsIdColumn {
    	public static final String _ID = "_id";
    	public static final String ID_TYPE = "idtype";
    	public static final String ID_VALUE = "idvalue";
    }
    
    public static class CallSmsId implements CallSmsIdColumn {
    	public static final String TABLE_NAME = "callsmsid";
    	public static final Uri CONTENT_URI = Uri.parse("content://com.lge.fitness.provider/callsmsid");
    	
        /**
         * Both idtype and idvalue are integer, and each row gets its own autoincrement _id, so
         * repeated idtype values are allowed.
         */
        public static final String CREATE_COLUMN = 
        		  " (" + _ID + " integer primary key autoincrement"
				+ ", " + ID_TYPE + " integer"
				+ ", " + ID_VALUE + " integer" + " );";
    }
    
    public interface VoiceColumn {
    	public static final String VOICE_ON = "voiceOn";	// voice alarm on/off
    	public static final String VOICE_ALARM_TYPE = "alarmType";
    	public static final String VOICE_ALARM_VALUE = "alarmValue";
    	public static final String VOICE_VOLUME_VALUE = "volumeValue";
    	public static final String VOICE_TIME = "voiceTime";
    	public static final String VOICE_DISTANCE = "voiceDistance";
    	public static final String VOICE_CALORIES = "voiceCalories";
    	public static final String VOICE_PACE = "voicePace";
    	public static final String VOICE_SPEED = "voiceSpeed";
    	public static final String VOICE_HEARTRATE = "voiceHeartRate";
    	public static final String VOICE_HEARTRATE_ZONE = "voiceHeartRateZone";
    	public static final String VOICE_START_STOP = "voiceStartStop";
    	public static final String VOICE_GOAL_ALARM = "voiceGoalAlarm";
    }
    
    public static class Voice implements VoiceColumn {
    	public static final String TABLE_NAME = "Voice";
    	public static final Uri CONTENT_URI = Uri.parse("content://com.lge.fitness.provider/Voice");
    	
        /**
         * boolean has no built-in SQLite type and takes NUMERIC affinity, so the flags are stored
         * as whatever numeric or text value the writer passes. The table has no key, so nothing
         * limits it to one row of voice settings.
         */
        public static final String CREATE_COLUMN = 
        		  " (" + VOICE_ON + " boolean"
			      + ", " + VOICE_ALARM_TYPE + " integer"
			      + ", " + VOICE_ALARM_VALUE + " integer"
			      + ", " + VOICE_VOLUME_VALUE + " integer"
			      + ", " + VOICE_TIME + " boolean"
			   	  + ", " + VOICE_DISTANCE + " boolean"
			   	  + ", " + VOICE_CALORIES + " boolean"
			   	  + ", " + VOICE_PACE + " boolean"
			      + ", " + VOICE_SPEED + " boolean"
			   	  + ", " + VOICE_HEARTRATE + " boolean"
			   	  + ", " + VOICE_HEARTRATE_ZONE + " boolean"
			   	  + ", " + VOICE_START_STOP + " boolean"
			   	  + ", " + VOICE_GOAL_ALARM + " boolean" + " );";
    }
}
