/*
 * On every broadcast it receives, creates an IWXAPI client from WXAPIFactory and registers the app
 * id with it, keeping no reference afterwards.
 */
package com.example.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final IWXAPI wxapi=WXAPIFactory.createWXAPI(context, null);
		wxapi.registerApp("YOUR_WECHAT_APP_ID");

	}

}
