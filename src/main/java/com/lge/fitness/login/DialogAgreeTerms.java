/*
 * Shows a dialog from the terms_private_dialog layout, with a title, a close image, a visible OK
 * button and an HTML body rendered in a WebView. The constructor builds the views through
 * initView, so setContent and the setTitle overloads can be called straight after construction.
 * termIndex is a number that callers store and read back; the dialog resets it to 0 in initView
 * and never reads it itself.
 */
package com.lge.fitness.login;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.fitness.R;
import com.lge.fitness.dialog.DialogBase;

public class DialogAgreeTerms extends DialogBase {

	private Context mContext; 
	private ImageView mClose;
	private TextView mTitle;
	private WebView mContent;
	private Button mOkBtn;

	private int termIndex;

	public DialogAgreeTerms(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public void initView() {
		setContentView(R.layout.terms_private_dialog);
		mClose = (ImageView)findViewById(R.id.button_cancel);
		mTitle = (TextView)findViewById(R.id.title);
		mContent = (WebView)findViewById(R.id.content);

		mContent.setBackgroundColor(0x1000000);
		mOkBtn = (Button)findViewById(R.id.button_ok);
		mOkBtn.setVisibility(View.VISIBLE);
		termIndex = 0;
	}

	/**
	 * Wraps the fragment in a full HTML page whose head declares a font-face loaded from the app's
	 * assets and applies it to the body, then loads the page as UTF-8 text/html. The content is
	 * inserted as it is, with no escaping, so it must already be valid HTML.
	 */
	public void setContent(String content) {
		StringBuffer style = new StringBuffer();
		style.append("<head><style>");
		style.append("@font-face {");
		style.append("font-family: 'SmartGothic';");
		style.append("src: url('file:///android_asset/font/LG SmartGothic Medium.mp3');}");
		style.append("body {font-family: 'SmartGothic';}");
		style.append("</style></head>");

		StringBuffer html = new StringBuffer();
		html.append("<html>");
		html.append(style.toString());
		html.append("<body style=" + "\"" +"font-family: SmartGothic" + "\"" + ">");
		html.append(content);
		html.append("</body></html>");

		mContent.loadDataWithBaseURL("",  html.toString(), "text/html", "utf-8", null);
	}

	public void setTitle(int resId) {
		mTitle.setText(resId);
	}

	public void setTermIndex(int index){
		termIndex = index;
	}

	public int getTermIndex(){
		return termIndex;
	}

	public void setTitle(CharSequence msg) {
		mTitle.setText(msg);
	}
}
