/*
 * Shows one week of calories burned as seven day labels and a bar for each day, scaled against the
 * week's largest value, with arrows to page through weeks. An arrow click changes mMove by seven
 * days and passes the new offset to the registered reload listener. Drawing in bindView happens
 * after setDataArray sets mIsDataChanged, or for a view whose tag newView set to true.
 */
package com.lge.fitness.main.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.fitness.R;
import com.lge.fitness.main.home.DailyGoalData;
import com.lge.fitness.main.home.Home;
import com.lge.fitness.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class HomeCaloriesBurnedGraphAdapter extends ChildAdapter<ArrayList<DailyGoalData>> {
    private LinearLayout mWeekGraph;
    private TextView[] mDay;
    private ImageButton mArrowL;
    private ImageButton mArrowR;
    /**
     * Day offset of the shown week; 0 means the right arrow is hidden.
     */
    private int mMove = 0;

    private boolean mIsDataChanged = false;

    public HomeCaloriesBurnedGraphAdapter(Context context, Integer[] viewTypes) {
        super(context, viewTypes);
    }

    /**
     * Receives the cumulative day offset after each arrow click.
     */
    public interface ReloadCaloriesBurnedDataListener {
        void reload(int move);
    }

    private ReloadCaloriesBurnedDataListener mListener = null;

    public void setReloadListener(ReloadCaloriesBurnedDataListener listener) {
        mListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return mViewTypes[0];
    }

    public void setDataArray(ArrayList<ArrayList<DailyGoalData>> mArray) {
        mIsDataChanged = true;
        super.setDataArray(mArray);
    }

    /**
     * Lets the caller bring the offset in line with the week it has loaded.
     */
    public void setMove(int move) {
        mMove = move;
    }

    @Override
    public View newView(Context context, LayoutInflater inflater, int position, ViewGroup parent) {
        View view = inflater.inflate(R.layout.home_calories_burned, null);

        mWeekGraph = (LinearLayout) view.findViewById(R.id.week_graph);
        // Home.DAY supplies the seven day-label view ids, in display order.
        mDay = new TextView[7];
        for (int i = 0; i < 7; i++) {
            mDay[i] = (TextView) view.findViewById(Home.DAY[i]);
        }

        mArrowL = (ImageButton) view.findViewById(R.id.arrow_l);
        mArrowR = (ImageButton) view.findViewById(R.id.arrow_r);
        mArrowL.setOnClickListener(mArrowListener);
        mArrowR.setOnClickListener(mArrowListener);

        view.setTag(true);
        return view;
    }

    @Override
    public void bindView(Context context, int position, View convertView) {
        if (mIsDataChanged || (Boolean)convertView.getTag()) {
            // Each item is one week; the loop below reads exactly seven entries and would throw on
            // fewer.
            ArrayList<DailyGoalData> list = (ArrayList<DailyGoalData>) mArrayList.get(position);
            Resources res = context.getResources();

            double max = getMaxCalories(list);

            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMdd", Locale.US);
            // Bar height available is the maximum height minus the height of the goal label.
            float mMaxHeight = res.getDimension(R.dimen.home_week_max_height)
                    - res.getDimension(R.dimen.home_week_goal_layout_height);

            // Clears the bars from any earlier draw so that rebinding does not append a second
            // week.
            mWeekGraph.removeAllViews();
            for (int i = 0; i < 7; i++) {
                DailyGoalData d = (DailyGoalData) list.get(i);
                // Compares the day with today as yyyyMMdd integers to highlight today's label.
                int int_date = Integer.valueOf(sdfDate.format(d.getDate().getTime()));
                int int_today = Integer.valueOf(Util.getTodayString(context));

                mDay[i].setText(String.valueOf(d.getDate().get(Calendar.DATE)));
                mDay[i].setSelected(int_date == int_today);

                View mView = LayoutInflater.from(context).inflate(R.layout.activity_overall_item, null);
                TextView graph = (TextView) mView.findViewById(R.id.graph);
                LinearLayout goalLayout = (LinearLayout) mView.findViewById(R.id.goal_layout);
                TextView goal = (TextView) mView.findViewById(R.id.goal);

                // Days under 1 calorie hide the value label and the bar, and disable the day
                // label.
                if (d.getActivityCalory() < 1) {
                    goalLayout.setVisibility(View.INVISIBLE);
                    graph.setVisibility(View.INVISIBLE);
                    mDay[i].setEnabled(false);
                } else {
                    goalLayout.setVisibility(View.VISIBLE);
                    graph.setVisibility(View.VISIBLE);
                    goal.setText(Util.convertDoubleString(d.getActivityCalory()));
                    mDay[i].setEnabled(true);
                }
                // This check runs after the per-day one, so when the maximum is at least 1 every
                // bar is made visible again with a proportional height. For example, a maximum of
                // 500, a day of 250 and a height of 200 give 100, and a 0-calorie day gets height
                // 0.
                if (max < 1) {
                    graph.setVisibility(View.INVISIBLE);
                } else {
                    graph.setVisibility(View.VISIBLE);
                    graph.setHeight((int) (mMaxHeight * d.getActivityCalory() / max));
                }

                mWeekGraph.addView(mView);
            }

            // At offset 0 the right arrow is hidden, while the left arrow stays visible.
            if (mMove == 0) {
                mArrowR.setVisibility(View.INVISIBLE);
            } else {
                mArrowR.setVisibility((View.VISIBLE));
            }
            mIsDataChanged = false;
        }
    }

    /**
     * Starting from 0, an empty list returns 0 and negative values never win.
     */
    public double getMaxCalories(ArrayList<DailyGoalData> list) {
        double max = 0;
        for (DailyGoalData d : list) {
            max = Math.max(max, d.getActivityCalory());
        }
        return max;
    }

    private View.OnClickListener mArrowListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any view other than the left arrow counts as the right arrow.
            if (v == mArrowL) {
                mMove -= 7;
            } else {
                mMove += 7;
            }

            // Without a listener the offset still changes but nothing is reloaded.
            if (mListener != null) {
                mListener.reload(mMove);
            }
        }
    };
}
