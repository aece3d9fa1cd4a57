/*
 * Restores the saved Facebook session into BasicInfo when constructed, then posts photos on a
 * background thread and reports back on the constructing thread. The constructor must run on a
 * thread with a Looper because the Handler field is created there, while uploadPhoto may be called
 * from any thread. Results reach the listener as string resource ids, never as the Graph reply
 * itself.
 */
package com.lge.fitness.sns;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;

import com.lge.fitness.R;
import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.fitness.util.LLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts to the user's Facebook with the session saved at login (keys 11, 12, 13), which it loads
 * into the static BasicInfo fields like TwitterConnection does for Twitter.
 */
public class FacebookConnection {

	private static final String TAG = FacebookConnection.class.getSimpleName();

	/** Created on the constructing thread, so results are posted to that thread's looper. */
	Handler mHandler = new Handler();
	/**
	 * Must be set before an upload finishes, because the posted Runnable calls it without a null
	 * check.
	 */
	private OnFacebookListener mOnFacebookListener = null;

	private Context mContext;
	private Facebook mFacebook;

	public FacebookConnection(Context context) {
		mContext = context;
		loadFacebookToken();
	}

	public void setFacebookListener(OnFacebookListener listener) {
		mOnFacebookListener = listener;
	}

	private void loadFacebookToken() {
		// Key 11 is read as a boolean and keys 12 and 13 as strings; unset keys give false or
		// null.
		BasicInfo.sIsFacebookConnected = UserSharedPref.getBoolean(mContext, 11);
		BasicInfo.sFacebookAccessToken = UserSharedPref.getStringValue(mContext, 12);
		BasicInfo.sFacebookLoginName = UserSharedPref.getStringValue(mContext, 13);

		mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		// The token is applied only when the saved flag says connected, so a stored token with the
		// flag false is ignored.
		if (BasicInfo.sIsFacebookConnected) {
			mFacebook.setAccessToken(BasicInfo.sFacebookAccessToken);
		}
	}

	/**
	 * Posts the picture with the message to the user's photos. The listener, which must be set
	 * before, hears the result as a string id.
	 */
	public void uploadPhoto(Bitmap bitmap, String message) {
		UploadPhotoThread thread = new UploadPhotoThread(bitmap, message);
		thread.start();
	}

	/** Runs off the calling thread because the Graph request blocks on the network. */
	public class UploadPhotoThread extends Thread {

		Bitmap bitmap;
		String message;

		public UploadPhotoThread(Bitmap inBitmap, String inMessage) {
			bitmap = inBitmap;
			message = inMessage;
		}

		public void run() {
			// Starts as the failure message, so every path that does not reach a clean reply
			// reports failure.
			int resultStrId = R.string.share_posting_failed;
			if (bitmap != null) {
				try {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					// Quality 100 is the highest JPEG setting, giving the largest upload this
					// bitmap can compress to.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

					Bundle params = new Bundle();
					params.putByteArray("picture", out.toByteArray());
					params.putString("message", message);

					JSONObject response = new JSONObject(mFacebook.request("me/photos", params, "POST"));
					// A reply holding an error key counts as refused although the request
					// returned; any other reply counts as posted.
					if (!response.has("error")) {
						resultStrId = R.string.share_posted_facebook;
						LLog.d(TAG, "photo posted!");
					} else {
						LLog.e(TAG, "photo post refused: " + response.getJSONObject("error").optString("message"));
					}
				} catch (IOException e) {
					LLog.e(TAG, "photo post failed: " + e.getMessage());
				} catch (JSONException e) {
					LLog.e(TAG, "photo post reply unreadable: " + e.getMessage());
				}
			} else {
				LLog.e(TAG, "no picture to post");
			}

			// Copied into a final local so the anonymous Runnable can capture it.
			final int result = resultStrId;
			// Posting through mHandler moves the callback from this worker thread onto the
			// constructing thread.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					mOnFacebookListener.onReceive(result);
				}

			});
		}
	}

	public interface OnFacebookListener {
		public void onReceive(int resultStringId);
	}

}
