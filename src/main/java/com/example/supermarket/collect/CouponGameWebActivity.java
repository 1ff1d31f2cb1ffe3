/*
 * Shows a game page in a WebView, titled by the "name" extra, with a progress bar and a retry
 * button plus image that appear when loading fails. The URL is the "gameurl" extra when "gameFlag"
 * is "go", otherwise a fixed address. Network images are blocked before the first load and
 * unblocked as progress arrives, every link is loaded inside the same WebView, and JavaScript
 * alerts are shown as native dialogs. The share and back buttons both close the activity.
 */
package com.example.supermarket.collect;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.lib.SpUtil;
import com.example.supermarket.LoginActivity;
import com.example.supermarket.R;

public class CouponGameWebActivity extends Activity implements View.OnClickListener{
	private TextView titles;
	private ProgressBar webprogressBar;
	Context mContext;
	/**
	 * Static, so it is shared by all instances and each onCreate replaces it with the newest view.
	 */
	public static  WebView  webview;
	SpUtil sp;
	String  couponid;
	ImageButton coupon_share;
	Button resplay;
	private static final int THUMB_SIZE = 150;
	ImageView showImage;
    ImageButton    retbtn;
    private String url;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_web);
		mContext=this;
		webprogressBar = (ProgressBar) findViewById(R.id.title_bar);
		titles = (TextView)findViewById(R.id.textView1);
		String name = getIntent().getStringExtra("name");
		if(name!=null){
			titles.setText(name);
		}
		sp=new SpUtil(this);
        coupon_share = (ImageButton)findViewById(R.id.coupon_share);
        coupon_share.setOnClickListener(goAction);
		retbtn =(ImageButton)findViewById(R.id.coupon_backMain);
		retbtn.setOnClickListener(goAction);
		sp.getString("point");

		String gameurl = getIntent().getStringExtra("gameurl");
		String gameFlag = getIntent().getStringExtra("gameFlag");
		if (gameFlag!=null&&gameFlag.equals("go")) {
			url = gameurl;
		}else{
			url = "http://192.168.0.222/slot/index.html";
		}

		webview = (WebView) findViewById(R.id.coupon_webview);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setJavaScriptEnabled(true);
		resplay = (Button) findViewById(R.id.resplay);
		resplay.setOnClickListener(this);
		showImage = (ImageView) findViewById(R.id.imageView1);
		final String mCacheDir = this.getFilesDir().getAbsolutePath()
				+ "/webcache";
		webSettings.setUseWideViewPort(true); //设置此属性，可任意比例缩放
		webSettings.setLoadWithOverviewMode(true);
		// Images start blocked and the flag is set, so the first progress callback unblocks them.
		webview.getSettings().setBlockNetworkImage(true);
		blockLoadingNetworkImage = true;
		webview.loadUrl(url);
		//通过此方法是实现点击链接时在webview显示网页内容
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {
				// Setting loadflag false makes onPageFinished, which still fires after an error,
				// leave the retry button and image visible.
				resplay.setVisibility(View.VISIBLE);
				showImage.setVisibility(View.VISIBLE);
				loadflag = false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Only after a load without error are the retry button and image hidden.
				if(loadflag){
					resplay.setVisibility(View.GONE);
					showImage.setVisibility(View.GONE);
				}
			}
			// 覆写shouldOverrideUrlLoading实现内部显示网页
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Loading the URL here and returning true keeps every link inside this WebView
				// instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
		webview.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// Images are unblocked by the first progress update, or at 100 if that comes first;
				// the bar is shown again on later updates if it was hidden.
				if (progress == 100) {
					webprogressBar.setVisibility(View.GONE);
					webview.getSettings().setBlockNetworkImage(false);
				} else if (blockLoadingNetworkImage) {
					webview.getSettings().setBlockNetworkImage(false);
					blockLoadingNetworkImage = false;
				} else if (webprogressBar.getVisibility() == View.GONE) {
					webprogressBar.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				//注意：
                //返回true后，WebView将不会调出默认的的alert()对话框。
                //返回false后，WebView则会调出默认的的alert()对话框。
                new AlertDialog.Builder(CouponGameWebActivity.this)
                  .setTitle("提示")
                  .setMessage(message)
                  .setPositiveButton(android.R.string.ok, 
                      new AlertDialog.OnClickListener(){
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// confirm() releases the page script waiting in alert(); the dialog is
							// not cancelable, so OK is the only way to close it.
							result.confirm();
						}
					})
                    .setCancelable(false)
                    .create()
                    .show();
                return true;
			}
		});
	}
	/**
	 * True from onCreate until the first progress update unblocks network images.
	 */
	boolean blockLoadingNetworkImage = false;
	/**
	 * False after a load error until resplay is tapped.
	 */
	boolean loadflag = true;
	boolean flag =false;
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.coupon_web, menu);
		return true;
	}
	/**
	 * 创建一个登录提示消息框对象
	 */
	public void showLoginDialog() {
		// OK opens LoginActivity and finishes this screen; Cancel only closes the dialog.
		Dialog alertDialog = new AlertDialog.Builder(this)
		.setTitle("您还没有登录！请登录!")
		.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						Intent in = new Intent(CouponGameWebActivity.this,
								LoginActivity.class);
						startActivity(in);
						finish();
					}
				}).setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
								int which) {
			}
		}).create();
		alertDialog.show();
	}
	/**
	 * Set on both the share and back buttons, so either one just finishes the activity.
	 */
	private View.OnClickListener goAction = new View.OnClickListener(){
		@Override
		public void onClick(View arg0) {
			finish();
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.coupon_backMain:
				finish();
				break;
			case R.id.resplay:
				// loadflag must be reset before reload so that a successful reload hides the retry
				// button and image in onPageFinished.
				loadflag = true;
				webview.reload();
				break;
		}
	}

}
