package com.lge.fitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;

import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.main.MainMenuTest;
import com.lge.fitness.minerva.service.MinervaService;
import com.lge.fitness.stubs.StandIns;
import com.lge.uhealth.jni.ShadowUHealthJNI;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The band registered at the first login, from the app's screens: the next launch reopens and
 * syncs it, and the phone's calls and messages and the band's music keys pass between them.
 */
@RunWith(RobolectricTestRunner.class)
public class BandScreensTest {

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

    /**
     * Every test starts here: the main menu after a first login that registered the band, then a
     * tap on help_home_band.
     */
    private AppDriver mainMenuWithBand() {
        AppDriver app = FirstLogin.toMainMenu(servers, ID, PW, "band");
        app.click("help_home_band");
        return app;
    }

    /**
     * Reads the given column of the first device row with dev_type 65536, or returns -1 when there
     * is no such row; the cursor closes with the try block.
     */
    private int bandRow(String column) {
        try (Cursor c = ctx.getContentResolver().query(FitnessDb.DevInfoTable.CONTENT_URI, new String[] { column },
                "dev_type = 65536", null, null)) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    @Test
    public void theNextLaunchReopensTheRegisteredBandAndTheMainMenuSyncsIt() {
        AppDriver app = mainMenuWithBand();
        // Taken after the first login's own init, so the assert below counts exactly the
        // relaunch's one.
        int inits = ShadowUHealthJNI.initCount;
        // Queued before the relaunch so the sync after it has a record to bring in.
        ShadowUHealthJNI.records.add(MainMenuTest.record(1 << 2 | 1, 120000, 1500));
        app.relaunch(false);
        // the service reopened the band once, shows that it runs, and the main menu's sync brought the record in
        app.waitUntil(() -> "1500".equals(app.text("total_step").replace(".0", "")));
        assertEquals(inits + 1, ShadowUHealthJNI.initCount);
        assertEquals(1, bandRow("is_connect"));
        assertNotNull(shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1237));
    }

    @Test
    public void aCallLeftUnansweredAndMessagesAreAlertedOnTheBand() {
        AppDriver app = mainMenuWithBand();
        // the band shown connected on Home (a call while it isn't is not alerted)
        app.waitUntil(() -> app.find("device_band").isSelected());
        app.phone.ring("0101234567");
        // Each wait checks the band's sent list for the message of that event, in the order ring,
        // missed, SMS, MMS.
        app.waitUntil(() -> ShadowUHealthJNI.sent.contains("a call from 0101234567 (ringing)"));
        // the phone logs it missed: the band is told so, not that it was rejected
        app.phone.endUnanswered();
        app.waitUntil(() -> ShadowUHealthJNI.sent.contains("a call from 0101234567 (missed)"));
        app.phone.sms("0101234567", "Hello");
        app.waitUntil(() -> ShadowUHealthJNI.sent.contains("a message from 0101234567"));
        // an MMS: its WAP push, then the sender read from the phone's MMS inbox
        app.phone.mms("0109876543");
        app.waitUntil(() -> ShadowUHealthJNI.sent.contains("a message from 0109876543"));
    }

    @Test
    public void theBandsMusicKeysReachThePlayer() {
        AppDriver app = mainMenuWithBand();
        // Cleared so the check below sees only the broadcasts that follow the alert.
        shadowOf((android.app.Application) ctx).clearBroadcastIntents();
        // the band's music control alert, key 2: pause
        ShadowUHealthJNI.band.alert(4, 0, new byte[] { 2 });
        // Passes once any broadcast carries SERVICECMD as its action and CMDPAUSE as its CMDNAME
        // extra.
        app.waitUntil(() -> shadowOf((android.app.Application) ctx).getBroadcastIntents().stream().anyMatch(
                i -> MinervaService.SERVICECMD.equals(i.getAction()) && MinervaService.CMDPAUSE.equals(i.getStringExtra(MinervaService.CMDNAME))));
    }
}
