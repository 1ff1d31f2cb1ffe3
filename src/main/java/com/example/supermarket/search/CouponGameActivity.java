/*
 * Lists the coupon games fetched from the server and opens the chosen one in a web page activity.
 * Each onResume shows a progress dialog and posts a request. The Volley response is handed to
 * dataHandler, which parses the game list into maps, creates or refreshes the adapter, toggles the
 * empty-list header and closes the dialog. Item clicks read the same maps back through
 * adapter.mLists to build the game URL. The back button swaps the enclosing tab group's content
 * back to the coupon screen.
 */
package com.example.supermarket.search;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.lib.Constant;
import com.example.lib.SpUtil;
import com.example.supermarket.BaseActivity;
import com.example.supermarket.R;
import com.example.supermarket.adapter.CouponGameViewAdapter;
import com.example.supermarket.collect.CollectGroupTab;
import com.example.supermarket.collect.CouponActivity;
import com.example.supermarket.collect.CouponGameWebActivity;
import com.example.supermarket.util.MyVolley;
import com.example.supermarket.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponGameActivity extends BaseActivity implements View.OnClickListener{
	
	private ListView game_listview;
	private ProgressDialog progressDialog;
	private ImageButton back;
	/**
	 * Rebuilt from scratch on each parsed response; each map holds id_game, name, logo, url and
	 * firendcount.
	 */
	private List<Map<String, String>> list;
	private CouponGameViewAdapter adapter;
	private Button guize;
	RequestQueue requestQueue;
	Context context;
	SpUtil sp;
	private TextView headview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_game);
		game_listview = (ListView) findViewById(R.id.coupon_game);
		headview=(TextView)findViewById(R.id.headview);
		context = this;
		sp = new SpUtil(context);
		init();
	}
	public void init(){
		back = (ImageButton) findViewById(R.id.retbtn);
		back.setOnClickListener(this);
		game_listview.setOnItemClickListener(gameItemClick);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retbtn:
			// Back does not finish this activity; it restarts the coupon activity in the
			// FAVORITE_TAB slot of CollectGroupTab.group, clearing activities above it, and makes
			// that window's decor view the group's content.
			Intent in = new Intent();
			in.setClass(this, CouponActivity.class);
			in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Window window = CollectGroupTab.group.getLocalActivityManager()
					.startActivity(CollectGroupTab.FAVORITE_TAB, in);
			View view = window.getDecorView();
			CollectGroupTab.group.setContentView(view);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		// Runs before super.onResume, so the list is requested again every time the screen comes
		// back, not only on first start.
		getShowPro();
		super.onResume();
	}
	
	public void getShowPro() {
		// The dialog is built once, on the parent activity, and reused on later resumes.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this.getParent());
			progressDialog.setTitle("\u6b63\u5728\u52a0\u8f7d");
			progressDialog.setMessage("\u8bf7\u7a0d\u540e...");
			// Cancel only dismisses the dialog; the request still runs, and dataHandler still
			// updates the list when it answers.
			progressDialog.setButton("\u53d6\u6d88\u8bf7\u6c42", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							progressDialog.dismiss();
						}
					});
		}
		progressDialog.show();
		goThread();
	}

	/**
	 * 向服务器请求游戏列表
	 */
	public void goThread() {
		String url = Constant.ConValue.PATH + "/getGames";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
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
						Toast.makeText(context, "\u8bf7\u6c42\u5931\u8d25\u8bf7\u68c0\u67e5\u7f51\u7edc\u662f\u5426\u5b8c\u597d!",
								Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				// The body is one form field, json, holding "{}" when no member id is stored, or
				// {"id_member":"42"} for a stored id of 42.
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata;
				try {
					jsondata = new JSONObject();
					if (sp.getString("id_member") != null && !sp.getString("id_member").equals("")) {
						jsondata.put("id_member", sp.getString("id_member"));
					} 
					params.put("json", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};
		// Timeout, retry count and backoff multiplier all come from Constant.ConValue.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(
				Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER,
				Constant.ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}
	// 数据加载处理
	Handler dataHandler = new Handler(){
		// Receives the raw response string from onResponse; an empty response only hides the
		// dialog and leaves the list and header untouched.
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.hide();
			}
			String response_str = (String) msg.obj;
			if (!Utils.isEmpty(response_str)) {
				JSONObject response;
				try {
					// The list is replaced before parsing, so when error is not "0" it stays empty
					// and the header below shows the no-games text.
					list=new ArrayList<Map<String,String>>();
					response = new JSONObject(response_str);
					if ((response.get("error")).equals("0")) {
						JSONArray array = response.getJSONArray("list");
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							// getString throws JSONException when a key is missing, which skips
							// the adapter update and header toggle for that response; the server's
							// friends field is kept under firendcount.
							map.put("id_game", obj.getString("id_game"));
							map.put("name", obj.getString("name"));
							map.put("logo", obj.getString("logo"));
							map.put("url", obj.getString("url"));
							map.put("firendcount", obj.getString("friends"));
							list.add(map);
						}
						// The first result creates and sets the adapter; later ones swap its
						// mLists and notify, keeping the same adapter on the list view.
						if (adapter==null) {
							set_listview_adapter(list);
						}else{
							adapter.mLists = list;
							adapter.notifyDataSetChanged();
						}
					}
					if(list.size()>0){
						headview.setVisibility(View.GONE);
					}else{
						headview.setVisibility(View.VISIBLE);
						headview.setText("\u6682\u65f6\u8fd8\u6ca1\u6709\u6e38\u620f!");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	};
	AdapterView.OnItemClickListener gameItemClick = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The position indexes mLists directly because this list view has no header. For url
			// "game/play", id_game "7" and member "42" the extra becomes
			// "game/play?id_game=7&id_member=42"; with no stored member it ends in "id_member=".
			String url = adapter.mLists.get(arg2).get("url");
			Intent in = new Intent(CouponGameActivity.this, CouponGameWebActivity.class);
			String id_member = "";
			if (sp.getString("id_member")!=null && !sp.getString("id_member").equals("")) {
				id_member = sp.getString("id_member");
			}
			if (adapter.mLists.get(arg2).get("id_game")!=null ) {
				url += "?"+"id_game="+adapter.mLists.get(arg2).get("id_game")+"&id_member="+id_member;
			}
			in.putExtra("gameurl", url);
			in.putExtra("gameFlag", "go");
			in.putExtra("name",adapter.mLists.get(arg2).get("name"));
			startActivity(in);
		}
	};
	/**
	 * 设置数据适配器
	 */
	private void set_listview_adapter(List<Map<String, String>> list) {
		adapter  = new CouponGameViewAdapter(this, list);
		game_listview.setAdapter(adapter);
	}
}
