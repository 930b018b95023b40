/*
 * Sets the same connect and read timeout on a SimpleClientHttpRequestFactory and installs it.
 */
package com.elrivan.bcr.generalclasses;

import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

/**
 * A RestTemplate whose connect and read timeouts are the given milliseconds.
 */
public class MyRestTemplate extends RestTemplate {

	public MyRestTemplate(int timeout) {
		SimpleClientHttpRequestFactory factory = new SimpleClientHttpRequestFactory();
		// With HttpURLConnection, 0 means no timeout at all.
		factory.setConnectTimeout(timeout);
		factory.setReadTimeout(timeout);
		// Replaces the template's default request factory, so every request made through it uses
		// these timeouts.
		setRequestFactory(factory);
	}
}
