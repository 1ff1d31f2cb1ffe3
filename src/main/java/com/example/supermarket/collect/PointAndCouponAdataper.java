/*
 * Binds a list of coupon items to rows that show each item's name and logo, reusing row views
 * through a ViewHolder stored as the row's tag. A non-empty logo is prefixed with the photo base
 * path and loaded asynchronously; a null or empty logo shows a bundled default image. The list
 * field is public and read on every call, so replacing it and calling notifyDataSetChanged changes
 * what is shown.
 */
package com.example.supermarket.collect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.lib.AsynImageLoader;
import com.example.lib.Constant;
import com.example.lib.FileIO;
import com.example.supermarket.R;
import com.example.vo.PointAndCouponVO;

import java.util.List;

/**
 * 优惠券
 */
public class PointAndCouponAdataper extends BaseAdapter {
	private LayoutInflater flater;
	private Context mContext;
	public List<PointAndCouponVO> list;

	public PointAndCouponAdataper(Context context, List<PointAndCouponVO> mlist) {
		list = mlist;
		this.mContext = context;
		flater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position serves as the id, so ids are not stable when the list changes.
		return arg0;
	}

	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = flater.inflate(R.layout.pointandcoupon_item_view,
					null);
			holder.name = (TextView) convertView
					.findViewById(R.id.coupon_name);
			holder.logoImage = (ImageView) convertView
					.findViewById(R.id.couponitem);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		PointAndCouponVO pointAndCouponVO = list.get(position);
		holder.name.setText(pointAndCouponVO.getName());
		
		String photo = pointAndCouponVO.getLogo();
		if (photo != null && !photo.equals("")) {
			photo = Constant.ConValue.PHOTO_PATH + photo;
			// A new loader is created for every row bind that has a logo.
			AsynImageLoader asynImageLoader = new AsynImageLoader();

			asynImageLoader.loadDrawableFromNet(holder.logoImage, photo);
		} else {
			Bitmap bitmap = BitmapFactory.decodeResource(FileIO
					.getContext().getResources(),
					R.drawable.suermarket_logo_default);
			holder.logoImage.setImageBitmap(bitmap);
		}
		return convertView;
	}
	/**
	 * getView sets only logoImage and name.
	 */
	class ViewHolder {
		public ImageView logoImage;
		public TextView com;
		public TextView name;
	}
}
