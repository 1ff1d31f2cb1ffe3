/*
 * Runs the phone-verification step of registration: it shows the phone number passed in the
 * "phone" extra, asks the server to send a code to it, and checks the code the user types. Tapping
 * button1 disables it, starts the Times countdown thread and queues a "sendCode" request; the
 * reply reaches handler with arg2 set to 2. Tapping goregist runs judgeNull, then goThread shows a
 * progress dialog and starts checkThread, which queues a "checkCode" request. The checkCode reply
 * goes to myHandler, which opens RegistSetActivity with the same phone when "error" is "0". Both
 * requests use the shared queue from MyVolley, and both handlers run on the main thread that
 * created them.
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

public class RegistCodeActivity extends Activity implements View.OnClickListener{
	private ImageButton back;
	private ProgressDialog progressDialog;

	private SpUtil cookie;
	private Context mContext;
	private EditText codeEdit;
	private TextView tv;
	private Button regist;
	private Button button;
	private String pswString;
	private String codeString ;
	SuperMarketApplication application;
	private static final int SUCESS=1;
	private static final int FALIURE=2;
	RequestQueue requestQueue;
	private String id_member_infos; 
	private String result;
	private String code;
	private Timer timer;
    public static RegistCodeActivity instance = null;
    String phone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registcode);
		// The request listeners build their Toasts from mContext.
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
		button.setOnClickListener(this);
		codeEdit=(EditText) this.findViewById(R.id.regist_phone);
		tv=(TextView) findViewById(R.id.showtext);
		// The same phone is shown in tv and put into both request bodies. It is shown only when it
		// is neither null nor empty.
		phone = getIntent().getStringExtra("phone"); 
		
		if(phone!=null&&!phone.equals("")){
			tv.setText(phone);
		}
		regist=(Button) this.findViewById(R.id.goregist);
		regist.setOnClickListener(this);

	}

	@SuppressLint("ShowToast")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retbtn:
			finish();
			break;
		case R.id.button1:
			// The countdown starts before the send request and runs whether or not that request
			// succeeds. The button is disabled at once, so a second tap starts no second countdown.
			button.setEnabled(false);
			new Thread(new Times()).start();
			// sendCode runs on the main thread, where it only builds and queues the request.
			sendCode();
			break;
		case R.id.goregist:
			// judgeNull shows a toast and returns false for blank input, so no dialog or request
			// follows.
			if(judgeNull()){
				goThread();
			}
			break;
		default:
			break;
		}

	}

	private void goThread(){

		// Each tap builds a new dialog into the same field. Its cancel button only dismisses the
		// dialog; the queued request is not cancelled.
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
		// checkThread only queues the request from a worker thread, and myHandler moves the reply
		// back to the main thread.
		new Thread(checkThread).start();
	}
	@SuppressLint("ShowToast")
	private boolean judgeNull(){
		// Returns true only for non-blank input and stores the trimmed text, so "  1234 " is sent
		// as "1234".
		boolean isValid=false;
		if(codeEdit.getText().toString().trim().equals("")){
			Toast.makeText(this, "验证码为空", Toast.LENGTH_SHORT).show();
		}else{
			codeString=codeEdit.getText().toString().trim();
			isValid=true;
		}
		return isValid;

	}
	@SuppressLint("ShowToast")
	public void checkCode(){

		String url = Constant.ConValue.PATH+"checkCode";
		StringRequest postRequest = new StringRequest(Request.Method.POST,url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Drops any other request tagged "registcode" still in the queue, then
						// passes the raw reply text to myHandler.
						MyVolley.getRequestQueue().cancelAll("registcode");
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
						// On a network error the dialog is closed here, because myHandler never
						// gets a message.
						Toast.makeText(mContext,"请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();

					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				Constant.getLocaldeviceId(mContext); 
				try {
					// codeString holds the trimmed code typed by the user; judgeNull sets it
					// before this request is built.
					jsondata.put("code", codeString);
					jsondata.put("phone", phone);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The server gets one form field named "json" that holds the JSON text, for
				// example json={"code":"1234","phone":"..."}.
				params.put("json", jsondata.toString());
				return params;
			}
		};
		postRequest.setTag("registcode");
		// Timeout, retry count and backoff multiplier come from Constant and match the other
		// requests in these screens.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(
				Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER, 
				Constant.ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);  
	}
	/**
	 * goThread starts this on a new thread each time.
	 */
	Runnable checkThread=new Runnable() {

		@Override
		public void run() {
			checkCode();
		}
	};
	/**
	 * 重新发送验证码读秒功能
	 */
	class Times implements Runnable {

		@Override
		public void run() {
			// Counts 120 down to 1, one message per second. It ends after sending 1, so the
			// handler sees the final value and re-enables the button; it also ends once the screen
			// is destroyed.
			int n = 120;
			while (true) {
				try {
					// The sleep comes before the send, so "120s后重新发送" appears one second after the
					// tap, and the button shows its old text until then.
					Thread.sleep(1000);

					Message message = new Message();
					message.arg2 = 0;
					message.arg1 = n;
					handler.sendMessage(message);

				} catch (InterruptedException e) {
					e.printStackTrace();
					continue;
				}

				if (n == 1 || isDestroyed())
					break;
				n--;

			}
		}
	}
	@Override
	public void onDestroy() {
		if(timer!=null){
			// timer is never assigned in this class, so this check always fails; the Times thread
			// stops itself once the screen is destroyed.
			timer.cancel();;
		}
		super.onDestroy();
	}
	private Handler handler = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			// arg2 of 0 marks countdown ticks. The "sendCode" response arrives here with arg2 2,
			// and its failure is shown.
			switch (msg.arg2) {
			case 0:
				// Each tick rewrites the label, for example arg1 45 shows "45s后重新发送".
				button.setEnabled(false);
				button.setText(msg.arg1 + "s后重新发送");
				if (msg.arg1 == 1) 
				{
					// At 1 the button is enabled again and shows "重新发送". A new tap then starts a
					// new countdown from 120.
					button.setEnabled(true);
					button.setText("重新发送");
				}
				break;
			case 2:
				try {
					// A body that is not JSON, or that lacks "error" or "description", throws
					// JSONException, which is only printed.
					JSONObject json = new JSONObject((String) msg.obj);
					if (!json.get("error").equals("0")) {
						Toast.makeText(RegistCodeActivity.this, json.getString("description"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			super.handleMessage(msg);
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
					// The phone from this screen's intent is passed on. This screen is not
					// finished, so it stays on the back stack.
					Intent i=new Intent(RegistCodeActivity.this,RegistSetActivity.class);
					i.putExtra("phone", phone);
					startActivity(i);
				}else{
					Toast.makeText(RegistCodeActivity.this,response.getString("description"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// This dismissal happens only for a non-empty response; the error listener dismisses
			// the dialog on a network error.
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
        	}
		}	  
	};	
	/*****************发送验证码****************************/
	public  void sendCode(){
		requestQueue=MyVolley.getRequestQueue();
		String url =  Constant.ConValue.PATH+"sendCode";
		StringRequest postRequest = new StringRequest(
				Request.Method.POST,url,new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Clears other requests with this method's own "forget" tag before handing
						// on the reply.
						requestQueue.cancelAll("forget");
						Message msg = handler.obtainMessage();
						msg.obj = response;
						msg.what=0;
						// handler switches on arg2 and never reads what.
						msg.arg2=2;
						msg.sendToTarget();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed send only shows a toast; the countdown that has already started
						// keeps running.
						Toast.makeText(mContext,"请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				// With a null phone the body is just json={}.
				if(phone!=null){
					try {
						jsondata.put("phone", phone);
						jsondata.put("flag", "1");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				params.put("json", jsondata.toString());
				return params;
			}

		};
		postRequest.setTag("forget");
		postRequest.setRetryPolicy(new DefaultRetryPolicy(
				Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER, 
				Constant.ConValue.ORDER_TIME));
		requestQueue.add(postRequest);
	}
	Runnable forgetThread=new Runnable() {

		@Override
		public void run() {
			sendCode();
		}
	};
}
