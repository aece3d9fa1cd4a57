package com.lge.fitness.main;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lge.fitness.AppDriver;
import com.lge.fitness.R;
import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.fitness.stubs.StandIns;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Heart rate tab, reached as a user reaches it: log in with an earphone registered, pick the tab. */
@RunWith(RobolectricTestRunner.class)
public class HeartRateTabTest {

    private static final String ID = "ann@example.com";
    private static final String PW = "secret1234";

    private StandIns servers;
    private final Context ctx = AppDriver.context();

    @Before
    public void setUp() throws Exception {
        servers = new StandIns();
        servers.accounts.addAccount(ID, PW, "US");
        servers.fitness.addUser(ID, 7, new JSONObject().put("gender", 1).put("birthdate", "19850412").put("unit", 0)
                .put("height", "168").put("weight", "61").put("dailyGoalCalory", 450));
        servers.fitness.addRecord(ID, "user/device", new JSONObject().put("fitnessDeviceNo", "1")
                .put("fitnessDeviceTypeCode", "0002"));
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    private AppDriver toHeartRateTab() {
        UserSharedPref.setStringValue(ctx, 1, "US");
        AppDriver app = new AppDriver().launch();
        assertTrue(app.waitFor("MainActivity"));
        app.click("loginBtn");
        app.type("login_input_email_edit", ID);
        app.type("longin_input_pw_edit", PW);
        app.click("longin_next_button");
        for (int i = 0; i < 300 && !app.started.contains(MainMenuActivity.class.getName()); i++) {
            app.waitMs(50);
        }
        // the device list came from the server: the registration screen is closed, then the introduction
        assertTrue(app.waitFor("RegDeviceDialogActivity"));
        app.click("close_btn");
        assertTrue(app.waitFor("MainMenuActivity"));
        app.back();
        app.click("help_home_hrm");
        app.clickText(ctx.getString(R.string.heart_rate));
        app.click("help_heartrate");
        app.waitMs(300);
        return app;
    }

    @Test
    public void explore() {
        AppDriver app = toHeartRateTab();
        android.view.ViewGroup lv = (android.view.ViewGroup) app.find("heartrate_listview");
        System.out.println("LV " + lv.getWidth() + "x" + lv.getHeight() + " " + lv.getChildCount() + " " + lv.getChildAt(0) + " " + (lv.getChildAt(0) == null ? 0 : lv.getChildAt(0).getHeight()) + " " + app.find("realtabcontent").getHeight());
        for (android.view.View p = app.find("realtabcontent"); p != null && p.getParent() instanceof android.view.View; p = (android.view.View) p.getParent()) {
            android.view.ViewGroup g = (android.view.ViewGroup) p.getParent();
            StringBuilder sb = new StringBuilder("PARENT " + g + ":");
            for (int k = 0; k < g.getChildCount(); k++) sb.append(" ").append(g.getChildAt(k).getClass().getSimpleName()).append("=").append(g.getChildAt(k).getHeight());
            System.out.println(sb);
        }
        System.out.println("SCREEN " + app.describe() + ((android.widget.TabHost) app.find("tabhost")).getCurrentTab());
    }
}
