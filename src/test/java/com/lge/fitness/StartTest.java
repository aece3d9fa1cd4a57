package com.lge.fitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.widget.TextView;

import com.lge.fitness.db.preference.PreferenceUtil;
import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.dialog.CustomDialog;
import com.lge.fitness.login.DummyActivity;
import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.fitness.stubs.FirmwareServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launch, the Main screen's choices, the firmware check and the two providers. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private FirmwareServer firmware;
    private final Context ctx = AppDriver.context();

    @Before
    public void setUp() throws Exception {
        firmware = new FirmwareServer();
        System.setProperty("fitness.fw.check.url", firmware.checkUrl());
    }

    @After
    public void tearDown() {
        firmware.stop();
    }

    private AppDriver launchToMain() {
        AppDriver app = new AppDriver().launch();
        assertEquals("SplashActivity", app.top().getClass().getSimpleName());
        assertTrue(app.waitFor("MainActivity"));
        return app;
    }

    @Test
    public void launchShowsSplashThenMainWithLoginAndRegister() {
        AppDriver app = launchToMain();
        assertEquals("Login", ((TextView) app.find("loginBtn")).getText().toString());
        assertEquals("Register", ((TextView) app.find("registerBtn")).getText().toString());
    }


    @Test
    public void autoLoginOffKeepsMainScreen() {
        UserSharedPref.setBoolean(ctx, 42, true);
        UserSharedPref.setBoolean(ctx, 39, false);
        launchToMain();
    }

    @Test
    public void loginWithoutNetworkShowsAlertAndStays() {
        AppDriver app = launchToMain();
        app.setNetwork(false);
        app.click("loginBtn");
        assertTrue(app.dialog() instanceof CustomDialog);
        assertEquals(ctx.getString(R.string.more_connecting_no_network),
                ((TextView) app.find("login_costom_popup_ContentTextView")).getText().toString());
        assertEquals("MainActivity", app.top().getClass().getSimpleName());
    }


    @Test
    public void firmwareVersionOfferedIsStoredInBandOrder() {
        firmware.addFirmware("1.2.c3.4", new byte[16]);
        AppDriver app = launchToMain();
        for (int i = 0; i < 100 && UserSharedPref.getStringValue(ctx, 44) == null; i++) {
            app.waitMs(50);
        }
        // a.b.cX.d is stored as a.b.d.0X
        assertEquals("1.2.4.03", UserSharedPref.getStringValue(ctx, 44));
        assertTrue(firmware.lastRequest.contains("<MODEL_NM>HL84B</MODEL_NM>"));
    }

    @Test
    public void noFirmwareOfferedLeavesNoVersion() {
        AppDriver app = launchToMain();
        app.waitMs(500);
        assertNull(UserSharedPref.getStringValue(ctx, 44));
    }

    @Test
    public void fitnessProviderInsertsAndQueries() {
        ContentValues v = new ContentValues();
        v.put("date", "20140312000000");
        v.put("dailyGoal", 300);
        Uri row = ctx.getContentResolver().insert(FitnessDb.DailyGoal.CONTENT_URI, v);
        assertNotNull(row);
        try (Cursor c = ctx.getContentResolver().query(FitnessDb.DailyGoal.CONTENT_URI, null,
                "date=?", new String[] { "20140312000000" }, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(300, c.getInt(c.getColumnIndex("dailyGoal")));
        }
    }

    @Test
    public void preferenceProviderKeepsEachTypeUnderItsKey() {
        PreferenceUtil.setIntegerValue(ctx, "n", 7);
        PreferenceUtil.setIntegerValue(ctx, "n", 8);
        PreferenceUtil.setFloatValue(ctx, "f", 1.5f);
        PreferenceUtil.setStringValue(ctx, "s", "x");
        PreferenceUtil.setBooleanValue(ctx, "b", true);
        assertEquals(Integer.valueOf(8), PreferenceUtil.getIntegerValue(ctx, "n"));
        assertEquals(1.5f, PreferenceUtil.getFloatValue(ctx, "f"), 0f);
        assertEquals("x", PreferenceUtil.getStringValue(ctx, "s"));
        assertTrue(PreferenceUtil.getBooleanValue(ctx, "b"));
        PreferenceUtil.remove(ctx, "n");
        assertNull(PreferenceUtil.getIntegerValue(ctx, "n"));
    }

    @Test
    public void userPrefsReadTheirDefaultsWhenUnset() {
        assertEquals(0, UserSharedPref.getInt(ctx, 14));
        assertFalse(UserSharedPref.getBoolean(ctx, 41));
        assertTrue(UserSharedPref.getBooleanDefaultTrue(ctx, 39));
        assertNull(UserSharedPref.getStringValue(ctx, 1));
    }
}
