/*
 * Shows one supermarket product's details and lets the user toggle it in or out of a locally
 * stored shopping list. onCreate reads the product id and photo name from the Intent, wires the
 * views in init, then goThread starts a thread that queues a Volley POST for the product. The
 * reply string goes through dataHandler, which fills the views and builds the ProduceVO that
 * addList stores through DBManager. The cart badge shows the size of MainActivity.hashSet; it is
 * refreshed in onResume and after each list toggle.
 */
package com.example.supermarket.map;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.db.DBManager;
import com.example.lib.Constant;
import com.example.supermarket.ImageShower;
import com.example.supermarket.MainActivity;
import com.example.supermarket.R;
import com.example.supermarket.util.MyImageLoader;
import com.example.supermarket.util.MyVolley;
import com.example.supermarket.util.Utils;
import com.example.view.BadgeView;
import com.example.vo.ProduceVO;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MarketGoodsDeatileActivity extends Activity implements
		View.OnClickListener {

	String goodsid;
	private ImageView goodsLogo;
	private TextView goodsName;
	private TextView goodsPrice;
	private TextView statrtTime;
	private TextView endTime;
	private ImageView superLogo;
	private TextView superName;
	private Button gwc;
	private Button gwclsit;
	private ImageButton back;
	private ImageButton takePhoto;
	private LinearLayout goodsRaw;
	private TextView goodsRawPrice;
	private TextView price_wei;
	/**
	 * Static, so each instance's init replaces the one shared badge, which is attached to the
	 * gwtext view.
	 */
	private static BadgeView badge1;
	private static BadgeView badge2;
	private TextView price;
	private TextView goodsWei;
	private TextView gwLogo;

	private ProgressDialog progressDialog;
	private RequestQueue requestQueue;
	/**
	 * Stays null until a successful detail reply arrives, so tapping the list button before then
	 * adds nothing.
	 */
	ProduceVO produce;
	Context mContext;
	/**
	 * Holds the raw "photo" extra; init turns it into a full URL by prefixing PHOTO_PATH when it
	 * is non-empty.
	 */
	String logo;

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_deatile);

		mContext = this;
		// May be null; the request then sends an empty JSON object and addList does nothing.
		goodsid = getIntent().getStringExtra("goodsId");
		logo = getIntent().getStringExtra("photo");
		init();
		goThread();

	}

	/**
	 * 初始化视图
	 */
	public void init() {

		goodsLogo = (ImageView) findViewById(R.id.goods_deatile);
		gwLogo = (TextView) findViewById(R.id.gwtext);
		price = (TextView) findViewById(R.id.new_price);

		// The product image takes a third of the screen height less 50 px, e.g. (1280 - 50) / 3 =
		// 410 px.
		int h = getWindowManager().getDefaultDisplay().getHeight();
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, (h - 50) / 3);
		goodsLogo.setLayoutParams(param);

		goodsName = (TextView) findViewById(R.id.goods_name);
		goodsPrice = (TextView) findViewById(R.id.goods_price);
		goodsWei = (TextView) findViewById(R.id.market_danwei);
		statrtTime = (TextView) findViewById(R.id.market_goods_statrttime);
		endTime = (TextView) findViewById(R.id.market_goos_lasttime);
		superName = (TextView) findViewById(R.id.market_super_name);
		superLogo = (ImageView) findViewById(R.id.market_super_logo);
		gwc = (Button) findViewById(R.id.market_goods_goshop);
		goodsRaw = (LinearLayout) findViewById(R.id.goods_rawprice);
		goodsRawPrice = (TextView) findViewById(R.id.goods_raw_price);
		back = (ImageButton) findViewById(R.id.retbtn);
		takePhoto = (ImageButton) findViewById(R.id.market_detilae_take);

		// 监听事件
		takePhoto.setOnClickListener(this);
		back.setOnClickListener(this);
		gwc.setOnClickListener(this);
		// 商品logo
		if (logo != null && !logo.equals("")) {

			// The prefix is applied only to a non-empty name, so an absent photo leaves the
			// default drawable from the layout in place.
			logo = Constant.ConValue.PHOTO_PATH + logo;
			MyImageLoader.instance()
					.listLoaderImages(logo, goodsLogo,
							R.drawable.suermarket_logo_default);
		}
		// 商品logo点击事件
		goodsLogo.setOnClickListener(this);

		badge1 = new BadgeView(mContext, gwLogo);
		badge1.setBackgroundResource(R.drawable.circlered);
		badge1.setTextColor(Color.WHITE);

		badge1.setTextSize(12);
		badge1.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);

		// The list button takes half the screen width, e.g. 720 / 2 = 360 px.
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		gwc.setWidth(screenWidth / 2);

	}

	@Override
	protected void onResume() {
		// Runs each time the screen comes back to the front: a set of size 3 shows "3", and an
		// empty set hides the badge.
		if (MainActivity.hashSet.size() > 0) {
			badge1.setText(String.valueOf(MainActivity.hashSet.size()));
			badge1.show();
		} else {
			badge1.hide();
		}
		super.onResume();
	}

	/**
	 * 获取商品详情数据
	 */
	public void getGoodsData() {

		// POSTs to PATH + "goodsDetail" and passes the reply to dataHandler instead of parsing it
		// here.
		String url = Constant.ConValue.PATH + "goodsDetail";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						// Clears any other queued request with the same tag, so only this reply is
						// handled.
						MyVolley.getRequestQueue().cancelAll("goodsDetail");
						Message msg = new Message();
						msg.obj = response;
						dataHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure the user only sees a toast; the views keep their layout
						// defaults.
						Toast.makeText(mContext, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				// The id is wrapped in JSON and sent as the form field "json", e.g. goodsid "42"
				// gives json={"id_goods":"42"}.
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				try {
					if (goodsid != null) {
						jsondata.put("id_goods", goodsid);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				params.put("json", jsondata.toString());
				return params;
			}
		};

		// This tag is what cancelAll in onResponse matches.
		postRequest.setTag("goodsDetail");
		// Timeout, retry count and backoff multiplier come from Constant, in DefaultRetryPolicy's
		// argument order.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(
				Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER,
				Constant.ConValue.ORDER_TIME));
		// Adding to the queue returns at once, so the thread from goThread only enqueues the
		// request.
		MyVolley.getRequestQueue().add(postRequest);
	}

	/**
	 * dataHandler用来处理商品详情数据
	 */
	Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String response_str = (String) msg.obj;

			// An empty reply is ignored and the screen stays unfilled.
			if (!(Utils.isEmpty(response_str))) {
				try {

					JSONObject response_json = new JSONObject(response_str);
					// The details are shown only when "error" equals the string "0"; any other
					// value leaves the views as they are.
					if (response_json.get("error").equals("0")) {
						JSONObject goodsObj = response_json
								.getJSONObject("list");
						produce = new ProduceVO();

						// Market id, name and vendor come from the Intent, not from the reply, so
						// the stored item carries whatever the caller passed.
						String marketid = getIntent().getStringExtra(
								"market_id");
						produce.setMarketid(marketid);
						String marketname = getIntent().getStringExtra(
								"market_name");
						produce.setMarketname(marketname);
						String vendor = getIntent().getStringExtra("vendor");
						produce.setVendor(vendor);
						produce.setProid(goodsObj.getString("id_goods"));
						produce.setPname(goodsObj.getString("goods_name"));
						produce.setLogo(goodsObj.getString("goods_logo"));
						produce.setPrice(goodsObj.getString("price"));
						produce.setUnit(goodsObj.getString("unit"));
						produce.setRawprice(goodsObj.getString("raw_price"));

						goodsName.setText(goodsObj.getString("goods_name"));
						// The unit is shown in a separate view, so the price reads, for example,
						// "￥9.9/" followed by "kg".
						goodsPrice.setText("￥" + goodsObj.getString("price")
								+ "/");
						statrtTime.setText(goodsObj.getString("start_time")
								+ "至");
						endTime.setText(goodsObj.getString("end_time"));

						// An empty or missing market name leaves the layout's text in place.
						if (marketname != null && !marketname.equals("")) {
							superName.setText(marketname);

						}

						goodsObj.getString("goods_logo");
						String superPhoto = goodsObj.getString("brand_logo");
						goodsWei.setText(goodsObj.getString("unit"));
						// A non-empty raw price is shown struck through, e.g. "￥12.5/kg";
						// otherwise its whole row is hidden.
						if (goodsObj.getString("raw_price") != null
								&& !goodsObj.getString("raw_price").equals("")) {
							goodsRaw.setVisibility(View.VISIBLE);
							goodsRawPrice.setText("￥"
									+ goodsObj.getString("raw_price") + "/"
									+ goodsObj.getString("unit"));
							// 加删除线
							goodsRawPrice.getPaint().setFlags(
									Paint.STRIKE_THRU_TEXT_FLAG);
						} else {
							goodsRaw.setVisibility(View.GONE);
						}
						// The brand logo is loaded only when the reply names one, using the same
						// PHOTO_PATH prefix as the product image.
						if (superPhoto != null && !superPhoto.equals("")) {

							superPhoto = Constant.ConValue.PHOTO_PATH
									+ superPhoto;
							MyImageLoader.instance().listLoaderImages(
									superPhoto, superLogo,
									R.drawable.suermarket_logo_default);
						}
					}

				} catch (Exception e) {

				}
			}
		}

	};

	/**
	 * Wraps getGoodsData so goThread can start it on a new thread.
	 */
	Runnable dataThread = new Runnable() {

		@Override
		public void run() {
			getGoodsData();
		}

	};

	/**
	 * 创建加载进度条并启动线程
	 */
	private void goThread() {
		// 创建进度条，并启动异步加载数据的线程
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("正在加载");
		progressDialog.setMessage("请稍后...");
		// The button only dismisses the dialog; the queued request keeps running and can still
		// fill the views.
		progressDialog.setButton("取消请求",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						progressDialog.dismiss();
					}
				});
		if (progressDialog.isShowing()) {
			progressDialog.show();
		}
		// 数据加载-开启一个线程用来加载网络数据
		new Thread(dataThread).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retbtn:
			finish();
			break;
		case R.id.market_detilae_take:
			// MarketActivity.instance must be non-null here, or this click throws.
			MarketActivity.instance.finish();
			finish();
			// Runs after both screens are finished, switching MainActivity to its other tab.
			MainActivity.changeTabMys();
			break;
		case R.id.goods_deatile:
			if (logo != null && !logo.equals("")) {
				Intent intent = new Intent();
				// Passes the unprefixed "photo" extra, not the URL built in init, to the image
				// viewer.
				intent.putExtra("url", getIntent().getStringExtra("photo"));
				intent.setClass(this, ImageShower.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(intent);
			}
			break;
		case R.id.market_goods_goshop:
			// Toggles the product in the stored list, then redraws the badge from the current set
			// size.
			addList();
			if (MainActivity.hashSet.size() > 0) {

				badge1.setText(String.valueOf(MainActivity.hashSet.size()));
				badge1.show();
			} else {
				badge1.hide();

			}

			break;
		}

	}

	/**
	 * Deletes the product when it is already stored, or adds it otherwise, so repeated taps
	 * alternate.
	 */
	public void addList() {
		if (goodsid != null) {
			DBManager manager = DBManager.getDBManager(mContext);
			// A count above zero means the product is already in the list.
			int count = manager.getProduceCountById(goodsid);
			if (count > 0) {
				Boolean deleted = manager.deleteProduceById(goodsid);
				if (deleted) {
					// The animation flag is false for a removal and true for an addition; the
					// toast shows only when the database call succeeds.
					MainActivity.startAddAnimation(false, goodsid);
					Toast.makeText(mContext, "已删除清单", Toast.LENGTH_SHORT).show();
				}
			} else {
				// Before the detail reply, produce is null and the tap changes nothing.
				if (produce != null) {
					Boolean added = manager.addProduce(produce);
					if (added) {
						MainActivity.startAddAnimation(true, goodsid);
						Toast.makeText(mContext, "已加入清单", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

}
