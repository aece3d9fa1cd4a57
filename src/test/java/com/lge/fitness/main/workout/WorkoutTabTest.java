package com.lge.fitness.main.workout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.widget.SeekBar;

import com.lge.fitness.AppDriver;
import com.lge.fitness.R;
import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.main.MainMenuActivity;
import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.fitness.stubs.StandIns;
import com.lge.uhealth.jni.ShadowUHealthJNI;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Workout tab, reached from the start as a user reaches it, with the stand-in band. */
@RunWith(RobolectricTestRunner.class)
public class WorkoutTabTest {

    private static final String ID = "ann@example.com";
    private static final String PW = "secret1234";

    private StandIns servers;
    private final Context ctx = AppDriver.context();

    @Before
    public void setUp() throws Exception {
        ShadowUHealthJNI.reset();
        servers = new StandIns();
        servers.fitness.setCountries("US");
        servers.accounts.addAccount(ID, PW, "US");
        servers.fitness.addUser(ID, 7, new JSONObject().put("gender", 1).put("birthdate", "19850412").put("unit", 1)
                .put("height", "168").put("weight", "61").put("dailyGoalCalory", 450));
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /**
     * The phone of a user who logged in and registered the band before: the profile, the band and the
     * remembered login are stored, so the start logs in on the stand-ins and the main menu syncs the band.
     */
    private AppDriver workoutTab() {
        AppDriver.loggedInBefore(ID, PW, 1, ShadowUHealthJNI.bandName, 65536, ShadowUHealthJNI.bandAddress, true);
        UserSharedPref.setBoolean(ctx, 34, false);
        // band defaults the login stored: language, vibration window, call and message alerts
        UserSharedPref.setStringValue(ctx, 2, "en");
        UserSharedPref.setStringValue(ctx, 24, "0000");
        UserSharedPref.setStringValue(ctx, 25, "0500");
        UserSharedPref.setInt(ctx, 17, 1);
        UserSharedPref.setInt(ctx, 18, 1);
        AppDriver app = new AppDriver().launch();
        app.waitUntil(() -> app.started.contains("com.lge.fitness.main.MainMenuActivity"));
        app.waitMs(2000);
        // what a tap on the Workout tab does (the tab indicators are not reachable by a click here)
        ((MainMenuActivity) app.top()).setCurrentTabById(4);
        app.settle();
        return app;
    }

    /** Drags the start slider to the value and lets it go. */
    private static void slide(AppDriver app, int progress) {
        SeekBar bar = (SeekBar) app.find("slide");
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        app.settle();
    }

    private int workoutStatus() {
        return WorkoutUtil.getWorkoutStatus(ctx);
    }


    /** What the device service broadcasts with the band's live workout figures. */
    private void liveData(double km, double kcal, double speed, double pace) {
        Intent i = new Intent("android.intent.action.ACTION_COM_WORKOUT_DATA");
        i.putExtra("dist", km);
        i.putExtra("cal", kcal);
        i.putExtra("speed", speed);
        i.putExtra("pace", pace);
        ctx.sendBroadcast(i);
    }

    @Test
    public void startPauseResumeStopAndDeleteAWorkoutOnTheBand() {
        AppDriver app = workoutTab();
        slide(app, 60);
        assertTrue(app.shows("workout_countdown_body"));
        assertEquals("3", app.text("workout_countdown"));
        app.waitMs(4000);
        assertEquals(1, workoutStatus());
        assertEquals(ctx.getString(R.string.workout_pause), app.text("right_text"));
        assertNotEquals("00:00:00", app.text("total_time"));
        liveData(1.25, 88.5, 7.5, 8.0);
        app.waitMs(200);
        assertEquals("1.25", app.text("textview_distance"));
        assertEquals("88.5", app.text("textview_calories"));

        slide(app, 80);
        app.waitMs(1500);
        assertEquals(3, workoutStatus());
        String paused = app.text("total_time");
        app.waitMs(2000);
        assertEquals(paused, app.text("total_time"));
        slide(app, 80);
        app.waitMs(1500);
        assertEquals(4, workoutStatus());

        slide(app, 10);
        app.waitMs(2000);
        assertEquals(2, workoutStatus());
        assertTrue(app.shows("stop_body"));
        // the result keeps the totals
        assertEquals("1.25", app.text("textview_distance"));
        app.click("button_delete");
        assertTrue(app.shows("slide_body"));
        assertEquals("0.00", app.text("textview_distance"));
        assertEquals(ctx.getString(R.string.workout_start), app.text("right_text"));
    }

    /** A workout started and stopped, its result showing. */
    private AppDriver finishedWorkout() {
        AppDriver app = workoutTab();
        slide(app, 60);
        app.waitMs(4000);
        liveData(2.5, 150, 8, 7.5);
        app.waitMs(1000);
        slide(app, 10);
        app.waitMs(1500);
        assertTrue(app.shows("stop_body"));
        return app;
    }

    private String shareAndWait(AppDriver app) {
        app.click("share");
        app.waitUntil(() -> app.dialog() != null && app.dialog().findViewById(R.id.toastmsg) != null);
        String toast = app.text("toastmsg");
        app.waitMs(3000);
        return toast;
    }

    @Test
    public void shareTheResultToTwitter() {
        // Twitter signed in (keys 7-10): nothing in the app writes them, so the test sets them as a
        // signed-in user's state
        UserSharedPref.setBoolean(ctx, 7, true);
        UserSharedPref.setStringValue(ctx, 8, "token");
        UserSharedPref.setStringValue(ctx, 9, "secret");
        UserSharedPref.setStringValue(ctx, 10, "ann");
        AppDriver app = finishedWorkout();
        // the workout as the band's report stores it, with its route
        ContentValues v = new ContentValues();
        v.put("workoutId", "w1");
        v.put("deviceType", 1);
        v.put("duration", 1800);
        v.put("distance", 2.5);
        v.put("calories", 150.0);
        v.put("startTime", "20240312090000");
        v.put("endTime", "20240312093000");
        v.put("startDateTime", "2024-03-12 09:00:00");
        v.put("endDateTime", "2024-03-12 09:30:00");
        v.put("gpsLatitude", "37.50;37.51;37.52");
        v.put("gpsLongitude", "127.00;127.01;127.02");
        v.put("gpsColorIndex", "1;1;2");
        ctx.getContentResolver().insert(FitnessDb.Workout.CONTENT_URI, v);
        app.click("button_share");
        assertTrue(app.shows("share_data"));
        assertFalse(app.find("share").isEnabled());
        app.click("twitter");
        assertTrue(app.find("share").isEnabled());
        String tweet = app.text("share_data");
        assertEquals(ctx.getString(R.string.share_posted_twitter), shareAndWait(app));
        assertEquals(java.util.Collections.singletonList(tweet), servers.twitter.statuses);
        assertEquals(ctx.getString(R.string.share_same_content), shareAndWait(app));
        servers.twitter.down = true;
        assertEquals(ctx.getString(R.string.share_posting_failed), shareAndWait(app));
        assertEquals(1, servers.twitter.statuses.size());
        app.click("close_button");
        app.click("button_close");
        assertTrue(app.shows("slide_body"));
    }
}
