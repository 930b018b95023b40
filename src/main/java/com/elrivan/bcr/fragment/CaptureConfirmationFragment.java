package com.elrivan.bcr.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.elrivan.bcr.Constants;
import com.elrivan.bcr.MyApplication;
import com.elrivan.bcr.R;
import com.elrivan.bcr.generalclasses.DataHolder;
import com.elrivan.bcr.interfaces.FragmentChangeListener;
import com.elrivan.bcr.login.BaseFragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Level;

/**
 * Shows the just-captured card after rotating and cropping it into a JPEG file. Retake returns to
 * the previous fragment; Use moves on to TopicsFragment.
 */
public class CaptureConfirmationFragment extends BaseFragment {

	private ImageView image;
	private Button use, retake;
	
	
	private String precedding="";
	private volatile boolean click=false;
	
	private int currentOperation;
	/** The screen, read on the UI thread before the image is processed off it. */
	private Display screen;
	
	@Override
	public String getPreceddingFragmentTag() {
		return precedding;
	}

	@Override
	public String getTagString() {
		return "CaptureConfirmationFragment";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The operation code defaults to 2 when the argument is absent. It is passed on unchanged
		// to TopicsFragment.
		currentOperation=getArguments().getInt("operation",Constants.CARD_UPLOAD);
		// Bundle.getString returns null when "caller" is missing, which replaces the empty
		// default.
		precedding = getArguments().getString("caller");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.capture_confirmation_layout, container,
				false);
	
		retake = (Button) view.findViewById(R.id.confirmationPageRetakeButton);
		use = (Button) view.findViewById(R.id.confirmationPageUseButton);
		image = (ImageView) view.findViewById(R.id.captureConfirmationImage);
		return view;
	}
	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		use.setOnClickListener(this);
		retake.setOnClickListener(this);
		new imageResizer().execute();
	}
	
	@Override
	public boolean showTopBar() {
		return false;
	}

	@Override
	public boolean showCameraButton() {
		return false;

	}
	
	@Override
	public void onClick(View v) {
		// The flag is set before handling and cleared after it, so any onClick that arrives during
		// handling is ignored.
		if(!click)
		{
			click = true;
			switch (v.getId()) 
			{
			case R.id.confirmationPageRetakeButton:
				FragmentChangeListener fcl = (FragmentChangeListener) getActivity();
				fcl.showPreviousFragment();
				break;
				
			case R.id.confirmationPageUseButton:
				
				// Operation 2 clears the current saving contact before moving on.
				if (currentOperation==Constants.CARD_UPLOAD)
				{
					DataHolder.getInstance().setCurrentSavingContact(null);
				}
				
				BaseFragment fr = new TopicsFragment();
				Bundle b= new Bundle();
				b.putString("caller", precedding);
				b.putInt("operation", currentOperation);
				fr.setArguments(b);
				FragmentChangeListener fc = (FragmentChangeListener) getActivity();
				fc.replaceFragment(fr, fr.getTagString());
				break;
	
			default:
				break;
			}
			click = false;
		}
	}

	/**
	 * Waits for the camera data, writes the cropped image to a file, then either shows it or falls
	 * back to the home screen.
	 */
	private class imageResizer extends AsyncTask<Void, Void, Void>{
		@Override
		public void onPreExecute() {
			((FragmentChangeListener)getActivity()).showProgress();
			screen = getActivity().getWindowManager().getDefaultDisplay();
		}
		@Override
		protected Void doInBackground(Void... p) {
			// Polls until the camera has delivered the captured image data
			while(DataHolder.getInstance().getImageData()==null)
			{
				try {
					MyApplication.logger.log(Level.INFO,"Waiting Yet");
					// Polls every 200 ms with no timeout. An interrupt is only reported and
					// logged, and the loop keeps waiting.
					Thread.sleep(200);

				} catch (InterruptedException e) {
					BugSenseHandler.sendException(e);
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw);
					e.printStackTrace(pw);
					MyApplication.logger.log(Level.SEVERE,"********************************");
					MyApplication.logger.log(Level.SEVERE,sw.toString());
				}
			}
			// This runs on the background thread, so ImageResize reads the display that onPreExecute
			// took, not getActivity(), which is null once the screen is left.
			ImageResize(DataHolder.getInstance().getImageData());
			
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			// Nothing to show once the screen has been left; the image is saved all the same.
			if(!isAdded())
			{
				return;
			}
			((FragmentChangeListener)getActivity()).stopProgress();
			// An empty path is the failure signal that ImageResize's catch blocks set. This check
			// requires getImagePath to be non-null.
			if(DataHolder.getInstance().getImagePath().length()==0)
			{
				Toast.makeText(getActivity(), "Unable to save image. please check your phone's memory status.", Toast.LENGTH_LONG).show();
				
				BaseFragment f = new HomeScreenFragment();
				((FragmentChangeListener)getActivity()).replaceFragment(f, f.getTagString());
			}
			else
			{
				// Decodes the saved, cropped file, because ImageResize has already cleared the raw
				// data.
				Bitmap myBitmap = BitmapFactory.decodeFile(DataHolder.getInstance().getImagePath());
				image.setImageBitmap(myBitmap);
			}
		}
	}

	/**
	 * Decodes the data, rotates it 90 degrees clockwise, center-crops it to the screen size, keeps
	 * the middle third and writes a JPEG. On a file or I/O error the path becomes "" and the data
	 * is cleared.
	 */
	public void ImageResize(byte[] imageData)
	{
		// Each step's bitmap is held strongly until the next step has made its own.
		Bitmap bitmap=BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
		
		// The millisecond timestamp gives each capture its own file. If the folder is missing,
		// FileOutputStream throws FileNotFoundException and the path becomes "".
		File file =  new File(Environment.getExternalStorageDirectory().toString() + "/SimpleCamera", "ic_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream outstream = new FileOutputStream(file);
			
			bitmap=rotateImage(bitmap, 90.0f); 
			
			Point size = getDisplaySize(screen);
			int width = size.x;
			int height = size.y;
			
			bitmap=scaleCenterCrop(bitmap,height, width);
			int xx = bitmap.getWidth();
			int yy = bitmap.getHeight();

			// Keep the middle third of the image
			yy=yy/3;
			// Integer division drops the remainder. A 1080x1920 bitmap gives yy = 640, so the crop
			// keeps rows 640 to 1279 at full width.
			int x= 0, y= yy, w= xx, h= yy;
			
			bitmap = Bitmap.createBitmap(bitmap, x, y, w, h);
			
			
			// JPEG quality is 40 out of 100.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 40, outstream);
			bitmap = null;
			String path = file.getAbsolutePath();
			DataHolder.getInstance().setImagePath(path);
			// Clearing the data means a later wait loop blocks until a new capture arrives.
			DataHolder.getInstance().setImageData(null);
			if(outstream!=null)
			{
				outstream.flush();
				outstream.close();
			}
		} catch (FileNotFoundException e) {
			BugSenseHandler.sendException(e);
			DataHolder.getInstance().setImagePath("");
			DataHolder.getInstance().setImageData(null);
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			MyApplication.logger.log(Level.SEVERE,"********************************");
			MyApplication.logger.log(Level.SEVERE,sw.toString());
		} catch (IOException e) {
			BugSenseHandler.sendException(e);
			DataHolder.getInstance().setImagePath("");
			DataHolder.getInstance().setImageData(null);
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			MyApplication.logger.log(Level.SEVERE,"********************************");
			MyApplication.logger.log(Level.SEVERE,sw.toString());
		}
	}
	
	/**
	 * A 90-degree turn swaps the dimensions, so 1600x1200 becomes 1200x1600. Filtering smooths the
	 * resampled pixels.
	 */
	public static Bitmap rotateImage(Bitmap src, float degree) 
	{
	    // create new matrix object
	    Matrix matrix = new Matrix();
	    // setup rotation degree
	    matrix.postRotate(degree);
	    // return new bitmap rotated using matrix
	    return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
	}	
		
	/**
	 * Scales by the larger ratio so the source covers the whole target, then trims the overflow
	 * equally from both sides. For a 1200x1600 source and a 1080x1920 target the scales are 0.9
	 * and 1.2. Using 1.2 gives 1440x1920 with left = -180, so 180 px are cut from each side.
	 */
	public Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) 
	{
		
		int sourceWidth = source.getWidth();
	    int sourceHeight = source.getHeight();
	
	    // Compute the scaling factors to fit the new height and width, respectively.
	    // To cover the final image, the final scaling will be the bigger 
	    // of these two.
	    float xScale = (float) newWidth / sourceWidth;
	    float yScale = (float) newHeight / sourceHeight;
	    float scale = Math.max(xScale, yScale);
	
	    // Now get the size of the source bitmap when scaled
	    float scaledWidth = scale * sourceWidth;
	    float scaledHeight = scale * sourceHeight;
	
	    // Let's find out the upper left coordinates if the scaled bitmap
	    // should be centered in the new size give by the parameters
	    float left = (newWidth - scaledWidth) / 2;
	    float top = (newHeight - scaledHeight) / 2;
	
	    // The target rectangle for the new, scaled version of the source bitmap will now
	    // be
	    RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);
	
	    // Finally, we create a new bitmap of the specified size and draw our new,
	    // scaled bitmap onto it.
	    Bitmap  dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig());
	    Canvas canvas = new Canvas(dest);
	    canvas.drawBitmap(source, null, targetRect, null);
	
	    return dest;
	}
	
	@SuppressWarnings("deprecation")
	private static Point getDisplaySize(final Display display) 
	{
	    final Point point = new Point();
	    // Display.getSize exists only from API 13. Older versions use the deprecated getWidth and
	    // getHeight.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) 
	    {
	        display.getSize(point);
	    } else 
	    {
	        point.x = display.getWidth();
	        point.y = display.getHeight();
	    }
	    return point;
	}
}
