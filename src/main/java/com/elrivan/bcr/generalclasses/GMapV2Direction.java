/*
 * Builds a directions request URL from two points, fetches the XML answer over HTTP and parses it
 * into a DOM Document. getDirection then walks the first route's steps in that Document into a
 * list of LatLng points. The two methods share no state, and the caller passes the Document from
 * one to the other.
 */
package com.elrivan.bcr.generalclasses;

import com.bugsense.trace.BugSenseHandler;
import com.elrivan.bcr.MyApplication;
import com.google.android.gms.maps.model.LatLng;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Asks the directions web service for a route as XML (getDocument, network I/O: off the UI
 * thread) and reads the route's points from the answer (getDirection).
 */
public class GMapV2Direction {

	private static final String URL = "http://maps.googleapis.com/maps/api/directions/xml";

	/**
	 * The route from one point to another in the given mode ("driving"...), or null when the
	 * service cannot be reached or answers no XML.
	 */
	public Document getDocument(LatLng from, LatLng to, String mode) {
		// The coordinates are written with double's toString and the mode unencoded. For example,
		// from (52.1, 4.3) to (52.4, 4.9) in "driving" gives
		// "?origin=52.1,4.3&destination=52.4,4.9&sensor=false&units=metric&mode=driving".
		String url = URL + "?origin=" + from.latitude + "," + from.longitude
				+ "&destination=" + to.latitude + "," + to.longitude
				+ "&sensor=false&units=metric&mode=" + mode;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and reading each get 10 seconds; a timeout throws into the catch below,
			// which returns null.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			InputStream in = connection.getInputStream();
			try {
				// The inner finally closes the stream even if parsing throws, and the outer
				// finally then drops the connection.
				return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			MyApplication.logger.log(Level.SEVERE, "Directions request failed: " + e);
			BugSenseHandler.sendException(e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * The points of the first route: each step's start, then the last step's end. Empty when the
	 * status is not OK or there is no route.
	 */
	public ArrayList<LatLng> getDirection(Document doc) {
		ArrayList<LatLng> points = new ArrayList<LatLng>();
		// doc must not be null, so a null from getDocument has to be checked before this call.
		NodeList status = doc.getElementsByTagName("status");
		NodeList routes = doc.getElementsByTagName("route");
		if (status.getLength() == 0 || !"OK".equals(status.item(0).getTextContent().trim()) || routes.getLength() == 0) {
			return points;
		}
		// getElementsByTagName searches all descendants, so steps nested anywhere under the first
		// route are taken in document order.
		NodeList steps = ((Element) routes.item(0)).getElementsByTagName("step");
		for (int i = 0; i < steps.getLength(); i++) {
			Element step = (Element) steps.item(i);
			points.add(point(step, "start_location"));
			// The end point is added only after the last step. For example, three steps give
			// start1, start2, start3, end3, four points in all.
			if (i == steps.getLength() - 1) {
				points.add(point(step, "end_location"));
			}
		}
		return points;
	}

	private static LatLng point(Element step, String name) {
		// A step without the named location, or a location without lat or lng, throws here, and
		// getDirection does not catch it.
		Element location = (Element) step.getElementsByTagName(name).item(0);
		return new LatLng(Double.parseDouble(location.getElementsByTagName("lat").item(0).getTextContent().trim()),
				Double.parseDouble(location.getElementsByTagName("lng").item(0).getTextContent().trim()));
	}
}
