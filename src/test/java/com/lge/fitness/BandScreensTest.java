package com.lge.fitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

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

/** The band from the app's screens: finding and registering it, and the service reopening it at start. */
@RunWith(RobolectricTestRunner.class)
public class BandScreensTest {

    private static final String ID = "ann@example.com";
    private static final String PW = "secret1234";

    private StandIns servers;

    @Before
    public void setUp() throws Exception {
        ShadowUHealthJNI.reset();
        servers = new StandIns();
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    private static String bandRow(String column) {
        Cursor c = AppDriver.context().getContentResolver().query(FitnessDb.DevInfoTable.CONTENT_URI,
                new String[] { column }, "dev_type = ?", new String[] { "65536" }, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    @Test
    public void theScanFindsTheBandInRangeAndRegistersIt() {
        AppDriver app = new AppDriver().launch();
        assertTrue(app.waitFor("MainActivity"));
        app.click("registerBtn");
        assertTrue(app.waitFor("RegDeviceActivity"));
        app.click("reg_device_searchBtn");
        assertEquals("BleSdkGoogleListActivity", app.top().getClass().getSimpleName());
        assertEquals(65536, app.top().getIntent().getIntExtra("DeviceType", 0));
        ShadowUHealthJNI.advertise();
        // the only band in range is picked after five seconds, then opened, initialised and paired
        app.waitMs(8000);
        assertEquals("RegDeviceActivity", app.top().getClass().getSimpleName());
        assertEquals(ShadowUHealthJNI.bandName, app.text("device_name"));
        assertEquals(ShadowUHealthJNI.bandAddress, bandRow("dev_address"));
        assertEquals("1", bandRow("is_register"));
    }

    @Test
    public void theNextLaunchReopensTheRegisteredBandAndTheMainMenuSyncsIt() throws Exception {
        servers.fitness.setCountries("US");
        servers.accounts.addAccount(ID, PW, "US");
        servers.fitness.addUser(ID, 7, new JSONObject().put("gender", 1).put("birthdate", "19850412").put("unit", 0)
                .put("height", "168").put("weight", "61").put("dailyGoalCalory", 450));
        // the user and the band an earlier run stored
        AppDriver.loggedInBefore(ID, PW, 0, ShadowUHealthJNI.bandName, 65536, ShadowUHealthJNI.bandAddress, true);
        ShadowUHealthJNI.records.add(new int[] { 2014, 3, 12, 9, 0, 0, 1 << 2 | 1, 120, 1500, 1100, 900 });

        // band defaults LoginUtil.registerUser stored: language, vibration window, call and message alerts
        UserSharedPref.setStringValue(AppDriver.context(), 2, "en");
        UserSharedPref.setStringValue(AppDriver.context(), 24, "0000");
        UserSharedPref.setStringValue(AppDriver.context(), 25, "0500");
        UserSharedPref.setInt(AppDriver.context(), 17, 1);
        UserSharedPref.setInt(AppDriver.context(), 18, 1);
        AppDriver app = new AppDriver().launch();
        for (int i = 0; i < 200 && !"1".equals(bandRow("is_connect")); i++) {
            app.waitMs(100);
        }
        assertTrue(app.started.contains("com.lge.fitness.main.MainMenuActivity"));
        // the service reopened the band once, and the main menu's sync brought its record in
        assertEquals(1, ShadowUHealthJNI.initCount);
        assertEquals("1", bandRow("is_connect"));
        Cursor c = AppDriver.context().getContentResolver().query(FitnessDb.AMData.CONTENT_URI, null, null, null, null);
        assertEquals(1, c.getCount());
        c.close();
    }
}
