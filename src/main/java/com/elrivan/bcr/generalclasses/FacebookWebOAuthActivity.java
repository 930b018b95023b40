/*
 * Drives Facebook sign-in inside the inherited web view. onCreate sets a client that watches each
 * page start and loads the authorize URL built by the application's Facebook connection factory.
 * When a page start matches the redirect address, the token is read from the URL fragment, stored
 * in MyApplication, and the activity finishes. Back instead flags the press in DataHolder and
 * finishes without storing a grant.
 */
package com.elrivan.bcr.generalclasses;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elrivan.bcr.MyApplication;

import java.util.logging.Level;

import org.springframework.social.oauth2.AccessGrant;
import org.springframework.social.oauth2.GrantType;
import org.springframework.social.oauth2.OAuth2Parameters;

/**
 * Runs Facebook's OAuth 2 sign-in (the implicit grant) in the web view. It loads the authorize page;
 * when the page redirects to REDIRECT_URI, it hands the access token of the redirect to
 * MyApplication as an AccessGrant and closes. SharePageFragment then makes the connection from it.
 */
public class FacebookWebOAuthActivity extends AbstractWebViewActivity {

	private static final String TAG = FacebookWebOAuthActivity.class.getSimpleName();

	/**
	 * Both the authorize URL and the prefix test in onPageStarted use this address, so the two
	 * stay in step.
	 */
	private static final String REDIRECT_URI = "https://www.facebook.com/connect/login_success.html";

	private static final String SCOPE = "publish_stream";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWebView().setWebViewClient(new FacebookOAuthWebViewClient());
		getWebView().loadUrl(getAuthorizeUrl());
	}

	private String getAuthorizeUrl() {
		OAuth2Parameters parameters = new OAuth2Parameters();
		parameters.setRedirectUri(REDIRECT_URI);
		parameters.setScope(SCOPE);
		// display=touch is passed through as an extra authorize parameter.
		parameters.add("display", "touch");
		return ((MyApplication) getApplicationContext()).getFacebookConnectionFactory().getOAuthOperations()
				.buildAuthorizeUrl(GrantType.IMPLICIT_GRANT, parameters);
	}

	private class FacebookOAuthWebViewClient extends WebViewClient {

		/**
		 * The redirect carries access_token and expires_in in its fragment. A refused sign-in
		 * carries an error instead, and the null grant then gives the Share page's failure toast.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// onPageStarted fires as the redirect begins, so the token is taken before the page
			// itself loads.
			if (url.startsWith(REDIRECT_URI)) {
				// The fragment is a query-style string, and wrapping it as an encoded query lets
				// getQueryParameter split it. For example,
				// "...login_success.html#access_token=abc&expires_in=3600" gives access_token
				// "abc" and expires_in "3600".
				Uri parameters = new Uri.Builder().encodedQuery(Uri.parse(url).getEncodedFragment()).build();
				String accessToken = parameters.getQueryParameter("access_token");
				String expiresIn = parameters.getQueryParameter("expires_in");
				MyApplication.logger.log(Level.INFO, TAG + " redirect, token received: " + (accessToken != null));
				((MyApplication) getApplicationContext()).setAccessGrant(accessToken == null ? null
						: new AccessGrant(accessToken, null, null, expiresIn == null ? null : Integer.valueOf(expiresIn)));
				// Closing here ends the web view on the redirect page, so it is never shown.
				finish();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Records the back press in the shared DataHolder before finishing.
		DataHolder.getInstance().setBackPressed(true);
		finish();
	}
}
