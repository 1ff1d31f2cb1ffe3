/*
 * Holds one product row, from proid and pname down to salenum and total, with plain String getters
 * and setters and no logic. Every accessor name follows its field name, so renaming a field means
 * renaming its pair of accessors along with the callers.
 */
package com.example.vo;

public class ProduceVO {

	private String proid;
	private String pname;
	private String logo;
	private String time;
	/**
	 * price and rawprice are both text. Nothing here compares them or checks that either is a
	 * number.
	 */
	private String price;
	private String rawprice;
	private String unit;
	/**
	 * marketid through point repeat field names of MarketVO, but they are kept separately on each
	 * product.
	 */
	private String marketid;
	private String marketname;
	private String vendor;
	private String distance;
	private String point;
	/**
	 * Stored as text rather than a boolean; no allowed values are enforced here.
	 */
	private String ischeck;
	/**
	 * salenum and total are text too, so callers must parse them before counting.
	 */
	private String salenum;
	private String total;

	public String getProid() {
		return proid;
	}

	public void setProid(String proid) {
		this.proid = proid;
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getRawprice() {
		return rawprice;
	}

	public void setRawprice(String rawprice) {
		this.rawprice = rawprice;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getMarketid() {
		return marketid;
	}

	public void setMarketid(String marketid) {
		this.marketid = marketid;
	}

	public String getMarketname() {
		return marketname;
	}

	public void setMarketname(String marketname) {
		this.marketname = marketname;
	}

	public String getVendor() {
		return vendor;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public String getIscheck() {
		return ischeck;
	}

	public void setIscheck(String ischeck) {
		this.ischeck = ischeck;
	}

	public String getSalenum() {
		return salenum;
	}

	public void setSalenum(String salenum) {
		this.salenum = salenum;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}
}
