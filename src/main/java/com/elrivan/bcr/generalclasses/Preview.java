/*
 * Surface view that shows the live camera preview and takes a JPEG. CameraFragment calls onResume
 * and onPause to open and release the camera, while the surface callbacks track whether there is a
 * surface to draw on. Whichever of the two arrives second starts the preview. takePicture hands
 * the bytes to jpegCallback, which stores them in DataHolder and asks CameraFragment to open the
 * confirmation page. Every failure path clears CameraFragment's picture-taking flag so clicks work
 * again.
 */
package com.elrivan.bcr.generalclasses;

import android.content.Context;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bugsense.trace.BugSenseHandler;
import com.elrivan.bcr.MyApplication;
import com.elrivan.bcr.fragment.CameraFragment;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Level;

/**
 * Camera preview that CameraFragment adds to its layout. onResume opens the camera and onPause
 * releases it; the preview runs while the surface exists. A picture's JPEG bytes go to DataHolder,
 * then the confirmation page opens.
 */
@SuppressWarnings("deprecation")
public class Preview extends SurfaceView implements SurfaceHolder.Callback {

	private final CameraFragment cameraFragment;
	private Camera camera;
	/**
	 * 0 selects the first camera unless a saved id replaces it.
	 */
	private int cameraId = 0;
	/**
	 * Lets onResume start the preview only when the surface already exists; otherwise
	 * surfaceCreated starts it.
	 */
	private boolean hasSurface = false;

	/**
	 * A "cameraId" saved by CameraFragment.onSaveInstanceState selects the camera again.
	 */
	public Preview(Context context, CameraFragment cameraFragment, Bundle savedInstanceState) {
		super(context);
		this.cameraFragment = cameraFragment;
		if (savedInstanceState != null) {
			cameraId = savedInstanceState.getInt("cameraId", 0);
		}
		getHolder().addCallback(this);
		// Push buffers are required for camera preview on older Android versions.
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	public int getCameraId() {
		return cameraId;
	}

	public void onResume() {
		openCamera();
		if (hasSurface) {
			startPreview();
		}
		// The preview runs again, so a new picture may be taken: after a capture CameraFragment
		// blocks clicks until this point.
		cameraFragment.setPicTaking(false);
	}

	public void onPause() {
		// Releasing here frees the camera while the page is hidden, and onResume opens it again.
		releaseCamera();
	}

	/**
	 * Without an open camera nothing is taken and clicks are allowed again.
	 */
	public void takePicture() {
		if (camera == null) {
			MyApplication.logger.log(Level.INFO, "Preview: no camera open, no picture taken");
			cameraFragment.setPicTaking(false);
			return;
		}
		try {
			// The camera answers asynchronously through jpegCallback, and it throws
			// RuntimeException if, for example, no preview is running.
			camera.takePicture(null, null, jpegCallback);
		} catch (RuntimeException e) {
			BugSenseHandler.sendException(e);
			logException(e);
			cameraFragment.setPicTaking(false);
		}
	}

	private final Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera c) {
			// CaptureConfirmationFragment waits for these bytes, so they are stored before the
			// page opens.
			if (data == null) {
				MyApplication.logger.log(Level.INFO, "Preview: the camera gave no picture data");
				// The preview stops after a capture, so it is restarted here to allow another try.
				startPreview();
				cameraFragment.setPicTaking(false);
				return;
			}
			MyApplication.logger.log(Level.INFO, "Preview: picture taken, " + data.length + " bytes");
			DataHolder.getInstance().setImageData(data);
			cameraFragment.launchConfirmationPage();
		}
	};

	private void openCamera() {
		// Calling onResume twice does not open the camera a second time.
		if (camera != null) {
			return;
		}
		try {
			// Camera.open throws RuntimeException when the camera is in use or missing. camera
			// then stays null, startPreview does nothing and takePicture returns at once.
			camera = Camera.open(cameraId);
			// HomeScreen is held in portrait, and the camera's sensor is landscape.
			camera.setDisplayOrientation(90);
		} catch (RuntimeException e) {
			camera = null;
			BugSenseHandler.sendException(e);
			logException(e);
		}
	}

	private void startPreview() {
		if (camera == null) {
			return;
		}
		try {
			// The display must be set before startPreview, or the frames have nowhere to go.
			camera.setPreviewDisplay(getHolder());
			camera.startPreview();
		} catch (IOException e) {
			BugSenseHandler.sendException(e);
			logException(e);
		} catch (RuntimeException e) {
			BugSenseHandler.sendException(e);
			logException(e);
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			// The preview stops before release, and the null lets openCamera open it again later.
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The camera stays open; only the preview stops, since its surface is gone, and the next
		// surfaceCreated or onResume starts it again.
		hasSurface = false;
		if (camera != null) {
			camera.stopPreview();
		}
	}

	private void logException(Exception e) {
		// Writes the full stack trace to a string so it can be logged as one SEVERE entry under a
		// separator line.
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		MyApplication.logger.log(Level.SEVERE, "********************************");
		MyApplication.logger.log(Level.SEVERE, sw.toString());
	}
}
