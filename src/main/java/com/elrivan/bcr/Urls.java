/*
 * Builds the server URLs the app calls, picking host and scheme from the ENV setting. Each method
 * switches on ENV against the QA, PRO, DEV and STAGING constants and joins the host with the path
 * segments and query it needs; any other ENV value gives an empty string. The PRO cases use https
 * and the others use http. ENV and deviceModel are shared static state: a change to ENV affects
 * every later call, and getUploadImageUrl updates deviceModel before it builds its URL.
 */
package com.elrivan.bcr;

import android.os.Build;

import java.net.URLEncoder;

public class Urls {

	/**
	 * Public and not final, so any code can switch the environment at runtime; every builder reads
	 * it on each call, and a value matching no case makes all of them return "".
	 */
	public static int ENV = Constants.PRO;
	/**
	 * Stays "unknown" until getUploadImageUrl encodes Build.MODEL into it; after that the last
	 * encoded model is kept.
	 */
	private static String deviceModel = "unknown";

	/**
	 * Builds the contacts URL for the environment selected by ENV.
	 * 
	 * @param companyId
	 *            company ID
	 * @param userId
	 *            user ID
	 * @return the URL, or an empty string for an unknown environment
	 */
	
	public static String getContactsUrl(int companyId, int userId) {
		String modelURL;
		switch (ENV) {
		case Constants.QA:
			modelURL = "http://alpha.bizcard-host.example/cea/company/" + companyId
					+ "/user/" + userId + "/contacts?appType=BCR&version=3";
			break;
		case Constants.PRO:
			modelURL = "https://prod.bizcard-host.example/cea/company/" + companyId
					+ "/user/" + userId + "/contacts?appType=BCR&version=3";
			break;
		case Constants.DEV:
			modelURL = "http://dev.bizcard-host.example/cea/company/"
					+ companyId
					+ "/user/"
					+ userId
					+ "/contacts?appType=BCR&version=3";
			break;
		case Constants.STAGING:
			modelURL = "http://stage.bizcard-host.example/cea/company/" + companyId
					+ "/user/" + userId + "/contacts?appType=BCR&version=3";
			break;
		default:
			modelURL = "";
		}
		return modelURL;
	}

	/**
	 * Takes no arguments because the login path holds no IDs; only the host and scheme change with
	 * ENV.
	 */
	public static String getLoginUrl() {
		String url;
		switch (ENV) {
		case Constants.QA:
			url = "http://alpha.bizcard-host.example/cea/app/bcr/login";
			break;
		case Constants.PRO:
			url = "https://prod.bizcard-host.example/cea/app/bcr/login";
			break;
		case Constants.DEV:
			url = "http://dev.bizcard-host.example/cea/app/bcr/login";
			break;
		case Constants.STAGING:
			url = "http://stage.bizcard-host.example/cea/app/bcr/login";
			break;
		default:
			url = "";
		}
		return url;
	}

	/**
	 * The parameters come in the order userId, companyId, the reverse of the other builders, but
	 * the path still places the company first, so callers must pass them in this order.
	 */
	public static String getNRFUrl(int userId, int companyId) {
		String urlString;
		switch (ENV) {
		case Constants.QA:
			urlString = "http://alpha.bizcard-host.example/cea/company/" + companyId
					+ "/user/" + userId + "/contactBarCode?version=3";
			break;
		case Constants.PRO:
			urlString = "https://prod.bizcard-host.example/cea/company/" + companyId
					+ "/user/" + userId + "/contactBarCode?version=3";
			break;
		case Constants.DEV:
			urlString = "http://dev.bizcard-host.example/cea/company/"
					+ companyId
					+ "/user/"
					+ userId
					+ "/contactBarCode?version=3";
			break;
		case Constants.STAGING:
			urlString = "http://stage.bizcard-host.example/cea/company/" + companyId
					+ "/user/" + userId + "/contactBarCode?version=3";
			break;
		default:
			urlString = "";

		}
		return urlString;

	}

	/**
	 * The email is inserted into the path just as given, with no URL encoding, between
	 * "/sendEmail/" and the query string.
	 */
	public static String getResetPasswordUrl(String email) {
		String urlString;
		switch (ENV) {
		case Constants.QA:
			urlString = "http://alpha.bizcard-host.example/sendEmail/" + email
					+ "?source=bcr&emailType=resetpassword";
			break;
		case Constants.PRO:
			urlString = "https://prod.bizcard-host.example/sendEmail/" + email
					+ "?source=bcr&emailType=resetpassword";
			break;
		case Constants.DEV:
			urlString = "http://dev.bizcard-host.example/sendEmail/"
					+ email + "?source=bcr&emailType=resetpassword";
			break;
		case Constants.STAGING:
			urlString = "http://stage.bizcard-host.example/sendEmail/" + email
					+ "?source=bcr&emailType=resetpassword";
			break;
		default:
			urlString = "";
		}
		return urlString;
	}

	/**
	 * The events path depends only on the company, so one URL serves every user of that company.
	 */
	public static String getEventsUrl(int companyId) {
		String getEventsUrl;
		switch (ENV) {
		case Constants.QA:
			getEventsUrl = "http://alpha.bizcard-host.example/cea/company/" + companyId
					+ "/app/bcr/events?version=3";
			break;
		case Constants.PRO:
			getEventsUrl = "https://prod.bizcard-host.example/cea/company/" + companyId
					+ "/app/bcr/events?version=3";
			break;
		case Constants.DEV:
			getEventsUrl = "http://dev.bizcard-host.example/cea/company/"
					+ companyId + "/app/bcr/events?version=3";
			break;
		case Constants.STAGING:
			getEventsUrl = "http://stage.bizcard-host.example/cea/company/" + companyId
					+ "/app/bcr/events?version=3";
			break;
		default:
			getEventsUrl = "";
		}
		return getEventsUrl;
	}

	/**
	 * Uses the same contacts path as getContactsUrl but with op=delete and without the appType
	 * parameter.
	 */
	public static String getDeleteContactUrl(int companyId, int userId) {
		String deleteContactUrl;
		switch (ENV) {
		case Constants.QA:
			deleteContactUrl = "http://alpha.bizcard-host.example/cea/company/" + companyId
					+ "/user/" + userId + "/contacts?op=delete&version=3";
			break;
		case Constants.PRO:
			deleteContactUrl = "https://prod.bizcard-host.example/cea/company/"
					+ companyId + "/user/" + userId
					+ "/contacts?op=delete&version=3";
			break;
		case Constants.DEV:
			deleteContactUrl = "http://dev.bizcard-host.example/cea/company/"
					+ companyId
					+ "/user/"
					+ userId
					+ "/contacts?op=delete&version=3";
			break;
		case Constants.STAGING:
			deleteContactUrl = "http://stage.bizcard-host.example/cea/company/"
					+ companyId + "/user/" + userId
					+ "/contacts?op=delete&version=3";
			break;
		default:
			deleteContactUrl = "";
		}
		return deleteContactUrl;
	}

	/**
	 * Gives the op=save URL; getEditContactUrl builds exactly the same string for the same IDs.
	 */
	public static String getSaveContactUrl(int companyId, int userId) {
		String saveContactUrl;
		switch (ENV) {
		case Constants.QA:
			saveContactUrl = "http://alpha.bizcard-host.example/cea/company/" + companyId
					+ "/user/" + userId + "/contacts?op=save&version=3";
			break;
		case Constants.PRO:
			saveContactUrl = "https://prod.bizcard-host.example/cea/company/"
					+ companyId + "/user/" + userId
					+ "/contacts?op=save&version=3";
			break;
		case Constants.DEV:
			saveContactUrl = "http://dev.bizcard-host.example/cea/company/"
					+ companyId
					+ "/user/"
					+ userId
					+ "/contacts?op=save&version=3";
			break;
		case Constants.STAGING:
			saveContactUrl = "http://stage.bizcard-host.example/cea/company/"
					+ companyId + "/user/" + userId
					+ "/contacts?op=save&version=3";
			break;
		default:
			saveContactUrl = "";
		}
		return saveContactUrl;
	}

	/**
	 * The only builder that puts the auth token and the device model into the path, in the order
	 * company, user, key, device, with op=readsave in the query.
	 */
	public static String getUploadImageUrl(int companyId, int userId,
			String authToken) {
		try {
			// Build.MODEL is URL-encoded as UTF-8 so spaces and other reserved characters fit in a
			// path segment, e.g. a model "Pixel 5" becomes "Pixel+5".
			deviceModel = URLEncoder.encode(Build.MODEL, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		String uploadUrl;
		switch (ENV) {
		case Constants.QA:
			uploadUrl = "http://alpha.bizcard-host.example/cea/company/" + companyId
					+ "/user/" + userId + "/key/" + authToken + "/device/"
					+ deviceModel + "/contacts?op=readsave&version=3";
			break;
		case Constants.PRO:
			uploadUrl = "https://prod.bizcard-host.example/cea/company/" + companyId
					+ "/user/" + userId + "/key/" + authToken + "/device/"
					+ deviceModel + "/contacts?op=readsave&version=3";
			break;
		case Constants.DEV:
			uploadUrl = "http://dev.bizcard-host.example/cea/company/"
					+ companyId
					+ "/user/"
					+ userId
					+ "/key/"
					+ authToken
					+ "/device/"
					+ deviceModel
					+ "/contacts?op=readsave&version=3";
			break;
		case Constants.STAGING:
			uploadUrl = "http://stage.bizcard-host.example/cea/company/" + companyId
					+ "/user/" + userId + "/key/" + authToken + "/device/"
					+ deviceModel + "/contacts?op=readsave&version=3";
			break;
		default:
			uploadUrl = "";
		}
		return uploadUrl;
	}

	/**
	 * Produces the same op=save URL as getSaveContactUrl, so edits and saves reach the same
	 * endpoint.
	 */
	public static String getEditContactUrl(int companyId, int userId) {
		String editContactUrl;
		switch (ENV) {
		case Constants.QA:
			editContactUrl = "http://alpha.bizcard-host.example/cea/company/" + companyId
					+ "/user/" + userId + "/contacts?op=save&version=3";
			break;
		case Constants.PRO:
			editContactUrl = "https://prod.bizcard-host.example/cea/company/"
					+ companyId + "/user/" + userId
					+ "/contacts?op=save&version=3";
			break;
		case Constants.DEV:
			editContactUrl = "http://dev.bizcard-host.example/cea/company/"
					+ companyId
					+ "/user/"
					+ userId
					+ "/contacts?op=save&version=3";
			break;
		case Constants.STAGING:
			editContactUrl = "http://stage.bizcard-host.example/cea/company/"
					+ companyId + "/user/" + userId
					+ "/contacts?op=save&version=3";
			break;
		default:
			editContactUrl = "";
		}
		return editContactUrl;
	}

}
