/*
 * Static checks for an empty string and for an active network connection.
 */
package com.example.supermarket.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils {

	/** null或空串 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** 是否有可用的网络连接 */
	public static boolean haveInternet(Context context) {
		// getActiveNetworkInfo returns null when no network is active, which is reported as
		// offline.
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
