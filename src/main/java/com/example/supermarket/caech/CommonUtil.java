/*
 * Picks a root directory: external storage when it is mounted, otherwise the data directory plus
 * "/data/".
 */
package com.example.supermarket.caech;

import android.os.Environment;

/**
 * 存储卡与根目录
 */
public class CommonUtil {

	/** 是否装有可写的存储卡 */
	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	/** 根目录，以"/"结尾：有存储卡时为存储卡，否则为数据目录 */
	public static String getRootFilePath() {
		if (hasSDCard()) {
			return Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/";
		}
		// Both branches end with "/", so callers can append names directly.
		return Environment.getDataDirectory().getAbsolutePath() + "/data/";
	}
}
