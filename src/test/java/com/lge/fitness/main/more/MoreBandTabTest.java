package com.lge.fitness.main.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.widget.SeekBar;

import com.lge.fitness.AppDriver;
import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.main.MainMenuActivity;
import com.lge.fitness.main.MainMenuTest;
import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.fitness.stubs.StandIns;
import com.lge.fitness.widget.NumberPicker;
import com.lge.uhealth.jni.ShadowUHealthJNI;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The More tab's jobs that reach the band: the profile, BMI history, alarms, band settings,
 * initialize and languages, with the stand-in band registered from the registration screen and
 * connected (as MainMenuTest does). ShadowUHealthJNI.settings holds what the band was sent.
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
    public void tearDown() throws Exception {
        // the "sent to the band" toast closes itself from a timer thread 2 s on: let it close here
        Thread.sleep(2100);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        servers.stop();
    }

    /** Logs in (remembered account), registers the stand-in band as MainMenuTest does, and picks the More tab. */
    private AppDriver moreWithBand() {
        UserSharedPref.setStringValue(ctx, 2, "en");
        AppDriver app = MainMenuTest.mainMenuWithBand(ID, PW);
        ((MainMenuActivity) app.top()).setCurrentTabById(5);
        app.settle();
        return app;
    }

    private static void sent(AppDriver app, final String setting, final String value) {
        app.waitUntil(() -> value.equals(ShadowUHealthJNI.settings.get(setting)));
    }

    /** Sent, then waits out the "sent to the band" toast, which holds off the section's next change. */
    private static void sentAndShown(AppDriver app, String setting, String value) {
        sent(app, setting, value);
        app.waitMs(2100);
    }

    private static void pick(AppDriver app, String id, int value) {
        ((NumberPicker) app.find(id)).setCurrent(value);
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
        pick(app, "birthday_year_eng", 1990);
        // a radio in a group: the group hears the tap
        app.find("register_age_woman").performClick();
        app.click("button_ok");
        app.settle();
        assertEquals("2", personal("gender"));
        assertTrue(personal("birthdate").startsWith("1990"));
        sent(app, "Birth", "2 1990 4");
        String bmr = app.text("profile_bmr");
        // height, then weight: BMI follows
        app.click("profile_height");
        pick(app, "profile_dialog_height_numberpicker", 180);
        app.click("button_ok");
        app.settle();
        app.click("profile_weight");
        pick(app, "profile_dialog_weight_numberpicker", 81);
        app.click("button_ok");
        app.settle();
        assertEquals("81", app.text("profile_weight"));
        assertEquals("25.0", app.text("profile_bmi").substring(0, 4));
        assertEquals(180f, Float.parseFloat(personal("height")), 0.01f);
        assertNotEquals(bmr, app.text("profile_bmr"));
        // daily goal
        app.click("profile_daily_goal");
        app.type("set_aim_calories", "600");
        app.click("button_ok");
        app.settle();
        assertEquals("600", app.text("profile_daily_goal"));
        sent(app, "BodyInfo", "180 81 600");
        // unit
        app.find("unit_pound").performClick();
        app.settle();
        assertEquals("2", personal("unit"));
        sent(app, "Unit", "2");
    }

    @Test
    public void bmiHistoryTakesANewEntry() {
        AppDriver app = moreWithBand();
        app.click("btn_bmi");
        app.click("bmi_add");
        pick(app, "physical_height", 170);
        pick(app, "physical_weight", 66);
        app.click("button_ok");
        app.settle();
        assertEquals("66", personal("weight").replace(".0", ""));
        app.waitMs(2100);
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
        pick(app, "start_hour", 7);
        app.click("time_down");
        app.click("repeat_mon");
        app.click("snooze_10");
        app.click("button_ok");
        sent(app, "Alarm0", "19:30 192 10");
        // four more fill the list; a sixth cannot be added
        for (int i = 1; i < 5; i++) {
            app.click("btn_add");
            app.click("button_ok");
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
        sentAndShown(app, "DisplayDur", "10");
        app.click("time_format_24");
        sentAndShown(app, "TimeSystem", "1");
        app.click("on_display_watch");
        sentAndShown(app, "InitalScreen", "1");
        boolean hr = ((android.widget.CheckBox) app.find("check_heartrate")).isChecked();
        app.click("check_heartrate");
        sentAndShown(app, "HROn", hr ? "0" : "1");
        boolean gesture = ((android.widget.CheckBox) app.find("check_gesture")).isChecked();
        app.click("check_gesture");
        sentAndShown(app, "GestDisplayOn", gesture ? "0" : "1");
        // initialize: the slide must be dragged to the end in small steps
        SeekBar slide = (SeekBar) app.find("slide_initialize");
        android.widget.SeekBar.OnSeekBarChangeListener l = shadowOf(slide).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(slide);
        for (int p = 20; p <= 100; p += 20) {
            slide.setProgress(p);
            l.onProgressChanged(slide, p, true);
        }
        app.settle();
        // the band check passes, the band clears its profile and drops the link, and the data
        // delete completes: OK sends the app back to its start
        app.waitUntil(() -> app.shows("button_ok"));
        assertEquals(ctx.getString(com.lge.fitness.R.string.more_band_initialize_data_delete_complete),
                app.text("data_comfirm"));
        assertTrue(ShadowUHealthJNI.settings.isEmpty());
        int n = app.started.size();
        app.click("button_ok");
        app.settle();
        assertEquals(app.started.toString(), java.util.Arrays.asList("com.lge.fitness.login.DummyActivity",
                "com.lge.fitness.login.LoginActivity"), app.started.subList(n, n + 2));
        // the remembered account signs in again (and the start's state is left settled for the next test)
        assertTrue(app.describe(), app.waitFor("MainMenuActivity"));
    }

    @Test
    public void bandAndVoiceLanguagesAreSet() {
        org.robolectric.shadows.ShadowTextToSpeech.addLanguageAvailability(java.util.Locale.KOREAN);
        AppDriver app = moreWithBand();
        app.click("btn_language");
        app.click("band_display_language_german");
        assertEquals("de", UserSharedPref.getStringValue(ctx, 2));
        sentAndShown(app, "Lang", "DE");
        app.click("earphone_voice_language_ko");
        assertEquals("ko", UserSharedPref.getStringValue(ctx, 3));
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
}
