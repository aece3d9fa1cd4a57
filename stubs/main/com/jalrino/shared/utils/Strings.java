// Stand-in for the JalriNo SDK's string helper (com.jalrino.shared.utils.Strings), a sign-in SDK that
// can't be had: only the member the app calls.
package com.jalrino.shared.utils;

public final class Strings {
    private Strings() {
    }

    /** True for null or "". */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
