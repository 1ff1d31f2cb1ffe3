package com.example.supermarket.util;

import android.content.Context;

public class AppTools {

	/** 是否联网 */
	public static boolean isConnect(Context context) {
		return Utils.haveInternet(context);
	}
}
