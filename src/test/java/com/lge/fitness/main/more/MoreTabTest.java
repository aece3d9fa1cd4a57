package com.lge.fitness.main.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.jalrino.android.sdk.JalriNo;
import com.lge.fitness.AppDriver;
import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.main.MainMenuActivity;
import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.fitness.stubs.StandIns;
import com.lge.uhealth.jni.ShadowUHealthJNI;

import java.net.HttpURLConnection;
import java.net.URL;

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
        ShadowUHealthJNI.reset();
        servers = new StandIns();
        servers.fitness.setCountries("US");
        servers.accounts.addAccount(ID, PW, "US");
        servers.fitness.addUser(ID, 7, new JSONObject().put("gender", 1).put("birthdate", "19850412").put("unit", 1)
                .put("height", "170").put("weight", "60").put("dailyGoalCalory", 450));
    }

    @After
    public void tearDown() {
        servers.stop();
    }


    /** Logs in on the stand-ins as LoginTest does and picks the More tab. */
    private AppDriver toMore() {
        UserSharedPref.setStringValue(ctx, 1, "US");
        AppDriver app = new AppDriver().launch();
        assertTrue(app.waitFor("MainActivity"));
        app.click("loginBtn");
        app.logIn(ID, PW);
        // the first start opens the device registration over the main menu's introduction: the user closes both
        assertTrue(app.waitFor("RegDeviceDialogActivity"));
        app.click("close_btn");
        assertTrue(app.waitFor("MainMenuActivity"));
        app.back();
        app.waitMs(300);
        ((MainMenuActivity) app.top()).setCurrentTabById(5);
        app.settle();
        return app;
    }

    private int count(Uri uri) {
        try (Cursor c = ctx.getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void eachSectionOpensWhenAnotherScreenAsksForIt() {
        AppDriver app = toMore();
        MainMenuActivity menu = (MainMenuActivity) app.top();
        String[] bodies = { "profile_body", "language_body", "bmi_body", "connecting_body", "band_setting_body",
                "alarm_body", "help_body", "notis_body", "qna_body", "about_body" };
        for (int section = 1; section <= 10; section++) {
            menu.setCurrentTabById(1);
            app.settle();
            menu.tabToMore(section);
            app.waitMs(200);
            assertTrue(bodies[section - 1], app.shows(bodies[section - 1]));
        }
    }

    @Test
    public void runKeeperConnectsThroughItsSignInPage() throws Exception {
        PackageInfo rk = new PackageInfo();
        rk.packageName = "com.fitnesskeeper.runkeeper.pro";
        shadowOf(ctx.getPackageManager()).installPackage(rk);
        AppDriver app = toMore();
        app.click("btn_connecting");
        app.click("connect_app_runkeeper");
        assertTrue(app.waitFor("MoreConnectApp"));
        app.click("dialog_app_connect_connect");
        assertTrue(app.waitFor("RunKeeperActivity"));
        // the web view's part: it loads the sign-in page, which redirects to the app's address
        WebView web = (WebView) app.find("webView");
        HttpURLConnection conn = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        conn.setInstanceFollowRedirects(false);
        String redirect = conn.getHeaderField("Location");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
        assertTrue(app.waitFor("MoreConnectApp"));
        assertEquals(ctx.getString(com.lge.fitness.R.string.more_connect_install_connect),
                app.text("dialog_app_connect_state"));
        assertTrue(UserSharedPref.getBoolean(ctx, 58));
        assertEquals(1, count(FitnessDb.RunKeeper.CONTENT_URI));
        // a workout the band reports once RunKeeper is connected (DevDbHelper's flags) is posted to it
        android.content.ContentValues w = new android.content.ContentValues();
        w.put("workoutType", 1);
        w.put("workoutId", "w1");
        w.put("startDateTime", "2014-03-12 09:00:00");
        w.put("endDateTime", "2014-03-12 09:30:00");
        w.put("startTime", "20140312090000");
        w.put("endTime", "20140312093000");
        w.put("duration", 1800);
        w.put("distance", 5.0);
        w.put("calories", 300.0);
        w.put("sync", 2);
        w.put("mfpSync", 2);
        w.put("rkpSync", 1);
        ctx.getContentResolver().insert(FitnessDb.Workout.CONTENT_URI, w);
        app.waitUntil(() -> servers.runkeeper.activities.size() == 1);
        assertEquals(1800, servers.runkeeper.activities.get(0).getInt("duration"));
    }

    @Test
    public void passwordChangeChecksTheOldOneThenTheAccountIsWithdrawn() {
        AppDriver app = toMore();
        app.click("btn_user_profile");
        app.click("password_change");
        app.type("password_old", PW);
        app.type("password_new", "newpass5678");
        app.type("password_confirm", "newpass5678");
        app.click("button_ok");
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
    public void logoutEndsTheSessionAndReturnsToTheStart() {
        AppDriver app = toMore();
        app.click("btn_user_profile");
        app.click("logout");
        app.waitUntil(() -> !(app.top() instanceof MainMenuActivity));
        assertTrue(!UserSharedPref.getBoolean(ctx, 41));
        assertTrue(app.started.lastIndexOf("com.lge.fitness.login.DummyActivity")
                > app.started.indexOf(MainMenuActivity.class.getName()));
    }

    @Test
    public void noticesAreSyncedAndAboutOffersOnlyANewerVersion() throws Exception {
        servers.fitness.addNotice(new JSONObject().put("noticeSeq", 1).put("noticeType", "1").put("noticeTitle", "Maintenance")
                .put("noticeStartDate", "20140101000000").put("noticeEndDate", "20991231000000").put("noticeMessage", "<p>Soon</p>"));
        AppDriver app = toMore();
        app.click("btn_notis");
        app.waitUntil(() -> ((android.widget.ListView) app.find("more_notis_listview")).getCount() == 1);
        // the server has the app's own version: nothing to update
        app.click("btn_about");
        String latest = ctx.getString(com.lge.fitness.R.string.more_fitness_about_last);
        app.waitUntil(() -> app.text("more_about_new_ver_txt").equals(latest));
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
        JalriNo.giveAccount("jn-access", "jn-refresh");
        AppDriver app = toMore();
        app.click("btn_connecting");
        app.click("connect_app_fitnesspal");
        assertTrue(app.waitFor("MoreConnectApp"));
        app.click("dialog_app_connect_connect");
        app.waitMs(100);
        assertTrue(UserSharedPref.getBoolean(ctx, 57));
        assertEquals(1, count(FitnessDb.MyFitness.CONTENT_URI));
        app.click("dialog_app_connect_disconnect");
        app.waitUntil(() -> servers.jalrino.revoked.contains("jn-refresh"));
        assertEquals(0, count(FitnessDb.MyFitness.CONTENT_URI));
    }

    @Test
    public void helpPopupsQnaAnswersAndANoticeAreShownAndTheNoticeIsRead() throws Exception {
        servers.fitness.addNotice(new JSONObject().put("noticeSeq", 1).put("noticeType", "1").put("noticeTitle", "Maintenance")
                .put("noticeStartDate", "20140101000000").put("noticeEndDate", "20991231000000").put("noticeMessage", "<p>Soon</p>"));
        AppDriver app = toMore();
        app.click("btn_help");
        app.click("item_app_heart_rate");
        assertTrue(app.dialog() instanceof DialogMoreHelpPopup);
        app.click("close_button");
        assertEquals(null, app.dialog());
        app.click("btn_qna");
        app.pickItem("qna_band_listview", 1);
        assertEquals(ctx.getResources().getStringArray(com.lge.fitness.R.array.qna_band_answer)[1], app.text("answer_txt"));
        app.click("button_cancel");
        app.click("btn_notis");
        app.waitUntil(() -> ((android.widget.ListView) app.find("more_notis_listview")).getCount() == 1);
        app.pickItem("more_notis_listview", 0);
        assertEquals("Maintenance", app.text("title"));
        WebView body = (WebView) app.find("show_notice_content_webview");
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("<p>Soon</p>"));
        app.click("close_button");
        try (Cursor c = ctx.getContentResolver().query(FitnessDb.Notis.CONTENT_URI, null, null, null, null)) {
            c.moveToFirst();
            assertEquals("1", c.getString(c.getColumnIndex("notisread")));
        }
    }

    @Test
    public void theBmiGraphsArrowsAndPointsBrowseTheHistory() throws Exception {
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
        assertEquals("3.1 3.3 115 false true", bmi(app));
        app.click("bmi_point1");
        assertEquals("3.1 3.3 110 false true", bmi(app));
        app.click("more_bmi_arrow_r");
        assertEquals("3.4 3.6 121 true false", bmi(app));
        app.click("bmi_point2");
        assertEquals("3.4 3.6 119 true false", bmi(app));
    }

    /** The first and last labelled dates, the detail's weight, and which arrows show. */
    private static String bmi(AppDriver app) {
        return app.text("bmiDateTxt_1_month_day") + " " + app.text("bmiDateTxt_3_month_day") + " "
                + app.text("bmiWeightValue_lbs") + " " + app.shows("more_bmi_arrow_l") + " " + app.shows("more_bmi_arrow_r");
    }
}
