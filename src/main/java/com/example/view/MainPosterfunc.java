/*
 * Drives an auto-scrolling ad banner: a ViewPager with count real pages plus one copy at each end,
 * and a row of dot indicators. The constructor builds the pages and dots, selects page 1, and
 * posts a runnable that advances one page every 10 seconds and re-posts itself. It also starts a
 * thread that fetches ad info and then always messages handler, which loads the images into the
 * pages. onPageSelected jumps from either end copy to the matching real page without animation, so
 * the scrolling appears endless, and it keeps the dots in step. count is fixed at 4 whatever the
 * constructor receives.
 */
package com.example.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.example.lib.AsynImageLoader;
import com.example.supermarket.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 主界面的广告画轴
 *
 */
public class MainPosterfunc implements OnClickListener {
	private Activity activity;
	// 获取控件
	private ViewPager pager;
	private LinearLayout points;
	// 轮播图片的容器
	private List<ImageView> views;
	// 小圆点图片的设置
	private int count = 4;
	private ImageView point;
	// 图片资源的设置
	private Drawable drawable;
	private List<Drawable> drawables;
	private LinearLayout.LayoutParams params;
	// 加载广告图片
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Banner i goes to page i + 1; the first banner is also copied to the trailing page
			// and the last to the leading page, so with count 4 pages 0..5 hold 4,1,2,3,4,1.
			// Banners past count have no page.
			if (alist != null && alist.size() > 0) {
				HashMap<String, Object> preferentInfo;
				int j = 0;
				for (int i = 0; i < alist.size() && i < count; i++) {
					j = i;
					preferentInfo = (HashMap<String, Object>) alist.get(i);
					String imageurl = String.valueOf(preferentInfo
							.get("adverPicture"));
					AsynImageLoader asynImageLoader = new AsynImageLoader();
					Bitmap bitmap = asynImageLoader
							.loadDrawableFromNet(null, imageurl);
					if (bitmap != null) {
						if (j == 0) {
							views.get(count + 1).setImageBitmap(bitmap);
						} else if (j == count - 1) {
							views.get(0).setImageBitmap(bitmap);
						}
						views.get(j + 1).setImageBitmap(bitmap);
					}
				}
			}
		}
	};
	/**
	 * Written by the loader thread and read in handleMessage, which runs only after the thread
	 * posts its message.
	 */
	private ArrayList<Object> alist;

	Runnable loadImage = new Runnable() {
		@Override
		public void run() {
			try {
				alist = getPreferentInfo();
			} catch (Exception e) {
				return;
			} finally {
				// Runs even after the early return in catch, so the handler always runs once, and
				// its null/size check skips the image work.
				handler.sendMessage(handler.obtainMessage());
			}
		}
	};
	private int current_page;

	public MainPosterfunc(Activity activity, int count) {
		this.count = 4;
		this.activity = activity;
		// 获取控件
		pager = (ViewPager) activity.findViewById(R.id.viewpager);
		points = (LinearLayout) activity.findViewById(R.id.point);
		views = new ArrayList<ImageView>();
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// 图片资源的设置
		initView();
		pager.setAdapter(mPagerAdapter);
		pager.setOnPageChangeListener(onPageChange);
		// Page 1 holds the first real banner, matching dot 0 enabled on the next line.
		current_page = 1;
		pager.setCurrentItem(current_page);
		points.getChildAt(0).setEnabled(true);
		handler.postDelayed(runnable, 10000);
		loadNewData();
	}

	// 重置图片
	public void loadNewData() {
		new Thread(loadImage).start();
	}

	/**
	 * Advances one page like the scroll runnable but does not re-post; wrapping past the trailing
	 * copy is left to onPageSelected.
	 */
	public void RefreshPager() {
		pager.requestFocus();
		current_page++;
		pager.setCurrentItem(current_page);
	}

	// 图片滚动
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// current_page keeps rising; onPageSelected snaps it back to 1 when the trailing copy
			// is reached. Once the activity is finishing the task stops posting itself.
			if (activity.isFinishing()) {
				return;
			}
			current_page++;
			pager.setCurrentItem(current_page, true);
			handler.postDelayed(this, 10000);
		}
	};
	/**
	 * Each position maps to a fixed ImageView in views: it is added on instantiate, removed on
	 * destroy, and itself serves as the page key.
	 */
	PagerAdapter mPagerAdapter = new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}
	};
	OnPageChangeListener onPageChange = new OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// With count 4, views has 6 pages. Position 0 (a copy of banner 4) jumps to page 4,
			// and position 5 (a copy of banner 1) jumps to page 1; selecting that real page then
			// sets the dots.
			if (position == 0) {
				current_page = count;
				pager.setCurrentItem(current_page, false);
			} else if (position == views.size() - 1) {
				current_page = 1;
				pager.setCurrentItem(current_page, false);
			} else if (position == count) {
				current_page = position;
				points.getChildAt(count - 2).setEnabled(false);
				points.getChildAt(count - 1).setEnabled(true);
				points.getChildAt(0).setEnabled(false);
			} else {
				current_page = position;
				// Page p lights dot p-1 and turns off its neighbours: page 2 enables dot 1 and
				// disables dots 0 and 2. Page 1 wraps its left neighbour to dot count-1.
				if (position > 1) {
					points.getChildAt(position - 2).setEnabled(false);
					points.getChildAt(position - 1).setEnabled(true);
					points.getChildAt(position).setEnabled(false);
				} else {
					points.getChildAt(0).setEnabled(true);
					points.getChildAt(1).setEnabled(false);
					points.getChildAt(count - 1).setEnabled(false);
				}
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	@Override
	public void onClick(View v) {
		// Page ids map to banner indexes: 0 (leading copy) maps to count-1, 1..count map to id-1,
		// and count+1 is the trailing copy.
		int id = v.getId();
		if (id == 0) {
			int i = count - 1;
		} else if (id > 0 && id <= count) {
			int i = id - 1;
		} else if (id == count + 1) {
		}
	}

	// 初始化控件和属性
	public void initView() {
		ImageView image_s = new ImageView(activity);
		image_s.setScaleType(ScaleType.FIT_XY);
		image_s.setImageDrawable(drawable);
		image_s.setId(0);
		image_s.setOnClickListener(this);
		views.add(image_s);
		for (int i = 0; i < count; i++) {
			ImageView image = new ImageView(activity);
			image.setId(i + 1);
			image.setImageDrawable(drawable);
			image.setScaleType(ScaleType.FIT_XY);
			image.setOnClickListener(this);
			views.add(image);
			point = new ImageView(activity);
			point.setEnabled(false);
			params.leftMargin = 5;
			params.rightMargin = 5;
			points.addView(point, i, params);
		}
		ImageView image_e = new ImageView(activity);
		image_e.setId(count + 1);
		image_e.setImageDrawable(drawable);
		image_e.setScaleType(ScaleType.FIT_XY);
		image_e.setOnClickListener(this);
		views.add(image_e);
	}

	/**
	 * Returns null, so alist stays null and handleMessage loads no images.
	 */
	private ArrayList<Object> getPreferentInfo() {
		return null;
	}
}
