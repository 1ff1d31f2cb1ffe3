/*
 * Lists the system notices for the signed-in member. They are fetched each time the activity
 * resumes and again on pull-to-refresh. onResume clears the stored "notice" flag, hides
 * MainActivity's ticket badge, and shows a reused progress dialog before goThread queues a POST.
 * dataHandler parses the reply into noticeList, creates or updates a NoticeAdapter, and shows an
 * empty-state text when nothing comes back. The on-screen back button returns the settings tab to
 * MySettingActivity. The hardware back key returns it to SettingActivity.
 */
package com.example.supermarket.setting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.lib.Constant;
import com.example.lib.SpUtil;
import com.example.supermarket.BaseActivity;
import com.example.supermarket.MainActivity;
import com.example.supermarket.R;
import com.example.supermarket.map.MarketInfoList;
import com.example.supermarket.util.MyVolley;
import com.example.supermarket.util.Utils;
import com.example.vo.NoticeVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知
 */

public class NoticeActivity extends BaseActivity implements android.view.View.OnClickListener
{

	List<NoticeVO> noticeList;
	MarketInfoList listView;
	NoticeAdapter adapter;
	private ImageButton notice_back;
	private ProgressDialog progressDialog = null;
	Context mContext;
	private TextView headerView;
	private TextView information;

	private int screenHeight;
	SpUtil sp;

	RequestQueue requestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_notice);
		mContext = this;
		sp = new SpUtil(mContext);
		listView = (MarketInfoList) this.findViewById(R.id.setting_notice_list);
		information = (TextView) this.findViewById(R.id.setting_notice_textView1);
		notice_back = (ImageButton) this.findViewById(R.id.setting_notice_retbtn);
		notice_back.setOnClickListener(this);

		screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();

		headerView = (TextView) this.findViewById(R.id.setting_notice_show);

		// A pull-to-refresh triggers only the request. No progress dialog is shown on this path.
		listView.setonRefreshListener(new MarketInfoList.OnRefreshListener()
		{
			public void onRefresh()
			{
				goThread();
			}

		});

	}

	@Override
	protected void onResume()
	{
		// The unread-notice flag is cleared and the badge hidden before loading, so simply opening
		// the screen counts as reading the notices.
		sp.putVal("notice", "");
		sp.commit();
		MainActivity.ticket_showImage.setVisibility(View.GONE);
		getShowPro();

		super.onResume();
	}

	public void getShowPro()
	{

		// The dialog is built once and reused on later resumes, so its cancel listener is attached
		// only once.
		if (progressDialog == null)
		{
			progressDialog = new ProgressDialog(getParent());
			progressDialog.setTitle("正在加载");
			progressDialog.setMessage("请稍后...");
			progressDialog.setButton("取消请求", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					progressDialog.dismiss();
				}
			});

		}
		progressDialog.show();
		goThread();
	}

	Handler dataHandler = new Handler()
	{

		public void handleMessage(Message msg)
		{
			msg.getData();
			// Ends the pull-to-refresh indicator whichever path started the request.
			listView.onRefreshComplete();
			String response_str = null;
			if (progressDialog != null)
			{
				progressDialog.hide();
			}

			response_str = (String) msg.obj;

			if (!Utils.isEmpty(response_str))
				try
				{
					// noticeList is reset before parsing. When error is not "0" the adapter
					// therefore receives an empty list, and the "no notices yet" text is shown. If
					// a JSONException is thrown, the adapter update is skipped and the old rows
					// stay.
					noticeList = new ArrayList<NoticeVO>();
					JSONObject response = new JSONObject(response_str);
					if (response.get("error").equals("0"))
					{
						JSONArray array = response.getJSONArray("list");
						for (int i = 0; i < array.length(); i++)
						{
							JSONObject obj = array.getJSONObject(i);
							NoticeVO notice = new NoticeVO();
							notice.setTitle(obj.getString("title"));
							notice.setContent(obj.getString("content"));
							notice.setCreate_time(obj.getString("create_time"));
							noticeList.add(notice);
						}

					}
					if (adapter == null)
					{
						adapter = new NoticeAdapter(mContext, noticeList);
						listView.setAdapter(adapter);
					} else
					{
						// Swaps the adapter's public list in place and redraws, keeping the list
						// view's existing adapter.
						adapter.list = noticeList;
						adapter.notifyDataSetChanged();
					}
					if (noticeList.size() > 0)
					{
						headerView.setVisibility(View.GONE);
					} else
					{
						headerView.setText("暂时还没有通知!");
						headerView.setVisibility(View.VISIBLE);
					}

				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			if (progressDialog != null)
			{
				progressDialog.dismiss();
			}

		}
	};

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.setting_notice_retbtn:
			Intent noticeback = new Intent();
			noticeback.setClass(this, MySettingActivity.class);
			noticeback.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Window noticew = SettingGroupTab.group.getLocalActivityManager().startActivity(SettingGroupTab.SETTING_TAB, noticeback);
			View noticeview = noticew.getDecorView();
			SettingGroupTab.group.setContentView(noticeview);
			break;

		default:
			break;
		}

	}

	/**
	 * The back key replaces the tab content with SettingActivity. The on-screen back button goes
	 * to MySettingActivity instead.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onBackPressed()
	{
		Intent noticeback = new Intent();
		noticeback.setClass(this, SettingActivity.class);
		noticeback.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Window noticew = SettingGroupTab.group.getLocalActivityManager().startActivity(SettingGroupTab.SETTING_TAB, noticeback);
		View noticeview = noticew.getDecorView();
		SettingGroupTab.group.setContentView(noticeview);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean check;

		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The back key is consumed here and returns true, so the default behaviour of
			// finishing the activity never runs.
			onBackPressed();
			check = true;
		} else
		{
			check = super.onKeyDown(keyCode, event);
		}

		return check;
	}

	public void goThread()
	{
		// Posts the member id as a form field named json to /getMsg/. Both success and failure end
		// the refresh and close the dialog: success through dataHandler, failure directly before
		// the toast.
		String url = Constant.ConValue.PATH + "/getMsg/";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>()
		{

			@Override
			public void onResponse(String response)
			{
				Message msg = new Message();
				msg.obj = response;
				dataHandler.sendMessage(msg);
			}
		}, new com.android.volley.Response.ErrorListener()
		{

			@Override
			public void onErrorResponse(VolleyError error)
			{
				listView.onRefreshComplete();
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
				Map<String, String> params = new HashMap<String, String>();
				try
				{
					JSONObject jsondata = new JSONObject();
					Constant.getLocaldeviceId(mContext);
					jsondata.put("id_member", sp.getString("id_member"));

					params.put("json", jsondata.toString());
				} catch (Exception e)
				{

					e.printStackTrace();
				}
				return params;
			}
		};
		postRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER,
				Constant.ConValue.ORDER_TIME));

		MyVolley.getRequestQueue().add(postRequest);
	}

}
