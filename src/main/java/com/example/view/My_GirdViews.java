/*
 * A plain GridView subclass with only the code constructor.
 */
package com.example.view;

import android.content.Context;
import android.widget.GridView;

/**
 * 分页里的GridView
 */
public class My_GirdViews extends GridView {

	public My_GirdViews(Context context) {
		super(context);
	}
}
