/*
 * Shows the office on a Google map and, when the arguments ask for directions, also the device
 * location and a red driving route between the two. onCreate reads the getDirections flag.
 * onViewCreated takes the map from the fragment with id map, places the markers and camera, and in
 * directions mode starts the getDirections task, which reads the static myLocation and Office
 * points and draws the route. A map that cannot be rendered, or a route with no points, shows a
 * non-cancelable dialog whose Ok button returns to the previous fragment. onDestroyView removes
 * the inner map fragment.
 */
package com.elrivan.bcr.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bugsense.trace.BugSenseHandler;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.elrivan.bcr.MyApplication;
import com.elrivan.bcr.R;
import com.elrivan.bcr.generalclasses.GMapV2Direction;
import com.elrivan.bcr.generalclasses.GPSTracker;
import com.elrivan.bcr.interfaces.FragmentChangeListener;
import com.elrivan.bcr.login.BaseFragment;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.logging.Level;

import org.w3c.dom.Document;

/**
 * Class contains functionality for office location map view display fragment.
 * 
 *
 */
public class MapsFragment extends BaseFragment {

	/**
	 * Set in onViewCreated. The route task draws on it later, and that task is started only after
	 * the null check has passed.
	 */
	private GoogleMap map;
	
	private Marker myMarker;

	// Office location
	private static final LatLng Office = new LatLng(37.739806, -121.942765);

	/**
	 * Static, so every instance of this fragment shares it. It is written in onViewCreated before
	 * the route task starts, and read by that task on its worker thread.
	 */
	private static LatLng myLocation;

	/**
	 * Read from the getDirections argument in onCreate. False, which is also the default when the
	 * key is absent, shows only the office; true adds the user's location and a driving route.
	 */
	private boolean GET_DIRECTIONS = false;
	
	@Override
	public String getPreceddingFragmentTag() {
		return "ContactUsFragment";
	}

	@Override
	public String getTagString() {
		return "maps";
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
	public void onCreate(Bundle savedInstanceState) {
		// Keeps this instance across configuration changes, so fields such as GET_DIRECTIONS
		// survive without onCreate running again for it.
		setRetainInstance(true);
		super.onCreate(savedInstanceState);
		// getArguments() must be non-null, so the fragment has to be created with an arguments
		// Bundle.
		GET_DIRECTIONS = getArguments().getBoolean("getDirections", false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.maps, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		try{
			// The map sits in a SupportMapFragment found by id R.id.map through the activity's
			// fragment manager; getMap can return null when the map is not available.
			map = ((SupportMapFragment) getActivity().getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
			
			if(map == null){
				 showDirectionNotFoundError("Get Directions", "Sorry, map cannot be rendered at this time. Please try again later");
			}else{
				// create class object
				GPSTracker gps = new GPSTracker(getActivity());
				// check if GPS enabled; the office-only view needs no location
				if(!GET_DIRECTIONS || gps.canGetLocation()){

					// In office-only mode these readings are only logged and stored; nothing drawn
					// uses them.
					double latitude = gps.getLatitude();
					double longitude = gps.getLongitude();
					MyApplication.logger.log(Level.INFO, latitude + ":" + longitude);
					// GPS is released right after this single reading, so the route starts from
					// one fix and the location is not tracked.
					gps.stopUsingGPS();
					// A reading of 0.0 in either coordinate counts as no fix. For directions
					// nothing is drawn then, and no message is shown.
					if(!GET_DIRECTIONS || (latitude != 0.0 && longitude != 0.0)){
						myLocation = new LatLng(latitude, longitude);
						MyApplication.logger.log(Level.INFO, "Loc Get1");
						if(GET_DIRECTIONS){
							myMarker = map.addMarker(new MarkerOptions().position(myLocation)
									.title("You are here"));
							// The camera starts on the user at zoom 9, then animates to zoom 8
							// over 2000 ms.
							map.moveCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 9));
							map.animateCamera(CameraUpdateFactory.zoomTo(8), 2000, null);
							
							MyApplication.logger.log(Level.INFO, "Loc Get2");
							map.addMarker(new MarkerOptions().position(Office)
									.title("Sample Co Office")
										.snippet(getActivity().getResources().getString(R.string.contactUsText)));
							
							// Only the user's info window is opened, since a map shows one info
							// window at a time.
							myMarker.showInfoWindow();
							
							// The route is fetched off the UI thread; myLocation must already be
							// set here because doInBackground reads it.
							new getDirections().execute();
							
						}else{
							Marker location = map.addMarker(new MarkerOptions()
									.position(Office)
										.title("Sample Co Office")
											.snippet(getActivity().getResources().getString(R.string.contactUsText))
												.visible(true));
							
							// Office-only view: jumps to zoom 15 on the office, animates to zoom
							// 12 over 2000 ms, then opens the office info window.
							map.moveCamera(CameraUpdateFactory.newLatLngZoom(Office, 15));
							map.animateCamera(CameraUpdateFactory.zoomTo(12), 2000, null);
							location.showInfoWindow();
						}
					} 
				}else{
					// can't get location
					// GPS or Network is not enabled
					// Ask user to enable GPS/network in settings
					gps.showSettingsAlert();
				}	
			}
		}catch (Exception e) {
			 // Any exception while building the map shows the error dialog, whose Ok leaves this
			 // fragment; the full stack trace is then logged and reported to BugSense.
			 showDirectionNotFoundError("Get Directions", "Some unexpected error occured while rendering map. Please try again later.");
			 final Writer sw = new StringWriter();
			 final PrintWriter pw = new PrintWriter(sw);
			 e.printStackTrace(pw);
			 
			 MyApplication.logger.log(Level.SEVERE, "********************************");
			 MyApplication.logger.log(Level.SEVERE, sw.toString());
			 
			 BugSenseHandler.sendException(e);
		}
	}

	/**
	 * This method shows alert dialog including message, when directions not available to the user.
	 * @param title: Alert title
	 * @param msg: Message
	 */
	private void showDirectionNotFoundError(String title, String msg) {
		// The dialog cannot be cancelled, so Ok is the only way out; Ok dismisses it and goes back
		// to the previous fragment, so every error path ends by leaving the map.
		Dialog dialog = new AlertDialog.Builder(getActivity())
		.setTitle(title).setMessage(msg)
		.setNegativeButton("Ok", new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog, int which)
										{
											dialog.dismiss();
											finishFragment();
										}
									}).create();
		
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * This method finish the current fragment and show previously pushed fragments into stack.
	 */
	private void finishFragment() {
		// The hosting activity must implement FragmentChangeListener, or this cast throws
		// ClassCastException.
		FragmentChangeListener fragmentChangeListener = (FragmentChangeListener) getActivity();
		fragmentChangeListener.showPreviousFragment();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		try {
			// Removes the nested map fragment together with this view. commit can throw
			// IllegalStateException after the activity's state is saved, and that case is only
			// logged and reported.
			SupportMapFragment fragment = (SupportMapFragment) getActivity()
					.getSupportFragmentManager().findFragmentById(R.id.map);
			if (fragment != null) {
				getFragmentManager().beginTransaction().remove(fragment)
						.commit();
			}

		} catch (IllegalStateException e) {
			final Writer sw = new StringWriter();
			final PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			
			MyApplication.logger.log(Level.SEVERE, "********************************");
			MyApplication.logger.log(Level.SEVERE, sw.toString());
			
			BugSenseHandler.sendException(e);
		}
	}

	@Override
	public void onClick(View v) {
		
	}

	/**
	 * Asks GMapV2Direction for a driving route from myLocation to Office off the UI thread, then
	 * on the UI thread draws the result on map as a 5-pixel red polyline.
	 */
	private class getDirections extends AsyncTask<Void, Void, Document>{
		
		@Override
		protected Document doInBackground(Void... params) {
			GMapV2Direction md = new GMapV2Direction();
			// A null Document is treated as no route in onPostExecute.
			Document doc = md.getDocument(myLocation, Office, 
	                                           "driving");
			return doc;
			
		}
		@Override
		public void onPostExecute(Document doc){
			// Nothing to show once the map has been left.
			if(!isAdded()){
				return;
			}
			if(doc != null){
				MyApplication.logger.log(Level.INFO, "Doc Not Null");
				
				GMapV2Direction md = new GMapV2Direction();
				// The points are drawn in the order returned; a route with zero points gets the
				// same dialog as a null document.
				ArrayList<LatLng> directionPoint = md.getDirection(doc);
				PolylineOptions rectLine = new PolylineOptions().width(5f).color(Color.RED);
			
				if(directionPoint.size() == 0){
					showDirectionNotFoundError("Directions Not Available", "Sorry, we could not calculate driving directions from your location.");
				}else{
					for(int i = 0 ; i < directionPoint.size() ; i++){
						MyApplication.logger.log(Level.INFO, "Line:" + directionPoint.get(i).latitude+"=="+directionPoint.get(i).longitude);
						rectLine.add(directionPoint.get(i));
					}
					
					// All points go into one polyline, added in a single call.
					map.addPolyline(rectLine);	
				}
			}else{
				showDirectionNotFoundError("Directions Not Available", "Sorry, we could not calculate driving directions from your location.");
			}
			MyApplication.logger.log(Level.INFO, "Doc Null");
		}
	}

}
