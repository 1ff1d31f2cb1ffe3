/*
 * Shows friends from gv_list as swipeable pages of four-column grids, eight per page, with a row
 * of dots marking the current page. Each page's MyGridAdapter reports picks to getSale, which
 * merges them into friendAll without duplicate objects. The confirm button keeps the entries whose
 * flag is "1" and refuses more than three with a toast. Otherwise it hands them to
 * TakeActivity.getFriendsId, dismisses and empties friendAll. A touch released above pop_layout
 * just dismisses.
 */
package com.example.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.lib.SpUtil;
import com.example.supermarket.R;
import com.example.supermarket.adapter.MyViewPagerAdapter;
import com.example.supermarket.search.TakeActivity;
import com.example.vo.SelectFriendsVO;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

public class SelectFriendsPopupWindow extends PopupWindow implements
		MyGridAdapter.FriendSaleListener {

	private View mMenuView;
	private Button btn_sure;
	Context context;
	List<SelectFriendsVO> gv_list;
	List<SelectFriendsVO> chosen;
	private static final int THUMB_SIZE = 150;
	
	
	boolean ischeck = false;
	private  IWXAPI api;
	
	
	
	private TextView gr_tv;
	SpUtil sp;
	public static String sucess = "ok";
	
	private ViewPager viewPager; // android-support-v4中的滑动组件
	private List<View> mLists; // 滑动的页面集合
	private int currentIndex;
	private ImageView dotView;

	private static final float APP_PAGE_SIZE = 8.0f;
	private int pageItemCount = 8;
	private LinearLayout mViewPoints;
	private ImageView[] imageViews;
	private MyViewPagerAdapter adapter;// 自定义的适配器

	private int viewPager_size;
	int viewpager_size = 0;
	List list = new ArrayList();
	private MyGridAdapter gAdapter;
	public SelectFriendsPopupWindow(final Activity context,
			OnClickListener itemsOnClick, List<SelectFriendsVO> gv_list) {
		super(context);
		this.context = context;
		this.gv_list = gv_list;
		sp = new SpUtil(context);
		
		// APP_ID and friendAll are declared below the constructor, but instance initializers run
		// right after super(), so both hold their values here.
		api = WXAPIFactory.createWXAPI(context, APP_ID);
		api.registerApp(APP_ID);
		
		friendPicks = new ArrayList<SelectFriendsVO>();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.alert_friends, null);

		btn_sure = (Button) mMenuView.findViewById(R.id.btn_sure);
		viewPager = (ViewPager) mMenuView.findViewById(R.id.viewpager);
		viewPager.setOnPageChangeListener(new MyOnPageChanger()); // 设置页面滑动侦听器
		gr_tv = (TextView) mMenuView.findViewById(R.id.gr_tv);
		
		mViewPoints = (LinearLayout) mMenuView.findViewById(R.id.viewGroup);

		btn_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (friendAll!=null) {
					chosen = new ArrayList<SelectFriendsVO>();
					for (SelectFriendsVO friend : friendAll) {
						if (friend.getFlag().equals("1")) {
							chosen.add(friend);
						}
					}
					// Four or more flagged entries leave the popup open with friendAll intact;
					// zero to three pass through.
					if (chosen.size()>3) {
						Toast.makeText(context, "请选择三个好友", Toast.LENGTH_SHORT).show();
						return;
					}
					TakeActivity.getFriendsId(chosen);
					dismiss();
					// Cleared only after a successful hand-off; a later getSale refills it from
					// friendPicks, which is not cleared.
					friendAll.clear();
				} else {
					dismiss();
				}
				
			}

		});
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
		// Runs last because it fills viewPager, gr_tv and mViewPoints, which are found above.
		griview();// 分页加载数据
	}
	public final String APP_ID = "YOUR_WECHAT_APP_ID";
	List<SelectFriendsVO> friendAll = new ArrayList<SelectFriendsVO>();
	/**
	 * Grows with every friend passed to getSale for the life of the popup.
	 */
	List<SelectFriendsVO> friendPicks;

	public void griview() {
		if (gv_list != null && gv_list.size() > 0) {
			gr_tv.setVisibility(View.GONE);
			
			// APP_PAGE_SIZE is a float, so the division is not truncated: 17 friends give 17 / 8.0
			// = 2.125, rounded up to 3 pages.
			viewpager_size = (int) Math
					.ceil(gv_list.size() / APP_PAGE_SIZE);
			imageViews = new ImageView[viewpager_size];
			mLists = new ArrayList<View>();
			for (int i = 0; i < viewpager_size; i++) {

				My_GirdViews gv = new My_GirdViews(context);

				// Every page's adapter gets the full list plus its page index i; gAdapter keeps
				// only the adapter of the last page built.
				gAdapter = new MyGridAdapter(context,
						gv_list, i, sucess);
				gv.setAdapter(gAdapter);

				gv.setClickable(true);
				gv.setFocusable(true);
				
				// Registering on each adapter lets picks on any page reach getSale.
				gAdapter.registerListener(this);
				gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
				gv.setNumColumns(4);
				gv.setHorizontalSpacing(2);
				gv.setVerticalSpacing(2);

				mLists.add(gv);

				// 下方小圆点的导航
				dotView = new ImageView(context);
				// 设置小原点的大小
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					10, 10);
				layoutParams.setMargins(5, 0, 5, 0);
				dotView.setLayoutParams(layoutParams);
				imageViews[i] = dotView;
				// 为小圆点设置背景
				if (i == 0) {
					imageViews[i]
							.setBackgroundResource(R.drawable.reddot);

				} else {
					imageViews[i]
							.setBackgroundResource(R.drawable.graydot);
				}
				// 添加小圆点
				if(viewpager_size>1){
					mViewPoints.addView(imageViews[i]);
				}
				

			}
			adapter = new MyViewPagerAdapter(context, mLists);
			viewPager.setAdapter(adapter);
		}
	}

	@Override
	public void getSale(SelectFriendsVO friend) {
		if (friend!=null) {
			friendPicks.add(friend);
			// Appends all of friendPicks, not just the new friend, then drops repeats. Picking A
			// then B gives friendAll [A], then [A, A, B], then [A, B].
			friendAll.addAll(friendPicks);
			removeDuplicate(friendAll);
		}
	}
	/** 删除ArrayList中重复元素，保持顺序 */
	public void removeDuplicate(List list) {
		// Walks j downward so a removal never shifts an index still to be checked, and the first
		// copy is kept. SelectFriendsVO does not override equals, so only the same object counts
		// as a repeat.
		for (int i = 0; i < list.size() - 1; i++) {
			for (int j = list.size() - 1; j > i; j--) {
				if (list.get(j).equals(list.get(i))) {
					list.remove(j);
				}
			}
		}
	}

	class MyOnPageChanger implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int position) {

		}

		@Override
		public void onPageScrolled(int position, float pisitionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {

			// 设置当前页面的小圆点
			for (int i = 0; i < imageViews.length; i++) {
				// Each pass re-marks the selected dot red and greys any other. With three pages
				// and position 1, the dots end grey, red, grey.
				imageViews[position]
						.setBackgroundResource(R.drawable.reddot);
				// 前提：不是当前页面
				if (position != i) {
					imageViews[i]
							.setBackgroundResource(R.drawable.graydot);
				}

			}
		}

	}

}
