/*
 * Runs a phone verification screen for the number passed in the intent extra "phone". The send
 * button starts a 120-second countdown on a worker thread and posts that number to "sendCode". The
 * confirm button posts the typed code with the same number to "checkCode". Both requests go
 * through the shared Volley queue from MyVolley, and their responses are handed to a Handler so
 * the UI work runs on the main thread. The countdown and the send response share `handler` and are
 * told apart by arg2. After a successful check the number is stored under "phone1", any open
 * UpdatePhoneActivity is finished, and this screen closes.
 */
package com.example.supermarket;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.example.lib.SpUtil;
import com.example.supermarket.application.SuperMarketApplication;
import com.example.supermarket.util.MyVolley;
import com.example.supermarket.util.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneCodeActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton back;
	private Button button;
	private SpUtil cookie;
	private Context mContext;
	private ProgressDialog progressDialog;
	private static final int SUCESS = 1;
	private static final int FALIURE = 2;
	private String result;
	private EditText codeEdit;
    private Button regist;
	private String codeString;
	private String pswString;
	private String code;
	private String id_member_infos;
	private TextView tv;
	String update;
	RequestQueue requestQueue;
	/**
	 * This holds the phone number from the intent. It is shown in tv and is sent with both the
	 * send and the check request.
	 */
	String phone;
	private Timer timer;
	SuperMarketApplication application;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phonecode);
		mContext = this;
		update=getIntent().getStringExtra("update");
		cookie = new SpUtil(mContext);
		application=(SuperMarketApplication) getApplication();
		init();
	}

	public void init() {
		back = (ImageButton) findViewById(R.id.retbtn);
		back.setOnClickListener(this);
		button = (Button) findViewById(R.id.button1);
		codeEdit = (EditText) findViewById(R.id.regist_phone);
		tv = (TextView) findViewById(R.id.showtext);
		phone=getIntent().getStringExtra("phone");
		// Only a non-null, non-empty number replaces the text view's layout text.
		if (phone!=null&&!phone.equals("")) {
			tv.setText(phone);
		}
		button.setOnClickListener(this);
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
			// The countdown starts before the request is queued. It runs its full 120 seconds even
			// if sending fails, because the send error listener only shows a toast.
			new Thread(new Times()).start();
			// A tap here while a countdown is already running is not possible, since the button is
			// disabled now and the handler keeps it so from the first tick until the last.
			button.setEnabled(false);
			sendCode();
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
	 * Shows a progress dialog, then starts a thread whose only job is to queue the check request.
	 * The dialog is closed later by myHandler or by the check error listener.
	 */
	private void goThread() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("正在加载");
        progressDialog.setMessage("请稍后...");
        // The cancel button only hides the dialog. The queued request keeps going and its response
        // is still handled.
        progressDialog.setButton("取消请求",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        progressDialog.dismiss();
                    }
                });
        progressDialog.show();
        new Thread(checkThread).start();
    }
    /**
     * Returns true and fills codeString only when the trimmed field is non-empty, so "  1234 " is
     * kept as "1234". A blank entry shows a toast and no request is made.
     */
    private boolean judgeNull() {
        boolean valid = false;
        if (codeEdit.getText().toString().trim().equals("")) {
            Toast.makeText(this, "验证码为空", Toast.LENGTH_SHORT).show();
        } else {
            codeString = codeEdit.getText().toString().trim();
            valid = true;
        }
        return valid;
    }
    Runnable checkThread = new Runnable() {
        @Override
        public void run() {
            checkCode();
        }
    };
	/**
	 * 校验验证码
	 */
	public void checkCode() {
		String url = Constant.ConValue.PATH + "checkCode";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Once one response arrives, any other queued "phonecl" request, such as one from
				// a repeated tap, is dropped.
				MyVolley.getRequestQueue().cancelAll("phonecl");
				// The raw response text is passed to myHandler, which parses it on the main
				// thread.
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
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				Constant.getLocaldeviceId(mContext);
				try {
					// The entered verification code is sent under "code"; it is held in
					// codeString, which judgeNull fills from the code field.
					jsondata.put("code", codeString);
					jsondata.put("phone", phone);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				params.put("json", jsondata.toString());

				return params;
			}
		};
		postRequest.setTag("phonecl");
		// The timeout, retry count and backoff come from Constant.ConValue, the same values
		// sendCode uses.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER, Constant.ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}
	/**
	 * Only messages with arg2 == 0 drive the countdown; the "sendCode" response arrives with arg2
	 * == 2, and its failure is shown.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.arg2) {
			case 0:
				button.setEnabled(false);
				button.setText(msg.arg1 + "s后重新发送");
				// The last tick, arg1 == 1, overrides the text just set and re-enables the button.
				// It then reads "重新发送" instead of "1s后重新发送".
				if (msg.arg1 == 1) {
					button.setEnabled(true);
					button.setText("重新发送");
				}
				break;
			case 2:
				try {
					JSONObject json = new JSONObject((String) msg.obj);
					// A non-"0" error shows the server's description. A success needs no UI change
					// because the countdown is already running. A missing "error" key throws
					// JSONException, which is only printed.
					if (!json.get("error").equals("0")) {
						Toast.makeText(PhoneCodeActivity.this, json.getString("description"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		};
	};
	/**
	 * 倒计时，每秒发送一次剩余秒数；中断时重发同一秒
	 */
	class Times implements Runnable {
		public void run() {
			// Each pass waits one second before posting. The first tick (120) arrives after 1 s
			// and the tick with 1 arrives after 120 s.
			int i = 120;
			while (true) {
				try {
					Thread.sleep(1000);
					Message message = new Message();
					message.arg2 = 0;
					message.arg1 = i;
					handler.sendMessage(message);
				} catch (InterruptedException e) {
					e.printStackTrace();
					continue;
				}
				// The loop ends after posting 1, or after a tick once the activity is destroyed. A
				// closed screen therefore receives at most one more message.
				if (i == 1 || isDestroyed()) {
					return;
				}
				i--;
			}
		}

	}

	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			String response_str = (String) msg.obj;
            if (!Utils.isEmpty(response_str)) {
                try {
                    JSONObject response = new JSONObject(response_str);
                    // This matches only when "error" holds the string "0". Anything else shows the
                    // server's description and leaves the screen open.
                    if (response.get("error").equals("0")) {
                        // The verified number is saved under "phone1" and committed before any
                        // screen is closed.
                        sp.putVal("phone1", phone);
                        sp.commit();
						// UpdatePhoneActivity.instance is a static reference. When it is set, that
						// screen is finished together with this one.
						if (UpdatePhoneActivity.instance!=null) {
							UpdatePhoneActivity.instance.finish();
						}
						finish();
                    } else {
                        Toast.makeText(PhoneCodeActivity.this, response.getString("description"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The dialog is dismissed after success, failure or a parse error, but only when
                // the response text is non-empty.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
		};
	};
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	/**
	 * 发送验证码
	 */
	public void sendCode() {
		// The queue is kept in a field so that onResponse can cancel other "forget" requests
		// through it.
		requestQueue = MyVolley.getRequestQueue();
		String url = Constant.ConValue.PATH + "sendCode";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				requestQueue.cancelAll("forget");
				Message msg = handler.obtainMessage();
				msg.obj = response;
				// arg2 = 2 sends this message to the response branch of handler rather than the
				// countdown branch.
				msg.arg2 = 2;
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
				Map<String, String> params = new HashMap<>();
				JSONObject jsondata = new JSONObject();
				// With a null phone the body is an empty JSON object, "{}".
				if (phone!=null) {
					try {
						jsondata.put("phone", phone);
						jsondata.put("flag", "4");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				params.put("json", jsondata.toString());
				return params;
			}
		};
		postRequest.setTag("forget");
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER, Constant.ConValue.ORDER_TIME));
		requestQueue.add(postRequest);
	}

}
