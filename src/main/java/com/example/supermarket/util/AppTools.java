/*
 * Static helpers for network checks, stripping tags, reading EXIF rotation, picking from the
 * gallery, turning URIs into paths, storage directories, time strings and downscaling images.
 * `decodeScaled` is shared with `CameraPhoto`, and both gallery launchers use request code 5.
 */
package com.example.supermarket.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.example.lib.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppTools {

	/** 是否联网 */
	public static boolean isConnect(Context context) {
		// Identical to `checkNetworkConnection`; both delegate to `Utils.haveInternet`.
		return Utils.haveInternet(context);
	}

	/** 网络是否可用 */
	public static boolean checkNetworkConnection(Context context) {
		return Utils.haveInternet(context);
	}

	/** 去掉html标签，null时为空串 */
	public static String htmlRemoveTag(String html) {
		if (html == null) {
			return "";
		}
		// Removes everything from each "<" to the next ">". For example, "<b>hi</b>" becomes "hi";
		// entities such as "&amp;" are left as they are.
		return html.replaceAll("<[^>]*>", "");
	}

	/** 照片的旋转角度 */
	public static int getBitmapDegree(String path) {
		// Stays 0 when the tag is missing or the file cannot be read.
		int degree = 0;
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Any other orientation value, including the mirrored ones, also yields 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/** Bitmap转Drawable */
	public static Drawable convertBitmap2Drawable(Bitmap bitmap) {
		return new BitmapDrawable(bitmap);
	}

	private static Intent imageIntent() {
		return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
				.setType("image/*");
	}

	/** 在ActivityGroup中的页面打开相册，结果（请求码5）交给所在的ActivityGroup */
	public static void getSystemImages(Activity activity) {
		// Inside an `ActivityGroup` child, `getParent` returns the group, so the group's
		// `onActivityResult` receives code 5.
		Activity host = activity.getParent() != null ? activity.getParent() : activity;
		host.startActivityForResult(imageIntent(), 5);
	}

	/** 打开相册，结果的请求码为5 */
	public static void getSystemImage(Activity activity) {
		activity.startActivityForResult(imageIntent(), 5);
	}

	/** 相册返回的Uri对应的文件路径 */
	public static String getAbsolutePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		// A "file" URI already holds the path.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		// Other URIs are queried for the `DATA` column. The result is null when the cursor is null
		// or has no rows.
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	/** SD卡根目录，没有SD卡时为"" */
	public static String getSDPath() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getPath();
		}
		return "";
	}

	/** 压缩图片的目录 */
	public static String getImageCompresPath() {
		File dir = new File(Constant.ConValue.DELETE_PHOTO_COMPRESS);
		// Created on every call; the `mkdirs` result is ignored.
		dir.mkdirs();
		return dir.getPath();
	}

	public static String getTime(String pattern) {
		// The pattern is formatted with the default locale, for example "yyyyMMdd" for a compact
		// date.
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/** 日期中的数字，如"2014年08月14日"为"20140814" */
	public static String getTimes(String time) {
		// `\D` matches every non-digit, so only the digits remain, in their original order.
		return time.replaceAll("\\D", "");
	}

	/** 按长边不超过maxSide读出图片 */
	static Bitmap decodeScaled(String path, int maxSide) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample size until the long side fits. For 3000x2000 and a `maxSide` of 800:
		// 3000 > 800, 1500 > 800, 750 fits, so the sample is 4 and the result is about 750x500.
		while (Math.max(options.outWidth, options.outHeight) / sample > maxSide) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/** 把图片缩小到长边不超过size，存为JPEG到dstPath，返回dstPath */
	public static String zipImage(String srcPath, String dstPath, int size) {
		Bitmap bitmap = decodeScaled(srcPath, size);
		if (bitmap == null) {
			// On a failed decode the source path is returned, so the caller always gets some path.
			return srcPath;
		}
		try {
			FileOutputStream out = new FileOutputStream(dstPath);
			// JPEG at quality 80.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			// A write failure also falls back to the source path.
			return srcPath;
		}
		return dstPath;
	}
}
