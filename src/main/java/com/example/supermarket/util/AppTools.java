package com.example.supermarket.util;

import android.content.Context;

public class AppTools {

	/** 是否联网 */
	public static boolean isConnect(Context context) {
		return Utils.haveInternet(context);
	}

	/** 网络是否可用 */
	public static boolean checkNetworkConnection(Context context) {
		return Utils.haveInternet(context);
	}
}
