/*
 * Shows one device notice. It marks the notice as read in the device database, puts its title in
 * the header and renders its message inside a small HTML page in a WebView. onCreate looks up the
 * views, wires the close button, and then fills them in through setDateDisplay.
 */
package com.lge.fitness.main.more;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.fitness.R;
import com.lge.fitness.dialog.DialogBase;
import com.lge.fitness.minerva.data.BandNotisData;
import com.lge.fitness.minerva.service.devframework.DevDbHelper;

public class DialogMoreNotis extends DialogBase {
	private Context mContext = null;
	private ImageView mClose;
	private TextView mTitle;
	private WebView mBody;
	private BandNotisData mNotisDataInfo;

	public DialogMoreNotis(Context context, BandNotisData notisDataInfo) {
		super(context);
		mContext = context;
		mNotisDataInfo = notisDataInfo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_more_notis);
		initView();
		initListener();
		setDateDisplay();
	}

	public void initView() {
		mClose = (ImageView) findViewById(R.id.close_button);
		mTitle = (TextView) findViewById(R.id.title);
		mBody = (WebView) findViewById(R.id.show_notice_content_webview);
		// Sets the WebView's default text encoding to UTF-8, which applies to content loaded
		// without its own charset.
		mBody.getSettings().setDefaultTextEncodingName("UTF-8");
	}

	private void initListener() {
		mClose.setOnClickListener(mCloseListener);
	}

	private void setDateDisplay() {
		// The notice is marked read as soon as the dialog is created, whether or not the user
		// scrolls or reads it.
		DevDbHelper.getInstance(mContext).updateNotisRead(mNotisDataInfo.NotisSeq, mNotisDataInfo);
		mTitle.setText(mNotisDataInfo.NotisTitle);

		StringBuffer html1 = new StringBuffer();
		StringBuffer html2 = new StringBuffer();

		// The style block declares a font face loaded from the app's asset folder and applies it
		// to the body.
		html1.append("<head><style>");
		html1.append("@font-face {");
		html1.append("font-family: 'SmartGothic';");
		html1.append("src: url('file:///android_asset/font/LG SmartGothic Medium.mp3');}");
		html1.append("body {font-family: 'SmartGothic';}");
		html1.append("</style></head>");

		html2.append("<html>");
		html2.append(html1.toString());
		html2.append("<body style=\"font-family: SmartGothic\">");
		// The message is appended without escaping, so any markup it contains is rendered as HTML.
		html2.append(mNotisDataInfo.NotisMessage);
		html2.append("</body></html>");

		// Uses "a" as the base URL and no history URL.
		mBody.loadDataWithBaseURL("a", html2.toString(), "text/html", "UTF-8", null);
	}

	private View.OnClickListener mCloseListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};
}
