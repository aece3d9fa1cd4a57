/*
 * Holds eight public int fields and no methods; each stays 0 until whoever fills the object sets
 * it.
 */
package com.lge.uhealth.system;

/**
 * GMT time and the local zone offset, as UHealthSys.getGMTTime() fills them for the native stack.
 */
public class UHealthSysGMT {
	public int year;
	public int month;
	public int day;
	public int hour;
	public int minute;
	public int second;
	public int timeZoneHour;
	public int timeZoneMinute;
}
