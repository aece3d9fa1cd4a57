/*
 * Runs the sign-in in steps across threads. onCreate loads the authorize page with the client id
 * and redirect address. The WebViewClient stops at the redirect and either gives up or hands the
 * code to TokenTask. TokenTask makes its network call off the main thread; its onPostExecute, back
 * on that thread, stores the token through saveToken and finishes the activity with the outcome.
 */
package com.lge.fitness.main.more.app;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.lge.fitness.R;
import com.lge.fitness.common.Constants;
import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.fitness.util.LLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Connects RunKeeper (MoreConnectApp, request code 1): the user signs in to RunKeeper in a WebView,
 * the code RunKeeper sends back to the redirect address is traded for an access token, which is
 * kept as the single row of the runkeeper table (read by MoreConnectApp and RKPHttpUtil), and the
 * RunKeeper connected flag (preference 58) is set. Ends with RESULT_OK once connected, else
 * RESULT_CANCELED. The sign-in and token addresses are read from the system properties
 * runkeeper.authorize.url and runkeeper.token.url.
 */
public class RunKeeperActivity extends Activity {
    /**
     * Log tag for LLog.
     */
    private static final String TAG = "RunKeeperActivity";

    /**
     * Defaults, used when the matching system property is unset.
     */
    private static final String AUTHORIZE_URL = "https://runkeeper.com/apps/authorize";
    private static final String TOKEN_URL = "https://runkeeper.com/apps/token";
    /**
     * Sent in both the authorize request and the token request, and matched as a prefix to catch
     * the redirect.
     */
    private static final String REDIRECT_URI = "fitness-runkeeper://authorize/response";

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_runkeeper_main);

        mWebView = (WebView) findViewById(R.id.webView);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from trying to load the redirect's custom
                // scheme; any other address loads normally.
                if (url.startsWith(REDIRECT_URI)) {
                    String code = Uri.parse(url).getQueryParameter("code");
                    // A redirect without a code means sign-in was refused, so the activity ends
                    // without asking for a token.
                    if (code == null) {
                        LLog.d(TAG, "authorization refused : " + Uri.parse(url).getQueryParameter("error"));
                        setResult(RESULT_CANCELED);
                        finish();
                    } else {
                        // The token request is network work, so it runs in an AsyncTask rather
                        // than on the main thread.
                        new TokenTask().execute(code);
                    }
                    return true;
                }
                return false;
            }
        });

        // appendQueryParameter encodes each value, so the redirect address arrives intact inside
        // the query.
        String authorizeUrl = Uri.parse(System.getProperty("runkeeper.authorize.url", AUTHORIZE_URL)).buildUpon()
                .appendQueryParameter("client_id", Constants.CLIENT_ID)
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("redirect_uri", REDIRECT_URI)
                .build().toString();
        mWebView.loadUrl(authorizeUrl);
    }

    /**
     * Keeps the token as the only runkeeper row and sets the connected flag.
     */
    private void saveToken(String accessToken) {
        // Deleting every row before inserting leaves exactly one token row.
        getContentResolver().delete(FitnessDb.RunKeeper.CONTENT_URI, null, null);
        ContentValues vals = new ContentValues();
        vals.put("access_token", accessToken);
        getContentResolver().insert(FitnessDb.RunKeeper.CONTENT_URI, vals);
        // The flag is set only after the row is written.
        UserSharedPref.setBoolean(getApplicationContext(), 58, true);
    }

    /**
     * Trades the authorization code for an access token (form POST to the token address); null on
     * any failure.
     */
    private class TokenTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection conn = null;
            try {
                // Each value is URL-encoded, so characters such as & or = in the code cannot break
                // the form.
                String body = "grant_type=authorization_code"
                        + "&code=" + URLEncoder.encode(params[0], "UTF-8")
                        + "&client_id=" + URLEncoder.encode(Constants.CLIENT_ID, "UTF-8")
                        + "&client_secret=" + URLEncoder.encode(Constants.CLIENT_SECRET, "UTF-8")
                        + "&redirect_uri=" + URLEncoder.encode(REDIRECT_URI, "UTF-8");

                conn = (HttpURLConnection) new URL(System.getProperty("runkeeper.token.url", TOKEN_URL)).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                // Bounds only the connect step, at 10 seconds.
                conn.setConnectTimeout(10000);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // Writing and closing the stream sends the whole body before the status is read.
                OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
                out.write(body);
                out.close();

                // Any status but 200, such as 400, gives null.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    LLog.e(TAG, "token response : " + conn.getResponseCode());
                    return null;
                }
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                StringBuilder sb = new StringBuilder();
                String line;
                // Lines are joined without separators, which the JSON parser does not need.
                while ((line = in.readLine()) != null) {
                    sb.append(line);
                }
                in.close();
                // optString gives "" when access_token is missing, as in {"error":"x"}, and the
                // length test turns that into null.
                String token = new JSONObject(sb.toString()).optString("access_token");
                return token.length() > 0 ? token : null;
            } catch (Exception e) {
                LLog.e(TAG, "token request : " + e.getMessage());
                return null;
            } finally {
                // Runs on every path to release the connection.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(String accessToken) {
            // Runs on the main thread; only a non-empty token counts as success.
            if (accessToken != null) {
                saveToken(accessToken);
                setResult(RESULT_OK);
            } else {
                Toast.makeText(RunKeeperActivity.this, R.string.more_connecting_server_error, Toast.LENGTH_SHORT).show();
                setResult(RESULT_CANCELED);
            }
            // Finishes in both cases, so the caller gets the result just set.
            finish();
        }
    }
}
