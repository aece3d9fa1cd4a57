/*
 * A styled dialog with a title, content, optional sub-content, a close icon and up to three
 * buttons. The constructor inflates custom_dialog, looks up each view and wires every button and
 * the close icon to dismiss. The setters set text and make the matching control visible. Callers
 * who set their own listeners replace that default dismiss behaviour.
 */
package com.lge.fitness.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.fitness.R;

public class CustomDialog extends Dialog {

	private TextView mTitleTextView;
	private TextView mContentTextView;
	private TextView mSubContentTextView;
	private ImageView mPopupCloseBtn;
	private Button mNegativeBtn;
	private Button mPositiveBtn;
	private Button mCenterBtn;
	
	public CustomDialog(Context context) {
		super(context, R.style.Dialog);
		
		// The layout has to be set before initView, because Dialog.findViewById searches the
		// content view and would return null without it.
		setContentView(R.layout.custom_dialog);
		// Touches outside the dialog do not close it.
		setCanceledOnTouchOutside(false);
		
		initView();
		initListener();
	}

	public void setTitle(int resid) {
		mTitleTextView.setText(resid);
	}

	public void setTitle(CharSequence text) {
		mTitleTextView.setText(text);
	}

	public void setContent(int resid) {
		mContentTextView.setText(resid);
	}

	public void setContent(CharSequence text) {
		mContentTextView.setText(text);
	}
	
	/**
	 * Setting sub-content also makes that view visible, so callers need no separate visibility
	 * call.
	 */
	public void setSubContent(int resid) {
		mSubContentTextView.setText(resid);
		mSubContentTextView.setVisibility(View.VISIBLE);
	}

	public void setSubContent(CharSequence text) {
		mSubContentTextView.setText(text);
		mSubContentTextView.setVisibility(View.VISIBLE);
	}

	/**
	 * Each button setter shows its button as well, so buttons that are never set keep the layout's
	 * own visibility.
	 */
	public void setNegativeButton(int resid) {
		mNegativeBtn.setText(resid);
		mNegativeBtn.setVisibility(View.VISIBLE);
	}
	
	public void setCloseBtnDisplay() {
		mPopupCloseBtn.setVisibility(View.VISIBLE);
	}
	/**
	 * This replaces the default dismiss listener, so the dialog stays open unless the given
	 * listener dismisses it; the positive, center and close setters work the same way.
	 */
	public void setNegativeListener(android.view.View.OnClickListener listener) {
		mNegativeBtn.setOnClickListener(listener);
	}

	public void setPositiveButton(int resid) {
		mPositiveBtn.setText(resid);
		mPositiveBtn.setVisibility(View.VISIBLE);
	}

	public void setPositiveListener(android.view.View.OnClickListener listener) {
		mPositiveBtn.setOnClickListener(listener);
	}

	public void setCenterButton(int resid) {
		mCenterBtn.setText(resid);
		mCenterBtn.setVisibility(View.VISIBLE);
	}

	public void setCenterButton(String resid) {
		mCenterBtn.setText(resid);
		mCenterBtn.setVisibility(View.VISIBLE);
	}

	public void setCenterListener(android.view.View.OnClickListener listener) {
		mCenterBtn.setOnClickListener(listener);
	}
	
	public void setCloseBtnListener(android.view.View.OnClickListener closeistener){
		mPopupCloseBtn.setOnClickListener(closeistener);
	}
	
	private void initView() {
		mTitleTextView = (TextView) findViewById(R.id.login_costom_popup_TitleTextView);
		mContentTextView = (TextView) findViewById(R.id.login_costom_popup_ContentTextView);
		mSubContentTextView = (TextView) findViewById(R.id.login_costom_popup_SubContentTextView);
		mPopupCloseBtn = (ImageView) findViewById(R.id.login_costom_popup_close_button);
		mNegativeBtn = (Button) findViewById(R.id.login_costom_popup_negativeBtn);
		mPositiveBtn = (Button)findViewById(R.id.login_costom_popup_positiveBtn);
		mCenterBtn = (Button) findViewById(R.id.login_costom_popup_center_Btn);
	}

	/**
	 * By default every button and the close icon close the dialog.
	 */
	private void initListener() {		
		mPopupCloseBtn.setOnClickListener(mDismissListener);
		mNegativeBtn.setOnClickListener(mDismissListener);
		mPositiveBtn.setOnClickListener(mDismissListener);
		mCenterBtn.setOnClickListener(mDismissListener);
	}
	
	/**
	 * Instance field initializers run before the rest of the constructor body, so this listener
	 * already exists when the constructor calls initListener.
	 */
	private android.view.View.OnClickListener mDismissListener =   new android.view.View.OnClickListener() {
	
		public void onClick(View view) {
			dismiss();
		}
	};
}
