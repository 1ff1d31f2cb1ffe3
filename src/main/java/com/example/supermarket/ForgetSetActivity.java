/*
 * Last step of a password reset: takes a new password and sends it, with the phone number from the
 * launching intent, to the server's "forgetPassword" endpoint, opening LoginActivity on success.
 * The submit button validates the field, shows a progress dialog and starts a thread that queues
 * the Volley request. The reply reaches myHandler, which either starts the login screen or shows
 * the server's description. The request body is one form field "json" holding password and phone.
 */
package com.example.supermarket;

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
import com.example.lib.ScreenManagers;
import com.example.lib.SpUtil;
import com.example.supermarket.application.SuperMarketApplication;
import com.example.supermarket.util.MyVolley;
import com.example.supermarket.util.Utils;
import com.example.view.ClearEditText;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetSetActivity extends Activity implements View.OnClickListener{
	SuperMarketApplication application;
	private ProgressDialog progressDialog;
	private ClearEditText newPassWord;
	private Button regist;
	private Timer timer; 
	private ImageButton back;
	private String newpswString;
	private String pswString;
	private Context mContext;// 上下文
	private String id_member_infos;// 唯一标识
	private String result;// 返回数据
	private static final int SUCESS = 1;
	private static final int FALIURE = 2;
	private SpUtil cookie; 
	ScreenManagers sc;
	/**
	 * Assigned in onCreate to the latest instance; this class does not reset it.
	 */
	public static ForgetSetActivity insttance = null;
	private TextView tv;
	private String code;// 短信标记
	private Button button;
	RequestQueue requestQueue ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registset);
		mContext = this;
		cookie=new SpUtil(mContext);
		application = (SuperMarketApplication) getApplication();
		init();
		insttance = this;
		ScreenManagers.getScreenManager().addActivity(this);
	}
	
	/**
	 * 初始化控件
	 */
	 public void init(){
		 back = (ImageButton) findViewById(R.id.retbtn);
		 back.setOnClickListener(this);
		 button = (Button) findViewById(R.id.button1);
			newPassWord = (ClearEditText) findViewById(R.id.regist_phone);
			tv = (TextView) findViewById(R.id.showtext);
			regist = (Button) findViewById(R.id.goregist);
			regist.setOnClickListener(this);
	 }
	 
	 /**
	  * 接口实现
	  */
	 @Override
		public void onClick(View v) {
			// Only retbtn and goregist are handled; init gives button no listener, so its clicks
			// never reach here.
			switch (v.getId()) {
			case R.id.retbtn:
				finish();
				break;
			case R.id.goregist:
				if (judgeNull()) {	
					goThread();
				}
				break;
			default:
				break;
			}
		}
		/**
		 * The dialog's cancel button only hides the dialog; the request already queued still
		 * completes, and myHandler may still open the login screen.
		 */
		private void goThread() {
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle("正在加载");
			progressDialog.setMessage("请稍后...");
			progressDialog.setButton("取消请求",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					progressDialog.dismiss();
				}
			});
			progressDialog.show();
			new Thread(registThread).start();
		}
		/**
		 * forgetPassword only queues the request, so this thread ends right away; the reply
		 * arrives through the request's listeners.
		 */
		Runnable registThread = new Runnable() {
			public void run() {
				forgetPassword();
			}

		};
		/**
		 * The password must be at least 6 characters after trimming; the result goes in
		 * newpswString and is sent as "password".
		 */
		private boolean judgeNull() {
			boolean z = false;
			if (newPassWord.getText().toString().trim().equals("")) {
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			} else if(newPassWord.getText().toString().trim().length()<6){
					Toast.makeText(this, "密码少于六位", Toast.LENGTH_SHORT).show();
				} else {
					newpswString = newPassWord.getText().toString().trim();
					z = true;
				}		
			return z;
		}
		
		/**
		 * 保存登录状态
		 * @param name
		 * @param pass
		 */
		private void saveLoginInfo2SP(String name, String pass,String id_member_info) {
			cookie.putVal("APP_LOGIN_USER_NAME",name);
			cookie.putVal("APP_ID_MEMBER_INFO",id_member_info);
			cookie.commit();// 提交标记
		}
		
		/**
		 * 保存用户信息
		 * @param name
		 * @param mobilephone
		 */
		public void saveinfo(String sex, String name, String mobilephone,
				String age, String adrress) {
			// All five values are put first and written with a single commit, under the keys sex,
			// name, phone, age and address.
			cookie.putVal("sex", sex);
			cookie.putVal("name", name);
			cookie.putVal("phone", mobilephone);
			cookie.putVal("age", age);
			cookie.putVal("address", adrress);
			cookie.commit();

		}
		/**
		 * 提交新密码
		 */

		public void forgetPassword(){
			// Posts to the base path plus "forgetPassword"; any reply text goes to myHandler,
			// while a network failure closes the dialog and shows a toast.
			String url = Constant.ConValue.PATH + "forgetPassword";
			StringRequest postRequest = new StringRequest(Request.Method.POST, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// Once a reply arrives, pending duplicates tagged "forgetpass" are
							// cancelled, so repeated submits produce one handled reply.
							MyVolley.getRequestQueue().cancelAll("forgetpass");
							Message msg = myHandler.obtainMessage();
							msg.obj = response;
							msg.sendToTarget();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if(progressDialog!=null){
								progressDialog.dismiss();
							}
							Toast.makeText(mContext,
									"请求失败请检查网络是否完好!",
									Toast.LENGTH_SHORT).show();
						}
					}) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					JSONObject jsondata = new JSONObject();
					Constant.getLocaldeviceId(mContext);
					try {
						Intent intent = getIntent();
						// The phone is read from the intent when Volley builds the body; if the
						// extra is missing it is null, and put drops the "phone" key.
						String phone = intent.getStringExtra("phone");
						jsondata.put("password", newpswString);
							jsondata.put("phone", phone);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					params.put("json", jsondata.toString());
					return params;
				}
			};
			postRequest.setTag("forgetpass");
			// Timeout, retry count and backoff multiplier come from Constant.ConValue, in
			// DefaultRetryPolicy's order.
			postRequest.setRetryPolicy(new DefaultRetryPolicy(
					Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER,
					Constant.ConValue.ORDER_TIME));
			MyVolley.getRequestQueue().add(postRequest);
		}
		Handler myHandler = new Handler() {
			public void handleMessage(Message msg) {
				String response_str = (String)msg.obj;
				if(!Utils.isEmpty(response_str)){
				JSONObject response;
				try {
					response = new JSONObject(response_str);
					// Success requires "error" to be the string "0"; a numeric 0 does not match,
					// and a missing key is only logged as a JSONException.
					if(response.get("error").equals("0")){
						Intent intent = new Intent(ForgetSetActivity.this,
								LoginActivity.class);
						// The login screen is started for a result with request code 3 and the
						// "showUserinfo" extra; this screen is not finished.
						intent.putExtra("showUserinfo", "showUserinfo");
						startActivityForResult(intent, 3);
					}else {
						Toast.makeText(ForgetSetActivity.this,response.getString("description"), Toast.LENGTH_SHORT).show();
					}
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The dialog is closed after any non-empty reply; after a network error the error
				// listener closes it.
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
			  }
			}	
		};
}
