package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for the old AMap location SDK's fix: a Location with the city name.
 */
public class AMapLocation extends Location {

	private String city;

	public AMapLocation(String provider) {
		super(provider);
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
