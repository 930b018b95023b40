package com.elrivan.bcr.generalclasses;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

/**
 * The spice service every SpiceManager of the app binds to: its RestTemplate converts JSON with
 * Jackson, strings and forms.
 */
public class RoboSpiceService extends JacksonSpringAndroidSpiceService {
}
