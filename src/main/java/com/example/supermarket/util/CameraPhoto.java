/*
 * The camera is launched to write to `uphandpath` plus "temp.png", and `compressPhoto` later
 * decodes a file from that folder downscaled to 800 px and saves it as PNG. `uphandpath` is copied
 * from `ConValue.PHOTO_PATHS`, so `CreateImageFile` must run after `Constant.init` and before the
 * camera starts.
 */
package com.example.supermarket.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

import com.example.lib.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍照：相机把照片写到uphandpath下的temp.png，再压缩成较小的副本
 */
public class CameraPhoto {

	/** 拍照和压缩图片的目录，以"/"结尾 */
	public static String uphandpath = Constant.ConValue.PHOTO_PATHS;

	/** 建好拍照目录 */
	public static void CreateImageFile() {
		// Re-read here because the field initializer copied `PHOTO_PATHS` once at class load, when
		// it is still null if `Constant.init` had not yet run.
		uphandpath = Constant.ConValue.PHOTO_PATHS;
		new File(uphandpath).mkdirs();
	}

	private static Intent cameraIntent() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The name is fixed, so each shot overwrites the previous temp.png.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(uphandpath + "temp.png")));
		return intent;
	}

	/** 在ActivityGroup中的页面拍照，结果交给所在的ActivityGroup */
	public static void launchCameras(Activity activity, int requestCode) {
		// Inside an `ActivityGroup` child the group receives the result.
		Activity host = activity.getParent() != null ? activity.getParent() : activity;
		host.startActivityForResult(cameraIntent(), requestCode);
	}

	public static void launchCamera(Activity activity, int requestCode) {
		activity.startActivityForResult(cameraIntent(), requestCode);
	}

	/** 照片的旋转角度 */
	public static int readPictureDegree(String path) {
		return AppTools.getBitmapDegree(path);
	}

	/** 把uphandpath下的srcName缩小后存为destName */
	public static void compressPhoto(Context context, String destName, String srcName) {
		// Power-of-two sampling lands the long side between 400 and 800. A 2000 px side gives
		// sample 4 and 500 px.
		Bitmap bitmap = AppTools.decodeScaled(uphandpath + srcName, 800);
		if (bitmap == null) {
			// An unreadable source leaves no destination file.
			return;
		}
		savePhoto(bitmap, destName);
	}

	/** 把图片存为uphandpath下的destName */
	public static void savePhoto(Bitmap bitmap, String destName) {
		try {
			FileOutputStream out = new FileOutputStream(uphandpath + destName);
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			// Failures are only logged; the caller is not told.
			e.printStackTrace();
		}
	}

	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// Rotates about the origin and builds a new bitmap. At 90 degrees the width and height
		// swap.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
