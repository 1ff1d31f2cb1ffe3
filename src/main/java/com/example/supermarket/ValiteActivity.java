/*
 * Collects a phone number and asks the server's checkPhone endpoint whether it can be verified.
 * The field is pre-filled from the value stored under "phone" in SpUtil. Tapping the next button
 * checks the field, shows a cancellable progress dialog and queues a Volley POST. The response
 * string goes through myHandler, which opens ValiteCodeActivity with the number when "error" is
 * "0" and otherwise shows the server's description. The static instance lets that next screen
 * close this one once verification completes.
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

public class ValiteActivity extends Activity implements View.OnClickListener {
    /**
     * Set in onCreate so ValiteCodeActivity can finish this screen once the phone is verified;
     * cleared in onDestroy.
     */
    public static ValiteActivity instance = null;
    private TextView textView1;
    private ImageButton back;
    private ClearEditText userName;
    Context mContext;
    private Button regist;
    SpUtil sp;
    private ProgressDialog progressDialog;
    /**
     * Holds the trimmed phone number; it is set only when judgeNull passes and is
     * read later by getParams and the handler.
     */
    String phoneString;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        this.mContext = this;
        sp = new SpUtil(mContext);
        init();
        instance = this;
    }

    public void init() {
        back = (ImageButton) findViewById(R.id.retbtn);
        textView1 = (TextView) findViewById(R.id.textView1);
        this.textView1.setText("认证手机号");
        back.setOnClickListener(this);
        userName = (ClearEditText) findViewById(R.id.regist_phone);
        // Pre-fills only when a stored number exists and is non-empty; otherwise the field starts
        // blank.
        if(sp.getString("phone")!=null&&!sp.getString("phone").equals("")){
            userName.setText(sp.getString("phone"));
        }
        regist = (Button) findViewById(R.id.goregist);
        regist.setText("下一步");
        regist.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retbtn:
                finish();
                break;
            case R.id.goregist:
                // goThread runs only after judgeNull succeeds, so checkPhone's getParams always
                // finds phoneString set to a non-blank value.
                if (judgeNull()) {
                    goThread();
                }
                break;
        }
    }

    /**
     * 判断必填的信息是否为空
     */
    private boolean judgeNull() {
        // Returns true only for a non-blank number and stores it in phoneString as a side effect,
        // so goThread must run after this check.
        boolean valid = false;
        if (this.userName.getText().toString().trim().equals("")) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
        } else {
            this.phoneString = this.userName.getText().toString().trim();
            valid = true;
        }
        return valid;
    }

    /**
     * 显示加载框并发起请求
     */
    private void goThread() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("正在加载");
        progressDialog.setMessage("请稍后...");
        // The cancel button only dismisses the dialog. The queued request is not cancelled, so a
        // later success still reaches myHandler and opens the next screen.
        progressDialog.setButton("取消请求", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                progressDialog.dismiss();
            }
        });
        progressDialog.show();
        // checkPhone only queues the request and returns at once. The dialog is dismissed later by
        // myHandler or by the error listener.
        checkPhone();
    }

    /**
     * Response strings arrive as msg.obj from the Volley listener and are handled on this
     * handler's thread, where Toasts and startActivity can run.
     */
    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            String response_str = (String) msg.obj;
            // Only a non-empty response is parsed, and only then is the dialog dismissed below.
            if (!Utils.isEmpty(response_str)) {
                try {
                    JSONObject response = new JSONObject(response_str);
                    // get returns an Object, so this is true only when "error" holds the JSON
                    // string "0". A numeric 0 would be an Integer and would fall to the else
                    // branch.
                    if ((response.get("error")).equals("0")) {
                        Intent intent = new Intent(ValiteActivity.this, ValiteCodeActivity.class);
                        intent.putExtra("phone", phoneString);
                        startActivity(intent);
                    } else {
                        Toast.makeText(ValiteActivity.this, response.getString("description"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after either branch and after a JSONException, so the dialog closes
                // whatever the server replied.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }

    };

    /**
     * 校验手机号的网络请求
     */
    public void checkPhone() {
        String uriAPI = Constant.ConValue.PATH + "checkPhone";
        StringRequest postRequest = new StringRequest(Request.Method.POST, uriAPI,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Drops any other requests still queued under the same tag before the
                        // result is handed on.
                        MyVolley.getRequestQueue().cancelAll("checkc");
                        Message msg=myHandler.obtainMessage();
                        msg.obj=response;
                        msg.sendToTarget();
                    }

                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(mContext, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
                    }
                }) {
            // Volley calls this when it builds the POST body. The server receives one form field
            // "json" whose value is a JSON object holding the phone number.
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                JSONObject jsondata=new JSONObject();
                Constant.getLocaldeviceId(mContext);
                try {
                    jsondata.put("phone", phoneString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                params.put("json", jsondata.toString());
                return params;
            }
        };
        postRequest.setTag("checkc");
        // DefaultRetryPolicy takes the initial timeout in milliseconds, the maximum retry count
        // and the backoff multiplier, all read here from Constant.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER, Constant.ConValue.ORDER_TIME));
        MyVolley.getRequestQueue().add(postRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing instance keeps ValiteCodeActivity from finishing a destroyed screen. Dismissing
        // the dialog stops it from outliving its window.
        instance = null;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
