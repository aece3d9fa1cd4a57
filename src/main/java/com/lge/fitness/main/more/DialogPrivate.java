/*
 * Shows a terms or privacy text with a subtitle chosen from a type code. The constructor picks the
 * subtitle and builds the layout itself, rather than in onCreate, so setContent can be called
 * straight after construction. setContent wraps the given text in an HTML shell with an asset font
 * and loads it into the WebView. The close icon only dismisses the dialog.
 */
package com.lge.fitness.main.more;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.fitness.R;
import com.lge.fitness.dialog.DialogBase;

public class DialogPrivate extends DialogBase {

	private WebView mContent;
	private int mTitleResId;

	public DialogPrivate(Context context, String type) {
		super(context, R.style.Dialog);
		mTitleResId = getPrivateTitle(type);
		setLayout();
	}

	/**
	 * Maps type codes to four subtitles, some codes sharing one. Any unknown or null type falls
	 * back to terms_subtitle1, the same as "A_MEM", because the constant is written first in each
	 * equals call.
	 */
	private int getPrivateTitle(String type) {
		int titleResId = R.string.terms_subtitle1;
		if ("A_MEM".equals(type)) {
			titleResId = R.string.terms_subtitle1;
		} else if ("A_PRR".equals(type)
				|| "A_PRV".equals(type)
				|| "A_FPC".equals(type)) {
			titleResId = R.string.terms_subtitle2;
		} else if ("A_FTN".equals(type)) {
			titleResId = R.string.terms_subtitle3;
		} else if ("A_FPR".equals(type)
				|| "A_FPP".equals(type)) {
			titleResId = R.string.terms_subtitle4;
		}

		return titleResId;
	}

	protected void setLayout() {
		// The layout is set from the constructor, so mContent exists before onCreate, and
		// setContent works as soon as the object is created.
		setContentView(R.layout.terms_private_dialog);

		TextView subTitle = (TextView) findViewById(R.id.sub_title);
		subTitle.setText(mTitleResId);

		ImageView cancelButton = (ImageView) findViewById(R.id.button_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		mContent = (WebView) findViewById(R.id.content);
		mContent.setBackgroundColor(16777216);
	}

	public void setContent(String strContent) {

		StringBuffer html1 = new StringBuffer();
		StringBuffer html2 = new StringBuffer();

		html1.append("<head><style>");
		html1.append("@font-face {");
		html1.append("font-family: 'SmartGothic';");
		html1.append("src: url('file:///android_asset/font/LG SmartGothic Medium.mp3');}");
		html1.append("body {font-family: 'SmartGothic';}");
		html1.append("</style></head>");

		html2.append("<html>");
		html2.append(html1.toString());
		html2.append("<body style=\"font-family: SmartGothic\">");
		// The content is inserted without escaping, so it is rendered as HTML.
		html2.append(strContent);
		html2.append("</body></html>");

        // Unlike the notice dialog, this loads with an empty base URL.
        mContent.loadDataWithBaseURL("", html2.toString(), "text/html", "utf-8", null);
	}
	
}
