// Stand-in for the JalriNo SDK's sign-in client (com.jalrino.android.sdk.JalriNo), a sign-in SDK that
// can't be had: a plain sign-in that answers for the one account it is given (giveAccount), with no
// UI and no network. Only the members the app calls.
package com.jalrino.android.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class JalriNo {
    private static String sAccessToken;
    private static String sRefreshToken;

    private final String mClientId;
    private MfpAuthListener mListener;

    public JalriNo(String clientId) {
        mClientId = clientId;
    }

    /** The account authorize signs in; null tokens mean there is none and authorize is refused. */
    public static void giveAccount(String accessToken, String refreshToken) {
        sAccessToken = accessToken;
        sRefreshToken = refreshToken;
    }

    /** Answers on the main thread: the account's tokens, or error "access_denied" without one. */
    public void authorize(Activity activity, int requestCode, Scope scope, ResponseType responseType,
            MfpAuthListener listener) {
        mListener = listener;
        final Bundle extras = new Bundle();
        if (sAccessToken != null) {
            extras.putString("access_token", sAccessToken);
            extras.putString("refresh_token", sRefreshToken);
        } else {
            extras.putString("error", "access_denied");
            extras.putString("error_description", "no account for client " + mClientId);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mListener.onComplete(extras);
            }
        });
    }

    /** A result handed back from an activity: its extras, or a cancel when there are none. */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
        if (mListener == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
            mListener.onComplete(data.getExtras());
        } else {
            Bundle values = new Bundle();
            values.putBoolean("userCanceled", true);
            mListener.onCancel(values);
        }
    }
}
