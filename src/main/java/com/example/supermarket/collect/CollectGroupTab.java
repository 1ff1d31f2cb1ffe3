/*
 * Hosts CouponActivity inside an ActivityGroup: the child is started through the
 * LocalActivityManager under the id "3" (FAVORITE_TAB), and its window's decor view becomes this
 * group's content. The static group field exposes the running instance, and back presses and the
 * back key are passed to the child currently shown.
 */
package com.example.supermarket.collect;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

public class CollectGroupTab  extends ActivityGroup{

	public static ActivityGroup group;
	
	public final static String FAVORITE_TAB="3";   //查询
	public final static String FAVORITE_MAP="4";  //地图模式
	public final static String FAVORITE_SALETE="5"; //限时销售详情
	public final static String FAVORITE_SENDINFO="6";  //积分赠送
	public final static String FAVORITE_ORDER="7";  //积分记录
	public final static String FAVORITE_ORDERDETAIL="8";  //积分详情
	public final static String FAVORITE_LIST="9";
	public final static String FAVORITE_INFO="10";  //优惠券详情
	public final static String FAVORITE_Camars="11";  //摄像头扫描
	public final static String FAVORITE_SHOP="12";  // 商品搜索详情
	public final static String FAVORITE_SHOP_GAME="13";   // 购物股票
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		group=this;
		Intent intent = new Intent(this, CouponActivity.class);		
	        // Activity转为View
	    Window w = group.getLocalActivityManager().startActivity(FAVORITE_TAB, intent);
	    View view = w.getDecorView();
	    group.setContentView(view);
		
	}
	@Override
	public void onBackPressed() {
		// Forwards instead of calling super, so this method never finishes the group itself; the
		// child decides what back does.
		group.getLocalActivityManager().getCurrentActivity().onBackPressed();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK )
        {
                // Returns the child's result, so the group's own key handling is skipped for back.
                return getCurrentActivity().onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
	}

}
