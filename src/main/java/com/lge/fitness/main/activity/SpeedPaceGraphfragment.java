/*
 * Shows one workout's speed or pace as a graph plus a per-distance table, reading the workout
 * whose id is held in user preferences. onCreateView loads semicolon-separated per-lap time, speed
 * and pace strings and converts speed and pace to mile units when the profile unit is 2. It then
 * groups every mDistanceCount laps into one table row, or falls back to a single row of
 * whole-workout totals. onActivityCreated draws the speed graph first, and the two tabs redraw it
 * from the speed or pace arrays; each draw rebuilds the y-axis labels. setXAxis labels given x
 * positions with cumulative times from mSumTime.
 */
package com.lge.fitness.main.activity;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lge.fitness.R;
import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.graph.WorkoutDetailSpeedPaceGraph;
import com.lge.fitness.main.workout.WorkoutUtil;
import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.fitness.util.Util;
import com.lge.fitness.widget.LGTextView;

import java.util.ArrayList;

public class SpeedPaceGraphfragment extends Fragment {

    private Context mContext;
    private static final String TAG = SpeedPaceGraphfragment.class.getSimpleName();

    private RelativeLayout mSpeedPaceGraph;
    private LinearLayout mXAxis;
    private LinearLayout mYAxis;
    private ListView mListView;
    private Button mSpeedTab;
    private Button mPaceTab;
    private TextView mDistanceUnit;
    /**
     * Table rows with columns _id, distance, time, speed and pace. It stays null when no workout
     * row is found.
     */
    private MatrixCursor mCursor = null;
    private ChartListAdapter mAdapter;

    /**
     * Per-lap values split from the lapTimePerKm, lapSpeedPerKm and lapPacePerKm columns.
     * drawGraph reads mLapTime at every index of the speed or pace array, so the three arrays are
     * expected to line up.
     */
    private String[] mLapTime;
    private String[] mLapSpeed;
    private String[] mLapPace;

    /**
     * Running totals of lap time, one entry per table row, built alongside the rows and read by
     * setXAxis.
     */
    private String[] mSumTime;

    private int mUnitData;
    private int mDistanceCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();

        View v = inflater.inflate(R.layout.home_distribution_graph, null);
        mSpeedPaceGraph = (RelativeLayout) v.findViewById(R.id.layout_graph);
        mXAxis = (LinearLayout) v.findViewById(R.id.x_axis);
        mYAxis = (LinearLayout) v.findViewById(R.id.y_axis);
        mListView = (ListView) v.findViewById(R.id.detail_listview);
        mSpeedTab = (Button) v.findViewById(R.id.speed_tab);
        mPaceTab = (Button) v.findViewById(R.id.pace_tab);
        mDistanceUnit = (TextView) v.findViewById(R.id.distance_unit);
        mSpeedTab.setSelected(true);
        mPaceTab.setSelected(false);
        mSpeedTab.setOnClickListener(mSpeedGraphListener);
        mPaceTab.setOnClickListener(mPaceGraphListener);

        mUnitData = Util.getProfileUnit(mContext);
        mDistanceCount = WorkoutUtil.getDistanceCount(mContext);
        
        // Unit 1 is metric, unit 2 is imperial
        if (mUnitData == 1) {
            mDistanceUnit.setText(R.string.workout_km);
        } else {
            mDistanceUnit.setText(R.string.workout_mile);
        }

        String workoutId = UserSharedPref.getStringValue(mContext, 35);
        Cursor cursor = mContext.getContentResolver().query(FitnessDb.Workout.CONTENT_URI, null,
                "workoutId = '" + workoutId + "'", null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int sumTime = 0;
                String sumTimeStr = "";

                // Each column is a ';'-joined list with one value per lap.
                mLapTime = cursor.getString(cursor.getColumnIndex("lapTimePerKm")).split(";");
                mLapPace = cursor.getString(cursor.getColumnIndex("lapPacePerKm")).split(";");
                mLapSpeed = cursor.getString(cursor.getColumnIndex("lapSpeedPerKm")).split(";");

                mCursor = new MatrixCursor(new String[]{"_id", "distance", "time", "speed", "pace"});

                // Converts in place, and only when laps exist, so the table and graph below both
                // see mile-based speed and pace. The loop walks mLapTime's length, which assumes
                // speed and pace have at least as many entries.
                if (!mLapTime[0].trim().equals("") && mUnitData == 2) {
                    for (int j = 0; j < mLapTime.length; j++) {
                        mLapSpeed[j] = String.valueOf(Util.convertMeterWithPound(Util.WMType.SPEED_KM_PER_H,
                                Util.WMType.SPEED_MILE_PER_H, Float.valueOf(Util.nullCheck(mLapSpeed[j])), 6));
                        mLapPace[j] = String.valueOf(Util.convertMeterWithPound(Util.WMType.TIME_MIN_PER_KM,
                                Util.WMType.TIME_MIN_PER_MILE, Float.valueOf(Util.nullCheck(mLapPace[j])), 6));
                    }
                }

                // Grouping needs at least one full group of laps; with fewer, the else branch
                // shows the totals instead.
                if (!mLapTime[0].trim().equals("") && mLapTime.length >= mDistanceCount) {
                    float distance = 0;
                    int time = 0;
                    float speed = 0;
                    float pace = 0;
                    int count = 0;

                    // Each lap covers 0.1 km; one row is added per mDistanceCount laps
                    for (int i = 0; i < mLapTime.length; i++) {
                        distance += 0.1;
                        time += Float.valueOf(Util.nullCheck(mLapTime[i]));
                        speed += Float.valueOf(Util.nullCheck(mLapSpeed[i]));
                        pace += Float.valueOf(Util.nullCheck(mLapPace[i]));
                        count++;

                        // Example with mDistanceCount 10 and 25 laps: rows are added at i 9 and
                        // 19, with ids 0 and 1 and distances of about 1.0 and 2.0, which
                        // Math.round turns into 1 and 2. The last five laps never fill a group and
                        // get no row. distance is never reset, so it stays cumulative, while time,
                        // speed and pace restart for each row.
                        if (count == mDistanceCount) {
                            float rowDistance = distance;
                            if (mUnitData == 2) {
                                // The cumulative distance is divided by 1.6, so 2.0 becomes 1.25
                                // and rounds to 1.
                                rowDistance = distance / 1.6f;
                            }

                            sumTime += time;
                            // sumTime carries across rows, so sumTimeStr lists running totals, for
                            // example 300;610 for row times of 300 and 310.
                            sumTimeStr = sumTimeStr + sumTime + ";";

                            // Speed and pace are plain averages over the grouped laps, divided by
                            // count, which equals mDistanceCount at this point.
                            mCursor.addRow(new Object[]{i / mDistanceCount, Math.round(rowDistance),
                                    Util.getSpeedPaceTimeforSec(time), Util.convertDoubleOnePoint(speed / count),
                                    Util.convertDoubleOnePoint(pace / count)});

                            time = 0;
                            speed = 0;
                            pace = 0;
                            count = 0;
                        }

                    }
                } else {
                    // Fallback: a single row built from the workout's own distance, duration,
                    // average speed and average pace columns.
                    float distance = cursor.getFloat(cursor.getColumnIndex("distance"));
                    int time = cursor.getInt(cursor.getColumnIndex("duration"));
                    float speed = cursor.getFloat(cursor.getColumnIndex("avgSpeed"));
                    float pace = cursor.getFloat(cursor.getColumnIndex("avgPace"));

                    sumTime += time;
                    sumTimeStr = sumTimeStr + time + ";";

                    if (mUnitData == 2) {
                        // Unlike the grouped rows, distance here is converted with
                        // convertMeterWithPound rather than divided by 1.6, and it is shown with
                        // two decimals.
                        distance = (float) Util.convertMeterWithPound(Util.WMType.LENGTH_KM, Util.WMType.LENGTH_MILE,
                                distance, 6);
                        speed = (float) Util.convertMeterWithPound(Util.WMType.SPEED_KM_PER_H,
                                Util.WMType.SPEED_MILE_PER_H, speed, 6);
                        pace = (float) Util.convertMeterWithPound(Util.WMType.TIME_MIN_PER_KM,
                                Util.WMType.TIME_MIN_PER_MILE, pace, 6);
                    }

                    // When there are no real laps, the arrays become one-element arrays holding
                    // the totals, so the graph still has one point after its leading zero.
                    if (mLapTime.length == 0
                            || (mLapTime.length == 1 && Util.nullCheck(mLapTime[0]).equals("0"))) {
                        mLapTime = String.valueOf(time).split(";");
                        mLapSpeed = String.valueOf(speed).split(";");
                        mLapPace = String.valueOf(pace).split(";");
                    }

                    mCursor.addRow(new Object[]{0, Util.convertDoubleTwoPoint(distance),
                            Util.getSpeedPaceTimeforSec(time), Util.convertDoubleOnePoint(speed),
                            Util.convertDoubleOnePoint(pace)});
                }

                // One entry per table row; it stays null if the query found no row.
                mSumTime = sumTimeStr.split(";");
            }

            cursor.close();
        }

        // Created even when mCursor is null, in which case the adapter reports no rows.
        mAdapter = new ChartListAdapter(getActivity(), mCursor);
        mListView.setAdapter(mAdapter);

        listViewHeightSet(mAdapter, mListView);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Draws the speed series to match the speed tab, which onCreateView marks as selected.
        drawGraph(mLapSpeed);
        super.onActivityCreated(savedInstanceState);
    }

    private View.OnClickListener mSpeedGraphListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mSpeedTab.setSelected(true);
            mPaceTab.setSelected(false);

            drawGraph(mLapSpeed);
        }
    };

    private View.OnClickListener mPaceGraphListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mSpeedTab.setSelected(false);
            mPaceTab.setSelected(true);

            drawGraph(mLapPace);
        }
    };

    /**
     * Each series starts at 0, then every data value is paired with the running total of lap
     * times, kept in the local named distance. For lap times 300 and 310 with speeds 12 and 11.6,
     * graphData is 0, 12, 11.6, LapTimeData is 0, 300, 610, and distance ends at 610.
     */
    private void drawGraph(String[] data) {
        int distance = 0;
        ArrayList<Float> graphData = new ArrayList<Float>();
        graphData.add(0.0f);
        ArrayList<Integer> LapTimeData = new ArrayList<Integer>();
        LapTimeData.add(0);

        // A null array, as when no workout row was read, leaves only the starting zero point.
        if (data != null) {
            for (int i = 0; i < data.length; i++) {
                graphData.add(Float.valueOf(Util.nullCheck(data[i])));

                distance += Float.valueOf(Util.nullCheck(mLapTime[i]));
                LapTimeData.add(distance);
            }
        }

        int maxValue = getMax(graphData);
        WorkoutDetailSpeedPaceGraph draw = new WorkoutDetailSpeedPaceGraph(getActivity(), graphData, LapTimeData,
                distance, maxValue);
        draw.setFragment(this);
        draw.setDrawDot(false);
        mSpeedPaceGraph.removeAllViews();
        mSpeedPaceGraph.addView(draw);

        setYAxis(maxValue);
    }

    /**
     * Turns x positions into a row of labels whose widths are the gaps between positions, so 40,
     * 100 and 180 give widths of 40, 60 and 80. A label gets text only when its width exceeds the
     * y-axis text height dimension, so narrow gaps stay blank.
     */
    public void setXAxis(float[] x) {
        mXAxis.removeAllViews();

        for (int i = 0; i < x.length; i++) {
            TextView tv = new LGTextView(mContext);
            int width = 0;
            if (i == 0) {
                width = (int) x[i];
            } else {
                width = (int) (x[i] - x[i - 1]);
            }

            tv.setWidth(width);
            tv.setGravity(Gravity.CENTER);
            tv.setIncludeFontPadding(false);

            if (width > mContext.getResources().getDimension(R.dimen.activity_speed_pace_y_axis_text_height)) {
                // The running total is divided by 60. Below 100 it goes through
                // convertDoubleOnePoint; from 100 up it is rounded with no decimals, so 7200 shows
                // as 120. mSumTime needs an entry for every labelled position.
                double time = Double.valueOf(Util.nullCheck(mSumTime[i]));
                String text = null;
                time = time / 60;
                if (time < 100) {
                    text = Util.convertDoubleOnePoint(time);
                } else {
                    text = String.format("%.0f", Double.valueOf(time));
                }

                tv.setText(text);
            }

            tv.setTextColor(mContext.getResources().getColor(R.color.color_626262));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(
                    R.dimen.activity_speed_pace_axis_text_size));

            mXAxis.addView(tv);
        }
    }

    /**
     * Adds seven labels from top to bottom, each valued (i - 1) * max / 6 for i from 7 down to 1,
     * so a max of 18 gives 18, 15, 12, 9, 6, 3, 0. A max of 0 becomes 6 so the labels still step
     * by 1.
     */
    private void setYAxis(int max) {
        if (max == 0) {
            max = max + 6;
        }
        mYAxis.removeAllViews();

        for (int i = 7; i > 0; i--) {
            TextView tv = new LGTextView(mContext);
            tv.setHeight((int) mContext.getResources().getDimension(R.dimen.activity_speed_pace_y_axis_text_height));
            tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            tv.setIncludeFontPadding(false);
            tv.setText(String.valueOf((i - 1) * max / 6));
            tv.setTextColor(mContext.getResources().getColor(R.color.color_626262));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(
                    R.dimen.activity_speed_pace_axis_text_size));

            mYAxis.addView(tv);
        }

    }

    /**
     * Sizes the list to show every row without scrolling: one item height per row plus a divider
     * between rows. For example, 3 rows of 48 px with 1 px dividers give 146.
     */
    private void listViewHeightSet(ChartListAdapter listAdapter, ListView listView) {
        int height = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            height += mContext.getResources().getDimension(R.dimen.activity_speed_pace_list_height);
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();

        params.height = height + (listView.getDividerHeight() * (listAdapter.getCount() - 1));

        listView.setLayoutParams(params);
    }

    /**
     * Binds the table cursor's distance, time, pace and speed columns into one row layout.
     * CursorAdapter relies on the _id column that the cursor provides.
     */
    public class ChartListAdapter extends CursorAdapter {

        public ChartListAdapter(Context context, Cursor c) {
            super(context, c);
        }

        @Override
        public void bindView(View v, Context context, Cursor c) {
            TextView km = (TextView) v.findViewById(R.id.km);
            TextView time = (TextView) v.findViewById(R.id.time);
            TextView pace = (TextView) v.findViewById(R.id.pace);
            TextView speed = (TextView) v.findViewById(R.id.speed);

            km.setText(c.getString(c.getColumnIndex("distance")));
            time.setText(c.getString(c.getColumnIndex("time")));
            pace.setText(c.getString(c.getColumnIndex("pace")));
            speed.setText(c.getString(c.getColumnIndex("speed")));
        }

        @Override
        public View newView(Context context, Cursor c, ViewGroup parent) {
            View v = LayoutInflater.from(context).inflate(R.layout.home_distribution_graph_list, parent, false);
            return v;
        }

    }

    /**
     * The running maximum starts at 0, so values at or below 0 give 0. A largest value of 13 gives
     * ceil(2.17) times 6, which is 18, while 12 stays 12.
     */
    private int getMax(ArrayList<Float> graphData) {
        int maxValue = 0;
        float max = 0;

        for (int i = 0; i < graphData.size(); i++) {
            if (max < graphData.get(i)) {
                max = graphData.get(i);
            }
        }

        // Round up to a multiple of 6 to match the six y-axis steps
        maxValue = ((int) Math.ceil((max / 6))) * 6;

        return maxValue;
    }

}
