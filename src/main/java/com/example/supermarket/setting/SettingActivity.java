/*
 * Drives a settings screen that runs inside a tab group, `SettingGroupTab.group`, and uses its
 * parent activity for dialogs. `onCreate` shows the app version, registers with WeChat, wires row
 * clicks through `init` and builds four badges; `onResume` then refreshes those badges and the
 * logout button from `SpUtil` values every time the screen returns. `onClick` dispatches each row
 * to an action: logout, clearing caches and cached files, login-gated screens, a phone call or an
 * update check. The two Volley requests post a single "json" form field and pass their replies as
 * a `Message` (what 1 or 2) to `dataHandler`, which runs them on the main thread.
 */
package com.example.supermarket.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.widget.Button;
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
import com.example.lib.GaodeLocation;
import com.example.lib.SpUtil;
import com.example.supermarket.AmentCodeActivity;
import com.example.supermarket.BaseActivity;
import com.example.supermarket.LoginActivity;
import com.example.supermarket.MainActivity;
import com.example.supermarket.R;
import com.example.supermarket.application.SuperMarketApplication;
import com.example.supermarket.collect.CollectCouponWebActivity;
import com.example.supermarket.collect.CouponGameWebActivity;
import com.example.supermarket.util.MyVolley;
import com.example.supermarket.util.Utils;
import com.example.view.BadgeView;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements  View.OnClickListener,GaodeLocation.LocationService{
	private Button number;
	private Button setting_left_notice_bage_number;
	private Button setting_left_uploadrecord_bage_number;
	private Button setting_left_yhbz_bage_number;
	private ImageButton back;
	private TextView phone;
	private LinearLayout gonevis;
	private Button exitLogin;
	private String phone_number;
	private ProgressDialog progressDialog;
	private LinearLayout seeting_my;
	private RelativeLayout setting_guser;
	private RelativeLayout setting_frends;
	private RelativeLayout setting_amend;
	private RelativeLayout setting_oderlist;
	private RelativeLayout setting_gw_list;
	private RelativeLayout setting_weinxin;
	private RelativeLayout setting_notices;
	private RelativeLayout setting_goods;
	private RelativeLayout setting_phone;
	private RelativeLayout setting_version;
	private RelativeLayout setting_clear;
	private RelativeLayout setting_aboutus;
	private RelativeLayout setting_uploadrecord;
	Context mContext;
	private TextView isexite;
	SpUtil sp;
	/**
	 * These badges are static, so they are shared by every instance, and each `onCreate` replaces
	 * them with badges bound to the new views.
	 */
	private static BadgeView badge1, badge2,badge3,badge4;
	View frends_number;
	private IWXAPI api;
	public final String APP_ID ="YOUR_WECHAT_APP_ID";
	LayoutInflater factory;
	/**
	 * Edge length in pixels of the square thumbnail attached to a WeChat share.
	 */
	private static final int THUMB_SIZE = 150;
	public static boolean showBage = true;
	SuperMarketApplication application;
	RequestQueue requestQueue;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any `findViewById` call here or in `init`, otherwise the
		// lookups find nothing.
		setContentView(R.layout.activity_mysetting);
		TextView versionname=(TextView)findViewById(R.id.version);
		application=(SuperMarketApplication)getApplication();
		// The version comes from the package info of this fixed package name; if the lookup
		// throws, the exception is swallowed and the text view keeps its layout default.
		String pName = "com.example.supermarket";
		try{
			PackageInfo pinfo = this.getPackageManager().getPackageInfo(pName,PackageManager.GET_CONFIGURATIONS);
			String versionName = pinfo.versionName;
			versionname.setText("v"+versionName);
		}catch(PackageManager.NameNotFoundException e){
		}
		mContext = this;
		sp=new SpUtil(mContext);
		// The app id is registered with WeChat once here so that later `sendReq` calls from
		// `weixinShare` use it.
		api = WXAPIFactory.createWXAPI(this, APP_ID);
		api.registerApp(APP_ID);
		init();
		
		// The four badges share one style: white size-12 text on a red circle at the top right of
		// their target view. `onResume` sets badge1 and `showNumber` sets badge2 and badge3.
		badge1 = new BadgeView(mContext, number);
		badge1.setBackgroundResource(R.drawable.circlered); // 设置背景图
		badge1.setTextColor(Color.WHITE); // 字体颜色
		badge1.setTextSize(12);
		badge1.setBadgePosition(BadgeView.POSITION_TOP_RIGHT); // 显示位置
		
		
		badge2 = new BadgeView(mContext, setting_left_uploadrecord_bage_number);
		badge2.setBackgroundResource(R.drawable.circlered); // 设置背景图
		badge2.setTextColor(Color.WHITE); // 字体颜色
		badge2.setTextSize(12);
		badge2.setBadgePosition(BadgeView.POSITION_TOP_RIGHT); // 显示位置
		
		badge3 = new BadgeView(mContext, setting_left_notice_bage_number);
		badge3.setBackgroundResource(R.drawable.circlered); // 设置背景图
		badge3.setTextColor(Color.WHITE); // 字体颜色
		badge3.setTextSize(12);
		badge3.setBadgePosition(BadgeView.POSITION_TOP_RIGHT); // 显示位置
		
		badge4 = new BadgeView(mContext, setting_left_yhbz_bage_number);
		badge4.setBackgroundResource(R.drawable.circlered); // 设置背景图
		badge4.setTextColor(Color.WHITE); // 字体颜色
		badge4.setTextSize(12);
		badge4.setBadgePosition(BadgeView.POSITION_TOP_RIGHT); // 显示位置
	}
	//接收消息显示小红点
	public void showNumber(){
		if(sp.getString("notice") != null && !sp.getString("notice").equals("")){
			int number = Integer.parseInt(sp.getString("notice"));
			if(number > 0){
				badge3.setText(String.valueOf(number));
		        badge3.show(); 
			}else{
				badge3.hide();
			}
		}else{
			badge3.hide();
		}
		if(sp.getString("ticke") != null && !sp.getString("ticke").equals("")){
			int numbers = Integer.parseInt(sp.getString("ticke"));
			if(numbers > 0){
				badge2.setText(String.valueOf(numbers));
		        badge2.show(); 
			}else{
				badge2.hide();
			}
		}else{
			badge2.hide();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		showNumber();
		String cityName;
		if(sp.getString("cityName")!=null&&!sp.getString("cityName").equals("")){
			cityName=sp.getString("cityName");
		}else{
			cityName=GaodeLocation.CITY_NAME;
		}
		// badge1 shows how many entries `MainActivity.hashSet` holds, e.g. 2 entries display "2";
		// an empty set hides it.
		if (MainActivity.hashSet.size()>0) {
			badge1.setText(String.valueOf(MainActivity.hashSet.size()));
			badge1.show();
		}else {
			badge1.hide();
		}
		//判断页面退出登录的状态
		if(sp.getString("id_member") != null && !sp.getString("id_member").equals("")){
			exitLogin.setVisibility(View.VISIBLE);
		}else{
			exitLogin.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Only the rows registered here and the back and logout buttons deliver clicks to `onClick`;
	 * other rows in the layout get no listener from this class.
	 */
	public void init(){
		phone = (TextView) findViewById(R.id.setting_middle_phone);
		back = (ImageButton) findViewById(R.id.retbtn);
		exitLogin = (Button) findViewById(R.id.goregist);
		setting_amend = (RelativeLayout) findViewById(R.id.setting_amend);
		setting_clear = (RelativeLayout) findViewById(R.id.setting_clear);
		setting_aboutus = (RelativeLayout) findViewById(R.id.setting_aboutus);
		setting_version = (RelativeLayout) findViewById(R.id.setting_version);
		setting_weinxin = (RelativeLayout) findViewById(R.id.setting_weixin);
		setting_phone = (RelativeLayout) findViewById(R.id.setting_phone);
		setting_notices = (RelativeLayout) findViewById(R.id.setting_notice);
		setting_guser = (RelativeLayout) findViewById(R.id.setting_guser);
		setting_weinxin.setOnClickListener(this);
		setting_guser.setOnClickListener(this);
		setting_phone.setOnClickListener(this);
		setting_version.setOnClickListener(this);
		setting_amend.setOnClickListener(this);
		setting_clear.setOnClickListener(this);
		back.setOnClickListener(this);
		exitLogin.setOnClickListener(this);
	}
	/**
	 * The dialog is created once with the parent activity as context and then reused.
	 * `phoneThread` then calls `getPhone`, and the dialog is closed by `dataHandler` or by the
	 * request's error listener. The cancel button only dismisses the dialog; the queued request
	 * still runs.
	 */
	public void showloding(){
		if (progressDialog==null) {
			progressDialog=new ProgressDialog(getParent());
			progressDialog.setTitle("正在加载");
			progressDialog.setMessage("请稍后...");
			progressDialog.setButton("取消请求", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					progressDialog.dismiss();
				}
			});
		}
		progressDialog.show();
		new Thread(phoneThread).start();
	}
	@Override
	public void onClick(View v) {
		// Actions are chosen by the clicked view's id; an id with no case does nothing.
		switch (v.getId()) {
		// 退出登录
		case R.id.goregist:
			// The confirmation uses the hosting parent as context. On "确定" it blanks the stored
			// login data and hides the logout button at once, without waiting for the next
			// `onResume`.
			Dialog alertDialog = new AlertDialog.Builder(getParent()).setTitle("退出登录").setMessage("您确定退出登录？").setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							clearSPData();
							exitLogin.setVisibility(View.GONE);
							Toast.makeText(mContext, "已退出登录", Toast.LENGTH_SHORT).show();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).create();// 创建对话框
			alertDialog.show();
			break;
		// 跳转到我的设置
		case R.id.retbtn:
			// Goes back by starting `MySettingActivity` in the group's `LocalActivityManager`
			// under `SETTING_TAB` and swapping the group's content view for that activity's decor
			// view.
			Intent mySettingIntent = new Intent();
			mySettingIntent.setClass(SettingActivity.this, MySettingActivity.class);
			mySettingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Window mySettingWindow = SettingGroupTab.group.getLocalActivityManager().startActivity(SettingGroupTab.SETTING_TAB, mySettingIntent);
			View mySettingView = mySettingWindow.getDecorView();
			SettingGroupTab.group.setContentView(mySettingView);
			break;
		// 个人信息
		case R.id.setting_guser:
			// A logged-in user opens `UserInfoActivity` with request code 0; anyone else is sent
			// to `LoginActivity` instead. The password-change case below uses the same test.
			if(sp.getString("id_member") != null && !sp.getString("id_member").equals("")){
				Intent intent = new Intent();
				intent.setClass(SettingActivity.this, UserInfoActivity.class);
				startActivityForResult(intent, 0);
			}else{
				Intent ins = new Intent();
				ins.setClass(SettingActivity.this, LoginActivity.class);
				startActivity(ins);
			}
			break;
		// 跳转到修改密码
		case R.id.setting_amend:
			if(sp.getString("id_member") != null && !sp.getString("id_member").equals("")){
				Intent intent = new Intent();
				intent.setClass(SettingActivity.this, AmentCodeActivity.class);
				startActivity(intent);
			}else{
				Intent ins = new Intent();
				ins.setClass(SettingActivity.this, LoginActivity.class);
				startActivity(ins);
			}	
			break;
		// 清除缓存
		case R.id.setting_clear:
			Dialog alertDialogs = new AlertDialog.Builder(getParent()).setTitle("清除缓存").setMessage("您确定清除缓存？").setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The web views are cleared first, then the direct files in four
							// directories from `Constant` are removed; the toast appears without
							// checking whether any deletion succeeded.
							String filePath = Constant.ConValue.DELETE_PHOTO_PATHS;
							String filePath1 = Constant.ConValue.PHOTO_PATHS;
							String filePath2 = Constant.ConValue.DELETE_PHOTO_COMPRESS;
							String filePath3 = Constant.ConValue.DELETE_PHOTO_CACHE;
							clearcach();
							deleteFilesByDirectory(new File(filePath));
							deleteFilesByDirectory(new File(filePath1));
							deleteFilesByDirectory(new File(filePath2));
							deleteFilesByDirectory(new File(filePath3));
							Toast.makeText(mContext, "已清除", Toast.LENGTH_SHORT).show();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).create();// 创建对话框
			alertDialogs.show();
			break;
		// 跳转到微信
		case R.id.setting_weixin:
			Intent ins=new Intent();
			ins.setClass(SettingActivity.this, WeixinActivity.class);
			startActivity(ins);			
			break;
		// 打电话
		case R.id.setting_phone:
			// The number is whatever the phone text view shows, trimmed. `ACTION_CALL` dials at
			// once without a confirmation screen and needs the CALL_PHONE permission.
			String tel = phone.getText().toString().trim();
			Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
			startActivity(phoneIntent);
			break;
			case R.id.setting_version:
			umeng();
			break;
		}
	}
	/**
	 * Login fields are overwritten with "" rather than removed, which matches the null-or-empty
	 * checks used elsewhere. `commit` persists all eleven writes together.
	 */
	private void clearSPData()
	{
		// 清空存储的登录信息
		sp.putVal("APP_LOGIN_USER_NAME", "");
		sp.putVal("APP_LOGIN_USER_PASSWORD", "");
		sp.putVal("APP_ID_MEMBER_INFO", "");
		sp.putVal("name", "");
		sp.putVal("sex", "");
		sp.putVal("mobilephone", "");
		sp.putVal("age", "");
		sp.putVal("address", "");
		sp.putVal("headPath", "");
		sp.putVal("head", "");
		sp.putVal("id_member", "");
		sp.commit();
	}
	
	/**
	 * The handler is created on the thread that builds the activity, so its `handleMessage` runs
	 * there, and every message first dismisses the loading dialog.
	 */
	Handler dataHandler = new Handler() {

		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			final Bundle data = msg.getData();
			switch (msg.what) {
			// Reply to `getPhone`: the JSON must carry "description" and "error". Success requires
			// "error" to be the string "0", since a numeric 0 is parsed as a Number and is not
			// equal to "0". On success the description is shown and `getPhone` is run again on a
			// new thread. A missing key throws `JSONException`, which is only printed.
			case 1:
				String response_str = (String) msg.obj;
				if (!Utils.isEmpty(response_str)) {
					try {
						JSONObject response = new JSONObject(response_str);
						final String mess = response.getString("description");
						final boolean success = response.get("error").equals("0");
						if (success) {
							new Thread(phoneThread).start();
							Toast.makeText(mContext, mess, Toast.LENGTH_SHORT).show();
						} 
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			// Reply to `getPointAndCoupon`: the body is parsed and "error" is compared, but
			// nothing on screen changes; malformed JSON is printed.
			case 2:
				String response_strs = (String) msg.obj;
				if (!Utils.isEmpty(response_strs)) {
					try {
						JSONObject response = new JSONObject(response_strs);
						response.get("error").equals("0");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				if(progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		};
	};
	
	/**
	 * The thread only builds and enqueues a Volley request, and Volley delivers its callbacks back
	 * to the main thread.
	 */
	Runnable phoneThread = new Runnable() {

		@Override
		public void run() {
			getPhone();
		}
	};
	
	
	/**
	 * Non-recursive: only entries directly inside the directory are deleted, so a subdirectory
	 * that still has content survives because `File.delete` fails on a non-empty directory. A
	 * null, missing or non-directory argument does nothing.
	 */
	private static void deleteFilesByDirectory(File directory) {
		if (directory != null && directory.exists() && directory.isDirectory()) {
			for (File item : directory.listFiles()) {
				item.delete();
			}
		}
	}
	
//	微信分享
	private void weixinShare(boolean isFriend) {  
        WXWebpageObject webpage = new WXWebpageObject();  
        try {  
            webpage.webpageUrl ="http://192.168.0.222/index.php/Client/openApp?phone="+sp.getString("id_member");  
            WXMediaMessage msg = new WXMediaMessage(webpage);  
            msg.title = "您的好友"+sp.getString("name")+"邀请您来使用今日超市特价";
            msg.description = "您的好友"+sp.getString("name")+"邀请您来使用今日超市特价";  
            InputStream is = getResources().openRawResource(R.drawable.icon);  
            Bitmap bmp = BitmapFactory.decodeStream(is);  
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE,  
                    true);  
            bmp.recycle();  
            msg.thumbData = Util.bmpToByteArray(thumbBmp, true);  
            SendMessageToWX.Req req = new SendMessageToWX.Req();  
            req.transaction = buildTransaction("webpage");  
            req.message = msg;  
            req.scene = isFriend?SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;  
            api.sendReq(req);  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
    }
	
	/**
	 * Because `+` binds tighter than `?:`, only the non-null branch concatenates. For example
	 * "webpage" gives "webpage" followed by the current milliseconds, e.g. "webpage12345", while
	 * null gives just the milliseconds.
	 */
	private String buildTransaction(final String type) {  
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type  
                + System.currentTimeMillis();  
    } 
	
	@Override
	public void getLocation() {
		
	}
	
	Runnable pointThread=new Runnable() {
		
		@Override
		public void run() {
			getPointAndCoupon();
		}
	};
	/**
	 * Posts `loginname` and `city` as JSON in the "json" field. The city is the stored "cityId" if
	 * it is non-empty, otherwise `GaodeLocation.CITY_ID`. A reply becomes a what-2 message for
	 * `dataHandler`; a network failure only shows a toast.
	 */
	public void getPointAndCoupon() {
		requestQueue = MyVolley.getRequestQueue();
		String url = Constant.ConValue.UPLOADINFO + "/getPointAndCoupon/";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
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
				try {
					JSONObject jsondata = new JSONObject();
					jsondata.put("loginname", sp.getString("APP_LOGIN_USER_NAME"));
					String city_id;
					if ((sp.getString("cityId") != null && !sp.getString("cityId").equals(""))) {
						city_id = sp.getString("cityId");
					}else{
						city_id=GaodeLocation.CITY_ID;
					}
					jsondata.put("city", city_id);
					params.put("json", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};
		// `DefaultRetryPolicy` takes an initial timeout in milliseconds, a maximum retry count and
		// a backoff multiplier, here all taken from `Constant.ConValue`.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER, Constant.ConValue.ORDER_TIME));
		requestQueue.add(postRequest);
	}
		
	/**
	 * Posts `loginname` and the `phone_number` field to the member-validation endpoint; the reply
	 * becomes a what-1 message. On failure the loading dialog is closed before the toast so it
	 * does not stay on screen.
	 */
	public void getPhone() {
		requestQueue = MyVolley.getRequestQueue();
		String url = Constant.ConValue.UPLOADINFO + "/memberValidate/";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = response;
				dataHandler.sendMessage(msg);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(mContext, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject jsondata = new JSONObject();
					jsondata.put("loginname", sp.getString("APP_LOGIN_USER_NAME"));
					jsondata.put("phone", phone_number);
					params.put("json", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER, Constant.ConValue.ORDER_TIME));
		requestQueue.add(postRequest);
	}
	
	/**
	 * Drops session cookies, deletes the two WebView databases by name (failures are printed),
	 * then recursively removes the two WebView cache directories under the app's files and cache
	 * folders if they exist.
	 */
	public void clearWebViewCache() {
    	CookieManager cm=CookieManager.getInstance();
    	cm.removeSessionCookie();
	    //清理Webview缓存数据库
	    try {
	        deleteDatabase("webview.db");
	        deleteDatabase("webviewCache.db");
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    //清理Webview 缓存数据
	    File appCacheDir = new File(this.getFilesDir().getAbsolutePath() + "/webcache");
	    File webviewCacheDir = new File(this.getCacheDir().getAbsolutePath() + "/webviewCache");
	    if (webviewCacheDir.exists()) {
	        deleteFile(webviewCacheDir);
	    }
	    if (appCacheDir.exists()) {
	        deleteFile(appCacheDir);
	    }
	}
	/**
	 * Depth-first: children are deleted before their directory, so the directory is empty when
	 * `delete` is called at the end. For a plain file that final `delete` runs again and simply
	 * returns false.
	 */
	public void deleteFile(File file) {
	    if (file.exists()) {
	        if (file.isFile()) {
	            file.delete();
	        } else if (file.isDirectory()) {
	            File files[] = file.listFiles();
	            for (int i = 0; i < files.length; i++) {
	                deleteFile(files[i]);
	            }
	        }
	        file.delete();
	    }
	}
	/**
	 * Each of the three activities exposes a static WebView; only non-null ones are cleared, and
	 * `clearCache(true)` also removes cached files on disk, not just memory.
	 */
	public void clearcach(){
		if(GameWebActivity.webview != null){
			GameWebActivity.webview.clearHistory();
			GameWebActivity.webview.clearCache(true);
		}
		if(CouponGameWebActivity.webview != null){
			CouponGameWebActivity.webview.clearHistory();
			CouponGameWebActivity.webview.clearCache(true);
		}
		if(CollectCouponWebActivity.webview != null){
			CollectCouponWebActivity.webview.clearHistory();
			CollectCouponWebActivity.webview.clearCache(true);
		}
	}
	/**
	 * The check runs on any network and pops up automatically. The listener maps status 0 to the
	 * update dialog and 1, 2 and 3 to toasts for no update, no wifi and timeout; any other status
	 * is ignored.
	 */
	private void umeng(){
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(mContext);
		UmengUpdateAgent.setUpdateAutoPopup(true);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);
					break;
				case 1: // has no update
					Toast.makeText(mContext, "没有更新", Toast.LENGTH_SHORT)
							.show();
					break;
				case 2: // none wifi
					Toast.makeText(mContext, "没有wifi连接， 只在wifi下更新",
							Toast.LENGTH_SHORT).show();
					break;
				case 3: // time out
					Toast.makeText(mContext, "超时", Toast.LENGTH_SHORT)
							.show();
					break;
				}
			}
		});
	}
}
