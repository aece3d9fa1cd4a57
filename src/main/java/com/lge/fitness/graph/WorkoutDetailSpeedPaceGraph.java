/*
 * Draws lap speed or pace against elapsed time: each lap point is joined to the previous one, the
 * area under them is filled in translucent gray, and every mDistanceCount laps a horizontal
 * average segment and a bubble image mark the group. The constructor sizes mXAxisWidth to one slot
 * per group, and onDraw fills it with each group's end x.
 */
package com.lge.fitness.graph;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.lge.fitness.R;
import com.lge.fitness.main.activity.SpeedPaceGraphfragment;
import com.lge.fitness.main.workout.WorkoutUtil;

import java.util.ArrayList;

/**
 * 速度,配速 Graph
 *
 */
public class WorkoutDetailSpeedPaceGraph extends View {
	private ArrayList<Float> mLapDataArray;
	private ArrayList<Integer> mLapTimeArray;
	private float mMaxYValue;
	private boolean mDrawDot = false;
	private float[] mXAxisWidth;
	private int mDistanceCount;
	private int mCumulativeTime;
	private SpeedPaceGraphfragment mFragment;
	float mDisplayScale = this.getResources().getDisplayMetrics().density;
	float mBaseDensity = 2.0f;

	/**
	 * 速度,配速 Graph 建構子
	 * @param context
	 * @param lapData 放入Lap 平均速度,配速資料 的ArrayList
	 * @param lapTime 放入每個距離Lap的時間
	 * @param cumulativeTime 放入全部累積的時間
	 * @param maxYValue 放入會出現在Y軸的Dashed Line
	 */
	public WorkoutDetailSpeedPaceGraph(Context context, ArrayList<Float> lapData, ArrayList<Integer> lapTime, int cumulativeTime, float maxYValue) {
		super(context);

		mDistanceCount = WorkoutUtil.getDistanceCount(context);
		mLapDataArray = lapData;
		mLapTimeArray = lapTime;
		mCumulativeTime = cumulativeTime;
		mMaxYValue = maxYValue;

		// One slot per group, rounded up, at least one; 12 laps with a count of 5 give 3.
		int xAxisCount = (int) Math.ceil(((float) mLapDataArray.size()) / ((float) mDistanceCount));
		if( xAxisCount == 0 ) {
			mXAxisWidth = new float[1];
		} else {
			mXAxisWidth = new float[xAxisCount];
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float w = getWidth();
		float h = getHeight();
		// Lap times are positions on a time axis, with mCumulativeTime mapped to the right edge.
		float interval = w / (mCumulativeTime);
		Paint linePaint = new Paint();
		Paint circlePaint = new Paint();
		Paint avgLinePaint = new Paint();
		Paint bgPaint = new Paint();

		linePaint.setStrokeWidth(pixelToDip(2));
		linePaint.setAntiAlias(true);
		linePaint.setARGB(255, 188, 187, 187);
		linePaint.setStyle(Paint.Style.STROKE);
		circlePaint = linePaint;
		circlePaint.setStyle(Paint.Style.FILL);

		avgLinePaint.setARGB(255,240, 46, 101);
		avgLinePaint.setStrokeWidth(pixelToDip(2));

		bgPaint.setARGB(25,153, 153, 153);
		bgPaint.setStyle(Paint.Style.FILL);

		Path moonPath = new Path();

		moonPath.moveTo(0, h);//一開始先移到原點
		// get(0) needs a non-empty lap list, and mLapTimeArray must be at least as long.
		float curY = h - (mLapDataArray.get(0) / mMaxYValue) * h;
		float avgDumpDataFor5 = 0;
		int xAxisSeq = 0;
		float preAvgDumpX = 0;
		float preAvgDumpY = 0;


		for (int i = 1; i < mLapDataArray.size(); i++) {

			curY = h - (mLapDataArray.get(i) / mMaxYValue) * h;
			canvas.drawLine(mLapTimeArray.get(i) * interval, curY, mLapTimeArray.get(i-1) * interval, h - (mLapDataArray.get(i-1) / mMaxYValue) * h, linePaint);
			moonPath.lineTo(mLapTimeArray.get(i) * interval, curY);




			avgDumpDataFor5 = avgDumpDataFor5 + curY;

			// mDistanceCount must be non-zero. With a count of 5, laps 1 to 5 are averaged into a
			// segment from lap 0's time to lap 5's, laps 6 to 10 into one from lap 5 to lap 10,
			// and a vertical connector joins the two levels; laps after the last full group get no
			// segment.
			if( i % mDistanceCount == 0 ) {
				if( xAxisSeq > 0 ) {
					canvas.drawLine(preAvgDumpX, preAvgDumpY, mLapTimeArray.get(mDistanceCount * xAxisSeq) * interval, (avgDumpDataFor5/mDistanceCount), avgLinePaint);
				}
				canvas.drawLine(mLapTimeArray.get(mDistanceCount * xAxisSeq) * interval, (avgDumpDataFor5/mDistanceCount), mLapTimeArray.get(i) * interval, (avgDumpDataFor5/mDistanceCount), avgLinePaint);
				preAvgDumpX = mLapTimeArray.get(i) * interval;
				preAvgDumpY = (avgDumpDataFor5/mDistanceCount);

				Bitmap mBubble = BitmapFactory.decodeResource(getResources(), R.drawable.line_speed_graph);
				canvas.drawBitmap(mBubble, preAvgDumpX, 0, null);

				// Slots for groups that never complete stay 0.
				mXAxisWidth[xAxisSeq] = preAvgDumpX;
				avgDumpDataFor5 = 0;
				xAxisSeq++;
			}

			if (mDrawDot) {
				if (mLapDataArray.size() < 30 || (i % (mLapDataArray.size() / 30)) == 0) {
					canvas.drawCircle(mLapTimeArray.get(i) * interval, curY, pixelToDip(5), circlePaint);
				}
			}
		}
		// The fill starts at (0, h), runs through laps 1 onward, then drops to the bottom right
		// and closes back at the origin.
		moonPath.lineTo(w, h);//從最下面一點連回原點，封閉
		moonPath.lineTo(0, h);//從最下面一點連回原點，封閉
		canvas.drawPath(moonPath, bgPaint);

		// A single slot always holds the full width, replacing any group end.
		if( mXAxisWidth.length == 1 ) {
			mXAxisWidth[0] = w;
		}
	}

	/**
	 * the dot whether show or not
	 * @param  bDraw draw dot or not draw
	 */
	public void setDrawDot(boolean bDraw) { mDrawDot = bDraw; }
	
	public int pixelToDip(int arg) {
		return (int)((((float)arg) * mDisplayScale)/mBaseDensity);
	}

	public float pixelToDip(float arg) {
		return ((float)(arg * mDisplayScale))/mBaseDensity;
	}

	public void setFragment(SpeedPaceGraphfragment frg) {
		mFragment = frg;
	}
}
