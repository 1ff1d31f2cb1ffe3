/*
 * Supplies rows for a list of point-and-coupon items. getView inflates or reuses an item layout,
 * keeps its views in a ViewHolder stored as the row's tag, and writes a possibly shortened name.
 * It then passes the full logo path to MyImageLoader along with a default drawable. The list is
 * stored as given, not copied, and getCount, getItem and getView all read it directly.
 */
package com.example.supermarket.collect;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.lib.Constant;
import com.example.supermarket.R;
import com.example.supermarket.caech.ImageLoader;
import com.example.supermarket.util.MyImageLoader;
import com.example.vo.PointAndCouponVO;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

/**
 * @类说明: 积分商城适配器
 */
public class PointShopAdataper extends BaseAdapter {

	public List<PointAndCouponVO> list; // 数据
	private LayoutInflater flater;
	private static Activity activity;
	private Context mContext;
	String names;
	// 标示当前滑动状态，是否在滑动
	private boolean mBusy = true;
	private HashMap<String, SoftReference<Bitmap>> hashMaps = new HashMap<String, SoftReference<Bitmap>>();
	private ImageLoader mImageLoader;

	public PointShopAdataper(Activity activity, List<PointAndCouponVO> mlist) {
		this.list = mlist;
		this.activity = activity;
		// The inflater comes from Constant.getContext() rather than from the activity passed in.
		flater = LayoutInflater.from(Constant.getContext());

	}

	public void setFlagBusy(boolean busy) {
		this.mBusy = busy;
	}

	public ImageLoader getImageLoader() {

		return mImageLoader;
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
		// The row id is simply its position in the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A row is reused only if it carries a holder tag; otherwise a fresh layout is inflated
		// and its views are looked up once.
		if (convertView == null || convertView.getTag() == null) {
			convertView = flater.inflate(R.layout.pointandcoupon_item_view,
					null);
			holder = new ViewHolder();

			holder.name = (TextView) convertView.findViewById(R.id.coupon_name);

			holder.logoImage = (ImageView) convertView
					.findViewById(R.id.couponitem);
			holder.com = (TextView) convertView.findViewById(R.id.coupon_com);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PointAndCouponVO coupon = list.get(position);
		/**
		 * 设置显示商品的名称
		 */
		if (coupon.getName() != null && !coupon.getName().equals("")) {
			// Names over 18 chars keep the first 17 and gain "...", e.g. a 20-char name shows as
			// 17 chars plus the ellipsis. Empty or null names clear the text of a reused view.
			if (coupon.getName().length() > 18) {
				names = coupon.getName().substring(0, 17);
				holder.name.setText(names + "...");
			} else {
				holder.name.setText(coupon.getName());
			}

		} else {
			holder.name.setText("");
		}
		/**
		 * 设置显示商品的Logo
		 */
		String photo = coupon.getLogo();

		if (photo != null && !photo.equals("")) {
			// The tag gets the bare logo name, before the PHOTO_PATH prefix is added below.
			holder.logoImage.setTag(photo);

			photo = Constant.ConValue.PHOTO_PATH + photo;

			// When the logo is null or empty, this load is skipped and the image view is left
			// untouched.
			MyImageLoader.instance().listLoaderImages(photo, holder.logoImage,
					R.drawable.suermarket_logo_default);
		}
		return convertView;
	}

	/**
	 * Caches the views found by id so that a reused row skips findViewById.
	 */
	static class ViewHolder {

		public TextView name;
		public ImageView logoImage;
		public TextView com;

	}

}
