/*
 * Builds the external storage root path with a trailing slash, ready for a file name to be
 * appended.
 */
package com.example.supermarket.util;

import android.os.Environment;

public class SDCardFileUtils {

	/** SD卡根目录，以"/"结尾 */
	public static String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getPath() + "/";
	}
}
