// Stand-in for the JalriNo SDK's sign-in error (com.jalrino.android.sdk.MfpAuthError), a sign-in SDK
// that can't be had: a plain error the app only logs.
package com.jalrino.android.sdk;

public class MfpAuthError extends Exception {
}
