/*
 * Holds a single name String with a getter and setter.
 */
package com.example.vo;

public class DuihuanVO {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
