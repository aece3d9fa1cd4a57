/*
 * A ScrollView that lets a map view and one other registered view keep their own touch gestures
 * instead of scrolling. It also switches MapViewFragment's info state on and off as the scroll
 * offset crosses a threshold.
 */
package com.lge.fitness.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.SeekBar;

import com.lge.fitness.main.map.MapViewFragment;

public class ScrollViewWithMap extends ScrollView {
	private View mTouchView;
	private View mMapView;
	private View mScrollView;
	private Context mContext;

	private boolean mInfo = false;

	public ScrollViewWithMap(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public void setView(View v) {
		mTouchView = v;
	}

	public void setView(ScrollView scrollView, View touchView) {
		mScrollView = scrollView;
		mTouchView = touchView;
	}

	public void setMapView(ScrollView scrollView, View mapView) {
		mScrollView = scrollView;
		mMapView = mapView;
	}

	@Override
	protected void onScrollChanged(int left, int top, int lastLeft, int lastTop) {
		// Uses the previous vertical offset. Going past 300 calls setInfo once, and dropping back
		// to 300 or below calls resetInfo once; mInfo stops these calls from repeating on every
		// scroll event.
		if (lastTop > 300) {
			if (!mInfo) {
				if (MapViewFragment.getStaticContext() == null) {
					MapViewFragment.setContext(mContext);
				}
				MapViewFragment.setInfo();
				mInfo = true;
			}
		} else {
			if (mInfo) {
				MapViewFragment.resetInfo();
				mInfo = false;
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Touches are exempted only after setView(ScrollView, View) or setMapView has set
		// mScrollView; the one-argument setView alone changes nothing.
		if (mScrollView != null) {
			if (!(mMapView != null && inRegion(ev.getRawX(), ev.getRawY(),
					mMapView))) {
				if (!(mTouchView != null && inRegion(ev.getRawX(), ev.getRawY(),
						mTouchView))) {
					return super.onInterceptTouchEvent(ev);
				}
			}
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	private boolean inRegion(float x, float y, View v) {
		int[] mCoordBuffer = new int[2];
		v.getLocationOnScreen(mCoordBuffer);
		// Uses strict bounds in screen coordinates to match getRawX and getRawY, so a touch
		// exactly on an edge counts as outside.
		return mCoordBuffer[0] + v.getWidth() > x
				&& mCoordBuffer[1] + v.getHeight() > y
				&& mCoordBuffer[0] < x
				&& mCoordBuffer[1] < y;
	}

	@Override
	public void requestChildFocus(View child, View focused) {
		if (!(focused instanceof SeekBar)) {
			super.requestChildFocus(child, focused);
		}
	}
}
