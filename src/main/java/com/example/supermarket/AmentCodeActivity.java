/*
 * Second step of a password change: the user asks the server to send a verification code for the
 * phone number stored in SpUtil, then submits that code. button1 disables itself, starts the Times
 * countdown thread and calls sendCode; goregist checks the entered code, shows a progress dialog
 * and runs checkCode on a new thread. Two handlers split the replies: handler takes countdown
 * ticks (arg2 0) and sendCode replies (arg2 2), while myHandler takes checkCode replies and, on
 * success, opens AmendActivity with the phone number.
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

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class AmentCodeActivity extends Activity implements View.OnClickListener {
	public static AmentCodeActivity instatnce = null;

	private Context mContext;

	private ImageButton back;
	private EditText codeEdit;

	private TextView tv;

	private Button regist;

	private String codeString;

	private String pswString;

	String phone;

	private String id_member_infos;

	private String result;
	private static final int SUCESS = 1;
	private static final int FALIURE = 2;

	RequestQueue requestQueue;
	private ProgressDialog progressDialog;

	SuperMarketApplication application;

	private SpUtil cookie;

	private Button button;
	private Timer timer;
	private String code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_amendcode);
		mContext = this;
		cookie = new SpUtil(mContext);
		application = (SuperMarketApplication) getApplication();
		init();
		ScreenManagers.getScreenManager().addActivity(this);

	}

	public void init() {
		back = (ImageButton) findViewById(R.id.retbtn);
		back.setOnClickListener(this);
		button = (Button) findViewById(R.id.button1);
		button.setOnClickListener(this);
		codeEdit = (EditText) findViewById(R.id.regist_phone);
		tv = (TextView) findViewById(R.id.showtext);
		// Read once here and shared by sendCode, checkCode and the AmendActivity intent; when
		// nothing is stored the label keeps its layout text.
		phone = cookie.getString("phone");
		if (phone != null && !phone.equals("")) {

			tv.setText(phone);

		}
		regist = (Button) findViewById(R.id.goregist);
		regist.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retbtn:
			finish();
			break;

		case R.id.button1:

			// The button is disabled at once so repeated taps cannot send several codes; the
			// countdown enables it again after about 120 seconds.
			button.setEnabled(false);
			new Thread(new Times()).start();
			sendCode();

			break;
		case R.id.goregist:

			if (judgeNull()) {
				goThread();
			}

			break;
		}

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

		// checkThread only calls checkCode, which enqueues the request; the reply comes back
		// through the Volley listeners and myHandler.
		new Thread(checkThread).start();
	}

	private boolean judgeNull() {
		boolean valid = false;
		// Only an empty code is rejected; any non-blank text is trimmed into codeString and sent
		// as is.
		if (codeEdit.getText().toString().trim().equals("")) {
			Toast.makeText(this, "验证码为空", Toast.LENGTH_SHORT).show();

		}
		else {
			codeString = codeEdit.getText().toString().trim();
			valid = true;
		}
		return valid;
	}

	public void checkCode() {

		String url = Constant.ConValue.PATH + "checkCode";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// Cancels any other queued request tagged checkCode, for example one left
						// over from a repeated tap, so only one reply is handled.
						MyVolley.getRequestQueue().cancelAll("checkCode");
						Message msg = myHandler.obtainMessage();
						msg.obj = response;
						msg.sendToTarget();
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
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				Constant.getLocaldeviceId(mContext);
				try {

					jsondata.put("code", codeString);
					jsondata.put("phone", phone);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				params.put("json", jsondata.toString());
				return params;
			};
		};
		// The tag lets the cancelAll call in the response listener find requests of this kind.
		postRequest.setTag("checkCode");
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
					Object errstr = json.get("error");

					// Success only when error is the string "0"; otherwise the server's
					// description text is shown. A missing field throws JSONException and skips
					// straight to closing the dialog.
					if (errstr.equals("0")) {

						Intent i = new Intent(AmentCodeActivity.this,
								AmendActivity.class);

						i.putExtra("phone", phone);

						startActivity(i);

					} else {

						Toast.makeText(AmentCodeActivity.this,
								json.getString("description"), Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}

		};
	};
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			// arg2 tells the message sources apart: 0 is a countdown tick from Times with the
			// seconds left in arg1, 2 is a sendCode reply carried in obj.
			switch (msg.arg2) {
			case 0:

				button.setEnabled(false);
				button.setText(msg.arg1 + "s后重新发送");
				// The last tick carries 1, so the label runs from 120s down to 2s and the 1s text
				// is at once replaced by the resend text with the button enabled again.
				if (msg.arg1 == 1) {
					button.setEnabled(true);
					button.setText("重新发送");

				}

				break;
			case 2:
				try {
					JSONObject json = new JSONObject((String) msg.obj);
					// A successful send is silent; only an error other than "0" shows the server's
					// description.
					if (!json.get("error").equals("0")) {
						Toast.makeText(AmentCodeActivity.this, json.getString("description"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}

			super.handleMessage(msg);
		};
	};

	Runnable checkThread = new Runnable() {

		@Override
		public void run() {

			checkCode();
		}
	};

	Runnable forgetThread = new Runnable() {

		@Override
		public void run() {

			sendCode();
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	public void sendCode() {

		String url = Constant.ConValue.PATH + "sendCode";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// Cancels other requests tagged forget, the tag set on sendCode requests
						// below.
						MyVolley.getRequestQueue().cancelAll("forget");
						Message msg = handler.obtainMessage();
						msg.obj = response;
						msg.arg2 = 2;
						msg.sendToTarget();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(mContext, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();

					}
				}) {
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();

				// Without a stored phone the json field is an empty object, and the fixed flag "5"
				// is left out too.
				if (phone != null) {
					try {
						jsondata.put("phone", phone);
						jsondata.put("flag", "5");
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				params.put("json", jsondata.toString());
				return params;
			};
		};
		postRequest.setTag("forget");
		postRequest.setRetryPolicy(new DefaultRetryPolicy(
				Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER,
				Constant.ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}

	/**
	 * Counts down from 120 once a second on its own thread, posting each value to handler with
	 * arg2 0 so the button is updated from the handler rather than this thread.
	 */
	class Times implements Runnable {

		@Override
		public void run() {
			int i = 120;

			while (true) {

				try {
					// Sleeping before each send means the first tick, 120, appears one second
					// after the tap and the last, 1, about 120 seconds after it.
					Thread.sleep(1000);

				} catch (InterruptedException e) {
					e.printStackTrace();
					// An interrupted sleep skips this tick without counting down, so the same
					// value is posted a second later.
					continue;
				}
				Message message = new Message();
				message.arg2 = 0;
				message.arg1 = i;

				handler.sendMessage(message);

				// The loop ends after posting 1, or earlier once the activity is destroyed so
				// ticks stop going to a closed screen.
				if (i == 1 || isDestroyed()) {

					break;

				}

				i--;

			}

		}

	}

}
