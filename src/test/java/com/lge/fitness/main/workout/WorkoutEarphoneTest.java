/*
 * Drives the Workout tab under Robolectric for a user whose only device is the heart rate
 * earphone. Each test logs in afresh through FirstLogin against the servers built in setUp,
 * registers the earphone and opens the tab. It then works the screen through AppDriver's clicks,
 * slides and pickers. Readings such as "earphone:BPM=150" are fed in with FirstLogin.step before a
 * workout starts. Results are read back from the screen's views, from text-to-speech's spoken
 * list, from the notes AppDriver keeps of system requests, or from the map the app drew on;
 * tearDown stops the servers each test made.
 */
package com.lge.fitness.main.workout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.lantelix.android.healthset.sdk.HealthsetInterface;
import com.lge.fitness.AppDriver;
import com.lge.fitness.FirstLogin;
import com.lge.fitness.R;
import com.lge.fitness.util.Util;
import com.lge.fitness.stubs.Earphone;
import com.lge.fitness.stubs.StandIns;
import com.lge.uhealth.jni.ShadowUHealthJNI;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

/** The Workout tab with the heart rate earphone registered at the first login, and no band. */
@RunWith(RobolectricTestRunner.class)
public class WorkoutEarphoneTest {

    /**
     * The one account setUp creates; workoutTab logs in with this same pair.
     */
    private static final String ID = "ann@example.com";
    private static final String PW = "secret1234";

    /**
     * Built fresh in setUp and stopped in tearDown, so nothing a test adds to the servers is
     * carried into the next test.
     */
    private StandIns servers;
    private final Context ctx = AppDriver.context();

    @Before
    public void setUp() throws Exception {
        // ShadowUHealthJNI holds static state, such as the records list the band tests fill
        // through the class itself, so it is reset at the start of every test rather than kept
        // from the last one.
        ShadowUHealthJNI.reset();
        servers = new StandIns();
        servers.accounts.addAccount(ID, PW, "US");
        // The user is added before any login, so the first login in workoutTab finds the account
        // on both servers.
        servers.fitness.addUser(ID, 7, new JSONObject().put("gender", 1).put("birthdate", "19850412").put("unit", 0)
                .put("height", "168").put("weight", "61").put("dailyGoalCalory", 450));
        Earphone.install();
        HealthsetInterface.getInstance(ctx).shutdown();
    }

    @After
    public void tearDown() {
        // Each test made its own servers in setUp, so they are stopped here after every test.
        servers.stop();
    }

    /** Logs in for the first time, registers the earphone from the device registration and picks the Workout tab. */
    private AppDriver workoutTab() {
        // The fourth argument picks the device the first login registers: "earphone" here, where
        // WorkoutTabTest passes "band".
        AppDriver app = FirstLogin.toMainMenu(servers, ID, PW, "earphone");
        app.click("help_home_band");
        app.tab("Workout");
        // the earphone connected alone offers the goals
        app.waitUntil(() -> app.shows("setting_top"));
        return app;
    }

    /** Opens a goal button's dialog, sets its first picker and confirms. */
    private static void goal(AppDriver app, String button, String picker, int value) {
        app.click(button);
        app.pick(picker, value);
        app.click("button_ok");
    }

    @Test
    public void setDistanceTimeCaloriesAndIntervalGoals() {
        AppDriver app = workoutTab();
        // Each goal replaces the one before, and the "goal" view shows only the latest, as the
        // value followed by its unit string.
        goal(app, "distance", "goal_data", 7);
        assertEquals("7 " + ctx.getString(R.string.workout_km), app.text("goal"));
        goal(app, "time", "goal_data", 45);
        assertEquals("45 " + ctx.getString(R.string.min), app.text("goal"));
        goal(app, "calorices", "goal_data", 300);
        assertEquals("300 " + ctx.getString(R.string.workout_cal), app.text("goal"));
        // 2 sets of 3 min work with 3 min rest between, 10 min warm-up and cool-down: 29 min
        goal(app, "interval", "repeat_data", 2);
        // 1740 s is the 29 min above (29 × 60 s), formatted by Util.getTimeforSec2 as the app
        // shows it.
        assertEquals(ctx.getString(R.string.workout_interval) + " " + Util.getTimeforSec2(ctx, 1740), app.text("goal"));
        // no_goal clears whatever goal was set last, back to the not-set text.
        app.click("no_goal");
        assertEquals(ctx.getString(R.string.workout_not_set), app.text("goal"));
    }

    /** Slides to start and waits out the countdown. */
    private void start(AppDriver app) {
        // In these tests slide position 60 starts a workout; WorkoutTabTest uses 80 to pause or
        // resume and 10 to stop.
        app.slide("slide", 60);
        // Seeing "3" shows the countdown began; the next wait returns only once the right-hand
        // label reads Pause, that is, once the workout runs.
        app.waitUntil(() -> "3".equals(app.text("workout_countdown")));
        app.waitUntil(() -> ctx.getString(R.string.workout_pause).equals(app.text("right_text")));
    }

    @Test
    public void heartRateZoneMonitorShowsTheLiveHeartRate() {
        AppDriver app = workoutTab();
        app.click("hr_monitor");
        // The reading is given before the start, and the monitor is expected to show 150 once the
        // workout runs.
        FirstLogin.step(app, "earphone:BPM=150");
        start(app);
        app.waitUntil(() -> "150".equals(app.text("bpm_value")));
        assertTrue(app.shows("hrm_monitor_body"));
        // hr_time moving off 00:00:00 shows the zone timer counting.
        app.waitUntil(() -> !"00:00:00".equals(app.text("hr_time")));
    }

    @Test
    public void musicButtonOpensThePlayer() {
        AppDriver app = workoutTab();
        app.click("btn_music");
        // Only the request is checked, through AppDriver's notes, so no music player has to exist.
        assertTrue(app.notes.contains("asked the system: android.intent.action.MUSIC_PLAYER"));
    }

    @Test
    public void voiceGuideSpeaksAtTheChosenDistanceInTheChosenLanguage() {
        // Korean must be available to text-to-speech before the app starts, so it is added ahead
        // of workoutTab.
        ShadowTextToSpeech.addLanguageAvailability(java.util.Locale.KOREAN);
        AppDriver app = workoutTab();
        // the earphone's voice in Korean (the More tab's language section)
        app.tab("More");
        app.click("btn_language");
        app.click("earphone_voice_language_ko");
        app.tab("Workout");
        app.click("voice");
        assertTrue(app.shows("voice_body"));
        app.click("alarm_set");
        app.click("radio_3");
        app.pick("voice_km_alarm", 1);
        app.click("button_cancel");
        // the earphone has gone 1 km: the guide speaks the figures once
        FirstLogin.step(app, "earphone:DISTANCE=1000");
        FirstLogin.step(app, "earphone:CALORIES=60");
        start(app);
        String km = ctx.getString(R.string.kor_voice_dist_km, "1");
        // The null check comes first because spoken() hands the last instance to shadowOf; the
        // spoken list is turned into one string, so contains matches any utterance that holds the
        // Korean distance text.
        app.waitUntil(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null && spoken().contains(km));
    }

    private static String spoken() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        return String.valueOf(shadowOf(tts).getSpokenTextList());
    }

    @Test
    public void liveMapDrawsTheRouteFromGpsFixes() {
        AppDriver app = workoutTab();
        // This fix comes before the slide, yet it is expected as the start marker and as the
        // route's first point.
        app.gps(37.5665, 126.9780);
        start(app);
        app.waitMs(1500);
        app.gps(37.5675, 126.9790);
        app.waitMs(1100);
        app.gps(37.5685, 126.9800);
        // the start marker where the workout began, then each stretch drawn twice (edge and colour)
        assertTrue(app.describe(), app.describe().contains("map: markers 37.5665,126.978; route 37.5665,126.978 37.5675,126.979 37.5685,126.98\n"));
        // getCamera() answers the last update given to animateCamera, so this checks that the
        // camera last moved to the newest fix, 37.5685.
        GoogleMap map = ((MapFragment) app.top().getFragmentManager().findFragmentById(R.id.map)).getMap();
        assertEquals(37.5685, map.getCamera().target.latitude, 1e-9);
    }
}
