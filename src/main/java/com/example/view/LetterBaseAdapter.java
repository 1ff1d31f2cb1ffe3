/*
 * Abstract adapter that forwards count, items and ids to a wrapped ListAdapter, leaving getView to
 * subclasses.
 */
package com.example.view;

import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * 快速索引的基类：行数、数据与id取自被包装的适配器
 */
public abstract class LetterBaseAdapter extends BaseAdapter {

	/**
	 * Protected so subclasses can read the same rows while building their views.
	 */
	protected ListAdapter listAdapter;

	public LetterBaseAdapter(ListAdapter listAdapter) {
		this.listAdapter = listAdapter;
	}

	@Override
	public int getCount() {
		return listAdapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return listAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return listAdapter.getItemId(position);
	}
}
