/*
 * Holds one workout sensor reading, which is stored as an ORMLite row and serialized to JSON with
 * Jackson. Most readings are plain int fields with snake_case JSON names and simple getters and
 * setters. The parent Workout is a foreign key in the workout_id column and a Jackson back
 * reference. The recording time is kept as a Date but travels in JSON as UTC text through one
 * shared formatter.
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

public class SensorData implements Serializable {

    private static final long serialVersionUID = 3084998751378436686L;

    /**
     * The column name that the foreign-key annotation on the workout field uses.
     */
    public static final String WORKOUT_ID = "workout_id";

    /**
     * Generated by the database on insert and left out of JSON.
     */
    @DatabaseField(generatedId = true)
    @JsonIgnore
    int id;

    @DatabaseField
    @JsonProperty("bpm")
    int bpm;

    @DatabaseField
    @JsonProperty("bpm_average")
    int bpmav;

    @DatabaseField
    @JsonProperty("bpm_percent_max")
    int bpmmax;

    @DatabaseField
    @JsonProperty("cadence")
    int spm;

    @DatabaseField
    @JsonProperty("distance")
    int dist;

    @DatabaseField
    @JsonProperty("speed_miles_per_hour")
    int mph;

    @DatabaseField
    @JsonProperty("vo2")
    int vo2;

    @DatabaseField
    @JsonProperty("vo2_max")
    private int vo2Max;


    @DatabaseField
    @JsonProperty("calorie_rate")
    int calr;

    @DatabaseField
    @JsonProperty("calories")
    int cal;

    /**
     * Hidden from JSON as a Date; the recorded_on_device_at property carries it as text instead.
     */
    @DatabaseField
    @JsonIgnore
    Date recordedAt;

    @DatabaseField
    @JsonProperty("workout_duration")
    int workout_duration;
    
    @DatabaseField
    @JsonProperty("workout_distance")
    int workout_distance;

    /**
     * Only the parent's key is stored in the row. Jackson skips the field and uses the annotated
     * accessors as the back half of the workout-sensorreadings reference.
     */
    @DatabaseField(columnName = WORKOUT_ID, foreign = true)
    @JsonIgnore
    private Workout workout;

    @JsonBackReference("workout-sensorreadings")
    public Workout getWorkout() {
        return workout;
    }

    public SensorData() {
    }

    public SensorData(Workout workout) {
        this.workout = workout;
    }

    public int getId() {
        return id;
    }
    
    @JsonIgnore
    public int getWorkoutId() {
        // Dereferences workout, so the reading must have been built with, or later given, a
        // Workout.
        return workout.getWorkoutId();
    }
    

    /**
     * One formatter is shared by all instances, and SimpleDateFormat keeps mutable state, so every
     * use below locks on it. The pattern writes a literal Z after the seconds, and the static
     * block fixes the zone to UTC so the Z holds.
     */
    static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

    static {
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @JsonProperty("recorded_on_device_at")
    public String getRecordedAtString() {

        synchronized (sdf) {
            return sdf.format(recordedAt);
        }
    }

    @JsonProperty("recorded_on_device_at")
    public void setRecordedAtString(String recordedAt1) {
        synchronized (sdf) {
            try {
                // If the text cannot be parsed, the stack trace is printed and recordedAt keeps
                // its previous value.
                this.recordedAt = sdf.parse(recordedAt1);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    public Date getRecordedAt() {
        return recordedAt;
    }

    @JsonIgnore
    public int getWorkoutDuration() {
        return workout_duration;
    }

    @JsonIgnore
    public int getWorkoutDistance() {
        return workout_distance;
    }    

    public int getBpm() {
        return bpm;
    }

    public int getBpmav() {
        return bpmav;
    }

    public int getBpmmax() {
        return bpmmax;
    }

    public int getSpm() {
        return spm;
    }

    public int getDist() {
        return dist;
    }

    public int getMph() {
        return mph;
    }

    public int getVo2() {
        return vo2;
    }

    public int getCalr() {
        return calr;
    }

    public int getCal() {
        return cal;
    }

    public int getVo2Max() {
        return vo2Max;
    }

    @JsonBackReference("workout-sensorreadings")
    public void setWorkout(Workout workout) {
        this.workout = workout;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRecordedAt(Date recordedAt) {
        this.recordedAt = recordedAt;
    }

    @JsonIgnore
    public void setWorkoutDuration(int workout_duration) {
        this.workout_duration = workout_duration;
    }

    @JsonIgnore
    public void setWorkoutDistance(int workout_distance) {
        this.workout_distance = workout_distance;
    }    
    
    public void setBpm(int bpm) {
        this.bpm = bpm;
    }

    public void setBpmav(int bpmav) {
        this.bpmav = bpmav;
    }

    public void setBpmmax(int bpmmax) {
        this.bpmmax = bpmmax;
    }

    public void setSpm(int spm) {
        this.spm = spm;
    }

    public void setDist(int dist) {
        this.dist = dist;
    }

    public void setMph(int mph) {
        this.mph = mph;
    }

    public void setVo2(int vo2) {
        this.vo2 = vo2;
    }

    public void setCalr(int calr) {
        this.calr = calr;
    }

    public void setCal(int cal) {
        this.cal = cal;
    }

    public void setVo2Max(int vo2Max) {
        this.vo2Max = vo2Max;
    }
    
    @Override
    public Object clone() {
        // Copies only the workout, the recording time (the same Date object), the workout duration
        // and the id; all readings and the workout distance stay zero in the copy.
        SensorData clone = new SensorData();
        clone.setWorkout(this.workout);
        clone.setRecordedAt(this.recordedAt);
        clone.setWorkoutDuration(this.workout_duration);
        clone.setId(this.id);
 
        return clone;
     }
    
}
