/*
 * Shared helpers that take a fresh app from launch through the country pick, the login, the device
 * registration and the main menu's introduction, so other tests can start from a known screen.
 * toMainMenu builds on toLogin and step. It waits at each screen change so the next click lands on
 * the screen it is meant for.
 */
package com.lge.fitness;

import static org.junit.Assert.assertTrue;

import com.lge.fitness.stubs.StandIns;

/** A user's first login on the phone, as the tests of the main menu begin it. */
public final class FirstLogin {

    /**
     * No instances; there are only static helpers.
     */
    private FirstLogin() {
    }

    /**
     * Launches, taps Login, picks the account's country (the server's only one), logs in, registers
     * the device named ("band" or "earphone", or none if null) from the device registration that
     * follows, closes it and closes the main menu's introduction. The band advertises to the
     * search; the earphone is paired in the phone's settings first (Earphone.install() done).
     */
    public static AppDriver toMainMenu(StandIns servers, String id, String pw, String device) {
        // A single country, matching the 1 passed to toLogin below.
        servers.fitness.setCountries("US");
        AppDriver app = toLogin(1);
        app.logIn(id, pw);
        assertTrue(app.describe(), app.waitFor("RegDeviceDialogActivity"));
        if ("band".equals(device)) {
            app.click("reg_device_searchBtn");
            step(app, "band:on");
        } else if ("earphone".equals(device)) {
            // The earphone is paired before its search starts, unlike the band, which is switched
            // on after the search starts.
            step(app, "earphone:pair");
            app.click("reg_earphoneBtn");
            app.click("reg_device_searchBtn");
        }
        if (device != null) {
            // the band is picked (the only one found, after 5 s) and registered; the earphone found paired
            app.waitUntil(() -> app.top() instanceof com.lge.fitness.login.RegDeviceDialogActivity
                    && app.shows("after_search") && app.dialog() == null);
        }
        app.click("close_btn");
        assertTrue(app.describe(), app.waitFor("MainMenuActivity"));
        app.waitUntil(() -> app.dialog() instanceof com.lge.fitness.dialog.DialogAboutLGFitness);
        app.back();
        if ("earphone".equals(device)) {
            // the main menu connects it
            app.waitUntil(() -> {
                // The wait ends when exactly one row matches both dev_type 131072 and is_connect
                // 1.
                try (android.database.Cursor c = AppDriver.context().getContentResolver().query(
                        com.lge.fitness.db.provider.FitnessDb.DevInfoTable.CONTENT_URI, null, "dev_type = 131072 AND is_connect = 1", null, null)) {
                    return c.getCount() == 1;
                }
            });
        }
        return app;
    }

    /**
     * Launches, taps Login and, once the country list shows that many of the server's countries,
     * picks the first.
     */
    public static AppDriver toLogin(int countries) {
        AppDriver app = new AppDriver().launch();
        app.waitUntil(() -> app.shows("loginBtn"));
        app.click("loginBtn");
        // Waits until the list holds exactly that many entries, so the pick is made on the full
        // list.
        app.waitUntil(() -> ((android.widget.ListView) app.find("country_list")).getCount() == countries);
        app.pickItem("country_list", 0);
        app.click("btn_country_dlg_ok");
        // The country dialog is gone before the caller's next action.
        app.waitUntil(() -> app.dialog() == null);
        return app;
    }

    /** A step of the README's table that reaches no web page or notification. */
    public static void step(AppDriver app, String step) {
        // AppDriver.step's checked exceptions are rethrown as an IllegalStateException, so callers
        // and lambdas need no throws clause.
        try {
            app.step(step);
        } catch (java.io.IOException | android.app.PendingIntent.CanceledException e) {
            throw new IllegalStateException(e);
        }
    }
}
