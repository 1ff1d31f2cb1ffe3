/*
 * Shows the logged-in member's coupon list and balance in an XListView whose header row holds the
 * balance and a withdraw area. onResume checks the stored member id: with one it fetches page 1,
 * behind a progress dialog only before the first response; without one it empties the list and
 * shows the login image. Each fetch runs getJsonPost on a new thread, which queues a Volley POST
 * tagged "myCoupon". The response string goes through youhuiHandler as message 3 to youhuishop,
 * which parses it, replaces or extends the adapter's list depending on page, and enables
 * pull-to-load only while page is below the server's page count.
 */
package com.example.supermarket.collect;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.lib.Constant;
import com.example.lib.SpUtil;
import com.example.supermarket.BaseActivity;
import com.example.supermarket.LoginActivity;
import com.example.supermarket.R;
import com.example.supermarket.adapter.CouponShopAdataper;
import com.example.supermarket.application.SuperMarketApplication;
import com.example.supermarket.util.AppTools;
import com.example.supermarket.util.MyVolley;
import com.example.supermarket.util.ToastUtil;
import com.example.supermarket.util.Utils;
import com.example.view.PullDownView;
import com.example.view.XListView;
import com.example.vo.PointAndCouponVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券
 */
public class CouponActivity extends BaseActivity implements View.OnClickListener,
		PullDownView.OnPullDownListener,
		XListView.IXListViewListener{
	//条目长
	int width;
	public static int state = 0;
	/**
	 * Static, so it outlives this activity instance: once youhuishop sets it to 1, later instances
	 * in the same process also skip the progress dialog.
	 */
	private static int loaded = 0;
	private Context mContext;
	private TextView money;
	/**
	 * Balance text from the last parsed response; passed as the "money" extra to TakeMoneyActivity
	 * and null until a response with error "0" has been handled.
	 */
	String amount;
	//优惠券XListView
	XListView mListView;
	//优惠券下拉更新视图
	PullDownView mPullDownView;
	//标题栏视图
	ImageView nologin;
	View imageviews;
	//头部点击滑动按钮
	private RelativeLayout click;
	View footer_view;
	//头部标题栏
	View headerView;
	//提现 领取游戏视图
	private Button market_game;
	View view_line;
	PopupWindow popupWindow;

	/**
	 * Total page count from the response's "pagecount", or 0 when that field is empty; compared
	 * with page to decide whether load-more stays enabled.
	 */
	int PageCount;
	//屏幕宽度
	int screenWidth;
	//屏幕高度
	int screenHeight;
	RequestQueue requestQueue;
	LayoutInflater inflater;
	/**
	 * 1-based page sent with each request; onResume and onRefresh reset it to 1, onLoadMore and
	 * onMore increment it before fetching, and youhuishop uses it to choose between replacing and
	 * appending.
	 */
	int page = 1;
	private SuperMarketApplication application;
	CouponShopAdataper adataper;
	/**
	 * Holds only the items of the most recent response; youhuishop builds a new list on every
	 * call.
	 */
	List<PointAndCouponVO> list;

	SpUtil sp;
	String loginname;
	int flag = -1;
	String check = "0";
	// 加载进度对话框
	private ProgressDialog progressDialog;

	//优惠券Handler，消息 3
	Handler youhuiHandler = new Handler() {
		// The handler is created as a field of the activity, so it is bound to the UI thread and
		// youhuishop may touch views from here.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 3:
					String response_str = (String) msg.obj;
					youhuishop(response_str);
					break;
			}
		}
	};

	AdapterView.OnItemClickListener youhuiitemSelect = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			//点击进入Web页
			if (position >= 2 && adataper.list.size() > 0) {
				// The list has header rows ahead of the data, so the click position is shifted by
				// 2 to index adataper.list; a tap on a header row opens nothing.
				PointAndCouponVO    market = adataper.list.get(position-2);
				// Type "5" sends name and url but no id; type "3" sends id, url, title, name and
				// "visiables" set to "gone"; any other type sends id, the item name as title and a
				// fixed detail-page name, with no url.
				Intent intent = new Intent();
				intent.putExtra("coupon_type", market.getCoupon_type());
				intent.putExtra("logo", market.getLogo());
					//优惠分享
				if(market.getCoupon_type().equals("5")){

					intent.putExtra("name",market.getName());
					intent.putExtra("url", market.getUrl());
				}else{
					intent.putExtra("id", market.getId_log());
					if(market.getCoupon_type().equals("3")){
						intent.putExtra("url", market.getUrl());
						intent.putExtra("title", market.getName());
						intent.putExtra("name", market.getName());
						intent.putExtra("visiables", "gone");
					}else{
						intent.putExtra("name", "优惠券详情");
						intent.putExtra("title", market.getName());
					}
				}
				intent.setClass(CouponActivity.this,
						CollectCouponWebActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, 0);
			}
		}
	};



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon);
		mContext = this;
		application = (SuperMarketApplication) this.getApplication();
		//屏幕高度
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		sp = new SpUtil(mContext);
		inflater=LayoutInflater.from(mContext);
		// The header must exist before init(), which adds it to the list; money, click and
		// view_line are then looked up inside the header, not in the activity layout.
		headerView=inflater.inflate(R.layout.coupon_title_view, null);
		nologin = (ImageView)findViewById(R.id.coupon_title);
		//登陆监听
		nologin.setOnClickListener(this);
		//初始化 XListView 视图
		init();
		//显示用户余额
		money = (TextView)headerView.findViewById(R.id.money);
		//优惠券滑动Button
		click = (RelativeLayout)headerView.findViewById(R.id.click);
		//优惠券图标下view分割线
		view_line = headerView.findViewById(R.id.coupon_lines);
		//Button点击监听
		click.setOnClickListener(this);

		// Stops any refresh or load-more animation and stamps the refresh time before data
		// arrives.
		onLoad();
	}

	/**
	 * Sets width to a third of the screen width, e.g. 1080 px gives 360. Pull-to-load starts
	 * disabled and is turned on by youhuishop only while more pages remain.
	 */
	public void init() {
		//页面条目长度
		width = (getWindowManager().getDefaultDisplay().getWidth()) / 3;
		//屏幕宽度
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		//积分优惠XListView对象
		mListView = (XListView) findViewById(R.id.point_marketlist);
		//不允许上拉加载
		mListView.setPullLoadEnable(false);
		//UI监听同步
		mListView.setXListViewListener(this);
		//添加头部视图
		mListView.addHeaderView(headerView);
		//点击监听
		mListView.setOnItemClickListener(youhuiitemSelect);
		//背景颜色
		mListView.setBackgroundColor(Color.WHITE);
	}
	@Override
	protected void onResume(){
		//用户名
		loginname = sp.getString("APP_LOGIN_USER_NAME");
		// A non-empty stored id_member is what counts as logged in, here and in onClick and
		// getParams.
		if(sp.getString("id_member")!=null&&!sp.getString("id_member").equals("")){
			//去掉登陆View
			nologin.setVisibility(View.GONE);
			//显示分割线
			view_line.setVisibility(View.VISIBLE);
			//出现滑动按钮
			click.setVisibility(View.VISIBLE);
			if(AppTools.checkNetworkConnection(mContext)){
				// loaded stays 0 until the first response has been handled, so only the first visit
				// shows the blocking progress dialog; later resumes refetch page 1 silently.
				page = 1;
				if(loaded == 0){
					//显示加载数据
					showloding();
				}else{
					//获取优惠券
					new Thread(shopThread).start();
				}
			}else{
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
				Toast.makeText(mContext, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
			}
		}else{
			view_line.setVisibility(View.GONE);
			click.setVisibility(View.GONE);
			// adataper stays null until the first successful response, so logging out before any
			// load leaves nothing to clear.
			if(adataper!=null){
				adataper.list.clear();
				adataper.notifyDataSetChanged();
			}

			nologin.setVisibility(View.VISIBLE);
		}
		super.onResume();
	}

	/**
	 * The login image always opens LoginActivity with flag "first"; the header click area does the
	 * same when no member id is stored, otherwise it opens TakeMoneyActivity with the last parsed
	 * amount.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			//跳转登陆
			case R.id.coupon_title:
				Intent  ins = new Intent();
				ins.putExtra("flag", "first");
				ins.setClass(this, LoginActivity.class);
				startActivity(ins);
				break;
			case R.id.click:
				if(sp.getString("id_member")!=null&&!sp.getString("id_member").equals("")){
					Intent take =  new Intent();
					take.setClass(CouponActivity.this, TakeMoneyActivity.class);
					take.putExtra("money", amount);
					startActivity(take);
				}else{
					Intent inss = new Intent();
					inss.putExtra("flag", "first");
					inss.setClass(this, LoginActivity.class);
					startActivity(inss);
				}
				break;
		}
	}


	/**
	 * The dialog takes getParent() as its context, so this screen must be hosted inside a parent
	 * activity for it to show. Cancel only dismisses the dialog; the queued request still
	 * completes and youhuishop still handles it.
	 */
	public void showloding() {
		progressDialog = new ProgressDialog(getParent());
		progressDialog.setTitle("正在加载");
		progressDialog.setMessage("请稍后...");
		progressDialog.setButton("取消请求",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						progressDialog.dismiss();
					}

				});
		progressDialog.show();
		new Thread(shopThread).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing a dialog that is still showing keeps its window from outliving the activity.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Runs only for the first successful load; later loads assign adataper.list and call
	 * notifyDataSetChanged instead of building a new adapter.
	 */
	private void set_listview_adapter(List<PointAndCouponVO> list) {
		adataper = new CouponShopAdataper(mContext, list);
		mListView.setAdapter(adataper);
	}

	/**
	 * 获取优惠券
	 */
	Runnable shopThread = new Runnable() {
		@Override
		public void run() {
			getJsonPost();
		}
	};
	/**
	 * 发送网络请求
	 */
	public void getJsonPost() {
		String url=Constant.ConValue.PATH + "myCoupon";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Drops any other pending "myCoupon" requests, e.g. a refresh racing a
						// load-more, so they do not deliver a second response after this one.
						MyVolley.getRequestQueue().cancelAll("myCoupon");
						Message msg = youhuiHandler.obtainMessage();
						msg.what = 3;
						msg.obj = response;
						msg.sendToTarget();
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// youhuishop is not called on failure, so loaded keeps its value and, if still 0,
				// the next resume shows the dialog again.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(mContext, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				try {
					if (sp.getString("id_member") != null
							&& !sp.getString("id_member").equals("")) {
						jsondata.put("id_member", sp.getString("id_member"));
					}
					jsondata.put("page", page);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				params.put("json", jsondata.toString());
				return params;
			}
		};
		// This tag is what cancelAll("myCoupon") in onResponse matches.
		postRequest.setTag("myCoupon");
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.ConValue.TIME_OUT,
				Constant.ConValue.ORDER, Constant.ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}

	/**
	 * 解析优惠券数据（error、coupon、pagecount、amount）并刷新列表
	 * @param response_str
	 */
	public void youhuishop(String response_str) {
		// hide() keeps the dialog object; it is dismissed at the end of this method whatever the
		// outcome.
		if (progressDialog != null) {
			progressDialog.hide();
		}
		onLoad();
		if (!Utils.isEmpty(response_str)) {
			try {
				JSONObject response = new JSONObject(response_str);
				list = new ArrayList<PointAndCouponVO>();
				// Success requires "error" to equal the string "0"; any other value only shows a
				// toast and leaves the list as it was.
				if(response.get("error").equals("0")){
					PointAndCouponVO vo;
					JSONArray array = response.getJSONArray("coupon");
					// A non-numeric "pagecount" makes parseInt throw; the outer catch swallows it
					// and the adapter keeps its current items.
					String pg = response.get("pagecount").toString();
					if(!Utils.isEmpty(pg)){
						PageCount = Integer.parseInt(pg);
					}else{
						PageCount =0;
					}
					amount = response.getString("amount");
					if(!Utils.isEmpty(amount)){
						money.setText("￥"+amount);
					}else{
						money.setText("￥0.00");
					}
					// id_log, coupon_type, name and logo must be present, code and end_time are
					// optional, type "5" also needs url and friends, and type "3" takes url only
					// if present. A missing required key throws and abandons the whole page.
					for (int i = 0; i < array.length(); i++) {
						JSONObject vobj = array.getJSONObject(i);
						vo = new PointAndCouponVO();
						vo.setId_log(vobj.getString("id_log"));
						vo.setCoupon_type(vobj.getString("coupon_type"));
						vo.setName(vobj.getString("name"));
						vo.setLogo(vobj.getString("logo"));
						if(vobj.has("code")){
							vo.setCode(vobj.getString("code"));
						}
						if(vobj.has("end_time")){
							vo.setEnd_time(vobj.getString("end_time"));
						}
						if(vobj.getString("coupon_type").equals("5")){
							vo.setUrl(vobj.getString("url"));
							vo.setFriends(vobj.getString("friends"));
						}else if(vobj.getString("coupon_type").equals("3")&&(vobj.has("url"))){
							vo.setUrl(vobj.getString("url"));
						}
						list.add(vo);
					}
					//第一次加载数据
					if(adataper==null){
						//adapter数据适配
						set_listview_adapter(list);
					}else{
						// Page 1 replaces the list; later pages copy the current items and append,
						// e.g. 10 shown plus 10 new gives 20.
						if (page == 1) {
							adataper.list = list;
						} else{
							List<PointAndCouponVO> plist = new ArrayList<PointAndCouponVO>(adataper.list);
							plist.addAll(list);
							adataper.list = plist;
						}
						adataper.notifyDataSetChanged();
					}

					// Load-more stays on while page is below PageCount, e.g. page 2 of 3 keeps it,
					// page 3 of 3 turns it off. An empty page hides the divider and leaves the
					// load-more setting unchanged.
					if(array.length()>0){
						view_line.setVisibility(View.VISIBLE);
						if (page < PageCount) {
							mListView.setPullLoadEnable(true);
						}else{
							onLoad();
							mListView.setPullLoadEnable(false);
						}
					}else{
						onLoad();
						view_line.setVisibility(View.GONE);
					}
				}else{
					Toast.makeText(mContext, "数据加载失败！请重新加载!", Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
			}
		}else{
			view_line.setVisibility(View.GONE);
			nologin.setVisibility(View.VISIBLE);
		}
		// loaded becomes 1 in both branches, even when parsing failed or error was not "0".
		if (progressDialog != null) {
			progressDialog.dismiss();
			loaded = 1;
		}else{
			loaded = 1;
		}

	}



	/**
	 * Ends both states because either a refresh or a load-more may have started the fetch.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(new Date().toLocaleString());
	}

	@Override
	public void onRefresh() {
		page = 1;
		new Thread(shopThread).start();
	}

	@Override
	public void onLoadMore() {
		// The increment happens before the thread starts, so getParams sends the next page.
		page++;
		new Thread(shopThread).start();
	}

	@Override
	public void onMore() {
		// Offline, it reports the pull-down as finished without changing page; online it fetches
		// the next page like onLoadMore.
		if (!Utils.haveInternet(getParent())) {
			ToastUtil.show(getParent(), "无法连接到网络，请稍后再试");
			mPullDownView.notifyDidMore();
		} else{
			page++;
			new Thread(shopThread).start();
		}
	}


}
