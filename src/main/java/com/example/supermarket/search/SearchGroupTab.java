/*
 * Hosts child activities inside one window as an ActivityGroup. On creation it starts
 * TakePhotosActivity under the id "1" and shows that child's decor view as its own content. Back
 * presses and the back key are passed to the current child, which decides what back does.
 */
package com.example.supermarket.search;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;

import com.example.supermarket.R;

public class SearchGroupTab extends ActivityGroup {
	/**
	 * String ids for registering children with the local activity manager; only "1" is used here.
	 */
	public static final String SEARCH_TAB_SEARCH = "1";
	public static final String SEARCH_TAB_RESURL = "2";
	public static final String SEARCH_TAB_PRO = "3";
	public static final String SEARCH_TAB_SERVICE = "4";
	public static final String SEARCH_TAB_List = "5";
	public static final String SEARCH_TAB_ORDERDETAIL = "6";
	public static final String SEARCH_TAB_LISTS = "7";
	public static final String SEARCH_TAB_FAVORITE_SALETE = "8";
	public static final String SEARCH_TAB_FAVORITE_SENDINFO = "9";
	public static final String SEARCH_TAB_FAVORITE_ORDER = "10";
	public static final String SEARCH_TAB_ACTIVITY_PAI = "11";

	/**
	 * Set to the most recently created instance in onCreate, so the group can be reached
	 * statically.
	 */
	public static ActivityGroup group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_group_tab);
		group = this;

		Intent intent;
		intent = new Intent(this, TakePhotosActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Window w = group.getLocalActivityManager().startActivity(
				SEARCH_TAB_SEARCH, intent);
		View view = w.getDecorView();
		group.setContentView(view);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.search_group_tab, menu);
		return true;
	}

	@Override
	public void onBackPressed() {
		group.getLocalActivityManager().getCurrentActivity().onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return this.getCurrentActivity().onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

}
