// Stand-in for the Facebook Android SDK 3.x Session (sign-in service), as the main screen hands it
// the results of request code 64206 (the SDK's sign-in activity). A plain stand-in with no network:
// the stand-in Facebook class signs in without an activity, so no such result is ever the
// session's own.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

public class Session {

    private static Session sActiveSession;

    /** The session opened last, or null when none is open (as the SDK answers). */
    public static Session getActiveSession() {
        return sActiveSession;
    }

    public static void setActiveSession(Session session) {
        sActiveSession = session;
    }

    /** Whether the result was the sign-in activity's; never, here. */
    public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        return false;
    }
}
