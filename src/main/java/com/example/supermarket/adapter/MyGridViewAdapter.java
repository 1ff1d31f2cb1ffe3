/*
 * Shows tickets as grid cells whose background and caption depend on each ticket's status. One
 * constructor uses the caller's list as is, while the other copies a single page of PAGE_SIZE
 * tickets out of it. getView maps status "0", "1", any other non-empty value, and null or empty to
 * four cell styles, and it sets the public flag whenever it binds a ticket that has a status.
 */
package com.example.supermarket.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.supermarket.R;
import com.example.vo.TicketVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的工单Adapter
 */
public class MyGridViewAdapter extends BaseAdapter{
	
	private LayoutInflater mInflater ; 
	private Context mContext ;
	/**
	 * Number of cells per page, used by the paging constructor to choose its slice.
	 */
	public static final int PAGE_SIZE = 6;
	public List<TicketVO> mLists ;
	
	/** TRUE 表示有记录显示 */
	public boolean flag = false;

	public MyGridViewAdapter(Context pContext, List<TicketVO> pLists){
		mContext = pContext ;
		mInflater = LayoutInflater.from(mContext);
		// Uses the caller's list object itself rather than a copy.
		mLists = pLists ; 
	}
	
	public MyGridViewAdapter(Context pContext, List<TicketVO> pLists, int curPage) {
		mContext = pContext ;
		mInflater = LayoutInflater.from(mContext);
		mLists = new ArrayList<TicketVO>() ;
		
		
		// Pages are zero-based. With curPage 2 the slice starts at index 12 and stops before 18,
		// or earlier at the end of the list, so a 14-item list gives indices 12 and 13. A page
		// past the end leaves the adapter empty, and a negative curPage throws on a non-empty list
		// because get() receives a negative index.
		int i = curPage * PAGE_SIZE;
		int end = i + PAGE_SIZE;
		for(; i < pLists.size() && i < end; i++) {
			mLists.add(pLists.get(i));
		}
	}
	
	public int getCount() {
		return mLists.size();
	}

	public Object getItem(int position) {
		return mLists.get(position) ;
	}

	public long getItemId(int position) {
		return position ;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder = null;
		if(convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.grid_item, null);
			holder.btn_gv_item = (Button)convertView.findViewById(R.id.itemimage);
			holder.btn_gv_item.setFocusable(false); //取消焦点  不然不能点击相应的item
			holder.gv_bg = (RelativeLayout)convertView.findViewById(R.id.gridview_item_layout);
			holder.upload = (TextView) convertView.findViewById(R.id.upload_activity);
			holder.upload_time = (TextView) convertView.findViewById(R.id.upload_time);
			convertView.setTag(holder);
		}else {
			holder = (Holder) convertView.getTag();
		}

		//先获取数据 然后再通过这个数据进行获取响应的状态
		TicketVO ticket = mLists.get(position) ;
		//每个按钮显示每天的日期
		holder.btn_gv_item.setText(ticket.getTitck_times());

		// Tickets with no status get the layout's own backgrounds and visibility back, as a
		// recycled view may have shown a ticket with a status.
		if(ticket.getStatus()!= null && !ticket.getStatus().equals("")){
			// Status "0" uses the audit background. All three status branches use the failure_red
			// button, hide the upload caption and show the creation time instead.
			if (ticket.getStatus().equals("0")) {
				holder.gv_bg.setBackgroundResource(R.drawable.audit_shen);		//审核中...
				holder.btn_gv_item.setBackgroundResource((R.drawable.failure_red));

				holder.upload.setVisibility(View.GONE);
				holder.upload_time.setVisibility(View.VISIBLE);
				holder.upload_time.setText(ticket.getCreate_time());
				flag = true ;
			} else if (ticket.getStatus().equals("1")) {
				holder.gv_bg.setBackgroundResource(R.drawable.gr_sucess_bg);
				holder.btn_gv_item.setBackgroundResource((R.drawable.failure_red));
				holder.upload_time.setVisibility(View.VISIBLE);
				holder.upload.setVisibility(View.GONE);
				holder.upload_time.setText(ticket.getCreate_time());
				flag = true ;
			} else {
				// Any non-empty status other than "0" and "1" gets the failure background.
				holder.gv_bg.setBackgroundResource(R.drawable.gr_failure_bg);
				holder.btn_gv_item.setBackgroundResource((R.drawable.failure_red));
				holder.upload_time.setVisibility(View.VISIBLE);
				holder.upload.setVisibility(View.GONE);
				holder.upload_time.setText(ticket.getCreate_time());
				flag = true ;
			}
		} else {
			holder.gv_bg.setBackgroundResource(R.drawable.take_slot_bg);
			holder.btn_gv_item.setBackgroundResource(R.drawable.take_slot_number);
			holder.upload.setVisibility(View.VISIBLE);
			holder.upload_time.setVisibility(View.GONE);
		}
		return convertView ;
	}
	
	/**
	 * Cell views cached in the convertView tag, so recycled cells skip the lookups.
	 */
	static class Holder {
		Button btn_gv_item ;
		RelativeLayout gv_bg ;
		TextView upload,upload_time ;
	}
}
