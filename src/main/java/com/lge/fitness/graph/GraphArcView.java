/*
 * Draws a thick red arc that starts at the top of the view and sweeps clockwise by the angle given
 * at construction, then caps its end with a filled dot. Stroke width and dot size scale with
 * screen density through pixelToDip.
 */
package com.lge.fitness.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.lge.fitness.util.LLog;

public class GraphArcView extends View{
    private static final String TAG = "GraphArcView";
    float mDisplayScale = this.getResources().getDisplayMetrics().density;
    float mBaseDensity = 2.0f;
    
    private float mSweepAngle;
    
    public GraphArcView(Context context, float sweepAngle) {
        super(context);
        mSweepAngle = sweepAngle;
        LLog.d(TAG, "GraphArcView !!!");
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        LLog.d(TAG, "onDraw !!!");
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        
        // Half the stroke is inset on every side so the thick stroke stays inside the view, and
        // the dot uses the same half-width as its radius so it matches the stroke.
        float lineWidth = pixelToDip(27f);
        float margin = lineWidth / 2;
        float arrowRaidus = margin;
        Paint p3 = new Paint();
        p3.setColor(0xffcc3333);
        p3.setStrokeWidth(lineWidth);
        p3.setAntiAlias(true);
        
        float centerX = w/2;
        float centerY = h/2;
        RectF rectf = new RectF();
        p3.setStyle(Paint.Style.STROKE);
        rectf.set(margin, margin, w-margin, h-margin);
        canvas.drawArc(rectf, 270, mSweepAngle, false, p3);
        
        // Rotate so the end-point circle sits at the tip of the arc
        canvas.save();
        // Rotating around the centre carries the top-centre point to the arc's end; it lands
        // exactly on the arc tip only when width equals height.
        canvas.rotate(mSweepAngle, centerX, centerY);
        p3.setStyle(Paint.Style.FILL);
        p3.setStrokeWidth(pixelToDip(1f));
        canvas.drawCircle(w/2, margin, arrowRaidus, p3);
        canvas.restore();
    }
    
    @Override 
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    /**
     * Scales by density over a base of 2.0 and truncates; at density 3.0, 27 becomes 40.
     */
    public int pixelToDip(int arg) {
        return (int)((((float)arg) * mDisplayScale)/mBaseDensity);
    }

    public float pixelToDip(float arg) {
        return ((float)(arg * mDisplayScale))/mBaseDensity;
    }

}
