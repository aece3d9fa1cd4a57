/*
 * Draws a six-bar calorie graph for the list of monthly averages at each position of this child
 * section, one bar per month with an abbreviated month label. The arrow buttons shift an offset by
 * six in either direction and pass it to a ReloadOverallDataListener so the caller can supply
 * another period. setMove sets the offset without a reload, and the right arrow is hidden while
 * the offset is 0. bindView fills the widgets captured by the most recent newView call, so newView
 * must run first.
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
import com.lge.fitness.main.activity.MonthlyDayAvgData;
import com.lge.fitness.main.home.Home;
import com.lge.fitness.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class OverallGraphAdapter extends ChildAdapter<ArrayList<MonthlyDayAvgData>> {
    public interface ReloadOverallDataListener {
        public void reload(int position);
    }

    /**
     * Number of bars and month labels, and also the step by which the arrows move the offset.
     */
    private static final int HALF_YEAR = 6;
    private TextView[] mDay;
    private ImageButton mArrowL, mArrowR;
    private LinearLayout mWeekGraph;
    /**
     * Period offset in months. It is 0 for the default period, left clicks take it to -6, -12 and
     * so on, and right clicks bring it back toward 0.
     */
    private int mMove = 0;

    private ReloadOverallDataListener mListener = null;

    public OverallGraphAdapter(Context context, Integer[] viewTypes) {
        super(context, viewTypes);
    }

    public void setReloadListener(ReloadOverallDataListener listener) {
        mListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Every item of this section reports the first configured view type.
        return mViewTypes[0];
    }

    public void setMove(int position) {
        mMove = position;
    }

    @Override
    public View newView(Context context, LayoutInflater inflater, int position, ViewGroup parent) {
        View layout = inflater.inflate(R.layout.activity_overall, null);

        mWeekGraph = (LinearLayout)layout.findViewById(R.id.week_graph);

        mDay = new TextView[HALF_YEAR];
        for (int i = 0; i < HALF_YEAR; i++) {
            // Month labels come from the six ids in Home.DAY, in the same order as the bars.
            mDay[i] = (TextView)layout.findViewById(Home.DAY[i]);
        }

        mArrowL = (ImageButton)layout.findViewById(R.id.arrow_l);
        mArrowR = (ImageButton)layout.findViewById(R.id.arrow_r);
        mArrowL.setOnClickListener(mArrowListener);
        mArrowR.setOnClickListener(mArrowListener);

        return layout;
    }

    @Override
    public void bindView(Context context, int position, View view) {
        // The list at this position must hold at least six entries, since entries 0 to 5 are read.
        ArrayList<MonthlyDayAvgData> monthlyDayAvgData = mArrayList.get(position);

        final Resources res = context.getResources();
        double maxCal = getMaxCalories(monthlyDayAvgData);
        // The tallest bar is the graph area minus the height of the goal label.
        float maxHeight = res.getDimension(R.dimen.home_week_max_height) - res.getDimension(R.dimen.home_week_goal_layout_height);

        mWeekGraph.removeAllViews();

        // 그래프 작성
        for (int i = 0; i < HALF_YEAR; i++) {
            MonthlyDayAvgData data = monthlyDayAvgData.get(i);

            // 날짜 표시
            SimpleDateFormat sdf;
            Locale locale_current;
            locale_current = res.getConfiguration().locale;
            sdf = new SimpleDateFormat("MMM", locale_current);
            mDay[i].setText(sdf.format(data.getDate().getTime()));

            View v = LayoutInflater.from(context).inflate(R.layout.activity_overall_item, null);

            TextView graph = (TextView)v.findViewById(R.id.graph);
            LinearLayout goalLayout = (LinearLayout)v.findViewById(R.id.goal_layout);
            TextView goal = (TextView)v.findViewById(R.id.goal);

            // 1 미만이면 그래프를 표시 하지 않는다.
            if (data.getCalories() < 1.0) {
                goalLayout.setVisibility(View.INVISIBLE);
                graph.setVisibility(View.INVISIBLE);
            } else {
                goalLayout.setVisibility(View.VISIBLE);
                graph.setVisibility(View.VISIBLE);
                // 칼로리 표시 formatting
                String cal = Util.convertDoubleString(data.getCalories());
                goal.setText(cal);
            }

            // This check runs after the per-month one and decides the bar's final visibility. When
            // any month reaches 1, every bar is shown, and a month under 1 gets a height near 0.
            if (maxCal < 1.0) {
                graph.setVisibility(View.INVISIBLE);
            } else {
                graph.setVisibility(View.VISIBLE);

                // Heights scale against the largest month. With a 200px area, 150 calories and a
                // 300 maximum, the bar is 200 * 150 / 300 = 100px, truncated to int.
                int graphHeight = (int)(maxHeight * data.getCalories() / maxCal);
                graph.setHeight(graphHeight);
            }

            // root container에 그래프 추가
            mWeekGraph.addView(v);
        }

        // 기본 상태는 현재를 기준으로 그래프를 표시(입력데이터 변경이 일어나기 전)
        if (mMove == 0) {
            mArrowR.setVisibility(View.INVISIBLE);
        } else {
            mArrowR.setVisibility(View.VISIBLE);
        }
    }

    private double getMaxCalories(ArrayList<MonthlyDayAvgData> monthlyDayAvgData) {
        // Starts at 0, so an empty list returns 0 and every bar stays hidden.
        double maxCal = 0.0;

        for (MonthlyDayAvgData data : monthlyDayAvgData) {
            maxCal = Math.max(maxCal, data.getCalories());
        }

        return maxCal;
    }

    private View.OnClickListener mArrowListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mArrowL) {
                mMove -= HALF_YEAR;
            } else {
                mMove += HALF_YEAR;
            }

            // Updated here as well as in bindView so the arrow reflects the new offset before any
            // reload rebinds.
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

}
