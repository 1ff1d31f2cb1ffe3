/*
 * Handles the first step of registration. It reads a phone number, checks it locally, stores it
 * under "userPhone", then posts it to "checkPhone". The request is queued from a worker thread
 * while a progress dialog is shown, and the answer is parsed in myHandler on the main thread. When
 * the server answers with error "0", the number is passed as the "phone" extra to
 * RegistCodeActivity; otherwise the server's description is shown. In onCreate the activity is
 * also added to the ScreenManagers list.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description： 注册
 */
public class RegistActivity extends Activity implements View.OnClickListener {
    private ImageButton back;
    private SpUtil cookie;
    private Context mContext;
    private ProgressDialog progressDialog;
    private static final int SUCESS = 1;
    private static final int FALIURE = 2;
    private String result;
    private ClearEditText userName;
    private Button regist;
    private String phoneString;
    SuperMarketApplication application;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        mContext = this;
        cookie = new SpUtil(mContext);
        application=(SuperMarketApplication) getApplication();
        init();
        ScreenManagers.getScreenManager().addActivity(this);
    }

    public void init() {
        back = (ImageButton) findViewById(R.id.retbtn);
        back.setOnClickListener(this);
        userName = (ClearEditText) findViewById(R.id.regist_phone);
        regist = (Button) findViewById(R.id.goregist);
        regist.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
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
     * Shows a progress dialog, then starts a thread that only queues the checkPhone request. The
     * cancel button hides the dialog without cancelling the request.
     */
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
        new Thread(registThread).start();

    }

    /**
     * Checks for emptiness first, then Constant.isCellphone on the trimmed text. Only a number
     * that passes both is kept in phoneString and saved under "userPhone", before the server has
     * checked it.
     */
    private boolean judgeNull() {
        boolean valid = false;
        //检查手机号
        if (userName.getText().toString().trim().equals("")) {
            Toast.makeText(this, "手机号为空", Toast.LENGTH_SHORT).show();
        } else if (!Constant.isCellphone(userName.getText().toString().trim())) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
        } else {
            phoneString = userName.getText().toString().trim();
            cookie.putVal("userPhone", phoneString);
            cookie.commit();
            valid = true;
        }
        return valid;
    }

    Runnable registThread = new Runnable() {
        @Override
        public void run() {
            checkPhone();
        }
    };

    /**
     * 注册接口
     */
    public void checkPhone() {
        String url = Constant.ConValue.PATH + "checkPhone";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Once one response arrives, other queued "regist" requests, for example from
                // repeated taps, are dropped.
                MyVolley.getRequestQueue().cancelAll("regist");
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
                    // Only the phone number is sent. It is the value judgeNull stored just before
                    // goThread ran.
                    jsondata.put("phone", phoneString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                params.put("json", jsondata.toString());

                return params;
            }
        };
        postRequest.setTag("regist");
        postRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER, Constant.ConValue.ORDER_TIME));
        MyVolley.getRequestQueue().add(postRequest);
    }

    RequestQueue requestQueue;
    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            String response_str = (String) msg.obj;
            if (!Utils.isEmpty(response_str)) {
                try {
                    JSONObject response = new JSONObject(response_str);
                    // This matches only when "error" holds the string "0". A missing key throws
                    // JSONException, which is printed, and the dialog is still dismissed.
                    if (response.get("error").equals("0")) {
                        // This screen is not finished here, so it stays below RegistCodeActivity
                        // and back returns to it.
                        Intent i=new Intent( RegistActivity.this,RegistCodeActivity.class);
                        i.putExtra("phone",phoneString);
                        startActivity(i);
                    } else {
                        Toast.makeText(RegistActivity.this, response.getString("description"), Toast.LENGTH_SHORT).show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after success, failure or a parse error, but only for a non-empty
                // response.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }

        ;
    };
}
