/*
 * Performs one blocking HTTP exchange per Command through HttpURLConnection and hands the parsed
 * reply to the Command's listener. request asks the ServerCommandInterface for the address, and
 * folds the Bundle into the query string when getRoot is null. It then sets the session, app-id
 * and user-number headers from the singleton's fields and writes a JSON body built by toJson when
 * a root exists. Finally it reads the status and body into a ResultData. The header values and the
 * one-shot read timeout live on the shared instance, so their setters must run before the request
 * they should affect.
 */
package com.lge.fitness.server;

import android.content.Context;
import android.os.Bundle;

import com.lge.fitness.util.LLog;
import com.lge.fitness.util.SharedPreference;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends commands to the fitness data server, the twin of EPMConnector. A request's Bundle goes
 * in the query string when the command has no root, otherwise as JSON in the body, wrapped in
 * the command's root (an empty root sends the Bundle's fields at the top level). The reply goes
 * to the command's listener on the calling thread.
 */
public class HttpConnector {
    private static final String TAG = "HttpConnector";

    private static final String HTTP_HEADER_ACCEPT = "Accept";
    private static final String HTTP_HEADER_CONTENT_TYPE = "Content-Type";
    private static final String HTTP_HEADER_X_LOGIN_SESSION = "X-Login-Session";
    private static final String HTTP_HEADER_X_APP_UNIQUE_ID = "X-App-Unique-Id";
    private static final String HTTP_HEADER_X_USER_NO = "X-User-No";

    /**
     * Thirty seconds in milliseconds: always the connect timeout, and also the read timeout
     * whenever mSocketTimeout is not positive.
     */
    private static final int CONNECTION_TIMEOUT = 30000;
    /**
     * Created lazily by getInstance and kept for the life of the process, so the header fields
     * below are shared by every caller.
     */
    private static HttpConnector sInstance = null;

    /**
     * Holds the application context taken by getInstance rather than the caller's context, so the
     * singleton does not pin a screen.
     */
    private Context context;
    private String mLoginSession = null;
    private String mAppUniqueId = null;
    private String mUserNo = null;
    /**
     * Read timeout in milliseconds for the next request only; zero means CONNECTION_TIMEOUT, and
     * request sets it back to zero in its finally block.
     */
    private int mSocketTimeout = 0;

    private HttpConnector(Context context) {
        this.context = context;
        // The unique id is asked for once per install and kept in the preferences.
        mAppUniqueId = SharedPreference.getString(context, HTTP_HEADER_X_APP_UNIQUE_ID);
    }

    /**
     * Synchronized so two first callers cannot build two instances; the context of the first call
     * is kept and later contexts are ignored.
     */
    public static synchronized HttpConnector getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new HttpConnector(context.getApplicationContext());
        }
        return sInstance;
    }

    public void setLoginSession(String loginSession) {
        mLoginSession = loginSession;
    }

    public void setAppUniqueId(String appUniqueId) {
        mAppUniqueId = appUniqueId;
    }

    public void setUserNo(String userNo) {
        mUserNo = userNo;
    }

    /**
     * Blank sessions count as invalid, for example "  " trims to length 0 and gives false.
     */
    public boolean hasValidSession() {
        return mLoginSession != null && mLoginSession.trim().length() != 0;
    }

    public void setSocketTimeout(int timeValue) {
        mSocketTimeout = timeValue;
    }

    /**
     * Ignores a null command. Every caught failure (no address, I/O error, unparsable body)
     * reports onResultError(null), while any reply the server sends, even a 4xx or 5xx, reports
     * onResultOK with its status set.
     */
    public void request(final Command cmd) {
        if (cmd == null) return;

        ResultData data = new ResultData();
        final ResponseListener listener = cmd.getListener();
        ServerCommandInterface command = cmd.getCommand();

        URL url;
        // A null root marks a query-string command, so the Bundle goes to getUrl to become
        // ?key=value pairs; with a root the Bundle is kept for the body.
        if (command.getRoot() == null)
            url = command.getUrl(context, mUserNo, cmd.getBundle(), cmd.getParams());
        else
            url = command.getUrl(context, mUserNo, cmd.getParams());
        // getUrl gives null when the server address is unset or malformed; the error is reported
        // before any connection is opened.
        if (url == null) {
            if (listener != null) listener.onResultError(null);
            return;
        }
        LLog.d(TAG, "URL: " + url.toString());

        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(CONNECTION_TIMEOUT);
            // A positive mSocketTimeout, such as 60000, replaces the 30000 ms default for this
            // read only.
            con.setReadTimeout(mSocketTimeout > 0 ? mSocketTimeout : CONNECTION_TIMEOUT);
            con.setRequestMethod(command.getHttpMethod());
            con.setRequestProperty(HTTP_HEADER_ACCEPT, "application/json");
            con.setRequestProperty(HTTP_HEADER_CONTENT_TYPE, "application/json;charset=UTF-8");
            // Each identity header is added only once its value is non-null; an empty string is
            // still sent.
            if (mLoginSession != null) {
                con.setRequestProperty(HTTP_HEADER_X_LOGIN_SESSION, mLoginSession);
            }
            if (mAppUniqueId != null) {
                con.setRequestProperty(HTTP_HEADER_X_APP_UNIQUE_ID, mAppUniqueId);
            }
            if (mUserNo != null) {
                con.setRequestProperty(HTTP_HEADER_X_USER_NO, mUserNo);
            }

            // Any non-null root makes this a body request, including the empty root of
            // QUESTION_EMAIL.
            if (command.getRoot() != null) {
                JSONObject body = toJson(cmd.getBundle());
                // With root "r" and Bundle {a=1} the body becomes {"r":{"a":1}}; with an empty
                // root it stays {"a":1}.
                if (command.getRoot().length() != 0) {
                    body = new JSONObject().put(command.getRoot(), body);
                }
                LLog.d(TAG, "body: " + body.toString());
                // setDoOutput has to precede getOutputStream, and closing the writer sends the
                // body before the status is read below.
                con.setDoOutput(true);
                BufferedWriter w = new BufferedWriter(new OutputStreamWriter(con.getOutputStream(), "UTF-8"));
                w.write(body.toString());
                w.flush();
                w.close();
            }

            // getResponseCode completes the exchange; for a request without a body this is where
            // the connection is actually made.
            int responseCode = con.getResponseCode();
            LLog.w(TAG, "getResponseCode: " + responseCode);
            data.setResponseCode(responseCode);

            // getInputStream throws for 4xx and 5xx statuses, so those bodies come from
            // getErrorStream, which can be null when the server sent none.
            InputStream in = responseCode >= 400 ? con.getErrorStream() : con.getInputStream();
            StringBuffer sb = new StringBuffer();
            if (in != null) {
                BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                String line;
                // readLine drops the line breaks, so a multi-line JSON reply is joined into one
                // line, which parsing does not need.
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                br.close();
            }
            LLog.d(TAG, sb.toString());
            // An empty body leaves the JSON object null; a non-JSON body throws JSONException and
            // ends in onResultError although a status was received.
            if (sb.length() != 0) {
                data.setJsonObj(new JSONObject(sb.toString()));
            }
            if (listener != null) listener.onResultOK(data);
        } catch (IOException e) {
            e.printStackTrace();
            if (listener != null) listener.onResultError(null);
        } catch (JSONException e) {
            e.printStackTrace();
            if (listener != null) listener.onResultError(null);
        } finally {
            // Runs on success and failure alike, so the custom timeout never leaks into the next
            // request, and disconnect releases the socket.
            setSocketTimeout(0);
            if (con != null) con.disconnect();
        }
    }

    /**
     * A Bundle as JSON: nested Bundles become objects and lists of Bundles become arrays.
     */
    private static JSONObject toJson(Bundle bundle) throws JSONException {
        // A null Bundle yields an empty object, so a root command with no Bundle still sends {} or
        // the root wrapping {}.
        JSONObject json = new JSONObject();
        if (bundle == null) return json;
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof Bundle) {
                json.put(key, toJson((Bundle) value));
            } else if (value instanceof ArrayList) {
                JSONArray array = new JSONArray();
                for (Object item : (ArrayList<?>) value) {
                    array.put(item instanceof Bundle ? toJson((Bundle) item) : item);
                }
                json.put(key, array);
            } else {
                // Strings, numbers and booleans go in as JSON values; a null value leaves the key
                // out, because JSONObject.put with null removes the key.
                json.put(key, value);
            }
        }
        return json;
    }
}
