/*
 * Adapts a list of TicketVO records to grid cells of the brandgrid_item layout. The adapter either
 * wraps the caller's whole list or copies one page of at most six tickets out of it. getView
 * reuses cells through the Holder stored in the view tag. It picks each cell's look from the
 * ticket's status string: a null or empty status shows the first-state layout, while "0", "1" and
 * any other value each get their own background and show the creation time.
 */
package com.example.supermarket.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.supermarket.R;
import com.example.vo.TicketVO;

import java.util.ArrayList;
import java.util.List;

public class BrandGridViewAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Page length for the paging constructor; page n covers list indices n*6 through n*6+5.
	 */
	public static final int PAGE_SIZE=6;
	public List<TicketVO> mLists;
	/**
	 * Set to true whenever a ticket with a nonempty status is bound; nothing in this class sets it
	 * back to false.
	 */
	public boolean flag = false;
	public BrandGridViewAdapter(Context pContext, List<TicketVO> pLists) {
		this.mContext = pContext;
		mInflater = LayoutInflater.from(mContext);
		// Stores the caller's list itself, not a copy, so the grid reflects later changes to that
		// list.
		this.mLists = pLists;
	}
	/**
	 * 
	 * @param pContext
	 * @param lTicList
	 * @param page (items from PAGE_SIZE*page to PAGE_SIZE*(page+1))
	 */

	public BrandGridViewAdapter(Context pContext, List<TicketVO> lTicList,int page) {
		this.mContext = pContext;
		mInflater = LayoutInflater.from(mContext);
		mLists = new ArrayList<TicketVO>();
		// Both bounds end the copy: with 8 tickets, page 1 takes indices 6 and 7, a two-item page,
		// and a page starting past the end leaves mLists empty.
		for (int i = page*PAGE_SIZE; i < lTicList.size() && i<(page+1)*PAGE_SIZE; i++) {
			mLists.add(lTicList.get(i));
		}
	}
	@Override
	public int getCount() {
		return mLists.size();
	}

	@Override
	public Object getItem(int position) {
		return mLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// A null convertView means no recycled cell is available, so the layout is inflated and
		// its views are cached in a new Holder.
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.brandgrid_item, null);
			holder.btn_gv_item = (Button) convertView.findViewById(R.id.itemimage);
			// A focusable Button inside a grid cell would take the touch, and the grid's own item
			// clicks would not fire.
			holder.btn_gv_item.setFocusable(false);
			holder.gv_first = (LinearLayout) convertView.findViewById(R.id.gridview_item_first);
			holder.gv_bg = (RelativeLayout) convertView.findViewById(R.id.gridview_item_layout);
			holder.upload = (TextView) convertView.findViewById(R.id.upload_activity);
			holder.upload_time = (TextView) convertView.findViewById(R.id.upload_time);
			convertView.setTag(holder);
		} else
			holder = (Holder) convertView.getTag();

		TicketVO ticket_info = mLists.get(position);
		holder.btn_gv_item.setText(ticket_info.getTitck_times());
		if(ticket_info.getStatus()!=null && !ticket_info.getStatus().equals("")){
			// Visibility is set in both branches because a recycled cell may still show the other
			// state.
			holder.gv_first.setVisibility(View.GONE);
			holder.gv_bg.setVisibility(View.VISIBLE);
			// The status is compared as a string, so "0", "1" and everything else are the only
			// three cases.
			if(ticket_info.getStatus().equals("0")){
				holder.gv_bg.setBackgroundResource(R.drawable.br_audit_shen);
				holder.btn_gv_item.setBackgroundResource(R.drawable.failure_red);
				holder.upload_time.setVisibility(View.VISIBLE);
				holder.upload_time.setText(ticket_info.getCreate_time());
				flag=true;
			}else if(ticket_info.getStatus().equals("1")){
				holder.gv_bg.setBackgroundResource(R.drawable.br_sucess_bg);
				holder.btn_gv_item.setBackgroundResource(R.drawable.failure_red);
				holder.upload_time.setVisibility(View.VISIBLE);
				holder.upload_time.setText(ticket_info.getCreate_time());
				flag=true;
			}else{
				holder.gv_bg.setBackgroundResource(R.drawable.br_failure_bg);
				holder.btn_gv_item.setBackgroundResource(R.drawable.failure_red);
				holder.upload_time.setVisibility(View.VISIBLE);
				holder.upload_time.setText(ticket_info.getCreate_time());
				flag = true;
			}
			
		}else{
			// A ticket with no status hides the status background and shows the first-state layout
			// instead.
			holder.gv_first.setVisibility(View.VISIBLE);
			holder.gv_bg.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class Holder {
		LinearLayout gv_first;
		Button btn_gv_item;
		TextView upload;
		TextView upload_time;
		ImageView red_pai;
		RelativeLayout gv_bg;
	}
}
