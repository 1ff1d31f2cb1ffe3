/*
 * Validates a phone number typed by the user. The field is prefilled from the intent extra
 * "phone", checked locally and saved under "phone", then posted to "validatePhone" together with
 * the stored "id_member". The request is queued from a short worker thread while a progress dialog
 * shows, and the answer is parsed in myHandler on the main thread. On success, the "validate"
 * value from the response's "memberlist" object is stored through saveinfo. The screen closes on
 * both a success and an error answer from the server.
 */
package com.example.supermarket;

import android.app.Activity;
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

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneSetActivity extends Activity implements View.OnClickListener {
    private ImageButton back;
    private SpUtil cookie;
    private Context mContext;
    private ProgressDialog progressDialog;
    private static final int SUCESS = 1;
    private static final int FALIURE = 2;
    private String result;
    private EditText userName;
    private Button gocheck;
    private String phoneString;
    String phone;
    SuperMarketApplication application;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkphone);
        mContext = this;
        cookie = new SpUtil(mContext);
        application = (SuperMarketApplication) getApplication();
        init();
    }

    public void init() {
        back = (ImageButton) findViewById(R.id.retbtn);
        back.setOnClickListener(this);
        userName = (EditText) findViewById(R.id.check_phone);
        phone = getIntent().getStringExtra("phone");
        // A null extra leaves the field empty for the user to fill in.
        if (phone != null) {
            userName.setText(phone);
        }
        gocheck = (Button) findViewById(R.id.gocheck);
        gocheck.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retbtn:
                finish();
                break;
            case R.id.gocheck:
                if (judgeNull()) {
                    goThread();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows a progress dialog, then starts a thread that only queues the validate request. The
     * dialog is closed by myHandler or by the error listener, and its cancel button just hides it
     * while the request continues.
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
        new Thread(checkThread).start();
    }

    /**
     * Checks for emptiness first, then Constant.isCellphone on the trimmed text. Only a number
     * that passes both is kept in phoneString and written under "phone". That write happens before
     * the request, so the number stays saved even if the server rejects it.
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
            cookie.putVal("phone", phoneString);
            cookie.commit();
            valid = true;
        }
        return valid;
    }

    Runnable checkThread = new Runnable() {
        @Override
        public void run() {
            validatePhone();
        }
    };
    RequestQueue requestQueue;

    /**
     * 验证手机号
     */
    public void validatePhone() {
        String url = Constant.ConValue.PATH + "validatePhone";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Once one response arrives, other queued "validatephone" requests, for example
                // from repeated taps, are dropped.
                MyVolley.getRequestQueue().cancelAll("validatephone");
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
                    // id_member is read from the same SpUtil store that judgeNull writes to.
                    // phoneString is the trimmed value judgeNull accepted.
                    jsondata.put("id_member", cookie.getString("id_member"));
                    jsondata.put("phone", phoneString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                params.put("json", jsondata.toString());
                return params;
            }
        };
        postRequest.setTag("validatephone");
        postRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER, Constant.ConValue.ORDER_TIME));
        MyVolley.getRequestQueue().add(postRequest);
    }

    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            String response_str = (String) msg.obj;
            if (!Utils.isEmpty(response_str)) {
                try {
                    JSONObject response = new JSONObject(response_str);
                    // This matches only when "error" holds the string "0". A missing key throws
                    // JSONException, which is printed before the dialog is dismissed.
                    if (response.get("error").equals("0")) {
                        // 解析json格式的object对象
                        Toast.makeText(PhoneSetActivity.this, "验证成功", Toast.LENGTH_SHORT).show();
                        // getJSONObject and getString throw if "memberlist" or "validate" is
                        // missing. In that case nothing is saved and finish is skipped, although
                        // the success toast has already appeared.
                        JSONObject userobj = response.getJSONObject("memberlist");
                        saveinfo(userobj.getString("validate"));
                        finish();
                    } else {
                        Toast.makeText(PhoneSetActivity.this, response.getString("description"), Toast.LENGTH_SHORT).show();
                        // An error answer also closes the screen, right after its description is
                        // shown.
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached on success, failure and a parse error, but only for a non-empty
                // response.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }

        ;
    };

    /**
     * Writes the value under "validate" and commits it at once, so later reads of the store see
     * it.
     */
    public void saveinfo(String validate) {
        cookie.putVal("validate", validate);
        cookie.commit();
    }
}
