/*
 * Maps each server call to a path, an HTTP method and a request root, and builds its URL for
 * HttpConnector. The three-argument getUrl joins the address from the system property with the
 * path, filling {argN} placeholders from params. The four-argument form then appends a Bundle as
 * an encoded query string. The root given to each constant decides in HttpConnector whether the
 * Bundle travels in the query (null) or in a JSON body. Enum constants are single shared
 * instances, so a country code set on one is seen by every caller of that constant.
 */
package com.lge.fitness.server;

import android.content.Context;
import android.os.Bundle;

import com.lge.fitness.util.LLog;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The fitness data server's commands. The server's address is read from the system property
 * fitness.server.url; without it no command has an address.
 */
public enum ServerCommand implements ServerCommandInterface {
    /**
     * Each constant is (path, method, root); a path holding {arg0} needs params[0] from the
     * caller, and without params the placeholder is left in the path as is.
     */
    SEARCH_COUNTRY("/country", "GET", null),
    SEARCH_APP_UNIQUE_ID("/app/uniqueid", "GET", null),
    SEARCH_APP_VERSION("/app/version", "GET", null),
    GET_LOGIN("/login", "GET", null),
    GET_LOGOUT("/logout", "GET", null),
    REGIST_USER("/user", "POST", CommandInterface.REGISTER_USER_REQ_ROOT),
    SEARCH_USER("/user", "GET", null),
    MODIFY_USER("/user", "PUT", CommandInterface.MODIFY_USER_INFO_REQ_ROOT),
    REMOVE_USER("/user", "DELETE", null),
    REGIST_USER_BMI("/user/bmi", "POST", CommandInterface.REGISTER_USER_BMI_ROOT),
    SEARCH_USER_BMI("/user/bmi", "GET", null),
    REMOVE_USER_BMI("/user/bmi/{arg0}", "DELETE", null),
    REGIST_USER_DEVICE("/user/device", "POST", CommandInterface.REGISTER_USER_DEVICE_ROOT),
    SEARCH_USER_DEVICE("/user/device", "GET", null),
    REMOVE_DEVICE("/user/device/{arg0}", "DELETE", null),
    REGIST_DAILY_GOAL("/dailygoal", "POST", CommandInterface.REGISTER_DAILY_GOAL_ROOT),
    SEARCH_DAILY_GOAL("/dailygoal", "GET", null),
    REMOVE_DAILY_GOAL("/dailygoal/{arg0}", "DELETE", null),
    SEARCH_DAILY_GOAL_ACHIVEMENT("/dailygoal/achievement", "GET", null),
    REGIST_ACTIVITY("/activity", "POST", CommandInterface.REGISTER_ACTIVITY_ROOT),
    SEARCH_ACTIVITY("/activity", "GET", null),
    SEARCH_ACTIVITY_LIST("/activity/list", "GET", null),
    REMOVE_ACTIVITY("/activity/{arg0}", "DELETE", null),
    SEARCH_DAILY_ACTIVITY("/activity/daily", "GET", null),
    SEARCH_WEEKLY_DAY_AVG_ACTIVITY("/activity/weekly", "GET", null),
    SEARCH_MONTHLY_DAY_AVG_ACTIVITY("/activity/monthly", "GET", null),
    REGIST_WORKOUT("/workout", "POST", CommandInterface.REGISTER_WORKOUT_ROOT),
    SEARCH_WORKOUT("/workout", "GET", null),
    /**
     * Both modify commands send the workout fields wrapped in the same root as REGIST_WORKOUT.
     */
    MODIFY_WORKOUT_BY_ID("/workout/{arg0}", "PUT", CommandInterface.REGISTER_WORKOUT_ROOT),
    SEARCH_WORKOUT_LIST("/workout/list", "GET", null),
    MODIFY_WORKOUT_TYPE("/workout/{arg0}/type", "PUT", CommandInterface.REGISTER_WORKOUT_ROOT),
    REMOVE_WORKOUT("/workout/{arg0}", "DELETE", null),
    SEARCH_HOULY_WORKOUT_PATTERN("/workout/hourly", "GET", null),
    SEARCH_DAILY_WORKOUT("/workout/daily", "GET", null),
    SEARCH_WORKOUT_BY_DATE("/workout/date", "GET", null),
    SEARCH_WORKOUT_BY_MONTH("/workout/monthly", "GET", null),
    REGIST_MY_BEST_RECORD("/mybest", "POST", CommandInterface.REGISTER_MYBEST_LIST_ROOT),
    SEARCH_MY_BEST_RECORD("/mybest", "GET", null),
    REMOVE_MY_BEST_RECORD("/mybest", "DELETE", null),
    REGIST_HEART_RATE_GOAL("/heartrategoal", "POST", CommandInterface.REGISTER_HEARTRATE_GOAL_ROOT),
    SEARCH_HEART_RATE_GOAL("/heartrategoal", "GET", null),
    REMOVE_HEART_RATE_GOAL("/heartrategoal/{arg0}", "DELETE", null),
    REGISTVO2MAX("/vo2max", "POST", CommandInterface.REGISTER_VO2MAX_ROOT),
    SEARCH_VO2MAX("/vo2max", "GET", null),
    REMOVE_VO2MAX("/vo2max/{arg0}", "DELETE", null),
    /**
     * An empty root sends the Bundle as a JSON body without wrapping it in a named object.
     */
    QUESTION_EMAIL("/question/email", "POST", ""),
    SEARCH_NOTICE("/notice", "GET", null);

    private static final String TAG = "ServerCommand";

    private String mSubUrl;
    private String mRoot;
    private String mHttpMethod;
    /**
     * Stored per constant, so a value set by one caller stays for every later caller of the same
     * constant.
     */
    private String mCountryCode = null;

    private ServerCommand(String subUri, String httpMethod, String root) {
        mSubUrl = subUri;
        mHttpMethod = httpMethod;
        mRoot = root;
    }

    /**
     * Read again on every call, so a property set at run time applies to the next URL built, and a
     * null value leaves every command without an address.
     */
    private static String getServerAddr() {
        return System.getProperty("fitness.server.url");
    }

    @Override
    public void setCountryCode(String code) {
        mCountryCode = code;
    }

    @Override
    public String getCountryCode() {
        return mCountryCode;
    }

    @Override
    public URL getUrl(final Context context) {
        return getUrl(context, null, null);
    }

    @Override
    public URL getUrl(final Context context, String userNo, String[] params) {
        if (getServerAddr() == null) {
            LLog.e(TAG, "no address for the fitness server");
            return null;
        }
        String subUrl = mSubUrl;
        // Replaces {arg0} with params[0], {arg1} with params[1] and so on; for REMOVE_USER_BMI
        // with params {"42"}, /user/bmi/{arg0} becomes /user/bmi/42. A null entry makes replace
        // throw NullPointerException.
        for (int i = 0; params != null && i < params.length; i++) {
            subUrl = subUrl.replace("{arg" + i + "}", params[i]);
        }
        try {
            // The address and path are concatenated as they are; a property value without a scheme
            // lands in the catch and gives null.
            return new URL(getServerAddr() + subUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public URL getUrl(final Context context, String userNo, Bundle bundle, String[] params) {
        URL url = getUrl(context, userNo, params);
        // With no address or no parameters the base URL comes back unchanged.
        if (url == null || bundle == null || bundle.isEmpty()) {
            return url;
        }
        StringBuffer param = new StringBuffer();
        for (String key : bundle.keySet()) {
            // The first pair gets ? and later ones &, so {a=1, b=x y} gives ?a=1&b=x+y, in
            // whatever order keySet yields.
            param.append(param.length() == 0 ? "?" : "&");
            try {
                param.append(URLEncoder.encode(key, "UTF-8"));
                param.append("=");
                // String.valueOf turns a null value into the text null and an array into its type
                // and hash, so only simple values make meaningful parameters.
                param.append(URLEncoder.encode(String.valueOf(bundle.get(key)), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so this catch does not fire in practice.
                e.printStackTrace();
            }
        }
        try {
            // Resolving the path against the base keeps its scheme, host and port but rebuilds the
            // rest, so any query already on the base is replaced.
            url = new URL(url, url.getPath() + param.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }

    @Override
    public String getHttpMethod() {
        return mHttpMethod;
    }

    @Override
    public String getRoot() {
        return mRoot;
    }
}
