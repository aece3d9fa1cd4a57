/*
 * Dialog whose single layout holds a progress body and a warning body with one-button and
 * two-button rows. showDialog stores a request type and result status, picks the title, message,
 * button labels and visible parts from that pair, then shows. Ok buttons report
 * onMinervaAlertDismissOk with the button's tag as the cookie, while the close and cancel views
 * report onMinervaAlertDismissCancel, and dismiss() reports onMinervaAlertDismiss. cancel() zeroes
 * the stored pair and closes with no callback. Only the single-argument constructor inflates the
 * layout that every setter writes to.
 */
package com.lge.fitness.minerva;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.fitness.R;
import com.lge.fitness.minerva.service.type.ReqType;
import com.lge.fitness.minerva.service.type.ResStatus;

public class MinervaAlertDialog extends Dialog implements View.OnClickListener {
	private TextView mTxtTitle;
	private TextView mTxtProMsg;
	private TextView mTxtWarningMsg;
	private LinearLayout mProgressBody;
	private LinearLayout mWarningBody;
	private LinearLayout mLayOneBottom;
	private LinearLayout mLayTwoBottom;
	private ImageView mBtnClose;
	private Button mBtnOneOk;
	private Button mBtnTwoOk;
	private Button mBtnTwoCancel;

	/**
	 * Read by MinervaActivity.showDialog to spot a repeated progress dialog; -1 status means in
	 * progress, and cancel resets both to 0.
	 */
	private int mReqType;
	private int mResStatus;
	
	private OnMinervaDialogDismissListener mOnDismissListener = null;

	public interface OnMinervaDialogDismissListener {
		public void onMinervaAlertDismiss(Dialog dialog);
		public void onMinervaAlertDismissOk(Dialog dialog, Object cookie);
		public void onMinervaAlertDismissCancel(Dialog dialog);

	}

	/**
	 * The title feature is removed here, before any content view is set.
	 */
	public MinervaAlertDialog(Context context, int theme) {
		super(context, theme);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

	}

	/**
	 * Applies the Dialog style, then inflates views and wires clicks; touches outside never close
	 * it.
	 */
	public MinervaAlertDialog(Context context) {
		this(context, R.style.Dialog);
		initView();
		initListener();
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	
	public int getReqType(){
		return mReqType;
	}
	public int getResStatus(){
		return mResStatus;
	}
	
	/**
	 * Listener and keys are stored before the views are configured, then the dialog is shown;
	 * calling again reconfigures the same views in place.
	 */
	public void showDialog(int reqType, int resStatus, OnMinervaDialogDismissListener clk) {
		mOnDismissListener = clk;
		mReqType = reqType;
		mResStatus = resStatus;
		getDialogTheme(reqType,resStatus);
		super.show();
	}
	
    @Override
    public void cancel(){
    	mReqType = 0;
    	mResStatus = 0;
    	super.dismiss();
    }
    
    @Override
    public void dismiss(){
    	if (mOnDismissListener != null) {
			mOnDismissListener.onMinervaAlertDismiss(this);
		}
    	super.dismiss();
    }
    
    /**
     * Calls super.dismiss, so only the Ok callback fires, not onMinervaAlertDismiss as well.
     */
    protected void onClickOk(Object cookie){
		if (mOnDismissListener != null)
			mOnDismissListener.onMinervaAlertDismissOk(this, cookie);
		
    	super.dismiss();
    }
    
    protected void onClickCancel(){
    	if (mOnDismissListener != null)
    		mOnDismissListener.onMinervaAlertDismissCancel(this);
    	
    	super.dismiss();
    }
    
	/**
	 * Any status other than -1 selects the warning body, and -1 selects the progress body. For
	 * example, DEV_BAND_SYNC with RES_FAIL shows the sync-fail title with a retry button. In the
	 * failure group, a request type not listed keeps whatever text the views already hold but
	 * still gets the one-button row.
	 */
	private void getDialogTheme(int req , int res) {
		// res == -1: request still in progress
		if (res != -1) {
			setVisibleWarning();
			switch (res) {
			case ResStatus.RES_FAIL:
			case 103:
			case ResStatus.RES_DEV_NO_SEARCH:
			case 1012:
			case ResStatus.RES_BAND_DISCOVER_FAIL:
				switch (req) {
				case ReqType.DEV_BAND_DEVICE_OPEN:
				case ReqType.DEV_MERCURY_DEVICE_OPEN:
				case ReqType.DEV_POLAR_DEVICE_OPEN:
				case ReqType.DEV_ZEPHYR_DEVICE_OPEN:
					setTitle(R.string.reg_device_msg_search_complete_title);
					setWarningMsg(R.string.reg_device_msg_search_body);
					setOneButtonOk(R.string.msg_button_retry);
					break;
				case ReqType.DEV_BAND_PAIRING:
				case ReqType.DEV_BAND_RETRY_PAIRING:
					setTitle(R.string.msg_pairing_fiali_title);
					setWarningMsg(R.string.msg_pairing_fiali_body);
					setOneButtonOk(R.string.msg_button_retry);
					break;
				case ReqType.DEV_MERCURY_CONNECT:
				case ReqType.DEV_MERCURY_RECONNECT:
					setTitle(R.string.workout_connect_fail_title);
					setWarningMsg(R.string.workout_connect_hrm_earphone_fail_body);
					setOneButtonOk(R.string.workout_close);
					break;
				case ReqType.DEV_POLAR_CONNECT:
				case ReqType.DEV_ZEPHYR_CONNECT:
				case ReqType.DEV_POLAR_RECONNECT:
				case ReqType.DEV_ZEPHYR_RECONNECT:
					setTitle(R.string.workout_connect_fail_title);
					setWarningMsg(R.string.workout_connect_retry);
					setOneButtonOk(R.string.workout_close);
					break;
				case ReqType.DEV_BAND_SYNC:
					setTitle(R.string.msg_sync_fail_title);
					setWarningMsg(R.string.msg_sync_fail_body);
					setOneButtonOk(R.string.msg_button_retry);
					break;
				default:
					break;
				}
				// The one-button row is shown for every request type in the failure group, matched
				// or not.
				setVisibleOneButton();
				break;
			case ResStatus.RES_DEV_DISCOVERING:
				setTitle(R.string.msg_sync_title);
				setVisibleOneButton();
				setWarningMsg(R.string.reg_device_msg_search_body);
				setOneButtonOk(R.string.workout_close);
				break;
			// Bluetooth-off and wrong-id results are the only ones that use the two-button row,
			// with Ok as the confirming choice.
			case ResStatus.RES_DEV_BT_OFF:
				setTitle(R.string.bt_on_dialog_title);
				setWarningMsg(R.string.bt_on_dialog_body);
				setTwoButtonOk(R.string.slidebar_on);
				setTwoButtonCancel(R.string.workout_close);
				setVisibleTwoButton();
				break;
			case ResStatus.RES_DEV_WRONG_ID:
				setTitle(R.string.auth_ev_wrong_id_title);
				setWarningMsg(R.string.auth_ev_wrong_id_body);
				setTwoButtonOk(R.string.yes);
				setTwoButtonCancel(R.string.no);
				setVisibleTwoButton();
				break;
			case ResStatus.RES_DEV_LOW_BATTERY1:
				setTitle(R.string.low_battery_title);
				setVisibleOneButton();
				setWarningMsg(R.string.low_battery_body1);
				setOneButtonOk(R.string.workout_close);
				break;
			case ResStatus.RES_DEV_LOW_BATTERY2:
				setTitle(R.string.low_battery_title);
				setVisibleOneButton();
				setWarningMsg(R.string.low_battery_body2);
				setOneButtonOk(R.string.workout_close);
				break;
			case 1024:
				setTitle(R.string.msg_pairing_fiali_title);
				setWarningMsg(R.string.msg_pairing_fiali_body2);
				setVisibleOneButton();
				setOneButtonOk(R.string.workout_close);
				break;
			case ResStatus.RES_BAND_LINK_LOSS: //long distance
				setTitle(R.string.reg_device_msg_search_complete_title);
				setWarningMsg(R.string.reg_device_msg_long_distance_disconnected);
				setVisibleOneButton();
				setOneButtonOk(R.string.msg_button_retry);
				break;
			default:
				setTitle(R.string.warning);
				setVisibleOneButton();
				setWarningMsg(R.string.unknown_error);
				setOneButtonOk(R.string.workout_close);
				break;
			}
		} else {
			// For progress, the DEV_BAND_PAIRING and DEV_BAND_RETRY_PAIRING requests show
			// connecting text, while DEV_BAND_SYNC shows sync text.
			setVisibleProgress();
			switch (req) 
	        { 
	        case ReqType.DEV_BAND_PAIRING: 
	        case ReqType.DEV_BAND_RETRY_PAIRING: 
	        case ReqType.DEV_BAND_SYNC:
	        	if(req == ReqType.DEV_BAND_PAIRING || req == ReqType.DEV_BAND_RETRY_PAIRING){
		            setTitle(R.string.reg_device_reg_device_search_btntext);
		            setProgressMsg(R.string.reg_device_reg_device_connecting);
	        	}
	        	else{
	        		setTitle(R.string.msg_sync_title);
	        		setProgressMsg(R.string.msg_sync_body);
	        	}
	        	break;
	        case ReqType.DEV_MERCURY_CONNECT:
	        case ReqType.DEV_POLAR_CONNECT:
	        case ReqType.DEV_ZEPHYR_CONNECT:
	        case ReqType.DEV_MERCURY_RECONNECT:  
				setTitle(R.string.reg_device_reg_device_connecting);
	            setProgressMsg(R.string.reg_device_reg_device_connecting);
	            break;
	        default:
				// Any other request with status -1 is shown as an unknown-error warning.
				// setVisibleWarning undoes the progress state, restoring the close button and
				// cancelability.
				setVisibleWarning();	            
				setTitle(R.string.warning);
				setVisibleOneButton();
				setWarningMsg(R.string.unknown_error);
				setOneButtonOk(R.string.workout_close);
				break;
	        } 
		}
	}

	/**
	 * Every view id must exist in minerva_alert_dialog, since the setters use these fields
	 * directly.
	 */
	private void initView() {
		setContentView(R.layout.minerva_alert_dialog);
		mTxtTitle = (TextView) findViewById(R.id.text_title);
		mProgressBody = (LinearLayout) findViewById(R.id.layout_progress_body);
		mWarningBody = (LinearLayout) findViewById(R.id.layout_warning_body);
		mTxtProMsg = (TextView) findViewById(R.id.txt_progress_message);
		mTxtWarningMsg = (TextView) findViewById(R.id.txt_warning_message);
		mLayOneBottom = (LinearLayout) findViewById(R.id.layout_one_bottom);
		mLayTwoBottom = (LinearLayout) findViewById(R.id.layout_two_bottom);
		mBtnClose = (ImageView) findViewById(R.id.button_close);
		mBtnOneOk = (Button) findViewById(R.id.one_button_ok);
		mBtnTwoOk = (Button) findViewById(R.id.btn_two_ok);
		mBtnTwoCancel = (Button) findViewById(R.id.btn_two_cancel);
	}
	

	/**
	 * All four views share onClick, which tells them apart by identity.
	 */
	private void initListener() {
		mBtnClose.setOnClickListener(this);
		mBtnOneOk.setOnClickListener(this);
		mBtnTwoOk.setOnClickListener(this);
		mBtnTwoCancel.setOnClickListener(this);
	}

	@Override
	public void setTitle(int resId) {
		mTxtTitle.setText(resId);
	}

	/**
	 * INVISIBLE keeps the close button's space in the layout; setCancelable(false) stops the back
	 * key from closing a running request.
	 */
	public void setVisibleProgress() {
		mProgressBody.setVisibility(View.VISIBLE);
		mWarningBody.setVisibility(View.GONE);
		mBtnClose.setVisibility(View.INVISIBLE);
		setCancelable(false);
	}

	private void setVisibleWarning() {
		mBtnClose.setVisibility(View.VISIBLE);
		mProgressBody.setVisibility(View.GONE);
		mWarningBody.setVisibility(View.VISIBLE);
		setCancelable(true);
	}

	public void setVisibleOneButton() {
		mLayOneBottom.setVisibility(View.VISIBLE);
		mLayTwoBottom.setVisibility(View.GONE);
	}

	public void setVisibleTwoButton() {
		mLayOneBottom.setVisibility(View.GONE);
		mLayTwoBottom.setVisibility(View.VISIBLE);
	}

	@Override
	public void setTitle(CharSequence title) {
		mTxtTitle.setText(title);
	}

	public void setProgressMsg(int nResId) {
		mTxtProMsg.setText(nResId);
	}

	public void setWarningMsg(int nResId) {
		mTxtWarningMsg.setText(nResId);
	}

	public void setWarningMsg(CharSequence nMsg) {
		mTxtWarningMsg.setText(nMsg);
	}

	public void setProgressMsg(CharSequence nMsg) {
		mTxtProMsg.setText(nMsg);
	}

	public void setOneButtonOk(int resId) {
		mBtnOneOk.setText(resId);
	}

	public void setOneButtonOk(CharSequence title) {
		mBtnOneOk.setText(title);
	}

	public void setTwoButtonOk(int nResId) {
		mBtnTwoOk.setText(nResId);
	}

	public void setTwoButtonOk(CharSequence title) {
		mBtnTwoOk.setText(title);
	}

	public void setTwoButtonCancel(int nResId) {
		mBtnTwoCancel.setText(nResId);
	}

	public void setTwoButtonCancel(CharSequence title) {
		mBtnTwoCancel.setText(title);
	}

	/**
	 * Only the two Ok buttons count as confirming; the close image, the two-button cancel and any
	 * other view route to onClickCancel.
	 */
	@Override
	public void onClick(View v) {
		if(v == mBtnOneOk || v == mBtnTwoOk){
			onClickOk(v.getTag());
			return;
		}
		this.onClickCancel();
	}
}
