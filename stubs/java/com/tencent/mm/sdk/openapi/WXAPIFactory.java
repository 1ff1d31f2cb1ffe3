package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the old WeChat SDK. The WeChat app is a host program that is not here: this
 * handle reports it installed and accepts each share request, logging what it was asked to
 * share under the tag "WXAPI".
 */
public class WXAPIFactory {

	public static final String TAG = "WXAPI";

	public static IWXAPI createWXAPI(Context context, final String appId) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				Log.i(TAG, "registerApp " + id);
				return true;
			}

			public boolean isWXAppInstalled() {
				return true;
			}

			// Always true; the WeChat SDK returns false for a request that fails its argument
			// check.
			public boolean sendReq(BaseReq req) {
				if (req instanceof SendMessageToWX.Req) {
					SendMessageToWX.Req send = (SendMessageToWX.Req) req;
					String url = send.message.mediaObject instanceof WXWebpageObject
							? ((WXWebpageObject) send.message.mediaObject).webpageUrl : null;
					Log.i(TAG, "share scene=" + send.scene + " url=" + url + " title="
							+ send.message.title + " description=" + send.message.description);
				}
				return true;
			}
		};
	}
}
