/*
 * Loads stored Twitter OAuth credentials into static BasicInfo fields, builds a twitter4j client
 * from them when the stored flag says connected, and posts status updates off the caller's thread.
 * Each writeTwitter call starts an UpdateStatusThread, which calls updateStatus on the shared
 * client. It then posts the outcome to mHandler as a string resource id, so the OnTwitterListener
 * runs on that handler's thread. Set the listener before writing, because both the success path
 * and the failure path call it.
 */
package com.lge.fitness.sns;

import android.content.Context;
import android.os.Handler;

import com.lge.fitness.R;
import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.fitness.util.LLog;

import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterConnection {

	private static final String TAG = TwitterConnection.class.getSimpleName();

	/**
	 * Bound to the Looper of the thread that constructs this object, so results arrive there by
	 * default; constructing on a thread without a Looper throws.
	 */
	Handler mHandler = new Handler();
	private OnTwitterListener mOnTwitterListener = null;

	private Context mContext;

	public TwitterConnection(Context context) {
		mContext = context;
		// Values go into static fields, so each new instance overwrites what earlier instances
		// loaded.
		loadTwitterToken();
	}

	public void setTwitterListener(OnTwitterListener listenter) {
		mOnTwitterListener = listenter;
	}

	private void loadTwitterToken() {
		BasicInfo.sIsTwitterConnected = UserSharedPref.getBoolean(mContext, 7);
			BasicInfo.sTwitterAccessToken = UserSharedPref.getStringValue(
					mContext, 8);
			BasicInfo.sTwitterAccessTokenSecret = UserSharedPref.getStringValue(
					mContext, 9);
			BasicInfo.sTwitterLoginName = UserSharedPref.getStringValue(
					mContext, 10);

		// The client is rebuilt only when the stored flag is true; otherwise sTwitInstance keeps
		// its previous value.
		if (BasicInfo.sIsTwitterConnected) {
			try {
				ConfigurationBuilder builder = new ConfigurationBuilder();
				builder.setOAuthAccessToken(BasicInfo.sTwitterAccessToken);
				builder.setOAuthAccessTokenSecret(BasicInfo.sTwitterAccessTokenSecret);

				builder.setOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY");
				builder.setOAuthConsumerSecret("YOUR_TWITTER_CONSUMER_SECRET");
				// fitness.twitter.url points the client at another REST base; default: twitter4j's own
				String restBaseUrl = System.getProperty("fitness.twitter.url");
				if (restBaseUrl != null) {
					builder.setRestBaseURL(restBaseUrl);
				}
				Configuration config = builder.build();

				TwitterFactory tFactory = new TwitterFactory(config);
				BasicInfo.sTwitInstance = tFactory.getInstance();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

	public boolean isConnected() {
		return BasicInfo.sIsTwitterConnected;
	}

	public String getLoginName() {
		return BasicInfo.sTwitterLoginName;
	}

	public String getAccessToken() {
		return BasicInfo.sTwitterAccessToken;
	}

	public String getAccessTokenSecret() {
		return BasicInfo.sTwitterAccessTokenSecret;
	}

	public void writeTwitter(final String statusText) {
		UpdateStatusThread thread = new UpdateStatusThread(statusText);
		thread.start();
	}

	/**
	 * Replaces mHandler for this call and for all later calls on this instance, including the
	 * one-argument overload.
	 */
	public void writeTwitter(final String statusText, Handler resultHandler) {
		mHandler = resultHandler;
		UpdateStatusThread thread = new UpdateStatusThread(statusText);
		thread.start();
	}

	public class UpdateStatusThread extends Thread {

		String statusText;

		public UpdateStatusThread(String inText) {
			statusText = inText;
		}

		public void run() {
			try {

				// Only TwitterException is caught, so any other exception ends the thread without
				// notifying the listener.
				BasicInfo.sTwitInstance.updateStatus(statusText);

				mHandler.post(new Runnable() {

					@Override
					public void run() {
						mOnTwitterListener
								.onReceive(R.string.share_posted_twitter);
					}

				});

				LLog.d(TAG, "updated status!");

			} catch (final TwitterException te) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						int errStrId = R.string.share_posting_failed;
						// A 403 whose message contains "duplicate" yields share_same_content; a
						// 403 without it, or a 500, yields share_posting_failed.
						if ((403 == te.getStatusCode())
								&& (te.getErrorMessage() != null)
								&& (te.getErrorMessage().contains("duplicate"))) {
							errStrId = R.string.share_same_content;
						}

						mOnTwitterListener.onReceive(errStrId);
					}

				});
			}
		}
	}

	public interface OnTwitterListener {
		public void onReceive(int resultStringId);
	}

}
