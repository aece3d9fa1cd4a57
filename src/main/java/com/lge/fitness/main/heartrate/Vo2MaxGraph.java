/*
 * Draws a line graph of VO2 max values from right to left across the view. Each point is placed by
 * its grade band and its position within that band. setIndex supplies ascending thresholds, while
 * setArray, add and clear change the values. onDraw draws nothing until both are non-null, then
 * uses getGrade and getPercent to compute each y. Markers and value labels go on three points
 * chosen by mIsLeftMore.
 */
package com.lge.fitness.main.heartrate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.lge.fitness.R;
import com.lge.fitness.util.FontUtil;
import com.lge.fitness.util.LLog;

import java.util.ArrayList;
import java.util.Arrays;

public class Vo2MaxGraph extends ImageView {
    private static final String TAG = "Vo2MaxGraph";

    private Paint mPaint = new Paint();
    private TextPaint mTextPaint = new TextPaint();
    private TextPaint mTextPaintS = new TextPaint();
    private Path mPath = new Path();
    /**
     * Ascending thresholds: consecutive entries bound one vertical band, and the last index is the
     * highest grade that getGrade can return.
     */
    private Integer[] mIndex = null;
    private ArrayList<Integer> mVo2MaxArrayList = new ArrayList<Integer>();
    /**
     * When true, markers go on list indices 0 to 2 with the first highlighted, and the first point
     * sits one step in from the right edge unless there are exactly five values. When false,
     * markers go on indices 1 to 3 and the first point sits at the right edge.
     */
    private boolean mIsLeftMore = true;

    private Bitmap mPoint = null;
    private Bitmap mPointS = null;

    public Vo2MaxGraph(Context context) {
        super(context);
        init();
    }

    public Vo2MaxGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Vo2MaxGraph(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setIndex(Integer[] index) {
        mIndex = index;
    }

    public void setLeftMore(boolean isLeftMore) {
        mIsLeftMore = isLeftMore;
    }

    public void setArray(ArrayList<Integer> array, boolean isLeftMore) {
        mVo2MaxArrayList = array;
        mIsLeftMore = isLeftMore;
        invalidate();
    }

    private void init() {
        mPaint.setARGB(0xFF, 0xFF, 0x83, 0xA6);
        float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics());
        mPaint.setStrokeWidth(stroke);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);

        mPoint = BitmapFactory.decodeResource(getResources(),
                R.drawable.graph_point);
        mPointS = BitmapFactory.decodeResource(getResources(),
                R.drawable.graph_point_s);

        mTextPaint.setARGB(0xFF, 0x40, 0x40, 0x40);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        int textsize = getResources().getDimensionPixelSize(
                R.dimen.heart_rate_vo2max_graph_text_size);
        mTextPaint.setTextSize(textsize);
        mTextPaint.setTypeface(FontUtil.getLGSmartGothicNormalFont(getContext()));
        
        // set copies mTextPaint's current settings, so it has to run after mTextPaint is
        // configured; only the colour then differs.
        mTextPaintS.set(mTextPaint);
        mTextPaintS.setARGB(0xFF, 0xf0, 0x2e, 0x65);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mIndex == null || mVo2MaxArrayList == null) {
            return;
        }

        // Four horizontal gaps fit five points across the width, and the height is split into five
        // bands.
        final float space = getWidth() / 4f;
        final float height = getHeight() / 5f;
        LLog.d(TAG, "getWidth: " + getWidth());
        LLog.d(TAG, "getHeight: " + getHeight());
        LLog.d(TAG, "space: " + space + " height: " + height);

        float startX = 0, startY = 0;
        int size = mVo2MaxArrayList.size();

        ArrayList<PointF> bitMapPointArray = new ArrayList<PointF>();
        mPath.reset();
        if (size == 5) {
            startX = getWidth();
        } else {
            if (!mIsLeftMore) {
                startX = getWidth();
            } else {
                startX = getWidth() - space;
            }
        }

        int grade = 0;
        float percent = 0.f;
        Integer vo2Max;
        for (int i = 0; i < mVo2MaxArrayList.size(); i++) {
            vo2Max = mVo2MaxArrayList.get(i);
            grade = getGrade(vo2Max);
            percent = getPercent(grade, vo2Max);

            // Example: with mIndex {10, 20, 30, 40, 50, 60} and height 500 (band 100), value 35
            // gives grade 3 and percent 0.5, so y = 500 - 200 - 50 = 250. Grade 0 makes (grade -
            // 1) negative and puts y below the view, which the clamp pulls back to the bottom
            // edge.
            startY = getHeight() - (grade - 1) * height - height * percent;
            if (startY > getHeight()) {
                startY = getHeight();
            }

            // .. line
            if (i == 0) {
                mPath.moveTo(startX, startY);
            } else {
                mPath.lineTo(startX, startY);
            }
            LLog.d(TAG, "line to " + startX + ", " + startY);

            // .. mark bitmap
            if (mIsLeftMore) {
                if (i >= 0 && i < 3) {
                    // Stored points are the bitmap's top-left corner, found by subtracting half
                    // its size from the line point.
                    bitMapPointArray.add(new PointF(startX - mPoint.getWidth() / 2, startY
                            - mPoint.getHeight() / 2));
                }
            } else {
                if (1 <= i && i < 4) {
                    bitMapPointArray.add(new PointF(startX - mPoint.getWidth() / 2, startY
                            - mPoint.getHeight() / 2));
                }
            }

            startX -= space;
        }
        canvas.drawPath(mPath, mPaint);

        // "draw bitmap" and "draw text"
        for (int i = 0; i < bitMapPointArray.size(); i++) {
            PointF point = bitMapPointArray.get(i);

            float cy = point.y;
            // A label whose baseline would sit above the text height is moved below the marker
            // instead.
            if (point.y < mTextPaint.getTextSize()) {
            	cy += mPoint.getHeight() / 2 + mTextPaint.getTextSize();
            }

            if (mIsLeftMore) {
                vo2Max = mVo2MaxArrayList.get(i);
                if (i == 0) {
                    canvas.drawBitmap(mPointS, point.x, point.y, null);
                    canvas.drawText(vo2Max.toString(), point.x, cy, mTextPaintS);
                } else {
                    canvas.drawBitmap(mPoint, point.x, point.y, null);
                    canvas.drawText(vo2Max.toString(), point.x, cy, mTextPaint);
                }
            } else {
                // Marker i was added for list index i + 1 in this mode, so the label reads that
                // value.
                vo2Max = mVo2MaxArrayList.get(i + 1);
                canvas.drawBitmap(mPoint, point.x, point.y, null);
                canvas.drawText(vo2Max.toString(), point.x, cy,
                        mTextPaint);
            }
        }
    }

    /**
     * Returns the first index whose threshold is at least vo2max, capped at mIndex.length - 1 by
     * the loop bound; with the thresholds above, 35 stops at index 3 (40). A negative value that
     * stops at index 0 is raised to grade 1.
     */
    private int getGrade(Integer vo2max) {
        int i;
        for (i = 0; i < mIndex.length - 1; i++) {
            if (vo2max > mIndex[i]) {
                continue;
            } else {
                break;
            }
        }
        if (vo2max < 0 && i == 0) {
            i = 1;
        }
        LLog.d(TAG, Arrays.toString(mIndex));
        LLog.d(TAG, "vo2max: " + vo2max + " grade : " + i);
        return i;
    }

    /**
     * For grade g the fraction is (vo2max - mIndex[g-1]) / (mIndex[g] - mIndex[g-1]), capped at 1
     * beyond the top threshold. Negative values get a fixed 0.05, which keeps them just above the
     * bottom edge.
     */
    private float getPercent(int grade, int vo2max) {
        float percent;
        if (grade == 0) {
            percent = 0.f;
        } else {
            int p1 = mIndex[grade - 1];
            int p2 = mIndex[grade];
            percent = (float) (vo2max - p1) / (p2 - p1);
            if (1.0f < percent) {
                percent = 1.0f;
            }
        }
        if (vo2max < 0) {
            percent = 0.05f;
        }
        LLog.d(TAG, "percent: " + percent);
        return percent;
    }

    public void add(Integer vo2max) {
        mVo2MaxArrayList.add(vo2max);
        invalidate();
    }

    /**
     * Assigns a new list rather than clearing the old one, so a list passed in earlier through
     * setArray is left untouched.
     */
    public void clear() {
        mVo2MaxArrayList = new ArrayList<Integer>();
        mPath.reset();
        invalidate();
    }

    /**
     * Truncated integer average of the stored values; an empty list throws ArithmeticException
     * from the division.
     */
    public int getAvgBeat() {
        int avgBps = 0;
        for (Integer bps : mVo2MaxArrayList) {
            avgBps += bps;
        }
        return avgBps / mVo2MaxArrayList.size();
    }
}
