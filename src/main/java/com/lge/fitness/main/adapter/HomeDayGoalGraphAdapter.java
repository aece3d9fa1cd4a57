/*
 * Fills the home screen's daily-goal card. newView inflates the card and stores its text and image
 * views in fields. bindView then writes the DailyGoalGraphData at the given position into those
 * stored views, so newView must run before bindView. The goal button opens a DialogMoreDailyAim
 * only when the band is connected (or a debug flag allows it) and the workout status permits a
 * change. Confirming the dialog asks the service to push the profile to the band, shows a toast
 * and fires the inherited refresh listener. The click and dismiss listeners share
 * mDialogMoreDailyAim, which keeps a second dialog from opening while one is showing.
 */
package com.lge.fitness.main.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.fitness.R;
import com.lge.fitness.dialog.DialogBase;
import com.lge.fitness.dialog.ToastDialog;
import com.lge.fitness.main.data.DailyGoalGraphData;
import com.lge.fitness.main.more.DialogMoreDailyAim;
import com.lge.fitness.main.workout.WorkoutUtil;
import com.lge.fitness.minerva.MinervaActivity;
import com.lge.fitness.minerva.service.type.ReqType;
import com.lge.fitness.util.FsDebug;
import com.lge.fitness.util.Util;

import java.util.Locale;

public class HomeDayGoalGraphAdapter extends ChildAdapter<DailyGoalGraphData> {
    private Context mContext;
    /**
     * Non-null only while a goal dialog opened by this adapter is showing; the click listener
     * checks it and onDismiss resets it.
     */
    private DialogMoreDailyAim mDialogMoreDailyAim = null;

    private TextView mRemainCal;
    private TextView mRemainMin;
    private TextView mGoalCal;
    private TextView mActionCalPercent1;
    private TextView mActionCalPercent2;
    private TextView mActionCalSmall;
    private TextView mGoalCalSmall;
    private TextView mTotalDistance;
    private TextView mTotalDistanceUnit;
    private TextView mTotalStep;
    private LinearLayout mGoalCalBtn;
    private ImageView mCircleGraph;

    public HomeDayGoalGraphAdapter(Context context, Integer[] viewTypes) {
        super(context, viewTypes);
        mContext = context;
    }

    /**
     * Every position uses the first registered view type, because the card has a single layout.
     */
    public int getItemViewType(int position) {
        return mViewTypes[0];
    }

    @Override
    public View newView(Context context, LayoutInflater inflater, int position,
                        ViewGroup viewGroup) {
        // The views found below are kept in fields instead of a holder, so bindView always writes
        // into the views of the card inflated most recently.
        View view = inflater.inflate(R.layout.home_today_goal, null);
        mGoalCalBtn = (LinearLayout) view.findViewById(R.id.goal_cal_btn);
        mCircleGraph = (ImageView) view.findViewById(R.id.circle_graph_s);
        mRemainCal = (TextView) view.findViewById(R.id.remain_cal);
        mRemainMin = (TextView) view.findViewById(R.id.remain_min);
        mGoalCal = (TextView) view.findViewById(R.id.goal_cal);
        mActionCalPercent1 = (TextView) view.findViewById(R.id.action_cal_percent1);
        mActionCalPercent2 = (TextView) view.findViewById(R.id.action_cal_percent2);
        mActionCalSmall = (TextView) view.findViewById(R.id.action_cal_small);
        mGoalCalSmall = (TextView) view.findViewById(R.id.goal_cal_small);
        mTotalDistance = (TextView) view.findViewById(R.id.total_distance);
        mTotalDistanceUnit = (TextView) view.findViewById(R.id.total_distance_unit);
        mTotalStep = (TextView) view.findViewById(R.id.total_step);
        mGoalCalBtn.setOnClickListener(mDailyGoalListener);
        return view;
    }

    @Override
    public void bindView(Context context, int position, View view) {
        DailyGoalGraphData currentData = mArrayList.get(position);

        // Changing the goal is allowed only while the selected tab shows today. The two date
        // strings come from Util, and any mismatch disables the button.
        String changeDate = Util.getTabDateString(context);
        String today = Util.getTodayString(context);
        if (today.equals(changeDate)) {
            mGoalCalBtn.setEnabled(true);
        } else {
            mGoalCalBtn.setEnabled(false);
        }

        mRemainCal.setText(Util.convertDoubleString(currentData.getRemainCal()));
        // The remaining walking minutes are passed as a format argument to the remain_min string
        // resource.
        mRemainMin.setText(context.getString(R.string.remain_min, currentData.getRemainWalkMin()));
        mGoalCal.setText(String.valueOf(currentData.getDailyGoal()));
        // Both percent labels show the same value followed by the localized percent sign.
        mActionCalPercent1.setText(currentData.getPercent() + context.getString(R.string.percent));
        mActionCalPercent2.setText(currentData.getPercent() + context.getString(R.string.percent));
        mActionCalSmall.setText(Util.convertDoubleString(currentData.getCalories()));
        mGoalCalSmall.setText(String.valueOf(currentData.getDailyGoal()));

        // profile unit 2: distances shown in miles
        if (Util.getProfileUnit(context) == 2) {
            // Distance is converted from the LENGTH_KM unit to the LENGTH_MILE unit before it is
            // shown with two decimals, and the unit label is switched to the mile string.
            double distance = Util.convertMeterWithPound(Util.WMType.LENGTH_KM,
                    Util.WMType.LENGTH_MILE, currentData.getDistance(), 6);
            mTotalDistance.setText(Util.convertDoubleTwoPoint(distance));
            mTotalDistanceUnit.setText(context.getString(R.string.workout_mile));
        } else {
            // No unit text is set here, so the label keeps whatever text the inflated layout gives
            // it.
            mTotalDistance.setText(Util.convertDoubleTwoPoint(currentData.getDistance()));
        }
        mTotalStep.setText(Util.convertDoubleOnePoint(currentData.getStep()));
        // A zero percent hides the ring image entirely instead of loading the lowest-numbered ring
        // drawable.
        if (currentData.getPercent() == 0) {
            mCircleGraph.setVisibility(View.INVISIBLE);
        } else {
            mCircleGraph.setVisibility(View.VISIBLE);
            mCircleGraph.setBackgroundResource(getCircleGraph(currentData.getPercent()));
        }
    }

    /**
     * Maps a percent to one of the drawables named circle_graph_s_NN. Values above 100 are clamped
     * to 100, then scaled by 0.6 and rounded, which gives NN from 00 to 60. For example, 75 gives
     * 45 and the name circle_graph_s_45, while 130 is clamped and gives circle_graph_s_60.
     */
    public int getCircleGraph(int percent) {
        if(percent > 100) {
            percent = 100;
        }
        int value = Math.round(percent * 0.6f);
        String valueStr = String.format(Locale.US, "%02d", value);
        // getIdentifier returns 0 when no drawable has that name.
        int resid = getContext().getResources().getIdentifier("circle_graph_s_" + valueStr,
                "drawable", getContext().getPackageName());

        return resid;
    }

    private View.OnClickListener mDailyGoalListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // getContext() is cast to MinervaActivity, so this adapter must be created with that
            // activity as its context. The debug flag lets the dialog open without a connected
            // band.
            if (!((MinervaActivity) getContext()).isBandConnect() && !FsDebug.DEV_REGISTERED_DEVICE_BAND.isEnabled()) {
                ((MinervaActivity) getContext()).showBandDisconnectDialog();
            } else {
                int status = WorkoutUtil.getWorkoutStatus(getContext());
                // workout statuses in which the daily goal may be changed
                if (status == 0
                        || status == 2
                        || status == 11) {
                    // Repeated taps while the dialog is showing do nothing, because the field is
                    // still set.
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
            ((MinervaActivity) getContext()).getMinervaService().requestDevCommand(null,
                    ReqType.DEV_BAND_SET_PROFILE);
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
            // Clearing the field here is what allows the next button tap to open a new dialog.
            mDialogMoreDailyAim = null;
        }
    };
}
