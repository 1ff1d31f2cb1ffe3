/*
 * A screen with a back button and a share button. Sharing first checks that WeChat is installed,
 * then sends a webpage message to a chat session through the SDK. The link carries the stored
 * member id, the title uses the stored name, and the thumbnail is the app icon.
 */
package com.example.supermarket.setting;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.example.lib.SpUtil;
import com.example.supermarket.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

/**
 * 添加好友：把邀请链接分享给微信好友，好友从链接打开应用后两人成为好友
 */
public class AddFriendsActivity extends Activity implements View.OnClickListener {

	/**
	 * Created and registered in `onCreate`; `onClick` depends on it.
	 */
	private IWXAPI api;
	/**
	 * The same id is used both to create the API and to register the app.
	 */
	public final String APP_ID = "YOUR_WECHAT_APP_ID";
	/**
	 * Side length in pixels of the square thumbnail.
	 */
	private static final int THUMB_SIZE = 150;
	/**
	 * Supplies the "id_member" and "name" values read by `weixinShare`.
	 */
	SpUtil sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_friend);
		sp = new SpUtil(this);
		api = WXAPIFactory.createWXAPI(this, APP_ID);
		api.registerApp(APP_ID);
		findViewById(R.id.retbtn).setOnClickListener(this);
		findViewById(R.id.goweixin).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retbtn:
			finish();
			break;
		case R.id.goweixin:
			if (api.isWXAppInstalled()) {
				weixinShare();
			} else {
				Toast.makeText(this, "您还未安装微信应用", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/** 发给微信好友 */
	private void weixinShare() {
		WXWebpageObject webpage = new WXWebpageObject();
		// The member id read from `sp` is appended as the `id_member` query value of the link.
		webpage.webpageUrl = "http://shop.example/index.php/Client/openApp?id_member=" + sp.getString("id_member");
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "您的好友" + sp.getString("name") + "邀请您来使用" + getString(R.string.app_name);
		msg.description = "超市购物，线上返现，大家快来参与!";
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
		// The icon is scaled to 150 by 150 with filtering, then turned into the bytes required by
		// `thumbData`.
		msg.thumbData = Util.bmpToByteArray(Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true), true);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// A timestamp makes each request's transaction string distinct.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		// `WXSceneSession` targets a chat with a friend.
		req.scene = SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}
}
