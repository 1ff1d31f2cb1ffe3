/*
 * Shows a full-width popup built from the alert_shuoming layout. It closes in two ways: through
 * its cancel button, or through a touch released above the pop_layout panel. Either path stores
 * "close" as "1" through SpUtil and commits it, so the flag persists after the window is gone.
 */
package com.example.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.example.lib.SpUtil;
import com.example.supermarket.R;

public class SearchPopupWindow extends PopupWindow {

	private Button btn_cancel;
	private View mMenuView;
	/**
	 * Shared by both dismiss paths to persist the close flag.
	 */
	SpUtil sp;

	public SearchPopupWindow(Activity context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mMenuView = inflater.inflate(R.layout.alert_shuoming, null);
		btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
		sp=new SpUtil(context);

		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();
				sp.putVal("close", "1");
				sp.commit();
			}
		});
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(new BitmapDrawable());
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// getTop and event.getY are both measured from mMenuView's top. With the panel at
				// 300 px, a release at y = 120 is above it and closes the popup, while y = 400
				// does not.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						sp.putVal("close", "1");
						sp.commit();
						dismiss();
					}
				}
				return true;
			}
		});

	}
}
