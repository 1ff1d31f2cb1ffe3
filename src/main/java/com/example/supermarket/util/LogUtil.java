/*
 * Writes debug messages under one fixed tag.
 */
package com.example.supermarket.util;

import android.util.Log;

public class LogUtil {

	private static final String TAG = "supermarket";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}
}
