/*
 * Loads two typefaces from app assets once into a process-wide singleton, and applies one of them
 * to a TextView according to the view's tag.
 */
package com.lge.fitness.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class FontUtil {

	public static final String BOLD = "bold";
	private static FontUtil sInstance = null;

	private Typeface mLGSmartGothicNormalFont = null;
	private Typeface mLGSmartGothicBoldFont = null;

	private FontUtil(Context context) {
		mLGSmartGothicNormalFont = Typeface.createFromAsset(
				context.getAssets(), "font/LG SmartGothic Medium.mp3");
		mLGSmartGothicBoldFont = Typeface.createFromAsset(context.getAssets(),
				"font/LG SmartGothic Bold.mp3");
	}

	/**
	 * Synchronized so that concurrent first calls create one instance; the fonts are loaded with
	 * the first caller's Context.
	 */
	private static synchronized FontUtil getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new FontUtil(context);
		}
		return sInstance;
	}

	public static Typeface getLGSmartGothicNormalFont(Context context) {
		return getInstance(context).mLGSmartGothicNormalFont;
	}

	public static Typeface getLGSmartGothicBoldFont(Context context) {
		return getInstance(context).mLGSmartGothicBoldFont;
	}

	public static void setLGFont(TextView tv, Context context) {
		Typeface typeFace = null;
		// A tag equal to "bold" selects the bold font, and any other tag or no tag selects the
		// normal one; a non-String tag makes this cast throw.
		String tag = (String) tv.getTag();

		if (BOLD.equals(tag)) {
			typeFace = FontUtil.getLGSmartGothicBoldFont(context);
		} else {
			typeFace = FontUtil.getLGSmartGothicNormalFont(context);
		}

		tv.setTypeface(typeFace);

	}

}
