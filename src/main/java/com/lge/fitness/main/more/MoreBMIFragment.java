/*
 * Shows a windowed BMI history chart in the More screen and keeps a height, weight and BMR panel
 * in step with whichever entry has focus. onCreateView wires the title toggle and may open the
 * section at once. The ViewStub body is inflated once per created view, and every path that needs
 * it checks mBmiBody first. refreshUI is the single redraw: it reads the first PersonalInfo row
 * and Util.getBMIList, and picks a window [mArrayStart, mArrayEnd) of that list from its state
 * argument and the arrow counter. It then replaces the MoreBMIGraph and places the point labels,
 * date labels and focus colour. The arrow listener changes mArrayLeftRightCount before calling
 * refreshUI. The add dialog's dismiss listener sets bBMIinit, refreshes, asks the band service to
 * set the profile and pushes the new body values to MoreUserProfileFragment.
 */
package com.lge.fitness.main.more;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lge.fitness.R;
import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.dialog.DialogBase;
import com.lge.fitness.dialog.ToastDialog;
import com.lge.fitness.graph.MoreBMIGraph;
import com.lge.fitness.main.MoreFragment;
import com.lge.fitness.main.workout.WorkoutUtil;
import com.lge.fitness.minerva.MinervaActivity;
import com.lge.fitness.minerva.MinervaFragment;
import com.lge.fitness.minerva.MinervaUtils;
import com.lge.fitness.minerva.service.type.ReqType;
import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Fragment for the BMI section of the More screen. Its body sits in a ViewStub and is inflated
 * on first use, by a title tap, by initMenuOpen or by the first refreshUI call.
 * Each refresh re-reads the profile row and the BMI history, draws a window of up to five entries
 * in a MoreBMIGraph, and labels at most three of them. It also shows height, weight and BMR for
 * the entry in focus.
 */
public class MoreBMIFragment extends MinervaFragment {
    private final static String TAG = MoreBMIFragment.class.getSimpleName();
    /**
     * Stays null until the stub_bmi_body ViewStub is inflated. initMenuOpen, refreshUI and the
     * title listener all test it first, because a ViewStub can be inflated only once and is
     * removed from the hierarchy afterwards, so a second lookup of the stub id would find nothing.
     * onCreateView resets it to null for each newly inflated view.
     */
    private RelativeLayout mBmiBody = null;
    /**
     * Wraps the chart and the detail panel. refreshUI makes it INVISIBLE and shows mNoHistory
     * instead when the BMI list is empty, and swaps them back as soon as the list has any entry.
     */
    private RelativeLayout mBmiAll = null;
    private TextView mNoHistory = null;
    /**
     * Section title. Tapping it toggles the body, and its right-hand compound drawable is swapped
     * between the up and down toggle icons to match the direction.
     */
    private Button btnBMITitle;
    private View root = null;
    /**
     * Holds whichever toggle icon was last put on btnBMITitle; it is replaced on every title tap.
     */
    private Drawable stats = null;
    /**
     * Graph container. It is emptied at the start of every refreshUI and gets a freshly built
     * MoreBMIGraph only when the history is not empty.
     */
    private RelativeLayout bmiGraphLayout;

    /**
     * Exactly one of this metric group and the feet/pounds group below is visible; refreshUI
     * chooses by mProfileUnit == 1 on every call.
     */
    private LinearLayout mCmKgKm;
    private LinearLayout mFtLbMph;

    // Height
    private TextView mBMIHeightCm;
    /**
     * Feet and inch text views for the imperial panel. Feet are truncated and inches rounded by
     * the conversion helpers at the end of the class.
     */
    private TextView mBMIHeightFeet;
    private TextView mBMIHeightInch;
    // Weight
    private TextView mBMIWeightKg = null;
    private TextView mBMIWeightLbs = null;
    // BMR
    private TextView mBMRValue = null;
    /**
     * Three threshold labels filled from one row of bmi. Data1 gets the overWeight column, Data2
     * normal and Data3 underWeight, so row 0 shows 25.0, 23.0 and 18.5 and row 1 shows 30.0, 25.0
     * and 18.5, as Float.toString prints them.
     */
    private TextView mBMIDivisionData1;
    private TextView mBMIDivisionData2;
    private TextView mBMIDivisionData3 = null;

    /**
     * Date labels for the three label slots. Each slot has a month.day view and a four-digit year
     * view, and setFocus paints one slot's pair in the highlight colour while the others go back
     * to the base colour.
     */
    private TextView mBMIPointDate1MonthDay;
    private TextView mBMIPointDate1Year;
    private TextView mBMIPointDate2MonthDay;
    private TextView mBMIPointDate2Year;
    private TextView mBMIPointDate3MonthDay = null;
    private TextView mBMIPointDate3Year = null;
    /**
     * Tappable BMI value labels for slots 1 to 3. A tap on slot n calls refreshUI(n, 0), and
     * refreshUI maps n to a window index that depends on the window size and bLeftEnd.
     */
    private TextView mBMIPoint1;
    private TextView mBMIPoint2;
    private TextView mBMIPoint3 = null;

    /**
     * The left arrow moves the window toward lower list indices and the right arrow moves it back.
     * Their visibility is set in refreshUI and read again by setFocus to decide what its argument
     * means.
     */
    private ImageButton mBmiArrowL;
    private ImageButton mBmiArrowR;
    /**
     * Opens DialogMoreAddBMIHeightWeight when the band can be set and the workout status allows
     * it.
     */
    private Button btnBMIAdd;
    /**
     * Activity captured in onCreate. It is used for resources, the content resolver, shared
     * preferences and dialog construction.
     */
    private Context mContext;

    /**
     * BMI cut-offs, one row per country group: row 0 when the stored country is KR or unset, row 1
     * otherwise. Columns follow underWeight, normal, overWeight and obese, indices 0 to 3.
     * refreshUI reads the first three columns of the chosen row for the threshold labels.
     */
    private float[][] bmi = { { 18.5f, 23, 25, 30 }, { 18.5f, 25, 30, 35 } };

    private MoreFragment mParent;

    /**
     * Full history from Util.getBMIList, fetched again on every refreshUI. The default window
     * takes the tail of this list, and the left arrow moves toward index 0.
     */
    private ArrayList<UserBMIInfoData> mBMIList;
    /**
     * Entries of the current window, in the same order as the BMI float list handed to the graph,
     * so index k of both refers to the same entry. Dates, panel values and BMR are read from here.
     */
    private ArrayList<UserBMIInfoData> mtmpBMIList;

    /**
     * Half-open window [mArrayStart, mArrayEnd) into mBMIList; for example, [6, 10) covers indices
     * 6 to 9.
     */
    private int mArrayStart;
    private int mArrayEnd;
    /**
     * Start of the window saved by the last arrow move; mtmpEndPosition below holds its end. A
     * plain refresh reuses this pair while the arrow counter is non-zero, so tapping a label does
     * not move the chart.
     */
    private int mtmpStartPosition;

    /**
     * Rebuilt on every refresh that has history. The previous instance leaves the screen when
     * bmiGraphLayout is emptied.
     */
    private MoreBMIGraph graph;
    /**
     * Size of the window last drawn. setFocus reads it to pick which date slot to highlight, so it
     * must be set before any setFocus call.
     */
    private int mArraySize;

    /**
     * Column indices into this class's bmi table and into the graph's own bmi table.
     */
    private final int underWeight = 0;
    private final int normal = 1;
    private final int overWeight = 2;
    private final int obese = 3;
    /**
     * Unit read from the profile row. The value 1 selects the cm/kg views and rounding; any other
     * value selects the feet/pounds views and conversions.
     */
    private int mProfileUnit = 0;
    /**
     * Profile height as last read by refreshUI. It is passed to conversions as centimetres, and
     * the dialog listener pushes it to MoreUserProfileFragment for metric profiles.
     */
    private float mUserMeterHeightFloat = 0;
    /**
     * Imperial height split into whole feet and leftover inches. It is seeded into the add dialog
     * and replaced by the dialog's result.
     */
    private int mUserPoundHeightFeetInt = 0;
    private float mUserPoundHeightInchFloat = 0;

    /**
     * Profile weight as last read by refreshUI, converted as kilograms.
     */
    private float mUserMeterWeightFloat = 0;
    /**
     * Weight in pounds. It is derived from mUserMeterWeightFloat while mIsMeterWeightChange is
     * true, and otherwise left as last set.
     */
    private float mUserPoundWeightFloat = 0;
    /**
     * While these flags are true, refreshUI recomputes the imperial fields from the metric profile
     * values. A plain refresh clears both flags. The dialog dismiss listener sets them true again
     * for metric profiles and false for others, so imperial values entered in the dialog survive
     * later refreshes.
     */
    private boolean mIsMeterHeightChange = true;
    private boolean mIsMeterWeightChange = true;
    /**
     * Gender code from the profile row. The value 1 makes mBooleanGender false and any other value
     * makes it true, and that boolean is what Util.getBMR receives.
     */
    private int mProfileGender = 0;
    /**
     * Birthdate string whose first four characters are parsed as the birth year. refreshUI needs
     * it to be non-null, which only holds once some refresh has read a profile row.
     */
    private String mBirthDate = null;
    /**
     * Current calendar year minus birth year, with no month or day adjustment: birth year Y read
     * during year Y + 30 gives 30, whatever the day.
     */
    private int mProfileAge = 0;

    private boolean mBooleanGender = false;

    private RelativeLayout lobmiDatelayout;

    private int mBMIDisplayPointCnt = 4;
    /**
     * Size of the window just built. It is copied from mtmpBMIList and used only to choose arrow
     * visibility.
     */
    private int mBMIDisppayPointCntReal = 0;

    /**
     * End index of the window from the last arrow move. The right arrow adds 2 or 3 to it to find
     * the next end.
     */
    private int mArrayCurrentEndPostion = 0;
    /**
     * Net count of left-arrow steps: left adds 1 and right subtracts 1 before refreshUI runs. Each
     * step moves the window end by three entries, and 0 means the default tail window.
     */
    private int mArrayLeftRightCount = 0;

    /**
     * Offsets read from dimension resources in onCreateView and passed to the graph's
     * text-position methods for every point label.
     */
    private float mBMIPointX = 0;
    private float mBMIPointY = 0;

    /**
     * Aliases for the View visibility constants used by the label and arrow code.
     */
    private int textviewVisible = View.VISIBLE;
    private int textviewInvisible = View.INVISIBLE;
    private int textviewGone = View.GONE;
    /**
     * True when a left move produced a window of fewer than five entries, which only happens once
     * the start is clamped to 0. It is passed to MoreBMIGraph and shifts the labels right so the
     * last window entry stays unlabeled. Any right move clears it, and so does a bBMIinit reset.
     */
    private boolean bLeftEnd = false;
    private int mtmpEndPosition = 0;
    /**
     * Set by setInitBmi or by the dialog dismiss. The next plain refresh with five or more entries
     * then returns to the tail window, zeroes the arrow counter and bLeftEnd, and clears this
     * flag. With fewer than five entries the flag stays set.
     */
    public boolean bBMIinit = false;

    /**
     * Creates the fragment with no arguments; everything it shows is read later from the content
     * provider and preferences.
     */
    public static MoreBMIFragment newInstance() {
        MoreBMIFragment fragment = new MoreBMIFragment();
        return fragment;
    }

    /**
     * Captures the activity as mContext before the superclass call. getActivity is non-null here
     * because onCreate runs after the fragment is attached.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        mContext = getActivity();
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds a fresh view and resets mBmiBody so the new view's stub counts as not yet inflated.
     * It also reads the label offsets before initMenuOpen, which may inflate the body and trigger
     * the first refreshUI.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        LLog.d(TAG, "onCreateView !!!");
        // Inflated without a parent, so the root's layout parameters are not resolved against
        // container.
        View view = inflater.inflate(R.layout.more_bmi, null);
        mBmiBody = null;
        // Must be a MoreFragment or the cast throws. It supplies openMoreSetting and setScrollTop
        // for the title toggle and auto-scroll.
        mParent = (MoreFragment) getParentFragment();

        btnBMITitle = (Button) view.findViewById(R.id.btn_bmi);

        btnBMITitle.setOnClickListener(mTitleClickListener);
        mBMIPointX = getResources()
                .getDimension(R.dimen.more_bmi_point_x);
        mBMIPointY = getResources()
                .getDimension(R.dimen.more_bmi_point_y);

        // Runs last because initMenuOpen may call initListener, whose refreshUI needs mParent and
        // the label offsets set above.
        initMenuOpen(view);

        return view;
    }

    /**
     * Opens the section straight away when Util.getMoreDefault returns 3. The stub inside this
     * fragment's own view is inflated, views and listeners are set up (which also runs the first
     * refreshUI), and the body is made visible.
     */
    private void initMenuOpen(View view) {
        if (mBmiBody == null && com.lge.fitness.util.Util.getMoreDefault(mContext) == 3) {
            initView(((ViewStub) view.findViewById(R.id.stub_bmi_body)).inflate());
            initListener();
        }
        if (mBmiBody != null) {
            if (com.lge.fitness.util.Util.getMoreDefault(mContext) == 3) {
                mBmiBody.setVisibility(View.VISIBLE);

                // The scroll and the call to setMoreDefault with 0 run 100 ms later, on a Handler
                // created on the calling thread, after the current call has returned.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mParent.setScrollTop(mParent.getView(), R.id.bmi);
                        com.lge.fitness.util.Util.setMoreDefault(mContext, 0);
                    }
                }, 100);
            } else {
                mBmiBody.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only looks up views inside the inflated stub. It must run before initListener, which
     * attaches listeners to these views and calls refreshUI.
     */
    private void initView(View view) {
        mBmiBody = (RelativeLayout) view.findViewById(R.id.bmi_body);
        mBmiAll = (RelativeLayout) view.findViewById(R.id.bmi_all);
        mNoHistory = (TextView) view.findViewById(R.id.no_history);

        mBmiArrowL = (ImageButton) view
                .findViewById(R.id.more_bmi_arrow_l);
        mBmiArrowR = (ImageButton) view
                .findViewById(R.id.more_bmi_arrow_r);

        bmiGraphLayout = (RelativeLayout) view
                .findViewById(R.id.bmiGraphLayout);

        // cm kg
        mBMIHeightCm = (TextView) view.findViewById(R.id.bmiHegihtValue_cm);
        mBMIWeightKg = (TextView) view.findViewById(R.id.bmiWeightValue_kg);

        // lb ft
        mBMIHeightFeet = (TextView) view
                .findViewById(R.id.bmiHegihtValue_feet);
        mBMIHeightInch = (TextView) view
                .findViewById(R.id.bmiHegihtValue_inch);
        mBMIWeightLbs = (TextView) view
                .findViewById(R.id.bmiWeightValue_lbs);

        // BMR
        mBMRValue = (TextView) view.findViewById(R.id.bmiBMRValue);

        mBMIDivisionData1 = (TextView) view.findViewById(R.id.bmiData_1);
        mBMIDivisionData2 = (TextView) view.findViewById(R.id.bmiData_2);
        mBMIDivisionData3 = (TextView) view.findViewById(R.id.bmiData_3);

        mBMIPointDate1MonthDay = (TextView) view
                .findViewById(R.id.bmiDateTxt_1_month_day);
        mBMIPointDate1Year = (TextView) view
                .findViewById(R.id.bmiDateTxt_1_year);
        mBMIPointDate2MonthDay = (TextView) view
                .findViewById(R.id.bmiDateTxt_2_month_day);
        mBMIPointDate2Year = (TextView) view
                .findViewById(R.id.bmiDateTxt_2_year);
        mBMIPointDate3MonthDay = (TextView) view
                .findViewById(R.id.bmiDateTxt_3_month_day);
        mBMIPointDate3Year = (TextView) view
                .findViewById(R.id.bmiDateTxt_3_year);

        mBMIPoint1 = (TextView) view.findViewById(R.id.bmi_point1);
        mBMIPoint2 = (TextView) view.findViewById(R.id.bmi_point2);
        mBMIPoint3 = (TextView) view.findViewById(R.id.bmi_point3);

        mCmKgKm = (LinearLayout) view.findViewById(R.id.bmi_cm_kg_km);
        mFtLbMph = (LinearLayout) view.findViewById(R.id.bmi_ft_lb_mph);

        btnBMIAdd = (Button) view.findViewById(R.id.bmi_add);
    }

    /**
     * Both arrow buttons share mBmiArrowListener, which tells left from right by view id.
     */
    private void initListener() {
        mBmiArrowL.setOnClickListener(mBmiArrowListener);

        mBmiArrowR.setOnClickListener(mBmiArrowListener);

        // Point labels pass their slot number as refreshUI's point with state 0. The window stays
        // where it is and only the focus and the detail panel change.
        mBMIPoint1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshUI(1, 0);
            }
        });

        mBMIPoint2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshUI(2, 0);
            }
        });

        mBMIPoint3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshUI(3, 0);
            }
        });

        // First draw of the freshly inflated body. mBmiBody is already set, so refreshUI does not
        // try to inflate the stub a second time.
        refreshUI(0, 0);

        btnBMIAdd.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The workout status is read on every tap. Only the values 0, 2 and 11 open the
                // dialog; any other value shows bandWorkingInfoPopup instead.
                int status = WorkoutUtil.getWorkoutStatus(getActivity());

                // When MinervaUtils.isSetable is false, the activity's band-disconnect dialog is
                // shown instead, which requires the host activity to be a MinervaActivity.
                if (MinervaUtils.isSetable(getActivity())) {
                    if ((0 == status)
                            || (2 == status)
                            || (11 == status)) {
                        // The dialog is seeded with the current imperial height and weight only.
                        // Its result comes back through mResultOnDisMissListener.
                        DialogMoreAddBMIHeightWeight dialog = new DialogMoreAddBMIHeightWeight(
                                mContext);
                        dialog.setUserHeightPoundFloat(
                                mUserPoundHeightFeetInt, mUserPoundHeightInchFloat);
                        dialog.setUserWeightPoundFloat(
                                mUserPoundWeightFloat);
                        dialog.setDialogBaseOnDismissListener(mResultOnDisMissListener);
                        dialog.show();
                    } else {
                        Util.bandWorkingInfoPopup(mContext);
                    }
                } else {
                    ((MinervaActivity) getActivity()).showBandDisconnectDialog();
                    
                }

            }
        });
    }

    /**
     * Lets another component request a reset of the arrow state on the next plain refresh.
     */
    public void setInitBmi(boolean init) {
        bBMIinit = init;
    }

    /**
     * Overwrites the cached imperial height. refreshUI keeps it only while mIsMeterHeightChange is
     * false; otherwise it recomputes it from the profile height.
     */
    public void setUserHeightPoundFloat(int feet, float inch) {
        mUserPoundHeightFeetInt = feet;
        mUserPoundHeightInchFloat = inch;
    }

    /**
     * Overwrites the cached pounds; refreshUI keeps the value only while mIsMeterWeightChange is
     * false.
     */
    public void setUserWeightPoundFloat(float lbs) {
        mUserPoundWeightFloat = lbs;
    }

    // state: 0 refresh, 1 left arrow, 2 right arrow
    @SuppressLint("SimpleDateFormat")
    @SuppressWarnings({ "unchecked", "deprecation" })
    public void refreshUI(int point, int state) {

        // Inflates the body lazily when called before any title tap or default open; the stub is
        // looked up in the parent fragment's view, not in this fragment's own. point is a label
        // slot from 1 to 3, or 0 for none, and the arrows pass 3. state decides how the window is
        // built.
        if (mBmiBody == null) {
            View view = ((ViewStub) getParentFragment().getView().findViewById(R.id.stub_bmi_body))
                    .inflate();

            initView(view);
            initListener();
        }

        // These stay 0 when the profile cursor is null or empty. Unit, gender and birthdate then
        // keep their previous values.
        float height = 0;
        float weight = 0;

        // Only the first row of the PersonalInfo query is read, with all columns, no selection and
        // default order.
        Cursor c = mContext.getContentResolver().query(FitnessDb.PersonalInfo.CONTENT_URI, null, null,
                null,
                null);
        if (c != null) {
            c.moveToFirst();

            if (c != null && c.getCount() > 0) {

                height = c.getFloat(c.getColumnIndex("height"));
                weight = c.getFloat(c.getColumnIndex("weight"));

                mProfileUnit = c.getInt(c.getColumnIndex("unit"));
                mProfileGender = c.getInt(c.getColumnIndex("gender"));
                mBirthDate = c.getString(c.getColumnIndex("birthdate"));
            }

            // Closed whether or not a row was found.
            c.close();
        }

        mBMIList = Util.getBMIList(mContext);

        mUserMeterHeightFloat = height;
        mUserMeterWeightFloat = weight;

        // Metric to imperial: the cm height becomes decimal feet, the integer part is the feet
        // count and the fraction is converted back to inches. For example, a 5.75 ft result gives
        // 5 ft plus the inch value of 0.75 ft. Inches are not rounded here.
        if (mIsMeterHeightChange == true) {

            float meter = (float) Util.convertMeterWithPound(Util.WMType.LENGTH_CM,
                    Util.WMType.LENGTH_FEET,
                    mUserMeterHeightFloat, 6);
            mUserPoundHeightFeetInt = (int) meter;
            mUserPoundHeightInchFloat = (float) Util.convertMeterWithPound(
                    Util.WMType.LENGTH_FEET,
                    Util.WMType.LENGTH_INCH, meter - mUserPoundHeightFeetInt, 6);
        }

        // Pounds are kept unrounded here; the panel rounds only the value it displays.
        if (mIsMeterWeightChange == true) {
            mUserPoundWeightFloat = (float) Util.convertMeterWithPound(Util.WMType.WEIGHT_KGRAM,
                    Util.WMType.WEIGHT_LB,
                    mUserMeterWeightFloat, 6);
        }

        // Cleared before the empty-history check, so with no history the container stays empty.
        // The early return in the right-arrow branch also leaves it empty.
        bmiGraphLayout.removeAllViews();

        // BMI values of the window. They are handed to MoreBMIGraph and used for the label text
        // and positions.
        ArrayList<Float> array = new ArrayList<Float>();

        mtmpBMIList = new ArrayList<UserBMIInfoData>();

        // Entry count of the whole history; all window arithmetic below is in terms of x.
        int x = mBMIList.size();

        if (mProfileUnit == 1) {
            mCmKgKm.setVisibility(View.VISIBLE);
            mFtLbMph.setVisibility(View.GONE);
        } else {
            mCmKgKm.setVisibility(View.GONE);
            mFtLbMph.setVisibility(View.VISIBLE);
        }

        // i is the country row index into bmi. It is used again near the end for
        // graph.bmi[i][obese].
        int i;
        // bmi data zone
        String country = UserSharedPref.getStringValue(mContext, 1);
        // A null or empty stored country counts as KR, so row 0 is the default.
        if (country == null || country.isEmpty())
            country = "KR";

        i = country.equals("KR") ? 0 : 1;

        mBMIDivisionData1.setText(Float.toString(bmi[i][overWeight]));
        mBMIDivisionData2.setText(Float.toString(bmi[i][normal]));
        mBMIDivisionData3.setText(Float.toString(bmi[i][underWeight]));

        // Age uses only the calendar year from the device clock, formatted in the default locale.
        SimpleDateFormat nowsdf = new SimpleDateFormat("yyyy");
        int nowdate = Integer.parseInt(nowsdf.format(new Date()));

        // substring throws if mBirthDate is null or shorter than four characters, and parseInt
        // throws if those characters are not digits, so a profile row with a birthdate must have
        // been read at least once.
        mProfileAge = nowdate - Integer.parseInt(mBirthDate.substring(0, 4));
        if (mProfileGender == 1)
        {
            mBooleanGender = false;
        }
        else
        {
            mBooleanGender = true;
        }

        // With an empty history only the placeholder is shown and nothing below runs, so the
        // arrows, labels and panel keep whatever they held before.
        if (x == 0) {
            mBmiAll.setVisibility(View.INVISIBLE);
            mNoHistory.setVisibility(View.VISIBLE);

        } else {
            mBmiAll.setVisibility(View.VISIBLE);
            mNoHistory.setVisibility(View.INVISIBLE);

            // Left arrow: the end is x - 3 * count + 1, and up to five entries are taken before
            // it. With x = 10, count 1 gives [3, 8), count 2 gives [0, 5), and count 3 gives end 2
            // and the window [0, 2). A window below five entries only arises once the start is
            // clamped to 0, and it marks the left end.
            if (state == 1) {

                mArrayEnd = x  - mArrayLeftRightCount * 3+ 1;
                mArrayCurrentEndPostion = mArrayEnd;
                if (mArrayEnd > 4) {
                    mArrayStart = mArrayEnd - 5;
                } else {
                    mArrayStart = 0;
                }

                // If the end reaches 0 or below, the loop adds nothing and the window is empty.
                for (int i1 = mArrayStart; i1 < mArrayEnd; i1++) {
                    array.add(mBMIList.get(i1).getBMI());
                    mtmpBMIList.add(mBMIList.get(i1));
                }
                // Saved so that a later plain refresh, such as a label tap, redraws this same
                // window.
                mtmpStartPosition = mArrayStart;
                mtmpEndPosition = mArrayEnd;
                if (mtmpBMIList.size() < 5) {
                    bLeftEnd = true;
                } else {
                    bLeftEnd = false;
                }

            } else if (state == 2) {

                // Any right move leaves the left end.
                if (bLeftEnd) {
                    bLeftEnd = false;
                }

                // Back at count 0, the window snaps to the tail [x - 4, x); the previous end plus
                // 2 equals x, because the count-1 window ended at x - 2. Otherwise the end moves
                // three to the right and five entries are taken: with x = 10, [0, 2) becomes [0,
                // 5) and then [3, 8).
                if (mArrayLeftRightCount == 0) {
                    mArrayEnd = mArrayCurrentEndPostion + 2;
                    mArrayStart = x - 4;
                } else {
                    mArrayEnd = mArrayCurrentEndPostion + 3;
                    mArrayStart = mArrayEnd - 5;
                }

                // Stored before the bounds check, so it changes even when the method returns
                // early.
                mArrayCurrentEndPostion = mArrayEnd;
                // A negative start or end stops the refresh here. This happens after the graph
                // container was emptied and before the arrows, labels or panel are touched.
                if (mArrayStart >= 0 && mArrayEnd >= 0) {
                    for (int i2 = mArrayStart; i2 < mArrayEnd; i2++) {
                        array.add(mBMIList.get(i2).getBMI());
                        mtmpBMIList.add(mBMIList.get(i2));
                    }

                    mtmpStartPosition = mArrayStart;
                    mtmpEndPosition = mArrayEnd;
                } else {
                    return;
                }

            } else {

                // Plain refresh. After arrow moves with no pending reset, the last arrow window is
                // kept, so a point tap does not move the chart. Otherwise fewer than five entries
                // are all shown, or else the newest four are shown, and a pending bBMIinit also
                // clears the arrow state.
                if ((mArrayLeftRightCount != 0) && !bBMIinit) {
                    // Restores the window of the last arrow move, whose indices refer to mBMIList
                    // as it was then.
                    mArrayStart = mtmpStartPosition;
                    mArrayEnd = mtmpEndPosition;

                }
                else if (x < 5) {
                    // Fewer than five entries: the whole history is shown; x = 3 gives [0, 3).
                    mArrayEnd = x ;
                    mArrayStart = 0;
                } else {
                    // Five or more entries: the last four by index, so x = 10 gives [6, 10). Index
                    // 0 of this window is drawn but left unlabeled.
                    mArrayEnd = x ;
                    mArrayStart = mArrayEnd - 4;

                    // Only this branch consumes bBMIinit, after the window has already been set
                    // from x.
                    if (bBMIinit) {
                        mArrayLeftRightCount = 0;
                        bLeftEnd = false;
                        bBMIinit = false;
                    }
                }

                // Copies the chosen range into the value list and the entry list together, keeping
                // their indices aligned.
                for (int i2 = mArrayStart; i2 < mArrayEnd; i2++) {
                    array.add(mBMIList.get(i2).getBMI());
                    mtmpBMIList.add(mBMIList.get(i2));
                }

            }

            // Arrow visibility is chosen from this count, the state and the arrow counter.
            mBMIDisppayPointCntReal = mtmpBMIList.size();

            // Plain refresh: at the tail window, four or more entries show only the left arrow and
            // fewer show neither. Away from the tail both arrows show, except at the left end,
            // where only the right arrow shows.
            if (state == 0) {
                if (mArrayLeftRightCount == 0) {
                    if (mBMIDisppayPointCntReal >= 4) {
                        mBmiArrowL.setVisibility(textviewVisible);
                        mBmiArrowR.setVisibility(textviewInvisible);
                    } else {
                        mBmiArrowL.setVisibility(textviewInvisible);
                        mBmiArrowR.setVisibility(textviewInvisible);
                    }
                } else {
                    if (!bLeftEnd) {
                        mBmiArrowL.setVisibility(textviewVisible);
                        mBmiArrowR.setVisibility(textviewVisible);
                    } else {
                        mBmiArrowL.setVisibility(textviewInvisible);
                        mBmiArrowR.setVisibility(textviewVisible);
                    }
                }

            } else if (state == 1) {
                // After a left move, a full five-entry window still has lower indices to its left;
                // a shorter window is the left end, so only the right arrow remains.
                if (mBMIDisppayPointCntReal >= 5) {
                    mBmiArrowL.setVisibility(textviewVisible);
                    mBmiArrowR.setVisibility(textviewVisible);
                } else {
                    mBmiArrowL.setVisibility(textviewInvisible);
                    mBmiArrowR.setVisibility(textviewVisible);
                }
            } else if (state == 2) {
                // After a right move, a five-entry window sits mid-history; a shorter one is the
                // four-entry tail, so only the left arrow remains.
                if (mBMIDisppayPointCntReal >= 5) {
                    mBmiArrowL.setVisibility(textviewVisible);
                    mBmiArrowR.setVisibility(textviewVisible);
                } else {
                    mBmiArrowL.setVisibility(textviewVisible);
                    mBmiArrowR.setVisibility(textviewInvisible);
                }
            }

            // A refresh with no tap and no arrow fills the detail panel here (so does any refresh
            // of a one-entry window, whose switch case below fills none), and it also
            // stops later refreshes from recomputing the imperial fields from the metric ones. The
            // panel shows the rightmost labelled entry. That is the last index for windows of up
            // to four without bLeftEnd. It is the index before the last when bLeftEnd leaves a
            // neighbour on the right, or in a window of five.
            if ((point == 0 || array.size() == 1) && (state == 0)) {
                mIsMeterHeightChange = false;
                mIsMeterWeightChange = false;

                // Empty window: every date slot is hidden and each panel value for the active unit
                // shows a dash.
                if (array.size() == 0) {
                    mBMIPointDate1MonthDay.setVisibility(textviewInvisible);
                    mBMIPointDate1Year.setVisibility(textviewInvisible);
                    mBMIPointDate2MonthDay.setVisibility(textviewInvisible);
                    mBMIPointDate2Year.setVisibility(textviewInvisible);
                    mBMIPointDate3MonthDay.setVisibility(textviewInvisible);
                    mBMIPointDate3Year.setVisibility(textviewInvisible);

                    if (mProfileUnit == 1) {
                        mBMIHeightCm.setText("-");
                        mBMIWeightKg.setText("-");
                    } else {
                        mBMIHeightFeet.setText("-");
                        mBMIHeightInch.setText("-");
                        mBMIWeightLbs.setText("-");
                    }
                    mBMRValue.setText("-");
                } else if (array.size() == 1) {

                    // Metric values are rounded to whole numbers. Imperial values go through the
                    // helpers at the end of the class, which truncate feet and round inches and
                    // pounds.
                    if (mProfileUnit == 1) {
                        mBMIHeightCm.setText(Integer.toString(Math.round(mtmpBMIList.get(0)
                                .getBMIHeight())));
                        mBMIWeightKg.setText(Integer.toString(Math.round(mtmpBMIList.get(0)
                                .getBMIWeight())));

                    } else {
                        mBMIHeightFeet
                                .setText(Integer.toString(changeMeterToFeet(mtmpBMIList.get(0)
                                        .getBMIHeight())));
                        mBMIHeightInch
                                .setText(Integer.toString(changeMeterToInch(mtmpBMIList.get(0)
                                        .getBMIHeight())));
                        mBMIWeightLbs.setText(Integer.toString(changeMeterToLbs(mtmpBMIList.get(0)
                                .getBMIWeight())));
                    }

                    // BMR uses the entry's own weight and height together with the profile age and
                    // the gender boolean, not the profile's current body values.
                    mBMRValue.setText(
                            Integer.toString(Util.getBMR(mBooleanGender,
                                    (mtmpBMIList.get(0).getBMIWeight()),
                                    (mtmpBMIList.get(0).getBMIHeight()), mProfileAge)));
                    mBMIPointDate1MonthDay.setVisibility(textviewVisible);
                    mBMIPointDate1Year.setVisibility(textviewVisible);

                    // Dates are read as a digit string: characters 0 to 3 are the year, 4 and 5
                    // the month, 6 and 7 the day. replaceFirst drops the first 0 among the month
                    // digits and a 0 tens digit of the day, so month 05 with day 07 reads 5.7, and
                    // day 17 stays 17.
                    String data_month = mtmpBMIList.get(0).getBMIDate().substring(4, 6)
                            .replaceFirst("0", "");
                    String data_day2 = mtmpBMIList.get(0).getBMIDate().substring(6, 7)
                            .replaceFirst("0", "");
                    String data_day3 = mtmpBMIList.get(0).getBMIDate().substring(7, 8);

                    mBMIPointDate1MonthDay.setText(data_month + "." + data_day2 + data_day3);
                    mBMIPointDate1Year.setText(mtmpBMIList.get(0).getBMIDate().substring(0, 4));
                    mBMIPointDate2MonthDay.setVisibility(textviewInvisible);
                    mBMIPointDate2Year.setVisibility(textviewInvisible);
                    mBMIPointDate3MonthDay.setVisibility(textviewInvisible);
                    mBMIPointDate3Year.setVisibility(textviewInvisible);

                } else if (array.size() == 2) {

                    // Two entries: normally both are labeled, in slots 1 and 2, and the second
                    // fills the panel. At the left end only the first is labeled, in slot 3, and
                    // the panel shows it.
                    if (!bLeftEnd) {

                        if (mProfileUnit == 1) {
                            mBMIHeightCm.setText(Integer.toString(Math.round(mtmpBMIList.get(1)
                                    .getBMIHeight())));
                            mBMIWeightKg.setText(Integer.toString(Math.round(mtmpBMIList.get(1)
                                    .getBMIWeight())));

                        } else {
                            mBMIHeightFeet
                                    .setText(Integer.toString(changeMeterToFeet(mtmpBMIList.get(1)
                                            .getBMIHeight())));
                            mBMIHeightInch
                                    .setText(Integer.toString(changeMeterToInch(mtmpBMIList.get(1)
                                            .getBMIHeight())));
                            mBMIWeightLbs
                                    .setText(Integer.toString(changeMeterToLbs(mtmpBMIList.get(1)
                                            .getBMIWeight())));
                        }

                        mBMRValue.setText(
                                Integer.toString(Util.getBMR(mBooleanGender,
                                        (mtmpBMIList.get(1).getBMIWeight()),
                                        (mtmpBMIList.get(1).getBMIHeight()), mProfileAge)));
                        mBMIPointDate1MonthDay.setVisibility(textviewVisible);
                        mBMIPointDate1Year.setVisibility(textviewVisible);

                        mBMIPointDate2MonthDay.setVisibility(textviewVisible);
                        mBMIPointDate2Year.setVisibility(textviewVisible);

                        String data_month = mtmpBMIList.get(0).getBMIDate().substring(4, 6)
                                .replaceFirst("0", "");
                        String data_day2 = mtmpBMIList.get(0).getBMIDate().substring(6, 7)
                                .replaceFirst("0", "");
                        String data_day3 = mtmpBMIList.get(0).getBMIDate().substring(7, 8);

                        mBMIPointDate1MonthDay.setText(data_month + "." + data_day2 + data_day3);
                        mBMIPointDate1Year.setText(mtmpBMIList.get(0).getBMIDate().substring(0, 4));

                        data_month = mtmpBMIList.get(1).getBMIDate().substring(4, 6)
                                .replaceFirst("0", "");
                        data_day2 = mtmpBMIList.get(1).getBMIDate().substring(6, 7)
                                .replaceFirst("0", "");
                        data_day3 = mtmpBMIList.get(1).getBMIDate().substring(7, 8);

                        mBMIPointDate2MonthDay.setText(data_month + "." + data_day2 + data_day3);
                        mBMIPointDate2Year.setText(mtmpBMIList.get(1).getBMIDate().substring(0, 4));

                        mBMIPointDate3MonthDay.setVisibility(textviewInvisible);
                        mBMIPointDate3Year.setVisibility(textviewInvisible);

                    } else {

                        // At the left end, slot 3 carries index 0 so the labels stay right-aligned
                        // next to the unlabeled neighbour at index 1.
                        if (mProfileUnit == 1) {
                            mBMIHeightCm.setText(Integer.toString(Math.round(mtmpBMIList.get(0)
                                    .getBMIHeight())));
                            mBMIWeightKg.setText(Integer.toString(Math.round(mtmpBMIList.get(0)
                                    .getBMIWeight())));

                        } else {
                            mBMIHeightFeet
                                    .setText(Integer.toString(changeMeterToFeet(mtmpBMIList.get(0)
                                            .getBMIHeight())));
                            mBMIHeightInch
                                    .setText(Integer.toString(changeMeterToInch(mtmpBMIList.get(0)
                                            .getBMIHeight())));
                            mBMIWeightLbs
                                    .setText(Integer.toString(changeMeterToLbs(mtmpBMIList.get(0)
                                            .getBMIWeight())));
                        }

                        mBMRValue.setText(
                                Integer.toString(Util.getBMR(mBooleanGender,
                                        (mtmpBMIList.get(0).getBMIWeight()),
                                        (mtmpBMIList.get(0).getBMIHeight()), mProfileAge)));
                        mBMIPointDate1MonthDay.setVisibility(textviewInvisible);
                        mBMIPointDate1Year.setVisibility(textviewInvisible);
                        mBMIPointDate2MonthDay.setVisibility(textviewInvisible);
                        mBMIPointDate2Year.setVisibility(textviewInvisible);

                        mBMIPointDate3MonthDay.setVisibility(textviewVisible);
                        mBMIPointDate3Year.setVisibility(textviewVisible);

                        String data_month = mtmpBMIList.get(0).getBMIDate().substring(4, 6)
                                .replaceFirst("0", "");
                        String data_day2 = mtmpBMIList.get(0).getBMIDate().substring(6, 7)
                                .replaceFirst("0", "");
                        String data_day3 = mtmpBMIList.get(0).getBMIDate().substring(7, 8);

                        mBMIPointDate3MonthDay.setText(data_month + "." + data_day2 + data_day3);
                        mBMIPointDate3Year.setText(mtmpBMIList.get(0).getBMIDate().substring(0, 4));
                    }

                } else if (array.size() == 3) {

                    // Three entries: slots 1 to 3 carry indices 0 to 2 and the panel shows index
                    // 2. At the left end index 2 is unlabeled, slots 2 and 3 carry indices 0 and
                    // 1, and the panel shows index 1.
                    if (!bLeftEnd) {
                        if (mProfileUnit == 1) {
                            mBMIHeightCm.setText(Integer.toString(Math.round(mtmpBMIList.get(2)
                                    .getBMIHeight())));
                            mBMIWeightKg.setText(Integer.toString(Math.round(mtmpBMIList.get(2)
                                    .getBMIWeight())));

                        } else {
                            mBMIHeightFeet
                                    .setText(Integer.toString(changeMeterToFeet(mtmpBMIList.get(2)
                                            .getBMIHeight())));
                            mBMIHeightInch
                                    .setText(Integer.toString(changeMeterToInch(mtmpBMIList.get(2)
                                            .getBMIHeight())));
                            mBMIWeightLbs
                                    .setText(Integer.toString(changeMeterToLbs(mtmpBMIList.get(2)
                                            .getBMIWeight())));
                        }

                        mBMRValue.setText(
                                Integer.toString(Util.getBMR(mBooleanGender,
                                        (mtmpBMIList.get(2).getBMIWeight()),
                                        (mtmpBMIList.get(2).getBMIHeight()), mProfileAge)));
                        mBMIPointDate1MonthDay.setVisibility(textviewVisible);
                        mBMIPointDate1Year.setVisibility(textviewVisible);

                        mBMIPointDate2MonthDay.setVisibility(textviewVisible);
                        mBMIPointDate2Year.setVisibility(textviewVisible);

                        mBMIPointDate3MonthDay.setVisibility(textviewVisible);
                        mBMIPointDate3Year.setVisibility(textviewVisible);

                        String data_month = mtmpBMIList.get(0).getBMIDate().substring(4, 6)
                                .replaceFirst("0", "");
                        String data_day2 = mtmpBMIList.get(0).getBMIDate().substring(6, 7)
                                .replaceFirst("0", "");
                        String data_day3 = mtmpBMIList.get(0).getBMIDate().substring(7, 8);

                        mBMIPointDate1MonthDay.setText(data_month + "." + data_day2 + data_day3);
                        mBMIPointDate1Year.setText(mtmpBMIList.get(0).getBMIDate().substring(0, 4));

                        data_month = mtmpBMIList.get(1).getBMIDate().substring(4, 6)
                                .replaceFirst("0", "");
                        data_day2 = mtmpBMIList.get(1).getBMIDate().substring(6, 7)
                                .replaceFirst("0", "");
                        data_day3 = mtmpBMIList.get(1).getBMIDate().substring(7, 8);

                        mBMIPointDate2MonthDay.setText(data_month + "." + data_day2 + data_day3);
                        mBMIPointDate2Year.setText(mtmpBMIList.get(1).getBMIDate().substring(0, 4));

                        data_month = mtmpBMIList.get(2).getBMIDate().substring(4, 6)
                                .replaceFirst("0", "");
                        data_day2 = mtmpBMIList.get(2).getBMIDate().substring(6, 7)
                                .replaceFirst("0", "");
                        data_day3 = mtmpBMIList.get(2).getBMIDate().substring(7, 8);

                        mBMIPointDate3MonthDay.setText(data_month + "." + data_day2 + data_day3);
                        mBMIPointDate3Year.setText(mtmpBMIList.get(2).getBMIDate().substring(0, 4));

                    } else {

                        if (mProfileUnit == 1) {
                            mBMIHeightCm.setText(Integer.toString(Math.round(mtmpBMIList.get(1)
                                    .getBMIHeight())));
                            mBMIWeightKg.setText(Integer.toString(Math.round(mtmpBMIList.get(1)
                                    .getBMIWeight())));

                        } else {
                            mBMIHeightFeet
                                    .setText(Integer.toString(changeMeterToFeet(mtmpBMIList.get(1)
                                            .getBMIHeight())));
                            mBMIHeightInch
                                    .setText(Integer.toString(changeMeterToInch(mtmpBMIList.get(1)
                                            .getBMIHeight())));
                            mBMIWeightLbs
                                    .setText(Integer.toString(changeMeterToLbs(mtmpBMIList.get(1)
                                            .getBMIWeight())));
                        }

                        mBMRValue.setText(
                                Integer.toString(Util.getBMR(mBooleanGender,
                                        (mtmpBMIList.get(1).getBMIWeight()),
                                        (mtmpBMIList.get(1).getBMIHeight()), mProfileAge)));
                        mBMIPointDate1MonthDay.setVisibility(textviewInvisible);
                        mBMIPointDate1Year.setVisibility(textviewInvisible);
                        mBMIPointDate2MonthDay.setVisibility(textviewVisible);
                        mBMIPointDate2Year.setVisibility(textviewVisible);

                        mBMIPointDate3MonthDay.setVisibility(textviewVisible);
                        mBMIPointDate3Year.setVisibility(textviewVisible);

                        String data_month = mtmpBMIList.get(0).getBMIDate().substring(4, 6)
                                .replaceFirst("0", "");
                        String data_day2 = mtmpBMIList.get(0).getBMIDate().substring(6, 7)
                                .replaceFirst("0", "");
                        String data_day3 = mtmpBMIList.get(0).getBMIDate().substring(7, 8);

                        mBMIPointDate2MonthDay.setText(data_month + "." + data_day2 + data_day3);
                        mBMIPointDate2Year.setText(mtmpBMIList.get(0).getBMIDate().substring(0, 4));

                        data_month = mtmpBMIList.get(1).getBMIDate().substring(4, 6)
                                .replaceFirst("0", "");
                        data_day2 = mtmpBMIList.get(1).getBMIDate().substring(6, 7)
                                .replaceFirst("0", "");
                        data_day3 = mtmpBMIList.get(1).getBMIDate().substring(7, 8);

                        mBMIPointDate3MonthDay.setText(data_month + "." + data_day2 + data_day3);
                        mBMIPointDate3Year.setText(mtmpBMIList.get(1).getBMIDate().substring(0, 4));
                    }

                } else if (array.size() == 4) {

                    // Four entries: index 0 is an unlabeled left neighbour and slots 1 to 3 carry
                    // indices 1 to 3. At the left end, slots 1 to 3 carry indices 0 to 2 and index
                    // 3 is the unlabeled neighbour.
                    if (!bLeftEnd) {
                        if (mProfileUnit == 1) {

                            mBMIHeightCm.setText(Integer.toString(Math.round(mtmpBMIList.get(3)
                                    .getBMIHeight())));
                            mBMIWeightKg.setText(Integer.toString(Math.round(mtmpBMIList.get(3)
                                    .getBMIWeight())));

                        } else {
                            mBMIHeightFeet
                                    .setText(Integer.toString(changeMeterToFeet(mtmpBMIList.get(3)
                                            .getBMIHeight())));
                            mBMIHeightInch
                                    .setText(Integer.toString(changeMeterToInch(mtmpBMIList.get(3)
                                            .getBMIHeight())));
                            mBMIWeightLbs
                                    .setText(Integer.toString(changeMeterToLbs(mtmpBMIList.get(3)
                                            .getBMIWeight())));
                        }

                        mBMRValue.setText(Integer.toString(
                                Util.getBMR(mBooleanGender, mtmpBMIList.get(3).getBMIWeight(),
                                        mtmpBMIList.get(3).getBMIHeight(), mProfileAge)));
                        mBMIPointDate1MonthDay.setVisibility(textviewVisible);
                        mBMIPointDate1Year.setVisibility(textviewVisible);

                        mBMIPointDate2MonthDay.setVisibility(textviewVisible);
                        mBMIPointDate2Year.setVisibility(textviewVisible);

                        mBMIPointDate3MonthDay.setVisibility(textviewVisible);
                        mBMIPointDate3Year.setVisibility(textviewVisible);

                        String data_month = mtmpBMIList.get(1).getBMIDate().substring(4, 6)
                                .replaceFirst("0", "");
                        String data_day2 = mtmpBMIList.get(1).getBMIDate().substring(6, 7)
                                .replaceFirst("0", "");
                        String data_day3 = mtmpBMIList.get(1).getBMIDate().substring(7, 8);

                        mBMIPointDate1MonthDay.setText(data_month + "." + data_day2 + data_day3);
                        mBMIPointDate1Year.setText(mtmpBMIList.get(1).getBMIDate().substring(0, 4));

                        String data_month1 = mtmpBMIList.get(2).getBMIDate().substring(4, 6)
                                .replaceFirst("0", "");
                        String data_day21 = mtmpBMIList.get(2).getBMIDate().substring(6, 7)
                                .replaceFirst("0", "");
                        String data_day31 = mtmpBMIList.get(2).getBMIDate().substring(7, 8);

                        mBMIPointDate2MonthDay.setText(data_month1 + "." + data_day21 + data_day31);
                        mBMIPointDate2Year.setText(mtmpBMIList.get(2).getBMIDate().substring(0, 4));

                        String data_month2 = mtmpBMIList.get(3).getBMIDate().substring(4, 6)
                                .replaceFirst("0", "");
                        String data_day22 = mtmpBMIList.get(3).getBMIDate().substring(6, 7)
                                .replaceFirst("0", "");
                        String data_day32 = mtmpBMIList.get(3).getBMIDate().substring(7, 8);

                        mBMIPointDate3MonthDay.setText(data_month2 + "." + data_day22 + data_day32);
                        mBMIPointDate3Year.setText(mtmpBMIList.get(3).getBMIDate().substring(0, 4));

                    } else {

                        if (mProfileUnit == 1) {
                            mBMIHeightCm.setText(Integer.toString(Math.round(mtmpBMIList.get(2)
                                    .getBMIHeight())));
                            mBMIWeightKg.setText(Integer.toString(Math.round(mtmpBMIList.get(2)
                                    .getBMIWeight())));

                        } else {
                            mBMIHeightFeet
                                    .setText(Integer.toString(changeMeterToFeet(mtmpBMIList.get(2)
                                            .getBMIHeight())));
                            mBMIHeightInch
                                    .setText(Integer.toString(changeMeterToInch(mtmpBMIList.get(2)
                                            .getBMIHeight())));
                            mBMIWeightLbs
                                    .setText(Integer.toString(changeMeterToLbs(mtmpBMIList.get(2)
                                            .getBMIWeight())));
                        }

                        mBMRValue.setText(
                                Integer.toString(Util.getBMR(mBooleanGender,
                                        (mtmpBMIList.get(2).getBMIWeight()),
                                        (mtmpBMIList.get(2).getBMIHeight()), mProfileAge)));

                        mBMIPointDate1MonthDay.setVisibility(textviewVisible);
                        mBMIPointDate1Year.setVisibility(textviewVisible);

                        mBMIPointDate2MonthDay.setVisibility(textviewVisible);
                        mBMIPointDate2Year.setVisibility(textviewVisible);

                        mBMIPointDate3MonthDay.setVisibility(textviewVisible);
                        mBMIPointDate3Year.setVisibility(textviewVisible);

                        String data_month = mtmpBMIList.get(0).getBMIDate().substring(4, 6)
                                .replaceFirst("0", "");
                        String data_day2 = mtmpBMIList.get(0).getBMIDate().substring(6, 7)
                                .replaceFirst("0", "");
                        String data_day3 = mtmpBMIList.get(0).getBMIDate().substring(7, 8);

                        mBMIPointDate1MonthDay.setText(data_month + "." + data_day2 + data_day3);
                        mBMIPointDate1Year.setText(mtmpBMIList.get(0).getBMIDate().substring(0, 4));

                        data_month = mtmpBMIList.get(1).getBMIDate().substring(4, 6)
                                .replaceFirst("0", "");
                        data_day2 = mtmpBMIList.get(1).getBMIDate().substring(6, 7)
                                .replaceFirst("0", "");
                        data_day3 = mtmpBMIList.get(1).getBMIDate().substring(7, 8);

                        mBMIPointDate2MonthDay.setText(data_month + "." + data_day2 + data_day3);
                        mBMIPointDate2Year.setText(mtmpBMIList.get(1).getBMIDate().substring(0, 4));

                        data_month = mtmpBMIList.get(2).getBMIDate().substring(4, 6)
                                .replaceFirst("0", "");
                        data_day2 = mtmpBMIList.get(2).getBMIDate().substring(6, 7)
                                .replaceFirst("0", "");
                        data_day3 = mtmpBMIList.get(2).getBMIDate().substring(7, 8);

                        mBMIPointDate3MonthDay.setText(data_month + "." + data_day2 + data_day3);
                        mBMIPointDate3Year.setText(mtmpBMIList.get(2).getBMIDate().substring(0, 4));
                    }

                } else if (array.size() == 5) {

                    // Five entries: indices 0 and 4 are unlabeled neighbours on both sides, slots
                    // 1 to 3 carry indices 1 to 3, and the panel shows index 3.
                    if (mProfileUnit == 1) {

                        mBMIHeightCm.setText(Integer.toString(Math.round(mtmpBMIList.get(3)
                                .getBMIHeight())));
                        mBMIWeightKg.setText(Integer.toString(Math.round(mtmpBMIList.get(3)
                                .getBMIWeight())));

                    } else {
                        mBMIHeightFeet
                                .setText(Integer.toString(changeMeterToFeet(mtmpBMIList.get(3)
                                        .getBMIHeight())));
                        mBMIHeightInch
                                .setText(Integer.toString(changeMeterToInch(mtmpBMIList.get(3)
                                        .getBMIHeight())));
                        mBMIWeightLbs.setText(Integer.toString(changeMeterToLbs(mtmpBMIList.get(3)
                                .getBMIWeight())));
                    }

                    mBMRValue.setText(
                            Integer.toString(Util.getBMR(mBooleanGender,
                                    (mtmpBMIList.get(3).getBMIWeight()),
                                    (mtmpBMIList.get(3).getBMIHeight()), mProfileAge)));
                    mBMIPointDate1MonthDay.setVisibility(textviewVisible);
                    mBMIPointDate1Year.setVisibility(textviewVisible);

                    mBMIPointDate2MonthDay.setVisibility(textviewVisible);
                    mBMIPointDate2Year.setVisibility(textviewVisible);

                    mBMIPointDate3MonthDay.setVisibility(textviewVisible);
                    mBMIPointDate3Year.setVisibility(textviewVisible);

                    String data_month = mtmpBMIList.get(1).getBMIDate().substring(4, 6)
                            .replaceFirst("0", "");
                    String data_day2 = mtmpBMIList.get(1).getBMIDate().substring(6, 7)
                            .replaceFirst("0", "");
                    String data_day3 = mtmpBMIList.get(1).getBMIDate().substring(7, 8);

                    mBMIPointDate1MonthDay.setText(data_month + "." + data_day2 + data_day3);
                    mBMIPointDate1Year.setText(mtmpBMIList.get(1).getBMIDate().substring(0, 4));

                    data_month = mtmpBMIList.get(2).getBMIDate().substring(4, 6)
                            .replaceFirst("0", "");
                    data_day2 = mtmpBMIList.get(2).getBMIDate().substring(6, 7)
                            .replaceFirst("0", "");
                    data_day3 = mtmpBMIList.get(2).getBMIDate().substring(7, 8);

                    mBMIPointDate2MonthDay.setText(data_month + "." + data_day2 + data_day3);
                    mBMIPointDate2Year.setText(mtmpBMIList.get(2).getBMIDate().substring(0, 4));

                    data_month = mtmpBMIList.get(3).getBMIDate().substring(4, 6)
                            .replaceFirst("0", "");
                    data_day2 = mtmpBMIList.get(3).getBMIDate().substring(6, 7)
                            .replaceFirst("0", "");
                    data_day3 = mtmpBMIList.get(3).getBMIDate().substring(7, 8);

                    mBMIPointDate3MonthDay.setText(data_month + "." + data_day2 + data_day3);
                    mBMIPointDate3Year.setText(mtmpBMIList.get(3).getBMIDate().substring(0, 4));
                }

            }

            // Built with the window values and bLeftEnd, so the graph knows whether the last
            // plotted entry is an unlabeled right neighbour.
            graph = new MoreBMIGraph(mContext, array, bLeftEnd);

            // The cast needs the container to sit in a RelativeLayout. Only the width is
            // overridden, to the more_bmi_graph_width dimension, before the graph is added.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bmiGraphLayout
                    .getLayoutParams();
            params.width = (int) mContext.getResources()
                    .getDimension(R.dimen.more_bmi_graph_width);
            bmiGraphLayout.setLayoutParams(params);
            bmiGraphLayout.addView(graph);

            // Must be assigned before any setFocus call in the switch below, because setFocus
            // reads it.
            mArraySize = array.size();
            // Writes the window maximum from graph.getMax into the graph's own bmi table, at the
            // country row i and the obese column. This class's bmi table is not changed.
            graph.bmi[i][obese] = graph.getMax(array);

            // Places the BMI labels and sets focus by window size and bLeftEnd. Slot 1 uses
            // bmiToFirstTextX, slot 2 bmiToSecondTextX and slot 3 bmiToLastTextX, all with the
            // same bmiToTextY, so each label follows its plotted value. The point-to-index mapping
            // in each case must agree with setFocus, which highlights date slots by arrow
            // visibility and mArraySize.
            switch (array.size()) {

                // An empty window hides every label; GONE also frees the labels' layout space.
                case 0:
                    mBMIPoint1.setVisibility(textviewGone);
                    mBMIPoint2.setVisibility(textviewGone);
                    mBMIPoint3.setVisibility(textviewGone);

                    mBMIPointDate1MonthDay.setVisibility(textviewInvisible);
                    mBMIPointDate1Year.setVisibility(textviewInvisible);
                    mBMIPointDate2MonthDay.setVisibility(textviewInvisible);
                    mBMIPointDate2Year.setVisibility(textviewInvisible);
                    mBMIPointDate3MonthDay.setVisibility(textviewInvisible);
                    mBMIPointDate3Year.setVisibility(textviewInvisible);
                    break;

                case 1:

                    // The label text is Float.toString of the stored BMI, so 22.5 shows as 22.5
                    // and 23 shows as 23.0.
                    mBMIPoint1.setX(graph.bmiToFirstTextX(array.get(0), mBMIPointX));
                    mBMIPoint1.setY(graph.bmiToTextY(array.get(0), mBMIPointY));
                    mBMIPoint1.setText(Float.toString(array.get(0)));
                    mBMIPoint1.setVisibility(textviewVisible);
                    mBMIPoint2.setVisibility(textviewGone);
                    mBMIPoint3.setVisibility(textviewGone);

                    mBMIPointDate1MonthDay.setVisibility(textviewVisible);
                    mBMIPointDate1Year.setVisibility(textviewVisible);

                    String data_month = mtmpBMIList.get(0).getBMIDate().substring(4, 6)
                            .replaceFirst("0", "");
                    String data_day2 = mtmpBMIList.get(0).getBMIDate().substring(6, 7)
                            .replaceFirst("0", "");
                    String data_day3 = mtmpBMIList.get(0).getBMIDate().substring(7, 8);

                    mBMIPointDate1MonthDay.setText(data_month + "." + data_day2 + data_day3);
                    mBMIPointDate1Year.setText(mtmpBMIList.get(0).getBMIDate().substring(0, 4));
                    mBMIPointDate2MonthDay.setVisibility(textviewInvisible);
                    mBMIPointDate2Year.setVisibility(textviewInvisible);
                    mBMIPointDate3MonthDay.setVisibility(textviewInvisible);
                    mBMIPointDate3Year.setVisibility(textviewInvisible);

                    // setFocus(0) on a one-entry window highlights slot 1 when both arrows are
                    // hidden, which is the state a one-entry tail window produces. The graph's own
                    // focus is not set in this case.
                    setFocus(0);

                    break;
                case 2:
                    // A two-entry history shown whole lands here with both arrows hidden, so
                    // setFocus receives the window index and maps index 0 to slot 1 and index 1 to
                    // slot 2.
                    if (!bLeftEnd) {
                        mBMIPoint1.setX(graph.bmiToFirstTextX(array.get(0), mBMIPointX));
                        mBMIPoint1.setY(graph.bmiToTextY(array.get(0), mBMIPointY));
                        mBMIPoint1.setText(Float.toString(array.get(0)));
                        mBMIPoint1.setVisibility(textviewVisible);
                        mBMIPoint2.setX(graph.bmiToSecondTextX(array.get(1), mBMIPointX));
                        mBMIPoint2.setY(graph.bmiToTextY(array.get(1), mBMIPointY));
                        mBMIPoint2.setText(Float.toString(array.get(1)));
                        mBMIPoint2.setVisibility(textviewVisible);
                        mBMIPoint3.setVisibility(textviewGone);

                        mBMIPointDate1MonthDay.setVisibility(textviewVisible);
                        mBMIPointDate1Year.setVisibility(textviewVisible);

                        mBMIPointDate2MonthDay.setVisibility(textviewVisible);
                        mBMIPointDate2Year.setVisibility(textviewVisible);

                        data_month = mtmpBMIList.get(0).getBMIDate().substring(4, 6)
                                .replaceFirst("0", "");
                        data_day2 = mtmpBMIList.get(0).getBMIDate().substring(6, 7)
                                .replaceFirst("0", "");
                        data_day3 = mtmpBMIList.get(0).getBMIDate().substring(7, 8);

                        mBMIPointDate1MonthDay.setText(data_month + "." + data_day2 + data_day3);
                        mBMIPointDate1Year.setText(mtmpBMIList.get(0).getBMIDate().substring(0, 4));

                        data_month = mtmpBMIList.get(1).getBMIDate().substring(4, 6)
                                .replaceFirst("0", "");
                        data_day2 = mtmpBMIList.get(1).getBMIDate().substring(6, 7)
                                .replaceFirst("0", "");
                        data_day3 = mtmpBMIList.get(1).getBMIDate().substring(7, 8);

                        mBMIPointDate2MonthDay.setText(data_month + "." + data_day2 + data_day3);
                        mBMIPointDate2Year.setText(mtmpBMIList.get(1).getBMIDate().substring(0, 4));
                        mBMIPointDate3MonthDay.setVisibility(textviewInvisible);
                        mBMIPointDate3Year.setVisibility(textviewInvisible);

                        // Point 0 and slot 2 both focus index 1, and slot 1 focuses index 0. Point
                        // 3 is not handled here, so it leaves focus and the panel unchanged.
                        if (point == 0) {
                            graph.setFocus(1);
                            setFocus(1);

                            if (mProfileUnit == 1) {
                                mBMIHeightCm.setText(Integer.toString(Math.round(mtmpBMIList.get(1)
                                        .getBMIHeight())));
                                mBMIWeightKg.setText(Integer.toString(Math.round(mtmpBMIList.get(1)
                                        .getBMIWeight())));

                            } else {
                                mBMIHeightFeet.setText(
                                        Integer.toString(changeMeterToFeet(mtmpBMIList.get(1)
                                                .getBMIHeight())));
                                mBMIHeightInch.setText(
                                        Integer.toString(changeMeterToInch(mtmpBMIList.get(1)
                                                .getBMIHeight())));
                                mBMIWeightLbs.setText(Integer.toString(changeMeterToLbs(mtmpBMIList
                                        .get(1)
                                        .getBMIWeight())));
                            }
                            mBMRValue.setText(Integer
                                    .toString(Util.getBMR(mBooleanGender,
                                            (mtmpBMIList.get(1).getBMIWeight()),
                                            (mtmpBMIList.get(1).getBMIHeight()), mProfileAge)));
                        } else if (point == 1) {
                            graph.setFocus(0);
                            setFocus(0);

                            if (mProfileUnit == 1) {
                                mBMIHeightCm.setText(Integer.toString(Math.round(mtmpBMIList.get(0)
                                        .getBMIHeight())));
                                mBMIWeightKg.setText(Integer.toString(Math.round(mtmpBMIList.get(0)
                                        .getBMIWeight())));

                            } else {
                                mBMIHeightFeet.setText(
                                        Integer.toString(changeMeterToFeet(mtmpBMIList.get(0)
                                                .getBMIHeight())));
                                mBMIHeightInch.setText(
                                        Integer.toString(changeMeterToInch(mtmpBMIList.get(0)
                                                .getBMIHeight())));
                                mBMIWeightLbs.setText(Integer.toString(changeMeterToLbs(mtmpBMIList
                                        .get(0)
                                        .getBMIWeight())));
                            }
                            mBMRValue.setText(Integer
                                    .toString(Util.getBMR(mBooleanGender,
                                            (mtmpBMIList.get(0).getBMIWeight()),
                                            (mtmpBMIList.get(0).getBMIHeight()), mProfileAge)));
                        } else if (point == 2) {
                            graph.setFocus(1);
                            setFocus(1);

                            if (mProfileUnit == 1) {
                                mBMIHeightCm.setText(Integer.toString(Math.round(mtmpBMIList.get(1)
                                        .getBMIHeight())));
                                mBMIWeightKg.setText(Integer.toString(Math.round(mtmpBMIList.get(1)
                                        .getBMIWeight())));

                            } else {
                                mBMIHeightFeet.setText(
                                        Integer.toString(changeMeterToFeet(mtmpBMIList.get(1)
                                                .getBMIHeight())));
                                mBMIHeightInch.setText(
                                        Integer.toString(changeMeterToInch(mtmpBMIList.get(1)
                                                .getBMIHeight())));
                                mBMIWeightLbs.setText(Integer.toString(changeMeterToLbs(mtmpBMIList
                                        .get(1)
                                        .getBMIWeight())));
                            }
                            mBMRValue.setText(Integer
                                    .toString(Util.getBMR(mBooleanGender,
                                            (mtmpBMIList.get(1).getBMIWeight()),
                                            (mtmpBMIList.get(1).getBMIHeight()), mProfileAge)));
                        }

                    } else {

                        // Left-end two-entry window: only slot 3 shows, for index 0. Index 0 gets
                        // the focus and fills the panel whatever point was passed.
                        mBMIPoint1.setVisibility(textviewGone);
                        mBMIPoint2.setVisibility(textviewGone);
                        mBMIPoint3.setX(graph.bmiToLastTextX(array.get(0), mBMIPointX));
                        mBMIPoint3.setY(graph.bmiToTextY(array.get(0), mBMIPointY));
                        mBMIPoint3.setText(Float.toString(array.get(0)));
                        mBMIPoint3.setVisibility(textviewVisible);

                        mBMIPointDate1MonthDay.setVisibility(textviewInvisible);
                        mBMIPointDate1Year.setVisibility(textviewInvisible);
                        mBMIPointDate2MonthDay.setVisibility(textviewInvisible);
                        mBMIPointDate2Year.setVisibility(textviewInvisible);

                        mBMIPointDate3MonthDay.setVisibility(textviewVisible);
                        mBMIPointDate3Year.setVisibility(textviewVisible);
                        data_month = mtmpBMIList.get(0).getBMIDate().substring(4, 6)
                                .replaceFirst("0", "");
                        data_day2 = mtmpBMIList.get(0).getBMIDate().substring(6, 7)
                                .replaceFirst("0", "");
                        data_day3 = mtmpBMIList.get(0).getBMIDate().substring(7, 8);

                        mBMIPointDate3MonthDay.setText(data_month + "." + data_day2 + data_day3);
                        mBMIPointDate3Year.setText(mtmpBMIList.get(0).getBMIDate().substring(0, 4));

                        // With only the right arrow visible, setFocus(0) on a size-2 window
                        // highlights date slot 3, matching the label placed above.
                        graph.setFocus(0);
                        setFocus(0);

                        if (mProfileUnit == 1) {
                            mBMIHeightCm.setText(Integer.toString(Math.round(mtmpBMIList.get(0)
                                    .getBMIHeight())));
                            mBMIWeightKg.setText(Integer.toString(Math.round(mtmpBMIList.get(0)
                                    .getBMIWeight())));

                        } else {
                            mBMIHeightFeet
                                    .setText(Integer.toString(changeMeterToFeet(mtmpBMIList.get(0)
                                            .getBMIHeight())));
                            mBMIHeightInch
                                    .setText(Integer.toString(changeMeterToInch(mtmpBMIList.get(0)
                                            .getBMIHeight())));
                            mBMIWeightLbs.setText(Integer.toString(changeMeterToLbs(mtmpBMIList.get(0)
                                    .getBMIWeight())));
                        }
                        mBMRValue.setText(
                                Integer.toString(Util.getBMR(mBooleanGender,
                                        (mtmpBMIList.get(0).getBMIWeight()),
                                        (mtmpBMIList.get(0).getBMIHeight()), mProfileAge)));
                    }
                    break;

                case 3:

                    // Three entries without the left end: all three slots are labeled in order,
                    // and both arrows are hidden at the tail, so setFocus takes its first branch.
                    if (!bLeftEnd) {
                        mBMIPoint1.setX(graph.bmiToFirstTextX(array.get(0), mBMIPointX));
                        mBMIPoint1.setY(graph.bmiToTextY(array.get(0), mBMIPointY));
                        mBMIPoint1.setText(Float.toString(array.get(0)));
                        mBMIPoint1.setVisibility(textviewVisible);
                        mBMIPoint2.setX(graph.bmiToSecondTextX(array.get(1), mBMIPointX));
                        mBMIPoint2.setY(graph.bmiToTextY(array.get(1), mBMIPointY));
                        mBMIPoint2.setText(Float.toString(array.get(1)));
                        mBMIPoint2.setVisibility(textviewVisible);
                        mBMIPoint3.setX(graph.bmiToLastTextX(array.get(2), mBMIPointX));
                        mBMIPoint3.setY(graph.bmiToTextY(array.get(2), mBMIPointY));
                        mBMIPoint3.setText(Float.toString(array.get(2)));
                        mBMIPoint3.setVisibility(textviewVisible);

                        mBMIPointDate1MonthDay.setVisibility(textviewVisible);
                        mBMIPointDate1Year.setVisibility(textviewVisible);

                        mBMIPointDate2MonthDay.setVisibility(textviewVisible);
                        mBMIPointDate2Year.setVisibility(textviewVisible);

                        mBMIPointDate3MonthDay.setVisibility(textviewVisible);
                        mBMIPointDate3Year.setVisibility(textviewVisible);

                        data_month = mtmpBMIList.get(0).getBMIDate().substring(4, 6)
                                .replaceFirst("0", "");
                        data_day2 = mtmpBMIList.get(0).getBMIDate().substring(6, 7)
                                .replaceFirst("0", "");
                        data_day3 = mtmpBMIList.get(0).getBMIDate().substring(7, 8);

                        mBMIPointDate1MonthDay.setText(data_month + "." + data_day2 + data_day3);
                        mBMIPointDate1Year.setText(mtmpBMIList.get(0).getBMIDate().substring(0, 4));

                        data_month = mtmpBMIList.get(1).getBMIDate().substring(4, 6)
                                .replaceFirst("0", "");
                        data_day2 = mtmpBMIList.get(1).getBMIDate().substring(6, 7)
                                .replaceFirst("0", "");
                        data_day3 = mtmpBMIList.get(1).getBMIDate().substring(7, 8);

                        mBMIPointDate2MonthDay.setText(data_month + "." + data_day2 + data_day3);
                        mBMIPointDate2Year.setText(mtmpBMIList.get(1).getBMIDate().substring(0, 4));

                        data_month = mtmpBMIList.get(2).getBMIDate().substring(4, 6)
                                .replaceFirst("0", "");
                        data_day2 = mtmpBMIList.get(2).getBMIDate().substring(6, 7)
                                .replaceFirst("0", "");
                        data_day3 = mtmpBMIList.get(2).getBMIDate().substring(7, 8);

                        mBMIPointDate3MonthDay.setText(data_month + "." + data_day2 + data_day3);
                        mBMIPointDate3Year.setText(mtmpBMIList.get(2).getBMIDate().substring(0, 4));

                        // Point 0 and slot 3 focus index 2, slot 1 focuses index 0 and slot 2
                        // index 1. setFocus's both-hidden branch maps these same indices to slots
                        // 3, 1 and 2.
                        if (point == 0) {
                            graph.setFocus(2);
                            setFocus(2);

                            if (mProfileUnit == 1) {

                                mBMIHeightCm.setText(Integer.toString(Math.round(mtmpBMIList.get(2)
                                        .getBMIHeight())));
                                mBMIWeightKg.setText(Integer.toString(Math.round(mtmpBMIList.get(2)
                                        .getBMIWeight())));

                            } else {
                                mBMIHeightFeet.setText(
                                        Integer.toString(changeMeterToFeet(mtmpBMIList.get(2)
                                                .getBMIHeight())));
                                mBMIHeightInch.setText(
                                        Integer.toString(changeMeterToInch(mtmpBMIList.get(2)
                                                .getBMIHeight())));
                                mBMIWeightLbs.setText(Integer.toString(changeMeterToLbs(mtmpBMIList
                                        .get(2)
                                        .getBMIWeight())));
                            }
                            mBMRValue.setText(Integer
                                    .toString(Util.getBMR(mBooleanGender,
                                            (mtmpBMIList.get(2).getBMIWeight()),
                                            (mtmpBMIList.get(2).getBMIHeight()), mProfileAge)));
                        } else if (point == 1) {
                            graph.setFocus(0);
                            setFocus(0);

                            if (mProfileUnit == 1) {
                                mBMIHeightCm.setText(Integer.toString(Math.round(mtmpBMIList.get(0)
                                        .getBMIHeight())));
                                mBMIWeightKg.setText(Integer.toString(Math.round(mtmpBMIList.get(0)
                                        .getBMIWeight())));

                            } else {
                                mBMIHeightFeet.setText(
                                        Integer.toString(changeMeterToFeet(mtmpBMIList.get(0)
                                                .getBMIHeight())));
                                mBMIHeightInch.setText(
                                        Integer.toString(changeMeterToInch(mtmpBMIList.get(0)
                                                .getBMIHeight())));
                                mBMIWeightLbs.setText(Integer.toString(changeMeterToLbs(mtmpBMIList
                                        .get(0)
                                        .getBMIWeight())));
                            }
                            mBMRValue.setText(Integer
                                    .toString(Util.getBMR(mBooleanGender,
                                            (mtmpBMIList.get(0).getBMIWeight()),
                                            (mtmpBMIList.get(0).getBMIHeight()), mProfileAge)));
                        } else if (point == 2) {
                            graph.setFocus(1);
                            setFocus(1);

                            if (mProfileUnit == 1) {
                                mBMIHeightCm.setText(Integer.toString(Math.round(mtmpBMIList.get(1)
                                        .getBMIHeight())));
                                mBMIWeightKg.setText(Integer.toString(Math.round(mtmpBMIList.get(1)
                                        .getBMIWeight())));

                            } else {
                                mBMIHeightFeet.setText(
                                        Integer.toString(changeMeterToFeet(mtmpBMIList.get(1)
                                                .getBMIHeight())));
                                mBMIHeightInch.setText(
                                        Integer.toString(changeMeterToInch(mtmpBMIList.get(1)
                                                .getBMIHeight())));
                                mBMIWeightLbs.setText(Integer.toString(changeMeterToLbs(mtmpBMIList
                                        .get(1)
                                        .getBMIWeight())));
                            }
                            mBMRValue.setText(Integer
                                    .toString(Util.getBMR(mBooleanGender,
                                            (mtmpBMIList.get(1).getBMIWeight()),
                                            (mtmpBMIList.get(1).getBMIHeight()), mProfileAge)));
                        } else if (point == 3) {
                            graph.setFocus(2);
                            setFocus(2);

                            if (mProfileUnit == 1) {

                                mBMIHeightCm.setText(Integer.toString(Math.round(mtmpBMIList.get(2)
                                        .getBMIHeight())));
                                mBMIWeightKg.setText(Integer.toString(Math.round(mtmpBMIList.get(2)
                                        .getBMIWeight())));

                            } else {
                                mBMIHeightFeet.setText(
                                        Integer.toString(changeMeterToFeet(mtmpBMIList.get(2)
                                                .getBMIHeight())));
                                mBMIHeightInch.setText(
                                        Integer.toString(changeMeterToInch(mtmpBMIList.get(2)
                                                .getBMIHeight())));
                                mBMIWeightLbs.setText(Integer.toString(changeMeterToLbs(mtmpBMIList
                                        .get(2)
                                        .getBMIWeight())));
                            }
                            mBMRValue.setText(Integer
                                    .toString(Util.getBMR(mBooleanGender,
                                            (mtmpBMIList.get(2).getBMIWeight()),
                                            (mtmpBMIList.get(2).getBMIHeight()), mProfileAge)));
                        }

                    } else {

                        // Left-end three-entry window: slot 1 is hidden, slots 2 and 3 carry
                        // indices 0 and 1, and index 2 is the unlabeled neighbour. Only slots 2
                        // and 3 can be tapped, so only points 2 and 3 are handled; with point 0 no
                        // focus is set and the panel comes from the block above.
                        mBMIPoint1.setVisibility(textviewGone);
                        mBMIPoint2.setX(graph.bmiToSecondTextX(array.get(0), mBMIPointX));
                        mBMIPoint2.setY(graph.bmiToTextY(array.get(0), mBMIPointY));
                        mBMIPoint2.setText(Float.toString(array.get(0)));
                        mBMIPoint2.setVisibility(textviewVisible);
                        mBMIPoint3.setX(graph.bmiToLastTextX(array.get(1), mBMIPointX));
                        mBMIPoint3.setY(graph.bmiToTextY(array.get(1), mBMIPointY));
                        mBMIPoint3.setText(Float.toString(array.get(1)));
                        mBMIPoint3.setVisibility(textviewVisible);

                        mBMIPointDate1MonthDay.setVisibility(textviewInvisible);
                        mBMIPointDate1Year.setVisibility(textviewInvisible);

                        mBMIPointDate2MonthDay.setVisibility(textviewVisible);
                        mBMIPointDate2Year.setVisibility(textviewVisible);

                        mBMIPointDate3MonthDay.setVisibility(textviewVisible);
                        mBMIPointDate3Year.setVisibility(textviewVisible);

                        data_month = mtmpBMIList.get(0).getBMIDate().substring(4, 6)
                                .replaceFirst("0", "");
                        data_day2 = mtmpBMIList.get(0).getBMIDate().substring(6, 7)
                                .replaceFirst("0", "");
                        data_day3 = mtmpBMIList.get(0).getBMIDate().substring(7, 8);

                        mBMIPointDate2MonthDay.setText(data_month + "." + data_day2 + data_day3);
                        mBMIPointDate2Year.setText(mtmpBMIList.get(0).getBMIDate().substring(0, 4));

                        data_month = mtmpBMIList.get(1).getBMIDate().substring(4, 6)
                                .replaceFirst("0", "");
                        data_day2 = mtmpBMIList.get(1).getBMIDate().substring(6, 7)
                                .replaceFirst("0", "");
                        data_day3 = mtmpBMIList.get(1).getBMIDate().substring(7, 8);

                        mBMIPointDate3MonthDay.setText(data_month + "." + data_day2 + data_day3);
                        mBMIPointDate3Year.setText(mtmpBMIList.get(1).getBMIDate().substring(0, 4));

                        // setFocus, with only the right arrow visible and size 3, maps index 0 to
                        // slot 2 and index 1 to slot 3, matching the labels.
                        if (point == 2) {
                            graph.setFocus(0);
                            setFocus(0);

                            if (mProfileUnit == 1) {
                                mBMIHeightCm.setText(Integer.toString(Math.round(mtmpBMIList.get(0)
                                        .getBMIHeight())));
                                mBMIWeightKg.setText(Integer.toString(Math.round(mtmpBMIList.get(0)
                                        .getBMIWeight())));

                            } else {
                                mBMIHeightFeet.setText(
                                        Integer.toString(changeMeterToFeet(mtmpBMIList.get(0)
                                                .getBMIHeight())));
                                mBMIHeightInch.setText(
                                        Integer.toString(changeMeterToInch(mtmpBMIList.get(0)
                                                .getBMIHeight())));
                                mBMIWeightLbs.setText(Integer.toString(changeMeterToLbs(mtmpBMIList
                                        .get(0)
                                        .getBMIWeight())));
                            }
                            mBMRValue.setText(Integer
                                    .toString(Util.getBMR(mBooleanGender,
                                            (mtmpBMIList.get(0).getBMIWeight()),
                                            (mtmpBMIList.get(0).getBMIHeight()), mProfileAge)));
                        } else if (point == 3) {
                            graph.setFocus(1);
                            setFocus(1);
                            if (mProfileUnit == 1) {
                                mBMIHeightCm.setText(Integer.toString(Math.round(mtmpBMIList.get(1)
                                        .getBMIHeight())));
                                mBMIWeightKg.setText(Integer.toString(Math.round(mtmpBMIList.get(1)
                                        .getBMIWeight())));

                            } else {
                                mBMIHeightFeet.setText(
                                        Integer.toString(changeMeterToFeet(mtmpBMIList.get(1)
                                                .getBMIHeight())));
                                mBMIHeightInch.setText(
                                        Integer.toString(changeMeterToInch(mtmpBMIList.get(1)
                                                .getBMIHeight())));
                                mBMIWeightLbs.setText(Integer.toString(changeMeterToLbs(mtmpBMIList
                                        .get(1)
                                        .getBMIWeight())));
                            }
                            mBMRValue.setText(Integer
                                    .toString(Util.getBMR(mBooleanGender,
                                            (mtmpBMIList.get(1).getBMIWeight()),
                                            (mtmpBMIList.get(1).getBMIHeight()), mProfileAge)));
                        }
                    }
                    break;

                case 4:

                    // Tail window of four: slots 1 to 3 carry indices 1 to 3. The left arrow is
                    // visible, so setFocus takes its last branch and highlights slot n directly;
                    // since index n sits in slot n, both focus calls get the same number.
                    if (!bLeftEnd) {
                        mBMIPoint1.setX(graph.bmiToFirstTextX(array.get(1), mBMIPointX));
                        mBMIPoint1.setY(graph.bmiToTextY(array.get(1), mBMIPointY));
                        mBMIPoint1.setText(Float.toString(array.get(1)));
                        mBMIPoint1.setVisibility(textviewVisible);
                        mBMIPoint2.setX(graph.bmiToSecondTextX(array.get(2), mBMIPointX));
                        mBMIPoint2.setY(graph.bmiToTextY(array.get(2), mBMIPointY));
                        mBMIPoint2.setText(Float.toString(array.get(2)));
                        mBMIPoint2.setVisibility(textviewVisible);
                        mBMIPoint3.setX(graph.bmiToLastTextX(array.get(3), mBMIPointX));
                        mBMIPoint3.setY(graph.bmiToTextY(array.get(3), mBMIPointY));
                        mBMIPoint3.setText(Float.toString(array.get(3)));
                        mBMIPoint3.setVisibility(textviewVisible);

                        mBMIPointDate1MonthDay.setVisibility(textviewVisible);
                        mBMIPointDate1Year.setVisibility(textviewVisible);

                        mBMIPointDate2MonthDay.setVisibility(textviewVisible);
                        mBMIPointDate2Year.setVisibility(textviewVisible);

                        mBMIPointDate3MonthDay.setVisibility(textviewVisible);
                        mBMIPointDate3Year.setVisibility(textviewVisible);

                        data_month = mtmpBMIList.get(1).getBMIDate().substring(4, 6)
                                .replaceFirst("0", "");
                        data_day2 = mtmpBMIList.get(1).getBMIDate().substring(6, 7)
                                .replaceFirst("0", "");
                        data_day3 = mtmpBMIList.get(1).getBMIDate().substring(7, 8);

                        mBMIPointDate1MonthDay.setText(data_month + "." + data_day2 + data_day3);
                        mBMIPointDate1Year.setText(mtmpBMIList.get(1).getBMIDate().substring(0, 4));

                        data_month = mtmpBMIList.get(2).getBMIDate().substring(4, 6)
                                .replaceFirst("0", "");
                        data_day2 = mtmpBMIList.get(2).getBMIDate().substring(6, 7)
                                .replaceFirst("0", "");
                        data_day3 = mtmpBMIList.get(2).getBMIDate().substring(7, 8);

                        mBMIPointDate2MonthDay.setText(data_month + "." + data_day2 + data_day3);
                        mBMIPointDate2Year.setText(mtmpBMIList.get(2).getBMIDate().substring(0, 4));

                        data_month = mtmpBMIList.get(3).getBMIDate().substring(4, 6)
                                .replaceFirst("0", "");
                        data_day2 = mtmpBMIList.get(3).getBMIDate().substring(6, 7)
                                .replaceFirst("0", "");
                        data_day3 = mtmpBMIList.get(3).getBMIDate().substring(7, 8);

                        mBMIPointDate3MonthDay.setText(data_month + "." + data_day2 + data_day3);
                        mBMIPointDate3Year.setText(mtmpBMIList.get(3).getBMIDate().substring(0, 4));

                        // Point 0, and the 3 passed by the arrows or the dialog, focus index 3,
                        // the last entry of the tail window.
                        if (point == 0) {
                            graph.setFocus(3);
                            setFocus(3);

                            if (mProfileUnit == 1) {

                                mBMIHeightCm.setText(Integer.toString(Math.round(mtmpBMIList.get(3)
                                        .getBMIHeight())));
                                mBMIWeightKg.setText(Integer.toString(Math.round(mtmpBMIList.get(3)
                                        .getBMIWeight())));

                            } else {
                                mBMIHeightFeet.setText(
                                        Integer.toString(changeMeterToFeet(mtmpBMIList.get(3)
                                                .getBMIHeight())));
                                mBMIHeightInch.setText(
                                        Integer.toString(changeMeterToInch(mtmpBMIList.get(3)
                                                .getBMIHeight())));
                                mBMIWeightLbs.setText(Integer.toString(changeMeterToLbs(mtmpBMIList
                                        .get(3)
                                        .getBMIWeight())));
                            }
                            mBMRValue.setText(Integer
                                    .toString(Util.getBMR(mBooleanGender,
                                            (mtmpBMIList.get(3).getBMIWeight()),
                                            (mtmpBMIList.get(3).getBMIHeight()), mProfileAge)));
                        } else if (point == 1) {
                            graph.setFocus(1);
                            setFocus(1);

                            if (mProfileUnit == 1) {
                                mBMIHeightCm.setText(Integer.toString(Math.round(mtmpBMIList.get(1)
                                        .getBMIHeight())));
                                mBMIWeightKg.setText(Integer.toString(Math.round(mtmpBMIList.get(1)
                                        .getBMIWeight())));

                            } else {
                                mBMIHeightFeet.setText(
                                        Integer.toString(changeMeterToFeet(mtmpBMIList.get(1)
                                                .getBMIHeight())));
                                mBMIHeightInch.setText(
                                        Integer.toString(changeMeterToInch(mtmpBMIList.get(1)
                                                .getBMIHeight())));
                                mBMIWeightLbs.setText(Integer.toString(changeMeterToLbs(mtmpBMIList
                                        .get(1)
                                        .getBMIWeight())));
                            }
                            mBMRValue.setText(Integer
                                    .toString(Util.getBMR(mBooleanGender,
                                            (mtmpBMIList.get(1).getBMIWeight()),
                                            (mtmpBMIList.get(1).getBMIHeight()), mProfileAge)));
                        } else if (point == 2) {
                            graph.setFocus(2);
                            setFocus(2);

                            if (mProfileUnit == 1) {
                                mBMIHeightCm.setText(Integer.toString(Math.round(mtmpBMIList.get(2)
                                        .getBMIHeight())));
                                mBMIWeightKg.setText(Integer.toString(Math.round(mtmpBMIList.get(2)
                                        .getBMIWeight())));

                            } else {
                                mBMIHeightFeet.setText(
                                        Integer.toString(changeMeterToFeet(mtmpBMIList.get(2)
                                                .getBMIHeight())));
                                mBMIHeightInch.setText(
                                        Integer.toString(changeMeterToInch(mtmpBMIList.get(2)
                                                .getBMIHeight())));
                                mBMIWeightLbs.setText(Integer.toString(changeMeterToLbs(mtmpBMIList
                                        .get(2)
                                        .getBMIWeight())));
                            }
                            mBMRValue.setText(Integer
                                    .toString(Util.getBMR(mBooleanGender,
                                            (mtmpBMIList.get(2).getBMIWeight()),
                                            (mtmpBMIList.get(2).getBMIHeight()), mProfileAge)));
                        } else if (point == 3) {
                            graph.setFocus(3);
                            setFocus(3);

                            if (mProfileUnit == 1) {
                                mBMIHeightCm.setText(Integer.toString(Math.round(mtmpBMIList.get(3)
                                        .getBMIHeight())));
                                mBMIWeightKg.setText(Integer.toString(Math.round(mtmpBMIList.get(3)
                                        .getBMIWeight())));

                            } else {
                                mBMIHeightFeet.setText(
                                        Integer.toString(changeMeterToFeet(mtmpBMIList.get(3)
                                                .getBMIHeight())));
                                mBMIHeightInch.setText(
                                        Integer.toString(changeMeterToInch(mtmpBMIList.get(3)
                                                .getBMIHeight())));
                                mBMIWeightLbs.setText(Integer.toString(changeMeterToLbs(mtmpBMIList
                                        .get(3)
                                        .getBMIWeight())));
                            }
                            mBMRValue.setText(Integer
                                    .toString(Util.getBMR(mBooleanGender,
                                            (mtmpBMIList.get(3).getBMIWeight()),
                                            (mtmpBMIList.get(3).getBMIHeight()), mProfileAge)));
                        }

                    } else {
                        // Left-end four-entry window: slots 1 to 3 carry indices 0 to 2, and index
                        // 3 is the unlabeled neighbour. Only the right arrow shows, so setFocus
                        // maps indices 0, 1 and 2 to slots 1, 2 and 3.
                        mBMIPoint1.setX(graph.bmiToFirstTextX(array.get(0), mBMIPointX));
                        mBMIPoint1.setY(graph.bmiToTextY(array.get(0), mBMIPointY));
                        mBMIPoint1.setText(Float.toString(array.get(0)));
                        mBMIPoint1.setVisibility(textviewVisible);
                        mBMIPoint2.setX(graph.bmiToSecondTextX(array.get(1), mBMIPointX));
                        mBMIPoint2.setY(graph.bmiToTextY(array.get(1), mBMIPointY));
                        mBMIPoint2.setText(Float.toString(array.get(1)));
                        mBMIPoint2.setVisibility(textviewVisible);
                        mBMIPoint3.setX(graph.bmiToLastTextX(array.get(2), mBMIPointX));
                        mBMIPoint3.setY(graph.bmiToTextY(array.get(2), mBMIPointY));
                        mBMIPoint3.setText(Float.toString(array.get(2)));
                        mBMIPoint3.setVisibility(textviewVisible);

                        mBMIPointDate1MonthDay.setVisibility(textviewVisible);
                        mBMIPointDate1Year.setVisibility(textviewVisible);

                        mBMIPointDate2MonthDay.setVisibility(textviewVisible);
                        mBMIPointDate2Year.setVisibility(textviewVisible);

                        mBMIPointDate3MonthDay.setVisibility(textviewVisible);
                        mBMIPointDate3Year.setVisibility(textviewVisible);

                        // Same month.day text as in the other cases, built here with a
                        // StringBuilder.
                        String data_month1 = new StringBuilder()
                                .append(mtmpBMIList.get(0).getBMIDate().substring(4, 6)
                                        .replaceFirst("0", ""))
                                .append(".")
                                .append(mtmpBMIList.get(0).getBMIDate().substring(6, 7)
                                        .replaceFirst("0", ""))
                                .append(mtmpBMIList.get(0).getBMIDate().substring(7, 8))
                                .toString();

                        mBMIPointDate1MonthDay.setText(data_month1);
                        mBMIPointDate1MonthDay.setText(data_month1);
                        mBMIPointDate1Year.setText(mtmpBMIList.get(0).getBMIDate().substring(0, 4));

                        data_month = mtmpBMIList.get(1).getBMIDate().substring(4, 6)
                                .replaceFirst("0", "");
                        data_day2 = mtmpBMIList.get(1).getBMIDate().substring(6, 7)
                                .replaceFirst("0", "");
                        data_day3 = mtmpBMIList.get(1).getBMIDate().substring(7, 8);

                        mBMIPointDate2MonthDay.setText(data_month + "." + data_day2 + data_day3);
                        mBMIPointDate2Year.setText(mtmpBMIList.get(1).getBMIDate().substring(0, 4));

                        data_month = mtmpBMIList.get(2).getBMIDate().substring(4, 6)
                                .replaceFirst("0", "");
                        data_day2 = mtmpBMIList.get(2).getBMIDate().substring(6, 7)
                                .replaceFirst("0", "");
                        data_day3 = mtmpBMIList.get(2).getBMIDate().substring(7, 8);

                        mBMIPointDate3MonthDay.setText(data_month + "." + data_day2 + data_day3);
                        mBMIPointDate3Year.setText(mtmpBMIList.get(2).getBMIDate().substring(0, 4));

                        // Point 0 and slot 3 focus index 2, the last labeled entry; any other slot
                        // n focuses index n - 1.
                        if (point == 0) {
                            graph.setFocus(2);
                            setFocus(2);

                            if (mProfileUnit == 1) {
                                mBMIHeightCm.setText(Integer.toString(Math.round(mtmpBMIList.get(2)
                                        .getBMIHeight())));
                                mBMIWeightKg.setText(Integer.toString(Math.round(mtmpBMIList.get(2)
                                        .getBMIWeight())));

                            } else {
                                mBMIHeightFeet.setText(
                                        Integer.toString(changeMeterToFeet(mtmpBMIList.get(2)
                                                .getBMIHeight())));
                                mBMIHeightInch.setText(
                                        Integer.toString(changeMeterToInch(mtmpBMIList.get(2)
                                                .getBMIHeight())));
                                mBMIWeightLbs.setText(Integer.toString(changeMeterToLbs(mtmpBMIList
                                        .get(2)
                                        .getBMIWeight())));
                            }
                            mBMRValue.setText(Integer
                                    .toString(Util.getBMR(mBooleanGender,
                                            (mtmpBMIList.get(2).getBMIWeight()),
                                            (mtmpBMIList.get(2).getBMIHeight()), mProfileAge)));
                        } else if (point == 1) {
                            graph.setFocus(0);
                            setFocus(0);

                            if (mProfileUnit == 1) {
                                mBMIHeightCm.setText(Integer.toString(Math.round(mtmpBMIList.get(0)
                                        .getBMIHeight())));
                                mBMIWeightKg.setText(Integer.toString(Math.round(mtmpBMIList.get(0)
                                        .getBMIWeight())));

                            } else {
                                mBMIHeightFeet.setText(
                                        Integer.toString(changeMeterToFeet(mtmpBMIList.get(0)
                                                .getBMIHeight())));
                                mBMIHeightInch.setText(
                                        Integer.toString(changeMeterToInch(mtmpBMIList.get(0)
                                                .getBMIHeight())));
                                mBMIWeightLbs.setText(Integer.toString(changeMeterToLbs(mtmpBMIList
                                        .get(0)
                                        .getBMIWeight())));
                            }
                            mBMRValue.setText(Integer
                                    .toString(Util.getBMR(mBooleanGender,
                                            (mtmpBMIList.get(0).getBMIWeight()),
                                            (mtmpBMIList.get(0).getBMIHeight()), mProfileAge)));
                        } else if (point == 2) {
                            graph.setFocus(1);
                            setFocus(1);
                            if (mProfileUnit == 1) {
                                mBMIHeightCm.setText(Integer.toString(Math.round(mtmpBMIList.get(1)
                                        .getBMIHeight())));
                                mBMIWeightKg.setText(Integer.toString(Math.round(mtmpBMIList.get(1)
                                        .getBMIWeight())));

                            } else {
                                mBMIHeightFeet.setText(
                                        Integer.toString(changeMeterToFeet(mtmpBMIList.get(1)
                                                .getBMIHeight())));
                                mBMIHeightInch.setText(
                                        Integer.toString(changeMeterToInch(mtmpBMIList.get(1)
                                                .getBMIHeight())));
                                mBMIWeightLbs.setText(Integer.toString(changeMeterToLbs(mtmpBMIList
                                        .get(1)
                                        .getBMIWeight())));
                            }
                            mBMRValue.setText(Integer
                                    .toString(Util.getBMR(mBooleanGender,
                                            (mtmpBMIList.get(1).getBMIWeight()),
                                            (mtmpBMIList.get(1).getBMIHeight()), mProfileAge)));
                        } else if (point == 3) {
                            graph.setFocus(2);
                            setFocus(2);
                            if (mProfileUnit == 1) {
                                mBMIHeightCm.setText(Integer.toString(Math.round(mtmpBMIList.get(2)
                                        .getBMIHeight())));
                                mBMIWeightKg.setText(Integer.toString(Math.round(mtmpBMIList.get(2)
                                        .getBMIWeight())));

                            } else {
                                mBMIHeightFeet.setText(
                                        Integer.toString(changeMeterToFeet(mtmpBMIList.get(2)
                                                .getBMIHeight())));
                                mBMIHeightInch.setText(
                                        Integer.toString(changeMeterToInch(mtmpBMIList.get(2)
                                                .getBMIHeight())));
                                mBMIWeightLbs.setText(Integer.toString(changeMeterToLbs(mtmpBMIList
                                        .get(2)
                                        .getBMIWeight())));
                            }
                            mBMRValue.setText(Integer
                                    .toString(Util.getBMR(mBooleanGender,
                                            (mtmpBMIList.get(2).getBMIWeight()),
                                            (mtmpBMIList.get(2).getBMIHeight()), mProfileAge)));
                        }
                    }
                    break;

                case 5:
                    // Five-entry windows only come from arrow moves. Slots 1 to 3 carry indices 1
                    // to 3, and indices 0 and 4 are drawn but unlabeled.
                    mBMIPoint1.setX(graph.bmiToFirstTextX(array.get(1), mBMIPointX));
                    mBMIPoint1.setY(graph.bmiToTextY(array.get(1), mBMIPointY));
                    mBMIPoint1.setText(Float.toString(array.get(1)));
                    mBMIPoint1.setVisibility(textviewVisible);
                    mBMIPoint2.setX(graph.bmiToSecondTextX(array.get(2), mBMIPointX));
                    mBMIPoint2.setY(graph.bmiToTextY(array.get(2), mBMIPointY));
                    mBMIPoint2.setText(Float.toString(array.get(2)));
                    mBMIPoint2.setVisibility(textviewVisible);
                    mBMIPoint3.setX(graph.bmiToLastTextX(array.get(3), mBMIPointX));
                    mBMIPoint3.setY(graph.bmiToTextY(array.get(3), mBMIPointY));
                    mBMIPoint3.setText(Float.toString(array.get(3)));
                    mBMIPoint3.setVisibility(textviewVisible);

                    mBMIPointDate1MonthDay.setVisibility(textviewVisible);
                    mBMIPointDate1Year.setVisibility(textviewVisible);

                    mBMIPointDate2MonthDay.setVisibility(textviewVisible);
                    mBMIPointDate2Year.setVisibility(textviewVisible);

                    mBMIPointDate3MonthDay.setVisibility(textviewVisible);
                    mBMIPointDate3Year.setVisibility(textviewVisible);

                    data_month = mtmpBMIList.get(1).getBMIDate().substring(4, 6)
                            .replaceFirst("0", "");
                    data_day2 = mtmpBMIList.get(1).getBMIDate().substring(6, 7).replaceFirst("0",
                            "");
                    data_day3 = mtmpBMIList.get(1).getBMIDate().substring(7, 8);

                    mBMIPointDate1MonthDay.setText(data_month + "." + data_day2 + data_day3);
                    mBMIPointDate1Year.setText(mtmpBMIList.get(1).getBMIDate().substring(0, 4));

                    data_month = mtmpBMIList.get(2).getBMIDate().substring(4, 6)
                            .replaceFirst("0", "");
                    data_day2 = mtmpBMIList.get(2).getBMIDate().substring(6, 7).replaceFirst("0",
                            "");
                    data_day3 = mtmpBMIList.get(2).getBMIDate().substring(7, 8);

                    mBMIPointDate2MonthDay.setText(data_month + "." + data_day2 + data_day3);
                    mBMIPointDate2Year.setText(mtmpBMIList.get(2).getBMIDate().substring(0, 4));

                    data_month = mtmpBMIList.get(3).getBMIDate().substring(4, 6)
                            .replaceFirst("0", "");
                    data_day2 = mtmpBMIList.get(3).getBMIDate().substring(6, 7).replaceFirst("0",
                            "");
                    data_day3 = mtmpBMIList.get(3).getBMIDate().substring(7, 8);

                    mBMIPointDate3MonthDay.setText(data_month + "." + data_day2 + data_day3);
                    mBMIPointDate3Year.setText(mtmpBMIList.get(3).getBMIDate().substring(0, 4));

                    // With both arrows visible, setFocus highlights slot n for argument n, and
                    // index n sits in slot n, so points 0 and 3 both land on slot 3.
                    if (point == 0) {
                        graph.setFocus(3);
                        setFocus(3);

                        if (mProfileUnit == 1) {

                            mBMIHeightCm.setText(Integer.toString(Math.round(mtmpBMIList.get(3)
                                    .getBMIHeight())));
                            mBMIWeightKg.setText(Integer.toString(Math.round(mtmpBMIList.get(3)
                                    .getBMIWeight())));

                        } else {
                            mBMIHeightFeet.setText(
                                    Integer.toString(changeMeterToFeet(mtmpBMIList.get(3)
                                            .getBMIHeight())));
                            mBMIHeightInch.setText(
                                    Integer.toString(changeMeterToInch(mtmpBMIList.get(3)
                                            .getBMIHeight())));
                            mBMIWeightLbs.setText(Integer.toString(changeMeterToLbs(mtmpBMIList
                                    .get(3)
                                    .getBMIWeight())));
                        }
                        mBMRValue.setText(Integer
                                .toString(Util.getBMR(mBooleanGender,
                                        (mtmpBMIList.get(3).getBMIWeight()),
                                        (mtmpBMIList.get(3).getBMIHeight()), mProfileAge)));
                    } else if (point == 1) {
                        graph.setFocus(1);
                        setFocus(1);

                        if (mProfileUnit == 1) {
                            mBMIHeightCm.setText(Integer.toString(Math.round(mtmpBMIList.get(1)
                                    .getBMIHeight())));
                            mBMIWeightKg.setText(Integer.toString(Math.round(mtmpBMIList.get(1)
                                    .getBMIWeight())));

                        } else {
                            mBMIHeightFeet.setText(
                                    Integer.toString(changeMeterToFeet(mtmpBMIList.get(1)
                                            .getBMIHeight())));
                            mBMIHeightInch.setText(
                                    Integer.toString(changeMeterToInch(mtmpBMIList.get(1)
                                            .getBMIHeight())));
                            mBMIWeightLbs.setText(Integer.toString(changeMeterToLbs(mtmpBMIList
                                    .get(1)
                                    .getBMIWeight())));
                        }
                        mBMRValue.setText(Integer
                                .toString(Util.getBMR(mBooleanGender,
                                        (mtmpBMIList.get(1).getBMIWeight()),
                                        (mtmpBMIList.get(1).getBMIHeight()), mProfileAge)));
                    } else if (point == 2) {
                        graph.setFocus(2);
                        setFocus(2);

                        if (mProfileUnit == 1) {
                            mBMIHeightCm.setText(Integer.toString(Math.round(mtmpBMIList.get(2)
                                    .getBMIHeight())));
                            mBMIWeightKg.setText(Integer.toString(Math.round(mtmpBMIList.get(2)
                                    .getBMIWeight())));

                        } else {
                            mBMIHeightFeet.setText(
                                    Integer.toString(changeMeterToFeet(mtmpBMIList.get(2)
                                            .getBMIHeight())));
                            mBMIHeightInch.setText(
                                    Integer.toString(changeMeterToInch(mtmpBMIList.get(2)
                                            .getBMIHeight())));
                            mBMIWeightLbs.setText(Integer.toString(changeMeterToLbs(mtmpBMIList
                                    .get(2)
                                    .getBMIWeight())));
                        }
                        mBMRValue.setText(Integer
                                .toString(Util.getBMR(mBooleanGender,
                                        (mtmpBMIList.get(2).getBMIWeight()),
                                        (mtmpBMIList.get(2).getBMIHeight()), mProfileAge)));
                    } else if (point == 3) {
                        graph.setFocus(3);
                        setFocus(3);

                        if (mProfileUnit == 1) {
                            mBMIHeightCm.setText(Integer.toString(Math.round(mtmpBMIList.get(3)
                                    .getBMIHeight())));
                            mBMIWeightKg.setText(Integer.toString(Math.round(mtmpBMIList.get(3)
                                    .getBMIWeight())));

                        } else {
                            mBMIHeightFeet.setText(
                                    Integer.toString(changeMeterToFeet(mtmpBMIList.get(3)
                                            .getBMIHeight())));
                            mBMIHeightInch.setText(
                                    Integer.toString(changeMeterToInch(mtmpBMIList.get(3)
                                            .getBMIHeight())));
                            mBMIWeightLbs.setText(Integer.toString(changeMeterToLbs(mtmpBMIList
                                    .get(3)
                                    .getBMIWeight())));
                        }
                        mBMRValue.setText(Integer
                                .toString(Util.getBMR(mBooleanGender,
                                        (mtmpBMIList.get(3).getBMIWeight()),
                                        (mtmpBMIList.get(3).getBMIHeight()), mProfileAge)));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Whole feet for a centimetre height: the decimal feet from Util.convertMeterWithPound are
     * truncated, so a 5.9 ft result shows as 5.
     */
    private int changeMeterToFeet(float meter) {
        float t = (float) Util.convertMeterWithPound(Util.WMType.LENGTH_CM,
                Util.WMType.LENGTH_FEET,
                meter, 6);
        return (int) t;
    }

    /**
     * Leftover inches for a centimetre height: the fractional feet left after truncation are
     * converted to inches and rounded to the nearest whole number. The local
     * mUserPoundHeightFeetInt shadows the field, so the field is not changed.
     */
    private int changeMeterToInch(float meter) {
        float t = (float) Util.convertMeterWithPound(Util.WMType.LENGTH_CM,
                Util.WMType.LENGTH_FEET,
                meter, 6);
        int mUserPoundHeightFeetInt = (int) t;
        return (int) (Math.round(Util.convertMeterWithPound(Util.WMType.LENGTH_FEET,
                Util.WMType.LENGTH_INCH, t - mUserPoundHeightFeetInt, 6)));
    }

    /**
     * Whole pounds for a kilogram weight passed in the parameter named meter, rounded to the
     * nearest integer.
     */
    private int changeMeterToLbs(float meter) {
        return (int) Math.round(Util.convertMeterWithPound(Util.WMType.WEIGHT_KGRAM,
                Util.WMType.WEIGHT_LB,
                meter, 6));
    }

    /**
     * Resets all six date labels to color_404040, then paints one slot's pair in color_f02e65.
     * Point means two things: while the left arrow is hidden it is a window index and the slot
     * depends on mArraySize, because labels are right-aligned at the left end; otherwise it is the
     * slot number 1 to 3 itself. It must therefore run after refreshUI has set arrow visibility
     * and mArraySize.
     */
    @SuppressLint("NewApi")
    private void setFocus(int Point) {
        mBMIPointDate2Year.setTextColor(mContext.getResources().getColor(R.color.color_404040));
        mBMIPointDate2MonthDay.setTextColor(mContext.getResources().getColor(R.color.color_404040));

        mBMIPointDate1Year.setTextColor(mContext.getResources().getColor(R.color.color_404040));
        mBMIPointDate1MonthDay.setTextColor(mContext.getResources().getColor(R.color.color_404040));
        mBMIPointDate3Year.setTextColor(mContext.getResources().getColor(R.color.color_404040));
        mBMIPointDate3MonthDay.setTextColor(mContext.getResources().getColor(R.color.color_404040));

        // Both arrows are hidden only at the tail with fewer than four entries, where labels fill
        // slots from 1, so index k is slot k + 1.
        if ((mBmiArrowL.getVisibility() == View.INVISIBLE)
                && (mBmiArrowR.getVisibility() == View.INVISIBLE)) {
            if (mArraySize == 1) {
                // last
                mBMIPointDate1Year.setTextColor(
                        mContext.getResources().getColor(R.color.color_f02e65));
                mBMIPointDate1MonthDay.setTextColor(
                        mContext.getResources().getColor(R.color.color_f02e65));
            } else if (mArraySize == 2) {
                if (Point == 0) {
                    mBMIPointDate1Year.setTextColor(
                            mContext.getResources().getColor(R.color.color_f02e65));
                    mBMIPointDate1MonthDay.setTextColor(
                            mContext.getResources().getColor(R.color.color_f02e65));
                } else {
                    // last
                    mBMIPointDate2Year.setTextColor(
                            mContext.getResources().getColor(R.color.color_f02e65));
                    mBMIPointDate2MonthDay.setTextColor(
                            mContext.getResources().getColor(R.color.color_f02e65));
                }
            } else if (mArraySize == 3) {
                if (Point == 0) {
                    mBMIPointDate1Year.setTextColor(
                            mContext.getResources().getColor(R.color.color_f02e65));
                    mBMIPointDate1MonthDay.setTextColor(
                            mContext.getResources().getColor(R.color.color_f02e65));
                } else if (Point == 1) {

                    mBMIPointDate2Year.setTextColor(
                            mContext.getResources().getColor(R.color.color_f02e65));
                    mBMIPointDate2MonthDay.setTextColor(
                            mContext.getResources().getColor(R.color.color_f02e65));
                } else {
                    // last
                    mBMIPointDate3Year.setTextColor(
                            mContext.getResources().getColor(R.color.color_f02e65));
                    mBMIPointDate3MonthDay.setTextColor(
                            mContext.getResources().getColor(R.color.color_f02e65));
                }
            }
        } else if ((mBmiArrowL.getVisibility() == View.INVISIBLE)
                && (mBmiArrowR.getVisibility() == View.VISIBLE)) {
            if (mArraySize == 2) {
                if (Point == 0) {
                    mBMIPointDate3Year.setTextColor(
                            mContext.getResources().getColor(R.color.color_f02e65));
                    mBMIPointDate3MonthDay.setTextColor(
                            mContext.getResources().getColor(R.color.color_f02e65));
                }
            } else if (mArraySize == 3) {
                if (Point == 0) {
                    mBMIPointDate2Year.setTextColor(
                            mContext.getResources().getColor(R.color.color_f02e65));
                    mBMIPointDate2MonthDay.setTextColor(
                            mContext.getResources().getColor(R.color.color_f02e65));
                } else {
                    mBMIPointDate3Year.setTextColor(
                            mContext.getResources().getColor(R.color.color_f02e65));
                    mBMIPointDate3MonthDay.setTextColor(
                            mContext.getResources().getColor(R.color.color_f02e65));
                }
            } else if (mArraySize == 4) {

                if (Point == 0) {
                    mBMIPointDate1Year.setTextColor(
                            mContext.getResources().getColor(R.color.color_f02e65));
                    mBMIPointDate1MonthDay.setTextColor(
                            mContext.getResources().getColor(R.color.color_f02e65));
                } else if (Point == 1) {
                    mBMIPointDate2Year.setTextColor(
                            mContext.getResources().getColor(R.color.color_f02e65));
                    mBMIPointDate2MonthDay.setTextColor(
                            mContext.getResources().getColor(R.color.color_f02e65));
                } else {
                    mBMIPointDate3Year.setTextColor(
                            mContext.getResources().getColor(R.color.color_f02e65));
                    mBMIPointDate3MonthDay.setTextColor(
                            mContext.getResources().getColor(R.color.color_f02e65));
                }
            }
        } else {
            // Every other arrow combination uses Point directly as the slot number; 0 and any
            // other value highlight nothing.
            switch (Point) {
                case 1:
                    mBMIPointDate1Year
                            .setTextColor(
                                    mContext.getResources().getColor(R.color.color_f02e65));
                    mBMIPointDate1MonthDay
                            .setTextColor(
                                    mContext.getResources().getColor(R.color.color_f02e65));
                    break;
                case 2:
                    mBMIPointDate2Year
                            .setTextColor(
                                    mContext.getResources().getColor(R.color.color_f02e65));
                    mBMIPointDate2MonthDay
                            .setTextColor(
                                    mContext.getResources().getColor(R.color.color_f02e65));

                    break;
                case 3:
                    // last
                    mBMIPointDate3Year
                            .setTextColor(
                                    mContext.getResources().getColor(R.color.color_f02e65));
                    mBMIPointDate3MonthDay
                            .setTextColor(
                                    mContext.getResources().getColor(R.color.color_f02e65));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles the add dialog's OK result. Only onDismissOk does anything; plain dismiss and cancel
     * leave the screen as it was.
     */
    private final DialogBase.OnDialogBaseDismissListener mResultOnDisMissListener =
            new DialogBase.OnDialogBaseDismissListener() {
                @Override
                public void onDismissOk(Dialog dialog, Object object) {
                    // Set first so the refreshUI below returns to the last entries and resets the
                    // arrow state when the history has five or more entries.
                    bBMIinit = true;

                    // The history is read again here only to choose the point argument for
                    // refreshUI.
                    ArrayList<UserBMIInfoData> BMIList = null;
                    BMIList = com.lge.fitness.util.Util.getBMIList(mContext);
                    int x = BMIList.size();
                    // Named state but passed as refreshUI's point: 1 for a one-entry history, 2
                    // for two entries and 3 otherwise. On a fresh tail window this focuses the
                    // entry with the highest index and fills the panel from it.
                    int state = 3;
                    if (x == 1)
                        state = 1;
                    else if (x == 2)
                        state = 2;

                    // The dialog result is an Object[] whose first three items are Integers for
                    // feet, inches and pounds; any other type makes the casts throw. The unboxed
                    // ints widen into the float fields.
                    Object[] data = (Object[]) object;
                    mUserPoundHeightFeetInt = (Integer) data[0];
                    mUserPoundHeightInchFloat = (Integer) data[1];
                    mUserPoundWeightFloat = (Integer) data[2];

                    // Runs while the meter-change flags still hold their earlier values. After a
                    // plain refresh they are false, so this refresh keeps the dialog's imperial
                    // values instead of recomputing them from the profile row.
                    refreshUI(state, 0);

                    // Asks the band service to send the profile. A result above -1 is treated as
                    // accepted and a toast is shown.
                    int result = getMinervaService().requestDevCommand(MoreBMIFragment.this,
                            ReqType.DEV_BAND_SET_PROFILE);

                    if (result > -1) {
                        ToastDialog toastDialog = new ToastDialog(getActivity());
                        toastDialog.setMessage(mContext.getString(R.string.more_sendmsg_toBand));
                        toastDialog.show();
                    }

                    // Found through getFragmentManager by container id. The calls below assume it
                    // exists and is a MoreUserProfileFragment.
                    MoreUserProfileFragment parent = (MoreUserProfileFragment) getFragmentManager()
                            .findFragmentById(R.id.user_profile);

                    // Metric profiles push the values refreshUI has just read from the profile row
                    // and turn the metric-to-imperial recomputation back on. Other profiles push
                    // the dialog's imperial values and keep it off.
                    if (mProfileUnit == 1) {
                        mIsMeterHeightChange = true;
                        mIsMeterWeightChange = true;

                        parent.setUserMeterHeightFloat(mUserMeterHeightFloat);
                        parent.setUserMeterWeightFloat(mUserMeterWeightFloat);
                    } else {
                        mIsMeterHeightChange = false;
                        mIsMeterWeightChange = false;
                        parent.setUserPoundHeightFloat(
                                mUserPoundHeightFeetInt, mUserPoundHeightInchFloat);
                        parent.setUserPoundWeightFloat(mUserPoundWeightFloat);
                    }
                    // Redraws the profile section after all its values have been set.
                    parent.refreshBodyInfo();
                }

                @Override
                public void onDismiss(Dialog dialog) {
                }

                @Override
                public void onDismissCancel(Dialog dialog) {
                }
            };

    /**
     * Toggles the body. The direction comes from mBmiBody's current visibility, but
     * MoreFragment.openMoreSetting does the actual show or hide of R.id.bmi_body.
     */
    private OnClickListener mTitleClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            int openFlag;

            // The first tap inflates the body here, which also runs refreshUI through
            // initListener; the inflated body's initial visibility then decides the toggle
            // direction.
            if (mBmiBody == null) {
                View view = ((ViewStub) getParentFragment().getView()
                        .findViewById(R.id.stub_bmi_body)).inflate();

                initView(view);
                initListener();
            }

            // A visible body is being closed, so the down icon is shown; a hidden one is being
            // opened and gets the up icon.
            if (mBmiBody.getVisibility() == View.VISIBLE) {
                openFlag = View.GONE;
                stats = mContext.getResources().getDrawable(R.drawable.more_toggle_down);
                // setCompoundDrawables uses the drawable's current bounds, so they are set to its
                // intrinsic size first.
                stats.setBounds(0, 0, stats.getIntrinsicWidth(), stats.getIntrinsicHeight());
                btnBMITitle.setCompoundDrawables(null, null, stats, null);
            } else {
                openFlag = View.VISIBLE;
                stats = mContext.getResources().getDrawable(R.drawable.more_toggle_up);
                stats.setBounds(0, 0, stats.getIntrinsicWidth(), stats.getIntrinsicHeight());
                btnBMITitle.setCompoundDrawables(null, null, stats, null);
            }

            mParent.openMoreSetting(mParent.getView(), R.id.bmi_body, openFlag);

            // Only opening scrolls R.id.bmi to the top of the parent, 100 ms later through a
            // Handler; closing leaves the scroll position as it is.
            if (openFlag == View.VISIBLE) {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mParent.setScrollTop(mParent.getView(), R.id.bmi);
                    }
                }, 100);
            }
        }
    };

    /**
     * The counter changes before refreshUI, which reads it to compute the window. Point 3 makes
     * refreshUI's switch focus the last labeled entry and fill the panel from it, since state is
     * not 0 and the detail block there is skipped.
     */
    private OnClickListener mBmiArrowListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.more_bmi_arrow_l:
                    mArrayLeftRightCount++;
                    refreshUI(3, 1);
                    break;
                case R.id.more_bmi_arrow_r:
                    mArrayLeftRightCount--;
                    refreshUI(3, 2);
                    break;

                default:
                    break;
            }

        }
    };
}
