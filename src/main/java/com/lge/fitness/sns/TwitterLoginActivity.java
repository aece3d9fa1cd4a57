/*
 * Runs the three-legged OAuth flow as two AsyncTasks around a WebView. onCreate builds the
 * twitter4j client and starts RequestTokenTask, whose result loads the authorization page.
 * shouldOverrideUrlLoading watches for the callback address and starts AccessTokenTask with the
 * verifier, and that task's result finishes the activity. mRequestToken is written by the first
 * task and read by the second, so the second only works after the first has succeeded. Every
 * failure goes through fail, which shows a toast and cancels.
 */
package com.lge.fitness.sns;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.lge.fitness.R;
import com.lge.fitness.common.Constants;
import com.lge.fitness.util.LLog;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Signs in to Twitter (action Constants.MOVE_TWITTER_LOGIN, started by MoreConnectingFragment for
 * Constants.TWITTER_LOGIN_CODE): twitter4j takes a request token, Twitter's sign-in page shows in
 * a WebView, and the verifier Twitter sends back to the callback address is traded for an access
 * token. Ends with RESULT_OK and the token, its secret and the screen name in the extras
 * TWITTER_ACCESS_TOKEN, TWITTER_ACCESS_TOKEN_SECRET and TWITTER_SCREEN_NAME, else RESULT_CANCELED.
 * The OAuth addresses are read from the system property fitness.twitter.oauth.url (its base).
 */
public class TwitterLoginActivity extends Activity {
	private static final String TAG = "TwitterLoginActivity";

	/**
	 * A custom scheme the WebView never loads itself: any URL starting with it is caught before
	 * navigation.
	 */
	private static final String CALLBACK_URL = "fitness-twitter://callback";

	private Configuration mConfig;
	private Twitter mTwitter;
	private RequestToken mRequestToken;
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twitter_login);

		ConfigurationBuilder builder = new ConfigurationBuilder();
		builder.setOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY");
		builder.setOAuthConsumerSecret("YOUR_TWITTER_CONSUMER_SECRET");
		// fitness.twitter.oauth.url points the sign-in at another OAuth base; default: twitter4j's own
		String oauthUrl = System.getProperty("fitness.twitter.oauth.url");
		if (oauthUrl != null) {
			// The base is joined directly to each endpoint name, so it must end in a slash for
			// request_token to become its own path segment.
			builder.setOAuthRequestTokenURL(oauthUrl + "request_token");
			builder.setOAuthAuthorizationURL(oauthUrl + "authorize");
			builder.setOAuthAccessTokenURL(oauthUrl + "access_token");
		}
		mConfig = builder.build();
		mTwitter = new TwitterFactory(mConfig).getInstance();

		mWebView = (WebView) findViewById(R.id.webView);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only callback URLs are intercepted; returning false lets the WebView load
				// Twitter's own pages normally.
				if (url.startsWith(CALLBACK_URL)) {
					String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
					// A declined sign-in brings no oauth_verifier, only a denied parameter, so a
					// missing verifier is treated as refusal.
					if (verifier == null) {
						LLog.d(TAG, "sign-in refused : " + Uri.parse(url).getQueryParameter("denied"));
						setResult(RESULT_CANCELED);
						finish();
					} else {
						new AccessTokenTask().execute(verifier);
					}
					// True stops the WebView from trying to open the callback scheme.
					return true;
				}
				return false;
			}
		});
		new RequestTokenTask().execute();
	}

	/**
	 * Called only from onPostExecute, so the toast and finish run on the main thread.
	 */
	private void fail(Exception e) {
		LLog.e(TAG, "sign-in : " + e.getMessage());
		Toast.makeText(this, R.string.more_connecting_server_error, Toast.LENGTH_SHORT).show();
		setResult(RESULT_CANCELED);
		finish();
	}

	/** Takes a request token for the callback address and shows its sign-in page. */
	private class RequestTokenTask extends AsyncTask<Void, Void, Exception> {

		@Override
		protected Exception doInBackground(Void... params) {
			try {
				// Network call in doInBackground; the exception is returned rather than thrown so
				// onPostExecute can report it on the main thread.
				mRequestToken = mTwitter.getOAuthRequestToken(CALLBACK_URL);
				return null;
			} catch (Exception e) {
				return e;
			}
		}

		@Override
		protected void onPostExecute(Exception error) {
			if (error != null) {
				fail(error);
			} else {
				// RequestToken.getAuthorizationURL reads twitter4j's default configuration, not this one
				mWebView.loadUrl(mConfig.getOAuthAuthorizationURL() + "?oauth_token=" + mRequestToken.getToken());
			}
		}
	}

	/** Trades the verifier for the access token and hands it back. */
	private class AccessTokenTask extends AsyncTask<String, Void, Object> {

		@Override
		protected Object doInBackground(String... params) {
			try {
				// Pairs the request token from RequestTokenTask with the verifier taken from the
				// callback URL.
				return mTwitter.getOAuthAccessToken(mRequestToken, params[0]);
			} catch (Exception e) {
				return e;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			// The result is either the exception or the AccessToken, so one Object type carries
			// both outcomes.
			if (result instanceof Exception) {
				fail((Exception) result);
				return;
			}
			AccessToken token = (AccessToken) result;
			Intent data = new Intent();
			// The screen name comes with the access-token reply, so no further API call is needed
			// to fill TWITTER_SCREEN_NAME.
			data.putExtra(Constants.TWITTER_ACCESS_TOKEN, token.getToken());
			data.putExtra(Constants.TWITTER_ACCESS_TOKEN_SECRET, token.getTokenSecret());
			data.putExtra(Constants.TWITTER_SCREEN_NAME, token.getScreenName());
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
