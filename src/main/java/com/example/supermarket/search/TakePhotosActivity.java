/*
 * Shows a list of store activities fetched from the server, plus a summary of the member's latest
 * activity, and lets the user filter the list or open an entry's detail screen. Each resume starts
 * the list load on a worker thread, and a separate latest-activity request is also sent. Both
 * Volley listeners pass the raw response to dataHandler as message 1 (list) or 2 (latest
 * activity), where the JSON is parsed on the UI thread. The parsed entries are kept in `list` and
 * given to the adapter. Search filters work only on `list` in memory, and tapping an entry copies
 * its fields into an Intent for one of two detail screens. The static `loaded` flag decides
 * whether the first load shows a progress dialog.
 */
package com.example.supermarket.search;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.lib.AsynImageLoader;
import com.example.lib.Constant;
import com.example.lib.FileIO;
import com.example.lib.SpUtil;
import com.example.supermarket.BaseActivity;
import com.example.supermarket.LoginActivity;
import com.example.supermarket.MainActivity;
import com.example.supermarket.R;
import com.example.supermarket.adapter.TakePhotoAdapter;
import com.example.supermarket.util.MyVolley;
import com.example.supermarket.util.RoundImageView;
import com.example.supermarket.util.Utils;
import com.example.view.SearchPopupWindow;
import com.example.view.XListView;
import com.example.view.XListView.IXListViewListener;
import com.example.vo.CategoryVO;
import com.example.vo.TakePhotoInfoVO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拍照活动
 */
public class TakePhotosActivity extends BaseActivity implements IXListViewListener
        ,OnClickListener,OnKeyListener{
	private ProgressDialog progressDialog;
	private XListView listview;
	Context context;
	private List<TakePhotoInfoVO> reurn_poiList;
	private List<CategoryVO> category;
	LayoutInflater inflater;
	private TakePhotoAdapter adpater;
	private TextView headerView;
	private TextView marketName;
	private TextView marketTime;
	private ImageButton searchIcon;
	/**
	 * The full result of the last list response. The search filters give the adapter a filtered
	 * copy and leave this list unchanged, so a reload or cancel can restore it.
	 */
	private List<TakePhotoInfoVO> list;
	private RoundImageView photoView;
	int page = 0;
    Button close,search;
    TextView cancel;
	View view;
	private LinearLayout showlin;
	private RelativeLayout pop;
	/**
	 * Static, so it is shared by every instance of this screen. It is 0 until a non-empty list
	 * response has been handled, and after that onResume reloads without a progress dialog.
	 */
	private static int loaded = 0;
	PopupWindow mPopupWindow;
	View popupView;
	private SearchPopupWindow searchpop;
	List<TakePhotoInfoVO> brateTag;
	EditText gosearch;
	int pagecount;
	RequestQueue requestQueue;
	private TextView spetical_login;
	String search_key;
	View footerView;
	private int screenHeight;
	SpUtil sp;
	FloatActivity floats;
	public static boolean isVisibile = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_takephoto);

		context = this;
		sp = new SpUtil(context);
		inflater = LayoutInflater.from(context);
		// Inflated before init() because init() adds it as the list footer, which must happen
		// before setAdapter.
		footerView = inflater.inflate(R.layout.takephoto_footer_view, null);
		pop=(RelativeLayout) findViewById(R.id.a);
		close= (Button) findViewById(R.id.btn_cancel);
		close.setOnClickListener(this);
		init();
		showlin = (LinearLayout) this.findViewById(R.id.pop_layout);
        // The search bar view is inflated once here so that initPopupWindow can reuse it and the
        // search, cancel and text controls wired to it.
        popupView = LayoutInflater.from(this).inflate(R.layout.model_search_bar, null);
        gosearch= (EditText) popupView.findViewById(R.id.etSearchBarSearch);
        search= (Button) popupView.findViewById(R.id.gosearch);
        cancel= (TextView) popupView.findViewById(R.id.textView1);
        floats = new FloatActivity(this);
        FloatActivity.isVisibile = false;
	}

	/**
	 * 初始化控件和注册点击事件
	 */
	public void init() {
	
		listview = (XListView) this.findViewById(R.id.takephoto_listview);
		listview.setOnItemClickListener(itemSelect);
		headerView = (TextView) this.findViewById(R.id.take_show);
		marketName = (TextView) this.findViewById(R.id.special__title);
		marketTime = (TextView) this.findViewById(R.id.special__time);
		
		searchIcon = (ImageButton) this.findViewById(R.id.take_sousuo);
		searchIcon.setOnClickListener(this);
		
		photoView=(RoundImageView) this.findViewById(R.id.spectial_photo);
		photoView.setOnClickListener(this);
		listview.addFooterView(footerView);//添加底部视图  必须在setAdapter前
		listview.setPullLoadEnable(false);
		listview.setXListViewListener(this);
	}

	@Override
	protected void onResume() {
		// Banner rule: a non-empty "shuoming" value always hides it. Otherwise it is shown only
		// when "close" is "2", and the banner's close button and the search icon both store "1".
		if(sp.getString("shuoming") != null && !sp.getString("shuoming").equals("")){
			showlin.setVisibility(View.GONE);
		}else {
			if(sp.getString("close").equals("2")){
				showlin.setVisibility(View.VISIBLE);
			}else {
				showlin.setVisibility(View.GONE);
			}
		}
		
		
		// A pending search key skips the reload. The first load goes through showloding, which
		// shows the dialog and starts the thread. Later resumes start the thread directly.
		if (search_key == null || search_key.equals("")) {
			if (loaded == 0) {
				showloding();
			}else {
				new Thread(shopThread).start();
			}
		}
		// The latest-activity request is sent on every resume, whatever the search state.
		getMyNewActive();
		String photo = sp.getString("head");
		// A stored head value is a file name appended to PHOTO_PATH and loaded from the network.
		// Without one, the bundled default avatar is shown.
		if (photo != null && !photo.equals("") ) {
			photo = Constant.ConValue.PHOTO_PATH+photo;
			AsynImageLoader loadphoto = new AsynImageLoader();
			loadphoto.loadDrawableFromNet(this.photoView, photo);
		}else {
			 Bitmap bitmap = BitmapFactory.decodeResource(FileIO.getContext().getResources(), R.drawable.nohead_myhome);
			 photoView.setImageBitmap(bitmap);
		}
		
		// The latest-activity labels appear only for a logged-in member. The message 2 handler may
		// hide them again if the response has no "actives" object.
		if (sp.getString("id_member") != null && !sp.getString("id_member").equals("") ) {
			marketName.setVisibility(View.VISIBLE);
			marketTime.setVisibility(View.VISIBLE);
		}else {
			marketName.setVisibility(View.GONE);
			marketTime.setVisibility(View.GONE);
		}
		
		super.onResume();
	}
	public void showloding() {
		// Uses the parent activity as the dialog's context. The cancel button only closes the
		// dialog and leaves the Volley request running.
		progressDialog = new ProgressDialog(getParent());

		progressDialog.setTitle("正在加载");

		progressDialog.setMessage("请稍后...");
		progressDialog.setButton("取消请求",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						progressDialog.dismiss();
					}
				});
		progressDialog.show();
		new Thread(shopThread).start();
		
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a still-visible dialog so its window does not outlive the activity.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

	}

	/**
	 * 加载数据
	 */
	Runnable shopThread = new Runnable() {

		@Override
		public void run() {
			
			getJsonPost();

		}
	};
	/**
	 * Created while the activity is built on the main thread, so handleMessage runs on the UI
	 * thread and may touch views. what 1 carries the list response and what 2 the latest-activity
	 * response.
	 */
	Handler dataHandler = new Handler() {

		public void handleMessage(Message msg) {
			msg.getData();
			// Stops the pull-to-refresh header for both message types.
			onLoad();
			if (progressDialog != null) {
				progressDialog.hide();
			}
			switch (msg.what) {
			case 1:// 活动列表
				String response_str = (String) msg.obj;
				if (!Utils.isEmpty(response_str)) {

					try {
						// A new list is built for each response. If "error" is not the string "0",
						// including a numeric 0, the list stays empty and the empty-state header
						// is shown.
						list = new ArrayList<TakePhotoInfoVO>();
						JSONObject response = new JSONObject(response_str);
						if (response.get("error").equals("0")) {
							JSONArray array = response.getJSONArray("list");
							for (int i = 0; i < array.length(); i++) {
								JSONObject vobj = array.getJSONObject(i);
								TakePhotoInfoVO vo = new TakePhotoInfoVO();
								// Only description, deadline and store_type are optional. A
								// missing required key throws, which skips the adapter update
								// below, while `list` already holds the entries parsed so far.
								vo.setActive_name(vobj.getString("active_name"));
								vo.setId_active(vobj.getString("id_active"));
								vo.setId_market(vobj.getString("id_market"));
								vo.setMarket_name(vobj.getString("market_name"));
								vo.setPhoto(vobj.getString("logo"));
								if (vobj.has("description")) {
									vo.setDescritipon(vobj.getString("description"));
								}
								if (vobj.has("deadline")) {
									vo.setDeadline(vobj.getString("deadline"));
								}
								if (vobj.has("store_type")) {
									vo.setStore_type(vobj.getString("store_type"));
								}
								vo.setRebate_amount(vobj.getString("rebate_amount"));
								vo.setTicket_times(vobj.getString("ticket_times"));
								vo.setActivity_type(vobj.getString("active_type"));
								
								// Type "2" entries carry a place (uid, point, name, tel, address).
								// Every other type carries coupon_type and rule instead.
								if (vobj.getString("active_type").equals("2")) {
									vo.setUid(vobj.getString("uid"));
									vo.setLocation(vobj.getString("point"));
									vo.setName(vobj.getString("name"));
									vo.setTel(vobj.getString("tel"));
									vo.setAddress(vobj.getString("address"));
									
								}else {
									vo.setCoupon_type(vobj.getString("coupon_type"));
									vo.setRule(vobj.getString("rule"));
								}
								
								list.add(vo);

							}
						}

						// The adapter is created once, and later responses swap its list and
						// notify it.
						if (adpater == null) {
							adpater = new TakePhotoAdapter(context, list);
							listview.setAdapter(adpater);
						}else {
							adpater.list = list;
							adpater.notifyDataSetChanged();
						}

						if (list.size() > 0) {
							headerView.setVisibility(View.GONE);
							

						} else {
							onLoad();
							headerView.setVisibility(View.VISIBLE);
							
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Reached only for a non-empty response, so an empty body or a network error
					// leaves `loaded` at 0 and the next resume shows the dialog again.
					if (progressDialog != null) {
						progressDialog.dismiss();
						loaded = 1;
					}else {
						loaded = 1;
					}
					
				}

				break;
                case 2:
                    // Any exception here, including a null or malformed body, is swallowed and the
                    // labels keep their previous text.
                    String response = (String) msg.obj;
                    try {
                        JSONObject obj = new JSONObject(response);
                               if(obj.has("actives")){
                            	   JSONObject marketobjs =obj.getJSONObject("actives");
                                   if (marketobjs.getString("active_name") !=null && !marketobjs.getString("active_name").equals("")) {
                                	   // Names longer than 9 characters are cut. For example, a
                                	   // 12-character name shows its first 9 characters followed
                                	   // by "...".
                                	   if (marketobjs.getString("active_name").length()>9) {
										 String name = marketobjs.getString("active_name").substring(0,9);
										 marketName.setText(name+"...");
									}else {
										marketName.setText(marketobjs.getString("active_name"));
									}
                                      }
                                   marketTime.setText(marketobjs.getString("create_time"));
                               }else {
                            	 marketName.setVisibility(View.GONE);
               					 marketTime.setVisibility(View.GONE); 
    							}
                                
                    }catch (Exception e){

                    }
                    break;
			default:
				break;
			}

		}
	};

	/**
	 * 获取活动列表
	 */
	public void getJsonPost() {
		// Sends the stored city id, only when one is set, and the stored point as the request
		// parameters.
		String url = Constant.ConValue.PATH + "actives";
		// 生成一个post的请求
		StringRequest postRequest = new StringRequest(Method.POST, url,
				// 成功返回数据
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// 取消所有的request请求 本方法需要有一个 tag 才能找到 请求并进行取消操作
						MyVolley.getRequestQueue().cancelAll("actives");
						headerView.setVisibility(View.GONE);
						Message msg = new Message();
						msg.obj = response;
						msg.what = 1;
						dataHandler.sendMessage(msg);
					}
				},
				// 错误返回
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure the dialog is closed and the empty-state header is shown.
						// `loaded` is not set, so the dialog returns on the next resume.
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						headerView.setVisibility(View.VISIBLE);
						Toast.makeText(context, "请求失败请检查网络是否完好!",
								Toast.LENGTH_SHORT).show();
					}
				}) {
			// 封装请求参数
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata=new JSONObject();
				String currentpt = sp.getString("points");
				try {
					if (sp.getString("city_collect_id") !=null && !sp.getString("city_collect_id").equals("")) {
						jsondata.put("city", sp.getString("city_collect_id"));
					}
				    jsondata.put("point", currentpt);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				System.out.println(jsondata.toString());
				// The server receives one form field, "json", whose value is the JSON text, for
				// example {"city":…,"point":…}.
				params.put("json", jsondata.toString());
				return params;
			}
		};
		// This tag must match the one passed to cancelAll in the success listener.
		postRequest.setTag("actives");
		postRequest.setRetryPolicy(new DefaultRetryPolicy(
				Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER,
				Constant.ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}

	@Override
	public void onRefresh() {
		new Thread(shopThread).start();
	}

	/**
	 * Left empty because paging is turned off with setPullLoadEnable(false) in init().
	 */
	@Override
	public void onLoadMore() {
		
	}

	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		// Shows the time of this refresh, in the device locale, under the refresh header.
		listview.setRefreshTime(new Date().toLocaleString());
	}

	/**
	 * 点击每项都会跳转到相应的页面
	 */
	OnItemClickListener itemSelect = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent noticeIntent = new Intent();
			
			// Positions are shifted by one because the list view counts its header row as position
			// 0. The entry is read from `list`.
			noticeIntent.putExtra("active_type", list.get(position - 1).getActivity_type());
			noticeIntent.putExtra("logo", list.get(position - 1).getPhoto());
			noticeIntent.putExtra("flag", "attend");
			noticeIntent.putExtra("market_name", list.get(position - 1).getMarket_name());
			noticeIntent.putExtra("rule", list.get(position - 1).getRule());
			noticeIntent.putExtra("active_name", list.get(position - 1).getActive_name());
			noticeIntent.putExtra("ticket_times", list.get(position - 1).getTicket_times());
			noticeIntent.putExtra("id_market", list.get(position - 1).getId_market());
			noticeIntent.putExtra("active_ty", list.get(position - 1).getActivity_type());
			
			noticeIntent.putExtra("reate_mount", list.get(position - 1).getRebate_amount());
			noticeIntent.putExtra("coupon_type", list.get(position - 1).getCoupon_type());
			noticeIntent.putExtra("store_type", list.get(position - 1).getStore_type());
			noticeIntent.putExtra("description", list.get(position - 1).getDescritipon());
			// For type "2" the uid is sent as id_active, together with the place's contact fields.
			// Other types send their real id_active.
			if (list.get(position - 1).getActivity_type().equals("2")) {
				noticeIntent.putExtra("id_active", list.get(position - 1).getUid());
				noticeIntent.putExtra("tel", list.get(position - 1).getTel());
				noticeIntent.putExtra("address", list.get(position - 1).getAddress());
				noticeIntent.putExtra("loction", list.get(position - 1).getLocation());
			}else {
				noticeIntent.putExtra("id_active", list.get(position - 1).getId_active());
			}
			

			
			// Stores the entry's own id_active in preferences whatever its type, before the detail
			// screen opens.
			sp.putVal("id_active", list.get(position - 1).getId_active());
			sp.commit();
			// store_type "2" opens the brand detail screen, and every other value opens the normal
			// one.
			if (list.get(position - 1).getStore_type().equals("2")) {
				noticeIntent.setClass(TakePhotosActivity.this,
						BrandTakeActivity.class);
			} else {
				noticeIntent.setClass(TakePhotosActivity.this,
						TakeActivity.class);
			}
			
			startActivity(noticeIntent);

		}
		};
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Closing the banner stores "1" under "close", so onResume keeps it hidden from then
			// on.
			case R.id.btn_cancel:
				showlin.setVisibility(View.GONE);
				sp.putVal("close","1");
				sp.commit();
				break;
			case R.id.spectial_photo:
				// A logged-in member switches the main screen's tab. Anyone else is sent to the
				// login screen.
				if (sp.getString("id_member") != null && !sp.getString("id_member").equals("") ) {
					MainActivity.changeTabM();
				}else {
					Intent ins = new Intent();
					ins.setClass(TakePhotosActivity.this, LoginActivity.class);
					startActivity(ins);
				}
				break;
			case R.id.take_sousuo:
				Intent intent = new Intent(this, SearchBrankActivity.class);
				
				Bundle bundle = new Bundle();
				// Passes the full current list as a Serializable extra. The cast works because
				// `list` is always built as an ArrayList.
				bundle.putSerializable("list", (Serializable) list);
				intent.putExtras(bundle);
				

				startActivity(intent);
				showlin.setVisibility(View.GONE);
				sp.putVal("close","1");
				sp.commit();
				break;
			}
			
		}
		/**
		 * Toggles the search popup. If it is showing, it is closed. If it was never created, it is
		 * built and shown. If it exists but is not showing, dismiss is called and the keyboard
		 * toggle is scheduled.
		 */
		private void getPopupWindowInstance() {
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			} else if(mPopupWindow == null) {
				initPopupWindow();
			}else {
				mPopupWindow.dismiss();
				openKeyboard(new Handler(), 500);
			}

		}
		/**
		 * Builds the popup once and shows it at offset 40,40 in the window holding `pop`. The
		 * listeners are set again on each call.
		 */
		private void initPopupWindow() {
			if (mPopupWindow == null) {
				mPopupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
			}
			mPopupWindow.showAtLocation(pop, Gravity.NO_GRAVITY, 40, 40);
			// 使其聚集 ，要想监听菜单里控件的事件就必须要调用此方法
			mPopupWindow.setFocusable(true);
			mPopupWindow.setAnimationStyle(R.style.bottomAnimation);
			new ColorDrawable(0xb0000000);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.update();
			// Cancel closes the popup and reloads the whole list from the server, which undoes any
			// filter.
			cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(mPopupWindow.isShowing()){
	                       mPopupWindow.dismiss();
					}
					new Thread(shopThread).start();
				}
			});
			search.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					hideIM(v);
					// The filter is a case-sensitive substring match on the activity name, so
					// "Milk" matches "Fresh Milk Day" but not "milk". Only the adapter's list
					// changes, and search_key is cleared afterwards so onResume can reload.
					if (gosearch.getText() != null && !gosearch.getText().equals("")) {
					search_key = gosearch.getText().toString();
					List<TakePhotoInfoVO> takelist = new ArrayList<TakePhotoInfoVO>();
					if (list != null) {
						for (TakePhotoInfoVO vo : list) {
							if (vo.getActive_name().contains(search_key)) {
								takelist.add(vo);
								}
				
						}
                       adpater.list = takelist;
                       adpater.notifyDataSetChanged();
                       search_key = null;
						if (takelist.size() > 0) {
							headerView.setVisibility(View.GONE);
						} else {
							headerView.setText("您搜索的活动暂时没有!");
							headerView.setVisibility(View.GONE);
						}
						
						mPopupWindow.setTouchable(true);
						gosearch.setText("");
					}
					}
				}
			});
			
			
			// The keyboard toggle is scheduled 500 ms after the popup is shown.
			openKeyboard(new Handler(), 500);
		}
		/**
		 * 我最新活动
		 */
		public void getMyNewActive() {
			// Sends the stored member id, and the success listener forwards the response to
			// dataHandler as message 2 through obtainMessage.
			String url = Constant.ConValue.PATH +"/myNewActive/";
			StringRequest postRequest = new StringRequest(Method.POST, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							MyVolley.getRequestQueue().cancelAll("myNewActive");
                               Message msg=dataHandler.obtainMessage();
                               msg.obj=response;
                               msg.what=2;
                               msg.sendToTarget();
						}
					},
					new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							
							Toast.makeText(context, "请求失败请检查网络是否完好!",
									Toast.LENGTH_SHORT);
						}
					}) {
				// 封装请求参数
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					JSONObject jsondata = new JSONObject();
					try {
						// With org.json, putting a null value removes the key, so without a stored
						// member the body is "{}".
						jsondata.put("id_member", sp.getString("id_member"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					params.put("json", jsondata.toString());
					return params;
				}
			};
			postRequest.setTag("myNewActive");
			postRequest.setRetryPolicy(new DefaultRetryPolicy(
					Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER,
					Constant.ConValue.ORDER_TIME));
			MyVolley.getRequestQueue().add(postRequest);
		}

	/**
	 * 自动弹出软键盘
	 *
	 */
	private void openKeyboard(Handler mHandler, int s) {
		// Runs after a delay of s milliseconds. toggleSoftInput shows the keyboard if it is hidden
		// and hides it if it is shown.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, s);
	}

	/**
	 * 隐藏软键盘
	 *
	 */
	private void hideIM(View edt) {
		try {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// A view that is not attached has no window token, and then nothing is hidden. Any
			// exception is ignored.
			IBinder windowToken = edt.getWindowToken();
			if (windowToken != null) {
				im.hideSoftInputFromWindow(windowToken, 0);
			}
		} catch (Exception e) {

		}

	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Enter runs the same filter as the search button.
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			// The key action is not checked, so this runs for both key down and key up. The text
			// is not cleared here, so the second run gives the same result.
			hideIM(v);
			if (gosearch.getText() != null && !gosearch.getText().equals("")) {
			search_key = gosearch.getText().toString();
			List<TakePhotoInfoVO> takelist = new ArrayList<TakePhotoInfoVO>();
			if (list != null) {
			   for (TakePhotoInfoVO vo : list) {
				  if (vo.getActive_name().contains(search_key)) {
					takelist.add(vo);
				 }
			   }
				  adpater.list = takelist;
					adpater.notifyDataSetChanged();
					if (takelist.size() > 0) {
						// Unlike the popup's search button, a non-empty result here makes the
						// header visible.
						headerView.setVisibility(View.VISIBLE);
					} else {
						headerView.setText("您搜索的活动暂时没有!");
						headerView.setVisibility(View.GONE);
					}
					search_key = null;
			  return false;
			 }
			}
		}
		// Always returns false, so the edit text still receives the key event.
		return false;
	}
}
