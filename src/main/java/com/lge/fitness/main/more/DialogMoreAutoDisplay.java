/*
 * Shows the auto-display popup layout, with a close icon that dismisses the dialog as its only
 * control. onCreate sets the content view and then initView attaches the close listener.
 */
package com.lge.fitness.main.more;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lge.fitness.R;
import com.lge.fitness.dialog.DialogBase;

public class DialogMoreAutoDisplay extends DialogBase {
	public static final String TAG = "DialogMoreAutoDisplay";
	private ImageView mClose;
	private Context mContext;

	private View.OnClickListener mCloseListener = new View.OnClickListener() {
		public void onClick(View v) {
			dismiss();
		}
	};

	public DialogMoreAutoDisplay(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_dialog_auto_display_popup);
		initView();
	}

	/**
	 * Must run after setContentView, since findViewById searches the inflated popup layout.
	 */
	public void initView() {
		mClose = (ImageView) findViewById(R.id.close_button);
		mClose.setOnClickListener(mCloseListener);
	}
}
