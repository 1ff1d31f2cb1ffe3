/*
 * Shows a list of markets around the user's point, fetched from the server with a Volley POST and
 * ordered by distance. onCreate and init wire up the views and the pull-to-refresh list. onResume
 * loads data: it shows a progress dialog first while the static londing flag is still 0. A
 * broadcast carrying a "flag" extra either locates the user again (0) or loads a chosen city held
 * in the static curCityVO (1). Each response goes through dataHandler, which parses the markets,
 * computes their distances, sorts them with ComparatorDistance and puts them into the adapter.
 */
package com.example.supermarket.map;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.lib.ComparatorDistance;
import com.example.lib.Constant.ConValue;
import com.example.lib.DESCoder;
import com.example.lib.FileIO;
import com.example.lib.GaodeLocation;
import com.example.lib.SpUtil;
import com.example.supermarket.BaseActivity;
import com.example.supermarket.LoginActivity;
import com.example.supermarket.MainActivity;
import com.example.supermarket.R;
import com.example.supermarket.adapter.MarketAdapter;
import com.example.supermarket.application.SuperMarketApplication;
import com.example.supermarket.util.MyVolley;
import com.example.supermarket.util.ToastUtil;
import com.example.supermarket.util.Utils;
import com.example.view.LocaleChoseFunc;
import com.example.vo.CityVO;
import com.example.vo.MarketVO;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapActivity extends BaseActivity implements View.OnClickListener,
		GaodeLocation.LocationService {
	private TextView change_citys;
	/**
	 * Pull-to-refresh list; a refresh reloads the current page through getData.
	 */
	MarketInfoList mListView;

	private SuperMarketApplication application;
	private Context mContext;
	private int screenHeight;
	String cityName;
	int height;
	private TextView spetical_login;
	private IntentFilter filter;
	private SpecialReceiver specialReceiver;
	private GaodeLocation gaodeLocation;
	RequestQueue requestQueue;

	/**
	 * Distance limit in metres kept as a string; "0" keeps every market, so a limit of "2000"
	 * would keep a market 1500 m away and drop one 2500 m away.
	 */
	private String default_dis = "0";
	private ProgressDialog mDialog;
	private MarketAdapter adapter = null;
	/**
	 * The markets currently shown, in sorted order; item clicks index into it.
	 */
	List<MarketVO> comparatorlist;
	// state：0：大卖场 1：便利店
	private static int state;
	// 0:未加载 1:加载成功
	private static int londing = 0;

	private ViewGroup mContainer;

	/**
	 * Built lazily on the parent activity's window and reused.
	 */
	private ProgressDialog progressDialog;
	Boolean isload = false;
	private ImageView map_title;
	SpUtil sp;

	Boolean first_location_fail = false;
	Boolean first_location_suc = false;

	private ImageView special_select;
	private static TextView textView;
	private String type_id;
	private String type_name;

	/**
	 * Sent with every request; the handler replaces the list when it is 1 and appends otherwise.
	 */
	private int page = 1;
	boolean isDifCity = false;

	/**
	 * Non-null while a city other than the local one is chosen; getParams then sends its point and
	 * id instead of the user's point.
	 */
	private static CityVO curCityVO;

	/**
	 * Broadcast action that SpecialReceiver is registered for.
	 */
	public static final String CHANGE_CITY_DATA = "CHANGE_CITY_DATA";


	int width;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		application = (SuperMarketApplication) getApplication();
		gaodeLocation = GaodeLocation.getGaodeLocation();
		// Registered with the shared location singleton once per instance; onDestroy unregisters it.
		gaodeLocation.registerListener(this);
		specialReceiver = new SpecialReceiver();
		filter = new IntentFilter(CHANGE_CITY_DATA);
		sp = new SpUtil(mContext);
		setContentView(R.layout.activity_special_offer);
		init();

		// Screen size is read after the layout is set and kept in height and width.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		height = displayMetrics.heightPixels;
		width = displayMetrics.widthPixels;

	}

	public void init() {
		change_citys = (TextView) findViewById(R.id.special__city);
		change_citys.setOnClickListener(this);

		map_title = (ImageView) findViewById(R.id.map_title);
		map_title.setOnClickListener(this);
		// state：0：大卖场 1：便利店
		state = 0;
		screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
		mListView = (MarketInfoList) findViewById(R.id.map_marketlist);
		mListView.setOnItemClickListener(itemSelect);
		mListView.setBackgroundColor(Color.WHITE);
		// A cityflag of "-1" shows map_title, any other non-empty value hides it, and a missing or
		// empty value leaves the layout default.
		if (sp.getString("cityflag") != null
				&& !sp.getString("cityflag").equals("")) {
			if (sp.getString("cityflag").equals("-1")) {
				map_title.setVisibility(View.VISIBLE);
			} else {
				map_title.setVisibility(View.GONE);
			}
		}
		mListView.setOnItemClickListener(itemSelect);
		mListView.setonRefreshListener(new MarketInfoList.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getData();
			}
		});
	}

	protected void onResume() {
		// The receiver is registered on every resume and unregistered on every pause.
		registerReceiver(specialReceiver, filter);
		// Saved city name first, then the value held by GaodeLocation.
		if (sp.getString("cityName") != null
				&& !sp.getString("cityName").equals(""))
			cityName = sp.getString("cityName");
		else
			// 文件中没有时使用缺省值
			cityName = GaodeLocation.CITY_NAME;
		// First load goes through openGPSSettings so the user sees a dialog; later resumes refresh
		// silently.
		if (londing == 0) {
			openGPSSettings();
		} else {
			getData();
		}
		// Provisional label; the response handler overwrites it with the chosen or local city.
		change_citys.setText(cityName);

		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandle = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While the city chooser is up, Back only broadcasts to toggle it and is reported as
			// handled, so the activity stays.
			if (LocaleChoseFunc.isVisibile) {
				Intent intent = new Intent("SHOW_LOCAL_CITY_CHOSE_VIEW");
				sendBroadcast(intent);
				isHandle = true;
			} else {
				isHandle = super.onKeyDown(keyCode, event);
			}
		} else {
			isHandle = super.onKeyDown(keyCode, event);
		}
		return isHandle;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.map, menu);
		return true;
	}

	/**
	 * Builds the progress dialog once on the parent activity and then starts the request; the
	 * cancel button only closes the dialog, and the request still completes and is handled.
	 */
	private void openGPSSettings() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(MapActivity.this.getParent());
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
		getData();
	}

	@Override
	protected void onDestroy() {
		// Open dialogs are dismissed before the window goes away.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		// Replaces the listener registered in onCreate with null.
		gaodeLocation.registerListener(null);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Pairs with the registration in onResume.
		unregisterReceiver(specialReceiver);
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.special__city:
			Intent intent = new Intent("SHOW_LOCAL_CITY_CHOSE_VIEW");
			sendBroadcast(intent);
			break;

		case R.id.map_title:
			MainActivity.changeTabMs();
			break;
		case R.id.spectial_photo:
			// A stored member id counts as logged in; otherwise the login screen opens.
			if (sp.getString("id_member") != null
					&& !sp.getString("id_member").equals("")) {
				MainActivity.changeTabM();
			} else {
				Intent ins = new Intent();
				ins.setClass(this, LoginActivity.class);
				startActivity(ins);
			}

			break;

		default:
			break;
		}
	}

	public class SpecialReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int flag = intent.getIntExtra("flag", 0);
			// Without a network only a toast is shown and nothing reloads.
			if (!Utils.haveInternet(getParent())) {
				ToastUtil.show(getParent(), "无法连接到网络，请稍后再试");
			} else {
				// The loading dialog is skipped once the activity is finishing.
				if (!MapActivity.this.isFinishing()) {
					mDialog = ToastUtil.getInfoProgressDialog(getParent(),
							"加载数据中,请稍后...");
					mDialog.show();
				}
				page = 1;
				switch (flag) {
				// Clears the list and asks for a new location with this activity as callback;
				// clearing curCityVO makes the next request use the located point.
				case 0:
					if (comparatorlist != null) {
						comparatorlist.clear();
					}
					refsh = "2";
					gaodeLocation.location(application, MapActivity.this);
					curCityVO = null;

					break;
				case 1:
					curCityVO = (CityVO) intent.getSerializableExtra("cityvo");
					boolean ischange = intent.getExtras().getBoolean("ischange");
					// A changed city also drops the selected type filter.
					if (ischange) {
						type_id = "";
						type_name = "";
					}
					ConValue.LOCAL_POINT = curCityVO.getPoint();
					String localCity = "";
					if (sp.getString("localCity") != null
							&& !sp.getString("localCity").equals("")) {
						localCity = sp.getString("localCity");
					} else {
						localCity = GaodeLocation.LOCAL_CITY;
					}
					// Choosing the local city (saved value, else GaodeLocation.LOCAL_CITY) behaves
					// like flag 0; any other city keeps curCityVO and fetches on a background
					// thread.
					if (curCityVO.getCity().equals(localCity)) {
						if (comparatorlist != null) {
							comparatorlist.clear();
						}
						gaodeLocation.location(application, MapActivity.this);
						curCityVO = null;
						ConValue.IS_SAME_CITY = true;
					} else {
						if (comparatorlist != null) {
							comparatorlist.clear();
						}
						ConValue.IS_SAME_CITY = false;
						goThread();
					}
				default:
					break;
				}
			}
		}
	}

	/**
	 * 获取数据
	 */
	public void getData() {
		// Cleared here and set again inside getParams when a chosen city is sent.
		isDifCity = false;
		String url = ConValue.PATH + "/get_market/";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Any other request still queued under the "data" tag is cancelled before
						// the answer is handed to dataHandler as message 2.
						MyVolley.getRequestQueue().cancelAll("data");

						Message msg = dataHandler.obtainMessage();
						msg.obj = response;
						msg.what = 2;
						msg.sendToTarget();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure the refresh header stops, both dialogs close and a toast
						// reports the error.
						mListView.onRefreshComplete();
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
						}
						Toast.makeText(mContext, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
					}
				}) {
			// 获取参数
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				try {
					// 如果城市选择框中没有选择城市
					if (curCityVO == null) {

						// With no stored previous point, ConValue.LOCAL_POINT is sent.
						String currentpt = application.getPrePoint();
						if (currentpt == null || currentpt.equals("")) {
							currentpt = ConValue.LOCAL_POINT;
						}
						jsondata.put("point", currentpt);
						if (sp.getString("cityId") != null
								&& !sp.getString("cityId").equals("")) {
							jsondata.put("city", sp.getString("cityId"));
						} else {
							jsondata.put("city", "");
						}

						jsondata.put("state", "0");
						jsondata.put("page", page);
					} else {
						// Sending a chosen city also stores it as the current city in
						// GaodeLocation, the preferences and the application's previous point, so
						// later requests and labels use it.
						isDifCity = true;

						jsondata.put("point", curCityVO.getPoint());
						jsondata.put("city", curCityVO.getId());
						jsondata.put("state", "0");
						jsondata.put("page", page);
						
						GaodeLocation.CITY_ID = curCityVO.getId();
						GaodeLocation.CITY_NAME = curCityVO.getCity();
						sp.putVal("cityId", curCityVO.getId());
						sp.putVal("cityName", curCityVO.getCity());
						sp.commit();
						application.putPrePoint(curCityVO.getPoint());
						// Replaces the string "0" put a few lines above with the number 0.
						jsondata.put("state", 0);

						
					}
					jsondata.put("id_member", sp.getString("id_member"));
					jsondata.put("category", "大卖场,便利店");

				} catch (JSONException e) {
					e.printStackTrace();
				}
				params.put("json", jsondata.toString());
				return params;
			}
		};
		// 设置标签
		postRequest.setTag("data");
		postRequest.setRetryPolicy(new DefaultRetryPolicy(ConValue.TIME_OUT,
				ConValue.ORDER, ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);

	}

	String refsh = "1";

	/**
	 * Created as a field of the activity, so it runs on the thread that built the activity, where
	 * views can be changed.
	 */
	Handler dataHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				if (progressDialog != null) {
					// Hidden here and dismissed further down once the list is updated.
					progressDialog.hide();
				}
				mListView.onRefreshComplete();
				List<MarketVO> list = new ArrayList<MarketVO>();
				try {
					String tempString = (String) msg.obj;
					JSONObject obj = new JSONObject(tempString);
					if (tempString != null) {
						// Label: the chosen city, else the saved local city, else
						// GaodeLocation.CITY_NAME.
						if (MapActivity.curCityVO != null) {
							change_citys.setText(MapActivity.curCityVO.getCity());
						} else {

							String localCity = "";
							if (sp.getString("localCity") != null
									&& !sp.getString("localCity").equals("")) {
								localCity = sp.getString("localCity");
							} else {
								localCity = GaodeLocation.CITY_NAME;
							}
							change_citys.setText(localCity);

						}

						if (obj.has("marketlist")) {

							JSONArray array = obj.getJSONArray("marketlist");
							// Integer division: 12 markets with pageCount 5 give 2.
							totalCount = array.length() / pageCount;

							for (int i = 0; i < array.length(); i++) {
								JSONObject marketobj = array.getJSONObject(i);

								MarketVO market = new MarketVO();
								market.setId(marketobj.getString("id"));

								market.setName(marketobj
										.getString("marketname"));
								market.setPhoto(marketobj.getString("photo"));
								// Placeholder; the real distance is set below.
								market.setDistance("0");
								market.setVendor(marketobj.getString("vendor"));
								market.setPoint(marketobj.getString("point"));
								market.setDiscount(marketobj
										.getString("discount"));
								list.add(market);

							}
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				// 获取定位是当前的经纬度
				String mypoint = application.getPrePoint();
				// 如果没有就使用原来的
				if (mypoint == null || mypoint.equals("")) {
					mypoint = ConValue.LOCAL_POINT;
				}

				// 地理坐标分割
				String[] mpt = mypoint.split(",");
				comparatorlist = new ArrayList<MarketVO>();
				for (int i = 0; i < list.size(); i++) {
					MarketVO market = list.get(i);
					String nextpoint = market.getPoint();
					String npt[] = nextpoint.split(",");

					LatLng latLng1 = new LatLng(Double.parseDouble(mpt[1]),
							Double.parseDouble(mpt[0]));
					// Straight-line distance in metres, shown in kilometres with two decimals, so
					// 1534.2 m becomes "1.53".
					double distance = AMapUtils.calculateLineDistance(
							new LatLng(Double.parseDouble(npt[1]), Double
									.parseDouble(npt[0])), latLng1);
					// 设置保留位数
					DecimalFormat df = new DecimalFormat("###0.00");
					String dt = df.format(distance / 1000);
					market.setPoint(nextpoint);
					if (default_dis.equals("0")) {
						market.setDistance(dt);
						comparatorlist.add(market);
					} else {
						if (distance < Integer.parseInt(default_dis)) {
							market.setDistance(dt);
							comparatorlist.add(market);
						}
					}

				}

				ComparatorDistance comparator = new ComparatorDistance();
				// 对集合进行比较排序
				Collections.sort(comparatorlist, comparator);
				// The first response creates the adapter; later ones swap its list, replacing it
				// on page 1 and appending a copy otherwise.
				if (adapter == null) {

					adapter = new MarketAdapter(mContext, comparatorlist);
					mListView.setAdapter(adapter);
				} else {

					if (page == 1) {
						adapter.list = comparatorlist;
					} else {
						List<MarketVO> plist = new ArrayList<MarketVO>(
								adapter.list);
						plist.addAll(comparatorlist);
						adapter.list = plist;

					}
					adapter.notifyDataSetChanged();
				}

				// An empty result with no distance limit shows map_title when any cityflag is
				// saved.
				if (comparatorlist.size() > 0) {
					map_title.setVisibility(View.GONE);
				} else {
					if (default_dis.equals("0")) {
						if (sp.getString("cityflag") != null
								&& !sp.getString("cityflag").equals("")) {
							if (sp.getString("cityflag").equals("-1")) {
								map_title.setVisibility(View.VISIBLE);
							} else {
								map_title.setVisibility(View.VISIBLE);
							}
						}
					}
				}
				// Marks data as loaded so later resumes skip the first-load dialog.
				if (progressDialog != null) {
					progressDialog.dismiss();
					londing = 1;
				} else {
					londing = 1;
				}
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}

				isload = true;
			default:
				break;
			}

		}
	};

	/**
	 * Resets to the first page and fetches on a background thread.
	 */
	public void getLocation() {
		page = 1;
		goThread();
	}

	private int totalCount;
	static List<MarketVO> resurce = new ArrayList<MarketVO>();
	/**
	 * Divisor used for totalCount.
	 */
	public static int pageCount = 5;

	/**
	 * getData only queues a Volley request, so running it here returns quickly.
	 */
	Runnable dataThreads = new Runnable() {

		@Override
		public void run() {
			getData();
		}
	};
	/**
	 * Reads the cached market file for the saved city id (else GaodeLocation.CITY_ID), with a
	 * prefix chosen by state, decodes it with DESCoder and posts the text to dataHandler.
	 */
	Runnable getSdCarddataThread = new Runnable() {

		@Override
		public void run() {
			String marketjson = null;
			if (sp.getString("cityId") != null
					&& !sp.getString("cityId").equals("")) {
				marketjson = FileIO.readFileData(ConValue.MARKET_PATH
						+ (state == 0 ? "market_" : "bianlidian_")
						+ sp.getString("cityId") + ".json");
			} else {
				marketjson = FileIO.readFileData(ConValue.MARKET_PATH
						+ (state == 0 ? "market_" : "bianlidian_")
						+ GaodeLocation.CITY_ID + ".json");
			}
			Message msg = dataHandler.obtainMessage();
			msg.obj = DESCoder.decode(ConValue.DES_KEY, marketjson);
			msg.sendToTarget();
		}
	};

	private void goThread() {
		try {
			new Thread(dataThreads).start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Copies resurce from index i up to the end index row, capped at the list size: size 7, i 5,
	 * row 10 gives items 5 and 6. Returns null when resurce is null or i is past the end of a
	 * non-empty list.
	 */
	private static List<MarketVO> getData(int i, int row) {
		List<MarketVO> temp = new ArrayList<MarketVO>();
		if (resurce == null) {
			temp = null;
		} else {
			if (resurce.size() > 0 && i > resurce.size()) {
				temp = null;
			} else {
				for (; i < (row > resurce.size() ? resurce.size() : row); i++) {
					temp.add(resurce.get(i));
				}
			}
		}
		return temp;

	}

	AdapterView.OnItemClickListener itemSelect = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Boolean hasList = (comparatorlist != null);
			Boolean hasItems = (comparatorlist.size() > 0);
			if (hasList & hasItems) {
				// List positions are shifted by one: position 1 maps to index 0.
				MarketVO market = comparatorlist.get(position - 1);
				if (market.getId() != null && !market.getId().equals("")) {
					Intent intent = new Intent();
					intent.putExtra("id", market.getId());
					Bundle bundle = new Bundle();
					bundle.putString("point", market.getPoint());
					bundle.putString("title", market.getName());
					bundle.putString("vendor", market.getVendor());
					// Opens MarketActivity with the market id plus a bundle of point, name,
					// vendor, address and photo.
					bundle.putString("flag", "market");
					bundle.putString("address", market.getAddress());
					bundle.putString("photo", market.getPhoto());
					intent.setClass(MapActivity.this, MarketActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("bundle", bundle);
					startActivity(intent);

				}

			}
		}
	};

	// 定义一个方法，根据提供好的适配系数进行适配
	public class AdaptationClass {

		final private static float FINAL_WIDTH = 128f;

		float Coefficient_X;

		public AdaptationClass(float rW, float rH, float rD) {
			// rW rH 是手机的实际分辨率，以宽度 128 作为基准
			Coefficient_X = rW / FINAL_WIDTH;

		}

		// 传入基准宽度，将会根据适配系数得到相应适配的宽度
		public int changeImage(int i) {

			return Math.round(Coefficient_X * i);
		}
	}
}
