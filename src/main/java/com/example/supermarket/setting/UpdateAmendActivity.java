/*
 * Edits one user profile field chosen by the "number" intent extra: "1" name, "2" age, "3" phone,
 * "4" address. visiable shows only the matching EditText, prefilled from SpUtil under name, age,
 * phone or address. Submit saves the trimmed text under the same key with a "1" suffix, commits
 * and finishes, so the values read for prefilling are not overwritten. Back only hides the
 * keyboard and finishes.
 */
package com.example.supermarket.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.example.lib.Constant;
import com.example.lib.SpUtil;
import com.example.supermarket.R;
import com.example.vo.UserVO;

public class UpdateAmendActivity extends Activity implements
		View.OnClickListener {

	private ProgressDialog progressDialog;
	private Button submit;
	private TextView title;
	private EditText setting_userinfo_mingcheng;
	private EditText setting_userinfo_age;
	private EditText setting_userinfo_phone;
	private EditText setting_userinfo_addresse;
	private RelativeLayout address, age, phone,name;
	
	private ImageButton backbtn;
	Context context;
	RequestQueue requestQueue;
	/**
	 * Replaced in onCreate by the "number" extra; visiable and the submit branch both choose the
	 * field from it.
	 */
	String number = "";
	SpUtil sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changename);
		context = this;
		sp = new SpUtil(context);
		backbtn = (ImageButton) findViewById(R.id.backbtn);
		submit = (Button) findViewById(R.id.submit);
		title = (TextView) findViewById(R.id.textView1);
		setting_userinfo_mingcheng = (EditText) findViewById(R.id.userinfo_mingcheng);
		setting_userinfo_age = (EditText) findViewById(R.id.userinfo_age);
		setting_userinfo_phone = (EditText) findViewById(R.id.userinfo_phone);
		setting_userinfo_addresse = (EditText) findViewById(R.id.userinfo_address);
		backbtn.setOnClickListener(this);
		submit.setOnClickListener(this);
		number = getIntent().getStringExtra("number");
		// Runs only after the views are found and number is set, since it reads both.
		visiable();

	}

	public void visiable() {
		// Case "1" leaves the title and the name field's visibility as the layout sets them; any
		// value other than "1" to "4" changes nothing.
		if (number.equals("1")) {
			setting_userinfo_mingcheng.setText(sp.getString("name"));
			setting_userinfo_age.setVisibility(View.GONE);
			setting_userinfo_phone.setVisibility(View.GONE);
			setting_userinfo_addresse.setVisibility(View.GONE);

		} else if (number.equals("2")) {
			setting_userinfo_age.setVisibility(View.VISIBLE);
			setting_userinfo_mingcheng.setVisibility(View.GONE);
			setting_userinfo_phone.setVisibility(View.GONE);
			setting_userinfo_addresse.setVisibility(View.GONE);
			this.title.setText("年龄");
			if (sp != null) {
				setting_userinfo_age.setText(sp.getString("age"));
			}
		} else if (number.equals("3")) {
			setting_userinfo_phone.setVisibility(View.VISIBLE);
			setting_userinfo_mingcheng.setVisibility(View.GONE);
			setting_userinfo_age.setVisibility(View.GONE);
			setting_userinfo_addresse.setVisibility(View.GONE);
			this.title.setText("手机号");
			if (sp != null) {
				setting_userinfo_phone.setText(sp.getString("phone"));
			}
		} else if (number.equals("4")) {
			setting_userinfo_addresse.setVisibility(View.VISIBLE);
			setting_userinfo_mingcheng.setVisibility(View.GONE);
			setting_userinfo_age.setVisibility(View.GONE);
			setting_userinfo_phone.setVisibility(View.GONE);
			this.title.setText("所在地");
			if (sp != null) {
				setting_userinfo_addresse.setText(sp.getString("address"));
			}
		}
	}

	/**
	 * Builds a UserVO from the stored unsuffixed keys (sex, address, age, name, phone), so edits
	 * saved under the "1"-suffixed keys are not in it.
	 */
	public UserVO setUser() {
		UserVO vo = new UserVO();
		vo.setSex(sp.getString("sex"));
		vo.setAddress(sp.getString("address"));
		vo.setAge(sp.getString("age"));
		vo.setName(sp.getString("name"));
		vo.setPhone(sp.getString("phone"));
		return vo;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backbtn:
			// Hides the keyboard first, then closes without saving anything.
			downkey();
			finish();
			break;
		case R.id.submit:
			downkey();
			
		  // Each branch writes one suffixed key: for example number "2" with the text " 30 "
		  // stores "30" under age1. Any value besides "1" to "3" lands in the address1 branch.
		  if(number.equals("1")){
			 sp.putVal("name1", setting_userinfo_mingcheng.getText().toString().trim());
				sp.commit();
		  } else if (number.equals("2")){
			 sp.putVal("age1", setting_userinfo_age.getText().toString().trim());
				sp.commit();
		  } else if (number.equals("3")){
			 sp.putVal("phone1", setting_userinfo_phone.getText().toString().trim());
				sp.commit();
		  } else {
			 sp.putVal("address1", setting_userinfo_addresse.getText().toString().trim());
				sp.commit();
		  }
		  finish();
			break;
		}
	}
	/**
	 * Hides the soft keyboard from the focused view's window when the input method is active, and
	 * only in that case clears Constant.iskey.
	 */
	private void downkey() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);     
     if (imm.isActive()) {                                   
          // With no focused view nothing is hidden, but the flag is still cleared.
          if (getCurrentFocus() != null) {              
                   imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);   
                   }
          Constant.iskey=false;
     	}
	}

}
