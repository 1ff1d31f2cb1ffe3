/*
 * Hosts the settings screens inside one ActivityGroup. onCreate stores the instance in the static
 * group field, starts MySettingActivity through the local activity manager under the SETTING_TAB
 * id, and uses that child's decor view as the group's own content. Back presses and back key
 * events go to the current child, while other keys get the default handling. Activity results
 * delivered to the group are handed to the current child, cast to MySettingActivity.
 */
package com.example.supermarket.setting;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;

import com.example.supermarket.R;

public class SettingGroupTab extends ActivityGroup {

	/**
	 * Set to the instance in onCreate, so other code can reach the group's local activity manager;
	 * it is null before any instance is created.
	 */
	public static ActivityGroup group;
	/**
	 * String ids that name child activities in the local activity manager; only SETTING_TAB is
	 * used here, as the id of the first child.
	 */
	public static final String SETTING_TAB="1";
	public static final String SETTING_FB="2";
	public static final String SETTING_USER="3";
	public static final String SETTING_AMEND="4";
	public static final String STTING_TAB_SERVICE="5";
	public static final String STTING_TAB_ORDERDETAIL="6";
	public static final String STTING_TAB_LISTS="7";
	public static final String STTING_TAB_FAVORITE_SALETE="8";
	public static final String STTING_TAB_FAVORITE_SENDINFO="9";
	public static final String STTING_TAB_FAVORITE_ORDER="10";
	public static final String STTING_TAB_MYYOUHUI="11";
	public static final String STTING_TAB_NOTICE="12";
	public static final String STTING_TAB_UPLOADRECORD="13";
	public static final String STTING_TAB_SETTING="14";
	public static final String STTING_TAB_ADDFRIENDS="15";
	public static final String STTING_TAB_ODERLIST="16";
	public static final String STTING_TAB_ODER="16";
	public static final String STTING_TAB_FRIEND="17";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		group = this;
		
		Intent intent = new Intent(this, MySettingActivity.class)
		.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		Window w = group.getLocalActivityManager().startActivity(SETTING_TAB,
				intent);
		// The child's window decor becomes the group's view, so the child's layout fills the
		// group.
		View view = w.getDecorView();
		group.setContentView(view);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.setting_group_tab, menu);
		return true;
	}

	@Override
	public void onBackPressed() {
		group.getLocalActivityManager().getCurrentActivity().onBackPressed();
	}
	 @Override
     public boolean onKeyDown (int keyCode, KeyEvent event) 
     {
         return keyCode == KeyEvent.KEYCODE_BACK ? getCurrentActivity().onKeyDown(keyCode, event) : super.onKeyDown(keyCode, event);
     }
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		    MySettingActivity mySetting = (MySettingActivity) getLocalActivityManager().getCurrentActivity();
			mySetting.onActivityResult(requestCode, resultCode, data);
		}
		
}
