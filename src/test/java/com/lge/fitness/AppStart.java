package com.lge.fitness;

import com.lge.fitness.stubs.FirmwareServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches the app under Robolectric with the stand-in servers beside it, plays the
 * steps given in the system property "steps" (separated by ';') and prints the screen after each.
 * Run: mvn -q test -Dtest=AppStart -Dsteps="wait:2000;click:loginBtn"
 * The stand-in firmware server offers the firmware version given in -Dfirmware (none if unset).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void run() throws Exception {
        FirmwareServer firmware = new FirmwareServer();
        if (System.getProperty("firmware") != null) {
            firmware.addFirmware(System.getProperty("firmware"), new byte[1024]);
        }
        System.setProperty("fitness.fw.check.url", firmware.checkUrl());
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
            firmware.stop();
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
