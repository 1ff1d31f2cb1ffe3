/*
 * Holds one friend entry as Strings: py, friend_id, friend_name, id_member and photo.
 */
package com.example.vo;

public class FriendsVO {

	/**
	 * The key PinyinComparator sorts on: "#" goes after every other value, and a null value makes
	 * the comparison throw.
	 */
	private String py;
	private String friend_id;
	private String friend_name;
	private String id_member;
	private String photo;

	public String getPy() {
		return py;
	}

	public void setPy(String py) {
		this.py = py;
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

	public String getId_member() {
		return id_member;
	}

	public void setId_member(String id_member) {
		this.id_member = id_member;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}
}
