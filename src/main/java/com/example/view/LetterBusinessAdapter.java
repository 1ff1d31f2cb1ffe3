/*
 * Wraps another list adapter and shows a letter group header above a row whose sort key starts
 * with a different group than the row before it. A subclass supplies the header views and a sort
 * key list indexed like the wrapped adapter's rows.
 */
package com.example.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 说明： 快速索引
 */

public abstract class LetterBusinessAdapter extends LetterBaseAdapter {

	public LetterBusinessAdapter(ListAdapter listAdapter) {
		super(listAdapter);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = listAdapter.getView(position, convertView, parent);
		enableFor(position, view);
		return view;
	}

	private void enableFor(int position, View view) {
		// Rows whose layout lacks either header view are left untouched.
		if (getTitleTextView(view) == null || getTitleView(view) == null) {
			return;
		}
		// 与上一项首字母不同时显示分组标题
		String letter = getAlpha(getSortKeys().get(position));
		// getAlpha never returns a single space, so row 0 always shows its header. With keys
		// "apple", "Avocado", "berry", rows 0 and 2 show A and B and row 1 hides its header.
		String previousLetter = " ";
		if (position - 1 >= 0) {
			previousLetter = getAlpha(getSortKeys().get(position - 1));
		}
		if (!(previousLetter.equals(letter))) {
			getTitleView(view).setVisibility(View.VISIBLE);
			getTitleTextView(view).setText(letter);
		} else {
			getTitleView(view).setVisibility(View.GONE);
		}
	}

	private String getAlpha(String str) {
		if (str == null) {
			return "#";
		}
		if (str.trim().length() == 0) {
			return "#";
		}
		char c = str.trim().substring(0, 1).charAt(0);
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		if (pattern.matcher(c + "").matches()) {
			return (c + "").toUpperCase(Locale.getDefault());
		} else {
			// Any first character other than an ASCII letter, such as the 5 in "5th", falls into
			// this one group.
			return "热门";
		}
	}

	/**
	 * 获取Listview头View
	 */
	public abstract View getTitleView(View convertView);

	/**
	 * 获取Listview头要显示的View
	 */
	public abstract TextView getTitleTextView(View convertView);

	public abstract ArrayList<String> getSortKeys();

}
