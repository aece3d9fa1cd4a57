/*
 * Holds workout targets in three families, distance, time and calories, each split into a main
 * value plus warm-up and cool-down values, along with interval settings: duration, rest, repeat
 * count, warm-up and cool-down steps, and the current repeat. Every field is a plain int with its
 * own setter and getter. Nothing is computed, validated or linked here, so totals and progress are
 * built elsewhere from the separate fields. Everything starts at 0, and the class fixes no units.
 */
package com.lge.fitness.data;

/**
 * Workout Goal Data POJO
 * 
 */
public class WorkoutGoalData {
    /**
     * Main-phase distance only; a whole-plan total takes all three parts, e.g. 5000 + 500 + 500 =
     * 6000 in whatever unit is used.
     */
    private int mDistance;
    private int mDistanceWarmUp;
    private int mDistanceCoolDown;
    /**
     * Time is split in the same way: main, warm-up and cool-down are separate, with no stored
     * total.
     */
    private int mTime;
    private int mTimeWarmUp;
    private int mTimeCoolDown;
    /**
     * Calories use the same three-part split as distance and time.
     */
    private int mCalories;
    private int mCaloriesWarmUp;
    private int mCaloriesCoolDown;
    /**
     * Length of one interval work period; it is kept separately from the rest period that follows
     * it.
     */
    private int mIntervalDuration;
    private int mIntervalRest;
    /**
     * Total repeat count. It is not checked against mIntervalCurrentRepeat, so both can hold any
     * int.
     */
    private int mIntervalRepeat;
    /**
     * Step counts for the interval warm-up and cool-down, held apart from the repeat count.
     */
    private int mIntervalWarmUp;
    private int mIntervalCoolDown;
    /**
     * Current position within the interval plan; any value is accepted, including one above
     * mIntervalRepeat or a negative one.
     */
    private int mIntervalCurrentRepeat;
    /**
     * Constructor
     */
    public WorkoutGoalData() {
    }

    /**
     * set distance value
     * @param value set distance
     */
    public void setDistance(int value) {
        // Accepts any int, including negatives; no range check.
        this.mDistance = value;
    }

    /**
     * set distance value for Warm up
     * @param value set distance warm up
     */
    public void setDistanceWarmUp(int value) {
        this.mDistanceWarmUp = value;
    }

    /**
     * set distance value for cool down
     * @param value set distance cool down
     */
    public void setDistanceCoolDown(int value) {
        this.mDistanceCoolDown = value;
    }

    /**
     * set time
     * @param value set time
     */
    public void setTime(int value) {
        // Overwrites the main time only; the warm-up and cool-down times are unaffected.
        this.mTime = value;
    }

    /**
     * set time warm up
     * @param value set time warm up
     */
    public void setTimeWarmUp(int value) {
        this.mTimeWarmUp = value;
    }

    /**
     * set cool down time
     * @param value set cool down time
     */
    public void setTimeCoolDown(int value) {
        this.mTimeCoolDown = value;
    }

    /**
     * set workout calories
     * @param value set calories
     */
    public void setCalories(int value) {
        this.mCalories = value;
    }

    /**
     * set workout calories of warm up
     * @param value set calories of warm up
     */
    public void setCaloriesWarmUp(int value) {
        this.mCaloriesWarmUp = value;
    }

    /**
     * set workout calories of cool down
     * @param value set calories of cool down
     */
    public void setCaloriesCoolDown(int value) {
        this.mCaloriesCoolDown = value;
    }

    /**
     * set interval duration
     * @param value set interval duration
     */
    public void setIntervalDuration(int value) {
        // Sets only the work-period length; rest and repeats are set separately.
        this.mIntervalDuration = value;
    }

    /**
     * set interval rest
     * @param value set interval rest
     */
    public void setIntervalRest(int value) {
        this.mIntervalRest = value;
    }

    /**
     * set interval repeat count
     * @param value set interval repeat count
     */
    public void setIntervalRepeat(int value) {
        // Stored as given; nothing here derives a total interval length from repeats, duration and
        // rest.
        this.mIntervalRepeat = value;
    }

    /**
     * set interval warmup (step)
     * @param value set interval warmup
     */
    public void setIntervalWarmUp(int value) {
        this.mIntervalWarmUp = value;
    }

    /**
     * set interval cool down
     * @param value set interval cool down
     */
    public void setIntervalCoolDown(int value) {
        this.mIntervalCoolDown = value;
    }

    /**
     * set interval current repeat
     * @param value set interval current repeat
     */
    public void setIntervalCurrentRepeat(int value) {
        // Overwrites the progress value with no bounds check against the repeat count.
        this.mIntervalCurrentRepeat = value;
    }

    /**
     * return distance for main work out
     * @return distance
     */
    public int getDistance() {
        // Main distance only, without the warm-up or cool-down parts.
        return this.mDistance;
    }

    /**
     * return distance for warm up work out
     * @return distance of warm up
     */
    public int getDistanceWarmUp() {
        return this.mDistanceWarmUp;
    }

    /**
     * return distance for cool down work out
     * @return distance of cool down
     */
    public int getDistanceCoolDown() {
        return this.mDistanceCoolDown;
    }

    /**
     * return time for main work out
     * @return time
     */
    public int getTime() {
        return this.mTime;
    }

    /**
     * return time for warm up work out
     * @return time of warm up
     */
    public int getTimeWarmUp() {
        return this.mTimeWarmUp;
    }

    /**
     * return time for cool down work out
     * @return time of cool down
     */
    public int getTimeCoolDown() {
        return this.mTimeCoolDown;
    }

    /**
     * return calories for main work out
     *
     * @return calories
     */
    public int getCalories() {
        return this.mCalories;
    }

    /**
     * return calories for warm up work out
     *
     * @return calories of warm up
     */
    public int getCaloriesWarmUp() {
        return this.mCaloriesWarmUp;
    }

    /**
     * return calories for cool down work out
     *
     * @return calories of cool down
     */
    public int getCaloriesCoolDown() {
        return this.mCaloriesCoolDown;
    }

    /**
     * return interval duration
     *
     * @return interval duration
     */
    public int getIntervalDuration() {
        return this.mIntervalDuration;
    }

    /**
     * return interval rest measure
     *
     * @return interval rest
     */
    public int getIntervalRest() {
        return this.mIntervalRest;
    }

    /**
     * return repeat count for interval workout
     *
     * @return total number of interval
     */
    public int getIntervalRepeat() {
        // Returns the planned total; progress comes from getIntervalCurrentRepeat.
        return this.mIntervalRepeat;
    }

    /**
     * return number of warm up step for main interval workout
     *
     * @return warm up step
     */
    public int getIntervalWarmUp() {
        return this.mIntervalWarmUp;
    }

    /**
     * return number of cool down step for main interval work out
     * @return cool down step
     */
    public int getIntervalCoolDown() {
        return this.mIntervalCoolDown;
    }

    /**
     * current repeat
     *
     * @return current repeat in warm up, repeat and cool down state
     */
    public int getIntervalCurrentRepeat() {
        // Returns whatever was last set, 0 if never set; reaching getIntervalRepeat is not
        // detected here.
        return this.mIntervalCurrentRepeat;
    }
}
