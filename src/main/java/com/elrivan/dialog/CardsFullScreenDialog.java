/*
 * Shows one image in a black full-screen dialog. onCreate makes a single ImageView the whole
 * content and turns a local path into a file URI. It then hands that URI to the shared ImageLoader
 * with memory and disk caching and a fallback drawable on failure. Any tap on the view calls
 * onClick, which dismisses the dialog.
 */
package com.elrivan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.elrivan.bcr.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * A pending card's image full screen. The path is an http URL or a local file path; a tap closes
 * the dialog.
 */
public class CardsFullScreenDialog extends Dialog implements View.OnClickListener {

	private final String imagePath;

	public CardsFullScreenDialog(Context context, String imagePath) {
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		this.imagePath = imagePath;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView imageView = new ImageView(getContext());
		imageView.setBackgroundColor(Color.BLACK);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setOnClickListener(this);
		setContentView(imageView);

		// Local paths become file URIs, as in PendingCardsListAdapter.
		String uri = imagePath;
		// A null path is passed on unchanged. Any path not starting with "http" (so "https" is
		// kept too) is URI-decoded first, so a stored path such as "a%20b.jpg" opens the file "a
		// b.jpg".
		if (uri != null && !uri.startsWith("http")) {
			uri = Uri.fromFile(new File(Uri.decode(uri))).toString();
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true)
				.showImageOnFail(R.drawable.default_card_image).build();
		ImageLoader.getInstance().displayImage(uri, imageView, options);
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
