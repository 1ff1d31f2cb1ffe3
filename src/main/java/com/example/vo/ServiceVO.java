package com.example.vo;

/**
 * Holds only distance, as a String that stays null until set.
 */
public class ServiceVO {

	private String distance;

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}
}
