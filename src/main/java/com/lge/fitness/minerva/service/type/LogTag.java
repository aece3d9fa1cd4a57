package com.lge.fitness.minerva.service.type;

/**
 * @see Class for log tag.
 */
public final class LogTag {

	// Release & Test flag value
	public static final boolean DEGUG = true;

	// Log tag for db manager
	public static final String DB = "DB";
	
	/**
	 * Changing a tag value changes what existing log filters must match.
	 */
	public static final String BAND = "BAND";

	// Log tag for http manager
	public static final String HTTPMGR = "NETWOKR_HTTPMGR";

	// Log tag for framework
	public static final String FRAMEWORK = "FRAMEWORK";
	
	// Log tag for parser
	public static final String PARSER = "PARSER";

	// Log tag for composer
	public static final String COMPOSER = "COMPOSER";

	public static final String SERVICE = "SERVICE";
	
	public static final String HEADSET = "HEADSET";
	
	public static final String DEVMGR = "DEVMGR";

}
