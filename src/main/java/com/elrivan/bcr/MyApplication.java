/*
 * Sets up process-wide services once, when the process starts. The image loader is configured to
 * cache in memory and on disc by default, and a registry receives a Facebook and a Twitter
 * connection factory whose keys come from string resources. A SQLite connection repository is
 * built over that registry. Activities reach the repository and the factories by casting the
 * application context, as HomeScreen.clearData does. The logger and the last activity set are
 * static, so they are shared without a context.
 */
package com.elrivan.bcr;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.security.crypto.encrypt.AndroidEncryptors;
import org.springframework.social.connect.ConnectionRepository;
import org.springframework.social.connect.sqlite.SQLiteConnectionRepository;
import org.springframework.social.connect.sqlite.support.SQLiteConnectionRepositoryHelper;
import org.springframework.social.connect.support.ConnectionFactoryRegistry;
import org.springframework.social.facebook.api.Facebook;
import org.springframework.social.facebook.connect.FacebookConnectionFactory;
import org.springframework.social.oauth2.AccessGrant;
import org.springframework.social.twitter.api.Twitter;
import org.springframework.social.twitter.connect.TwitterConnectionFactory;

/**
 * The application: the shared logger, the image loader and the Facebook and Twitter connections.
 */
public class MyApplication extends Application {

	/**
	 * Named by Constants.loggerName. Because it is static, it can be used before onCreate runs and
	 * from classes that hold no context.
	 */
	public static Logger logger = Logger.getLogger(Constants.loggerName);
	/**
	 * HomeScreen sets this in onCreate and on every resume, so it refers to the last activity that
	 * did so.
	 */
	private static Activity currentActivity;

	private ConnectionFactoryRegistry connectionFactoryRegistry;
	private ConnectionRepository connectionRepository;
	/**
	 * Held only in this object: it starts null, changes only through setAccessGrant and is lost
	 * when the process ends.
	 */
	private AccessGrant accessGrant;

	@Override
	public void onCreate() {
		super.onCreate();

		// ImageLoader.getInstance() is a process singleton, so any image display must come after
		// this init. onCreate runs once per process.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true).build();
		ImageLoader.getInstance().init(
				new ImageLoaderConfiguration.Builder(getApplicationContext())
						.defaultDisplayImageOptions(options).build());

		// Factories are looked up by API class in the getters below, so the order in which they
		// are added does not matter.
		connectionFactoryRegistry = new ConnectionFactoryRegistry();
		connectionFactoryRegistry.addConnectionFactory(new FacebookConnectionFactory(
				getString(R.string.facebook_app_id), getString(R.string.facebook_app_secret)));
		connectionFactoryRegistry.addConnectionFactory(new TwitterConnectionFactory(
				getString(R.string.twitter_consumer_key), getString(R.string.twitter_consumer_secret)));
		// The repository is given the same registry, so it can rebuild stored connections for the
		// providers registered above.
		connectionRepository = new SQLiteConnectionRepository(
				new SQLiteConnectionRepositoryHelper(this), connectionFactoryRegistry,
				AndroidEncryptors.noOpText());
	}

	public static void setCurrentActivity(Activity activity) {
		currentActivity = activity;
	}

	/**
	 * Reads the three values from preferences at call time, so after logout clears them the log
	 * shows whatever PreferencesHandler now returns.
	 */
	public static void logUserDetails(Context context) {
		logger.log(Level.INFO, "User: " + PreferencesHandler.getEmail(context) + " userId: "
				+ PreferencesHandler.getUserId(context) + " companyId: "
				+ PreferencesHandler.getCompanyId(context));
	}

	public ConnectionRepository getConnectionRepository() {
		return connectionRepository;
	}

	public FacebookConnectionFactory getFacebookConnectionFactory() {
		// Looked up by API type. The cast holds because onCreate registered a
		// FacebookConnectionFactory for Facebook.class.
		return (FacebookConnectionFactory) connectionFactoryRegistry.getConnectionFactory(Facebook.class);
	}

	public TwitterConnectionFactory getTwitterConnectionFactory() {
		// The same lookup for Twitter.class. onCreate registered a TwitterConnectionFactory for
		// it.
		return (TwitterConnectionFactory) connectionFactoryRegistry.getConnectionFactory(Twitter.class);
	}

	public AccessGrant getAccessGrant() {
		return accessGrant;
	}

	public void setAccessGrant(AccessGrant accessGrant) {
		this.accessGrant = accessGrant;
	}
}
