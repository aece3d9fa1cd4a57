/*
 * Supplies the one "today's goal" card in a MultiAdapter list, built on ChildAdapter with
 * DailyGoalGraphData items. newView inflates the card and keeps references to its views in fields.
 * bindView fills those fields from the item at the given position. Tapping the goal button checks
 * the band connection and workout status, then opens a daily-goal dialog. Confirming that dialog
 * sends a profile update to the band and asks the parent to refresh through mRefreshListener. The
 * hosting context must be a MinervaActivity, because the click and dismiss handlers cast to it.
 */
package com.lge.fitness.main.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lge.fitness.R;
import com.lge.fitness.dialog.DialogBase;
import com.lge.fitness.dialog.ToastDialog;
import com.lge.fitness.main.data.DailyGoalGraphData;
import com.lge.fitness.main.more.DialogMoreDailyAim;
import com.lge.fitness.main.workout.WorkoutUtil;
import com.lge.fitness.minerva.MinervaActivity;
import com.lge.fitness.minerva.service.type.ReqType;
import com.lge.fitness.util.Util;

import java.util.Locale;

public class ActivityDayGoalGraphAdapter extends ChildAdapter<DailyGoalGraphData> {
    private TextView mTotalCal;
    private Button mGoalCalBtn;
    private ProgressBar mProgress;
    private TextView mPercent;
    private TextView mRemainInfo;
    private TextView mTotalDistance;
    private TextView mTotalDistanceUnit;
    private TextView mTotalStep;
    /**
     * Non-null only while a goal dialog is open, so repeated taps cannot stack dialogs; the
     * dialog's onDismiss clears it.
     */
    private DialogMoreDailyAim mDialogMoreDailyAim = null;

    public ActivityDayGoalGraphAdapter(Context context, Integer[] types) {
        super(context, types);

    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports the first configured view type, so the card is always one kind of
        // view.
        return mViewTypes[0];
    }

    @Override
    public View newView(Context context, LayoutInflater inflater, int position,
            ViewGroup parent) {
        // The fields below point at the views of the most recent newView call, and bindView writes
        // to those fields rather than to the view it is given.
        View view = inflater.inflate(R.layout.activity_today_goal, null);

        mTotalCal = (TextView)view.findViewById(R.id.total_cal);
        mGoalCalBtn = (Button)view.findViewById(R.id.goal_cal);
        mProgress = (ProgressBar)view.findViewById(R.id.progress);
        mPercent = (TextView)view.findViewById(R.id.percent);
        mRemainInfo = (TextView)view.findViewById(R.id.remain_info);
        mTotalDistance = (TextView)view.findViewById(R.id.total_distance);
        mTotalDistanceUnit = (TextView)view.findViewById(R.id.total_distance_unit);
        mTotalStep = (TextView)view.findViewById(R.id.total_step);
        
        mGoalCalBtn.setOnClickListener(mDailyGoalListener);

        return view;
    }

    @Override
    public void bindView(Context context, int position, View view) {

        DailyGoalGraphData data = mArrayList.get(position);

        // change date
        String changeDate = Util.getTabDateString(context);
        String today = Util.getTodayString(context);

        // The goal can only be edited when the selected tab date equals today; past days show the
        // goal read-only.
        if (today.equals(changeDate)) {
            mGoalCalBtn.setEnabled(true);
        } else {
            mGoalCalBtn.setEnabled(false);
        }

        mTotalCal.setText(Util.convertDoubleString(data.getCalories()));
        mGoalCalBtn.setText(Integer.toString(data.getDailyGoal()));
        mPercent.setText(Integer.toString(data.getPercent()));

        StringBuffer remainText = new StringBuffer();

        Locale locale = Locale.getDefault();
        // Both the language-only and the Korea locale count as Korean. Korean puts the remaining
        // calories before the walking minutes; other languages use the reverse order.
        if (locale.equals(Locale.KOREA) || locale.equals(Locale.KOREAN)) {
            remainText.append(context.getString(R.string.remaining_calories_is,
                    Util.convertDoubleString(data.getRemainCal())));
            remainText.append(context.getString(R.string.achievable_if_you_walk_min,
                    data.getRemainWalkMin()));
        } else {
            remainText.append(context.getString(R.string.achievable_if_you_walk_min,
                    data.getRemainWalkMin()));

            remainText.append(context.getString(R.string.remaining_calories_is,
                    Util.convertDoubleString(data.getRemainCal())));
        }

        mRemainInfo.setText(remainText);

        // Profile unit 2 converts the km distance to miles, passing 6 as the last conversion
        // argument, then shows it with two decimals and a mile label. Other units show the km
        // value, and the unit label keeps its layout text.
        if (Util.getProfileUnit(context) == 2) {
            double distance = Util.convertMeterWithPound(
                    Util.WMType.LENGTH_KM,
                    Util.WMType.LENGTH_MILE,
                    data.getDistance(), 6);
            mTotalDistance.setText(Util.convertDoubleTwoPoint(distance));
            mTotalDistanceUnit.setText(context.getString(R.string.workout_mile));

        } else {
            mTotalDistance.setText(Util.convertDoubleTwoPoint(data.getDistance()));

        }
        mTotalStep.setText(Util.convertDoubleOnePoint(data.getStep()));

        int setProgress = data.getPercent();
        // The bar is capped at 100 while the text keeps the real value, so 130 percent shows "130"
        // next to a full bar.
        if (setProgress > 100) {
            setProgress = 100;
        }

        mProgress.setProgress(setProgress);
    }

    private View.OnClickListener mDailyGoalListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The band must be connected; if not, the activity's disconnect dialog is shown
            // instead.
            if (((MinervaActivity)getContext()).isBandConnect()) {
                switch (WorkoutUtil.getWorkoutStatus(getContext())) {
                    case 0:
                    case 2:
                    case 11: {
                        // Status codes 0, 2 and 11 allow changing the goal.
                        if (mDialogMoreDailyAim == null) {
                            mDialogMoreDailyAim = new DialogMoreDailyAim(getContext());
                            mDialogMoreDailyAim.setCanceledOnTouchOutside(false);
                            mDialogMoreDailyAim.setDialogBaseOnDismissListener(mDismissListener);
                            mDialogMoreDailyAim.show();
                        }
                        break;
                    }
                    default: {
                        // Any other workout status shows the band-working popup and no goal
                        // dialog.
                        Util.bandWorkingInfoPopup(getContext());
                    }
                }
            } else {
                ((MinervaActivity)getContext()).showBandDisconnectDialog();
            }
        }
    };

    private DialogBase.OnDialogBaseDismissListener mDismissListener = new DialogBase.OnDialogBaseDismissListener() {

        @Override
        public void onDismissOk(Dialog dialog, Object object) {
            ((MinervaActivity)getContext()).getMinervaService().requestDevCommand(null,
                    ReqType.DEV_BAND_SET_PROFILE);

            // The toast tells the user the new goal is being sent to the band, shown after the
            // profile command is requested.
            ToastDialog toastDialog = new ToastDialog(getContext());
            toastDialog.setMessage(getContext().getString(R.string.more_sendmsg_toBand));
            toastDialog.show();

            // The parent refreshes only if it registered a listener; otherwise the card keeps its
            // old values until it is rebound.
            if (mRefreshListener != null) {
                mRefreshListener.onRefresh();
            }
        }

        @Override
        public void onDismissCancel(Dialog dialog) {

        }

        @Override
        public void onDismiss(Dialog dialog) {
            // Runs on every kind of dismissal, so a later tap can create a fresh dialog.
            mDialogMoreDailyAim = null;
        }
    };

}
