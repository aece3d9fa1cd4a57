package com.lge.fitness.main.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.lge.fitness.AppDriver;
import com.lge.fitness.FirstLogin;
import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.fitness.stubs.StandIns;
import com.lge.uhealth.jni.ShadowUHealthJNI;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The More tab's jobs that reach the band: the profile, BMI history, alarms, band settings,
 * initialize and language, with the stand-in band registered from the device registration at the
 * first login. ShadowUHealthJNI.settings holds what the band was sent.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreBandTabTest {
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
                .put("height", "170").put("weight", "60").put("dailyGoalCalory", 450));
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /** Logs in for the first time, registers the stand-in band from the device registration and picks the More tab. */
    private AppDriver moreWithBand() {
        AppDriver app = FirstLogin.toMainMenu(servers, ID, PW, "band");
        app.tab("More");
        return app;
    }

    /** The band got the setting; the "sent to the band" note the app shows then closes by itself. */
    private static void sent(AppDriver app, final String setting, final String value) {
        app.waitUntil(() -> value.equals(ShadowUHealthJNI.settings.get(setting)) && app.dialog() == null);
    }

    /** OK on the dialog; the "sent to the band" note the app shows then closes by itself. */
    private static void ok(AppDriver app) {
        app.click("button_ok");
        app.waitUntil(() -> app.dialog() == null);
    }

    private String personal(String column) {
        try (Cursor c = ctx.getContentResolver().query(FitnessDb.PersonalInfo.CONTENT_URI, null, null, null, null)) {
            c.moveToFirst();
            return c.getString(c.getColumnIndex(column));
        }
    }

    @Test
    public void profileEditsAreSavedSentToTheBandAndBmiBmrFollow() {
        AppDriver app = moreWithBand();
        app.click("btn_user_profile");
        assertEquals("20.7", app.text("profile_bmi").substring(0, 4));
        // birthday and gender
        app.click("birthday_change");
        app.pick("birthday_year_eng", 1990);
        // a radio in a group: the group hears the tap
        app.click("register_age_woman");
        ok(app);
        assertEquals("2", personal("gender"));
        assertTrue(personal("birthdate").startsWith("1990"));
        sent(app, "Birth", "2 1990 4");
        String bmr = app.text("profile_bmr");
        // height, then weight: BMI follows
        app.click("profile_height");
        app.pick("profile_dialog_height_numberpicker", 180);
        ok(app);
        app.click("profile_weight");
        app.pick("profile_dialog_weight_numberpicker", 81);
        ok(app);
        assertEquals("81", app.text("profile_weight"));
        assertEquals("25.0", app.text("profile_bmi").substring(0, 4));
        assertEquals(180f, Float.parseFloat(personal("height")), 0.01f);
        assertNotEquals(bmr, app.text("profile_bmr"));
        // daily goal
        app.click("profile_daily_goal");
        app.type("set_aim_calories", "600");
        ok(app);
        assertEquals("600", app.text("profile_daily_goal"));
        sent(app, "BodyInfo", "180 81 600");
        // unit
        app.click("unit_pound");
        app.waitUntil(() -> app.dialog() == null);
        assertEquals("2", personal("unit"));
        sent(app, "Unit", "2");
    }

    @Test
    public void bmiHistoryTakesANewEntry() {
        AppDriver app = moreWithBand();
        app.click("btn_bmi");
        app.click("bmi_add");
        app.pick("physical_height", 170);
        app.pick("physical_weight", 66);
        ok(app);
        assertEquals("66", personal("weight").replace(".0", ""));
        // the graph's first labelled point is the new entry's BMI, and the body shows its weight and BMR
        assertTrue(app.text("bmi_point1").startsWith("22.8"));
        assertEquals("66", app.text("bmiWeightValue_kg"));
        assertTrue(app.text("bmiBMRValue").matches("\\d+"));
    }

    @Test
    public void alarmsAreAddedEditedSwitchedAndDeletedOnTheBand() {
        AppDriver app = moreWithBand();
        app.click("btn_alarm");
        // 7:30 PM on Mondays, snooze 10 min
        app.click("btn_add");
        app.pick("start_hour", 7);
        app.click("time_down");
        app.click("repeat_mon");
        app.click("snooze_10");
        app.click("button_ok");
        sent(app, "Alarm0", "19:30 192 10");
        // four more fill the list; a sixth cannot be added
        for (int i = 1; i < 5; i++) {
            app.click("btn_add");
            ok(app);
        }
        sent(app, "Alarm4", "6:30 128 0");
        assertFalse(app.find("btn_add").isEnabled());
        // edit the first to the morning, then switch it off
        app.click("btn_edit1");
        app.click("time_up");
        app.click("button_ok");
        sent(app, "Alarm0", "7:30 192 10");
        app.click("alarm_enabled1");
        sent(app, "Alarm0", "7:30 64 10");
        // delete the last: the dialog's right button confirms
        app.click("btn_delete5");
        app.click("button_cancel");
        sent(app, "Alarm4", "0:0 0 0");
        assertTrue(app.find("btn_add").isEnabled());
    }

    @Test
    public void bandSettingsAreSentAndTheBandCanBeInitialized() {
        AppDriver app = moreWithBand();
        app.click("btn_band_setting");
        app.click("off_time_ten");
        sent(app, "DisplayDur", "10");
        app.click("time_format_24");
        sent(app, "TimeSystem", "1");
        app.click("on_display_watch");
        sent(app, "InitalScreen", "1");
        boolean hr = ((android.widget.CheckBox) app.find("check_heartrate")).isChecked();
        app.click("check_heartrate");
        sent(app, "HROn", hr ? "0" : "1");
        boolean gesture = ((android.widget.CheckBox) app.find("check_gesture")).isChecked();
        app.click("check_gesture");
        sent(app, "GestDisplayOn", gesture ? "0" : "1");
        // initialize: the slide dragged to its end
        app.slide("slide_initialize", 100);
        // the band check passes, the band clears its profile and drops the link, and the data
        // delete completes: OK sends the app back to its start
        app.waitUntil(() -> app.shows("button_ok"));
        assertEquals(ctx.getString(com.lge.fitness.R.string.more_band_initialize_data_delete_complete),
                app.text("data_comfirm"));
        assertTrue(ShadowUHealthJNI.alerts.stream().anyMatch(a -> a[0] == 7 && a[1] == 3));
        int n = app.started.size();
        ok(app);
        assertEquals(app.started.toString(), java.util.Arrays.asList("com.lge.fitness.login.DummyActivity",
                "com.lge.fitness.login.LoginActivity"), app.started.subList(n, n + 2));
        // the remembered account signs in again (and the start's state is left settled for the next test)
        assertTrue(app.describe(), app.waitFor("MainMenuActivity"));
    }

    @Test
    public void bandLanguageIsSet() {
        AppDriver app = moreWithBand();
        app.click("btn_language");
        app.click("band_display_language_german");
        assertEquals("de", UserSharedPref.getStringValue(ctx, 2));
        sent(app, "Lang", "DE");
        // shown again, the section marks the saved language
        app.tab("Home");
        app.tab("More");
        app.click("btn_language");
        assertTrue(((android.widget.Checkable) app.find("band_display_language_german")).isChecked());
    }

    @Test
    public void anInitializeTheBandDoesNotAnswerEndsInTheError() {
        AppDriver app = moreWithBand();
        app.click("btn_band_setting");
        ShadowUHealthJNI.away = true;
        app.slide("slide_initialize", 100);
        app.waitUntil(() -> app.shows("button_ok"));
        assertEquals(ctx.getString(com.lge.fitness.R.string.more_band_initialize_err_popup_body), app.text("message"));
        ok(app);
        assertEquals("MainMenuActivity", app.top().getClass().getSimpleName());
    }

    @Test
    public void theMainMenusSyncOffersNewerFirmwareWhichIsDownloadedAndSentToTheBand() {
        byte[] image = com.lge.fitness.stubs.FirmwareServer.image("1.10.c3.4");
        // the newest by number, not as text
        servers.firmware.addFirmware("1.10.c3.4", image);
        servers.firmware.addFirmware("1.9.c3.4", new byte[16]);
        ShadowUHealthJNI.needsFirmware = true;
        AppDriver app = moreWithBand();
        app.waitUntil(() -> app.dialog() != null && app.dialog().findViewById(com.lge.fitness.R.id.dialog_text) != null);
        assertTrue(app.text("dialog_text").contains("v.01.10.03.04"));
        app.click("button_ok");
        app.waitUntil(() -> ShadowUHealthJNI.pages.size() >= 2);
        assertTrue(java.util.Arrays.equals(java.util.Arrays.copyOfRange(image, 512, 1024), ShadowUHealthJNI.pages.get(1)));
        // the band restarts on its new firmware and the driver syncs it again 20 s later
        app.waitMs(25000);
        assertEquals(ctx.getString(com.lge.fitness.R.string.update_success), app.text("update_txt"));
    }

    @Test
    public void aBandThatDoesNotComeBackAfterItsUpdateFailsItAndCloseStopsTheSync() {
        servers.firmware.addFirmware("1.10.c3.4", com.lge.fitness.stubs.FirmwareServer.image("1.10.c3.4"));
        ShadowUHealthJNI.needsFirmware = true;
        AppDriver app = moreWithBand();
        app.waitUntil(() -> app.dialog() != null && app.dialog().findViewById(com.lge.fitness.R.id.dialog_text) != null);
        app.click("button_ok");
        app.waitUntil(() -> ShadowUHealthJNI.pages.size() >= 2);
        ShadowUHealthJNI.away = true;
        // the update waits three minutes for the band
        app.waitMs(181000);
        assertTrue(app.find("layout_doing_fail").isShown());
        int stops = ShadowUHealthJNI.syncStops;
        app.click("ok_btn");
        app.waitUntil(() -> ShadowUHealthJNI.syncStops > stops && app.dialog() == null);
    }
}
