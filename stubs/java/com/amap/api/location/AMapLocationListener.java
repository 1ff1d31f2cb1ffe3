package com.amap.api.location;

import android.location.LocationListener;

/**
 * Stand-in for the old AMap location SDK's listener.
 */
public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
