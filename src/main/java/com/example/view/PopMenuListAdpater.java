/*
 * Adapts a string array to rows of popmenu_item_layout. The row whose text equals the value passed
 * to setcurChoseValueString is coloured topbar_org, and all other rows are black. Rows are kept in
 * a per-position cache instead of reusing convertView, so each position inflates once and keeps
 * its view while the adapter exists.
 */
package com.example.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.supermarket.R;

import java.util.HashMap;

public class PopMenuListAdpater extends BaseAdapter {

	private String[] menuitems;
	private String curChoseValueString;
	/**
	 * Keyed by position, with one view per menu entry, so it grows to the length of menuitems.
	 */
	private HashMap<Integer, View> viewcache = new HashMap<Integer, View>();
	private LayoutInflater mInflater;
	private ListView listview;
	private Context context;

	public PopMenuListAdpater(Context context, String[] menuitems, ListView listview) {
		this.menuitems = menuitems;
		this.listview = listview;
		this.context = context;
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setcurChoseValueString(String curChoseValueString){
		this.curChoseValueString = curChoseValueString;
	}

	@Override
	public int getCount() {
		return menuitems.length;
	}

	@Override
	public Object getItem(int position) {
		return menuitems[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View pView;
		ViewHolder viewholder;
		// convertView is ignored; the cache alone decides whether a row is reused.
		if (viewcache.get(position) == null) {
			pView = mInflater.inflate(
					R.layout.popmenu_item_layout, null);
			viewholder = new ViewHolder();
			viewholder.menuitem_tv = (TextView) pView
					.findViewById(R.id.menuitem_tv);
			viewcache.put(position, pView);
			pView.setTag(viewholder);
		}
		else {
			pView = viewcache.get(position);
			viewholder = (ViewHolder) pView.getTag();
		}
		viewholder.menuitem_tv.setText(menuitems[position]);
		// A null current value leaves every row black, and every entry equal to the value is
		// highlighted.
		if(this.curChoseValueString!=null&&this.curChoseValueString.equals(menuitems[position]))
			viewholder.menuitem_tv.setTextColor(context.getResources().getColor(R.color.topbar_org));
		else
			viewholder.menuitem_tv.setTextColor(context.getResources().getColor(R.color.black));
		
		return pView;
	}

	private class ViewHolder {
		TextView menuitem_tv;
	}

}
