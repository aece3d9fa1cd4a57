/*
 * Lets the user pick a daily calorie goal and saves it for today. onCreate reads the body weight
 * from the personal-info provider, derives a target and a graph scale from it, and loads the
 * stored goal into mUserDailyCalTemp, the working value. Typing in the edit field sets that value
 * directly. The slider acts as a jog control: AimHandler ticks every 100 ms and steps the value up
 * or down by 1, 5 or 10 depending on how far the thumb sits from the centre. Each change runs
 * setDateDisplay, which writes the static sRadian that DrawingView.onDraw reads. OK stores the
 * value in the DailyGoal table.
 */
package com.lge.fitness.main.more;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lge.fitness.R;
import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.dialog.DialogBase;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.Util;
import com.lge.fitness.widget.LGEditText;

import java.util.Calendar;
import java.util.Locale;

public class DialogMoreDailyAim extends DialogBase {

    private static final String TAG = DialogMoreDailyAim.class.getSimpleName();

    /**
     * Bounds for typed input: empty or negative text gives 0, and 9999 or more gives 9999.
     * Up-steps from the slider are applied only while the value is below MAX_CAL.
     */
    private static final int MIN_CAL = 0;
    private static final int MAX_CAL = 9999;

    /**
     * The message code for the repeating slider tick; it is sent at start and re-sent by each
     * tick.
     */
    private static final int SET_AIMHANDLER_START = 0;

    /* View */
    private Button mBtnOk = null;
    private ImageView mBtnDialogClose = null;
    private LGEditText mSAimCalories;

    public static RelativeLayout progress;
    /**
     * Created in initView and attached to the progress layout; setDateDisplay removes it and adds
     * it again on every call so it is redrawn.
     */
    public static DrawingView sDrawingView;
    private ImageView mPoint;

    private SeekBar mSlideBar;
    private int mProgress = 0;

    private TextView mWalkingDayTimeTextView;
    private TextView mWalkingWeekTimeTextView;

    private Context mContext;
    private Handler mHandler;

    public static int sRtiPercent = 0;
    /**
     * Sweep angle in whole degrees that DrawingView.onDraw draws; setDateDisplay rewrites it from
     * mRadian on every call.
     */
    public static int sRadian = 100;

    /**
     * mPersent is the value as a percentage of the graph scale, and mRadian is that percentage
     * times 3.65, so 100 % maps to 365 degrees.
     */
    private double mPersent;
    private double mRadian;

    /**
     * mUserDailyCal is the target derived from the weight, and mUserMAXDailyCal is twice that and
     * serves as the full scale of the graph in percent mode.
     */
    private int mUserDailyCal;
    private double mUserMAXDailyCal;
    /**
     * Working goal changed by typing and by slider ticks; the OK button saves it.
     */
    private int mUserDailyCalTemp;
    private float mUserWeight;
    private int mWalkingDayTime;
    private double mWalkingWeekKg;

    /**
     * The goal as loaded when the dialog opened; it is the graph baseline when percent mode is
     * off.
     */
    private int mUserDailyCalResult;

    /**
     * True when the loaded goal is below twice the target; it selects the graph formula in
     * setDateDisplay and is fixed for the dialog's lifetime.
     */
    private boolean mIsPersent = false;

    private Matrix mMatrix;

    private Bitmap origBitmap;

    public DialogMoreDailyAim(Context context) {
        super(context);

        mContext = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.more_dialog_daily_aim);
        // The weight column is read as a string and parsed. A null cursor gives 70, and an empty
        // cursor leaves the weight at its field default of 0.
        Cursor c = mContext.getContentResolver().query(FitnessDb.PersonalInfo.CONTENT_URI, null, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                mUserWeight = Float.parseFloat(c.getString(c.getColumnIndex("weight")));
            }
            c.close();
        } else {
            mUserWeight = (float) 70.0;
        }

        mUserDailyCal = (int) Util.getTargerCaloriesOfDaily(mUserWeight);

        // Example: a target of 2000 gives a scale of 4000, so a stored goal of 1500 turns on
        // percent mode and a stored goal of 4000 turns it off.
        mUserMAXDailyCal = mUserDailyCal * 2;
        mUserDailyCalTemp = Util.getDailyGoal(mContext);
        mUserDailyCalResult = mUserDailyCalTemp;

        if (mUserDailyCalTemp < mUserMAXDailyCal) {
            mIsPersent = true;
        } else {
            mIsPersent = false;
        }

        // initView must run first because setDateDisplay uses the views it finds. The text watcher
        // is added only after this first setText, so the initial fill does not trigger it.
        initView();
        setDateDisplay(0, 0);
        initListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // initView has already posted the first tick, so the hasMessages check keeps a second loop
        // from starting.
        if (mHandler != null && !mHandler.hasMessages(SET_AIMHANDLER_START)) {
            mHandler.sendEmptyMessage(SET_AIMHANDLER_START);
        }
    }

    @Override
    protected void onStop() {
        if (mHandler != null) {
            // Removing the pending tick stops the self-reposting loop until onStart sends a new
            // one.
            mHandler.removeMessages(SET_AIMHANDLER_START);
        }
        super.onStop();
    }

    @SuppressWarnings("deprecation")
    public void initView() {
        mBtnOk = (Button) findViewById(R.id.button_ok);
        mBtnDialogClose = (ImageView) findViewById(R.id.button_cancel);

        mBtnOk.setOnClickListener(mBtnOkListener);
        mBtnDialogClose.setOnClickListener(mBtnCancelListener);

        mSAimCalories = (LGEditText) findViewById(R.id.set_aim_calories);

        progress = (RelativeLayout) findViewById(R.id.progress);
        mWalkingDayTimeTextView = (TextView) findViewById(R.id.set_aim_walking_day_time);
        mWalkingWeekTimeTextView = (TextView) findViewById(R.id.set_aim_walking_week_time);
        mPoint = (ImageView) findViewById(R.id.more_aim_point);

        // The marker bitmap is loaded once and reused by every redraw.
        origBitmap = loadBitmap();

        sDrawingView = new DrawingView(this.getContext());

        mSlideBar = (SeekBar) findViewById(R.id.slide);
        // The slider runs from 0 to 100 and starts at the centre, 50, where no stepping happens;
        // mProgress mirrors the thumb for the handler.
        mSlideBar.setMax(100);
        mSlideBar.setProgress(50);
        mProgress = 50;

        mSlideBar.setThumb(mContext.getResources().getDrawable(R.drawable.btn_connect_slide));

        mSlideBar.setOnSeekBarChangeListener(new SlideBarChangeListener());

        mHandler = new AimHandler();
        // This starts the loop. Each tick reposts itself, so the loop keeps running while the
        // dialog is shown.
        mHandler.sendEmptyMessage(SET_AIMHANDLER_START);
    }

    private void initListener() {
        mSAimCalories.setTag(1);
        mSAimCalories.addTextChangedListener(mSAimCaloriesListener);
    }

    /**
     * Returns a rotation of value degrees about the graph centre, taken from dimension resources;
     * it is applied to the marker image.
     */
    private Matrix getMatrix(int value) {

        float pointX = mContext.getResources().getDimension(R.dimen.circle_graph_center_x);
        float pointY = mContext.getResources().getDimension(R.dimen.circle_graph_center_y);

        Matrix m = new Matrix();
        m.postRotate(value, pointX, pointY);

        return m;

    }

    private Bitmap loadBitmap() {

        BitmapDrawable back;
        Bitmap bitmap;

        back = (BitmapDrawable) mContext.getResources().getDrawable(R.drawable.circle_graph_point_01);
        bitmap = back.getBitmap();

        return bitmap;
    }

    /*
     * Applies a step to the goal (1: increase, 2: decrease, 0: none) and redraws the graph and texts.
     */
    private void setDateDisplay(int checkCase, int plusValue) {

        // Removed here and added back below, so the view is attached only once and is redrawn with
        // the new sRadian.
        progress.removeView(sDrawingView);

        LLog.d(TAG, "setDateDisplay mUserDailyCalTemp : " + mUserDailyCalTemp);
        LLog.d(TAG, "setDateDisplay mUserDailyCalResult : " + mUserDailyCalResult);

        switch (checkCase) {
        case 0:
            break;
        case 1:
            if (mUserDailyCalTemp < MAX_CAL) {
                mUserDailyCalTemp += plusValue;
            }
            break;
        case 2:
            // Down-steps never go below 1. Example: 7 minus 10 gives -3, so the value becomes 1,
            // and 10 minus 10 gives 0, which also becomes 1.
            if (mUserDailyCalTemp - plusValue > 0) {
                mUserDailyCalTemp -= plusValue;
            } else if (mUserDailyCalTemp - plusValue < 1) {
                mUserDailyCalTemp = 1;

            }
            break;
        }

        if (mIsPersent) {
            // Example in percent mode: 1500 on a scale of 4000 gives 37.5 %, which gives 136.875
            // degrees, so sRadian is 136.
            mPersent = (mUserDailyCalTemp * 100.0) / mUserMAXDailyCal;
            mRadian = mPersent * 3.65;
            sRadian = (int) mRadian;
        } else {
            // Otherwise the value is measured against the goal loaded at open, minus 1 %. Example:
            // with a loaded goal of 5000 and a value of 5000 this gives 99 %, which gives 361
            // degrees.
            mPersent = (mUserDailyCalTemp * 100.0) / mUserDailyCalResult - 1.0;
            mRadian = mPersent * 3.65;
            sRadian = (int) mRadian;
        }

        // The marker image is turned by the same whole-degree angle as the arc, so it sits at the
        // end of the wedge.
        mMatrix = getMatrix(sRadian);
        mPoint.setScaleType(ImageView.ScaleType.MATRIX);
        mPoint.setImageMatrix(mMatrix);
        mPoint.setImageBitmap(origBitmap);
        progress.addView(sDrawingView);

        LLog.d(TAG, "mPersent : " + mPersent);
        LLog.d(TAG, "mRadian : " + mRadian);
        LLog.d(TAG, "sRadian : " + sRadian);

        // set today cal data
        mSAimCalories.setText(Integer.toString(mUserDailyCalTemp));
        // Puts the cursor after the last digit so further typing appends.
        mSAimCalories.setSelection(mSAimCalories.length());

        // set walking day time
        mWalkingDayTime = Util.getWalkingDayCalorie(mUserWeight, mUserDailyCalTemp);

        CharSequence walkingDayTime;
        // Under a KR default locale the string resource is filled and rendered as HTML. Elsewhere
        // the current value is prefixed to the formatted plain string.
        if (Locale.getDefault().getCountry().equals("KR")) {
            walkingDayTime = Html.fromHtml(mContext.getString(R.string.goal_achievable, mWalkingDayTime));
        } else {
            walkingDayTime = mUserDailyCalTemp + String.format(mContext.getString(R.string.goal_achievable), mWalkingDayTime);
        }
        mWalkingDayTimeTextView.setText(walkingDayTime);

        // set burning weight
        mWalkingWeekKg = Util.getWalkingWeekKg(mUserDailyCalTemp);
        CharSequence walkingWeekTime;
        // A profile unit of 1 shows kilograms. Any other unit converts the weekly kilograms to
        // pounds before formatting.
        if (Util.getProfileUnit(mContext) == 1) {
            String burningWeight = Util.convertDoubleTwoPoint(mWalkingWeekKg);
            if (Locale.getDefault().getCountry().equals("KR")) {
                walkingWeekTime = Html.fromHtml(mContext.getString(R.string.lose_weight, burningWeight));
            } else {
                walkingWeekTime = mUserDailyCalTemp + String.format(mContext.getString(R.string.lose_weight), burningWeight);
            }
        } else {
            double temp = Util.convertMeterWithPound(Util.WMType.WEIGHT_KGRAM, Util.WMType.WEIGHT_LB, mWalkingWeekKg, 6);
            String burningWeight = Util.convertDoubleTwoPoint(temp);
            if (Locale.getDefault().getCountry().equals("KR")) {
                walkingWeekTime = Html.fromHtml(mContext.getString(R.string.lose_weight_pound, burningWeight));
            } else {
                walkingWeekTime = mUserDailyCalTemp + String.format(mContext.getString(R.string.lose_weight_pound), burningWeight);
            }
        }

        mWalkingWeekTimeTextView.setText(walkingWeekTime);

    }

    private TextWatcher mSAimCaloriesListener = new TextWatcher() {

        String beforeText;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Keeps the previous text so afterTextChanged can tell a real edit from setDateDisplay
            // writing back the same digits.
            beforeText = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().length() > 0) {
                // This check stops the recursion. setDateDisplay sets the field text again, and
                // when that text matches what was there, nothing more happens.
                if (!s.toString().equals(beforeText)) {

                    // Typed values of 9999 or more are clamped to 9999, and the redraw writes
                    // "9999" back into the field. Example: typing 12345 leaves 9999.
                    if (Integer.parseInt(s.toString()) < 0) {
                        mUserDailyCalTemp = MIN_CAL;
                    } else if (Integer.parseInt(s.toString()) < MAX_CAL) {
                        mUserDailyCalTemp = Integer.valueOf(mSAimCalories.getText().toString());
                    } else {
                        mUserDailyCalTemp = MAX_CAL;
                        mPersent = 100;
                    }

                    setDateDisplay(0, 0);
                }
            } else {
                // Clearing the field sets the value to 0. The redraw then writes "0" into the
                // field.
                mUserDailyCalTemp = MIN_CAL;
                setDateDisplay(0, 0);
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private class AimHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case SET_AIMHANDLER_START: {

                // Bands by thumb position: below 16 gives -10, 17–31 gives -5, 33–49 gives -1,
                // 51–65 gives +1, 67–81 gives +5, and 83–100 gives +10. The values 16, 32, 50, 66
                // and 82 match no band, so no step and no redraw happen. Example: a thumb held at
                // 70 adds 5 per tick, which is 50 per second.
                if (mProgress < 16) {
                    setDateDisplay(2, 10);
                } else if ((mProgress > 16) && (mProgress < 32)) {
                    setDateDisplay(2, 5);
                } else if ((mProgress > 32) && (mProgress < 50)) {
                    setDateDisplay(2, 1);
                } else if ((mProgress > 50) && (mProgress < 66)) {
                    setDateDisplay(1, 1);
                } else if ((mProgress > 66) && (mProgress < 82)) {
                    setDateDisplay(1, 5);
                } else if ((mProgress > 82) && (mProgress <= 100)) {
                    setDateDisplay(1, 10);
                }

                // The loop reposts on every tick, whatever the band, and stops only when onStop
                // removes the message.
                mHandler.sendEmptyMessageDelayed(SET_AIMHANDLER_START, 100);

                break;
            }
            default:
                break;
            }
        }
    }

    private View.OnClickListener mBtnOkListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // save daily goal to DB
            setDailyGoal(mUserDailyCalTemp);
            onClickOk(null);
        }
    };

    private View.OnClickListener mBtnCancelListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onClickCancel();
        }
    };

    /**
     * Records the thumb position for AimHandler. On release the thumb snaps back to 50, which
     * stops the stepping.
     */
    class SlideBarChangeListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int p, boolean fromUser) {

            LLog.e(TAG, "onProgressChanged" + " mProgress : " + mProgress);

            mProgress = p;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            LLog.e(TAG, "onStartTrackingTouch" + " mProgress : " + mProgress);

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            LLog.e(TAG, "onStopTrackingTouch" + " mProgress : " + mProgress);

            // setProgress also triggers onProgressChanged, and mProgress is then set explicitly to
            // the same centre value.
            mSlideBar.setProgress(50);
            mProgress = 50;
        }
    }

    /**
     * Draws a filled wedge in a sweep gradient between two colour resources. The wedge starts at
     * 360 degrees, the same as 0 (the three o'clock position), and sweeps sRadian degrees
     * clockwise.
     */
    public class DrawingView extends View {

        public DrawingView(Context context) {
            super(context);
        }

        public DrawingView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        public DrawingView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // call parent class method
            super.onDraw(canvas);

            // initialize new Paint
            Paint paint = new Paint();

            // detect center position
            float x = getWidth() / 2 + getResources().getDimension(R.dimen.circle_graph_center_x_plus);

            // The x centre is shifted by a dimension resource while y is the plain vertical
            // centre. The radius also comes from a dimension resource.
            float y = getHeight() / 2;

            // detect radius
            float r = getResources().getDimension(R.dimen.circle_graph_radius);

            // set shader
            paint.setShader(new SweepGradient(x, y, getResources().getColor(R.color.color_00ef2e65),
                    getResources().getColor(R.color.color_ef2e65)));

            // detect rectangular area to draw
            RectF left = new RectF(x - r, y - r, x + r, y + r);

            // draw arc
            canvas.drawArc(left, 360, sRadian, true, paint);
        }
    }

    /**
     * Writes the goal into today's DailyGoal row. Today's range starts at local midnight, passed
     * through the Util date helpers, and ends at Util.getEndTime of that start. The row's date
     * fields are stamped with the current time.
     */
    private void setDailyGoal(int dailyGoal) {

        Calendar startTime = Calendar.getInstance();
        startTime.set(Calendar.HOUR_OF_DAY, 0);
        startTime.set(Calendar.MINUTE, 0);
        startTime.set(Calendar.SECOND, 0);
        Util.setCalendarToGMTZero(startTime);
        String date = Util.getServerDateTimeFormatter(false).format(startTime.getTime());
        String endTime = Util.getEndTime(date);

        // Finds any rows already inside today's range to decide between update and insert.
        Cursor cursor = mContext.getContentResolver().query(FitnessDb.DailyGoal.CONTENT_URI, null,
                "date" + " >= " + date + " and " + "date" + " < " + endTime, null, null);

        Calendar currentTime = Calendar.getInstance();
        Util.setCalendarToGMTZero(currentTime);
        String dateTime = Util.getServerDateTimeFormatter(false).format(currentTime.getTime());

        ContentValues cv = new ContentValues();
        cv.put("date", dateTime);
        cv.put("dateTime", Util.getDateTimeFormat(dateTime));

        // A null cursor means nothing is written.
        if (cursor != null) {

            if (cursor.getCount() > 0) {
                // An existing row is updated through the column name from Util.getUpdateColumn,
                // while a new row takes the plain dailyGoal column.
                cv.put(Util.getUpdateColumn("dailyGoal"), dailyGoal);
                mContext.getContentResolver().update(FitnessDb.DailyGoal.CONTENT_URI, cv,
                        "date" + " >= " + date + " and " + "date" + " < " + endTime, null);
            } else {
                cv.put("dailyGoal", dailyGoal);
                mContext.getContentResolver().insert(FitnessDb.DailyGoal.CONTENT_URI, cv);

            }
            cursor.close();
        }
    }

}
