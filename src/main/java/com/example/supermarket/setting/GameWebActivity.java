/*
 * Sets the title from the "name" extra and loads the "gameurl" extra in a `WebView`; each extra is
 * skipped when it is missing.
 */
package com.example.supermarket.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.example.supermarket.R;

/**
 * 游戏网页：打开"gameurl"，标题为"name"
 */
public class GameWebActivity extends Activity {

	/** 静态，设置页清除缓存时清理它的历史和缓存 */
	public static WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game);
		String name = getIntent().getStringExtra("name");
		if (name != null) {
			((TextView) findViewById(R.id.textView1)).setText(name);
		}
		findViewById(R.id.retbtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// Each new instance overwrites the static field, so it refers to the most recently created
		// page's `WebView`.
		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		// With a `WebViewClient` set, links open inside this `WebView` instead of in an external
		// browser.
		webview.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra("gameurl");
		if (url != null) {
			webview.loadUrl(url);
		}
	}
}
