/*
 * Maps spoken workout prompts to Android string resources in English and Korean and picks the
 * language from a stored user preference. The constants MEASURE_START to BATTERY_LEVEL_2 number
 * the prompts 0 to 36 and act as column indexes into TTS_RES. getLangSetting returns 0 or 1 as the
 * row, so TTS_RES[getLangSetting(context)][BPM] gives the bpm string in the user's language.
 */
package com.lge.fitness.minerva.service.type;

import android.content.Context;

import com.lge.fitness.R;
import com.lge.fitness.sharedpreferences.UserSharedPref;

public class TtsType {
    /**
     * A separate set from the prompt numbers, though 0 and 1 coincide with MEASURE_START and
     * MEASURE_COMPLETED; passing a mode where a prompt is expected would select one of those two
     * strings.
     */
    public static final int MODE_ADD = 0;
    public static final int MODE_CLEAR = 1;
    
    public static final int MEASURE_START= 0;
    public static final int MEASURE_COMPLETED = 1;
    
    /**
     * TIME through BATTERY_LEVEL_2 continue the numbering without gaps; each value is the position
     * of its string in both rows of TTS_RES, e.g. BPM, 13, is the fourteenth entry.
     */
    public static final int TIME = 2;
    public static final int HOUR = 3;
    public static final int MINUTES = 4;
    public static final int SECONDS = 5;
    
    public static final int CALORIES = 6;
    public static final int PACE_KM = 7;
    public static final int PACE_MILE = 8;
    public static final int DIST_KM = 9;
    public static final int DIST_MILE = 10;
    public static final int SPEED_KM = 11;
    public static final int SPEED_MILE = 12;
    public static final int BPM = 13;
    public static final int WORKOUT_START = 14;
    public static final int WORKOUT_PAUSE = 15;
    public static final int WORKOUT_RESUME = 16;
    public static final int WORKOUT_STOP = 17;
    public static final int WARMUP_ZONE = 18;
    public static final int ENDURANCE_ZONE = 19;
    public static final int AEROBIC_ZONE = 20;
    public static final int ANAEROBIC_ZONE = 21;
    public static final int HIGH_INTENSITY_ZONE = 22;
    public static final int GOAL_AHIEVE_50_PERCENT = 23;
    public static final int GOAL_AHIEVE_90_PERCENT = 24;
    public static final int GOAL_AHIEVE_95_PERCENT = 25;
    public static final int GOAL_AHIEVE_100_PERCENT = 26;
    public static final int GOAL_WARMUP_START = 27;
    public static final int GOAL_WARMUP_STOP = 28;
    public static final int GOAL_WORKOUT_START = 29;
    public static final int GOAL_WORKOUT_STOP = 30;
    public static final int GOAL_REST_START = 31;
    public static final int GOAL_REST_STOP = 32;
    public static final int GOAL_COOLDOWN_START = 33;
    public static final int GOAL_COLDDOWN_STOP = 34;
    
    /**
     * 35 and 36 select the two low-battery strings, the last columns of each row.
     */
    public static final int BATTERY_LEVEL_1 = 35;
    public static final int BATTERY_LEVEL_2 = 36;
    
    /**
     * 37 is one past the last column, since each row has 37 entries numbered 0 to 36, so
     * TTS_RES[row][TTS_STOP] would throw ArrayIndexOutOfBoundsException.
     */
    public static final int TTS_STOP = 37;
    
    /**
     * Row 0 holds English resource IDs and row 1 Korean, in the column order of the constants
     * above. A new prompt needs its constant, a renumbering of those after it, and a string at the
     * same position in both rows, because the rows must stay equal in length and order.
     */
    public static final int[][] TTS_RES = 
    {
        {
            R.string.eng_voice_measure_start,
            R.string.eng_voice_measure_completed,
            R.string.eng_voice_time,
            R.string.eng_voice_hour,
            R.string.eng_voice_minutes,
            R.string.eng_voice_seconds,
            
            R.string.eng_voice_calories,
            R.string.eng_voice_pace_km,
            R.string.eng_voice_pace_mile,
            R.string.eng_voice_dist_km,
            R.string.eng_voice_dist_mile,
            R.string.eng_voice_speed_km,
            R.string.eng_voice_speed_mile,
            R.string.eng_voice_bpm,
            
            R.string.eng_voice_workout_start,
            R.string.eng_voice_workout_pause,
            R.string.eng_voice_workout_resume,
            R.string.eng_voice_workout_stop,
            
            R.string.eng_voice_warmup_zone,
            R.string.eng_voice_endurance_zone,
            R.string.eng_voice_aerobic_zone,
            R.string.eng_voice_anaerobic_zone,
            R.string.eng_voice_high_intensity_zone,
            
            R.string.eng_voice_goal_achieve_50_percent,
            R.string.eng_voice_goal_achieve_90_percent,
            R.string.eng_voice_goal_achieve_95_percent,
            R.string.eng_voice_goal_achieve_100_percent,
            
            R.string.eng_voice_goal_warmup_start,
            R.string.eng_voice_goal_warmup_stop,
            R.string.eng_voice_goal_workout_start,
            R.string.eng_voice_goal_workout_stop,
            R.string.eng_voice_goal_rest_start,
            R.string.eng_voice_goal_rest_stop,
            R.string.eng_voice_goal_cooldown_start,
            R.string.eng_voice_goal_cooldown_stop,
            
            R.string.eng_voice_low_battery_body1, //battery level1
            R.string.eng_voice_low_battery_body2, //battery level2
        },
        {
            R.string.kor_voice_measure_start,
            R.string.kor_voice_measure_completed,
            R.string.kor_voice_time,
            R.string.kor_voice_hour,
            R.string.kor_voice_minutes,
            R.string.kor_voice_seconds,
            
            R.string.kor_voice_calories,
            R.string.kor_voice_pace_km,
            R.string.kor_voice_pace_mile,
            R.string.kor_voice_dist_km,
            R.string.kor_voice_dist_mile,
            R.string.kor_voice_speed_km,
            R.string.kor_voice_speed_mile,
            R.string.kor_voice_bpm,
            
            R.string.kor_voice_workout_start,
            R.string.kor_voice_workout_pause,
            R.string.kor_voice_workout_resume,
            R.string.kor_voice_workout_stop,
            
            R.string.kor_voice_warmup_zone,
            R.string.kor_voice_endurance_zone,
            R.string.kor_voice_aerobic_zone,
            R.string.kor_voice_anaerobic_zone,
            R.string.kor_voice_high_intensity_zone,
            
            R.string.kor_voice_goal_achieve_50_percent,
            R.string.kor_voice_goal_achieve_90_percent,
            R.string.kor_voice_goal_achieve_95_percent,
            R.string.kor_voice_goal_achieve_100_percent,
            
            R.string.kor_voice_goal_warmup_start,
            R.string.kor_voice_goal_warmup_stop,
            R.string.kor_voice_goal_workout_start,
            R.string.kor_voice_goal_workout_stop,
            R.string.kor_voice_goal_rest_start,
            R.string.kor_voice_goal_rest_stop,
            R.string.kor_voice_goal_cooldown_start,
            R.string.kor_voice_goal_cooldown_stop,
            
            R.string.kor_voice_low_battery_body1, //battery level1
            R.string.kor_voice_low_battery_body2, //battery level2
        }
    };
    
    
    /**
     * Returns 1 only when the stored string is exactly "ko"; null, other codes and variants such
     * as "ko_KR" give 0, so the result is always a valid row of TTS_RES.
     */
    public static int getLangSetting(Context context) {
        // 0 selects the English row and stays whenever the preference is missing or not Korean.
        int returnTtsLangType = 0; // english
        // Reads the string saved under key 3 through UserSharedPref; its value alone decides the
        // row.
        String lang = UserSharedPref.getStringValue(context, 3);
        if(lang != null && "ko".equals(lang))
        {
            returnTtsLangType = 1;
        }
        return returnTtsLangType;
    }
}
