/*
 * A dialog using ImageloadingDialogStyle whose content comes from dialog_imageloading, set at
 * construction.
 */
package com.example.view;

import android.app.Dialog;
import android.content.Context;

import com.example.supermarket.R;

/**
 * 图片加载中的对话框
 */
public class ImageLoadingDialog extends Dialog {

	public ImageLoadingDialog(Context context) {
		super(context, R.style.ImageloadingDialogStyle);
		setContentView(R.layout.dialog_imageloading);
	}
}
