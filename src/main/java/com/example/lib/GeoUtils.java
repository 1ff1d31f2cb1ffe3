/*
 * Computes the great-circle distance between two longitude/latitude points with the haversine
 * formula, scaled by a sphere radius given in metres.
 */
package com.example.lib;

/**
 * 两点间的球面距离
 */
public class GeoUtils {

	private static final double EARTH_RADIUS = 6378137;

	/** 经度、纬度（度）给出的两点之间的距离，单位米 */
	public static double getDistance(double lon1, double lat1, double lon2, double lat2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lon1) - Math.toRadians(lon2);
		// This is the haversine form. Identical points give a = b = 0, so s = 0 and the distance
		// is 0.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		return s * EARTH_RADIUS;
	}
}
