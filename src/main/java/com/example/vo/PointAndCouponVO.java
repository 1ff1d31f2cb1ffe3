/*
 * Holds one coupon list entry as Strings. CouponFlowsTest reads these objects back from the list's
 * adapter.
 */
package com.example.vo;

public class PointAndCouponVO {

	/**
	 * The id the coupon pages are fetched by. The tests expect "couponDetail?id_log=1" for the
	 * first row and find it stored under id_log after sharing.
	 */
	private String id_log;
	private String coupon_type;
	private String name;
	private String logo;
	private String code;
	private String end_time;
	private String url;
	private String friends;

	public String getId_log() {
		return id_log;
	}

	public void setId_log(String id_log) {
		this.id_log = id_log;
	}

	public String getCoupon_type() {
		return coupon_type;
	}

	public void setCoupon_type(String coupon_type) {
		this.coupon_type = coupon_type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFriends() {
		return friends;
	}

	public void setFriends(String friends) {
		this.friends = friends;
	}
}
