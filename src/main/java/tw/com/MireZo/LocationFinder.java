/*
 * Keeps the device's latest position in static fields: intialize registers one listener with both
 * the GPS and network providers, and each fix from either one overwrites longitude and latitude
 * and is passed to the single registered callback. intialize must run before any values arrive;
 * until the first fix both fields read 0.0.
 */
package tw.com.MireZo;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class LocationFinder {

	static Context context;

	static LocationManager lm;

	static onLocationChangeListener oListener = null;

	public static double longitude;

	public static double latitude;

	static boolean isInitialized = false;

	/**
	 * Passed to requestLocationUpdates as the minimum time in milliseconds, with the distance in
	 * metres; both are read only when intialize runs, so later changes do not affect existing
	 * registrations.
	 */
	public static long MinUpdateInterval = 3;

	public static long MinUpdateDistance = 0;

	public interface onLocationChangeListener {
		void onLocationChangeListener(double longitude, double latitude);
	}

	/**
	 * Fixes from both providers arrive here, so whichever reported last wins.
	 */
	static LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {

			longitude = location.getLongitude();
			latitude = location.getLatitude();

			if (oListener != null) {
				oListener.onLocationChangeListener(longitude, latitude);
			}
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	public static void intialize(Context appContext) {

		context = appContext;
		lm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				MinUpdateInterval, MinUpdateDistance, locationListener);
		lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
				MinUpdateInterval, MinUpdateDistance, locationListener);

		isInitialized = true;

	}

	public static boolean isInitialized() {
		return isInitialized;
	}

	/**
	 * Replaces any earlier callback; passing null stops notifications while the fields keep
	 * updating.
	 */
	public static void setOnLocationChangeListener(onLocationChangeListener l) {
		oListener = l;
	}

}
