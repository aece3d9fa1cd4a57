/*
 * Draws a row of point bitmaps, one column per workout-style entry, with each entry's average
 * heart-rate zone values plotted as heights within the view. setArray swaps in a new list and
 * clears the cached positions. onDraw then rebuilds the positions from the current view size and
 * list, and on later passes redraws straight from that cache. Every constructor runs init, which
 * sets up the paint and decodes the point bitmap that onDraw measures and draws.
 */
package com.lge.fitness.main.heartrate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.lge.fitness.R;
import com.lge.fitness.main.data.MyWorkoutStyleData;
import com.lge.fitness.util.LLog;

import java.util.ArrayList;

public class WorkoutStyleGraph extends ImageView {
	private final static String TAG = "WorkoutStyleGraph";
	private Paint mPaint = new Paint();
	private ArrayList<MyWorkoutStyleData> mWorkoutArrayList = new ArrayList<MyWorkoutStyleData>();
	/**
	 * Top-left corners for each bitmap draw; null means onDraw must compute them again.
	 */
	ArrayList<PointF> mBitMapPointArray = null;
	private Bitmap mPoint = null;

	public WorkoutStyleGraph(Context context) {
		super(context);
		init();
	}

	public WorkoutStyleGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WorkoutStyleGraph(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void setArray(ArrayList<MyWorkoutStyleData> workoutArray) {
		// A list equal to the current one (element by element, per ArrayList.equals) causes no
		// reset and no redraw. A null argument is stored, and onDraw then draws nothing.
		if (null == mWorkoutArrayList
				|| !mWorkoutArrayList.equals(workoutArray)) {
			this.mWorkoutArrayList = workoutArray;
			mBitMapPointArray = null;
			invalidate();
		}
	}

	private void init() {
		mPaint.setARGB(255, 255, 131, 166);

		float density = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 2, getResources()
						.getDisplayMetrics());
		mPaint.setStrokeWidth(density);
		mPaint.setAntiAlias(true);

		mPaint.setStyle(Paint.Style.STROKE);
		mPoint = BitmapFactory.decodeResource(getResources(),
				R.drawable.graph_point);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		LLog.d(TAG, "onDraw");
		if (mWorkoutArrayList == null || mWorkoutArrayList.size() == 0) {
			if (mWorkoutArrayList == null) {
				LLog.e(TAG, "onDraw mWorkoutArrayList == null");
			} else if (mWorkoutArrayList.size() == 0) {
				LLog.e(TAG, "onDraw mWorkoutArrayList.size() == 0");
			}
			return;
		}

		// The width minus one bitmap is split into size+1 gaps; e.g. width 500, bitmap width 20
		// and 4 entries give space (500-20)/5 = 96.
		float space = ((float) getWidth() - mPoint.getWidth())
				/ (mWorkoutArrayList.size() + 1);
		float height = ((float) getHeight() - mPoint.getHeight());

		LLog.d(TAG, "getWidth: " + getWidth());
		LLog.d(TAG, "getHeight: " + getHeight());
		LLog.d(TAG, "space: " + space + " height: " + height);

		float tempSpace = 0;
		if (null == mBitMapPointArray) {
			mBitMapPointArray = new ArrayList<PointF>();
			int count = mWorkoutArrayList.size();
			// The first column centre is one gap plus half a bitmap (96+10 = 106), so its left
			// edge is drawn at 96. The half uses integer division, which drops the remainder for
			// odd widths.
			tempSpace = space + (mPoint.getWidth() / 2);
			for (int i = 0; i < count; i++) {
				MyWorkoutStyleData data = mWorkoutArrayList.get(i);
				ArrayList<Integer> pointArr = data.getAvgHRZone();
				// An entry without zone values still uses up a column, which leaves a blank gap.
				if (null == pointArr || pointArr.size() == 0) {
					tempSpace += space;
					continue;
				}

				// Zone values are percentages of the drawable height
				for (int j : pointArr) {
					// Zone 0 maps to the bottom and zone 100 to the top. With 200 px of usable
					// height and a 20 px bitmap, zone 50 gives 200-100+10 = 110, which is drawn at
					// y 100.
					float points = height - ((float) height * j) / 100
							+ (mPoint.getHeight() / 2);
					mBitMapPointArray.add(new PointF(tempSpace
							- (mPoint.getWidth() / 2), points
							- (mPoint.getHeight() / 2)));
				}
				tempSpace += space;
			}
		}

		for (int i = 0; i < mBitMapPointArray.size(); i++) {
			PointF pt = mBitMapPointArray.get(i);
			canvas.drawBitmap(mPoint, pt.x, pt.y, null);
		}
	}
}
