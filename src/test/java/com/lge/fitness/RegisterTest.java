package com.lge.fitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.lge.fitness.dialog.CustomDialog;
import com.lge.fitness.dialog.DialogConfirmationEmail;
import com.lge.fitness.sns.Facebook;
import com.lge.fitness.stubs.AccountServer;
import com.lge.fitness.stubs.StandIns;
import com.lge.fitness.util.Util;
import com.lge.fitness.widget.NumberPicker;
import com.lge.uhealth.jni.ShadowUHealthJNI;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

/** Register a new member: the steps from the device to the completed screen, from Main, login and Facebook. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * Full class name, because it is matched against the driver's list of started activities
     * rather than the top screen's simple name.
     */
    private static final String MAIN_MENU = "com.lge.fitness.main.MainMenuActivity";
    private static final String ID = "new@example.com";
    private static final String PW = "abcde12345";

    /**
     * Rebuilt in setUp and stopped in tearDown, so no account or record carries over from one test
     * to the next.
     */
    private StandIns servers;
    private final Context ctx = AppDriver.context();

    @Before
    public void setUp() throws Exception {
        ShadowUHealthJNI.reset();
        servers = new StandIns();
        // Three countries, which countryAndTerms waits for before picking one by index; index 0 is
        // US and index 1 is GB, as the Facebook test's stored country shows.
        servers.fitness.setCountries("US", "GB", "MX");
    }

    @After
    public void tearDown() {
        servers.stop();
        // The Facebook account is set through a static call, so the one set in the Facebook test
        // is cleared here for the tests that follow.
        Facebook.setAccount(null, null, null, null);
    }

    private static void next(AppDriver app) {
        app.click("title_next_button");
    }

    private static void assertScreen(AppDriver app, String name) {
        // On failure the message is the driver's own description, which shows what was on screen
        // instead of the expected screen.
        assertTrue(app.describe(), app.waitFor(name));
    }

    /** Main screen → Register. */
    private static AppDriver toRegister() {
        AppDriver app = new AppDriver().launch();
        assertTrue(app.waitFor("MainActivity"));
        app.click("registerBtn");
        assertScreen(app, "RegDeviceActivity");
        return app;
    }

    /** Device step: Search, the stand-in band comes in range of the scan, the service registers it. */
    private static void registerBand(AppDriver app) {
        // Search opens the scan list first; the band is advertised only once that screen is up.
        app.click("reg_device_searchBtn");
        assertScreen(app, "BleSdkGoogleListActivity");
        ShadowUHealthJNI.advertise();
        // Both conditions are needed: the device screen is back on top, and its after-search part
        // is showing the found band.
        app.waitUntil(() -> app.top().getClass().getSimpleName().equals("RegDeviceActivity")
                && app.shows("after_search"));
        assertEquals(ShadowUHealthJNI.bandName, app.text("device_name"));
    }

    /** Country step (the item of the server's list), then the terms: each text opened and agreed. */
    private static void countryAndTerms(AppDriver app, int country) {
        assertScreen(app, "RegisterCountryActivity");
        // The country list is filled from the server's answer, so picking by index waits until all
        // three countries set in setUp are in the list.
        app.waitUntil(() -> ((android.widget.ListView) app.find("country_list")).getCount() == 3);
        app.pickItem("country_list", country);
        next(app);
        agreeTerms(app);
    }

    private static void agreeTerms(AppDriver app) {
        assertScreen(app, "TermsPrivacyActivity");
        ViewGroup boxes = (ViewGroup) app.find("terms_layout");
        // One row per entry in AccountServer.TERMS; row i is matched with TERMS[i] in the loop
        // below.
        assertEquals(AccountServer.TERMS.length, boxes.getChildCount());
        for (int i = 0; i < boxes.getChildCount(); i++) {
            boxes.getChildAt(i).findViewById(R.id.terms_content).performClick();
            // Lets the terms page load into the web view before its data is read.
            app.settle();
            String page = shadowOf((WebView) app.find("content")).getLastLoadDataWithBaseURL().data;
            assertTrue(page, page.contains("Terms " + AccountServer.TERMS[i]));
            app.click("button_ok");
            // Confirming the text with OK is what ticks that row's box; no box is clicked
            // directly.
            assertTrue(((CheckBox) boxes.getChildAt(i).findViewById(R.id.terms_check)).isChecked());
        }
        next(app);
    }

    /** Account step: id checked against the account server, the password typed twice. */
    private static void account(AppDriver app, String id, String pw) {
        assertScreen(app, "RegisterAccountActivity");
        app.type("RegisterInputEmailIdEdit", id);
        app.click("RegisterInputEmailIdCheckButton");
        // The ID check answers with a short dialog holding toastmsg; the passwords are typed only
        // after that dialog has closed.
        app.waitUntil(() -> app.dialog() != null && app.dialog().findViewById(R.id.toastmsg) != null);
        assertEquals(AppDriver.context().getString(R.string.reg_member_popup_can_use_id), app.text("toastmsg"));
        app.waitUntil(() -> app.dialog() == null);
        app.type("RegisterInputpasswordEdit", pw);
        app.type("RegisterInputpasswordEditCheck", pw);
        next(app);
    }

    private static int picked(AppDriver app, String picker) {
        // Reads the value the picker currently holds, which may have been set by the screen rather
        // than by pick.
        return ((NumberPicker) app.find(picker)).getCurrent();
    }

    /** Age (born 1985-04-12, a man), metric body 180 cm / 75 kg, then Next. */
    private static void ageAndBody(AppDriver app) {
        assertScreen(app, "RegisterAgeActivity");
        app.pick("age_eng_year", 1985);
        app.pick("age_eng_month", 4);
        app.pick("age_eng_day", 12);
        app.click("register_age_man");
        next(app);
        assertScreen(app, "RegisterPhysicalActivity");
        app.pick("physical_height", 180);
        app.pick("physical_weight", 75);
        next(app);
    }

    private void waitForMainMenu(AppDriver app) {
        // Checks the started list, so the main menu counts once it has been started, whatever
        // screen is on top afterwards.
        app.waitUntil(() -> app.started.contains(MAIN_MENU));
    }

    @Test
    public void registerWithTheBandThenLogIn() throws Exception {
        AppDriver app = toRegister();
        registerBand(app);
        next(app);
        countryAndTerms(app, 0);
        account(app, ID, PW);
        assertScreen(app, "RegisterAgeActivity");
        // Only the year is picked here; month and day stay as the picker held them, which the
        // stored birthdate 19850101 below shows to be January 1.
        app.pick("age_eng_year", 1985);
        next(app);
        // body: metric with its BMI, then imperial showing the same body
        assertScreen(app, "RegisterPhysicalActivity");
        // 182 cm is 5 ft 11.65 in: the rounded inches carry into the feet
        app.pick("physical_height", 182);
        // Radio button 2 switches the body step to imperial and radio button 1 back to metric;
        // each switch converts the values already picked.
        app.click("register_physical_radiobutton_2");
        assertEquals(6, picked(app, "physical_ft_pound"));
        assertEquals(0, picked(app, "physical_inch_pound"));
        app.click("register_physical_radiobutton_1");
        app.pick("physical_height", 180);
        app.pick("physical_weight", 81);
        // The BMI text must equal Util.getBMI for the picked 81 kg and 180 cm.
        assertEquals(String.valueOf(Util.getBMI(81, 180)), app.text("bmi"));
        app.click("register_physical_radiobutton_2");
        // 180 cm is 70.87 in, which rounds to 71 in, that is 5 ft 11 in; 81 kg is 178.6 lb, which
        // rounds to 179.
        assertEquals(5, picked(app, "physical_ft_pound"));
        assertEquals(11, picked(app, "physical_inch_pound"));
        assertEquals(179, picked(app, "physical_lbs_pound"));
        app.pick("physical_lbs_pound", 165);
        // 165 lb is 74.84 kg, and the BMI shown must match the one for 75 kg, the nearest whole
        // kilogram.
        assertEquals(String.valueOf(Util.getBMI(75, 180)), app.text("bmi"));
        next(app);
        // daily goal: the weight's default, then the user's own
        assertScreen(app, "RegisterSetAimActivity");
        // The default goal is derived from the 165 lb weight converted to kilograms with the same
        // Util helpers, then cut to a whole number.
        assertEquals(String.valueOf((int) Util.getTargerCaloriesOfDaily(
                (float) Util.convertMeterWithPound(Util.WMType.WEIGHT_LB, Util.WMType.WEIGHT_KGRAM, 165, 6))), app.text("set_aim_calories"));
        app.type("set_aim_calories", "420");
        next(app);
        assertScreen(app, "RegisterCompletedActivity");
        AccountServer.Account a = servers.accounts.account(ID);
        assertNotNull(a);
        // All four terms agreed in the terms step reach the account server, each stored as "1".
        assertEquals(java.util.Map.of("A_MEM", "1", "A_FTN", "1", "A_FPC", "1", "A_FPD", "1"), a.terms);
        assertTrue(app.text("send_register_email").contains(ID));
        // the completed screen leads to login: the e-mail not yet confirmed, the confirmation is sent again
        next(app);
        assertScreen(app, "LoginActivity");
        app.logIn(ID, PW);
        // A first login with an unconfirmed e-mail brings the confirmation dialog; its OK asks the
        // server to send the e-mail again, counted in emailsSent.
        app.waitUntil(() -> app.dialog() instanceof DialogConfirmationEmail);
        app.click("button_ok");
        app.waitUntil(() -> a.emailsSent == 1 && app.dialog() != null && app.dialog().findViewById(R.id.toastmsg) != null);
        assertEquals(ctx.getString(R.string.popup_content_verification_email_resent), app.text("toastmsg"));
        app.waitUntil(() -> app.dialog() == null);
        // once the e-mail is confirmed the new account logs in
        a.confirmed = true;
        app.logIn(ID, PW);
        waitForMainMenu(app);
        JSONObject user = servers.fitness.records(ID, "user").get(0);
        // The body step was left in imperial, which the fitness record stores as unit 1.
        assertEquals(1, user.getInt("unit"));
        assertEquals("19850101", user.getString("birthdate"));
        assertEquals(420, user.getInt("dailyGoalCalory"));
        // 5 ft 11 in and 165 lb, kept in cm and kg (sent as whole numbers)
        assertEquals("180", user.getString("height"));
        assertEquals("74", user.getString("weight"));
    }

    /**
     * Back closes the refusal dialog, so the test goes on from the same screen.
     */
    private void assertRefused(AppDriver app, int message) {
        assertTrue(app.dialog() instanceof CustomDialog);
        assertEquals(ctx.getString(message), app.text("login_costom_popup_ContentTextView"));
        app.back();
    }

    @Test
    public void accountAndAgeStepsRefuseWhatBreaksTheRules() {
        // The account already exists, so checking this ID is refused as a duplicate.
        servers.accounts.addAccount("ann@example.com", "secret1234", "US");
        AppDriver app = toRegister();
        registerBand(app);
        next(app);
        countryAndTerms(app, 0);
        app.type("RegisterInputEmailIdEdit", "ann@example.com");
        app.click("RegisterInputEmailIdCheckButton");
        app.waitUntil(() -> app.dialog() instanceof CustomDialog);
        assertRefused(app, R.string.reg_member_popup_content_dup_id);
        // Next without an accepted ID check is refused with its own message.
        next(app);
        assertRefused(app, R.string.reg_member_popup_content_dup_not_checked);
        app.type("RegisterInputpasswordEdit", "abcdefghij");
        // A password of letters only is refused after the ID passes the check.
        account(app, ID, "abcdefghij");
        assertRefused(app, R.string.reg_member_popup_title_passwd_input_error);
        app.type("RegisterInputpasswordEdit", PW);
        // The check field differs from the password by one character, so the match rule refuses
        // it.
        app.type("RegisterInputpasswordEditCheck", PW + "x");
        next(app);
        assertRefused(app, R.string.reg_member_popup_content_passwd_not_match);
        app.type("RegisterInputpasswordEditCheck", PW);
        next(app);
        // the US asks for 13 years: a birth year 12 years back is refused and the picker put back
        assertScreen(app, "RegisterAgeActivity");
        // A birth year 12 years back is refused as soon as it is picked, before Next.
        app.pick("age_eng_year", Calendar.getInstance().get(Calendar.YEAR) - 12);
        assertEquals(ctx.getString(R.string.sign_up_fail_information_popup_content), app.text("toastmsg"));
        app.waitUntil(() -> app.dialog() == null);
        // After the refusal the year picker holds 1980.
        assertEquals(1980, picked(app, "age_eng_year"));
        // 14 years back meets the age rule, so Next is accepted.
        app.pick("age_eng_year", Calendar.getInstance().get(Calendar.YEAR) - 14);
        next(app);
        assertScreen(app, "RegisterPhysicalActivity");
    }

    @Test
    public void registerFromLoginWhenTheFitnessServerDoesNotKnowTheUser() throws Exception {
        servers.accounts.addAccount("ann@example.com", "secret1234", "US");
        AppDriver app = FirstLogin.toLogin(3);
        // The login succeeds at the account server, but the fitness server has no user for it, so
        // registration starts at the device step.
        app.logIn("ann@example.com", "secret1234");
        // ERR.406.08: registration without the account step
        assertScreen(app, "RegDeviceActivity");
        registerBand(app);
        next(app);
        // There is no country step on this path: the device step leads straight to the terms.
        agreeTerms(app);
        ageAndBody(app);
        assertScreen(app, "RegisterSetAimActivity");
        // Next on the goal step submits the registration and lands on login, without the completed
        // screen.
        next(app);
        assertScreen(app, "LoginActivity");
        app.logIn("ann@example.com", "secret1234");
        waitForMainMenu(app);
        JSONObject user = servers.fitness.records("ann@example.com", "user").get(0);
        assertEquals("19850412", user.getString("birthdate"));
        // register_age_man was clicked in ageAndBody, and the fitness record stores it as gender
        // 0.
        assertEquals(0, user.getInt("gender"));
        assertEquals("180", user.getString("height"));
    }

    @Test
    public void registerFromAFacebookLoginTheAccountServerDoesNotKnow() throws Exception {
        Facebook.setAccount("42", "Bo", "bo@example.com", "fb-token");
        AppDriver app = FirstLogin.toLogin(3);
        app.click("login_Facebook_Btn");
        // MP.200.01: registration with the Facebook e-mail, without the account step
        assertScreen(app, "RegDeviceActivity");
        registerBand(app);
        next(app);
        // Country index 1 is GB, which the account server must hold once the Facebook user logs
        // in.
        countryAndTerms(app, 1);
        ageAndBody(app);
        assertScreen(app, "RegisterSetAimActivity");
        next(app);
        assertScreen(app, "LoginActivity");
        // The account server's new account is marked as a Facebook account.
        assertTrue(servers.accounts.account("bo@example.com").facebook);
        app.click("login_Facebook_Btn");
        waitForMainMenu(app);
        assertEquals("GB", servers.accounts.account("bo@example.com").country);
        assertEquals("19850412", servers.fitness.records("bo@example.com", "user").get(0).getString("birthdate"));
    }

    @Test
    public void previousGoesBackAStepAndExitToTheMainScreen() {
        AppDriver app = toRegister();
        // Exit on the device step goes back to Main, from where Register starts again.
        app.click("btn_exit");
        assertScreen(app, "MainActivity");
        app.click("registerBtn");
        registerBand(app);
        next(app);
        countryAndTerms(app, 0);
        account(app, ID, PW);
        ageAndBody(app);
        // The steps in reverse order: each Previous returns one step, and Previous on the device
        // step reaches Main.
        String[] back = { "RegisterSetAimActivity", "RegisterPhysicalActivity", "RegisterAgeActivity",
                "RegisterAccountActivity", "TermsPrivacyActivity", "RegisterCountryActivity", "RegDeviceActivity" };
        for (String screen : back) {
            assertScreen(app, screen);
            app.click("title_previous_button");
        }
        assertScreen(app, "MainActivity");
    }

    /**
     * The code lets the device step go on only once a band or an earphone is registered: without
     * the band, the earphone (paired and connected in the phone's settings) registers instead, and
     * the body step then submits the registration itself, with no goal step.
     */
    @Test
    public void registerWithoutTheBandSkipsTheGoalStep() {
        // The earphone is bonded and connected over the headset profile; the A2DP proxy is given
        // with no devices.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice ear = adapter.getRemoteDevice("00:22:33:44:55:66");
        shadowOf(ear).setName("LG Heart Rate Earphones");
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(ear)));
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(headset).addConnectedDevice(ear);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, Shadow.newInstanceOf(BluetoothA2dp.class));
        AppDriver app = toRegister();
        // Switches the device step to the earphone before searching, so the search finds the
        // bonded, connected earphone.
        app.click("reg_earphoneBtn");
        app.click("reg_device_searchBtn");
        app.waitUntil(() -> app.shows("after_search"));
        next(app);
        countryAndTerms(app, 0);
        account(app, ID, PW);
        ageAndBody(app);
        assertScreen(app, "RegisterCompletedActivity");
        // Matched by full class name: the goal screen was never started, yet the account was
        // created.
        assertFalse(app.started.contains("com.lge.fitness.login.RegisterSetAimActivity"));
        assertNotNull(servers.accounts.account(ID));
    }
}
