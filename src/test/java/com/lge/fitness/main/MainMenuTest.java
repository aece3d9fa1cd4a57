package com.lge.fitness.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lge.fitness.AppDriver;
import com.lge.fitness.R;
import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.dialog.DialogNotisOneBtnLarge;
import com.lge.fitness.minerva.MinervaUtils;
import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.fitness.stubs.StandIns;
import com.lge.fitness.util.SharedPreference;
import com.lge.fitness.util.Util;
import com.lge.uhealth.jni.ShadowUHealthJNI;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The main screen after login with the stand-in band registered from the registration screen: its
 * tabs, first-run About and help, day arrows, notices, the Home tab's band figures and goal, and
 * the upload of local changes to the fitness data stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    private static final String ID = "ann@example.com";
    private static final String PW = "secret1234";
    private StandIns servers;
    private final Context ctx = AppDriver.context();

    @Before
    public void setUp() throws Exception {
        ShadowUHealthJNI.reset();
        servers = new StandIns();
        servers.accounts.addAccount(ID, PW, "US");
        servers.fitness.addUser(ID, 7, new JSONObject().put("gender", 1).put("birthdate", "19850412").put("unit", 0)
                .put("height", "168").put("weight", "61").put("dailyGoalCalory", 450));
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /** Logs in (remembered account) and registers the stand-in band from the registration screen, as a user does. */
    private AppDriver mainMenuWithBand() {
        UserSharedPref.setStringValue(ctx, 1, "US");
        UserSharedPref.setStringValue(ctx, 37, ID);
        UserSharedPref.setStringValue(ctx, 38, PW);
        UserSharedPref.setBoolean(ctx, 41, true);
        AppDriver app = new AppDriver().launch();
        // the login answers from worker threads: allow it up to 30 s on a loaded machine
        for (int i = 0; i < 2 && !app.waitFor("RegDeviceDialogActivity"); i++) {
        }
        assertTrue(app.describe(), app.waitFor("RegDeviceDialogActivity"));
        app.back();
        app.click("reg_device_searchBtn");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice band = adapter.getRemoteDevice(ShadowUHealthJNI.bandAddress);
        shadowOf(band).setName(ShadowUHealthJNI.bandName);
        for (BluetoothAdapter.LeScanCallback cb : shadowOf(adapter).getLeScanCallbacks()) {
            cb.onLeScan(band, -40, new byte[0]);
        }
        // the list picks a single band found after 5 s
        assertTrue(app.waitFor("RegDeviceDialogActivity"));
        for (int i = 0; i < 100 && !MinervaUtils.isRegisterDev(65536, ctx); i++) {
            app.waitMs(100);
        }
        app.click("close_btn");
        assertTrue(app.waitFor("MainMenuActivity"));
        app.waitMs(1500);
        return app;
    }

    private static String text(AppDriver app, String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    /** A band record of this hour: {y, m, d, h, min, s, type, cal, steps, dist, secs}. */
    private static int[] record(int type, int cal, int steps) {
        Calendar now = Calendar.getInstance();
        return new int[] { now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
                now.get(Calendar.HOUR_OF_DAY), 0, 0, type, cal, steps, 1100, 900 };
    }

    /** The tab labels shown, in order. */
    private static List<TextView> tabs(AppDriver app) {
        List<TextView> labels = new ArrayList<>();
        collect(app.top().getWindow().getDecorView(), labels);
        return labels;
    }

    private static void collect(View v, List<TextView> labels) {
        if (v.getId() == R.id.tab_label) {
            labels.add((TextView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), labels);
            }
        }
    }

    @Test
    public void firstStartShowsAboutOnceTheBandsTabsHelpAndDayArrows() {
        AppDriver app = mainMenuWithBand();
        assertFalse(UserSharedPref.getBooleanDefaultTrue(ctx, 34));
        // the login's restore stored the band language the band driver sends
        assertEquals("en", UserSharedPref.getStringValue(ctx, 2));
        List<TextView> tabs = tabs(app);
        assertEquals(4, tabs.size());
        assertEquals(ctx.getString(R.string.activity), tabs.get(1).getText().toString());
        // the home help shows once
        assertEquals(View.VISIBLE, app.find("help_home_band").getVisibility());
        app.click("help_home_band");
        assertEquals(View.GONE, app.find("help_home_band").getVisibility());
        assertFalse(SharedPreference.getBooleanDefaultTrue(ctx, "help.home"));
        // a day back, then forward to today again
        String today = text(app, "date2");
        assertEquals(View.INVISIBLE, app.find("arrow_day_r").getVisibility());
        app.click("arrow_day_l");
        assertNotEquals(today, text(app, "date2"));
        assertEquals(View.VISIBLE, app.find("arrow_day_r").getVisibility());
        // on another day the device buttons are hidden
        assertNotEquals(View.VISIBLE, app.find("device_band").getVisibility());
        app.click("arrow_day_r");
        assertEquals(today, text(app, "date2"));
        assertEquals(View.INVISIBLE, app.find("arrow_day_r").getVisibility());
    }

    @Test
    public void noticesFoundAtTheFirstStartAfterLoginAreStoredAsRead() throws Exception {
        servers.fitness.addNotice(new JSONObject().put("noticeSeq", "3").put("noticeType", "1").put("noticeTitle", "Maintenance")
                .put("noticeStartDate", "20240101000000").put("noticeEndDate", "20991231000000").put("noticeMessage", "<p>Down at 2</p>"));
        AppDriver app = mainMenuWithBand();
        assertEquals(1, count(FitnessDb.Notis.CONTENT_URI, "notisseq = 3 AND notisread = '1'"));
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof DialogNotisOneBtnLarge);
        }
        assertFalse(UserSharedPref.getBoolean(ctx, 49));
    }

    @Test
    public void homeShowsTheSyncedBandDayAndItsBattery() {
        ShadowUHealthJNI.records.add(record(1 << 2 | 1, 120000, 1500));
        ShadowUHealthJNI.battery = 64;
        AppDriver app = mainMenuWithBand();
        app.click("help_home_band");
        assertEquals("1500", text(app, "total_step").replace(".0", ""));
        // the band's status and battery
        app.click("device_band");
        app.waitMs(500);
        assertEquals(R.drawable.icon_battery_04, shadowOf(app.find("battery").getBackground()).getCreatedFromResId());
    }

    @Test
    public void homeGoalChangeIsStoredAndSentToTheBand() {
        AppDriver app = mainMenuWithBand();
        app.click("help_home_band");
        ShadowUHealthJNI.alerts.clear();
        app.click("goal_cal_btn");
        app.type("set_aim_calories", "600");
        app.click("button_ok");
        app.waitMs(1000);
        assertEquals("600", text(app, "goal_cal"));
        assertEquals(600, Util.getDailyGoal(ctx));
        assertEquals(6, ShadowUHealthJNI.alerts.get(0)[0]);
    }

    private int count(android.net.Uri uri, String where) {
        try (Cursor c = ctx.getContentResolver().query(uri, null, where, null, null)) {
            return c.getCount();
        }
    }

    private void insertWorkout(String id) {
        ContentValues v = new ContentValues();
        v.put("workoutId", id);
        v.put("deviceType", 0);
        v.put("workoutType", 1);
        v.put("startTime", "20240312010000");
        v.put("endTime", "20240312020000");
        v.put("startDateTime", "2024-03-12 01:00:00");
        v.put("endDateTime", "2024-03-12 02:00:00");
        v.put("duration", 3600);
        v.put("calories", 300);
        v.put("distance", 5);
        v.put("sync", 1);
        ctx.getContentResolver().insert(FitnessDb.Workout.CONTENT_URI, v);
    }

    private static void waitUntil(AppDriver app, BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            app.waitMs(100);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void localChangesReachTheServerAndDeletesGoBoth() {
        AppDriver app = mainMenuWithBand();
        insertWorkout("m1");
        waitUntil(app, () -> count(FitnessDb.Workout.CONTENT_URI, "workoutId = 'm1' AND sync = 2") == 1);
        assertEquals(1, servers.fitness.records(ID, "workout").stream().filter(r -> r.optString("workoutId").equals("m1")).count());
        // a row marked for delete goes on both sides
        ContentValues v = new ContentValues();
        v.put("sync", 4);
        ctx.getContentResolver().update(FitnessDb.Workout.CONTENT_URI, v, "workoutId = 'm1'", null);
        waitUntil(app, () -> count(FitnessDb.Workout.CONTENT_URI, "workoutId = 'm1'") == 0);
        assertEquals(0, servers.fitness.records(ID, "workout").stream().filter(r -> r.optString("workoutId").equals("m1")).count());
    }

    @Test
    public void aFailingServerLeavesTheRowUnsynced() {
        AppDriver app = mainMenuWithBand();
        servers.fitness.stop();
        insertWorkout("m2");
        app.waitMs(3000);
        assertEquals(1, count(FitnessDb.Workout.CONTENT_URI, "workoutId = 'm2' AND sync = 1"));
    }
}
