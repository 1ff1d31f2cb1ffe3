/*
 * Filters a list of TakePhotoInfoVO items, passed in through the starting intent's "list" extra,
 * down to those whose active name contains the text in the search box, and shows the matches in a
 * list. The filter reruns on every text change, on the Enter key and on the search button; the
 * Enter key and the button also hide the soft keyboard. search() creates the adapter on its first
 * run and after that swaps its list in place. The item click handler reads from that same adapter
 * list to open a detail screen for the tapped entry.
 */
package com.example.supermarket.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.lib.SpUtil;
import com.example.supermarket.R;
import com.example.supermarket.adapter.TakePhotoAdapter;
import com.example.vo.TakePhotoInfoVO;

import java.util.ArrayList;
import java.util.List;

public class SearchBrankActivity extends Activity implements View.OnClickListener,View.OnKeyListener,TextWatcher{
	private List<TakePhotoInfoVO>list;
	private Button search;
	private ListView listview;
	SpUtil sp;
	private TextView cancel;
	private EditText gosearch;
	String search_key;
	private TakePhotoAdapter adpater;
	LayoutInflater inflater;
	Context context;
	View footerView;
	TextView headerView;
	/**
	 * Builds the detail intent from the tapped item's fields. Positions index the adapter's
	 * current filtered list, not the full list.
	 */
	AdapterView.OnItemClickListener itemSelect=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int arg2,
				long arg3) {
			// adpater stays null until search() has run, so a tap before any search throws here;
			// the footer view comes after the results, so a tap on it opens nothing.
			if (arg2 < adpater.list.size()) {
				Intent noticeIntent = new Intent();
				noticeIntent.putExtra("active_type", adpater.list.get(arg2)
						.getActivity_type());
				noticeIntent.putExtra("logo", adpater.list.get(arg2)
						.getPhoto());
				noticeIntent.putExtra("flag", "attend");
				noticeIntent.putExtra("market_name", adpater.list.get(arg2)
						.getMarket_name());
				noticeIntent.putExtra("rule", adpater.list.get(arg2).getRule());
				noticeIntent.putExtra("active_name", adpater.list.get(arg2)
						.getActive_name());
			 
				 noticeIntent.putExtra("ticket_times", adpater.list
				 .get(arg2).getTicket_times());
				 noticeIntent.putExtra("id_market", adpater.list
				 .get(arg2).getId_market());
				 noticeIntent.putExtra("active_ty", adpater.list
				 .get(arg2).getActivity_type());
				 noticeIntent.putExtra("reate_mount", adpater.list
						 .get(arg2).getRebate_amount());
				 noticeIntent.putExtra("coupon_type", adpater.list.get(arg2).getCoupon_type());
				 noticeIntent.putExtra("store_type", adpater.list.get(arg2).getStore_type());
				// 商家活动描述
				noticeIntent.putExtra("description", adpater.list.get(arg2).getDescritipon());
				
				// Type "2" entries send their uid as "id_active", together with phone, address and
				// location; other types send only the item's own active id.
				if (adpater.list.get(arg2).getActivity_type().equals("2")) {
					noticeIntent.putExtra("id_active", adpater.list.get(
							arg2).getUid());
					noticeIntent.putExtra("tel", adpater.list.get(arg2)
							.getTel());
					noticeIntent.putExtra("address", adpater.list
							.get(arg2).getAddress());
					noticeIntent.putExtra("loction", adpater.list.get(
							arg2).getLocation());
				} else {

					noticeIntent.putExtra("id_active", adpater.list.get(
							arg2).getId_active());
				}
				 // Saves the item's own active id even for type "2", where the intent carries the
				 // uid instead, and commits before the next screen starts.
				 sp.putVal("id_active", adpater.list.get(arg2).getId_active());
				 sp.commit();
				// Store type "2" opens BrandTakeActivity; any other value opens TakeActivity.
				if (adpater.list.get(arg2).getStore_type().equals("2")) {
					noticeIntent.setClass(SearchBrankActivity.this,
							BrandTakeActivity.class);
				} else {
					noticeIntent.setClass(SearchBrankActivity.this,
							TakeActivity.class);
				}
				startActivity(noticeIntent);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.model_search_bar);
		gosearch=(EditText) findViewById(R.id.etSearchBarSearch);
		search=(Button) findViewById(R.id.gosearch);
		cancel=(TextView) findViewById(R.id.textView1);
		listview=(ListView) findViewById(R.id.takephoto_listview);
		listview.setOnItemClickListener(itemSelect);
		context =this;
		inflater=LayoutInflater.from(context);
		sp=new SpUtil(context);
		footerView=inflater.inflate(R.layout.takephoto_footer_view, null);
		headerView = (TextView) findViewById(R.id.take_show);
		gosearch.addTextChangedListener(this);
		gosearch.setOnKeyListener(this);
		search.setOnClickListener(this);
		cancel.setOnClickListener(this);
		// Precondition: the starting intent must carry a serializable "list" extra. This full list
		// is only read, and each search builds a new filtered list from it.
		list = (List<TakePhotoInfoVO>) getIntent().getExtras().getSerializable("list");
		System.out.println("list:"+list.size());
		// The footer is added before any adapter is set, which older ListView versions require.
		listview.addFooterView(footerView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textView1://取消按钮事件
			finish();
			break;
		case R.id.gosearch://搜索按钮事件
			hideIM(v);
			search();
			break;

		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// 回车事件
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			hideIM(v);
			search();
		}
		// Returns false even after searching, so the EditText still gets the key for its own
		// handling.
		return false;
	}
	/**
	 * 隐藏输入法
	 */
	private void hideIM(View edt) {
		// Errors from the input method service are ignored. A view that is not attached has no
		// window token, so nothing is hidden in that case.
		try {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			IBinder windowToken = edt.getWindowToken();
			if (windowToken != null) {
				im.hideSoftInputFromWindow(windowToken, 0);
			}
		} catch (Exception e) {
		}

	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Filtering runs on each keystroke, without hiding the keyboard.
		search();
		
	}
	@Override
	public void afterTextChanged(Editable s) {
		
	}
	public void search(){
		
		if (gosearch.getText()!=null&&!gosearch.getText().equals("")) {
			search_key=gosearch.getText().toString();
			List<TakePhotoInfoVO> takelist = new ArrayList<TakePhotoInfoVO>();
			if (list ==null) {
				return;
			}
			// The adapter and header are refreshed after the loop, so an empty list shows the
			// no-results message.
			for (TakePhotoInfoVO takephotoinfo : list) {
				// A case-sensitive substring match on the active name; matches keep the order of
				// the full list.
				if (takephotoinfo.getActive_name().contains(
						search_key)) {
					takelist.add(takephotoinfo);
				}
			}
			if (adpater == null) {
				adpater = new TakePhotoAdapter(context,
						takelist);
				listview.setAdapter(adpater);
			} else {
				// Replacing the adapter's public list field and then notifying it redraws the rows
				// without rebuilding the adapter or touching the footer.
				adpater.list = takelist;
				adpater.notifyDataSetChanged();
			}

			if (takelist.size() > 0) {
				// The take_show text view serves as the no-results message and is hidden whenever
				// there is at least one match.
				headerView.setVisibility(View.GONE);
			} else {
				headerView.setText("对不起，努力找了半天没找到，换个词试试吧！");
				headerView.setVisibility(View.VISIBLE);
			}
		}
	}
}
