/*
 * Shows a full-width popup inflated from alert_my. It closes either through its cancel button or
 * through a touch released above the pop_layout panel. Both close paths write "1" under the key
 * "my" through SpUtil and commit it, so other code can read that key to know the popup was closed.
 */
package com.example.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.example.lib.SpUtil;
import com.example.supermarket.R;

public class MyPopupWindow extends PopupWindow {
	private Button btn_cancel;
	SpUtil sp;
	private View mMenuView;

	@SuppressWarnings("static-access")
	public MyPopupWindow(Activity context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.alert_my, null);
		btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
		sp = new SpUtil(context);
		// 取消按钮
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
				  // The flag is written after dismiss, and commit is needed for the value to be
				  // saved.
				  sp.putVal("my", "1");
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
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@SuppressWarnings("static-access")
			public boolean onTouch(View v, MotionEvent event) {
				// The top edge of pop_layout within mMenuView marks where the panel starts, so a
				// release with y above it counts as a touch outside the panel.
				int height = mMenuView.findViewById(R.id.pop_layout)
						.getTop();
				int y = (int) event.getY();
 					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < height) {
							  sp.putVal("my", "1");
							  sp.commit();
							MyPopupWindow.this.dismiss();
						}
					}
				// Returning true for every event keeps the later events of a gesture, including
				// ACTION_UP, coming to this listener.
				return true;
			}
		});

	}

}
