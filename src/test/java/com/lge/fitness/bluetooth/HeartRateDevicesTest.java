package com.lge.fitness.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.database.Cursor;

import com.lantelix.android.healthset.sdk.HealthsetInterface;
import com.lge.fitness.AppDriver;
import com.lge.fitness.FirstLogin;
import com.lge.fitness.R;
import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.minerva.MinervaAlertDialog;
import com.lge.fitness.stubs.Earphone;
import com.lge.fitness.stubs.PolarStrap;
import com.lge.fitness.stubs.ShadowNamedBluetoothDevice;
import com.lge.fitness.stubs.StandIns;
import com.lge.uhealth.jni.ShadowUHealthJNI;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zephyr.android.HxMBT.BTClient;

/** The devices connected from the More tab's connecting section: the heart rate earphone, Polar, Zephyr and the band. */
@RunWith(RobolectricTestRunner.class)
public class HeartRateDevicesTest {

    private static final String ID = "ann@example.com";
    private static final String PW = "secret1234";

    private StandIns servers;
    private final Context ctx = AppDriver.context();

    @Before
    public void setUp() throws Exception {
        servers = new StandIns();
        servers.accounts.addAccount(ID, PW, "US");
        // The fitness server already has this user, so the first login goes to the main menu
        // instead of registration.
        servers.fitness.addUser(ID, 7, new JSONObject().put("gender", 1).put("birthdate", "19850412").put("unit", 0)
                .put("height", "168").put("weight", "61").put("dailyGoalCalory", 450));
        ShadowUHealthJNI.reset();
        Earphone.install();
        HealthsetInterface.getInstance(ctx).shutdown();
        BTClient.reset();
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /**
     * Logs in for the first time (registering the band, if given, from the device registration), and
     * the Home tab's add button opens the More tab's connecting section.
     */
    private AppDriver toConnecting(String device) {
        AppDriver app = FirstLogin.toMainMenu(servers, ID, PW, device);
        app.click("help_home_band");
        app.click("btn_connect_add");
        assertTrue(app.shows("connecting_body"));
        return app;
    }

    private int row(int devType, String column) {
        try (Cursor c = ctx.getContentResolver().query(FitnessDb.DevInfoTable.CONTENT_URI, null,
                "dev_type=" + devType, null, null)) {
            // Returns -1 when no row of that type exists yet, so a wait for 0 or 1 keeps waiting
            // until the app writes the row.
            return c.moveToFirst() ? c.getInt(c.getColumnIndex(column)) : -1;
        }
    }

    /** With the band, the Workout tab's heart rate monitor shows the strap's heart rate during a workout. */
    private void heartRateInAWorkout(AppDriver app, Runnable beat, String bpm) {
        app.tab("Workout");
        app.click("hr_monitor");
        // The wait holds until the monitor body shows and the right button reads pause, so the
        // workout is running before any beat is sent.
        app.slide("slide", 60);
        app.waitUntil(() -> app.shows("hrm_monitor_body") && ctx.getString(R.string.workout_pause).equals(app.text("right_text")));
        beat.run();
        app.waitUntil(() -> bpm.equals(app.text("bpm_value")));
    }

    @Test
    public void earphoneIsRegisteredFromItsPanelShowsItsBatteryAndIsDisconnected() {
        AppDriver app = toConnecting(null);
        // Before pairing, the earphone's state reads no pairing.
        assertEquals(ctx.getString(R.string.no_pairing), app.text("connect_earphone_state"));
        // paired in the phone's settings before its panel opens: the panel finds it at once
        FirstLogin.step(app, "earphone:pair");
        app.click("connect_earphone");
        app.click("button_pairing");
        assertEquals(Earphone.NAME, app.text("device_name"));
        app.click("reg_device_close");
        // Waits for the connected text and for any Minerva alert to close before the table row is
        // checked.
        app.waitUntil(() -> ctx.getString(R.string.connected).equals(app.text("text_connect"))
                && !(app.dialog() instanceof MinervaAlertDialog));
        assertEquals(1, row(131072, "is_register"));
        app.click("img_header_close");
        // its battery on the Home tab's status
        FirstLogin.step(app, "earphone:BATTERY_VOLTAGE=87");
        app.tab("Home");
        app.click("device_ear");
        // A reported battery voltage of 87 must show as the icon_battery_05 drawable.
        app.waitUntil(() -> app.shows("battery")
                && shadowOf(app.find("battery").getBackground()).getCreatedFromResId() == R.drawable.icon_battery_05);
        app.click("button_cancel");

        app.click("btn_connect_add");
        app.click("connect_earphone");
        app.click("button_disconnect");
        // The earphone is unpaired between the two confirmations of the disconnect.
        Earphone.unpair();
        app.click("btn_disconnect_before_ok");
        // The row stays registered; only its connection flag drops to 0.
        app.waitUntil(() -> row(131072, "is_connect") == 0);
        app.click("btn_disconnect_after_ok");
        assertEquals(ctx.getString(R.string.not_connected), app.text("text_connect"));
    }

    /** The user connects the Zephyr monitor, paired in the phone's settings, from its panel. */
    private AppDriver connectZephyr(String device) {
        AppDriver app = toConnecting(device);
        FirstLogin.step(app, "zephyr:on");
        app.click("connect_zephyr");
        app.click("button_pairing");
        app.waitUntil(() -> ctx.getString(R.string.connected).equals(app.text("text_connect"))
                && !(app.dialog() instanceof MinervaAlertDialog));
        assertEquals(1, row(262144, "is_register"));
        return app;
    }

    @Test
    public void zephyrConnectsFromItsPanelAndItsHeartRateReachesABandWorkout() {
        AppDriver app = connectZephyr("band");
        app.click("img_header_close");
        heartRateInAWorkout(app, () -> FirstLogin.step(app, "zephyr:hr=97"), "97");
    }

    /** The user connects the Polar strap from its panel: the LE search finds it, then the app connects. */
    private AppDriver connectPolar(final PolarStrap strap, String device) {
        final AppDriver app = toConnecting(device);
        app.click("connect_polar");
        app.click("button_pairing");
        app.waitUntil(() -> {
            // Advertised on every poll of the wait, so the strap is seen whenever the app's LE
            // search starts; the wait ends once the row is connected and the strap is sending
            // notifications.
            strap.advertise();
            return row(196608, "is_connect") == 1 && strap.notifying() && !(app.dialog() instanceof MinervaAlertDialog);
        });
        assertEquals(ctx.getString(R.string.connected), app.text("text_connect"));
        assertEquals(1, row(196608, "is_register"));
        return app;
    }

    @Test
    public void polarConnectsFromItsPanelItsBatteryShowsOnTheHomeTabAndItsHeartRateReachesABandWorkout() {
        // The 64 is what the Home tab's status note must contain for this strap.
        PolarStrap strap = new PolarStrap("A0:9E:1A:11:22:33", 64);
        AppDriver app = connectPolar(strap, "band");
        app.click("img_header_close");
        app.tab("Home");
        // the strap and the band shown connected (a status note closes when a connection changes)
        app.waitUntil(() -> app.find("device_hrm").isSelected() && app.find("device_band").isSelected());
        app.click("device_hrm");
        app.waitUntil(() -> app.text("message").contains("64"));
        app.click("button_cancel");
        heartRateInAWorkout(app, () -> strap.heartRate(88), "88");
    }

    @Test
    public void zephyrPairedAgainWithAnotherMonitorKeepsTheNewAddressInItsOwnRow() {
        AppDriver app = connectZephyr(null);
        // the user pairs another monitor in the phone's settings and adds it from the panel
        String other = "00:07:80:DD:EE:FF";
        ShadowNamedBluetoothDevice.name(other, "HXM012345");
        // The bonded set now holds only the new monitor, and the Zephyr client also knows its
        // address.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(
                Collections.singleton(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(other)));
        BTClient.addDevice(other);
        app.click("button_add_new");
        // The type's row must end up with the new address, so adding a new monitor rewrites that
        // row's address.
        app.waitUntil(() -> other.equals(address(262144)));
    }

    @Test
    public void bandIsPairedAndDisconnectedFromItsPanel() {
        AppDriver app = toConnecting(null);
        app.click("connect_band");
        assertEquals(ctx.getString(R.string.no_pairing), app.text("text_connect"));
        app.click("button_pairing");
        // The band is turned on only after the search has started from the panel.
        FirstLogin.step(app, "band:on");
        // the only band in range is picked after five seconds, then opened, initialised, paired and synced
        app.waitUntil(() -> row(65536, "is_connect") == 1 && !(app.dialog() instanceof MinervaAlertDialog)
                && ctx.getString(R.string.connected).equals(app.text("text_connect")));
        assertEquals(1, row(65536, "is_register"));

        app.click("button_disconnect");
        app.waitUntil(() -> row(65536, "is_connect") == 0);
        assertEquals(ctx.getString(R.string.not_connected), app.text("text_connect"));
    }

    @Test
    public void polarAndZephyrAreDisconnectedFromTheirPanels() {
        AppDriver app = connectPolar(new PolarStrap("A0:9E:1A:11:22:33", 64), null);
        app.click("button_disconnect");
        app.waitUntil(() -> row(196608, "is_connect") == 0
                && ctx.getString(R.string.not_connected).equals(app.text("text_connect")));
        app.click("img_header_close");

        FirstLogin.step(app, "zephyr:on");
        app.click("connect_zephyr");
        app.click("button_pairing");
        app.waitUntil(() -> row(262144, "is_connect") == 1 && !(app.dialog() instanceof MinervaAlertDialog));
        app.click("button_disconnect");
        app.waitUntil(() -> row(262144, "is_connect") == 0
                && ctx.getString(R.string.not_connected).equals(app.text("text_connect")));
    }

    private String address(int devType) {
        try (Cursor c = ctx.getContentResolver().query(FitnessDb.DevInfoTable.CONTENT_URI, null,
                "dev_type=" + devType, null, null)) {
            // Returns null when no row of that type exists yet.
            return c.moveToFirst() ? c.getString(c.getColumnIndex("dev_address")) : null;
        }
    }
}
