/*
 * Keeps one BackEndServer and one SocialServer per JVM in static fields; each is started on first
 * use and can be stopped and started fresh on demand. Every method is synchronized on the class,
 * so concurrent callers share one instance.
 */
package com.elrivan.bcr;

import java.io.File;
import java.net.BindException;

import stub.backend.BackEndServer;
import stub.backend.SocialServer;

/**
 * The stand-in servers, one of each per JVM: the back end on port 80, and on 127.0.0.2 port 443 for
 * the production host (the hosts file maps the app's host names to it), and Twitter and Facebook
 * on port 443. Loaded outside the tests' sandboxes
 * (NewProcessRunner), hence public.
 */
public final class StandIns {

	private static BackEndServer backEnd;
	private static SocialServer social;

	private StandIns() {
	}

	/** The back end's stand-in; while another test run on this machine holds its ports, waits for them (5 min). */
	public static synchronized BackEndServer backEnd() throws Exception {
		// Retries every 500 ms and rethrows the BindException once the deadline has passed. If
		// HTTP bound but HTTPS did not, the half-started server is stopped, so the next try binds
		// both again.
		for (long end = System.currentTimeMillis() + 300000; backEnd == null; Thread.sleep(500)) {
			try {
				backEnd = BackEndServer.start(80, new File(BackEndServer.DEFAULT_SEED));
				backEnd.serveHttps(BackEndServer.HTTPS_ADDRESS, 443, new File(SocialServer.DEFAULT_KEYSTORE));
			} catch (BindException e) {
				if (backEnd != null) {
					backEnd.stop();
					backEnd = null;
				}
				if (System.currentTimeMillis() > end) {
					throw e;
				}
			}
		}
		return backEnd;
	}

	/** Stops the back end's stand-in and starts a fresh one: the seed data, no contacts and no keys. */
	public static synchronized BackEndServer restartBackEnd() throws Exception {
		if (backEnd != null) {
			backEnd.stop();
			backEnd = null;
		}
		return backEnd();
	}

	/** Stops the social stand-in and starts a fresh one: no tokens and nothing posted. */
	public static synchronized SocialServer restartSocial() throws Exception {
		if (social != null) {
			social.stop();
			social = null;
		}
		return social();
	}

	public static synchronized SocialServer social() throws Exception {
		if (social == null) {
			// Unlike backEnd(), there is no retry loop here.
			social = SocialServer.start(443, new File(SocialServer.DEFAULT_KEYSTORE));
		}
		return social;
	}
}
