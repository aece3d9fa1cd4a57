package com.lge.fitness.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The main screen after login with the stand-in band registered from the registration screen: its
 * tabs, first-run About and help, day arrows, notices, the Home tab's band figures, goal, hourly
 * and weekly charts and pull to sync, the Activity tab with workouts added by hand, the workout
 * detail, and the upload of local changes to the fitness data stand-in.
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
        return mainMenuWithBand(ID, PW);
    }

    /** The same for the account given (also the More tab's band tests). */
    public static AppDriver mainMenuWithBand(String id, String pw) {
        Context ctx = AppDriver.context();
        UserSharedPref.setStringValue(ctx, 1, "US");
        UserSharedPref.setStringValue(ctx, 37, id);
        UserSharedPref.setStringValue(ctx, 38, pw);
        UserSharedPref.setBoolean(ctx, 41, true);
        AppDriver app = new AppDriver().launch();
        // the login answers from worker threads; the device registration opens over the introduction
        app.waitUntil(() -> app.top() instanceof com.lge.fitness.login.RegDeviceDialogActivity);
        app.click("reg_device_searchBtn");
        ShadowUHealthJNI.advertise();
        // the list picks a single band found after 5 s
        assertTrue(app.waitFor("RegDeviceDialogActivity"));
        app.waitUntil(() -> MinervaUtils.isRegisterDev(65536, ctx) && app.dialog() == null);
        app.click("close_btn");
        assertTrue(app.waitFor("MainMenuActivity"));
        app.back();
        app.waitMs(1500);
        return app;
    }

    /** A band record of this hour: {y, m, d, h, min, s, type, cal, steps, dist, secs}. */
    /** A band record ending now (its time is its end), lasting up to a quarter hour from within this hour. */
    private static int[] record(int type, int cal, int steps) {
        Calendar now = Calendar.getInstance();
        int intoHour = now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
        return new int[] { now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND), type, cal, steps, 1100,
                Math.min(900, intoHour) };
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
        assertTrue(app.shows("help_home_band"));
        app.click("help_home_band");
        assertFalse(app.shows("help_home_band"));
        assertFalse(SharedPreference.getBooleanDefaultTrue(ctx, "help.home"));
        // a day back, then forward to today again
        String today = app.text("date2");
        assertFalse(app.shows("arrow_day_r"));
        app.click("arrow_day_l");
        assertNotEquals(today, app.text("date2"));
        assertTrue(app.shows("arrow_day_r"));
        // on another day the device buttons are hidden
        assertFalse(app.shows("device_band"));
        app.click("arrow_day_r");
        assertEquals(today, app.text("date2"));
        assertFalse(app.shows("arrow_day_r"));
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
        // a later start shows a notice that came since
        servers.fitness.addNotice(new JSONObject().put("noticeSeq", "4").put("noticeType", "1").put("noticeTitle", "Update")
                .put("noticeStartDate", "20240101000000").put("noticeEndDate", "20991231000000").put("noticeMessage", "<p>New</p>"));
        AppDriver later = new AppDriver().launch();
        later.waitUntil(() -> later.dialog() instanceof DialogNotisOneBtnLarge);
        assertEquals("Update", later.text("title"));
    }

    @Test
    public void homeShowsTheSyncedBandDayAndItsBattery() {
        ShadowUHealthJNI.records.add(record(1 << 2 | 1, 120000, 1500));
        ShadowUHealthJNI.battery = 64;
        AppDriver app = mainMenuWithBand();
        app.click("help_home_band");
        assertEquals("1500", app.text("total_step").replace(".0", ""));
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
        // the note that the goal goes to the band closes by itself
        app.waitUntil(() -> app.dialog() == null);
        assertEquals("600", app.text("goal_cal"));
        assertEquals(600, Util.getDailyGoal(ctx));
        assertEquals(6, ShadowUHealthJNI.alerts.get(0)[0]);
    }

    /** The list row the test accepts, scrolled into view (rows are built only when shown). */
    private static View listRow(AppDriver app, String listId, java.util.function.Predicate<View> test) {
        android.widget.ListView list = (android.widget.ListView) app.find(listId).findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            list.setSelection(i);
            app.settle();
            for (int c = 0; c < list.getChildCount(); c++) {
                if (test.test(list.getChildAt(c))) {
                    return list.getChildAt(c);
                }
            }
        }
        throw new AssertionError("no such row");
    }

    /** The view of the given id in the list's rows. */
    private static View row(AppDriver app, String listId, int id) {
        return listRow(app, listId, r -> r.findViewById(id) != null).findViewById(id);
    }

    private static void clickRow(AppDriver app, String listId, java.util.function.Predicate<View> test) {
        View r = listRow(app, listId, test);
        android.widget.ListView list = (android.widget.ListView) r.getParent();
        int pos = list.getPositionForView(r);
        list.performItemClick(r, pos, list.getItemIdAtPosition(pos));
        app.settle();
    }

    /** Whether the view or one inside it shows a text starting with the given one. */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** A pull down on the list, as a finger does. */
    private static void pull(AppDriver app, String listId) {
        com.lge.fitness.widget.pulltorefresh.PullToRefreshListView list =
                (com.lge.fitness.widget.pulltorefresh.PullToRefreshListView) app.find(listId);
        list.getRefreshableView().setSelection(0);
        app.settle();
        int slop = android.view.ViewConfiguration.get(list.getContext()).getScaledTouchSlop();
        float[] ys = { 10, 10 + slop + 5, 700, 700 };
        int[] actions = { android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE,
                android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP };
        for (int i = 0; i < ys.length; i++) {
            long t = android.os.SystemClock.uptimeMillis();
            android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t, actions[i], 100, ys[i], 0);
            list.dispatchTouchEvent(e);
            e.recycle();
        }
        // the sync's end stops the spinner
        for (int i = 0; i < 100 && list.isRefreshing(); i++) {
            app.waitMs(100);
        }
        assertFalse(list.isRefreshing());
    }

    @Test
    public void homeShowsCaloriesPerHourAndTheWeeksGoalsAndAPullSyncsTheBand() {
        ShadowUHealthJNI.records.add(record(1 << 2 | 1, 500000, 1500));
        AppDriver app = mainMenuWithBand();
        app.click("help_home_band");
        ViewGroup hours = (ViewGroup) row(app, "home_listview", R.id.time_graph);
        assertEquals(24, hours.getChildCount());
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        assertEquals(View.VISIBLE, hours.getChildAt(hour).findViewById(R.id.daily_activity).getVisibility());
        assertEquals(View.GONE, hours.getChildAt((hour + 1) % 24).findViewById(R.id.daily_activity).getVisibility());
        // 500 kcal reach a 400 kcal goal on one day of this week
        app.click("goal_cal_btn");
        app.type("set_aim_calories", "400");
        app.click("button_ok");
        app.waitUntil(() -> app.dialog() == null);
        assertEquals(7, ((ViewGroup) row(app, "home_listview", R.id.week_graph)).getChildCount());
        assertEquals(ctx.getString(R.string.this_week), ((TextView) row(app, "home_listview", R.id.title)).getText().toString());
        assertTrue(((TextView) row(app, "home_listview", R.id.goal_count)).getText().toString().contains("1"));
        // a pull down syncs the band's new records
        ShadowUHealthJNI.records.add(record(1 << 2 | 1, 10000, 500));
        pull(app, "home_listview");
        assertEquals("2000", ((TextView) row(app, "home_listview", R.id.total_step)).getText().toString().replace(".0", ""));
    }

    private static com.lge.fitness.widget.NumberPicker picker(AppDriver app, String id) {
        return (com.lge.fitness.widget.NumberPicker) app.find(id);
    }

    private AppDriver toActivityTab() {
        AppDriver app = mainMenuWithBand();
        app.click("help_home_band");
        // the band's records are in
        app.waitUntil(() -> count(FitnessDb.AMData.CONTENT_URI, null) > 0);
        ((MainMenuActivity) app.top()).setCurrentTabById(2);
        app.waitMs(1000);
        app.click("help_activity");
        return app;
    }

    @Test
    public void activityTabShowsTheDayAndItsChartsAndAddsAndEditsAWorkoutByHand() {
        int[] r = record(1 << 2 | 1, 300000, 1500);
        r[4] = 30;
        ShadowUHealthJNI.records.add(r);
        AppDriver app = toActivityTab();
        String list = "activity_listview";
        assertEquals("300", ((TextView) row(app, list, R.id.total_cal)).getText().toString());
        assertEquals("300", ((TextView) row(app, list, R.id.life_activity_cal_data)).getText().toString());
        assertEquals("0", ((TextView) row(app, list, R.id.workout_cal_data)).getText().toString());
        // 8 weeks and 6 months of bars
        assertEquals(8, ((ViewGroup) listRow(app, list, r8 -> r8.findViewById(R.id.month1) != null).findViewById(R.id.week_graph)).getChildCount());
        assertEquals(6, ((ViewGroup) listRow(app, list, r6 -> r6.findViewById(R.id.day6) != null && r6.findViewById(R.id.day7) == null)
                .findViewById(R.id.week_graph)).getChildCount());
        // a workout added by hand: 40 minutes from 1 am
        clickRow(app, list, v -> shows(v, ctx.getString(R.string.add_new)));
        app.pick("start_hour", 1);
        app.pick("duration_min", 40);
        app.click("button_ok");
        // the note on workouts added by hand
        app.click("login_costom_popup_center_Btn");
        assertEquals(1, count(FitnessDb.Workout.CONTENT_URI, "deviceType = 0 AND duration = 2400"));
        // the workout's share of the day
        assertNotEquals("0", ((TextView) row(app, list, R.id.workout_cal_data)).getText().toString());
        SimpleDateFormat month = new SimpleDateFormat("MMM, yyyy", java.util.Locale.getDefault());
        assertEquals(month.format(Calendar.getInstance().getTime()), ((TextView) row(app, list, R.id.index_month)).getText().toString());
        assertEquals("1", ((TextView) row(app, list, R.id.index_workout_count)).getText().toString());
        // and edited: 50 minutes
        clickRow(app, list, v -> v.findViewById(R.id.workout_time) != null && shows(v, "01:00"));
        assertEquals(40, picker(app, "duration_min").getCurrent());
        app.pick("duration_min", 50);
        app.click("button_ok");
        app.waitMs(500);
        assertEquals(1, count(FitnessDb.Workout.CONTENT_URI, "deviceType = 0 AND duration = 3000"));
    }

    @Test
    public void activityTabSplitsTheLifeActivityByTheBandsPatternBlocks() {
        // one record of 200 kcal: 100 walking, 60 running, 40 climbing {pattern, secs, cal, steps, dist}
        int[] r = record(1 << 2 | 1, 200000, 1500);
        int[] blocks = { 1, 300, 100000, 900, 600, 2, 200, 60000, 500, 400, 5, 100, 40000, 100, 100 };
        int[] withBlocks = java.util.Arrays.copyOf(r, r.length + blocks.length);
        System.arraycopy(blocks, 0, withBlocks, r.length, blocks.length);
        ShadowUHealthJNI.records.add(withBlocks);
        AppDriver app = toActivityTab();
        String list = "activity_listview";
        assertEquals("200", ((TextView) row(app, list, R.id.life_activity_cal_data)).getText().toString());
        String percent = ctx.getString(R.string.percent);
        assertEquals("50" + percent, ((TextView) row(app, list, R.id.walk_cal)).getText().toString());
        assertEquals("30" + percent, ((TextView) row(app, list, R.id.run_cal)).getText().toString());
        assertEquals("20" + percent, ((TextView) row(app, list, R.id.climb_cal)).getText().toString());
    }

    @Test
    public void aBandWorkoutsDetailShowsTypeSummaryRouteAndLapsAndIsDeleted() {
        ShadowUHealthJNI.records.add(record(1 << 2 | 1, 100000, 500));
        AppDriver app = toActivityTab();
        // a workout done on the band, the phone's GPS logging its route, reported at the next sync
        Calendar now = Calendar.getInstance();
        ShadowUHealthJNI.records.add(new int[] { now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
                now.get(Calendar.HOUR_OF_DAY), 0, 0, 2 << 2 | 2, 200000, 2500, 2000, 1200 });
        ShadowUHealthJNI.workoutReport = true;
        for (int i = 0; i < 3; i++) {
            ContentValues g = new ContentValues();
            g.put("latitude", String.valueOf(37.5 + i * 0.001));
            g.put("longitude", "127.0");
            g.put("color_Idx", "1");
            g.put("time_stamp", String.valueOf(i));
            g.put("avg_speed", "6");
            ctx.getContentResolver().insert(FitnessDb.GPS.CONTENT_URI, g);
        }
        pull(app, "activity_listview");
        app.waitUntil(() -> count(FitnessDb.Workout.CONTENT_URI, null) == 1);
        app.waitMs(1000);
        clickRow(app, "activity_listview", v -> v.findViewById(R.id.workout_title) != null);
        assertEquals("00:20:00", app.text("total_time"));
        assertEquals("0.02", app.text("textview_distance"));
        com.google.android.gms.maps.GoogleMap map = ((com.google.android.gms.maps.MapFragment) app.top().getFragmentManager()
                .findFragmentById(R.id.detail_map)).getMap();
        assertEquals(2, map.getMarkers().size());
        assertFalse(map.getPolygons().isEmpty());
        // under a km: one row of totals
        assertEquals(1, ((android.widget.ListView) app.find("detail_listview")).getCount());
        // the type changed to running
        app.click("workout_icon");
        app.pickItem("workout_type_list", 2);
        assertEquals(1, count(FitnessDb.Workout.CONTENT_URI, "workoutType = 102"));
        app.click("btn_popup_delete");
        app.waitMs(500);
        assertEquals(0, count(FitnessDb.Workout.CONTENT_URI, "sync != 4"));
    }

    @Test
    public void aWorkoutsHeartRateGraphSplitsItsSamplesIntoZones() throws Exception {
        ShadowUHealthJNI.records.add(record(1 << 2 | 1, 100000, 500));
        // an earphone workout kept on the server: one sample below 60 % of the maximum (180), one in 70-80 %, 80-90 %, over 90 %
        Calendar end = Calendar.getInstance();
        Calendar start = (Calendar) end.clone();
        start.add(Calendar.MINUTE, -4);
        org.json.JSONArray samples = new org.json.JSONArray();
        int[] bpm = { 100, 130, 150, 170 };
        for (int i = 0; i < bpm.length; i++) {
            // seconds into the workout
            samples.put(new JSONObject().put("heartRateTime", String.valueOf(i * 60)).put("avgHeartRate", String.valueOf(bpm[i])));
        }
        servers.fitness.addRecord(ID, "workout", new JSONObject().put("deviceType", "2").put("workoutId", "hr1")
                .put("workoutType", "101").put("goalType", "0").put("startTime", HeartRateTabTest.serverTime(start))
                .put("endTime", HeartRateTabTest.serverTime(end)).put("duration", "240").put("distance", "500")
                .put("calory", "30000").put("avgSpeed", "7").put("avgPace", "8").put("step", "600").put("avgHeartRate", "137")
                .put("maxHeartRate", "170").put("heartRateList", samples));
        AppDriver app = toActivityTab();
        clickRow(app, "activity_listview", v -> v.findViewById(R.id.workout_title) != null);
        app.waitMs(500);
        assertEquals("25%", app.text("textview_gray"));
        assertEquals("0%", app.text("textview_blue"));
        assertEquals("25%", app.text("textview_red"));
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

    @Test
    public void localChangesReachTheServerAndDeletesGoBoth() {
        AppDriver app = mainMenuWithBand();
        insertWorkout("m1");
        app.waitUntil(() -> count(FitnessDb.Workout.CONTENT_URI, "workoutId = 'm1' AND sync = 2") == 1);
        assertEquals(1, servers.fitness.records(ID, "workout").stream().filter(r -> r.optString("workoutId").equals("m1")).count());
        // a row marked for delete goes on both sides
        ContentValues v = new ContentValues();
        v.put("sync", 4);
        ctx.getContentResolver().update(FitnessDb.Workout.CONTENT_URI, v, "workoutId = 'm1'", null);
        app.waitUntil(() -> count(FitnessDb.Workout.CONTENT_URI, "workoutId = 'm1'") == 0);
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
