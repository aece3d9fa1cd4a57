package com.lge.fitness.main.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.WebView;

import com.jalrino.android.sdk.JalriNo;
import com.lge.fitness.AppDriver;
import com.lge.fitness.FirstLogin;
import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.main.MainMenuActivity;
import com.lge.fitness.main.MainMenuTest;
import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.fitness.stubs.StandIns;
import com.lge.uhealth.jni.ShadowUHealthJNI;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The More tab's jobs, from the login on the stand-ins, as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {

    private static final String ID = "ann@example.com";
    private static final String PW = "secret1234";

    private StandIns servers;
    private final Context ctx = AppDriver.context();

    @Before
    public void setUp() throws Exception {
        // ShadowUHealthJNI keeps its state in static fields, so without this reset alerts,
        // settings and flags left by an earlier test would carry into this one.
        ShadowUHealthJNI.reset();
        servers = new StandIns();
        servers.accounts.addAccount(ID, PW, "US");
        servers.fitness.addUser(ID, 7, new JSONObject().put("gender", 1).put("birthdate", "19850412").put("unit", 1)
                .put("height", "170").put("weight", "60").put("dailyGoalCalory", 450));
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /** Logs in for the first time, with no device, and picks the More tab. */
    private AppDriver toMore() {
        // A null device means no band is registered at the first login, so the main menu is
        // reached with no band linked.
        AppDriver app = FirstLogin.toMainMenu(servers, ID, PW, null);
        app.tab("More");
        return app;
    }

    /**
     * Counts every row behind the URI, with no selection; try-with-resources closes the cursor
     * even when an assertion fails.
     */
    private int count(Uri uri) {
        try (Cursor c = ctx.getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void runKeeperConnectsThroughItsSignInPage() throws Exception {
        // Registering a package under this name in the shadow package manager lets the app find
        // RunKeeper installed.
        PackageInfo rk = new PackageInfo();
        rk.packageName = "com.fitnesskeeper.runkeeper.pro";
        shadowOf(ctx.getPackageManager()).installPackage(rk);
        AppDriver app = toMore();
        app.click("btn_connecting");
        app.click("connect_app_runkeeper");
        assertTrue(app.waitFor("MoreConnectApp"));
        app.click("dialog_app_connect_connect");
        assertTrue(app.waitFor("RunKeeperActivity"));
        // the web view loads the sign-in page, which redirects to the app's address
        app.web();
        assertTrue(app.waitFor("MoreConnectApp"));
        assertEquals(ctx.getString(com.lge.fitness.R.string.more_connect_install_connect),
                app.text("dialog_app_connect_state"));
        // After the redirect, preference key 58 is true and the RunKeeper table holds exactly one
        // row.
        assertTrue(UserSharedPref.getBoolean(ctx, 58));
        assertEquals(1, count(FitnessDb.RunKeeper.CONTENT_URI));
        // a workout the user adds by hand once RunKeeper is connected is posted to it
        app.back();
        app.tab("Activity");
        app.click("help_activity");
        MainMenuTest.clickRow(app, "activity_listview", v -> MainMenuTest.shows(v, ctx.getString(com.lge.fitness.R.string.add_new)));
        app.pick("duration_min", 30);
        app.click("button_ok");
        app.click("login_costom_popup_center_Btn");
        app.waitUntil(() -> servers.runkeeper.activities.size() == 1);
        assertEquals(1800, servers.runkeeper.activities.get(0).getInt("duration"));
        assertEquals("Walking", servers.runkeeper.activities.get(0).getString("type"));
    }

    @Test
    public void passwordChangeChecksTheOldOneThenTheAccountIsWithdrawn() {
        AppDriver app = toMore();
        app.click("btn_user_profile");
        app.click("password_change");
        // The first try uses a wrong old password; after Retry only the old field is retyped, so
        // the new and confirm fields must keep their earlier text.
        app.type("password_old", "wrong5678");
        app.type("password_new", "newpass5678");
        app.type("password_confirm", "newpass5678");
        app.click("button_ok");
        app.waitUntil(() -> app.shows("btn_retry"));
        assertEquals(ctx.getString(com.lge.fitness.R.string.password_result_oldpassword_error), app.text("dialog_text"));
        app.click("btn_retry");
        app.type("password_old", PW);
        app.click("button_ok");
        // The test waits until preference key 38 holds the new password, because the withdraw
        // dialog below is given that new password.
        app.waitUntil(() -> "newpass5678".equals(UserSharedPref.getStringValue(ctx, 38)));
        app.click("id_withdraw");
        assertEquals(ctx.getString(com.lge.fitness.R.string.more_withdraw_dialog_sub_title),
                app.text("dialog_withdraw_message_textview"));
        app.type("dialog_more_withdraw_password", "newpass5678");
        app.click("dialog_more_withdraw_ok");
        app.waitUntil(() -> servers.accounts.account(ID).withdrawn);
        assertTrue(app.waitFor("LoginActivity"));
        // the server answered that the account itself went too
        assertEquals(ctx.getString(com.lge.fitness.R.string.more_withdraw_emp_dialog_ok_sub_title),
                app.text("id_emp_withdraw_comment"));
    }

    @Test
    public void logoutEndsTheServersSessionAndTheNextLaunchAsksForALogin() {
        AppDriver app = toMore();
        String session = UserSharedPref.getStringValue(ctx, 45);
        assertEquals(ID, servers.accounts.userOf(session));
        app.click("btn_user_profile");
        app.click("logout");
        app.waitUntil(() -> app.top() instanceof com.lge.fitness.login.LoginActivity);
        assertEquals(null, servers.accounts.userOf(session));
        // the next launch logs in no more
        int started = app.started.size();
        // Only activities started after the relaunch are checked, and the extra 2 s gives an
        // automatic login time to start MainMenuActivity if it were going to.
        app.relaunch(false);
        app.waitUntil(() -> app.shows("loginBtn"));
        app.waitMs(2000);
        assertFalse(app.started.subList(started, app.started.size()).contains(MainMenuActivity.class.getName()));
    }

    @Test
    public void aboutOffersOnlyANewerVersion() throws Exception {
        AppDriver app = toMore();
        // the server has the app's own version: nothing to update
        app.click("btn_about");
        String latest = ctx.getString(com.lge.fitness.R.string.more_fitness_about_last);
        app.waitUntil(() -> app.text("more_about_new_ver_txt").equals(latest));
        // While the server reports the app's own version, the update button stays disabled.
        assertFalse(app.find("btn_add").isEnabled());
        // a newer one is offered when About opens again
        servers.fitness.setAppVersion("9.9.9");
        app.click("btn_about");
        app.click("btn_about");
        app.waitUntil(() -> app.text("more_about_new_ver_txt").contains("9.9.9"));
        assertTrue(app.find("btn_add").isEnabled());
    }

    @Test
    public void jalriNoConnectsThenDisconnectRevokesItsToken() {
        PackageInfo jn = new PackageInfo();
        jn.packageName = "com.jalrino.android";
        shadowOf(ctx.getPackageManager()).installPackage(jn);
        // The tokens given here are the ones the disconnect must revoke, which is checked by the
        // refresh token.
        JalriNo.giveAccount("jn-access", "jn-refresh");
        AppDriver app = toMore();
        app.click("btn_connecting");
        app.click("connect_app_fitnesspal");
        assertTrue(app.waitFor("MoreConnectApp"));
        app.click("dialog_app_connect_connect");
        // This is a short fixed pause rather than a wait on a condition; after it, key 57 must be
        // set and one MyFitness row stored.
        app.waitMs(100);
        assertTrue(UserSharedPref.getBoolean(ctx, 57));
        assertEquals(1, count(FitnessDb.MyFitness.CONTENT_URI));
        app.click("dialog_app_connect_disconnect");
        app.waitUntil(() -> servers.jalrino.revoked.contains("jn-refresh"));
        assertEquals(0, count(FitnessDb.MyFitness.CONTENT_URI));
    }

    @Test
    public void helpPopupsQnaAnswersAndANoticeAreShownAndTheNoticeIsRead() throws Exception {
        // The notice's window runs from 2014 to 2099, so it counts as current whatever today's
        // date is.
        servers.fitness.addNotice(new JSONObject().put("noticeSeq", 1).put("noticeType", "1").put("noticeTitle", "Maintenance")
                .put("noticeStartDate", "20140101000000").put("noticeEndDate", "20991231000000").put("noticeMessage", "<p>Soon</p>"));
        AppDriver app = toMore();
        app.click("btn_help");
        app.click("item_app_heart_rate");
        // The expected text goes through Html.fromHtml, because the view shows the rendered
        // string, not its markup.
        assertEquals(android.text.Html.fromHtml(ctx.getString(com.lge.fitness.R.string.heart_rate_maxhr_desc3)).toString(),
                app.text("hrmax_fom"));
        app.click("close_button");
        assertEquals(null, app.dialog());
        app.click("btn_qna");
        // List position 1 must show element 1 of the qna_band_answer array.
        app.pickItem("qna_band_listview", 1);
        assertEquals(ctx.getResources().getStringArray(com.lge.fitness.R.array.qna_band_answer)[1], app.text("answer_txt"));
        app.click("button_cancel");
        app.click("btn_notis");
        app.waitUntil(() -> ((android.widget.ListView) app.find("more_notis_listview")).getCount() == 1);
        app.pickItem("more_notis_listview", 0);
        assertEquals("Maintenance", app.text("title"));
        WebView body = (WebView) app.find("show_notice_content_webview");
        // The notice body is loaded as data with a base URL, so the raw HTML is checked in the
        // shadow's last load.
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("<p>Soon</p>"));
        app.click("close_button");
        // Closing the notice marks its stored row as read, with notisread set to "1".
        try (Cursor c = ctx.getContentResolver().query(FitnessDb.Notis.CONTENT_URI, null, null, null, null)) {
            c.moveToFirst();
            assertEquals("1", c.getString(c.getColumnIndex("notisread")));
        }
        // opened again while the server is down: the stored notice is still listed
        servers.fitness.stop();
        app.click("btn_notis");
        app.click("btn_notis");
        app.waitUntil(() -> app.dialog() == null && app.shows("more_notis_listview"));
    }

    @Test
    public void theBmiGraphsArrowsAndPointsBrowseTheHistory() throws Exception {
        // Six BMI records, dated 2014-03-01 to 2014-03-06 at 09:00, at height 170 and weights 50
        // to 55 kg.
        for (int day = 1; day <= 6; day++) {
            servers.fitness.addRecord(ID, "user/bmi", new JSONObject().put("measurementTime", "2014030" + day + "090000")
                    .put("height", "170").put("weight", String.valueOf(49 + day)));
        }
        AppDriver app = toMore();
        app.click("btn_bmi");
        // the newest four show, the last three labelled, and the newest in the detail (55 kg in lb)
        assertEquals("3.4 3.6 121 true false", bmi(app));
        // back to the start of the history: days 1 to 3 labelled, the third in the detail
        app.click("more_bmi_arrow_l");
        // The third labelled day, 3.3, weighs 52 kg, about 114.6 lb, which shows as 115.
        assertEquals("3.1 3.3 115 false true", bmi(app));
        app.click("bmi_point1");
        // Point 1 is day 3.1 at 50 kg, about 110.2 lb, which shows as 110.
        assertEquals("3.1 3.3 110 false true", bmi(app));
        app.click("more_bmi_arrow_r");
        assertEquals("3.4 3.6 121 true false", bmi(app));
        app.click("bmi_point2");
        // After the right arrow, point 2 is day 3.5 at 54 kg, about 119.05 lb, which shows as 119.
        assertEquals("3.4 3.6 119 true false", bmi(app));
    }

    /** The first and last labelled dates, the detail's weight, and which arrows show. */
    private static String bmi(AppDriver app) {
        // The result is one space-separated string, so a single assertEquals can compare the
        // labels, the weight and both arrows at once.
        return app.text("bmiDateTxt_1_month_day") + " " + app.text("bmiDateTxt_3_month_day") + " "
                + app.text("bmiWeightValue_lbs") + " " + app.shows("more_bmi_arrow_l") + " " + app.shows("more_bmi_arrow_r");
    }
}
