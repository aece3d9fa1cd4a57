// Stand-in for the old Facebook Android SDK class (com.facebook.android.Facebook) that the login
// screen calls: sign-in (authorize) and the Graph "me" request, and that the workout share calls:
// a photo posted to "me/photos". A plain sign-in stand-in with no network: it knows the one
// Facebook account given to it through setAccount (by the start or a test), signs it in at once,
// answers "me" with that account's fields and keeps the photos posted with its token.
package com.lge.fitness.sns;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    private static String sId;
    private static String sName;
    private static String sEmail;
    private static String sToken;

    private String mAccessToken;

    /** The account that signs in; email may be null (an account that shares no e-mail). Null id: nobody signs in. */
    public static void setAccount(String id, String name, String email, String token) {
        sId = id;
        sName = name;
        sEmail = email;
        sToken = token;
    }

    /**
     * The app id is ignored, even when null, while the Facebook SDK's constructor keeps it and
     * throws IllegalArgumentException on null.
     */
    public Facebook(String appId) {
    }

    /** Signs the given account in (onComplete with its token), or cancels when no account is given. */
    public void authorize(Activity activity, String[] permissions, final DialogListener listener) {
        // No login dialog or Facebook app opens as in the SDK: the listener is called on the main
        // looper's next turn.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sId == null) {
                    listener.onCancel();
                    return;
                }
                mAccessToken = sToken;
                Bundle values = new Bundle();
                // Only access_token is given here, while the SDK's sign-in reply also carries
                // expires_in.
                values.putString("access_token", sToken);
                listener.onComplete(values);
            }
        });
    }

    /** The Graph reply: "me" answers the signed-in account's id, name and email. */
    public String request(String graphPath, Bundle parameters) throws IOException {
        try {
            // The SDK sends this path to the Graph API and returns its raw reply, while here it is
            // answered with no network.
            if (mAccessToken == null || !"me".equals(graphPath)) {
                return new JSONObject().put("error", new JSONObject().put("type", "OAuthException")
                        .put("message", "no access to " + graphPath)).toString();
            }
            JSONObject me = new JSONObject().put("id", sId).put("name", sName);
            if (sEmail != null) {
                me.put("email", sEmail);
            }
            return me.toString();
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    private static final List<Bundle> sPhotos = new ArrayList<Bundle>();

    /** A token saved from an earlier sign-in. */
    public void setAccessToken(String token) {
        mAccessToken = token;
    }

    /**
     * The Graph reply to a request with a method: a POST to "me/photos" with the signed-in
     * account's token keeps the photo (parameters "picture" and "message") and answers its id;
     * anything else answers an error.
     */
    public String request(String graphPath, Bundle parameters, String httpMethod) throws IOException {
        try {
            if (!"POST".equals(httpMethod)) {
                return request(graphPath, parameters);
            }
            if (sId == null || mAccessToken == null || !mAccessToken.equals(sToken) || !"me/photos".equals(graphPath)) {
                return new JSONObject().put("error", new JSONObject().put("type", "OAuthException")
                        .put("message", "no access to " + graphPath)).toString();
            }
            synchronized (sPhotos) {
                sPhotos.add(parameters);
                return new JSONObject().put("id", String.valueOf(sPhotos.size())).toString();
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
