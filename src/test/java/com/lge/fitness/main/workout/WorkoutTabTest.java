package com.lge.fitness.main.workout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lge.fitness.AppDriver;
import com.lge.fitness.R;
import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.main.MainMenuActivity;
import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.fitness.stubs.StandIns;
import com.lge.uhealth.jni.ShadowUHealthJNI;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Workout tab, reached from the start as a user reaches it, with the stand-in band. */
@RunWith(RobolectricTestRunner.class)
public class WorkoutTabTest {

    private static final String ID = "ann@example.com";
    private static final String PW = "secret1234";

    private StandIns servers;
    private final Context ctx = AppDriver.context();

    @Before
    public void setUp() throws Exception {
        ShadowUHealthJNI.reset();
        servers = new StandIns();
        servers.fitness.setCountries("US");
        servers.accounts.addAccount(ID, PW, "US");
        servers.fitness.addUser(ID, 7, new JSONObject().put("gender", 1).put("birthdate", "19850412").put("unit", 1)
                .put("height", "168").put("weight", "61").put("dailyGoalCalory", 450));
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    private static void waitUntil(AppDriver app, BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            app.waitMs(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The phone of a user who logged in and registered the band before: the profile, the band and the
     * remembered login are stored, so the start logs in on the stand-ins and the main menu syncs the band.
     */
    private AppDriver workoutTab() {
        ContentValues v = new ContentValues();
        v.put("member_Id", ID);
        v.put("idType", "41");
        v.put("gender", 1);
        v.put("birthdate", "19850412");
        v.put("unit", 1);
        v.put("height", 168);
        v.put("weight", 61);
        ctx.getContentResolver().insert(FitnessDb.PersonalInfo.CONTENT_URI, v);
        v = new ContentValues();
        v.put("dev_name", ShadowUHealthJNI.bandName);
        v.put("dev_type", 65536);
        v.put("dev_address", ShadowUHealthJNI.bandAddress);
        v.put("is_ble", 1);
        v.put("is_register", 1);
        ctx.getContentResolver().insert(FitnessDb.DevInfoTable.CONTENT_URI, v);
        UserSharedPref.setStringValue(ctx, 1, "US");
        UserSharedPref.setStringValue(ctx, 37, ID);
        UserSharedPref.setStringValue(ctx, 38, PW);
        UserSharedPref.setBoolean(ctx, 41, true);
        UserSharedPref.setBoolean(ctx, 34, false);
        // band defaults the login stored: language, vibration window, call and message alerts
        UserSharedPref.setStringValue(ctx, 2, "en");
        UserSharedPref.setStringValue(ctx, 24, "0000");
        UserSharedPref.setStringValue(ctx, 25, "0500");
        UserSharedPref.setInt(ctx, 17, 1);
        UserSharedPref.setInt(ctx, 18, 1);
        AppDriver app = new AppDriver().launch();
        waitUntil(app, () -> app.started.contains("com.lge.fitness.main.MainMenuActivity"));
        app.waitMs(2000);
        System.out.println(app.started);
        System.out.println(app.describe());
        try (Cursor c = ctx.getContentResolver().query(FitnessDb.DevInfoTable.CONTENT_URI, null, null, null, null)) {
            while (c.moveToNext()) {
                System.out.println(android.database.DatabaseUtils.dumpCurrentRowToString(c));
            }
        }
        ((MainMenuActivity) app.top()).setCurrentTabById(4);
        app.settle();
        return app;
    }

    /** Drags the start slider to the value and lets it go. */
    private static void slide(AppDriver app, int progress) {
        SeekBar bar = (SeekBar) app.find("slide");
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        app.settle();
    }

    private static String text(AppDriver app, String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    @Test
    public void explore() {
        AppDriver app = workoutTab();
        slide(app, 60);
        System.out.println(app.describe());
        app.waitMs(4000);
        System.out.println(app.describe());
        System.out.println("status " + UserSharedPref.getInt(ctx, 14));
        ShadowUHealthJNI.live = new int[] { 120, 1500, 1100, 600, 66, 90 };
        app.waitMs(3000);
        System.out.println(app.describe());
        slide(app, 80);
        app.waitMs(1500);
        System.out.println("status " + UserSharedPref.getInt(ctx, 14) + " " + app.describe());
        slide(app, 80);
        app.waitMs(1500);
        System.out.println("status " + UserSharedPref.getInt(ctx, 14) + " " + app.describe());
        slide(app, 10);
        app.waitMs(3000);
        System.out.println("status " + UserSharedPref.getInt(ctx, 14) + " " + app.describe());
    }
}
