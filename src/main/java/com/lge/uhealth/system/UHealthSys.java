/*
 * Builds a UHealthSysGMT holding the current UTC date and time, with seconds taken from a local
 * Date and the other fields from a GMT Calendar. When DEBUG is set, it also derives the local
 * offset from GMT by subtracting fields and logs the result.
 */
package com.lge.uhealth.system;

import android.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class UHealthSys {

	private static final boolean DEBUG = true;
	private static final String TAG = "LGE UHEALTH LIB";
	private static final int GMT_KOR = 9;

	public UHealthSysGMT getGMTTime() {
		UHealthSysGMT mGMT = new UHealthSysGMT();

		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

		Date dt = new Date();

		mGMT.second = dt.getSeconds();
		mGMT.hour = c.get(java.util.Calendar.HOUR_OF_DAY);
		mGMT.minute = c.get(java.util.Calendar.MINUTE);
		mGMT.day = c.get(java.util.Calendar.DAY_OF_MONTH);
		mGMT.month = c.get(java.util.Calendar.MONTH) + 1;
		mGMT.year = c.get(java.util.Calendar.YEAR);

		if (DEBUG) {
			int localHour = dt.getHours();
			int localMinute = dt.getMinutes();

			int localday = dt.getDate();
			int localMon = dt.getMonth() + 1;

			mGMT.timeZoneHour = localHour - mGMT.hour;
			mGMT.timeZoneMinute = localMinute - mGMT.minute;

			// A differing day means the clocks straddle midnight. Across a month boundary the day
			// comparison is inverted, so the correction sign flips. Example: local 01:00 on the
			// 2nd and GMT 16:00 on the 1st gives 1-16 = -15, then +24 = 9.
			if (localday > mGMT.day) {
				if (localMon != mGMT.month) {
					mGMT.timeZoneHour = mGMT.timeZoneHour - 24;
				} else {
					mGMT.timeZoneHour = mGMT.timeZoneHour + 24;
				}
			} else if (localday < mGMT.day) {

				if (localMon != mGMT.month) {
					mGMT.timeZoneHour = mGMT.timeZoneHour + 24;
				} else {
					mGMT.timeZoneHour = mGMT.timeZoneHour - 24;
				}
			}

			// Borrows an hour for negative minutes. Example: local 14:00 and GMT 08:30 gives 6 and
			// -30, which becomes 5 and 30.
			if (mGMT.timeZoneMinute < 0) {
				if (mGMT.timeZoneHour > 0)
					mGMT.timeZoneHour--;
				mGMT.timeZoneMinute += 60;
			} else if (mGMT.timeZoneMinute > 0) {
				if (mGMT.timeZoneHour < 0)
					mGMT.timeZoneHour++;
			}

			Log.d(TAG, "UHealthSys::getGMTTime-> " + String.valueOf(mGMT.year) + "-"
					+ String.format("%02d", mGMT.month) + "-" + String.format("%02d", mGMT.day) + "T"
					+ String.format("%02d", mGMT.hour) + ":" + String.format("%02d", mGMT.minute) + ":"
					+ String.format("%02d", mGMT.second) + "_" + String.format("%02d", mGMT.timeZoneHour) + ":"
					+ String.format("%02d", mGMT.timeZoneMinute));
		}

		return mGMT;
	}

}
