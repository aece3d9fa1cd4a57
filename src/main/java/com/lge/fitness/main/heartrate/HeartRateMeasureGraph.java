/*
 * A custom image view that plots beat values as a connected line, one sample per horizontal step.
 * add appends a sample and requests a redraw, clear drops all samples, and getAvgBeat averages
 * them.
 */
package com.lge.fitness.main.heartrate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import java.util.ArrayList;

public class HeartRateMeasureGraph extends ImageView {

    private Paint                 mPaint          = new Paint();
    private Path                  mPath           = new Path();
    private ArrayList<Integer>    mBeatArrayList  = new ArrayList<Integer>();

    public HeartRateMeasureGraph(Context context) {
        super(context);
        init();
    }
    public HeartRateMeasureGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public HeartRateMeasureGraph(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mPaint.setARGB(255, 255, 131, 166);

        // The 2 dp stroke width is converted to pixels for the current display density.
        float dpi2pxStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
            getResources().getDisplayMetrics());
        mPaint.setStrokeWidth(dpi2pxStrokeWidth);

        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With 59 gaps, 60 samples (indexes 0 to 59) span the full width; any later samples are
        // drawn past the right edge.
        float strideX = (float)getWidth() / 59f;
        // A value of 250 reaches the top edge; with a height of 500 px, a beat of 100 lands at y =
        // 500 - 100*2 = 300, since canvas y grows downward.
        float strideY = (float)getHeight() / 250f;
        super.onDraw(canvas);

        int size = mBeatArrayList.size();
        if (size > 0) {
            mPath.reset();
            mPath.moveTo(0, getHeight() - mBeatArrayList.get(0) * strideY);
            for (int i = 1; i < size; i++) {
                mPath.lineTo(strideX * i, getHeight() - mBeatArrayList.get(i) * strideY);
            }
            canvas.drawPath(mPath, mPaint);
        }
    }

    public void add(Integer beat) {
        mBeatArrayList.add(beat);
        invalidate();
    }

    public void clear() {
        mBeatArrayList = new ArrayList<Integer>();
        mPath.reset();
        invalidate();
    }

    public int getAvgBeat() {
        int sum = 0;
        for (Integer beat : mBeatArrayList) {
            sum += beat;
        }

        // Integer division truncates, and an empty list throws ArithmeticException from dividing
        // by zero.
        return sum / mBeatArrayList.size();
    }
}
