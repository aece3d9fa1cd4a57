package com.lge.fitness.server;

import android.content.Context;
import android.os.Bundle;

import java.net.URL;

/**
 * A server call: its address, HTTP method and request root. A null root sends the parameters in
 * the query string; any other root sends them in the body.
 */
public interface ServerCommandInterface {
    void setCountryCode(String code);

    String getCountryCode();

    URL getUrl(Context context);

    URL getUrl(Context context, String userNo, String[] params);

    URL getUrl(Context context, String userNo, Bundle bundle, String[] params);

    String getHttpMethod();

    String getRoot();
}
