/*
 * Lets the user enter the ticket number, amount and date of a photographed receipt, then sends the
 * image and those fields to the server. onCreate binds the views and creates the preferences
 * helper before it reads the intent extras, because getString reads id_task from preferences; it
 * then shows the image downsampled. The upload button checks the date and the fields, then posts
 * TO_UPLOAD_FILE to the handler. The handler calls toUpdateFile when the update extra is non-empty
 * and toUploadFile otherwise. UploadUtil reports size, progress and completion through the
 * listener methods, and the handler turns these into progress-dialog updates and a result dialog
 * or toast.
 */
package com.example.supermarket.special;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.lib.Constant;
import com.example.lib.ScreenManagers;
import com.example.lib.SpUtil;
import com.example.supermarket.MainActivity;
import com.example.supermarket.R;
import com.example.supermarket.util.AppTools;
import com.example.supermarket.util.UploadUtil;
import com.example.view.KeyboardListenRelative;
import com.example.vo.SelectFriendsVO;
import com.example.vo.TakePhotoInfoVO;

import java.io.File;
import java.lang.ref.SoftReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CamerasActivity extends Activity implements View.OnClickListener,
UploadUtil.OnUploadProcessListener{
	private ImageButton back;
	private ProgressDialog progressDialog;
	private ImageView showImage;
	private EditText superNume;
	private EditText superMoney;
	private EditText superName;
	private EditText superTime;
	private TextView carma_show;
	private TextView scanning;
	/**
	 * judgeNull fills these from the trimmed amount, date and ticket-number fields, and both
	 * upload methods read them when they build the JSON form.
	 */
	String total;
	String create_time;
	String number;
	/**
	 * Handler message codes: TO_UPLOAD_FILE starts the upload, and UPLOAD_FILE_DONE carries the
	 * response code in arg1 and the response text in obj. They must stay distinct from
	 * UPLOAD_INIT_PROCESS and UPLOAD_IN_PROCESS (4 and 5).
	 */
	protected static final int TO_UPLOAD_FILE = 1;
	protected static final int UPLOAD_FILE_DONE = 2; // 上传文件完毕

	public static final int TO_SELECT_PHOTO = 3; // 选择图片标志
	private Bitmap photo;
	
	private static final int DATE_DIALOG_ID = 0;
	private Button upload;

	private static Bitmap bitmapTreated;

	Context context;
	SpUtil sp;

	List<SelectFriendsVO>list;
	
	private List<Map<String, String>> gamelist;
	String result="";
	private String tp = null;
	/**
	 * getString replaces this with the filename extra, so it can become null; the upload click
	 * then shows a path-error toast instead of uploading.
	 */
	private String fileName = "";
	String filePath;
	/**
	 * Holds the id_task extra, while id_task below is read from preferences and is the value sent
	 * to the server.
	 */
	String id_tasks;

	String type;
	
	String id_task;
	String id_actives;
	
	String id_markets;
	String address;
	String market_name;
	String tel;
	String location;
	String flag;
	
	String id_uploads_log;

	String coupon_type;

	/**
	 * A non-empty value switches the flow to replacing an earlier upload, identified by
	 * id_uploads_log.
	 */
	String update;
	String reate_mount;
	List<TakePhotoInfoVO> lists;
	
	/** 时间 */
	private int mYear;
	/**
	 * The month is kept 0-based, as Calendar and DatePicker give it, and every text built from it
	 * adds one.
	 */
	private int mMonth;
	private int mDay;
	Calendar c;
	String days;

	int count = 0;

	/**
	 * Holds the decoded preview; onCreate recycles any earlier one before it decodes a new one.
	 */
	private SoftReference<Bitmap> bitmapS;
	ViewGroup.LayoutParams params;
	private final static int SHOWRESULT = 257;
	private final static int SHOWLonding = 258;
	KeyboardListenRelative relativeLayout;
	int height;
	int screenHeight;
	int totalsize;
	int progress;
	int yearday;
	ScrollView scrollview;
	String pic;
	private static final int UPLOAD_INIT_PROCESS = 4;
	private static final int UPLOAD_IN_PROCESS = 5;
protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collece_upload);
		init();
		context = this;
		sp = new SpUtil(context);
		getString();
		
		//根据获取的不同类型做判断
		if(coupon_type!=null){
			if(coupon_type.equals("4")){
				if(reate_mount!=null){
					carma_show.setText("正确完整填写小票信息，审核成功即可获得返现\u00a5"+reate_mount);
				}
			}else{
				carma_show.setText("正确完整填写小票信息，审核成功即可获得更多金币，享受优惠。");
			}
		}
		ScreenManagers.getScreenManager().exit();

		// The photo is shown decoded at an eighth of its width and height.
		BitmapFactory.Options ops = new BitmapFactory.Options();
		ops.inSampleSize = 8;
		
		 
		// fileName is null when the extra is absent; decoding is then skipped and the image view
		// stays empty.
		if (fileName != null) {

			System.out.println("文件:" + fileName);

			AppTools.getBitmapDegree(fileName);

			// The nested checks cover three cases: a reference never set, one already cleared by
			// the collector, and a bitmap already recycled.
			if (bitmapS != null) {
				if (bitmapS.get() != null) {
					if (!bitmapS.get().isRecycled()) {
						bitmapS.get().recycle();
						bitmapS = null;
					}
				}
			}
			bitmapS = new SoftReference<Bitmap>(
					BitmapFactory.decodeFile(fileName, ops));

			Drawable drawable = AppTools
					.convertBitmap2Drawable(bitmapS.get());
			showImage.setBackgroundDrawable(drawable);

		}
		progressDialog = new ProgressDialog(this);

		// The picker and the date check start from today. days keeps the same date as unpadded
		// text, e.g. month index 2 and day 5 give year-3-5.
		c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		days = mYear + "-" + (mMonth + 1) + "-" + mDay;

	}



	/**
	 * Writes the chosen date with a 1-based month and a trailing space. judgeNull trims that
	 * space, and the upload click rebuilds the date from mYear, mMonth and mDay rather than from
	 * this text.
	 */
	private void updateDisplay() {
		superTime.setText(new StringBuilder().append(mYear).append("-")
				.append(mMonth + 1).append("-").append(mDay).append(" "));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Reached through showDialog(DATE_DIALOG_ID) from the date field. The picker opens on the
		// stored mYear, mMonth and mDay, and any other id yields no dialog.
		switch (id) {
		case DATE_DIALOG_ID:
			return new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
		}
		return null;
	}

	/**
	 * Stores the picked date, with the month still 0-based, and refreshes the date field.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			yearday = mYear + (mMonth + 1) + mDay;
			updateDisplay();
		}
	};

	// 初始化
	public void init() {

		// Must run before onCreate sets the coupon_type text, since every view field is bound
		// here. The back, date and upload views send their clicks to onClick.
		back = (ImageButton) findViewById(R.id.backbtn);
		back.setOnClickListener(this);
		showImage = (ImageView)findViewById(R.id.image);
		carma_show=(TextView)findViewById(R.id.camara_show);
		superNume = (EditText) findViewById(R.id.link_number);
		superMoney = (EditText) findViewById(R.id.link_money);
		superName = (EditText) findViewById(R.id.link_name);
		superTime = (EditText) findViewById(R.id.link_time);
		superTime.setOnClickListener(this);


		upload = (Button) findViewById(R.id.upload);
		upload.setOnClickListener(this);

	}

	// 对组件进行监听
	@Override
	public void onClick(View v) {
		// Back empties the ticket number, amount and date, then closes the screen. The date field
		// hides the keyboard and opens the picker. Upload runs the checks below.
		switch (v.getId()) {
		case R.id.backbtn:
			clear();

			finish();

			break;
		case R.id.link_time:// 选择时间
			hideIM(v); //隐藏软键盘
			showDialog(DATE_DIALOG_ID);
			break;
		case R.id.upload:// 上传

			// Today and the chosen date are built the same way and parsed with yyyy-MM-dd, which
			// accepts an unpadded month and day. The comparison is therefore by whole day: today
			// passes, while tomorrow is refused with a toast.
			Calendar ca = Calendar.getInstance();// 当前时间
			String nowTime = new StringBuilder().append(ca.get(Calendar.YEAR))
					.append("-").append(ca.get(Calendar.MONTH) + 1)
					.append("-").append(ca.get(Calendar.DAY_OF_MONTH))
					.toString();
			String selectTime = new StringBuilder().append(mYear).append("-")
					.append(mMonth + 1).append("-").append(mDay).toString();

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date selectDate = sdf.parse(selectTime);// 选择的时间
				Date nowDate = sdf.parse(nowTime);// 当前时间

				if (selectDate.getTime() > nowDate.getTime()) {
					Toast.makeText(this, "请选择小于当前的日期",
							Toast.LENGTH_SHORT).show();
				} else {

					// Once every field is filled, the shuoming preference is set to "1" and
					// connectivity is checked. The upload is then posted to the handler rather
					// than started directly.
					boolean judge = judgeNull();
					if (judge == true) {
						sp.putVal("shuoming", "1");
						sp.commit();
						boolean isConn = AppTools.isConnect(context);
						if (isConn == true) {
							if (fileName != null) {
								handler.sendEmptyMessage(TO_UPLOAD_FILE);
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							} else {
								Toast.makeText(this, "上传的文件路径出错", Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(context, "网络异常，请检查网络！",
									Toast.LENGTH_SHORT).show();
						}

					}
				}

			} catch (ParseException e) {
				// A parse failure only prints the trace, and nothing is shown to the user.
				e.printStackTrace();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * The shop-name field is not emptied here.
	 */
	public void clear() {

		superNume.setText("");
		superMoney.setText("");
		superTime.setText("");

	}

	// 判断各项是否有为空 的
	private boolean judgeNull() {
		// Checks the ticket number, amount and date in that order and toasts only the first empty
		// one; whitespace-only input counts as empty. On success it copies the trimmed values into
		// number, total and create_time and returns true.
		boolean filled = false;
		Pattern p = Pattern.compile("[0-9]*");
		p.matcher(superMoney.getText());
		
		 if (superNume.getText().toString().trim().equals("")) {
				Toast.makeText(context, "消费票号不能为空", Toast.LENGTH_SHORT).show();
		}
		else if (superMoney.getText().toString().trim().equals("")) {
				Toast.makeText(context, "消费金额不能为空", Toast.LENGTH_SHORT).show();
		}
		
			else if (superTime.getText().toString().trim().equals("")) {
				Toast.makeText(context, "消费时间不能为空", Toast.LENGTH_SHORT).show();
			} else {
				number = superNume.getText().toString().trim();
				total = superMoney.getText().toString().trim();
				create_time = superTime.getText().toString().trim();
				filled = true;
			}

		
		return filled;
	}

/**
 * 获取SD路径
 *
 * @return
 */
public static String getSDPath() {
	// Gives the supermarket_photo folder under the external storage root when storage is mounted,
	// and null otherwise. The folder is only named here, not created.
	File sdDir = null;
	boolean sdCardExist = Environment.getExternalStorageState().equals(
			android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
	if (sdCardExist) {
		sdDir = Environment.getExternalStorageDirectory(); // 获取根目录
		sdDir = new File(sdDir + File.separator
				+ "supermarket_photo");
	}

	return sdDir == null ? null : sdDir.toString();

}

/**
 * 日期控件
 *
 * @return
 */
public Dialog onCreateDialog() {
	// Builds a picker that opens on today and writes the choice into the date field in Chinese
	// year-month-day form, unlike the dashed form of updateDisplay.
	Calendar c = Calendar.getInstance();
	Dialog dialog = null;
	dialog = new DatePickerDialog(this,
			new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker dp, int year, int month,
						int dayOfMonth) {
					superTime.setText(new StringBuilder()
							.append(year)
							.append("年")
							.append(month + 1)
							.append("月")
							.append(dayOfMonth)
							.append("日")
							.toString());
				}
			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
			c.get(Calendar.DAY_OF_MONTH));
	return dialog;
}

//隐藏键盘
private void hideIM(View edt) {
	// Hides the soft keyboard of the window that holds the given view. A detached view has no
	// token and is skipped, and any exception is ignored.
	try {
		InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		IBinder windowToken = edt.getWindowToken();

		if (windowToken != null) {
			im.hideSoftInputFromWindow(windowToken, 0);

		}
	} catch (Exception e) {
	}
}
	
	
	/**
	 * 上传完毕后的处理重点
	 */
	@Override
	public void onUploadDone(int responseCode, String message) {
		// Hides the progress dialog and hands the code and the response text to the handler, which
		// acts only on code 1.
		progressDialog.dismiss();
		Message msg = Message.obtain();
		msg.what = UPLOAD_FILE_DONE;
		msg.arg1 = responseCode;
		msg.obj = message;
		handler.sendMessage(msg);

	}

	/**
	 * 上传文件到服务器
	 */
	private void toUploadFile() {

		// The dialog's maximum and position are set later from the initUpload and onUploadProcess
		// messages.
		progressDialog.setMessage("正在上传文件...");
		
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgressNumberFormat("%1d kb/%2d kb");
		progressDialog.show();
		
		// The photo goes under form key pic, and all other fields travel as one json form
		// parameter. This instance is registered as the listener before the upload starts.
		String fileKey = "pic";
		UploadUtil uploadUtil = UploadUtil.getInstance();;
		uploadUtil.setOnUploadProcessListener(this);  //设置监听器监听上传状态
	
		final String url = Constant.ConValue.PATH + "uploadTicket";// 上传的路径
		
		JSONObject jsondata=new JSONObject();
		try {
			jsondata.put("total", total);
			jsondata.put("create_time", create_time);
			jsondata.put("number", number);
            jsondata.put("id_member", sp.getString("id_member"));
        
            // Friend ids are sent only for a new upload with a non-empty friend list, joined by
            // commas with the trailing comma removed; ids 7 and 9 give "7,9". Otherwise friend_id
            // is empty.
            if(update==null ||update.equals("")){
            	if(list!=null && list.size()>0){//选择的好友id，逗号分隔
            		String[] ids = new String[list.size()];
            		for (int i = 0; i < list.size(); i++) {
            			SelectFriendsVO vo = list.get(i);
            			ids[i] = vo.getFriend_id();
            		}


            		StringBuilder builder = new StringBuilder();
            		if (ids != null && ids.length > 0) {
            			for (String s : ids) {
            				builder.append(s + ",");
            			}

            			if (builder.length() > 0) {
            				builder.deleteCharAt(builder.length() - 1);
            			}
            		}
            		jsondata.put("friend_id", builder);
            	}else {
            		jsondata.put("friend_id", "");
            	}
            }else {
            	jsondata.put("friend_id", "");
            }
          
            if(id_actives!=null && !id_actives.equals("")){
            	jsondata.put("id_active", id_actives);//	活动id
            }
           // active_type and id_task are sent together, and id_task here is the value from
           // preferences, not the id_task extra.
           if(type!=null && !type.equals("")){
            	jsondata.put("active_type", type);//	活动类型
            		jsondata.put("id_task", id_task);
           }
          
            
			// Type "2" sends the market details in a nested unactive object, with the activity id
			// as uid and member category fixed at "1", and sends coupon_type empty. Other types
			// send coupon_type when present and an empty unactive.
			if("2".equals(type)){
				if(id_markets!=null && !id_markets.equals("")){
					jsondata.put("id_market", id_markets);//	超市id
				}
				JSONObject unactive=new JSONObject();
				unactive.put("uid", id_actives);
				unactive.put("name", market_name);
				unactive.put("tel", tel);
				unactive.put("address", address);
				unactive.put("location", location);
				unactive.put("id_member_category", "1");
				jsondata.put("unactive", unactive);
				
				jsondata.put("coupon_type", "");
				
			}else {
				if(coupon_type!=null && !coupon_type.equals("")){
					jsondata.put("coupon_type", coupon_type);
				}
				if(id_markets!=null && !id_markets.equals("")){
					jsondata.put("id_market", id_markets);//	超市id
				}
				jsondata.put("unactive", "");
			}
          

		} catch (Exception e) {
			// Fields put before the exception stay in the object, and the upload still runs with
			// them.
			e.printStackTrace();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("json", jsondata.toString());
		uploadUtil.uploadFile(fileName, fileKey, url, params);
	}
	
	
	/**
	 * 上传文件到服务器--更新
	 */
	private void toUpdateFile() {

		// Follows the same progress and upload steps as toUploadFile, but against replaceTicket.
		// It sends only the core receipt fields and id_uploads_log, without the friend, activity
		// or market fields.
		progressDialog.setMessage("正在上传文件...");
		
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgressNumberFormat("%1d kb/%2d kb");
		progressDialog.show();
		
		String fileKey = "pic";
		UploadUtil uploadUtil = UploadUtil.getInstance();;
		uploadUtil.setOnUploadProcessListener(this);  //设置监听器监听上传状态
	
		final String url = Constant.ConValue.PATH + "replaceTicket";// 更新的路径
		
		JSONObject jsondata=new JSONObject();
		try {
			jsondata.put("total", total);
			jsondata.put("create_time", create_time);
			jsondata.put("number", number);
            jsondata.put("id_member", sp.getString("id_member"));
            jsondata.put("id_uploads_log", id_uploads_log);
           
		} catch (Exception e) {
			e.printStackTrace();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("json", jsondata.toString());
		uploadUtil.uploadFile(fileName, fileKey, url, params);
	}

	@Override
	public void onUploadProcess(int uploadSize) {
		// Passes the uploaded amount as arg1 so the handler can set it as the dialog's progress.
		Message msg = Message.obtain();
        msg.what = UPLOAD_IN_PROCESS;
        msg.arg1 = uploadSize;
        handler.sendMessage(msg);
	}

	@Override
	public void initUpload(int fileSize) {
		// Passes the total size so the handler can set it as the dialog's maximum before any
		// progress arrives.
		Message msg = Message.obtain();
        msg.what = UPLOAD_INIT_PROCESS;
        msg.arg1 = fileSize;
        handler.sendMessage(msg);
		
	}
	

	/**
	 * Created while the activity is constructed, so it runs messages on the looper of that thread.
	 * Every dialog and toast update caused by the upload goes through here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		 
			switch (msg.what) {
			case TO_UPLOAD_FILE:
				
				// Chooses between replacing and a new upload, based on the update extra read in
				// getString.
				if(update!=null && !update.equals("")){
					toUpdateFile();
				}else {
					toUploadFile();
				}
				
				break;
			case UPLOAD_INIT_PROCESS:
				progressDialog.setMax(msg.arg1);
				break;
			case UPLOAD_IN_PROCESS:
				progressDialog.setProgress(msg.arg1);
				break;
			case UPLOAD_FILE_DONE:
				// Any other response code ends without showing anything.
				if(msg.arg1==1){// 上传成功
					String response= (String) msg.obj;
					gamelist = new ArrayList<Map<String, String>>();
					if (response != null) {
						try {
							// A missing description or error key throws JSONException, which is
							// only printed. The success dialog appears only when error is the
							// string "0", because a JSON number comes back as an Integer and
							// doesn't equal it; any other value shows description in a toast.
							JSONObject obj = new JSONObject(response);
							String des = obj.getString("description");
							if (obj.get("error").equals("0")) {
													
								showDilog(des);
							}else {
								Toast.makeText(context, des, Toast.LENGTH_SHORT)
								.show();
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * 接收上个界面传递过来的id_task id_active,以及图片路径
	 */
	public void getString(){
		// Requires the launching intent to carry extras, since getExtras gives null otherwise. sp
		// must already exist, because id_task is read from preferences.
		Bundle bundle=getIntent().getExtras();
		id_tasks=bundle.getString("id_task");
		fileName=bundle.getString("filename");//文件路径
		id_actives=bundle.getString("id_active");//id
		type=bundle.getString("active_type");
		id_task=sp.getString("id_task");//id_task
		
		id_markets=bundle.getString("id_market");
		address=bundle.getString("address");
		market_name=bundle.getString("market_name");
		tel=bundle.getString("tel");
		location=bundle.getString("location");
		
		coupon_type=bundle.getString("coupon_type");
		// Both lists arrive as serialized extras and may be null; toUploadFile treats a null
		// friend list as no friends.
		list = (List<SelectFriendsVO>) bundle.getSerializable("list");

		lists= (List<TakePhotoInfoVO>) bundle.getSerializable("infolist");
				
		flag= bundle.getString("flag");
		/**
		 * 添加对未审核或者审核不通过的更新功能
		 */
		update=bundle.getString("update");
		// id_uploads_log is read only in update mode, since only the replace path sends it.
		if(update!=null && !update.equals("")){
			id_uploads_log=getIntent().getStringExtra("id_uploads_log");//更新id_uploads_log拍照记录--审核失败后更新使用
		}
		reate_mount=bundle.getString("reate_mount");
		
	
	}
	
	public void showDilog(String msg){
		// Both buttons close this screen; "查看任务" also calls the ScreenManagers exit and
		// MainActivity.changeTabM.
		Dialog alertDialog = new AlertDialog.Builder(this).
				setTitle("上传成功").
				setMessage(msg).setPositiveButton("查看任务", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					
						CamerasActivity.this.finish();

						ScreenManagers.getScreenManager().exit();
						MainActivity.changeTabM();
						
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						CamerasActivity.this.finish();
					}
				}).
				create();
		alertDialog.show();
	}
}
