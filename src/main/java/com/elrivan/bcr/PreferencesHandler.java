/*
 * Persists login details and app-wide selections in one private SharedPreferences file, plus a
 * pending-contacts counter in a second file named after the stored user ID. Every operation opens
 * the file again from the given Context, so callers need no setup and share no state beyond the
 * files. Writers are static synchronized methods and save with commit(), which writes
 * synchronously. saveLoginData must run first for the user ID to be real, because
 * getPendingContactsCount and setPendingContactsCount take their file name from it.
 * clearPreferences undoes everything in the login file but leaves the per-user counter file
 * untouched.
 */
package com.elrivan.bcr;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * All synchronized methods lock the class object, so writes run one at a time, but most getters
 * take no lock and can run during a write.
 */
public class PreferencesHandler {

	/**
	 * Writes every login field in one editor and one commit, so readers see either all the new
	 * values or none; a null userEmail throws at the replace calls before commit, so nothing is
	 * saved.
	 */
	public static synchronized void saveLoginData(Context context,
			String authToken, String userEmail, int userId, int companyId,
			boolean keepMeLoggedIn, boolean login, String password) {
		SharedPreferences sp = context.getSharedPreferences(
				Constants.LOGIN_PREFERENCES, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean(Constants.IS_LOGGED_IN, keepMeLoggedIn);
		editor.putBoolean(Constants.LOGIN, login);
		editor.putInt(Constants.COMPANY_ID, companyId);
		editor.putInt(Constants.USERID, userId);
		editor.putString(Constants.AUTH_TOKEN, authToken);
		// The password is kept only when keepMeLoggedIn is true; otherwise an empty string
		// overwrites any earlier one, so getPassword then returns "".
		if (keepMeLoggedIn) {
			editor.putString(Constants.PASSWORD, password);
		} else {
			editor.putString(Constants.PASSWORD, "");
		}
		String dbUserEmail = userEmail.replace(".", "dot").replace("@",
				"atrateof");
		editor.putString(Constants.USEREMAIL, userEmail);
		editor.putString(Constants.DBNAME, dbUserEmail);
		editor.commit();

	}

	/**
	 * Removes every key in the login file, including APPID, the selected event and type,
	 * CONNECTION and the sync pause flag, so each getter falls back to its default afterwards.
	 */
	public static synchronized void clearPreferences(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				Constants.LOGIN_PREFERENCES, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * Reads IS_LOGGED_IN, which saveLoginData fills from keepMeLoggedIn, not from its login
	 * argument; isLogin reads that one.
	 */
	public static boolean isKeepMeLoggedIn(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				Constants.LOGIN_PREFERENCES, Context.MODE_PRIVATE);
		boolean res = sp.getBoolean(Constants.IS_LOGGED_IN, false);
		return res;
	}

	public static boolean isLogin(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				Constants.LOGIN_PREFERENCES, Context.MODE_PRIVATE);
		boolean res = sp.getBoolean(Constants.LOGIN, false);
		return res;
	}

	public static String getAuth(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				Constants.LOGIN_PREFERENCES, Context.MODE_PRIVATE);
		String res = sp.getString(Constants.AUTH_TOKEN, "");
		return res;

	}

	/**
	 * Returns 0 when nothing has been saved or after clearPreferences, and the pending-contacts
	 * methods then use the file "0preferences".
	 */
	public static int getUserId(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				Constants.LOGIN_PREFERENCES, Context.MODE_PRIVATE);
		int res = sp.getInt(Constants.USERID, 0);
		return res;

	}

	public static int getCompanyId(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				Constants.LOGIN_PREFERENCES, Context.MODE_PRIVATE);
		int res = sp.getInt(Constants.COMPANY_ID, 0);
		return res;

	}

	public static String getDbName(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				Constants.LOGIN_PREFERENCES, Context.MODE_PRIVATE);
		String res = sp.getString(Constants.DBNAME, "");
		return res;

	}

	public static String getEmail(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				Constants.LOGIN_PREFERENCES, Context.MODE_PRIVATE);
		String res = sp.getString(Constants.USEREMAIL, "");
		return res;

	}

	/**
	 * APPID is written only by setApplicationId; saveLoginData leaves it alone, so it survives a
	 * new login but not clearPreferences.
	 */
	public static int getApplicationId(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				Constants.LOGIN_PREFERENCES, Context.MODE_PRIVATE);
		int res = sp.getInt(Constants.APPID, 0);
		return res;
	}

	public static synchronized void setApplicationId(Context context,
			int applicationId) {
		SharedPreferences sp = context.getSharedPreferences(
				Constants.LOGIN_PREFERENCES, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putInt(Constants.APPID, applicationId);
		editor.commit();
	}

	public static int getPendingContactsCount(Context context) {
		// The file name is the user ID followed by "preferences", e.g. user 42 reads
		// "42preferences", so each user keeps a separate count.
		String preferenceName = getUserId(context) + "preferences";
		SharedPreferences sp = context.getSharedPreferences(preferenceName,
				Context.MODE_PRIVATE);
		int res = sp.getInt(Constants.PENDING_CONTACTS, 0);
		return res;

	}

	public static synchronized void setPendingContactsCount(Context context,
			int pendingContactsCount) {
		String preferenceName = getUserId(context) + "preferences";
		SharedPreferences sp = context.getSharedPreferences(preferenceName,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		// A negative count is stored as 0, e.g. -3 becomes 0, so getPendingContactsCount never
		// returns a negative number set through this method.
		if (pendingContactsCount < 0) {
			pendingContactsCount = 0;
		}
		editor.putInt(Constants.PENDING_CONTACTS, pendingContactsCount);
		editor.commit();
	}

	public static synchronized void setConnection(Context context,
			boolean connection) {
		SharedPreferences sp = context.getSharedPreferences(
				Constants.LOGIN_PREFERENCES, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean(Constants.CONNECTION, connection);
		editor.commit();
	}

	public static synchronized boolean getConnectionValue(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				Constants.LOGIN_PREFERENCES, Context.MODE_PRIVATE);
		boolean res = sp.getBoolean(Constants.CONNECTION, false);
		return res;
	}

	public static synchronized void setSelectedEventId(Context context,
			int selectedEvent) {
		SharedPreferences sp = context.getSharedPreferences(
				Constants.LOGIN_PREFERENCES, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putInt(Constants.SELECTED_EVENT, selectedEvent);
		editor.commit();
	}

	public static synchronized void setSelectedEventPosition(Context context,
			int selectedEvent_Eventposition) {
		SharedPreferences sp = context.getSharedPreferences(
				Constants.LOGIN_PREFERENCES, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putInt(Constants.SELECTED_EVENT_POSITION,
				selectedEvent_Eventposition);
		editor.commit();
	}

	public static synchronized void setSelectedType(Context context,
			int scanType) {
		SharedPreferences sp = context.getSharedPreferences(
				Constants.LOGIN_PREFERENCES, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putInt(Constants.SELECTED_TYPE, scanType);
		editor.commit();
	}

	/**
	 * Returns 0 when no event has been selected; getSelectedEventPosition and getSelectedScanType
	 * fall back to 0 in the same way.
	 */
	public static synchronized int getSelectedEventId(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				Constants.LOGIN_PREFERENCES, Context.MODE_PRIVATE);
		int res = sp.getInt(Constants.SELECTED_EVENT, 0);
		return res;

	}

	public static int getSelectedEventPosition(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				Constants.LOGIN_PREFERENCES, Context.MODE_PRIVATE);
		int res = sp.getInt(Constants.SELECTED_EVENT_POSITION, 0);
		return res;

	}

	public static int getSelectedScanType(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				Constants.LOGIN_PREFERENCES, Context.MODE_PRIVATE);
		int res = sp.getInt(Constants.SELECTED_TYPE, 0);
		return res;
	}

	public static synchronized void pauseContactSyncService(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				Constants.LOGIN_PREFERENCES, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean(Constants.SYNC_SERVICE_PAUSE, true);
		editor.commit();
	}

	public static synchronized boolean isContactSyncServicePaused(
			Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				Constants.LOGIN_PREFERENCES, Context.MODE_PRIVATE);
		// The default is true, so before any resume call, and after clearPreferences, the sync
		// service counts as paused.
		boolean res = sp.getBoolean(Constants.SYNC_SERVICE_PAUSE, true);
		return res;
	}

	public static synchronized void resumeContactSyncService(Context context) {
		// Only this method checks for a null Context; with null it writes nothing and the pause
		// flag keeps its previous value.
		if (null != context) {
			SharedPreferences sp = context.getSharedPreferences(
					Constants.LOGIN_PREFERENCES, Context.MODE_PRIVATE);
			Editor editor = sp.edit();
			editor.putBoolean(Constants.SYNC_SERVICE_PAUSE, false);
			editor.commit();
		}
	}

	public static String getPassword(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				Constants.LOGIN_PREFERENCES, Context.MODE_PRIVATE);
		String res = sp.getString(Constants.PASSWORD, "");
		return res;
	}

	/**
	 * Replaces just the token and leaves the other login fields as saveLoginData stored them.
	 */
	public static synchronized void setAuth(Context context, String authToken) {
		SharedPreferences sp = context.getSharedPreferences(
				Constants.LOGIN_PREFERENCES, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(Constants.AUTH_TOKEN, authToken);
		editor.commit();
	}

}
