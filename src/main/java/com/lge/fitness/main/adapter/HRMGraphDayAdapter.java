/*
 * Shows one daily heart rate workout summary with a circular graph, workout count, calories,
 * duration, distance, steps and average and maximum bpm. newView inflates the layout and keeps its
 * views in a ViewHolder stored as the view tag. bindView then fills them from the HRMGraphData at
 * that position in mArrayList. The go-to-workout button switches a MainMenuActivity host to tab 4.
 */
package com.lge.fitness.main.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.fitness.R;
import com.lge.fitness.main.MainMenuActivity;
import com.lge.fitness.main.data.HRMGraphData;
import com.lge.fitness.util.Util;

/**
 * Adapter class for the daily heart rate workout summary in Main Screen of Wellness application
 *
 */
public class HRMGraphDayAdapter extends ChildAdapter<HRMGraphData> {

   public HRMGraphDayAdapter(Context context, Integer[] viewTypes) {
      super(context, viewTypes);
   }

   @Override
   public int getItemViewType(int position) {
      // Every position uses the first view type, so the type checks in newView and bindView pass
      // for each row.
      return mViewTypes[0];
   }

   @Override
   public View newView(Context context, LayoutInflater inflater, int position, ViewGroup parent) {
      int type = getItemViewType(position);
      View view = null;
      if (type == mViewTypes[0]) {
         view = inflater.inflate(R.layout.heartrate_circular_chart, null);
         ViewHolder vh = new ViewHolder();
         vh.mCircleGraph = (ImageView)view.findViewById(R.id.circle_graph_s);
         vh.mWorkoutCountView = (TextView)view.findViewById(R.id.workout_count);
         vh.mCaloriesView1 = (TextView)view.findViewById(R.id.cal1);
         vh.mCaloriesView2 = (TextView)view.findViewById(R.id.cal2);
         vh.mTimeView = (TextView)view.findViewById(R.id.sum_time);
         vh.mDistanceView = (TextView)view.findViewById(R.id.sum_distance);
         vh.mDistanceUnit = (TextView)view.findViewById(R.id.distance_unit);
         vh.mStepView = (TextView)view.findViewById(R.id.sum_step);
         vh.mAvgBpmView = (TextView)view.findViewById(R.id.avg_bpm);
         vh.mMaxBpmView = (TextView)view.findViewById(R.id.max_bpm);
         // The layout's initial bpm texts are saved so bindWorkout can restore them when no bpm is
         // recorded.
         vh.mAvgBpmDefault = vh.mAvgBpmView.getText();
         vh.mMaxBpmDefault = vh.mMaxBpmView.getText();
         vh.mInfoLayout = view.findViewById(R.id.info_layout);
         vh.mNoRecordLayout = view.findViewById(R.id.no_record_layout);
         vh.goToWorkout = (Button)view.findViewById(R.id.goto_workout);
         vh.goToWorkout.setOnClickListener(mGotoWorkoutOnClickListener);
         view.setTag(vh);
      }

      return view;
   }

   @Override
   public void bindView(Context context, int position, View view) {
      int type = getItemViewType(position);
      if (type == mViewTypes[0]) {
         bindWorkout(context, position, view);
      }
   }

   /**
    * Chooses among three states: today with no workouts shows the no-record layout, another day
    * with no workouts shows the info layout without the graph, and any workouts show both. All
    * text fields are filled in every case.
    */
   protected void bindWorkout(Context context, int position, View view) {
      ViewHolder vh = (ViewHolder)view.getTag();
      HRMGraphData data = mArrayList.get(position);

      // "no record" layout is shown only for today's tab without workouts
      if ((Util.getTabDateString(context).equals(Util.getTodayString(context))) &&
             data.getCount() == 0) {
         vh.mCircleGraph.setVisibility(View.INVISIBLE);
         vh.mInfoLayout.setVisibility(View.GONE);
         vh.mNoRecordLayout.setVisibility(View.VISIBLE);
      } else if (data.getCount() == 0) {
         vh.mCircleGraph.setVisibility(View.INVISIBLE);
         vh.mNoRecordLayout.setVisibility(View.GONE);
         vh.mInfoLayout.setVisibility(View.VISIBLE);
      } else {
         vh.mCircleGraph.setVisibility(View.VISIBLE);
         vh.mNoRecordLayout.setVisibility(View.GONE);
         vh.mInfoLayout.setVisibility(View.VISIBLE);
      }

      vh.mWorkoutCountView.setText(data.getCount().toString());

      String caloriesValue = Util.convertDoubleString(data.getCalories());
      vh.mCaloriesView1.setText(caloriesValue);
      vh.mCaloriesView2.setText(caloriesValue);
      float textSize;
      // Up to five characters keep the dimension size, and longer values scale it by 5 / length;
      // for example, a 40px size and a 7-character value give 40 * 5 / 7 ≈ 28.6px.
      float font_size = context.getResources().getDimension(R.dimen.heart_rate_cal_text_size);

      // shrink the text so that long values fit in the width of five characters
      if (caloriesValue.length() < 6) {
         textSize = (float)(font_size);
      } else {
         textSize = font_size * 5 / (float)(caloriesValue.length());
      }

      // The size is set in pixels because getDimension already returns pixels.
      vh.mCaloriesView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
      vh.mCaloriesView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

      vh.mTimeView.setText(Util.getTimeforSec(data.getDuration().intValue()));

      // Unit setting 2 converts the distance from kilometres to miles and changes the unit label;
      // otherwise the value is shown as stored and the layout's label stays.
      if (Util.getProfileUnit(context) == 2) {
         double tempValue = data.getDistance();
         tempValue = Util.convertMeterWithPound(Util.WMType.LENGTH_KM, Util.WMType.LENGTH_MILE, tempValue, 6);
         vh.mDistanceView.setText(Util.convertDoubleTwoPoint(tempValue));
         vh.mDistanceUnit.setText(context.getString(R.string.workout_mile));
      } else {
         vh.mDistanceView.setText(Util.convertDoubleTwoPoint(data.getDistance().doubleValue()));
      }
      vh.mStepView.setText(Util.convertDoubleOnePoint(data.getStep().intValue()));
      // A bpm of zero or less shows the layout's default text.
      if (data.getAvgBpm().intValue() > 0) {
         vh.mAvgBpmView.setText(data.getAvgBpm().toString());
      } else {
         vh.mAvgBpmView.setText(vh.mAvgBpmDefault);
      }

      if (data.getMaxBpm().intValue() > 0) {
         vh.mMaxBpmView.setText(data.getMaxBpm().toString());
      } else {
         vh.mMaxBpmView.setText(vh.mMaxBpmDefault);
      }
   }

   private View.OnClickListener mGotoWorkoutOnClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
         // Switches to tab id 4 only when the host is a MainMenuActivity; other hosts ignore the
         // tap.
         if (getContext() instanceof MainMenuActivity) {
            ((MainMenuActivity)getContext()).setCurrentTabById(4);
         }
      }
   };

// view binding
   protected class ViewHolder {
      /**
       * Filled once in newView and read back through the view tag in bindWorkout, so views are not
       * looked up again on each bind.
       */
      ImageView mCircleGraph;
      TextView mWorkoutCountView;
      /**
       * Both calorie views always get the same text and text size.
       */
      TextView mCaloriesView1;
      TextView mCaloriesView2;
      TextView mTimeView;
      TextView mDistanceView;
      TextView mDistanceUnit;
      TextView mStepView;
      TextView mAvgBpmView;
      TextView mMaxBpmView;
      CharSequence mAvgBpmDefault;
      CharSequence mMaxBpmDefault;
      View mInfoLayout;
      View mNoRecordLayout;
      Button goToWorkout;
   }
}
