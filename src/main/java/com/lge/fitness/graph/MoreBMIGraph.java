/*
 * Draws a BMI trend line: each value becomes a point whose height comes from four equal-height
 * threshold bands, points are spaced a quarter of the view width apart, joined by lines and marked
 * with bitmaps. The threshold row is picked once in the constructor from a stored preference,
 * while onDraw recomputes the left margin and the top of the scale from the current list on every
 * pass. setFocus picks the index whose highlight marker is painted last, over the rest.
 */
package com.lge.fitness.graph;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.lge.fitness.R;
import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.fitness.util.Util;

import java.util.ArrayList;

public class MoreBMIGraph extends View {
    private static final String TAG = MoreBMIGraph.class.getSimpleName();

    private ArrayList<Float> mArrayValue;
    /**
     * Thresholds per row, columns indexed by the four constants below; column 3 is overwritten by
     * getMax on each draw and acts as the top of the scale.
     */
    public float[][] bmi = {{18.5f, 23f, 25f, 30f},{18.5f, 25f, 30f, 35f}};
    final int underWeight = 0;
    final int normal = 1;
    final int overWeight = 2;
    final int obese = 3;

    float leftMargin = Util.pxToDp(getContext(), 23.0f);
    final float rightMargin = Util.pxToDp(getContext(), 15.0f);
    final float topMargin = Util.pxToDp(getContext(), 1.67f);
    final float bottomMargin = Util.pxToDp(getContext(), 1.33f);

    /**
     * Offsets that centre the marker bitmap over a point.
     */
    float pointRadiusX = Util.pxToDp(getContext(), 3.5f);
    float pointRadiusY = Util.pxToDp(getContext(), 4.5f);
    /**
     * Row of bmi in use: 0 when the preference is "KR" or unset, 1 otherwise.
     */
    int isKorea = 1; 
    int mFocus;
    
    boolean mLeftEnd = false;
    
    public MoreBMIGraph(Context context, ArrayList<Float> arrayValue, boolean leftEnd) {
        super(context);
        mArrayValue = arrayValue;
        mLeftEnd = leftEnd;
    
        // Country code preference; defaults to "KR"
        String timePrefer = UserSharedPref.getStringValue(context, 1);
        if((timePrefer == null) || timePrefer.isEmpty()) {
        	timePrefer = "KR";
        }
        if(timePrefer.equals("KR")) {
            isKorea = 0;
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float interval = 0;
        // With a single value interval stays 0, so the point sits at the left margin.
        if(mArrayValue.size() > 1) {
        	interval = w / 4.0f;
        }
        
        // In left-end mode each extra value moves the start 70 units further left; otherwise four
        // or more values start slightly past the left edge.
        if(mLeftEnd) {
        	leftMargin = Util.pxToDp(getContext(), 266.67f) - Util.pxToDp(getContext(), 70.0f)*(mArrayValue.size()-1);
        } else {
        	if( mArrayValue.size() < 4) {
		        leftMargin = Util.pxToDp(getContext(), 53.33f);
        	}
        	else {
        		leftMargin = Util.pxToDp(getContext(), -16.67f);
        	}
        }
        
        Paint linePaint = new Paint();
        linePaint.setStrokeWidth(Util.pxToDp(getContext(), 1));
        linePaint.setAntiAlias(true);
        linePaint.setARGB(255,255, 83, 166);        
        linePaint.setStyle(Paint.Style.STROKE);

        Paint pointPaint = new Paint();
        pointPaint.setAntiAlias(true);
        pointPaint.setARGB(255,255, 255, 255);        
        pointPaint.setStyle(Paint.Style.STROKE);
        pointPaint.setStyle(Paint.Style.FILL);        
    
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPurgeable = true;
        opts.inDither = true;
        
        Bitmap focusPointImg = BitmapFactory.decodeResource(getResources(), R.drawable.graph_point_s, opts);                
        Bitmap pointImg = BitmapFactory.decodeResource(getResources(), R.drawable.graph_point, opts);        
        float oldX = 0;
        float oldY = 0;
        float FocusX = 0;
        float FocusY = 0;
        
        int dataSize = mArrayValue.size();
        // Keeps every value at or below the top bound, which is at least 30 for row 0 and 35 for
        // row 1.
        bmi[isKorea][3] = getMax(mArrayValue);
        
        for (int i = 0; i < dataSize; i++) {
            if (i == 0) {
                oldX = leftMargin + (i * interval) + Util.pxToDp(getContext(), 8);
                oldY = bmiToGraphY(mArrayValue.get(0));

                if (mFocus == 0) {
                    FocusX = oldX - pointRadiusX;
                    FocusY = oldY - pointRadiusY;
                }
                canvas.drawBitmap(pointImg, oldX-pointRadiusX, oldY-pointRadiusY, null);
            }
            else {
                float curX = leftMargin + (i * interval) + Util.pxToDp(getContext(), 12);
                float curY = bmiToGraphY(mArrayValue.get(i));

                // With exactly five values the last point is pinned to the right edge.
                if(dataSize == 5 && i == 4 ) {
		          curX = getWidth();
                }

                canvas.drawLine(oldX + Util.pxToDp(getContext(), 3.5f), oldY, curX, curY, linePaint);
                // The focused point is remembered for the highlight; the end points in the next
                // branch get no marker unless focused.
                if (mFocus == i) {
                    FocusX = curX-pointRadiusX;
                    FocusY = curY-pointRadiusY;
                    canvas.drawBitmap(pointImg, curX-pointRadiusX, curY-pointRadiusY, null);
                }
                else if( ( dataSize == 5 && i == 4 ) || 
                         ( dataSize == 4 && i == 3 && mLeftEnd ) ||
                         ( mLeftEnd && dataSize == 3 && i == 2 ) ||
                         ( mLeftEnd && dataSize == 2 && i == 1 ) ) {
                }
                else {
                    canvas.drawBitmap(pointImg, curX-pointRadiusX, curY-pointRadiusY, null);
                }
                oldX = curX;
                oldY = curY;
            }
        }
        // If mFocus matches no index, the highlight is drawn at the top-left corner.
        canvas.drawBitmap(focusPointImg, FocusX, FocusY, null);
    }
    
    /**
     * Each band takes a quarter of the usable height, interpolated linearly from the bottom; on
     * row 0, 24 lies between 23 and 25, so it sits 2.5 bands up. Values at or above column 3 go to
     * topMargin, where the fourth band ends anyway.
     */
    public float bmiToGraphY(float myBMI) {
        int h = getHeight();

        // Before layout the height is 0, so the default height from resources is used.
        if(h == 0) {
            h = (int) getResources().getDimension(R.dimen.more_bmi_graph_default_height);
        }
        
        float usedH = h - topMargin - bottomMargin;
        float posY = usedH + topMargin;
        float eachLvRt = usedH / 4.0f;
        
        if (myBMI < bmi[isKorea][underWeight])
        {
            posY = posY - (eachLvRt * myBMI) / bmi[isKorea][underWeight];
        }
        else if (myBMI < bmi[isKorea][normal])
        {
            posY = posY - eachLvRt - (eachLvRt * (myBMI - bmi[isKorea][underWeight])) / (bmi[isKorea][normal] - bmi[isKorea][underWeight]);
        }
        else if (myBMI < bmi[isKorea][overWeight])
        {
            posY = posY - (eachLvRt * 2) - (eachLvRt * (myBMI - bmi[isKorea][normal])) / (bmi[isKorea][overWeight] - bmi[isKorea][normal]);
        }
        else if (myBMI < bmi[isKorea][obese])
        {
            posY = posY - (eachLvRt * 3) - (eachLvRt * (myBMI - bmi[isKorea][overWeight])) / (bmi[isKorea][obese] - bmi[isKorea][overWeight]);
        }
        else
        {
            posY = topMargin;
        }
        return posY;
    }

    /**
     * Scales x, nudged right below 10; with x = 100, BMI 9.5 gives 140 instead of 130.
     */
    public float bmiToFirstTextX(float myBMI, float x) {
        float posX = x * 1.3f;

        if(myBMI < 10) {
            posX = x * 1.4f;
        }
        return posX;
    }

    /**
     * Same rule with factors 3.05 and 3.15.
     */
    public float bmiToSecondTextX(float myBMI, float x) {
        float posX = x * 3.05f;
        
        if(myBMI < 10) {
            posX = x * 3.15f;
        }
        return posX;    
    }

    public float bmiToLastTextX(float myBMI, float x) {
        float posX = x * 4.8f;
        
        if(myBMI < 10) {
            posX = x * 4.9f;
        }
        return posX;
    }

    /**
     * Places a label y above the point; if that crosses topMargin, it goes topMargin below the
     * point instead.
     */
    public float bmiToTextY(float myBMI, float y) {
        float posY = bmiToGraphY(myBMI) - y;
        
        if (posY < topMargin) {
            posY = bmiToGraphY(myBMI) + topMargin;
        }
        return posY;
    }
    
    public void setFocus(int focus) {
        mFocus = focus;
    }
    
    /**
     * An empty list yields just the floor of overWeight plus 5.
     */
    public float getMax(ArrayList<Float> arrayValue) {
        float max = 0f;
        
        for(float val : arrayValue) {
            max = Math.max(max, val);
        }
        
        if(max < bmi[isKorea][overWeight] + 5) {
            max = bmi[isKorea][overWeight] + 5;
        }
        return max;
    }
}
