/*
 * Rates a user's heart readings against tables chosen by age and gender, and turns the result into
 * a localized level string. The getUser* methods each query the PersonalInfo content provider and
 * read only its first row. The short getBeatLevel and getVo2MaxLevel forms call them and pass
 * gender and age on. Age picks a row through an age-bracket table and gender picks the men or
 * women table. The overloaded getIndexInArray then scans that row's inclusive [min, max] ranges
 * for the measured value. getRockportWalkTest produces the score that getVo2MaxLevel grades, and
 * getTargetBitPerMinute derives training-zone bpm values from a maximum.
 */
package com.lge.fitness.main.heartrate;

import android.content.Context;
import android.database.Cursor;

import com.lge.fitness.R;
import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.util.LLog;

import java.util.Calendar;

public class HeartRateUtil {
    private static final String TAG = "HeartRateUtil";

    /**
     * Inclusive age brackets whose matching index selects the row of TARGET_ZONE_MEN_LEVEL or
     * TARGET_ZONE_WOMEN_LEVEL. They run from Integer.MIN_VALUE to Integer.MAX_VALUE without gaps,
     * so every age finds a row. This includes the 0 returned when no profile row exists, which
     * lands in the first bracket.
     */
    static final int TARGET_ZONE_AGE[][] = {
            {Integer.MIN_VALUE, 25},
            {26, 35},
            {36, 45},
            {46, 55},
            {56, 65},
            {66, Integer.MAX_VALUE},
    };

    /* @formatter:off */
    static final int TARGET_ZONE_MEN_LEVEL[][][] = {
            {{Integer.MIN_VALUE,55}, {56, 61}, {62,65}, {66, 69}, {70, 73}, {74, 81}, {82, Integer.MAX_VALUE}},
            {{Integer.MIN_VALUE,54}, {55, 61}, {62,65}, {66, 70}, {71, 74}, {75, 81}, {82, Integer.MAX_VALUE}},
            {{Integer.MIN_VALUE,56}, {57, 62}, {63,66}, {67, 70}, {71, 75}, {76, 82}, {83, Integer.MAX_VALUE}},
            {{Integer.MIN_VALUE,57}, {58, 63}, {64,67}, {68, 71}, {72, 76}, {77, 83}, {84, Integer.MAX_VALUE}},
            {{Integer.MIN_VALUE,56}, {57, 61}, {62,67}, {68, 71}, {72, 75}, {76, 81}, {82, Integer.MAX_VALUE}},
            {{Integer.MIN_VALUE,55}, {56, 61}, {62,65}, {66, 69}, {70, 73}, {74, 79}, {80, Integer.MAX_VALUE}},
    };
    
    /**
     * One row per TARGET_ZONE_AGE bracket, each holding seven inclusive bpm ranges from lowest to
     * highest, the same shape as the men table above. Every row in both tables covers all ints
     * without gaps, so for gender 0 or 1 getBeatLevel always gets an index from 0 to 6. Index 0,
     * the lowest bpm, maps to the athlete level.
     */
    static final int TARGET_ZONE_WOMEN_LEVEL[][][] = {
            {{Integer.MIN_VALUE,60}, {61, 65}, {66,69}, {70, 73}, {74, 78}, {79, 84}, {85, Integer.MAX_VALUE}},
            {{Integer.MIN_VALUE,59}, {60, 64}, {65,68}, {69, 72}, {73, 76}, {77, 82}, {83, Integer.MAX_VALUE}},
            {{Integer.MIN_VALUE,59}, {60, 64}, {65,69}, {70, 73}, {74, 78}, {79, 84}, {85, Integer.MAX_VALUE}},
            {{Integer.MIN_VALUE,60}, {61, 65}, {66,69}, {70, 73}, {74, 77}, {78, 83}, {84, Integer.MAX_VALUE}},
            {{Integer.MIN_VALUE,59}, {60, 64}, {65,68}, {69, 73}, {74, 77}, {78, 83}, {84, Integer.MAX_VALUE}},
            {{Integer.MIN_VALUE,59}, {60, 64}, {65,68}, {69, 72}, {73, 76}, {77, 84}, {85, Integer.MAX_VALUE}},
    };
    /* @formatter:on */

    static final int VO2MAX_AGE[][] = {
            {Integer.MIN_VALUE, 29},
            {30, 39},
            {40, 49},
            {50, 59},
            {60, 69},
            {70, Integer.MAX_VALUE},
        };

    /* @formatter:off */
    static final float VO2MAX_MEN_LEVEL[][][] =  {
        {{Integer.MIN_VALUE,24.9f},{25.0f, 33.9f},{34.f, 43.9f},{44.0f, 52.9f},{53.0f, Integer.MAX_VALUE}},
        {{Integer.MIN_VALUE,22.9f},{23.0f, 30.9f},{31.f, 41.9f},{42.0f, 49.9f},{50.0f, Integer.MAX_VALUE}},
        {{Integer.MIN_VALUE,19.9f},{20.0f, 26.9f},{27.f, 38.9f},{39.0f, 44.9f},{45.0f, Integer.MAX_VALUE}},
        {{Integer.MIN_VALUE,17.9f},{18.0f, 24.9f},{25.f, 37.9f},{38.0f, 42.9f},{43.0f, Integer.MAX_VALUE}},
        {{Integer.MIN_VALUE,15.9f},{16.0f, 22.9f},{23.f, 35.9f},{36.0f, 40.9f},{41.0f, Integer.MAX_VALUE}},
        {{Integer.MIN_VALUE,12.9f},{13.0f, 20.9f},{21.f, 32.9f},{33.0f, 37.9f},{38.0f, Integer.MAX_VALUE}},
    };

    /**
     * One row per VO2MAX_AGE bracket, with five score ranges from poor to excellent. Neighbouring
     * ranges here overlap, as {24, 33.9} and {31, 43.9} do in the first row. Because the float
     * getIndexInArray stops at the first match, a score of 32 in that row gets index 1.
     */
    static final float VO2MAX_WOMEN_LEVEL[][][] =  {
            {{Integer.MIN_VALUE,23.9f},{24.0f, 33.9f},{31.f, 43.9f},{39.0f, 52.9f},{49.0f, Integer.MAX_VALUE}},
            {{Integer.MIN_VALUE,19.9f},{20.0f, 30.9f},{28.f, 41.9f},{37.0f, 49.9f},{45.0f, Integer.MAX_VALUE}},
            {{Integer.MIN_VALUE,16.9f},{17.0f, 26.9f},{25.f, 38.9f},{35.0f, 44.9f},{42.0f, Integer.MAX_VALUE}},
            {{Integer.MIN_VALUE,14.9f},{15.0f, 24.9f},{22.f, 37.9f},{34.0f, 42.9f},{40.0f, Integer.MAX_VALUE}},
            {{Integer.MIN_VALUE,12.9f},{13.0f, 22.9f},{21.f, 35.9f},{33.0f, 40.9f},{37.0f, Integer.MAX_VALUE}},
            {{Integer.MIN_VALUE,11.9f},{12.0f, 20.9f},{20.f, 32.9f},{31.0f, 37.9f},{35.0f, Integer.MAX_VALUE}},
        };
    /* @formatter:on */

    // Stored value 2 is mapped to 0; other values are returned unchanged
    public static int getUserGender(Context context) {
        // The cursor is closed on both the found and the empty path before returning.
        Cursor cursor = context.getContentResolver().query(
                FitnessDb.PersonalInfo.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int gender = cursor.getInt(cursor.getColumnIndex("gender"));
                if (gender==1) {
                    gender = 1;
                } else if (gender==2) {
                    gender = 0;
                }
                LLog.d(TAG, "gender " + gender);
                cursor.close();
                return gender;
            } else {
                cursor.close();
            }
        }
        // With no cursor or no row the result is 0, which getBeatLevel and getVo2MaxLevel treat as
        // women.
        return 0;
    }

    public static int getUserAge(Context context) {
        Cursor cursor = context.getContentResolver().query(
                FitnessDb.PersonalInfo.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // The birthdate is read as a string whose first eight characters are yyyyMMdd
                // digits; a shorter string makes substring throw, and non-digits make parseInt
                // throw.
                String str = cursor.getString(cursor
                        .getColumnIndex("birthdate"));

                Calendar nowCal = Calendar.getInstance();
                nowCal.setTimeInMillis(System.currentTimeMillis());

                Calendar userCal = Calendar.getInstance();

                String YYYY = str.substring(0, 4);
                String MM = str.substring(4, 6);
                String DD = str.substring(6, 8);
                LLog.d(TAG, "YYYY " + YYYY);
                LLog.d(TAG, "MM " + MM);
                LLog.d(TAG, "DD " + DD);

                // Calendar months are zero-based
                userCal.set(Integer.parseInt(YYYY), Integer.parseInt(MM) - 1,
                        Integer.parseInt(DD));

                // Only the year fields are compared, and one is added, so month and day never
                // change the result: a year difference of 30 gives 31 whether or not the birthday
                // has passed.
                int age = nowCal.get(Calendar.YEAR) - userCal.get(Calendar.YEAR) + 1;
                LLog.d(TAG, "age " + age);
                cursor.close();
                return age;
            } else {
                cursor.close();
            }
        }
        return 0;
    }
    
    public static float getUserWeight(Context context) {
        Cursor cursor = context.getContentResolver().query(
                FitnessDb.PersonalInfo.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                float weight = cursor.getFloat(cursor.getColumnIndex("weight"));
                LLog.d(TAG, "weight " + weight);
                cursor.close();
                return weight;
            } else {
                cursor.close();
            }
        }
        // With no profile row the weight is 0, and that 0 enters the Rockport formula unchanged.
        return 0;

    }
    
    public static String getBeatLevel(Context context, int bpm) {
        int gender = getUserGender(context);
        int age = getUserAge(context);
        return getBeatLevel(context, gender, age, bpm);
    }

    /**
     * Example: gender 1 and age 30 select bracket index 1 ({26, 35}); bpm 60 falls in {55, 61},
     * index 1, so the excellent string is returned. A gender other than 0 or 1 leaves levelindex
     * at -1, and the method returns null.
     */
    public static String getBeatLevel(Context context, int gender, int age, int bpm) {

        int levelindex = -1;
        int ageindex = getIndexInArray(HeartRateUtil.TARGET_ZONE_AGE, age);

        if (gender == 1 /* men */) {
            levelindex = getIndexInArray(HeartRateUtil.TARGET_ZONE_MEN_LEVEL[ageindex], bpm);
        } else if (gender == 0 /* women */) {
            levelindex = getIndexInArray(HeartRateUtil.TARGET_ZONE_WOMEN_LEVEL[ageindex], bpm);
        }

        LLog.d(TAG, "level : "+levelindex);
        
        String ret = null;
        int resid = -1;
        switch (levelindex) {
            case 0:
                resid =  R.string.heart_rate_level_athlete;
                break;
            case 1:
                resid = R.string.heart_rate_level_excellent;
                break;
            case 2:
                resid = R.string.heart_rate_level_good;
                break;
            case 3:
                resid = R.string.heart_rate_level_above_avg;
                break;
            case 4:
                resid = R.string.heart_rate_level_avg;
                break;
            case 5:
                resid = R.string.heart_rate_level_below_abg;
                break;
            case 6:
                resid = R.string.heart_rate_level_poor;
                break;
        }
        if (resid == -1) {
            LLog.d(TAG, "resId == -1");
            ret = null;
        } else {
            ret = context.getString(resid);
        }
        return ret;
    }

    /**
     * Linear scan that returns the first row whose inclusive [min, max] contains value, or -1 if
     * none does.
     */
    private static int getIndexInArray(int[][] array, int value) {
        for (int i=0; i<array.length; i++) {
            if (array[i][0] <= value && value <= array[i][1]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same first-match scan, with one extra case. A value above a range's max but below the next
     * range's min still counts for the earlier range, so 24.95 in a row with {.., 24.9} and {25.0,
     * ..} gets index 0 rather than -1. The last range has no next range and needs value <= its
     * max.
     */
    private static int getIndexInArray(float[][] array, float value) {
        for (int i=0; i<array.length; i++) {
            if (array[i][0] <= value && (value <= array[i][1]
                    || (i + 1 < array.length && value < array[i + 1][0]))) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Returns 50, 60, 70, 80, 90 and 100 percent of maxBpm, rounded half up. For maxBpm 185, 185*5
     * = 925 becomes 92.5 + 0.5 and truncates to 93, and 185*7 gives 129.5 + 0.5 = 130. A null
     * maxBpm yields six null entries, so the length is six either way.
     */
    public static Integer[] getTargetBitPerMinute(Integer maxBpm) {
        Integer[] aryBpm = null;

        if (maxBpm == null) {
            aryBpm = new Integer[6];
        } else {
            // maxBpm*5 is integer multiplication; dividing by 10.0 switches to double so that the
            // fraction survives for the +0.5 rounding.
            Integer bpm50 = (int) (maxBpm * 5 / 10.0 + 0.5);
            Integer bpm60 = (int) (maxBpm * 6 / 10.0 + 0.5);
            Integer bpm70 = (int) (maxBpm * 7 / 10.0 + 0.5);
            Integer bpm80 = (int) (maxBpm * 8 / 10.0 + 0.5);
            Integer bpm90 = (int) (maxBpm * 9 / 10.0 + 0.5);
            Integer bpm100 = maxBpm;
            aryBpm = new Integer[] { bpm50, bpm60, bpm70, bpm80, bpm90, bpm100 };
        }

        return aryBpm;
    }

    /**
     * Makes three separate provider queries; with no profile row, gender, age and weight are all
     * 0.
     */
    public static float getRockportWalkTest(Context context, float mileWalk, int bpmAfter1Min) {
        int gender = getUserGender(context);
        int age = getUserAge(context);
        float weight = getUserWeight(context);
        return getRockportWalkTest(context, mileWalk, bpmAfter1Min, gender, age, weight);
    }
    
    /**
     * Linear estimate in which gender 1 adds 6.315 and every other input is weighted by its fixed
     * coefficient. Example: gender 1, age 40, weight 170, mileWalk 15 and bpmAfter1Min 120 give
     * 132.853 + 6.315 - 15.508 - 28.764 - 48.9735 - 18.78, about 27.14.
     */
    public static float getRockportWalkTest(Context context, float mileWalk, int bpmAfter1Min, 
            int gender, int age, float weight) {
        float score = 0;
        
        score = 132.853f + 6.315f*gender - 0.3877f*age - 0.1692f*weight - 3.2649f*mileWalk - 0.1565f*bpmAfter1Min;
        
        return score; 
    }
    
    /**
     * Continuing the getRockportWalkTest example, 27.14 for a man aged 40 selects VO2MAX_AGE index
     * 2 and the range {27.0, 38.9}, index 2, which maps to the average string. Here a higher index
     * means a better level, the reverse of getBeatLevel.
     */
    public static String getVo2MaxLevel(Context context, float mileWalk, int bpmAfter1Min) {
        int gender = getUserGender(context);
        int age = getUserAge(context);
        float weight = getUserWeight(context);
        float score = getRockportWalkTest(context, mileWalk, bpmAfter1Min, gender, age, weight);
        
        int levelindex = -1;
        int ageindex = getIndexInArray(HeartRateUtil.VO2MAX_AGE, age);

        if (gender == 1 /* men */) {
            levelindex = getIndexInArray(HeartRateUtil.VO2MAX_MEN_LEVEL[ageindex], score);
        } else if (gender == 0 /* women */) {
            levelindex = getIndexInArray(HeartRateUtil.VO2MAX_WOMEN_LEVEL[ageindex], score);
        }
        
        LLog.d(TAG, "level : "+levelindex);
        
        String ret = null;
        int resid = -1;
        switch (levelindex) {
            case 0: // poor
                resid =  R.string.heart_rate_level_poor;
                break;
            case 1: // fair
                resid = R.string.heart_rate_level_fair;
                break;
            case 2: // average
                resid = R.string.heart_rate_level_avg;
                break;
            case 3: // good
                resid = R.string.heart_rate_level_good;
                break;
            case 4: // excellent
                resid = R.string.heart_rate_level_excellent;
                break;
        }
        if (resid == -1) {
            LLog.d(TAG, "resId == -1");
            ret = null;
        } else {
            ret = context.getString(resid);
        }
        
        return ret;
    }
    
    // Returns the [min, max] range of each level, from poor to excellent, for the user's age and gender
    public static float[][] getVo2MaxLevelIndex(Context context) {
        int age = HeartRateUtil.getUserAge(context);
        int gender = HeartRateUtil.getUserGender(context);

        float[][] array2d = null;
        int ageindex = getIndexInArray(HeartRateUtil.VO2MAX_AGE, age);
        if (gender == 1 /* men */) {
            array2d = HeartRateUtil.VO2MAX_MEN_LEVEL[ageindex];
        } else if (gender == 0 /* women */) {
            array2d = HeartRateUtil.VO2MAX_WOMEN_LEVEL[ageindex];
        }

        return array2d;
    }
}
