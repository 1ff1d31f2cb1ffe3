/*
 * Completes registration by collecting a password and registering the account. Tapping goregist
 * runs judgeNull, which needs at least six trimmed characters; goThread then shows a progress
 * dialog and starts registThread, which queues a "register" request. The request body carries the
 * device id, the password, the phone stored in SpUtil under "userPhone" and a city id. myHandler
 * receives the reply on the main thread: when "error" is "0" it shows a toast and opens
 * LoginActivity, and otherwise it shows the server's description.
 */
package com.example.supermarket;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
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
import com.example.lib.ScreenManagers;
import com.example.lib.SpUtil;
import com.example.supermarket.application.SuperMarketApplication;
import com.example.supermarket.util.MyVolley;
import com.example.supermarket.util.Utils;
import com.example.view.ClearEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistSetActivity extends Activity implements View.OnClickListener{
	private ImageButton back;
	private ProgressDialog progressDialog;

	private SpUtil cookie;
	private Context mContext;
	private ClearEditText newPassWord;
	private TextView tv;
	private Button regist;
	private Button button;
	private String pswString;
	private String newpswString ;
	SuperMarketApplication application;
	private static final int SUCESS=1;
	private static final int FALIURE=2;
	RequestQueue requestQueue;
	private String id_member_infos; 
	private String result;
	String phone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registset);
		// This extra is only forwarded to LoginActivity as "ph"; the request takes its phone from
		// SpUtil instead.
		phone = getIntent().getStringExtra("phone"); 
		mContext=this;
		cookie=new SpUtil(mContext);
		application=(SuperMarketApplication) getApplication();
		init();
		ScreenManagers.getScreenManager().addActivity(this);

	}
	public void init(){
		back=(ImageButton) this.findViewById(R.id.retbtn);
		back.setOnClickListener(this);
		button=(Button) this.findViewById(R.id.button1);
		newPassWord=(ClearEditText) this.findViewById(R.id.regist_phone);
		tv=(TextView) findViewById(R.id.showtext);
		regist=(Button) this.findViewById(R.id.goregist);
		regist.setOnClickListener(this);

	}
	@SuppressLint("ShowToast")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retbtn:
			// Back opens LoginActivity with request code 0 and finishes this screen.
			Intent in=new Intent(this,LoginActivity.class);
			startActivityForResult(in,0);
			finish();
			break;
		case R.id.goregist:
			if(judgeNull()){
				goThread();
			}
			break;
		default:
			break;
		}

	}

	private void goThread(){

		progressDialog= new ProgressDialog(this);
		progressDialog.setTitle("正在加载");
		progressDialog.setMessage("请稍后...");
		progressDialog.setButton("取消请求", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				progressDialog.dismiss();

			}
		});
		progressDialog.show();
		new Thread(registThread).start();
	}
	@SuppressLint("ShowToast")
	private boolean judgeNull(){
		boolean isValid=false;
		// Checks run on the trimmed text. "  12345 " trims to five characters and gets "密码少于六位";
		// "123456" passes and is stored in newpswString.
		if(newPassWord.getText().toString().trim().equals("")){
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
		}else if(newPassWord.getText().toString().trim().length()<6){
			Toast.makeText(this, "密码少于六位", Toast.LENGTH_SHORT).show();
		}else{
			newpswString=newPassWord.getText().toString().trim();
			isValid=true;
		}
		return isValid;

	}
	@SuppressLint("ShowToast")
	public void register(){

		String url = Constant.ConValue.PATH+"register";
		StringRequest postRequest = new StringRequest(Request.Method.POST,url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Drops any other request tagged "regist" still queued before passing on
						// the reply.
						MyVolley.getRequestQueue().cancelAll("regist");
						Message msg = myHandler.obtainMessage();  
		        		msg.obj = response;
		            	msg.sendToTarget();
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(mContext,"请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();

					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				// The id returned by Constant.getLocaldeviceId is sent as "serialno".
				String uuid = Constant.getLocaldeviceId(mContext); 
				try {
					jsondata.put("serialno", uuid);
					jsondata.put("password", newpswString);
					jsondata.put("phone", cookie.getString("userPhone"));
					// A stored cityId that is neither null nor empty is preferred. Otherwise the
					// city comes from GaodeLocation.CITY_ID.
					if(cookie.getString("cityId")!=null&&!cookie.getString("cityId").equals("")){
						jsondata.put("city", cookie.getString("cityId"));
					}else{
						jsondata.put("city", GaodeLocation.CITY_ID);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// As in the other screens, the whole body goes in the single form field "json".
				params.put("json", jsondata.toString());
				return params;
			}
		};
		postRequest.setTag("regist");
		postRequest.setRetryPolicy(new DefaultRetryPolicy(
				Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER, 
				Constant.ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);  
	}
	Runnable registThread=new Runnable() {

		@Override
		public void run() {
			// Runs on the thread started in goThread; the request is only queued there.
			register();
		}
	};
	@SuppressLint("ShowToast")
	Handler myHandler = new Handler()
	{
		@Override
		public void handleMessage(final Message msg) {
			String response_str = (String) msg.obj;
			if(!Utils.isEmpty(response_str)){
			try {
				JSONObject response = new JSONObject(response_str);
				if (response.get("error").equals("0")) {
					Toast.makeText(RegistSetActivity.this,"注册成功", Toast.LENGTH_SHORT).show();
					Intent in=new Intent(RegistSetActivity.this,LoginActivity.class);
					in.putExtra("ph", phone);
					// Opens LoginActivity with request code 3 and passes the phone as "ph". This
					// screen is not finished here.
					startActivityForResult(in,3);
				}else{
					Toast.makeText(RegistSetActivity.this,response.getString("description"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The dialog is dismissed after either branch, but only when the reply text is not
			// empty.
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
			}
		}	  
	};	
}
