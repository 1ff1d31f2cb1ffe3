/*
 * Shows market rows from a list of string maps, reading the keys "market_name", "distance", "logo"
 * and "backrate". A row is inflated only when no recycled view is given, with its child views
 * cached in a ViewHolder tag, and each bind then sets the name, the distance with a "km" suffix, a
 * logo prefixed with the photo path, and a rebate area that is shown only when a backrate is
 * present.
 */
package com.example.supermarket.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.lib.Constant;
import com.example.supermarket.R;
import com.example.supermarket.util.MyImageLoader;

import java.util.List;
import java.util.Map;

public class TakesPhotosAdapter extends BaseAdapter {
	/**
	 * Each map is one row; a missing key yields null and is handled the same as an empty value.
	 */
	public List<Map<String, String>> list;
	private LayoutInflater flater;
	private Context context;

	public TakesPhotosAdapter(Context context, List<Map<String, String>> list) {
		this.context = context;
		this.list = list;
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
		// The id is the position, so it changes whenever items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This holder is only kept for freshly inflated rows; recycled rows use the one stored in
		// their tag.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = flater.inflate(R.layout.takephotos_item_view, null);
			holder.logoImage = (ImageView) convertView
					.findViewById(R.id.marketitem);
			holder.marketname = (TextView) convertView
					.findViewById(R.id.marketname);
			holder.distance = (TextView) convertView
					.findViewById(R.id.distance);	
			holder.back = (TextView) convertView
					.findViewById(R.id.backstext);
			holder.backs = (TextView) convertView
					.findViewById(R.id.backs);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Null or empty name clears the text, so a recycled row does not keep its earlier one.
		if (list.get(position).get("market_name") != null
				&& list.get(position).get("market_name").equals("") != true) {
			holder.marketname.setText(list.get(position).get("market_name"));
		} else {
			holder.marketname.setText("");
		}
		if (list.get(position).get("distance") != null
				&& list.get(position).get("distance").equals("") != true) {
			// The distance text is appended verbatim without parsing, so "1.2" shows as "1.2km".
			holder.distance.setText(list.get(position).get("distance") + "km");
		} else {
			holder.distance.setText("");
		}
		String photo = list.get(position).get("logo");
		if (photo != null && photo.equals("") != true) {
			// Only non-empty logo names are prefixed with the server photo path; null or empty
			// values reach the loader unchanged.
			photo = Constant.ConValue.PHOTO_PATH + photo;
		}
		// Without a logo the loader shows the default image, not a recycled row's logo.
		MyImageLoader.instance().listLoaderImages(photo, holder.logoImage,
				R.drawable.suermarket_logo_default);
		// A non-empty backrate shows the backs view and puts the rate into the backstext view;
		// otherwise backs is hidden.
		if (list.get(position).get("backrate") != null
				&& list.get(position).get("backrate").equals("") != true) {
			holder.backs.setVisibility(View.VISIBLE);
			holder.back.setText(list.get(position).get("backrate"));
		} else {
			
			holder.backs.setVisibility(View.GONE);
		}
		  
		return convertView;
	}

	static class ViewHolder {
		public ImageView logoImage;
		public TextView back;
		public TextView marketname;
		public TextView distance;
		public TextView backs;
	}
}
