/*
 * A full-width bottom popup built from alert_pop with two choice buttons passed to the caller's
 * listener and a cancel button that dismisses it.
 */
package com.example.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.example.supermarket.R;

/**
 * 选择性别的底部弹出框：男、女、取消
 */
public class SelectPicPopupWindow extends PopupWindow {

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		View mMenuView = LayoutInflater.from(context).inflate(R.layout.alert_pop, null);
		mMenuView.findViewById(R.id.btn_take_man).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.btn_pick_wowman).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(mMenuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable so the popup takes key input such as back while shown.
		setFocusable(true);
		// Translucent dark background behind the buttons.
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}
}
