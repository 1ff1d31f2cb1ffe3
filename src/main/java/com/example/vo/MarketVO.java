/*
 * Serializable holder of a market's fields, all Strings with plain accessors, so the whole object
 * can travel as a Serializable extra.
 */
package com.example.vo;

import java.io.Serializable;

public class MarketVO implements Serializable {

	private String id;
	private String name;
	private String photo;
	/**
	 * Kept as text, like discount and point. Any arithmetic needs the caller to parse it first,
	 * and a null stays null.
	 */
	private String distance;
	private String discount;
	private String point;
	private String vendor;
	private String address;
	private String tel;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public String getVendor() {
		return vendor;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}
}
