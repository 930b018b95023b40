package com.elrivan.bcr;

import android.os.Build;

import java.net.URLEncoder;

public class Urls {

	public static int ENV = Constants.PRO;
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
		case 1:
			modelURL = "http://alpha.bizcard-host.example/cea/company/" + companyId
					+ "/user/" + userId + "/contacts?appType=BCR&version=3";
			break;
		case 2:
			modelURL = "https://prod.bizcard-host.example/cea/company/" + companyId
					+ "/user/" + userId + "/contacts?appType=BCR&version=3";
			break;
		case 3:
			modelURL = "http://dev.bizcard-host.example/cea/company/"
					+ companyId
					+ "/user/"
					+ userId
					+ "/contacts?appType=BCR&version=3";
			break;
		case 4:
			modelURL = "http://stage.bizcard-host.example/cea/company/" + companyId
					+ "/user/" + userId + "/contacts?appType=BCR&version=3";
			break;
		default:
			modelURL = "";
		}
		return modelURL;
	}

	public static String getLoginUrl() {
		String url;
		switch (ENV) {
		case 1:
			url = "http://alpha.bizcard-host.example/cea/app/bcr/login";
			break;
		case 2:
			url = "https://prod.bizcard-host.example/cea/app/bcr/login";
			break;
		case 3:
			url = "http://dev.bizcard-host.example/cea/app/bcr/login";
			break;
		case 4:
			url = "http://stage.bizcard-host.example/cea/app/bcr/login";
			break;
		default:
			url = "";
		}
		return url;
	}

	public static String getNRFUrl(int userId, int companyId) {
		String urlString;
		switch (ENV) {
		case 1:
			urlString = "http://alpha.bizcard-host.example/cea/company/" + companyId
					+ "/user/" + userId + "/contactBarCode?version=3";
			break;
		case 2:
			urlString = "https://prod.bizcard-host.example/cea/company/" + companyId
					+ "/user/" + userId + "/contactBarCode?version=3";
			break;
		case 3:
			urlString = "http://dev.bizcard-host.example/cea/company/"
					+ companyId
					+ "/user/"
					+ userId
					+ "/contactBarCode?version=3";
			break;
		case 4:
			urlString = "http://stage.bizcard-host.example/cea/company/" + companyId
					+ "/user/" + userId + "/contactBarCode?version=3";
			break;
		default:
			urlString = "";

		}
		return urlString;

	}

	public static String getResetPasswordUrl(String email) {
		String urlString;
		switch (ENV) {
		case 1:
			urlString = "http://alpha.bizcard-host.example/sendEmail/" + email
					+ "?source=bcr&emailType=resetpassword";
			break;
		case 2:
			urlString = "https://prod.bizcard-host.example/sendEmail/" + email
					+ "?source=bcr&emailType=resetpassword";
			break;
		case 3:
			urlString = "http://dev.bizcard-host.example/sendEmail/"
					+ email + "?source=bcr&emailType=resetpassword";
			break;
		case 4:
			urlString = "http://stage.bizcard-host.example/sendEmail/" + email
					+ "?source=bcr&emailType=resetpassword";
			break;
		default:
			urlString = "";
		}
		return urlString;
	}

	public static String getEventsUrl(int companyId) {
		String getEventsUrl;
		switch (ENV) {
		case 1:
			getEventsUrl = "http://alpha.bizcard-host.example/cea/company/" + companyId
					+ "/app/bcr/events?version=3";
			break;
		case 2:
			getEventsUrl = "https://prod.bizcard-host.example/cea/company/" + companyId
					+ "/app/bcr/events?version=3";
			break;
		case 3:
			getEventsUrl = "http://dev.bizcard-host.example/cea/company/"
					+ companyId + "/app/bcr/events?version=3";
			break;
		case 4:
			getEventsUrl = "http://stage.bizcard-host.example/cea/company/" + companyId
					+ "/app/bcr/events?version=3";
			break;
		default:
			getEventsUrl = "";
		}
		return getEventsUrl;
	}

	public static String getDeleteContactUrl(int companyId, int userId) {
		String deleteContactUrl;
		switch (ENV) {
		case 1:
			deleteContactUrl = "http://alpha.bizcard-host.example/cea/company/" + companyId
					+ "/user/" + userId + "/contacts?op=delete&version=3";
			break;
		case 2:
			deleteContactUrl = "https://prod.bizcard-host.example/cea/company/"
					+ companyId + "/user/" + userId
					+ "/contacts?op=delete&version=3";
			break;
		case 3:
			deleteContactUrl = "http://dev.bizcard-host.example/cea/company/"
					+ companyId
					+ "/user/"
					+ userId
					+ "/contacts?op=delete&version=3";
			break;
		case 4:
			deleteContactUrl = "http://stage.bizcard-host.example/cea/company/"
					+ companyId + "/user/" + userId
					+ "/contacts?op=delete&version=3";
			break;
		default:
			deleteContactUrl = "";
		}
		return deleteContactUrl;
	}

	public static String getSaveContactUrl(int companyId, int userId) {
		String saveContactUrl;
		switch (ENV) {
		case 1:
			saveContactUrl = "http://alpha.bizcard-host.example/cea/company/" + companyId
					+ "/user/" + userId + "/contacts?op=save&version=3";
			break;
		case 2:
			saveContactUrl = "https://prod.bizcard-host.example/cea/company/"
					+ companyId + "/user/" + userId
					+ "/contacts?op=save&version=3";
			break;
		case 3:
			saveContactUrl = "http://dev.bizcard-host.example/cea/company/"
					+ companyId
					+ "/user/"
					+ userId
					+ "/contacts?op=save&version=3";
			break;
		case 4:
			saveContactUrl = "http://stage.bizcard-host.example/cea/company/"
					+ companyId + "/user/" + userId
					+ "/contacts?op=save&version=3";
			break;
		default:
			saveContactUrl = "";
		}
		return saveContactUrl;
	}

	public static String getUploadImageUrl(int companyId, int userId,
			String authToken) {
		try {
			deviceModel = URLEncoder.encode(Build.MODEL, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		String uploadUrl;
		switch (ENV) {
		case 1:
			uploadUrl = "http://alpha.bizcard-host.example/cea/company/" + companyId
					+ "/user/" + userId + "/key/" + authToken + "/device/"
					+ deviceModel + "/contacts?op=readsave&version=3";
			break;
		case 2:
			uploadUrl = "https://prod.bizcard-host.example/cea/company/" + companyId
					+ "/user/" + userId + "/key/" + authToken + "/device/"
					+ deviceModel + "/contacts?op=readsave&version=3";
			break;
		case 3:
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
		case 4:
			uploadUrl = "http://stage.bizcard-host.example/cea/company/" + companyId
					+ "/user/" + userId + "/key/" + authToken + "/device/"
					+ deviceModel + "/contacts?op=readsave&version=3";
			break;
		default:
			uploadUrl = "";
		}
		return uploadUrl;
	}

	public static String getEditContactUrl(int companyId, int userId) {
		String editContactUrl;
		switch (ENV) {
		case 1:
			editContactUrl = "http://alpha.bizcard-host.example/cea/company/" + companyId
					+ "/user/" + userId + "/contacts?op=save&version=3";
			break;
		case 2:
			editContactUrl = "https://prod.bizcard-host.example/cea/company/"
					+ companyId + "/user/" + userId
					+ "/contacts?op=save&version=3";
			break;
		case 3:
			editContactUrl = "http://dev.bizcard-host.example/cea/company/"
					+ companyId
					+ "/user/"
					+ userId
					+ "/contacts?op=save&version=3";
			break;
		case 4:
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
