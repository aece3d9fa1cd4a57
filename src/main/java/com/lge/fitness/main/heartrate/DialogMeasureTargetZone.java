/*
 * Walks the user through measuring a resting heart rate and deriving a target zone, all in one
 * dialog whose layout panels (intro, then step1 to step3) are shown and hidden in turn. Start runs
 * a short countdown, then a one-minute timer samples a beat each second into a live graph. Step
 * 1's next button estimates the maximum rate from age, which the user may edit through
 * DialogMaxBeat, and step 2 shows zone values from HeartRateUtil. Done inserts both rates through
 * the content provider. The monitor timer field is shared state and is nulled when measuring ends
 * or the dialog is dismissed.
 */
package com.lge.fitness.main.heartrate;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.lge.fitness.R;
import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.dialog.DialogBase;
import com.lge.fitness.dialog.DialogConfirm;
import com.lge.fitness.main.data.HRMDeviceData;
import com.lge.fitness.util.FsDebug;
import com.lge.fitness.util.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

public class DialogMeasureTargetZone extends DialogBase {

    /**
     * Stays 0 until step 1's next button computes it; mRestBeat stays null until the first monitor
     * tick.
     */
    private Integer mMaxBeat  = 0;
    private Integer mRestBeat;

    private TextView mMaxBeatView;
    private TextView mBeatView;

    private HeartRateMeasureGraph mGraphView;

    private View.OnClickListener mCloseOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    private View.OnClickListener mStartMeasureOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            findViewById(R.id.intro).setVisibility(View.GONE);
            findViewById(R.id.step1).setVisibility(View.VISIBLE);
            findViewById(R.id.countdown).setVisibility(View.VISIBLE);
            findViewById(R.id.step1sub1).setVisibility(View.GONE);

            // Runs four seconds with a one-second interval; mCount starts at 3 and drops by one
            // per tick, and each tick writes it to the three countdown text views.
            CountDownTimer countDownTimer = new CountDownTimer(4000, 1000) {
                private Integer mCount = 3;

                @Override
                public void onTick(long millisUntilFinished) {

                    ((TextView)findViewById(R.id.countdown1)).setText(mCount.toString());
                    ((TextView)findViewById(R.id.countdown2)).setText(mCount.toString());
                    ((TextView)findViewById(R.id.countdown3)).setText(mCount.toString());
                    mCount--;
                }

                @Override
                public void onFinish() {
                    // A null timer means the dialog was dismissed during the countdown or a
                    // measurement already finished, so no new measurement starts.
                    if (mBeatRateMonitorTimer == null) {
                        return;
                    }
                    findViewById(R.id.countdown).setVisibility(View.GONE);
                    findViewById(R.id.step1sub1).setVisibility(View.VISIBLE);

                    initBeatGraph();

                    mBeatRateMonitorTimer.start();
                }

            };

            countDownTimer.start();

        }
    };

    /**
     * Takes one reading per second for a minute. It is created once with the dialog and nulled in
     * onFinish, so only one full run can complete per dialog.
     */
    private CountDownTimer mBeatRateMonitorTimer = new CountDownTimer(60000, 1000) {

        private Random  mRand       = new Random();

        @Override
        public void onTick(long millisUntilFinished) {

            // With the debug flag on, readings are random values from 20 to 99 (nextInt(80) gives
            // 0 to 79, plus 20); otherwise the device's average bpm is read.
            if (FsDebug.DEV_REGISTERED_DEVICE_HRM.isEnabled()) {
                mRestBeat = mRand.nextInt(80) + 20;
            }
            else {
                mRestBeat = HRMDeviceData.getInstance().getAvgBpm();
            }
            // Each tick overwrites mRestBeat, so the value shown and saved after the minute is the
            // final reading, not an average of the graph.
            update();
        }

        @Override
        public void onFinish() {
            // update runs once more here, so the last reading is plotted a second time.
            update();

            findViewById(R.id.step1sub1).setVisibility(View.GONE);
            findViewById(R.id.step1sub2).setVisibility(View.VISIBLE);
            TextView avgBeatView = (TextView)findViewById(R.id.step1_relax_beat);
            avgBeatView.setText(mRestBeat.toString());

            TextView userLevel = (TextView)findViewById(R.id.step1_beat_level);
            userLevel.setText(HeartRateUtil.getBeatLevel(getContext(), mRestBeat));

            // Releases the screen-on hold taken in initBeatGraph.
            mGraphView.setKeepScreenOn(false);
            // Nulling the timer marks the measurement as finished, both for the countdown's check
            // and for dismiss.
            mBeatRateMonitorTimer = null;
        }

        private void update() {
            mBeatView.setText(mRestBeat.toString());
            mGraphView.add(mRestBeat);
        }
    };

    private View.OnClickListener mStopMeasureOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Asks for confirmation; only the cancel callback acts, stopping the measurement and
            // returning to the intro panel.
            DialogConfirm dialog = new DialogConfirm(getContext());
            dialog.show();

            dialog.setMessage(R.string.heart_rate_target_zone_confirm_stop);
            dialog.setLeftButtonText(R.string.no);
            dialog.setRightButtonText(R.string.yes);
            dialog.setDialogBaseOnDismissListener(new OnDialogBaseDismissListener() {
                @Override
                public void onDismissOk(Dialog dialog, Object arg) {
                }

                @Override
                public void onDismissCancel(Dialog dialog) {
                    // Keep the timer so the measurement can be started again from the intro
                    if (mBeatRateMonitorTimer != null) {
                        mBeatRateMonitorTimer.cancel();
                    }
                    // The graph is emptied so a restarted measurement plots from x = 0 again.
                    mGraphView.clear();
                    mGraphView.setKeepScreenOn(false);

                    findViewById(R.id.intro).setVisibility(View.VISIBLE);
                    findViewById(R.id.step1).setVisibility(View.GONE);
                }

                @Override
                public void onDismiss(Dialog dialog) {
                }
            });
        }
    };

    private View.OnClickListener mBeatLevelOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The zone chart reuses DialogAbout with the chart layout, which supplies the close
            // button.
            DialogAbout dialog = new DialogAbout(getContext(), R.layout.heartrate_dialog_target_zone_chart);
            dialog.show();
        }
    };

    private View.OnClickListener mStep1NextOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            findViewById(R.id.step1).setVisibility(View.GONE);
            findViewById(R.id.step2).setVisibility(View.VISIBLE);

            // Uses 220 minus age, so an age of 30 gives 190.
            mMaxBeat = 220 - HeartRateUtil.getUserAge(getContext());
            mMaxBeatView.setText(mMaxBeat.toString());
        }
    };

    private View.OnClickListener mMaxBeatOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the picker seeded with the current estimate; OK replaces mMaxBeat with the
            // picked Integer and refreshes the label, while cancel keeps the estimate.
            DialogMaxBeat dialog = new DialogMaxBeat(getContext(), mMaxBeat);
            dialog.show();
            dialog.setDialogBaseOnDismissListener(new OnDialogBaseDismissListener() {
                @Override
                public void onDismissOk(Dialog dialog, Object arg) {
                    mMaxBeat = (Integer)arg;
                    mMaxBeatView.setText(mMaxBeat.toString());
                }

                @Override
                public void onDismissCancel(Dialog dialog) {
                }

                @Override
                public void onDismiss(Dialog dialog) {
                }
            });
        }
    };

    private View.OnClickListener mStep2NextOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            findViewById(R.id.step2).setVisibility(View.GONE);
            findViewById(R.id.step3).setVisibility(View.VISIBLE);

            // Indices 0 to 4 are read, so the returned array must hold at least five values; the
            // headline range runs from the first to the fifth.
            Integer[] targetBeat = HeartRateUtil.getTargetBitPerMinute(mMaxBeat);

            TextView beatRangeView = (TextView)findViewById(R.id.beat_range);
            beatRangeView.setText(targetBeat[0].toString() + "~" + targetBeat[4].toString());

            ((TextView)findViewById(R.id.beat_range1)).setText(targetBeat[0].toString());
            ((TextView)findViewById(R.id.beat_range2)).setText(targetBeat[1].toString());
            ((TextView)findViewById(R.id.beat_range3)).setText(targetBeat[2].toString());
            ((TextView)findViewById(R.id.beat_range4)).setText(targetBeat[3].toString());
            ((TextView)findViewById(R.id.beat_range5)).setText(targetBeat[4].toString());
        }
    };

    private View.OnClickListener mStep3DoneOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SimpleDateFormat mFormatter = Util.getSQLDateTimeFormatter(false);
            Calendar dayCalendar = Util.getTabDateCalendar(getContext());
            // The tab calendar's day is normalised to GMT before formatting; HeartRateCursorData
            // converts stored dates back to local time when reading.
            Util.setCalendarToGMTZero(dayCalendar);
            ContentValues values = new ContentValues();
            values.put("date", mFormatter.format(dayCalendar.getTime()));
            values.put("restingHeartRate", mRestBeat);
            values.put("maxHeartRate", mMaxBeat);
            values.put("sync", 1);

            // After the insert, dismiss also stops the monitor timer if it is still running.
            getContext().getContentResolver().insert(FitnessDb.HeartRate.CONTENT_URI, values);
            dismiss();
        }
    };

    /**
     * Layout and listeners are set up here in the constructor, before show; unlike the other
     * dialogs, this one does not override onCreate.
     */
    public DialogMeasureTargetZone(Context context) {
        super(context);

        setContentView(R.layout.heartrate_dialog_measure_target_zone);

        setColorText(R.id.desc1, R.string.heart_rate_target_zone_measure1);
        setColorText(R.id.desc4, R.string.heart_rate_target_zone_measure4);

        findViewById(R.id.close_button).setOnClickListener(mCloseOnClickListener);
        findViewById(R.id.start_measure).setOnClickListener(mStartMeasureOnClickListener);
        findViewById(R.id.stop_measure).setOnClickListener(mStopMeasureOnClickListener);
        findViewById(R.id.step1_beat_level).setOnClickListener(mBeatLevelOnClickListener);
        findViewById(R.id.step1_next).setOnClickListener(mStep1NextOnClickListener);

        mMaxBeatView = (TextView)findViewById(R.id.step2_max_beat);
        mMaxBeatView.setOnClickListener(mMaxBeatOnClickListener);

        findViewById(R.id.step2_next).setOnClickListener(mStep2NextOnClickListener);
        findViewById(R.id.step3_done).setOnClickListener(mStep3DoneOnClickListener);
    }

    /**
     * Renders an HTML-formatted string resource into a text view and skips views the layout lacks.
     */
    private void setColorText(int viewResId, int textResId) {
        TextView tv = (TextView)findViewById(viewResId);

        if (tv != null) {
            tv.setText(Html.fromHtml(getContext().getString(textResId)));
        }
    }

    /**
     * Looks up the graph and beat views just before measuring, clears old samples, and keeps the
     * screen on for the minute.
     */
    private void initBeatGraph() {
        mBeatView = (TextView)findViewById(R.id.current_beat);
        mGraphView = (HeartRateMeasureGraph)findViewById(R.id.measure_graph);
        mGraphView.clear();
        mGraphView.setKeepScreenOn(true);
    }

    /**
     * Cancels and drops the monitor timer before dismissing, so no later tick touches the views
     * and a pending countdown stops at its null check.
     */
    @Override
    public void dismiss() {
        if(mBeatRateMonitorTimer != null) {
            mBeatRateMonitorTimer.cancel();
            mBeatRateMonitorTimer = null;
        }
        super.dismiss();
    }
}
