/*
 * Takes one device location fix through the AMap location API, then fetches city, city id and
 * advertisement data from the server with Volley POST requests. location() must be called first,
 * since it sets the application, preferences and location manager that every later step reads. The
 * first non-null fix is saved to preferences and broadcast, then handed to three background
 * threads plus getCityId(). The city-list reply posts to the handler, which requests the city id
 * again and notifies the registered LocationService. State is shared through the static CITY_
 * fields, the cityId field and the SpUtil preference store.
 */
package com.example.lib;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.overlay.PoiOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiSearch;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.supermarket.application.SuperMarketApplication;
import com.example.supermarket.util.MyVolley;
import com.example.supermarket.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GaodeLocation implements AMapLocationListener {
	/**
	 * Fallbacks used when preferences hold nothing: getAdData sends CITY_ID when the stored cityId
	 * is empty, and getCityData replaces CITY_ID with the id of a flagged city.
	 */
	public static String CITY_ID = "489";
	public static String CITY_NAME = "北京";
	public static String CITY_NAMES = "北京";
	/**
	 * Overwritten with the trimmed city name of each fix; requests send it when the localCity
	 * preference is empty.
	 */
	public static String LOCAL_CITY = "北京";
	/**
	 * getCityData sets this to "-2" while building its parameters, then to "-1" for each unflagged
	 * city entry or to the flagged city's id; getMarketData sends it when the stored cityId is
	 * empty.
	 */
	public String cityId = null;
	public Boolean isalert = true;
	/**
	 * iswrite records whether the last market reply had error "0"; isfunciry is set false when a
	 * city-list reply fails or carries another error.
	 */
	private Boolean iswrite = false, isfunciry = false;
	private LocationManagerProxy mAMapLocationManager, mAMapLocManager;
	private static GaodeLocation instance = null;
	private List<PoiItem> poiItems;
	private PoiOverlay poiOverlay;
	private PoiSearch poiSearch;
	private LocationService mListener = null;
	private SuperMarketApplication application;
	RequestQueue requestQueue;
	private Marker locationMarker;
	private LatLonPoint lp;
	SpUtil sp;
	private Marker detailMarker;

	/**
	 * Lazy singleton; synchronized so two threads cannot create separate instances. The handler
	 * field is created with the instance using the no-argument Handler constructor, so the first
	 * caller's thread must have a Looper, and messages run on that thread.
	 */
	public static synchronized GaodeLocation getGaodeLocation() {
		if (null == instance) {
			instance = new GaodeLocation();
		}
		return instance;
	}

	/**
	 * Must run before any request method: the cast requires a SuperMarketApplication, and the
	 * application and sp set here are read by every callback.
	 */
	public void location(Application app, LocationService listener) {
		this.application = (SuperMarketApplication) app;
		mAMapLocManager = LocationManagerProxy.getInstance(app);
		sp = new SpUtil(app.getApplicationContext());
		mListener = listener;
		// 使用LOCATION_PROVIDER_GPS表示最后参数的minTime(时间间隔毫秒)和minDistance(距离间隔，单位：米)参数无效，仅根据provider的名称来确定更新
		// 使用LOCATION_PROVIDER_NETWORK表示参数最小时间、距离生效
		mAMapLocManager.requestLocationUpdates("lbs", 5000, 10, this);
	}

	/**
	 * Only changes which listener the handler notifies; location updates are not restarted.
	 */
	public void registerListener(LocationService listener) {
		mListener = listener;
	}

	/**
	 * These plain Location callbacks are required by the listener interface but do nothing; all
	 * work happens in the AMapLocation overload.
	 */
	@Override
	public void onLocationChanged(Location arg0) {

	}

	@Override
	public void onProviderDisabled(String arg0) {

	}

	@Override
	public void onProviderEnabled(String arg0) {

	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {

	}

	@Override
	public void onLocationChanged(final AMapLocation location) {
		if (null != location) {
			// Longitude comes first, so 116.4 and 39.9 give "116.4,39.9"; lp below is built
			// latitude first.
			final String point = String.valueOf(location.getLongitude()) + "," + location.getLatitude();
			final String city = location.getCity();
			if (!Utils.isEmpty(city)) {
				// Removes the character 市, so "北京市" is stored as "北京", the same form as the
				// default city names.
				String cityname = location.getCity().replace("市", "");
				LOCAL_CITY = cityname;
				sp.putVal("point", point);
				// "points" is refreshed only after an earlier city-list reply set IS_SAME_CITY to
				// true.
				if(Constant.ConValue.IS_SAME_CITY) {
					sp.putVal("points", point);
					sp.commit();
				}
				sp.putVal("localCity", cityname);
				sp.commit();
			}

			// The broadcast, the saved point and the requests below run even when the city name
			// was empty; the requests then use stored or default city values.
			Intent cityIntent = new Intent("CITY_CHOSE_RECEIVE");				
			application.sendBroadcast(cityIntent);
			application.putPrePoint(point);
			// cityThread and cityIdThread both call getCityData, so two city-list requests are
			// queued along with one ad request; each thread only enqueues, and replies are handled
			// in the Volley listeners.
			new Thread(cityThread).start();
			new Thread(cityIdThread).start();
			new Thread(adThread).start();
			getCityId();

			// Removing updates and destroying the manager makes this the only fix handled until
			// location() is called again; the null check covers a later callback arriving after
			// the manager is gone.
			if (null != mAMapLocManager) {
				mAMapLocManager.removeUpdates(this);
				mAMapLocManager.destory();
			}
			mAMapLocManager = null;
			lp = new LatLonPoint(location.getLatitude(), location.getLongitude());
		}
	}

	Runnable cityThread = new Runnable() {
		public void run() {
			getCityData();
		};
	};

	Runnable cityIdThread = new Runnable() {
		public void run() {
			getCityData();
		};
	};

	Runnable adThread = new Runnable() {
		public void run() {
			getAdData();
		};
	};

	/**
	 * Receives a message after each city-list reply reaches its success listener, requests the
	 * city id again now that the localCity preference is set, then calls the listener's
	 * getLocation() if one is registered.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			getCityId();
			if (null != mListener)
				mListener.getLocation();
		};
	};

	/**
	 * Callback that the handler calls once a city-list reply has been processed.
	 */
	public interface LocationService {
		public void getLocation();
	}

	public void getMarketData() {
		// Posts point, city and state "0", and stores the returned market list in a city-specific
		// file.
		String url = Constant.ConValue.ACC_PATH + "/get_market/";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
		new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if(null != response) {
					try {
						
						JSONObject response_json = new JSONObject(response);
						try {
							// The raw "error" value is compared with equals, so only a string "0"
							// counts as success; a numeric 0 does not match.
							if (response_json.get("error").equals("0")) {
								JSONArray array = response_json.getJSONArray("marketlist");
								try {
									// The list goes through DESCoder.encode with DES_KEY, and the
									// file is named after the stored cityId or, when that is
									// empty, the cityId field; id 12 gives market_12.json.
									String desstr = DESCoder.encode(Constant.ConValue.DES_KEY, array.toString());
									if(null != sp.getString("cityId") && !sp.getString("cityId").equals(""))
										FileIO.writeFileData(Constant.ConValue.AD_PATH, "market_" + sp.getString("cityId") + ".json", desstr);
									else 
										FileIO.writeFileData(Constant.ConValue.AD_PATH, "market_" + cityId + ".json", desstr);
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Set even when encoding or writing failed, because that exception
								// is caught just above.
								iswrite = true;
								
							}else {
								iswrite = false;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}catch(Exception e) {
						iswrite = false;
					}
				}
			}
		}, 
		new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Toast.makeText(application.getApplicationContext(), "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
		}
	}) {
		@Override
		protected Map<String, String> getParams() {

			// A null or empty saved point is replaced by LOCAL_POINT before it goes into the
			// single "json" form field.
			String currentpt = application.getPrePoint();

			JSONObject jsondata = new JSONObject();

			if (currentpt == null || currentpt.equals(""))
				currentpt = Constant.ConValue.LOCAL_POINT;

			try {
				jsondata.put("point", currentpt);
				if(null != sp.getString("cityId") && !sp.getString("cityId").equals(""))
					jsondata.put("city", sp.getString("cityId"));
				else 
					jsondata.put("city", cityId);

				jsondata.put("state", "0");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			Map<String, String> params = new HashMap<String, String>();
			params.put("json", jsondata.toString());
			return params;
		}
	};

	// All four requests share this timeout and retry configuration from Constant.ConValue.
	postRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.ConValue.TIME_OUT,
			Constant.ConValue.ORDER,
			Constant.ConValue.ORDER_TIME));
	MyVolley.getRequestQueue().add(postRequest);
	}

	/**
	 * 获取所有城市数据
	 */
	public void getCityData() {
		String url = Constant.ConValue.ACC_PATH + "get_my_city";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (response != null) {
					try {
						JSONObject response_json = new JSONObject(response);
						if (response_json.get("error").equals("0")) {
							JSONArray array = response_json.getJSONArray("citys");
							// The first entry flagged "1" is stored and ends the loop; each
							// earlier unflagged entry clears the stored city and sets cityId to
							// "-1". With flags "0","1" the prefs are cleared, then filled with the
							// second entry. With no flagged entry they stay cleared, and an empty
							// array leaves cityId at "-2".
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								if (obj.getString("flag").equals("1")) {
									CITY_ID = obj.getString("id");
									cityId = obj.getString("id");
									sp.putVal("cityId", obj.getString("id"));
									sp.putVal("cityid", obj.getString("id"));
									sp.putVal("collectCityId", obj.getString("id"));
									sp.putVal("cityName", obj.getString("city"));
									sp.putVal("cityflag","1");
									sp.commit();
									// In the code shown, only this line sets the flag, and only
									// ever to true.
									Constant.ConValue.IS_SAME_CITY = true;
									break;
								} else {	// 当用户使用的城市与可服务的城市列表不再同一区域时
									sp.putVal("cityId", "");
									sp.putVal("cityid", "");
									sp.putVal("collectCityId", "");
									sp.putVal("cityName", "");
									sp.putVal("cityflag", "-1");
									sp.commit();
									cityId = "-1";
								}
							}
						} else
							isfunciry = false;
					} catch (Exception e) {
						isfunciry = false;
					}
				}
				// Sent for every reply that reaches this listener, including unparsable ones or
				// ones with an error, but not for network failures, which only show the toast.
				handler.sendMessage(handler.obtainMessage());
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(application.getApplicationContext(), "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				SpUtil cookie = new SpUtil(application.getApplicationContext());
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject jsondata = new JSONObject();
					TelephonyManager tel = (TelephonyManager) application.getApplicationContext().getSystemService(
							Context.TELEPHONY_SERVICE);
					PackageManager pm = application.getPackageManager();
					PackageInfo pi = pm.getPackageInfo(application.getPackageName(), 0);
					String ver = pi.versionName;
					// Set before the request is sent, so "-2" remains if the reply is missing or
					// has an error.
					cityId = "-2";
					// The stored located city is preferred; LOCAL_CITY covers the case where
					// nothing has been saved yet.
					if (null != sp.getString("localCity") && !sp.getString("localCity").equals(""))
						jsondata.put("city", sp.getString("localCity"));
					else
						jsondata.put("city", LOCAL_CITY);
					// If the device id or package lookup throws, the catch below returns params
					// without the "json" field.
					jsondata.put("serialno", tel.getDeviceId());
					jsondata.put("version", ver);
					jsondata.put("point", application.getPrePoint());
					// Read through a fresh SpUtil, which opens the same preference file; the id is
					// sent only when one has been stored.
					String registrationID = cookie.getString("Registration");
					if (null != registrationID && !registrationID.equals(""))
						jsondata.put("registrationID", registrationID);
					jsondata.put("platform", "0");
					params.put("json", jsondata.toString());

				} catch (Exception e) {
					e.printStackTrace();
				}

				return params;
			}
		};

		postRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.ConValue.TIME_OUT,
				Constant.ConValue.ORDER,
				Constant.ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}

	/**
	 * Sends the located city name and stores the server's "city" value as city_collect_id; called
	 * on each fix and again from the handler.
	 */
	public void getCityId() {
		String url = Constant.ConValue.UPLOADINFO + "getCityId";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (response != null) {
					try {
						JSONObject cityResponse = new JSONObject(response);
						// Replies with another error or an unparsable body are ignored without a
						// message.
						if (cityResponse.get("error").equals("0")) {
							sp.putVal("city_collect_id", cityResponse.getString("city"));
							sp.commit();
						}
					} catch (Exception e) {
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(application.getApplicationContext(), "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				JSONObject jsondata = new JSONObject();
				Map<String, String> params = new HashMap<String, String>();
				try {
					if (null != sp.getString("localCity") && !sp.getString("localCity").equals(""))
						jsondata.put("city_name", sp.getString("localCity"));
					else
						jsondata.put("city_name", LOCAL_CITY);
					params.put("json", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};

		postRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.ConValue.TIME_OUT,
				Constant.ConValue.ORDER,
				Constant.ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}

	public void getAdData() {
		String url = Constant.ConValue.ACC_PATH + "get_ad/";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (response != null) {
					try {
						JSONObject response_json = new JSONObject(response);
						if (response_json.get("error").equals("0")) {
							JSONArray array = response_json.getJSONArray("ad");
							// The ad array is written as plain JSON to ad.json, unlike the market
							// list, which is encoded first.
							FileIO.writeFileData(Constant.ConValue.AD_PATH,
									"ad.json", array.toString());
						}
					} catch (Exception e) {
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(application.getApplicationContext(), "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {

				JSONObject jsondata = new JSONObject();
				Map<String, String> params = new HashMap<String, String>();
				try {
					String currentpt = application.getPrePoint();
					// This local cityId shadows the field; when the stored value is empty, the
					// static CITY_ID is sent instead.
					String cityId = sp.getString("cityId");
					if (currentpt == null || currentpt.equals(""))
						currentpt = Constant.ConValue.LOCAL_POINT;
					if (null != cityId && !cityId.equals(""))
						jsondata.put("city", sp.getString("cityId"));
					else
						jsondata.put("city", CITY_ID);
					jsondata.put("point", currentpt);
					// The serial number here comes from Constant.getLocaldeviceId, not from the
					// telephony device id used in getCityData.
					String uuid = Constant.getLocaldeviceId(application.getApplicationContext());
					jsondata.put("serialno", uuid);
					params.put("json", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};

		postRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.ConValue.TIME_OUT,
				Constant.ConValue.ORDER,
				Constant.ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}

}
