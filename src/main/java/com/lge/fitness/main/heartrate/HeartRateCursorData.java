/*
 * Reads heart-rate rows from a cursor one position at a time. Column indexes are looked up once;
 * loadData moves to a row and fills the maximum rate, the resting rate and a display date. The
 * getters return what the last loadData found, and returning this allows calls like
 * loadData(i).getDate().
 */
package com.lge.fitness.main.heartrate;

import android.database.Cursor;

import com.lge.fitness.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class HeartRateCursorData {

    private Integer         mRestBeat;
    private Integer         mMaxBeat;
    private Cursor          mCursor       = null;
    private String          mDate;
    private SimpleDateFormat mFormatter;
    private int             mIdxMaxBeat;
    private int             mIdxRestBeat;
    private int             mIdxDate;

    public HeartRateCursorData(Cursor cursor) {
        mFormatter = Util.getSQLDateTimeFormatter(false);
        mCursor = cursor;
        // With a null cursor the indexes stay 0, but loadData never reads them in that case.
        if (mCursor != null) {
            mIdxMaxBeat = cursor.getColumnIndex("maxHeartRate");
            mIdxRestBeat = cursor.getColumnIndex("restingHeartRate");
            mIdxDate = cursor.getColumnIndex("date");
        }
    }

    public HeartRateCursorData loadData(int position) {
        // Fields are cleared first, so a failed move or a missing column yields null instead of
        // the previous row's value.
        mMaxBeat = null;
        mRestBeat = null;
        mDate = null;

        if (mCursor != null) {
            if (mCursor.moveToPosition(position)) {

                if (mIdxMaxBeat != -1) {
                    mMaxBeat = mCursor.getInt(mIdxMaxBeat);
                }

                if (mIdxRestBeat != -1) {
                    mRestBeat = mCursor.getInt(mIdxRestBeat);
                }

                if (mIdxDate != -1) {
                    String date = mCursor.getString(mIdxDate);

                    Calendar cal = Calendar.getInstance();
                    try {
                        // If parsing fails, the calendar keeps the current time, so the row shows
                        // today's date.
                        cal.setTime(mFormatter.parse(date));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    Util.setCalendarToLocal(cal);
                    // MONTH is zero-based, hence the +1; month index 2 and day 5 give "3.5", then
                    // a newline and the year.
                    mDate = (cal.get(Calendar.MONTH) + 1) + "." + cal.get(Calendar.DAY_OF_MONTH) + "\n" + cal.get(Calendar.YEAR);
                }
            }
        }

        return this;
    }

    public Integer getMaxBeat() {
        return mMaxBeat;
    }

    public Integer getRestBeat() {
        return mRestBeat;
    }

    public String getDate() {
        return mDate;
    }

}
