/*
 * Shows one receipt-photo task: it reads the activity, market and task details from the launching
 * intent, fetches the member's uploads from the server and lays them out as numbered slots in a
 * paged two-column grid. Each time the screen resumes, the intent's flag picks which request runs:
 * "attend" posts /attendActive and any other non-empty flag posts /lookTask. Each request runs
 * through Volley, and its response string goes to its own Handler, built in the constructor. The
 * handler parses the JSON into the ticket list and friend list, then griview rebuilds the pager
 * from them. A tap on a slot opens UploadPicActivity for an existing upload or TakeCameraActivity
 * for an empty slot. The same screen also handles sharing, the rules panel and the friend-invite
 * popup.
 */
package com.example.supermarket.search;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import com.example.lib.ScreenManagers;
import com.example.lib.SpUtil;
import com.example.supermarket.LoginActivity;
import com.example.supermarket.R;
import com.example.supermarket.adapter.MyGridViewAdapter;
import com.example.supermarket.adapter.PagerAdapter;
import com.example.supermarket.adapter.ViewPagerAdapter;
import com.example.supermarket.map.UploadPicActivity;
import com.example.supermarket.util.AppTools;
import com.example.supermarket.util.MyVolley;
import com.example.supermarket.util.SDCardFileUtils;
import com.example.supermarket.util.Utils;
import com.example.view.My_GirdViews;
import com.example.view.SelectCarmarsPopupWindows;
import com.example.view.SelectFriendsPopupWindow;
import com.example.vo.SelectFriendsVO;
import com.example.vo.TakePhotoInfoVO;
import com.example.vo.TicketVO;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener itself, so every control registered in init (back, share,
 * friends, left, right, rules toggle, rules close) is handled by the one onClick switch.
 */
public class TakeActivity extends Activity  implements View.OnClickListener{
	
	private ViewPager viewPager;
	private MyGridViewAdapter gAdapter;
	private ViewPagerAdapter adapter;
	private List<GridView> mLists;
	private PagerAdapter mPagerAdapter;
	/**
	 * Receives the raw /attendActive response as Message.obj from goThread's success listener.
	 */
	Handler dataHandler ;
	/**
	 * Receives the raw /lookTask response as Message.obj from lookThread's success listener.
	 */
	Handler dataHandlers ;
	public static final int CAMERA_WITH_DATA = 1;// 拍照成功标志 
	public static final int PHOTO_PICKED_WITH_DATA = 2;//相册成功标志
	private ArrayList<View> pageview;// 要滑动的页卡组
	private ImageButton back,share,addfriends,close_guize;
	Context mContext;
	/**
	 * Page count set by griview. The right button stops at pageCount-1.
	 */
	int pageCount;
	/**
	 * Current pager page, moved by the left and right buttons and updated by MyOnPageChanger when
	 * the user swipes.
	 */
	private int index = 0;


	private TextView take_activity_number , super_youhui;
	private Button guize,left,right;
	/**
	 * flag comes from the intent and is checked in onResume. "attend" selects getShowPro, any
	 * other non-empty value selects getPro, and null or empty sends no request.
	 */
	String flag,uid;
	private ProgressDialog pro;
	private TextView super_name,super_adrress,btn_guize,super_upload_number,couponshow,super_take_youhui;
	String point;
	private RelativeLayout bt,clickg;
	String[] olderList = null;
	/**
	 * Number of grid slots. griview never sets it below 6.
	 */
	int number = 6;
	/**
	 * Written only by dataHandler. When tips is "1", a grid tap only shows tips_desc as a toast.
	 */
	String tips,tips_desc;
	String is_friend;
	/**
	 * id_task starts as the intent extra and is replaced by the server's id_task after a
	 * successful response. flags is sent to /lookTask as "flag" and passed on to the upload and
	 * camera screens.
	 */
	String flags,id_task,id_active,fileDir,status;
	private LinearLayout super_upload,brand_upload,take_couponshow;
	SpUtil sp;
	/**
	 * gv_list holds the tickets parsed from the latest response; list is gv_list padded or cut to
	 * the slot count.
	 */
	private List<TicketVO> gv_list,list;
	List<TakePhotoInfoVO> infolist;
	SelectCarmarsPopupWindows pop;
	RequestQueue requestQueue;
	/**
	 * Used both to create the share API and to register it in onCreate.
	 */
	public final String APP_ID = "WX_APP_ID_PLACEHOLDER";
	/**
	 * Friends from the latest response plus one trailing invite entry. The friends button opens
	 * the popup only when this list is non-empty.
	 */
	private List<SelectFriendsVO> f_list;
	String active_name,address,market_name,activity_types,id_market;
	private IWXAPI api;
	/**
	 * Edge length in pixels of the square share thumbnail.
	 */
	private static final int THUMB_SIZE = 150;
	String id_tasks,tel,activity_type,activity_ty,loaction,coupon_type;
	String ticket_times;
	public static boolean falgs = false;
	/**
	 * Set to "ok" on the share thread just before weixinShare runs. Because the field is static,
	 * the value outlives this instance.
	 */
	public static String sucess = null;
	/**
	 * The share API is created and registered before init, so the share button's isWXAppInstalled
	 * check always has an api. The activity is then added to the ScreenManagers list.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_takephoto_pai);
		mContext=this;
		sp = new SpUtil(mContext);
		api = WXAPIFactory.createWXAPI(this, APP_ID);
		api.registerApp(APP_ID);
		init();
		ScreenManagers.getScreenManager().addActivity(this);
	}
	
	/**
	 * Finds the views and wires the listeners, then reads the intent through getContent. No
	 * request is sent here; the first one goes out from onResume, which follows onCreate.
	 */
	public void  init(){
		
		
		viewPager=(ViewPager)findViewById(R.id.viewpager);
		viewPager.setOnPageChangeListener(new MyOnPageChanger());
		
		super_upload=(LinearLayout)findViewById(R.id.super_upload);
		take_couponshow = (LinearLayout)findViewById(R.id.take_couponshow);
		super_take_youhui = (TextView)findViewById(R.id.super_take_youhui);
		back=(ImageButton)findViewById(R.id.retbtn);
		back.setOnClickListener(this);
		addfriends=(ImageButton)findViewById(R.id.market_take);
		addfriends.setOnClickListener(this);
		share=(ImageButton)findViewById(R.id.share_detilae_take);
		left = (Button)findViewById(R.id.super_left);
		right = (Button)findViewById(R.id.super_right);
		share.setOnClickListener(this);
		left.setOnClickListener(this);
		right.setOnClickListener(this);
		close_guize = (ImageButton)findViewById(R.id.close_guize);
		close_guize.setOnClickListener(this);
		take_activity_number=(TextView)findViewById(R.id.take_pai_number);
		super_youhui = (TextView)findViewById(R.id.super_youhui);
		couponshow = (TextView)findViewById(R.id.couponshow);
		super_name=(TextView)findViewById(R.id.super_name);
		super_adrress=(TextView)findViewById(R.id.super_adrress);
		btn_guize=(TextView)findViewById(R.id.bt_text);
		bt = (RelativeLayout)findViewById(R.id.bt);
		clickg = (RelativeLayout)findViewById(R.id.clickg); 
		clickg.setOnClickListener(this);
		super_upload_number = (TextView)findViewById(R.id.take_coupon_number);
		// Must come after the findViewById calls, because getContent writes straight into the text
		// views found above.
		getContent();
	
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retbtn:/*/返回的回缩按钮*/
			finish();
			break;
		case R.id.market_take:
			// f_list is filled only by a handler response and is cleared when a tap opens the
			// camera. Until the next response arrives, the button therefore does nothing.
			if(f_list != null && f_list.size()>0){
			friends = new SelectFriendsPopupWindow(TakeActivity.this,
					itemsOnClicks,f_list);
			// 显示窗口
			friends.showAtLocation((View) findViewById(R.id.pp),
			Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
			}
			break;
		case R.id.share_detilae_take:/*/分享按钮*/
			// weixinShare runs on a new thread, so decoding and scaling the icon bitmap stay off
			// the main thread. Passing false selects the timeline scene.
			if(api.isWXAppInstalled()){
				new Thread(){
					public void run() {
						sucess = "ok";
						weixinShare(false);
					}
				}.start();
			}else{
				Toast.makeText(TakeActivity.this, "您还未安装微信应用", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.super_left:
			// Stops at page 0, and only moves the pager; index is also updated by swipes.
			if(index!=0){
			index--;
			viewPager.setCurrentItem(index, true);
			}
			break;
		case R.id.super_right:
			// Stops at the last page, pageCount-1.
			if(index!=pageCount-1){
			index++;
			viewPager.setCurrentItem(index, true);
			}
			break;
		case R.id.clickg:
			// state 0 means the rules panel is hidden and 1 means it is shown. Each tap flips the
			// state and sets the matching background.
			if(state == 0){
				clickg.setBackgroundResource(R.drawable.hdgz_bot);
				bt.setVisibility(View.VISIBLE);
				state=1;
			}else{
				state=0;
				clickg.setBackgroundResource(R.drawable.bottom_bg);
				bt.setVisibility(View.GONE);
			}
			// Activities of type "2" show the fixed rule text built here. Every other type shows
			// the intent's "rule" extra, passed through AppTools.htmlRemoveTag and then rendered
			// by Html.fromHtml.
			if(activity_types.equals("2")){
				String tyrule="1.拍活动完成期限为<span>20</span>天，从第一次上传消费小票之日起计算;" +
						"<br/>2.拍照上传消费小票<span>4</span>次，且上传小票的消费时间间隔不小于<span>4</span>小时，成功审核后即为完成拍活动；" +
						"<br/>3.第一次拍照上传消费小票即为加入活动，期限内成功完成拍活动即可获得<span>40</span>个金币奖励。" +
						"<br/>4.拍活动奖励规则：<br/>" +
						 "&nbsp;&nbsp;每次成功上传奖励10个金币。四次成功完成合计获得奖励<span>40</span>个金币。" +
						 "<br/>5.每<span>200</span>个金币可在宝库中兑换双色球彩票一注（每人每日可兑换两次）。" +
						 "<br/>6.金币可在宝库中参与抽奖活动。" +
						 "<br/>7.如何获取金币及数量规则：参与拍活动（同<span>4</span>）、邀请好友获得<span>20</span>个金币、" +
						 "分享朋友圈获得<span>20</span>个金币、商家赠送、抽奖、系统奖励。" +
						 "<br/>8.所有金币不可兑换现金，不可买卖。";
				btn_guize.setText(Html.fromHtml(tyrule));
				// Leaves the switch here so the intent's rule text does not overwrite the fixed
				// text.
				break;
			}
			String rule = getIntent().getStringExtra("rule");
			String rules = AppTools.htmlRemoveTag(rule);
			btn_guize.setText(Html.fromHtml(rules));
			break;
		case R.id.close_guize:
			// Hides the panel and restores the collapsed background.
			clickg.setBackgroundResource(R.drawable.bottom_bg);
			bt.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		

	}
	/**
	 * Runs on every return to the front, including coming back from UploadPicActivity or
	 * TakeCameraActivity, so the uploads are fetched again and the grid is rebuilt each time.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (flag != null && !flag.equals("")) {
			if (flag.equals("attend")) {
				getShowPro();
			} else {
				getPro();
			}
		}
	}
	
	/**
	 * Copies the intent extras into fields and fills the header. An active_name longer than 10
	 * characters is cut to its first 10 plus "...": a 14-character name shows 10 characters and
	 * then the ellipsis.
	 */
	public void getContent(){
		uid = getIntent().getStringExtra("uid");
		point = getIntent().getStringExtra("loction");
		id_task = getIntent().getStringExtra("id_task");
		flag = getIntent().getStringExtra("flag");
		flags = getIntent().getStringExtra("flags");
		status = getIntent().getStringExtra("status");
		market_name = getIntent().getStringExtra("market_name");
		address = getIntent().getStringExtra("address");
		id_active = getIntent().getStringExtra("id_active");
		active_name = getIntent().getStringExtra("active_name");
		activity_types = getIntent().getStringExtra("active_type");
		ticket_times = getIntent().getStringExtra("ticket_times");
		fileDir = SDCardFileUtils.getSDCardPath()+"supermarket_photo/"+"photo";
		if(active_name.length()>10){
			super_youhui.setText(active_name.substring(0,10)+"...");
		}else{
			super_youhui.setText(active_name);
		}
		if(address !=null && !address.equals("")){
			super_adrress.setText(address);
		}
		// The market name row appears only for type "1" activities. Even then, an empty
		// market_name keeps the layout's default text.
		if(activity_types.equals("1")){
			super_name.setVisibility(View.VISIBLE);
			if(market_name != null && !market_name.equals("")){
			super_name.setText(market_name);
			}
		}else{
			super_name.setVisibility(View.GONE);
		}
		is_friend = getIntent().getStringExtra("is_friend");
		// id_market is replaced only by a non-empty extra; otherwise it keeps its previous value,
		// which is null on first creation.
		String id_markets = getIntent().getStringExtra("id_market");
		if(id_markets != null && !id_markets.equals("")){
			id_market = id_markets; 
		}
		coupon_type = getIntent().getStringExtra("coupon_type");
		// The friends button is shown only when is_friend and active type are both "1". If either
		// extra is missing, the button keeps the visibility set by the layout.
		if(is_friend != null && activity_types != null ){
			if(is_friend.equals("1") && activity_types.equals("1")){
				addfriends.setVisibility(View.VISIBLE);
			}else{
				addfriends.setVisibility(View.GONE);
			}
		}
	}
	
	private ProgressDialog progressDialog;
	/**
	 * The dialog is created once and reused across resumes. Its cancel button only dismisses the
	 * dialog: the request keeps running, and its handler still updates the screen.
	 */
	public void getShowPro() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle("正在加载");
			progressDialog.setMessage("请稍后...");
			progressDialog.setButton("取消请求",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							progressDialog.dismiss();
						}
					});
		}
		progressDialog.show();
		goThread();
	}


	/**
	 * Same as getShowPro, but with its own dialog, and it starts the /lookTask request.
	 */
	public void getPro() {
		if (pro == null) {
			pro = new ProgressDialog(this);
			pro.setTitle("正在加载");
			pro.setMessage("请稍后...");
			pro.setButton("取消请求",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							pro.dismiss();
						}
					});
		}
		pro.show();
		lookThread();
	}
	/**
	 * Posts a single form field, "json", holding a JSON object to /attendActive. On success the
	 * raw string goes to dataHandler. On failure the dialog is dismissed and a network toast is
	 * shown.
	 */
	public void goThread(){
		String url = Constant.ConValue.PATH + "/attendActive";
		StringRequest postRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Message msg = new Message();
						msg.obj = response;
						dataHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						Toast.makeText(mContext, "请求失败请检查网络是否完好!",
								Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject jsondata = new JSONObject();// 创建json节点
					   // Reads id_active from the intent at send time rather than from the field.
					   // A null or empty id is left out of the JSON.
					   String id_actives = getIntent().getStringExtra("id_active");
					   if(id_actives != null && !id_actives.equals("")){
						    jsondata.put("id_active",id_actives);
					   }
					    if(sp.getString("id_member") != null && !sp.getString("id_member").equals("")){
					    jsondata.put("id_member", sp.getString("id_member"));
					    }
					    String active_type = getIntent().getStringExtra("active_type");
					    if(active_type != null && !active_type.equals("")){
					    	// Only type "1" sends the stored id_market; other types send id_market
					    	// as an empty string. If active_type is missing, neither id_market nor
					    	// active_type is sent.
					    	if(active_type.equals("1")){
					    		jsondata.put("id_market", id_market);
					    	}else{
					    		jsondata.put("id_market", "");
					    	}
					    	jsondata.put("active_type", active_type);
					    }
         		// If building the JSON throws, the trace is printed and an empty params map is
         		// posted.
         		params.put("json", jsondata.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
				return params;
			}
		};
		// Both requests use the same timeout and retry settings from Constant.ConValue.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(
				Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER,
				Constant.ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
}
	/**
	 * Posts id_task, id_member and flags (as "flag") to /lookTask inside the "json" field. Any
	 * null or empty value is left out rather than sent blank.
	 */
	public void lookThread() {
		String url = Constant.ConValue.PATH + "/lookTask";
		StringRequest postRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Message msg = new Message();
						msg.obj = response;
						dataHandlers.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (pro != null) {
							pro.dismiss();
						}
						Toast.makeText(mContext, "请求失败请检查网络是否完好!",
								Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
						JSONObject jsondata = new JSONObject();// 创建json节点
						if (id_task != null && !id_task.equals("")) {
							jsondata.put("id_task", id_task);
						}
						if (sp.getString("id_member") != null && !sp.getString("id_member").equals("")) {
							jsondata.put("id_member", sp.getString("id_member"));
						}
						if (flags != null && !flags.equals("")) {
							jsondata.put("flag", flags);
						}
						params.put("json", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};
		postRequest.setRetryPolicy(new DefaultRetryPolicy(
				Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER,
				Constant.ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
    }
	
	   /**
	    * The handlers are built at construction, before onCreate, so they exist before any request
	    * can finish. The no-argument Handler binds to the looper of the thread that constructs the
	    * activity.
	    */
	   public  TakeActivity(){
		   
		   dataHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					String response_str = (String) msg.obj;
					if (!Utils.isEmpty(response_str)) {
						try {
							// Both lists are replaced on each response, so entries from an earlier
							// response never build up.
							gv_list = new ArrayList<TicketVO>();
							f_list = new ArrayList<SelectFriendsVO>();
							JSONObject response = new JSONObject(response_str);
							take_activity_number.setText(response.getString("tCount"));
							// The literal text "null" for desc clears the upload count.
							// Otherwise desc must take the form "a/b": a goes to couponshow and b
							// goes to the upload count. A desc without "/" throws
							// ArrayIndexOutOfBoundsException, which the JSONException catch does
							// not handle.
							if(response.getString("desc").equals("null")){
							super_upload_number.setText("");
						}else{
							String[] desc = response.getString("desc").split("/");
							couponshow.setText(desc[0]);
							super_upload_number.setText(desc[1]);
						}
						// tips_desc is read only when tips is "1". Any other tips value leaves
						// tips_desc as it was.
						if(response.has("tips")){
							tips = response.getString("tips");
							if(tips.equals("1")){
								tips_desc = response.getString("tips_desc");
							}
						}
							// get returns the raw JSON value, so this matches only the string "0";
							// a numeric 0 would not match.
							if (response.get("error").equals("0")) {
								// The server's id_task replaces the intent's value for later
								// requests and screens, and is also saved in SpUtil under
								// "id_task".
								id_task = response.getString("id_task");
								sp.putVal("id_task", response.getString("id_task"));
								sp.commit();
								activity_type = response.getString("active_type");
								JSONArray array = response.getJSONArray("list");
								for (int i = 0; i < array.length(); i++) {
									JSONObject obj = array.getJSONObject(i);
									TicketVO notice = new TicketVO();
									notice.setId_uploads_log(obj
											.getString("id_uploads_log"));
									notice.setSavepath(obj.getString("savepath"));
									notice.setCreate_time(obj.getString("upload_time"));
									notice.setStatus(obj.getString("status"));
									notice.setError_code(obj.getString("error_code"));
									gv_list.add(notice);
								}
								JSONArray arrays = response.getJSONArray("friendlist");
								for (int i = 0; i < arrays.length(); i++) {
									JSONObject obj = arrays.getJSONObject(i);
									SelectFriendsVO notice = new SelectFriendsVO();
									notice.setFlag(obj.getString("flag"));
									notice.setFriend_id(obj.getString("friend_id"));
									notice.setFriend_name(obj
											.getString("friend_name"));
									notice.setPy(obj.getString("py"));
									notice.setHead(obj.getString("head"));
									notice.setWeixin("no");
									f_list.add(notice);
								}
								// An entry with flag "5" and weixin "weixin" is appended after the
								// real friends, so with error "0" the popup always ends with the
								// invite option.
								SelectFriendsVO notices = new SelectFriendsVO();
								notices.setWeixin("weixin");
								notices.setFriend_name("微信邀请");
								notices.setFlag("5");
								List<SelectFriendsVO> lists = new ArrayList<SelectFriendsVO>();
								lists.add(notices);
								f_list.addAll(lists);
							}
						} catch (JSONException e) {
							
						}
						// Runs after every non-empty response, even when error is not "0" or
						// parsing stopped partway. The grid then shows empty slots for whatever
						// gv_list holds.
						griview();
					}
				}
			};
		   
			// Differs from dataHandler in three ways: desc is split only when it is non-empty and
			// not "null", tips is not read, and griview runs only inside the friendlist branch.
			// The grid is therefore rebuilt only when error is "0" and the whole response parsed.
			dataHandlers = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (pro != null) {
						pro.dismiss();
					}
					String response_str = (String) msg.obj;
					if (!Utils.isEmpty(response_str)) {
						try {
							gv_list = new ArrayList<TicketVO>();
							f_list = new ArrayList<SelectFriendsVO>();
							JSONObject response = new JSONObject(response_str);
							take_activity_number.setText(response.getString("tCount"));
							if(response.getString("desc") != null && !response.getString("desc").equals("") && !response.getString("desc").equals("null")){
							String[] desc = response.getString("desc").split("/");
							couponshow.setText(desc[0]);
							super_upload_number.setText(desc[1]);
						}else{
							super_upload_number.setText("");
						}
							if (response.get("error").equals("0")) {
								id_task = response.getString("id_task");
								sp.putVal("id_task", response.getString("id_task"));
								sp.commit();
								activity_type = response.getString("active_type");
								JSONArray array = response.getJSONArray("list");
								for (int i = 0; i < array.length(); i++) {
									JSONObject obj = array.getJSONObject(i);
									TicketVO notice = new TicketVO();
									notice.setId_uploads_log(obj
											.getString("id_uploads_log"));
									notice.setSavepath(obj.getString("savepath"));
									notice.setError_code(obj.getString("error_code"));
									notice.setCreate_time(obj.getString("upload_time"));
									notice.setStatus(obj.getString("status"));
									gv_list.add(notice);
								}
								// get throws JSONException for a missing key rather than returning
								// null. In that case the catch prints the trace and the grid is
								// left as it was.
								if (response.get("friendlist") != null && !response.get("friendlist").equals("")) {
								JSONArray arrays = response.getJSONArray("friendlist");
								for (int i = 0; i < arrays.length(); i++) {
									JSONObject obj = arrays.getJSONObject(i);
									SelectFriendsVO notice = new SelectFriendsVO();
									notice.setFlag(obj.getString("flag"));
									notice.setFriend_id(obj.getString("friend_id"));
									notice.setFriend_name(obj
											.getString("friend_name"));
									notice.setPy(obj.getString("py"));
									notice.setHead(obj.getString("head"));
									notice.setWeixin("no");
									f_list.add(notice);
								}
								SelectFriendsVO notices = new SelectFriendsVO();
								notices.setWeixin("weixin");
								notices.setFriend_name("微信邀请");
								notices.setFlag("5");
								List<SelectFriendsVO> friendlist = new ArrayList<SelectFriendsVO>();
								friendlist.add(notices);
								f_list.addAll(friendlist);
								griview();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			};
	   }
	
	/**
	 * Builds the slot list. number is the intent's ticket_times, raised to at least 6. Slot i
	 * takes the i-th server ticket when one exists, otherwise an empty TicketVO, and is numbered
	 * i+1. Example: ticket_times "8" with 3 tickets gives slots 1-3 filled and slots 4-8 empty.
	 */
	public void griview(){
		list = new ArrayList<TicketVO>();
		String ticket_times = getIntent().getStringExtra("ticket_times");
		if(ticket_times != null && !ticket_times.equals("")){
		  if(Integer.parseInt(ticket_times)<6){
			  number = 6;
		  }else{
			  number = Integer.parseInt(ticket_times);
		  }
		}else{
			number =6;
		}
		// Server tickets past number are not shown.
		for(int i=0;i<number;i++){
			 TicketVO vo = new TicketVO();
			 if(i<gv_list.size()){
			 vo = gv_list.get(i);
			 }
			 vo.setTitck_times(i+1+"");
			 list.add(vo);
		}
		  // The float cast keeps the division from rounding down before ceil. For example, 8 slots
		  // with a page size of 6 gives ceil(1.33) = 2 pages.
		  pageCount = (int)Math.ceil(list.size()/(float) MyGridViewAdapter.PAGE_SIZE);
		mLists= new ArrayList<GridView>();
		 for (int i = 0; i < pageCount; i++) {
		My_GirdViews gv =new My_GirdViews(this);
		// Every page's adapter receives the full list together with its page number i, and each
		// page's click listener reads from its own page's adapter.
		final MyGridViewAdapter gAdapter = new MyGridViewAdapter(this,list,i);  
		gv.setAdapter(gAdapter);
		 gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		 gv.setClickable(true);  
		 gv.setFocusable(true);  
		 gv.setGravity(Gravity.RIGHT);
		 gv.setNumColumns(2);
		 gv.setHorizontalSpacing(10);  
		 gv.setVerticalSpacing(10);  
		 // Tap order: when tips is "1", only the tips_desc toast is shown. Otherwise a logged-out
		 // user goes to LoginActivity with flag "first". A slot whose ticket has a status opens
		 // UploadPicActivity. An empty slot opens the camera, except when the intent's status is
		 // "3" or "2", where the tap does nothing.
		 gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if(tips != null){
					if(tips.equals("1")){
						if(tips_desc!=null){
						  Toast.makeText(mContext, tips_desc, Toast.LENGTH_SHORT).show();
						}
					}else{
						if(sp.getString("id_member") != null && !sp.getString("id_member").equals("")){
							String is_friend = getIntent().getStringExtra("is_friend");
							
							// arg2 is the position within the tapped page's grid.
							TicketVO vo = gAdapter.mLists.get(arg2);
							// With a status extra, UploadPicActivity receives that status. Without
							// one, it receives id_task and flags instead.
							if(status !=null){
								if(vo.getStatus() !=null ){
									Intent picIntent = new Intent(TakeActivity.this,
											UploadPicActivity.class);
									if(vo.getId_uploads_log() != null && !vo.getId_uploads_log().equals("")){
									picIntent.putExtra("id_uploads_log",
											vo.getId_uploads_log());
									}
									picIntent.putExtra("status", status);
									if(vo.getSavepath() != null && !vo.getSavepath().equals("")){
									picIntent.putExtra("savepath",
											vo.getSavepath());
									}
									if(vo.getError_code() != null && !vo.getError_code().equals("")){
										picIntent.putExtra("error_code",vo.getError_code());
									}
									if(coupon_type != null && !coupon_type.equals("")){
										picIntent.putExtra("coupon_type", coupon_type);
									}
									// Marks the upload screen as opened from this supermarket task
									// screen.
									picIntent.putExtra("super", "supermarket");
									picIntent.putExtra("status_attend", vo.getStatus());
									startActivity(picIntent);
								}else{
									if(status.equals("3") || status.equals("2")){
										
									}else{
										if(f_list != null){
										// Clearing f_list keeps the friends popup closed until the
										// next response refills it on resume.
										f_list.clear();
										}
										openCamera();
									}
								}
							}else{
								if(vo.getStatus() !=null ){
									Intent picIntent = new Intent(TakeActivity.this,
											UploadPicActivity.class);
									if(vo.getId_uploads_log() != null && !vo.getId_uploads_log().equals("")){
									picIntent.putExtra("id_uploads_log",
											vo.getId_uploads_log());
									}
									if(vo.getSavepath() != null && !vo.getSavepath().equals("")){
									picIntent.putExtra("savepath",
											vo.getSavepath());
									}
									if(vo.getError_code() != null && !vo.getError_code().equals("")){
										picIntent.putExtra("error_code",vo.getError_code());
									}
									if(coupon_type != null && !coupon_type.equals("")){
										picIntent.putExtra("coupon_type", coupon_type);
									}
									picIntent.putExtra("super", "supermarket");
									picIntent.putExtra("status_attend", vo.getStatus());
									picIntent.putExtra("id_task", id_task);
									picIntent.putExtra("flag", flags);
									startActivity(picIntent);
								}else{
								if(f_list != null){
									f_list.clear();
									}
									openCamera();
							}
							
							}
							
						}else{
							Intent ins = new Intent();
							ins.putExtra("flag", "first");
							ins.setClass(TakeActivity.this, LoginActivity.class);
							startActivity(ins);
						}
						
					}
				}else{
					// Same handling as the non-"1" tips branch above, for when no response has set
					// tips.
					if(sp.getString("id_member") != null && !sp.getString("id_member").equals("")){
						String is_friend = getIntent().getStringExtra("is_friend");
						TicketVO vo = gAdapter.mLists.get(arg2);
						if(status !=null){
							if(vo.getStatus() !=null ){
								Intent picIntent = new Intent(TakeActivity.this,
										UploadPicActivity.class);
								if(vo.getId_uploads_log() != null && !vo.getId_uploads_log().equals("")){
								picIntent.putExtra("id_uploads_log",
										vo.getId_uploads_log());
								}
								picIntent.putExtra("status", status);
								if(vo.getSavepath() != null && !vo.getSavepath().equals("")){
								picIntent.putExtra("savepath",
										vo.getSavepath());
								}
								if(vo.getError_code() != null && !vo.getError_code().equals("")){
									picIntent.putExtra("error_code",vo.getError_code());
								}
								if(coupon_type != null && !coupon_type.equals("")){
									picIntent.putExtra("coupon_type", coupon_type);
								}
								picIntent.putExtra("super", "supermarket");
								picIntent.putExtra("status_attend", vo.getStatus());
								startActivity(picIntent);
							}else{
								if(status.equals("3") || status.equals("2")){
									
								}else{
									if(f_list != null){
									f_list.clear();
									}
									openCamera();
								}
							}
						}else{
							if(vo.getStatus() !=null ){
								Intent picIntent = new Intent(TakeActivity.this,
										UploadPicActivity.class);
								if(vo.getId_uploads_log() != null && !vo.getId_uploads_log().equals("")){
								picIntent.putExtra("id_uploads_log",
										vo.getId_uploads_log());
								}
								if(vo.getSavepath() != null && !vo.getSavepath().equals("")){
								picIntent.putExtra("savepath",
										vo.getSavepath());
								}
								if(vo.getError_code() != null && !vo.getError_code().equals("")){
									picIntent.putExtra("error_code",vo.getError_code());
								}
								if(coupon_type != null && !coupon_type.equals("")){
									picIntent.putExtra("coupon_type", coupon_type);
								}
								picIntent.putExtra("super", "supermarket");
								picIntent.putExtra("status_attend", vo.getStatus());
								picIntent.putExtra("id_task", id_task);
								picIntent.putExtra("flag", flags);
								startActivity(picIntent);
							}else{
							if(f_list != null){
								f_list.clear();
								}
								openCamera();
						}
						
						}
						
					}else{
						Intent ins = new Intent();
						ins.putExtra("flag", "first");
						ins.setClass(TakeActivity.this, LoginActivity.class);
						startActivity(ins);
					}
				}
			
			}
		 });   
		 
		 mLists.add(gv); 
		 
		 }
		
		   // A fresh ViewPagerAdapter is set on each rebuild, replacing the pages from the
		   // previous response.
		   adapter=new ViewPagerAdapter(TakeActivity.this, mLists); 
		   viewPager.setAdapter(adapter); 
		
	}

	private View view;
	/**
	 * Friend selection set through getFriendsId and sent to TakeCameraActivity as "list". Because
	 * the field is static, all instances share it.
	 */
	static List<SelectFriendsVO> lists = new ArrayList<SelectFriendsVO>();
    SelectFriendsPopupWindow friends;  
	/**
	 * Stores the given list by reference, replacing the previous selection.
	 */
	public static void getFriendsId(List<SelectFriendsVO> list){
		TakeActivity.lists = list;
	}
	/**
	 * 为弹出窗口实现监听类
	 */
	private View.OnClickListener itemsOnClicks = new View.OnClickListener() {

		// Every popup item only dismisses the popup; the switch has no cases of its own.
		public void onClick(View v) {
			friends.dismiss();
			switch (v.getId()) {
			default:
				break;
			}
		}

	};

    /**
     * Packs the task, activity, market and user details for TakeCameraActivity. id_market,
     * id_active, id_task, flag, active_type and type are always put, possibly as null; the other
     * strings are put only when non-empty.
     */
    private void openCamera() {
    	Intent intent = new Intent();
    	intent.setClass(TakeActivity.this, TakeCameraActivity.class); 
    	Bundle bundle = new Bundle();
		bundle.putString("id_market", id_market);
		bundle.putString("id_active", id_active);
		bundle.putString("id_task", id_task);
		bundle.putString("flag", flags);
		if(uid!=null){
		bundle.putString("uid", uid);
		}
		if(point!=null){
		bundle.putString("location", point);
		}
		// The cast needs the list given through getFriendsId to be Serializable, as the default
		// ArrayList is.
		bundle.putSerializable("list", (Serializable) lists);
		bundle.putString("active_type", activity_types);
		bundle.putString("type", activity_ty);
		String tel = getIntent().getStringExtra("tel");
		if(tel != null && !tel.equals("")){
		bundle.putString("tel", tel);
		}
		// Uses the same "loction" extra that filled point, so when it is non-empty this writes the
		// same "location" value again.
		String location = getIntent().getStringExtra("loction");
		if(location != null && !location.equals("")){
		bundle.putString("location", location);
		}
		if(coupon_type != null && !coupon_type.equals("")){
			bundle.putString("coupon_type", coupon_type);
		}
		if(market_name != null && !market_name.equals("")){
		bundle.putString("market_name", market_name);
		}
		if(address != null && !address.equals("")){
		bundle.putString("address", address);
		} 
		
		intent.putExtras(bundle);
    	startActivity(intent);
	}

	/**
	 * Rules panel toggle state used by onClick: 0 means hidden, 1 means shown.
	 */
	int state=0;
	/**
	 * Builds a webpage message whose link carries the member id from SpUtil, plus a title, a
	 * description and a 150x150 thumbnail scaled from the icon resource. The full-size bitmap is
	 * recycled once scaled. true sends to the chat session, false to the timeline. Any exception
	 * is printed and nothing is sent.
	 */
	private void weixinShare(boolean isFriend){
        WXWebpageObject webpage = new WXWebpageObject();
        String logo = getIntent().getStringExtra("logo");
         try{
        webpage.webpageUrl = "http://share.example/index.php/Client/openApp?id_member="+sp.getString("id_member");
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title="下载今日超市特价，拍小票获取优惠，快来参与哦！";
        msg.description="下载今日超市特价，拍小票获取优惠，快来参与哦！";
       
        InputStream is = getResources().openRawResource(R.drawable.icon);
    	Bitmap bmp = BitmapFactory.decodeStream(is);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        bmp.recycle();
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = isFriend ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
        
         }catch(Exception e){
        e.printStackTrace();
         }
    	}
    

   /**
    * Makes a transaction id by appending the current milliseconds to type, so "webpage" at 1000 ms
    * gives "webpage1000". A null type gives the digits alone.
    */
   private String buildTransaction(final String type) {
       return (type == null) ? String.valueOf(System.currentTimeMillis()) : (type + System.currentTimeMillis());
   }
   /**
    * Dismisses both loading dialogs so neither is left attached to the destroyed window.
    */
   @Override
	protected void onDestroy() {
       super.onDestroy();
       if(progressDialog!=null){
			progressDialog.dismiss();
		}
		if (pro != null) {
			pro.dismiss();
		}
   }

	/**
	 * Keeps index in step with swipes, so the left and right buttons move from the page the user
	 * is actually on.
	 */
	class MyOnPageChanger implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {

			index = position;

		}
 
	}

}
