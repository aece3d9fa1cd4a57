/*
 * Sets up a user account on the device after sign-up or login. It can register the ID with the EMP
 * server on a worker thread, then it wipes and rebuilds the local fitness tables and default
 * settings. registerUserEMP saves auto-login values, shows a loading dialog that cannot be
 * cancelled and sends a REGIST_ID_PASS command. The server reply comes back through
 * mFitnessRegisterdListener, which stamps a new registration time and calls registerUser before it
 * tells the caller's listener. loginBackground is a separate static path: it logs in to EMP with
 * stored credentials, shares the new session with both connectors, and then logs in to
 * FitnessConnection.
 */
package com.lge.fitness.login;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.lge.ble.bluetooth.BleSdkUtils;
import com.lge.fitness.R;
import com.lge.fitness.data.PersonalInfo;
import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.dialog.DialogLoading;
import com.lge.fitness.server.Command;
import com.lge.fitness.server.EPMConnector;
import com.lge.fitness.server.EPMServerCommand;
import com.lge.fitness.server.FitnessConnection;
import com.lge.fitness.server.HttpConnector;
import com.lge.fitness.server.ResponseListener;
import com.lge.fitness.server.ResultData;
import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.fitness.sns.BasicInfo;
import com.lge.fitness.util.FsDebug;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.SharedPreference;
import com.lge.fitness.util.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtil {
	private final String TAG = "LoginUtil";
	private final String EMP_ERROR_CODE_DUP_ID = "MP.120.01"; // ID duplicate error code of EMP

	private Context mContext;
	/**
	 * Account data that every write method reads. The first constructor starts from a blank
	 * PersonalInfo, while the others keep the caller's object, so calls such as setRegistTime and
	 * setDailyGoal change that same object.
	 */
	private PersonalInfo mPersonalInfo;
	/**
	 * Created only in registerUserEMP's server branch and null otherwise, which is why both
	 * listener callbacks check it before dismissing.
	 */
	private DialogLoading mDialogLoading;
	/**
	 * Caller's listener, told once registration ends. The first two constructors leave it null, so
	 * every use checks it first.
	 */
	private ResponseListener mListener;

	public LoginUtil(Context context) {
		mContext = context;
		mPersonalInfo = new PersonalInfo();
		mListener = null;
	}

	LoginUtil(Context context, PersonalInfo personalInfo) {
		mContext = context;
		mPersonalInfo = personalInfo;
		mListener = null;
	}

	public LoginUtil(Context context, PersonalInfo personalInfo, ResponseListener listener) {
		mContext = context;
		mPersonalInfo = personalInfo;
		mListener = listener;
	}

	public void setAutoLogin() {
		/** Set the necessary information for auto-login. **/
		// ID
		if (mPersonalInfo.isRegisterFromFacebook() == false) {
			// This whole block applies only to ID/password accounts; Facebook registrations store
			// nothing here. The ID is stored only when the key 40 flag reads true.
			boolean isIdRemember = UserSharedPref.getBooleanDefaultTrue(mContext.getApplicationContext(), 40);
			if (isIdRemember) {
				UserSharedPref.setStringValue(mContext.getApplicationContext(), 37, mPersonalInfo.getMemberId());
			}
			// Password
			boolean isAutoLoginSet = UserSharedPref.getBooleanDefaultTrue(mContext.getApplicationContext(),
					39);
			// The password is stored only when the key 39 flag reads true, and in that case keys
			// 41 and 42 are also reset to false.
			if (isAutoLoginSet) {
				UserSharedPref.setStringValue(mContext.getApplicationContext(), 38, mPersonalInfo.getPassword());
				UserSharedPref.setBoolean(mContext.getApplicationContext(), 41, false);
				UserSharedPref.setBoolean(mContext.getApplicationContext(), 42, false);
			}
		}
	}

	/**
	 * Register user's ID to EP Mobile Server.
	 */
	public void registerUserEMP() {
		// Auto-login values are saved before the request, so they stay stored even if the server
		// later rejects the registration.
		setAutoLogin();

		// Register
		if (FsDebug.DEV_CONECT_SERVER.isEnabled() == true && FsDebug.DEV_CES_CONECT_SERVER.isEnabled() == false) {
			mDialogLoading = new DialogLoading(mContext);
			// Cannot be cancelled, so the screen stays blocked until mFitnessRegisterdListener
			// dismisses it, on either outcome.
			mDialogLoading.setCancelable(false);
			mDialogLoading.show();
			// The request is built and sent off the UI thread. The dialog is shown before start,
			// so it is already up when any reply arrives.
			Thread thread = new Thread() {
				@Override
				public void run() {
					EPMConnector conn = EPMConnector.getInstance(mContext.getApplicationContext());
					Bundle bundle = new Bundle();
					// user_id
					// For facebook mode, EMP regards email attribute as ID.
					if (mPersonalInfo.isRegisterFromFacebook()) {
						bundle.putString("user_id", BasicInfo.sFaceBookEmail);
						bundle.putString("password", BasicInfo.sFacebookAccessToken); // password
						bundle.putString("service", "facebook");
					} else {
						bundle.putString("user_id", mPersonalInfo.getMemberId());
						// The plain password goes through EPMConnector.rsaEncode before it is put
						// into the bundle.
						bundle.putString("password", EPMConnector.rsaEncode(mContext.getApplicationContext(), mPersonalInfo.getPassword())); // password
					}
					// The subscription choice is sent as the string Y or N, not as a boolean.
					bundle.putString("is_subscribe", mPersonalInfo.getCheckReceiveEmail() == true ? "Y" : "N"); // receive

					bundle.putString("birthday", mPersonalInfo.getBirthdate()); // birth date
					// terms is optional: a null or empty value leaves the key out of the request
					// instead of sending a blank.
					if (mPersonalInfo.getAgreeTermsSendParam() != null && !mPersonalInfo.getAgreeTermsSendParam().isEmpty()) {
						bundle.putString("terms", mPersonalInfo.getAgreeTermsSendParam()); // terms
					}
					// The reply goes to mFitnessRegisterdListener, which finishes the local setup.
					// The country code is set on the wrapped command before the request is sent.
					Command cmd = new Command(EPMServerCommand.REGIST_ID_PASS, bundle, mFitnessRegisterdListener);
					cmd.getCommand().setCountryCode(mPersonalInfo.getCountryCode());
					conn.request(cmd);
					super.run();
				}
			};
			thread.start();
		} else {
			// Offline path: no dialog and no listener callback; the local data is built right
			// away.
			registerUser();
		}
	}

	/**
	 * Only flags the band and earphone rows in DevInfoTable. Unlike registerUser, it leaves every
	 * other table alone.
	 */
	public void registerDevFromLogin() {
		setDeviceRegister();
	}

	/**
	 * Register user, all user information.
	 */
	public void registerUser() {
		if (mPersonalInfo == null) {
			LLog.e(TAG, "Error : mPersonalInfo is null");
			return;
		}

		// A registration time that is already set, such as the one mFitnessRegisterdListener
		// stamps, is kept. Otherwise the current time is converted with Util.setCalendarToGMTZero
		// and formatted with the server formatter.
		if (mPersonalInfo.getRegistTime() == null) {
			Calendar calendar = Calendar.getInstance();
			Util.setCalendarToGMTZero(calendar);
			String registTime = Util.getServerDateTimeFormatter(false).format(calendar.getTime());
			mPersonalInfo.setRegistTime(registTime);
		}

		// save flag - registered.fitness = user ID
		SharedPreference.putString(mContext.getApplicationContext(), "registered.fitness", mPersonalInfo.getMemberId());
		// save the local country code.
		UserSharedPref.setStringValue(mContext, 1, mPersonalInfo.getCountryCode());

		// PersonalInfo TABLE 설정
		removeData();
		// Order matters: removeData has just emptied PersonalInfo, Weight, MyBestRecord and
		// DailyGoal, so the inserts that follow leave only the new account's rows.
		setPersonalInfo();
		// DevInfoTable is not among the tables removeData clears, so existing device rows are kept
		// and only updated.
		setDeviceRegister();
		// Weight Table 설정
		setWeight();

		// 최고기록 테이블 설정
		setMyBestRecord();

		// Daily Goal 설정
		Calendar calendar = Calendar.getInstance();
		// The hour, minute and second are zeroed before Util.setCalendarToGMTZero is applied.
		// Together with endTime from Util.getEndTime, this gives the date range used to look up
		// today's DailyGoal row.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		Util.setCalendarToGMTZero(calendar);
		String startTime = Util.getServerDateTimeFormatter(false).format(calendar.getTime());
		String endTime = Util.getEndTime(startTime);

		int dailyGoal;
		// -1 marks a goal that was never chosen. In that case a target is derived from the weight
		// by Util.getTargerCaloriesOfDaily and written back into mPersonalInfo, so the save that
		// follows includes it.
		if (mPersonalInfo.getDailyGoal() == -1) {
			dailyGoal = (int) Util.getTargerCaloriesOfDaily(mPersonalInfo.getWeight());
			mPersonalInfo.setDailyGoal(dailyGoal);
		} else
			dailyGoal = mPersonalInfo.getDailyGoal();

		// Save PersonalInfo
		mPersonalInfo.save(mContext.getApplicationContext());

		// Daily Calorie Goal 설정
		Cursor c = mContext.getApplicationContext().getContentResolver().query(FitnessDb.DailyGoal.CONTENT_URI, null, "date >= " + startTime
				+ " and date < " + endTime, null, null);

		// 당일 데이터가 있을 경우는 update 호출
		String date = mPersonalInfo.getRegistTime();
		// The row is dated with the registration time rather than startTime.
		ContentValues value = new ContentValues();
		value.put("date", date);
		value.put("dateTime", Util.getDateTimeFormat(date));
		value.put("dailyGoal", dailyGoal);

		// A row already in today's range is updated in place; otherwise a new row is inserted.
		// Because removeData has just emptied DailyGoal, the insert branch is the usual one.
		if (c.getCount() > 0) {
			mContext.getApplicationContext().getContentResolver().update(FitnessDb.DailyGoal.CONTENT_URI, value,
					"date >= " + startTime + " and date < " + endTime, null);
		} else {
			mContext.getApplicationContext().getContentResolver().insert(FitnessDb.DailyGoal.CONTENT_URI, value);
		}
		c.close();

		/** Default Band Setting */
		String strLanguage = Util.getLanguage(mContext);
		// A band language already stored under key 2 is kept. Only a missing or empty value falls
		// back to the device language.
		String bandDisplayLang = UserSharedPref.getStringValue(mContext, 2);
		if (bandDisplayLang == null || bandDisplayLang.equals("")) {
			// Only the nine listed codes are kept as they are; any other code, for example pt,
			// falls through to en.
			if (strLanguage.equals("ko")) {
				bandDisplayLang = "ko";
			} else if (strLanguage.equals("en")) {
				bandDisplayLang = "en";
			} else if (strLanguage.equals("cn")) {
				bandDisplayLang = "cn";
			} else if (strLanguage.equals("de")) {
				bandDisplayLang = "de";
			} else if (strLanguage.equals("es")) {
				bandDisplayLang = "es";
			} else if (strLanguage.equals("fr")) {
				bandDisplayLang = "fr";
			} else if (strLanguage.equals("it")) {
				bandDisplayLang = "it";
			} else if (strLanguage.equals("jp")) {
				bandDisplayLang = "jp";
			} else if (strLanguage.equals("ru")) {
				bandDisplayLang = "ru";
			} else {
				bandDisplayLang = "en";
			}
			LLog.d(TAG, "Band default setting language = " + bandDisplayLang);
		}

		// Same fallback for key 3, but only ko and en are kept. Any other device language, for
		// example de, becomes en.
		String earphoneTtsLang = UserSharedPref.getStringValue(mContext, 3);
		if (earphoneTtsLang == null || earphoneTtsLang.equals("")) {
			if (strLanguage.equals("ko")) {
				earphoneTtsLang = "ko";
			} else if (strLanguage.equals("en")) {
				earphoneTtsLang = "en";
			} else {
				// Earphone only supports KO and EN.
				earphoneTtsLang = "en";
			}
			LLog.d(TAG, "TTS default setting language = " + earphoneTtsLang);
		}

		// These fixed defaults are written on every registration, overwriting whatever these keys
		// held before.
		UserSharedPref.setInt(mContext.getApplicationContext(), 15, 5);
		UserSharedPref.setInt(mContext.getApplicationContext(), 22, 0);
		UserSharedPref.setInt(mContext.getApplicationContext(), 16, 0);
		UserSharedPref.setInt(mContext.getApplicationContext(), 17, 1);
		UserSharedPref.setInt(mContext.getApplicationContext(), 32, 1);
		UserSharedPref.setInt(mContext.getApplicationContext(), 33, 1);
		UserSharedPref.setInt(mContext.getApplicationContext(), 18, 1);
		UserSharedPref.setInt(mContext.getApplicationContext(), 19, 1);
		UserSharedPref.setInt(mContext.getApplicationContext(), 20, 1);
		UserSharedPref.setInt(mContext.getApplicationContext(), 21, 1);
		UserSharedPref.setInt(mContext.getApplicationContext(), 23, 1);

		// The defaults for keys 24 and 25 are strings, not ints.
		UserSharedPref.setStringValue(mContext.getApplicationContext(), 24, "0000");
		UserSharedPref.setStringValue(mContext.getApplicationContext(), 25, "0500");
		UserSharedPref.setInt(mContext.getApplicationContext(), 26, 1);

		// Both languages are written back even when they were already stored, so after this keys 2
		// and 3 always hold a non-empty value.
		UserSharedPref.setStringValue(mContext.getApplicationContext(), 2, bandDisplayLang);
		UserSharedPref.setInt(mContext.getApplicationContext(), 14, 0);
		UserSharedPref.setStringValue(mContext.getApplicationContext(), 3, earphoneTtsLang);

		// Key 49 is set to true as the last step, after every table and preference above has been
		// written.
		UserSharedPref.setBoolean(mContext.getApplicationContext(), 49, true);
	}

	/**
	 * Inserts one Weight row stamped with the current time, converted through
	 * Util.setCalendarToGMTZero. The BMI comes from Util.getBMI using the profile's weight and
	 * height, and the height is stored beside it.
	 */
	private void setWeight() {
		SimpleDateFormat sdf = Util.getServerDateTimeFormatter(false);
		float bmi = Util.getBMI(mPersonalInfo.getWeight(), mPersonalInfo.getHeight());

		ContentValues vals = new ContentValues();

		vals.put("bmi", bmi);
		vals.put("height", mPersonalInfo.getHeight());
		Calendar date = Calendar.getInstance();
		Util.setCalendarToGMTZero(date);
		vals.put("date", sdf.format(date.getTime()));
		vals.put("weight", mPersonalInfo.getWeight());

		mContext.getApplicationContext().getContentResolver().insert(FitnessDb.Weight.CONTENT_URI, vals);
	}

	// 기존 회원 값들 삭제
	private void removeData() {
		// Each delete has no selection, so every row of the table is removed. DevInfoTable is not
		// cleared.
		mContext.getApplicationContext().getContentResolver().delete(FitnessDb.PersonalInfo.CONTENT_URI, null, null);
		mContext.getApplicationContext().getContentResolver().delete(FitnessDb.MyBestRecord.CONTENT_URI, null, null);
		mContext.getApplicationContext().getContentResolver().delete(FitnessDb.FitnessBandSetting.CONTENT_URI, null, null);
		mContext.getApplicationContext().getContentResolver().delete(FitnessDb.AlarmSetting.CONTENT_URI, null, null);
		mContext.getApplicationContext().getContentResolver().delete(FitnessDb.AMData.CONTENT_URI, null, null);
		mContext.getApplicationContext().getContentResolver().delete(FitnessDb.Workout.CONTENT_URI, null, null);
		mContext.getApplicationContext().getContentResolver().delete(FitnessDb.Weight.CONTENT_URI, null, null);
		mContext.getApplicationContext().getContentResolver().delete(FitnessDb.HeartRate.CONTENT_URI, null, null);
		mContext.getApplicationContext().getContentResolver().delete(FitnessDb.MyBestRecord.CONTENT_URI, null, null);
		mContext.getApplicationContext().getContentResolver().delete(FitnessDb.VO2Max.CONTENT_URI, null, null);
		mContext.getApplicationContext().getContentResolver().delete(FitnessDb.WorkoutGoal.CONTENT_URI, null, null);
		mContext.getApplicationContext().getContentResolver().delete(FitnessDb.Notis.CONTENT_URI, null, null);
		mContext.getApplicationContext().getContentResolver().delete(FitnessDb.DailyGoal.CONTENT_URI, null, null);
		mContext.getApplicationContext().getContentResolver().delete(FitnessDb.GPS.CONTENT_URI, null, null);
	}

	/**
	 * Builds the single local PersonalInfo row from mPersonalInfo. sync is set to 2 here, whereas
	 * updateRegisterStatus writes 1.
	 */
	private void setPersonalInfo() {
		ContentValues vals = new ContentValues();
		vals.put("member_Id", mPersonalInfo.getMemberId());
		vals.put("idType", mPersonalInfo.getIdType());
		vals.put("gender", mPersonalInfo.getGender());
		vals.put("birthdate", mPersonalInfo.getBirthdate());
		vals.put("unit", mPersonalInfo.getUnit());
		vals.put("height", mPersonalInfo.getHeight());
		vals.put("weight", mPersonalInfo.getWeight());

		vals.put("device", mPersonalInfo.getDevice());
		vals.put("band_device_Id", mPersonalInfo.getBandDeviceId());
		vals.put("hrm_device_Id", mPersonalInfo.getHrmDeviceId());

		vals.put("registTime", mPersonalInfo.getRegistTime());
		vals.put("change_password", mPersonalInfo.isChangePassword());

		vals.put("sync", 2);
		mContext.getApplicationContext().getContentResolver().insert(FitnessDb.PersonalInfo.CONTENT_URI, vals);
	}

	private void setDeviceRegister() {
		// Devices are only ever marked as registered (status 1). A false flag leaves that device's
		// row unchanged rather than setting it to 0.
		if (mPersonalInfo.getRegBand()) {
			updateRegisterStatus(BleSdkUtils.DEV_DEVICE_BAND, 1); // band
		}
		if (mPersonalInfo.getRegEarphone()) {
			updateRegisterStatus(BleSdkUtils.DEV_DEVICE_MERCURY, 1); // earphone
		}
	}

	/**
	 * @param devType
	 *            - device type
	 * @param status
	 *            - registration status
	 */
	protected void updateRegisterStatus(int devType, int status) {
		// Updates every DevInfoTable row whose dev_type matches and sets sync to 1. This never
		// inserts, so if no row matches, nothing is written.
		ContentValues value = new ContentValues();
		value.put("is_register", status);
		value.put("sync", 1);
		mContext.getApplicationContext().getContentResolver()
				.update(FitnessDb.DevInfoTable.CONTENT_URI, value, "dev_type=" + devType, null);
	}

	private void setMyBestRecord() {
		// Seeds seven zeroed best-record rows whose type is formatted to two digits, so i = 0 to 6
		// gives 01 to 07. The rows use the registration time, which registerUser sets before
		// calling this.
		for (int i = 0; i < 7; i++) {
			ContentValues myBestValues = new ContentValues();
			myBestValues.put("recordType", String.format("%02d", (i + 1)));
			myBestValues.put("bestRecord", 0);
			myBestValues.put("bestRecordTime", mPersonalInfo.getRegistTime());
			myBestValues.put("bestRecordDateTime", Util.getDateTimeFormat(mPersonalInfo.getRegistTime()));
			myBestValues.put("bestRecordUpdate", 0);
			mContext.getApplicationContext().getContentResolver().insert(FitnessDb.MyBestRecord.CONTENT_URI, myBestValues);
		}
		// The registration time is also saved under key 28.
		UserSharedPref.setStringValue(mContext, 28, mPersonalInfo.getRegistTime());
	}

	/**
	 * Updates only when the table has at least one row. The update matches mPersonalInfo's
	 * member_Id, so a row belonging to another ID stays unchanged.
	 */
	public void setChangePassword(boolean change) {
		Cursor c = mContext.getApplicationContext().getContentResolver()
				.query(FitnessDb.PersonalInfo.CONTENT_URI, null, null, null, null);
		ContentValues value = new ContentValues();
		value.put("change_password", change);

		if (c.getCount() > 0) {
			mContext.getApplicationContext().getContentResolver()
					.update(FitnessDb.PersonalInfo.CONTENT_URI, value, "member_Id=?",
							new String[] { mPersonalInfo.getMemberId() });
		}
		c.close();
	}

	/**
	 * Blanks the stored session under key 45 and in both connectors; these are the same three
	 * places that loginBackground fills.
	 */
	public void clearLoginSession(){
		UserSharedPref.setStringValue(mContext.getApplicationContext(), 45, "");
		HttpConnector.getInstance(mContext.getApplicationContext()).setLoginSession("");
		EPMConnector.getInstance(mContext.getApplicationContext()).setLoginSession("");
	}

	/**
	 * Handles the registration reply. A reply that arrives as OK but carries an error object is
	 * treated as a failure.
	 */
	private ResponseListener mFitnessRegisterdListener = new ResponseListener() {

		@Override
		public void onResultOK(ResultData data) {
			if (mDialogLoading != null) {
				mDialogLoading.dismiss();
			}

			JSONObject json = data.getJsonObj();
			if (json != null && json.has("error")) {
				try {
					// The duplicate-ID code gets its own message. Any other code, or an error
					// object without a readable code, shows the generic server error.
					if (json.getJSONObject("error").getString("code").equals(EMP_ERROR_CODE_DUP_ID)) {
						Util.showErrorDialog(mContext, R.string.select_ok, R.string.reg_member_popup_content_dup_id);
					} else {
						Util.showErrorDialog(mContext, R.string.select_ok, R.string.more_connecting_server_error);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Util.showErrorDialog(mContext, R.string.select_ok, R.string.more_connecting_server_error);
				}
				// The caller gets onResultError with null data, not the server reply.
				if (mListener != null) {
					mListener.onResultError(null);
				}
			} else {
				// Overwrites any earlier registration time with the current one, so the null check
				// in registerUser keeps this value.
				Calendar calendar = Calendar.getInstance();
				Util.setCalendarToGMTZero(calendar);
				String registTime = Util.getServerDateTimeFormatter(false).format(calendar.getTime());
				mPersonalInfo.setRegistTime(registTime);

				// Local tables are rebuilt only after the server accepts the registration, and the
				// caller is told after registerUser returns.
				registerUser();

				if (mListener != null) {
					mListener.onResultOK(null);
				}
			}

		}

		@Override
		public void onResultError(ResultData data) {
			if (mDialogLoading != null) {
				mDialogLoading.dismiss();
			}
			// A transport-level failure always shows the generic server error, and the caller is
			// then told through onResultError with null data.
			Util.showErrorDialog(mContext, R.string.select_ok, R.string.more_connecting_server_error);
			if (mListener != null) {
				mListener.onResultError(null);
			}
		}
	};

	/**
	 * Single-result callback: it reports true only when both the EMP login and the
	 * FitnessConnection login succeed.
	 */
	public static interface HttpResponseListener{
		public void onResult(boolean success);
	}
	
	/**
	 * Runs on a new thread. It reads the ID, the user_auth2 token and, for Facebook accounts, the
	 * service from SharedPreference keys that start with emp. The callback may be null, and every
	 * call site checks it.
	 */
	public static void loginBackground(final Context context, final HttpResponseListener l){
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				boolean isFacebookLogin = SharedPreference.getBoolean(context, "emp.isFacebookLogin");

				Bundle bundle = new Bundle();
				bundle.putString("user_id", SharedPreference.getString(context, "emp.userID"));
				bundle.putString("user_auth2", SharedPreference.getString(context, "emp.userAuth2"));
				if (isFacebookLogin) {
					bundle.putString("service", SharedPreference.getString(context, "emp.service"));
				}
				
				EPMConnector conn = EPMConnector.getInstance(context);
				Command cmd = new Command(EPMServerCommand.LOGIN, bundle, new ResponseListener() {

					@Override
					public void onResultOK(ResultData data) {
						// Get loginSessionID
						JSONObject json = data.getJsonObj();
						// An error object inside an OK reply counts as a failed login.
						if(json.has("error"))
						{
							if(l != null)
								l.onResult(false);
						}else{
							try {
								// The session is saved under key 45 and given to both connectors
								// before FitnessConnection.login is started.
								String session = json.getJSONObject("account").getString("loginSessionID");
								UserSharedPref.setStringValue(context, 45, session);
								HttpConnector.getInstance(context).setLoginSession(session);
								EPMConnector.getInstance(context).setLoginSession(session);

								FitnessConnection.getInstance().login(context, null, new ResponseListener() {
									
									@Override
									public void onResultOK(ResultData data) {
										if (data.getJsonObj().has("error")) {
											if(l != null)
												l.onResult(false);
										} else {
											try {
												// A reply without userRoot or userNo ends in the
												// catch block and is reported as false. On success,
												// userNo is handed to HttpConnector before the
												// callback gets true.
												JSONObject userRoot = data.getJsonObj().getJSONObject("userRoot");
												String userNo = userRoot.getString("userNo");
												HttpConnector.getInstance(context).setUserNo(userNo);
												if(l != null)
													l.onResult(true);
											} catch (JSONException e) {
												e.printStackTrace();
												if(l != null)
													l.onResult(false);
											}
										}
									}
									
									@Override
									public void onResultError(ResultData data) {
										if(l != null)
											l.onResult(false);
									}
								});
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					@Override
					public void onResultError(ResultData data) {
						if(l != null)
							l.onResult(false);
					}});
				conn.request(cmd);
			}
		});
		thread.start();
	}

}
