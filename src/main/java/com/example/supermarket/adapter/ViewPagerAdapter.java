/*
 * Narrows `MyViewPagerAdapter` to a list of `GridView` pages; all of its behaviour is inherited.
 */
package com.example.supermarket.adapter;

import android.content.Context;
import android.widget.GridView;

import java.util.List;

/**
 * 小票格子分页Adapter，每页一个GridView
 */
public class ViewPagerAdapter extends MyViewPagerAdapter {

	public ViewPagerAdapter(Context pContext, List<GridView> pLists) {
		super(pContext, pLists);
	}
}
