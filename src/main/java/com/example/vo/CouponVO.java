/*
 * Plain holder of name, brand_name, end_time and logo as Strings. Nothing is parsed or checked, so
 * end_time keeps whatever text it was given.
 */
package com.example.vo;

public class CouponVO {

	private String name;
	private String brand_name;
	private String end_time;
	private String logo;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBrand_name() {
		return brand_name;
	}

	public void setBrand_name(String brand_name) {
		this.brand_name = brand_name;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}
}
