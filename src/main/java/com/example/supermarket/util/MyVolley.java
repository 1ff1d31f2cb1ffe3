/*
 * Holds one process-wide Volley request queue: init must run before getRequestQueue, which throws
 * IllegalStateException until then, and calling init again replaces the queue.
 */
package com.example.supermarket.util;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 全局共用的Volley请求队列，由Application初始化
 */
public class MyVolley {

	private static RequestQueue mRequestQueue;

	public static void init(Context context) {
		mRequestQueue = Volley.newRequestQueue(context);
	}

	public static RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			throw new IllegalStateException("RequestQueue not initialized");
		}
		return mRequestQueue;
	}
}
