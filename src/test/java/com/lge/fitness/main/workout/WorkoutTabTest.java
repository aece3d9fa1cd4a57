/*
 * Drives the Workout tab under Robolectric for a user whose device is the band registered at the
 * first login. It covers a full start, pause, resume, stop and delete cycle, and the sharing of a
 * finished workout's route to Twitter. Each test builds fresh servers in setUp, logs in through
 * workoutTab and works the screen with AppDriver. FirstLogin.step feeds the band's live figures,
 * and ShadowUHealthJNI.records holds the record handed over at the stop. Results are read from the
 * screen, from the share map and from the Twitter server's posted statuses; tearDown stops the
 * servers.
 */
package com.lge.fitness.main.workout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lge.fitness.AppDriver;
import com.lge.fitness.FirstLogin;
import com.lge.fitness.R;
import com.lge.fitness.main.MainMenuTest;
import com.lge.fitness.stubs.StandIns;
import com.lge.uhealth.jni.ShadowUHealthJNI;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Workout tab after the first login, with the stand-in band registered from the device registration. */
@RunWith(RobolectricTestRunner.class)
public class WorkoutTabTest {

    private static final String ID = "ann@example.com";
    private static final String PW = "secret1234";

    /**
     * Fresh for every test, and stopped in tearDown.
     */
    private StandIns servers;
    private final Context ctx = AppDriver.context();

    @Before
    public void setUp() throws Exception {
        // Static state in ShadowUHealthJNI, including the records list filled below, is reset
        // before each test so no record from an earlier test remains.
        ShadowUHealthJNI.reset();
        servers = new StandIns();
        // Unlike WorkoutEarphoneTest, this sets the country list; the account's country "US" is on
        // it.
        servers.fitness.setCountries("US");
        servers.accounts.addAccount(ID, PW, "US");
        servers.fitness.addUser(ID, 7, new JSONObject().put("gender", 1).put("birthdate", "19850412").put("unit", 0)
                .put("height", "168").put("weight", "61").put("dailyGoalCalory", 450));
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /** Logs in for the first time, registers the stand-in band from the device registration and picks the Workout tab. */
    private AppDriver workoutTab() {
        // "band" makes the first login register the band instead of the earphone.
        AppDriver app = FirstLogin.toMainMenu(servers, ID, PW, "band");
        app.click("help_home_band");
        app.tab("Workout");
        // The band's path clicks a second help view on the Workout tab, which the earphone's path
        // never does.
        app.click("help_workout_band");
        return app;
    }

    @Test
    public void startPauseResumeStopAndDeleteAWorkoutOnTheBand() {
        AppDriver app = workoutTab();
        app.slide("slide", 60);
        // The countdown is already at "3" right after the slide, before any wait; the total time
        // must then move off 00:00:00 before the Pause label is checked.
        assertTrue(app.shows("workout_countdown_body"));
        assertEquals("3", app.text("workout_countdown"));
        app.waitUntil(() -> !"00:00:00".equals(app.text("total_time")));
        assertEquals(ctx.getString(R.string.workout_pause), app.text("right_text"));
        // the band's live figures: 88.5 kcal, 1.25 km
        FirstLogin.step(app, "band:live=88.5,1500,1250,600,7.5,8.0");
        // 1250 m shows as "1.25" km; once the wait sees the distance, the calories are read at
        // once.
        app.waitUntil(() -> "1.25".equals(app.text("textview_distance")));
        assertEquals("88.5", app.text("textview_calories"));
        // paused, the time stands at the band's (its live figures' 600 s); resumed, it runs on
        app.slide("slide", 80);
        // Both must hold at the same moment: the Restart label, and the time set to the band's 600
        // s, which is 10 min or "00:10:00".
        app.waitUntil(() -> ctx.getString(R.string.workout_restart).equals(app.text("right_text"))
                && "00:10:00".equals(app.text("total_time")));
        // Two seconds later the time must not have moved, which shows that the clock is held while
        // paused.
        app.waitMs(2000);
        assertEquals("00:10:00", app.text("total_time"));
        app.slide("slide", 80);
        app.waitUntil(() -> ctx.getString(R.string.workout_pause).equals(app.text("right_text")));
        // The resumed value is captured so the wait can tell the clock runs again from wherever it
        // stood.
        String resumed = app.text("total_time");
        app.waitUntil(() -> !resumed.equals(app.text("total_time")));
        // stopped: the result keeps the totals
        app.slide("slide", 10);
        app.waitUntil(() -> app.shows("stop_body"));
        // The stop screen still shows the 1.25 km from the live figures.
        assertEquals("1.25", app.text("textview_distance"));
        // Delete discards the result and brings back the start slide, with the distance zeroed and
        // the Start label.
        app.click("button_delete");
        assertTrue(app.shows("slide_body"));
        assertEquals("0.00", app.text("textview_distance"));
        assertEquals(ctx.getString(R.string.workout_start), app.text("right_text"));
    }

    private String shareAndWait(AppDriver app) {
        app.click("share");
        // Waits for the toast to show and then to go, so the next call reads its own toast and not
        // this one; the dialog may close outright or only lose its toast view.
        app.waitUntil(() -> app.dialog() != null && app.dialog().findViewById(R.id.toastmsg) != null);
        String toast = app.text("toastmsg");
        app.waitUntil(() -> app.dialog() == null || app.dialog().findViewById(R.id.toastmsg) == null);
        return toast;
    }

    @Test
    public void aFinishedWorkoutsRouteIsSharedToTwitter() throws Exception {
        servers.twitter.account = "ann";
        AppDriver app = workoutTab();
        // This fix comes before the slide; the share map below is expected to start at the next
        // one, 37.51, so this fix is left out of that route.
        app.gps(37.50, 127.00);
        app.slide("slide", 60);
        app.waitUntil(() -> !"00:00:00".equals(app.text("total_time")));
        FirstLogin.step(app, "band:live=150,2500,2500,600,8,7.5");
        app.gps(37.51, 127.01);
        app.waitMs(1100);
        app.gps(37.52, 127.02);
        // the band hands over the workout's record when it stops
        ShadowUHealthJNI.records.add(MainMenuTest.record(2 << 2 | 2, 150000, 2500));
        app.slide("slide", 10);
        app.waitUntil(() -> app.shows("stop_body"));
        app.click("button_share");
        assertTrue(app.shows("share_data"));
        // the route from the workout's first fix: its start marker, and stretches to the last fix
        com.google.android.gms.maps.GoogleMap map = ((com.google.android.gms.maps.MapFragment) app.top().getFragmentManager()
                .findFragmentById(R.id.post_map)).getMap();
        assertEquals(37.51, map.getMarkers().get(0).getPosition().latitude, 1e-9);
        // The last polygon holds the final stretch, so its last point must be the last fix, 37.52.
        java.util.List<com.google.android.gms.maps.model.LatLng> last = map.getPolygons().get(map.getPolygons().size() - 1).getPoints();
        assertEquals(37.52, last.get(last.size() - 1).latitude, 1e-9);
        // Share is disabled at this point, and it is enabled only after Twitter has been connected
        // and picked again below.
        assertFalse(app.find("share").isEnabled());
        // not signed in: Twitter leads to More > Connecting, whose Twitter row signs in on the sign-in page
        app.click("twitter");
        app.click("connect_twitter");
        // waitFor reports whether the named activity came up; after app.web() acts on the sign-in
        // page, the main menu must come back with Twitter shown as connected.
        assertTrue(app.waitFor("TwitterLoginActivity"));
        app.web();
        assertTrue(app.waitFor("MainMenuActivity"));
        assertEquals(ctx.getString(R.string.connected), app.text("connect_twitter_state"));
        app.tab("Workout");
        app.click("button_share");
        app.click("twitter");
        assertTrue(app.find("share").isEnabled());
        // The text on screen is kept so the server's statuses can be matched against exactly what
        // was shown.
        String tweet = app.text("share_data");
        assertEquals(ctx.getString(R.string.share_posted_twitter), shareAndWait(app));
        assertEquals(java.util.Collections.singletonList(tweet), servers.twitter.statuses);
        // Sharing the same text again gives the same-content message instead of a new post.
        assertEquals(ctx.getString(R.string.share_same_content), shareAndWait(app));
        // With the server down the post fails, and the count staying at 1 shows that neither
        // repeat added a status.
        servers.twitter.down = true;
        assertEquals(ctx.getString(R.string.share_posting_failed), shareAndWait(app));
        assertEquals(1, servers.twitter.statuses.size());
        // close_button and then button_close lead back to the start slide, as the next assertion
        // checks.
        app.click("close_button");
        app.click("button_close");
        assertTrue(app.shows("slide_body"));
        // Disconnect clears the session
        app.tab("More");
        app.click("btn_connecting");
        app.click("connect_twitter_disconnect");
        // The state text returns to Not connected once the account is disconnected.
        assertEquals(ctx.getString(R.string.not_connected), app.text("connect_twitter_state"));
    }
}
