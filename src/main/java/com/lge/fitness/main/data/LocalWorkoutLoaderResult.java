/*
 * Result holder bundling a Calendar, a database Cursor, boxed scope and offset values, and an
 * HRMGraphData. Every field starts null and is stored by reference. Nothing in this class closes
 * the Cursor, so its lifetime rests with the code that sets and reads it.
 */
package com.lge.fitness.main.data;

import android.database.Cursor;

import java.util.Calendar;

public class LocalWorkoutLoaderResult extends LoaderResult {

	public Calendar getCalendar() {
		return mCalendar;
	}

	public void setCalendar(Calendar calendar) {
		mCalendar = calendar;
	}

	public Cursor getCursor() {
		return mCursor;
	}

	public void setCursor(Cursor cursor) {
		mCursor = cursor;
	}

	public Integer getScope() {
		return mScope;
	}

	public void setScope(Integer scope) {
		mScope = scope;
	}

	public Integer getOffset() {
		return mOffset;
	}

	public void setOffset(Integer offset) {
		mOffset = offset;
	}

	public HRMGraphData getData() {
		return mData;
	}

	public void setData(HRMGraphData data) {
		mData = data;
	}

	private Calendar mCalendar;
	private Cursor mCursor;
	private Integer mScope;
	private Integer mOffset;
	private HRMGraphData mData;
}
