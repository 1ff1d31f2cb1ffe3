/*
 * Serializable holder for id, city and point, all kept as Strings with plain getters and setters.
 */
package com.example.vo;

import java.io.Serializable;

public class CityVO implements Serializable {

	private String id;
	private String city;
	private String point;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}
}
