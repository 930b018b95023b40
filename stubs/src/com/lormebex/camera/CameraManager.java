package com.lormebex.camera;

import android.content.Context;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.elrivan.bcr.MyApplication;

import java.io.IOException;
import java.util.logging.Level;

/**
 * Stand-in for the barcode SDK's camera manager, which drives the device camera for the scanner.
 * There is no camera here: the driver opens on a preview surface and keeps its state, but no
 * preview frame ever arrives. Only the members the app calls.
 */
public final class CameraManager {

	private static CameraManager cameraManager;

	private boolean open = false;
	private boolean previewing = false;

	private CameraManager() {
	}

	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager();
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	public void openDriver(SurfaceHolder holder, boolean option) throws IOException {
		if (holder == null) {
			throw new IOException("No preview surface");
		}
		open = true;
		MyApplication.logger.log(Level.INFO, "CameraManager: driver open");
	}

	public void closeDriver() {
		stopPreview();
		open = false;
		MyApplication.logger.log(Level.INFO, "CameraManager: driver closed");
	}

	public void startPreview() {
		previewing = open;
	}

	public void stopPreview() {
		previewing = false;
	}

	/**
	 * A camera would send its next preview frame to the handler as message what, with the bytes
	 * as obj and the width and height as arg1 and arg2. There is no camera, so none is sent.
	 */
	public void requestPreviewFrame(Handler handler, int what) {
		MyApplication.logger.log(Level.INFO, "CameraManager: preview frame requested, previewing " + previewing);
	}
}
