/*
 * Draws the home screen's 24-column hourly calorie graph. Each column stacks a workout segment
 * under an activity segment for one hour. Like the weekly card, setDataArray marks the data
 * changed and a newly inflated view carries a true tag, and bindView rebuilds the columns only in
 * those cases before clearing both. Bar heights are scaled against the largest hourly activity
 * value.
 */
package com.lge.fitness.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.fitness.R;
import com.lge.fitness.main.home.HourlyWorkoutData;

import java.util.ArrayList;

public class HomeTimeGraphAdapter extends ChildAdapter<ArrayList<HourlyWorkoutData>> {
    /**
     * Number of hourly columns. The data list must hold at least this many entries.
     */
    private static final int TIME = 24;

    private LinearLayout mTimeGraph;

    private boolean mIsDataChanged = false;

    public HomeTimeGraphAdapter(Context context, Integer[] viewTypes) {
        super(context, viewTypes);
    }

    public int getItemViewType(int position) {
        return mViewTypes[0];
    }

    @Override
    public void setDataArray(ArrayList<ArrayList<HourlyWorkoutData>> mData) {
        mIsDataChanged = true;
        super.setDataArray(mData);
    }

    @Override
    public View newView(Context context, LayoutInflater inflater, int position,
                        ViewGroup viewGroup) {
        View view = inflater.inflate(R.layout.home_time_graph, null);
        mTimeGraph = (LinearLayout) view.findViewById(R.id.time_graph);
        view.setTag(true);
        return view;
    }

    @Override
    public void bindView(Context context, int position, View view) {
        // Rebuilds only for new data or a view that was never drawn, which avoids inflating 24
        // items on every bind.
        if (mIsDataChanged || (Boolean) view.getTag()) {
            ArrayList<HourlyWorkoutData> list = mArrayList.get(position);
            double max = getMaxCalories(list);
            float height = context.getResources().getDimension(R.dimen.home_time_max_height);
            mTimeGraph.removeAllViews();
            for (int i = 0; i < TIME; i++) {
                HourlyWorkoutData hourlyWorkoutData = list.get(i);
                View timeGraphItemLayout = LayoutInflater.from(context).inflate(
                        R.layout.home_time_graph_item, null);
                TextView dailyActivity = (TextView) timeGraphItemLayout
                        .findViewById(R.id.daily_activity);
                TextView dailyWorkout = (TextView) timeGraphItemLayout
                        .findViewById(R.id.daily_workout);
                TextView margin = (TextView) timeGraphItemLayout.findViewById(R.id.margin);
                // The activity segment gets activity minus workout calories, so the two stacked
                // segments add up to the hour's activity. For example, activity 120 and workout 80
                // with a max of 240 and a height of 100 give segments of 16 and 33 pixels, since
                // each is truncated.
                setHeight(dailyActivity, (hourlyWorkoutData.getActivityCalory() - hourlyWorkoutData.getWorkoutCalory()), max, height);
                setHeight(dailyWorkout, hourlyWorkoutData.getWorkoutCalory(), max, height);
                // The last column drops its trailing margin, so no gap follows hour 23.
                if (i == TIME -1 ) {
                    margin.setVisibility(View.GONE);
                } else {
                    margin.setVisibility(View.VISIBLE);
                }
                mTimeGraph.addView(timeGraphItemLayout);
            }
            view.setTag(false);
            mIsDataChanged = false;
        }
    }

    /**
     * Heights are maxHeight times value over the maximum, truncated to int. A zero height uses
     * GONE, which removes the segment from the layout rather than leaving an empty space.
     */
    private void setHeight(TextView view, double calory, double maxCalories, float maxHeight) {
        int height = 0;
        if (maxCalories != 0) {
            height = (int) (maxHeight * calory / maxCalories);
        }
        if (height == 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setHeight(height);
        }
    }

    /**
     * Only activity calories are scanned, because each hour's stacked total equals its activity
     * value. An empty or all-zero list returns 0, and setHeight then hides every segment.
     */
    private double getMaxCalories(ArrayList<HourlyWorkoutData> list) {
        double max = 0;
        for (HourlyWorkoutData data : list) {
            max = Math.max(max, data.getActivityCalory());
        }
        return max;
    }
}
