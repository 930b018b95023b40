/*
 * Runs an OAuth 1 sign-in to Twitter inside a web view and stores the resulting connection. On a
 * plain start it fetches a request token in the background, saves it to private preferences and
 * loads the authorize page in the web view. When the activity starts again with a callback URI
 * carrying oauth_verifier, it reads the saved token back, exchanges it for an access token and
 * adds the connection to the repository held by the application object. The request token is kept
 * in SharedPreferences so it is still there for the callback start.
 */
package com.elrivan.bcr.generalclasses;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.elrivan.bcr.MyApplication;
import com.elrivan.bcr.R;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Level;

import org.springframework.social.connect.Connection;
import org.springframework.social.connect.ConnectionRepository;
import org.springframework.social.oauth1.AuthorizedRequestToken;
import org.springframework.social.oauth1.OAuth1Parameters;
import org.springframework.social.oauth1.OAuthToken;
import org.springframework.social.twitter.api.Twitter;
import org.springframework.social.twitter.connect.TwitterConnectionFactory;

public class TwitterWebOAuthActivity extends AbstractWebViewActivity {
	
	private static final String TAG										= TwitterWebOAuthActivity.class.getSimpleName();
	
	/**
	 * Preference keys under which the request token and its secret are kept between the two
	 * starts.
	 */
	private static final String REQUEST_TOKEN_KEY						= "request_token";
	private static final String REQUEST_TOKEN_SECRET_KEY				= "request_token_secret";
	
	private ConnectionRepository		connectionRepository;
	private TwitterConnectionFactory	connectionFactory;
	
	private SharedPreferences			twitterPreferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both the repository and the factory come from the application object, so this activity
		// adds to a shared repository.
		connectionRepository = ((MyApplication) getApplicationContext()).getConnectionRepository();
		connectionFactory = ((MyApplication) getApplicationContext()).getTwitterConnectionFactory();
		twitterPreferences = getSharedPreferences("TwitterConnectPreferences", Context.MODE_PRIVATE);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// A URI is present only when the activity is opened with data. A URI without
		// oauth_verifier falls through, and no task runs.
		Uri uri = getIntent().getData();
		if (uri != null) {
			String oauthVerifier = uri.getQueryParameter("oauth_verifier");
			if (oauthVerifier != null) {
				// Clears the authorize page off the web view before the background exchange
				// starts.
				getWebView().clearView();
				new TwitterPostConnectTask().execute(oauthVerifier);
			}
		} else {
			// Starting connection to Twitter
			new TwitterPreConnectTask().execute();
		}
					
	}
	
	private String getOAuthCallbackUrl() {
		return getString(R.string.twitter_oauth_callback_url);
	}
	
	private void displayTwitterAuthorization(OAuthToken requestToken) {
		saveRequestToken(requestToken);
		// OAuth1Parameters.NONE adds no extra query parameters to the authorize URL.
		String authUrl = connectionFactory.getOAuthOperations().buildAuthorizeUrl(requestToken.getValue(), OAuth1Parameters.NONE);
		getWebView().loadUrl(authUrl);
	}
	
	/**
	 * Finishes the activity, whether the connection succeeded or not.
	 */
	private void displayTwitterOptions() {
		finish();
	}
	
	private void saveRequestToken(OAuthToken requestToken) {
		SharedPreferences.Editor editor = twitterPreferences.edit();
		editor.putString(REQUEST_TOKEN_KEY, requestToken.getValue());
		editor.putString(REQUEST_TOKEN_SECRET_KEY, requestToken.getSecret());
		// commit() writes synchronously, so the token is stored before the authorize page is
		// loaded.
		editor.commit();
	}
	
	private OAuthToken retrieveRequestToken() {
		// If nothing was saved, both values are null and the token built from them makes the later
		// exchange fail. That failure is caught and logged in the post-connect task.
		String token = twitterPreferences.getString(REQUEST_TOKEN_KEY, null);
		String secret = twitterPreferences.getString(REQUEST_TOKEN_SECRET_KEY, null);
		return new OAuthToken(token, secret);
	}
	
	private void deleteRequestToken() {
		// clear() wipes every key in this preferences file, not only the two token keys.
		twitterPreferences.edit().clear().commit();
	}
	
	private class TwitterPostConnectTask extends AsyncTask<String, Void, Void> {
		
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(String... params) {
			
			// With no verifier passed, nothing is exchanged, but onPostExecute still finishes the
			// activity.
			if (params.length > 0) {
	
				final String oauthVerifier = params[0];
				
				// Retrieving the current request token
				OAuthToken requestToken = retrieveRequestToken();
				
				// Exchanging it for an access token
				AuthorizedRequestToken authRequestToken = new AuthorizedRequestToken(requestToken, oauthVerifier);
				// A failed exchange (no network, a missing or stale request token) or a duplicate
				// connection is logged and ignored, and the activity still finishes in
				// onPostExecute.
				try {
					// This runs on the background thread because it is a network call. The request
					// token is deleted only after the exchange succeeds, so a failed exchange
					// leaves it in preferences.
					OAuthToken accessToken = connectionFactory.getOAuthOperations().exchangeForAccessToken(authRequestToken, null);
					
					// Deleting the request token
					deleteRequestToken();
					
					// Creating the connection
					Connection<Twitter> connection = connectionFactory.createConnection(accessToken);
					
					connectionRepository.addConnection(connection);
				} catch (Exception e) {
					StringWriter sw = new StringWriter();
				    PrintWriter pw = new PrintWriter(sw);
				    e.printStackTrace(pw);
				    MyApplication.logger.log(Level.SEVERE, "********************************");
				    MyApplication.logger.log(Level.SEVERE, sw.toString());
				}
			
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after every outcome of doInBackground.
			displayTwitterOptions();
		}
		
	}
	
	private class TwitterPreConnectTask extends AsyncTask<Void, Void, OAuthToken> {
		
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected OAuthToken doInBackground(Void... params) {
			OAuthToken requestToken = null;
			try {
				// The callback URL is sent with the request token, and the verifier later arrives
				// on it for onStart to read.
				requestToken = connectionFactory.getOAuthOperations().fetchRequestToken(getOAuthCallbackUrl(), null);
			} catch (Exception e) {
				StringWriter sw = new StringWriter();
			    PrintWriter pw = new PrintWriter(sw);
			    e.printStackTrace(pw);
			    MyApplication.logger.log(Level.SEVERE, "********************************");
			    MyApplication.logger.log(Level.SEVERE, sw.toString());
			}
			// Stays null when fetching fails, and onPostExecute then finishes instead of loading
			// the authorize page.
			return requestToken;
		}
		
		@Override
		protected void onPostExecute(OAuthToken requestToken) {
			if (requestToken != null) {
				displayTwitterAuthorization(requestToken);
			} else {
				displayTwitterOptions();
			}
		}
		
	}
	
	@Override
	public void onBackPressed() {
		// Records the back press in the DataHolder singleton before finishing, instead of taking
		// the default back behavior.
		DataHolder.getInstance().setBackPressed(true);
		finish();
	}
	
}
