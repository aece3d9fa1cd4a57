/*
 * Draws one heart-rate workout card: a line graph of the samples, time labels along its axis, zone
 * bands scaled against the user's maximum heart rate, and horizontal bars giving the share of time
 * spent in each of five zones. newView inflates the layout and stores its child views in fields,
 * so the fields always point at the most recently created view. bindView then fills those views.
 * Redrawing is gated by mIsDataChanged, which setDataArray sets, and by the view's Boolean tag,
 * which newView sets to true; both are cleared after a draw.
 */
package com.lge.fitness.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lge.fitness.R;
import com.lge.fitness.graph.WorkoutDetailHeartrateGraph;
import com.lge.fitness.main.data.HeartRateGraphData;
import com.lge.fitness.main.workout.WorkoutUtil;
import com.lge.fitness.util.Util;

import java.util.ArrayList;

public class HeartRateGraphAdapter extends ChildAdapter<HeartRateGraphData> {
    private static final String TAG = HeartRateGraphAdapter.class.getSimpleName();
    /**
     * Set by setDataArray and cleared at the end of a draw in bindView.
     */
    private boolean mIsDataChanged = false;

    private int mMaxHeartrate;
    /**
     * Container into which bindView adds the line graph view.
     */
    private RelativeLayout mHeartrateGraph;
    /**
     * Colour bars whose widths createHeartrateBarGraph sets per zone.
     */
    private TextView mTvColorGray, mTvColorBlue, mTvColorGreen, mTvColorYellow, mTvColorRed;
    /**
     * Percentage labels whose widths match the colour bars.
     */
    private TextView mTvGray, mTvBlue, mTvGreen, mTvYellow, mTvRed;
    /**
     * Five time-axis labels that drawTime fills.
     */
    private TextView mHrFirstTime, mHrSecondTime, mHrThirdTime, mHrFourthTime, mHrFifthTime;
    private TextView mTvMaxHeartrate;

    public HeartRateGraphAdapter(Context context, Integer[] viewTypes) {
        super(context, viewTypes);
    }

    @Override
    public int getItemViewType(int position) {
        return mViewTypes[0];
    }

    public void setDataArray(ArrayList<HeartRateGraphData> arrayList) {
        mIsDataChanged = true;
        super.setDataArray(arrayList);
    }

    @Override
    public View newView(Context context, LayoutInflater inflater, int position, ViewGroup parent) {
        View view = inflater.inflate(R.layout.home_heartrate_graph, null);

        mHeartrateGraph = (RelativeLayout)view.findViewById(R.id.mhr_graph_bg);
        mTvMaxHeartrate = (TextView)view.findViewById(R.id.max_hr);
        mTvColorGray = (TextView)view.findViewById(R.id.textview_rate_gray);
        mTvColorBlue = (TextView)view.findViewById(R.id.textview_rate_blue);
        mTvColorGreen = (TextView)view.findViewById(R.id.textview_rate_green);
        mTvColorYellow = (TextView)view.findViewById(R.id.textview_rate_yellow);
        mTvColorRed = (TextView)view.findViewById(R.id.textview_rate_red);
        mTvGray = (TextView)view.findViewById(R.id.textview_gray);
        mTvBlue = (TextView)view.findViewById(R.id.textview_blue);
        mTvGreen = (TextView)view.findViewById(R.id.textview_green);
        mTvYellow = (TextView)view.findViewById(R.id.textview_yellow);
        mTvRed = (TextView)view.findViewById(R.id.textview_red);
        mHrFirstTime = (TextView)view.findViewById(R.id.textview_mhr_first);
        mHrSecondTime = (TextView)view.findViewById(R.id.textview_mhr_second);
        mHrThirdTime = (TextView)view.findViewById(R.id.textview_mhr_third);
        mHrFourthTime = (TextView)view.findViewById(R.id.textview_mhr_fourth);
        mHrFifthTime = (TextView)view.findViewById(R.id.textview_mhr_fifth);

        mMaxHeartrate = WorkoutUtil.getMaxHR(context);

        mTvMaxHeartrate.setText(String.format(
                context.getString(R.string.history_percent_of_maxhr_bpm), mMaxHeartrate));

        // Zone spans as fractions of the max heart rate
        float _60_70 = (float)(mMaxHeartrate * 0.1);
        float _70_80 = (float)(mMaxHeartrate * 0.1);
        float _80_90 = (float)(mMaxHeartrate * 0.1);
        float _90_100 = (float)(mMaxHeartrate * 0.1);
        float _60_ = (float)(mMaxHeartrate * 0.6);

        // The maximum heart rate cancels out, so each band is a fixed fraction of height H: 0.1·H
        // for each of the four upper bands and 0.6·H for gray. With H = 281 and any max, red is
        // (int)(28.1+0.5) = 28 and gray is (int)(168.6+0.5) = 169.
        float pxHeartrateBarGraphHeight = Util.pxToDp(context, 281.0F);
        TextView redZone = (TextView)view.findViewById(R.id.red_zone);
        redZone.setHeight( (int)((_90_100 * pxHeartrateBarGraphHeight)/ mMaxHeartrate + 0.5));
        TextView yellowZone = (TextView)view.findViewById(R.id.yellow_zone);
        yellowZone.setHeight((int) ((_80_90 * pxHeartrateBarGraphHeight) / mMaxHeartrate + 0.5));
        TextView greenZone = (TextView)view.findViewById(R.id.green_zone);
        greenZone.setHeight((int) ((_70_80 * pxHeartrateBarGraphHeight) / mMaxHeartrate + 0.5));
        TextView blueZone = (TextView)view.findViewById(R.id.blue_zone);
        blueZone.setHeight((int) ((_60_70 * pxHeartrateBarGraphHeight) / mMaxHeartrate + 0.5));
        TextView grayZone = (TextView)view.findViewById(R.id.gray_zone);
        grayZone.setHeight((int) ((_60_ * pxHeartrateBarGraphHeight) / mMaxHeartrate + 0.5));

        // Marks the view as never bound, so the first bindView draws it even if the data flag is
        // clear.
        view.setTag(true);
        return view;
    }

    @Override
    public void bindView(Context context, int position, View convertView) {
        // Drawing runs only for new data or an unbound view. Any earlier graph is removed before
        // the new one is added. Both flags are cleared below.
        if (mIsDataChanged || (Boolean)convertView.getTag()) {
            HeartRateGraphData data = (HeartRateGraphData)mArrayList.get(position);
            ArrayList<Float> arrayList = data.getArray();
            int duration = data.getDuration();
            int[] heartRateZoneValue = data.getZoneValue();
            String[] heartRateTime = data.getHeartRateTime();

            // With no time entries the axis labels keep their previous text.
            if (heartRateTime.length > 0) {
                drawTime(heartRateTime, duration);
            }

            // The maximum heart rate is read again from context here instead of from
            // mMaxHeartrate.
            WorkoutDetailHeartrateGraph graph =
                    new WorkoutDetailHeartrateGraph(getContext(),
                            arrayList, WorkoutUtil.getMaxHR(getContext()));
            graph.setDrawDot(false);
            // Walks backwards so that removing a child does not shift the indices still to be
            // visited. Children of other types in the container are kept.
            for (int i = mHeartrateGraph.getChildCount() - 1; i >= 0; i--) {
                if (mHeartrateGraph.getChildAt(i) instanceof WorkoutDetailHeartrateGraph) {
                    mHeartrateGraph.removeViewAt(i);
                }
            }
            mHeartrateGraph.addView(graph);
            // Requires the zone array to hold at least five values, in the order gray, blue,
            // green, yellow, red.
            createHeartrateBarGraph(heartRateZoneValue[0], heartRateZoneValue[1],
                    heartRateZoneValue[2], heartRateZoneValue[3], heartRateZoneValue[4]);

            convertView.setTag(false);
            mIsDataChanged = false;
        }
    }

    /**
     * Each bar gets the minimum width plus its share of what is left after five minimums, so the
     * five bars together fill the full width. For example, with width 500, minimum 20 and values
     * 10, 20, 30, 30, 10, the bars are 60, 100, 140, 140 and 60. If every value is 0, each ratio
     * is NaN, so every width casts to 0 and every label reads NaN%.
     */
    public void createHeartrateBarGraph(int valueGray, int valueBlue, int valueGreen, int valueYellow, int valueRed) {
        int scaleMim = (int)getContext().getResources().getDimension(R.dimen.activity_detail_heartrate_graph_min_width);
        int scaleMax = (int)getContext().getResources().getDimension(R.dimen.activity_detail_heartrate_graph_width);
        int sumValue = valueGray + valueBlue + valueGreen + valueYellow + valueRed;
        scaleMax -= scaleMim*5;

        int heartrateValueGray = (int)(scaleMim + scaleMax * ((float)valueGray/(float)sumValue));
        mTvGray.setWidth(heartrateValueGray);
        mTvGray.setText(String.format("%.0f%%", (float)valueGray/sumValue*100));    //Rounded to integers
        mTvColorGray.setWidth(heartrateValueGray);

        int heartrateValueBlue = (int)(scaleMim + scaleMax * ((float)valueBlue/(float)sumValue));
        mTvBlue.setWidth(heartrateValueBlue);
        mTvBlue.setText(String.format("%.0f%%", (float)valueBlue/sumValue*100));
        mTvColorBlue.setWidth(heartrateValueBlue);

        int heartrateValueGreen = (int)(scaleMim + scaleMax * ((float)valueGreen/(float)sumValue));
        mTvGreen.setWidth(heartrateValueGreen);
        mTvGreen.setText(String.format("%.0f%%", (float)valueGreen/sumValue*100));
        mTvColorGreen.setWidth(heartrateValueGreen);

        int heartrateValueYellow = (int)(scaleMim + scaleMax * ((float)valueYellow/(float)sumValue));
        mTvYellow.setWidth(heartrateValueYellow);
        mTvYellow.setText(String.format("%.0f%%", (float)valueYellow/sumValue*100));
        mTvColorYellow.setWidth(heartrateValueYellow);

        int heartrateValueRed = (int)(scaleMim + scaleMax * ((float)valueRed/(float)sumValue));
        mTvRed.setWidth(heartrateValueRed);
        mTvRed.setText(String.format("%.0f%%", (float)valueRed/sumValue*100));
        mTvColorRed.setWidth(heartrateValueRed);
    }

    /**
     * A single time entry spans the whole duration. Otherwise the first and last entries are
     * parsed as integers, and a non-numeric entry throws NumberFormatException.
     */
    private void drawTime(String[] heartRateTime, int duration) {
        int startTime, endTime;

        if (heartRateTime.length == 1) {
            startTime = 0;
            endTime = duration;
        } else {
            startTime = Integer.valueOf((heartRateTime[0]));
            endTime = Integer.valueOf(heartRateTime[heartRateTime.length - 1]);
        }

        String hrFirstTime, hrSecondTime, hrThirdTime, hrFourthTime, hrFifthTime;
        int durTime = endTime - startTime;
        // Labels are always placed at fifths of the duration, using integer division. For example,
        // a duration of 100 gives 20, 40, 60, 80 and 100, and a duration of 7 gives steps of 1.
        int intervalTime = duration / 5;
        hrFirstTime = Util.getTimeforSec3(intervalTime);
        hrSecondTime = Util.getTimeforSec3(intervalTime*2);
        hrThirdTime = Util.getTimeforSec3(intervalTime*3);
        hrFourthTime = Util.getTimeforSec3(intervalTime*4);
        hrFifthTime = Util.getTimeforSec3(duration);

        // The span only decides how many labels show: all five from 40 up, the first, third and
        // fifth from 20 to 39, and only the fifth (with the first forced to 0:00:00) from 1 to 19.
        // A span of zero or less leaves the labels as they were.
        if (durTime >= 40) {
            mHrFirstTime.setText(hrFirstTime);
            mHrSecondTime.setText(hrSecondTime);
            mHrThirdTime.setText(hrThirdTime);
            mHrFourthTime.setText(hrFourthTime);
            mHrFifthTime.setText(hrFifthTime);
        } else if (durTime >= 20) {
            mHrFirstTime.setText(hrFirstTime);
            mHrSecondTime.setText("");
            mHrThirdTime.setText(hrThirdTime);
            mHrFourthTime.setText("");
            mHrFifthTime.setText(hrFifthTime);
        } else if (durTime > 0) {
            mHrFirstTime.setText("0:00:00");
            mHrSecondTime.setText("");
            mHrThirdTime.setText("");
            mHrFourthTime.setText("");
            mHrFifthTime.setText(hrFifthTime);
        }
    }
}
