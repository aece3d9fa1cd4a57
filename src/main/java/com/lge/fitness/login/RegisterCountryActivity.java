/*
 * Lets the user pick a country during registration, stores the choice in the shared personal info,
 * and moves on to the terms screen. The nested Country enum holds each supported country's code,
 * display string and service number, and fetches from the server which of them to show, falling
 * back to a fixed list. CountryAdapter asks Country for that list when it is built, and each tap
 * writes the chosen code into mPersonalInfo, which the rows compare against to mark the selection.
 * Next checks the code and the network, asks for service auth, then loads the terms for that
 * country before starting TermsPrivacyActivity.
 */
package com.lge.fitness.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.fitness.R;
import com.lge.fitness.dialog.DialogLoading;
import com.lge.fitness.dialog.ToastDialog;
import com.lge.fitness.server.Command;
import com.lge.fitness.server.EPMConnector;
import com.lge.fitness.server.EPMServerCommand;
import com.lge.fitness.server.HttpConnector;
import com.lge.fitness.server.ResponseListener;
import com.lge.fitness.server.ResultData;
import com.lge.fitness.server.ServerCommand;
import com.lge.fitness.util.FsDebug;
import com.lge.fitness.util.HttpUtils;
import com.lge.fitness.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterCountryActivity extends TitleActivity implements AdapterView.OnItemClickListener {

	private ListView mCountryList;
	private CountryAdapter mCountryAdapter;

	private DialogLoading mDialogLoading;

	/**
	 * Declaration order sets each constant's ordinal, from Korea at 0 to China at 25, which
	 * getCountry(int) relies on.
	 */
	public enum Country {

		Korea("KR", R.string.nation0, "1544-7777"), America("US", R.string.nation1, "800-243-0000"),
		Australia("AU", R.string.nation2, "1300-54-2273"), Newzealand("NZ", R.string.nation3, "0800-54-2273"),
		Singapore("SG", R.string.nation4, "6512-0555"), England("GB", R.string.nation5, "0844-847-5454"),
		Sweden("SE", R.string.nation6, "0770-54-54-54"), Finland("FI", R.string.nation7, "0800-0-54-54"),
		Denmark("DK", R.string.nation8, "8088-57-58"), Norway("NO", R.string.nation9, "800-187-40"),
		Netherlands("NL", R.string.nation10, "0900-543-5454"), Belgium("BE", R.string.nation11, "015-200-255"),
		Luxemburg("LU", R.string.nation12, "015-200-255"), Germany("DE", R.string.nation13, "01806-115411"),
		Spain("ES", R.string.nation14, "902-500-234"), Italy("IT", R.string.nation15, "199-600-099"),
		France("FR", R.string.nation16, "3220"), Austria("AT", R.string.nation17, "0810-144-131"),
		Swiss("CH", R.string.nation18, "0848-543-543"), Mexico("MX", R.string.nation19, "01-800-3471-919"),
		Russia("RU", R.string.nation20, "8-800-200-76-76"), Taiwan("TW", R.string.nation21, "0800-898-899"),
		HongKong("HK", R.string.nation22, "3543-7777"), Canada("CA", R.string.nation23, "888-542-2623"),
		UAE("AE", R.string.nation24, "800-54"), China("CN", R.string.nation25, "400-819-9999");

		private String countryCode;
		private Integer displayName;
		private String service_telNo;

		private static List<Country> countries;
		private static final boolean USE_COUNTRY_SELECT_SERVER = true;
		private static RegisterCountryActivity activity;

		private Country(String countryCode, int displayNameID, String service_telNo) {
			this.countryCode = countryCode;
			this.displayName = displayNameID;
			this.service_telNo = service_telNo;
		}

		/**
		 * Scans all constants for a matching ordinal, so index 3 returns Newzealand; an index
		 * outside 0 to 25 returns null.
		 */
		public static Country getCountry(int index) {
			for (Country s : Country.values()) {
				if (s.ordinal() == index) {
					return s;
				}
			}
			return null;
		}

		/**
		 * Linear scan by exact, case-sensitive code; "KR" resolves to the string for Korea, while
		 * "kr" or an unknown code gives null.
		 */
		public static String getCountryDisplayName(Context context, String countrycode) {
			for (Country s : Country.values())
				if (s.getCountryCode().equals(countrycode))
					return context.getString(s.getDisplayName());
			return null;
		}

		/**
		 * Same scan as getCountryDisplayName but returns the constant; the context argument is not
		 * read. Any duplicate code would resolve to the earlier constant.
		 */
		public static Country getCountry(Context context, String countrycode) {
			for (Country s : Country.values())
				if (s.getCountryCode().equals(countrycode))
					return s;
			return null;
		}

		public static String getCountryServiceTelNo(Context context, String countrycode) {
			for (Country s : Country.values())
				if (s.getCountryCode().equals(countrycode))
					return s.getServiceTelNo();
			return null;
		}

		/**
		 * The Handler is made on the calling thread, so it must have a Looper; the adapter calls
		 * this from onCreate on the UI thread, which is where every posted result is delivered.
		 */
		public static void getDisplayCountries(final Context context, final CountryListListener listener) {
			final Handler handler = new Handler();
			final ArrayList<Country> tCountries = new ArrayList<Country>();

			new Thread(new Runnable() {
				public void run() {
					HttpConnector conn = HttpConnector.getInstance(context);
					Command cmd = new Command(ServerCommand.SEARCH_COUNTRY, null, new ResponseListener() {
						@Override
						public void onResultOK(ResultData data) {

							JSONObject json = data.getJsonObj();
							if (listener != null) {
								if (json == null) {
									// Default country list when the server sends no body
									tCountries.add(America);
									tCountries.add(Australia);
									tCountries.add(England);
									tCountries.add(Sweden);
									tCountries.add(Finland);
									tCountries.add(Denmark);
									tCountries.add(Norway);
									tCountries.add(Germany);
									tCountries.add(Spain);

									handler.post(new Runnable() {
										@Override
										public void run() {
											listener.onCountryListReceived(tCountries);
										}
									});
									return;
								}

								// A body with an "error" key goes to the outer onResultError,
								// which starts the single retry.
								if (!json.has("error")) {
									try {

										JSONArray countryList = json.getJSONObject("countryListRoot").getJSONArray(
												"countryList");

										// Codes the enum does not know are dropped: a response
										// listing "US", "XX", "KR" yields America then Korea, in
										// server order.
										for (int i = 0; i < countryList.length(); i++) {
											JSONObject countryObj = (JSONObject) countryList.get(i);
											String tempCountryCode = countryObj.getString("countryCode");

											if (getCountry(context, tempCountryCode) != null) {
												tCountries.add(getCountry(context, tempCountryCode));
											}
										}

										handler.post(new Runnable() {
											@Override
											public void run() {
												listener.onCountryListReceived(tCountries);
											}
										});
									} catch (JSONException e) {
										e.printStackTrace();
									}

								} else {
									onResultError(data);
								}
							}
						}

						@Override
						public void onResultError(ResultData data) {
							// Retry the request once before falling back to the default list
							HttpConnector conn = HttpConnector.getInstance(context);
							Command cmd = new Command(ServerCommand.SEARCH_COUNTRY, null, new ResponseListener() {
								@Override
								public void onResultOK(ResultData data) {

									JSONObject json = data.getJsonObj();
									if (listener != null) {
										if (json == null) {
											tCountries.add(America);
											tCountries.add(Australia);
											tCountries.add(England);
											tCountries.add(Sweden);
											tCountries.add(Finland);
											tCountries.add(Denmark);
											tCountries.add(Norway);
											tCountries.add(Germany);
											tCountries.add(Spain);

											handler.post(new Runnable() {
												@Override
												public void run() {
													listener.onCountryListReceived(tCountries);
												}
											});
											return;
										}

										if (!json.has("error")) {
											try {
												JSONArray countryList = json.getJSONObject("countryListRoot")
														.getJSONArray("countryList");

												for (int i = 0; i < countryList.length(); i++) {
													JSONObject countryObj = (JSONObject) countryList.get(i);
													String tempCountryCode = countryObj.getString("countryCode");

													if (getCountry(context, tempCountryCode) != null) {
														tCountries.add(getCountry(context, tempCountryCode));
													}
												}

												handler.post(new Runnable() {
													@Override
													public void run() {
														listener.onCountryListReceived(tCountries);
													}
												});
											} catch (JSONException e) {
												e.printStackTrace();
											}

										} else {
											// Inside this second listener, onResultError resolves
											// to its own method, so an error body on the retry
											// goes straight to the default list rather than
											// retrying again.
											onResultError(data);
										}
									}
								}

								// Second failure: the same nine defaults as the no-body case are
								// posted.
								@Override
								public void onResultError(ResultData data) {
									tCountries.add(America);
									tCountries.add(Australia);
									tCountries.add(England);
									tCountries.add(Sweden);
									tCountries.add(Finland);
									tCountries.add(Denmark);
									tCountries.add(Norway);
									tCountries.add(Germany);
									tCountries.add(Spain);

									handler.post(new Runnable() {
										@Override
										public void run() {
											listener.onCountryListReceived(tCountries);
										}
									});
								}
							});

							conn.request(cmd);
						}
					});
					conn.request(cmd);
				}
			}).start();
		}

		/**
		 * Receives the list on the Handler's thread; the adapter keeps the same ArrayList instance
		 * it is given.
		 */
		public static interface CountryListListener {
			public void onCountryListReceived(ArrayList<Country> tCountries);
		}

		public String getCountryCode() {
			return countryCode;
		}

		public String getServiceTelNo() {
			return service_telNo;
		}

		/**
		 * Changes the field on the shared constant, so every later lookup by code in the process
		 * sees the new value.
		 */
		public void setCountryCode(String countryCode) {
			this.countryCode = countryCode;
		}

		public Integer getDisplayName() {
			return displayName;
		}

		public void setDisplayName(Integer displayName) {
			this.displayName = displayName;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_register_country);

		super.onCreate(savedInstanceState);

		setTitle(R.string.country_title);
		// Passed to TitleActivity as is; its meaning lives there.
		setIndicatingType(2);
		setPreviousListener(mPreviouseListener);
		setNextListener(mNextListener);

		mCountryList = (ListView) findViewById(R.id.country_list);
		mCountryList.setOnItemClickListener(this);
		mCountryAdapter = new CountryAdapter(RegisterCountryActivity.this);
		mCountryList.setAdapter(mCountryAdapter);
	}

	@Override
	protected void onResume() {
		Util.setLocaleByLanguage(this);
		super.onResume();
	}

	/**
	 * Next requires a two-letter code and a network connection before any request is made; each
	 * failing check shows a toast and stops.
	 */
	private View.OnClickListener mNextListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// A code is only set by tapping a row, so this also catches the case where nothing has
			// been selected yet.
			if (mPersonalInfo.getCountryCode() == null || mPersonalInfo.getCountryCode().length() != 2) {
				ToastDialog toastDialog = new ToastDialog(RegisterCountryActivity.this);
				toastDialog.setMessage(getString(R.string.country_warning2));
				toastDialog.show();

				return;
			}

			if (!Util.checkNetworkConnected(RegisterCountryActivity.this)) {
				ToastDialog toastDialog = new ToastDialog(RegisterCountryActivity.this);
				toastDialog.setMessage(getString(R.string.more_connecting_no_network));
				toastDialog.show();

				return;

			}

			// Not cancelable, so the user cannot act again while the auth and terms requests are
			// running. mTermsPrivacy or a false auth result dismisses it.
			mDialogLoading = new DialogLoading(RegisterCountryActivity.this);
			mDialogLoading.setCancelable(false);
			mDialogLoading.show();

			Util.requestServiceAuth(getApplicationContext(), mPersonalInfo.getCountryCode(),
					new Util.ServiceAuthListener() {

				@Override
				public void onResult(boolean res) {
					if (res) {
						goTermsPrivacyActivity();
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (mDialogLoading != null) {
									mDialogLoading.dismiss();
								}
								Util.showErrorDialog(RegisterCountryActivity.this, R.string.select_ok,
										R.string.more_connecting_server_error);
							}
						});
					}
				}
			});

		}

		// With the server flag on, Next is disabled and the terms request runs on its own thread;
		// showTermsError is what re-enables Next if that request fails.
		private void goTermsPrivacyActivity() {
			if (FsDebug.DEV_CONECT_SERVER.isEnabled()) {
				setNextClickable(false);

				Thread thread = new Thread() {
					@Override
					public void run() {
						Bundle bundle = new Bundle();
						bundle.putString("req_cond", "003");

						EPMConnector conn = EPMConnector.getInstance(getApplicationContext());
						Command cmd = new Command(EPMServerCommand.GET_TERMS, bundle, mTermsPrivacy);
						// The terms request carries the selected country so the server returns
						// that country's terms.
						cmd.getCommand().setCountryCode(mPersonalInfo.getCountryCode());
						conn.request(cmd);
						super.run();
					}
				};
				thread.start();

			} else {
				// Without the server, four empty terms are set and the user goes straight to the
				// terms screen with no network call.
				String dummy = "";
				mPersonalInfo.initTerms(4);
				mPersonalInfo.setAgreeTermsContentHtml(0, dummy);
				mPersonalInfo.setAgreeTermsContentHtml(1, dummy);
				mPersonalInfo.setAgreeTermsContentHtml(2, dummy);
				mPersonalInfo.setAgreeTermsContentHtml(3, dummy);

				Intent intent = new Intent(RegisterCountryActivity.this, TermsPrivacyActivity.class);
				intent.putExtra("key.personal.info", mPersonalInfo);
				startActivity(intent);
				finish();
			}
		}
	};

	private ResponseListener mTermsPrivacy = new ResponseListener() {
		@Override
		public void onResultOK(final ResultData result) {
			// Terms may be fetched over the network, so this runs on a new thread. Dialogs, views,
			// intents and finish() are posted to the UI thread.
			new Thread(new Runnable() {
				@Override
				public void run() {

					runOnUiThread(new Runnable() {
						public void run() {
							if (mDialogLoading != null) {
								mDialogLoading.dismiss();
							}
						}
					});

					// A null body throws inside the try and ends in showTermsError, as does an
					// "account" object missing "termsList".
					JSONObject json = result.getJsonObj();
					try {
						if (json.has("account")) {
							JSONObject account = json.getJSONObject("account");
							JSONArray termList = account.getJSONArray("termsList");

							// Korea always gets four slots whatever the server sends, filled by
							// term type below; other countries get one slot per returned term.
							if (Country.Korea.getCountryCode().equals(mPersonalInfo.getCountryCode())) {
								mPersonalInfo.initTerms(4);
							} else {
								mPersonalInfo.initTerms(termList.length());
							}

							for (int i = 0; i < termList.length(); i++) {

								String termsType = termList.getJSONObject(i).getString("termsType");
								String termsID = termList.getJSONObject(i).getString("termsID");
								String termsLang = termList.getJSONObject(i).getString("termsLang");
								String termsSvcCode = termList.getJSONObject(i).getString("termsSvcCode");

								String content = null;

								// A "url" wins over "detail" and is downloaded here, which is why
								// this listener works off the UI thread; with neither key the
								// content stays null.
								if (termList.getJSONObject(i).has("url")) {
									String url = termList.getJSONObject(i).getString("url");
									content = HttpUtils.getContents(url);
								} else if (termList.getJSONObject(i).has("detail")) {
									String detail = termList.getJSONObject(i).getString("detail");
									content = detail;
								}

								// Fields joined with colons, e.g. type A_MEM, ID 7, lang en,
								// service S1 gives "A_MEM:7:en:S1".
								String agressTermsParam = termsType + ":" + termsID + ":" + termsLang + ":"
										+ termsSvcCode;

								if (Country.Korea.getCountryCode().equals(mPersonalInfo.getCountryCode())) {

									// For Korea the slot follows the type, not the list position:
									// an A_FTN term listed first still lands in slot 1, and any
									// other type is ignored, leaving its slot unset.
									if ("A_MEM".equals(termsType)) {
										mPersonalInfo.setAgreeTermsContentHtml(0, content);
										mPersonalInfo.setAgreeTermsParam(0, agressTermsParam);
									} else if ("A_FTN".equals(termsType)) {
										mPersonalInfo.setAgreeTermsContentHtml(1, content);
										mPersonalInfo.setAgreeTermsParam(1, agressTermsParam);
									} else if ("A_FPC".equals(termsType)) {
										mPersonalInfo.setAgreeTermsContentHtml(2, content);
										mPersonalInfo.setAgreeTermsParam(2, agressTermsParam);
									} else if ("A_FPD".equals(termsType)) {
										mPersonalInfo.setAgreeTermsContentHtml(3, content);
										mPersonalInfo.setAgreeTermsParam(3, agressTermsParam);
									}

								} else {
									// Other countries keep server order, so a three-term response
									// fills slots 0 to 2.
									mPersonalInfo.setAgreeTermsContentHtml(i, content);
									mPersonalInfo.setAgreeTermsParam(i, agressTermsParam);
								}
							}

							final Intent intent = new Intent(RegisterCountryActivity.this, TermsPrivacyActivity.class);
							intent.putExtra("key.personal.info", mPersonalInfo);
							runOnUiThread(new Runnable() {
								public void run() {
									startActivity(intent);
									finish();
								}
							});

						} else if (json.has("error")) {
							// Reading the "error" object throws if that value is not an object,
							// but both routes end in showTermsError. A body with neither key does
							// nothing after the dismiss.
							json.getJSONObject("error");
							showTermsError();
						}
					} catch (Exception e) {
						showTermsError();
					}

				}
			}).start();
		}

		@Override
		public void onResultError(ResultData error) {
			// The dismiss and the error dialog are both posted to the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					if (mDialogLoading != null) {
						mDialogLoading.dismiss();
					}
				}
			});

			showTermsError();
		}
	};

	/**
	 * Re-enables Next, which goTermsPrivacyActivity turned off, so the user can try again.
	 */
	private void showTermsError() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setNextClickable(true);
				Util.showErrorDialog(RegisterCountryActivity.this, R.string.select_ok,
						R.string.more_connecting_server_error);
			}
		});
	}

	private View.OnClickListener mPreviouseListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Stops a second tap from starting another back navigation.
			view.setClickable(false);
			onBackPressed();
		}
	};

	@Override
	protected void onDestroy() {
		// Recycles the view tree before requesting a GC and calling through to super.
		Util.RecycleUtils.recursiveRecycle(this.getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}

	/**
	 * Back does not pop the stack; it starts RegDeviceActivity afresh with mPersonalInfo, so a
	 * country chosen here is carried back.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(getApplicationContext(), RegDeviceActivity.class);
		intent.putExtra("key.personal.info", mPersonalInfo);

		startActivity(intent);
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// The selection lives in mPersonalInfo, not the adapter, so refreshing the list makes
		// getView move the check mark to the tapped row.
		mCountryAdapter.setSelect(pos);
		mCountryAdapter.notifyDataSetChanged();
	}

	/**
	 * Fetches its rows asynchronously on construction; until the callback sets countryList the
	 * list shows no rows.
	 */
	private class CountryAdapter extends BaseAdapter {

		Context mContext;
		LayoutInflater inflater;
		ArrayList<Country> countryList;

		CountryAdapter(Context context) {
			mContext = context;
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// The callback replaces the list and notifies on the Handler's thread, the UI thread
			// here.
			Country.getDisplayCountries(context, new Country.CountryListListener() {
				@Override
				public void onCountryListReceived(ArrayList<Country> tCountries) {
					countryList = tCountries;
					notifyDataSetChanged();
				}
			});
		}

		@Override
		public int getCount() {
			// Zero while the server request is still pending, so the ListView draws nothing and no
			// row can be tapped.
			return (countryList == null) ? 0 : countryList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Only reads the tapped row and records its code; redrawing is left to the caller,
		 * onItemClick.
		 */
		public void setSelect(int pos) {
			String countryCode;
			Country tCountry = countryList.get(pos);
			// A null entry in the list falls back to "US".
			if (tCountry != null)
				countryCode = tCountry.getCountryCode();
			else
				countryCode = "US";

			mPersonalInfo.setCountryCode(countryCode);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new row is inflated only when there is none to reuse, and its
			// views are cached in a ViewHolder tag so later binds skip findViewById.
			if (view == null) {
				view = inflater.inflate(R.layout.list_country, null);
				holder = new ViewHolder();
				holder.check = view.findViewById(R.id.check);
				holder.text = (TextView) view.findViewById(R.id.text);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// A row is selected when its code equals the stored one; with "GB" stored, only
			// England shows the check and the highlight color.
			boolean selected = (countryList.get(position).getCountryCode()
					.equals(mPersonalInfo.getCountryCode()));

			holder.check.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
			holder.text.setTextColor(selected ? getResources().getColor(R.color.color_cf0052) : getResources()
					.getColor(R.color.color_626262));
			// getDisplayName returns a string resource ID, so this uses the resource form of
			// setText.
			holder.text.setText(countryList.get(position).getDisplayName());

			return view;
		}

		private class ViewHolder {
			View check;
			TextView text;
		}
	}
}
