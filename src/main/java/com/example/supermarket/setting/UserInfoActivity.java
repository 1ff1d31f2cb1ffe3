/*
 * Profile screen for a signed-in member: it shows and edits name, sex, age, phone and address and
 * changes the head photo. onResume fills the fields from SpUtil preferences, preferring a
 * non-empty draft key ending in "1" over the saved key. The save button shows progressDialogs and
 * posts the fields as one JSON form value to updateInfo through Volley; myHandler parses the
 * reply, stores it with saveinfo and closes the screen. For the head photo, a popup starts the
 * camera or gallery, onActivityResult prepares a compressed file in path and posts TO_UPLOAD_FILE
 * to handler. handler runs toUploadFile, and the UploadUtil callbacks come back as handler
 * messages that drive progressDialog and store the returned member record.
 */
package com.example.supermarket.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.lib.Constant;
import com.example.lib.SpUtil;
import com.example.supermarket.LoginActivity;
import com.example.supermarket.R;
import com.example.supermarket.UpdatePhoneActivity;
import com.example.supermarket.ValiteActivity;
import com.example.supermarket.util.AppTools;
import com.example.supermarket.util.CameraManager;
import com.example.supermarket.util.CameraPhoto;
import com.example.supermarket.util.MyImageLoader;
import com.example.supermarket.util.MyVolley;
import com.example.supermarket.util.RoundImageView;
import com.example.supermarket.util.SDCardFileUtils;
import com.example.supermarket.util.UploadUtil;
import com.example.supermarket.util.Utils;
import com.example.view.ClearEditText;
import com.example.view.SelectCarmarsPopupWindow;
import com.example.view.SelectPicPopupWindow;
import com.example.vo.UserVO;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener for its own views and as UploadUtil's progress listener, so upload size,
 * progress and result arrive through initUpload, onUploadProcess and onUploadDone.
 */
public class UserInfoActivity extends Activity implements OnClickListener, UploadUtil.OnUploadProcessListener {
	/**
	 * 去上传文件
	 */
	protected static final int TO_UPLOAD_FILE = 1;
	/**
	 * 上传文件响应
	 */
	protected static final int UPLOAD_FILE_DONE = 2; // 上传文件响应
	/**
	 * 选择文件
	 */
	public static final int TO_SELECT_PHOTO = 3;
	/**
	 * 上传初始化
	 */
	private static final int UPLOAD_INIT_PROCESS = 4;
	/**
	 * 上传中
	 */
	private static final int UPLOAD_IN_PROCESS = 5;
	
	
    /** 拍照 */
    public static final int CAMERA_WITH_DATA = 1;
    /** 从相册中选择 */    
    public static final int PHOTO_PICKED_WITH_DATA = 2;
    /**
     * Request codes for onActivityResult. They overlap in value with the handler message codes
     * above, but the two sets are matched in different switch statements.
     */
    public static final int CROP_PHOTO_DATA = 3;
    
    /**选择4.4**/
    public static final int SELECT_PIC_KITKAT = 6;
   
	private ImageButton backbtn;
	//各种属性点击事件
	private ClearEditText userName_click,age_click,adrress_click;
	/**
	 * These two are plain EditText fields that mostly act as tap targets: sex opens a popup and a
	 * filled phone field opens another screen.
	 */
	private EditText sex_click,phone_click;
	private TextView saveButton;
	private ImageView vatite;
	private TextView showUser,userName,sex,age,phone,adrress;
	/** 用户状态码       0是男，1是女*/
	int state = 0;
    String loginname;
	Context context;
	/**
	 * Preference store shared by the whole screen: onResume reads it, the sex popup and back
	 * button write draft keys, saveinfo writes the server's copy, and getSubmit and toUploadFile
	 * read id_member from it.
	 */
	SpUtil sp;
	/** 用户对象*/
	UserVO vo;
	String show;
	/** 判断跳转到修改电话的标示*/
	String number = "";
	
	SelectCarmarsPopupWindow pop;
	/**
	 * Created on each tap of the sex field; itemsOnClick dismisses it, so it must be assigned
	 * before that listener can fire.
	 */
	SelectPicPopupWindow menuWindow;
	private RoundImageView headPhoto;
	
	/** 保存进度*/
	private ProgressDialog progressDialogs;
	
	String[] olderList=null;
	RequestQueue requestQueue;
	
	int count = 0;
	int save = 0;
	
	//logo
	String headPath;
	String fileDir;
	/**
	 * Compressed JPEG produced by AppTools.zipImage; toUploadFile hands this path to UploadUtil.
	 */
	String filePath;
	int progress;
	int totalsize;
	/**
	 * 上传进度对话框
	 */
	private ProgressDialog progressDialog;
	/**
	 * Source image for the next upload: yasuotemp.png under CameraPhoto.uphandpath after camera or
	 * gallery, or the resolved absolute path for request code 5.
	 */
	String path; //图片路径
	// 选择性别
    private OnClickListener itemsOnClick = new OnClickListener(){

		@Override
		public void onClick(View v) {
			// The popup closes first, whichever button was tapped.
			menuWindow.dismiss();
	    	switch (v.getId()) {
	    	
			// Each choice sets the field text and commits the draft key sex1 ("0" man, "1" woman)
			// at once, so a later onResume shows this choice instead of the saved sex.
			case R.id.btn_take_man:
				sex_click.setText("男");
				sp.putVal("sex1", "0");
				sp.commit();
				state = 0;
				break;
			case R.id.btn_pick_wowman:
				sex_click.setText("女");
				 state = 1;
				 sp.putVal("sex1", "1");
				 sp.commit();
				break;
			default:
				break;
			}
		}
    	
    };
    /**
     * Gets the raw updateInfo reply in msg.obj. If its error value equals the string "0",
     * memberlist is stored through saveinfo, a success toast shows and the screen closes; any
     * other error value shows a failure toast and the screen stays open.
     */
    Handler myHandler = new Handler(){
		public void handleMessage(Message msg) {
			msg.getData();
			String response_str = (String)msg.obj;
			if (!Utils.isEmpty(response_str)) {
				try {
					JSONObject response = new JSONObject(response_str);
					if (response.get("error").equals("0")) {
						JSONObject userobj = response.getJSONObject("memberlist");
						saveinfo(userobj.getString("sex"),userobj.getString("name"),userobj.getString("phone"),userobj.getString("age"),userobj.getString("address"),userobj.getString("head"),userobj.getString("id_member"),userobj.getString("validate"));
					
						Toast.makeText(UserInfoActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
						finish();
						
					}else {
						Toast.makeText(UserInfoActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
			}
			// Runs on every path, including an empty reply or a JSONException, so the save dialog
			// never stays up after a reply.
			if (progressDialogs != null) {
				progressDialogs.dismiss();
				}
		};
		
	};
	// 调用相机和相册
	private OnClickListener itemsOnClicks = new OnClickListener() {
	    
		@Override
		public void onClick(View v) {
			// Like the sex popup, this one is dismissed before the chosen action starts.
			pop.dismiss();
	        switch (v.getId()) {

	            case R.id.btn_take_pic:
	            		// The image file is prepared before the camera starts; the shot is read
	            		// back in onActivityResult under CAMERA_WITH_DATA.
	            		CameraPhoto.CreateImageFile();
	            		CameraPhoto.launchCamera(UserInfoActivity.this,CAMERA_WITH_DATA);
	            		
	                    break;
	                case R.id.btn_pick_xiangce:
	                	AppTools.getSystemImage(UserInfoActivity.this);

	                    break;
	                
	                default:
	                    break;
	            }

	        }
	
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		// Set before SpUtil is built; the toasts and drawable lookups later use it.
		context = this;
		vatite = (ImageView) findViewById(R.id.phone_vaitle);
		
		
		sp = new SpUtil(this.context);
		loginname = sp.getString("APP_LOGIN_USER_NAME");
        vo=new UserVO();
		// Views must be bound here because onResume, which always follows onCreate, writes into
		// them.
		init();
	
	
	}
	@Override
	protected void onResume() {
		// Each field takes the draft key when it is non-empty and otherwise the saved key.
		// Example: age1 = "30" and age = "25" shows 30, while age1 = "" shows 25. The back button
		// clears the drafts.
		if (sp.getString("name1") != null && !sp.getString("name1").equals("")) {
			
			userName_click.setText(sp.getString("name1"));
			
		
		}else {
			if (sp.getString("name") != null) {
				userName_click.setText(sp.getString("name"));
			}
			
		}
		if (sp.getString("sex1") != null && !sp.getString("sex1").equals("")) {
			if (sp.getString("sex1").equals("0")) {
				sex_click.setText("男");
			}else {
				sex_click.setText("女");
			}
		}else {
			// Any saved sex value other than "0" is shown as woman.
			if (sp.getString("sex") != null) {
				if (sp.getString("sex").equals("0")) {
					sex_click.setText("男");
				}else {
					sex_click.setText("女");
				}
			}
		}
		if (sp.getString("age1") != null&&!sp.getString("age1").equals("")) {
			 age_click.setText(sp.getString("age1"));
		}else {
			if (sp.getString("age") != null) {
				 age_click.setText(sp.getString("age"));
			}
			
		}
		if (sp.getString("phone1") != null&&!sp.getString("phone1").equals("")) {
			phone_click.setText(sp.getString("phone1"));

		}else {
			if (sp.getString("phone") != null) {
				phone_click.setText(sp.getString("phone"));
			}
			
		}
		if (sp.getString("address1") != null&&!sp.getString("address1").equals("")) {
			adrress_click.setText(sp.getString("address1"));

		}else {
			if (sp.getString("address") != null) {
				adrress_click.setText(sp.getString("address"));
			}
		}
		// The photo is loaded only for a non-empty head key, as PHOTO_PATH plus the stored name,
		// with nohead_myhome as the placeholder.
		if (sp.getString("head") != null&&!sp.getString("head").equals("")) {
			String photo = sp.getString("head");
			if (photo != null && !photo.equals("")) {
				photo = Constant.ConValue.PHOTO_PATH+photo;
				MyImageLoader.instance().listLoaderImages(photo,headPhoto,R.drawable.nohead_myhome);
			}
		}
		
		//验证部分
		if (sp.getString("validate").equals("1")) {
			// A validate value of "1" selects the authentication drawable; any other value selects
			// authentication_press.
			Drawable check = context.getResources().getDrawable(R.drawable.authentication);
			vatite.setBackgroundDrawable(check);
		}else{
		    Drawable check = context.getResources().getDrawable(R.drawable.authentication_press);
		    vatite.setBackgroundDrawable(check);
		}
		super.onResume();
	}
	/** 初始化*/
	public void init() {
		saveButton = (TextView) findViewById(R.id.tiaoguo);
		userName_click = (ClearEditText) findViewById(R.id.setting_userinfo_mingcheng);

		sex_click = (EditText) findViewById(R.id.setting_userinfo_xingbie);

		age_click = (ClearEditText) findViewById(R.id.setting_userinfo_nianling);

		phone_click = (EditText) findViewById(R.id.setting_userinfo_phonenumber);

		adrress_click = (ClearEditText) findViewById(R.id.setting_userinfo_myadress);
		
		backbtn = (ImageButton)findViewById(R.id.backbtn);
		
		headPhoto = (RoundImageView)findViewById(R.id.stting_head_photo);
		headPhoto.setOnClickListener(this);
		
		backbtn.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		userName_click.setOnClickListener(this);
		sex_click.setOnClickListener(this);
		age_click.setOnClickListener(this);
		phone_click.setOnClickListener(this);
		adrress_click.setOnClickListener(this);
		
		
		fileDir = SDCardFileUtils.getSDCardPath() + "supermarket_photo/photo";
		// A single dialog is reused for every head upload; toUploadFile sets its style and text
		// each time.
		progressDialog = new ProgressDialog(this);
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		/** 点击返回按钮*/
		case R.id.backbtn:
			// Back discards the edit: all five draft keys are emptied so onResume falls back to
			// the saved values, and nothing is sent.
			sp.putVal("name1", "");
			sp.putVal("age1", "");
			sp.putVal("phone1", "");
			sp.putVal("address1", "");
			sp.putVal("sex1", "");
			sp.commit();
			finish();
			break;
			
		case R.id.tiaoguo:
			// Save sends the current field texts, not the draft keys.
			goThread();
			break;
			//上传头像
		case R.id.stting_head_photo:
			// 设置头像
					if (sp.getString("id_member") != null&&!sp.getString("id_member").equals("")) {
						 // Reached only with a non-empty id_member; without one, the else branch
						 // opens LoginActivity.
						 pop = new SelectCarmarsPopupWindow(this, itemsOnClicks );
				  		 pop.showAtLocation((View) findViewById(R.id.pop), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					}else {
						Intent intent = new Intent(this, LoginActivity.class);
					 	startActivity(intent);
					}
			
			break;
		case R.id.setting_userinfo_phonenumber:
			
			// Marker passed to UpdatePhoneActivity as the number extra; ValiteActivity gets the
			// same value as flag.
			number = "3";
			// An empty phone field stays focusable so a number can be typed. A filled one becomes
			// non-focusable and the tap opens a phone-change screen instead.
			if (phone_click.getText() == null||phone_click.getText().toString().equals("") ) {
				phone_click.setFocusable(true);
			}else {
				
				phone_click.setFocusable(false);
				hideIM(v);
				// Only with a saved phone: a verified member (validate "1") goes to
				// ValiteActivity, any other member goes to UpdatePhoneActivity.
				if (sp.getString("phone") != null&&!sp.getString("phone").equals("")) {
					// 判断是否认证                              已经认证
					if (sp.getString("validate").equals("1")) {
						
						Intent intent = new Intent(this, ValiteActivity.class);
						intent.putExtra("flag", "3");
						intent.putExtra("phone", phone_click.getText());
					 	startActivity(intent);
					}else{
						Intent intent = new Intent(this, UpdatePhoneActivity.class);
						intent.putExtra("phone", phone_click.getText());
						intent.putExtra("number",number);
					 	startActivity(intent);
						
					}
				}

			}
		
			break;
		case R.id.setting_userinfo_xingbie:
			// The keyboard is hidden so the popup, anchored to the bottom of R.id.pop, is not
			// covered.
			hideIM(v);
			menuWindow = new SelectPicPopupWindow(this, itemsOnClick);
  			menuWindow.showAtLocation((View) findViewById(R.id.pop), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

			break;
		default:
			break;
		}

	}
	/*** 保存信息*/
    private void goThread() {
    	/** 弹出等待对话框*/
    	progressDialogs = new ProgressDialog(this);
		progressDialogs.setTitle("正在保存");
		progressDialogs.setMessage("请稍后...");
		// The cancel button only closes the dialog; the request that getSubmit already queued
		// keeps running, and myHandler still acts on its reply.
		progressDialogs.setButton("取消请求", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				progressDialogs.dismiss();
				
			}
		});
		progressDialogs.show();
				// The request starts after show, so the dialog is visible while Volley works.
				getSubmit();
	}
    /**
	 * 设置对象
	 */

	public UserVO setUser() {
		// Reads only the draft keys, never the saved ones.
		UserVO vo = new UserVO();
		vo.setSex(sp.getString("sex1"));
		vo.setAddress(sp.getString("address1"));
		vo.setAge(sp.getString("age1"));
		vo.setName(sp.getString("name1"));
		vo.setPhone(sp.getString("phone1"));
		return vo;
	}
   /*** 提交用户信息*/
	public void getSubmit(){
		// Profile update endpoint; the reply goes to myHandler and a network failure goes to the
		// error listener.
		String url = Constant.ConValue.PATH + "updateInfo";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						
						// The reply string goes in msg.obj, where myHandler reads it.
						Message msg = new Message();
						msg.obj = response;
						myHandler.sendMessage(msg);

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// After a network or timeout failure the dialog closes and a toast shows,
						// and the screen stays open for another try.
						if (progressDialogs != null) {
							progressDialogs.dismiss();
						}
						Toast.makeText(context, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();

					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject jsondata = new JSONObject();
					
					jsondata.put("id_member", sp.getString("id_member"));
					String id_menmber = sp.getString("APP_ID_MEMBER_INFO");
					// id_member_info is sent only when that key is present.
					if (id_menmber != null) {
						jsondata.put("id_member_info", id_menmber);
					}
					setUser();
					jsondata.put("name", userName_click.getText());
					if (sex_click.getText().toString().equals("男")) {
						jsondata.put("sex", "0");
					}else {
						jsondata.put("sex", "1");
					}
					jsondata.put("age", age_click.getText());
					jsondata.put("phone", phone_click.getText());
					jsondata.put("address", adrress_click.getText());
					params.put("json", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
			
		};
		// Timeout and retry counts come from Constant so every request uses the same policy.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.ConValue.TIME_OUT,Constant.ConValue.ORDER,Constant.ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
		
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case CAMERA_WITH_DATA:
			if (resultCode == RESULT_OK) {
				// The millisecond time names the compressed copy, giving a file such as
				// <millis>.png under uphandpath.
				long tempTime = System.currentTimeMillis();
				String timestamp = tempTime+"";
				// The rotation is read from the original temp.png, before compression.
				int degree = CameraPhoto.readPictureDegree(CameraPhoto.uphandpath + "temp.png");
				CameraPhoto.compressPhoto(this,timestamp+".png","temp.png");
				// A turned shot is decoded from the compressed copy, rotated by degree and written
				// back over temp.png.
				if (degree != 0) {
					   Bitmap bmp = BitmapFactory.decodeFile(CameraPhoto.uphandpath+timestamp+".png");
					  CameraPhoto.savePhoto(CameraPhoto.rotaingImageView(degree, bmp), "temp.png");
					   
					    Uri uri = Uri.fromFile(new File(CameraPhoto.uphandpath + timestamp+".png"));
						
						if (uri != null) {
							// Both branches end in GetCameraBitmap. It compresses temp.png again
							// into yasuotemp.png and uploads that file, not the timestamped copy;
							// here temp.png holds the turned picture.
							GetCameraBitmap();
							
						} else {
							Toast.makeText(UserInfoActivity.this, "图片获取失败", Toast.LENGTH_SHORT).show();
						}
				}else {
					 Uri uri = Uri.fromFile(new File(CameraPhoto.uphandpath + timestamp+".png"));	
						if (uri != null) {
						
							GetCameraBitmap();
						} else {
							Toast.makeText(context, "图片获取失败", Toast.LENGTH_SHORT).show();
						}
					
					
				}
				 
			
			}
			break;

		// The gallery result goes through the same compression and upload hand-off as
		// GetCameraBitmap, written inline here.
		case PHOTO_PICKED_WITH_DATA:
			if (resultCode == RESULT_OK) {
					// 获取到图片操作
					CameraPhoto.compressPhoto(this, "yasuotemp.png", "temp.png");
					path =CameraPhoto.uphandpath + "yasuotemp.png";
					if (AppTools.isConnect(context)) {
					    if (path != null) {
							// The upload is posted to handler, so toUploadFile runs after
							// onActivityResult has returned.
							handler.sendEmptyMessage(TO_UPLOAD_FILE);

							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						
					} else {
						Toast.makeText(context, "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
					}
				
		    }
			
			break;
		// Request code 5 resolves the returned Uri to an absolute path, stores it in CameraManager
		// and then uploads it through setImage.
		case 5:
			if (data != null) {
				CameraManager.intance().setCameraPath(
						AppTools.getAbsolutePath(this, data.getData()));
				setImage();
			}

			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 返回图片路径<br>
	 * 
	 */
	private void setImage() {
		// An empty SD path stops here with a toast. Otherwise the CameraManager path becomes path
		// and is uploaded only while connected.
		if (AppTools.getSDPath().length() == 0) {
			Toast.makeText(context,"请检查sd卡是否可用!", Toast.LENGTH_SHORT).show();
		} else {
			String file = CameraManager.intance().getCameraPath();
			if (file != null) {
				path = file;
				if (AppTools.isConnect(context)) {
				    if (path != null) {
						handler.sendEmptyMessage(TO_UPLOAD_FILE);

						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					
				} else {
					Toast.makeText(context, "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
				}
			}
		}

	}
	/**
	 * 以post方式上传文件
	 * 
	 * @param RequestURL
	 *            请求服务器的地址
	 * @param params
	 *            请求服务器携带的参数
	 * @return 返回服务器的响应字符串 String
	 * @throws IOException
	 */
	private String upLoadByCommonPost(String RequestURL,
			Map<String, String> params) throws IOException {

		// Builds a multipart POST with one part named logo, sent under the file name image.jpg,
		// with the boundary "*****".
		URL url = null;
		HttpURLConnection con = null;
		DataOutputStream ds = null;
		String response = "";// 返回服务器响应

		String newName = "image.jpg";
		String end = "\r\n";
		String twoHyphens = "--";
		int TIMEOUT = 10000; // 10秒
		String boundary = "*****";
		String charest = "UTF-8";
		String toPath;
		// With an empty path nothing is sent and the empty response string is returned.
		if (!"".equals(path)) {
			toPath = AppTools.getImageCompresPath() + "/"
					+ AppTools.getTime("yyyyMMddHHmmss") + ".jpg";
			if (toPath != null) {
				// The source is first compressed into a new JPEG named after the current time, and
				// that copy is sent.
				filePath = AppTools.zipImage(path, toPath, 600);
			}

			try {
				url = new URL(RequestURL);

				// 初始化HttpURLConnection
				con = (HttpURLConnection) url.openConnection();
				// The 10000 ms timeouts are set as process-wide system properties, not on this
				// connection object.
				System.setProperty("sun.net.client.defaultConnectTimeout",TIMEOUT + "");
				System.setProperty("sun.net.client.defaultReadTimeout",TIMEOUT + "");

				// 输入输出流设置
				con.setDoInput(true);   //允许输入流
				con.setDoOutput(true); //允许输出流
				con.setUseCaches(false);  //不允许使用缓存
				// POST方法
				con.setRequestMethod("POST");
				con.setRequestProperty("Connection", "Keep-Alive");
				con.setRequestProperty("Charset", charest); // 设置编码
				con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

				/**
				 * 开始编写头文件与文件集
				 */
				ds = new DataOutputStream(con.getOutputStream());
				// Body layout: "--*****" CRLF, the disposition header, a blank line, the file
				// bytes in 1024-byte chunks, CRLF, then "--*****--" CRLF to close.
				ds.writeBytes(twoHyphens + boundary + end);
				ds.writeBytes("Content-Disposition: form-data; name=\"logo\";"+ "filename=\"" + newName + "\"" + end);
				ds.writeBytes(end);
				FileInputStream fStream = new FileInputStream(filePath);
				/** 设置每次写入的大小 1024字节 */
				int bufferSize = 1024;
				// 缓冲区
				byte[] buffer = new byte[bufferSize];
				int length = -1;
				// 读取文件
				while ((length = fStream.read(buffer)) != -1) {
					/** 将数据写入DataOutputStream中**/
					ds.write(buffer, 0, length);
				}
				ds.writeBytes(end);
				ds.writeBytes(twoHyphens + boundary + twoHyphens + end);

				/* close streams */
				fStream.close();
				ds.flush();

				/**
				 * 获取响应的流
				 */
				InputStream is = con.getInputStream();
				// The response is read one byte at a time and each byte is appended as a char.
				int ch;
				StringBuffer b = new StringBuffer();
				while ((ch = is.read()) != -1) {
					b.append((char) ch);
				}
				ds.close();
				response = b.toString();

			}  catch (Exception e) {
			} finally {
				// 隐藏进度条
			    	if (progressDialogs != null) {
			
			    		// Any exception leaves response as "", and the save dialog is dismissed
			    		// whatever happened.
			    		progressDialogs.dismiss();
			
			    	}
			}
		}
		return response;
	}
	
	
	/**
	 * 上传
	 */
	private void toUploadFile() {
		progressDialog.setMessage("正在上传文件...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The max and progress come from initUpload and onUploadProcess, so the text shows
		// uploaded over total size.
		progressDialog.setProgressNumberFormat("%1d kb/%2d kb");
		progressDialog.show();
		
		String fileKey = "pic";
		UploadUtil uploadUtil = UploadUtil.getInstance();
		uploadUtil.setOnUploadProcessListener(this);
		// 上传服务器地址
		String url = Constant.ConValue.PATH + "uploadHead";
		JSONObject jsondata = new JSONObject();
		// 这里字符串中，键对应服务器方的键
		try {
			// Without a non-empty id_member the json field is sent as an empty object.
			if (sp.getString("id_member") != null && !sp.getString("id_member").equals("")) {
				jsondata.put("id_member",sp.getString("id_member") );
			}
			
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		Map<String, String> params = new HashMap<String, String>();
		// 这里单独把json提取出来
		params.put("json", jsondata.toString());
		// Each upload compresses path into a new yyyyMMddHHmmss.jpg. With an empty path, filePath
		// keeps the value from an earlier upload, or null on the first.
		if (!"".equals(path)) {
			String toPath = AppTools.getImageCompresPath() + "/"
					+ AppTools.getTime("yyyyMMddHHmmss") + ".jpg";
			if (toPath != null) {
				filePath = AppTools.zipImage(path, toPath, 600);
			}
		}
		// 上传文件
		uploadUtil.uploadFile(filePath, fileKey, url, params);
	}
   /**
    * 上传服务器进程<br>
    * 
    */
	@Override
	public void onUploadProcess(int uploadSize) {
		// Progress is forwarded as a message so the dialog is updated inside handler.
		Message msg = Message.obtain();
		msg.what = UPLOAD_IN_PROCESS;
		msg.arg1 = uploadSize;
		handler.sendMessage(msg);
		
	}
	/**
	 * 上传初始化
	 */
	@Override
	public void initUpload(int fileSize) {
		Message msg = Message.obtain();
		msg.what = UPLOAD_INIT_PROCESS;
		msg.arg1 = fileSize;
		handler.sendMessage(msg);
		
	}
	/**
	 * 上传完成
	 */
	@Override
	public void onUploadDone(int responseCode, String message) {
		// The dialog is closed here, before the result message is handled.
		progressDialog.dismiss();
		Message msg = Message.obtain();
		msg.what = UPLOAD_FILE_DONE;
		msg.arg1 = responseCode;
		msg.obj = message;
		handler.sendMessage(msg);
		
	}
	/**
	 * 显示对话框<br>
	 */
	private void showDialog(String description) {
		// Shows a title and an OK button whose click does nothing beyond closing the dialog.
		Dialog alertDialog = new AlertDialog.Builder(this).setTitle(description)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		alertDialog.show();
	}
	
	/**
	 * Runs the upload steps in order: start the upload, set the dialog max, update progress, then
	 * handle the result.
	 */
	@SuppressLint("HandlerLeak") private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TO_UPLOAD_FILE:
				toUploadFile();
				break;
			case UPLOAD_INIT_PROCESS:
				progressDialog.setMax(msg.arg1);
				break;
			case UPLOAD_IN_PROCESS:
				progressDialog.setProgress(msg.arg1);
				break;
			case UPLOAD_FILE_DONE:
				String obj = null;
				String description = null;
				// A response code of 1 is treated as a completed upload; any other code shows the
				// generic network failure toast.
				if (msg.arg1 == 1) {
					obj = (String) msg.obj;
					if (obj != null) {
						try {
							JSONObject response = new JSONObject(obj);
							// On error "0" the returned member record overwrites the saved keys
							// and the new head is loaded with R.drawable.head as placeholder;
							// otherwise the server's description is shown.
							if (response.get("error").equals("0")) {
								Toast.makeText(UserInfoActivity.this, "上传成功",Toast.LENGTH_SHORT).show();
								JSONObject userobj = response.getJSONObject("memberlist");
								saveinfo(userobj.getString("sex"),userobj.getString("name"),userobj.getString("phone"),userobj.getString("age"),userobj.getString("address"),userobj.getString("head"),userobj.getString("id_member"),userobj.getString("validate"));
								if (userobj.getString("head")==null||userobj.getString("head").equals("")) {
									
								}else {
									String head = userobj.getString("head");
									if (head != null&&!head.equals("")) {
										head = Constant.ConValue.PHOTO_PATH+head;
										MyImageLoader.instance().listLoaderImages(head,headPhoto,R.drawable.head);
									}
								}
							} else {
								description = response.getString("description");
								Toast.makeText(context, description,Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				} else {
					description = "上传失败，请检查网络或稍后再试！";
					Toast.makeText(context, description, Toast.LENGTH_SHORT).show();
				}

			    break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};
	
	

	/**
	 * 保存个人信息
	 */
	public void saveinfo(String sex,String name,String mobilephone,String age,String adrress,String head,String id_member,String validate){
		// 保存信息
		sp.putVal("sex", sex);

		// Only the saved keys are written; the draft keys ending in "1" are untouched, so a
		// non-empty draft still wins in the next onResume.
		sp.putVal("name", name);

		sp.putVal("phone", mobilephone);

		sp.putVal("age", age);

		sp.putVal("address", adrress);

		sp.putVal("head", head);  //头像
		
		sp.putVal("id_member", id_member);
		
		sp.putVal("validate", validate);
		// One commit after all eight puts writes them together.
		sp.commit();
		
	}
	/** 拿到相机的图片*/
	private void GetCameraBitmap() {
		// temp.png is compressed into yasuotemp.png, which becomes path. The upload is posted only
		// while connected, followed by a 500 ms sleep on the calling thread.
		CameraPhoto.compressPhoto(this, "yasuotemp.png", "temp.png");
		path = CameraPhoto.uphandpath  + "yasuotemp.png";
		if (AppTools.isConnect(context)) {
			if (path != null) {
			handler.sendEmptyMessage(TO_UPLOAD_FILE);
			try {
				Thread.sleep(500);

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			}
		} else {
			Toast.makeText(context, "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
		}
		
	}

	// 隐藏软件盘
		private void hideIM(View edt) {
			// A view with no window token is not attached, so nothing is hidden. Any exception is
			// ignored, so a failure here never stops the popup or screen change that follows.
			try {
				InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				IBinder windowToken = edt.getWindowToken();
				if (windowToken != null) {
					im.hideSoftInputFromWindow(windowToken, 0);
				}
			} catch (Exception e) {
			}
		}

}
