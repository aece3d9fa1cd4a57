/*
 * Draws a heart-rate line across the full view width with optional dots, scaling each value
 * against a fixed maximum that reaches the top edge.
 */
package com.lge.fitness.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.lge.fitness.util.Util;

import java.util.ArrayList;

/**
 * 心率專屬 Graph
 *
 */
public class WorkoutDetailHeartrateGraph extends View {
	private ArrayList<Float> mArrayValue;
	private float mMaxYValue;
	private boolean mDrawDot = false;
	private Context mContext;

	/**
	 * 心率專屬 Graph 建構子
	 * @param context
	 * @param arrayValue 放入心率的ArrayList
	 * @param maxYValue
	 */
	public WorkoutDetailHeartrateGraph(Context context, ArrayList<Float> arrayValue, float maxYValue) {
		super(context);

		mContext = context;
		mArrayValue = arrayValue;
		mMaxYValue = maxYValue;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float w = getWidth();
		float h = getHeight();
		// The first point lands at x = 0 and the last at the right edge; with fewer than two
		// values the loop draws nothing.
		float interval = w / (mArrayValue.size() - 1);

		Paint linePaint = new Paint();
		Paint dotPaint = new Paint();
		
		linePaint.setStrokeWidth(Util.pxToDp(mContext, 1));
		linePaint.setAntiAlias(true);
		linePaint.setARGB(255,255, 131, 166);
		
		
		// Both names now share one Paint, which ends up FILL; drawLine ignores style since lines
		// are always stroked.
		dotPaint = linePaint;

		linePaint.setStyle(Paint.Style.STROKE);
		dotPaint.setStyle(Paint.Style.FILL);



		for (int i = 1; i < mArrayValue.size(); i++) {

			float curY = h - mArrayValue.get(i) * h / mMaxYValue;
			float preY = h - mArrayValue.get(i - 1) * h / mMaxYValue;

			// Values above mMaxYValue are held at the top edge.
			if (curY < 0) {
				curY = 0;
			}

			if (preY < 0) {
				preY = 0;
			}


			canvas.drawLine(i * interval, curY, (i - 1) * interval, preY, linePaint);

			if (mDrawDot) {
				// Under 30 values every point gets a dot, otherwise every (size/30)-th, e.g. every
				// 3rd of 90; index 0 never does.
				if (mArrayValue.size() < 30 || (i % (mArrayValue.size() / 30)) == 0) {
					canvas.drawCircle(i * interval, curY, Util.pxToDp(mContext, 2.5f), dotPaint);
				}
			}
		}
	}

	/**
	 * Graph 上是否要畫點點
	 * @param bDraw true : 點, false : 不畫點
	 */
	public void setDrawDot(boolean bDraw) {
		mDrawDot = bDraw;
	}
}
