/*
 * Lets a user set a daily calorie goal during registration, shows it as a filled arc with a
 * rotated marker, and then submits the registration. A handler reposts itself every 100 ms, reads
 * the slider position and raises or lowers the goal by 1, 5 or 10. Releasing the slider snaps it
 * back to the middle, which stops the change. setDateDisplay is the one redraw path: it reads the
 * goal from mPersonalInfo, applies any step, works out the arc angle and rewrites the field and
 * the walking and weight texts. Typing in the field goes back through the TextWatcher into the
 * same path.
 */
package com.lge.fitness.login;

import android.content.Context;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lge.fitness.R;
import com.lge.fitness.server.ResponseListener;
import com.lge.fitness.server.ResultData;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.Util;
import com.lge.fitness.widget.LGEditText;

import java.util.Locale;

public class RegisterSetAimActivity extends TitleActivity {
    private static final String TAG = "RegisterSetAimActivity";
    /**
     * Message code for the polling loop; onDestroy removes messages with code 0, which is this
     * value.
     */
    private static final int SET_AIMHANDLER_START = 0;
    /**
     * The field accepts 0, but a slider decrement never goes below MIN_CAL + 1.
     */
    private static final int MIN_CAL = 0;
    private static final int MAX_CAL = 9999;

    private LGEditText mSAimCalories;
    public RelativeLayout progress;
    private TextView mWalkingDayTimeTextView;
    private TextView mWalkingWeekTimeTextView;

    private SeekBar mSlideBar;
    private ImageView mPoint;
    public int mRtiPercent = 0;
    public int sRadian = 100;
    private int mProgress = 0;
    private Bitmap origBitmap;
    private Matrix mMatrix;
    public DrawingView sDrawingView;
    private Handler mHandler;

    private double mPersent;
    private double mRadian;
    private double mWalkingWeekKg;
    private int mWalkingDayTime;

    private boolean mIsPersent = false;

    /**
     * Twice the default daily target for the user's weight; it is the 100% scale of the arc when
     * mIsPersent is true.
     */
    private double mUserMAXDailyCal;
    /**
     * Goal as stored when the screen opened. It stays -1 even after a default is written, so the
     * comparison below treats a fresh goal as below the maximum.
     */
    private int mUserDailyCalTemp;
    private float mUserWeight;
    /**
     * Copy of the opening goal; it is the divisor for the arc when the opening goal was at or
     * above mUserMAXDailyCal.
     */
    private int mUserTempCalResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.set_aim_activity);
        super.onCreate(savedInstanceState);

        setTitle(R.string.aim_setting_title);
        setIndicatingType(6);

        mUserWeight = mPersonalInfo.getWeight();
        mUserDailyCalTemp = mPersonalInfo.getDailyGoal();
        if (mUserDailyCalTemp == -1) {
            // A goal of -1 means none is set yet, for example after onBackPressed resets it, so
            // the weight-based default is filled in.
            mPersonalInfo.setDailyGoal((int)Util.getTargerCaloriesOfDaily(mUserWeight));
        }
        mUserMAXDailyCal = Util.getTargerCaloriesOfDaily(mUserWeight) * 2;
        mUserTempCalResult = mUserDailyCalTemp;

        if (mUserDailyCalTemp < mUserMAXDailyCal) {
            mIsPersent = true;
        } else {
            mIsPersent = false;
        }

        // Draws the initial state without changing the goal. It uses progress, mPoint and the text
        // views, so those must already have been assigned by init().
        setDateDisplay(0, 0);
    }

    @Override
    protected void onResume() {
        // Applies the app's chosen language before the superclass resumes.
        Util.setLocaleByLanguage(this);
        super.onResume();

    }

    @Override
    protected void init() {
        super.init();
        mSAimCalories = (LGEditText) findViewById(R.id.set_aim_calories);
        progress = (RelativeLayout) findViewById(R.id.progress);
        mWalkingDayTimeTextView = (TextView) findViewById(R.id.set_aim_walking_day_time);
        mWalkingWeekTimeTextView = (TextView) findViewById(R.id.set_aim_walking_week_time);
        mSlideBar = (SeekBar) findViewById(R.id.slide);
        mPoint = (ImageView) findViewById(R.id.set_aim_point);

        origBitmap = loadBitmap();
        // A 0..100 range with 50 as the neutral point. AimHandler maps distance from 50 to the
        // step size.
        mSlideBar.setMax(100);
        mSlideBar.setProgress(50);
        mProgress = 50;
        mSlideBar.setThumb(getResources().getDrawable(R.drawable.btn_connect_slide));
        mSlideBar.setOnSeekBarChangeListener(new SlideBarChangeListener());

        // Created once and then removed and re-added by each setDateDisplay call.
        sDrawingView = new DrawingView(this);

        mHandler = new AimHandler();

        setPreviousListener(mPreviousListener);
        setNextListener(mNextListener);

        // Starts the 100 ms polling loop that runs until onDestroy removes its messages.
        mSAimCalories.setTag(1);
        // Registered before the first setText of the loop, so each programmatic update also passes
        // through the watcher.
        mSAimCalories.addTextChangedListener(mSAimCaloriesListener);
        mHandler.sendEmptyMessage(SET_AIMHANDLER_START);
    }

    public class DrawingView extends View {

        private Paint mPaint = new Paint();

        public DrawingView(Context context) {
            super(context);
        }

        public DrawingView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public DrawingView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // The centre is shifted right by a dimension so the arc lines up with the layout.
            float centerX = (getWidth()/2) + getResources().getDimension(R.dimen.circle_graph_center_x_plus);
            float centerY = (getHeight()/2);
            float radius = getResources().getDimension(R.dimen.circle_graph_radius);

            mPaint.setShader(new SweepGradient(centerX, centerY, // centerX, centerY 지정
                    getResources().getColor(R.color.color_00ef2e65),//시작 색
                    getResources().getColor(R.color.color_ef2e65)));//끝난 위치부터 나타날 색

            RectF rf = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
            // Start angle 360 is the same as 0, the 3 o'clock position. With useCenter true the
            // arc is drawn as a filled wedge whose sweep in degrees is sRadian.
            canvas.drawArc(rf, 360, sRadian, true, mPaint);
        }
    }

    /**
     * Builds a rotation of value degrees about a fixed centre from dimensions, so the marker image
     * turns by the same angle as the arc sweep.
     */
    private Matrix getMatrix(int value) {

        float centerX = getResources().getDimension(R.dimen.circle_graph_center_x);
        float centerY = getResources().getDimension(R.dimen.circle_graph_center_y);

        Matrix m = new Matrix();
        m.postRotate(value, centerX, centerY);
        return m;
    }

    class SlideBarChangeListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Logs the previous value, because mProgress is assigned only on the next line.
            LLog.d(TAG, "onProgressChanged mProgress : " + mProgress);
            mProgress = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            LLog.d(TAG, "onStartTrackingTouch mProgress : " + mProgress);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The handler stops stepping because exactly 50 matches none of its bands.
            LLog.e(TAG, "onStopTrackingTouch mProgress : " + mProgress);
            // snap the slider back to the neutral middle position
            mSlideBar.setProgress(50);
            mProgress = 50;
        }

    }

    private Bitmap loadBitmap() {
        BitmapDrawable mDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.circle_graph_point_01);
        Bitmap bit = mDrawable.getBitmap();
        return bit;
    }

    /**
     * type 1 adds value, type 2 subtracts it, and any other type only redraws with the stored
     * goal.
     */
    private void setDateDisplay(int type, int value){
        int tmpGoal = mPersonalInfo.getDailyGoal();
        // addView throws if the child already has a parent, so the view is detached here and
        // re-added below, which also makes it draw with the new sRadian.
        progress.removeView(sDrawingView);

        if(type == 1){
            if(tmpGoal<MAX_CAL){
                tmpGoal += value;
            }
            mPersonalInfo.setDailyGoal(tmpGoal);
        } else if(type == 2) {
            // Subtraction floors at 1. For example, a goal of 6 with step 10 gives -4, which fails
            // the first test, so the goal becomes 1.
            if(tmpGoal-value>MIN_CAL){
                tmpGoal -= value;
            }else if(tmpGoal-value<MIN_CAL+1){
                tmpGoal = MIN_CAL+1;
            }
            mPersonalInfo.setDailyGoal(tmpGoal);
        }

        if(mIsPersent){
            // Example: max 4000 and goal 2000 give 50%, 50 * 3.65 = 182.5, so sRadian is 182. A
            // goal at the maximum gives 365, a little over a full circle.
            mPersent = ((tmpGoal * 100.0 ) / mUserMAXDailyCal);
            mRadian = (mPersent * 3.65);
            sRadian = (int) mRadian;
        }else{
            // The opening goal maps to 99%, so the arc starts just short of full.
            mPersent = ((tmpGoal * 100.0 ) / mUserTempCalResult) - 1.0;
            mRadian = (mPersent * 3.65);
            sRadian = (int) mRadian;
        }

        mMatrix = getMatrix(sRadian);

        mPoint.setScaleType(ImageView.ScaleType.MATRIX);
        mPoint.setImageMatrix(mMatrix);
        mPoint.setImageBitmap(origBitmap);

        progress.addView(sDrawingView);
        // This fires the TextWatcher. The second pass sets the same text, so beforeText matches
        // and the recursion stops.
        mSAimCalories.setText(Integer.toString(tmpGoal));
        // Keeps the cursor after the last digit.
        mSAimCalories.setSelection(mSAimCalories.length());

        mWalkingDayTime = Util.getWalkingDayCalorie(mUserWeight, tmpGoal);
        CharSequence dayString;
        if (Locale.getDefault().getCountry().equals("KR")) {
            dayString = Html.fromHtml(getString(R.string.goal_achievable, mWalkingDayTime));
        } else {
            // Outside Korea the goal number is put in front of the formatted string, and no HTML
            // is parsed.
            dayString = tmpGoal + String.format(getString(R.string.goal_achievable), mWalkingDayTime);
        }
        mWalkingDayTimeTextView.setText(dayString);

        mWalkingWeekKg = Util.getWalkingWeekKg(tmpGoal);
        CharSequence weekString;
        // Unit 1 means kilograms; any other value is shown in pounds, converted from the kg
        // figure.
        if(mPersonalInfo.getUnit() == 1) { //kg
            // kg 감소량
            String result = Util.convertDoubleTwoPoint(mWalkingWeekKg);
            if (Locale.getDefault().getCountry().equals("KR")) {
                weekString = Html.fromHtml(getString(R.string.lose_weight, result));
            } else {
                weekString = tmpGoal + String.format(getString(R.string.lose_weight), result);
            }
        } else { //lb
            double dSet = Util.convertMeterWithPound(Util.WMType.WEIGHT_KGRAM, Util.WMType.WEIGHT_LB, mWalkingWeekKg, 6);
            String result = Util.convertDoubleTwoPoint(dSet);
            if (Locale.getDefault().getCountry().equals("KR")) {
                weekString = Html.fromHtml(getString(R.string.lose_weight_pound, result));
            } else {
                weekString = tmpGoal + String.format(getString(R.string.lose_weight_pound), result);
            }
        }
        mWalkingWeekTimeTextView.setText(weekString);
    }

    @Override
    protected void onDestroy() {
        Util.RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        // The view tree's bitmaps are recycled first, then a collection is requested before the
        // superclass teardown.
        System.gc();
        super.onDestroy();
        // Stops the handler loop; otherwise it would keep reposting and call setDateDisplay on a
        // destroyed activity.
        mHandler.removeMessages(0);
    }

    private ResponseListener mEmpRegisterdListener = new ResponseListener() {
        @Override
        public void onResultOK(ResultData resultData) {
            try {
                if (mPersonalInfo.isRegisterFromFacebook()) {
                	Intent intent = new Intent(RegisterSetAimActivity.this, DummyActivity.class);
                	intent.putExtra("extra_go", 2002);
			        startActivity(intent);
			        finish();
                } else {
                    Intent intent = new Intent(RegisterSetAimActivity.this, RegisterCompletedActivity.class);
                    intent.putExtra("key.personal.info", mPersonalInfo);
                    intent.putExtra("key.register.issuccess", true);
                    startActivity(intent);
                    finish();
                }
            } catch (Exception e) {
                // Any failure while starting the next screen makes Next clickable again so the
                // user can retry.
                setNextClickable(true);
            }
        }

        @Override
        public void onResultError(ResultData resultData) {
            setNextClickable(true);
        }
    };

    private TextWatcher mSAimCaloriesListener = new TextWatcher() {
        String beforeText;
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Saved so afterTextChanged can skip updates whose text did not change, which ends the
            // setText feedback loop.
            beforeText = s.toString();
        }
        @Override
        public void afterTextChanged(Editable s) {

            if (s.toString().length() > 0) {
                if (!s.toString().equals(beforeText)) {
                    // Any input of MAX_CAL or more is clamped to MAX_CAL. Negative input is raised
                    // to MIN_CAL.
                    if (Integer.parseInt(s.toString()) < MIN_CAL) {
                        mPersonalInfo.setDailyGoal(MIN_CAL);
                    } else if (Integer.parseInt(s.toString()) < MAX_CAL) {
                        mPersonalInfo.setDailyGoal(Integer.valueOf(mSAimCalories.getText().toString()));
                    } else {
                        mPersonalInfo.setDailyGoal(MAX_CAL);
                        mPersent = 100;
                    }
                    setDateDisplay(0, 0);
                }
            } else {
                // An empty field counts as 0. The redraw writes "0" back into the field, and the
                // watcher's second pass then sees no change.
                mPersonalInfo.setDailyGoal(MIN_CAL);
                setDateDisplay(0, 0);
            }
        }
    };

    private View.OnClickListener mNextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Turned off at once so repeated taps do not register twice. The EMP listener turns it
            // back on only on failure.
            v.setClickable(false);

            // When getOver() is true, registration is skipped and the completed screen opens with
            // success false.
            if (getOver()) {
                Intent i = new Intent(RegisterSetAimActivity.this, RegisterCompletedActivity.class);
                i.putExtra("key.register.issuccess", false);
                startActivity(i);
                finish();
            } else {
                // The login path registers and enables auto-login, then continues without waiting
                // for a response. The EMP path waits for mEmpRegisterdListener.
                if (mPersonalInfo.isRegisterFromLogin()) {
                    LoginUtil mLoginUtil = new LoginUtil(RegisterSetAimActivity.this, mPersonalInfo);
                    mLoginUtil.registerUser();
                    mLoginUtil.setAutoLogin();
                    Intent intent = new Intent(RegisterSetAimActivity.this, DummyActivity.class);
                    intent.putExtra("extra_go", 2002);
                    startActivity(intent);
                    finish();
                } else {
                    LoginUtil mLoginUtil = new LoginUtil(RegisterSetAimActivity.this, mPersonalInfo, mEmpRegisterdListener);
                    mLoginUtil.registerUserEMP();
                }
            }
        }
    };

    private View.OnClickListener mPreviousListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.setClickable(false);
            onBackPressed();
        }
    };

    @Override
    public void onBackPressed() {
        // Resets the goal to -1 so that coming back to this screen computes a fresh default from
        // the possibly changed weight.
        mPersonalInfo.setDailyGoal(-1);
        Intent intent = new Intent(this, RegisterPhysicalActivity.class);
        intent.putExtra("key.personal.info", mPersonalInfo);
        startActivity(intent);
        finish();
    }

    private class AimHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SET_AIMHANDLER_START:

                    // Bands by distance from 50: below 16 steps by -10, 17–31 by -5, 33–49 by -1,
                    // 51–65 by +1, 67–81 by +5 and 83–100 by +10. The values 16, 32, 50, 66 and 82
                    // match no band, so they make no change.
                    if (mProgress < 16) {
                        setDateDisplay(2, 10);
                    } else if (mProgress > 16 && mProgress < 32) {
                        setDateDisplay(2, 5);
                    } else if (mProgress > 32 && mProgress < 50) {
                        setDateDisplay(2, 1);
                    } else if (mProgress > 50 && mProgress < 66) {
                        setDateDisplay(1, 1);
                    } else if (mProgress > 66 && mProgress < 82) {
                        setDateDisplay(1, 5);
                    } else if (mProgress > 82 && mProgress <= 100) {
                        setDateDisplay(1, 10);
                    }
                    // Reposts on every pass, even when no band matched. The loop keeps running for
                    // the whole life of the activity.
                    mHandler.sendEmptyMessageDelayed(SET_AIMHANDLER_START, 100);

                    break;

            }
        }
    }
}
