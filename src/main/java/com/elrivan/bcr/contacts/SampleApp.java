/*
 * Adds no state to App. SampleApp(int) is the constructor ContactJsonMapper uses to fill its app
 * key.
 */
package com.elrivan.bcr.contacts;

/**
 * The "app" of the contact bodies: App's JSON (id, appName "BCR", theme, attendees and any extra
 * keys), so a queued body reads back through App's setters and any-setter.
 */
public class SampleApp extends App {

	/**
	 * Used when reading JSON.
	 */
	public SampleApp() {
		super();
	}

	public SampleApp(int appId) {
		super(appId);
	}

}
