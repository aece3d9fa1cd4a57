/*
 * Wraps a Cursor of VO2 max rows and reads one row at a time. The constructor resolves the vo2max
 * and date column indices once, and loadData moves to a position and fills the fields that the
 * getters return.
 */
package com.lge.fitness.main.heartrate;

import android.database.Cursor;

import com.lge.fitness.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Cursor에서 필요한 데이터를 바로 읽어서 가져오는 형태입니다.
 */
public class Vo2MaxCursorData {
    private Cursor mCursor = null;

    private int mIdxVo2Max;
    private int mIdxDate;

    private SimpleDateFormat mFormatter = Util.getSQLDateTimeFormatter(false);

    private Integer mVo2Max;
    private String mDate;

    public Vo2MaxCursorData(Cursor cursor) {
        mCursor = cursor;

        if (mCursor != null) {
        	mIdxVo2Max = cursor.getColumnIndex("vo2max");
        	mIdxDate = cursor.getColumnIndex("date");
        }
    }

    /**
     * Both fields are reset first, so a null cursor or a failed move leaves both getters returning
     * null; returning this lets callers chain loadData(i).getVo2Max().
     */
    public Vo2MaxCursorData loadData(int position) {
        mVo2Max = null;
        mDate = null;

        if (mCursor != null) {
            if (mCursor.moveToPosition(position)) {
            	if (mIdxVo2Max != -1) {
            		mVo2Max = mCursor.getInt(mIdxVo2Max);
            	}
            	
            	if (mIdxDate != -1) {
                    String strDate = mCursor.getString(mIdxDate);

                    Calendar cal = Calendar.getInstance();
                    try {
                        // If parsing fails, cal keeps the current time from
                        // Calendar.getInstance(), so the date text is built from now.
                        cal.setTime(mFormatter.parse(strDate));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    Util.setCalendarToLocal(cal); // local Time
                    mDate = (cal.get(Calendar.MONTH) + 1) + "." + cal.get(Calendar.DAY_OF_MONTH)
                            + "\n" + cal.get(Calendar.YEAR);
                }
            }
        }

        return this;
    }

    public Integer getVo2Max() {
        return mVo2Max;
    }

    public String getDate() {
        return mDate;
    }
}
