package com.lge.fitness.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.bluetooth.BluetoothAdapter;
import android.content.IntentFilter;
import android.database.Cursor;

import com.lantelix.android.healthset.sdk.HealthsetInterface;
import com.lantelix.android.healthset.sdk.HealthsetInterface.HealthsetReadableParam;
import com.lge.fitness.AppDriver;
import com.lge.fitness.R;
import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.main.MainMenuActivity;
import com.lge.fitness.minerva.MinervaActivity;
import com.lge.fitness.minerva.MinervaAlertDialog;
import com.lge.fitness.minerva.service.CallbackParcel;
import com.lge.fitness.minerva.service.OnRequestCallback;
import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.fitness.stubs.Earphone;
import com.lge.fitness.stubs.PolarStrap;
import com.lge.fitness.stubs.ShadowNamedBluetoothDevice;
import com.lge.fitness.stubs.StandIns;
import com.lge.uhealth.jni.ShadowUHealthJNI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import zephyr.android.HxMBT.BTClient;

/** The heart rate devices (earphone, Polar, Zephyr), connected from the More tab's connecting section. */
@RunWith(RobolectricTestRunner.class)
public class HeartRateDevicesTest {

    private static final String ID = "ann@example.com";
    private static final String PW = "secret1234";

    private StandIns servers;
    private final Context ctx = AppDriver.context();
    private final List<Intent> heartRates = new ArrayList<>();

    /** Keeps the last answer the service gave. */
    static class Answer implements OnRequestCallback {
        volatile CallbackParcel parcel;

        @Override
        public void onRequestHandled(int appId, int requestId, CallbackParcel callbackParcel) {
            parcel = callbackParcel;
        }
    }

    @Before
    public void setUp() throws Exception {
        servers = new StandIns();
        servers.accounts.addAccount(ID, PW, "US");
        servers.fitness.addUser(ID, 7, new JSONObject().put("gender", 1).put("birthdate", "19850412").put("unit", 0)
                .put("height", "168").put("weight", "61").put("dailyGoalCalory", 450));
        ShadowUHealthJNI.reset();
        Earphone.install();
        HealthsetInterface.getInstance(ctx).shutdown();
        BTClient.reset();
        ctx.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heartRates.add(intent);
            }
        }, new IntentFilter("android.intent.action.ACTION_COM_HEART_RATE"));
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /** Logs in with the remembered account and opens the More tab at its connecting section. */
    private AppDriver toConnecting() {
        UserSharedPref.setStringValue(ctx, 1, "US");
        UserSharedPref.setStringValue(ctx, 37, ID);
        UserSharedPref.setStringValue(ctx, 38, PW);
        UserSharedPref.setBoolean(ctx, 41, true);
        AppDriver app = new AppDriver().launch();
        app.waitUntil(() -> app.started.contains("com.lge.fitness.main.MainMenuActivity"));
        // the "register a device" screen and the welcome dialog under it are closed
        assertTrue(app.waitFor("RegDeviceDialogActivity"));
        app.click("close_btn");
        assertTrue(app.waitFor("MainMenuActivity"));
        if (app.dialog() != null) {
            app.back();
        }
        // as the Home tab's device row and the Workout tab's "connect device" do
        ((MainMenuActivity) app.top()).tabToMore(4);
        app.waitMs(200);
        return app;
    }

    private int row(int devType, String column) {
        try (Cursor c = ctx.getContentResolver().query(FitnessDb.DevInfoTable.CONTENT_URI, null,
                "dev_type=" + devType, null, null)) {
            return c.moveToFirst() ? c.getInt(c.getColumnIndex(column)) : -1;
        }
    }

    /** The user registers the earphone from its panel: pairs it in the system settings, then OK. */
    private AppDriver connectEarphone() {
        AppDriver app = toConnecting();
        assertEquals(ctx.getString(R.string.no_pairing), app.text("connect_earphone_state"));
        app.click("connect_earphone");
        app.click("button_pairing");
        Earphone.pair();
        app.click("reg_device_searchBtn");
        assertEquals(Earphone.NAME, app.text("device_name"));
        app.click("reg_device_close");
        app.waitUntil(() -> row(131072, "is_connect") == 1 && !(app.dialog() instanceof MinervaAlertDialog));
        return app;
    }

    private CallbackParcel request(AppDriver app, int reqType) {
        Answer answer = new Answer();
        ((MinervaActivity) app.top()).getMinervaService().requestDevCommand(answer, reqType);
        app.waitUntil(() -> answer.parcel != null);
        return answer.parcel;
    }

    @Test
    public void earphoneIsRegisteredConnectedAndDisconnectedFromItsPanel() {
        AppDriver app = connectEarphone();
        assertEquals(1, row(131072, "is_register"));
        assertEquals(ctx.getString(R.string.connected), app.text("text_connect"));

        app.click("button_disconnect");
        Earphone.unpair();
        app.click("btn_disconnect_before_ok");
        app.waitUntil(() -> row(131072, "is_connect") == 0);
        app.click("btn_disconnect_after_ok");
        assertEquals(ctx.getString(R.string.not_connected), app.text("text_connect"));
    }

    @Test
    public void earphoneHeartRateBatteryAndVoiceReachTheApp() {
        AppDriver app = connectEarphone();
        Earphone.values.put(HealthsetReadableParam.BPM, 131);
        Earphone.values.put(HealthsetReadableParam.BATTERY_VOLTAGE, 87);
        // the heart rate measure (HRMController) starts the earphone's heart rate reading
        assertTrue(request(app, 3285521).success);
        app.waitUntil(() -> !heartRates.isEmpty());
        assertEquals(131, heartRates.get(heartRates.size() - 1).getIntExtra("avgbpm", 0));
        assertEquals(87, request(app, 3285528).intent.getIntExtra("battery", 0));

        ((MinervaActivity) app.top()).getMinervaService().speak("ten minutes", 1);
        assertEquals("ten minutes", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    /** The Zephyr monitor at this address is the one paired in the phone's settings. */
    private static void pairZephyr(String address) {
        ShadowNamedBluetoothDevice.name(address, "HXM012345");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(
                Collections.singleton(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)));
        BTClient.addDevice(address);
    }

    @Test
    public void zephyrConnectsFromItsPanelAndItsHeartRateAndBatteryReachTheApp() {
        String address = "00:07:80:AA:BB:CC";
        pairZephyr(address);
        AppDriver app = toConnecting();
        app.click("connect_zephyr");
        app.click("button_pairing");
        app.waitUntil(() -> row(262144, "is_connect") == 1 && !(app.dialog() instanceof MinervaAlertDialog));
        assertEquals(ctx.getString(R.string.connected), app.text("text_connect"));
        assertEquals(1, row(262144, "is_register"));

        byte[] payload = new byte[20];
        payload[9] = 97;
        assertTrue(BTClient.sendPacket(address, 0x26, payload));
        app.waitUntil(() -> !heartRates.isEmpty());
        assertEquals(97, heartRates.get(0).getIntExtra("avgbpm", 0));
        // the Home tab's monitor status asks the battery: answered, not left to time out
        assertEquals(101, request(app, 3417096).ststusCode);
    }

    /** The user connects the Polar strap from its panel: the LE search finds it, then the app connects. */
    private AppDriver connectPolar(final PolarStrap strap) {
        final AppDriver app = toConnecting();
        app.click("connect_polar");
        app.click("button_pairing");
        app.waitUntil(() -> {
            strap.advertise();
            return row(196608, "is_connect") == 1 && strap.notifying() && !(app.dialog() instanceof MinervaAlertDialog);
        });
        return app;
    }

    @Test
    public void polarConnectsFromItsPanelAndItsHeartRateReachesTheApp() {
        PolarStrap strap = new PolarStrap("A0:9E:1A:11:22:33", 64);
        AppDriver app = connectPolar(strap);
        assertEquals(ctx.getString(R.string.connected), app.text("text_connect"));
        assertEquals(1, row(196608, "is_register"));

        strap.heartRate(88);
        app.waitUntil(() -> !heartRates.isEmpty());
        assertEquals(88, heartRates.get(0).getIntExtra("avgbpm", 0));
    }

    @Test
    public void polarBatteryIsShownOnTheHomeTab() {
        AppDriver app = connectPolar(new PolarStrap("A0:9E:1A:11:22:33", 64));
        app.back();
        ((MainMenuActivity) app.top()).setCurrentTabById(1);
        app.waitMs(200);
        app.click("device_hrm");
        app.waitUntil(() -> app.text("message").contains("64"));
    }

    @Test
    public void polarWithoutBatteryServiceAnswersTheBatteryRequestAtOnce() {
        AppDriver app = connectPolar(new PolarStrap("A0:9E:1A:11:22:33", -1));
        assertEquals(102, request(app, 3351303).ststusCode);
    }

    @Test
    public void zephyrPairedAgainWithAnotherMonitorKeepsTheNewAddressInItsOwnRow() {
        pairZephyr("00:07:80:AA:BB:CC");
        AppDriver app = toConnecting();
        app.click("connect_zephyr");
        app.click("button_pairing");
        app.waitUntil(() -> row(262144, "is_connect") == 1 && !(app.dialog() instanceof MinervaAlertDialog));
        // the user pairs another monitor in the phone's settings and adds it from the panel
        pairZephyr("00:07:80:DD:EE:FF");
        app.click("button_add_new");
        app.waitUntil(() -> "00:07:80:DD:EE:FF".equals(address(262144)));
    }

    @Test
    public void bandIsPairedAndDisconnectedFromItsPanel() {
        AppDriver app = toConnecting();
        app.click("connect_band");
        assertEquals(ctx.getString(R.string.no_pairing), app.text("text_connect"));
        app.click("button_pairing");
        ShadowUHealthJNI.advertise();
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
        AppDriver app = connectPolar(new PolarStrap("A0:9E:1A:11:22:33", 64));
        app.click("button_disconnect");
        app.waitUntil(() -> row(196608, "is_connect") == 0
                && ctx.getString(R.string.not_connected).equals(app.text("text_connect")));
        app.click("img_header_close");

        pairZephyr("00:07:80:AA:BB:CC");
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
            return c.moveToFirst() ? c.getString(c.getColumnIndex("dev_address")) : null;
        }
    }
}
