/*
 * A `PagerAdapter` over a fixed list of views that already exist. Each view is its own page key,
 * so `instantiateItem` adds the view, `destroyItem` removes it and `isViewFromObject` compares by
 * identity.
 */
package com.example.supermarket.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 分页Adapter，每页一个View（选择好友、小票格子）
 */
public class MyViewPagerAdapter extends PagerAdapter {
	private Context mContext;
	private List<? extends View> mLists;

	public MyViewPagerAdapter(Context pContext, List<? extends View> pLists) {
		mContext = pContext;
		mLists = pLists;
	}

	@Override
	public int getCount() {
		return mLists.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The same instance is reused every time, so the view must not still have a parent when it
		// is added.
		container.addView(mLists.get(position));
		return mLists.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removing the view on destroy lets the same view be added again when its page comes back.
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
