/*
 * Shows one heart-rate target-zone card: bindView reads the newest HeartRate row to show its max
 * beat and entry date, and falls back to an age-based estimate and the registration date when no
 * row exists. mGraphOpend and mGraphIndex live on the adapter and are shared by newView, bindView
 * and the click listeners, so every bound view follows the same open state and page. Tapping the
 * header toggles a graph that pages through older rows with left and right arrows. The measure
 * button opens DialogMaxBeat, and on OK the value is inserted as a new row and
 * notifyDataSetChanged rebinds the card. The workout-style list is set from outside and handed to
 * WorkoutStyleGraph each time the graph is drawn.
 */
package com.lge.fitness.main.adapter;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.fitness.R;
import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.dialog.DialogBase;
import com.lge.fitness.main.data.MyWorkoutStyleData;
import com.lge.fitness.main.data.TargetZoneData;
import com.lge.fitness.main.heartrate.DialogAbout;
import com.lge.fitness.main.heartrate.DialogMaxBeat;
import com.lge.fitness.main.heartrate.HRMController;
import com.lge.fitness.main.heartrate.HeartRateCursorData;
import com.lge.fitness.main.heartrate.HeartRateUtil;
import com.lge.fitness.main.heartrate.WorkoutStyleGraph;
import com.lge.fitness.main.loader.LoaderUtil;
import com.lge.fitness.main.workout.WorkoutUtil;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class TargetZoneAdapter extends ChildAdapter<TargetZoneData> {
   
   private final static String TAG = "TargetZoneAdapter";
   
   /**
    * True while the graph panel is expanded; newView and bindView read it so freshly inflated or
    * recycled views come back in the same state.
    */
   private boolean mGraphOpend = false;
   /**
    * Graph page: 0 shows the two newest entries next to the measure slot, and each step up moves
    * three entries further back in history.
    */
   private Integer mGraphIndex = 0;
   /**
    * Set only through setMyWorkoutStyleList and may be null; it is passed unchanged to the graph
    * view.
    */
   private ArrayList<MyWorkoutStyleData> mMyWorkoutStyleList = null;
   
   private ContentResolver mResolver;
   
   public TargetZoneAdapter(Context context, Integer[] viewTypes, HRMController hrmCon) {
      super(context, viewTypes);
      // Cached so every query and insert in this adapter goes through the same resolver.
      mResolver = context.getContentResolver();
   }

   @Override
   public int getItemViewType(int position) {
      // Every position reports the first configured view type, so the adapter presents a single
      // kind of row.
      return mViewTypes[0];
   }
   
   @Override
   public View newView(Context context, LayoutInflater inflater, int viewType, ViewGroup parent) {
      LLog.d(TAG, "newView");
      View view = inflater.inflate(R.layout.heartrate_target_zone, null);
      // Listeners are attached once per inflated view; the arrow listeners redraw using the
      // clicked button's parent as the root for their findViewById lookups.
      view.findViewById(R.id.heart_rate_about_target_zone).setOnClickListener(mAboutTargetZoneOnClickListener);
      view.findViewById(R.id.heartrate_graph3_measure).setOnClickListener(mStartMeasureTargetZoneOnClickListener);
      view.findViewById(R.id.heartrate_graph_left).setOnClickListener(mLeftTargetZoneGraph);
      view.findViewById(R.id.heartrate_graph_right).setOnClickListener(mRightTargetZoneGraph);
      // A view inflated while the graph is already open starts with the graph visible, and
      // bindView then fills it in.
      if (mGraphOpend) {
         View graph = view.findViewById(R.id.heart_rate_zone_graph);
         graph.setVisibility(View.VISIBLE);
      }
      // HACK : TargetZoneAdapter에서 항목 선택 시 Click Event가 발생하지 않도록 false 처리
      view.setClickable(false);
      return view;
   }

   @Override
   public void bindView(Context context, int viewType, View view) {
      LLog.d(TAG, "bindView");
      
      if (view == null) {
         LLog.e(TAG, "bindView view == NULL!!!!!!!");
         return;
      }

      // Clicking this header toggles the graph, using its parent as the card root.
      View graph_view = view.findViewById(R.id.target_heart_rate_zone);
      TextView target_zone_view = (TextView)view.findViewById(R.id.target_heart_rate_title);
      TextView last_checked_view = (TextView)view.findViewById(R.id.last_checked_target_heart_rate);
      
      HeartRateCursorData data = null;
      
      int count = 0;
      // The sort string carries a LIMIT, so the cursor holds at most the newest row.
      Cursor cursor = mResolver.query(FitnessDb.HeartRate.CONTENT_URI, null, 
            null, null, "ROWID DESC LIMIT 1");
      
     if (cursor != null) {                   
        LLog.d(TAG, "cursor != null");
        count = cursor.getCount();
        LLog.d(TAG, "count: " + count);
        if (count != 0)
        {
           data = new HeartRateCursorData(cursor);
           data.loadData(0);
           
           // With at most one row, moving to the last row stays on the same newest entry, so the
           // date matches the max beat loaded above.
           cursor.moveToLast();
           SimpleDateFormat inputFormatter = Util.getSQLDateTimeFormatter(false);
           String tmpLastEntered = cursor.getString(cursor.getColumnIndex("date"));
           LLog.d(TAG, "lastChecked: " + tmpLastEntered);
           Calendar tmpLastEnteredCal = Calendar.getInstance();
           try {
              // If parsing fails, the last-checked text is left unchanged and keeps whatever the
              // view showed before.
              tmpLastEnteredCal.setTime(inputFormatter.parse(tmpLastEntered));
              
              String tmpTitle = getContext().getString(R.string.heart_rate_last_entered);
              Util.setCalendarToLocal(tmpLastEnteredCal);
              last_checked_view.setText(tmpTitle + Util.getYearMonthDayString(getContext(), tmpLastEnteredCal, 2));
              
           } catch (ParseException e) {
              e.printStackTrace();
           }
        }
        cursor.close();
     }
      
      // count is still 0 when the query returned null, so both an empty table and a null cursor
      // take the fallback path.
      if (count == 0)
      {
         target_zone_view.setText(context.getString(R.string.heart_rate_target_zone, getDefaultHrMax()));
         Calendar tmpRegistTimeCal = Util.getServerStringToCalendar(LoaderUtil.getRegistTime(getContext()));
         Util.setCalendarToLocal(tmpRegistTimeCal);
         
         String tmpTitle = getContext().getString(R.string.heart_rate_last_entered);
         last_checked_view.setText(tmpTitle + Util.getYearMonthDayString(getContext(), tmpRegistTimeCal, 2));
      }
      else 
      {
         // data is non-null here, because count is only non-zero after a row was loaded.
         target_zone_view.setText(context.getString(R.string.heart_rate_target_zone, data.getMaxBeat()));
      }
      graph_view.setOnClickListener(mGraphOpenCloseOnClickListener);
      
      // Redrawing on every bind while open lets notifyDataSetChanged after an insert or a list
      // update refresh the graph as well.
      if (mGraphOpend) {
         drawTargetZoneGraph(view);
         drawWorkoutStyle(view);
      }
   }
   
   /**
    * Runs the measure flow as if the button had been tapped; the listener never uses its View
    * argument, so null is accepted.
    */
   public void startMeasure() {
      if (mStartMeasureTargetZoneOnClickListener != null) {
         mStartMeasureTargetZoneOnClickListener.onClick(null);
      }
   }
   
   /**
    * Age-based estimate 192 − 0.007·age², truncated to int; for age 40: 0.007·1600 = 11.2, 192 −
    * 11.2 = 180.8, giving 180.
    */
   private Integer getDefaultHrMax() {
      return (int) (192 - (0.007 * HeartRateUtil.getUserAge(getContext())
            * HeartRateUtil.getUserAge(getContext())));
   }
   
   private void drawTargetZoneGraph(View view) {
      HeartRateCursorData data = null;
      if (mGraphOpend) {
         String sortExpr = "ROWID DESC LIMIT ";
         if (mGraphIndex == 0) {
            sortExpr += 3;
         } else {
            // For page 2 this builds LIMIT 5 OFFSET 4: cursor rows 0 to 4 are history entries 4 to
            // 8 counted from the newest, rows 1 to 3 (entries 5, 6, 7) are drawn, and a fifth row
            // shows that an older page exists.
            sortExpr += 5 + " OFFSET " + (mGraphIndex * 3 - 2);
         }
         Cursor cursor = mResolver.query(FitnessDb.HeartRate.CONTENT_URI, null, 
               null, null, sortExpr);
         if (cursor != null) {
            int count = cursor.getCount();
            LLog.d(TAG, "refreshGraph count: " + count);
            data = new HeartRateCursorData(cursor);
            
            TextView date1 = (TextView)view.findViewById(R.id.heartrate_date_1);
            TextView date2 = (TextView)view.findViewById(R.id.heartrate_date_2);
            TextView date3 = (TextView)view.findViewById(R.id.heartrate_date_3);
            LLog.d(TAG, "count: " + count);
            // On page 0 the right column is left blank beside the measure button, the newest entry
            // goes in the middle column and is marked selected, and the second newest goes in the
            // left column.
            if (mGraphIndex == 0) {
               view.findViewById(R.id.heartrate_graph3_measure).setVisibility(View.VISIBLE);
               // LIMIT 3 returns a third row only when an entry exists for page 1, so the left
               // arrow appears only when there is an older page.
               if (count == 3) {
                  view.findViewById(R.id.heartrate_graph_left).setVisibility(View.VISIBLE);
               } else {
                  view.findViewById(R.id.heartrate_graph_left).setVisibility(View.INVISIBLE);
               }
               view.findViewById(R.id.heartrate_graph_right).setVisibility(View.INVISIBLE);
               
               date3.setText(null);
               // The empty right column is drawn with a null max beat.
               drawBPM(view, HeartRateUtil.getTargetBitPerMinute(null), GRAPH_BEAT3);
               
               data.loadData(0);
               date2.setSelected(true);
               date2.setText(data.getDate());
               drawBPM(view, HeartRateUtil.getTargetBitPerMinute(data.getMaxBeat()), GRAPH_BEAT2);
   
               data.loadData(1);
               date1.setText(data.getDate());
               drawBPM(view, HeartRateUtil.getTargetBitPerMinute(data.getMaxBeat()), GRAPH_BEAT1);
            } else {
               view.findViewById(R.id.heartrate_graph3_measure).setVisibility(View.GONE);
               // A fifth row means the entry after this page exists, so the left arrow may lead
               // further back.
               if (count == 5) {
                  view.findViewById(R.id.heartrate_graph_left).setVisibility(View.VISIBLE);
               } else {
                  view.findViewById(R.id.heartrate_graph_left).setVisibility(View.INVISIBLE);
               }
               // The right arrow is always shown away from page 0, because a newer page always
               // exists.
               view.findViewById(R.id.heartrate_graph_right).setVisibility(View.VISIBLE);
               
               // Cursor row 0 is the last entry of the newer page and is skipped; rows 1 to 3 fill
               // the columns right to left, newest on the right.
               int offset = 1;
               data.loadData(offset++);
               date3.setText(data.getDate());
               drawBPM(view, HeartRateUtil.getTargetBitPerMinute(data.getMaxBeat()), GRAPH_BEAT3);
               
               data.loadData(offset++);
               // Only the newest entry on page 0 is highlighted, so the selection is cleared here.
               date2.setSelected(false);
               date2.setText(data.getDate());
               drawBPM(view, HeartRateUtil.getTargetBitPerMinute(data.getMaxBeat()), GRAPH_BEAT2);
   
               data.loadData(offset++);
               date1.setText(data.getDate());
               drawBPM(view, HeartRateUtil.getTargetBitPerMinute(data.getMaxBeat()), GRAPH_BEAT1);
            }
            
            cursor.close();
         }
      }
   }
   
   private void drawWorkoutStyle(View view) {
      LLog.e(TAG, "drawWorkoutStyle");
      WorkoutStyleGraph WorkoutStyleGraph = (WorkoutStyleGraph)view.findViewById(R.id.graph_workstyle);
      // The graph receives the list as it is, including null when no list has been set.
      WorkoutStyleGraph.setArray(mMyWorkoutStyleList);
   }
   
   /**
    * The page resets to 0 only when going from closed to open; calling this while already open
    * redraws the current page.
    */
   private void openGraph(View view) {
      if (!mGraphOpend) {
         ImageView arrow = (ImageView)view.findViewById(R.id.arrow_target_zone);
         View graph = view.findViewById(R.id.heart_rate_zone_graph);
         graph.setVisibility(View.VISIBLE);
         // The card background changes to mark the expanded state; closeGraph reverses it with a
         // transparent background.
         view.setBackgroundResource(R.drawable.bg_goal);
         
         arrow.setBackgroundResource(R.drawable.workout_arrow_u);
         
         mGraphIndex = 0;
      }
      
      mGraphOpend = true;
      
      drawTargetZoneGraph(view);
      drawWorkoutStyle(view);
   }

   private void closeGraph(View view) {
      if (mGraphOpend) {
         ImageView arrow = (ImageView)view.findViewById(R.id.arrow_target_zone);
         View graph = view.findViewById(R.id.heart_rate_zone_graph);
         if (graph != null) {
            graph.setVisibility(View.GONE);
         }
         arrow.setBackgroundResource(R.drawable.workout_arrow_d);
         view.setBackgroundColor(Color.TRANSPARENT);
      }
      mGraphOpend = false;
   }
   
   /**
    * bpm[i] fills res[i], and the GRAPH_BEAT arrays list beat6 first down to beat1, so bpm needs
    * at least six entries and null entries clear their text.
    */
   private void drawBPM(View view, Integer[] bpm, int res[]) {
      for (int i = 0; i < res.length; i++) {
         TextView beat = (TextView)view.findViewById(res[i]);
         if (bpm[i] != null) {
            beat.setText(bpm[i].toString());
         } else {
            beat.setText(null);
         }
      }
   }
   
   private OnClickListener mStartMeasureTargetZoneOnClickListener = new OnClickListener() {
      public void onClick(View v) {
         // Measuring is refused while a workout is running; a popup is shown instead.
         if (WorkoutUtil.isWorkoutIng(getContext())) {
            Util.bandWorkingInfoPopup(getContext());
         } else {
            // 넘어오는 값 : 최근 최대 Heartrate
            // 세팅 값 : MaxHeartRate (추정)
            ContentResolver resolver = getContext().getContentResolver();
            // The dialog starts from the age-based estimate unless a saved entry exists, in which
            // case the latest saved max beat is used.
            Integer maxBeat = getDefaultHrMax();
            Cursor cursor = resolver.query(FitnessDb.HeartRate.CONTENT_URI, null, 
                  null, null, "ROWID DESC LIMIT 1");
            if (cursor != null) {
               if (cursor.moveToFirst()) {
                  HeartRateCursorData data = new HeartRateCursorData(cursor);
                  data.loadData(0);
                  maxBeat = data.getMaxBeat();
               }
               cursor.close();
            }
            
            DialogMaxBeat dialog = new DialogMaxBeat(getContext(), maxBeat);
            dialog.show();
            dialog.setDialogBaseOnDismissListener(new DialogBase.OnDialogBaseDismissListener() {
               public void onDismissOk(Dialog dialog, Object data) {
                  int maxBeat = (Integer)data;
                  SimpleDateFormat inputFormatter = Util.getSQLDateTimeFormatter(false);
                  Calendar cal = Calendar.getInstance();
                  // The timestamp is stored in GMT zero in the SQL format, which bindView parses
                  // and converts back with setCalendarToLocal.
                  Util.setCalendarToGMTZero(cal);
                  
                  ContentValues cv = new ContentValues();
                  cv.put("date", inputFormatter.format(cal.getTime()));
                  cv.put("maxHeartRate", maxBeat);
                  cv.put("sync", 1);
                  
                  resolver.insert(FitnessDb.HeartRate.CONTENT_URI, cv);
                  // Rebinding shows the new max beat and the entered date and, if the graph is
                  // open, redraws it with the new row.
                  notifyDataSetChanged();
               }

               public void onDismissCancel(Dialog dialog) {
               }

               public void onDismiss(Dialog dialog) {
               }
            });
         }
      }
   };
   
   private OnClickListener mGraphOpenCloseOnClickListener = new OnClickListener() {
      public void onClick(View view) {
         if (mGraphOpend) {
            // The header's parent is the card root that holds the arrow and graph views.
            closeGraph((View)view.getParent());
         } else {   
            openGraph((View)view.getParent());
         }
      }
   };
   
   private OnClickListener mAboutTargetZoneOnClickListener = new OnClickListener() {
      public void onClick(View v) {
         DialogAbout dialog = new DialogAbout(getContext(), R.layout.heartrate_dialog_about_max_hr);
         dialog.show();
      }
   };
   
   /**
    * Each array lists a column's six beat labels from beat6 down to beat1, matching the order
    * drawBPM fills them.
    */
   private static final int[] GRAPH_BEAT1 = new int[]{R.id.heartrate_graph1_beat6, R.id.heartrate_graph1_beat5, 
      R.id.heartrate_graph1_beat4, R.id.heartrate_graph1_beat3, R.id.heartrate_graph1_beat2, R.id.heartrate_graph1_beat1};
   private static final int[] GRAPH_BEAT2 = new int[]{R.id.heartrate_graph2_beat6, R.id.heartrate_graph2_beat5, 
         R.id.heartrate_graph2_beat4, R.id.heartrate_graph2_beat3, R.id.heartrate_graph2_beat2, R.id.heartrate_graph2_beat1}; 
   private static final int[] GRAPH_BEAT3 = new int[]{R.id.heartrate_graph3_beat6, R.id.heartrate_graph3_beat5, 
         R.id.heartrate_graph3_beat4, R.id.heartrate_graph3_beat3, R.id.heartrate_graph3_beat2, R.id.heartrate_graph3_beat1};

   private OnClickListener mLeftTargetZoneGraph = new OnClickListener() {
      public void onClick(View v) {
         // Moves to an older page; the left arrow is visible only when the previous query found
         // more rows.
         mGraphIndex++;
         drawTargetZoneGraph((View) v.getParent());
      }
   };
   
   private OnClickListener mRightTargetZoneGraph = new OnClickListener() {
      public void onClick(View v) {
         // Clamped at 0 so the newest page is the lower bound.
         if (mGraphIndex > 0) {
            mGraphIndex--;
         }
         drawTargetZoneGraph((View) v.getParent());
      }
   };
   
   public ArrayList<MyWorkoutStyleData> getMyWorkoutStyleList() {
      return mMyWorkoutStyleList;
   }

   public void setMyWorkoutStyleList(ArrayList<MyWorkoutStyleData> myWorkoutStyleList) {
      // A null list is accepted and only logged, then stored and passed to the graph as it is.
      if (myWorkoutStyleList == null) {
         LLog.e(TAG, "setMyWorkoutStyleList NULL");
      }
      mMyWorkoutStyleList = myWorkoutStyleList;
      // Rebinding makes an open graph draw the new list straight away.
      this.notifyDataSetChanged();
   }
   
}
