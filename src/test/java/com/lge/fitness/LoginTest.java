package com.lge.fitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.dialog.CustomDialog;
import com.lge.fitness.dialog.DialogConfirmationEmail;
import com.lge.fitness.dialog.DialogAdditionalTermsPrivacyCheck;
import com.lge.fitness.main.more.DialogMoreChangePassword;
import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.fitness.sns.Facebook;
import com.lge.fitness.stubs.AccountServer;
import com.lge.fitness.stubs.StandIns;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Log in: the country, e-mail and Facebook logins, the restore, auto-login, the account errors and the session renewals. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Matched against AppDriver.started, which holds the class names of the started activities.
     */
    private static final String MAIN_MENU = "com.lge.fitness.main.MainMenuActivity";
    private static final String ID = "ann@example.com";
    private static final String PW = "secret1234";

    private StandIns servers;
    private final Context ctx = AppDriver.context();

    @Before
    public void setUp() throws Exception {
        servers = new StandIns();
        servers.fitness.setCountries("US", "GB", "XX");
        servers.accounts.addAccount(ID, PW, "US");
        servers.fitness.addUser(ID, 7, new JSONObject().put("gender", 1).put("birthdate", "19850412").put("unit", 0)
                .put("height", "168").put("weight", "61").put("dailyGoalCalory", 450));
    }

    @After
    public void tearDown() {
        servers.stop();
        Facebook.setAccount(null, null, null, null);
    }

    /** Launches to the login screen and picks the first country of the server's list (US). */
    private AppDriver toLogin() {
        // the server's list, less the code the app doesn't know
        AppDriver app = FirstLogin.toLogin(2);
        assertEquals("LoginActivity", app.top().getClass().getSimpleName());
        return app;
    }

    private void waitForMainMenu(AppDriver app) {
        app.waitUntil(() -> app.started.contains(MAIN_MENU));
    }

    @Test
    public void firstLoginPicksTheCountryAndTheNextLaunchLogsInWithTheRememberedIdAndPassword() {
        AppDriver app = toLogin();
        assertEquals("(" + ctx.getString(R.string.nation1) + ")", app.text("text_nation"));
        app.logIn(ID, PW);
        waitForMainMenu(app);
        assertEquals("US", UserSharedPref.getStringValue(ctx, 1));
        // Only activities started after this index count, so the first login's main menu is not
        // mistaken for the relaunch's.
        int started = app.started.size();
        app.relaunch(false);
        app.waitUntil(() -> app.started.subList(started, app.started.size()).contains(MAIN_MENU));
        // The relaunch goes to the main menu without MainActivity.
        assertFalse(app.started.subList(started, app.started.size()).contains("com.lge.fitness.login.MainActivity"));
        // Two logins: the typed one, and the one the relaunch made with the remembered id and
        // password.
        assertEquals(2, servers.accounts.logins.get());
    }

    @Test
    public void loginOnANewInstallRestoresTheServersRecords() throws Exception {
        servers.fitness.addRecord(ID, "workout", new JSONObject().put("deviceType", "1").put("workoutId", "w1")
                .put("workoutType", "1").put("goalType", "0").put("startTime", serverTime(-2)).put("endTime", serverTime(-1))
                .put("duration", "3600").put("distance", "5000").put("calory", "300000").put("avgSpeed", "5")
                .put("avgPace", "12").put("step", "6000"));
        // A second, sparse workout that started in 2013; the count of 1 below shows that only the
        // first workout is stored locally.
        servers.fitness.addRecord(ID, "workout", new JSONObject().put("workoutId", "old").put("startTime", "20130105000000"));
        AppDriver app = toLogin();
        app.logIn(ID, PW);
        waitForMainMenu(app);
        try (Cursor c = ctx.getContentResolver().query(FitnessDb.Workout.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            // metres and calories kept as km and kcal
            assertEquals(5.0, c.getDouble(c.getColumnIndex("distance")), 0);
            assertEquals(300.0, c.getDouble(c.getColumnIndex("calories")), 0);
        }
        try (Cursor c = ctx.getContentResolver().query(FitnessDb.PersonalInfo.CONTENT_URI, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(ID, c.getString(c.getColumnIndex("member_Id")));
            // The server's gender 1 is expected back as 2 in the local table.
            assertEquals(2, c.getInt(c.getColumnIndex("gender")));
        }
    }

    /**
     * Returns now plus the given hours, in UTC, as yyyyMMddHHmmss. For example, -2 is two hours
     * ago, so the workout above ran from two hours to one hour before the test.
     */
    private static String serverTime(int hours) {
        java.util.Calendar cal = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        cal.add(java.util.Calendar.HOUR_OF_DAY, hours);
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyyMMddHHmmss", java.util.Locale.US);
        f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return f.format(cal.getTime());
    }

    /** How many dialogs of the class were shown in this run. */
    private static long shown(Class<?> dialog) {
        // Counts over every dialog Robolectric recorded as shown; isInstance also counts
        // subclasses.
        return org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().filter(dialog::isInstance).count();
    }

    @Test
    public void anOldPasswordIsChangedAtTheMainMenuAndTheNextLoginDoesNotAsk() {
        // Moves the password's set time one day beyond AccountServer.PASSWORD_PERIOD_DAYS, so the
        // password counts as old.
        servers.accounts.account(ID).passwordSet -= (AccountServer.PASSWORD_PERIOD_DAYS + 1) * 24 * 3600 * 1000;
        AppDriver app = toLogin();
        app.logIn(ID, PW);
        // the device registration comes first; closed, the main menu asks for a new password
        assertTrue(app.waitFor("RegDeviceDialogActivity"));
        app.click("close_btn");
        app.waitUntil(() -> app.dialog() instanceof DialogMoreChangePassword);
        app.type("password_old", PW);
        app.type("password_new", "newpass5678");
        app.type("password_confirm", "newpass5678");
        app.click("button_ok");
        app.waitUntil(() -> app.dialog() instanceof CustomDialog);
        // logged out, the app logs in again with the new password
        app.click("login_costom_popup_center_Btn");
        // The main menu starts twice: after the first login and after the login with the new
        // password.
        app.waitUntil(() -> java.util.Collections.frequency(app.started, MAIN_MENU) == 2);
        // A pause, so that a late extra login or a second password dialog would show in the counts
        // below.
        app.waitMs(500);
        assertEquals(2, servers.accounts.logins.get());
        assertEquals(1, shown(DialogMoreChangePassword.class));
    }

    @Test
    public void aNewerTermIsAgreedAtTheMainMenuAndNotAskedAgain() {
        servers.accounts.offerTerms("A_FTN", "2");
        AppDriver app = toLogin();
        app.logIn(ID, PW);
        assertTrue(app.waitFor("RegDeviceDialogActivity"));
        app.click("close_btn");
        app.waitUntil(() -> app.dialog() instanceof DialogAdditionalTermsPrivacyCheck);
        android.view.ViewGroup terms = (android.view.ViewGroup) app.find("terms_layout");
        // Ticks every term's check box before Accept is clicked.
        for (int i = 0; i < terms.getChildCount(); i++) {
            terms.getChildAt(i).findViewById(R.id.terms_check).performClick();
        }
        app.click("btn_accept");
        app.waitUntil(() -> !(app.dialog() instanceof DialogAdditionalTermsPrivacyCheck));
        assertEquals(1, shown(DialogAdditionalTermsPrivacyCheck.class));
        // the next start logs in with the remembered account: no terms to agree
        app.relaunch(false);
        app.waitUntil(() -> servers.accounts.logins.get() == 2 && app.top() instanceof com.lge.fitness.main.MainMenuActivity);
        // Leaves time for a terms dialog to appear if one were asked again, so the zero below
        // holds meaning.
        app.waitMs(1000);
        assertEquals(0, shown(DialogAdditionalTermsPrivacyCheck.class));
    }

    @Test
    public void facebookLogin() throws Exception {
        servers.accounts.addFacebookAccount("bo@example.com", "US");
        servers.fitness.addUser("bo@example.com", 8, new JSONObject().put("gender", 0).put("birthdate", "19900101")
                .put("unit", 0).put("height", "180").put("weight", "80").put("dailyGoalCalory", 500));
        Facebook.setAccount("42", "Bo", "bo@example.com", "fb-token");
        AppDriver app = toLogin();
        app.click("login_Facebook_Btn");
        waitForMainMenu(app);
        assertTrue(UserSharedPref.getBoolean(ctx, 42));
        assertEquals("bo@example.com", UserSharedPref.getStringValue(ctx, 36));
    }

    @Test
    public void accountErrorsShowTheirDialogs() {
        // The account is unconfirmed from the start. The wrong password and the unknown id both
        // fail first with the same id/password error, and only the right password reaches the
        // confirmation dialog.
        servers.accounts.account(ID).confirmed = false;
        AppDriver app = toLogin();
        String idPwError = ctx.getString(R.string.connect_login_popup_content_login_error);
        app.logIn(ID, "wrong");
        app.waitUntil(() -> app.dialog() instanceof CustomDialog);
        assertEquals(idPwError, app.text("login_costom_popup_ContentTextView"));
        // back closes the error dialog before the next try.
        app.back();
        app.logIn("nobody@example.com", PW);
        app.waitUntil(() -> app.dialog() instanceof CustomDialog);
        assertEquals(idPwError, app.text("login_costom_popup_ContentTextView"));
        app.back();
        app.logIn(ID, PW);
        app.waitUntil(() -> app.dialog() instanceof DialogConfirmationEmail);
        assertTrue(app.text("message_box").contains(ID));
        // The unconfirmed account stays on the login screen.
        assertEquals("LoginActivity", app.top().getClass().getSimpleName());
    }

    @Test
    public void sendPasswordReset() {
        AppDriver app = toLogin();
        app.type("login_input_email_edit", ID);
        app.click("login_pw_send_btn");
        app.click("login_costom_popup_positiveBtn");
        // The toast is shown as a dialog holding toastmsg, so the wait looks for that view.
        app.waitUntil(() -> app.dialog() != null && app.dialog().findViewById(R.id.toastmsg) != null);
        assertEquals(ctx.getString(R.string.connect_login_send_done), app.text("toastmsg"));
        // Exactly one reset is recorded for the account.
        assertEquals(1, servers.accounts.account(ID).resetsSent);
    }

    @Test
    public void expiredSessionLogsInAgainInTheBackgroundAndResends() {
        AppDriver app = toLogin();
        app.logIn(ID, PW);
        // the device registration over the introduction: both closed
        app.waitUntil(() -> app.top() instanceof com.lge.fitness.login.RegDeviceDialogActivity);
        app.click("close_btn");
        app.back();
        // Read before the expiry and compared below, after the background login.
        String oldSession = UserSharedPref.getStringValue(ctx, 45);
        // The next account call, the password change, meets an expired session.
        servers.accounts.expireSessions();
        // the password change is the next account call
        app.tab("More");
        app.click("btn_user_profile");
        app.click("password_change");
        app.type("password_old", PW);
        app.type("password_new", "newpass5678");
        app.type("password_confirm", "newpass5678");
        app.click("button_ok");
        // The wait ends when the value under key 38 equals the new password.
        app.waitUntil(() -> "newpass5678".equals(UserSharedPref.getStringValue(ctx, 38)));
        // The second login is the background one, and the value under key 45 changed with it.
        assertEquals(2, servers.accounts.logins.get());
        assertNotEquals(oldSession, UserSharedPref.getStringValue(ctx, 45));
        // expired again after the password was changed on another phone: the background login is
        // refused and the change ends in the server error
        app.waitUntil(() -> app.dialog() == null);
        servers.accounts.expireSessions();
        servers.accounts.account(ID).auth2 = "0";
        app.click("password_change");
        app.type("password_old", "newpass5678");
        app.type("password_new", "newpass9012");
        app.type("password_confirm", "newpass9012");
        app.click("button_ok");
        // This time the change ends in a CustomDialog holding the server error text.
        app.waitUntil(() -> app.dialog() instanceof CustomDialog);
        assertEquals(ctx.getString(R.string.more_connecting_server_error), app.text("login_costom_popup_ContentTextView"));
    }

    @Test
    public void aStaleServiceCodeIsRenewedAtTheNextLaunchAndTheLoginResent() {
        AppDriver app = toLogin();
        app.logIn(ID, PW);
        waitForMainMenu(app);
        // Read before the codes expire, so the relaunch's renewal shows as a different value.
        String code = UserSharedPref.getStringValue(ctx, 54);
        servers.accounts.expireServiceCodes();
        app.relaunch(false);
        // The relaunch's login is the second one counted.
        app.waitUntil(() -> servers.accounts.logins.get() == 2);
        assertNotEquals(code, UserSharedPref.getStringValue(ctx, 54));
    }
}
