package com.lge.fitness;

import com.lge.fitness.sns.Facebook;
import com.lge.fitness.stubs.StandIns;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches the app under Robolectric with the stand-in servers beside it, plays the
 * steps given in the system property "steps" (separated by ';') and prints the screen after each.
 * Run: mvn -q test -Dtest=AppStart -Dsteps="wait:2000;click:loginBtn"
 * The stand-in firmware server offers the firmware version given in -Dfirmware (none if unset).
 * -Daccount=ID:PASSWORD[:COUNTRY[:DAYS]] gives the account server an account whose password was set
 * DAYS ago (default 0) (and the fitness server its user, number 1), -Dterms=TYPE:VERSION,... has the
 * account server offer those versions of its terms (an account given agreed version 1),
 * -Dfacebook=EMAIL signs that Facebook account in, -Dcountries=US,GB,... is the fitness server's
 * country list (default US,GB,DE,KR), -DappVersion=V the newest app version it offers (default the
 * app's own).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void run() throws Exception {
        StandIns servers = new StandIns();
        if (System.getProperty("firmware") != null) {
            servers.firmware.addFirmware(System.getProperty("firmware"), new byte[1024]);
        }
        servers.fitness.setCountries(System.getProperty("countries", "US,GB,DE,KR").split(","));
        if (System.getProperty("account") != null) {
            String[] a = System.getProperty("account").split(":");
            servers.accounts.addAccount(a[0], a[1], a.length > 2 ? a[2] : "US").passwordSet -=
                    (a.length > 3 ? Long.parseLong(a[3]) : 0) * 24 * 3600 * 1000;
            servers.fitness.addUser(a[0], 1, new JSONObject().put("gender", 0).put("birthdate", "19800101")
                    .put("unit", 0).put("height", "175").put("weight", "70").put("dailyGoalCalory", 300));
        }
        for (String term : System.getProperty("terms", "").split(",")) {
            if (!term.isEmpty()) {
                servers.accounts.offerTerms(term.split(":")[0], term.split(":")[1]);
            }
        }
        if (System.getProperty("appVersion") != null) {
            servers.fitness.setAppVersion(System.getProperty("appVersion"));
        }
        if (System.getProperty("facebook") != null) {
            String email = System.getProperty("facebook");
            servers.accounts.addFacebookAccount(email, "US");
            Facebook.setAccount("1", email, email, "fb-token");
        }
        try {
            AppDriver app = new AppDriver().launch();
            print("launch", app);
            String steps = System.getProperty("steps", "");
            for (String step : steps.split(";")) {
                if (step.trim().isEmpty()) {
                    continue;
                }
                app.step(step);
                print(step.trim(), app);
            }
        } finally {
            servers.stop();
        }
    }

    private static void print(String step, AppDriver app) {
        System.out.println("== " + step);
        for (String note : app.notes) {
            System.out.println("  (" + note + ")");
        }
        app.notes.clear();
        System.out.print(app.describe());
    }
}
