/*
 * Serializable task record whose values, including counts and times, are all strings, plus a list
 * of further TaskInfoVO objects so one instance can carry others. Objects come from the
 * no-argument constructor or from one that sets only times; everything else is filled through
 * setters. No serialVersionUID is declared, so Java computes it from the class shape.
 */
package com.example.vo;

import java.io.Serializable;
import java.util.List;

public class TaskInfoVO implements Serializable {

	private String id_member;
	private String task_name;  //任务名称
	/**
	 * Counts are text, so comparing ticket_times with finish_count needs parsing first: as strings
	 * "10" sorts before "3".
	 */
	private String  ticket_times;//需要完成的次数
	private String brand_logo;
	private String finish_count;// 完成次数
	private String status;
	private String status_name;
	private String create_time;  //领取时间
	private String id_active;
	private String  c_time;
	private String active_type;
	private String  flag;  //标识所有任务和我的任务
	private String  id_task;
	private String times;
	private String address;   //门店地址；
	private String id_market;
	private String marketname;  //门店名称
	private String is_friend;//是否选择位微信好友
	
	private String store_type;
	private String goodslogo;
	private String descrtion;
	private String rebate_amount;   //消费金额
	/**
	 * super() here only calls Object's constructor, leaving every field null.
	 */
	public TaskInfoVO() {
		super();
	}
	/**
	 * Sets times only; list and all other fields stay null.
	 */
	public TaskInfoVO(String times){
		this.times=times;
		
	}
	/**
	 * rule and coupon_type are declared after the constructors but are ordinary instance fields,
	 * starting null like the rest.
	 */
	private String  rule;
	private String coupon_type;  //优惠券类型；

	/**
	 * Serializing an instance also writes this list and every nested TaskInfoVO. The List
	 * implementation stored here must therefore be serializable, or writing fails with
	 * NotSerializableException.
	 */
	private List<TaskInfoVO> list;

	public String getId_task() {
		return id_task;
	}
	public void setId_task(String id_task) {
		this.id_task = id_task;
	}
	public String getId_active() {
		return id_active;
	}
	public void setId_active(String id_active) {
		this.id_active = id_active;
	}
	public String getId_member() {
		return id_member;
	}
	public void setId_member(String id_member) {
		this.id_member = id_member;
	}
	public String getActive_type() {
		return active_type;
	}
	public void setActive_type(String active_type) {
		this.active_type = active_type;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getTask_name() {
		return task_name;
	}
	public void setTask_name(String task_name) {
		this.task_name = task_name;
	}
	public String getTicket_times() {
		return ticket_times;
	}
	public void setTicket_times(String ticket_times) {
		this.ticket_times = ticket_times;
	}
	public String getFinish_count() {
		return finish_count;
	}
	public void setFinish_count(String finish_count) {
		this.finish_count = finish_count;
	}
	public String getBrand_logo() {
		return brand_logo;
	}
	public void setBrand_logo(String brand_logo) {
		this.brand_logo = brand_logo;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getC_time() {
		return c_time;
	}
	public void setC_time(String c_time) {
		this.c_time = c_time;
	}
	public String getFlag() {
		return flag;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	public String getTimes() {
		return times;
	}
	public void setTimes(String times) {
		this.times = times;
	}

	public String getStatus_name() {
		return status_name;
	}
	public void setStatus_name(String status_name) {
		this.status_name = status_name;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getMarketname() {
		return marketname;
	}
	public void setMarketname(String marketname) {
		this.marketname = marketname;
	}
	/**
	 * Returns the stored list itself, or null if setList was never called; changes made through it
	 * affect this object.
	 */
	public List<TaskInfoVO> getList() {
		return list;
	}
	/**
	 * Keeps the caller's list reference rather than a copy, so later changes by the caller show up
	 * here.
	 */
	public void setList(List<TaskInfoVO> list) {
		this.list = list;
	}
	public String getId_market() {
		return id_market;
	}
	public void setId_market(String id_market) {
		this.id_market = id_market;
	}
	public String getRule() {
		return rule;
	}
	public void setRule(String rule) {
		this.rule = rule;
	}
	public String getIs_friend() {
		return is_friend;
	}
	public void setIs_friend(String is_friend) {
		this.is_friend = is_friend;
	}
	public String getStore_type() {
		return store_type;
	}
	public void setStore_type(String store_type) {
		this.store_type = store_type;
	}
	public String getGoodslogo() {
		return goodslogo;
	}
	public void setGoodslogo(String goodslogo) {
		this.goodslogo = goodslogo;
	}
	/**
	 * Accessor names keep the field's spelling descrtion.
	 */
	public String getDescrtion() {
		return descrtion;
	}
	public void setDescrtion(String descrtion) {
		this.descrtion = descrtion;
	}
	public String getRebate_amount() {
		return rebate_amount;
	}
	public void setRebate_amount(String rebate_amount) {
		this.rebate_amount = rebate_amount;
	}
	public String getCoupon_type() {
		return coupon_type;
	}
	public void setCoupon_type(String coupon_type) {
		this.coupon_type = coupon_type;
	}
}
