package com.example.supermarket.collect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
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
import android.widget.Toast;

import com.example.lib.Constant;
import com.example.lib.SpUtil;
import com.example.supermarket.LoginActivity;
import com.example.supermarket.R;
import com.example.supermarket.setting.UserInfoActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

public class CollectCouponWebActivity extends Activity implements
		View.OnClickListener {

	public final String APP_ID = "YOUR_WECHAT_APP_ID";

	private IWXAPI api;

	private TextView titles;
	ImageButton coupon_share, retbtn;
	private ProgressBar webprogressBar;
	public static WebView webview;
	SpUtil sp;
	Button resplay;
	private static final int THUMB_SIZE = 150;
	String name;
	String loginname;
	String code;

	String couponid;
	String description;

	ImageView showImage;

	/**
	 * blockLoadingNetworkImage marks that images are still blocked and is cleared on the first
	 * progress callback; loadflag goes false on a load error and back to true only when the retry
	 * button is pressed.
	 */
	boolean blockLoadingNetworkImage = false;
	boolean loadflag = true;

	String select;
	
	String logo;

	int statues;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_web);
		mContext = this;
		webprogressBar = (ProgressBar) findViewById(R.id.title_bar);
		titles = (TextView) findViewById(R.id.textView1);
		getIntent().getStringExtra("coupon_type");
		getIntent().getStringExtra("member_str");
		sp = new SpUtil(this);
		retbtn = (ImageButton) findViewById(R.id.coupon_backMain);
		coupon_share = (ImageButton) findViewById(R.id.coupon_share);
		retbtn.setOnClickListener(goAction);
		coupon_share.setOnClickListener(shareAction);
		select = getIntent().getStringExtra("select");

		api = WXAPIFactory.createWXAPI(this, APP_ID);
		urls = getIntent().getStringExtra("url");
		api.registerApp(APP_ID);
		/********************* 判断和加载webview ********************/
		loginname = sp.getString("APP_LOGIN_USER_NAME");
		sp.getString("point");
		webview = (WebView) findViewById(R.id.coupon_webview);
		// 允许运行JS
		WebSettings webSettings = webview.getSettings();
		webview.getSettings().setBuiltInZoomControls(false);
		webview.getSettings().setSupportZoom(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setJavaScriptEnabled(true);
		resplay = (Button) findViewById(R.id.resplay);
		resplay.setOnClickListener(this);
		showImage = (ImageView) findViewById(R.id.imageView1);
		// Blocks network images for the first load; onProgressChanged lifts the block on its first
		// callback.
		webview.getSettings().setBlockNetworkImage(true);
		blockLoadingNetworkImage = true;

		
		logo = getIntent().getStringExtra("logo");
		
		// With a "url" extra the page is loaded as given and couponid stays null; otherwise the
		// page is built from the "id" extra, e.g. id 42 gives PATH + "couponDetail?id_log=42".
		if (urls != null) {
			name = getIntent().getStringExtra("name");
			String title = getIntent().getStringExtra("name");
			titles.setText(title);
			webview.loadUrl(urls);
		} else {
			couponid = getIntent().getStringExtra("id");
			name = getIntent().getStringExtra("title");
			String title = getIntent().getStringExtra("name");
			titles.setText(title);
			String url = Constant.ConValue.PATH + "couponDetail?id_log=" + couponid;
			webview.loadUrl(url);
		}
		// 使网页与WebView进行绑定
		webview.setWebViewClient(new WebViewClient() {

			// 加载出错时显示重新加载按钮
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// loadflag stays false, so onPageFinished will not hide the retry button or the
				// placeholder image.
				resplay.setVisibility(View.VISIBLE);
				showImage.setVisibility(View.VISIBLE);
				loadflag = false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (loadflag) {
					resplay.setVisibility(View.GONE);
					// The share button only appears for pages opened by coupon id, since
					// weixinShare builds its link from couponid.
					if (urls != null) {
						coupon_share.setVisibility(View.GONE);
					} else {
						coupon_share.setVisibility(View.VISIBLE);
					}
					showImage.setVisibility(View.GONE);
				}
			}

			// 为了打开新的网页时不调用系统浏览器，而仍在你的WebView中显示 那么就需要重写shouldOverrideUrlLoading
			// 这个方法。不过如果不用加载跳转链接的时候就不用重写。
			@SuppressLint("DefaultLocale")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.indexOf("smt") != -1) {
					String parts[] = url.split("://");
					if (parts[0].equals("smt")) {
						if (parts[1].trim().equals("pickup")) {
							if (loginname != null && !loginname.equals("")) {
								String pickup = "btnsub('" + loginname + "')";
								view.loadUrl("javascript:" + pickup);
							} else {
								showLoginDialog();
							}

						} else if (parts[1].trim().equals("success")) {
							Toast.makeText(CollectCouponWebActivity.this,
									"购买成功,快去商家使用吧!", Toast.LENGTH_SHORT).show();
							finish();
						} else if (parts[1].trim().compareTo("false") > 0) {
							String message[] = parts[1].split("message=");
							if (message.length > 1) {
								try {
									String mess = URLDecoder.decode(
											message[1], "UTF-8");
									if (mess.indexOf("完善") != -1) {
										Dialog alertDialog = new AlertDialog.Builder(
												CollectCouponWebActivity.this).setTitle(mess)
												.setPositiveButton("立即完善",
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																Intent in = new Intent(
																		CollectCouponWebActivity.this,
																		UserInfoActivity.class);
																startActivity(in);
															}
														}).create();
										alertDialog.show();

									} else {
										Toast.makeText(mContext, mess,
												Toast.LENGTH_SHORT).show();
									}
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}
						} else if (parts[1].trim().compareTo("calltel") > 0) {
							String message[] = parts[1].split("phone=");
							try {
								if (message.length > 1) {
									String mess = URLDecoder.decode(
											message[1], "UTF-8");
									Intent phoneIntent = new Intent(
											Intent.ACTION_DIAL,
											Uri.fromParts("tel", mess, null));
									startActivity(phoneIntent);
								}
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						} else {
							view.loadUrl(url);
						}
					}
				} else {
					view.loadUrl(url);
				}
				// Returning true keeps the WebView from loading the URL itself; non-action links
				// are loaded by the view.loadUrl calls above.
				return true;
			}
		});

		// 定义进度条
		webview.setWebChromeClient(new WebChromeClient() {
			// 加载进度变化
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// At 100 the bar is hidden and images unblocked; below 100 the first callback
				// unblocks images and later ones show the bar again if a finished load hid it,
				// e.g. after a reload.
				if (progress == 100) {
					webprogressBar.setVisibility(View.GONE);
					webview.getSettings().setBlockNetworkImage(false);
				} else {
					// 首次回调时放开图片加载，之后确保进度条可见
					if (blockLoadingNetworkImage) {
						webview.getSettings().setBlockNetworkImage(false);// 设置图片
						blockLoadingNetworkImage = false;
					} else if (webprogressBar.getVisibility() == View.GONE) {
						webprogressBar.setVisibility(View.VISIBLE);
					}
				}
			}

			// 弹出JS提示框
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				// The dialog cannot be cancelled, so the page's JavaScript stays paused until OK
				// calls result.confirm(); returning true tells the WebView the alert is handled.
				new AlertDialog.Builder(CollectCouponWebActivity.this)
						.setTitle("提示")
						.setMessage(message)
						.setPositiveButton(android.R.string.ok,
								new AlertDialog.OnClickListener() {
									public void onClick(
											DialogInterface arg0, int arg1) {
										result.confirm();
									}
								}).setCancelable(false).create().show();
				return true;
			};
		});

	}

	private View.OnClickListener goAction = new View.OnClickListener() {
		public void onClick(View arg0) {
			finish();
		}
	};

	private View.OnClickListener shareAction = new View.OnClickListener() {
		public void onClick(View arg0) {
			// Stores the coupon id under "id_log" before sharing; for pages opened by "url" this
			// value is null.
			sp.putVal("id_log", couponid);
			sp.commit();
			if (api.isWXAppInstalled()) {
				// A new thread is used because weixinShare downloads the logo over the network.
				new Thread() {
					public void run() {
						sucess = "ok";
						weixinShare(false);
					}
				}.start();
			} else {
				Toast.makeText(CollectCouponWebActivity.this, "您还未安装微信应用",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	public static String sucess = null;
	private String urls;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.coupon_web, menu);
		return true;
	}

	/**
	 * isFriend true targets a chat session and false the timeline; the only caller passes false. A
	 * failed logo download throws IOException before sendReq, so nothing is shared.
	 */
	private void weixinShare(boolean isFriend) {
		WXWebpageObject webpage = new WXWebpageObject();
		try {
			webpage.webpageUrl = Constant.ConValue.PATH + "share?id_log="
					+ couponid;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			String imageUrl = Constant.ConValue.PHOTO_PATH + logo;
			msg.title = name;
			msg.description = name;
			InputStream in = new URL(imageUrl).openStream();
			Bitmap bmp = BitmapFactory.decodeStream(in);
			in.close();
			// A logo that does not decode is shared without a thumbnail.
			if (bmp != null) {
				// Scaled to 150 by 150 whatever the source shape, so non-square logos are
				// stretched; the full-size bitmap is recycled once the copy exists.
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
						THUMB_SIZE, true);
				bmp.recycle();
				msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
			}
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = isFriend ? SendMessageToWX.Req.WXSceneSession
					: SendMessageToWX.Req.WXSceneTimeline;
			api.sendReq(req);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("DefaultLocale")
	private String buildTransaction(final String type) {
		// Gives the type followed by the current millisecond count, e.g. "webpage" then digits, or
		// the count alone for null.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	boolean flag = false;
	Context mContext;

	/**
	 * Confirm opens LoginActivity and closes this page, so the new login is only used when the
	 * page is opened again; cancel just dismisses.
	 */
	public void showLoginDialog() {
		Dialog alertDialog = new AlertDialog.Builder(this)
				.setTitle("您还没有登录！请登录!")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent in = new Intent(CollectCouponWebActivity.this,
								LoginActivity.class);
						startActivity(in);
						finish();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		alertDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		

		case R.id.resplay:
			// Set before reload so the next onPageFinished can hide the retry button again.
			loadflag = true;
			webview.reload();
			break;
		default:
			break;
		}
	}

}
