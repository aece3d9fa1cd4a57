package com.lge.fitness.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;

import com.lge.fitness.AppDriver;
import com.lge.fitness.FirstLogin;
import com.lge.fitness.R;
import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.main.home.DialogMyBest;
import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.fitness.stubs.Earphone;
import com.lge.fitness.stubs.StandIns;
import com.lantelix.android.healthset.sdk.HealthsetInterface;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My Best: a workout that beats a record is announced, the notification opens the records, the midnight check. */
@RunWith(RobolectricTestRunner.class)
public class MyBestTest {

    private static final String ID = "ann@example.com";
    private static final String PW = "secret1234";

    /**
     * Built anew in setUp and stopped in tearDown, so no test sees another test's accounts or
     * records.
     */
    private StandIns servers;
    /**
     * Used to read the app's strings, the notification manager and the provider the app wrote to.
     */
    private final Context ctx = AppDriver.context();

    @Before
    public void setUp() throws Exception {
        servers = new StandIns();
        servers.accounts.addAccount(ID, PW, "US");
        servers.fitness.addUser(ID, 7, new JSONObject().put("gender", 0).put("birthdate", "19800101").put("unit", 0)
                .put("height", "175").put("weight", "70").put("dailyGoalCalory", 450));
        // The existing best is 250, stamped ten days back in the server's time format; the
        // workout's 320 beats it, so the notification shows 250, the arrow, then 320.
        servers.fitness.addRecord(ID, "mybest", new JSONObject().put("recordType", "03").put("bestRecord", "250")
                .put("bestRecordTime", HeartRateTabTest.serverTime(daysAgo(10))).put("timeZone", "0"));
        // Installed before any login, so the earphone is present when toMainMenu registers it.
        Earphone.install();
        HealthsetInterface.getInstance(ctx).shutdown();
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /**
     * Keeps the time of day and moves only the date back, in the default time zone; daysAgo(10) on
     * the 20th gives the 10th at the same hour.
     */
    private static Calendar daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        return c;
    }

    /** Logs in for the first time with the earphone registered from the device registration. */
    private AppDriver toMainMenu() {
        AppDriver app = FirstLogin.toMainMenu(servers, ID, PW, "earphone");
        // Taps away the help_home_band view that the first login leaves on the home screen, so
        // later clicks reach the tabs.
        app.click("help_home_band");
        return app;
    }

    @Test
    public void aWorkoutBeatingTheRecordIsAnnouncedAndOpensMyBest() throws Exception {
        AppDriver app = toMainMenu();
        // a workout with the earphone, which counts 320 kcal
        app.tab("Workout");
        app.waitUntil(() -> app.shows("setting_top"));
        // The earphone stub reports 320 calories; anything above the seeded 250 makes the record
        // new.
        FirstLogin.step(app, "earphone:CALORIES=320");
        app.slide("slide", 60);
        // Waiting for the calories view to read 320 makes sure the reading arrived before the
        // second slide brings up stop_body, so the record check sees this workout's total.
        app.waitUntil(() -> "320".equals(app.text("textview_calories")));
        app.slide("slide", 10);
        app.waitUntil(() -> app.shows("stop_body"));
        // the user has gone to another app when the check runs
        app.home();
        // Fires the next alarm the app scheduled; the notification it posts is then read from the
        // shadow under id 3.
        app.fireNextAlarm();
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(3);
        // The expected text is built from the same resources the app uses, so it holds in any
        // locale: the old best, the arrow string, then the new value with the kcal unit.
        assertEquals(ctx.getString(R.string.my_best_noti_workout_cal,
                "250" + ctx.getString(R.string.my_best_arrow) + "320 " + ctx.getString(R.string.workout_cal)),
                shadowOf(n).getContentText().toString());

        // Opening the notification must bring MainMenuActivity to the top with DialogMyBest over
        // it, showing the new 320.
        app.openNotification(n);
        assertEquals("MainMenuActivity", app.top().getClass().getSimpleName());
        assertTrue(app.dialog() instanceof DialogMyBest);
        assertEquals("320 " + ctx.getString(R.string.calories), app.text("rec_workout_cal_value_1"));
        // seen: the record is no longer new and the notification is gone
        try (Cursor c = ctx.getContentResolver().query(FitnessDb.MyBestRecord.CONTENT_URI, null, "recordType='03'", null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(0, c.getInt(c.getColumnIndex("bestRecordUpdate")));
        }
        // The shadow returns null for id 3 once that notification has been cancelled.
        assertEquals(null, shadowOf(nm).getNotification(3));
    }

    @Test
    public void midnightChecksTheDaysAndReturnsTheScreenToToday() {
        AppDriver app = toMainMenu();
        // Going one day back makes the forward arrow visible, which gives the alarm something to
        // undo.
        app.click("arrow_day_l");
        assertTrue(app.shows("arrow_day_r"));
        // In this test the next alarm is the midnight check; it must bring the shown day back to
        // today.
        app.fireNextAlarm();
        // today again: no later day to go to
        assertFalse(app.shows("arrow_day_r"));
        // the days up to today have been checked: the next check starts today
        Calendar midnight = Calendar.getInstance();
        // Zeroing every field below the day turns the Calendar into today's 00:00:00.000 local
        // time, which serverTime then formats the way the app stores it.
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        // The preference the app keeps under key 28 must equal that formatted midnight.
        assertEquals(HeartRateTabTest.serverTime(midnight), UserSharedPref.getStringValue(ctx, 28));
    }
}
