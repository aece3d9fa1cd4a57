// Stand-in for the JalriNo SDK's web error (com.jalrino.android.sdk.MfpWebError), a sign-in SDK that
// can't be had: a plain error the app logs and prints.
package com.jalrino.android.sdk;

public class MfpWebError extends Exception {
}
