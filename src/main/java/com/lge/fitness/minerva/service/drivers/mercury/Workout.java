/*
 * Holds one workout's summary figures as a record that ORMLite stores through its annotated fields
 * and Jackson maps to and from JSON under the JsonProperty names. Start and stop times cross JSON
 * as UTC text via the shared SDF. Events and sensor readings are gathered by addWorkoutEvent and
 * addSensorData into in-memory staged lists, which are what JSON carries, while stored rows come
 * back through lazy foreign collections. Static speed, pace, average and distance values belong to
 * the class, not to an instance: static setters convert or truncate into them, and initSetData
 * zeroes them along with some instance fields.
 */
package com.lge.fitness.minerva.service.drivers.mercury;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonManagedReference;
import org.codehaus.jackson.annotate.JsonProperty;

public class Workout implements Serializable {

	private static int WorkoutStopTime;
	/**
	 * Static: the float is truncated toward zero into a field shared by every Workout, so 7.8
	 * stores 7 and -1.5 stores -1. The other three average setters below work the same way.
	 */
	public static void setAveragePaceKm(float f) {
		maveragePaceKm = (int)f;
	}

	public static void setAveragePaceMiles(float f) {
		maveragePaceMiles = (int)f;
	}

	public static void setAverageSpeedKm(float f) {
		maverageSpeedKm = (int)f;
	}

	public static void setAverageSpeedMiles(float f) {
		maverageSpeedMiles = (int)f;
	}

	/**
	 * Static like the setters above, but kept as a float with no truncation. It is separate from
	 * the instance average that getAverageHeartRate reads.
	 */
	public static void setNewAverageHeartRate(float f){newaverageBPM=f;}

	/**
	 * Writes the static mdistance, not the instance mDistance that getDistanceInMiles and the JSON
	 * distance property use. initSetData zeroes both.
	 */
	public static void setDistanceInKm(float distance){mdistance=distance;}



    private static final long SERIAL_VERSION_UID = 826162067809795185L;
    
    /**
     * Workout and test kind codes, numbered 1 through 14 with no gaps or repeats.
     */
    public static final int VC_QUICK_RUN_WORKOUT_TYPE = 1;
    @Deprecated
    public static final int VC_TREADMILL_WORKOUT_TYPE = 2;
    public static final int VC_CYCLING_WORKOUT_TYPE = 3;
    public static final int VC_PACER_WORKOUT_TYPE = 4;
    public static final int VC_GHOST_RACER_WORKOUT_TYPE = 5;
    public static final int VC_HEART_RATE_ZONE_WORKOUT_TYPE = 6;
    public static final int VC_GOAL_DISTANCE_WORKOUT_TYPE = 7;
    public static final int VC_GOAL_CALORIES_WORKOUT_TYPE = 8;
    public static final int VC_GOAL_TIME_WORKOUT_TYPE = 9;
    public static final int VC_QUICK_FIT_TEST = 10;
    public static final int VC_ROCKPORT_TEST = 11;
    public static final int VC_RESTING_HEART_RATE_TEST = 12;
    public static final int VC_WALKING_CALIBRATION_TEST = 13;
    public static final int VC_RUNNING_CALIBRATION_TEST = 14;
    
    /**
     * Shared by every Workout and used for both started_at and stopped_at. SimpleDateFormat is not
     * thread-safe, so each getter and setter below wraps its use in synchronized(SDF).
     */
    static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    static {
        // The 'Z' in the pattern is a quoted literal, not a zone field, so the zone has to be
        // fixed here. Formatting writes the UTC clock time followed by Z, and parsing requires
        // that literal Z and reads the clock time as UTC.
        SDF.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    /**
     * Column names for queries. NETWORK_ID and USER_ID are reused as the columnName of their
     * fields below, and START_TIME_FIELD_NAME and WORKOUT_TYPE_NAME match the literal column names
     * given to mStartTime and mYype.
     */
    public static final String NETWORK_ID  = "networkId";
    public static final String START_TIME_FIELD_NAME  = "startTime";
    public static final String USER_ID  = "userId";
    public static final String WORKOUT_TYPE_NAME  = "workoutType";
    
    /**
     * Starts at -1 rather than 0, and is sent and read as JSON id, apart from the local mId.
     */
    @DatabaseField(columnName = NETWORK_ID)
    @JsonProperty("id")
    private int mNetworkId = -1;

    /**
     * Key filled in by ORMLite when the row is created. It is left out of JSON, so a workout read
     * from JSON keeps 0 here.
     */
    @DatabaseField(generatedId = true)
    @JsonIgnore
    private int mId = 0;// entry id

    @DatabaseField
    @JsonProperty("duration")
    private int mSeconds;

    @DatabaseField
    @JsonProperty("distance")
    private float mDistance;

    /**
     * Starts at 10000000 while mMaxBPM starts at 0, so a workout that never had
     * setMinimumHeartRate called reports that large value from getMinHeartRate.
     */
    @DatabaseField
    @JsonProperty("minHeartRate")
    private int mMinBPM = 10000000;

    @DatabaseField
    @JsonProperty("maxHeartRate")
    private int mMaxBPM;

    @DatabaseField
    @JsonProperty("averageHeartRate")
    private float mAerageBPM;

    @DatabaseField
    @JsonIgnore
    private int mCurrentBPM;

    @DatabaseField
    @JsonIgnore
    private int mPercentOfMaximumHeartRate;

    @DatabaseField
    @JsonIgnore
    private int mCurrentCalorieRate;

    @DatabaseField
    @JsonProperty("calories")
    private float mCurrentCalories;

    @DatabaseField
    @JsonIgnore
    private int mCurrentPaceInSeconds;

    @DatabaseField
    @JsonIgnore
    private int mCurrentCadence;

    @DatabaseField
    @JsonProperty("averageCadence")
    private float mAverageCadence;

    @DatabaseField
    @JsonProperty("averagePace")
    private float mAveragePace;

    @DatabaseField
    @JsonProperty("averageSpeed")
    private float mAverageSpeed;

    @DatabaseField
    @JsonProperty("is_gps")
    private boolean mIsGps = false;
    
    @DatabaseField
    @JsonProperty("score")
    private float mScore;
    
    @DatabaseField(columnName = "workoutType")
    @JsonProperty("workout_type_id")
    private int mYype;
    
    @DatabaseField
    @JsonProperty("totalHeartBeats")
    private float mTotalHeartBeats;
    
    @DatabaseField
    @JsonIgnore
    private float mVo2Max;
    
    @DatabaseField(columnName = "startTime")
    @JsonIgnore
    private Date mStartTime;
    
    @DatabaseField
    @JsonIgnore
    private Date mStopTime;

    @DatabaseField(columnName="userId")
    @JsonProperty("user_id")
    private int mUserId;
    
    /**
     * The three minimums start at 1E06 and their maximums at 0, so until the setters run each min
     * is larger than its max. initSetData later resets mMinSpeed to 0 but leaves cadence and
     * elevation alone.
     */
    @DatabaseField
    @JsonIgnore
    private float mMinSpeed = 1E06f;
    @DatabaseField
    @JsonIgnore
    private float mMaxSpeed;

    @DatabaseField
    @JsonIgnore
    private float mMinCadence = 1E06f;
    @DatabaseField
    @JsonIgnore
    private float mMaxCadence;
    
    @DatabaseField
    @JsonIgnore
    private float mMinElevation = 1E06f;
    @DatabaseField
    @JsonIgnore
    private float mMaxElevation;
    @DatabaseField
    @JsonIgnore
    private float mAverageElevation;
    
    /**
     * Persisted but kept out of JSON; it changes only through setWorkoutDataLoaded.
     */
    @DatabaseField
    @JsonIgnore
    private boolean mWorkoutDataLoaded = false;

    /**
     * Lazy ORM collections of the stored event and sensor rows that point at this workout; nothing
     * is loaded until they are iterated. They are separate from the staged lists that JSON uses.
     */
    @ForeignCollectionField(eager = false)
    @JsonIgnore
    private ForeignCollection<SensorData> mSensorData;

    @ForeignCollectionField(eager = false)
    @JsonIgnore
    private ForeignCollection<WorkoutEvent> mWorkoutEvents; 

    /**
     * Has no DatabaseField and is JSON-ignored, so it is neither stored nor sent; it lives only on
     * this object.
     */
    @JsonIgnore
    private boolean mInEar;
    
    // Staged Data
    @JsonIgnore
    private List<WorkoutEvent> mStagedWorkoutEvents;

    /**
     * Staged readings and the staged events above are plain in-memory lists that ORMLite does not
     * store. Both start null and are created by the first add call.
     */
    @JsonIgnore
    private List<SensorData> mStagedSensorData;


    public Workout() {
        // EMPTY DEFAULT CONSTRUCTOR
    }
    
    // For jackson
    @JsonProperty("started_at")
    public String getStartAt() {
    	// An unset start time gives an empty string here, while getStoppedAt gives null for an
    	// unset stop time.
    	String startAtString = "";
    	if(mStartTime!=null) {
    		synchronized(SDF) {
    			startAtString = SDF.format(mStartTime);
    		}
    	}
        return startAtString;
    } 
    
    @JsonProperty("started_at")
    public void setStartAt(String s) {
    	synchronized(SDF) {
    		// A null string is skipped. Text that fails to parse only prints the stack trace, so
    		// mStartTime keeps its earlier value.
    		if(s!=null) {
	            try {
					mStartTime = SDF.parse(s);
				} catch (ParseException e) {
					e.printStackTrace();
				}
    		} 
    	}
    }
    
    @JsonProperty("stopped_at")
    public String getStoppedAt() {
    	synchronized(SDF) {
    		String returnString =null;
    		if(mStopTime!= null) {
    			returnString = SDF.format(mStopTime);	
    		}
    		return returnString;
    	}
    } 
    
    @JsonProperty("stopped_at")
    public void setStoppedAt(String s) {
    	synchronized(SDF) {
    		if(s!=null) {
	            try {
					// Same handling as setStartAt: null or unparseable text leaves mStopTime
					// unchanged.
					mStopTime = SDF.parse(s);
				} catch (ParseException e) {
					e.printStackTrace();
				}
        	}
    	}
    }
    
    @JsonIgnore
    public int getWorkoutId() {
        return mId;
    }

    @JsonIgnore
    public int getWorkoutElapsedTime() {
        return mSeconds;
    }

    /**
     * Returns mDistance unconverted; it is the same field that setDistanceInMiles writes and that
     * JSON calls distance.
     */
    @JsonIgnore
    public float getDistanceInMiles() {
        return mDistance;
    }

    @JsonIgnore
    public int getMinHeartRate() {
        return mMinBPM;
    }

    @JsonIgnore
    public int getMaxHeartRate() {
        return mMaxBPM;
    }

    public float getAverageHeartRate() {
       return mAerageBPM;
    }

    public int getCurrentBPM() {
        return mCurrentBPM;
    }

    public int getPercentOfMaximumHeartRate() {
        return mPercentOfMaximumHeartRate;
    }

    public int getCurrentCalorieRate() {
        return mCurrentCalorieRate;
    }

    public float getCurrentCalories() {
        return mCurrentCalories;
    }

    public int getCurrentPaceInSeconds() {
        return mCurrentPaceInSeconds;
    }

    public int getCurrentCadence() {
        return mCurrentCadence;
    }

    public float getAverageCadence() {
        return mAverageCadence;
    }
    
    public float getAveragePace() {
        return mAveragePace;
    }
    
    
    public float getAverageSpeed() {
        return mAverageSpeed;
    }
    
    public float getTotalHeartBeats() {
        return mTotalHeartBeats;
    }
    
    public float getVo2Max() {
        return mVo2Max;
    }
    
    public Date getStartTime() {
        return mStartTime;
    }
    
    public float getMinSpeed() {
        return mMinSpeed;
    }

    public float getMaxSpeed() {
        return mMaxSpeed;
    }

    public float getMinCadence() {
    	return mMinCadence;
    }
    
    public float getMaxCadence() {
    	return mMaxCadence;
    }
    
    public float getMinElevation() {
    	return mMinElevation;
    }
    
    public float getMaxElevation() {
    	return mMaxElevation;
    }
    
    public float getAverageElevation() {
    	return mAverageElevation;
    }
    
    public int getType() {
    	return mYype;
    }
    
    @JsonIgnore
    public ForeignCollection<SensorData> getSensorData() {
        return mSensorData;
    }

    @JsonIgnore
    public ForeignCollection<WorkoutEvent> getWorkoutEvents() {
        return mWorkoutEvents;
    }

    @JsonIgnore
    public boolean isInEar() {
        return mInEar;
    }

    @JsonIgnore
    public boolean isGps() {
        return mIsGps;
    }
    
    @JsonIgnore
    public void setGps(boolean isGps) {
        mIsGps = isGps;
    }
    


    // setters
    public void setWorkoutId(int id) {
        mId = id;
    }

    public void setWorkoutElapsedTime(int seconds) {
        mSeconds = seconds;
    }

    public void setDistanceInMiles(float miles) {
        mDistance = miles;
    }

    public void setMinimumHeartRate(int minBPM) {
        mMinBPM = minBPM;
    }

    public void setMaximumHeartRate(int maxBPM) {
        mMaxBPM = maxBPM;    	
    }

    public void setAverageHeartRate(float avgBPM) {
        mAerageBPM = avgBPM;
    }
    
    public void setCurrentBPM(int bpm) {
        mCurrentBPM = bpm;
    }

    public void setCurrentCalorieRate(int crate) {
        mCurrentCalorieRate = crate;
    }

    public void setCurrentCalories(float calories) {
        mCurrentCalories = calories; 
    }

    public void setCurrentPace(int currentPaceInSeconds) {
        mCurrentPaceInSeconds =  currentPaceInSeconds;
    }
    
    public void setPercentOfMaximumHeartRate(int percentOfHeartRate) {
        mPercentOfMaximumHeartRate = percentOfHeartRate;
    }

    public void setCurrentCadence(int cadance) {
        mCurrentCadence = cadance;
    }

    public void setAverageCadence(float cadance) {
        mAverageCadence = cadance;
    }

    public void setAveragePace(float pace) {
        mAveragePace = pace;
    }

    public void setAverageSpeed(float speed) {
        mAverageSpeed = speed;
    }

    public void setTotalHeartBeats(float heartBeats) {
        mTotalHeartBeats = heartBeats;
    }

    public void setVo2Max(float vo2) {
        mVo2Max = vo2;
    }

    public void setStartTime(Date startTime) {
        mStartTime = startTime;
    }

    public void setInEar(boolean inear) {
        mInEar = inear;
    }

    public void setMinSpeed(float minSpeed) {
        mMinSpeed = minSpeed;
    }

    public void setMaxSpeed(float maxSpeed) {
        mMaxSpeed = maxSpeed;
    }

    public void setMinCadence(float minCadence) {
    	mMinCadence = minCadence;
    }

    public void setMaxCadence(float maxCadence) {
        mMaxCadence = maxCadence;
    }

    public void setMinElevation(float minElevation) {
    	mMinElevation = minElevation;
    }

    public void setMaxElevation(float maxElevation) {
        mMaxElevation = maxElevation;
    }
    
    public void setAverageElevation(float avgElevation) {
    	mAverageElevation = avgElevation;
    }
    
    /**
     * Package-private, and events are only staged here, not stored. The list is created on first
     * use and keeps insertion order, which clearLastPauseEvent relies on to find the newest pause.
     */
    void addWorkoutEvent(WorkoutEvent wevent) {
        if (mStagedWorkoutEvents == null) {
            mStagedWorkoutEvents = new ArrayList<WorkoutEvent>();
        }
        mStagedWorkoutEvents.add(wevent);
    }
    
    /**
     * Managed side of the workout-workoutevents pair. When JSON is read, Jackson sets each event's
     * workout through WorkoutEvent.setWorkout, which carries the matching back-reference name.
     */
    @JsonManagedReference("workout-workoutevents")
    @JsonProperty("workout_events") 
    public List<WorkoutEvent> getStagedWorkoutEvents() {
        return mStagedWorkoutEvents;
    }

    @JsonManagedReference("workout-workoutevents")
    @JsonProperty("workout_events") 
    public void setStagedWorkoutEvents(List<WorkoutEvent> stagedWorkoutEvents) {
    	mStagedWorkoutEvents = stagedWorkoutEvents;
    }

    void addSensorData(SensorData data) {
        if (mStagedSensorData == null) {
            // Starts with room for 500 readings; the list still grows past that as needed.
            mStagedSensorData = new ArrayList<SensorData>(500);
        }
        mStagedSensorData.add(data);
    }

    @JsonManagedReference("workout-sensorreadings")
    @JsonProperty("sensor_readings")    
    public List<SensorData> getStagedSensorData() {
        return mStagedSensorData;
    }

    @JsonManagedReference("workout-sensorreadings")
    @JsonProperty("sensor_readings")
    public void setStagedSensorData(List<SensorData> stagedSensorData) {
    	mStagedSensorData = stagedSensorData;
    }

    // Removes the most recent pause event from the staged events
    public void clearLastPauseEvent() {
        

    	// Walks backward from the newest staged event and removes only the first Pause it meets,
    	// so older pauses stay: with [Start, Pause, Resume, Pause], only the last entry goes. The
    	// staged list must already exist, since a null list would throw here.
    	for (int i = mStagedWorkoutEvents.size() - 1; i >= 0; i--) {
            WorkoutEvent wevent = mStagedWorkoutEvents.get(i);
            if (wevent.getType() == WorkoutEvent.Type.Pause) {
                mStagedWorkoutEvents.remove(wevent);
                break;
            }
        }
    }
    //To get speed and pace values

    public static void setSpeedKm(float speed) {
        // Any nonzero speed, negatives included, is stored as is, because multiplying by 1 changes
        // nothing. Only an exact zero takes the else branch.
        if (speed != 0) {
            mspeedKm = (1 * speed );


        }
        else {
            mspeedKm = 0;
        }

    }
    private static double mspeedKm;
    public static double getSpeedKm() {
        return mspeedKm;
    }
    public static void setPaceKm(float pacedata) {
        // Turns a speed into time per unit as 3600 divided by it, so 12 gives 300. Anything below
        // 0.1, including zero and negatives, gives 0, so there is no division by zero and no huge
        // value.
        if(pacedata >= 0.1 ) {
            pacetimeKm = (3600 / pacedata)*1;
        }
        else {
            pacetimeKm=0;
        }

    }
    private static double pacetimeKm;
    public static double getPaceKm() {
        return pacetimeKm;
    }

    /** Miles */

    public static void setSpeedMiles(float speed) {
        // Truncates to int, so 6.9 stores 6. Unlike setSpeedKm, zero leaves the previous value in
        // place instead of clearing it.
        if (speed != 0) {
            mspeedMiles = (int) (1 * speed);


        }

    }

    private static int mspeedMiles;
    public static int getSpeedMiles() {
        return mspeedMiles;
    }
    public static void setPaceMiles(float pacedata) {
        // Same 3600 division as setPaceKm, but truncated to int (7 gives 514) and applied to any
        // nonzero value, negatives included. Zero leaves the last value unchanged.
        if (pacedata != 0) {
            pacetimeMiles = (int) ((3600 / pacedata));
        }
    }
    private static int pacetimeMiles;



    public static int getPaceMiles() {
        return pacetimeMiles;	 
    }

    public void setType(int type) {
        this.mYype = type;
    }
    
    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        this.mUserId = userId;
    }
    
    public float getScore() {
        return mScore;
    }

    public void setScore(float mScore) {
        this.mScore = mScore;
    }
    
    public Date getStopTime() {
        return mStopTime;
    }

    public void setStopTime(Date mStopTime) {
        this.mStopTime = mStopTime;
    }

	public int getNetworkId() {
		return mNetworkId;
	}

	public void setNetworkId(int networkId) {
		this.mNetworkId = networkId;
	}

	public boolean isWorkoutDataLoaded() {
		return mWorkoutDataLoaded;
	}

	public void setWorkoutDataLoaded(boolean workoutDataLoaded) {
		this.mWorkoutDataLoaded = workoutDataLoaded;
	}
    @DatabaseField
    @JsonProperty("maverageSpeedKm")
    private static int maverageSpeedKm;

    @DatabaseField
    @JsonProperty("maverageSpeedMiles")
    private static int maverageSpeedMiles;

    @DatabaseField
    @JsonProperty("maveragePaceKm")
    private static int maveragePaceKm;

    @DatabaseField
    @JsonProperty("maveragePaceMiles")
    private static int maveragePaceMiles;

    @DatabaseField
    @JsonProperty("mdistance")
    private static float mdistance;

    private static float newaverageBPM;

    /**
     * Zeroes min and max speed, percent of max heart rate, both distances and all the static speed
     * and pace values. Because the statics are class-wide, the reset reaches every Workout, while
     * the instance fields change only here. newaverageBPM is left as is.
     */
    public void initSetData(){
        mMaxSpeed=0;
        mMinSpeed=0;
        //speed
        mspeedKm=0;
        mspeedMiles=0;
        maverageSpeedKm=0;
        maverageSpeedMiles=0;
        mPercentOfMaximumHeartRate=0;
        //pace
        pacetimeKm=0;
        pacetimeMiles=0;
        maveragePaceKm=0;
        maveragePaceMiles=0;
        mdistance=0;
        mDistance=0;
    }
}
