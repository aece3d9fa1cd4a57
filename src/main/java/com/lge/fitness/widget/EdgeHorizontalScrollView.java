/*
 * Reports when a horizontal scroll reaches or leaves either edge. On each scroll change it
 * compares the old and new left offsets with zero and with the furthest offset the first child
 * allows. It calls the listener only when an offset crosses one of those bounds, so scrolling in
 * the middle or resting at an edge calls nothing.
 */
package com.lge.fitness.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that tells its listener when the scroll reaches or leaves either end.
 */
public class EdgeHorizontalScrollView extends HorizontalScrollView {

    public interface ScrollStateListener {
        public void onScrollMostRight();

        public void onScrollMostLeft();

        public void onScrollFromMostLeft();

        public void onScrollFromMostRight();
    }

    private ScrollStateListener mScrollStateListener;

    public EdgeHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollStateListener(ScrollStateListener listener) {
        mScrollStateListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With no listener there is no one to tell, and with no child there is no width to measure
        // the right edge against.
        if (mScrollStateListener == null || getChildCount() == 0) {
            return;
        }
        View child = getChildAt(0);
        // The furthest left offset is the child's width minus the width inside the padding. A 1000
        // px child in a 420 px view with 10 px padding on each side gives 1000 - 400 = 600. A
        // child narrower than the inside width gives a negative value that every offset already
        // meets, so it never gets a right-edge call.
        int mostRight = child.getWidth() - (getWidth() - getPaddingLeft() - getPaddingRight());

        // The left and right edges are checked on their own, so a single jump from 0 to 600 calls
        // onScrollFromMostLeft and then onScrollMostRight.
        if (l <= 0 && oldl > 0) {
            mScrollStateListener.onScrollMostLeft();
        } else if (l > 0 && oldl <= 0) {
            mScrollStateListener.onScrollFromMostLeft();
        }
        if (l >= mostRight && oldl < mostRight) {
            mScrollStateListener.onScrollMostRight();
        } else if (l < mostRight && oldl >= mostRight) {
            mScrollStateListener.onScrollFromMostRight();
        }
    }
}
