/*
 * Draws the home screen's weekly calorie card. It shows seven day labels and one bar column per
 * day for activity and goal calories, a count of days on which the goal was met, and a title for
 * the week shown. Data arrives through setDataArray, which sets mIsDataChanged. bindView rebuilds
 * the columns only when that flag is set or the view is newly inflated, then clears both. mMove
 * holds the week offset in days: the arrow buttons change it by 7 and ask the
 * ReloadThisWeekDataListener to load that week. The goal button follows the same connect-check,
 * status-check and dialog flow as the daily card.
 */
package com.lge.fitness.main.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.fitness.R;
import com.lge.fitness.dialog.DialogBase;
import com.lge.fitness.dialog.ToastDialog;
import com.lge.fitness.main.home.DailyGoalData;
import com.lge.fitness.main.home.Home;
import com.lge.fitness.main.loader.LoaderUtil;
import com.lge.fitness.main.more.DialogMoreDailyAim;
import com.lge.fitness.main.workout.WorkoutUtil;
import com.lge.fitness.minerva.MinervaActivity;
import com.lge.fitness.minerva.service.CallbackParcel;
import com.lge.fitness.minerva.service.OnRequestCallback;
import com.lge.fitness.minerva.service.type.ReqType;
import com.lge.fitness.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class HomeThisWeekGraphAdapter extends ChildAdapter<ArrayList<DailyGoalData>> {

    /**
     * Implemented by the owner that loads week data. It receives the new day offset, such as -7
     * for the previous week.
     */
    public interface ReloadThisWeekDataListener {
        public void reload(int move);
    }

    private Context mContext;

    private TextView mTitle;
    private TextView mGoalCount;
    private Button mChangeGoal;
    private LinearLayout mWeekGraph;
    private ImageButton mArrowL;
    private ImageButton mArrowR;
    private TextView[] mDay;
    /**
     * Day offset of the displayed week from the current one, in steps of 7. It is 0 for this week
     * and negative for past weeks, and it decides the title and whether the right arrow is shown.
     */
    private int mMove = 0;
    private DialogMoreDailyAim mDialogMoreDailyAim = null;
    /**
     * Set by setDataArray and cleared after a rebuild, so bindView skips redrawing the columns
     * when the data has not changed.
     */
    private boolean mIsDataChanged = false;
    private ReloadThisWeekDataListener mListener = null;

    public HomeThisWeekGraphAdapter(Context context, Integer[] viewTypes) {
        super(context, viewTypes);
        mContext = context;
    }

    public void setReloadListener(ReloadThisWeekDataListener listener) {
        this.mListener = listener;
    }

    public int getItemViewType(int position) {
        return mViewTypes[0];
    }

    @Override
    public void setDataArray(ArrayList<ArrayList<DailyGoalData>> mData) {
        // The flag must be set before the superclass stores the data, so the next bindView redraws
        // the columns.
        mIsDataChanged = true;
        super.setDataArray(mData);
    }

    public void setMove(int move) {
        mMove = move;
    }

    @Override
    public View newView(Context context, LayoutInflater inflater, int position,
                        ViewGroup viewGroup) {
        View view = inflater.inflate(R.layout.home_this_week, null);
        mTitle = (TextView) view.findViewById(R.id.title);
        mGoalCount = (TextView) view.findViewById(R.id.goal_count);
        mChangeGoal = (Button) view.findViewById(R.id.change_goal);
        mWeekGraph = (LinearLayout) view.findViewById(R.id.week_graph);

        // Home.DAY supplies the seven view ids of the day labels, in the same order as the seven
        // entries of the week data.
        mDay = new TextView[7];
        for (int i = 0; i < 7; i++) {
            mDay[i] = (TextView) view.findViewById(Home.DAY[i]);
        }

        mArrowL = (ImageButton) view.findViewById(R.id.arrow_l);
        mArrowR = (ImageButton) view.findViewById(R.id.arrow_r);

        mChangeGoal.setOnClickListener(mDailyGoalListener);
        mArrowL.setOnClickListener(mArrowListener);
        mArrowR.setOnClickListener(mArrowListener);

        // A Boolean tag of true marks the view as never drawn. bindView relies on this tag being
        // present, and sets it to false after the first full draw.
        view.setTag(true);
        return view;
    }

    @Override
    public void bindView(Context context, int position, View view) {
        // Redraws when new data arrived or this view has not been drawn yet. Otherwise the
        // previously built columns stay as they are.
        if (mIsDataChanged || (Boolean) view.getTag()) {
            ArrayList<DailyGoalData> weekData = mArrayList.get(position);

            Resources res = context.getResources();
            int goalCount = 0;
            int month = 0;
            String goalTitle = "";
            // Goal and activity calories share one scale, so the tallest value of either kind
            // fills the full bar height.
            double maxCalories = getMax(weekData);
            Locale systemLocale = res.getConfiguration().locale;
            SimpleDateFormat sdf = new SimpleDateFormat("MMMM d", systemLocale);
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd", Locale.US);
            // The goal label layout's height is subtracted, which leaves room above the tallest
            // bar for the goal label.
            float maxHeight = res.getDimension(R.dimen.home_week_max_height)
                    - res.getDimension(R.dimen.home_week_goal_layout_height);
            mWeekGraph.removeAllViews();

            // The registration time marks the first day that can carry a goal. Days before it get
            // no goal label.
            Calendar startWeekDate = Util.getServerStringToCalendar(LoaderUtil.getRegistTime(mContext));
            Util.setCalendarToLocal(startWeekDate);
            // Dates are compared as yyyyMMdd integers. Because the year, month and day fields have
            // fixed width with the most significant field first, numeric order matches calendar
            // order, even across a month end.
            int startWeekDateInt = Integer.valueOf(sdf2.format(startWeekDate.getTime()));

            // Reads indices 0 to 6, so the week list must hold at least seven entries or get
            // throws.
            for (int i = 0; i < 7; i++) {
                DailyGoalData data = weekData.get(i);
                if (i == 0) {
                    // The first day's month and formatted date start the title, which is used when
                    // the week is neither this week nor last week.
                    month = data.getDate().get(Calendar.MONTH);
                    goalTitle += sdf.format(data.getDate().getTime());
                }

                int currentDayInt = Integer.valueOf(sdf2.format(data.getDate().getTime()));
                int nowDayInt = Integer.valueOf(Util.getTodayString(context));

                mDay[i].setText(String.valueOf(data.getDate().get(Calendar.DAY_OF_MONTH)));
                boolean isTodaySelected = currentDayInt == nowDayInt;
                // Only the label for today is marked selected.
                mDay[i].setSelected(isTodaySelected);

                View weekGraphItemLayout = LayoutInflater.from(context).inflate(
                        R.layout.home_this_week_item, null);
                TextView graph = (TextView) weekGraphItemLayout.findViewById(R.id.graph);
                LinearLayout goalLayout = (LinearLayout) weekGraphItemLayout
                        .findViewById(R.id.goal_layout);
                TextView goal = (TextView) weekGraphItemLayout.findViewById(R.id.goal);
                TextView goalGraph = (TextView) weekGraphItemLayout.findViewById(R.id.goal_graph);
                // This sets only the bar's initial visibility. setHeight below sets it again from
                // the computed height.
                if (data.getActivityCalory() == 0 || currentDayInt > nowDayInt) {
                    graph.setVisibility(View.INVISIBLE);
                } else {
                    graph.setVisibility(View.VISIBLE);
                }
                // The goal label is hidden for days with no goal, days after today and days before
                // registration.
                if (data.getGoalCalory() == 0 || currentDayInt > nowDayInt
                        || currentDayInt < startWeekDateInt) {
                    goalLayout.setVisibility(View.INVISIBLE);
                } else {
                    goalLayout.setVisibility(View.VISIBLE);
                    goal.setText(String.valueOf(data.getGoalCalory()));
                }
                setHeight(graph, data.getActivityCalory(), maxCalories, maxHeight);
                setHeight(goalGraph, data.getGoalCalory(), maxCalories, maxHeight);

                //count the days of the week on which the goal was achieved
                if (data.getGoalCalory() > 0 && data.getActivityCalory() > 0
                        && data.getActivityCalory() >= data.getGoalCalory()) {
                    goalCount++;
                }
                mWeekGraph.addView(weekGraphItemLayout);
            }

            // At offset 0 the right arrow is hidden, because there is no later week to move to.
            if (mMove == 0) {
                mArrowR.setVisibility(View.INVISIBLE);
                mTitle.setText(R.string.this_week);
            } else {
                mArrowR.setVisibility(View.VISIBLE);
                if (mMove == -7) {
                    mTitle.setText(R.string.last_week);
                } else {
                    goalTitle += context.getString(R.string.hyphen);
                    // If the last day falls in the first day's month, only its day number is
                    // appended after the hyphen. Otherwise its full month-and-day text is
                    // appended.
                    if (month == weekData.get(6).getDate().get(Calendar.MONTH)) {
                        goalTitle += weekData.get(6).getDate().get(Calendar.DAY_OF_MONTH);
                    } else {
                        goalTitle += sdf.format(weekData.get(6).getDate().getTime());
                    }
                    mTitle.setText(goalTitle);
                }
            }

            // complete_goal is formatted with the count and then parsed as HTML, so the resource
            // can style the number.
            mGoalCount.setText(Html.fromHtml(context.getString(R.string.complete_goal,
                    goalCount)));
            view.setTag(false);
            mIsDataChanged = false;
        }
    }

    /**
     * Returns the largest goal or activity value in the list, or 0 for an empty list or all-zero
     * values. A result of 0 makes setHeight hide every bar.
     */
    public double getMax(ArrayList<DailyGoalData> weekData) {
        double max = 0;
        for (DailyGoalData data : weekData) {
            max = Math.max(max, data.getGoalCalory());
            max = Math.max(max, data.getActivityCalory());
        }
        return max;
    }

    /**
     * Scales a value in proportion to the maximum. For example, a maxHeight of 200 with a value of
     * 150 and a maximum of 300 gives 100 pixels. A zero result makes the bar INVISIBLE, which
     * keeps its space in the column.
     */
    private void setHeight(TextView view, double calory, double maxCalories, float maxHeight) {
        int height = 0;
        if (maxCalories != 0) {
            height = (int) (maxHeight * calory / maxCalories);
        }
        if (height == 0) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setHeight(height);
        }
    }

    private View.OnClickListener mDailyGoalListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The context must be a MinervaActivity. The dialog opens only with a band connected
            // and a workout status from the list below.
            if (!((MinervaActivity) getContext()).isBandConnect()) {
                ((MinervaActivity) getContext()).showBandDisconnectDialog();
            } else {
                int status = WorkoutUtil.getWorkoutStatus(getContext());
                // workout statuses in which the daily goal may be changed
                if (status == 0
                        || status == 2
                        || status == 11) {
                    // The null check stops repeated taps from stacking dialogs, and onDismiss
                    // clears the field again.
                    if (mDialogMoreDailyAim == null) {
                        mDialogMoreDailyAim = new DialogMoreDailyAim(getContext());
                        mDialogMoreDailyAim.setCanceledOnTouchOutside(false);
                        mDialogMoreDailyAim.setDialogBaseOnDismissListener(mDismissListener);
                        mDialogMoreDailyAim.show();
                    }
                } else {
                    Util.bandWorkingInfoPopup(getContext());
                }
            }
        }
    };

    private DialogBase.OnDialogBaseDismissListener mDismissListener = new DialogBase.OnDialogBaseDismissListener() {

        @Override
        public void onDismissOk(Dialog dialog, Object result) {
            ((MinervaActivity) getContext()).getMinervaService().requestDevCommand(
                    mOnRequestCallBack, ReqType.DEV_BAND_SET_PROFILE);
            ToastDialog toastDialog = new ToastDialog(mContext);
            toastDialog.setMessage(mContext.getString(R.string.more_sendmsg_toBand));
            toastDialog.show();
            if (mRefreshListener != null) {
                mRefreshListener.onRefresh();
            }
        }

        @Override
        public void onDismissCancel(Dialog dialog) {
        }

        @Override
        public void onDismiss(Dialog dialog) {
            mDialogMoreDailyAim = null;
        }
    };

    private OnRequestCallback mOnRequestCallBack = new OnRequestCallback() {

        @Override
        public void onRequestHandled(int requestId, int result, CallbackParcel parcel) {
        }
    };

    private View.OnClickListener mArrowListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The left arrow moves one week back and any other view moves one week forward. The
            // listener reloads data for the new offset, and the new offset takes effect when that
            // data is set.
            if (v == mArrowL) {
                mMove = mMove - 7;
            } else {
                mMove = mMove + 7;
            }
            if(mListener != null)
                mListener.reload(mMove);
        }
    };
}
