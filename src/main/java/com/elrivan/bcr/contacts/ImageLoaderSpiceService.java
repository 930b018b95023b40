/*
 * Fetches a Bitmap with a GET on the URL passed in, and any network or conversion error propagates
 * to RoboSpice.
 */
package com.elrivan.bcr.contacts;

import android.graphics.Bitmap;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

public class ImageLoaderSpiceService extends SpringAndroidSpiceRequest<Bitmap> {

	private String imageURL;
	
	public ImageLoaderSpiceService(String url) {
		super(Bitmap.class);
		imageURL = url;
	}

	@Override
	public Bitmap loadDataFromNetwork() throws Exception {
		Bitmap result = getRestTemplate().getForObject(imageURL, Bitmap.class);
		return result;
	}

}
