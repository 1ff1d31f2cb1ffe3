/*
 * Overlays a search bar layout on a host activity's content and shows or hides it with enter and
 * exit animations. The bar starts hidden. Its close view hides it, and showOrGoneView toggles it,
 * with the state kept in a static flag.
 */
package com.example.supermarket.search;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.example.supermarket.R;

public class FloatActivity {
	/**
	 * Static, so it is shared by every instance, and each new instance resets it to false.
	 */
	public static boolean isVisibile = false;
	private Activity activity;
	
	private LayoutInflater inflater ;//创建LayoutInflater对象 
	private View view;
	private EditText et;
	String search_key;
	public FloatActivity(Activity activity) {
		this.activity=activity;
		inflater = activity.getLayoutInflater();
		view=inflater.inflate(R.layout.model_search_bar,null);
		// addContentView puts the bar on top of the existing content at full width and height
		// instead of replacing that content.
		this.activity.addContentView(view,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));

		et = ((EditText)view.findViewById(R.id.etSearchBarSearch));
		
		view.findViewById(R.id.textView1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				removeView();
			}
		});
		view.setVisibility(View.GONE);
		isVisibile=false;
	}
	public void removeView(){
		isVisibile =false;
		view.setVisibility(View.GONE);
		view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.anim_exit));
	}
	public void VisibileView(){
		isVisibile =true;
		view.setVisibility(View.VISIBLE);
		view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.anim_exit));
	}
	
	/**
	 * Flips the flag and the visibility together and returns the new state: true means the bar was
	 * just shown.
	 */
	public boolean showOrGoneView()
	{
		if (isVisibile)//显示状态
		{
			isVisibile = false;
			view.setVisibility(View.GONE);
			view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.anim_exit));
		}else{
			isVisibile = true;
			view.setVisibility(View.VISIBLE);
			view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.anim_enter));
		}
		return isVisibile;
	}
	
	public boolean isVisibile() {
		return isVisibile;
	}
	
	// 隐藏输入法
	private void hideIM(View edt)
	{
		try
		{
			InputMethodManager im = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			IBinder windowToken = edt.getWindowToken();
			if (windowToken != null)
			{
				im.hideSoftInputFromWindow(windowToken, 0);
			}
		} catch (Exception e)
		{

		}
	}
}
