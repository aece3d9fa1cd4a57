/*
 * Plain static fields with no persistence of their own; FacebookConnection fills the Facebook ones
 * from UserSharedPref, and all of them last only for the process.
 */
package com.lge.fitness.sns;

import twitter4j.Twitter;

/**
 * The state of the user's Facebook and Twitter connections, shared across the app.
 */
public class BasicInfo {

	/** Facebook permissions asked for at login: the Graph fields read are email, birthday and location. */
	public static final String[] FACEBOOK_PERMISSIONS = { "email", "user_birthday", "user_location" };

	public static boolean sIsFacebookConnected = false;
	public static String sFacebookAccessToken;
	public static String sFacebookLoginName;
	public static String sFaceBookEmail;

	public static boolean sIsTwitterConnected = false;
	public static String sTwitterAccessToken;
	public static String sTwitterAccessTokenSecret;
	public static String sTwitterLoginName;
	/**
	 * Shared twitter4j client, null until some code assigns it.
	 */
	public static Twitter sTwitInstance;
}
