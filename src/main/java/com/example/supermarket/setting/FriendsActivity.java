/*
 * Shows the signed-in member's friends grouped by pinyin initial in a sticky-header list, with a
 * side letter bar for jumping between groups. onCreate wires the views and starts loading:
 * goThread shows a progress dialog and runs getData on a new thread, which queues a Volley POST.
 * The response string is passed through dataHandler, which parses the groups into shareList,
 * creates or refreshes the adapter, and switches between the side bar and an add-friend image. The
 * back button swaps the setting tab back to MySettingActivity through SettingGroupTab.
 */
package com.example.supermarket.setting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.example.lib.Constant;
import com.example.lib.SpUtil;
import com.example.supermarket.BaseActivity;
import com.example.supermarket.R;
import com.example.supermarket.adapter.FriendsContentAdapter;
import com.example.supermarket.util.MyVolley;
import com.example.supermarket.util.Utils;
import com.example.view.PullDownView;
import com.example.vo.FriendsVO;
import com.supermarket.pinyin.PinyinComparator;
import com.supermarket.pinyin.SideBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友
 */

public class FriendsActivity extends BaseActivity implements android.view.View.OnClickListener
{

	/**
	 * Flat list of friends, kept in group order, that the adapter displays; it is rebuilt from
	 * scratch on every successful response.
	 */
	private List<FriendsVO> shareList;
	StickyListHeadersListView listView;
	private ImageButton gosetButton;
	private ImageView headerView;
	private TextView gold_number;
	private ProgressDialog progressDialog = null;
	private TextView dialog;
	private SideBar sideBar;
	private PinyinComparator pinyinComparator;
	private List<FriendsVO> tag;
	LayoutInflater inflater;
	Context mContext;
	View views;
	private PullDownView friends_list;
	private ImageView showtext;
	TextView mDialogText;
	private WindowManager mWindowManager;
	SpUtil sp;
	private int screenHeight;
	private FriendsContentAdapter adapter;

	RequestQueue requestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contactlayouts);
		mContext = this;
		sp = new SpUtil(mContext);

		screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
		findViews();

	}

	/**
	 * Called once from onCreate, so the friend list loads when the activity is created, not on
	 * each resume. The inflated contact_header_view is attached as a list footer before loading
	 * begins, and its image opens AddFriendsActivity.
	 */
	public void findViews()
	{

		friends_list = (PullDownView) this.findViewById(R.id.country_lvcountry);
		listView = (StickyListHeadersListView) friends_list.getListView();
		gosetButton = (ImageButton) this.findViewById(R.id.retbtn);
		gosetButton.setOnClickListener(this);

		inflater = LayoutInflater.from(mContext);
		views = inflater.inflate(R.layout.contact_header_view, null);
		headerView = (ImageView) views.findViewById(R.id.contact_title);
		headerView.setOnClickListener(this);
		initViews();
		listView.addFooterView(views);
		friends_list.setHideHeader();
		goThread();

	}

	private void initViews()
	{
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		// Maps a touched letter to a list row through the adapter, so the adapter must already
		// have been created by dataHandler.
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener()
		{

			@Override
			public void onTouchingLetterChanged(String s)
			{
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1)
				{
					// List positions count header views, so the offset is added. For example, if
					// 'C' first appears at adapter position 5 and there is one header view, row 6
					// is selected. A result of -1 means no friend starts with that letter, and the
					// list is not moved.
					listView.setSelection(position + listView.getHeaderViewsCount());
				}

			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * Created as a field initializer, so it is bound to the thread that builds the activity, and
	 * the UI updates below run there.
	 */
	@SuppressWarnings("deprecation")
	Handler dataHandler = new Handler()
	{

		public void handleMessage(Message msg)
		{
			if (progressDialog != null)
			{
				progressDialog.dismiss();
			}

			String response_str = (String) msg.obj;
			if (!Utils.isEmpty(response_str))
			{
				try
				{
					JSONObject response = new JSONObject(response_str);
					// Only the string "0" in error counts as success. Any other value leaves the
					// list, the adapter and the side bar as they were.
					if (response.get("error").equals("0"))
					{
						JSONArray showArray = response.getJSONArray("list");
						shareList = new ArrayList<FriendsVO>();
						// Collects the friends of every group parsed so far. For each group, only
						// the entries whose py equals that group's py are appended to shareList,
						// so friends stay together under their group's initial.
						List<FriendsVO> list = new ArrayList<FriendsVO>();
						for (int i = 0; i < showArray.length(); i++)
						{
							JSONObject groupObj = showArray.getJSONObject(i);
							JSONArray friendArray = groupObj.getJSONArray("friend");
							FriendsVO group = new FriendsVO();
							group.setPy(groupObj.getString("py"));
							for (int k = 0; k < friendArray.length(); k++)
							{
								JSONObject friendObj = friendArray.getJSONObject(k);
								FriendsVO friend = new FriendsVO();
								group.setFriend_id(friendObj.getString("friend_id"));
								friend.setFriend_name(friendObj.getString("friend_name"));
								friend.setFriend_id(friendObj.getString("id_friend"));
								friend.setId_member(friendObj.getString("id_member"));
								friend.setPhoto(friendObj.getString("head"));
								friend.setPy(friendObj.getString("py"));
								list.add(friend);
							}
							for (FriendsVO vo : list)
							{
								if (group.getPy().equals(vo.getPy()))
								{
									shareList.add(vo);
								}
							}
							  
						}
						// On the first load the adapter is created. On later loads the same
						// adapter gets the new list and is told to redraw.
						if(adapter ==null)
						{
							set_listview_adapter(shareList);
						}else
						{
							adapter.list = shareList;
							adapter.notifyDataSetChanged();
						}
						// The toggle depends on the number of groups returned, not on the number
						// of friends: no groups shows the add-friend image and hides the letter
						// bar.
						if (showArray.length() > 0)
						{
							headerView.setVisibility(View.GONE);
							sideBar.setVisibility(View.VISIBLE);
						} else
						{
							headerView.setVisibility(View.VISIBLE);
							sideBar.setVisibility(View.GONE);
						}
					}

				} catch (JSONException e)
				{
					progressDialog.dismiss();
					e.printStackTrace();
				} finally
				{
					// Runs on both the success path and the parse-failure path, so the dialog is
					// closed whatever the outcome of the parse.
					if (progressDialog != null)
					{
						if (progressDialog.isShowing())
						{
							progressDialog.dismiss();
						}
					}
				}
			}
		}
	};
	Runnable dataThread = new Runnable()
	{
		@Override
		public void run()
		{
			getData();
		}

	};

	/**
	 * Sends the member id stored in SpUtil as a single form field named json, which holds the
	 * object {"id_member": ...}. A successful reply is handed to dataHandler as a Message. A
	 * failure closes the dialog and shows a network toast instead.
	 */
	public void getData()
	{
		String url = Constant.ConValue.PATH + "/myFriend/";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>()
		{

			@Override
			public void onResponse(String response)
			{
				// what is set to 1, but dataHandler reads only obj.
				Message msg = new Message();
				msg.what = 1;
				msg.obj = response;
				dataHandler.sendMessage(msg);
			}
		}, new com.android.volley.Response.ErrorListener()
		{

			@Override
			public void onErrorResponse(VolleyError error)
			{
				if (progressDialog != null)
				{
					progressDialog.dismiss();
				}
				Toast.makeText(mContext, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();

			}
		})
		{
			@Override
			protected Map<String, String> getParams()
			{
				// If building the JSON throws, the map is returned without the json field and the
				// request is still sent.
				Map<String, String> params = new HashMap<String, String>();
				try
				{
					JSONObject jsondata = new JSONObject();
					jsondata.put("id_member", sp.getString("id_member"));

					params.put("json", jsondata.toString());
				} catch (Exception e)
				{

					e.printStackTrace();
				}
				return params;
			}
		};
		// Timeout and retry counts come from Constant.ConValue and are shared with the other
		// requests that use the same constants.
		postRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER,
				Constant.ConValue.ORDER_TIME));

		MyVolley.getRequestQueue().add(postRequest);
	}

	private void set_listview_adapter(List<FriendsVO> list)
	{
		adapter = new FriendsContentAdapter(list, mContext);
		listView.setAdapter(adapter);

	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v)
	{

		switch (v.getId())
		{
		case R.id.retbtn:

			// Navigation stays inside the settings tab. The LocalActivityManager starts or reuses
			// MySettingActivity under SETTING_TAB (CLEAR_TOP), and its decor view becomes the
			// group's content, replacing this screen.
			Intent mySettingIntent = new Intent();
			mySettingIntent.setClass(this, MySettingActivity.class);
			mySettingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Window mySettingWindow = SettingGroupTab.group.getLocalActivityManager().startActivity(SettingGroupTab.SETTING_TAB, mySettingIntent);
			View mySettingView = mySettingWindow.getDecorView();
			SettingGroupTab.group.setContentView(mySettingView);
			break;
		case R.id.contact_title:

			Intent fIntent = new Intent();
			fIntent.setClass(this, AddFriendsActivity.class);
			startActivity(fIntent);

			break;
		default:
			break;
		}

	}

	private void goThread()
	{
		// The dialog is attached to the parent activity (the tab host) rather than to this
		// embedded activity. A new dialog is built on every call.
		progressDialog = new ProgressDialog(getParent());
		progressDialog.setTitle("正在加载");
		progressDialog.setMessage("请稍后...");
		progressDialog.setButton("取消请求", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Cancel only closes the dialog. The queued request still runs, and a late
				// response still updates the list.
				progressDialog.dismiss();
			}
		});
		progressDialog.show();
		new Thread(dataThread).start();
	}
}
