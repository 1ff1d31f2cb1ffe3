/*
 * Signs a user in with phone or email and password, then stores the returned member data in
 * preferences and closes the screen stack. A login tap validates both fields, shows a progress
 * dialog and starts loginThread. That thread checks connectivity off the main thread and either
 * queues the Volley login request or posts FALIURE. The response reaches myHandler as SUCESS,
 * where error "0" saves login and profile values through cookie and any other code shows the
 * server's description. The extras flag and ph decide whether the back button shows and prefill
 * the user name.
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
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.lib.Constant;
import com.example.lib.Constant.ConValue;
import com.example.lib.GaodeLocation;
import com.example.lib.NetWorkConnectionException;
import com.example.lib.ScreenManagers;
import com.example.lib.SpUtil;
import com.example.supermarket.application.SuperMarketApplication;
import com.example.supermarket.util.AppTools;
import com.example.supermarket.util.MyVolley;
import com.example.supermarket.util.Utils;
import com.example.view.ClearEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {

	/**
	 * Preference store for login and profile values; it is created in init, so it is null until
	 * onCreate has run.
	 */
	private SpUtil cookie;
	private ClearEditText userName, passWord;
	private String result;
	private ImageButton back;
	private Context mContext;
	/**
	 * Message codes for myHandler; any other what value is ignored there.
	 */
	private static final int SUCESS = 1;
	private static final int FALIURE = 2;
	private TextView forgetPass, regist;
	/**
	 * emailString and pswString hold the trimmed input captured by judgeNull; getParams and the
	 * success path read them later.
	 */
	private String id_member_infos, pswString, emailString;
	private Button login;
	private ProgressDialog progressDialog;
	String flag, phone;
	ScreenManagers sc;
	RequestQueue requestQueue;
	SuperMarketApplication application;
	/**
	 * AppTools.isConnect runs here on a worker thread; resquestLogon only queues the request, so
	 * this thread exits right after.
	 */
	Runnable loginThread = new Runnable() {
		public void run() {
			if (AppTools.isConnect(mContext)) {
				resquestLogon();
			} else {
				myHandler.sendEmptyMessage(FALIURE);
			}
		}
	};
	/**
	 * Runs on the main thread. On SUCESS with error "0", the memberlist object supplies ids and
	 * profile fields, login values are committed first and profile values second, then
	 * ScreenManagers exit() runs and this activity finishes.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCESS:
				String response_str = (String) msg.obj;
				if (!Utils.isEmpty(response_str)) {
					try {
						JSONObject response = new JSONObject(response_str);
						if (response.get("error").equals("0")) {
							Toast.makeText(LoginActivity.this, "登录成功",
									Toast.LENGTH_SHORT).show();
							JSONObject userobj = response
									.getJSONObject("memberlist");
							id_member_infos = userobj.get("id_member_info")
									.toString();
							// Arguments are evaluated before each call, so if a profile field such
							// as head is missing, getString throws after the login values are
							// committed but before saveinfo runs. The exception is logged and the
							// dialog is still dismissed.
							saveLoginInfo2SP(emailString, pswString,
									id_member_infos, userobj
											.getString("id_member").toString(),
									userobj.getString("validate"));
							saveinfo(userobj.getString("sex"),
									userobj.getString("name"),
									userobj.getString("phone"),
									userobj.getString("age"),
									userobj.getString("address"),
									userobj.getString("head"));
							ScreenManagers.getScreenManager().exit();
							finish();

						} else {
							Toast.makeText(LoginActivity.this,
									response.getString("description"),
									Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The dialog is dismissed for success, server errors and unparsable responses
				// alike.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			case FALIURE:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// Reached when loginThread finds no network connection.
				Toast.makeText(mContext, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mContext = this;
		application = (SuperMarketApplication) this.getApplication();

		flag = getIntent().getStringExtra("flag");
		phone = getIntent().getStringExtra("ph");
		// init() reads flag and phone, so they are set first
		init();
		sc = ScreenManagers.getScreenManager();

	}

	public void init() {

		back = (ImageButton) this.findViewById(R.id.retbtn);
		// The back button is hidden only when flag is exactly "first"; a null flag or any other
		// value keeps it visible.
		if (flag != null) {
			if (flag.equals("first")) {
				back.setVisibility(View.GONE);
			} else {
				back.setVisibility(View.VISIBLE);
			}
		} else {
			back.setVisibility(View.VISIBLE);
		}
		back.setOnClickListener(this);
		userName = (ClearEditText) this.findViewById(R.id.login_name);
		// The ph extra, when present, prefills the user name field.
		if (phone != null) {
			userName.setText(phone);
		}
		passWord = (ClearEditText) this.findViewById(R.id.login_pass);
		login = (Button) this.findViewById(R.id.goLogin);
		login.setOnClickListener(this);
		forgetPass = (TextView) this.findViewById(R.id.forget_pass);
		regist = (TextView) this.findViewById(R.id.regist);
		forgetPass.setOnClickListener(this);
		regist.setOnClickListener(this);
		cookie = new SpUtil(mContext);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.retbtn:
			finish();

			break;
		case R.id.forget_pass:

			// This screen finishes as soon as the password-recovery screen is opened.
			Intent in = new Intent(LoginActivity.this, ForgetPassActivity.class);
			startActivityForResult(in, 0);
			finish();

			break;
		case R.id.login_name:
			userName.setShakeAnimation();
			break;

		case R.id.login_pass:
			passWord.setShakeAnimation();
			break;

		case R.id.goLogin:
			// The request starts only when judgeNull accepts both fields.
			if (judgeNull()) {
				goThread();
			}
			break;
		case R.id.regist:
			Intent ins = new Intent(this, RegistActivity.class);
			startActivityForResult(ins, 1);
			finish();

			break;

		default:
			break;

		}

	}

	/**
	 * The cancel button only dismisses the dialog; the thread and any queued request carry on, and
	 * a later success still saves the login and finishes.
	 */
	private void goThread() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("正在登录");
		progressDialog.setMessage("请稍后...");
		progressDialog
				.setButton("取消请求", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						progressDialog.dismiss();
					}
				});
		progressDialog.show();
		new Thread(loginThread).start();
	}

	/**
	 * Saves the entered name, member info id, member id and validate value in a single commit.
	 */
	private void saveLoginInfo2SP(String name, String pass,
			String id_member_info, String id_member, String validate) {
		cookie.putVal("APP_LOGIN_USER_NAME", name);
		cookie.putVal("APP_ID_MEMBER_INFO", id_member_info);
		cookie.putVal("id_member", id_member);
		cookie.putVal("validate", validate);
		cookie.commit();
	}

	public void saveinfo(String sex, String name, String phone, String age,
			String adrress, String head) {
		cookie.putVal("sex", sex);
		cookie.putVal("name", name);
		cookie.putVal("phone", phone);
		cookie.putVal("age", age);
		cookie.putVal("address", adrress);
		cookie.putVal("head", head);
		cookie.commit();
	}

	/**
	 * Checks the name first, then the password, and toasts only the first empty one, so an empty
	 * name hides a missing password. Input is trimmed: "  abc " is stored as "abc", and a field of
	 * only spaces counts as empty.
	 */
	private boolean judgeNull() {
		boolean judge = false;
		if (userName.getText().toString().trim().equals("")) {
			Toast.makeText(this, "邮箱/手机号不能为空", Toast.LENGTH_SHORT).show();
		} else if (passWord.getText().toString().trim().equals("")) {
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
		} else {
			judge = true;
			emailString = userName.getText().toString().trim();
			pswString = passWord.getText().toString().trim();
		}
		return judge;
	}

	/**
	 * Posts a json form field holding password, serialno (from the device id), city and phone to
	 * ConValue.PATH + login. Volley calls getParams when it builds the body, so judgeNull must
	 * already have set emailString and pswString.
	 */
	public void resquestLogon() {

		String url = ConValue.PATH + "login";
		StringRequest postRequest = new StringRequest(Method.POST, url,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						MyVolley.getRequestQueue().cancelAll("login");
						Message msg = myHandler.obtainMessage();
						try {
							// A null response leaves what at 0, which has no case in myHandler.
							if (response != null) {
								msg.what = SUCESS;
								msg.obj = response;
							}
							msg.sendToTarget();
						} catch (NetWorkConnectionException e) {
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						Toast.makeText(mContext, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				String uuid = Constant.getLocaldeviceId(mContext);
				try {
					jsondata.put("password", pswString);
					jsondata.put("serialno", uuid);
					// A stored, non-empty cityId is used first; otherwise the city comes from
					// GaodeLocation.CITY_ID.
					if (cookie.getString("cityId") != null
							&& !cookie.getString("cityId").equals("")) {
						jsondata.put("city", cookie.getString("cityId"));
					} else {
						jsondata.put("city", GaodeLocation.CITY_ID);
					}
					jsondata.put("phone", emailString);
					params.put("json", jsondata.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return params;
			}
		};
		// The tag that cancelAll in the listener matches.
		postRequest.setTag("login");
		postRequest.setRetryPolicy(new DefaultRetryPolicy(ConValue.TIME_OUT,
				ConValue.ORDER, ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);

	}
}
