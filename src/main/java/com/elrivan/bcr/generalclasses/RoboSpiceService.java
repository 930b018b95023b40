/*
 * Spice service whose RestTemplate adds a String converter to the list the Jackson base service
 * builds.
 */
package com.elrivan.bcr.generalclasses;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * The spice service every SpiceManager of the app binds to: its RestTemplate converts JSON with
 * Jackson and writes plain strings (the login body is a String sent as application/plain).
 */
public class RoboSpiceService extends JacksonSpringAndroidSpiceService {

	@Override
	public RestTemplate createRestTemplate() {
		RestTemplate restTemplate = super.createRestTemplate();
		// Added at the end of the list. RestTemplate tries its converters in order, and a String
		// body sent as application/plain reaches this one when no earlier converter takes that
		// type.
		restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
		return restTemplate;
	}
}
