/*
 * Draws a bar chart of weekly average calories for eight consecutive weeks and lets the user page
 * through them in steps of eight weeks. newView inflates the layout once and caches the month
 * labels, day-range labels, bar container and arrow buttons in fields, so it must run before
 * bindView, which reads them. bindView rebuilds all bars from the week list and scales each bar
 * against the highest value in that list. The arrow listener updates the week offset and hands it
 * to the reload listener, which is expected to supply new data.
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
import com.lge.fitness.main.activity.WeeklyDayAvgData;
import com.lge.fitness.main.home.Home;
import com.lge.fitness.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class Last6MonthGraphAdapter extends ChildAdapter<ArrayList<WeeklyDayAvgData>> {

    public static interface Reload6MonthDataListener {
        public void reload(int move);
    }

    /**
     * Number of week bars drawn; the arrows also move the offset by this many weeks.
     */
    private static final int TWO_MONTH_WEEK = 8;

    private TextView[] mMonth = new TextView[TWO_MONTH_WEEK];
    private TextView[] mDay = new TextView[TWO_MONTH_WEEK];
    /**
     * Offset in weeks from the latest period; 0 means the newest page, and the arrows move it in
     * steps of eight (0, -8, -16, ...).
     */
    private int mMove = 0;
    private LinearLayout mWeekGraph;
    private ImageButton mArrowL;
    private ImageButton mArrowR;
    private Reload6MonthDataListener mListener = null;

    private View.OnClickListener mArrowListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Any view other than the left arrow counts as the right arrow, so left gives -8 and
            // right gives +8.
            if (view == mArrowL) {
                mMove -= TWO_MONTH_WEEK;
            } else {
                mMove += TWO_MONTH_WEEK;
            }
            // The right arrow is hidden only at offset 0, so the user cannot page past the newest
            // weeks through the buttons.
            if (mMove == 0) {
                mArrowR.setVisibility(View.INVISIBLE);
            } else {
                mArrowR.setVisibility(View.VISIBLE);
            }

            if (mListener != null) {
                mListener.reload(mMove);
            }
        }
    };

    public Last6MonthGraphAdapter(Context context, Integer[] viewType) {
        super(context, viewType);
    }

    public void setReloadListener(Reload6MonthDataListener listener) {
        mListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return mViewTypes[0];
    }

    public void setMove(int move) {
        mMove = move;
    }

    @Override
    public View newView(Context context, LayoutInflater inflater, int viewType, ViewGroup parent) {
        View view = inflater.inflate(R.layout.activity_last_6_months, null);
        mWeekGraph = (LinearLayout) view.findViewById(R.id.week_graph);
        // Home.MONTH and Home.DAY must each hold at least eight view ids, matching the label order
        // in the layout.
        for (int i = 0; i < TWO_MONTH_WEEK; i++) {
            mMonth[i] = (TextView) view.findViewById(Home.MONTH[i]);
            mDay[i] = (TextView) view.findViewById(Home.DAY[i]);
        }
        mArrowL = (ImageButton) view.findViewById(R.id.arrow_l);
        mArrowR = (ImageButton) view.findViewById(R.id.arrow_r);
        mArrowL.setOnClickListener(mArrowListener);
        mArrowR.setOnClickListener(mArrowListener);
        return view;
    }

    @Override
    public void bindView(Context context, int viewType, View view) {
        // The list entry is looked up by the view type value, which getItemViewType always takes
        // from mViewTypes[0].
        ArrayList<WeeklyDayAvgData> data = mArrayList.get(viewType);
        Resources res = context.getResources();
        double monthMaxCalories = getMaxCalories(data);
        // The goal label's height is taken off the tallest bar height so that the label still fits
        // above a full bar.
        float mGraphMaxHeight = res.getDimension(R.dimen.home_week_max_height) - res.getDimension(R.dimen.home_week_goal_layout_height);
        Locale locale = res.getConfiguration().locale;
        SimpleDateFormat sdfMonth = new SimpleDateFormat("MMM", locale);

        mWeekGraph.removeAllViews();
        for (int i = 0; i < TWO_MONTH_WEEK; i++) {
            // Reads the first eight entries, so the list needs at least eight weeks.
            WeeklyDayAvgData weekData = data.get(i);
            mMonth[i].setText(sdfMonth.format(weekData.getStartDate().getTime()));
            mDay[i].setText(weekData.getStartDate().get(Calendar.DAY_OF_MONTH) + "~"
                    + weekData.getEndDate().get(Calendar.DAY_OF_MONTH));

            View graphItem = LayoutInflater.from(getContext()).inflate(R.layout.activity_overall_item, null);
            TextView graph = (TextView) graphItem.findViewById(R.id.graph);
            LinearLayout goalLayout = (LinearLayout) graphItem.findViewById(R.id.goal_layout);
            TextView goal = (TextView) graphItem.findViewById(R.id.goal);

            // Weeks under 1 calorie hide both the value label and the bar.
            if (weekData.getCalories() < 1) {
                goalLayout.setVisibility(View.INVISIBLE);
                graph.setVisibility(View.INVISIBLE);
            } else {
                goalLayout.setVisibility(View.VISIBLE);
                graph.setVisibility(View.VISIBLE);
                goal.setText(Util.convertDoubleString(weekData.getCalories()));
            }

            // The bar's final visibility depends only on the list maximum. Example: a max height
            // of 200 px, a week of 1500 and a maximum of 3000 give a 100 px bar.
            if (monthMaxCalories < 1) {
                graph.setVisibility(View.INVISIBLE);
            } else {
                graph.setVisibility(View.VISIBLE);
                graph.setHeight((int) (mGraphMaxHeight * weekData.getCalories() / monthMaxCalories));
            }

            mWeekGraph.addView(graphItem);
        }

        if (mMove == 0) {
            mArrowR.setVisibility(View.INVISIBLE);
        } else {
            mArrowR.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Starts from 0, so it returns 0 for an empty list or for values that are all negative, and
     * bindView then hides every bar.
     */
    private double getMaxCalories(ArrayList<WeeklyDayAvgData> data) {
        double max = 0;

        for(WeeklyDayAvgData day : data) {
            max = Math.max(max, day.getCalories());
        }

        return max;
    }

}
