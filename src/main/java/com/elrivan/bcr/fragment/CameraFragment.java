/*
 * Hosts the camera preview used to photograph a card and sends the result on to a confirmation
 * screen. onViewCreated builds a Preview tied to this fragment and adds it to the surface layout.
 * onResume and onPause forward to that Preview, so it must exist before the fragment resumes.
 * Clicks on the capture button, the cancel button or the root view all go through onClick, where
 * takingPic blocks repeat taps. The operation code read in onCreate, which is CARD_UPLOAD when
 * absent, is forwarded to CaptureConfirmationFragment by launchConfirmationPage.
 */
package com.elrivan.bcr.fragment;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.elrivan.bcr.Constants;
import com.elrivan.bcr.R;
import com.elrivan.bcr.generalclasses.Preview;
import com.elrivan.bcr.interfaces.FragmentChangeListener;
import com.elrivan.bcr.login.BaseFragment;

import java.io.File;

public class CameraFragment extends BaseFragment
{	
	/**
	 * Built once, when the class is loaded, from the external storage root.
	 */
	private static final String EXTERNAL_STORAGE_DIR = Environment.getExternalStorageDirectory().toString() + "/SimpleCamera";
    private Preview preview = null;
	private String precedding = "";
	/**
	 * Set on the first handled click to block further clicks. Only cancel, a tap elsewhere on
	 * the screen, onCreate or setPicTaking(false) clear it; a capture leaves it set.
	 */
	private boolean takingPic = false;
	private int currentOperation;
	private ImageButton mButtonCapture, mButtonCancel;
	 
	
	@Override
	public String getTagString()
	{
		return "CameraFragment";
	}

	public void setPicTaking(boolean value)
	{
		takingPic = value;
	}
	
	/**
	 * Passes currentOperation on unchanged. For example, a CARD_RESUBMIT from the bad image screen
	 * reaches the confirmation screen as CARD_RESUBMIT.
	 */
	public void launchConfirmationPage()
	{
		BaseFragment fr = new CaptureConfirmationFragment();
		Bundle b = new Bundle();
		b.putString("caller", getTagString());
		b.putInt("operation", currentOperation);
		fr.setArguments(b);
		FragmentChangeListener fc = (FragmentChangeListener) getActivity();
		fc.replaceFragment(fr, fr.getTagString());
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		precedding = getArguments().getString("caller");
		currentOperation = getArguments().getInt("operation", Constants.CARD_UPLOAD);
		takingPic = false;
	}
	
	@Override
	public void onClick(View v) 
	{
		if(!takingPic)
		{
			takingPic = true;
			switch(v.getId())
			{
				case R.id.button_capture:
				{
					preview.takePicture();
					break;
				}
			
				case R.id.button_capture_cancel:
				{
					FragmentChangeListener fc = (FragmentChangeListener) getActivity();
					fc.showPreviousFragment();
					takingPic = false;
					break;
				}

				// A tap on the root view lands here and releases the lock that was just taken.
				default:
					takingPic = false;
			}
		}
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
         View ParentView = inflater.inflate(R.layout.camera_layout, container, false);
         
         mButtonCapture = (ImageButton) ParentView.findViewById(R.id.button_capture);
         mButtonCancel = (ImageButton) ParentView.findViewById(R.id.button_capture_cancel);
         
         return ParentView;
    }
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		preview.onResume();
	}
	
	@Override
	public void onSaveInstanceState(Bundle state) 
	{
		super.onSaveInstanceState(state);
		
		// preview is null until onViewCreated runs. The saved camera id comes back in the bundle
		// given to onViewCreated, which hands that bundle to the Preview constructor.
		if (preview != null)
		{
			int cameraId = preview.getCameraId();
			state.putInt("cameraId", cameraId);
		}
	}
	
	public Preview getPreview() 
	{
		return preview;
	}
	
	@Override
	public void onPause()
	{
		super.onPause();

		preview.onPause();
	}
		
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		
		preview = new Preview(getActivity(), this, savedInstanceState);
		
		((LinearLayout) view.findViewById(R.id.surface_camera)).addView(preview);
        view.setOnClickListener(this);                            
        mButtonCapture.setOnClickListener(this);
        mButtonCancel.setOnClickListener(this);



            WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            
            Point size = new Point();

            // Display.getSize needs API 13; older versions fall back to getWidth and getHeight.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) 
            {
                  display.getSize(size);
            }
            else
            {
                  size.set(display.getWidth(), display.getHeight());
            }
            
            File storagePath = new File(EXTERNAL_STORAGE_DIR);
            // Creates the directory and any missing parents, and does nothing if it already
            // exists.
            storagePath.mkdirs();
    }

	@Override
	public String getPreceddingFragmentTag()
	{
		return precedding;
	}
	
	@Override
	public boolean showTopBar() {
		return false;
	}

	@Override
	public boolean showCameraButton() {
		return false;
	}
}
