/*
 * Takes a new phone number and asks the server whether it can be used. Tapping gopass runs
 * judgeNull; goThread then shows a progress dialog and calls checkPhone directly on the main
 * thread, which queues a "checkPhone" request. myHandler receives the reply: when "error" is "0"
 * it opens PhoneCodeActivity with the number and an "update" extra, and otherwise it shows the
 * server's description. The static instance field points at this screen from onCreate until
 * onDestroy.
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
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.lib.Constant;
import com.example.lib.SpUtil;
import com.example.supermarket.util.MyVolley;
import com.example.supermarket.util.Utils;
import com.example.view.ClearEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePhoneActivity extends Activity implements View.OnClickListener{
	private Context context;
	ImageButton back;
	private Button forgetpass;
	private ProgressDialog progressDialog;
	private ClearEditText userloginName;
	String phoneString;
	SpUtil sp;
	RequestQueue requestQueue;
	   String phone;
	   public static UpdatePhoneActivity instance = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_phone);
		context=this;
		sp=new SpUtil(context);
		phone = getIntent().getStringExtra("phone"); 
		back=(ImageButton) this.findViewById(R.id.retbtn);
		back.setOnClickListener(this);
		forgetpass=(Button) this.findViewById(R.id.gopass);
		forgetpass.setOnClickListener(this);
		userloginName=(ClearEditText) this.findViewById(R.id.login_name);
		// Cleared again in onDestroy.
		instance=this;
	}
	@SuppressLint("ShowToast")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retbtn:
			finish();
			break;
		case R.id.gopass:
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
		// No worker thread is used; checkPhone only builds and queues the request.
		checkPhone();
	}
	private boolean judgeNull(){
		boolean isValid=false;
		// Only blank input is rejected, so any non-blank text such as "abc" is trimmed and sent.
		if(userloginName.getText().toString().trim().equals("")){
			Toast.makeText(this,"手机号不能为空", Toast.LENGTH_SHORT).show();
		}
		else{
			phoneString=userloginName.getText().toString().trim();
			isValid=true;
		}
		return isValid;

	}
	public void checkPhone(){
		String url = Constant.ConValue.PATH+"checkPhone";
		StringRequest postRequest = new StringRequest(Request.Method.POST,url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Drops any other queued request tagged "checkc" before passing the reply
						// text to myHandler.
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
						// On a network error the dialog is closed here, because myHandler gets no
						// message.
						Toast.makeText(context,"请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				Constant.getLocaldeviceId(context); 
				try {
					// phoneString holds the trimmed phone number entered in login_name.
					jsondata.put("phone", phoneString);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				params.put("json", jsondata.toString());
				return params;
			}
		};
		postRequest.setTag("checkc");
		postRequest.setRetryPolicy(new DefaultRetryPolicy(
				Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER, 
				Constant.ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);  
	}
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
					// The next screen gets the checked number as "phone" and the marker extra
					// "update" with value "update".
					Intent in=new Intent(UpdatePhoneActivity.this,PhoneCodeActivity.class);
					in.putExtra("phone", phoneString);
					in.putExtra("update", "update");
					startActivity(in);
				}else{
					Toast.makeText(UpdatePhoneActivity.this,response.getString("description"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
				// Dismissed after either branch, but only when the reply text is not empty.
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
        	}
		}	  
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the static reference stops it from pointing at a destroyed screen.
		instance=null;
		// The dialog is closed so it does not outlive the window it is attached to.
		if(progressDialog!=null){
			progressDialog.dismiss();
		}
	}

}
