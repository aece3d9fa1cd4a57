/*
 * Shows how a day's calories split between daily life activity and workout, with one of the two
 * modes selected at a time. bindView stores the data in mData, fills both totals and selects the
 * life activity mode. lifeActivitySelect swaps in a LifeZoneGraph for the chosen mode and calls
 * drawGraph. drawGraph sizes the walk, run and climb boxes and the etc box in proportion to their
 * calories, resets fonts and ranks the values for text size and bold. Every view it touches is
 * cached as a field by newView, which must run first.
 */
package com.lge.fitness.main.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lge.fitness.R;
import com.lge.fitness.main.data.LifeActivityGraphData;
import com.lge.fitness.util.FontUtil;
import com.lge.fitness.util.Util;

public class LifeActivityGraphAdapter extends ChildAdapter<LifeActivityGraphData> {

    /**
     * Draws two lines that frame the chosen share inside the zone strip. It reads the adapter's
     * mData and resizes mProgressActivity on each draw, so it always reflects the most recently
     * bound data.
     */
    public class LifeZoneGraph extends View {
        private Paint mPaint = new Paint();
        private int mZone;

        static final int ZONE_ACTIVITY = 0;
        static final int ZONE_WORKOUT = 1;

        public LifeZoneGraph(Context context, int which) {
            super(context);
            mZone = which;

            mPaint.setStrokeWidth(context.getResources().getDimension(
                    R.dimen.activity_daily_workout_progress_zone_line_width));
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.STROKE);

            mPaint.setARGB(255, 239, 46, 101);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Draws nothing until bindView has stored data.
            LifeActivityGraphData data = mData;

            if (data != null) {
                super.onDraw(canvas);
                float endWidth;
                float width = getWidth();
                float height = getHeight();

                if (mZone == ZONE_ACTIVITY) {
                    // Example: a width of 300 px and a life percent of 40 give an endWidth of 120.
                    endWidth = getGraphWidth(width, data.getLifePercent());
                    mProgressActivity.setWidth((int) endWidth);
                    // A share of 100% or more is pulled in by 1.5 stroke widths so the slanted
                    // line stays inside the view.
                    if (endWidth >= width) {
                        endWidth = width - mPaint.getStrokeWidth() * 1.5f;
                    }

                    canvas.drawLine(mPaint.getStrokeWidth(), 0, mPaint.getStrokeWidth(),
                            height, mPaint);
                    // For the activity zone, a vertical line sits at the left edge and a slanted
                    // line runs from the top right down to endWidth.
                    canvas.drawLine(width - mPaint.getStrokeWidth() * 1.5f, 0, endWidth,
                            height, mPaint);
                } else {
                    // The workout zone measures from the left using the complement. Example: a
                    // workout share of 30% on a 300 px strip gives an endWidth of 210.
                    endWidth = getGraphWidth(width, 100 - data.getWorkoutPercent());
                    mProgressActivity.setWidth((int) endWidth);
                    // A zero width is moved to one stroke width so the slanted line starts inside
                    // the view.
                    if (endWidth == 0) {
                        endWidth = mPaint.getStrokeWidth();
                    }
                    canvas.drawLine(mPaint.getStrokeWidth(), 0, endWidth, height, mPaint);
                    canvas.drawLine(width - mPaint.getStrokeWidth() * 1.5f, 0, width
                            - mPaint.getStrokeWidth() * 1.5f, height, mPaint);
                }
            }
        }
    }

    private LinearLayout mLifeActivity;
    private LinearLayout mWorkout;
    private TextView mLifeActivityCal;
    private TextView mWorkoutCal;

    private TextView mProgressActivity;
    private TextView mProgressWorkout;

    private LinearLayout mLifeZone;
    private TextView mPercent;
    private TextView mLifeActivityInfo;

    private LinearLayout mThreeLayout;
    private LinearLayout mWalkLayout;
    private LinearLayout mRunLayout;
    private LinearLayout mClimbLayout;
    private LinearLayout mEtcLayoutHorizontal;
    private RelativeLayout mEtcLayout;

    private TextView[] mTypeCalPercent;

    /**
     * Last bound data, shared by the selection handler and the zone graph; it stays null until the
     * first bindView.
     */
    private LifeActivityGraphData mData = null;

    public LifeActivityGraphAdapter(Context context, Integer[] viewType) {
        super(context, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        return mViewTypes[0];
    }

    @Override
    public View newView(Context context, LayoutInflater inflater, int viewType, ViewGroup parent) {
        View view = inflater.inflate(R.layout.activity_life_activity, null);

        mTypeCalPercent = new TextView[5];
        mTypeCalPercent[0] = (TextView) view.findViewById(R.id.walk_cal);
        mTypeCalPercent[1] = (TextView) view.findViewById(R.id.run_cal);
        mTypeCalPercent[2] = (TextView) view.findViewById(R.id.climb_cal);
        mTypeCalPercent[3] = (TextView) view.findViewById(R.id.etc_cal_horizontal);
        mTypeCalPercent[4] = (TextView) view.findViewById(R.id.etc_cal);

        mThreeLayout = (LinearLayout) view.findViewById(R.id.three_layout);
        mWalkLayout = (LinearLayout) view.findViewById(R.id.walk_layout);
        mRunLayout = (LinearLayout) view.findViewById(R.id.run_layout);
        mClimbLayout = (LinearLayout) view.findViewById(R.id.climb_layout);
        mEtcLayoutHorizontal = (LinearLayout) view.findViewById(R.id.etc_layout_horizontal);
        mEtcLayout = (RelativeLayout) view.findViewById(R.id.etc_layout);

        mLifeActivity = (LinearLayout) view.findViewById(R.id.life_activity);
        mWorkout = (LinearLayout) view.findViewById(R.id.workout);
        mLifeActivityCal = (TextView) view.findViewById(R.id.life_activity_cal_data);
        mWorkoutCal = (TextView) view.findViewById(R.id.workout_cal_data);

        mProgressActivity = (TextView) view.findViewById(R.id.progress_activity);
        mProgressWorkout = (TextView) view.findViewById(R.id.progress_workout);

        mPercent = (TextView) view.findViewById(R.id.percent);
        mLifeActivityInfo = (TextView) view.findViewById(R.id.life_activity_info);
        mLifeZone = (LinearLayout) view.findViewById(R.id.life_zone);

        mLifeActivity.setOnClickListener(mSelectListener);
        mWorkout.setOnClickListener(mSelectListener);

        return view;
    }

    @Override
    public void bindView(Context context, int viewType, View view) {
        // The list entry is looked up by the view type value, which is always mViewTypes[0].
        final LifeActivityGraphData data = mArrayList.get(viewType);

        mData = data;

        mLifeActivityCal.setText(Util.convertDoubleString(data.getLifeSumCalories()));
        mWorkoutCal.setText(Util.convertDoubleString(data.getWorkoutSumCalories()));

        // The workout tab is disabled when there are no workout calories, so only the life
        // activity mode can be shown then.
        if (data.getWorkoutSumCalories() > 0) {
            mWorkout.setEnabled(true);
        } else {
            mWorkout.setEnabled(false);
        }

        // Every bind resets the view to the life activity mode.
        lifeActivitySelect(true);
    }

    private View.OnClickListener mSelectListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Any view other than the life activity tab selects the workout mode.
            if (view == mLifeActivity) {
                lifeActivitySelect(true);
            } else {
                lifeActivitySelect(false);
            }
        }
    };

    /**
     * Marks the chosen tab and progress bar as selected and the other as not. It then replaces the
     * zone graph and redraws the boxes with that mode's per-type calories and total. It does
     * nothing before data is bound.
     */
    private void lifeActivitySelect(boolean isDailyActivity) {
        LifeActivityGraphData data = mData;

        if (data != null) {
            mLifeActivity.setSelected(isDailyActivity);
            mWorkout.setSelected(!isDailyActivity);

            mProgressActivity.setSelected(isDailyActivity);
            mProgressWorkout.setSelected(!isDailyActivity);

            // Removing the old zone graph first keeps exactly one graph in the container.
            mLifeZone.removeAllViews();

            if (isDailyActivity) {
                mPercent.setText(Util.convertDoubleOnePoint(data.getLifePercent()));
                mLifeActivityInfo.setText(R.string.life_activity_info);
                mLifeZone.addView(new LifeZoneGraph(getContext(), LifeZoneGraph.ZONE_ACTIVITY));
                drawGraph(data.getLifeCalories(), data.getLifeSumCalories(), isDailyActivity);
            } else {
                mPercent.setText(Util.convertDoubleOnePoint(data.getWorkoutPercent()));
                mLifeActivityInfo.setText(R.string.workout_info);
                mLifeZone.addView(new LifeZoneGraph(getContext(), LifeZoneGraph.ZONE_WORKOUT));
                drawGraph(data.getWorkoutCalories(), data.getWorkoutSumCalories(),
                        isDailyActivity);
            }
        }
    }

    /**
     * Converts a percentage to pixels, truncating. Example: 250 px at 33.3% gives 83.
     */
    private int getGraphWidth(float maxWidth, double progress) {
        return (int) (maxWidth * progress / 100);
    }

    /**
     * Indices into the calorie array. The first four also index the layout, layout-param and label
     * arrays.
     */
    private static final int WALK = 0;
    private static final int RUN = 1;
    private static final int CLIMB = 2;
    private static final int ETC = 3;

    private void drawGraph(float[] cals, double sum, boolean isDailyActivity) {
        // life activity graph layout
        LinearLayout.LayoutParams threeLayoutLp = (LinearLayout.LayoutParams) mThreeLayout
                .getLayoutParams();
        // Array order is walk, run, climb, horizontal etc, then vertical etc. The lp and
        // mTypeCalPercent arrays use the same order, so index 4 is the vertical etc box.
        View[] layout = new View[5];
        layout[0] = mWalkLayout;
        layout[1] = mRunLayout;
        layout[2] = mClimbLayout;
        layout[3] = mEtcLayoutHorizontal;
        layout[4] = mEtcLayout;

        LinearLayout.LayoutParams lp[] = new LinearLayout.LayoutParams[layout.length];

        for (int i = 0; i < lp.length; i++) {
            lp[i] = (LinearLayout.LayoutParams) layout[i].getLayoutParams();
            // Every label is reset to the normal font here, so bold from an earlier call does not
            // carry over.
            mTypeCalPercent[i].setTypeface(FontUtil.getLGSmartGothicNormalFont(getContext()));
        }

        Resources res = getContext().getResources();

        float betweenMargin = res
                .getDimension(R.dimen.activity_daily_workout_graph_between_margin);
        float graphWidth = res.getDimension(R.dimen.activity_daily_workout_graph_width);
        float graphHeight = res.getDimension(R.dimen.activity_daily_workout_graph_height);
        float threeOnceMinWidth = res
                .getDimension(R.dimen.activity_daily_workout_three_once_layout_min_width);
        float threeMinHeight = res
                .getDimension(R.dimen.activity_daily_workout_three_layout_min_height);
        float etcMinHeight = res.getDimension(R.dimen.activity_daily_workout_etc_layout_min_height);

        // three layout height
        // (graph height) - 4 * (between margin) - (etc min height) -
        // (three min height)
        // (etc layout height) + (three layout height) = (graph height) - 4 *
        // (between margin)
        float threeLayoutHeight = (float) (cals[WALK] + cals[RUN] + cals[CLIMB]);

        // three layout min width
        float threeLayoutMinWidth = 0.0f;
        // Each nonzero type among walk, run and climb reserves one minimum box width. The calorie
        // sum above is used as the share denominator, not as a pixel height.
        for (int i = 0; i < 3; i++) {
            if (cals[i] > 0) {
                threeLayoutMinWidth += threeOnceMinWidth;
            }
        }

        // layout visibility
        int graphCount;
        // Daily mode always uses the three boxes plus the vertical etc box and reserves three
        // minimum widths, even for zero values.
        if (isDailyActivity) { // daily activity
            graphCount = mTypeCalPercent.length - 2; // three layout

            threeLayoutMinWidth = 3 * threeOnceMinWidth;

            mEtcLayout.setVisibility(View.VISIBLE);
            mEtcLayoutHorizontal.setVisibility(View.GONE);
        } else { // workout or none divided
            // In workout mode, the minimum height is dropped for the three-box row when it is
            // empty, or for etc when etc is empty.
            if (threeLayoutHeight == 0) {
                threeMinHeight = 0;
            } else if (cals[ETC] == 0) {
                etcMinHeight = 0;
            }

            // etc layout visibility
            if (cals[ETC] == 0) { // no etc data
                graphCount = mTypeCalPercent.length - 2; // three layout

                mEtcLayout.setVisibility(View.GONE);
                mEtcLayoutHorizontal.setVisibility(View.GONE);
            } else if ((float) Math.abs(threeLayoutMinWidth - (3 * threeOnceMinWidth)) > 0f) {
                // check three layout has same sized.
                graphCount = mTypeCalPercent.length - 1; // horizontal etc

                // When etc is nonzero and fewer than three of walk, run and climb are nonzero, etc
                // joins the row as a fourth box. It reserves one more minimum width and its
                // calories join the row denominator.
                threeLayoutMinWidth += threeOnceMinWidth;
                threeLayoutHeight += cals[ETC]; // etc data

                mEtcLayout.setVisibility(View.GONE);
                mEtcLayoutHorizontal.setVisibility(View.VISIBLE);
            } else { // same sized three layout
                // When all three row types and etc are nonzero, etc stays in its own vertical box.
                graphCount = mTypeCalPercent.length - 2; // three layout

                mEtcLayout.setVisibility(View.VISIBLE);
                mEtcLayoutHorizontal.setVisibility(View.GONE);
            }
        }

        // height part 1
        // (graph height) - 4*(between margin) - (three layout min height) -
        // (etc layout min height)
        float availableHeight = graphHeight - 4 * betweenMargin - threeMinHeight - etcMinHeight;

        // set etc graph layout height
        if (cals[ETC] + threeLayoutHeight == 0) {
            // Sets the vertical etc box height, using a quarter of the free height when everything
            // is zero. Otherwise the height is etcMinHeight + availableHeight × etc / (etc + row
            // sum). Example: 400 px free, etc 100 and a row sum of 300 give etcMinHeight + 100.
            lp[ETC + 1].height = (int) (availableHeight * 0.25f + etcMinHeight);
        } else {
            lp[ETC + 1].height = (int) (etcMinHeight + availableHeight * cals[ETC]
                    / (cals[ETC] + threeLayoutHeight));
        }

        // height part 2
        // (etc layout height) = etcMinHeight + availableHeight *
        // (etc data)/(etc data + three layout data)
        // (three layout height) = (graph height) - 4*(between margin) - (etc
        // layout height)
        // = (graph height) - 4*(between margin) - (etcMinHeight +
        // availableHeight*(etc data)/(etc data + three layout data))

        // three layout height is always weight 1.
        // (three layout height) * 1 = totalHeight
        threeLayoutLp.weight = 1.0f;

        // width
        // (graph width) = 5*(between margin)
        // + (min width three once layout) * (count three once layout)
        // + (added width three layout)
        // (added width three layout) = (graph width) - 5*(between margin) -
        // (min width three once layout) * (count three once layout)
        float availableWidth = graphWidth - 5 * betweenMargin - threeLayoutMinWidth;

        // Gives each row box its minimum width plus a calorie share of the free width. Example: a
        // 600 px graph, 10 px margins, walk 200, run 100 and climb 0 leave 550 − 2·min free, and
        // walk gets min + 2/3 of that. An empty row splits it evenly.
        int last = 0;
        for (int i = 0; i < graphCount; i++) {
            if (threeLayoutHeight == 0) {
                lp[i].width = (int) (threeOnceMinWidth + (availableWidth / 3));
            } else {
                lp[i].width = (int) (threeOnceMinWidth + availableWidth * cals[i]
                        / threeLayoutHeight);
            }
            // The last nonzero box gets weight 1 so it absorbs rounding leftovers. When all values
            // are zero, walk gets it.
            if (cals[i] != 0) {
                last = i;
            }
        }

        // width is always weight 1.
        lp[last].weight = 1.0f;

        // set layout height & width
        mThreeLayout.setLayoutParams(threeLayoutLp);
        // The edited params are applied back so that the layout picks up the new sizes.
        mWalkLayout.setLayoutParams(lp[WALK]);
        mRunLayout.setLayoutParams(lp[RUN]);
        mClimbLayout.setLayoutParams(lp[CLIMB]);
        mEtcLayoutHorizontal.setLayoutParams(lp[ETC]);
        mEtcLayout.setLayoutParams(lp[ETC + 1]);

        // insertion sort for set text size.
        int[] index = insertionSort(cals);

        // text size decreases with the rank of the calories
        float textSize = res.getDimension(R.dimen.activity_daily_workout_cal_text_size);
        // Ties keep the previous size, and a new value drops by gap × rank. Example: a 40 px base,
        // a 4 px gap and values 200, 100, 100, 50 give 40, 36, 36, 28.
        float currentTextSize = textSize;
        for (int i = 0; i < mTypeCalPercent.length; i++) {
            int position;
            // The fifth label (vertical etc) reuses rank 3 and copies the size set on the
            // horizontal etc label.
            if (i == mTypeCalPercent.length - 1) {
                position = i - 1;
            } else {
                position = i;
            }

            // The largest value is bold only if it is strictly larger than the second, so a tie at
            // the top leaves both normal.
            if (position == 0) {
                if (cals[index[position]] == cals[index[position + 1]]) {
                    // same value
                } else {
                    mTypeCalPercent[index[position]].setTypeface(FontUtil
                            .getLGSmartGothicBoldFont(getContext()));
                    // etc: the vertical etc text is bold too
                    if (index[position] == mTypeCalPercent.length - 2) {
                        // When etc ranks first, the vertical etc label is bolded together with the
                        // horizontal one.
                        mTypeCalPercent[index[position] + 1]
                                .setTypeface(FontUtil.getLGSmartGothicBoldFont(getContext()));
                    }
                }
            } else {
                // A value equal to the one ranked above keeps that label's size, while a distinct
                // value drops to its rank's size.
                if (cals[index[position]] == cals[index[position - 1]]) {
                    // same value
                } else {
                    currentTextSize = textSize
                            - (res.getDimension(R.dimen.activity_daily_workout_cal_gap_text_size) * position);
                }
            }

            // Sizes go to labels in rank order, but the percent text below goes to each label's
            // own type.
            if (i < mTypeCalPercent.length - 1) {
                mTypeCalPercent[index[position]].setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        currentTextSize);
            } else {
                mTypeCalPercent[i].setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        mTypeCalPercent[i - 1].getTextSize());
            }

            // Example: a sum of 400 and run calories of 200 give 50 followed by the percent
            // string. A zero sum shows 0 for every type.
            int percent = 0;
            if (sum != 0) {
                percent = (int) Math.round(cals[position] * 100f / sum);
            }
            mTypeCalPercent[i].setText(new StringBuilder().append(percent)
                    .append(getContext().getString(R.string.percent)).toString());
        }

        // visibility
        setVisibilityGraph(cals, isDailyActivity);
    }

    /**
     * Returns the type indices 0–3 ordered by descending calories by swapping whenever a later
     * index holds more. Example: {50, 200, 0, 100} gives {1, 3, 0, 2}. Only the first four values
     * are read.
     */
    public int[] insertionSort(float[] target) {
        int temp;
        int[] index = new int[4]; // walk, run, climb, etc
        index[1] = 1; // run
        index[2] = 2; // climb
        index[3] = 3; // etc

        // Index 0 already holds walk from the array's default zero.
        for (int i = 0; i < index.length; i++) {
            for (int j = i; j < index.length; j++) {
                if (target[index[i]] < target[index[j]]) {
                    temp = index[i];
                    index[i] = index[j];
                    index[j] = temp;
                }
            }
        }

        return index;
    }

    /**
     * Daily mode shows walk, run, climb and the vertical etc box. Workout mode hides each of them
     * whose calories are zero and sets no visibility on the rest.
     */
    private void setVisibilityGraph(float[] cals, boolean isDailyActivity) {
        View[] graph = new View[4];
        graph[0] = mWalkLayout;
        graph[1] = mRunLayout;
        graph[2] = mClimbLayout;
        graph[3] = mEtcLayout; // same visibility when divided 2 case.

        // Loops over the calorie array, so it can have at most four entries to match the four
        // views.
        for (int i = 0; i < cals.length; i++) {
            if (isDailyActivity) {
                graph[i].setVisibility(View.VISIBLE);
            } else {
                if (cals[i] == 0) {
                    graph[i].setVisibility(View.GONE);
                }
            }
        }
    }
}
