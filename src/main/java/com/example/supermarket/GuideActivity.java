/*
 * Runs the guide pages laid out inside `MyScrollLayout` and listens to its page events. A page
 * index lights the matching dot in `pointLLayout`; the -100 signal, sent on a forward swipe from
 * the last page, opens `MainActivity` and closes this screen.
 */
package com.example.supermarket;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;

/**
 * 引导页：第一次启动时显示，翻过最后一页进入主界面
 */
public class GuideActivity extends BaseActivity implements
		MyScrollLayout.OnViewChangeListener {
	private MyScrollLayout mScrollLayout;
	private LinearLayout pointLLayout;
	/**
	 * Guards against repeated -100 events, so `MainActivity` is started only once.
	 */
	private boolean isFinish = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before `setContentView`.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_guide);
		mScrollLayout = (MyScrollLayout) findViewById(R.id.ScrollLayout);
		pointLLayout = (LinearLayout) findViewById(R.id.llayout);
		mScrollLayout.SetOnViewChangeListener(this);
		// Marks the first page, since the layout starts at page 0 and sends no event for it.
		setPoint(0);
	}

	// 当前页的圆点亮起
	private void setPoint(int index) {
		for (int i = 0; i < pointLLayout.getChildCount(); i++) {
			// Dot i is enabled only when it matches the page, so there must be one dot child per
			// page.
			pointLLayout.getChildAt(i).setEnabled(i == index);
		}
	}

	@Override
	public void OnViewChange(int page) {
		if (page == -100) {
			if (isFinish) {
				isFinish = false;
				startActivity(new Intent(this, MainActivity.class));
				finish();
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
			}
		} else {
			setPoint(page);
		}
	}
}
