/*
 * Drives the app through its first login with an earphone registered, onto the Heart rate tab, and
 * checks four things there: the target zones, setting the maximum heart rate, the VO2max walk test
 * and the day and month workout summaries. setUp seeds the StandIns servers with an account and a
 * fitness user of known age and build. Each test then calls toHeartRateTab, which logs in and
 * clears the help overlays before any assertion. Record times go to the servers through
 * serverTime, which MainMenuTest also uses. tearDown stops the servers, so each test starts from
 * an empty set.
 */
package com.lge.fitness.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.fitness.AppDriver;
import com.lge.fitness.FirstLogin;
import com.lge.fitness.R;
import com.lge.fitness.main.heartrate.DialogMaxBeat;
import com.lge.fitness.main.heartrate.DialogMeasureVo2Max;
import com.lge.fitness.stubs.Earphone;
import com.lge.fitness.stubs.StandIns;
import com.lantelix.android.healthset.sdk.HealthsetInterface;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Heart rate tab after the first login with the earphone registered from the device registration. */
@RunWith(RobolectricTestRunner.class)
public class HeartRateTabTest {

    private static final String ID = "ann@example.com";
    private static final String PW = "secret1234";
    /** A man in his forties (the app counts the birth year as the first year of age). */
    private static final int AGE = 45;

    /**
     * Built anew in setUp and stopped in tearDown, so records added in one test never reach
     * another.
     */
    private StandIns servers;
    private final Context ctx = AppDriver.context();

    @Before
    public void setUp() throws Exception {
        servers = new StandIns();
        servers.accounts.addAccount(ID, PW, "US");
        // Because the app counts the birth year as year one, a current year Y gives a birth year
        // of Y - 44 and an age of exactly 45.
        int birthYear = Calendar.getInstance().get(Calendar.YEAR) - AGE + 1;
        // Gender 0 is the man of the AGE comment, and the weight of 70 is the kilograms the VO2max
        // formula below uses.
        servers.fitness.addUser(ID, 7, new JSONObject().put("gender", 0).put("birthdate", birthYear + "0101")
                .put("unit", 0).put("height", "175").put("weight", "70").put("dailyGoalCalory", 450));
        // Installed before any login, so the earphone exists when toHeartRateTab registers it.
        Earphone.install();
        HealthsetInterface.getInstance(ctx).shutdown();
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /**
     * Formats the calendar's instant in UTC as yyyyMMddHHmmss, the form the record time fields
     * carry here. The calendar's own zone only decides which instant is meant, so 09:30:00 local
     * at GMT+9 ends in 003000.
     */
    static String serverTime(Calendar local) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(local.getTime());
    }

    /**
     * Adding a negative number of hours rolls the day, month and year back as needed. So 30 hours
     * lands on the day before yesterday or on yesterday, depending on the current hour.
     */
    private static Calendar hoursAgo(int hours) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.HOUR_OF_DAY, -hours);
        return c;
    }

    /** Logs in for the first time, registers the earphone from the device registration and picks the Heart rate tab. */
    private AppDriver toHeartRateTab() {
        // Each click below dismisses a help overlay that would otherwise cover its screen. The
        // Home one goes before the tab change and the Heart rate one after it.
        AppDriver app = FirstLogin.toMainMenu(servers, ID, PW, "earphone");
        app.click("help_home_band");
        app.tab(ctx.getString(R.string.heart_rate));
        app.click("help_heartrate");
        return app;
    }

    @Test
    public void targetZonesFollowTheMaximumHeartRate() throws Exception {
        // The goal entry is dated 30 hours back, so it belongs to an earlier day than today. Its
        // rates are strings, the way the server keeps them.
        servers.fitness.addRecord(ID, "heartrategoal", new JSONObject().put("measurementTime", serverTime(hoursAgo(30)))
                .put("restHeartRate", "60").put("maxHeartRate", "180"));
        AppDriver app = toHeartRateTab();
        // The title formats the stored maximum, 180, directly.
        assertEquals(ctx.getString(R.string.heart_rate_target_zone, 180), app.text("target_heart_rate_title"));
        app.click("target_heart_rate_zone");
        // 100 % at the top down to 50 %
        String[] zones = { "180", "162", "144", "126", "108", "90" };
        // The zones step down by 10 % of 180: 180, 162, 144, 126, 108 and 90, in the views
        // numbered 1 to 6.
        for (int i = 0; i < 6; i++) {
            assertEquals(zones[i], app.text("heartrate_graph2_beat" + (i + 1)));
        }
        // The date shows as month, a dot and the day, then a line break and the year, with no zero
        // padding. Month 3 and day 5 read 3.5 above the year.
        Calendar day = hoursAgo(30);
        assertEquals((day.get(Calendar.MONTH) + 1) + "." + day.get(Calendar.DAY_OF_MONTH) + "\n" + day.get(Calendar.YEAR),
                app.text("heartrate_date_2"));
    }

    @Test
    public void settingTheMaximumHeartRateStoresANewEntry() {
        AppDriver app = toHeartRateTab();
        // The dialog opens with 192 - 0.007 * 45 * 45 = 177.825, which the int cast cuts to 177.
        int estimate = (int) (192 - 0.007 * AGE * AGE);
        app.click("target_heart_rate_zone");
        app.click("heartrate_graph3_measure");
        assertTrue(app.dialog() instanceof DialogMaxBeat);
        assertEquals(String.valueOf(estimate), app.text("number_input"));
        // One step up gives 178, which the title must show once OK is pressed.
        app.click("increment");
        app.click("button_ok");
        assertEquals(ctx.getString(R.string.heart_rate_target_zone, estimate + 1), app.text("target_heart_rate_title"));
        // the new entry is stored and sent to the server
        app.waitUntil(() -> !servers.fitness.records(ID, "heartrategoal").isEmpty());
        // get(0) is the only entry, because setUp added no heartrategoal record for this user.
        assertEquals(String.valueOf(estimate + 1), servers.fitness.records(ID, "heartrategoal").get(0).optString("maxHeartRate"));
    }

    @Test
    public void walkTestGradesVo2maxFromTheEarphonesLiveHeartRate() {
        AppDriver app = toHeartRateTab();
        app.click("vo2max");
        app.click("heart_rate_measure_vo2max");
        assertTrue(app.dialog() instanceof DialogMeasureVo2Max);
        app.click("start_measure");
        // the earphone's heart rate and distance as the walk goes
        FirstLogin.step(app, "earphone:BPM=118");
        FirstLogin.step(app, "earphone:DISTANCE=500");
        // 500 m shows as 0.50 km with two decimals. Waiting for both values makes sure the first
        // readings arrived before the walk goes on.
        app.waitUntil(() -> "118".equals(app.text("heart_rate_vo2max_bpm")) && "0.50".equals(app.text("heart_rate_vo2max_distance")));
        FirstLogin.step(app, "earphone:BPM=120");
        // 1620 m is past a mile, about 1609 m, which is the walk's length in the formula below;
        // done_measure appears once the walk ends.
        FirstLogin.step(app, "earphone:DISTANCE=1620");
        app.waitUntil(() -> app.shows("done_measure"));
        // Rockport: a man of 45 and 70 kg who walked the mile in a few seconds at 120 bpm
        double atStart = 132.853 + 6.315 - 0.3877 * AGE - 0.1692 * 70 - 0.1565 * 120;
        int result = Integer.parseInt(app.text("heart_rate_vo2max_result"));
        assertTrue(result + " from " + atStart, result <= Math.round(atStart) && result >= Math.round(atStart - 1));
        // A man of 45 at about 91 is graded excellent, and closing the dialog must carry that
        // grade into the tab's VO2max title.
        assertEquals(ctx.getString(R.string.heart_rate_level_excellent), app.text("heart_rate_vo2max_level"));
        app.click("done_measure");
        assertEquals(ctx.getString(R.string.heart_rate_vo2max, ctx.getString(R.string.heart_rate_level_excellent)),
                app.text("vo2max_title"));
    }

    @Test
    public void aboutDialogsExplainTheMaximumHeartRateAndVo2max() {
        AppDriver app = toHeartRateTab();
        app.click("heart_rate_about_target_zone");
        // describe() dumps the screen as text, so contains finds the dialog's title wherever it
        // sits.
        assertTrue(app.describe().contains(ctx.getString(R.string.heart_rate_maxhr_title)));
        app.click("close_button");
        // No dialog may remain before the second About is opened, or its title check could match
        // the first one.
        assertEquals(null, app.dialog());
        app.click("heart_rate_about_vo2max");
        assertTrue(app.describe().contains(ctx.getString(R.string.heart_rate_about_vo2max_title)));
    }

    @Test
    public void aDayAndTheMonthsSumUpTheirWorkouts() throws Exception {
        // the tab counts the workouts lying wholly within the day: yesterday's, from noon
        Calendar yesterday = Calendar.getInstance();
        // At 12:00, the one-hour workout ends at 13:00, so neither end crosses midnight whatever
        // the current time is.
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        yesterday.set(Calendar.HOUR_OF_DAY, 12);
        Calendar twoMonthsAgo = Calendar.getInstance();
        // The workout starts at the current time two months back. It only needs to land in another
        // month's group of the list.
        twoMonthsAgo.add(Calendar.MONTH, -2);
        workout("w1", yesterday, 130, 160);
        workout("w2", twoMonthsAgo, 110, 150);
        AppDriver app = toHeartRateTab();
        // One day back is yesterday, holding only w1, so the count is 1 and the average and
        // maximum are w1's 130 and 160.
        app.click("arrow_day_l");
        app.waitUntil(() -> "1".equals(app.text("workout_count")));
        assertEquals("130", app.text("avg_bpm"));
        assertEquals("160", app.text("max_bpm"));
        // The list is a ListView inside heartrate_listview. Its rows exist only while shown, so
        // each position is scrolled to and the top row's month header, if it has one, is read.
        ListView list = (ListView) app.find("heartrate_listview").findViewById(android.R.id.list);
        java.util.List<String> months = new java.util.ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            app.scroll("heartrate_listview", i);
            android.view.View first = list.getChildAt(0);
            TextView month = first == null ? null : (TextView) first.findViewById(R.id.index_message);
            // Headers repeat across scroll positions, so only new texts are added, keeping the
            // order they were first seen in.
            if (month != null && !months.contains(month.getText().toString())) {
                months.add(month.getText().toString());
            }
        }
        // The expected headers use the default locale's short month name and the year, newest
        // first: yesterday's month, then the month of two months ago.
        SimpleDateFormat f = new SimpleDateFormat("MMM, yyyy", Locale.getDefault());
        assertEquals(java.util.Arrays.asList(f.format(yesterday.getTime()), f.format(twoMonthsAgo.getTime())), months);
    }

    /**
     * Puts one hour-long workout on the servers beginning at start; only the id, the times and the
     * heart rates vary. start is cloned, so adding the hour leaves the caller's calendar
     * unchanged, which matters because the caller formats it again afterwards.
     */
    private void workout(String id, Calendar start, int avgBpm, int maxBpm) throws Exception {
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.HOUR_OF_DAY, 1);
        servers.fitness.addRecord(ID, "workout", new JSONObject().put("deviceType", "2").put("workoutId", id)
                .put("workoutType", "101").put("goalType", "0").put("startTime", serverTime(start)).put("endTime", serverTime(end))
                .put("duration", "3600").put("distance", "5000").put("calory", "300000").put("avgSpeed", "5")
                .put("avgPace", "12").put("step", "6000").put("avgHeartRate", String.valueOf(avgBpm))
                .put("maxHeartRate", String.valueOf(maxBpm)));
    }
}
