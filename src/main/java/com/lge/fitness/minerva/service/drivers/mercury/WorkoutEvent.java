/*
 * One timestamped start, stop, pause or resume mark belonging to a Workout. ORMLite stores it with
 * a foreign workout_id column, and JSON carries it as a record_at UTC string plus a numeric
 * workout_event_type_id. The Type enum maps each kind to a byte code and back. The shared sdf
 * formatter is guarded by synchronized blocks because SimpleDateFormat is not thread-safe.
 */
package com.lge.fitness.minerva.service.drivers.mercury;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.codehaus.jackson.annotate.JsonBackReference;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

public class WorkoutEvent implements Serializable {

    public static final String WORKOUT_ID = "workout_id";
	private static final long serialVersionUID = -6533839397543209443L;
	static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	static {
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	
	// Event types with their numeric codes
    public enum Type {
        /**
         * Codes do not follow declaration order: Pause 1, Resume 2, Start 3, Stop 4.
         */
        Start(3), Stop(4), Pause(1), Resume(2) ;

        byte value;

        private Type(int _value) {
            value = (byte) _value;
        }

        byte valueOf() {
            return value;
        }

        /**
         * Linear search over the four kinds; an unknown code returns null rather than throwing.
         */
        public static Type convert(byte c) {
            for (Type e : Type.values()) {
                if (e.valueOf() == c)
                    return e;
            }
            return null;
        }
    }

    @DatabaseField(generatedId = true)
	@JsonIgnore
    int id;

    @DatabaseField(columnName = WORKOUT_ID, foreign = true)
    @JsonIgnore    
    private Workout workout;

    @DatabaseField
    @JsonIgnore
    Date timeStamp;

    @DatabaseField
	@JsonIgnore
    Type type;
    
    public WorkoutEvent() {
        
    }
    
    /**
     * Stamps the current time at construction, so the event time is when the object was created,
     * not when it is staged or stored.
     */
    public WorkoutEvent(Workout workout, Type type) {
        timeStamp = new Date();
        this.workout = workout;
        this.type = type;
    }
    
    public int getId() {
        return id;
    }

    @JsonBackReference("workout-workoutevent")
    public Workout getWorkout() {
        return workout;
    }
    
    @JsonIgnore
    public int getWorkoutId() {
    	// Requires the workout to be set, and reads the parent's local id, not its network id.
    	return workout.getWorkoutId();
    }
    
    @JsonProperty("record_at")
    public String getStartAt() {
    	synchronized(sdf) {
    		return sdf.format(timeStamp);
    	}
    } 

    @JsonProperty("record_at")
    public void setStartAt(String s) {
    	synchronized(sdf) {
    			try {
					timeStamp = sdf.parse(s);
				} catch (ParseException e) {
					e.printStackTrace();
				}
    	}
    }
    
    public Date getTimeStamp() {
        return timeStamp;
    }

    @JsonProperty("workout_event_type_id") 
    public int getTypeAsInt() {
        // Needs a non-null type; an event whose type came from an unknown code holds null here.
        return type.valueOf();
    }
    
    @JsonIgnore
    public Type getType() {
    	return type;
    }

    //setters
    void setId(int id) {
    	this.id = id;
    }

    void setTimeStamp(Date timeStamp) {
        this.timeStamp = timeStamp;
    }

    @JsonIgnore
    void setType(Type type) {
        this.type = type;
    }

    @JsonProperty("workout_event_type_id")
    void setType(int type) {
    	// The int is cast to byte first, so 257 becomes 1 and maps to Pause, and an unknown code
    	// sets type to null.
    	this.type = Type.convert((byte) type);
    }

    @JsonBackReference("workout-workoutevents")
    void setWorkout(Workout workout) {
        this.workout = workout;
    }
    
}
