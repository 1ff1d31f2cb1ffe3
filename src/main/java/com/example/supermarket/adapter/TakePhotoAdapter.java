/*
 * Binds a list of TakePhotoInfoVO records to list rows, each showing a logo, a market name, a
 * rebate formatted to two decimals and a divider line. getView inflates a row only when no
 * recycled view is given, caches its child views in a ViewHolder stored as the view's tag, and
 * then rewrites every field for the current position.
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
import com.example.vo.TakePhotoInfoVO;

import java.text.DecimalFormat;
import java.util.List;

public class TakePhotoAdapter extends BaseAdapter {
	/**
	 * getCount and getItem read this list on every call, so an item's index is its row position.
	 */
	public List<TakePhotoInfoVO> list;
	private LayoutInflater flater;
	private Context context;

	public TakePhotoAdapter(Context context, List<TakePhotoInfoVO> list) {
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
		// Ids are plain positions, so they are not stable when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This holder is only used when a new row is inflated; for a recycled row it is replaced
		// by the one stored in the tag.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			// With a null parent, the root's layout_ attributes from the XML are not applied
			// against the list.
			convertView = flater.inflate(R.layout.takephoto_item_view, null);
			holder.logoImage = (ImageView) convertView
					.findViewById(R.id.marketitem);
			holder.rebate_amount = (TextView) convertView
					.findViewById(R.id.rebate);

			holder.marketname = (TextView) convertView
					.findViewById(R.id.marketname);

			holder.view = convertView.findViewById(R.id.line_views);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Empty or null fields clear the text, so a recycled view does not keep the previous row's.
		if (list.get(position).getMarket_name() != null
				&& list.get(position).getMarket_name().equals("") != true) {
			holder.marketname.setText(list.get(position).getMarket_name());
		} else {
			holder.marketname.setText("");
		}
		if (list.get(position).getRebate_amount() != null
				&& list.get(position).getRebate_amount().equals("") != true) {
			// The rebate string is parsed as a float, so a non-numeric value throws
			// NumberFormatException out of getView; "12.5" shows as "12.50" and "3" as "3.00".
			float rebate=Float.parseFloat(list.get(position).getRebate_amount());
			DecimalFormat format  =   new  DecimalFormat("##0.00"); 
			String  text=format.format(rebate);  
			holder.rebate_amount.setText(text);
		} else {
			holder.rebate_amount.setText("");
		}

		String photo = list.get(position).getPhoto();
		if (photo != null && photo.equals("") != true) {
			// Only non-empty names get the server photo path prefix; null or empty reaches the
			// loader unchanged.
			photo = Constant.ConValue.PHOTO_PATH + photo;
		}
		// Without a photo the loader shows the default image, not a recycled view's logo.
		MyImageLoader.instance().listLoaderImages(photo, holder.logoImage,
				R.drawable.suermarket_logo_default);

		// Hides the divider under the last row only, and is set both ways because rows are
		// recycled.
		if (position == list.size() - 1) {
			holder.view.setVisibility(View.GONE);
		} else {
			holder.view.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	static class ViewHolder {
		public ImageView logoImage;
		public TextView rebate_amount;
		public TextView marketname;
		public TextView deadline;
		public View view;
	}
}
