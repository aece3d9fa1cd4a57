package com.lge.fitness;

import com.jalrino.android.sdk.JalriNo;
import com.lge.fitness.sns.Facebook;
import com.lge.fitness.stubs.Earphone;
import com.lge.fitness.stubs.FirmwareServer;
import com.lge.fitness.stubs.StandIns;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches the app under Robolectric with the stand-in servers and devices beside it,
 * plays the steps given in the system property "steps" (separated by ';') and prints the screen
 * after each. Run: mvn -q test -Dtest=AppStart -Dsteps="wait:2000;click:loginBtn"
 * The steps and the options (-Dfirmware, -Daccount, -Dterms, -DappVersion, -Dnotice, -Dapps,
 * -Djalrino, -Dfacebook, -Dtwitter, -Dcountries) are the README's.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void run() throws Exception {
        StandIns servers = new StandIns();
        // Registers one image under the version given by -Dfirmware, built by FirmwareServer.image
        // from that same string.
        if (System.getProperty("firmware") != null) {
            servers.firmware.addFirmware(System.getProperty("firmware"), FirmwareServer.image(System.getProperty("firmware")));
        }
        // Takes comma-separated country codes; without the property the server offers US, GB, DE
        // and KR.
        servers.fitness.setCountries(System.getProperty("countries", "US,GB,DE,KR").split(","));
        if (System.getProperty("account") != null) {
            // -Daccount is id:password[:country[:days]]. The country defaults to US and the days
            // to 0, and at least the id and password parts must be present or a[1] throws.
            String[] a = System.getProperty("account").split(":");
            // Moves the password's set time back by the given days in milliseconds. The ternary's
            // type is long, so the product is computed in long: 200 days gives 200*24*3600*1000 =
            // 17,280,000,000 ms, beyond the int range.
            servers.accounts.addAccount(a[0], a[1], a.length > 2 ? a[2] : "US").passwordSet -=
                    (a.length > 3 ? Long.parseLong(a[3]) : 0) * 24 * 3600 * 1000;
            // what a registration through the app leaves on the server (but the device, registered after login)
            java.text.SimpleDateFormat gmt = new java.text.SimpleDateFormat("yyyyMMddHHmmss", java.util.Locale.US);
            // GMT keeps the stamps in agreement with the timeZone "0" stored beside them.
            gmt.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
            String now = gmt.format(new java.util.Date());
            servers.fitness.addUser(a[0], 1, new JSONObject().put("gender", "0").put("birthdate", "19800101").put("unit", "0")
                    .put("height", "175").put("weight", "70").put("dailyGoalCalory", "300").put("registTime", now).put("timeZone", "0"));
            servers.fitness.addRecord(a[0], "dailygoal", new JSONObject().put("goalCalory", "300").put("goalTime", now).put("timeZone", "0"));
            servers.fitness.addRecord(a[0], "user/bmi", new JSONObject().put("height", "175").put("weight", "70")
                    .put("measurementTime", now).put("timeZone", "0"));
            // Adds one mybest record per type, recordType "01" through "07", each with a zero
            // best.
            for (int type = 1; type <= 7; type++) {
                servers.fitness.addRecord(a[0], "mybest", new JSONObject().put("recordType", "0" + type).put("bestRecord", "0")
                        .put("bestRecordTime", now).put("timeZone", "0"));
            }
        }
        // -Dterms is NAME:VERSION,... The empty default splits to one empty string, which the
        // isEmpty check skips; an entry without ':' throws.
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
        if (System.getProperty("notice") != null) {
            notice(servers, System.getProperty("notice"));
        }
        // Each comma-separated package name is registered with Robolectric's package manager so
        // the app sees it as installed; empty entries are skipped.
        for (String app : System.getProperty("apps", "").split(",")) {
            if (!app.isEmpty()) {
                android.content.pm.PackageInfo installed = new android.content.pm.PackageInfo();
                installed.packageName = app;
                org.robolectric.Shadows.shadowOf(AppDriver.context().getPackageManager()).installPackage(installed);
            }
        }
        // Only the exact value "on" gives the SDK an account.
        if ("on".equals(System.getProperty("jalrino"))) {
            JalriNo.giveAccount("jn-access", "jn-refresh");
        }
        // Stays null when -Dtwitter is not given.
        servers.twitter.account = System.getProperty("twitter");
        // Installed before the launch so the earphone is there when the app starts.
        Earphone.install();
        try {
            AppDriver app = new AppDriver().launch();
            print("launch", app);
            String steps = System.getProperty("steps", "");
            // Blank entries, such as the one an empty property or a trailing ';' leaves, are
            // skipped. The two server-side prefixes are matched on the trimmed step, while other
            // steps reach AppDriver untrimmed.
            for (String step : steps.split(";")) {
                if (step.trim().isEmpty()) {
                    continue;
                }
                if (step.trim().startsWith("confirm:")) {
                    // the user opens the confirmation link of the e-mail the account server sent
                    servers.accounts.account(step.trim().substring(8)).confirmed = true;
                } else if (step.trim().startsWith("notice:")) {
                    // Adds a notice in the middle of the run, with the next sequence number.
                    notice(servers, step.trim().substring(7));
                } else {
                    app.step(step);
                }
                print(step.trim(), app);
            }
        } finally {
            servers.stop();
        }
    }

    /**
     * Shared by every notice, so their noticeSeq values run 1, 2, 3 across -Dnotice and the
     * notice: steps.
     */
    private static int notices;

    /** The fitness server holds a new notice, "TITLE:TEXT". */
    private static void notice(StandIns servers, String notice) throws org.json.JSONException {
        // Splits at the first ':' only, so "Sale:Now: 20% off" gives the title "Sale" and the text
        // "Now: 20% off"; with no ':' at all, n[1] throws.
        String[] n = notice.split(":", 2);
        // The fixed start and end dates keep the notice current whenever the run happens.
        servers.fitness.addNotice(new JSONObject().put("noticeSeq", ++notices).put("noticeType", "1").put("noticeTitle", n[0])
                .put("noticeStartDate", "20140101000000").put("noticeEndDate", "20991231000000").put("noticeMessage", n[1]));
    }

    /** How many of the band's, the speech engine's and the broadcasts' entries were printed. */
    private static int bandSent, spoken, broadcasts;
    /**
     * Holds the speech instance whose spoken list the spoken counter walks.
     */
    private static android.speech.tts.TextToSpeech tts;

    /**
     * Prints the step header, AppDriver's notes, the screen description and all current
     * notifications. It then prints only the band messages, spoken text and broadcasts added since
     * the previous call.
     */
    private static void print(String step, AppDriver app) throws IllegalAccessException {
        System.out.println("== " + step);
        for (String note : app.notes) {
            System.out.println("  (" + note + ")");
        }
        // Cleared so that each note is printed only once.
        app.notes.clear();
        System.out.print(app.describe());
        // the notification shade
        for (android.app.Notification n : org.robolectric.Shadows.shadowOf((android.app.NotificationManager) AppDriver.context()
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            System.out.println("  notification: " + n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE) + " - "
                    + n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
        }
        // what the band was sent, what the app spoke and what it told the music player since the last step
        java.util.List<String> sent = com.lge.uhealth.jni.ShadowUHealthJNI.sent;
        // bandSent carries over between calls, so only new entries print: with 3 already printed
        // and 5 present, entries 3 and 4 print.
        for (; bandSent < sent.size(); bandSent++) {
            System.out.println("  band: " + sent.get(bandSent));
        }
        // A new TextToSpeech instance has its own list, so the counter restarts at 0 for it.
        if (org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance() != tts) {
            tts = org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance();
            spoken = 0;
        }
        // Before any instance exists there is nothing to print.
        java.util.List<String> said = tts == null ? java.util.Collections.<String>emptyList()
                : org.robolectric.Shadows.shadowOf(tts).getSpokenTextList();
        for (; spoken < said.size(); spoken++) {
            System.out.println("  spoken: " + said.get(spoken));
        }
        java.util.List<android.content.Intent> sentIntents = org.robolectric.Shadows.shadowOf(
                (android.app.Application) AppDriver.context()).getBroadcastIntents();
        for (; broadcasts < sentIntents.size(); broadcasts++) {
            android.content.Intent i = sentIntents.get(broadcasts);
            android.view.KeyEvent key = i.getParcelableExtra(android.content.Intent.EXTRA_KEY_EVENT);
            // Only the down event is printed, so a key press, with its up event, shows once.
            if (key != null && key.getAction() == android.view.KeyEvent.ACTION_DOWN) {
                // the media key's name (Robolectric's KeyEvent.keyCodeToString gives its number)
                String name = String.valueOf(key.getKeyCode());
                // Scans KeyEvent's public constants for a KEYCODE_MEDIA_ field with the same
                // value; if none matches, the number stays as the name.
                for (java.lang.reflect.Field f : android.view.KeyEvent.class.getFields()) {
                    if (f.getName().startsWith("KEYCODE_MEDIA_") && f.getInt(null) == key.getKeyCode()) {
                        name = f.getName();
                    }
                }
                System.out.println("  player: " + name);
            } else if (com.lge.fitness.minerva.service.MinervaService.SERVICECMD.equals(i.getAction())) {
                System.out.println("  player: " + i.getStringExtra(com.lge.fitness.minerva.service.MinervaService.CMDNAME));
            }
        }
    }
}
