/*
 * Shows one market's details and its paged product list, with an AMap map that can mark that
 * market or a list of markets. init reads the launching Intent, sets up the map and markers, and
 * calls goThread, which starts a thread to queue a Volley POST in getData. The response goes to
 * dataHandler, which fills the header views and either creates the list adapter or replaces or
 * extends its product list. The shared page and pagecount fields drive paging: onRefresh resets
 * page to 1, onMore adds one, and dataHandler turns auto-fetch on or off from them. When the
 * location source is enabled, the first location fix frames the camera through loadMarket and then
 * stops location updates.
 */
package com.example.supermarket.map;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.Projection;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.lib.AsynImageLoader;
import com.example.lib.Constant;
import com.example.lib.GaodeLocation;
import com.example.lib.SpUtil;
import com.example.supermarket.BaseActivity;
import com.example.supermarket.MainActivity;
import com.example.supermarket.R;
import com.example.supermarket.adapter.MarketShowAdapter;
import com.example.supermarket.application.SuperMarketApplication;
import com.example.supermarket.util.MyVolley;
import com.example.supermarket.util.RoundImageView;
import com.example.supermarket.util.ToastUtil;
import com.example.supermarket.util.Utils;
import com.example.view.PullDownView;
import com.example.vo.MarketVO;
import com.example.vo.ProduceVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class MarketActivity extends BaseActivity implements
		PullDownView.OnPullDownListener, MarketShowAdapter.MarketSaleListener,
		AMap.OnMarkerClickListener, LocationSource, AMapLocationListener,
		AMap.InfoWindowAdapter {
	/**
	 * Stays null when the Intent carries no "bundle" extra, because the map is only fetched inside
	 * that branch of init.
	 */
	private AMap aMap;
	private MapView mapView;
	/**
	 * The single marker placed when the Intent carries a "point"; loadMarket centres on it when
	 * there is no market list.
	 */
	private Marker oneMarker;
	private TextView textView1;
	List list;
	SpUtil sp;
	PullDownView mPullDownView;
	ListView mListView;
	private TextView footerView;
	RequestQueue requestQueue;
	private MarketShowAdapter adapter;
	int screenWidth;
	int screenHeight;
	private ProgressDialog progressDialog;
	RoundImageView imagePohto;
	ImageButton backbtn;
	private TextView market__addressname,titleinfo;
	private TextView market_address;
	private TextView market_phone;
	/**
	 * Built once, when the class loads, from the external storage directory.
	 */
	private static final String ALBUM_PATH = Environment
			.getExternalStorageDirectory() + "/supermarket_photo";
	private ImageButton backMarketBtn,paiphoto;
	private MarketVO market;
	/**
	 * Static, so it stays set to the last created instance; the Volley error listeners use it for
	 * their toasts.
	 */
	private static Context mContext;
	private static Animation animation;
	private String state;
	private Animation bottom_in, bottom_out;
	private String marketid;
	JSONArray sarray;
	/**
	 * Total page count reported by the server; dataHandler compares it with page to decide whether
	 * more can be fetched.
	 */
	private int pagecount;// 页数
	private int first;
	private int last;
	private int scrollState;
	/**
	 * Logo shown in the info window badge by render. It is set from the Intent's photo in init and
	 * replaced by the market photo when the goods response arrives.
	 */
	private Bitmap logoBitmap;
	public static String show;
	/**
	 * Markets passed in the Intent's "marketlist"; when non-empty, drawMarkers turns each one into
	 * a marker.
	 */
	private List<MarketVO> comparatorlist = null;
	/**
	 * Options for every marker drawn by drawMarkers, kept so loadMarket can fit the camera around
	 * all of them.
	 */
	private List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	/**
	 * The value "show" keeps setUpMap from installing this activity as the location source.
	 */
	private String showmap = "";
	/**
	 * 1-based page requested by getData; every change is followed by goThread, so the request
	 * always sends the current value.
	 */
	private int page = 1;
	String flag = null;
	private String type_id,type_name;
	private int alerat = 0;
	/**
	 * Static handle to the last created instance, set in onCreate.
	 */
	public static MarketActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_market_deatile);
		mapView = (MapView) findViewById(R.id.map);
		// The MapView must receive onCreate before getMap is used in init; the other lifecycle
		// overrides below forward onResume, onPause, onSaveInstanceState and onDestroy in the same
		// way.
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		init();
	}

	/**
	 * 初始化地图数据
	 * */
	private void init() {
		// The map and marker setup needs the "bundle" extra; without it this method skips straight
		// to the list setup.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		backMarketBtn = (ImageButton) findViewById(R.id.retbtn);
		paiphoto=(ImageButton) findViewById(R.id.market_take_photo);
		paiphoto.setOnClickListener(paiAction);
		backMarketBtn.setOnClickListener(backAction);
		if (bundle != null) {
			String pt = bundle.getString("point");
			showmap = bundle.getString("isshow");
			textView1 = (TextView) findViewById(R.id.textView1);
			// The map has to exist and be configured before addMarkersToMap or drawMarkers add
			// markers to it.
			if (aMap == null) {
				aMap = mapView.getMap();// 获取地图对象
				setUpMap();
			}
			// A "point" means a single marker; without one, the serialized market list is drawn
			// instead.
			if (pt != null) {
				String tag = bundle.getString("tag");
				String address = bundle.getString("address");
				String title = bundle.getString("title");
				String photo = bundle.getString("photo");
				if (photo != null && !photo.equals("")) {
					// A stored photo name is joined to the photo base path to form the URL passed
					// to the loader.
					photo = Constant.ConValue.PHOTO_PATH + photo;
					AsynImageLoader loader = new AsynImageLoader();
					logoBitmap = loader.loadDrawableFromNet(null, photo);
				}
				addMarkersToMap(pt, title, address);
			} else {
				comparatorlist = (List<MarketVO>) bundle
						.getSerializable("marketlist");
				if (comparatorlist != null && comparatorlist.size() > 0) {
					drawMarkers();
				}
			}

		}
		mContext = this;
		Constant.retcount = 1;
		sp = new SpUtil(mContext);
		flag = getIntent().getStringExtra("flag");
		// getExtras is read here without a null check, so the launching Intent is expected to
		// carry extras with the "id" of the market whose goods are loaded.
		marketid = getIntent().getExtras().getString("id");
		bottom_in = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
		bottom_out = AnimationUtils.loadAnimation(this, R.anim.bottom_out);
		titleinfo=(TextView) findViewById(R.id.special__title);
		titleinfo.setOnClickListener(backAction);
		market__addressname = (TextView) findViewById(R.id.market__addressname);
		market_address = (TextView) findViewById(R.id.market_address);
		market_phone = (TextView) findViewById(R.id.market_phone);
		imagePohto = (RoundImageView) findViewById(R.id.stting_photo);
		mPullDownView = (PullDownView) findViewById(R.id.market_listview);
		mPullDownView.setOnPullDownListener(this);
		mListView = mPullDownView.getListView();
		mListView.setOnItemClickListener(itemSelect);
		mListView.setBackgroundColor(Color.WHITE);
		// Starts the first load right away, with the progress dialog shown.
		goThread(true);
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
	}

	AdapterView.OnItemClickListener itemSelect = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The clicked position is lowered by one before indexing the adapter's list, so
			// position 1 opens the first product.
			ProduceVO produce = adapter.list.get(position - 1);
			Intent intent = new Intent();
			if (produce.getProid() != null) {
				intent.putExtra("goodsId", produce.getProid());
			}
			intent.putExtra("market_id", produce.getMarketid());
			intent.putExtra("market_name", produce.getMarketname());
			intent.putExtra("vendor", produce.getVendor());
			intent.putExtra("photo", produce.getLogo());
			intent.setClass(MarketActivity.this, MarketGoodsDeatileActivity.class);
			// With CLEAR_TOP, and with finish called right after, this screen does not stay
			// beneath the detail screen.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	};

	private android.view.View.OnClickListener paiAction = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
			// Calls MainActivity's static changeTabMy after finishing this screen.
			MainActivity.changeTabMy();
		}
	};

	private android.view.View.OnClickListener backAction = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Creates the adapter from a map holding the "market" MarketVO and the "products" list, as
	 * built by dataHandler; this runs only for the first successful response.
	 */
	private void set_listview_adapter(Map map) {
		adapter = new MarketShowAdapter(this, map);
		adapter.registerListener(this);
		mListView.setAdapter(adapter);
		mPullDownView.setShowHeader();
	}

	private void setUpMap() {
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.location_marker));
		myLocationStyle.strokeColor(Color.RED);// 设置圆形的边框颜色
		myLocationStyle.strokeWidth(1.0f);// 设置圆形的边框粗细
		aMap.setMyLocationStyle(myLocationStyle);
		// The location source is installed only when showmap is not "show" and the static
		// same-city flag is true. Only then does the location chain in activate and
		// onLocationChanged run, and with it loadMarket.
		if ((showmap == null || !showmap.equals("show"))
				&& Constant.ConValue.IS_SAME_CITY) {
			aMap.setLocationSource(this);// 设置定位监听
		}
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.setOnMarkerClickListener(this);
		aMap.setInfoWindowAdapter(this);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// Dismisses a dialog that is still showing so it does not outlive the activity's window.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 
	 * 添加Marker
	 * */
	private void addMarkersToMap(String pt, String title, String address) {
		// The point string is "longitude,latitude"; for example, "116.40,39.90" gives lon 116.40
		// and lat 39.90, and LatLng takes latitude first.
		String[] pts = pt.split(",");
		double lon = Double.parseDouble(pts[0]);
		double lat = Double.parseDouble(pts[1]);
		// The marker's snippet holds the name and its title holds the address, and an empty value
		// becomes "-"; render shows the title in red and the snippet in green.
		oneMarker = aMap.addMarker(new MarkerOptions()
				.position(new LatLng(lat, lon))
				.snippet(Utils.isEmpty(title) ? "-" : title)
				.title(Utils.isEmpty(address) ? "-" : address)
				.icon(BitmapDescriptorFactory.defaultMarker(randomColor()))
				.draggable(true));
		// Shows the info window at once, so getInfoWindow renders it without a tap.
		oneMarker.showInfoWindow();
	}

	public void drawMarkers() {
		// Each market's point uses the same "longitude,latitude" form as addMarkersToMap; a point
		// without a comma makes pts[1] throw.
		if (comparatorlist.size() > 0) {
			for (int i = 0; i < comparatorlist.size(); i++) {
				MarketVO market = comparatorlist.get(i);
				String point = market.getPoint();
				String address = market.getAddress();
				String name = market.getVendor();
				String[] pts = point.split(",");
				double lon = Double.parseDouble(pts[0]);
				double lat = Double.parseDouble(pts[1]);
				MarkerOptions marker = new MarkerOptions()
						.position(new LatLng(lat, lon))
						.snippet(Utils.isEmpty(name) ? "-" : name)
						.title(Utils.isEmpty(address) ? "-" : address)
						.icon(BitmapDescriptorFactory
								.defaultMarker(randomColor())).draggable(true);
				// The options are also kept in markers so loadMarket can include every position in
				// its bounds.
				markers.add(marker);
				aMap.addMarker(marker);
			}
		}
	}

	/**
	 * Picks one of ten AMap hue constants with equal chance, using a new Random on each call. For
	 * example, a draw of 5 gives HUE_ORANGE.
	 */
	public float randomColor() {
		float color = 0; // 0-360
		Random random = new Random();
		int i = random.nextInt(10);
		switch (i) {
		case 0:
			color = BitmapDescriptorFactory.HUE_AZURE;
			break;
		case 1:
			color = BitmapDescriptorFactory.HUE_BLUE;
			break;
		case 2:
			color = BitmapDescriptorFactory.HUE_CYAN;
			break;
		case 3:
			color = BitmapDescriptorFactory.HUE_GREEN;
			break;
		case 4:
			color = BitmapDescriptorFactory.HUE_MAGENTA;
			break;
		case 5:
			color = BitmapDescriptorFactory.HUE_ORANGE;
			break;
		case 6:
			color = BitmapDescriptorFactory.HUE_RED;
			break;
		case 7:
			color = BitmapDescriptorFactory.HUE_ROSE;
			break;
		case 8:
			color = BitmapDescriptorFactory.HUE_VIOLET;

			break;
		case 9:
			color = BitmapDescriptorFactory.HUE_YELLOW;

			break;
		}
		return color;

	}

	/**
	 * Inflates the marker layout and fills its title and text views.
	 */
	public View getView(String title, String text) {
		View view = getLayoutInflater().inflate(R.layout.marker, null);
		TextView text_title = (TextView) view.findViewById(R.id.marker_title);
		TextView text_text = (TextView) view.findViewById(R.id.marker_text);
		text_title.setText(title);
		text_text.setText(text);
		return view;
	}

	/**
	 * Measures the view with no size limit, lays it out at its measured size, and returns its
	 * drawing cache. The bitmap belongs to the view's cache, not to a separate copy.
	 */
	public static Bitmap getViewBitmap(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
				.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();
		return bitmap;
	}

	/**
	 * marker点击时跳动一下
	 */
	public boolean onMarkerClick(final Marker marker) {
		if (aMap != null) {
			jumpPoint(marker);
		}
		return false;
	}

	/**
	 * Fills an info view for getInfoWindow and getInfoContents: the badge shows logoBitmap or the
	 * default logo, the title is red at size 15, and the snippet is green at size 20. A null title
	 * or snippet gives empty text.
	 */
	public void render(Marker marker, View view) {
		ImageView imageView = ((ImageView) view.findViewById(R.id.badge));
		if (logoBitmap != null) {
			imageView.setImageBitmap(logoBitmap);
		} else {
			imageView.setImageResource(R.drawable.suermarket_logo_default);
		}
		String title = marker.getTitle();
		TextView titleUi = ((TextView) view.findViewById(R.id.title));
		if (title != null) {
			SpannableString titleText = new SpannableString(title);
			titleText.setSpan(new ForegroundColorSpan(Color.RED), 0,
					titleText.length(), 0);
			titleUi.setTextSize(15);
			titleUi.setText(titleText);
		} else {
			titleUi.setText("");
		}
		String snippet = marker.getSnippet();
		TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
		if (snippet != null) {
			SpannableString snippetText = new SpannableString(snippet);
			snippetText.setSpan(new ForegroundColorSpan(Color.GREEN), 0,
					snippetText.length(), 0);
			snippetUi.setTextSize(20);
			snippetUi.setText(snippetText);
		} else {
			snippetUi.setText("");
		}
	}

	/**
	 * marker跳动
	 * 
	 * @param marker
	 */
	public void jumpPoint(final Marker marker) {
		final Handler handler = new Handler();
		final long start = SystemClock.uptimeMillis();
		// The start point is the marker's screen position moved 100 pixels up and converted back
		// to a LatLng, so the marker drops from above onto its real spot.
		Projection proj = aMap.getProjection();
		final LatLng markerLatlng = marker.getPosition();
		Point markerPoint = proj.toScreenLocation(markerLatlng);
		markerPoint.offset(0, -100);
		final LatLng startLatLng = proj.fromScreenLocation(markerPoint);
		final long duration = 1500;

		final Interpolator interpolator = new BounceInterpolator();
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Elapsed time over the 1500 ms duration feeds the bounce curve. At 0 ms, t is 0
				// and the marker sits at the raised start point; at 750 ms the input is 0.5.
				long elapsed = SystemClock.uptimeMillis() - start;
				float t = interpolator.getInterpolation((float) elapsed
						/ duration);
				// Linear blend between the raised start point and the real position, weighted by
				// t.
				double lng = t * markerLatlng.longitude + (1 - t)
						* startLatLng.longitude;
				double lat = t * markerLatlng.latitude + (1 - t)
						* startLatLng.latitude;
				marker.setPosition(new LatLng(lat, lng));
				// Reposts about every 16 ms, until the bounce curve reaches 1.0 and the marker
				// rests on its real position.
				if (t < 1.0) {
					handler.postDelayed(this, 16);
				}
			}
		});
	}

	/**
	 * Called after the first location fix. With a market list, it frames every marker plus the
	 * application's previous point, with 10 pixels of padding; otherwise it centres on the single
	 * marker or the default local point and zooms to 15.
	 */
	public void loadMarket() {
		LatLngBounds.Builder build = LatLngBounds.builder();
		if (markers != null && markers.size() > 0) {
			for (MarkerOptions marker : markers) {
				build.include(marker.getPosition());
			}
			SuperMarketApplication application = (SuperMarketApplication) getApplication();
			// The previous point uses the same "longitude,latitude" form as the marker points.
			String[] pts = application.getPrePoint().split(",");
			double lon = Double.parseDouble(pts[0]);
			double lat = Double.parseDouble(pts[1]);
			build.include(new LatLng(lat, lon));
			LatLngBounds bounds = build.build();
			aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
		} else {
			if (oneMarker != null && oneMarker.getPosition() != null) {
				aMap.moveCamera(CameraUpdateFactory.changeLatLng(oneMarker
						.getPosition()));
			} else {
				String[] pts = Constant.ConValue.LOCAL_POINT.split(",");
				double lon = Double.parseDouble(pts[0]);
				double lat = Double.parseDouble(pts[1]);
				aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(lat,
						lon)));
			}
			// A zoom level is only set in this branch, because in the other branch newLatLngBounds
			// picks the zoom.
			aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
		}
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * 激活定位
	 */
	private LocationSource.OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// Framing runs only while the map's listener is set; deactivate is called on every fix, so
		// updates stop after the first one.
		if (mListener != null) {
			mListener.onLocationChanged(aLocation);// 显示系统小蓝点
			loadMarket();
		}
		deactivate();
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		// A manager is created only when none exists; deactivate clears it, so a later activate
		// starts a fresh one.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy
					.getInstance(MarketActivity.this);
			// 此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，
			// 注意设置合适的定位时间的间隔，并且在合适时间调用removeUpdates()方法来取消定位请求
			// 在定位结束后，在合适的生命周期调用destroy()方法
			// 其中如果间隔时间为-1，则定位只定一次
			mAMapLocationManager.requestLocationUpdates(
					"lbs", 5000, 10, this);
		}
	}

	@Override
	public void deactivate() {
		// Clearing the listener first stops any later fix from reaching the map or loadMarket.
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
	}

	@Override
	public View getInfoContents(Marker marker) {
		View infoContent = getLayoutInflater().inflate(
				R.layout.custom_info_contents, null);
		render(marker, infoContent);
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View infoWindow = getLayoutInflater().inflate(
				R.layout.custom_info_window, null);
		render(marker, infoWindow);
		return infoWindow;
	}

	@Override
	public void getSaleNum(int count) {

	}

	Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Replaced with a copy of the adapter's list plus the new page when page is above 1.
			List<ProduceVO> plist = new ArrayList<ProduceVO>();
			Bundle bundle = msg.getData();
			String response_str = (String) msg.obj;
			// Only a non-empty response is parsed, and the try block with its finally runs only in
			// that case.
			if (!Utils.isEmpty(response_str)) {
				try {
					JSONObject response_json = new JSONObject(response_str);
					// Only an "error" value equal to the string "0" counts as success; any other
					// value falls through to the finally block without touching the list.
					if (response_json.get("error").equals("0")) {
						String pg = response_json.get("pagecount").toString();
						pagecount = Integer.parseInt(pg);
						JSONObject marketObj = response_json
								.getJSONObject("market");
						market = new MarketVO();
						market.setId(marketObj.getString("id"));
						market.setName(marketObj.getString("marketname"));
						market.setPhoto(marketObj.getString("photo"));
						market.setAddress(marketObj.getString("address"));
						market.setDiscount(marketObj.getString("discount"));
						market.setTel(marketObj.getString("tel"));
						market.setPoint(marketObj.getString("point"));
						market.setVendor(marketObj.getString("vendor"));
						titleinfo.setText(market.getName());
						market__addressname.setText(market.getName());
						market_address.setText(market.getAddress());
						market_phone.setText(market.getTel());
						String photo = market.getPhoto();
						if (photo != null && !photo.equals("")) {
							photo = Constant.ConValue.PHOTO_PATH + photo;
							AsynImageLoader loader = new AsynImageLoader();
							logoBitmap = loader.loadDrawableFromNet(null, photo);
							// Sets the round header image from the market photo; with no photo,
							// the image is left as it was.
							imagePohto.setImageBitmap(logoBitmap);
						}
						// 请求成功
						JSONArray showArray = response_json
								.getJSONArray("showlist");
						List<ProduceVO> products = new ArrayList<ProduceVO>();
						for (int i = 0; i < showArray.length(); i++) {
							JSONObject productObj = showArray.getJSONObject(i);
							ProduceVO produce = new ProduceVO();
							// Every product is tagged with the market's id, name and vendor, which
							// itemSelect later passes on to the detail screen.
							produce.setMarketid(market.getId());
							produce.setMarketname(market.getName());
							produce.setVendor(market.getVendor());
							produce.setProid(productObj.getString("id"));
							produce.setPname(productObj.getString("proname"));
							produce.setLogo(productObj.getString("logo"));
							produce.setTime(productObj.getString("time"));
							produce.setPrice(productObj.getString("price"));
							produce.setUnit(productObj.getString("unit"));
							produce.setRawprice(productObj
									.getString("raw_price"));
							products.add(produce);
						}
						@SuppressWarnings("rawtypes")
						Map marketmap = new HashMap();
						marketmap.put("market", market);
						marketmap.put("products", products);
						if (adapter == null) {
							set_listview_adapter(marketmap);
						} else {
							// Page 1, from the first load, a refresh or a reload, replaces the
							// list; a later page is appended to a copy of the current list.
							if (page == 1) {
								adapter.list = products;
							} else {
								plist = new ArrayList<ProduceVO>(adapter.list);
								plist.addAll(products);
								adapter.list = plist;
							}
							adapter.notifyDataSetChanged();
						}
						// Example: with pagecount 3, pages 1 and 2 keep the footer and auto-fetch
						// on, so onMore asks for the next page; at page 3 both are turned off.
						if (page < pagecount) {
							mPullDownView.addFootView();
							mPullDownView.enableAutoFetchMore(true, 1);
						} else {
							mPullDownView.removeFootView();
							mPullDownView.enableAutoFetchMore(false, 1);
						}
						// The finally block still runs after this return, so the pull view is
						// reset and the dialog dismissed on success too.
						return;
					}
				} catch (JSONException e) {
					progressDialog.dismiss();
					e.printStackTrace();
				} finally {
					mPullDownView.RefreshComplete();
					mPullDownView.notifyDidMore();
					if (progressDialog != null && progressDialog.isShowing())
						progressDialog.dismiss();
				}
			}
		}
	};

	Runnable collectThread = new Runnable() {
		@Override
		public void run() {
			collectData();
		}
	};

	Runnable dataThread = new Runnable() {
		@Override
		public void run() {
			getData();
		}
	};

	/**
	 * Runs callData, which reads market, so it needs a market loaded by dataHandler first.
	 */
	Runnable callThread = new Runnable() {
		@Override
		public void run() {
			callData();
		}
	};

	/** 设置进度条 @param isShow */
	private void goThread(boolean isShow) {
		// A new dialog is made on every call. The cancel button only dismisses it; the queued
		// request still goes on.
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
		if (isShow && !progressDialog.isShowing()) {
			progressDialog.show();
		}
		// The thread only builds and queues the Volley request; the network work and the response
		// callback happen in Volley.
		new Thread(dataThread).start();
	}

	/**
	 * Used as a view click handler: with a connection it reloads from page 1 and shows the dialog.
	 */
	public void reloadData(View view) {
		if (!Utils.haveInternet(this)) {
			ToastUtil.show(this, "无法连接到网络，请稍后再试");
		} else {
			page = 1;
			goThread(true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back finishes the activity and consumes the key, so the default back handling does not
		// run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.market, menu);
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onRefresh() {
		// Without a connection the pull view is still told the refresh is over, so its indicator
		// stops.
		if (!Utils.haveInternet(this)) {
			ToastUtil.show(this, "无法连接到网络，请稍后再试");
			mPullDownView.RefreshComplete();
		} else {
			page = 1;
			goThread(false);
		}
	}

	@Override
	public void onMore() {
		// Without a connection, notifyDidMore ends the pending load-more, and page is left
		// unchanged.
		if (!Utils.haveInternet(this)) {
			ToastUtil.show(this, "无法连接到网络，请稍后再试");
			mPullDownView.notifyDidMore();
		} else {
			page += 1;
			goThread(false);
		}
	}

	/**
	 * Does nothing until a goods response has filled market; it then opens MarkerActivity with the
	 * market's point, name and address in the "bundle" extra, in the form init reads.
	 */
	public void gomapAction(View view) {
		if (market != null) {
			Bundle bundle = new Bundle();
			bundle.putString("point", market.getPoint());
			bundle.putString("title", market.getName());
			bundle.putString("vendor", market.getVendor());
			bundle.putString("flag", "market");
			bundle.putString("address", market.getAddress());
			bundle.putString("photo", market.getPhoto());
			Intent intent = new Intent(this, MarkerActivity.class);
			intent.putExtra("bundle", bundle);
			startActivity(intent);
		}
	}

	/**
	 * Hides the soft keyboard only when the input method is active and a view has focus; the
	 * static iskey flag is cleared whenever the input method is active.
	 */
	private void downkey() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			if (getCurrentFocus() != null)
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			Constant.iskey = false;
		}
	}

	public void getData() {
		// Posts one form field, "json", holding marketid and page, plus id_category and goodsname
		// only when they are non-empty.
		String url = Constant.ConValue.ACC_PATH + "get_goods/";
		StringRequest postRequest = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Cancels any other queued requests tagged "get_goods" before this
						// response goes to dataHandler.
						MyVolley.getRequestQueue().cancelAll("get_goods");
						android.os.Message msg = new android.os.Message();
						msg.obj = response;
						dataHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure the pull view and dialog are reset here, because dataHandler
						// never receives a message.
						mPullDownView.RefreshComplete();
						mPullDownView.notifyDidMore();
						if (progressDialog != null && progressDialog.isShowing())
							progressDialog.dismiss();
						Toast.makeText(mContext, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				try {
					jsondata.put("marketid", marketid);
					jsondata.put("page", page);
					if (!Utils.isEmpty(type_id)) {
						jsondata.put("id_category", type_id);
					}
					if (!Utils.isEmpty(type_name)) {
						jsondata.put("goodsname", type_name);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				params.put("json", jsondata.toString());
				return params;
			}
		};
		postRequest.setTag("get_goods");
		// Timeout, retry count and backoff come from the shared constants, the same for all three
		// requests.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(
				Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER,
				Constant.ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}

	/**
	 * Reports an action on the loaded market: its id, id_type "3", its phone as the attachment,
	 * the city and the device serial.
	 */
	public void callData() {
		String url = Constant.ConValue.ACC_PATH + "action/";
		StringRequest postRequest = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						MyVolley.getRequestQueue().cancelAll("action");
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
				try {
					jsondata.put("id_value", market.getId());
					jsondata.put("id_type", "3");
					jsondata.put("attach", market.getTel());
					// The city id saved in preferences wins; the located city id is used when none
					// is saved.
					if (sp.getString("cityId") != null
							&& !sp.getString("cityId").equals("")) {
						jsondata.put("city", sp.getString("cityId"));
					} else {
						jsondata.put("city", GaodeLocation.CITY_ID);
					}
					String uuid = Constant.getLocaldeviceId(mContext);
					jsondata.put("serialno", uuid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				params.put("json", jsondata.toString());
				return params;
			}
		};
		postRequest.setTag("action");
		postRequest.setRetryPolicy(new DefaultRetryPolicy(
				Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER,
				Constant.ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}

	/**
	 * Sends the favourite status in state for marketid, along with the device serial.
	 */
	public void collectData() {
		String url = Constant.ConValue.ACC_PATH + "set_favor/";
		StringRequest postRequest = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						MyVolley.getRequestQueue().cancelAll("set_favor");
						android.os.Message msg = new android.os.Message();
						msg.obj = response;
						// The response goes to dataHandler, which parses it in the same format as
						// a goods response and acts on it only when "error" is "0".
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
				try {
					jsondata.put("marketid", marketid);
					jsondata.put("status", state);
					String uuid = Constant.getLocaldeviceId(mContext);
					jsondata.put("serialno", uuid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				params.put("json", jsondata.toString());
				return params;
			}
		};
		postRequest.setTag("set_favor");
		postRequest.setRetryPolicy(new DefaultRetryPolicy(
				Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER,
				Constant.ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}
}
