/*
 * Fetches an image path from the server's getWeixinImg endpoint, shows that image in an ImageView
 * and lets the user save it as a JPEG on external storage. onCreate calls getwei, which shows a
 * progress dialog and queues a Volley POST. The response string reaches dataHandler, which reads
 * "path", prefixes PHOTO_PATH and loads the image through MyImageLoader. Tapping the look_weixin
 * text runs saveFileRunnable on a new thread, which writes the shown bitmap and records the result
 * in mSaveMessage. messageHandler then reads that field on the main thread to show a success
 * dialog or a failure toast.
 */
package com.example.supermarket.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.lib.Constant;
import com.example.lib.SpUtil;
import com.example.supermarket.R;
import com.example.supermarket.util.MyImageLoader;
import com.example.supermarket.util.MyVolley;
import com.example.supermarket.util.Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinActivity extends Activity implements View.OnClickListener {
	private ImageView shouquan;
	private TextView sendweixin;
	private ImageButton retbtn;
	private ProgressDialog progressDialog;
	Context context;
	private ProgressDialog mSaveDialog = null;
	private Bitmap mBitmap;
	private String mSaveMessage;
	private String mFileName="weixin.jpg";
	private String filePath="";
	/**
	 * Built once when the class loads, from the external storage root; saveFile creates this
	 * folder and writes into it.
	 */
	private static final String ALBUM_PATH
	= Environment.getExternalStorageDirectory() + File.separator + "/supermarket_photo" + File.separator;
	boolean sdCardExist = Environment.getExternalStorageState().equals(
			android.os.Environment.MEDIA_MOUNTED);// 是否存在SD内存卡
	SpUtil sp;
	Runnable shopThread = new Runnable() {

		@Override
		public void run() {

			getJsonPost();
		}
	};
	/**
	 * Runs on the thread that created the activity; msg.obj holds the raw response string passed
	 * on by getJsonPost.
	 */
	Handler dataHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			msg.getData();

			// The dialog is hidden at once and dismissed only after a non-empty response; a JSON
			// error still reaches the dismiss below.
			if (progressDialog != null) {
				progressDialog.hide();
			}
			String response_str = (String) msg.obj;
			if (!Utils.isEmpty(response_str)) {
				try {
					JSONObject jo=new JSONObject(response_str);
					// A response without "path" throws JSONException here, so no image is loaded.
					String path=jo.getString("path");
					path=Constant.ConValue.PHOTO_PATH+path;
					// Example: a path value "a.jpg" becomes PHOTO_PATH + "a.jpg";
					// commodity_logo_default is passed as the default image.
					MyImageLoader.instance().listLoaderImage(path, shouquan, R.drawable.commodity_logo_default);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}

		}

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lookweixin);
		context=this;
		findviewById();
		getwei();
	}
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	public void findviewById() {
		sendweixin = (TextView) findViewById(R.id.look_weixin);
		shouquan = (ImageView) findViewById(R.id.weixin_pic);
		retbtn=(ImageButton) findViewById(R.id.look_back);
		retbtn.setOnClickListener(this);
		sendweixin.setOnClickListener(this);
	}

	/**
	 * Builds the progress dialog once and reuses it; its cancel button only dismisses the dialog,
	 * so the queued request still runs and a later response still loads the image.
	 */
	public void getwei(){
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog
					.setTitle("\u6b63\u5728\u751f\u6210\u4e8c\u7ef4\u7801");
			progressDialog.setMessage("\u8bf7\u7a0d\u540e...");
			progressDialog.setButton("\u53d6\u6d88\u8bf7\u6c42",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									progressDialog
											.dismiss();

								}
							});

		}
		progressDialog.show();
		getJsonPost();
	}
	/**
	 * Shows its own lazily built save dialog and sends the same image request again.
	 */
	public void savewei(){
		if (mSaveDialog == null) {
			mSaveDialog = new ProgressDialog(this);
			mSaveDialog.setTitle("\u4fdd\u5b58\u56fe\u7247");
			mSaveDialog.setMessage("\u56fe\u7247\u6b63\u5728\u4fdd\u5b58\u4e2d\uff0c\u8bf7\u7a0d\u7b49...");
			mSaveDialog.setButton("\u53d6\u6d88\u8bf7\u6c42",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									mSaveDialog.dismiss();

								}
							});
		}
		mSaveDialog.show();
		getJsonPost();
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.look_weixin:
			// Bitmap compression and the file write run off the main thread; the result comes back
			// through messageHandler.
			new Thread(saveFileRunnable).start();
			break;
		case R.id.look_back:
			finish();
			break;
		}

	}
	/**
	 * Posts to PATH + "getWeixinImg" with one form field; every request it builds is tagged "add".
	 */
	public void getJsonPost(){
		String url = Constant.ConValue.PATH+"getWeixinImg";
		StringRequest postRequest=new StringRequest(Request.Method.POST, 
				url, 
	            new Response.Listener<String>() 
	            {
	                @Override
	                public void onResponse(String response) 
	                {
	                	// Cancels other queued requests tagged "add", so they do not deliver a
	                	// second response to dataHandler.
	                	MyVolley.getRequestQueue().cancelAll("add");
				
					Message msg=new Message();
					msg.obj=response;
					dataHandler.sendMessage(msg);

	                }
	            },
	            
	            new Response.ErrorListener() 
	            {
	                @Override
	                public void onErrorResponse(VolleyError error) 
	                {
	                	// On a network or server error the progress dialog is dismissed and a
	                	// failure toast is shown; the image view is left as it was.
	                	if (progressDialog != null) {
							progressDialog.dismiss();
						}
						Toast.makeText(context,
								"\u8bf7\u6c42\u5931\u8d25\u8bf7\u68c0\u67e5\u7f51\u7edc\u662f\u5426\u5b8c\u597d!",
								Toast.LENGTH_SHORT)
								.show();

	                }
	            }
	    ) 
	    {
	        @Override
	        protected Map<String, String> getParams() 
	        {
	            Map<String, String> params = new HashMap<String, String>();
	            // The single "json" field carries an empty object, "{}".
	            params.put("json",(new JSONObject()).toString());
	            return params;
	        }
	        
	        
	    };
	    postRequest.setTag("add");
	    postRequest.setRetryPolicy(new DefaultRetryPolicy(
				Constant.ConValue.TIME_OUT, // SOCKET_TIMEOUT:连接超时ms
				Constant.ConValue.ORDER, // maxNumRetries:重新连接次数
				Constant.ConValue.ORDER_TIME));// backoffMultiplier
		MyVolley.getRequestQueue().add(postRequest);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the progress dialog so it is not left attached to a destroyed window.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		
	}
	
	private Runnable saveFileRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Stays the failure message unless the file is written.
			mSaveMessage = "\u56fe\u7247\u4fdd\u5b58\u5931\u8d25\uff01";
			try {		
				// Reads the bitmap currently shown in the ImageView; a null drawable or bitmap, or
				// an IOException from saveFile, leaves the failure message.
				BitmapDrawable bmpDrawable = (BitmapDrawable)shouquan.getDrawable();
				if(bmpDrawable!= null){
					Bitmap bmp = bmpDrawable.getBitmap();
					if (bmp != null){
						saveFile(bmp, mFileName);
						mSaveMessage = "\u56fe\u7247\u4fdd\u5b58\u6210\u529f\uff01";
					}
					else {
						mSaveMessage = "\u56fe\u7247\u4fdd\u5b58\u5931\u8d25\uff01";
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Sent whether or not a file was written: the main thread shows the result dialog after
			// a written file, else a toast of the failure.
			messageHandler.sendMessage(messageHandler.obtainMessage());
		}
	};
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Success is decided by comparing mSaveMessage with the success text, which the worker
			// thread sets before sending this message.
			if (mSaveMessage.equals("\u56fe\u7247\u4fdd\u5b58\u6210\u529f\uff01")) {
				showdialog();
			} else {
				Toast.makeText(context, mSaveMessage, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * When external storage is mounted, inserts the shown bitmap into the system image store under
	 * the title "weixin.jpg", dismisses the save dialog and shows the success dialog, then sends a
	 * media-mounted broadcast for the storage root.
	 */
	private void SaveImageToSysAlbum() {
		if (sdCardExist) {
			BitmapDrawable bmpDrawable = (BitmapDrawable)shouquan.getDrawable();
			Bitmap bmp = bmpDrawable.getBitmap();
			if (bmp != null) {
				// Errors from insertImage are only printed; the broadcast below is sent either
				// way.
				try {
					MediaStore.Images.Media.insertImage(getContentResolver(),
							bmp, "weixin.jpg", "");
					if (mSaveDialog != null) {
						mSaveDialog.dismiss();
					}
					showdialog();
					
				} catch (Exception e) {
					e.printStackTrace();
					
				}
			} else {
				Toast.makeText(this,
						"\u6ca1\u6709\u56fe\u7247\u9700\u8981\u4fdd\u5b58",
						Toast.LENGTH_SHORT).show();
			}
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
					.parse("file://" + Environment.getExternalStorageDirectory())));
		}
	}
	/**
	 * Builds and shows a confirmation alert whose only button has an empty listener, so pressing
	 * it just closes the dialog.
	 */
	public void showdialog() {
		Dialog alertDialogs = new AlertDialog.Builder(this).setTitle(
				"\u5b58\u50a8\u7167\u7247\u6210\u529f").setMessage(
				"\u60a8\u5df2\u5c06\u4e8c\u7ef4\u7801\u5b58\u5165\u56fe\u5e93\u4e2d\uff0c\u6253\u5f00\u5fae\u4fe1\u53bb\u626b\u4e00\u626b\u3002")
				.setPositiveButton("\u77e5\u9053\u4e86",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create();
		alertDialogs.show();

	}
	/**
	 * Creates only the last folder of ALBUM_PATH if it is missing, then writes the bitmap as JPEG
	 * at quality 80, replacing any earlier file of the same name.
	 */
	public void saveFile(Bitmap bm, String fileName) throws IOException {  
		File dirFile = new File(ALBUM_PATH);
		if(!dirFile.exists()){
			dirFile.mkdir();
		}
		File myCaptureFile = new File( ALBUM_PATH+fileName);		
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
		bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		bos.flush();
		bos.close();
	} 

}
