package com.lge.fitness.minerva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;

import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.minerva.service.CallbackParcel;
import com.lge.fitness.minerva.service.MinervaService;
import com.lge.fitness.minerva.service.OnRequestCallback;
import com.lge.fitness.minerva.service.RequestParcel;
import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.uhealth.jni.ShadowUHealthJNI;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The device service and the band, driven as the app's screens drive them, with the stand-in band. */
@RunWith(RobolectricTestRunner.class)
public class BandServiceTest {

    /** A screen of the app: MinervaActivity binds the service through MinervaServiceMgr. */
    public static class Screen extends MinervaActivity {
        boolean connected;

        @Override
        public void onServiceConnected() {
            super.onServiceConnected();
            connected = true;
        }

        @Override
        protected void onSyncMsg(boolean bProgress) {
        }

        @Override
        protected void onRetrySync() {
        }

        @Override
        protected void onSyncWrongId() {
        }
    }

    /** Keeps the last answer the service gave. */
    static class Answer implements OnRequestCallback {
        CallbackParcel parcel;

        @Override
        public void onRequestHandled(int appId, int requestId, CallbackParcel callbackParcel) {
            parcel = callbackParcel;
        }
    }

    private Application app;
    private ServiceController<MinervaService> service;

    @Before
    public void setUp() {
        ShadowUHealthJNI.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** Starts the service as Android would when a screen binds it, and opens a screen. */
    private Screen bind() {
        service = Robolectric.buildService(MinervaService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MinervaService.class), service.get().onBind(new Intent()));
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        settle(500);
        return screen;
    }

    private static void settle(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private Answer waitFor(Answer answer, long millis) {
        for (long t = 0; t < millis && answer.parcel == null; t += 100) {
            settle(100);
        }
        assertNotNull("no answer from the service", answer.parcel);
        return answer;
    }

    private void storeBand(int registered) {
        ContentValues v = new ContentValues();
        v.put("dev_name", ShadowUHealthJNI.bandName);
        v.put("dev_type", 65536);
        v.put("dev_address", ShadowUHealthJNI.bandAddress);
        v.put("is_ble", 1);
        v.put("is_register", registered);
        app.getContentResolver().insert(FitnessDb.DevInfoTable.CONTENT_URI, v);
    }

    private int bandColumn(String column) {
        Cursor c = app.getContentResolver().query(FitnessDb.DevInfoTable.CONTENT_URI, new String[] { column },
                "dev_type = ?", new String[] { "65536" }, null);
        try {
            return c.moveToFirst() ? c.getInt(0) : -1;
        } finally {
            c.close();
        }
    }

    @Test
    public void bindingStartsTheServiceReopensTheBandAndShowsTheNotification() {
        storeBand(1);
        Screen screen = bind();
        assertTrue(screen.connected);
        assertTrue(screen.getMinervaService().isConnected());
        NotificationManager nm = (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(1237));
        // the reopened band answers the INIT the framework sends it
        assertEquals(1, ShadowUHealthJNI.initCount);
    }

    @Test
    public void registeringABandPairsItAndStoresIt() {
        Screen screen = bind();
        Answer open = new Answer();
        screen.getMinervaService().requestDevOpen(open, 1118209, "LG Lifeband Touch", ShadowUHealthJNI.bandAddress);
        assertEquals(101, waitFor(open, 3000).parcel.ststusCode);
        Answer init = new Answer();
        screen.getMinervaService().requestDevCommand(init, 3215632);
        assertEquals(101, waitFor(init, 12000).parcel.ststusCode);
        Answer pair = new Answer();
        screen.getMinervaService().requestDevCommand(pair, 3215634);
        assertEquals(101, waitFor(pair, 12000).parcel.ststusCode);
        assertEquals(1, bandColumn("is_register"));
    }

    private int count(android.net.Uri uri, String where) {
        Cursor c = app.getContentResolver().query(uri, null, where, null, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    /** The profile login stores; the band driver sends it to the band. */
    private void storeProfile() {
        ContentValues v = new ContentValues();
        v.put("member_Id", "runner@example.com");
        v.put("gender", 1);
        v.put("birthdate", "19800101");
        v.put("unit", 1);
        v.put("height", 175);
        v.put("weight", 70);
        app.getContentResolver().insert(FitnessDb.PersonalInfo.CONTENT_URI, v);
        // band defaults LoginUtil.registerUser stores: language, vibration window, call and message alerts
        UserSharedPref.setStringValue(app, 2, "en");
        UserSharedPref.setStringValue(app, 24, "0000");
        UserSharedPref.setStringValue(app, 25, "0500");
        UserSharedPref.setInt(app, 17, 1);
        UserSharedPref.setInt(app, 18, 1);
    }

    /** The band is registered and the screen bound, as MainMenuActivity finds it on start. */
    private Screen registeredBand() {
        storeProfile();
        storeBand(1);
        Screen screen = bind();
        settle(500);
        return screen;
    }

    /** Syncs as MainMenuActivity.connectDevice does (4268296 with a sync_type). */
    private Answer sync(Screen screen, int syncType) {
        RequestParcel parcel = new RequestParcel();
        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putInt("sync_type", syncType);
        intent.putExtras(b);
        parcel.intent = intent;
        Answer answer = new Answer();
        screen.getMinervaService().requestDevCommandParcel(answer, 4268296, parcel);
        return waitFor(answer, 12000);
    }

    @Test
    public void syncStoresTheBandsRecordsAndBattery() {
        Screen screen = registeredBand();
        // a life-activity record (pattern 1) and a walking workout record (pattern 2)
        ShadowUHealthJNI.records.add(new int[] { 2014, 3, 12, 9, 0, 0, 1 << 2 | 1, 120, 1500, 1100, 900 });
        ShadowUHealthJNI.records.add(new int[] { 2014, 3, 12, 9, 30, 0, 2 << 2 | 2, 200, 2500, 2000, 1200 });
        ShadowUHealthJNI.workoutReport = true;
        ShadowUHealthJNI.battery = 64;

        assertEquals(101, sync(screen, 1).parcel.ststusCode);
        assertEquals(2, count(FitnessDb.AMData.CONTENT_URI, null));
        assertEquals(1, count(FitnessDb.Workout.CONTENT_URI, null));
        assertEquals(1, bandColumn("is_connect"));
        assertEquals(0, bandColumn("is_sync"));
        // the sync ends with the time put to the band
        assertTrue(ShadowUHealthJNI.puts.size() >= 1);

        // CommonFragment stores the sync time once the sync answered
        screen.getMinervaService().setBandSyncTime();
        assertNotNull(screen.getMinervaService().getBandSyncTime());

        // DeviceAdapter asks for the battery
        Answer battery = new Answer();
        screen.getMinervaService().requestDevCommand(battery, 3219735);
        assertEquals(64, waitFor(battery, 3000).parcel.intent.getIntExtra("battery", -1));
    }

    @Test
    public void syncOfAnUnregisteredBandIsAnsweredAtOnce() {
        Screen screen = bind();
        Answer open = new Answer();
        screen.getMinervaService().requestDevOpen(open, 1118209, "LG Lifeband Touch", ShadowUHealthJNI.bandAddress);
        waitFor(open, 3000);
        assertEquals(101, sync(screen, 1).parcel.ststusCode);
        assertEquals(0, count(FitnessDb.AMData.CONTENT_URI, null));
    }

    @Test
    public void theBandIsDisconnectedAndABandRegisteredToAnotherIdIsAnswered() {
        Screen screen = registeredBand();
        sync(screen, 1);
        // DialogDevConnect's disconnect
        assertEquals(101, command(screen, 3215618).parcel.ststusCode);
        assertEquals(0, bandColumn("is_connect"));

        ShadowUHealthJNI.authResult = 4;
        assertEquals(115, sync(screen, 1).parcel.ststusCode);
        // "no" to the wrong-id question (MainMenuActivity, DialogDevConnect) drops the band
        assertEquals(101, command(screen, 3215664).parcel.ststusCode);
        assertEquals(0, bandColumn("is_sync"));
        // "yes" (MainMenuActivity) answers the band before the initialisation
        assertEquals(115, sync(screen, 1).parcel.ststusCode);
        assertEquals(101, command(screen, 3215665).parcel.ststusCode);
    }

    @Test
    public void profileAndBandSettingsArePushedToTheConnectedBand() {
        Screen screen = registeredBand();
        sync(screen, 1);
        ShadowUHealthJNI.alerts.clear();
        Answer profile = new Answer();
        // MoreUserProfileFragment / MoreBandSettingFragment after a change
        screen.getMinervaService().requestDevCommand(profile, 3215625);
        assertEquals(101, waitFor(profile, 3000).parcel.ststusCode);
        assertEquals(6, ShadowUHealthJNI.alerts.get(0)[0]);
    }

    @Test
    public void anIncomingCallIsAlertedOnTheConnectedBand() {
        Screen screen = registeredBand();
        sync(screen, 1);
        ShadowUHealthJNI.alerts.clear();
        android.telephony.TelephonyManager tm =
                (android.telephony.TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(android.telephony.TelephonyManager.CALL_STATE_RINGING, "0101234567");
        settle(1500);
        assertEquals(3, ShadowUHealthJNI.alerts.get(0)[0]);
    }

    @Test
    public void theBandsMusicKeysReachThePlayer() {
        Screen screen = registeredBand();
        sync(screen, 1);
        // music control alert, key 2: pause
        ShadowUHealthJNI.band.alert(4, 0, new byte[] { 2 });
        settle(300);
        boolean paused = false;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            paused |= MinervaService.SERVICECMD.equals(i.getAction())
                    && MinervaService.CMDPAUSE.equals(i.getStringExtra(MinervaService.CMDNAME));
        }
        assertTrue(paused);
    }

    private Answer command(Screen screen, int reqType) {
        Answer answer = new Answer();
        screen.getMinervaService().requestDevCommand(answer, reqType);
        return waitFor(answer, 3000);
    }

    @Test
    public void aWorkoutOnTheBandRunsPausesResumesAndStopsIntoARow() {
        Screen screen = registeredBand();
        sync(screen, 1);
        // the app is in front with the screen on, so the driver polls the band's live figures
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, Screen.class);
        shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setTasks(java.util.Collections.singletonList(task));
        // WorkoutDataFragment's band commands: start, pause, resume, state, stop
        Answer start = command(screen, 3219715);
        assertEquals(101, start.parcel.ststusCode);
        assertNotNull(start.parcel.intent.getStringExtra("workoutTime"));
        assertEquals(101, command(screen, 3215668).parcel.ststusCode);

        // calories 12345, steps 1500, 2.5 km, 600 s, speed 9.0, pace 6.5
        ShadowUHealthJNI.live = new int[] { 12345, 1500, 250000, 600, 90, 65 };
        shadowOf(app).clearBroadcastIntents();
        settle(4500);
        Intent figures = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("android.intent.action.ACTION_COM_WORKOUT_DATA".equals(i.getAction())) {
                figures = i;
            }
        }
        assertNotNull("no live figures", figures);
        assertEquals(2.5, figures.getDoubleExtra("dist", 0), 1e-9);
        assertEquals(12.345, figures.getDoubleExtra("cal", 0), 1e-9);
        assertEquals(9.0, figures.getDoubleExtra("speed", 0), 1e-9);
        assertEquals(6.5, figures.getDoubleExtra("pace", 0), 1e-9);

        assertEquals("600", command(screen, 3219717).parcel.intent.getStringExtra("workoutTime"));
        assertEquals(3, command(screen, 3219751).parcel.intent.getIntExtra("workoutState", -1));
        assertEquals(101, command(screen, 3219718).parcel.ststusCode);
        assertEquals(4, command(screen, 3219751).parcel.intent.getIntExtra("workoutState", -1));

        // the band hands over the run it recorded when it stops
        ShadowUHealthJNI.records.add(new int[] { 2014, 3, 12, 18, 0, 0, 5 << 2 | 2, 300, 3000, 2500, 900 });
        Answer stop = command(screen, 3219716);
        assertEquals(101, stop.parcel.ststusCode);
        assertTrue(stop.parcel.intent.getStringExtra("workoutId").length() > 0);
        assertEquals(1, count(FitnessDb.Workout.CONTENT_URI, null));
    }

    @Test
    public void theBandsFirmwareIsDownloadedAndSentToTheBand() throws Exception {
        com.lge.fitness.stubs.StandIns servers = new com.lge.fitness.stubs.StandIns();
        try {
            byte[] image = com.lge.fitness.stubs.FirmwareServer.image("1.2.c3.4");
            servers.firmware.addFirmware("1.2.c3.4", image);
            // SplashActivity asks the server for the newest version
            com.lge.fitness.minerva.service.drivers.band.FirmwareVerMgr.getInstance().requestBandVerServer(app);
            for (int i = 0; i < 100 && UserSharedPref.getStringValue(app, 44) == null; i++) {
                settle(50);
            }
            ShadowUHealthJNI.needsFirmware = true;
            Screen screen = registeredBand();
            // the main menu's sync: the band needs the newer firmware
            Answer sync = sync(screen, 0);
            assertEquals(113, sync.parcel.ststusCode);
            assertEquals("01.02.03.04", sync.parcel.intent.getStringExtra("server_version"));

            // the user accepts the update: FirmNotiDialogFragment opens the update dialog
            com.lge.fitness.main.more.noti.FirmUpdateDialogFragment dialog =
                    new com.lge.fitness.main.more.noti.FirmUpdateDialogFragment(
                            com.lge.fitness.minerva.service.drivers.band.FirmwareVerMgr.getInstance().getServerUrl());
            dialog.show(screen.getFragmentManager(), "download_fw_dialog");
            for (int i = 0; i < 100 && ShadowUHealthJNI.pages.size() < 2; i++) {
                settle(100);
            }
            assertEquals(2, ShadowUHealthJNI.pages.size());
            assertTrue(java.util.Arrays.equals(java.util.Arrays.copyOfRange(image, 512, 1024),
                    ShadowUHealthJNI.pages.get(1)));
            // the band restarts on its new firmware and the driver syncs it again 20 s later
            settle(25000);
            assertEquals(1, bandColumn("is_connect"));
            android.widget.TextView update = (android.widget.TextView) dialog.getDialog()
                    .findViewById(com.lge.fitness.R.id.update_txt);
            assertEquals(app.getString(com.lge.fitness.R.string.update_success), update.getText().toString());
        } finally {
            servers.stop();
        }
    }
}
