/*
 * Second step of phone verification: requests an SMS code for the number passed in from
 * ValiteActivity, checks the code the user enters, then binds the number to the stored member. The
 * send button starts a 120-second countdown thread alongside the sendCode request. The confirm
 * button runs checkCode; when myHandler sees success it calls validatePhone, and when
 * validateHandler sees success it saves the returned "validate" value and finishes both this
 * screen and ValiteActivity. Each Volley response reaches a handler as a Message, and the handler
 * parses the JSON and treats an "error" of "0" as success. The fields phone and codeString feed
 * the getParams of these requests.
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

public class ValiteCodeActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton back;
    private Context mContext;
    private ProgressDialog progressDialog;
    private static final int SUCESS=1;
    private static final int FALIURE=2;
    SuperMarketApplication application;
    private Button button;
    private EditText codeEdit;
    private String codeString;
    private String code;
    private TextView tv;
    private String pswString;
    String phone;
    private Button regist;
    private String result;
    private String id_member_infos;
    private Timer timer;
    String update;
    private SpUtil cookie;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phonecode);
        mContext=this;
        update=getIntent().getStringExtra("update");
        cookie=new SpUtil(mContext);
        application=(SuperMarketApplication) getApplication();
        init();
    }

    public void init() {
        back = (ImageButton) findViewById(R.id.retbtn);
        back.setOnClickListener(this);
        button = (Button) findViewById(R.id.button1);
        codeEdit = (EditText) findViewById(R.id.regist_phone);
        tv=(TextView) findViewById(R.id.showtext);
        // The "phone" extra is put by ValiteActivity, and the same value is sent in all three
        // requests.
        phone=getIntent().getStringExtra("phone");
        if(phone!=null&&!phone.equals("")){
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
                // The button is disabled at once, so a second tap can't start another countdown
                // before the first tick arrives.
                button.setEnabled(false);
                // The countdown thread and the sendCode request run independently, so the
                // countdown continues even if sending the code fails.
                new Thread(new Times()).start();
                sendCode();
                break;
            case R.id.goregist:
                // judgeNull stores the trimmed code in codeString first, and checkCode's getParams
                // reads that value.
                if (judgeNull()) {
                    goThread();
                }
                break;
        }
    }

    //校验验证码的耗时操作
    private void goThread() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("正在加载");
        progressDialog.setMessage("请稍后...");
        progressDialog.setButton("取消请求", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                progressDialog.dismiss();
            }
        });
        progressDialog.show();
        // checkThread only calls checkCode, which builds and queues the request. Volley does the
        // network work and delivers the result to myHandler.
        new Thread(checkThread).start();
    }

    private boolean judgeNull() {
        boolean valid = false;
        if (this.codeEdit.getText().toString().trim().equals("")) {
            Toast.makeText(this, "验证码为空", Toast.LENGTH_SHORT).show();
        } else {
            this.codeString = this.codeEdit.getText().toString().trim();
            valid = true;
        }
        return valid;
    }

    //倒计时更新发送按钮
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // arg2 0 marks a countdown tick; the sendCode response uses arg2 2, and its failure
            // is shown.
            switch (msg.arg2) {
                // Worked ticks: the first message carries arg1 120 and shows "120s后重新发送". When
                // arg1 reaches 1 the button is re-enabled and reads "重新发送".
                case 0: {
                    button.setEnabled(false);
                    button.setText(msg.arg1 + "s后重新发送");
                    if(msg.arg1==1){
                        button.setEnabled(true);
                        button.setText("重新发送");
                    }
                }
                break;
                case 2:
                    try {
                        JSONObject json = new JSONObject((String) msg.obj);
                        // Only a failure is reported. On success nothing changes here, because the
                        // countdown is already running.
                        if (!json.get("error").equals("0")) {
                            Toast.makeText(ValiteCodeActivity.this, json.getString("description"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
    Runnable checkThread=new Runnable() {

        @Override
        public void run() {
            checkCode();
        }
    };
    /**
     * Not started anywhere in this class; the button calls sendCode directly.
     */
    Runnable forgetThread=new Runnable() {

        @Override
        public void run() {
            sendCode();
        }
    };
    Handler myHandler = new Handler(){
        public void handleMessage(Message msg) {
            String response_str= (String) msg.obj;
            // An empty response skips parsing and leaves the dialog up; a non-empty one always
            // dismisses it below.
            if(!Utils.isEmpty(response_str)){
                try{
                    JSONObject response=new JSONObject(response_str);
                    // The dialog is dismissed right after validatePhone queues its request, so
                    // validatePhone runs with no progress shown.
                    if((response.get("error")).equals("0")){
                        validatePhone();
                    }else{
                        Toast.makeText(ValiteCodeActivity.this,response.getString("description"),Toast.LENGTH_SHORT).show();
                    }

                }catch(JSONException e){
                    e.printStackTrace();
                }
                if(progressDialog!=null){
                    progressDialog.dismiss();
                }
            }
        };

    };

    /**
     * 验证码请求
     */
    public void checkCode() {
        // Posts the entered code together with the phone number. Success leads to validatePhone
        // through myHandler.
        String uriAPI = Constant.ConValue.PATH + "checkCode";
        StringRequest postRequest = new StringRequest(Request.Method.POST, uriAPI,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Cancels any other queued requests tagged "valitecode" before the result
                        // is handed to myHandler.
                        MyVolley.getRequestQueue().cancelAll("valitecode");
                        Message msg=myHandler.obtainMessage();
                        msg.obj=response;
                        msg.sendToTarget();
                    }

                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(progressDialog!=null){
                            progressDialog.dismiss();
                        }
                        Toast.makeText(mContext, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
                    }
                }) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                JSONObject jsondata=new JSONObject();
                // The value returned by getLocaldeviceId is not added to the body; only code and
                // phone are sent.
                Constant.getLocaldeviceId(mContext);
                try {
                    jsondata.put("code", codeString);
                    jsondata.put("phone",phone);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                params.put("json", jsondata.toString());
                return params;
            }
        };
        postRequest.setTag("valitecode");
        postRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER, Constant.ConValue.ORDER_TIME));
        MyVolley.getRequestQueue().add(postRequest);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 重新发送的倒计时
     */
    class Times implements Runnable {
        public void run() {
            int m = 120;
            while (true) {
                try {
                    Thread.sleep(1000);
                    Message message = new Message();
                    message.arg2 = 0;
                    message.arg1 = m;
                    handler.sendMessage(message);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // On interruption the loop continues without decrementing or checking the
                    // exit, so the same count is sent again after the next sleep.
                    continue;
                }
                // The exit is checked after each send. The loop ends once 1 has been sent, or once
                // the activity is destroyed so the thread stops posting to the handler.
                if (m == 1 || isDestroyed()) {
                    break;
                }
                m--;
            }
        }
    }

    RequestQueue requestQueue;
    /*
     * 发送验证码
     */
    public void sendCode() {
        // Kept in a field so the response listener can call cancelAll on the same queue.
        requestQueue= MyVolley.getRequestQueue();
        String uriAPI = Constant.ConValue.PATH + "sendCode";
        StringRequest postRequest = new StringRequest(Request.Method.POST, uriAPI,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The message is tagged with arg2 2 so the shared handler treats it as the
                        // send result and not as a countdown tick.
                        requestQueue.cancelAll("forget");
                        Message msg=handler.obtainMessage();
                        msg.obj=response;
                        msg.arg2=2;
                        msg.sendToTarget();
                    }

                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(mContext, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
                    }
                }) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                JSONObject jsondata = new JSONObject();
                // With a null phone the body is just json={}, since an empty JSONObject prints as
                // "{}".
                if (phone != null) {
                    try {
                        jsondata.put("phone", phone);
                        jsondata.put("flag", "3");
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
    Handler validateHandler=new Handler(){
        public void handleMessage(Message msg) {
            String response_str= (String) msg.obj;
            if(!Utils.isEmpty(response_str)){
                try{
                    JSONObject response=new JSONObject(response_str);
                    if(response.get("error").equals("0")){
                        Toast.makeText(ValiteCodeActivity.this,"验证成功",Toast.LENGTH_SHORT).show();
                        // Expects a "memberlist" object with a string "validate". If either is
                        // missing, a JSONException skips saving and finishing, and the dialog
                        // check below still runs.
                        JSONObject userobj=response.getJSONObject("memberlist");
                        saveinfo(userobj.getString("validate"));
                        // Closes the phone-entry screen as well, so going back does not return to
                        // it after verification.
                        if(ValiteActivity.instance!=null){
                            ValiteActivity.instance.finish();
                        }
                        finish();
                    }else {
                        Toast.makeText(ValiteCodeActivity.this,response.getString("description"),Toast.LENGTH_SHORT).show();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
                // The dialog was already dismissed by myHandler when checkCode succeeded, so this
                // only matters if it was shown again.
                if(progressDialog!=null){
                    progressDialog.dismiss();
                }
            }

        }
    };
    /*
    认证手机号
   */
    public void validatePhone(){
        // Reassigns the shared requestQueue field that the sendCode listener also uses; both read
        // the same MyVolley queue.
        requestQueue= MyVolley.getRequestQueue();
        String uriAPI = Constant.ConValue.PATH +"validatePhone";
        StringRequest postRequest = new StringRequest(Request.Method.POST, uriAPI,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        requestQueue.cancelAll("regist");
                        Message msg=validateHandler.obtainMessage();
                        msg.obj=response;
                        msg.sendToTarget();
                    }

                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(mContext, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
                    }
                }) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                JSONObject jsondata=new JSONObject();
                Constant.getLocaldeviceId(mContext);
                try {
                    // The member id is read from SpUtil under "id_member" and sent with the phone
                    // being bound.
                    jsondata.put("id_member", cookie.getString("id_member"));
                    jsondata.put("phone",phone);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                params.put("json", jsondata.toString());
                return params;
            }
        };
        postRequest.setTag("regist");
        postRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER, Constant.ConValue.ORDER_TIME));
        requestQueue.add(postRequest);
    }
    /*
    认证完手机后保存信息
     */
    public void saveinfo(String validate) {
        // Called only from validateHandler after a successful validatePhone response. It stores
        // the server's value under "validate" and then calls commit on SpUtil.
        cookie.putVal("validate", validate);
        cookie.commit();
    }
}
