package com.lge.fitness.main.more;

import static org.junit.Assert.assertEquals;

import com.lge.fitness.main.more.app.MFPHttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The JalriNo disconnect (MoreConnectApp) builds its revoke address from key/value pairs given one
 * by one to MFPHttpUtil.createUrl.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreConnectAppUrlTest {

    @Test
    public void revokeUrlCarriesTheRefreshToken() {
        String url = MFPHttpUtil.getInstance().createUrl("https://www.jalrino.com", "/oauth2/revoke",
                "refresh_token", "rt-1");
        assertEquals("https://www.jalrino.com/oauth2/revoke?refresh_token=rt-1", url);
    }
}
