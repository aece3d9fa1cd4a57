// Stand-in for the Facebook Android SDK 3.x Session (sign-in service), as the main screen hands it
// the results of request code 64206 (the SDK's sign-in activity). A plain stand-in with no network:
// the stand-in Facebook class signs in without an activity, so no such result is ever the
// session's own.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

public class Session {

    /** The session opened last: none, as the stand-in Facebook class opens none (the SDK answers null). */
    public static Session getActiveSession() {
        return null;
    }

    /** Whether the result was the sign-in activity's; never, here. */
    public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        // Arguments are ignored; the SDK's version updates the session from a sign-in result it
        // handles.
        return false;
    }
}
