/*
 * Shows a previously uploaded picture with its review message, and offers a retake button only in
 * certain coupon and review states. onCreate reads the task, error, coupon type and status extras,
 * sets the message and decides whether look_set is visible. onResume loads the picture named by
 * "savepath" under PHOTO_PATH. Tapping look_set opens TakeCameraActivity with the upload-log id,
 * an "update" marker and the coupon data, then closes this screen.
 */
package com.example.supermarket.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.lib.Constant;
import com.example.supermarket.R;
import com.example.supermarket.search.TakeCameraActivity;
import com.example.supermarket.util.MyImageLoader;
import com.example.supermarket.util.SDCardFileUtils;
import com.example.view.SelectCarmarsPopupWindows;
import com.example.vo.SelectFriendsVO;

import java.util.List;

public class UploadPicActivity extends Activity implements View.OnClickListener {

	public static final int CAMERA_WITH_DATA = 1;
	public static final int PHOTO_PICKED_WITH_DATA = 2;
	private Context mContext;
	ImageButton backbtn;// 返回按钮
	private TextView headerView;
	private ImageView pic;
	private TextView error;

	String[] olderList = null;

	List<SelectFriendsVO> lists;

	SelectCarmarsPopupWindows pop;

	String id_tasks;
	String flag;
	String fileDir;
	String path;
	String id_uploads_log;
	String error_code;
	String status_attend;
	String coupon_type;
	String status;
	String rate_count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lookpic);
		mContext = this;

		id_tasks = this.getIntent().getStringExtra("id_task");
		flag = this.getIntent().getStringExtra("flag");
		error_code = this.getIntent().getStringExtra("error_code");
		// 会员申请进来的状态
		status_attend = this.getIntent().getStringExtra("status_attend");
		// 设置按钮
		headerView = (TextView) findViewById(R.id.look_set);
		// 错误原因
		error = (TextView) findViewById(R.id.error);
		headerView.setOnClickListener(this);
		backbtn = (ImageButton) findViewById(R.id.look_back);
		// 准备上传的图片
		pic = (ImageView) findViewById(R.id.upload_pic);
		coupon_type = getIntent().getStringExtra("coupon_type");

		backbtn.setOnClickListener(backAction);

		// 错误返回状态

		if (error_code != null) {
			// The text "审核成功" is shown with a "1:" prefix; any other message is shown unchanged,
			// and a missing one leaves the layout text.
			if (error_code.equals("审核成功")) {
				error.setText("1:" + error_code);
			} else {
				error.setText(error_code);
			}
		}
		rate_count = getIntent().getStringExtra("reate_mount");
		status = getIntent().getStringExtra("status");
		// 根据状态决定是否显示拍照按钮
		if (coupon_type != null) {
			if (coupon_type.equals("4")) {
				if (status != null) {
					if (status.equals("1") || status.equals("5")) {
						headerView.setVisibility(View.VISIBLE);
					} else {

						headerView.setVisibility(View.GONE);
					}
				} else {
					if (status_attend != null) {
						if (!status_attend.equals("1")) {
							headerView.setVisibility(View.VISIBLE);
						} else {
							headerView.setVisibility(View.GONE);
						}
					}
				}
			} else {
				if (status != null) {
					if (status.equals("1")) {
						headerView.setVisibility(View.VISIBLE);
					} else {
						headerView.setVisibility(View.GONE);
					}
				} else {
					headerView.setVisibility(View.VISIBLE);
				}
			}

		}

		getContent();
	}

	@Override
	protected void onResume() {
		// Re-read on every resume, after getContent has already read the same extra in onCreate.
		id_uploads_log = getIntent().getStringExtra("id_uploads_log");
		String picpath = getIntent().getStringExtra("savepath");
		if (picpath != null && !picpath.equals("")) {
			String photo = picpath;
			if (photo != null && !photo.equals("")) {
				// The stored name is turned into a URL with PHOTO_PATH; receipt_bg stays while it
				// loads or if the name is empty.
				photo = Constant.ConValue.PHOTO_PATH + picpath;
				MyImageLoader.instance().listLoaderImages(photo, pic,
						R.drawable.receipt_bg);
			}

		}

		super.onResume();
	}

	/**
	 * 获取数据
	 */
	public void getContent() {

		// 照片存放目录
		fileDir = SDCardFileUtils.getSDCardPath()
				+ "supermarket_photo/photo";

		// fileDir above is set to supermarket_photo/photo under the SD card path.
		id_uploads_log = this.getIntent().getStringExtra("id_uploads_log");
	}

	/**
	 * 返回动作
	 * 
	 */
	private View.OnClickListener backAction = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.look_set:

			GetCameraBitmap();
			break;
		default:
			// Only look_set is routed here; the back button has its own listener.
			break;
		}

	}

	/**
	 * 跳转到拍照页面
	 * 
	 */
	private void GetCameraBitmap() {

		Intent intent = new Intent();
		intent.setClass(this, TakeCameraActivity.class);
		Bundle bundle = new Bundle();
		// id_uploads_log and "update" are always sent; coupon_type and reate_mount are added only
		// when present.
		bundle.putString("id_uploads_log", id_uploads_log);
		bundle.putString("update", "update");
		if (coupon_type != null) {
			bundle.putString("coupon_type", coupon_type);
		}
		if (rate_count != null) {
			bundle.putString("reate_mount", rate_count);
		}
		intent.putExtras(bundle);
		startActivity(intent);
		// This screen closes after starting the camera screen, so going back from there skips it.
		finish();
	}

}
