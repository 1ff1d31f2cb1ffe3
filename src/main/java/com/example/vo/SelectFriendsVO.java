/*
 * Serializable record of one friend entry, every field a string with a getter and setter.
 */
package com.example.vo;

import java.io.Serializable;

/**
 * equals and hashCode are inherited from Object, so two entries with the same fields are still
 * different objects in lists and sets.
 */
public class SelectFriendsVO implements Serializable{

	private static final long serialVersionUID = 1L;
	private String id_friend;
	private String id_member;
	private String friend_id;
	private String friend_name;
	private String weixin;
	/**
	 * The friend popup's confirm step calls equals on this value and counts the entry as chosen
	 * only when it is "1", so it must be set before confirm.
	 */
	private String flag;
	private String head;

	private String py;

	public String getId_friend() {
		return id_friend;
	}

	public void setId_friend(String id_friend) {
		this.id_friend = id_friend;
	}

	public String getId_member() {
		return id_member;
	}

	public void setId_member(String id_member) {
		this.id_member = id_member;
	}

	public String getFriend_id() {
		return friend_id;
	}

	public void setFriend_id(String friend_id) {
		this.friend_id = friend_id;
	}

	public String getFriend_name() {
		return friend_name;
	}

	public void setFriend_name(String friend_name) {
		this.friend_name = friend_name;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getPy() {
		return py;
	}

	public void setPy(String py) {
		this.py = py;
	}
	
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}
	/**
	 * Starts as "1" and is separate from flag, which the confirm step reads.
	 */
	private String select="1";

	public String getSelect() {
		return select;
	}
	public void setSelect(String select) {
		this.select = select;
	}
	public String getWeixin() {
		return weixin;
	}
	public void setWeixin(String weixin) {
		this.weixin = weixin;
	}

	
}
