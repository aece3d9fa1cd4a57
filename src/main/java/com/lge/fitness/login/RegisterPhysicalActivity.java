/*
 * Collects the user's height and weight during registration and shows the resulting BMI as a
 * marker on a bar. Values are kept in centimetres and kilograms (the fields named Meter) and in
 * feet, inches and pounds (the fields named Pound); the pickers of the active unit feed their
 * fields through the change listeners. Every change ends in initViewSub, which recomputes the BMI
 * and writes the metric values into mPersonalInfo. Switching units converts the stored values into
 * the other unit's pickers, and both navigation paths convert imperial input to metric before
 * passing mPersonalInfo to the next or previous activity.
 */
package com.lge.fitness.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lge.fitness.R;
import com.lge.fitness.server.ResponseListener;
import com.lge.fitness.server.ResultData;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.Util;
import com.lge.fitness.widget.NumberPicker;

public class RegisterPhysicalActivity extends TitleActivity {

	private RadioGroup mUnitRadioGroup;
	private NumberPicker mHeight;
	private NumberPicker mWeight;
	private NumberPicker mFtPound;
	private NumberPicker mInchPound;
	private NumberPicker mLbsPound;
	private TextView mBmi;
	private LinearLayout mBmiResultLL;

	private float mUserMeterHeightFloat;
	private float mUserMeterWeightFloat;

	private int mUserPoundHeightFeetInt = 0;
	private float mUserPoundHeightInchFloat = 0f;
	private float mUserPoundHeightTotalFeet;

	private float mUserPoundWeightFloat;
	private float mUserBmi;

	private int mPercentValue = 0;
	private int mMargin = 0;

	/**
	 * Mark which picker set was edited since the last unit switch; mUnitListener clears all four
	 * on every switch.
	 */
	private boolean mIsMeterHeightChange = false;
	private boolean mIsPoundHeightChange = false;
	private boolean mIsMeterWeightChange = false;
	private boolean mIsPoundWeightChange = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.register_physical);
		super.onCreate(savedInstanceState);
		// Pixel width of the BMI bar: the largest left margin the result marker may take, used by
		// initViewSub.
		mPercentValue = (int) getResources().getDimension(
				R.dimen.more_bmi_percent_value);
		setTitle(R.string.reg_physical_title);

		// The indicator type is 5 unless registration started from login or from device
		// registration via login, in which case it is 4.
		if (!mPersonalInfo.isRegisterFromLogin()
				&& !mPersonalInfo.isRegisterDeviceFromLogin())
			setIndicatingType(5);
		else
			setIndicatingType(4);

		initViewSub();

		// Unit 2 is feet and pounds; the unit listener is run by hand so the imperial pickers are
		// filled from the stored metric values.
		if (mPersonalInfo.getUnit() == 2) {
			RadioButton btn2 = (RadioButton) findViewById(R.id.register_physical_radiobutton_2);
			btn2.setChecked(true);
			mUnitListener.onCheckedChanged(mUnitRadioGroup,
					R.id.register_physical_radiobutton_2);
		}
	}

	@Override
	protected void onResume() {
		// The locale is applied before super.onResume so resources resolved afterwards use the
		// chosen language.
		Util.setLocaleByLanguage(this);
		super.onResume();
	}

	@Override
	protected void init() {

		super.init();

		mUnitRadioGroup = (RadioGroup) findViewById(R.id.register_physical_unit);
		mUnitRadioGroup.setOnCheckedChangeListener(mUnitListener);

		mHeight = (NumberPicker) findViewById(R.id.physical_height);
		// Pickers hold whole numbers only, so the stored float height and weight are rounded when
		// shown.
		mHeight.setRange(1, 302);

		mHeight.setOnChangeListener(mChangeMeter);

		mWeight = (NumberPicker) findViewById(R.id.physical_weight);
		mWeight.setRange(1, 453);
		mWeight.setOnChangeListener(mChangeMeter);

		mBmi = (TextView) findViewById(R.id.bmi);
		mBmiResultLL = (LinearLayout) findViewById(R.id.bmi_result_ll);

		mFtPound = (NumberPicker) findViewById(R.id.physical_ft_pound);
		mFtPound.setSmall(true);
		// Feet run 1 to 9 and inches 0 to 11, so a carry of 12 inches must be turned into a foot
		// by the caller.
		mFtPound.setRange(1, 9);

		mFtPound.setOnChangeListener(mChangePound);

		mInchPound = (NumberPicker) findViewById(R.id.physical_inch_pound);
		mInchPound.setSmall(true);
		mInchPound.setRange(0, 11);

		mInchPound.setOnChangeListener(mChangePound);

		mLbsPound = (NumberPicker) findViewById(R.id.physical_lbs_pound);
		mLbsPound.setRange(1, 999);

		// A stored value of -1 means unset; if either is unset, both are replaced with defaults
		// chosen by gender (gender 1 gets 170 and 60, any other 160 and 50).
		if (mPersonalInfo.getHeight() == -1 || mPersonalInfo.getWeight() == -1) {
			if (mPersonalInfo.getGender() == 1) {
				mPersonalInfo.setHeight(170f);
				mPersonalInfo.setWeight(60f);
			} else {
				mPersonalInfo.setHeight(160f);
				mPersonalInfo.setWeight(50f);
			}
		}
		mUserMeterHeightFloat = mPersonalInfo.getHeight();
		mUserMeterWeightFloat = mPersonalInfo.getWeight();

		mHeight.setCurrent(Math.round(mUserMeterHeightFloat));
		mWeight.setCurrent(Math.round(mUserMeterWeightFloat));

		setPreviousListener(mPreviousListener);
		setNextListener(mNextListener);

		// The pounds picker is routed to mChangePound, whose final else branch treats any picker
		// other than feet and inches as the weight picker.
		mLbsPound.setOnChangeListener(mChangePound);

	}

	@Override
	protected void onDestroy() {
		// View resources are released and a collection requested before the activity is torn down.
		Util.RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}

	/**
	 * Shared by the metric height and weight pickers; any picker other than mHeight counts as
	 * weight.
	 */
	private NumberPicker.OnChangedListener mChangeMeter = new NumberPicker.OnChangedListener() {

		@Override
		public void onChanged(NumberPicker picker, int oldVal, int newVal) {

			if (picker == mHeight) {
				mIsMeterHeightChange = true;
				mUserMeterHeightFloat = (float) newVal;

			} else {
				mIsMeterWeightChange = true;
				// Height is re-read from its picker so both values match what is on screen before
				// the BMI is recomputed.
				mUserMeterHeightFloat = (float) mHeight.getCurrent();
				mUserMeterWeightFloat = (float) newVal;
			}
			initViewSub();
		}
	};
	/**
	 * Shared by the feet, inches and pounds pickers; each branch refreshes the height fields from
	 * the pickers so changePoundToMeter converts a consistent set.
	 */
	private NumberPicker.OnChangedListener mChangePound = new NumberPicker.OnChangedListener() {

		@Override
		public void onChanged(NumberPicker picker, int oldVal, int newVal) {

			if (picker == mFtPound) {
				mIsPoundHeightChange = true;
				mUserPoundHeightFeetInt = newVal;
				mUserPoundHeightInchFloat = (float) mInchPound.getCurrent();
			} else if (picker == mInchPound) {
				mIsPoundHeightChange = true;
				mUserPoundHeightFeetInt = mFtPound.getCurrent();
				mUserPoundHeightInchFloat = (float) newVal;
			} else {
				mIsPoundWeightChange = true;
				mUserPoundHeightFeetInt = mFtPound.getCurrent();
				mUserPoundHeightInchFloat = (float) mInchPound.getCurrent();
				mUserPoundWeightFloat = (float) newVal;

			}
			changePoundToMeter();
			initViewSub();
		}
	};

	/**
	 * Converts the stored values into the newly selected unit's pickers and toggles which picker
	 * group is visible.
	 */
	private RadioGroup.OnCheckedChangeListener mUnitListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			mIsMeterHeightChange = false;
			mIsPoundHeightChange = false;
			mIsMeterWeightChange = false;
			mIsPoundWeightChange = false;

			if (group == mUnitRadioGroup) {
				if (checkedId == R.id.register_physical_radiobutton_1) {
					mPersonalInfo.setUnit(1);

					findViewById(R.id.register_physical_cm_kg_km)
							.setVisibility(View.VISIBLE);
					findViewById(R.id.register_physical_ft_lb_mph)
							.setVisibility(View.GONE);

					if (mIsPoundHeightChange) {
						mUserPoundHeightFeetInt = mFtPound.getCurrent();
						mUserPoundHeightInchFloat = (float) mInchPound
								.getCurrent();
						mUserPoundHeightTotalFeet = ((float) mUserPoundHeightFeetInt + (float) Util
								.convertMeterWithPound(Util.WMType.LENGTH_INCH,
										Util.WMType.LENGTH_FEET,
										(float) mUserPoundHeightInchFloat, 6));
						mUserMeterHeightFloat = (float) Util
								.convertMeterWithPound(
										Util.WMType.LENGTH_FEET,
										Util.WMType.LENGTH_CM,
										(float) mUserPoundHeightTotalFeet, 6);
					}
					LLog.e("",
							"mUserPoundHeightTotalFeet->"
									+ mUserPoundHeightTotalFeet);
					LLog.e("", "mUserMeterHeightFloat->"
							+ mUserMeterHeightFloat);

					if (mIsPoundWeightChange) {
						mUserPoundWeightFloat = (float) mLbsPound.getCurrent();
						mUserMeterWeightFloat = (float) Util
								.convertMeterWithPound(Util.WMType.WEIGHT_LB,
										Util.WMType.WEIGHT_KGRAM,
										(float) mUserPoundWeightFloat, 6);
					}
					LLog.e("", "mUserPoundWeightFloat->"
							+ mUserPoundWeightFloat);
					LLog.e("", "mUserMeterWeightFloat->"
							+ mUserMeterWeightFloat);
					mHeight.setCurrent(Math.round(mUserMeterHeightFloat));
					mWeight.setCurrent(Math.round(mUserMeterWeightFloat));
				} else if (checkedId == R.id.register_physical_radiobutton_2) {
					mPersonalInfo.setUnit(2);

					findViewById(R.id.register_physical_cm_kg_km)
							.setVisibility(View.GONE);
					findViewById(R.id.register_physical_ft_lb_mph)
							.setVisibility(View.VISIBLE);
					if (mIsMeterHeightChange) {
						mUserMeterHeightFloat = (float) mHeight.getCurrent();
					}
					// Metric height is split into whole feet plus leftover inches: total feet are
					// truncated to an int and the fractional foot is converted to inches.
					mUserPoundHeightTotalFeet = (float) Util.convertMeterWithPound(
							Util.WMType.LENGTH_CM, Util.WMType.LENGTH_FEET,
							mUserMeterHeightFloat, 6);
					mUserPoundHeightFeetInt = (int) mUserPoundHeightTotalFeet;
					mUserPoundHeightInchFloat = (float) Util
							.convertMeterWithPound(Util.WMType.LENGTH_FEET,
									Util.WMType.LENGTH_INCH,
									mUserPoundHeightTotalFeet
											- mUserPoundHeightFeetInt, 6);
					LLog.e("",
							"mUserMeterHeightFloat->" + mUserMeterHeightFloat);
					LLog.e("", "mUserPoundHeightTotalFeet->"
							+ mUserPoundHeightTotalFeet);
					LLog.e("", "mUserPoundHeightFeetInt->"
							+ mUserPoundHeightFeetInt);
					LLog.e("", "mUserPoundHeightInchFloat->"
							+ mUserPoundHeightInchFloat);

					if (mIsMeterWeightChange) {
						mUserMeterWeightFloat = mWeight.getCurrent();
					}
					mUserPoundWeightFloat = (float) Util.convertMeterWithPound(
							Util.WMType.WEIGHT_KGRAM, Util.WMType.WEIGHT_LB,
							mUserMeterWeightFloat, 6);
					LLog.e("",
							"mUserMeterWeightFloat->" + mUserMeterWeightFloat);
					LLog.e("",
							"mUserPoundWeightFloat->" + mUserPoundWeightFloat);

					// Inches are rounded before splitting so a value that rounds to 12 carries
					// over: 11.6 inches with 5 feet shows as 6 ft 0 in, since 12 / 12 adds one
					// foot and 12 % 12 leaves 0.
					int inches = Math.round(mUserPoundHeightInchFloat);
					mFtPound.setCurrent(mUserPoundHeightFeetInt + inches / 12);
					mInchPound.setCurrent(inches % 12);
					mLbsPound.setCurrent(Math.round(mUserPoundWeightFloat));

				}
				initViewSub();
			}
		}
	};
	/**
	 * Commits the entered values and picks the next screen from the registration state in
	 * mPersonalInfo.
	 */
	private View.OnClickListener mNextListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The button is disabled at once to block repeated submits; only the EMP registration
			// path turns it back on, on error or exception.
			v.setClickable(false);
			if (mPersonalInfo.getUnit() == 2) {
				// In imperial mode the metric fields are refreshed from the pound fields before
				// they are stored.
				changePoundToMeter();
			}
			mPersonalInfo.setHeight(mUserMeterHeightFloat);
			mPersonalInfo.setWeight(mUserMeterWeightFloat);

			if (!mPersonalInfo.getRegBand()) {
				// When getOver is true the user is sent to the completion screen with the success
				// flag set to false.
				if (getOver()) {
					Intent intent = new Intent(RegisterPhysicalActivity.this,
							RegisterCompletedActivity.class);
					intent.putExtra("key.register.issuccess", false);
					startActivity(intent);
					finish();
				} else if (mPersonalInfo.isRegisterFromLogin()) {
					LoginUtil logInUtil = new LoginUtil(
							RegisterPhysicalActivity.this, mPersonalInfo);

					// Registers and enables auto login, then goes to DummyActivity with extra_go
					// 2002.
					logInUtil.registerUser();
					logInUtil.setAutoLogin();

					Intent intent = new Intent(RegisterPhysicalActivity.this,
							DummyActivity.class);
					intent.putExtra("extra_go", 2002);
					startActivity(intent);
					finish();
				} else {
					LoginUtil logInUtil = new LoginUtil(
							RegisterPhysicalActivity.this, mPersonalInfo,
							mEmpRegisterdListener);

					// Asynchronous: navigation happens later in mEmpRegisterdListener, which is
					// why the button is not re-enabled here.
					logInUtil.registerUserEMP();
				}
			} else {
				// When getRegBand is true, no registration happens here; the data goes on to the
				// aim-setting screen.
				Intent intent = new Intent(RegisterPhysicalActivity.this,
						RegisterSetAimActivity.class);
				intent.putExtra("key.personal.info", mPersonalInfo);
				startActivity(intent);
				finish();
			}
		}
	};
	/**
	 * Result handler for registerUserEMP: on success it opens DummyActivity when registration came
	 * from Facebook, or the completion screen with success true otherwise.
	 */
	private ResponseListener mEmpRegisterdListener = new ResponseListener() {

		@Override
		public void onResultOK(ResultData result) {
			try {
				if (mPersonalInfo.isRegisterFromFacebook()) {
					Intent intent = new Intent(RegisterPhysicalActivity.this,
							DummyActivity.class);
					intent.putExtra("extra_go", 2002);
					startActivity(intent);
					finish();
				} else {
					Intent intent = new Intent(RegisterPhysicalActivity.this,
							RegisterCompletedActivity.class);
					intent.putExtra("key.personal.info", mPersonalInfo);
					intent.putExtra("key.register.issuccess", true);
					startActivity(intent);
					finish();
				}
			} catch (Exception e) {
				// Any failure while starting the next screen re-enables Next so the user can
				// retry.
				setNextClickable(true);
			}
		}

		@Override
		public void onResultError(ResultData result) {
			setNextClickable(true);
		}
	};

	/**
	 * Recomputes BMI from the rounded metric values, saves them to mPersonalInfo, and positions
	 * the BMI marker on the bar.
	 */
	private void initViewSub() {
		String country = mPersonalInfo.getCountryCode();
		double tmp = 0;
		// A missing or empty country code falls back to the KR scale.
		if (country == null || country.isEmpty()) {
			country = "KR";
		}

		// BMI is computed from rounded kg and cm, so fractions left by imperial conversion do not
		// affect it.
		mUserBmi = Util.getBMI(Math.round(mUserMeterWeightFloat),
				Math.round(mUserMeterHeightFloat));
		LLog.e("", "initViewSub->" + mUserBmi);
		mPersonalInfo.setHeight(mUserMeterHeightFloat);
		mPersonalInfo.setWeight(mUserMeterWeightFloat);

		// Map the BMI onto a 0-100 slider position using the country's BMI ranges
		if (country.equals("KR")) {

			// Each BMI band fills one quarter (25 points) of the slider; KR bands end at 18.5, 23
			// and 25, the others at 18.5, 25 and 30. Example on the KR scale: BMI 20.8 gives 25 *
			// 2.3 / 4.5 + 25 = 37.8. Exactly 18.5 takes the first branch, giving 24 on the KR
			// scale and 25 on the others.
			if (mUserBmi <= 18.5) {
				tmp = 24f * mUserBmi / 18.5;

			} else if (mUserBmi >= 18.5 && mUserBmi < 23.0) {

				tmp = 25.0 * (mUserBmi - 18.5) / 4.5 + 25.0;

			} else if (mUserBmi >= 23.0 && mUserBmi < 25.0) {

				tmp = 25.0 * (mUserBmi - 23.0) / 2.0 + 50.0;

			} else if (mUserBmi >= 25.0) {

				tmp = 25.0 * (mUserBmi - 25.0) / 5.0 + 75.0;
			}
		} else {
			if (mUserBmi <= 18.5) {
				tmp = 25f * mUserBmi / 18.5;
			} else if (mUserBmi >= 18.5 && mUserBmi < 25.0) {

				tmp = 25.0 * (mUserBmi - 18.5) / 6.5 + 25.0;
			} else if (mUserBmi >= 25.0 && mUserBmi < 30.0) {

				tmp = 25.0 * (mUserBmi - 25.0) / 5.0 + 50.0;

			} else if (mUserBmi >= 30.0) {

				// The last band has no upper bound, so a BMI above 35 yields more than 100; for
				// example, 40 gives 125.
				tmp = 25.0 * (mUserBmi - 30.0) / 5.0 + 75.0;
			}
		}

		// Rounds to the nearest whole number, so 37.8 becomes 38.
		int sliderValue = (int) Math.rint(tmp);

		// Integer arithmetic truncates: with a width of 300 and slider 38, the margin is 300 * 38
		// / 100 = 114.
		mMargin = mPercentValue * sliderValue / 100;
		// Margins past the bar width (slider above 100) are clamped to the bar's end.
		if (mMargin <= mPercentValue) {
			mBmi.setText(mUserBmi + "");
			LinearLayout.LayoutParams layParams = (LinearLayout.LayoutParams) mBmiResultLL
					.getLayoutParams();
			layParams.leftMargin = mMargin;
			mBmiResultLL.setLayoutParams(layParams);
		} else {
			mBmi.setText(mUserBmi + "");
			LinearLayout.LayoutParams layParams = (LinearLayout.LayoutParams) mBmiResultLL
					.getLayoutParams();
			layParams.leftMargin = mPercentValue;
			mBmiResultLL.setLayoutParams(layParams);
		}

	}

	/**
	 * Converts the pound fields, not the pickers, into metric: pounds go to kilograms, and inches
	 * become a fraction of a foot added to whole feet before the total is converted to
	 * centimetres. Callers must set the pound fields first.
	 */
	public void changePoundToMeter() {
		mUserMeterWeightFloat = (float) Util.convertMeterWithPound(
				Util.WMType.WEIGHT_LB, Util.WMType.WEIGHT_KGRAM,
				(float) mUserPoundWeightFloat, 6);
		mUserPoundHeightTotalFeet = (mUserPoundHeightFeetInt + (float) Util
				.convertMeterWithPound(Util.WMType.LENGTH_INCH,
						Util.WMType.LENGTH_FEET,
						(float) mUserPoundHeightInchFloat, 6));
		mUserMeterHeightFloat = (float) Util.convertMeterWithPound(
				Util.WMType.LENGTH_FEET, Util.WMType.LENGTH_CM,
				(float) mUserPoundHeightTotalFeet, 6);
	}

	private View.OnClickListener mPreviousListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Disabled before navigating so a second tap cannot start the previous screen twice.
			v.setClickable(false);
			onBackPressed();
		}
	};

	@Override
	public void onBackPressed() {

		// Like Next, back saves the current values (converted if imperial) so the age screen
		// receives them and they persist when returning.
		if (mPersonalInfo.getUnit() == 2) {
			changePoundToMeter();
		}
		mPersonalInfo.setHeight(mUserMeterHeightFloat);
		mPersonalInfo.setWeight(mUserMeterWeightFloat);
		Intent intent = new Intent(RegisterPhysicalActivity.this,
				RegisterAgeActivity.class);
		intent.putExtra("key.personal.info", mPersonalInfo);
		startActivity(intent);
		finish();
	}

}
