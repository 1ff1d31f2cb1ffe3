/*
 * Shows the cash-out screen with the amount from the "money" intent extra and a fixed rules text.
 * onClick finishes the activity on the back button and only shows a notice toast on the take-money
 * button. ToDbc and ToSBC are static helpers that convert between full-width and half-width
 * characters.
 */
package com.example.supermarket.collect;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.supermarket.R;

/**
 * @类说明: 转出现金
 * 
 */
public class TakeMoneyActivity extends Activity implements View.OnClickListener {

	private ImageButton back;
	private Button take_money;
	Context context;
	Toast toast;
	TextView toastText;
	TextView show_money, show_guize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.context = this;
		setContentView(R.layout.activity_takemoney);
		back = (ImageButton) findViewById(R.id.retbtn);
		take_money = (Button) findViewById(R.id.btn_take_money);
		show_money = (TextView) findViewById(R.id.show_money);
		show_guize = (TextView) findViewById(R.id.show_guize);
		String tyrule = "注意事项:" + "\n1、每次提现只能提取100元的整数倍,比如100, 200等;" + "\n2、注册时保留的用户姓名和手机号必须和到账账户上的预留信息完全一致,否则提现无法到账;" + "\n3、每个账户每日可申请一次提现,提现时需填写准确的开户行名称、 账号信息.工作日18:00前申请提现的24小时内到账;18:00后体现的48小时内到账;法定节假日提现顺延至上班第一天处理;" + "\n4、提现手续费:即日起提现免手续费,今日超市特价为您承担!\n";
		show_guize.setText(tyrule);
		/**
		 * 设置按钮监听事件
		 */
		back.setOnClickListener(this);
		take_money.setOnClickListener(this);
		/**
		 * 自定义Toast
		 */
		View toastRoot = getLayoutInflater().inflate(R.layout.toastbg, null);

		// One toast is built once with a custom view and reused for every message; toastText is its text
		// view.
		toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 0);

		toast.setView(toastRoot);
		toastText = (TextView) toastRoot.findViewById(R.id.TextViewInfo);
		// A null or empty extra leaves the amount view with its layout text; otherwise the yuan
		// sign is prefixed, e.g. "100" shows as ￥100.
		String show = getIntent().getStringExtra("money");
		if (show != null && !show.equals("")) {

			show_money.setText("￥" + show);
		}
	}

	@Override
	public void onClick(View v) {
		/**
		 * 按钮的监听事件
		 */
		switch (v.getId()) {
		case R.id.retbtn:

			finish();
			break;

		case R.id.btn_take_money:
			toastText.setText("此功能暂未开通，敬请期待！");
			toast.show();
			break;
		}

	}

	/**
	 * Maps ideographic space 12288 to ASCII space, and moves codes 65281 to 65374 down by 65248,
	 * e.g. 65313 becomes 65 ('A'); all other chars pass through unchanged. A null input throws
	 * from toCharArray.
	 */
	public static String ToDbc(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}

	/**
	 * Does the reverse: space becomes 12288, and every other code below 127, control characters
	 * included, rises by 65248, e.g. 65 becomes 65313.
	 */
	public static String ToSBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 32) {
				c[i] = (char) 12288;
				continue;
			}
			if (c[i] < 127)
				c[i] = (char) (c[i] + 65248);
		}
		return new String(c);
	}

}
