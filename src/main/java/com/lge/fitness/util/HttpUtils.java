package com.lge.fitness.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the text found at an address (the terms pages the account server names).
 */
public class HttpUtils {

	private static final String TAG = "HttpUtils";

	/**
	 * The body at the address as text, or "" when it can't be read.
	 */
	public static String getContents(String url) {
		StringBuilder sb = new StringBuilder();
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
			String line;
			while ((line = br.readLine()) != null) {
				sb.append(line).append('\n');
			}
			br.close();
			con.disconnect();
		} catch (IOException e) {
			LLog.e(TAG, "getContents failed : " + e);
			return "";
		}
		return sb.toString();
	}
}
