/*
 * Fills the app's content provider directly with activity rows, workouts, daily goals and personal
 * info. It then runs the Home and Activity tab loaders synchronously and checks the figures they
 * compute for the tab day. It also binds a workout row through the list adapters. setUp switches
 * the default time zone to GMT+9 and sets the tab day before any loader runs. tearDown restores
 * the zone because it is process-wide and later tests would read it. Rows carry times both in
 * database form and in the server form from Util.convertDbToServer.
 */
package com.lge.fitness.main;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lge.fitness.R;
import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.main.adapter.MultiAdapter;
import com.lge.fitness.main.adapter.WorkoutListDayAdapter;
import com.lge.fitness.main.data.DailyGoalGraphData;
import com.lge.fitness.main.data.LifeActivityGraphData;
import com.lge.fitness.main.data.WorkoutData;
import com.lge.fitness.main.loader.LocalDailyGoalGraphLoader;
import com.lge.fitness.main.loader.LocalLifeActivityGraphLoader;
import com.lge.fitness.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Home and Activity tabs' day figures read from the provider for the tab day (local midnight
 * to midnight, stored times being GMT), and the workout rows' times.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabsLoaderTest {

    /**
     * Saved before setUp changes it, so tearDown can put it back.
     */
    private final TimeZone mDefaultZone = TimeZone.getDefault();
    private Context ctx;
    private ContentResolver cr;

    @Before
    public void setUp() {
        // GMT+9: the tab day 2024-03-12 runs from 2024-03-11 15:00 to 2024-03-12 15:00 GMT.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
        ctx = RuntimeEnvironment.getApplication();
        cr = ctx.getContentResolver();
        // The loaders take the day to show from this setting, in yyyyMMdd form.
        Util.setTabDateString(ctx, "20240312");
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(mDefaultZone);
    }

    /**
     * Inserts an AMData row with GMT times and calories in thousandths, so 200000 is 200 kcal. As
     * the tests use it, type 1 is life activity and type 2 is a band workout's split, tied to its
     * workout by workoutId.
     */
    private void am(int type, String workoutId, String start, String end, int calories, int step, double distance,
            int walk, int run, int climb, int ald) {
        ContentValues v = new ContentValues();
        v.put("workoutId", workoutId);
        v.put("type", type);
        v.put("startDateTime", start);
        v.put("endDateTime", end);
        v.put("startTime", Util.convertDbToServer(start));
        v.put("endTime", Util.convertDbToServer(end));
        v.put("calories", calories);
        v.put("step", step);
        v.put("distance", distance);
        v.put("walk_cal", walk);
        v.put("run_cal", run);
        v.put("climb_cal", climb);
        v.put("ald_cal", ald);
        v.put("idle_cal", 0);
        cr.insert(FitnessDb.AMData.CONTENT_URI, v);
    }

    /**
     * Workout calories are whole kcal, unlike AMData's thousandths. Per the tests below, sync 4
     * marks a deleted workout.
     */
    private void workout(String workoutId, int deviceType, int workoutType, String start, String end,
            double calories, int sync) {
        ContentValues v = new ContentValues();
        v.put("workoutId", workoutId);
        v.put("deviceType", deviceType);
        v.put("workoutType", workoutType);
        v.put("startDateTime", start);
        v.put("endDateTime", end);
        v.put("startTime", Util.convertDbToServer(start));
        v.put("endTime", Util.convertDbToServer(end));
        v.put("calories", calories);
        v.put("distance", 0);
        v.put("step", 0);
        v.put("duration", 3600);
        v.put("sync", sync);
        cr.insert(FitnessDb.Workout.CONTENT_URI, v);
    }

    /**
     * date keeps the first ten characters of dateTime, its yyyy-MM-dd part.
     */
    private void goal(String dateTime, int dailyGoal) {
        ContentValues v = new ContentValues();
        v.put("date", dateTime.substring(0, 10));
        v.put("dateTime", dateTime);
        v.put("dailyGoal", dailyGoal);
        cr.insert(FitnessDb.DailyGoal.CONTENT_URI, v);
    }

    @Test
    public void dayGoalSumsTheTabDayAndProratesRowsCrossingMidnight() {
        ContentValues p = new ContentValues();
        p.put("weight", 60f);
        // The 60 kg weight is what the remaining walking minutes are divided by.
        cr.insert(FitnessDb.PersonalInfo.CONTENT_URI, p);
        // 200 kcal at local 00:00-01:00, 500 kcal the day before (out), and 60 kcal crossing the
        // next midnight, of which half falls in the day.
        am(1, "a", "2024-03-11 15:00:00", "2024-03-11 16:00:00", 200000, 1000, 0.8, 0, 0, 0, 0);
        am(1, "b", "2024-03-11 10:00:00", "2024-03-11 11:00:00", 500000, 5000, 4.0, 0, 0, 0, 0);
        // Row c runs half an hour on each side of the day's end at 15:00 GMT, so half of its 60
        // kcal, 30, counts.
        am(1, "c", "2024-03-12 14:30:00", "2024-03-12 15:30:00", 60000, 0, 0, 0, 0, 0, 0);
        // a 100 kcal manual workout counts; a deleted one (sync 4) does not
        workout("w1", 0, 1, "2024-03-12 01:00:00", "2024-03-12 02:00:00", 100, 1);
        workout("w2", 0, 1, "2024-03-12 03:00:00", "2024-03-12 04:00:00", 999, 4);
        // the goal in force is the newest one set before the next midnight
        goal("2024-03-01 00:00:00", 500);
        // This goal's dateTime falls after the day's end at 15:00 GMT, so the goal of 500 stays in
        // force.
        goal("2024-03-13 00:00:00", 9999);

        // loadInBackground is called directly, so the result is ready on return without a
        // LoaderManager.
        DailyGoalGraphData data = new LocalDailyGoalGraphLoader(ctx, null).loadInBackground().getGoalData();

        // 200 from a, plus 30 from c, plus the workout's 100 gives 330 kcal. Steps come only from
        // a, since b is outside the day and c has none.
        assertEquals(330.0, data.getCalories(), 0.001);
        assertEquals(1000, data.getStep().intValue());
        assertEquals(500, data.getDailyGoal());
        // 330 / 500 = 66 %, and 500 - 330 leaves 170.
        assertEquals(66, data.getPercent().intValue());
        assertEquals(170.0, data.getRemainCal(), 0.001);
        // 170 kcal / (0.0665 * 60 kg) = 42.6 min of walking
        assertEquals(43, data.getRemainWalkMin());
    }

    @Test
    public void dayGoalPercentIsCappedAndRemainderStopsAtZero() {
        // 20000000 is 20000 kcal against a goal of 1000, which would be 2000 %.
        am(1, "a", "2024-03-11 15:00:00", "2024-03-11 16:00:00", 20000000, 0, 0, 0, 0, 0, 0);
        goal("2024-03-01 00:00:00", 1000);

        DailyGoalGraphData data = new LocalDailyGoalGraphLoader(ctx, null).loadInBackground().getGoalData();

        // The percent stops at 999, and the remainder stops at 0 instead of going to -19000.
        assertEquals(999, data.getPercent().intValue());
        assertEquals(0.0, data.getRemainCal(), 0.001);
    }

    @Test
    public void lifeActivitySplitPutsEachBandWorkoutInItsOwnBucketAndSkipsDeletedWorkouts() {
        // life activity: walk 100, run 50, other 30
        am(1, "l", "2024-03-11 15:00:00", "2024-03-11 16:00:00", 0, 0, 0, 100000, 50000, 0, 30000);
        // band workouts: a walk (101) of 40 kcal and a run (102) of 60 kcal
        workout("bw", 1, 101, "2024-03-12 01:00:00", "2024-03-12 02:00:00", 40, 1);
        workout("br", 1, 102, "2024-03-12 03:00:00", "2024-03-12 04:00:00", 60, 1);
        // bw's split is 30 walk and 10 run, yet all 40 are expected in the walk bucket, so a band
        // workout counts by its workoutType rather than its split.
        am(2, "bw", "2024-03-12 01:00:00", "2024-03-12 02:00:00", 0, 0, 0, 30000, 10000, 0, 0);
        am(2, "br", "2024-03-12 03:00:00", "2024-03-12 04:00:00", 0, 0, 0, 0, 60000, 0, 0);
        // an earphone run of 20 kcal, and a deleted one
        workout("h1", 2, 102, "2024-03-12 05:00:00", "2024-03-12 06:00:00", 20, 1);
        workout("h2", 2, 101, "2024-03-12 07:00:00", "2024-03-12 08:00:00", 500, 4);

        LifeActivityGraphData data = new LocalLifeActivityGraphLoader(ctx, null).loadInBackground().getData();

        float[] life = data.getLifeCalories();
        assertEquals(100f, life[0], 0.001f);
        assertEquals(50f, life[1], 0.001f);
        assertEquals(30f, life[3], 0.001f);
        float[] workout = data.getWorkoutCalories();
        // The walk bucket holds bw's 40, and the run bucket holds br's 60 plus h1's 20, which
        // makes 80. The deleted h2 adds nothing.
        assertEquals(40f, workout[0], 0.001f);
        assertEquals(80f, workout[1], 0.001f);
        assertEquals(0f, workout[2], 0.001f);
        // 40 + 60 + 20 = 120. Against 180 kcal of life activity, 120 / 300 = 40 %.
        assertEquals(120.0, data.getWorkoutSumCalories(), 0.001);
        assertEquals(40.0, data.getWorkoutPercent(), 0.001);
    }

    @Test
    public void workoutRowShowsItsStoredGmtTimesAsLocalWhenBoundAgain() {
        WorkoutData w = new WorkoutData();
        Calendar start = Calendar.getInstance();
        // 07:05 in the default zone. The row reads these fields as GMT and shows them 9 hours on,
        // as 16:05 to 16:45.
        start.set(2024, Calendar.MARCH, 12, 7, 5, 0);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.MINUTE, 40);
        w.setStartTime(start);
        w.setEndTime(end);
        w.setType(1);
        w.setDuration(2400);
        w.setCalories(210);
        ArrayList<WorkoutData> list = new ArrayList<WorkoutData>();
        list.add(w);
        WorkoutListDayAdapter day = new WorkoutListDayAdapter(ctx, new Integer[] { 0, 1 });
        day.setDataArray(list);
        MultiAdapter adapter = new MultiAdapter(ctx);
        adapter.addChildAdapter(day);
        FrameLayout parent = new FrameLayout(ctx);

        View row = adapter.getView(0, null, parent);
        // The second call passes the first row back as convertView, the path a scrolling list
        // takes. The time must again come from the stored value, because shifting an already
        // shifted time would give 01:05.
        row = adapter.getView(0, row, parent);

        TextView time = (TextView) row.findViewById(R.id.workout_time);
        // The 40 in parentheses matches both the duration of 2400 s and the span from start to
        // end.
        assertEquals("16:05~16:45(40" + ctx.getString(R.string.min) + ")", time.getText().toString());
        assertEquals("210", ((TextView) row.findViewById(R.id.cal_data)).getText().toString());
    }
}
