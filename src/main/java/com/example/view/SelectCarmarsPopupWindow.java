/*
 * A full-width bottom popup built from alert_carmars: the two choice buttons go to the caller's
 * listener, and the cancel button or a release above pop_layout dismisses it. It is focusable,
 * slides with AnimBottom and sits on a translucent dark background.
 */
package com.example.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.example.supermarket.R;

/**
 * 选择拍照或相册的底部弹出框，两个按钮交给调用方的OnClickListener处理
 */
public class SelectCarmarsPopupWindow extends PopupWindow {

	private View mMenuView;

	public SelectCarmarsPopupWindow(Activity context, OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.alert_carmars, null);
		// Both buttons share one listener, so it must tell them apart by view id.
		mMenuView.findViewById(R.id.btn_take_pic).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.btn_pick_xiangce).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		// 点在弹出框外面时关闭
		mMenuView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// pop_layout's top inside the root view is the edge; a release with y above it
				// counts as outside the menu and dismisses.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				if (event.getAction() == MotionEvent.ACTION_UP && event.getY() < height) {
					dismiss();
				}
				// Every touch on the root is consumed, whether or not it dismisses.
				return true;
			}
		});
	}
}
