/*
 * Callback that receives a new width and height.
 */
package com.example.supermarket.special;

public interface OnScreenChangeListener {
	public void screenChange(int w, int h);
}
