/*
 * Base activity that turns the back key into a press-twice-to-exit control, reports resume and
 * pause to JPush, and toggles the soft keyboard once on resume when Constant.iskey is set. Every
 * back press clears the cached city and state values in SpUtil and sets close, my and brake to
 * "2"; a second press within three seconds kills the process.
 */
package com.example.supermarket;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;

import com.example.lib.Constant;
import com.example.lib.SpUtil;

public class BaseActivity extends InstrumentedActivity {
	boolean isExit = false;
	Context mContext;
	SpUtil sp;

	/**
	 * Runs three seconds after the first back press and clears isExit, closing the window for the
	 * second press.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean ret = true;
		// Menu and back are consumed by returning true, so the menu key does nothing and back
		// never reaches the default finish.
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			break;
		case KeyEvent.KEYCODE_BACK:
			ToQuitTheApp();
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;

	}

	private void ToQuitTheApp() {

		if (isExit) {
			// 清除缓存数据
			sp.putVal("state", "");
			sp.putVal("cityId", "");
			sp.putVal("cityName", "");
			sp.putVal("cityflag", "");

			sp.putVal("close", "2");
			sp.putVal("my", "2");
			sp.putVal("brake", "2");
			sp.commit();

			// 如果是true，退出应用
			this.finish();
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		} else {
			sp.putVal("cityflag", "");
			sp.putVal("state", "");
			sp.putVal("cityId", "");
			sp.putVal("cityName", "");

			sp.putVal("close", "2");
			sp.putVal("my", "2");
			sp.putVal("brake", "2");
			sp.commit();

			isExit = true;
			Toast.makeText(this, "再按一次退出" + getResources().getString(R.string.app_name),
					Toast.LENGTH_SHORT).show();
			// 判断handler，传递isExit,3秒后isExit为false
			mHandler.sendEmptyMessageDelayed(0, 3000);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mContext = this;

		// sp is created here, so ToQuitTheApp depends on onResume having run first.
		sp = new SpUtil(mContext);

		JPushInterface.onResume(this);

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			if (Constant.iskey == true) {

				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);

				// Cleared after one toggle so later resumes do not toggle the keyboard again until
				// iskey is true once more.
				Constant.iskey = false;

			}

		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);

	}
}
