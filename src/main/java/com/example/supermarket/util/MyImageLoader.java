/*
 * A lazily created singleton wrapping Universal Image Loader's shared instance, which must be
 * initialized before any call. Each call builds display options with memory and disk caching and
 * one placeholder drawable.
 */
package com.example.supermarket.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 网络图片加载，用Application里配置好的ImageLoader（内存和SD卡缓存）
 */
public class MyImageLoader {

	private static MyImageLoader instance;

	public static synchronized MyImageLoader instance() {
		if (instance == null) {
			instance = new MyImageLoader();
		}
		return instance;
	}

	/** 加载图片到控件，加载中、地址为空和失败时显示默认图 */
	public void listLoaderImages(String url, ImageView imageView, int defaultImage) {
		// The options are rebuilt on every call, so different default images can be used per view.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultImage)
				.showImageForEmptyUri(defaultImage)
				.showImageOnFail(defaultImage)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}

	public void listLoaderImage(String url, ImageView imageView, int defaultImage) {
		// Same behaviour as `listLoaderImages`; it only delegates.
		listLoaderImages(url, imageView, defaultImage);
	}
}
