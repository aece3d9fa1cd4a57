/*
 * Plain holder for one call or SMS link record. Each field is stored and returned unchanged
 * through its setter and getter, with no validation and no defaults beyond Java's zero, false and
 * null. No field is derived from another.
 */
package com.lge.fitness.minerva.service.drivers.band;

import com.lge.fitness.minerva.service.request.BaseRequestData;

/**
 * Call/Sms Link Data Format
 *
 */
public class CallSmsData extends BaseRequestData {
	private int mLinkType;
	private int mReportType;
	private int mAgentType;
	private int mYear;
	private int mMonth;
	/**
	 * Backs setDay and getDay despite its spelling.
	 */
	private int mDayl;
	private int mHour;
	private int mMin;
	private int mSecond;
	/**
	 * Year through second are kept as separate ints beside this long, and nothing here derives one
	 * from the other, so a caller that sets both must keep them consistent.
	 */
	private long mDayTemp;
	private int mOsType;
	/**
	 * Lengths are stored apart from their strings: setPhoneName and setPhoneNum do not update
	 * them, so whoever fills this object must set each length to match its string.
	 */
	private int mPhoneNameLength;
	private String mPhoneName;
	private int mPhoneNumLength;
	private String mPhoneNum;
	private int mVolume;
	/**
	 * Starts false until setSendError is called; nothing in this class reads or changes it
	 * otherwise.
	 */
	private boolean mSendError;
	/**
	 * Backs setPhoneNumName and getPhoneNumName despite its spelling.
	 */
	private String mPhoneNumNanme;

	public void setSendError(boolean isError) {
		mSendError = isError;
	}

	public boolean getSendError() {
		return mSendError;
	}

	public void setLinkType(int linkType) {
		mLinkType = linkType;
	}

	public void setReportType(int reportType) {
		mReportType = reportType;
	}

	public void setAgentType(int agentType) {
		mAgentType = agentType;
	}

	public void setYear(int year) {
		mYear = year;
	}

	public void setMonth(int month) {
		mMonth = month;
	}

	public void setDay(int day) {
		mDayl = day;
	}

	public void setHour(int hour) {
		mHour = hour;
	}

	public void setMin(int min) {
		mMin = min;
	}

	public void setSecond(int second) {
		mSecond = second;
	}

	public void setDayTemp(long dayTemp) {
		mDayTemp = dayTemp;
	}

	public void setOsType(int osType) {
		mOsType = osType;
	}

	public void setPhoneNameLength(int phoneNameLength) {
		mPhoneNameLength = phoneNameLength;
	}

	public void setPhoneName(String phoneName) {
		mPhoneName = phoneName;
	}

	public void setPhoneNumLength(int phoneNumLength) {
		mPhoneNumLength = phoneNumLength;
	}

	public void setPhoneNum(String phoneNum) {
		mPhoneNum = phoneNum;
	}

	public void setPhoneNumName(String phoneNumName) {
		mPhoneNumNanme = phoneNumName;
	}

	public void setVolume(int volume) {
		mVolume = volume;
	}

	public int getLinkType() {
		return mLinkType;
	}

	public int getReportType() {
		return mReportType;
	}

	public int getAgentType() {
		return mAgentType;
	}

	public int getYear() {
		return mYear;
	}

	public int getMonth() {
		return mMonth;
	}

	public int getDay() {
		return mDayl;
	}

	public int getHour() {
		return mHour;
	}

	public int getMin() {
		return mMin;
	}

	public int getSecond() {
		return mSecond;
	}

	public long getDayTemp() {
		return mDayTemp;
	}

	public int getOsType() {
		return mOsType;
	}

	public int getPhoneNameLength() {
		return mPhoneNameLength;
	}

	public String getPhoneName() {
		return mPhoneName;
	}

	public int getPhoneNumLength() {
		return mPhoneNumLength;
	}

	public String getPhoneNum() {
		return mPhoneNum;
	}

	public int getVolume() {
		return mVolume;
	}

	public String getPhoneNumName() {
		return mPhoneNumNanme;
	}
}
