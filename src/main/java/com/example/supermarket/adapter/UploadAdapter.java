/*
 * Binds a list of TicketVO records to grid cells and fills each cell's upload time from the
 * ticket's creation time. Child views are cached in a ViewHolder stored as the view's tag, and a
 * new cell is inflated whenever no tagged recycled view is given.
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

import java.util.List;

import org.json.JSONObject;

public class UploadAdapter extends BaseAdapter {
	/**
	 * The list is kept by reference, and getCount reads its size on each call.
	 */
	public List<TicketVO> list;
	
	private LayoutInflater flater;
	Context mContext;
	private JSONObject marketobj;

	public UploadAdapter(Context context, List<TicketVO> tickets) {
		list = tickets;
		mContext = context;
		flater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {

		return list.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The id is the position, so it is not stable when items move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// A recycled view without a tag is also re-inflated, so the getTag cast below never yields
		// null.
		if (convertView == null || convertView.getTag() == null) {
			convertView = flater.inflate(R.layout.grid_item, null);
			holder = new ViewHolder();
			holder.upload_time = (TextView) convertView
					.findViewById(R.id.upload_time);
			holder.logoImage = (Button) convertView.findViewById(R.id.itemimage);
			holder.upload_activity = (TextView) convertView.findViewById(R.id.upload_activity);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TicketVO ticket = list.get(position);

		if (ticket.getStatus() != null && ticket.getStatus().equals("") != true) {
			if (ticket.getStatus().equals("1")) {
				
			} else {
				
			}
		}
		// Null or empty creation time clears the recycled cell's previous text.
		if (ticket.getCreate_time() != null
				&& ticket.getCreate_time().equals("") != true) {
			holder.upload_time.setText(ticket.getCreate_time());
		} else {
			holder.upload_time.setText("");
		}
		return convertView;
	}

	static class ViewHolder {
		public Button logoImage;
		public TextView upload_time;
		public RelativeLayout bg;
		public TextView upload_activity;
	}
}
