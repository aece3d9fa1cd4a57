/*
 * Lists the account and security endpoints as enum constants, each pairing a sub-path with an HTTP
 * method and a root marker that EPMConnector uses to choose between query-string and form-body
 * parameters, a null root meaning query string. The getUrl overloads build the final URL: the base
 * address is resolved per call from the country, path placeholders are filled from the user number
 * and arguments, and the Bundle overload appends a query string. Because enum constants are
 * shared, a country code set on one constant stays in effect for every later request with that
 * constant until set again.
 */
package com.lge.fitness.server;

import android.content.Context;
import android.os.Bundle;

import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.fitness.util.LLog;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public enum EPMServerCommand implements ServerCommandInterface {
    GET_TERMS("/account/terms", "GET", null),
    SET_TERMS("/account/terms", "POST", ""),
    SET_SERVICE("/account/user/service", "POST", ""),
    CHECK_ID("/account/exist", "GET", null),
    REGIST_ID_PASS("/account/user", "POST", ""),
    LOGIN("/account/session", "GET", null),
    LOGOUT("/account/session", "PUT", null),
    EMAIL("/account/email", "PUT", ""),
    PASSWORD("/account/password", "POST", ""),
    CHANGE_PASSWORD("/account/password", "PUT", ""),
    WITHDRAWAL("/account/user", "DELETE", null),
    SVC_AUTH("/security/authentication", "GET", null);

    private static final String TAG = "EPMServerCommand";
    /**
     * Shared by all constants and overwritten on every getUrl call, so it holds only the latest
     * resolved base; this initial value is replaced before it is first read.
     */
    private static String SERVER_ADDR = "http://qt2-kr.emp.lgsmartplatform.com/emps/rest/v1.0";

    /*
     * member var
     */
    private String mSubUrl;
    private String mRoot;
    private String mHttpMethod;
    /**
     * Optional per-constant override; null or empty falls back to the stored country.
     */
    private String mCountryCode = null;

    private EPMServerCommand(String subUri, String httpMethod, String root) {
        mSubUrl = subUri;
        mHttpMethod = httpMethod;
        mRoot = root;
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
        URL url = null;

        String countryCode;
        if(getCountryCode() != null && !getCountryCode().isEmpty()) {
            countryCode = getCountryCode();
        } else {
            countryCode = UserSharedPref.getStringValue(context, 1);
            if(countryCode == null || countryCode.isEmpty()){
                countryCode = "kr";
            }
        }

        SERVER_ADDR = System.getProperty("fitness.epm.url", "https://{cc}.emp.lgsmartplatform.com/emps/rest/v1.0").replace("{cc}", countryCode.toString());

        try {
            url = new URL(SERVER_ADDR + mSubUrl);
        }catch(MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }

    @Override
    public URL getUrl(final Context context, String userNo, String[] params) {
        URL url = null;

        String countryCode;
        if(getCountryCode() != null && !getCountryCode().isEmpty()) {
            countryCode = getCountryCode();
        } else {
            countryCode = UserSharedPref.getStringValue(context, 1);
            if(countryCode == null || countryCode.isEmpty()){
                countryCode = "kr";
            }
        }

        SERVER_ADDR = System.getProperty("fitness.epm.url", "https://{cc}.emp.lgsmartplatform.com/emps/rest/v1.0").replace("{cc}", countryCode.toString());

        if(userNo == null) {
            url = getUrl(context);
        } else {
            String subUrl = null;
            try {
                subUrl = mSubUrl.replace("{userNo}", userNo);
                for(int i=0; i<params.length; i++) {
                    subUrl = subUrl.replace("{arg"+i+"}", params[i]);
                }
                url = new URL(SERVER_ADDR + subUrl);
            }catch(MalformedURLException e) {
                e.printStackTrace();
            }
        }
        return url;
    }

    @Override
    public URL getUrl(final Context context, String userNo, Bundle bundle, String[] params) {
        URL url = getUrl(context, userNo, params);

        boolean bFirst = true;
        if(bundle != null) {
            // param
            StringBuffer param = new StringBuffer();
            for (String key : bundle.keySet()) {
                String value = bundle.getString(key);
                try {
                    if(bFirst) {
                        param.append("?");
                        bFirst = false;
                    } else {
                        param.append("&");
                    }
                    param.append(URLEncoder.encode(key, "UTF-8"));
                    param.append("=");
                    param.append(URLEncoder.encode(value, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            try {
                url = new URL(url, url.getPath() + param.toString());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        LLog.d(TAG, "getUrl " + url.toString());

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
