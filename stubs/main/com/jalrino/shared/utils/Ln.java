// Stand-in for the JalriNo SDK's log helper (com.jalrino.shared.utils.Ln), a sign-in SDK that can't be
// had: only the member the app calls.
package com.jalrino.shared.utils;

import android.util.Log;

public final class Ln {
    private Ln() {
    }

    /** Logs the object's text at debug level. */
    public static int d(Object o) {
        return Log.d("Ln", String.valueOf(o));
    }
}
