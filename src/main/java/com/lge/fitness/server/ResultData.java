/*
 * Mutable holder that HttpConnector.request fills, status first and body second, before passing it
 * to onResultOK.
 */
package com.lge.fitness.server;

import org.json.JSONObject;

/**
 * A server reply: its HTTP status and its JSON body (null when the body was empty).
 */
public class ResultData {
    /**
     * Stays 0 until setResponseCode is called.
     */
    private int mResponseCode;
    private JSONObject mJsonObj;

    public ResultData() {
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public void setResponseCode(int responseCode) {
        mResponseCode = responseCode;
    }

    public JSONObject getJsonObj() {
        return mJsonObj;
    }

    public void setJsonObj(JSONObject jsonObj) {
        mJsonObj = jsonObj;
    }
}
