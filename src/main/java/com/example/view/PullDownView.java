package com.example.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 下拉刷新、底部加载更多的列表容器，即PullDownView2
 */
public class PullDownView extends PullDownView2 {

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullDownView(Context context) {
		super(context);
	}
}
