/*
 * Runs the app's main screen as a TabActivity. It builds the bottom tab bar, keeps a badge image
 * in step with counts from the server and saves several preferences. onCreate records the screen
 * size and then builds the tabs, either with the first tab selected through init() or with a saved
 * tab selected through changeTab(), depending on the "state" preference that the tab touch
 * listeners write. Each onResume enqueues Volley requests, and their responses reach Handlers that
 * write preferences ("path", "notice", "cageory") or show toasts. The static fields tab, sp,
 * hashSet and ticket_showImage back the public static methods that switch tabs or toggle the
 * badge, so those methods work only after onCreate has run. The broadcast receivers are registered
 * in onResume and removed in onPause.
 */
package com.example.supermarket;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.lib.Constant;
import com.example.lib.FileIO;
import com.example.lib.SpUtil;
import com.example.supermarket.application.SuperMarketApplication;
import com.example.supermarket.util.MyVolley;
import com.example.supermarket.util.SDCardFileUtils;
import com.example.supermarket.util.Utils;
import com.example.view.LocaleChoseFunc;
import com.example.view.SelectCarmarsPopupWindow;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every tab indicator is inflated from tab_item_view and shows one of two looks: the
 * cImageViewArray icon with clickColor, or the mImageViewArray icon with unclickColor. All the
 * repaint code below gives the chosen child the first look and every other child it names the
 * second look, using the same index in both icon arrays.
 */
@SuppressLint("ShowToast")
public class MainActivity extends TabActivity implements View.OnClickListener {

	// 切换城市
	public static final String SHOW_LOCAL_CITY_CHOSE_VIEW = "SHOW_LOCAL_CITY_CHOSE_VIEW";
	// 切换类型
	public static final String SHOW_TYPE_CHOSE_VIEW = "SHOW_TYPE_CHOSE_VIEW";
	// 选择城市
	public static final int SHOW_CITY_VIEW = 6;
	// 选择类型
	public static final int SHOW_TYPE_VIEW = 7;
	/** 用来存放TabHost中的一些容纳窗口 */
	public static TabHost tab;
	// 标签选中与未选中时的文字颜色
	private static String clickColor = "#d40b0a";
	private static String unclickColor = "#464646";
	/**
	 * Holds the ids passed to startAddAnimation, and the badge image is shown while the set is
	 * non-empty. The set is static, so it outlives any one activity instance; removeSet empties it
	 * in one step.
	 */
	public static Set<String> hashSet = new HashSet<String>();
	/**
	 * A string flag compared with equals("true") in onResume. If it is set to "true" before the
	 * activity resumes, the next onResume selects tab 4 once and then sets it back to "false".
	 */
	public static String flags = "false";
	public static String youhui = "false";
	static int org_color;
	/**
	 * The preference store shared by instance code and the static tab methods. It is assigned in
	 * onCreate, so before that it is null for any static caller.
	 */
	static SpUtil sp;
	private Context mContext;

	private LocaleChoseFunc localeChoseFunc;
	private MainBroadCastReceiver mainBroadCastReceiver;
	private IntentFilter filter;
	/**
	 * The badge image from the main layout, looked up in onCreate. startAddAnimation, removeSet
	 * and show only change its visibility.
	 */
	public static ImageView ticket_showImage;
	private SuperMarketApplication application;
	private RelativeLayout layout;
	private LayoutInflater layoutInflater;
	String loginname;
	/**
	 * The value of the id_member query parameter from the launch URI, or null when the activity
	 * was started without data. bindFriend sends it as friend_id.
	 */
	String friendId;
	/**
	 * The screen width in pixels, used by init and changeTab to size each tab indicator.
	 */
	int width;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The steps are ordered: the window feature comes before setContentView, sp comes before
		// the login check, and width comes before the tabs are built.
		super.onCreate(savedInstanceState);

		org_color = getResources().getColor(R.color.topbar_org);

		// 加入错误统计接口
		MobclickAgent.onError(this);
		mContext = this;
		// sp must exist before the URI check below, because that check reads the saved login name.
		sp = new SpUtil(mContext);
		application = (SuperMarketApplication) getApplication();
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		// requestWindowFeature has to run before setContentView, because Android refuses window
		// features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.activity_main);
		
		Intent tIntent = this.getIntent();
		tIntent.getScheme();
		Uri myURI = tIntent.getData();
		// A launch URI with a non-empty "id_member" query parameter opens LoginActivity when no
		// login name is saved. The value is kept in friendId for bindFriend.
		if (myURI != null) {
			friendId = myURI.getQueryParameter("id_member");
			if (friendId != null && !friendId.equals("")
					&& (sp.getString("APP_LOGIN_USER_NAME") == null
					|| sp.getString("APP_LOGIN_USER_NAME").equals(""))) {
				// LoginActivity is started on top, but this onCreate keeps running, so the tab bar
				// is still built underneath it.
				Intent ins = new Intent();
				ins.setClass(this, LoginActivity.class);
				startActivity(ins);
			}
		}

		// 初始化文件管理
		FileIO.setContext(getBaseContext());
		// The badge is looked up here, before any tab is built, so the static badge methods can
		// use it once onCreate returns.
		ticket_showImage = (ImageView) findViewById(R.id.ticket_show);
		WindowManager windowManager = this.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// The screen size is stored in shared constants. width keeps the screen width for sizing
		// the tab indicators.
		Constant.ConValue.screenWidth = display.getWidth();
		Constant.ConValue.screenHeight = display.getHeight();
		// width must be set before init or changeTab runs, since each indicator is sized as width
		// / 4. For example, a 1080 px wide screen gives 270 px per indicator.
		width = display.getWidth();
		fileDir = SDCardFileUtils.getSDCardPath() + "supermarket_photo/photo";

		// The code here writes only "3" or "" to "state": the tab-3 touch listeners and changeTabM
		// write "3", and the other listeners write "". A saved "3" therefore reopens tab 3, while
		// an empty value falls back to init(). A non-numeric stored value would make parseInt
		// throw.
		if (null != sp.getString("state")
				&& !sp.getString("state").equals("")) {
			String num = sp.getString("state");
			changeTab(Integer.parseInt(num));
		} else {
			init();
		}

		// Created after the tabs are built. onResume and onPause register and unregister through
		// it, and MainBroadCastReceiver calls it when the city action arrives.
		localeChoseFunc = new LocaleChoseFunc(this);

		// The receiver and its filter are only built here; the receiver is registered in onResume,
		// so it receives nothing until the activity resumes.
		mainBroadCastReceiver = new MainBroadCastReceiver();
		filter = new IntentFilter();
		filter.addAction(SHOW_LOCAL_CITY_CHOSE_VIEW);
		filter.addAction(SHOW_TYPE_CHOSE_VIEW);
	}

	/** 区域选择的弹出窗口 */
	SelectCarmarsPopupWindow pop;
	/**
	 * Returns the city chooser created in onCreate, or null if called before onCreate.
	 */
	public LocaleChoseFunc getLocalChoseFunc() {
		return localeChoseFunc;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	/**
	 * Updates the badge only when the set really changes. HashSet.add returns false for an id
	 * already present, and remove returns false for an id that is absent. For example, adding "A"
	 * to an empty set gives tag true and size 1, so the badge is shown; adding "A" again gives
	 * false and nothing changes; removing "A" gives true and size 0, so the badge is hidden.
	 */
	public static void startAddAnimation(Boolean isAdd, String porid) {
		// 集合有变化时，根据是否为空显示或隐藏提示图标
		boolean tag;
		if (isAdd) {
			tag = hashSet.add(porid);
		} else {
			tag = hashSet.remove(porid);
		}
		if (tag) {
			int count = hashSet.size();
			if (count > 0) {
				ticket_showImage.setVisibility(View.VISIBLE);
			} else {
				ticket_showImage.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Empties the tracked ids and hides the badge in both branches, so after this call the badge
	 * is hidden whether or not the set held ids.
	 */
	public static void removeSet() {
		if (hashSet.size() > 0) {
			hashSet.clear();
			ticket_showImage.setVisibility(View.GONE);
		} else {
			ticket_showImage.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 初始化TabHost方法
	 */
	private void init() {
		// Builds one tab per entry of mTabClassArray. mTextviewArray supplies both the tab tag and
		// the label, so the text and icon arrays must be at least as long as the class array. Tab
		// 0 starts selected because getTabItemView paints index 0 in the selected look and TabHost
		// opens on the first tab added.
		tab = getTabHost();
		layoutInflater = LayoutInflater.from(this);
		int count = Constant.ConValue.mTabClassArray.length;
		for (int i = 0; i < count; i++) {
			TabHost.TabSpec tabSpec = tab
					.newTabSpec(Constant.ConValue.mTextviewArray[i])
					.setIndicator(getTabItemView(i))
					.setContent(getTabItemIntent(i));// 为每一个Tab按钮设置图标、文字和内容
			tab.addTab(tabSpec);// 将Tab按钮添加进Tabhost中
			// The layout params exist only after addTab has attached the indicator, so the width
			// can be set only at this point. Each indicator gets a quarter of the screen width.
			tab.getTabWidget().getChildAt(i).getLayoutParams().width = width / 4;
		}
		// Each of the four listeners repaints children 0 to 3, with the touched child in the
		// selected look. Because it returns false, the TabWidget still handles the touch and
		// switches tabs. onTouch fires for every MotionEvent of a gesture (down, move, up), so the
		// repaint and the commit repeat during one tap, and a touch that starts on a tab but is
		// lifted elsewhere has already written the state.
		tab.getTabWidget().getChildAt(0)
				.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						// Clearing "state" makes the next launch go through init() and open on tab
						// 0.
						sp.putVal("state", "");
						sp.commit();
						View view = tab.getTabWidget().getChildAt(0);
						ImageView bg = (ImageView) view
								.findViewById(R.id.imageview);
						if (bg != null) {
							bg.setImageResource(Constant.ConValue.cImageViewArray[0]);
						}
						TextView m_TextView = (TextView) view
								.findViewById(R.id.textview);
						if (m_TextView != null) {
							m_TextView.setTextColor(Color.parseColor(clickColor));
						}
						View view1 = tab.getTabWidget().getChildAt(1);
						ImageView bg1 = (ImageView) view1
								.findViewById(R.id.imageview);
						if (bg1 != null) {
							bg1.setImageResource(Constant.ConValue.mImageViewArray[1]);
						}
						TextView m_TextView1 = (TextView) view1
								.findViewById(R.id.textview);
						if (m_TextView1 != null) {
							m_TextView1.setTextColor(Color.parseColor(unclickColor));
						}
						View view2 = tab.getTabWidget().getChildAt(2);
						ImageView bg2 = (ImageView) view2
								.findViewById(R.id.imageview);
						if (bg2 != null) {
							bg2.setImageResource(Constant.ConValue.mImageViewArray[2]);
						}
						TextView m_TextView2 = (TextView) view2
								.findViewById(R.id.textview);
						if (m_TextView2 != null) {
							m_TextView2.setTextColor(Color.parseColor(unclickColor));
						}
						View view3 = tab.getTabWidget().getChildAt(3);
						ImageView bg3 = (ImageView) view3
								.findViewById(R.id.imageview);
						if (bg3 != null) {
							bg3.setImageResource(Constant.ConValue.mImageViewArray[3]);
						}
						TextView m_TextView3 = (TextView) view3
								.findViewById(R.id.textview);
						if (m_TextView3 != null) {
							m_TextView3.setTextColor(Color.parseColor(unclickColor));
						}
						// Returning false leaves the event unconsumed, so the tab widget still
						// performs the actual tab switch after this repaint.
						return false;
					}
				});
		// The same repaint as above, with tab 1 in the selected look; it also clears the saved
		// state.
		tab.getTabWidget().getChildAt(1)
				.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						sp.putVal("state", "");
						sp.commit();
						View view = tab.getTabWidget().getChildAt(0);
						ImageView bg = (ImageView) view
								.findViewById(R.id.imageview);
						if (bg != null) {
							bg.setImageResource(Constant.ConValue.mImageViewArray[0]);
						}
						TextView m_TextView = (TextView) view
								.findViewById(R.id.textview);
						if (m_TextView != null) {
							m_TextView
									.setTextColor(Color.parseColor(unclickColor));
						}
						View view1 = tab.getTabWidget().getChildAt(1);
						ImageView bg1 = (ImageView) view1
								.findViewById(R.id.imageview);
						if (bg1 != null) {
							bg1.setImageResource(Constant.ConValue.cImageViewArray[1]);
						}
						TextView m_TextView1 = (TextView) view1
								.findViewById(R.id.textview);
						if (m_TextView1 != null) {
							m_TextView1
									.setTextColor(Color.parseColor(clickColor));
						}
						View view2 = tab.getTabWidget().getChildAt(2);
						ImageView bg2 = (ImageView) view2
								.findViewById(R.id.imageview);
						if (bg2 != null) {
							bg2.setImageResource(Constant.ConValue.mImageViewArray[2]);
						}
						TextView m_TextView2 = (TextView) view2
								.findViewById(R.id.textview);
						if (m_TextView2 != null) {
							m_TextView2
									.setTextColor(Color.parseColor(unclickColor));
						}
						View view3 = tab.getTabWidget().getChildAt(3);
						ImageView bg3 = (ImageView) view3
								.findViewById(R.id.imageview);
						if (bg3 != null) {
							bg3.setImageResource(Constant.ConValue.mImageViewArray[3]);
						}
						TextView m_TextView3 = (TextView) view3
								.findViewById(R.id.textview);
						if (m_TextView3 != null) {
							m_TextView3
									.setTextColor(Color.parseColor(unclickColor));
						}
						return false;
					}
				});
		// The same repaint with tab 2 in the selected look; it also clears the saved state.
		tab.getTabWidget().getChildAt(2)
				.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						sp.putVal("state", "");
						sp.commit();
						View view = tab.getTabWidget().getChildAt(0);
						ImageView bg = (ImageView) view
								.findViewById(R.id.imageview);
						if (bg != null) {
							bg.setImageResource(Constant.ConValue.mImageViewArray[0]);
						}
						TextView m_TextView = (TextView) view
								.findViewById(R.id.textview);
						if (m_TextView != null) {
							m_TextView
									.setTextColor(Color.parseColor(unclickColor));
						}
						View view1 = tab.getTabWidget().getChildAt(1);
						ImageView bg1 = (ImageView) view1
								.findViewById(R.id.imageview);
						if (bg1 != null) {
							bg1.setImageResource(Constant.ConValue.mImageViewArray[1]);
						}
						TextView m_TextView1 = (TextView) view1
								.findViewById(R.id.textview);
						if (m_TextView1 != null) {
							m_TextView1
									.setTextColor(Color.parseColor(unclickColor));
						}
						View view2 = tab.getTabWidget().getChildAt(2);
						ImageView bg2 = (ImageView) view2
								.findViewById(R.id.imageview);
						if (bg2 != null) {
							bg2.setImageResource(Constant.ConValue.cImageViewArray[2]);
						}
						TextView m_TextView2 = (TextView) view2
								.findViewById(R.id.textview);
						if (m_TextView2 != null) {
							m_TextView2
									.setTextColor(Color.parseColor(clickColor));
						}
						View view3 = tab.getTabWidget().getChildAt(3);
						ImageView bg3 = (ImageView) view3
								.findViewById(R.id.imageview);
						if (bg3 != null) {
							bg3.setImageResource(Constant.ConValue.mImageViewArray[3]);
						}
						TextView m_TextView3 = (TextView) view3
								.findViewById(R.id.textview);
						if (m_TextView3 != null) {
							m_TextView3
									.setTextColor(Color.parseColor(unclickColor));
						}
						return false;
					}
				});

		// Unlike tabs 0 to 2, touching tab 3 saves "3" instead of clearing the value, so onCreate
		// restores this tab on the next launch.
		tab.getTabWidget().getChildAt(3)
				.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						sp.putVal("state", "3");
						sp.commit();
						View view = tab.getTabWidget().getChildAt(0);
						ImageView bg = (ImageView) view
								.findViewById(R.id.imageview);
						if (bg != null) {
							bg.setImageResource(Constant.ConValue.mImageViewArray[0]);
						}
						TextView m_TextView = (TextView) view
								.findViewById(R.id.textview);
						if (m_TextView != null) {
							m_TextView
									.setTextColor(Color.parseColor(unclickColor));
						}
						View view1 = tab.getTabWidget().getChildAt(1);
						ImageView bg1 = (ImageView) view1
								.findViewById(R.id.imageview);
						if (bg1 != null) {
							bg1.setImageResource(Constant.ConValue.mImageViewArray[1]);
						}
						TextView m_TextView1 = (TextView) view1
								.findViewById(R.id.textview);
						if (m_TextView1 != null) {
							m_TextView1
									.setTextColor(Color.parseColor(unclickColor));
						}
						View view2 = tab.getTabWidget().getChildAt(2);
						ImageView bg2 = (ImageView) view2
								.findViewById(R.id.imageview);
						if (bg2 != null) {
							bg2.setImageResource(Constant.ConValue.mImageViewArray[2]);
						}
						TextView m_TextView2 = (TextView) view2
								.findViewById(R.id.textview);
						if (m_TextView2 != null) {
							m_TextView2
									.setTextColor(Color.parseColor(unclickColor));
						}
						View view3 = tab.getTabWidget().getChildAt(3);
						ImageView bg3 = (ImageView) view3
								.findViewById(R.id.imageview);
						if (bg3 != null) {
							bg3.setImageResource(Constant.ConValue.cImageViewArray[3]);
						}
						TextView m_TextView3 = (TextView) view3
								.findViewById(R.id.textview);
						if (m_TextView3 != null) {
							m_TextView3
									.setTextColor(Color.parseColor(clickColor));
						}
						return false;
					}
				});
	}

	// 得到Viewhost 方 view 的方法
	private View getTabItemView(int index) {
		// The view is inflated with a null parent, so the TabHost supplies its layout params when
		// the tab is added. That is why init can resize the indicator only after addTab.
		View view = layoutInflater.inflate(R.layout.tab_item_view, null);
		ImageView bg = (ImageView) view.findViewById(R.id.imageview);
		// Only index 0 gets the cImageViewArray icon, which matches TabHost opening on the first
		// tab.
		if (bg != null) {
			if (index == 0) {
				bg.setImageResource(Constant.ConValue.cImageViewArray[index]);
			} else {
				bg.setImageResource(Constant.ConValue.mImageViewArray[index]);
			}
		}
		// Unlike the image, the text view is used without a null check, so tab_item_view must
		// contain R.id.textview.
		TextView m_TextView = (TextView) view.findViewById(R.id.textview);
		if (index == 0) {
			m_TextView.setTextColor(Color.parseColor(clickColor));
		} else
			m_TextView.setTextColor(Color.parseColor(unclickColor));
		m_TextView.setText(Constant.ConValue.mTextviewArray[index]);
		return view;
	}

	// 设置view 的内容方法
	private Intent getTabItemIntent(int index) {
		// Each tab's content is the activity class at the same index in mTabClassArray, started by
		// TabHost when that tab is shown.
		Intent intent = new Intent(this, Constant.ConValue.mTabClassArray[index]);
		return intent;
	}

	// 有未读消息或优惠券时显示提示图标
	public void show() {
		// Only turns the badge on and never hides it, so a zero or empty count leaves whatever
		// visibility was last set. For example, notice "2" makes the badge visible, while notice
		// "0" with ticke "" leaves it unchanged.
		if (sp.getString("notice") != null
				&& !sp.getString("notice").equals("")) {
			// The stored count is parsed as a decimal int; checkHandler writes "notice" from the
			// server's response.
			int number = Integer.parseInt(sp.getString("notice"));
			if (number > 0) {
				ticket_showImage.setVisibility(View.VISIBLE);
			}
		}
		if (sp.getString("ticke") != null
				&& !sp.getString("ticke").equals("")) {
			int numbers = Integer.parseInt(sp.getString("ticke"));
			if (numbers > 0) {
				ticket_showImage.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The login name is read again on every resume, so a login completed in another screen is
		// picked up on return.
		loginname = sp.getString("APP_LOGIN_USER_NAME");
		// Both server calls run on every resume, so coming back to this screen refreshes the saved
		// "path" and "notice".
		getJsonPost();// 获取图片路径
		// The thread only enqueues the Volley request. The response reaches checkHandler, which
		// was created with the activity on the main thread, so show() changes views on that
		// thread.
		new Thread(msgRunnable).start();
		// 极光统计
		JPushInterface.onResume(this);
		// 注册广播
		localeChoseFunc.onregisterReceiver();
		// This registration is paired with unregisterReceiver in onPause. The two calls must stay
		// in step, since unregistering a receiver that is not registered throws
		// IllegalArgumentException.
		registerReceiver(mainBroadCastReceiver, filter);
		// 友盟
		MobclickAgent.onResume(this);

		// The block uses child 4, so it needs at least five tabs. It paints tab 4 selected,
		// switches to it and then paints children 0 to 3 unselected. It does not write "state", so
		// the next launch still opens on the saved tab.
		if (flags.equals("true")) {
			View view1 = tab.getTabWidget().getChildAt(4);
			ImageView imageView1 = (ImageView) view1
					.findViewById(R.id.imageview);
			if (imageView1 != null) {
				imageView1
						.setImageResource(Constant.ConValue.cImageViewArray[4]);
			}
			TextView textView1 = (TextView) view1.findViewById(R.id.textview);
			if (textView1 != null) {
				textView1.setTextColor(Color.parseColor(clickColor));
			}
			tab.setCurrentTab(4);

			View view = tab.getTabWidget().getChildAt(0);
			ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
			if (imageView != null) {
				imageView
						.setImageResource(Constant.ConValue.mImageViewArray[0]);
			}
			TextView textView = (TextView) view.findViewById(R.id.textview);
			if (textView != null) {
				textView.setTextColor(Color.parseColor(unclickColor));
			}
			View view0 = tab.getTabWidget().getChildAt(1);
			ImageView imageView0 = (ImageView) view0
					.findViewById(R.id.imageview);
			if (imageView0 != null) {
				imageView0
						.setImageResource(Constant.ConValue.mImageViewArray[1]);
			}
			TextView textView0 = (TextView) view0.findViewById(R.id.textview);
			if (textView0 != null) {
				textView0.setTextColor(Color.parseColor(unclickColor));
			}
			View view2 = tab.getTabWidget().getChildAt(2);
			ImageView imageView2 = (ImageView) view2
					.findViewById(R.id.imageview);
			if (imageView2 != null) {
				imageView2
						.setImageResource(Constant.ConValue.mImageViewArray[2]);
			}
			TextView textView2 = (TextView) view2.findViewById(R.id.textview);
			if (textView2 != null) {
				textView2.setTextColor(Color.parseColor(unclickColor));
			}
			View view3 = tab.getTabWidget().getChildAt(3);
			ImageView imageView3 = (ImageView) view3
					.findViewById(R.id.imageview);
			if (imageView3 != null) {
				imageView3
						.setImageResource(Constant.ConValue.mImageViewArray[3]);
			}
			TextView textView3 = (TextView) view3.findViewById(R.id.textview);
			if (textView3 != null) {
				textView3.setTextColor(Color.parseColor(unclickColor));
			}
			// Resetting the flag makes the switch happen once for each time it is set to "true".
			flags = "false";
		}
	}
	
	/**
	 * Selects tab 1 from code outside the tab bar. It requires tab, built in onCreate. Unlike the
	 * tab-1 touch listener, it leaves "state" unchanged, so a saved "3" still sends the next
	 * launch to tab 3. Only children 0 to 3 are repainted; any later child keeps its current look.
	 */
	public static void changeTabMy() {
		View view1 = tab.getTabWidget().getChildAt(1);
		ImageView imageView1 = (ImageView) view1
				.findViewById(R.id.imageview);
		if (imageView1 != null) {
			imageView1
					.setImageResource(Constant.ConValue.cImageViewArray[1]);
		}
		TextView textView1 = (TextView) view1.findViewById(R.id.textview);
		if (textView1 != null) {
			textView1.setTextColor(Color.parseColor(clickColor));
		}
		// The selected look is applied before the switch and the other children are repainted
		// after it; the final appearance is the same either way.
		tab.setCurrentTab(1);
		View view = tab.getTabWidget().getChildAt(0);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
		if (imageView != null) {
			imageView
					.setImageResource(Constant.ConValue.mImageViewArray[0]);
		}
		TextView textView = (TextView) view.findViewById(R.id.textview);
		if (textView != null) {
			textView.setTextColor(Color.parseColor(unclickColor));
		}
		View view2 = tab.getTabWidget().getChildAt(2);
		ImageView imageView2 = (ImageView) view2
				.findViewById(R.id.imageview);
		if (imageView2 != null) {
			imageView2
					.setImageResource(Constant.ConValue.mImageViewArray[2]);
		}
		TextView textView2 = (TextView) view2.findViewById(R.id.textview);
		if (textView2 != null) {
			textView2.setTextColor(Color.parseColor(unclickColor));
		}
		View view3 = tab.getTabWidget().getChildAt(3);
		ImageView imageView3 = (ImageView) view3
				.findViewById(R.id.imageview);
		if (imageView3 != null) {
			imageView3
					.setImageResource(Constant.ConValue.mImageViewArray[3]);
		}
		TextView textView3 = (TextView) view3.findViewById(R.id.textview);
		if (textView3 != null) {
			textView3.setTextColor(Color.parseColor(unclickColor));
		}
	}
	/**
	 * Performs the same steps as changeTabMy: tab 1 selected, children 0, 2 and 3 unselected, and
	 * "state" left as it is.
	 */
	public static void changeTabMys() {
		View view1 = tab.getTabWidget().getChildAt(1);
		ImageView imageView1 = (ImageView) view1
				.findViewById(R.id.imageview);
		if (imageView1 != null) {
			imageView1
					.setImageResource(Constant.ConValue.cImageViewArray[1]);
		}
		TextView textView1 = (TextView) view1.findViewById(R.id.textview);
		if (textView1 != null) {
			textView1.setTextColor(Color.parseColor(clickColor));
		}
		tab.setCurrentTab(1);
		View view = tab.getTabWidget().getChildAt(0);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
		if (imageView != null) {
			imageView
					.setImageResource(Constant.ConValue.mImageViewArray[0]);
		}
		TextView textView = (TextView) view.findViewById(R.id.textview);
		if (textView != null) {
			textView.setTextColor(Color.parseColor(unclickColor));
		}
		View view2 = tab.getTabWidget().getChildAt(2);
		ImageView imageView2 = (ImageView) view2
				.findViewById(R.id.imageview);
		if (imageView2 != null) {
			imageView2
					.setImageResource(Constant.ConValue.mImageViewArray[2]);
		}
		TextView textView2 = (TextView) view2.findViewById(R.id.textview);
		if (textView2 != null) {
			textView2.setTextColor(Color.parseColor(unclickColor));
		}
		View view3 = tab.getTabWidget().getChildAt(3);
		ImageView imageView3 = (ImageView) view3
				.findViewById(R.id.imageview);
		if (imageView3 != null) {
			imageView3
					.setImageResource(Constant.ConValue.mImageViewArray[3]);
		}
		TextView textView3 = (TextView) view3.findViewById(R.id.textview);
		if (textView3 != null) {
			textView3.setTextColor(Color.parseColor(unclickColor));
		}
	}
	/**
	 * Selects tab 3 from code and saves "3", so it has the same lasting effect as touching tab 3.
	 */
	public static void changeTabM() {
			sp.putVal("state", "3");
			sp.commit();
			// Here view1 holds child 3, the tab being selected, while view, view2 and view3 below
			// hold children 0, 1 and 2.
			View view1 = tab.getTabWidget().getChildAt(3);
			ImageView imageView1 = (ImageView) view1
					.findViewById(R.id.imageview);
			if (imageView1 != null) {
				imageView1
						.setImageResource(Constant.ConValue.cImageViewArray[3]);
			}
			TextView textView1 = (TextView) view1.findViewById(R.id.textview);
			if (textView1 != null) {
				textView1.setTextColor(Color.parseColor(clickColor));
			}
			tab.setCurrentTab(3);
			View view = tab.getTabWidget().getChildAt(0);
			ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
			if (imageView != null) {
				imageView
						.setImageResource(Constant.ConValue.mImageViewArray[0]);
			}
			TextView textView = (TextView) view.findViewById(R.id.textview);
			if (textView != null) {
				textView.setTextColor(Color.parseColor(unclickColor));
			}
			View view2 = tab.getTabWidget().getChildAt(1);
			ImageView imageView2 = (ImageView) view2
					.findViewById(R.id.imageview);
			if (imageView2 != null) {
				imageView2
						.setImageResource(Constant.ConValue.mImageViewArray[1]);
			}
			TextView textView2 = (TextView) view2.findViewById(R.id.textview);
			if (textView2 != null) {
				textView2.setTextColor(Color.parseColor(unclickColor));
			}
			View view3 = tab.getTabWidget().getChildAt(2);
			ImageView imageView3 = (ImageView) view3
					.findViewById(R.id.imageview);
			if (imageView3 != null) {
				imageView3
						.setImageResource(Constant.ConValue.mImageViewArray[2]);
			}
			TextView textView3 = (TextView) view3.findViewById(R.id.textview);
			if (textView3 != null) {
				textView3.setTextColor(Color.parseColor(unclickColor));
			}
		}
	/**
	 * Selects tab index 1 and paints only that tab as selected.
	 */
	public static void changeTabMs() {
		// Like changeTabMy, it leaves "state" untouched and repaints only children 0 to 3.
		View view1 = tab.getTabWidget().getChildAt(1);
		ImageView imageView1 = (ImageView) view1
				.findViewById(R.id.imageview);
		if (imageView1 != null) {
			imageView1
					.setImageResource(Constant.ConValue.cImageViewArray[1]);
		}
		TextView textView1 = (TextView) view1.findViewById(R.id.textview);
		if (textView1 != null) {
			textView1.setTextColor(Color.parseColor(clickColor));
		}
		tab.setCurrentTab(1);
		View view = tab.getTabWidget().getChildAt(0);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
		if (imageView != null) {
			imageView
					.setImageResource(Constant.ConValue.mImageViewArray[0]);
		}
		TextView textView = (TextView) view.findViewById(R.id.textview);
		if (textView != null) {
			textView.setTextColor(Color.parseColor(unclickColor));
		}
		View view2 = tab.getTabWidget().getChildAt(2);
		ImageView imageView2 = (ImageView) view2
				.findViewById(R.id.imageview);
		if (imageView2 != null) {
			imageView2
					.setImageResource(Constant.ConValue.mImageViewArray[2]);
		}
		TextView textView2 = (TextView) view2.findViewById(R.id.textview);
		if (textView2 != null) {
			textView2.setTextColor(Color.parseColor(unclickColor));
		}
		View view3 = tab.getTabWidget().getChildAt(3);
		ImageView imageView3 = (ImageView) view3
				.findViewById(R.id.imageview);
		if (imageView3 != null) {
			imageView3
					.setImageResource(Constant.ConValue.mImageViewArray[3]);
		}
		TextView textView3 = (TextView) view3.findViewById(R.id.textview);
		if (textView3 != null) {
			textView3.setTextColor(Color.parseColor(unclickColor));
		}
	}

	@Override
	public void onPause() {
		// 极光统计
		super.onPause();

		JPushInterface.onPause(this);
		// Unregistering here pairs with the registration in onResume, so no broadcast reaches this
		// activity while it is paused.
		unregisterReceiver(mainBroadCastReceiver);
		localeChoseFunc.onunregisterReceiver();
		// 统计
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View view) {
	}
	
	// 获取校验消息条数
		public void getcheckMsg() {
			// Sends one form field, json, whose value is a JSON object holding the "id_member"
			// preference, to the checkMsg endpoint.
			String url = Constant.ConValue.PATH + "checkMsg";
			StringRequest postRequest = new StringRequest(Request.Method.POST, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// cancelAll with this tag drops any other queued checkMsg request, for
							// example one enqueued by an earlier resume that has not yet been
							// answered.
							MyVolley.getRequestQueue().cancelAll("checkMsg");
							// The raw body is passed to checkHandler; parsing and the badge update
							// happen there.
							Message msg = checkHandler.obtainMessage();
							msg.obj = response;
							msg.sendToTarget();

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// On failure only a toast is shown, so "notice" and the badge keep
							// their previous values.
							Toast.makeText(mContext, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
						}
					}) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					JSONObject jsondata = new JSONObject();
					Constant.getLocaldeviceId(mContext);
					try {
						jsondata.put("id_member", sp.getString("id_member"));

					} catch (JSONException e) {
						e.printStackTrace();
					}
					params.put("json", jsondata.toString());
					return params;
				}
			};
			// The tag lets cancelAll in the listener find requests from this method.
			postRequest.setTag("checkMsg");
			// DefaultRetryPolicy takes the initial timeout in milliseconds, the maximum number of
			// retries and the backoff multiplier, in that order.
			postRequest
					.setRetryPolicy(new DefaultRetryPolicy(Constant.ConValue.TIME_OUT,
							Constant.ConValue.ORDER, Constant.ConValue.ORDER_TIME));// 防止超时
			MyVolley.getRequestQueue().add(postRequest);
		};

		/**
		 * Runs getcheckMsg off the main thread; onResume starts a new Thread with it each time.
		 */
		Runnable msgRunnable = new Runnable() {
			public void run() {
				getcheckMsg();

			}
		};

		/**
		 * Created as an instance field, so it is bound to the main thread that constructs the
		 * activity, and handleMessage can touch views.
		 */
		Handler checkHandler = new Handler() {
			public void handleMessage(Message msg) {// 获取数据
				String result = (String) msg.obj;
				if (result != null) {
					JSONObject response;
					try {
						response = new JSONObject(result);
						// get("error") returns the JSON value as is, so the check passes only when
						// the server sends the string "0"; a numeric 0 would be an Integer and
						// fail equals. A missing "error" or "notice" key throws JSONException,
						// which is caught, so the stored count stays as it was.
						if (response.get("error").equals("0")) {// 如果成功
								// The count is saved before show() runs, because show() reads it
								// back from the preferences.
								sp.putVal("notice", response.getString("notice"));
								sp.commit();
								show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		};
		
		// 提示框弹出
		public void shows(String message) {
			// The dialog is built on getParent(). Both buttons have empty listeners, so either one
			// only closes the dialog.
			Dialog frendsDialog = new AlertDialog.Builder(getParent())
					.setTitle("好友验证").setMessage(message)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create();
			frendsDialog.show();
		}
		public void getCategory() {
			// Posts an empty JSON object ("{}") as the json field. The response goes to
			// dataHandler with what = 2, which stores it under "cageory".
			String url = Constant.ConValue.PATH + "getCategory";
			StringRequest postRequest = new StringRequest(Request.Method.POST, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// This cancels other requests tagged "youhuishop", the tag this method
							// sets.
							MyVolley.getRequestQueue().cancelAll("youhuishop");
							Message msg = new Message();
							msg.obj = response;
							msg.what = 2;
							dataHandler.sendMessage(msg);

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(mContext, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
						}
					}) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					JSONObject jsondata = new JSONObject();
					params.put("json", jsondata.toString());
					return params;
				}
			};
			postRequest.setTag("youhuishop");
			postRequest
					.setRetryPolicy(new DefaultRetryPolicy(Constant.ConValue.TIME_OUT,
							Constant.ConValue.ORDER, Constant.ConValue.ORDER_TIME));// 防止超时
			MyVolley.getRequestQueue().add(postRequest);
		}

	// 绑定好友
	public void bindFriend() {
		// The queue is held in a final local so the anonymous listener can cancel by tag on the
		// same queue it was added to.
		final RequestQueue msgQueue = MyVolley.getRequestQueue();
		String url = Constant.ConValue.PATH + "bindFriend";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						msgQueue.cancelAll("bind");
						Message msg = dataHandler.obtainMessage();
						msg.obj = response;
						msg.what = 1;
						msg.sendToTarget();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(mContext, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				Constant.getLocaldeviceId(mContext);
				try {
					jsondata.put("id_member", sp.getString("id_member"));
					// friendId comes from the launch URI in onCreate, so it is null when the
					// activity was started without that parameter.
					jsondata.put("friend_id", friendId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				params.put("json", jsondata.toString());
				return params;
			}
		};
		postRequest.setTag("bind");
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.ConValue.TIME_OUT,
				Constant.ConValue.ORDER, Constant.ConValue.ORDER_TIME));// 防止超时
		msgQueue.add(postRequest);
	};

	/**
	 * Handles two message kinds: what = 1 carries the bindFriend response and what = 2 the
	 * getCategory response. Other values fall through the switch unhandled.
	 */
	Handler dataHandler = new Handler() {
		public void handleMessage(Message msg) {// 获取数据
			msg.getData();
			JSONObject response;
			String dec;
			switch (msg.what) {
			case 1:// 绑定好友
				String response_str_add = (String) msg.obj;
				// Responses that Utils.isEmpty rejects are dropped without a toast.
				if (!Utils.isEmpty(response_str_add)) {
					try {
						response = new JSONObject(response_str_add);
						dec = response.getString("description");
						// Both branches show the server's "description" text, so success and
						// failure differ only in the message the server sends. A response without
						// "description" throws before either toast.
						if (response.get("error").equals("0")) {// 绑定成功
							Toast.makeText(mContext, dec, Toast.LENGTH_SHORT).show();

						} else {
							Toast.makeText(mContext, dec, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 2:
				String response_strs = (String) msg.obj;
				if (!Utils.isEmpty(response_strs)) {
					// The raw response text is stored unparsed, so readers of "cageory" must parse
					// the JSON themselves.
					sp.putVal("cageory", response_strs);
					sp.commit();
				}
				break;

			}

		}
	};
	
	

	/**
	 * Builds the same tabs as init(), but the starting selection is the tab whose index equals
	 * selected. It is reached when a saved "state" exists. The touch listeners mirror those in
	 * init(), so both places must be edited together.
	 */
	public void changeTab(int selected) {
		// Tabs, indicator widths and listeners are set up exactly as in init(); only the indicator
		// painting and the final setCurrentTab differ.
		tab = getTabHost();
		layoutInflater = LayoutInflater.from(this);
		int count = Constant.ConValue.mTabClassArray.length;
		for (int i = 0; i < count; i++) {
			TabHost.TabSpec tabSpec = tab
					.newTabSpec(Constant.ConValue.mTextviewArray[i])
					.setIndicator(changeTabItemView(i, selected))
					.setContent(getTabItemIntent(i));// 为每一个Tab按钮设置图标、文字和内容
			tab.addTab(tabSpec);// 将Tab按钮添加进Tabhost中
			// Same width rule as init: a quarter of the screen width per indicator.
			tab.getTabWidget().getChildAt(i).getLayoutParams().width = width / 4;

		}
		// These four listeners repeat init()'s listeners: tabs 0 to 2 clear "state" and tab 3
		// saves "3".
		tab.getTabWidget().getChildAt(0)
				.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						sp.putVal("state", "");
						sp.commit();
						View view = tab.getTabWidget().getChildAt(0);
						ImageView bg = (ImageView) view
								.findViewById(R.id.imageview);
						if (bg != null) {
							bg.setImageResource(Constant.ConValue.cImageViewArray[0]);
						}
						TextView m_TextView = (TextView) view
								.findViewById(R.id.textview);
						if (m_TextView != null) {
							m_TextView.setTextColor(Color.parseColor(clickColor));
						}
						View view1 = tab.getTabWidget().getChildAt(1);
						ImageView bg1 = (ImageView) view1
								.findViewById(R.id.imageview);
						if (bg1 != null) {
							bg1.setImageResource(Constant.ConValue.mImageViewArray[1]);
						}
						TextView m_TextView1 = (TextView) view1
								.findViewById(R.id.textview);
						if (m_TextView1 != null) {
							m_TextView1.setTextColor(Color.parseColor(unclickColor));
						}
						View view2 = tab.getTabWidget().getChildAt(2);
						ImageView bg2 = (ImageView) view2
								.findViewById(R.id.imageview);
						if (bg2 != null) {
							bg2.setImageResource(Constant.ConValue.mImageViewArray[2]);
						}
						TextView m_TextView2 = (TextView) view2
								.findViewById(R.id.textview);
						if (m_TextView2 != null) {
							m_TextView2.setTextColor(Color.parseColor(unclickColor));
						}
						View view3 = tab.getTabWidget().getChildAt(3);
						ImageView bg3 = (ImageView) view3
								.findViewById(R.id.imageview);
						if (bg3 != null) {
							bg3.setImageResource(Constant.ConValue.mImageViewArray[3]);
						}
						TextView m_TextView3 = (TextView) view3
								.findViewById(R.id.textview);
						if (m_TextView3 != null) {
							m_TextView3.setTextColor(Color.parseColor(unclickColor));
						}
						return false;
					}
				});
		tab.getTabWidget().getChildAt(1)
				.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						sp.putVal("state", "");
						sp.commit();
						View view = tab.getTabWidget().getChildAt(0);
						ImageView bg = (ImageView) view
								.findViewById(R.id.imageview);
						if (bg != null) {
							bg.setImageResource(Constant.ConValue.mImageViewArray[0]);
						}
						TextView m_TextView = (TextView) view
								.findViewById(R.id.textview);
						if (m_TextView != null) {
							m_TextView
									.setTextColor(Color.parseColor(unclickColor));
						}
						View view1 = tab.getTabWidget().getChildAt(1);
						ImageView bg1 = (ImageView) view1
								.findViewById(R.id.imageview);
						if (bg1 != null) {
							bg1.setImageResource(Constant.ConValue.cImageViewArray[1]);
						}
						TextView m_TextView1 = (TextView) view1
								.findViewById(R.id.textview);
						if (m_TextView1 != null) {
							m_TextView1
									.setTextColor(Color.parseColor(clickColor));
						}
						View view2 = tab.getTabWidget().getChildAt(2);
						ImageView bg2 = (ImageView) view2
								.findViewById(R.id.imageview);
						if (bg2 != null) {
							bg2.setImageResource(Constant.ConValue.mImageViewArray[2]);
						}
						TextView m_TextView2 = (TextView) view2
								.findViewById(R.id.textview);
						if (m_TextView2 != null) {
							m_TextView2
									.setTextColor(Color.parseColor(unclickColor));
						}
						View view3 = tab.getTabWidget().getChildAt(3);
						ImageView bg3 = (ImageView) view3
								.findViewById(R.id.imageview);
						if (bg3 != null) {
							bg3.setImageResource(Constant.ConValue.mImageViewArray[3]);
						}
						TextView m_TextView3 = (TextView) view3
								.findViewById(R.id.textview);
						if (m_TextView3 != null) {
							m_TextView3
									.setTextColor(Color.parseColor(unclickColor));
						}
						return false;
					}
				});
		tab.getTabWidget().getChildAt(2)
				.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						sp.putVal("state", "");
						sp.commit();
						View view = tab.getTabWidget().getChildAt(0);
						ImageView bg = (ImageView) view
								.findViewById(R.id.imageview);
						if (bg != null) {
							bg.setImageResource(Constant.ConValue.mImageViewArray[0]);
						}
						TextView m_TextView = (TextView) view
								.findViewById(R.id.textview);
						if (m_TextView != null) {
							m_TextView
									.setTextColor(Color.parseColor(unclickColor));
						}
						View view1 = tab.getTabWidget().getChildAt(1);
						ImageView bg1 = (ImageView) view1
								.findViewById(R.id.imageview);
						if (bg1 != null) {
							bg1.setImageResource(Constant.ConValue.mImageViewArray[1]);
						}
						TextView m_TextView1 = (TextView) view1
								.findViewById(R.id.textview);
						if (m_TextView1 != null) {
							m_TextView1
									.setTextColor(Color.parseColor(unclickColor));
						}
						View view2 = tab.getTabWidget().getChildAt(2);
						ImageView bg2 = (ImageView) view2
								.findViewById(R.id.imageview);
						if (bg2 != null) {
							bg2.setImageResource(Constant.ConValue.cImageViewArray[2]);
						}
						TextView m_TextView2 = (TextView) view2
								.findViewById(R.id.textview);
						if (m_TextView2 != null) {
							m_TextView2
									.setTextColor(Color.parseColor(clickColor));
						}
						View view3 = tab.getTabWidget().getChildAt(3);
						ImageView bg3 = (ImageView) view3
								.findViewById(R.id.imageview);
						if (bg3 != null) {
							bg3.setImageResource(Constant.ConValue.mImageViewArray[3]);
						}
						TextView m_TextView3 = (TextView) view3
								.findViewById(R.id.textview);
						if (m_TextView3 != null) {
							m_TextView3
									.setTextColor(Color.parseColor(unclickColor));
						}
						return false;
					}
				});

		tab.getTabWidget().getChildAt(3)
				.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						// Touching the fourth tab stores "3" as the state. On the next launch
						// onCreate then goes through changeTab(3), and the fourth tab starts
						// selected.
						sp.putVal("state", "3");
						sp.commit();
						View view = tab.getTabWidget().getChildAt(0);
						ImageView bg = (ImageView) view
								.findViewById(R.id.imageview);
						if (bg != null) {
							bg.setImageResource(Constant.ConValue.mImageViewArray[0]);
						}
						TextView m_TextView = (TextView) view
								.findViewById(R.id.textview);
						if (m_TextView != null) {
							m_TextView
									.setTextColor(Color.parseColor(unclickColor));
						}
						View view1 = tab.getTabWidget().getChildAt(1);
						ImageView bg1 = (ImageView) view1
								.findViewById(R.id.imageview);
						if (bg1 != null) {
							bg1.setImageResource(Constant.ConValue.mImageViewArray[1]);
						}
						TextView m_TextView1 = (TextView) view1
								.findViewById(R.id.textview);
						if (m_TextView1 != null) {
							m_TextView1
									.setTextColor(Color.parseColor(unclickColor));
						}
						View view2 = tab.getTabWidget().getChildAt(2);
						ImageView bg2 = (ImageView) view2
								.findViewById(R.id.imageview);
						if (bg2 != null) {
							bg2.setImageResource(Constant.ConValue.mImageViewArray[2]);
						}
						TextView m_TextView2 = (TextView) view2
								.findViewById(R.id.textview);
						if (m_TextView2 != null) {
							m_TextView2
									.setTextColor(Color.parseColor(unclickColor));
						}
						View view3 = tab.getTabWidget().getChildAt(3);
						ImageView bg3 = (ImageView) view3
								.findViewById(R.id.imageview);
						if (bg3 != null) {
							bg3.setImageResource(Constant.ConValue.cImageViewArray[3]);
						}
						TextView m_TextView3 = (TextView) view3
								.findViewById(R.id.textview);
						if (m_TextView3 != null) {
							m_TextView3
									.setTextColor(Color.parseColor(clickColor));
						}
						return false;
					}
				});
		// The switch happens after all tabs and listeners exist. For selected 0 the host is
		// already on tab 0, so the call changes nothing.
		tab.setCurrentTab(selected);
	}

	/**
	 * Builds one tab indicator for changeTab. The tab whose index equals selected is drawn as
	 * selected, and the others are drawn as not selected.
	 */
	private View changeTabItemView(int index, int selected) {
		// With selected 0 this produces the same indicators as getTabItemView.
		View view = layoutInflater.inflate(R.layout.tab_item_view, null);
		ImageView bg = (ImageView) view.findViewById(R.id.imageview);
		if (bg != null) {
			if (index == selected) {
				bg.setImageResource(Constant.ConValue.cImageViewArray[index]);
			} else {
				bg.setImageResource(Constant.ConValue.mImageViewArray[index]);
			}
		}

		TextView m_TextView = (TextView) view.findViewById(R.id.textview);
		if (index == selected) {
			m_TextView.setTextColor(Color.parseColor(clickColor));
		} else
			m_TextView.setTextColor(Color.parseColor(unclickColor));
		m_TextView.setText(Constant.ConValue.mTextviewArray[index]);
		return view;
	}

	String fileDir;
	String[] olderList = null;

	/**
	 * Handles the two actions added to the filter in onCreate. It is registered only while the
	 * activity is resumed.
	 */
	class MainBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The city action toggles the chooser view through the LocaleChoseFunc created in
			// onCreate.
			if (action.equals(SHOW_LOCAL_CITY_CHOSE_VIEW)) {
				localeChoseFunc.showOrGoneView();
			} else if (action.equals(SHOW_TYPE_CHOSE_VIEW)) {
			}
		}

	}
	public void getJsonPost() {
		// Posts an empty JSON object to getWeixinImg. dataHandlers saves the "path" value from the
		// reply.
		String url = Constant.ConValue.PATH + "getWeixinImg";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Cancels other queued requests tagged "add", the tag set on this request
						// below.
						MyVolley.getRequestQueue().cancelAll("add");
						Message msg = new Message();
						msg.obj = response;
						// The message is sent without a what value, since dataHandlers handles
						// only this one response type.
						dataHandlers.sendMessage(msg);

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(mContext, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				params.put("json", jsondata.toString());
				return params;
			}
		};
		postRequest.setTag("add");
		postRequest
				.setRetryPolicy(new DefaultRetryPolicy(Constant.ConValue.TIME_OUT,
						Constant.ConValue.ORDER, Constant.ConValue.ORDER_TIME));// 防止超时
		MyVolley.getRequestQueue().add(postRequest);
	}

	/**
	 * Bound to the main thread like the other Handlers. It stores the server's "path" for other
	 * code to read from the preferences.
	 */
	Handler dataHandlers = new Handler() {
		public void handleMessage(Message msg) {// 获取数据
			msg.getData();
			String response_str;
			response_str = (String) msg.obj;
			if (!Utils.isEmpty(response_str)) {
				JSONObject response;
				try {

					response = new JSONObject(response_str);
					
					 // getString throws JSONException when "path" is missing. The exception is
					 // caught, so the previously saved path stays in place.
					 String path=response.getString("path");
					 sp.putVal("path", path);
					 sp.commit();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
}
