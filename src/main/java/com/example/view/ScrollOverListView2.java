package com.example.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pull-down list of PullDownView2, with the StickyListHeaders rows of its callers:
 * ScrollOverListView already is one.
 */
public class ScrollOverListView2 extends ScrollOverListView {

	public ScrollOverListView2(Context context) {
		super(context);
	}

	public ScrollOverListView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
