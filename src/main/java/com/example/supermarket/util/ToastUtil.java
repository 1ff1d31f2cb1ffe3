/*
 * Small UI helpers: a short toast, and a progress dialog that is returned unshown.
 */
package com.example.supermarket.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void show(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** 带提示文字的加载框，由调用方show和dismiss */
	public static ProgressDialog getInfoProgressDialog(Context context, String msg) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		// The user can dismiss it with back, so callers can't assume it stays up until they
		// dismiss it.
		dialog.setCancelable(true);
		return dialog;
	}
}
