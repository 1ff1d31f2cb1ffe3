/*
 * A list that registers itself as its own scroll-over listener. Every callback returns false
 * except that `onMotionUp`, while the inherited flag `canRefleash` is set, clears the flag and
 * calls the registered refresh listener.
 */
package com.example.supermarket.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.example.view.ScrollOverListView;

/**
 * 下拉刷新的列表：松开下拉头时通知OnRefreshListener，刷新完后调用onRefreshComplete收起
 */
public class MarketInfoList extends ScrollOverListView implements
		ScrollOverListView.OnScrollOverListener {

	private OnRefreshListener refreshListener;

	public MarketInfoList(Context context) {
		super(context);
		// Both constructors register, so XML and code construction behave the same.
		setOnScrollOverListener(this);
	}

	public MarketInfoList(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollOverListener(this);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	@Override
	public boolean onListViewTopAndPullDown(int delta) {
		return false;
	}

	@Override
	public boolean onListViewBottomAndPullUp(int delta) {
		return false;
	}

	@Override
	public boolean onMotionDown(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onMotionMove(MotionEvent ev, int delta) {
		return false;
	}

	@Override
	public boolean onMotionUp(MotionEvent ev) {
		if (canRefleash) {
			// The flag is cleared before the callback, so one release triggers at most one
			// refresh.
			canRefleash = false;
			if (refreshListener != null) {
				refreshListener.onRefresh();
			}
		}
		return false;
	}

	public interface OnRefreshListener {
		void onRefresh();
	}
}
