/*
 * Takes the app through its first login with the band registered and checks the main screen, from
 * first-run dialogs to workout uploads. setUp resets ShadowUHealthJNI, whose static records,
 * battery, alerts and workoutReport fields the tests fill as the band's data, and seeds the
 * StandIns servers. Lists are read through listRow, row and clickRow. These scroll a ListView
 * until a matching row is built, since rows exist only while on screen. count and workoutId query
 * the app's content provider directly to check what was stored locally.
 */
package com.lge.fitness.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lge.fitness.AppDriver;
import com.lge.fitness.FirstLogin;
import com.lge.fitness.R;
import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.dialog.DialogAboutLGFitness;
import com.lge.fitness.dialog.DialogNotisOneBtnLarge;
import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.fitness.stubs.StandIns;
import com.lge.uhealth.jni.ShadowUHealthJNI;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The main screen after the first login with the stand-in band registered from the device
 * registration: its tabs, first-run About and help, day arrows, notices, the Home tab's band
 * figures, goal, hourly and weekly charts and pull to sync, the Activity tab with workouts added by
 * hand, the workout detail, and the upload of local changes to the fitness data stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    private static final String ID = "ann@example.com";
    private static final String PW = "secret1234";
    private StandIns servers;
    private final Context ctx = AppDriver.context();

    @Before
    public void setUp() throws Exception {
        // The shadow's fields are static and so outlive a test. Resetting them first keeps earlier
        // records and alerts out.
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

    private AppDriver mainMenuWithBand() {
        return FirstLogin.toMainMenu(servers, ID, PW, "band");
    }

    /**
     * A band record of the minute up to now, {y, m, d, h, min, s, type, cal, steps, dist, secs}, its
     * time its end: it starts at midnight at the earliest and lasts a second at least, so it lies
     * in today at any hour.
     */
    public static int[] record(int type, int cal, int steps) {
        // secs is never more than the seconds since midnight, so the record never starts on the
        // day before. At 00:00:30 it lasts 30 s; at 10:15:00 it lasts the full 60.
        Calendar end = Calendar.getInstance();
        int intoDay = end.get(Calendar.HOUR_OF_DAY) * 3600 + end.get(Calendar.MINUTE) * 60 + end.get(Calendar.SECOND);
        // At exactly midnight the record would have no length. Moving the end to 00:00:01 gives it
        // one second, so callers stepping back an hour from an HH:00:00 end never reach hour -1.
        if (intoDay == 0) {
            end.add(Calendar.SECOND, 1);
            intoDay = 1;
        }
        // The month is stored 1-based, unlike Calendar's, and the distance field is a fixed 1100.
        return new int[] { end.get(Calendar.YEAR), end.get(Calendar.MONTH) + 1, end.get(Calendar.DAY_OF_MONTH),
                end.get(Calendar.HOUR_OF_DAY), end.get(Calendar.MINUTE), end.get(Calendar.SECOND), type, cal, steps, 1100,
                Math.min(60, intoDay) };
    }

    private static long shownAbout() {
        // Counts the About dialogs among those Robolectric records as shown.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof DialogAboutLGFitness).count();
    }

    @Test
    public void firstStartShowsAboutOnceTheBandsTabsHelpAndDayArrows() {
        AppDriver app = mainMenuWithBand();
        assertEquals(1, shownAbout());
        // the login's restore stored the band language the band driver sends
        assertEquals("en", UserSharedPref.getStringValue(ctx, 2));
        // the four tabs, in order
        assertEquals("Home Activity Workout More", app.describe().lines().filter(l -> l.startsWith("  tab_label "))
                .map(l -> l.replaceAll(".*\"(.*)\"", "$1")).collect(java.util.stream.Collectors.joining(" ")));
        // the home help shows once
        app.click("help_home_band");
        assertFalse(app.shows("help_home_band"));
        // a day back, then forward to today again
        String today = app.text("date2");
        assertFalse(app.shows("arrow_day_r"));
        app.click("arrow_day_l");
        assertNotEquals(today, app.text("date2"));
        // on another day the device buttons are hidden
        assertFalse(app.shows("device_band"));
        app.click("arrow_day_r");
        assertEquals(today, app.text("date2"));
        assertFalse(app.shows("arrow_day_r"));
        // the next start: the remembered account logs in, without About or the help
        app.relaunch(false);
        app.waitUntil(() -> app.shows("device_band"));
        app.waitMs(1000);
        assertEquals(0, shownAbout());
        assertFalse(app.shows("help_home_band"));
    }

    @Test
    public void noticesFoundAtTheFirstStartAfterLoginAreStoredAsReadAndALaterOneOpensTheNotices() throws Exception {
        // The end is set far ahead, so the notice is in force whenever the test runs.
        servers.fitness.addNotice(new JSONObject().put("noticeSeq", "3").put("noticeType", "1").put("noticeTitle", "Maintenance")
                .put("noticeStartDate", "20240101000000").put("noticeEndDate", "20991231000000").put("noticeMessage", "<p>Down at 2</p>"));
        AppDriver app = mainMenuWithBand();
        // Exactly one row must hold notice 3 marked read, and no notice dialog may have been
        // shown.
        assertEquals(1, count(FitnessDb.Notis.CONTENT_URI, "notisseq = 3 AND notisread = '1'"));
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof DialogNotisOneBtnLarge));
        // a later start shows a notice that came since; its button opens the More tab's notices
        servers.fitness.addNotice(new JSONObject().put("noticeSeq", "4").put("noticeType", "1").put("noticeTitle", "Update")
                .put("noticeStartDate", "20240101000000").put("noticeEndDate", "20991231000000").put("noticeMessage", "<p>New</p>"));
        app.relaunch(false);
        app.waitUntil(() -> app.dialog() instanceof DialogNotisOneBtnLarge);
        assertEquals("Update", app.text("title"));
        app.click("dialog_notis_one_button_ok");
        // the notice shows again over the More tab's notices
        app.waitUntil(() -> app.dialog() instanceof com.lge.fitness.main.more.DialogMoreNotis);
        assertEquals("Update", app.text("title"));
        app.click("close_button");
        // The More tab's list ends up with both notices, 3 and 4.
        app.waitUntil(() -> ((android.widget.ListView) app.find("more_notis_listview")).getCount() == 2);
    }

    @Test
    public void homeShowsTheSyncedBandDayAndItsBatteryAndTheStatusLeadsToTheHelp() {
        ShadowUHealthJNI.records.add(record(1 << 2 | 1, 120000, 1500));
        ShadowUHealthJNI.battery = 64;
        AppDriver app = mainMenuWithBand();
        app.click("help_home_band");
        // The step total may carry a trailing .0, which is removed before comparing; 1500 is the
        // day's only record.
        app.waitUntil(() -> "1500".equals(app.text("total_step").replace(".0", "")));
        // the band's status and battery; its button shows how to use a device
        app.click("device_band");
        // shadowOf reports the resource the battery background was made from, which must be
        // icon_battery_04 for a battery of 64.
        app.waitUntil(() -> app.shows("battery")
                && shadowOf(app.find("battery").getBackground()).getCreatedFromResId() == R.drawable.icon_battery_04);
        app.click("button_ok");
        app.waitUntil(() -> app.shows("help_body"));
    }

    /** The list row the test accepts, scrolled into view (rows are built only when shown), once the list has it. */
    public static View listRow(AppDriver app, String listId, java.util.function.Predicate<View> test) {
        android.widget.ListView list = (android.widget.ListView) app.find(listId).findViewById(android.R.id.list);
        // found is a one-slot array because the lambda can only assign into effectively final
        // locals.
        View[] found = new View[1];
        // Each pass scrolls to every position in turn and tests the children then on screen.
        // waitUntil repeats the pass until one matches, which also covers data still loading.
        app.waitUntil(() -> {
            for (int i = 0; i < list.getCount(); i++) {
                app.scroll(listId, i);
                for (int c = 0; c < list.getChildCount(); c++) {
                    if (test.test(list.getChildAt(c))) {
                        found[0] = list.getChildAt(c);
                        return true;
                    }
                }
            }
            return false;
        });
        return found[0];
    }

    /** The text of the view of the given id in the list's rows. */
    private static String row(AppDriver app, String listId, int id) {
        // The row must show the view, not just hold it, so a row type that keeps the id hidden is
        // passed over.
        View v = listRow(app, listId, r -> r.findViewById(id) != null && r.findViewById(id).isShown()).findViewById(id);
        // For a ViewGroup such as a chart, the child count is returned instead of text, so
        // week_graph gives 7 for its seven bars.
        return v instanceof TextView ? ((TextView) v).getText().toString() : String.valueOf(((ViewGroup) v).getChildCount());
    }

    public static void clickRow(AppDriver app, String listId, java.util.function.Predicate<View> test) {
        View r = listRow(app, listId, test);
        // The row's parent is the ListView, and an item click needs the list's position and item
        // id for the row.
        android.widget.ListView list = (android.widget.ListView) r.getParent();
        int pos = list.getPositionForView(r);
        list.performItemClick(r, pos, list.getItemIdAtPosition(pos));
        app.settle();
    }

    /** Whether the view or one inside it shows a text starting with the given one. */
    public static boolean shows(View v, String text) {
        // Only shown TextViews count, and the match is on a prefix. So 00:00 finds a row whose
        // time reads 00:00~00:40.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().startsWith(text)) {
            return true;
        }
        // The loop checks for a ViewGroup on every pass, so a plain view falls through to false.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void homeShowsCaloriesPerHourAndTheWeeksGoalsSendsTheGoalToTheBandAndAPullSyncsIt() {
        // The cal field is in thousandths here, so 500000 shows as 500 kcal, above the 400 goal
        // set below.
        int[] given = record(1 << 2 | 1, 500000, 1500);
        ShadowUHealthJNI.records.add(given);
        AppDriver app = mainMenuWithBand();
        app.click("help_home_band");
        // the hour the record ended in (the hour before, when it ended at the hour's first second)
        int hour = given[4] == 0 && given[5] == 0 ? given[3] - 1 : given[3];
        // The hourly chart has one child per hour. The record's hour must show its bar and the
        // next hour must not; (hour + 1) % 24 wraps 23 to 0.
        ViewGroup hours = (ViewGroup) listRow(app, "home_listview", r -> r.findViewById(R.id.time_graph) != null).findViewById(R.id.time_graph);
        assertEquals(24, hours.getChildCount());
        app.waitUntil(() -> hours.getChildAt(hour).findViewById(R.id.daily_activity).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, hours.getChildAt((hour + 1) % 24).findViewById(R.id.daily_activity).getVisibility());
        // a goal of 400 kcal: sent to the band, and reached on one day of this week
        ShadowUHealthJNI.alerts.clear();
        app.click("goal_cal_btn");
        app.type("set_aim_calories", "400");
        app.click("button_ok");
        // the note that the goal goes to the band closes by itself
        app.waitUntil(() -> app.dialog() == null);
        assertEquals("400", app.text("goal_cal"));
        assertEquals(6, ShadowUHealthJNI.alerts.get(0)[0]);
        // This week's chart has seven bars. With 500 kcal today against a goal of 400, the goal
        // count reaches 1.
        assertEquals("7", row(app, "home_listview", R.id.week_graph));
        assertEquals(ctx.getString(R.string.this_week), row(app, "home_listview", R.id.title));
        app.waitUntil(() -> row(app, "home_listview", R.id.goal_count).contains("1"));
        // a pull down syncs the band's new records
        ShadowUHealthJNI.records.add(record(1 << 2 | 1, 10000, 500));
        app.pull("home_listview");
        app.waitUntil(() -> "2000".equals(row(app, "home_listview", R.id.total_step).replace(".0", "")));
    }

    private AppDriver toActivityTab() {
        // The Home help is dismissed first; the tab change then brings up the Activity help, which
        // is dismissed too.
        AppDriver app = mainMenuWithBand();
        app.click("help_home_band");
        // the band's records are in
        app.tab("Activity");
        app.click("help_activity");
        return app;
    }

    @Test
    public void activityTabShowsTheDayAndItsChartsAndAddsAndEditsAWorkoutByHand() {
        ShadowUHealthJNI.records.add(record(1 << 2 | 1, 300000, 1500));
        AppDriver app = toActivityTab();
        String list = "activity_listview";
        // 300000 shows as 300 kcal. With no workout yet, all of it is life activity and the
        // workout share is 0.
        app.waitUntil(() -> "300".equals(row(app, list, R.id.total_cal)));
        assertEquals("300", row(app, list, R.id.life_activity_cal_data));
        assertEquals("0", row(app, list, R.id.workout_cal_data));
        // 8 weeks and 6 months of bars
        assertEquals(8, ((ViewGroup) listRow(app, list, r8 -> r8.findViewById(R.id.month1) != null).findViewById(R.id.week_graph)).getChildCount());
        assertEquals(6, ((ViewGroup) listRow(app, list, r6 -> r6.findViewById(R.id.day6) != null && r6.findViewById(R.id.day7) == null)
                .findViewById(R.id.week_graph)).getChildCount());
        // a workout added by hand: 40 minutes from the start the dialog offers, midnight
        clickRow(app, list, v -> shows(v, ctx.getString(R.string.add_new)));
        app.pick("duration_min", 40);
        app.click("button_ok");
        // the note on workouts added by hand
        app.click("login_costom_popup_center_Btn");
        // the workout's share of the day
        app.waitUntil(() -> !"0".equals(row(app, list, R.id.workout_cal_data)));
        SimpleDateFormat month = new SimpleDateFormat("MMM, yyyy", java.util.Locale.getDefault());
        assertEquals(month.format(Calendar.getInstance().getTime()), row(app, list, R.id.index_month));
        app.waitUntil(() -> "1".equals(row(app, list, R.id.index_workout_count)));
        listRow(app, list, v -> v.findViewById(R.id.workout_time) != null && shows(v, "00:00~00:40"));
        // and edited: 50 minutes
        clickRow(app, list, v -> v.findViewById(R.id.workout_time) != null && shows(v, "00:00"));
        assertEquals(40, ((com.lge.fitness.widget.NumberPicker) app.find("duration_min")).getCurrent());
        app.pick("duration_min", 50);
        app.click("button_ok");
        listRow(app, list, v -> v.findViewById(R.id.workout_time) != null && shows(v, "00:00~00:50"));
    }

    @Test
    public void activityTabSplitsTheLifeActivityByTheBandsPatternBlocks() {
        // one record of 200 kcal: 100 walking, 60 running, 40 climbing {pattern, secs, cal, steps, dist}
        int[] r = record(1 << 2 | 1, 200000, 1500);
        // Three blocks of five values follow the record's eleven fields. 100000, 60000 and 40000
        // of the 200000 give 50, 30 and 20 %.
        int[] blocks = { 1, 30, 100000, 900, 600, 2, 20, 60000, 500, 400, 5, 10, 40000, 100, 100 };
        int[] withBlocks = java.util.Arrays.copyOf(r, r.length + blocks.length);
        // The blocks start right after the last record field, at index 11.
        System.arraycopy(blocks, 0, withBlocks, r.length, blocks.length);
        ShadowUHealthJNI.records.add(withBlocks);
        AppDriver app = toActivityTab();
        String list = "activity_listview";
        app.waitUntil(() -> "200".equals(row(app, list, R.id.life_activity_cal_data)));
        String percent = ctx.getString(R.string.percent);
        assertEquals("50" + percent, row(app, list, R.id.walk_cal));
        assertEquals("30" + percent, row(app, list, R.id.run_cal));
        assertEquals("20" + percent, row(app, list, R.id.climb_cal));
    }

    private boolean onServer(String workoutId) {
        return servers.fitness.records(ID, "workout").stream().anyMatch(w -> w.optString("workoutId").equals(workoutId));
    }

    @Test
    public void aBandWorkoutReachesTheServerItsDetailShowsTypeSummaryAndLapsAndItIsDeletedOnBothSides() {
        ShadowUHealthJNI.records.add(record(1 << 2 | 1, 100000, 500));
        AppDriver app = toActivityTab();
        // a workout done on the band, reported at the next sync
        int[] w = record(2 << 2 | 2, 200000, 2500);
        w[9] = 2000;
        ShadowUHealthJNI.records.add(w);
        // Set before the pull, so the sync that follows reports w as a workout.
        ShadowUHealthJNI.workoutReport = true;
        app.pull("activity_listview");
        // The test waits for the local row to reach sync 2, and only then checks the server for
        // its id.
        app.waitUntil(() -> count(FitnessDb.Workout.CONTENT_URI, "sync = 2") == 1);
        String id = workoutId();
        assertTrue(onServer(id));
        clickRow(app, "activity_listview", v -> v.findViewById(R.id.workout_title) != null);
        app.waitUntil(() -> "0.02".equals(app.text("textview_distance")));
        // total_time shows the record's seconds w[10] as hh:mm:ss. 60 seconds read 00:01:00, and
        // fewer seconds near midnight read as such.
        assertEquals(String.format("00:%02d:%02d", w[10] / 60, w[10] % 60), app.text("total_time"));
        // under a km: one row of totals
        assertEquals(1, ((android.widget.ListView) app.find("detail_listview")).getCount());
        // the type changed to running
        app.click("workout_icon");
        // Item 2 of the type list must reach the server as workoutType 102. get(0) is the only
        // workout there, and the wait lasts until the upload lands.
        app.pickItem("workout_type_list", 2);
        app.waitUntil(() -> servers.fitness.records(ID, "workout").get(0).optInt("workoutType") == 102);
        app.click("btn_popup_delete");
        // Deleting must empty the local Workout table and remove the id from the server.
        app.waitUntil(() -> count(FitnessDb.Workout.CONTENT_URI, null) == 0 && !onServer(id));
    }

    private String workoutId() {
        // Reads the first workout row. It is called only after the wait above has found the synced
        // row, since an empty cursor would leave getString nothing to read.
        try (Cursor c = ctx.getContentResolver().query(FitnessDb.Workout.CONTENT_URI, new String[] { "workoutId" }, null, null, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    @Test
    public void aWorkoutsHeartRateGraphSplitsItsSamplesIntoZones() throws Exception {
        // an earphone workout of yesterday kept on the server: one sample below 60 % of the
        // maximum (180), one in 70-80 %, 80-90 %, over 90 %
        Calendar start = Calendar.getInstance();
        // Yesterday at 12:00 for four minutes, so the workout lies wholly in yesterday and one
        // step back reaches it.
        start.add(Calendar.DAY_OF_MONTH, -1);
        start.set(Calendar.HOUR_OF_DAY, 12);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.MINUTE, 4);
        org.json.JSONArray samples = new org.json.JSONArray();
        // Against a maximum of 180, 100 is 56 %, 130 is 72 %, 150 is 83 % and 170 is 94 %. That
        // puts one sample, 25 %, in each of four zones. None falls in 60 to 70 %, 108 to 126 bpm,
        // hence the one 0 %.
        int[] bpm = { 100, 130, 150, 170 };
        // Samples are one minute apart, matching the four minutes between start and end.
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
        app.click("arrow_day_l");
        clickRow(app, "activity_listview", v -> v.findViewById(R.id.workout_title) != null);
        // waitUntil covers the time the detail's graph takes to be drawn after the click.
        app.waitUntil(() -> "25%".equals(app.text("textview_gray")));
        assertEquals("0%", app.text("textview_blue"));
        assertEquals("25%", app.text("textview_red"));
    }

    private int count(android.net.Uri uri, String where) {
        // A null where counts every row, and the try block closes the cursor.
        try (Cursor c = ctx.getContentResolver().query(uri, null, where, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void aWorkoutAddedWhileTheServerIsDownStaysUnsynced() {
        AppDriver app = toActivityTab();
        // Only the fitness server is stopped, after login, so the app stays logged in while the
        // upload fails.
        servers.fitness.stop();
        clickRow(app, "activity_listview", v -> shows(v, ctx.getString(R.string.add_new)));
        app.pick("duration_min", 40);
        app.click("button_ok");
        app.click("login_costom_popup_center_Btn");
        // Three seconds give the failed upload time to run before the check. deviceType 0 is the
        // hand-added workout, and its sync stays 1.
        app.waitMs(3000);
        assertEquals(1, count(FitnessDb.Workout.CONTENT_URI, "deviceType = 0 AND sync = 1"));
    }
}
