/*
 * Lets the user post a fixed text with a link to Facebook or Twitter, using Spring Social
 * connections kept in the application's ConnectionRepository. A tap first checks the network. It
 * then posts at once if a primary connection exists, or opens a web OAuth activity and sets a flag
 * recording which one was opened. onResume reads that flag when the user comes back. For Facebook
 * it first turns the application's AccessGrant into a stored connection and then posts; for
 * Twitter it posts directly. Posts run in AsyncTasks and report their outcome by Toast, unless
 * DataHolder says back was pressed.
 */
package com.elrivan.bcr.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.elrivan.bcr.MyApplication;
import com.elrivan.bcr.R;
import com.elrivan.bcr.broadcastreceiver.NetworkStatusReceiver;
import com.elrivan.bcr.generalclasses.DataHolder;
import com.elrivan.bcr.generalclasses.FacebookWebOAuthActivity;
import com.elrivan.bcr.generalclasses.TwitterWebOAuthActivity;
import com.elrivan.bcr.login.BaseFragment;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.logging.Level;

import org.springframework.social.connect.Connection;
import org.springframework.social.connect.ConnectionRepository;
import org.springframework.social.connect.DuplicateConnectionException;
import org.springframework.social.facebook.api.Facebook;
import org.springframework.social.facebook.connect.FacebookConnectionFactory;
import org.springframework.social.oauth2.AccessGrant;
import org.springframework.social.twitter.api.Twitter;

import roboguice.inject.InjectView;

/**
 * Class contains functionality for application share to social network (i.e Twitter, Facebook) fragment.
 * Allows user to post the application on his or her social wall.
 * 
 *
 */
public class SharePageFragment extends BaseFragment
{

	@InjectView(R.id.facebookViewParent)
	LinearLayout facebookView;

	@InjectView(R.id.twitterViewParent)
	LinearLayout twitterView;

	/**
	 * Prefix for log lines: the runtime simple class name.
	 */
	private String TAG = getClass().getSimpleName();
	
	private ConnectionRepository connectionRepository;

	private FacebookConnectionFactory facebookConnectionFactory;

	private Facebook facebook;

	private Twitter twitter;

	/**
	 * Set when the Facebook OAuth activity is started, and consumed by the next onResume that is
	 * not a back press.
	 */
	private boolean facebookAuthenticationCall = false;

	private boolean twitterAuthenticationCall = false;
	
	/**
	 * Set for the duration of one onClick call and reset at its end.
	 */
	private volatile boolean click = false;

	@Override
	public String getPreceddingFragmentTag()
	{
		return "HomeScreenFragment";
	}

	@Override
	public String getTagString()
	{
		return "ShareFragment";
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Both objects come from the application context, and the cast requires the application
		// class to be MyApplication.
		connectionRepository = ((MyApplication) getActivity()
				.getApplicationContext()).getConnectionRepository();
		facebookConnectionFactory = ((MyApplication) getActivity()
				.getApplicationContext()).getFacebookConnectionFactory();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.share_fragment_layout, container,
				false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		facebookView.setOnClickListener(this);
		twitterView.setOnClickListener(this);
	}

	private void displayTwitterAuthorization()
	{
		twitterAuthenticationCall = true;
		// Clears the Facebook flag so that onResume takes only the Twitter path when this activity
		// returns.
		facebookAuthenticationCall = false;
		Intent intent = new Intent();
		// backPressed is reset before leaving, so onResume treats the return as a finished
		// authorization unless it is set to true in the meantime.
		DataHolder.getInstance().setBackPressed(false);
		intent.setClass(getActivity(), TwitterWebOAuthActivity.class);
		startActivity(intent);
	}

	private boolean isFacebookConnected()
	{
		Connection<Facebook> facebookConnection = connectionRepository
				.findPrimaryConnection(Facebook.class);
		// A null result means there is no primary Facebook connection, so the user must authorize
		// first.
		return facebookConnection != null ? true : false;
	}

	private boolean isTwitterConnected()
	{
		Connection<Twitter> twitterConnection = connectionRepository
				.findPrimaryConnection(Twitter.class);
		return twitterConnection != null ? true : false;
	}

	@Override
	public boolean showTopBar()
	{
		return true;
	}

	@Override
	public boolean showCameraButton()
	{
		return true;
	}

	private void displayFacebookAuthorization()
	{
		facebookAuthenticationCall = true;

		DataHolder.getInstance().setBackPressed(false);
		Intent intent = new Intent();
		intent.setClass(getActivity(), FacebookWebOAuthActivity.class);
		startActivity(intent);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MyApplication.logger.log(Level.INFO, TAG + " Resume Called");
		// A back press from the OAuth activity cancels any pending step. Otherwise the flag that
		// is set decides the follow-up, with Facebook checked first.
		if (DataHolder.getInstance().isBackPressed())
		{
			facebookAuthenticationCall = false;
			twitterAuthenticationCall = false;
		}
		else
		{
			if (facebookAuthenticationCall)
			{
				facebookAuthenticationCall = false;
				// The AccessGrant held by MyApplication is turned into a connection in the
				// background, and the post follows only if that succeeds.
				new CreateConnectionTask()
				.execute(((MyApplication) getActivity()
						.getApplicationContext()).getAccessGrant());
				
			}
			else if (twitterAuthenticationCall)
			{
				MyApplication.logger.log(Level.INFO, TAG + "Twitter Called.");
				twitterAuthenticationCall = false;
				// No connection is created after Twitter OAuth; postOnTwitter expects the
				// repository to already hold one.
				postOnTwitter();
			}
		}
	}

	private void postOnFacebook(String msg, String url)
	{
		// The outcome is shown once the post is done (postOnFacebook.onPostExecute).
		new postOnFacebook().execute();
	}

	private void postOnTwitter()
	{
		new postOnTwitter().execute();
	}
	@Override
	public void onClick(View v)
	{
		if(click == false)
		{
			click = true;
			switch (v.getId())
			{
				case R.id.facebookViewParent:
					// With no network only a Toast is shown; no flag is set and no activity is
					// started.
					if(NetworkStatusReceiver.isNetworkAvailable(getActivity()))
					{
						if (isFacebookConnected())
						{
							postOnFacebook("Check this out","http://sampleco.example/apps/");
						}
						else
						{
							displayFacebookAuthorization();
						}
					}
					
					else
					{
						showInternetConnectionError();
					}
					break;

				case R.id.twitterViewParent:
					if(NetworkStatusReceiver.isNetworkAvailable(getActivity()))
					{
						if (isTwitterConnected())
						{
							postOnTwitter();
						}
						else
						{
							displayTwitterAuthorization();
						}
					}
					
					else
					{
						showInternetConnectionError();
					}
					break;
					
				default:
					break;
			}
			click = false;
		}
	}

	private void showInternetConnectionError()
	{
		Toast.makeText(getActivity(), "No internet connectivity, Please check your connection settings.", Toast.LENGTH_LONG).show();
	}

	private class postOnTwitter extends AsyncTask<Void, Void, String>
	{
		private String wallPostText;

		@Override
		protected void onPreExecute()
		{
			try
			{
				// The connection lookup and the post text are prepared on the UI thread; an
				// exception here is only logged and reported, not shown to the user.
				twitter = ((MyApplication) getActivity()
						.getApplicationContext()).getConnectionRepository()
						.findPrimaryConnection(Twitter.class).getApi();
				
				wallPostText = "Check this out " + "\n"
						+ "http://sampleco.example/apps/";
			}
			catch (Exception e)
			{
				final Writer sw = new StringWriter();
				final PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);
				
				MyApplication.logger.log(Level.SEVERE, "********************************");
				MyApplication.logger.log(Level.SEVERE, sw.toString());
				
				BugSenseHandler.sendException(e);
			}
		}

		@Override
		protected String doInBackground(Void... params)
		{
			// Starts as the success text and is replaced only if updateStatus throws.
			String resultMsg = "Tweet posted";
			try
			{
				twitter.timelineOperations().updateStatus(wallPostText);
			}
			catch (Exception e)
			{
				final Writer sw = new StringWriter();
				final PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);
				
				MyApplication.logger.log(Level.SEVERE, "********************************");
				MyApplication.logger.log(Level.SEVERE, sw.toString());
				
				BugSenseHandler.sendException(e);
				resultMsg = "Tweet post operation failed";
			}
			return resultMsg;
		}

		@Override
		protected void onPostExecute(String result)
		{
			if (!DataHolder.getInstance().isBackPressed())
			{
				Toast.makeText(getActivity(), result, Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	private class postOnFacebook extends AsyncTask<Void, Void, String>
	{
		private String wallPostText;

		@Override
		protected void onPreExecute()
		{
			// This runs only when a connection exists: onClick checks isFacebookConnected first,
			// and CreateConnectionTask posts only after adding a connection.
			facebook = ((MyApplication) getActivity()
					.getApplicationContext()).getConnectionRepository()
					.findPrimaryConnection(Facebook.class).getApi();

			wallPostText = "Check this out " + "\n"
					+ "http://sampleco.example/apps/";
		}

		@Override
		protected String doInBackground(Void... params)
		{
			String msg = "";
			try
			{
				facebook.feedOperations().updateStatus(wallPostText);
				msg = "Thank you, Facebook status updated!";
			}
			catch (Exception e)
			{
				final Writer sw = new StringWriter();
				final PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);
				
				MyApplication.logger.log(Level.SEVERE, "********************************");
				MyApplication.logger.log(Level.SEVERE, sw.toString());
				
				// A duplicate-status error from Facebook gets its own message and is not reported
				// to BugSense; any other exception is reported and gets a generic message.
				if(e.getMessage() != null && e.getMessage().contains("Duplicate status message"))
				{
					msg = "Duplicate status message. Try another status message!";
				}
				else
				{
					BugSenseHandler.sendException(e);
					msg = "An error occurred while connecting with Facebook. Try later!";
				}
			}
			return msg;
		}

		@Override
		protected void onPostExecute(String result)
		{
			// The result Toast is skipped when DataHolder says back was pressed.
			if (!DataHolder.getInstance().isBackPressed())
			{
				Toast.makeText(getActivity(), result, Toast.LENGTH_LONG)
						.show();
			}
		}

	}

	private class CreateConnectionTask extends
			AsyncTask<AccessGrant, Void, Void>
	{

		/**
		 * Written on the worker thread and read in onPostExecute, which AsyncTask runs after
		 * doInBackground completes.
		 */
		private boolean isSuccessfull = false;

		@Override
		protected Void doInBackground(AccessGrant... params)
		{
			// A null grant adds nothing and leaves isSuccessfull false, so the failure Toast is
			// shown.
			if (params[0] != null)
			{
				Connection<Facebook> connection = facebookConnectionFactory
						.createConnection(params[0]);

				try
				{
					// If this Facebook account is already stored, the DuplicateConnectionException
					// is logged, reported and counted as a failure, so no post is made.
					connectionRepository.addConnection(connection);
					isSuccessfull = true;
				}
				catch (DuplicateConnectionException e)
				{
					final Writer sw = new StringWriter();
					final PrintWriter pw = new PrintWriter(sw);
					e.printStackTrace(pw);
					
					MyApplication.logger.log(Level.SEVERE, "********************************");
					MyApplication.logger.log(Level.SEVERE, sw.toString());
					
					BugSenseHandler.sendException(e);
				}
			}
			return null;
		}

		public void onPostExecute(Void unused)
		{
			if (isSuccessfull)
			{
				postOnFacebook("Check this out",
						"http://sampleco.example/apps/");
			}
			else
			{
				Toast.makeText(getActivity(), "Facebook status post failed", Toast.LENGTH_LONG).show();
			}
		}
	}
}
