/*
 * Shows the signed-in member's tasks in a pull-down list with sticky headers, lets the member
 * replace the avatar with a camera or gallery photo, and offers a WeChat Moments share after a
 * cashback. onResume starts a thread that queues a Volley request, and the response reaches
 * dataHandler on the main thread, which parses grouped tasks into TaskInfoVO rows, builds or
 * refreshes TaskContentAdapter and picks the footer image. Photo results are compressed and passed
 * to handler, which starts UploadUtil, and UploadUtil's callbacks feed back through the same
 * handler to drive the progress dialog and store the new head path. SpUtil keys "id_member",
 * "notice", "fan", "my" and "head" are the shared state behind login prompts, the badge and the
 * mylin banner, and progressDialog is only created in goThread, which the first onResume runs
 * before any upload can show it.
 */
package com.example.supermarket.setting;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.example.lib.Constant;
import com.example.lib.SpUtil;
import com.example.supermarket.BaseActivity;
import com.example.supermarket.LoginActivity;
import com.example.supermarket.MainActivity;
import com.example.supermarket.R;
import com.example.supermarket.adapter.TaskContentAdapter;
import com.example.supermarket.search.BrandTakeActivity;
import com.example.supermarket.search.TakeActivity;
import com.example.supermarket.util.AppTools;
import com.example.supermarket.util.CameraManager;
import com.example.supermarket.util.CameraPhoto;
import com.example.supermarket.util.MyVolley;
import com.example.supermarket.util.SDCardFileUtils;
import com.example.supermarket.util.UploadUtil;
import com.example.supermarket.util.Utils;
import com.example.view.BadgeView;
import com.example.view.CustomDialog;
import com.example.view.PullDownView;
import com.example.view.SelectCarmarsPopupWindow;
import com.example.vo.TaskInfoVO;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives adapter callbacks through TaskContentAdapter.Listener after set_listview_adapter
 * registers it, and upload progress through UploadUtil.OnUploadProcessListener; each upload
 * callback forwards its value to handler as a Message.
 */
public class MySettingActivity extends BaseActivity implements
		View.OnClickListener, TaskContentAdapter.Listener,UploadUtil.OnUploadProcessListener {

	private PullDownView share_list;
	private List<TaskInfoVO> shareList;
	private ImageButton notioceButton;
	private ImageButton addfriendsButton;
	private ImageButton gosetButton;
	private RelativeLayout mylin;
	/**
	 * Static flag that the share thread in showshare sets to "ok" right before it calls
	 * weixinShare.
	 */
	public static String sucess = null;
	Button mycanle;
	View views;
	Context mContext;
	private TextView text;
	/**
	 * Badge pinned to the top right of the showbage text view; onResume fills it from the "notice"
	 * preference or hides it.
	 */
	private static BadgeView badge1;
	private TaskContentAdapter adapter;
	int page = 1;
	String[] olderList = null;
	LayoutInflater inflater;
	private ImageView no_task;
	private ImageView no_login;
	String fileDir;
	/**
	 * Request codes for onActivityResult. Their values overlap TO_UPLOAD_FILE (1) and
	 * UPLOAD_FILE_DONE (2), but those are Message.what codes read only by handler, so the two sets
	 * never meet.
	 */
	public static final int CAMERA_WITH_DATA = 1;
	public static final int PHOTO_PICKED_WITH_DATA = 2;
	public static final int TO_SELECT_PHOTO = 3;
	SpUtil sp;
	int count = 0;
	String headPath;
	int progress;
	int totalsize;

	private IWXAPI api;
	/**
	 * Used in onCreate both to create the WeChat API object and to register the app with it.
	 */
	public final String APP_ID = "YOUR_WECHAT_APP_ID";
	/**
	 * Last cashback amount shown and shared by showshare; a null argument there keeps the previous
	 * value.
	 */
	String rates;
	/**
	 * Side length in pixels of the square share thumbnail built in weixinShare.
	 */
	private static final int THUMB_SIZE = 150;
	private ProgressDialog progressDialog;
	
	/**
	 * Message.what codes for upload progress; 4 and 5 keep them apart from TO_UPLOAD_FILE (1) and
	 * UPLOAD_FILE_DONE (2) in the same handler switch.
	 */
	private static final int UPLOAD_INIT_PROCESS = 4;
	private static final int UPLOAD_IN_PROCESS = 5;
	StickyListHeadersListView listView;
	RequestQueue requestQueue;
	/**
	 * Stays 0 until dataHandler has handled a non-empty response. While it is 0, onResume calls
	 * goThread, which builds a fresh progress dialog; afterwards it only starts the fetch thread.
	 */
	private int lodning = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settingpage);
		// mContext must be set before findViews, which uses it for the inflater and the badge.
		mContext = this;
		sp = new SpUtil(mContext);
		api = WXAPIFactory.createWXAPI(this, APP_ID);
		api.registerApp(APP_ID);
		findViews();
		// mylin is the banner that dataHandler, btn_cancel and showheight show, hide or resize.
		mylin = (RelativeLayout) findViewById(R.id.my_layout);
		mycanle = (Button) findViewById(R.id.btn_cancel);
		mycanle.setOnClickListener(this);
		getWindowManager().getDefaultDisplay().getHeight();
		fileDir = SDCardFileUtils.getSDCardPath() + "supermarket_photo/photo";

	}

	public void findViews() {

		share_list = (PullDownView) findViewById(R.id.share_list);
		notioceButton = (ImageButton) findViewById(R.id.setting_notice);
		addfriendsButton = (ImageButton) findViewById(R.id.setting_add);
		gosetButton = (ImageButton) findViewById(R.id.setting_set);
		text = (TextView) findViewById(R.id.showbage);

		inflater = LayoutInflater.from(mContext);
		// The footer holds the no_task and no_login images; adding it to the list makes them
		// scroll below the rows, and dataHandler toggles which one is visible.
		views = inflater.inflate(R.layout.task_footer_view, null);

		no_task = (ImageView) views.findViewById(R.id.no_task);
		no_task.setOnClickListener(this);

		no_login = (ImageView) views.findViewById(R.id.no_login);
		no_login.setOnClickListener(this);

		notioceButton.setOnClickListener(this);
		addfriendsButton.setOnClickListener(this);
		gosetButton.setOnClickListener(this);

		shareList = new ArrayList<TaskInfoVO>();
		share_list.setHideHeader();
		listView = (StickyListHeadersListView) share_list
				.getListView();
		listView.setOnItemClickListener(taskItem);
		listView.setBackgroundColor(Color.WHITE);
		listView.addFooterView(views);
		// 小圆点
		badge1 = new BadgeView(mContext, text);
		badge1.setBackgroundResource(R.drawable.circlered);
		badge1.setTextColor(Color.WHITE);
		badge1.setTextSize(12);
		badge1.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);

	}
	
	/**
	 * Ignores clicks until the adapter holds a non-empty list. For other rows it copies the task's
	 * fields into extras, adds the fixed extras flag="look" and myshow="myshow", and opens the
	 * brand screen or the supermarket screen by store_type.
	 */
	AdapterView.OnItemClickListener taskItem = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			if (adapter.list != null && adapter.list.size() > 0 && position!=1) {
				// Static flag on TakeActivity, set before either target screen is started.
				TakeActivity.falgs = true;
				
				// Position 0 in the adapter's list is the date header row inserted after parsing,
				// so position - 1 maps the clicked row back to list entries; row 1 is skipped.
				TaskInfoVO vo = adapter.list.get(position - 1);
				Intent in = new Intent();
				in.putExtra("id_task", vo.getId_task());
				in.putExtra("address", vo.getAddress());
				in.putExtra("active_name", vo.getTask_name());
				in.putExtra("market_name", vo.getMarketname());
				in.putExtra("flags", vo.getFlag());
				in.putExtra("flag", "look");
				in.putExtra("store_type", vo.getStore_type());
				in.putExtra("status", vo.getStatus());
				in.putExtra("rule", vo.getRule());
				in.putExtra("ticket_times", vo.getTicket_times());
				in.putExtra("active_type", vo.getActive_type());// 激活的种类单品和多品
				in.putExtra("myshow", "myshow");
				in.putExtra("is_friend", vo.getIs_friend());
				in.putExtra("id_active", vo.getId_active());
				in.putExtra("id_market", vo.getId_market());//商铺ID

				in.putExtra("coupon_type", vo.getCoupon_type());
				

				// A task with no store_type opens as a supermarket task.
				if ("2".equals(vo.getStore_type())) {// 品牌
					in.putExtra("logo", vo.getGoodslogo());
					in.putExtra("description", vo.getDescrtion());
					in.putExtra("reate_mount", vo.getRebate_amount());
					in.setClass(MySettingActivity.this, BrandTakeActivity.class);
				} else {// 超市
					in.setClass(MySettingActivity.this, TakeActivity.class);
				}
				startActivity(in);
			}
		}
	};

	/**
	 * Created on the main thread, so the parsing below and every view change run there. It first
	 * hides the dialog and ends the pull refresh, then parses only a non-empty response string.
	 */
	Handler dataHandler = new Handler() {
		
		@Override
		public void handleMessage(final Message msg) {
			
			if (progressDialog != null) {
				progressDialog.hide();
			}
			share_list.RefreshComplete();

			String response_str = (String) msg.obj;
			JSONArray showArray = null;
			if (!Utils.isEmpty(response_str)) {
				try {
					JSONObject response = new JSONObject(response_str);
					// get returns the raw value, so only a string "0" passes; a numeric 0 is an
					// Integer and fails this equals.
					if (response.get("error").equals("0")) {


						// Each element of "list" is a group with a "times" label and a "task"
						// array; the group itself is added only to shareList, while list collects
						// the task rows of every group in order.
						showArray = response.getJSONArray("list");
						 
						List<TaskInfoVO> list = new ArrayList<TaskInfoVO>();
						
						for (int i = 0; i < showArray.length(); i++) {
							
							JSONObject groupObj = showArray
									.getJSONObject(i);
							TaskInfoVO group = new TaskInfoVO();
							group.setTimes(groupObj.getString("times"));
							shareList.add(group);
							JSONArray taskArray = groupObj
									.getJSONArray("task");
							for (int k = 0; k < taskArray.length(); k++) {
								TaskInfoVO tasks = new TaskInfoVO();
								JSONObject taskObj = taskArray
										.getJSONObject(k);
								// getString throws JSONException for a missing key, and the catch
								// below then drops the whole response, so each key read here
								// without a has() check must be present in every task.
								tasks.setActive_type(taskObj
										.getString("active_type"));
								tasks.setBrand_logo(taskObj
										.getString("brand_logo"));
								
								tasks.setC_time(taskObj.getString("c_time"));
								tasks.setCreate_time(taskObj
										.getString("create_time"));
								
								tasks.setCoupon_type(taskObj.getString("coupon_type"));
								tasks.setFinish_count(taskObj
										.getString("finish_count"));
								tasks.setFlag(taskObj.getString("flag"));
								tasks.setId_active(taskObj
										.getString("id_active"));
								tasks.setId_task(taskObj.getString("id_task"));
								tasks.setFlag(taskObj.getString("flag"));
								tasks.setId_member(taskObj
										.getString("id_member"));
								tasks.setStatus(taskObj.getString("status"));
								tasks.setTask_name(taskObj
										.getString("active_name"));
								tasks.setAddress(taskObj.getString("address"));
								tasks.setTicket_times(taskObj.getString("ticket_times"));
								if (taskObj.has("status_name")) {
									tasks.setStatus_name(taskObj
											.getString("status_name"));
								}
								tasks.setRule(taskObj.getString("rule"));
								tasks.setMarketname(taskObj.getString("market_name"));

								// Banner rule for a task with status "4": if "fan" is non-empty,
								// the banner is hidden only when it is "1" and otherwise left as
								// is; if "fan" is empty, the banner shows when "my" is "2" and
								// hides otherwise. showshare and btn_cancel write these keys.
								if (taskObj.getString("status")
										.equals("4")) {
									if (sp.getString("fan") != null && !sp.getString("fan").equals("")) {
										if (sp.getString("fan").equals("1")) {
											mylin.setVisibility(View.GONE);
										}
									} else {
										if (sp.getString("my").equals("2")) {
											mylin.setVisibility(View.VISIBLE);
										} else {
											mylin.setVisibility(View.GONE);
										}
									}
								}
								tasks.setActive_type(taskObj
										.getString("active_type"));// 激活的种类单品和多品
								// For task rows the times field is overwritten with cr_time,
								// whereas group rows keep the group's "times".
								tasks.setTimes(taskObj.getString("cr_time"));// 请求时间暂用

								tasks.setId_market(taskObj
										.getString("id_market"));// 商铺ID
								tasks.setIs_friend(taskObj
										.getString("is_friend"));

								// store_type is optional; logo, description and rebate_amount are
								// read only for brand tasks (store_type "2"), matching the extras
								// that taskItem sends to BrandTakeActivity.
								if (taskObj.has("store_type")) {
									tasks.setStore_type(taskObj
											.getString("store_type"));
									if (taskObj.getString("store_type").equals(
											"2")) {
										tasks.setGoodslogo(taskObj
												.getString("logo"));
										tasks.setDescrtion(taskObj
												.getString("description"));// 描述
										tasks.setRebate_amount(taskObj
												.getString("rebate_amount"));// 返利金额
									}
								}

								list.add(tasks);
							}
							shareList.addAll(list);

						}
						// Inserts a header entry built from a fixed label at index 0, shifting
						// each task down one place; taskItem relies on that shift when it
						// subtracts 1 from the position.
						list.add(0,new TaskInfoVO("2014年08月14日"));
						
						// The first successful response creates the adapter; later ones swap the
						// list and the raw JSON into the existing adapter and redraw.
						if (adapter == null) {
							set_listview_adapter(list,response);
						} else {
							adapter.list = list;
							adapter.task = response;
							adapter.notifyDataSetChanged();
						}			
					
						share_list.removeFootView();
						share_list.enableAutoFetchMore(false, 1);
						share_list.RefreshComplete();
						share_list.notifyDidMore();
					}
					
						// Runs even when error is not "0", since showArray then stays null. Rows
						// and logged in hides both images; rows and logged out shows no_login; no
						// rows and logged in shows no_task; no rows and logged out shows no_login.
						if (showArray != null && showArray.length() > 0) {
							if (sp.getString("id_member") != null
									&& !sp.getString("id_member").equals("")) {
								no_login.setVisibility(View.GONE);
								no_task.setVisibility(View.GONE);
							} else {
								no_login.setVisibility(View.VISIBLE);
								no_task.setVisibility(View.GONE);
							}
						} else {
								if (sp.getString("id_member") != null
										&& !sp.getString("id_member").equals("")) {

									no_login.setVisibility(View.GONE);
									no_task.setVisibility(View.VISIBLE);

								} else {
									no_login.setVisibility(View.VISIBLE);
									no_task.setVisibility(View.GONE);

								}
						}
					
				} catch (JSONException e1) {
					progressDialog.dismiss();
					e1.printStackTrace();
				}
				// Both branches set lodning to 1, so any non-empty response ends the first-load
				// path; an empty response leaves it at 0 and the next onResume goes through
				// goThread again.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					lodning = 1;
				} else {
					lodning = 1;
				}

			}

		};
	};
	/**
	 * getData only queues a Volley request, so this thread ends at once; the response comes back
	 * through Volley's listener and dataHandler.
	 */
	Runnable dataThread = new Runnable() {
		@Override
		public void run() {
			getData();
		}
	};

	@Override
	protected void onResume() {

		// The notice count is stored as text; a value that is not an integer makes parseInt throw.
		// A count of zero or less hides the badge.
		if (sp.getString("notice") != null
				&& !sp.getString("notice").equals("")) {
			int number = Integer.parseInt(sp.getString("notice"));
			if (number > 0) {
				badge1.setText(String.valueOf(number));
				badge1.show();
			} else {
				badge1.hide();
			}

		} else {
			badge1.hide();
		}
		// The first resume builds the dialog via goThread; later resumes refresh straight away.
		// When no member id is stored, the old rows are cleared first so a logged-out user does
		// not keep seeing the previous list while the request runs.
		if (lodning==0) {
			goThread();
		} else {
			if (sp.getString("id_member") == null || sp.getString("id_member").equals("")) {
				if (adapter != null) {
					adapter.list.clear();
					adapter.notifyDataSetChanged();
				}
			}
			new Thread(dataThread).start();
		}
		super.onResume();
	}

	/**
	 * POSTs a single form field "json" to PATH + "myTask/". org.json's put removes the key for a
	 * null value, so a member with no stored id sends "{}". On a network error only a toast
	 * appears; dataHandler is not called, so the refresh indicator is not reset by this path.
	 */
	public void getData() {

		String url = Constant.ConValue.PATH + "myTask/";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Cancels any other queued request tagged "task" once one response
						// arrives, so repeated resumes that each queued a fetch do not all reach
						// dataHandler.
						MyVolley.getRequestQueue().cancelAll("task");
						Message msg = new Message();
						msg.obj = response;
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
					jsondata.put("id_member", sp.getString("id_member"));
					params.put("json", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};
		postRequest.setTag("task");
		postRequest
				.setRetryPolicy(new DefaultRetryPolicy(
						Constant.ConValue.TIME_OUT,
						Constant.ConValue.ORDER,
						Constant.ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}

	/**
	 * 设置列表适配器
	 */
	private void set_listview_adapter(List<TaskInfoVO> list,JSONObject task) {

		// Registering this activity as the adapter's listener is what lets the adapter call
		// showpop, showshare and showheight here.
		adapter = new TaskContentAdapter(list, mContext,task);

		share_list.enableAutoFetchMore(false, 1);
		adapter.registerListener(this);
		listView.setAdapter(adapter);

	}
	/**
	 * Main-thread handler for the avatar upload. TO_UPLOAD_FILE starts it; INIT sets the bar
	 * maximum and IN_PROCESS its position; DONE treats arg1 == 1 as a server reply and anything
	 * else as a network failure.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case TO_UPLOAD_FILE:
				toUploadFile();
				break;
			case UPLOAD_INIT_PROCESS:
				progressDialog.setMax(msg.arg1);
				break;
			case UPLOAD_IN_PROCESS:
				progressDialog.setProgress(msg.arg1);
				break;
			case UPLOAD_FILE_DONE:
				final String status;
				if (msg.arg1 == 1) {
					String response_str = (String) msg.obj;
					if (response_str != null) {

						try {
							JSONObject response = new JSONObject(response_str);

							// On error "0" the new avatar path from memberlist.head is saved under
							// "head" and the adapter redraws; any other error shows the server's
							// description.
							if (response.get("error").equals("0")) {
								status = "上传成功";
								Toast.makeText(MySettingActivity.this, status, Toast.LENGTH_SHORT)
										.show();
								JSONObject userobj = response
										.getJSONObject("memberlist");
								sp.putVal("head", userobj.getString("head"));
								sp.commit();
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							}else {
								String description = response
										.getString("description");
								Toast.makeText(mContext, description, Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e1) {
							e1.printStackTrace();
						}

					}
				} else {
					status = "上传失败，请检查网络或稍后再试！";
					Toast.makeText(mContext, status, Toast.LENGTH_SHORT).show();
				}

				break;
			}
			super.handleMessage(msg);

		};

	};

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// Notice and add-friends require a stored member id and otherwise open LoginActivity with
		// flag "first". Notice and settings do not start a new screen; they start the child
		// activity through SettingGroupTab's LocalActivityManager and put its window's decor view
		// into the group.
		switch (v.getId()) {

		case R.id.setting_notice:
			if (sp.getString("id_member") != null
					&& !sp.getString("id_member").equals("")) {
				Intent noticeIntent=new Intent();
				noticeIntent.setClass(this, NoticeActivity.class);
				noticeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window noticeWindow=SettingGroupTab.group.getLocalActivityManager().startActivity(SettingGroupTab.STTING_TAB_NOTICE, noticeIntent);
				View noticeView = noticeWindow.getDecorView();
				SettingGroupTab.group.setContentView(noticeView);
			} else {
				Intent ins = new Intent();
				ins.putExtra("flag", "first");
				ins.setClass(this, LoginActivity.class);
				startActivity(ins);
			}
			break;
		case R.id.setting_add:
			if (sp.getString("id_member") != null
					&& !sp.getString("id_member").equals("")) {
				Intent addFriendsIntent=new Intent();
				addFriendsIntent.setClass(this, AddFriendsActivity.class);
				startActivity(addFriendsIntent);
				
			} else {
				Intent ins = new Intent();
				ins.putExtra("flag", "first");
				ins.setClass(this, LoginActivity.class);
				startActivity(ins);
			}
			break;
		case R.id.setting_set:
			Intent settingIntent=new Intent();
			settingIntent.setClass(this, SettingActivity.class);
			settingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Window settingWindow=SettingGroupTab.group.getLocalActivityManager().startActivity(SettingGroupTab.STTING_TAB_SETTING, settingIntent);
			View settingView = settingWindow.getDecorView();
			SettingGroupTab.group.setContentView(settingView);
			break;

		case R.id.btn_cancel:
			// Writing my="1" makes dataHandler hide the banner again for status-4 tasks whenever
			// "fan" is empty, since only "2" shows it.
			mylin.setVisibility(View.GONE);
			sp.putVal("my", "1");
			sp.commit();
			break;
		case R.id.setting_user:

			Intent ints = new Intent();
			ints.setClass(this, LoginActivity.class);
			startActivity(ints);

			break;
		case R.id.no_task:
			if (sp.getString("id_member") != null
					&& !sp.getString("id_member").equals("")) {
				// A logged-in member with no tasks is switched to another main tab; a logged-out
				// one goes to login.
				MainActivity.changeTabMy();
			} else {
				Intent ins = new Intent();
				ins.putExtra("flag", "first");
				ins.setClass(this, LoginActivity.class);
				startActivity(ins);
			}
			break;
		case R.id.no_login:
			Intent ins = new Intent();
			ins.putExtra("flag", "first");
			ins.setClass(this, LoginActivity.class);
			startActivity(ins);
			break;
		default:
			break;
		}

	}

	private void goThread() {
		// The dialog is built on getParent(), the activity that embeds this one. It is not shown
		// here; dataHandler hides or dismisses it, and toUploadFile later reuses it as the upload
		// progress bar.
		progressDialog = new ProgressDialog(getParent());
		progressDialog.setTitle("正在加载");
		progressDialog.setMessage("请稍后...");
		// The cancel button only closes the dialog; the request keeps running and dataHandler
		// still processes its response.
		progressDialog.setButton("取消请求", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				progressDialog.dismiss();
			}
		});
		new Thread(dataThread).start();
	}

	SelectCarmarsPopupWindow pop;

	/**
	 * Popup item handler: it always dismisses the popup first, then either creates the camera
	 * image file and starts the camera with CAMERA_WITH_DATA, or opens the system image picker.
	 */
	private View.OnClickListener itemsOnClicks = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			pop.dismiss();
			switch (v.getId()) {

			case R.id.btn_take_pic:
				CameraPhoto.CreateImageFile();
				CameraPhoto.launchCameras(MySettingActivity.this,
						CAMERA_WITH_DATA);
				break;
			case R.id.btn_pick_xiangce:
				AppTools.getSystemImages(MySettingActivity.this);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * path is the source image chosen for upload; filePath is the compressed copy that is actually
	 * sent.
	 */
	String path,filePath;

	@Override
	public void showpop() {
		// Shown at the bottom centre of the view with id pop, using this activity's itemsOnClicks
		// for its buttons.
		pop = new SelectCarmarsPopupWindow(this, itemsOnClicks);

		pop.showAtLocation((View) this.findViewById(R.id.pop), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

		case CAMERA_WITH_DATA:
			
			// A cancelled capture does nothing.
			if (resultCode == RESULT_OK) {
				
				// Camera flow: the EXIF rotation of temp.png is read before temp.png is compressed
				// into <timestamp>.png. For a degree of 90, <timestamp>.png is decoded, turned 90
				// degrees and saved as temp.png.
				String timestamp = System.currentTimeMillis()+"";
				
				int degree = CameraPhoto.readPictureDegree(CameraPhoto.uphandpath+"temp.png");
				
				CameraPhoto.compressPhoto(this,timestamp+".png","temp.png");
				
				if (degree!=0) {
					// The turned picture replaces temp.png, which GetCameraBitmap uploads.
					CameraPhoto.savePhoto(CameraPhoto.rotaingImageView(degree, BitmapFactory.decodeFile(CameraPhoto.uphandpath+timestamp+".png")), "temp.png");
					Uri uri = Uri.fromFile(new File(CameraPhoto.uphandpath+timestamp+".png"));
					
					if (uri != null) {
						GetCameraBitmap();
					} else {
						Toast.makeText(this, "图片获取失败", Toast.LENGTH_SHORT).show();
					}
				}else {
					Uri uri = Uri.fromFile(new File(CameraPhoto.uphandpath+timestamp+".png"));
					
					if (uri != null) {
						GetCameraBitmap();
					} else {
						Toast.makeText(mContext, "图片获取失败", Toast.LENGTH_SHORT).show();
					}
				}
				
			}
			

			break;
		case PHOTO_PICKED_WITH_DATA:// 选择照片的时候会调用

			// The picked image is expected in temp.png; it is compressed to yasuotemp.png and
			// uploaded only when a network connection is available.
			if (resultCode == RESULT_OK) {
				CameraPhoto.compressPhoto(this,"yasuotemp.png","temp.png");
				path = CameraPhoto.uphandpath + "yasuotemp.png";
				if (AppTools.isConnect(mContext)) {
					if (path != null) {
						// handler runs on this same thread, so TO_UPLOAD_FILE is handled only
						// after onActivityResult returns; the sleep below just delays that.
						handler.sendEmptyMessage(TO_UPLOAD_FILE);
						// 休眠一段时间确保文件保存成功
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					}
				} else {
					Toast.makeText(mContext, "网络异常，请检查网络！", Toast.LENGTH_SHORT)
							.show();
				}

			}

			break;
		case 5:// 相册选图返回
			// Gallery result: the image URI is resolved to a file path, stored in CameraManager
			// and passed to setImage; without data nothing happens.
			if (data != null) {
				CameraManager.intance().setCameraPath(
						AppTools.getAbsolutePath(this, data.getData()));
				setImage();
			}
			break;

		}
	}
	private void setImage() {
		// An empty SD path stops the upload with a toast before any file is touched.
		if(AppTools.getSDPath().length()==0){
			Toast.makeText(mContext, "请检查sd卡是否可用!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		String file = CameraManager.intance().getCameraPath();
		
		if (file != null) {
			// The original file goes into path; toUploadFile compresses it before sending.
			path = file;
			if (AppTools.isConnect(mContext)) {
				if (path != null) {
					handler.sendEmptyMessage(TO_UPLOAD_FILE);
					// 休眠一段时间确保文件保存成功
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			} else {
				Toast.makeText(mContext, "网络异常，请检查网络！", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Sends the image as multipart/form-data with boundary "*****" under field "logo" and file
	 * name image.jpg, then reads the reply. The image is first compressed with zipImage into a
	 * timestamped jpg, passing 600. An empty path or any exception returns "", and params is not
	 * written to the body.
	 */
	private String upLoadByCommonPost(String actionUrl,
			Map<String, String> params) throws IOException {

		String result = "";

		if (!"".equals(path)) {
			String toPath = AppTools.getImageCompresPath() + "/"
					+ AppTools.getTime("yyyyMMddHHmmss") + ".jpg";
			if(toPath!=null){
				
				filePath = AppTools.zipImage(path, toPath,600);
			}
			String newName = "image.jpg";
			try {
				String end = "\r\n";
				String twoHyphens = "--";
				String boundary = "*****";
				String charest = "UTF-8";
				URL url = new URL(actionUrl);
				HttpURLConnection con = (HttpURLConnection) url
						.openConnection();
				System.setProperty("sun.net.client.defaultConnectTimeout",
						"10000");
				System.setProperty("sun.net.client.defaultReadTimeout", "10000");
				con.setDoInput(true);
				con.setDoOutput(true);
				con.setUseCaches(false);

				con.setRequestMethod("POST");
				con.setRequestProperty("Connection", "Keep-Alive");
				con.setRequestProperty("Charset", charest);
				con.setRequestProperty("Content-Type",
						"multipart/form-data;boundary=" + boundary);

				DataOutputStream ds = new DataOutputStream(
						con.getOutputStream());

				ds.writeBytes(twoHyphens + boundary + end);
				ds.writeBytes("Content-Disposition: form-data; " + "name=\""
						+ "logo" + "\";filename=\"" + newName + "\"" + end);
				ds.writeBytes(end);

				FileInputStream fStream = new FileInputStream(filePath);
				int bufferSize = 1024;
				byte[] buffer = new byte[bufferSize];

				int length = -1;
				// Copies the compressed file into the request body in 1024-byte chunks until read
				// returns -1.
				while ((length = fStream.read(buffer)) != -1) {

					ds.write(buffer, 0, length);
				}
				ds.writeBytes(end);
				ds.writeBytes(twoHyphens + boundary + twoHyphens + end);

				/* close streams */
				fStream.close();
				ds.flush();
				InputStream is = con.getInputStream();
				int ch;
				StringBuffer b = new StringBuffer();
				// Each response byte becomes one char, so the result is correct only for
				// single-byte text.
				while ((ch = is.read()) != -1) {
					b.append((char) ch);
				}

				ds.close();
				result = b.toString();

			} catch (Exception e) {
			}
		}
		return result;
	}
	/**
	 * Message.what codes handled by handler; they share the values 1 and 2 with the request codes,
	 * which never reach handler.
	 */
	protected static final int TO_UPLOAD_FILE = 1;
	protected static final int UPLOAD_FILE_DONE = 2;

	/**
	 * Must run on the main thread after goThread has created progressDialog, which it turns into a
	 * horizontal bar with a "%1d kb/%2d kb" label. The form field "json" carries id_member only
	 * for a logged-in member, otherwise "{}". The file goes under key "pic" to PATH +
	 * "uploadHead".
	 */
	private void toUploadFile() {

		progressDialog.setMessage("正在上传文件...");
		progressDialog
				.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setProgressNumberFormat("%1d kb/%2d kb");

		progressDialog.show();

		String fileKey = "pic";
		UploadUtil uploadUtil = UploadUtil.getInstance();
		uploadUtil.setOnUploadProcessListener(this);
		String url = Constant.ConValue.PATH + "uploadHead";

		JSONObject jsondata = new JSONObject();
		try {
			if (sp.getString("id_member") != null
					&& !sp.getString("id_member").equals("")) {
				jsondata.put("id_member", sp.getString("id_member"));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("json", jsondata.toString());
		// When path is empty, filePath keeps whatever value an earlier upload left in it.
		if (!"".equals(path)) {
			String toPath = AppTools.getImageCompresPath() + "/"
					+ AppTools.getTime("yyyyMMddHHmmss") + ".jpg";
			if(toPath!=null){
				
				filePath = AppTools.zipImage(path, toPath,600);
			}
		}
		uploadUtil.uploadFile(filePath, fileKey, url, params);

	}

	@Override
	public void onUploadProcess(int uploadSize) {

		// Only posts a message; handler moves the progress bar.
		Message msg = Message.obtain();
		msg.what = UPLOAD_IN_PROCESS;
		msg.arg1 = uploadSize;
		handler.sendMessage(msg);

	}

	@Override
	public void initUpload(int fileSize) {

		Message msg = Message.obtain();
		msg.what = UPLOAD_INIT_PROCESS;
		msg.arg1 = fileSize;
		handler.sendMessage(msg);

	}

	@Override
	public void onUploadDone(int responseCode, String message) {

		// Closes the dialog directly, then posts the response code and body so handler can parse
		// them and show the result.
		progressDialog.dismiss();
		Message msg = Message.obtain();
		msg.what = UPLOAD_FILE_DONE;
		msg.arg1 = responseCode;
		msg.obj = message;
		handler.sendMessage(msg);
	}

	/**
	 * Shared end of the camera flow: compresses temp.png into yasuotemp.png and queues the upload
	 * if the device is online, else shows a toast.
	 */
	private void GetCameraBitmap() {

		CameraPhoto.compressPhoto(this,"yasuotemp.png","temp.png");

		path = CameraPhoto.uphandpath + "yasuotemp.png";
		if (AppTools.isConnect(mContext)) {
			if (path != null) {
				handler.sendEmptyMessage(TO_UPLOAD_FILE);
				// 休眠一段时间确保文件保存成功
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		} else {
			Toast.makeText(mContext, "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();

		}

	}

	@Override
	public void showshare(String rate) {
		// Writing fan="1" and my="1" keeps the status-4 banner hidden on later loads, because
		// dataHandler hides it when "fan" is "1".
		if (rate != null) {

			rates = rate;
		}
		sp.putVal("fan", "1");
		sp.putVal("my", "1");
		sp.commit();
		// The dialog uses getParent() like the progress dialog. The positive button shares to
		// Moments on a new thread when WeChat is installed, otherwise it shows a toast; the
		// negative button has an empty label and only closes the dialog.
		CustomDialog.Builder builder = new CustomDialog.Builder(getParent());
		builder.setMessage("¥" + rates);
		builder.setPositiveButton("分享微信朋友圈",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (api.isWXAppInstalled()) {
							new Thread() {
								public void run() {
									sucess = "ok";
									weixinShare(false, rates);
								}
							}.start();
						} else {
							Toast.makeText(MySettingActivity.this, "您还未安装微信应用",
									Toast.LENGTH_SHORT).show();
						}

					}
				});
		builder.setNegativeButton("",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});
		builder.create().show();
	}

	/**
	 * 微信分享，isFriend 为 true 时发给好友，否则发到朋友圈
	 */
	private void weixinShare(boolean isFriend, String rate) {
		// Builds a WeChat web page message whose link carries the stored member id, with the same
		// text, containing the rate, as title and description. The icon resource is scaled to a
		// 150x150 thumbnail and the full bitmap recycled. It goes to Moments unless isFriend is
		// true; any exception is printed and the share dropped.
		WXWebpageObject webpage = new WXWebpageObject();
		getIntent().getStringExtra("logo");
		try {
			webpage.webpageUrl = "http://shop.example/index.php/Client/openApp?id_member="+sp.getString("id_member");
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = "刚刚获得返现"
					+ rate
					+ "元，超市购物，线上返现，" + "大家快来参与!";

			msg.description = "刚刚获得返现"
					+ rate
					+ "元，超市购物，线上返现，" + "大家快来参与!";

			InputStream is = getResources().openRawResource(R.drawable.icon);
			Bitmap bmp = BitmapFactory.decodeStream(is);
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
					THUMB_SIZE, true);
			bmp.recycle();
			msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = isFriend ? SendMessageToWX.Req.WXSceneSession
					: SendMessageToWX.Req.WXSceneTimeline;
			api.sendReq(req);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Appends the current time in milliseconds to the type, so "webpage" at 12345 ms gives
	 * "webpage12345"; a null type yields just the number.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
	int height;
	/**
	 * Sets the banner height to the given value in pixels and keeps that value in height.
	 */
	@Override
	public void showheight(int height) {
		this.height=height;
		
		RelativeLayout.LayoutParams param=(RelativeLayout.LayoutParams) mylin.getLayoutParams();
		param.height=height;
		mylin.setLayoutParams(param);
	}
	
}
