/*
 * Checks that HeartRateUtil picks its resting-pulse and VO2max tables by the gender stored in the
 * personal-info provider. The profile's age is fixed at thirty, so only the gender changes between
 * the tests. profile inserts that row and returns the application, which the util methods take as
 * their context. assertSame on the VO2max rows checks that the very array from the gender's table
 * is returned, not an equal copy.
 */
package com.lge.fitness.main.heartrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.ContentValues;

import com.lge.fitness.R;
import com.lge.fitness.db.provider.FitnessDb;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resting-pulse and VO2max levels are read from the table of the profile's gender. */
@RunWith(RobolectricTestRunner.class)
public class HeartRateUtilTest {

    /**
     * Inserts one personal-info row; these tests pass 1 for the men's tables and 2 for the
     * women's.
     */
    private Application profile(int gender) {
        Application app = RuntimeEnvironment.getApplication();
        ContentValues v = new ContentValues();
        v.put("gender", gender);
        // 30 years old: the 26-35 pulse row and the 30-39 VO2max row
        v.put("birthdate", (Calendar.getInstance().get(Calendar.YEAR) - 30) + "0101");
        // The weight is stored as well, although none of the assertions here reads it.
        v.put("weight", "70");
        app.getContentResolver().insert(FitnessDb.PersonalInfo.CONTENT_URI, v);
        return app;
    }

    @Test
    public void manGetsTheMensTables() {
        Application app = profile(1);
        // men 26-35: 55-61 is the second band (excellent); for women 58 would be athlete
        assertEquals(app.getString(R.string.heart_rate_level_excellent), HeartRateUtil.getBeatLevel(app, 58));
        assertSame(HeartRateUtil.VO2MAX_MEN_LEVEL[1], HeartRateUtil.getVo2MaxLevelIndex(app));
    }

    @Test
    public void womanGetsTheWomensTables() {
        Application app = profile(2);
        assertEquals(app.getString(R.string.heart_rate_level_athlete), HeartRateUtil.getBeatLevel(app, 58));
        assertSame(HeartRateUtil.VO2MAX_WOMEN_LEVEL[1], HeartRateUtil.getVo2MaxLevelIndex(app));
    }

    @Test
    public void aWalkScoreBetweenTwoBandsTakesTheLowerOne() {
        Application app = profile(1);
        // 20.08 in the walk and 120 bpm score 30.97 at 31, between fair's 30.9 and average's 31.0 for men 30-39
        assertEquals(app.getString(R.string.heart_rate_level_fair), HeartRateUtil.getVo2MaxLevel(app, 20.08f, 120));
    }
}
