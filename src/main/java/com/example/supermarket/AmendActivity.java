/*
 * Lets a logged-in user set a new password. A tap on the save button runs judgeNull, which checks
 * the input and stores it in newpswString; goThread then shows a cancellable progress dialog and
 * getAmend posts the member id from SpUtil with the new password to the setPassword endpoint. The
 * reply goes to myHandler, which on success saves the password locally and opens LoginActivity
 * with the phone and password as extras. newpswString is shared by the check, the request body and
 * the success handler, so it must be set before the request is sent.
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
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.example.supermarket.util.MyVolley;
import com.example.supermarket.util.Utils;
import com.example.view.ClearEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AmendActivity extends Activity implements View.OnClickListener {
	public static AmendActivity instatnce = null;
	private ImageButton back;
	private Context context;

	private ClearEditText newPassWord;
	private EditText newSecondPassWord;

	private Button login;

	private String result;
	private static final int SUCESS = 1;
	private static final int FALIURE = 2;
	private String newpswString;

	RequestQueue requestQueue;
	private ProgressDialog progressDialog;

	SpUtil sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_amend);
		context = this;
		init();
		ScreenManagers.getScreenManager().addActivity(this);

	}

	public void init() {
		back = (ImageButton) findViewById(R.id.retbtn);
		back.setOnClickListener(this);
		newPassWord = (ClearEditText) findViewById(R.id.new_pass);

		login = (Button) findViewById(R.id.gosave);
		login.setOnClickListener(this);

		sp = new SpUtil(context);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retbtn:
			finish();
			break;
		case R.id.gosave:
			if (judgeNull()) {
				goThread();
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void goThread() {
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
		progressDialog.show();

		getAmend();

	}

	/**
	 * Returns true only for a non-blank password of at least six characters after trimming, and
	 * only then updates newpswString; for example " 12345 " trims to five characters and is
	 * rejected with a toast.
	 */
	private boolean judgeNull() {
		boolean valid = false;
		if (newPassWord.getText().toString().trim().equals("")) {
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();

		} else if (newPassWord.getText().toString().trim().length() < 6
				|| newPassWord.getText().toString().trim().length() < 6) {
			Toast.makeText(this, "密码不能小于六位", Toast.LENGTH_SHORT).show();
		} else {
			newpswString = newPassWord.getText().toString().trim();
			valid = true;
		}
		return valid;
	}

	public void getAmend() {

		String url = Constant.ConValue.PATH + "setPassword";
		// The body is a single form field named json holding a JSON object with id_member and
		// password, built in getParams when Volley sends the request.
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// The raw reply is forwarded to myHandler as msg.obj so all parsing
						// happens in one place.
						Message msg = myHandler.obtainMessage();
						msg.obj = response;
						msg.sendToTarget();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network failure or timeout the dialog is closed so the user is not
						// left waiting.
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						Toast.makeText(context, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();

					}
				}) {
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				try {
					jsondata.put("id_member",
							sp.getString("id_member"));
					jsondata.put("password", newpswString);
				} catch (Exception e) {
					e.printStackTrace();
				}
				params.put("json", jsondata.toString());
				return params;
			};
		};
		// Timeout and retry count come from shared constants, the same policy used by the requests
		// in AmentCodeActivity.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(
				Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER,
				Constant.ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}

	// 处理收到的消息
	Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			String response_str = (String) msg.obj;

			if (!Utils.isEmpty(response_str)) {
				try {

					JSONObject json = new JSONObject(response_str);
					// The reply must contain an error field, otherwise JSONException is thrown and
					// caught below; only the string "0" counts as success, since equals compares
					// against a String.
					Object errstr = json.get("error");

					if (errstr.equals("0")) {
						Toast.makeText(AmendActivity.this, "修改成功", Toast.LENGTH_SHORT)
								.show();
						sp.putVal("APP_LOGIN_USER_PASSWORD",
								newpswString);

						Intent in = new Intent(AmendActivity.this,
								LoginActivity.class);

						// The phone extra is set when this screen is opened from AmentCodeActivity
						// and is passed on to LoginActivity under the key ph.
						String phoneString = getIntent().getStringExtra("phone");

						if (phoneString != null) {

							in.putExtra("ph", phoneString);

						}

						in.putExtra("passWord", newpswString);
						startActivity(in);

					} else {

						Toast.makeText(AmendActivity.this, "修改失败，请检查密码是否正确!",
								Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The dialog is closed here only when the reply is non-empty; an empty reply
				// leaves it open until the user cancels it.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}

		};
	};

}
