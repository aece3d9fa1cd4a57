/*
 * Shows a collapsible help section inside the parent MoreFragment, where a title button toggles a
 * lazily inflated body of twelve help items. Ten items open a DialogMoreHelpPopup, and two open a
 * language chooser that launches a manual PDF through an ACTION_VIEW intent. The body comes from a
 * ViewStub and is inflated at most once per created view, either in onCreateView when the stored
 * more-default value equals 7 or on the first title click. Both paths call initView before
 * initListener, because the listener loop dereferences every mBtnItem slot. Visibility changes and
 * scrolling are handed to the parent fragment, and the helpLanguageBand field carries the pressed
 * manual button into the asynchronous chooser callback.
 */
package com.lge.fitness.main.more;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.fitness.R;
import com.lge.fitness.login.RegisterCountryActivity.Country;
import com.lge.fitness.main.MoreFragment;
import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.Util;
import com.lge.fitness.widget.CommPopup;

/**
 * Acts as the click listener for all twelve help items, set in initListener; the title button uses
 * the separate mTitleClickListener instead.
 */
public class MoreHelpFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = MoreHelpFragment.class.getSimpleName();
	/**
	 * Captured from getActivity() in onCreate, so it is already set when onCreateView and every
	 * click handler use it.
	 */
	private Context mContext;
	/**
	 * Taken from getParentFragment() in onCreateView; the cast requires this fragment to be nested
	 * inside a MoreFragment.
	 */
	private MoreFragment mParent;
	/**
	 * Null until the stub is inflated, and reset to null in each onCreateView so a recreated view
	 * inflates its own stub again.
	 */
	private LinearLayout mHelpBody = null;
	private View root = null;

	/**
	 * Holds the latest arrow drawable and is replaced on every title click.
	 */
	private Drawable stats = null;

	/**
	 * Slot order is fixed by initView: onClick maps slots 0 to 9 to popup index 0 to 9, and slots
	 * 10 and 11 to the two manual downloads.
	 */
	private TextView mBtnItem[] = new TextView[12];
	private Button btnHelpTitle;

	public static MoreHelpFragment newInstance() {
		MoreHelpFragment fragment = new MoreHelpFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mContext = getActivity();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LLog.d(TAG, "onCreateView !!!");
		View view = inflater.inflate(R.layout.more_help, null);
		// Clears any body from a previous view so the checks below look only at this newly
		// inflated layout.
		mHelpBody = null;
		mParent = (MoreFragment) getParentFragment();
		btnHelpTitle = (Button) view.findViewById(R.id.btn_help);
		btnHelpTitle.setOnClickListener(mTitleClickListener);
		// Runs after mParent is assigned, because the delayed scroll inside initMenuOpen calls
		// into the parent.
		initMenuOpen(view);
		return view;
	}

	private void initMenuOpen(View view) {
		// Auto-opens the section only when the stored more-default value equals 7; any other value
		// leaves the stub uninflated.
		if (Util.getMoreDefault(mContext) == 7) {// help
			if (mHelpBody == null) {
				ViewStub stub = (ViewStub) view.findViewById(R.id.stub_help_body);
				View inflated = stub.inflate();
				initView(inflated);
				initListener();
			}
			mHelpBody.setVisibility(View.VISIBLE);
			// The scroll runs 100 ms later on the main thread rather than inline, and the stored
			// value is reset to 0 in the same runnable so a later recreation of this view does not
			// auto-open again.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mParent.setScrollTop(mParent.getView(), R.id.help);
					Util.setMoreDefault(mContext, 0);
				}
			}, 100);
		} else {
			if (mHelpBody != null)
				mHelpBody.setVisibility(View.GONE);
		}
	}

	/**
	 * Collects the body container and the twelve item views from the inflated stub; initListener
	 * must follow, since it calls setOnClickListener on every slot.
	 */
	private void initView(View view) {
		mHelpBody = (LinearLayout) view.findViewById(R.id.help_body);

		mBtnItem[0] = (TextView) view.findViewById(R.id.item_band_change_mode);
		mBtnItem[1] = (TextView) view.findViewById(R.id.item_band_gesture);
		mBtnItem[2] = (TextView) view.findViewById(R.id.item_band_crontrol);
		mBtnItem[3] = (TextView) view.findViewById(R.id.item_band_exercise);
		mBtnItem[4] = (TextView) view.findViewById(R.id.item_hrm_remote_control);
		mBtnItem[5] = (TextView) view.findViewById(R.id.item_hrm_button_control);
		mBtnItem[6] = (TextView) view.findViewById(R.id.item_app_active);
		mBtnItem[7] = (TextView) view.findViewById(R.id.item_app_heart_rate);
		mBtnItem[8] = (TextView) view.findViewById(R.id.item_app_cpr);
		mBtnItem[9] = (TextView) view.findViewById(R.id.item_app_input);
		mBtnItem[10] = (TextView) view.findViewById(R.id.item_band_user_manual);
		mBtnItem[11] = (TextView) view.findViewById(R.id.item_hrm_user_manual);

	}

	private void initListener() {
		// Loops over the whole array, so every one of the twelve slots must have been filled by
		// initView.
		for (int i = 0; i < mBtnItem.length; i++)
			mBtnItem[i].setOnClickListener(this);
	}

	/**
	 * Toggles the help body: it inflates the stub on first use, flips the arrow icon, asks the
	 * parent to apply the new visibility and scrolls to the section only when opening.
	 */
	private View.OnClickListener mTitleClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			int visible = View.GONE;

			if (mHelpBody == null) {
				// Finds the stub through the parent fragment's view, so this path depends on that
				// view containing the stub.
				ViewStub stub = (ViewStub) getParentFragment().getView().findViewById(R.id.stub_help_body);
				View inflated = stub.inflate();
				initView(inflated);
				initListener();
			}

			// Chooses from the body's current state: a visible body gets the down arrow and a GONE
			// request, while a hidden one gets the up arrow and a VISIBLE request.
			if (mHelpBody.getVisibility() == View.VISIBLE) {
				visible = View.GONE;
				stats = mContext.getResources().getDrawable(R.drawable.more_toggle_down);
				// setCompoundDrawables draws nothing without bounds, so the drawable's intrinsic
				// size is applied first.
				stats.setBounds(0, 0, stats.getIntrinsicWidth(), stats.getIntrinsicHeight());
				btnHelpTitle.setCompoundDrawables(null, null, stats, null);
			} else {
				stats = mContext.getResources().getDrawable(R.drawable.more_toggle_up);
				stats.setBounds(0, 0, stats.getIntrinsicWidth(), stats.getIntrinsicHeight());
				btnHelpTitle.setCompoundDrawables(null, null, stats, null);
				visible = View.VISIBLE;
			}

			// This listener does not change the body's visibility itself; the parent's
			// openMoreSetting receives the body id and the target state.
			mParent.openMoreSetting(mParent.getView(), R.id.help_body, visible);

			// Closing skips the scroll; opening posts it 100 ms later, as in initMenuOpen.
			if (visible == View.VISIBLE) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mParent.setScrollTop(mParent.getView(), R.id.help);
					}
				}, 100);
			}

		}
	};

	@Override
	public void onClick(View v) {

		// Items 0 to 9 each open the help popup with their own slot number as its index.
		if (v == mBtnItem[0]) {
			DialogMoreHelpPopup dlg = new DialogMoreHelpPopup(mContext, 0);
			dlg.show();
		} else if (v == mBtnItem[1]) {
			DialogMoreHelpPopup dlg = new DialogMoreHelpPopup(mContext, 1);
			dlg.show();
		} else if (v == mBtnItem[2]) {
			DialogMoreHelpPopup dlg = new DialogMoreHelpPopup(mContext, 2);
			dlg.show();
		} else if (v == mBtnItem[3]) {
			DialogMoreHelpPopup dlg = new DialogMoreHelpPopup(mContext, 3);
			dlg.show();
		} else if (v == mBtnItem[4]) {
			DialogMoreHelpPopup dlg = new DialogMoreHelpPopup(mContext, 4);
			dlg.show();
		} else if (v == mBtnItem[5]) {
			DialogMoreHelpPopup dlg = new DialogMoreHelpPopup(mContext, 5);
			dlg.show();
		} else if (v == mBtnItem[6]) {
			DialogMoreHelpPopup dlg = new DialogMoreHelpPopup(mContext, 6);
			dlg.show();
		} else if (v == mBtnItem[7]) {
			DialogMoreHelpPopup dlg = new DialogMoreHelpPopup(mContext, 7);
			dlg.show();
		} else if (v == mBtnItem[8]) {
			DialogMoreHelpPopup dlg = new DialogMoreHelpPopup(mContext, 8);
			dlg.show();
		} else if (v == mBtnItem[9]) {
			DialogMoreHelpPopup dlg = new DialogMoreHelpPopup(mContext, 9);
			dlg.show();
		} else if (v == mBtnItem[10]) {
			// Slot 10 sets the flag to true and slot 11 sets it to false, which selects the FB84
			// or FR74 file family in the chooser callback.
			helpLanguageBand=true;
			showCountrySelectPopup();
		} else if (v == mBtnItem[11]) {
			helpLanguageBand=false;
			showCountrySelectPopup();
		}
	}
	/**
	 * Written just before showCountrySelectPopup and read later inside its selection callback, so
	 * it always reflects the manual button pressed most recently.
	 */
	protected boolean helpLanguageBand ;

	/**
	 * Wraps a ChooseLanguageDialog in a CommPopup; picking an entry closes the popup and opens the
	 * matching manual PDF in an external viewer.
	 */
	public void showCountrySelectPopup() {

		final  CommPopup popup = new CommPopup(getActivity());
		ChooseLanguageDialog view = new ChooseLanguageDialog(getActivity());
		
		view.setOnSelectListener(new ChooseLanguageDialog.OnSelectListener() {
			
			@Override
			public void onSelected(int index) {
				// Dismisses the popup before starting the viewer, so the chooser is gone whichever
				// file is picked.
				popup.dismiss();
				
		        Intent i = new Intent(Intent.ACTION_VIEW);
		        Uri u = null;
		        // Indexes 0 and 2 to 10 map to fixed files, with the flag choosing between the two
		        // file families; index 1 and any index above 10 reach the default branch.
		        switch(index){
		        case 0 :
		        	if(helpLanguageBand)
		        	 u = Uri.parse("http://manuals.example/fts/gftsDownload?biz_code=FITNESS&func_code=PDF_FILE&file_path=/fitness/pdf/file/FB84_FULL_MANUAL_KOR_140212.pdf");
		        	else
		        	 u = Uri.parse("http://manuals.example/fts/gftsDownload?biz_code=FITNESS&func_code=PDF_FILE&file_path=/fitness/pdf/file/FR74_FULL_MANUAL_KOR_140212.pdf");
		        	break;
		        case 2 :
		        	if(helpLanguageBand) u = Uri.parse("http://manuals.example/fts/gftsDownload?biz_code=FITNESS&func_code=PDF_FILE&file_path=/fitness/pdf/file/FB84_FULL_MANUAL_SWE_140212.pdf");
		        	else          u = Uri.parse("http://manuals.example/fts/gftsDownload?biz_code=FITNESS&func_code=PDF_FILE&file_path=/fitness/pdf/file/FR74_FULL_MANUAL_SWE_140212.pdf");
		            break;
		        case 3 :
		        	if(helpLanguageBand) u = Uri.parse("http://manuals.example/fts/gftsDownload?biz_code=FITNESS&func_code=PDF_FILE&file_path=/fitness/pdf/file/FB84_FULL_MANUAL_FIN_140212.pdf");
		        	else          u = Uri.parse("http://manuals.example/fts/gftsDownload?biz_code=FITNESS&func_code=PDF_FILE&file_path=/fitness/pdf/file/FR74_FULL_MANUAL_FIN_140212.pdf");
		            break;
		        case 4 :
		        	if(helpLanguageBand) u = Uri.parse("http://manuals.example/fts/gftsDownload?biz_code=FITNESS&func_code=PDF_FILE&file_path=/fitness/pdf/file/FB84_FULL_MANUAL_DNK_140212.pdf");
		        	else          u = Uri.parse("http://manuals.example/fts/gftsDownload?biz_code=FITNESS&func_code=PDF_FILE&file_path=/fitness/pdf/file/FR74_FULL_MANUAL_DNK_140212.pdf");
		            break;
		        case 5 :
		        	if(helpLanguageBand) u = Uri.parse("http://manuals.example/fts/gftsDownload?biz_code=FITNESS&func_code=PDF_FILE&file_path=/fitness/pdf/file/FB84_FULL_MANUAL_NOR_140212.pdf");
		        	else          u = Uri.parse("http://manuals.example/fts/gftsDownload?biz_code=FITNESS&func_code=PDF_FILE&file_path=/fitness/pdf/file/FR74_FULL_MANUAL_NOR_140212.pdf");
		            break;
		        case 6 :
		        	if(helpLanguageBand) u = Uri.parse("http://manuals.example/fts/gftsDownload?biz_code=FITNESS&func_code=PDF_FILE&file_path=/fitness/pdf/file/FB84_FULL_MANUAL_NLD_140212.pdf");
		        	else          u = Uri.parse("http://manuals.example/fts/gftsDownload?biz_code=FITNESS&func_code=PDF_FILE&file_path=/fitness/pdf/file/FR74_FULL_MANUAL_NLD_140212.pdf");
		            break;
		        case 7 :
		        	if(helpLanguageBand) u = Uri.parse("http://manuals.example/fts/gftsDownload?biz_code=FITNESS&func_code=PDF_FILE&file_path=/fitness/pdf/file/FB84_FULL_MANUAL_FRA_140212.pdf");
		        	else          u = Uri.parse("http://manuals.example/fts/gftsDownload?biz_code=FITNESS&func_code=PDF_FILE&file_path=/fitness/pdf/file/FR74_FULL_MANUAL_FRA_140212.pdf");
		            break;
		        case 8 :
		        	if(helpLanguageBand) u = Uri.parse("http://manuals.example/fts/gftsDownload?biz_code=FITNESS&func_code=PDF_FILE&file_path=/fitness/pdf/file/FB84_FULL_MANUAL_GER_140212.pdf");
		        	else          u = Uri.parse("http://manuals.example/fts/gftsDownload?biz_code=FITNESS&func_code=PDF_FILE&file_path=/fitness/pdf/file/FR74_FULL_MANUAL_GER_140212.pdf");
		            break;
		        case 9 :
		        	if(helpLanguageBand) u = Uri.parse("http://manuals.example/fts/gftsDownload?biz_code=FITNESS&func_code=PDF_FILE&file_path=/fitness/pdf/file/FB84_FULL_MANUAL_ESP_140212.pdf");
		        	else          u = Uri.parse("http://manuals.example/fts/gftsDownload?biz_code=FITNESS&func_code=PDF_FILE&file_path=/fitness/pdf/file/FR74_FULL_MANUAL_ESP_140212.pdf");
		            break;
		        case 10:
		        	if(helpLanguageBand) u = Uri.parse("http://manuals.example/fts/gftsDownload?biz_code=FITNESS&func_code=PDF_FILE&file_path=/fitness/pdf/file/FB84_FULL_MANUAL_ITA_140212.pdf");
		        	else          u = Uri.parse("http://manuals.example/fts/gftsDownload?biz_code=FITNESS&func_code=PDF_FILE&file_path=/fitness/pdf/file/FR74_FULL_MANUAL_ITA_140212.pdf");
		            break;
		        default:
		        	// English manuals, picked by the registered country
		        	String countryCode = UserSharedPref.getStringValue(MoreHelpFragment.this.getActivity(), 1);
		        	// The country code is read from user preferences with key argument 1 and
		        	// compared against Country constants below.
		        	Log.d("devuser",countryCode);
		        	// Both file families run the same three-way test: the England code first, then
		        	// any of Australia, Newzealand or Singapore, and otherwise a generic file.
		        	if(helpLanguageBand){
		        		if(countryCode.equals(Country.England.getCountryCode())){
		        			u = Uri.parse("http://manuals.example/fts/gftsDownload?biz_code=FITNESS&func_code=PDF_FILE&file_path=/fitness/pdf/file/FB84_FULL_MANUAL_GBR_140212.pdf");
		        		}else if(countryCode.equals(Country.Australia.getCountryCode())||countryCode.equals(Country.Newzealand.getCountryCode())||countryCode.equals(Country.Singapore.getCountryCode())){
		        			u = Uri.parse("http://manuals.example/fts/gftsDownload?biz_code=FITNESS&func_code=PDF_FILE&file_path=/fitness/pdf/file/FB84_FULL_MANUAL_ENG_AUS_140212.pdf");
		        		}else{
		        			u = Uri.parse("http://manuals.example/fts/gftsDownload?biz_code=FITNESS&func_code=PDF_FILE&file_path=/fitness/pdf/file/FB84_FULL_MANUAL_ENG_140212.pdf");
		        		}
		        	}else {
		        		if(countryCode.equals(Country.England.getCountryCode())){
		        			u = Uri.parse("http://manuals.example/fts/gftsDownload?biz_code=FITNESS&func_code=PDF_FILE&file_path=/fitness/pdf/file/FR74_FULL_MANUAL_ENG_GBR_140212.pdf");
		        		}else if(countryCode.equals(Country.Australia.getCountryCode())||countryCode.equals(Country.Newzealand.getCountryCode())||countryCode.equals(Country.Singapore.getCountryCode())){
		        			u = Uri.parse("http://manuals.example/fts/gftsDownload?biz_code=FITNESS&func_code=PDF_FILE&file_path=/fitness/pdf/file/FR74_FULL_MANUAL_ENG_AUS_140212.pdf");
		        		}else{
		        			u = Uri.parse("http://manuals.example/fts/gftsDownload?biz_code=FITNESS&func_code=PDF_FILE&file_path=/fitness/pdf/file/FR74_FULL_MANUAL_ENG_140212.pdf");
		        		}
		        	}
		            
		            break;
		        }
		        // Every case and every sub-branch assigns u, so the intent always carries a URI
		        // here.
		        i.setData(u);
		        // Launched from this fragment, so the viewer opens on top of the hosting activity.
		        startActivity(i);
				
			}
		});
		// The chooser view and the btn_country_dlg_prev view found inside it are passed to build;
		// the selection listener was attached above, before the popup is shown.
		popup.build(view, null, true,view.findViewById(R.id.btn_country_dlg_prev)).show();
	}

}
