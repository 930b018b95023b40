/*
 * Drives a barcode scan screen. onCreate configures the BarcodeScanner library and the camera, and
 * the camera opens from onResume or surfaceCreated once a preview surface exists. handleDecode
 * takes the decoded bytes, builds a contact by splitting the text on the selected event's
 * delimiter, stores it in DataHolder and swaps in TopicsFragment. The hasSurface flag and the
 * handler field are shared state: the camera opens only with a surface, and onPause drops the
 * handler so initCamera makes a new one.
 */
package com.lormebex.cameraDemo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.elrivan.bcr.Constants;
import com.elrivan.bcr.MyApplication;
import com.elrivan.bcr.R;
import com.elrivan.bcr.contacts.Field;
import com.elrivan.bcr.contacts.SaveContactObject;
import com.elrivan.bcr.events.BarCodeField;
import com.elrivan.bcr.events.Event;
import com.elrivan.bcr.fragment.TopicsFragment;
import com.elrivan.bcr.generalclasses.DataHolder;
import com.elrivan.bcr.interfaces.FragmentChangeListener;
import com.elrivan.bcr.login.BaseFragment;
import com.lormebex.BarcodeScanner;
import com.lormebex.camera.CameraManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.regex.Pattern;

/**
 * Fragment that opens the camera preview, scans barcodes and turns the
 * scanned text into a contact before moving on to the topics screen.
 */
public class ActivityCapture extends BaseFragment implements
		SurfaceHolder.Callback {

	public static String lastStringResult;

	public static final boolean PDF_OPTIMIZED = false;
	public static final Rect RECT_LANDSCAPE_1D = new Rect(0, 20, 100, 60);
	public static final Rect RECT_LANDSCAPE_2D = new Rect(20, 5, 60, 90);
	public static final Rect RECT_PORTRAIT_1D = new Rect(20, 0, 60, 100);
	public static final Rect RECT_PORTRAIT_2D = new Rect(20, 5, 60, 90);
	/**
	 * Only the two RECT_FULL rects are passed to the scanner in onCreate; RECT_FULL_1D spans 0 to
	 * 100 on both axes, while RECT_FULL_2D is the same box as the other 2D rects.
	 */
	public static final Rect RECT_FULL_1D = new Rect(0, 0, 100, 100);
	public static final Rect RECT_FULL_2D = new Rect(20, 5, 60, 90);
	
	/**
	 * Operation code from the arguments; NRF and NRF_RESUBMIT change how scanned text becomes a
	 * contact, and it is passed on to TopicsFragment.
	 */
	private int currentOperation;
	/**
	 * True between surfaceCreated and surfaceDestroyed; it decides in onResume whether the camera
	 * opens now or waits for the callback.
	 */
	private boolean hasSurface;
	private InactivityTimer inactivityTimer;

	private ActivityCaptureHandler handler;

	private View parentView;
	
	public Handler getHandler() {
		return handler;
	}

	/**
	 * Tag of the fragment that opened this one, read from the caller argument and returned by
	 * getPreceddingFragmentTag.
	 */
	private String precedding = "";

	@Override
	public void onCreate(Bundle icicle) {
		super.onActivityCreated(icicle);
		
		// Without an operation argument this defaults to MANUAL_SAVE_BARCODE; getArguments must be
		// non-null or this throws.
		currentOperation = getArguments().getInt("operation", Constants.MANUAL_SAVE_BARCODE);
		precedding = getArguments().getString("caller");

		// Each call registers a username and key, mostly from string resources, against one flag
		// value; the flags are the single bits 1 through 1024.
		BarcodeScanner.MWBregisterCode(256,
				getResources().getString(R.string.CODE25_Username),
				getResources().getString(R.string.CODE25_Key));
		BarcodeScanner.MWBregisterCode(8,
				getResources().getString(R.string.CODE39_Username),
				getResources().getString(R.string.CODE39_Key));
		BarcodeScanner.MWBregisterCode(512,
				getResources().getString(R.string.CODE93_Username),
				getResources().getString(R.string.CODE93_Key));
		BarcodeScanner.MWBregisterCode(32,
				getResources().getString(R.string.CODE128_Username),
				getResources().getString(R.string.CODE128_Key));
		BarcodeScanner.MWBregisterCode(128,
				"username", "key");
		BarcodeScanner.MWBregisterCode(2,
				getResources().getString(R.string.DATA_MATRIX_Username),
				getResources().getString(R.string.DATA_MATRIX_Key));
		BarcodeScanner.MWBregisterCode(16,
				getResources().getString(R.string.EANUPC_Username),
				getResources().getString(R.string.EANUPC_Key));
		BarcodeScanner.MWBregisterCode(64,
				getResources().getString(R.string.PDF417_Username),
				getResources().getString(R.string.PDF417_Key));
		BarcodeScanner.MWBregisterCode(1,
				getResources().getString(R.string.QR_Username),
				getResources().getString(R.string.QR_Key));
		BarcodeScanner.MWBregisterCode(4,
				"username", "key");
		BarcodeScanner.MWBregisterCode(1024,
				getResources().getString(R.string.CODABAR_Username),
				getResources().getString(R.string.CODABAR_Key));

		BarcodeScanner.MWBsetDirection(3);
		// 2047 has each of the eleven bits 1 through 1024 set, the same values registered above.
		BarcodeScanner.MWBsetActiveCodes(2047);

		// Flags 128, 2 and 1 get RECT_FULL_2D; every other flag gets RECT_FULL_1D.
		BarcodeScanner.MWBsetScanningRect(256,
				RECT_FULL_1D);
		BarcodeScanner.MWBsetScanningRect(8,
				RECT_FULL_1D);
		BarcodeScanner.MWBsetScanningRect(512,
				RECT_FULL_1D);
		BarcodeScanner.MWBsetScanningRect(32,
				RECT_FULL_1D);
		BarcodeScanner.MWBsetScanningRect(128,
				RECT_FULL_2D);
		BarcodeScanner.MWBsetScanningRect(2,
				RECT_FULL_2D);
		BarcodeScanner.MWBsetScanningRect(16,
				RECT_FULL_1D);
		BarcodeScanner.MWBsetScanningRect(64,
				RECT_FULL_1D);
		BarcodeScanner.MWBsetScanningRect(1,
				RECT_FULL_2D);
		BarcodeScanner.MWBsetScanningRect(4,
				RECT_FULL_1D);
		BarcodeScanner.MWBsetScanningRect(1024,
				RECT_FULL_1D);

		BarcodeScanner.MWBsetLevel(3);

		CameraManager.init(getActivity().getApplication());

		this.handler = null;
		this.hasSurface = false;
		inactivityTimer = new InactivityTimer(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.capture, container, false);

		// Repeats the setup from onCreate, so a recreated view starts with no handler and no
		// surface until surfaceCreated fires.
		CameraManager.init(getActivity().getApplication());
		this.handler = null;
		this.hasSurface = false;
		inactivityTimer = new InactivityTimer(getActivity());
		return parentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		SurfaceView surfaceView = (SurfaceView) parentView
				.findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// If the surface survived, the camera opens at once; otherwise surfaceCreated opens it
		// once the callback is registered.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			// Push buffers is the surface type a camera preview needs on older Android versions;
			// later versions ignore this call.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The handler is stopped and dropped before the driver closes, so the next initCamera
		// builds a new one.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard keeps a repeated callback from opening the camera twice.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so the next onResume waits for surfaceCreated instead of opening the camera on a
		// destroyed surface.
		hasSurface = false;

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	public void handleDecode(byte[] rawResult) {

		inactivityTimer.onActivity();

		String ResultAsString = "";
		try {
			ResultAsString = new String(rawResult, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Fall back to treating each byte as a single character
			for (int i = 0; i < rawResult.length; i++) {
				ResultAsString += (char) rawResult[i];
      		}
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
		    MyApplication.logger.log(Level.SEVERE, "********************************");
		    MyApplication.logger.log(Level.SEVERE, sw.toString());
		    
		}
		// Only a default branch exists, so every barcode type takes the same path to the topics
		// screen.
		switch (BarcodeScanner.MWBgetLastType()) {
		default:
			showTopicsFragment(ResultAsString);
			
			break;
		}

		
	}

	private SaveContactObject createContactFromInput(String inputString)
	{
	    MyApplication.logger.log(Level.INFO, "Scanned String" + inputString );
	    
	    SaveContactObject contact;
	    
	    // For NRF operations the raw text is kept in DataHolder and an empty contact is returned,
	    // with no delimiter split or field mapping.
	    if (currentOperation == Constants.NRF || currentOperation == Constants.NRF_RESUBMIT)
	    {
	    	DataHolder.getInstance().setScannedString(inputString);
	    	
	    	contact = new SaveContactObject();
	    	
	    	return contact;
	    }	   
	    
		// Other operations need a selected event in DataHolder; its delimiter and barcode field
		// list drive the split.
		Event event = DataHolder.getInstance().getSelectedEvent();

	    MyApplication.logger.log(Level.INFO, "ActivityCapture" + inputString );
	    MyApplication.logger.log(Level.INFO, "ActivityDelimiter-" + event.getBarCodeDelimiter() + "-");

	    String tempScanned = inputString;
	    // A trailing delimiter would otherwise drop the last, empty value on split
	    if (tempScanned.endsWith(event.getBarCodeDelimiter()))
	    {
	    	// Example with delimiter |: A|B| becomes A|B| |, which splits into A, B and a space,
	    	// three values instead of the two a plain split would give.
	    	tempScanned = tempScanned + " " + event.getBarCodeDelimiter();
	    }
	    
	    String[] values;
	    
	   
        // A delimiter starting with a backslash is used as a regular expression as written; any
        // other delimiter is quoted so characters such as | or . match literally.
        if (event.getBarCodeDelimiter().startsWith("\\"))
        {
        	values = tempScanned.split(event.getBarCodeDelimiter());
        }
        else
        {
        	values = tempScanned.split(Pattern.quote(event.getBarCodeDelimiter()));
        }

    
        // The two counts are joined with no separator, so 3 fields and 12 values log as 312.
        MyApplication.logger.log(Level.INFO, "" + event.getBarCodeFields().size() + values.length);
        // The field count must equal the value count; otherwise the scan is treated as
        // unrecognized.
        if (event.getBarCodeFields().size() != values.length)
        {
        	contact = new SaveContactObject();
        	
        	// Id -1 and null fields mark the unmatched scan, and the whole scanned text is kept as
        	// the source system id.
        	contact.setId(-1);
        	contact.setAppContactId(-1);
        	contact.setEventId(event.getId());
        	contact.setFields(null);
        	contact.setBadgeScanned(true);
        	contact.setBusinessCardReceived(false);
        	contact.setSourceSystemId(inputString);
        	
        	Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.unrecognizedBarCodeError), Toast.LENGTH_LONG).show();
        	return contact;
        }
        
        contact = new SaveContactObject();
        
    	contact.setId(0);
    	contact.setAppContactId(-1);
    	contact.setEventId(event.getId());
        List<Field> fields = new ArrayList<Field>();
        
        for(int i = 0; i < event.getBarCodeFields().size(); i++)
        {
        	BarCodeField code = event.getBarCodeFields().get(i);
        	
        	String type = code.getValue();
        	
    	    MyApplication.logger.log(Level.INFO, "Type: " + type);
        	
        	// Pairs by position: barcode field i's value names the field type and values[i] is its
        	// text, so types First and Last with A|B give First=A and Last=B.
        	fields.add(new Field(type, values[i]));
        }
        
    	contact.setFields(fields);
    	contact.setBadgeScanned(true);
    	contact.setBusinessCardReceived(false);
        
    	return contact;
	}
	
	private void showTopicsFragment(String scannedString)
	{	
		// The contact is stored in DataHolder before the fragment is replaced, so it is in place
		// when the next screen starts.
		DataHolder.getInstance().setCurrentSavingContact(createContactFromInput(scannedString));
		
		BaseFragment fr = new TopicsFragment();
		
		Bundle args = new Bundle();
		// The same operation and caller keys this fragment reads in onCreate are passed on, with
		// this fragment's tag as the caller.
		args.putInt("operation", currentOperation);
		args.putString("caller", getTagString());
		
		fr.setArguments(args);
		
		FragmentChangeListener fc = (FragmentChangeListener) getActivity();
		fc.replaceFragment(fr, fr.getTagString());
	}
	
	private void initCamera(SurfaceHolder surfaceHolder) {
		// On an IOException or RuntimeException the error is sent to BugSense, a dialog is shown,
		// the trace is logged, and the method returns without creating a handler.
		try {
			CameraManager.get().openDriver(surfaceHolder, true);
		} catch (IOException ioe) {
			BugSenseHandler.sendException(ioe);
			displayFrameworkBugMessageAndExit();
		    
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ioe.printStackTrace(pw);
		    MyApplication.logger.log(Level.SEVERE, "********************************");
		    MyApplication.logger.log(Level.SEVERE, sw.toString());
		    
			return;
		} catch (RuntimeException e) {
			BugSenseHandler.sendException(e);
			displayFrameworkBugMessageAndExit();
			
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
		    MyApplication.logger.log(Level.SEVERE, "********************************");
		    MyApplication.logger.log(Level.SEVERE, sw.toString());
			
			return;
		}
		if (handler == null) {
			handler = new ActivityCaptureHandler(this);
			
		}
	}

	private void displayFrameworkBugMessageAndExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage(getString(R.string.msg_camera_framework_bug));
		// Pressing OK asks the activity to show the previous fragment.
		builder.setPositiveButton(R.string.button_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((FragmentChangeListener) getActivity()).showPreviousFragment();
					}
				});
		builder.show();
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * The top bar and camera button are both hidden on this screen.
	 */
	@Override
	public boolean showTopBar() {
		return false;
	}

	@Override
	public boolean showCameraButton() {
		return false;
	}

	@Override
	public String getPreceddingFragmentTag() {
		return precedding;
	}

	@Override
	public String getTagString() {
		return "ActivityCapture";
	}
	
	
}
