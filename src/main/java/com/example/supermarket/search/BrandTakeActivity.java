/*
 * Shows one brand activity's photo-upload slot. On resume it posts to attendActive or lookTask,
 * depending on the "flag" extra, and turns the JSON reply into a single tile. Intent extras are
 * read once during onCreate. Volley replies are handed to a main-thread Handler, parsed into
 * gv_list and f_list, and the fields of the last list item are kept for click(). Tapping the tile
 * shows a server tip, sends a user with no stored id_member to LoginActivity, opens
 * UploadPicActivity for an existing upload, or starts TakeCameraActivity for a new one. A guide
 * overlay is drawn over the tile once the tile's screen position is known.
 */
package com.example.supermarket.search;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.example.supermarket.adapter.BrandGridViewAdapter;
import com.example.supermarket.adapter.PagerAdapter;
import com.example.supermarket.adapter.ViewPagerAdapter;
import com.example.supermarket.map.UploadPicActivity;
import com.example.supermarket.util.AppTools;
import com.example.supermarket.util.MyImageLoader;
import com.example.supermarket.util.MyVolley;
import com.example.supermarket.util.SDCardFileUtils;
import com.example.supermarket.util.Utils;
import com.example.view.SelectCarmarsPopupWindows;
import com.example.view.SelectFriendsPopupWindow;
import com.example.vo.SelectFriendsVO;
import com.example.vo.TakePhotoInfoVO;
import com.example.vo.TicketVO;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandTakeActivity extends Activity implements View.OnClickListener {
	private IWXAPI api;
	private Button left;
	private Button right;
	private ImageButton back;
	private ImageButton share;
	private ImageButton addfriends;
	private Button brade_take;
	String id_market;
	String address;
	String tel;
	private ViewPagerAdapter adapter;
	private ImageView showbrand;
	private TextView upload_activity;
	Button btn_gv_item;
	String[] olderList = null;
	TextView upload;
	TextView upload_time;
	private View view;
	private BrandGridViewAdapter gAdapter;
	/**
	 * Stays null until one of the two handlers runs with a non-empty reply, and onClick ignores
	 * taps on the tile until then. A reply that fails to parse still leaves it non-null, holding
	 * the items read before the failure.
	 */
	private List<TicketVO> gv_list;
	LinearLayout gv_first;
	private LinearLayout bt;
	private TextView btn_guize;
	private ImageButton close_guize;
	private TextView super_youhui;
	private TextView super_rebate;
	int number = 6;
	private static final int THUMB_SIZE = 150;
	SelectFriendsPopupWindow friends;
	SelectCarmarsPopupWindows pop;
	private Button guize;
	private TextView couponshow;
	private PagerAdapter mPagerAdapter;
	private List<GridView> mLists;
	private ArrayList<View> pageview;
	public static final int PHOTO_PICKED_WITH_DATA = 2;
	public static final int CAMERA_WITH_DATA = 1;
	private List<TicketVO> list;
	SpUtil sp;
	private TextView bt_deatiles_text;
	LinearLayout gv_bg;
	static List<SelectFriendsVO> lists = new ArrayList<SelectFriendsVO>();
	private List<SelectFriendsVO> f_list;
	Context mContext;
	private ProgressDialog progressDialog;
	private ProgressDialog pro;
	RequestQueue requestQueue;
	/**
	 * Chooses the endpoint in onResume: "attend" posts to attendActive, any other non-empty value
	 * posts to lookTask, and null or "" sends no request at all.
	 */
	String flag;
	String id_active;
	String active_name;
	String reate_mount;
	String fileDir;
	String coupon_type;
	String point;
	/**
	 * Forwarded to the server and to later screens under the key "flag"; it is a separate extra
	 * from flag.
	 */
	String flags;
	List<TakePhotoInfoVO> infolist;
	String uid;
	String ticket_times;
	String id_task;
	String id_tasks;
    String market_name;
	/**
	 * id_up_log, path and erro_code are overwritten by every list item a handler parses, so they
	 * hold the values of the last item. click() passes them to UploadPicActivity.
	 */
	String id_up_log;
	String path;
	/**
	 * Set only by the attendActive handler. A value of "1" makes tile taps show tips_desc instead
	 * of acting.
	 */
	String tips;
	String tips_desc;
	String erro_code;
	String is_friend;
	String show;
	int pageCount;
	int state = 0;
	private int index = 0;
    private TextView take_activity_number;
    String status;
    String activity_types;
    String activity_ty;
    ImageView red_pai;
    LinearLayout pai;
    String loaction;
    private TextView super_take_youhui;
    /**
     * Null until a reply contains at least one list item. click() opens UploadPicActivity when it
     * is non-null and the camera when it is null.
     */
    String status_attend;
    String activity_type;
    public static boolean falgs=false;
    public static String sucess=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_takephoto_pais);
		mContext = this;
		sp = new  SpUtil(mContext);
		// APP_ID is an instance field with an initializer, so it is already set when onCreate
		// runs, even though it is declared further down.
		api = WXAPIFactory.createWXAPI(this, APP_ID);
		api.registerApp(APP_ID);
		// init() ends by calling getContent(), so every field taken from intent extras is filled
		// before onCreate continues.
		init();
		String logo = this.getIntent().getStringExtra("logo");
		String description=this.getIntent().getStringExtra("description");	
		// The extra holds a path relative to Constant.ConValue.PHOTO_PATH; for example, "a.png"
		// becomes PHOTO_PATH + "a.png". The drawable resource is passed to the loader as the
		// default image.
		if (logo != null) {
			logo = Constant.ConValue.PHOTO_PATH + logo;
			System.out.println(logo);
			MyImageLoader.instance().listLoaderImages(logo,showbrand,R.drawable.suermarket_logo_default);
		}
		if(description!=null){

			// Tags are stripped before Html.fromHtml, so the description is shown as styled text
			// rather than raw markup.
			String remorte_html = AppTools.htmlRemoveTag(description);
			bt_deatiles_text.setText(Html.fromHtml(remorte_html));
		}	
		ScreenManagers.getScreenManager().addActivity(this);
	}

	public void init() {
		super_take_youhui = (TextView) findViewById(R.id.super_take_youhui);
		back = (ImageButton) findViewById(R.id.retbtn);
		back.setOnClickListener(this);
		showbrand = (ImageView) findViewById(R.id.showbrand);
		upload_activity = (TextView) findViewById(R.id.upload_activity);
		btn_gv_item = (Button) findViewById(R.id.itemimage);
		// Turning focus off the button inside the tile lets taps reach gv_bg, whose listener
		// handles the tile.
		btn_gv_item.setFocusable(false);
		gv_bg = (LinearLayout) findViewById(R.id.gridview_item_layout);
		gv_bg.setOnClickListener(this);
		 upload = (TextView) findViewById(R.id.upload_activity); upload_time =
		 (TextView) findViewById(R.id.upload_time);
		super_youhui = (TextView) findViewById(R.id.super_youhui);
		super_rebate = (TextView) findViewById(R.id.super_rebate);
	
		btn_guize = (TextView) findViewById(R.id.bt_text);
		bt_deatiles_text=(TextView) findViewById(R.id.bt_deatiles_text);
		take_activity_number = (TextView) findViewById(R.id.take_pai_number);
		getContent();

	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retbtn:
			this.finish();
			break;
		case R.id.gridview_item_layout:
			// tips can only be "1" after an attendActive reply. If tips is "1" and tips_desc is
			// null, a tap does nothing.
			if (tips != null) {
				if (tips.equals("1")) {
					if (tips_desc != null) 
						Toast.makeText(mContext, tips_desc, Toast.LENGTH_SHORT).show();
				}else{
					if(gv_list!=null)
					click();
				}
			}else{
				if(gv_list!=null)
				click();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Instance flag, so the overlay is added at most once per activity instance even though focus
	 * changes fire again and again.
	 */
	boolean guide;
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Raw screen size in pixels. Only the height is used, to pick one of the two overlay
		// placements below.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int w_screen = dm.widthPixels;
		int h_screen = dm.heightPixels;
		int [] s=new int[2];
		//获取gv_bg的布局参数
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) gv_bg.getLayoutParams();
		//获取屏幕上gv_bg的位置坐标（坐标x，y 是存到s数组中的）
		gv_bg.getLocationOnScreen(s); //这行要注意些，在oncreate方法里面宽和高都是0。因为此时view对象还没创建好，所以这些是没法知道的
		// The guide overlay shows only while "shuoming" is unset and "brake" is "2", and is added
		// once per screen. Tapping it stores "1", so it is not shown again on later screens.
		if(!guide&&(sp.getString("shuoming")==null||sp.getString("shuoming").equals(""))&&sp.getString("brake").equals("2")){
			// Set before the views are built, so a focus change during addContentView cannot add a
			// second overlay.
			guide = true;
			// The overlay fills the whole content area and is clickable, so it takes every tap
			// until the first tap hides it.
			AbsoluteLayout overlay = new AbsoluteLayout(mContext);
			overlay.setClickable(true);

			overlay.setVisibility(View.VISIBLE);
			//根据需要决定是否让遮盖以下点击事件
			overlay.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					v.setVisibility(View.GONE);
					sp.putVal("brake", "1");
					sp.commit();
				}
			});
			ImageView image = new ImageView(mContext);
			image.setBackgroundResource(R.drawable.hdt_bg);
			ImageView imageView = new ImageView(mContext);
			imageView.setImageResource(R.drawable.hdts);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);//设置伸缩规则
			// The hdts image is added with no explicit layout params. Only the hdt_bg image below
			// is positioned relative to the tile.
			overlay.addView(imageView);
			AbsoluteLayout.LayoutParams params =null;
			// For example, on a 1280-pixel-tall screen the image is as wide as the tile, 50 pixels
			// taller, and placed 105 pixels above the tile's top. At 960 pixels or less it is 100
			// pixels tall and placed 55 pixels above.
			if(h_screen>960){
				 params = new AbsoluteLayout.LayoutParams(
						 gv_bg.getWidth(), gv_bg.getHeight()+50,s[0],s[1]-105);//向上偏移105
			}else{
				 params = new AbsoluteLayout.LayoutParams(
						 gv_bg.getWidth(), 100, s[0], s[1]-55);//向上偏移55
			}
			
			//在指定位置显示图片
			image.setLayoutParams(params);
			overlay.addView(image);
			// addContentView stacks the overlay over the existing layout without replacing it.
			addContentView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));//将layout添加到原有view上
		}
super.onWindowFocusChanged(hasFocus);
	}

	protected void onResume() {
		super.onResume();
		// onResume runs on first display and again on return from the camera or upload screens, so
		// the tile is refreshed after each visit.
		if(flag!=null&&!flag.equals("")){
		if(flag.equals("attend")){
			getShowPro();
		}else
		{
			getPro();
		}
		}
	}
	public void getContent() {
		uid = getIntent().getStringExtra("uid");
		point = getIntent().getStringExtra("loction");
		id_task = getIntent().getStringExtra("id_task");
		flag = getIntent().getStringExtra("flag");
		flags = getIntent().getStringExtra("flags");
        status=getIntent().getStringExtra("status");	     
		market_name = getIntent().getStringExtra("market_name");
		reate_mount = getIntent().getStringExtra("reate_mount");
		address = getIntent().getStringExtra("address");
		id_active = getIntent().getStringExtra("id_active");
		active_name = getIntent().getStringExtra("active_name");
		activity_types = getIntent().getStringExtra("active_type");
		ticket_times = getIntent().getStringExtra("ticket_times");
		// The photo directory is the SD card root from SDCardFileUtils followed by
		// supermarket_photo/photo.
		fileDir=SDCardFileUtils.getSDCardPath()+"supermarket_photo/photo";	
		String rule = getIntent().getStringExtra("rule");
		String remorte_html = AppTools.htmlRemoveTag(rule);
		coupon_type = getIntent().getStringExtra("coupon_type");
		btn_guize.setText(Html.fromHtml(remorte_html));
		super_youhui.setText(active_name);

		// For example, reate_mount "5" shows "返现¥5". Null or "" leaves the label untouched.
		if (reate_mount != null && !reate_mount.equals("")) {
			super_rebate.setText("返现¥"+reate_mount);
		}
		// id_market is only assigned when the extra is non-empty, so it stays null otherwise.
		// goThread then sends it only for active_type "1".
		String id_markets = getIntent().getStringExtra("id_market");
		if (id_markets != null && !id_markets.equals("")) {

			id_market = id_markets;
			
		}
	}


	public void getShowPro() {
		// The dialog is created once and reused on later resumes. Its button only dismisses the
		// dialog: the queued request still completes, and its handler still runs.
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
	public void getPro() {
		if (pro == null) {
			pro = new ProgressDialog(this);
			pro.setTitle("正在加载");
			pro.setMessage("请稍后...");
			pro.setButton("取消请求", new DialogInterface.OnClickListener() {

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
	 * Builds an attendActive POST whose only form field, "json", holds a JSON object. The reply
	 * goes to dataHandler, and an error dismisses the dialog and shows a network toast.
	 */
	public  void goThread(){
		String url = Constant.ConValue.PATH+ "/attendActive";
		StringRequest postRequest = new StringRequest(Request.Method.POST,url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The raw body is wrapped in a Message, so all parsing and view updates
						// happen in dataHandler.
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
						Toast.makeText(mContext,"请求失败请检查网络是否完好!",Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = null;
				try {
					jsondata = new JSONObject();
					String id_actives = getIntent().getStringExtra("id_active");
					if(id_actives!=null&&!id_actives.equals(""))
					{
						jsondata.put("id_active",id_actives);
					}
					
					if( sp.getString("id_member")!=null&&!sp.getString("id_member").equals("")){
						jsondata.put("id_member",sp.getString("id_member"));
					}
					String active_type=getIntent().getStringExtra("active_type");
					if(active_type!=null&&!active_type.equals("")){
						// For active_type "1" the market id is sent. Any other non-empty type
						// sends id_market as "". With no active_type, neither key is sent.
						if(active_type.equals("1")){
							jsondata.put("id_market",id_market);
						}else
						{
							jsondata.put("id_market","");
						}
						jsondata.put("active_type",
								active_type);
					}
					params.put("json", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};
		// Timeout, retry count and backoff come from Constant.ConValue and are shared by both
		// requests.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(
				Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER,
				Constant.ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}
	/**
	 * Same request shape as goThread, but posts to lookTask and hands the reply to dataHandlers.
	 */
	public  void lookThread(){
		String url = Constant.ConValue.PATH+ "/lookTask";
		StringRequest postRequest = new StringRequest(Request.Method.POST,url,
				new Response.Listener<String>() {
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
						Toast.makeText(mContext,"请求失败请检查网络是否完好!",Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = null;
				try {
					jsondata = new JSONObject();
		        // id_task may already have been replaced by an earlier reply, because both
		        // handlers assign the id_task returned by the server.
		        if(id_task!=null&&!id_task.equals(""))
		        {
		        	jsondata.put("id_task", id_task);
		        }
		        if(sp.getString("id_member")!=null&&!sp.getString("id_member").equals("")){
		        	jsondata.put("id_member", sp.getString("id_member"));
		        }
		        if(flags!=null&&!flags.equals("")){
					jsondata.put("flag",flags);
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

	// 处理 attendActive 接口的返回
	Handler dataHandler = new Handler() {
		// Dismisses the dialog first, so it closes even when the reply is empty or fails to parse.
		public void handleMessage(android.os.Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			String response_str = (String) msg.obj;
			System.out.println(response_str);
			JSONObject response;
			if (!Utils.isEmpty(response_str)) {
				try {
					JSONObject obj=null;

					// Both lists are replaced, not appended to, so each reply starts the tile from
					// scratch.
					gv_list = new ArrayList<TicketVO>();
					 f_list = new ArrayList<SelectFriendsVO>();
					response = new JSONObject(response_str);
					// getString throws if "tCount" is missing. The catch then skips the rest of
					// the parsing, but griview still runs on the empty list.
					String count=response.getString("tCount");
					take_activity_number.setText(count);
					if(response.has("tips")){
						tips=response.getString("tips");
						if(tips.equals("1")){
							 tips_desc=response.getString("tips_desc");
						}
					}
					// response.get returns the raw JSON value, and only the string "0" equals it.
					// On any other value the lists stay empty and the tile is left as it was.
					if (response.get("error").equals("0")) {
						id_task = response.getString("id_task");
						// id_task is also saved in SpUtil and committed, so the value outlives
						// this screen.
						sp.putVal("id_task",response.getString("id_task"));
						sp.commit();
						activity_type=response.getString("active_type");
						JSONArray array = response.getJSONArray("list");
						for (int i = 0; i < array.length(); i++) {
							obj = array.getJSONObject(i);
							TicketVO notice = new TicketVO();
							notice.setId_uploads_log(obj
									.getString("id_uploads_log"));
							notice.setSavepath(obj.getString("savepath"));
							notice.setCreate_time(obj.getString("upload_time"));
							notice.setStatus(obj.getString("status"));
							status_attend = obj.getString("status");
							id_up_log = obj.getString("id_uploads_log");
							path = obj.getString("savepath");
							erro_code = obj.getString("error_code");
							gv_list.add(notice);
						}
						JSONArray arrays = response
								.getJSONArray("friendlist");
						for (int i = 0; i < arrays.length(); i++) {
							obj = arrays.getJSONObject(i);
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
					}
				} catch (JSONException e) {
				}
				// Runs after both success and a JSONException. In both cases the tile reflects
				// whatever items were parsed.
				griview(gv_list);
			}
		};
	};
	// 处理 lookTask 接口的返回
	Handler dataHandlers = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (pro != null) {
				pro.dismiss();
			}
			String response_str = (String) msg.obj;

			JSONObject response;
			// Unlike dataHandler, this handler never reads "tips", so tips keeps any value from an
			// earlier attendActive reply.
			if (!Utils.isEmpty(response_str)) {
				try {
					JSONObject obj=null;

					gv_list = new ArrayList<TicketVO>();
					 f_list = new ArrayList<SelectFriendsVO>();
					response = new JSONObject(response_str);
					String count=response.getString("tCount");
					take_activity_number.setText(count);
					if (response.get("error").equals("0")) {
						id_task = response.getString("id_task");
						sp.putVal("id_task",response.getString("id_task"));
						sp.commit();
						activity_type=response.getString("active_type");
						JSONArray array = response.getJSONArray("list");
						for (int i = 0; i < array.length(); i++) {
							obj = array.getJSONObject(i);
							TicketVO notice = new TicketVO();
							notice.setId_uploads_log(obj
									.getString("id_uploads_log"));
							notice.setSavepath(obj.getString("savepath"));
							// Only this handler copies error_code into each TicketVO. Both
							// handlers keep it in erro_code.
							notice.setError_code(obj
									.getString("error_code"));
							notice.setCreate_time(obj.getString("upload_time"));
							notice.setStatus(obj.getString("status"));
							status_attend = obj.getString("status");
							id_up_log = obj.getString("id_uploads_log");
							path = obj.getString("savepath");
							erro_code = obj.getString("error_code");
							gv_list.add(notice);
						}
						// The friend list is parsed only when "friendlist" is neither null nor the
						// string "". A missing key throws instead, which ends parsing inside the
						// catch.
						if(response.get("friendlist") != null&&!response.get("friendlist").equals("")){
							JSONArray arrays = response
							.getJSONArray("friendlist");
					for (int i = 0; i < arrays.length(); i++) {
						obj = arrays.getJSONObject(i);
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
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				griview(gv_list);
			}
		};
	};
  
    
	/**
	 * Every item writes to the same single set of views, so only the last item in the list decides
	 * what is displayed. With an empty list nothing changes.
	 */
	public void griview(List<TicketVO> list) {

		for (TicketVO vo : list) {

			// A non-empty status means an upload already exists. The button reads "1", and the
			// tile background shows the state: "0" and "1" each have their own drawable, and any
			// other value uses br_failure_bg.
			if (vo.getStatus() != null && !vo.getStatus().equals("")) {
				upload_activity.setVisibility(View.GONE);
				btn_gv_item.setText("1");
				if (vo.getStatus().equals("0")) {
					gv_bg.setBackgroundResource(R.drawable.br_audit_shen);
					btn_gv_item
							.setBackgroundResource(R.drawable.br_failure_red);
					upload_time.setVisibility(View.VISIBLE);
					upload_time.setText(vo.getCreate_time());
				} else if (vo.getStatus().equals("1")) {
					gv_bg.setBackgroundResource(R.drawable.br_sucess_bg);
					btn_gv_item
							.setBackgroundResource(R.drawable.br_failure_red);
					upload_time.setVisibility(View.VISIBLE);
					upload_time.setText(vo.getCreate_time());
				} else {
					gv_bg.setBackgroundResource(R.drawable.br_failure_bg);
					btn_gv_item
							.setBackgroundResource(R.drawable.br_failure_red);
					upload_time.setVisibility(View.VISIBLE);
					upload_time.setText(vo.getCreate_time());

				}

			} else {
				// An empty or null status puts the tile back in camera mode: camera icon, upload
				// label shown, time hidden.
				btn_gv_item.setText("");
				upload_activity.setVisibility(View.VISIBLE);
				btn_gv_item.setBackgroundResource(R.drawable.red_camera);
				upload_time.setVisibility(View.GONE);

			}
		}

	}

	public final String APP_ID = "YOUR_WECHAT_APP_ID";

	/**
	 * Stores the list in a static field shared by all instances. openCamera passes it on as
	 * "list".
	 */
	public static void getFriendsId(List<SelectFriendsVO> list) {
		lists = list;
	}

   /**
    * Collects the activity, task and location data into a Bundle for TakeCameraActivity. The
    * friend list is the static lists, not f_list.
    */
   private void openCamera() {
	Intent intent=new  Intent();
	intent.setClass(this, TakeCameraActivity.class);
	Bundle bundle=new Bundle();
	bundle.putString("id_market",id_market);
	bundle.putString("id_active",id_active);
	bundle.putString("id_task",id_task);
	// The value sent under "flag" is flags, not flag.
	bundle.putString("flag", flags);
		if(uid!=null)
		bundle.putString("uid", uid);
		if(point!=null){
			bundle.putString("location",point );

		}
		bundle.putSerializable("list", (Serializable) lists);
		bundle.putString("active_type", activity_types);
		bundle.putString("type",activity_ty);
		String tel=getIntent().getStringExtra("tel");
		if(tel!=null&&!tel.equals("")){
			bundle.putString("tel",tel);
		}
		// "location" may already have been put from point, which comes from the same "loction"
		// extra. This put replaces it with the same value only when that value is non-empty.
		String location=getIntent().getStringExtra("loction");
		if(location!=null&&!location.equals(""))
			bundle.putString("location", location);
		if(market_name!=null&&!market_name.equals("")){
			bundle.putString("market_name",market_name);
		}
		if(address!=null&&!address.equals(""))
			bundle.putString("address",address);
		if(coupon_type!=null&&!coupon_type.equals(""))
		bundle.putString("coupon_type", coupon_type);
		// reate_mount is put even when null, unlike the optional extras above, which are skipped
		// when empty.
		bundle.putString("reate_mount", reate_mount);
	intent.putExtras(bundle);
	startActivity(intent);

 }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing any open dialog here keeps a dialog window from outliving the activity.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	if(pro!=null){
		pro.dismiss();
	}
	}

	/**
	 * Requires a non-empty id_member in SpUtil; otherwise it opens LoginActivity with flag
	 * "first".
	 */
	public void  click(){
		if (sp.getString("id_member") != null
				&& !sp.getString("id_member").equals("")) {
			String is_friend=this.getIntent().getStringExtra("is_friend");
			// The two branches differ only in extras. With a status extra, UploadPicActivity gets
			// "status". Without one, it gets id_task and flag instead.
			if(status!=null){
				if (status_attend != null ) {
					Intent picIntent = new Intent(mContext,
							UploadPicActivity.class);
					if (id_up_log != null&& !id_up_log.equals("")) {
						picIntent
								.putExtra("id_uploads_log", id_up_log);
					}
					if (status != null) {
						picIntent
								.putExtra("status", status);
					}
					if (path != null
							&& !path.equals("")) {
						picIntent.putExtra("savepath",
								path);
					}
					if (erro_code != null
							&& !erro_code.equals("")) {
						picIntent.putExtra("error_code",
								erro_code);
					}
					if(coupon_type!=null&&!coupon_type.equals("")){
						picIntent.putExtra("coupon_type",coupon_type );
					}
					picIntent.putExtra("super", "brand");
					picIntent.putExtra("status_attend",
							status_attend);
					picIntent.putExtra("reate_mount", reate_mount);
					startActivity(picIntent);
				
				}else{
					// f_list is cleared before the camera opens, though openCamera itself sends
					// the static lists.
					if (f_list != null) {
						f_list.clear();
					}
					openCamera();
				}
			}else{
			if (status_attend != null ) {
                	Intent picIntent = new Intent(mContext,
							UploadPicActivity.class);
					if (id_up_log != null
							&& !id_up_log.equals("")) {
						picIntent
								.putExtra("id_uploads_log", id_up_log);
					}
					if (path != null
							&& !path.equals("")) {
						picIntent.putExtra("savepath",
								path);
					}
					if (erro_code != null
							&& !erro_code.equals("")) {
						picIntent.putExtra("error_code",
								erro_code);
					}
					if(coupon_type!=null&&!coupon_type.equals("")){
						picIntent.putExtra("coupon_type",coupon_type );
					}
					
					picIntent.putExtra("super", "brand");
					picIntent.putExtra("status_attend",
							status_attend);
					picIntent.putExtra("reate_mount", reate_mount);
					picIntent.putExtra("id_task", id_task);
					picIntent.putExtra("flag", flags);
					
					startActivity(picIntent);
				
				}else{
					if (f_list != null) {
						f_list.clear();
					}
					openCamera();
				}
			}
		} else {
			Intent ins = new Intent();
			ins.putExtra("flag", "first");
			ins.setClass(this, LoginActivity.class);
			startActivity(ins);
		}
	}

}
