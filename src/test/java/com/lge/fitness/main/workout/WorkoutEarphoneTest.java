package com.lge.fitness.main.workout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.widget.SeekBar;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.lantelix.android.healthset.sdk.HealthsetInterface;
import com.lantelix.android.healthset.sdk.HealthsetInterface.HealthsetReadableParam;
import com.lge.fitness.AppDriver;
import com.lge.fitness.R;
import com.lge.fitness.util.Util;
import com.lge.fitness.widget.NumberPicker;
import com.lge.fitness.main.MainMenuActivity;
import com.lge.fitness.minerva.MinervaActivity;
import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.fitness.stubs.Earphone;
import com.lge.fitness.stubs.StandIns;
import com.lge.uhealth.jni.ShadowUHealthJNI;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowTextToSpeech;

/** The Workout tab with the heart rate earphone and no band. */
@RunWith(RobolectricTestRunner.class)
public class WorkoutEarphoneTest {

    private static final String ID = "ann@example.com";
    private static final String PW = "secret1234";

    private StandIns servers;
    private AppDriver app;
    private final Context ctx = AppDriver.context();

    @Before
    public void setUp() throws Exception {
        ShadowUHealthJNI.reset();
        servers = new StandIns();
        servers.fitness.setCountries("US");
        servers.accounts.addAccount(ID, PW, "US");
        servers.fitness.addUser(ID, 7, new JSONObject().put("gender", 1).put("birthdate", "19850412").put("unit", 1)
                .put("height", "168").put("weight", "61").put("dailyGoalCalory", 450));
        Earphone.install();
        HealthsetInterface.getInstance(ctx).shutdown();
    }

    @After
    public void tearDown() {
        // a workout left running would go on asking the earphone (shared by the tests) for its data
        if (app != null && WorkoutUtil.isWorkoutIng(ctx)) {
            slide(app, 10);
            app.waitUntil(() -> WorkoutUtil.getWorkoutStatus(ctx) == 2);
        }
        // the map keeps its location updates and map in static fields until the main menu is gone
        if (app != null && app.top() instanceof MainMenuActivity) {
            app.top().finish();
            app.settle();
        }
        servers.stop();
    }

    /**
     * The phone of a user who registered the earphone before (and no band): the main menu connects
     * it on start; then the Workout tab.
     */
    private AppDriver workoutTab() {
        AppDriver.loggedInBefore(ID, PW, 1, Earphone.NAME, 131072, Earphone.ADDRESS, false);
        Earphone.pair();
        Earphone.values.put(HealthsetReadableParam.BATTERY_VOLTAGE, 87);
        UserSharedPref.setBoolean(ctx, 34, false);
        UserSharedPref.setStringValue(ctx, 3, "en");
        app = new AppDriver().launch();
        app.waitUntil(() -> app.started.contains("com.lge.fitness.main.MainMenuActivity"));
        app.waitUntil(() -> app.top() instanceof MinervaActivity && ((MinervaActivity) app.top()).isEarphoneConnect());
        app.waitMs(1000);
        ((MainMenuActivity) app.top()).setCurrentTabById(4);
        app.settle();
        return app;
    }

    private static void slide(AppDriver app, int progress) {
        SeekBar bar = (SeekBar) app.find("slide");
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        app.settle();
    }

    /** Opens a goal button's dialog, sets its first picker and confirms. */
    private static void goal(AppDriver app, String button, String picker, int value) {
        app.click(button);
        ((NumberPicker) app.find(picker)).setCurrent(value);
        app.click("button_ok");
    }

    @Test
    public void setDistanceTimeCaloriesAndIntervalGoals() {
        AppDriver app = workoutTab();
        assertTrue(app.shows("setting_top"));
        goal(app, "distance", "goal_data", 7);
        assertEquals("7 " + ctx.getString(R.string.workout_km), app.text("goal"));
        assertEquals(7, WorkoutUtil.getGoalValue(ctx, 1).getDistance());
        goal(app, "time", "goal_data", 45);
        assertEquals("45 " + ctx.getString(R.string.min), app.text("goal"));
        assertEquals(45, WorkoutUtil.getGoalValue(ctx, 2).getTime());
        goal(app, "calorices", "goal_data", 300);
        assertEquals(300, WorkoutUtil.getGoalValue(ctx, 3).getCalories());
        // 2 sets of 3 min work with 3 min rest between, 10 min warm-up and cool-down: 29 min
        goal(app, "interval", "repeat_data", 2);
        assertEquals(4, WorkoutUtil.getGoalType(ctx));
        assertEquals(2, WorkoutUtil.getGoalValue(ctx, 4).getIntervalRepeat());
        assertEquals(ctx.getString(R.string.workout_interval) + " " + Util.getTimeforSec2(ctx, 1740), app.text("goal"));
        app.click("no_goal");
        assertEquals(0, WorkoutUtil.getGoalType(ctx));
    }

    /** Gives the earphone's next readings. */
    private static void reads(int bpm, int meters, int kcal, int speed) {
        Earphone.values.put(HealthsetReadableParam.BPM, bpm);
        Earphone.values.put(HealthsetReadableParam.DISTANCE, meters);
        Earphone.values.put(HealthsetReadableParam.CALORIES, kcal);
        Earphone.values.put(HealthsetReadableParam.SPEED, speed);
    }

    /** Slides to start and waits out the countdown. */
    private void start(AppDriver app) {
        slide(app, 60);
        app.waitUntil(() -> "3".equals(app.text("workout_countdown")));
        app.waitUntil(() -> WorkoutUtil.getWorkoutStatus(ctx) == 1);
    }

    @Test
    public void heartRateZoneMonitorShowsTheLiveHeartRate() {
        AppDriver app = workoutTab();
        app.click("hr_monitor");
        reads(150, 0, 0, 0);
        start(app);
        app.waitUntil(() -> "150".equals(app.text("bpm_value")));
        assertTrue(app.shows("hrm_monitor_body"));
        app.waitUntil(() -> !"00:00:00".equals(app.text("hr_time")));
    }

    @Test
    public void musicButtonOpensThePlayer() {
        AppDriver app = workoutTab();
        app.click("btn_music");
        assertTrue(app.notes.contains("asked the system: android.intent.action.MUSIC_PLAYER"));
    }

    @Test
    public void voiceGuideSpeaksAtTheChosenDistance() {
        AppDriver app = workoutTab();
        app.click("voice");
        assertTrue(app.shows("voice_body"));
        app.click("alarm_set");
        // a tap on the button itself (it has no click listener of its own, so AppDriver.click would refuse it)
        app.find("radio_3").performClick();
        ((NumberPicker) app.find("voice_km_alarm")).setCurrent(1);
        app.click("button_cancel");
        assertEquals(13, WorkoutUtil.getVoiceAlarm(ctx, 14));
        assertEquals(1, WorkoutUtil.getVoiceAlarm(ctx, 15));
        // the earphone has gone 1 km: the guide speaks the figures once
        reads(140, 1000, 60, 9);
        start(app);
        String km = ctx.getString(R.string.eng_voice_dist_km, "1");
        app.waitUntil(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null && spoken().contains(km));
    }

    private static String spoken() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        return String.valueOf(shadowOf(tts).getSpokenTextList());
    }

    private static Location fix(String provider, double lat, double lng) {
        Location l = new Location(provider);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }

    @Test
    public void liveMapDrawsTheRouteFromGpsFixes() {
        ShadowLocationManager gps = shadowOf(ctx.getSystemService(LocationManager.class));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        gps.simulateLocation(fix(LocationManager.GPS_PROVIDER, 37.5665, 126.9780));
        gps.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 37.5665, 126.9780));
        AppDriver app = workoutTab();
        start(app);
        app.waitMs(1500);
        gps.simulateLocation(fix(LocationManager.GPS_PROVIDER, 37.5675, 126.9790));
        app.waitMs(1100);
        gps.simulateLocation(fix(LocationManager.GPS_PROVIDER, 37.5685, 126.9800));
        app.settle();
        GoogleMap map = ((MapFragment) app.top().getFragmentManager().findFragmentById(R.id.map)).getMap();
        // the start marker where the workout began, then each stretch drawn twice (edge and colour)
        assertEquals(1, map.getMarkers().size());
        assertEquals(37.5665, map.getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(4, map.getPolygons().size());
        assertEquals(37.5665, map.getPolygons().get(1).getPoints().get(0).latitude, 1e-9);
        assertEquals(37.5675, map.getPolygons().get(1).getPoints().get(1).latitude, 1e-9);
        assertEquals(37.5685, map.getPolygons().get(3).getPoints().get(1).latitude, 1e-9);
        assertEquals(37.5685, map.getCamera().target.latitude, 1e-9);
    }
}
