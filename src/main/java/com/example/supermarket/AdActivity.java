/*
 * Shows a splash screen of ads, read from a local ad.json file as a JSON array and laid out in a
 * MyScrollLayout, and moves on to MainActivity when that layout reports page -100 or when the file
 * cannot be parsed as JSON.
 */
package com.example.supermarket;

import android.content.Intent;
import android.os.Bundle;

import com.example.lib.Constant;
import com.example.lib.FileIO;
import com.example.supermarket.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 启动页面
 */
public class AdActivity extends BaseActivity implements
		MyScrollLayout.OnViewChangeListener {
	private MyScrollLayout myScrollLayout;
	private boolean isFinish = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			String adjson = FileIO
					.readFileData(Constant.ConValue.AD_PATH + "ad.json");

			LogUtil.d(adjson);

			JSONArray array = new JSONArray(adjson);// adjson返回的JSON字符串

			myScrollLayout = new MyScrollLayout(this, array);

			myScrollLayout.SetOnViewChangeListener(this);

			setContentView(myScrollLayout);

		} catch (JSONException e) {

			e.printStackTrace();
			// 广告读不出时直接进入主页
			OnViewChange(-100);
		}
	}

	@Override
	public void OnViewChange(int page) {

		// Page -100 is the signal to leave; isFinish makes sure MainActivity is started and this
		// screen finished only once, even if the signal arrives again.
		if (page == -100 && isFinish == true) {

			this.isFinish = false;
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.left_in, R.anim.left_out);

		}

	}

}
