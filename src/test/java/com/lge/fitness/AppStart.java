package com.lge.fitness;

import com.lge.fitness.sns.Facebook;
import com.lge.fitness.stubs.FirmwareServer;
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
 * The stand-in firmware server offers the firmware version given in -Dfirmware (none if unset),
 * with an image of the band's firmware size that carries that version.
 * -Daccount=ID:PASSWORD[:COUNTRY] gives the account server an account (and the fitness server its
 * user, number 1), -Dfacebook=EMAIL signs that Facebook account in, -Dcountries=US,GB,... is the
 * fitness server's country list (default US,GB,DE,KR).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void run() throws Exception {
        StandIns servers = new StandIns();
        if (System.getProperty("firmware") != null) {
            servers.firmware.addFirmware(System.getProperty("firmware"), FirmwareServer.image(System.getProperty("firmware")));
        }
        servers.fitness.setCountries(System.getProperty("countries", "US,GB,DE,KR").split(","));
        if (System.getProperty("account") != null) {
            String[] a = System.getProperty("account").split(":");
            servers.accounts.addAccount(a[0], a[1], a.length > 2 ? a[2] : "US");
            servers.fitness.addUser(a[0], 1, new JSONObject().put("gender", 0).put("birthdate", "19800101")
                    .put("unit", 0).put("height", "175").put("weight", "70").put("dailyGoalCalory", 300));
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
