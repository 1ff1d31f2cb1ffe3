/*
 * Holds name, sex, age, phone and address as Strings with plain getters and setters.
 */
package com.example.vo;

public class UserVO {

	private String name;
	private String sex;
	/**
	 * age is text, not a number, so it is never range-checked here.
	 */
	private String age;
	private String phone;
	private String address;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
