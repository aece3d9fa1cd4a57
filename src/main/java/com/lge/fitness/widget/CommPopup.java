/*
 * Shows a caller-supplied view as a modal dialog on a transparent window that neither outside
 * touches nor the back key close. build makes the view the dialog's content and routes clicks on
 * the given views to onClick, which tells the listener and dismisses the dialog when asked to.
 */
package com.lge.fitness.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class CommPopup extends Dialog implements View.OnClickListener {

	private CommModalPopupListener listener;

	private boolean dismissFromButton;

	public CommPopup(final Context context) {
		super(context);
		this.setCanceledOnTouchOutside(false);
		// The dialog is not cancelable, so the base onBackPressed below leaves it open, and the
		// back key only reaches the listener.
		this.setCancelable(false);
	}

	@Override
	public void onBackPressed() {
		if (listener != null) {
			listener.onBackPressed();
		}
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
	}

	public CommPopup build(View modalView,
			CommModalPopupListener commModalPopupListener,
			boolean clickedDismiss, View... clickables) {

		final ViewParent p = modalView.getParent();
		if (p != null) {
			((ViewGroup) p).removeView(modalView);
		}
		setContentView(modalView);

		if (clickables != null) {
			for (View clickable : clickables) {
				clickable.setClickable(true);
				clickable.setOnClickListener(this);
			}
			// The listener is stored only when clickables is non-null, and a call that passes no
			// clickables still gets an empty array, so it is stored.
			this.listener = commModalPopupListener;
		}
		this.dismissFromButton = clickedDismiss;

		return this;
	}

	public interface CommModalPopupListener {

		void onButtonClicked(View view);

		void onBackPressed();

	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			listener.onButtonClicked(v);
		}
		if (dismissFromButton) {
			dismiss();
		}
	}

}
