package com.lge.fitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lge.fitness.dialog.CustomDialog;
import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.fitness.stubs.FirmwareServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launch, the Main screen's choices and the firmware check. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private FirmwareServer firmware;
    private final Context ctx = AppDriver.context();

    @Before
    public void setUp() throws Exception {
        firmware = new FirmwareServer();
        System.setProperty("fitness.fw.check.url", firmware.checkUrl());
    }

    @After
    public void tearDown() {
        firmware.stop();
    }

    private AppDriver launchToMain() {
        AppDriver app = new AppDriver().launch();
        // Read right after launch, before any wait, while the splash screen is still on top.
        assertEquals("SplashActivity", app.top().getClass().getSimpleName());
        assertTrue(app.waitFor("MainActivity"));
        return app;
    }

    @Test
    public void launchShowsSplashThenMainWithLoginAndRegister() {
        AppDriver app = launchToMain();
        assertEquals("Login", app.text("loginBtn"));
        assertEquals("Register", app.text("registerBtn"));
    }

    @Test
    public void loginWithoutNetworkShowsAlertAndStays() {
        AppDriver app = launchToMain();
        // The network is turned off only after Main is showing, so it affects the Login press
        // alone.
        app.setNetwork(false);
        app.click("loginBtn");
        // The alert is already showing when the click returns, and the app stays on Main.
        assertTrue(app.dialog() instanceof CustomDialog);
        assertEquals(ctx.getString(R.string.more_connecting_no_network), app.text("login_costom_popup_ContentTextView"));
        assertEquals("MainActivity", app.top().getClass().getSimpleName());
    }

    @Test
    public void theFirmwareCheckStoresTheVersionOfferedInBandOrderAndNoneWhenNoneIs() {
        // nothing offered: once the server was asked and the app had time to read its answer, no version
        AppDriver app = launchToMain();
        app.waitUntil(() -> firmware.lastRequest != null);
        // The request alone does not prove the answer was handled, so the app gets time to read it
        // before nothing stored is asserted.
        app.waitMs(1000);
        assertNull(UserSharedPref.getStringValue(ctx, 44));
        // Offered only for the relaunch below; the first launch saw no firmware.
        firmware.addFirmware("1.2.c3.4", new byte[16]);
        app.relaunch(false);
        app.waitUntil(() -> UserSharedPref.getStringValue(ctx, 44) != null);
        // a.b.cX.d is stored as a.b.d.0X
        assertEquals("1.2.4.03", UserSharedPref.getStringValue(ctx, 44));
        // The request sent to the server names the band model.
        assertTrue(firmware.lastRequest.contains("<MODEL_NM>HL84B</MODEL_NM>"));
    }
}
