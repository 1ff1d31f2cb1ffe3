package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the old AMap location SDK (the device's position). It delivers one fix, taken from
 * the setting "supermarket.location" ("longitude,latitude,city"; Beijing by default), to each
 * listener on the main thread.
 */
public class LocationManagerProxy {

	public static final String LOCATION = "supermarket.location";
	public static final String DEFAULT_LOCATION = "116.397428,39.90923,北京市";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;

	private LocationManagerProxy() {
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy();
	}

	/**
	 * minTime and minDistance are ignored: one fix is posted per call, where the AMap SDK keeps
	 * reporting fixes by them.
	 */
	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			AMapLocationListener locationListener) {
		listener = locationListener;
		String[] fix = System.getProperty(LOCATION, DEFAULT_LOCATION).split(",");
		final AMapLocation location = new AMapLocation(provider);
		location.setLongitude(Double.parseDouble(fix[0]));
		location.setLatitude(Double.parseDouble(fix[1]));
		location.setCity(fix.length > 2 ? fix[2] : "");
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onLocationChanged(location);
				}
			}
		});
	}

	public void removeUpdates(AMapLocationListener locationListener) {
		if (listener == locationListener) {
			listener = null;
		}
	}

	public void destory() {
		listener = null;
	}
}
