/*
 * Second step of a password reset: shows the phone number passed in the "phone" extra, asks the
 * server to text a code to it, and checks the code the user types. The send button starts a Times
 * thread whose one-second ticks go to handler, which runs the countdown on the button; the send
 * reply also arrives at handler, with arg2 2. The submit button validates the field, shows a
 * progress dialog and starts a thread that queues the check request. That reply goes to myHandler,
 * which opens ForgetSetActivity with the same phone on success. Both requests post one form field
 * "json" holding a JSON object.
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

public class ForgetCodeActivity extends Activity implements View.OnClickListener{
	SuperMarketApplication application;
	private ProgressDialog progressDialog;
	private EditText codeEdit;
	private Button button;
	int jishi;
	private String code;// 短信标记  

	private Button regist;
	private Timer timer; 
	private ImageButton back;
	private String codeString;
	private String pswString;
	private Context mContext;// 上下文
	private String id_member_infos;// 唯一标识
	private String result;// 返回数据
	private static final int SUCESS = 1;
	private static final int FALIURE = 2;
	private SpUtil cookie; 
	ScreenManagers sc;
	/**
	 * Holds the most recently created instance, assigned in onCreate; this class does not reset
	 * it.
	 */
	public static ForgetCodeActivity insttance = null;
	private TextView tv;
	RequestQueue requestQueue ;
	/**
	 * Phone number from the launching intent; it is sent with both requests and passed on to
	 * ForgetSetActivity, and it is null if the extra is absent.
	 */
	String phone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registcode);
		mContext = this;
		cookie=new SpUtil(mContext);
		application = (SuperMarketApplication) getApplication();
		init();
		ScreenManagers.getScreenManager().addActivity(this);
		insttance = this;
	}
	
	/**
	 * 初始化控件
	 */
	 public void init(){
		 back = (ImageButton) findViewById(R.id.retbtn);
		 back.setOnClickListener(this);
		 button = (Button) findViewById(R.id.button1);
			codeEdit = (EditText) findViewById(R.id.regist_phone);
			tv = (TextView) findViewById(R.id.showtext);
			// Only a non-empty phone is shown in the label, but a null phone is still used later;
			// sendCode then posts an empty JSON object.
			phone = getIntent().getStringExtra("phone");
			if(phone!=null&&!phone.equals("")){
				tv.setText(phone);
			}
			regist = (Button) findViewById(R.id.goregist);
			button.setOnClickListener(this);
			regist.setOnClickListener(this);
	 }
	 @Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.retbtn:
				finish();
				break;
			case R.id.button1:
				// The countdown starts before the send request and does not wait for its result,
				// so the button is locked for 120 seconds even when sending fails. It is disabled
				// at once, so a second tap starts no second countdown.
				button.setEnabled(false);
				new Thread(new Times()).start();
				// Sends the code request with flag "2"; the reply goes to the countdown handler
				// with arg2 2, which shows a failure's description.
				sendCode();
				
				break;
			case R.id.goregist:
				// Nothing is sent until the code field holds non-blank text; judgeNull shows a
				// toast otherwise.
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
		 * completes, and myHandler still handles its reply and may open the next screen.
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
			new Thread(checkThread).start();
		}
		/**
		 * checkCode only builds and queues a Volley request, so this thread ends almost at once;
		 * the reply comes back through the request's listeners.
		 */
		Runnable checkThread = new Runnable() {
			public void run() {
				checkCode();
			}

		};
		
		/**
		 * The code field only has to be non-blank after trimming; the trimmed text is stored in
		 * codeString, which checkCode sends as "code".
		 */
		private boolean judgeNull() {
			boolean z = false;
			if (codeEdit.getText().toString().trim().equals("")) {
				Toast.makeText(this, "验证码为空", Toast.LENGTH_SHORT).show();
			} else {
				codeString = codeEdit.getText().toString().trim();
				z = true;
			}
			return z;
		}
		
		public void checkCode(){
			// Posts to the server base path plus "checkCode"; any reply text is handed to
			// myHandler as msg.obj, while a network failure closes the dialog and shows a toast
			// instead.
			String url = Constant.ConValue.PATH + "checkCode";
			StringRequest postRequest = new StringRequest(Request.Method.POST, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// Drops any other pending request tagged "checkc", so duplicate checks
							// from repeated taps that are still waiting deliver no reply.
							MyVolley.getRequestQueue().cancelAll("checkc");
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
						// codeString was set by judgeNull just before the thread started; a null
						// phone makes JSONObject.put remove the "phone" key instead of storing it.
						jsondata.put("code", codeString);
							jsondata.put("phone", phone);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The whole object becomes a single form field, e.g.
					// json={"code":"1234","phone":...}.
					params.put("json", jsondata.toString());
					return params;
				}
			};
			postRequest.setTag("checkc");
			// Timeout, retry count and backoff multiplier come from Constant.ConValue, in the
			// order DefaultRetryPolicy takes them.
			postRequest.setRetryPolicy(new DefaultRetryPolicy(
					Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER,
					Constant.ConValue.ORDER_TIME));
			MyVolley.getRequestQueue().add(postRequest);
		}
		
		// 验证码获取
		private Handler handler = new Handler() {
			// arg2 == 0 is a tick: it disables the button and shows the seconds left; at
			// arg1 == 1 the button is enabled again and shows the resend text. arg2 == 2 is the
			// send-code reply, whose failure is shown.
			public void handleMessage(Message msg) {
				switch (msg.arg2) {
				case 0:
					button.setEnabled(false);
					// Each tick overwrites the label, e.g. arg1 120 shows "120s后重新发送"; on the last
					// tick, with arg1 1, that text is replaced by the resend text.
					button.setText(msg.arg1 + "s后重新发送");

					if (msg.arg1 == 1) {
						button.setEnabled(true);
						button.setText("重新发送");
					}
					break;
				case 2:
					try {
						JSONObject json = new JSONObject((String) msg.obj);
						// Only a reply whose "error" value equals the string "0" stays silent; any
						// other value shows the server's description, and a reply that is not JSON
						// or lacks these keys is only logged.
						if (!json.get("error").equals("0")) {
							Toast.makeText(ForgetCodeActivity.this, json.getString("description"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}
				super.handleMessage(msg);
			}
		};

	/**
	 * 计时线程the timer count
	 * 
	 * 
	 */
	class Times implements Runnable {
		public void run() {
			// Counts down from 120, and the first message goes out after one second, so the button
			// shows 120 down to 1 over about 120 seconds before the last tick enables it again.
			int i = 120;
			while (true) {
				try {
					Thread.sleep(1000);
					Message msg = new Message(); 
					msg.arg2 = 0;
					msg.arg1 = i;
					handler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// On interruption no message is sent and the count is not lowered; the loop
					// sleeps again and then sends the same value.
					continue;
				}
				// Stops after sending 1, or after any tick once the activity is destroyed, so at
				// most one more message follows destruction.
				if (i == 1 || isDestroyed()) {
					return;
				}
				i--;
			}
		}
	}

	
	/**
	 * Handles the checkCode reply on the main thread, where this handler was created along with
	 * the activity.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			String response_str = (String)msg.obj;
			if(!Utils.isEmpty(response_str)){
			JSONObject response;
			try {
				response = new JSONObject(response_str);
				// The string "0" in "error" means the code matched; the next screen gets only the
				// phone, not the code, and this screen stays in the back stack.
				if(response.get("error").equals("0")){
					Intent i = new Intent(ForgetCodeActivity.this, ForgetSetActivity.class);
					i.putExtra("phone", phone);
					startActivity(i);
				}else {
					Toast.makeText(ForgetCodeActivity.this,response.getString("description"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The dialog is dismissed on success and on error replies, but not for an empty reply;
			// the error listener dismisses it on a network error.
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
		  }
		}	
	};
	
	@Override
	public void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * 发送验证码
	 */ 
	public void sendCode(){
		// Posts to the base path plus "sendCode" with the phone and flag "2"; unlike checkCode, a
		// network failure only shows a toast, since no dialog is open.
		requestQueue=MyVolley.getRequestQueue();
		String url =  Constant.ConValue.PATH+"sendCode";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url, 
				new Response.Listener<String>() { 
			        @Override 
			        public void onResponse(String response) { 
			          // Cancels other pending requests tagged "forget" once a reply arrives, so
			          // sends queued by repeated taps yield one handled reply.
			          requestQueue.cancelAll("forget");
			          Message msg=handler.obtainMessage();
			          msg.obj=response;
			          // what is set, but handler switches on arg2 alone; arg2 2 routes this to the
			          // reply branch, away from the countdown branch that uses 0.
			          msg.what=0;
			          msg.arg2=2;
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
						// Without a phone nothing is put, and the server receives "{}".
						if(phone!=null){
							try {
								jsondata.put("phone", phone);
								jsondata.put("flag", "2");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						params.put("json", jsondata.toString());
						return params;
					}
				};
				postRequest.setTag("forget");
				postRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.ConValue.TIME_OUT,Constant.ConValue.ORDER,Constant.ConValue.ORDER_TIME));
				requestQueue.add(postRequest);
		}
}
