/*
 * Serializable bean holding 25 string fields, each with a plain getter and setter. No constructor
 * is declared, so objects start with every field null and are filled through setters. No
 * serialVersionUID is declared either, so Java derives one from the class shape. Adding or
 * removing members changes it, which stops older serialized copies from being read.
 */
package com.example.vo;

import java.io.Serializable;

public class TakePhotoInfoVO implements Serializable {

	private String id_active;
	private String id_catregy;// 分类导航条的点击ID

	private String activity_type;
	private String rule;
	private String active_name;
	private String address;
	private String rebate_amount;
	private String backrate;
	private String is_friend;
	private String photo;
	private String tag;
	/**
	 * Distance and other numeric-looking values are kept as text, so ordering them as strings
	 * misorders them: "10" sorts before "9".
	 */
	private String distance;

	private String tel;
	private String location;
	private String uid;
	private String name;
	private String deadline;
	private String tCount;
	private String descritipon ;
	
	private String id_market ;
	private String market_name ;
	
	private String ticket_times ;
	private String id_coupon ;
	private String coupon_type ;
	private String store_type;
	
	/**
	 * Getters return the stored reference unchanged; nothing substitutes a default for null.
	 */
	public String getPhoto() {
		return photo;
	}

	/**
	 * Accepts any string, including null; no setter in this class validates or trims its input.
	 */
	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getId_active() {
		return id_active;
	}

	public void setId_active(String id_active) {
		this.id_active = id_active;
	}

	public String getId_coupon() {
		return id_coupon;
	}

	public void setId_coupon(String id_coupon) {
		this.id_coupon = id_coupon;
	}

	public String getTicket_times() {
		return ticket_times;
	}

	public void setTicket_times(String ticket_times) {
		this.ticket_times = ticket_times;
	}

	public String getIs_friend() {
		return is_friend;
	}

	public void setIs_friend(String is_friend) {
		this.is_friend = is_friend;
	}

	public String getCoupon_type() {
		return coupon_type;
	}

	public void setCoupon_type(String coupon_type) {
		this.coupon_type = coupon_type;
	}

	public String getId_market() {
		return id_market;
	}

	public void setId_market(String id_market) {
		this.id_market = id_market;
	}

	public String getMarket_name() {
		return market_name;
	}

	public void setMarket_name(String market_name) {
		this.market_name = market_name;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getActive_name() {
		return active_name;
	}

	public void setActive_name(String active_name) {
		this.active_name = active_name;
	}

	public String getRule() {
		return rule;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Accessors for tCount are named gettCount and settCount, following the field's lowercase
	 * first letter.
	 */
	public String gettCount() {
		return tCount;
	}

	public void settCount(String tCount) {
		this.tCount = tCount;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getActivity_type() {
		return activity_type;
	}

	public void setActivity_type(String activity_type) {
		this.activity_type = activity_type;
	}

	public String getBackrate() {
		return backrate;
	}

	public void setBackrate(String backrate) {
		this.backrate = backrate;
	}

	public String getId_catregy() {
		return id_catregy;
	}

	public void setId_catregy(String id_catregy) {
		this.id_catregy = id_catregy;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDeadline() {
		return deadline;
	}

	public void setDeadline(String deadline) {
		this.deadline = deadline;
	}

	public String getRebate_amount() {
		return rebate_amount;
	}

	public void setRebate_amount(String rebate_amount) {
		this.rebate_amount = rebate_amount;
	}

	public String getStore_type() {
		return store_type;
	}

	public void setStore_type(String store_type) {
		this.store_type = store_type;
	}

	/**
	 * The getter and setter keep the field's spelling descritipon, so callers must use these exact
	 * names.
	 */
	public String getDescritipon() {
		return descritipon;
	}

	public void setDescritipon(String descritipon) {
		this.descritipon = descritipon;
	}
}
