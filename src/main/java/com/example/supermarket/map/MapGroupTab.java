/*
 * Hosts MapActivity inside an ActivityGroup under the id "1" and shows its window as the group's
 * own content. Back presses and the Back key are passed to the embedded activity, which decides
 * whether to handle them. The static group field lets other code reach this host.
 */
package com.example.supermarket.map;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

public class MapGroupTab extends ActivityGroup {
	static final String MARKET_TAB = "1";
	static final String MARKET_MAP = "2";
	static final String MARKET_FAVRITES = "3";
	public static ActivityGroup group;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		group = this;
		Intent intent = new Intent(this, MapActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Window w = group.getLocalActivityManager().startActivity(MARKET_TAB, intent);
		View view = w.getDecorView();
		group.setContentView(view);
	}

	
	public void onBackPressed() {
		group.getLocalActivityManager().getCurrentActivity().onBackPressed();
	}
	 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The embedded activity's answer becomes this group's answer.
			return getCurrentActivity().onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}
}
