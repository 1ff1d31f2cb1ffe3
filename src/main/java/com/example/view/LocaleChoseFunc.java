/*
 * Builds a city-picker panel that is laid over the activity's content, starts hidden, and is shown
 * or hidden with slide animations. The city list comes from a cached file that is DES-decoded and
 * parsed by Gson, or, when that file is empty, from a POST request whose reply is parsed in
 * dataHandler. Clicking a row or the relocate button sends a "CHANGE_CITY_DATA" broadcast and
 * hides the panel. A receiver, once registered through onregisterReceiver, refreshes the
 * located-city label when CITY_CHOSE_RECEIVE arrives. The visibility flag and the last chosen city
 * name are static, so every instance shares them.
 */
package com.example.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.lib.Constant.ConValue;
import com.example.lib.DESCoder;
import com.example.lib.FileIO;
import com.example.lib.GaodeLocation;
import com.example.lib.SpUtil;
import com.example.supermarket.R;
import com.example.supermarket.util.MyVolley;
import com.example.supermarket.util.Utils;
import com.example.vo.CityVO;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 城市选择界面
 * 
 */
public class LocaleChoseFunc {
	/**
	 * Values of the "flag" extra on CHANGE_CITY_DATA broadcasts: the relocate button sends
	 * RELOCAL, and a row click sends REDATA together with the chosen CityVO.
	 */
	public static final int RELOCAL = 0;
	public static final int REDATA = 1;
	public static final String ID = "ID";
	public static final String NAME = "NAME";
	public static final String SIMPLE = "SIMPLE";
	private View view;
	private ListView listView;
	private List<CityVO> data;
	private ImageButton reLocal;
	private TextView local_city;
	private CityAdapter adapter;
	private LayoutInflater inflater;
	private Activity activity;
	private CityFragmentReceiver cityFragmentReceiver;
	private IntentFilter filter;
	/**
	 * City of the last clicked row; being static, it outlives this panel.
	 */
	public static String name="";
	public static final String CITY_CHOSE_RECEIVE = "CITY_CHOSE_RECEIVE";
	RequestQueue requestQueue;
	public LocaleChoseFunc(Activity activity) {
		this.activity = activity;
		inflater = activity.getLayoutInflater();
		// Inflated without a parent and then added over the activity's content at full size, so
		// only its visibility decides whether the panel covers the screen.
		view = inflater.inflate(R.layout.city_fragment, null);
		this.activity.addContentView(view, new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		view.findViewById(R.id.iv_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				removeView();
			}
		});
		// Resetting the static flag here also resets what any earlier instance reports.
		isVisibile=false;
		view.setVisibility(View.GONE);
		// sp must exist before the label logic below and the adapter's getView read it.
		sp = new SpUtil(activity);
		listView = (ListView) view.findViewById(android.R.id.list);
		cityFragmentReceiver = new CityFragmentReceiver();
		filter = new IntentFilter(CITY_CHOSE_RECEIVE);
		local_city = (TextView) view.findViewById(R.id.loca_city);
		// With no connection the label stays empty; otherwise a saved non-empty "localCity" takes
		// priority over GaodeLocation.LOCAL_CITY.
		if (checkNetWorkStatus(activity)) {
			if (sp.getString("localCity") != null
					&& !sp.getString("localCity").equals("")) {
				local_city.setText(sp.getString("localCity"));
			} else {
				local_city.setText(GaodeLocation.LOCAL_CITY);
			}
		} else {
			local_city.setText("");
		}
		reLocal = (ImageButton) view.findViewById(R.id.relocal);
		reLocal.setOnClickListener(onClickListener);
		// Starts as an empty list so the adapter reports zero rows until a list is loaded.
		data = new ArrayList<CityVO>();
		String cityjson = FileIO.readFileData(ConValue.AD_PATH + "city.json");
		// The adapter is created before either branch, so showing or toggling the panel can call
		// notifyDataSetChanged while the network list is still loading.
		adapter = new CityAdapter();
		if (!Utils.isEmpty(cityjson)) {
			// The cached file holds DES-encrypted JSON; it is decoded with DES_KEY before Gson
			// parses it into the CityVO list that replaces data.
			String oldstr = DESCoder.decode(ConValue.DES_KEY, cityjson);
			Gson gson = new Gson();
			Type type = new TypeToken<List<CityVO>>() {
			}.getType();
			data = gson.fromJson(oldstr, type);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(onItemClickListener);
		} else {
			getData();
		}
	}

	/**
	 * Must run before onunregisterReceiver, because unregistering a receiver that was never
	 * registered throws IllegalArgumentException.
	 */
	public void onregisterReceiver() {
		activity.registerReceiver(cityFragmentReceiver, filter);
	}

	public void onunregisterReceiver() {
		activity.unregisterReceiver(cityFragmentReceiver);
	}

	// 隐藏界面
	public void removeView() {
		isVisibile=false;
		view.setVisibility(View.GONE);
		view.startAnimation(AnimationUtils.loadAnimation(activity,
				R.anim.bottom_out));
	}

	// 显示界面
	public void VisibileView() {
		isVisibile=true;
		adapter.notifyDataSetChanged();
		view.setVisibility(View.VISIBLE);
		view.startAnimation(AnimationUtils.loadAnimation(activity,
				R.anim.bottom_in));
	}

	public static boolean isVisibile = false;

	// 切换界面的显示和隐藏
	public boolean showOrGoneView() {
		if (isVisibile) {
			isVisibile = false;
			view.setVisibility(View.GONE);
			view.startAnimation(AnimationUtils.loadAnimation(activity,
					R.anim.bottom_out));
		} else {
			isVisibile = true;
			adapter.notifyDataSetChanged();
			view.setVisibility(View.VISIBLE);
			view.startAnimation(AnimationUtils.loadAnimation(activity,
					R.anim.bottom_in));
		}
		return isVisibile;
	}

	public boolean isVisibile() {
		return isVisibile;
	}

	/**
	 * Returns true only when an active network exists and reports connected; a null active network
	 * counts as offline.
	 */
	public static boolean checkNetWorkStatus(Context context) {
		boolean result;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netinfo = cm.getActiveNetworkInfo();
		if (netinfo != null && netinfo.isConnected()) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Relocate button: broadcasts the RELOCAL flag with no city attached, then hides the panel.
	 */
	OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent("CHANGE_CITY_DATA");
			intent.putExtra("flag", RELOCAL);
			activity.sendBroadcast(intent);
			removeView();
		}
	};

	SpUtil sp;
	OnItemClickListener onItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes data directly because the adapter shows data in order, one row per
			// element.
			CityVO vo = data.get(position);
			name=vo.getCity();
			Intent intent = new Intent("CHANGE_CITY_DATA");
			intent.putExtra("ischange", true);
			intent.putExtra("flag", REDATA);
			// The cast requires CityVO to implement Serializable, otherwise a ClassCastException
			// is thrown here.
			intent.putExtra("cityvo", (Serializable) data.get(position));
			activity.sendBroadcast(intent);
			removeView();
		}
	};

 
	/**
	 * POSTs a form field "json" whose value is an empty JSON object; the reply string is passed to
	 * dataHandler as msg.obj. Errors are ignored, so a failed request leaves the list as it was.
	 */
	public void getData() {
		String url = ConValue.ACC_PATH+"get_open_city/";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Message msg = new Message() ;
						msg.obj = response ;
						dataHandler.sendMessage(msg) ;
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsonObject = new JSONObject();
				params.put("json", jsonObject.toString());
				return params;
			}
		};
		postRequest.setRetryPolicy(new DefaultRetryPolicy(
				ConValue.TIME_OUT, ConValue.ORDER, ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}
	
	
	Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			msg.getData();
			// The reply is expected to look like
			// {"error":"0","citys":[{"city","id","point"},...]}. Bad JSON, a missing key or a
			// wrong type throws and is swallowed by the empty catch, leaving data unchanged.
			String response_str = (String) msg.obj;
			boolean empty = Utils.isEmpty(response_str);
			try {
				if (!empty) {
					JSONObject response_json = new JSONObject(response_str);
					// "citys" is read before "error" is checked, so a reply without that array
					// ends in the catch even when it reports an error.
					JSONArray showArray = response_json.getJSONArray("citys");
					// get returns the raw value, so only the string "0" matches here; a numeric 0
					// does not.
					if (response_json.get("error").equals("0")) {
						data = new ArrayList<CityVO>();
						for (int i = 0; i < showArray.length(); i++) {
							JSONObject obj = showArray.getJSONObject(i);
							CityVO vo = new CityVO();
							vo.setCity(obj.getString("city"));
							vo.setId(obj.getString("id"));
							vo.setPoint(obj.getString("point"));
							data.add(vo);
						}
						// The adapter and click listener are attached again here because the
						// constructor attaches them only in the cached-file branch.
						if(adapter==null){
							adapter = new CityAdapter();
							listView.setAdapter(adapter);
							listView.setOnItemClickListener(onItemClickListener);
					
						}else{
							listView.setAdapter(adapter);
							listView.setOnItemClickListener(onItemClickListener);
							adapter.notifyDataSetChanged();
						}
					}
				}
			} catch (Exception e) {
			}
		}
	} ;

	/**
	 * Every method reads the outer data field at call time, so replacing that list takes effect on
	 * the next notifyDataSetChanged or setAdapter.
	 */
	public class CityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CityHoder cityHoder;
			// Rows are recycled: the holder stored in the tag saves repeating findViewById for
			// reused views.
			if (convertView == null) {
				cityHoder = new CityHoder();
				convertView = inflater.inflate(R.layout.row, null);
				cityHoder.textView = (TextView) convertView.findViewById(R.id.row_tv);
				cityHoder.imageView = (ImageView) convertView.findViewById(R.id.row_image);
				convertView.setTag(cityHoder);
			} else {
				cityHoder = (CityHoder) convertView.getTag();
			}

			CityVO vo = data.get(position);
			cityHoder.textView.setText(vo.getCity());
			// The check mark is only updated when "cityflag" is saved and non-empty. The name
			// compared is then the saved "cityName", or LOCAL_CITY when the flag is "-1", or else
			// CITY_NAME. For example, with flag "-1", no cityName and LOCAL_CITY "A", only the row
			// for "A" shows the mark.
			String cityName = "";
			if (sp.getString("cityflag") != null
					&& !sp.getString("cityflag").equals("")) {
				if (sp.getString("cityName") != null
						&& !sp.getString("cityName").equals("")) {
					cityName = sp.getString("cityName");
				} else if (sp.getString("cityflag").equals("-1")) {
					cityName = GaodeLocation.LOCAL_CITY;
				} else {
					cityName = GaodeLocation.CITY_NAME;
				}

				if (cityName.equals(vo.getCity())) {
					cityHoder.imageView.setVisibility(View.VISIBLE);
				} else {
					cityHoder.imageView.setVisibility(View.GONE);
				}
			}

			return convertView;
		}

		public class CityHoder {
			TextView textView;
			ImageView imageView;
		}

	}

	/**
	 * Same label rule as in the constructor, but with no network check, and it shows a
	 * location-failed text when LOCAL_CITY is empty.
	 */
	public class CityFragmentReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (sp.getString("localCity") != null
					&& !sp.getString("localCity").equals("")) {
				local_city.setText(sp.getString("localCity"));
			} else {
				local_city
						.setText((Utils.isEmpty(GaodeLocation.LOCAL_CITY)) ? "定位失败"
								: GaodeLocation.LOCAL_CITY);
			}
		}
	}
}
