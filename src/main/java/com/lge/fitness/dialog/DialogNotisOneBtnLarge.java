/*
 * Large notice dialog with a title, one OK button whose click listener the caller supplies, a
 * close icon that only dismisses, and two message views. The message can be shown as HTML in a
 * WebView or as plain text. Each message view becomes visible only through its own setter, so a
 * caller picks the style by calling just that setter.
 */
package com.lge.fitness.dialog;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.fitness.R;

public class DialogNotisOneBtnLarge extends DialogBase {

	private Button mButton;
	private TextView mTitle;
	private WebView mMessageWebview;
	private TextView mMessageTextview;
	private ImageView mClose;

	public DialogNotisOneBtnLarge(Context context) {
		super(context);
		this.setLayout();
		this.setCanceledOnTouchOutside(false);
	}

	protected void setLayout() {
		setContentView(R.layout.dialog_notis_one_btn_large);
		mTitle = (TextView)findViewById(R.id.title);
		mMessageWebview = (WebView)findViewById(R.id.dialog_notis_one_message_webview);
		mMessageTextview = (TextView)findViewById(R.id.dialog_notis_one_message_textview);
		mButton = (Button)findViewById(R.id.dialog_notis_one_button_ok);
		mClose = (ImageView) findViewById(R.id.button_cancel);
		
		// Makes the WebView decode content as UTF-8, matching the encoding passed when the HTML
		// page is loaded.
		mMessageWebview.getSettings().setDefaultTextEncodingName("UTF-8");
		
		mClose.setOnClickListener(mCloseListener);
	}
	
	/**
	 * Field initialisers run before the constructor body, so this listener already exists when
	 * setLayout attaches it to the close icon.
	 */
	private View.OnClickListener mCloseListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};
	
	/**
	 * Until this is called the OK button has no listener, so tapping it does nothing, not even
	 * dismiss.
	 */
	public void setOkListener(View.OnClickListener l) {
		mButton.setOnClickListener(l);
	}

	public void setTitle(int resid) {
		mTitle.setText(resid);
	}


	public void setTitle(CharSequence text) {
		mTitle.setText(text);
	}

	/**
	 * Wraps the caller's fragment in a full HTML page whose head declares an asset font for the
	 * body. The fragment is inserted as-is, so it must already be valid HTML.
	 */
	public void setMessageWebView(String data) {
		mMessageWebview.setVisibility(View.VISIBLE);
		StringBuffer head = new StringBuffer();
		head.append("<head><style>");
		head.append("@font-face {");
		head.append("font-family: 'SmartGothic';");
		head.append("src: url('file:///android_asset/font/LG SmartGothic Medium.mp3');}");
		head.append("body {font-family: 'SmartGothic';}");
		head.append("</style></head>");

		StringBuffer source = new StringBuffer();
		source.append("<html>");
		source.append(head.toString());
		source.append("<body style=\"font-family: SmartGothic\">");
		source.append(data);
		source.append("</body></html>");
		mMessageWebview.loadDataWithBaseURL("a", source.toString(), "text/html", "UTF-8", null);
	}
	
	public void setMessageTextView(CharSequence text) {
		mMessageTextview.setVisibility(View.VISIBLE);
		mMessageTextview.setText(text);
	}
	
	public void setButton(int resid) {
		mButton.setText(resid);
	}

	public void setButton(CharSequence text) {
		mButton.setText(text);
	}

}
