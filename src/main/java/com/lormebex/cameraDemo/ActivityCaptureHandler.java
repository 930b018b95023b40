/*
 * Runs a barcode scanning loop across two threads. The constructor starts a decode HandlerThread
 * and the camera preview, then requests one preview frame, delivered to the decode thread's
 * handler under DECODE. decode gives the frame to BarcodeScanner and posts DECODE_SUCCEEDED or
 * DECODE_FAILED back to this handler on the main thread. A failure requests the next frame; a
 * success ends the loop. The running flag gates every reply, so late replies after a success or
 * after quitSynchronously do nothing.
 */
package com.lormebex.cameraDemo;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.elrivan.bcr.MyApplication;
import com.lormebex.BarcodeScanner;
import com.lormebex.camera.CameraManager;

import java.util.logging.Level;

/**
 * The scanner's frame loop for ActivityCapture, created once the camera driver is open. It starts
 * the preview and asks CameraManager for one frame at a time; a decode thread gives each frame to
 * BarcodeScanner. A result goes to ActivityCapture.handleDecode, otherwise the next frame is
 * requested.
 */
public final class ActivityCaptureHandler extends Handler {

	private static final int DECODE = 1;
	private static final int DECODE_SUCCEEDED = 2;
	private static final int DECODE_FAILED = 3;

	private final ActivityCapture activity;
	private final HandlerThread decodeThread;
	private final Handler decodeHandler;
	/**
	 * Read and written on the main thread only.
	 */
	private boolean running;

	public ActivityCaptureHandler(ActivityCapture activity) {
		this.activity = activity;
		decodeThread = new HandlerThread("BarcodeDecode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message message) {
				// The frame bytes come in obj, its width in arg1 and its height in arg2; any other
				// message on the decode thread is ignored.
				if (message.what == DECODE) {
					decode((byte[]) message.obj, message.arg1, message.arg2);
				}
			}
		};
		running = true;
		CameraManager.get().startPreview();
		requestFrame();
	}

	/**
	 * Runs on the decode thread and reports back to this handler on the main thread.
	 */
	private void decode(byte[] frame, int width, int height) {
		byte[] result = null;
		// A null frame is treated as a failed decode, so the loop asks for another frame instead
		// of stopping.
		if (frame != null) {
			result = BarcodeScanner.MWBscanGrayscaleImage(frame, width, height);
		}
		if (result != null) {
			obtainMessage(DECODE_SUCCEEDED, result).sendToTarget();
		} else {
			obtainMessage(DECODE_FAILED).sendToTarget();
		}
	}

	@Override
	public void handleMessage(Message message) {
		// running is set false before handleDecode and never set true again, so handleDecode runs
		// at most once for each handler.
		if (!running) {
			return;
		}
		switch (message.what) {
		case DECODE_SUCCEEDED:
			// One result per scan: ActivityCapture moves on to the topics screen.
			running = false;
			MyApplication.logger.log(Level.INFO, "ActivityCaptureHandler: code decoded");
			activity.handleDecode((byte[]) message.obj);
			break;
		case DECODE_FAILED:
			requestFrame();
			break;
		default:
			break;
		}
	}

	private void requestFrame() {
		CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
	}

	/**
	 * Stops the preview and the decode thread, waiting briefly for it, so ActivityCapture can
	 * close the driver next. Results still queued are dropped.
	 */
	public void quitSynchronously() {
		// Cleared first so that a DECODE_FAILED still being delivered cannot request a frame from
		// the preview that is being stopped.
		running = false;
		CameraManager.get().stopPreview();
		decodeThread.quit();
		try {
			// join waits at most 500 ms. A decode still running after that may post its reply
			// later, and the false running flag keeps that reply from acting.
			decodeThread.join(500);
		} catch (InterruptedException e) {
			MyApplication.logger.log(Level.INFO, "ActivityCaptureHandler: interrupted while the decode thread stopped");
		}
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
	}
}
