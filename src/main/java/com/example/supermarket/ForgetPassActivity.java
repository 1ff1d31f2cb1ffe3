/*
 * First step of a password reset: the user enters a phone number, which is checked, saved in
 * shared preferences under "userPhone" and passed as the "phone" extra to ForgetCodeActivity. The
 * back button goes to LoginActivity and closes this screen.
 */
package com.example.supermarket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.example.lib.Constant;
import com.example.lib.ScreenManagers;
import com.example.lib.SpUtil;
import com.example.view.ClearEditText;

public class ForgetPassActivity extends Activity implements View.OnClickListener{
	private ClearEditText userName;
	private String phoneString;

	private Button regist;

	private ImageButton back;
	private SpUtil sp;
	public static ForgetPassActivity insttance = null;
	private Context mContext;// 上下文
	Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_amend);
		context = this;
		sp = new SpUtil(context);
		insttance = this;
		ScreenManagers.getScreenManager().addActivity(this);
		init();
	}

	/**
	 * 初始化控件 Initialization control
	 */
	public void init() {
		back = (ImageButton) findViewById(R.id.retbtns);
		back.setOnClickListener(this);
		userName = (ClearEditText) findViewById(R.id.regist_phones);
		
		regist = (Button) findViewById(R.id.goregists);
		regist.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retbtns:
			// Back leads to the login screen rather than the previous one, and finish removes this
			// screen, so no result ever comes back to it.
			Intent in = new Intent(this, LoginActivity.class);
			startActivityForResult(in, 0);
			finish();
			break;
		case R.id.goregists:
			if (judgeNull()) {
				Intent ins = new Intent(this, ForgetCodeActivity.class);
				ins.putExtra("phone", phoneString);
				// With CLEAR_TOP, if a ForgetCodeActivity is already in the task, the screens
				// above it are removed, so the stack ends up with only one code screen.
				ins.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(ins);
			}
			break;
		default:
			break;
		}
	}

	private boolean judgeNull() {
		boolean z = false;
		// A blank field and a number rejected by Constant.isCellphone each stop with a toast; only
		// a number that passes is trimmed, stored and committed.
		if (userName.getText().toString().trim().equals("")) {
			Toast.makeText(ForgetPassActivity.this, "手机号为空", Toast.LENGTH_SHORT).show();
		} else if(!Constant.isCellphone(userName.getText().toString().trim())){
			Toast.makeText(ForgetPassActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
		}else {
			z = true;
			phoneString = userName.getText().toString().trim();
			sp.putVal("userPhone", phoneString);
			sp.commit();
		}
		return z;
	}
}
