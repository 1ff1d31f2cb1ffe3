/*
 * Shows a splash screen for three seconds while caching startup data, then sends the user to the
 * guide, ad or main screen. onCreate records the screen size, resets a few preference values,
 * handles an incoming link that carries id_member, and starts a timer thread. That thread launches
 * two more threads, which queue the city and category requests. Volley responses reach Handlers on
 * the main thread: cityHandler and categoryHandler write encoded arrays to files under
 * ConValue.AD_PATH, and dataHandler reports the friend-binding result. After the delay the timer
 * posts to handler, which picks the next activity and finishes this one without waiting for either
 * request.
 */
package com.example.supermarket;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.lib.Constant;
import com.example.lib.Constant.ConValue;
import com.example.lib.DESCoder;
import com.example.lib.FileIO;
import com.example.lib.GaodeLocation;
import com.example.lib.SpUtil;
import com.example.supermarket.util.MyVolley;
import com.example.supermarket.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadingActivity extends BaseActivity {
	/**
	 * Splash delay in seconds; the timer thread sleeps timemin * 1000 ms, so 3 gives 3000 ms
	 * before navigation.
	 */
	int timemin = 3;
	/**
	 * Raw content of ad.json, read in onCreate; if it parses as a non-empty JSON array, the user
	 * is sent to AdActivity instead of MainActivity.
	 */
	String adjson = "";
	String flag = "0";
	SharedPreferences sharedPreferences;
	LinearLayout backround;
	Context mContext;
	String friendId;
	SpUtil sp;
	/**
	 * Each runnable runs on its own short-lived thread, but getCitys and getTypes only queue
	 * Volley requests, so these threads end right after adding them.
	 */
	Runnable cityRunnable = new Runnable() {
		public void run() {
			getCitys();
		}
	};
	Runnable typesRunnable = new Runnable() {
		public void run() {
			getTypes();
		}
	};
	/**
	 * Stores the whole response under pointsType only when error is the string "0"; a numeric 0
	 * from the server is an Integer, does not equal "0", and stores nothing.
	 */
	Handler typeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			if (result != null) {
				try {
					JSONObject response = new JSONObject(result);
					if (response.get("error").equals("0")) {
						sp.putVal("pointsType", response.toString());
						sp.commit();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	};
	/**
	 * Receives the get_open_city response; on success only the citys array is kept, encoded with
	 * DESCoder and ConValue.DES_KEY, and written to city.json under ConValue.AD_PATH. Any parse,
	 * encode or write failure is caught and only logged.
	 */
	Handler cityHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String response_str = (String) msg.obj;
			if (response_str != null) {
				try {
					JSONObject response_json = new JSONObject(response_str);
					if (response_json.get("error").equals("0")) {
						JSONArray array = response_json.getJSONArray("citys");
						String desstr = DESCoder.encode(
								Constant.ConValue.DES_KEY, array.toString());
						FileIO.writeFileData(Constant.ConValue.AD_PATH,
								"city.json", desstr);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Same flow as cityHandler for the get_category response, but it keeps the showlist array and
	 * writes it to type.json.
	 */
	Handler categoryHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String response_str = (String) msg.obj;
			if (response_str != null) {
				try {
					JSONObject response_json = new JSONObject(response_str);
					if (response_json.get("error").equals("0")) {
						JSONArray array = response_json
								.getJSONArray("showlist");
						String desstr = DESCoder.encode(
								Constant.ConValue.DES_KEY, array.toString());
						FileIO.writeFileData(Constant.ConValue.AD_PATH,
								"type.json", desstr);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * Runs once, after the splash delay. The isFirst flag in the firstIn preferences defaults to
	 * true, so a fresh install goes to GuideActivity, with the flag committed as false before
	 * leaving; later launches go to MainActivity or AdActivity.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			boolean isFirst = sharedPreferences.getBoolean("isFirst", true);
			if (isFirst) {
				SharedPreferences.Editor editor = sharedPreferences.edit();// 获取编辑器
				editor.putBoolean("isFirst", false);
				editor.commit();// 提交修改
				Intent intent = new Intent(LoadingActivity.this,
						GuideActivity.class);
				LoadingActivity.this.startActivity(intent);
				LoadingActivity.this.finish();
			} else {
				Class<?> next = MainActivity.class;
				try {
					// Example: ad.json holding [{...}] has length 1 and picks AdActivity, while []
					// or text that throws JSONException falls back to MainActivity.
					if (new JSONArray(adjson).length() > 0) {
						next = AdActivity.class;
					}
				} catch (JSONException e) {
				}
				Intent intent = new Intent(LoadingActivity.this, next);
				LoadingActivity.this.startActivity(intent);
				LoadingActivity.this.finish();
			}

		}

	};
	/**
	 * Handles bindFriend results, which bindFriend posts with what 1; the server description is
	 * toasted whether or not error is "0". With what 2, a non-empty response is stored under
	 * cageory.
	 */
	Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			msg.getData();
			switch (msg.what) {
			case 1:
				String response_str = (String) msg.obj;
				if (!Utils.isEmpty(response_str)) {
					try {
						JSONObject response = new JSONObject(response_str);
						String dec = response.getString("description");
						if (response.get("error").equals("0")) {
							Toast.makeText(mContext, dec, Toast.LENGTH_SHORT)
									.show();

						} else {

							Toast.makeText(mContext, dec, Toast.LENGTH_SHORT)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 2:

				String response_strs = (String) msg.obj;
				if (!Utils.isEmpty(response_strs)) {
					sp.putVal("cageory", response_strs);
					sp.commit();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_loading);
		// The application context outlives this activity, so toasts from late network callbacks
		// still have a valid context after finish.
		mContext = this.getApplicationContext();
		GaodeLocation gaodeLocation = GaodeLocation.getGaodeLocation();
		gaodeLocation.location(getApplication(), null);
		// Mode 0 is Context.MODE_PRIVATE.
		sharedPreferences = getSharedPreferences("firstIn", 0);
		adjson = FileIO.readFileData(Constant.ConValue.AD_PATH + "ad.json");
		DisplayMetrics dm = new DisplayMetrics();
		sp = new SpUtil(mContext);
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen size in pixels is kept in static ConValue fields.
		ConValue.screenWidth = dm.widthPixels;
		ConValue.screenHeight = dm.heightPixels;
		Intent tIntent = getIntent();
		tIntent.getScheme();
		// These three preference values are reset to "2" on every launch and committed together.
		sp.putVal("close", "2");
		sp.putVal("brake", "2");
		sp.putVal("my", "2");
		sp.commit();
		// A link with ...?id_member=42 sets friendId to "42"; a missing or empty value skips
		// binding.
		Uri myURI = tIntent.getData();
		if (myURI != null) {
			friendId = myURI.getQueryParameter("id_member");
			if (friendId != null && !friendId.equals("")) {
				// With no stored login name, LoginActivity is opened on top while the splash timer
				// below keeps running; with a stored name, the friend is bound right away.
				if (sp.getString("APP_LOGIN_USER_NAME") == null
						|| sp.getString("APP_LOGIN_USER_NAME").equals("")) {
					Intent ins = new Intent();
					ins.setClass(LoadingActivity.this, LoginActivity.class);
					startActivity(ins);
				} else {
					bindFriend();
				}
			}

		}
		// The timer thread does not join the request threads, so navigation after the delay
		// happens whether or not the city and category responses have arrived.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					new Thread(cityRunnable).start();
					new Thread(typesRunnable).start();
					Thread.sleep(timemin * 1000);
					// obtainMessage ties the message to handler, so sendToTarget delivers it on
					// the main thread, where starting activities is allowed.
					Message message = handler.obtainMessage();
					message.sendToTarget();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	@Override
	protected void onResume() {
		// JPush is told of each resume and pause, paired with the matching lifecycle calls.
		JPushInterface.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		JPushInterface.onPause(this);
		super.onPause();
	}

	/**
	 * Posts an empty JSON object as the json form field (json={}) to get_open_city/ and passes the
	 * raw response to cityHandler; a network failure shows a toast instead.
	 */
	@SuppressLint("ShowToast")
	public void getCitys() {

		String url = ConValue.ACC_PATH + "get_open_city/";
		StringRequest citysRequest = new StringRequest(Method.POST, url,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Cancels any other queued request with the same tag, so duplicate city
						// requests are dropped once one answer arrives.
						MyVolley.getRequestQueue().cancelAll("citysRequest");
						Message msg = cityHandler.obtainMessage();
						msg.obj = response;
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
				flag = "0";
				try {
					params.put("json", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				params.put("json", jsondata.toString());
				return params;
			}
		};
		// The tag set here is what cancelAll in the listener matches.
		citysRequest.setTag("citysRequest");
		// Timeout, retry count and backoff multiplier come from ConValue, in the order
		// DefaultRetryPolicy takes them.
		citysRequest.setRetryPolicy(new DefaultRetryPolicy(
				ConValue.TIME_OUT, ConValue.ORDER,
				ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(citysRequest);

	}

	/**
	 * Same request shape as getCitys: it posts json={} to get_category/ with tag typeRequest and
	 * hands the response to categoryHandler.
	 */
	@SuppressLint("ShowToast")
	public void getTypes() {

		String url = ConValue.ACC_PATH + "get_category/";
		StringRequest typeRequest = new StringRequest(Method.POST, url,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						MyVolley.getRequestQueue().cancelAll("typeRequest");
						Message msg = categoryHandler.obtainMessage();
						msg.obj = response;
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
				flag = "1";
				params.put("json", jsondata.toString());
				return params;
			}
		};
		typeRequest.setTag("typeRequest");
		typeRequest.setRetryPolicy(new DefaultRetryPolicy(
				ConValue.TIME_OUT, ConValue.ORDER,
				ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(typeRequest);

	}

	/**
	 * Posts {"id_member": stored member id, "friend_id": friendId} to ConValue.PATH + bindFriend
	 * and sends the response to dataHandler as what 1. friendId must already be set from the
	 * incoming link, because getParams reads it only when Volley builds the body.
	 */
	public void bindFriend() {
		String url = ConValue.PATH + "bindFriend";
		StringRequest postRequest = new StringRequest(Method.POST, url,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						MyVolley.getRequestQueue().cancelAll("bind");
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
					jsondata.put("friend_id", friendId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				params.put("json", jsondata.toString());
				return params;
			}
		};
		postRequest.setTag("bind");
		postRequest.setRetryPolicy(new DefaultRetryPolicy(ConValue.TIME_OUT,
				ConValue.ORDER, ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);

	}

	/**
	 * Decodes a raw image resource with 16-bit RGB_565 pixels, half the memory of ARGB_8888: a
	 * 720x1280 image takes 1,843,200 bytes instead of 3,686,400. The purgeable and input-shareable
	 * flags let the pixels be released and decoded again under memory pressure on platforms that
	 * honor them.
	 */
	public BitmapDrawable add(Context context, int imageId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = context.getResources().openRawResource(imageId);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
		try {
			// The stream is closed once decoding is done; a failed close is only logged, and the
			// bitmap is still returned.
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return new BitmapDrawable(context.getResources(), bitmap);
	}
}
