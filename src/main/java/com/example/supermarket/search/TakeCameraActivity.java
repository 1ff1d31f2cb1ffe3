/*
 * Has no screen of its own. `onCreate` creates the photo folder, names a new file after the
 * current time and starts the camera writing to it. On a successful result it forwards its
 * incoming extras plus "filename" to `CamerasActivity`, and it finishes in every case.
 */
package com.example.supermarket.search;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.example.supermarket.special.CamerasActivity;
import com.example.supermarket.util.SDCardFileUtils;

import java.io.File;

/**
 * 拍小票：用相机拍照存成文件，再带着收到的参数和文件名"filename"进入填写小票信息的页面
 */
public class TakeCameraActivity extends Activity {
	public static final int CAMERA_WITH_DATA = 1;// 拍照成功标志
	private String fileName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		File dir = new File(SDCardFileUtils.getSDCardPath() + "supermarket_photo/photo");
		dir.mkdirs();
		// Millisecond timestamps give each launch a new file name.
		fileName = new File(dir, System.currentTimeMillis() + ".jpg").getPath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// `EXTRA_OUTPUT` makes the camera write the full image to this file, so the result
		// intent's data is not read.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fileName)));
		startActivityForResult(intent, CAMERA_WITH_DATA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CAMERA_WITH_DATA && resultCode == RESULT_OK) {
			Intent intent = new Intent(this, CamerasActivity.class);
			// Reusing the incoming extras passes the caller's parameters through to the next page.
			Bundle bundle = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
			bundle.putString("filename", fileName);
			intent.putExtras(bundle);
			startActivity(intent);
		}
		// Also finishes on cancel or on any other request code, returning to the previous screen.
		finish();
	}
}
