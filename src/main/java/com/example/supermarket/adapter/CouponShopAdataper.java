/*
 * Renders PointAndCouponVO entries as coupon_item_view rows, with a layout that depends on the
 * coupon type. Type "5" hides the coupon image, end date and code, and reuses the coupon_show text
 * to tell how many friends are playing. Every other type shows the deadline label with its date
 * and the code. In both cases a logo, when present, is loaded from PHOTO_PATH through
 * MyImageLoader. Rows are recycled through the ViewHolder kept in the view tag.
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
import com.example.lib.SpUtil;
import com.example.supermarket.R;
import com.example.supermarket.util.MyImageLoader;
import com.example.vo.PointAndCouponVO;

import java.util.List;

public class CouponShopAdataper extends BaseAdapter {
	private Context mContext;
	public  List<PointAndCouponVO> list;
	private LayoutInflater flater;
	SpUtil sp;
	String names;

	final int TYPE_1 = 0;
	final int TYPE_2 = 1;

	public CouponShopAdataper(Context mContext, List<PointAndCouponVO> mlist) {
		// Keeps the caller's list reference; getCount and getView read it directly.
		this.list = mlist;
		this.mContext = mContext;
		sp = new SpUtil(this.mContext);
		flater = LayoutInflater.from(mContext);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflation and view lookup happen only for new rows; recycled rows reuse the cached
		// ViewHolder.
		if (convertView == null) {
			convertView = flater.inflate(R.layout.coupon_item_view, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.coupon_name);
			holder.logoImage = (ImageView) convertView.findViewById(R.id.couponitem);
			holder.end_time = (TextView) convertView.findViewById(R.id.coupon_endtime);
			holder.coupon_show = (TextView) convertView.findViewById(R.id.coupon_end);
			holder.code = (TextView) convertView.findViewById(R.id.code_name);
			holder.coupon_image = (ImageView) convertView.findViewById(R.id.coupon_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
	
		PointAndCouponVO pointAndCoupon = list.get(position);
		if(pointAndCoupon.getName()!=null && !pointAndCoupon.getName().equals("")){
			holder.name.setText(pointAndCoupon.getName());
		}
		// getCoupon_type must not be null, since equals is called on it directly.
		if(pointAndCoupon.getCoupon_type().equals("5")){
			//显示好友
			holder.coupon_image.setVisibility(View.GONE);
			// Visibilities are set in both branches because a recycled row may have shown the
			// other type.
			holder.end_time.setVisibility(View.GONE);
			holder.code.setVisibility(View.GONE);
			if(pointAndCoupon.getFriends()!=null){
				// With 3 friends this builds the text "有3个好友在玩"; a null count leaves coupon_show
				// unchanged.
				holder.coupon_show.setText("有"+pointAndCoupon.getFriends()+"个好友在玩");
			}
			
		}else{
			//显示日期
			holder.coupon_image.setVisibility(View.VISIBLE);
			// coupon_show is the same TextView the friend branch writes into, so the deadline
			// label is set again on every bind of a dated coupon.
			holder.coupon_show.setText("截止日期:");
			holder.end_time.setVisibility(View.VISIBLE);
			holder.code.setVisibility(View.VISIBLE);
			if(pointAndCoupon.getEnd_time()!=null && !pointAndCoupon.getEnd_time().equals("")){
				holder.end_time.setText(pointAndCoupon.getEnd_time());
			}
			// A coupon without a code shows none, not a recycled row's.
			if(pointAndCoupon.getCode()!=null && !pointAndCoupon.getCode().equals("")){
				holder.code.setText(pointAndCoupon.getCode());
			}else{
				holder.code.setText("");
			}
		}
		String photo = pointAndCoupon.getLogo();
		if(photo!=null && !photo.equals("")){
			// The tag keeps the logo name without the PHOTO_PATH prefix, while the loader receives
			// the full address.
			holder.logoImage.setTag(photo);
			photo = Constant.ConValue.PHOTO_PATH + photo ;
			MyImageLoader.instance().listLoaderImages(photo, holder.logoImage, R.drawable.suermarket_logo_default);
		}
		return convertView;

	}

	static class ViewHolder {
		public TextView name;
		public ImageView logoImage;
		public TextView end_time;
		public TextView coupon_show;
		public TextView code;
		public ImageView coupon_image;
	}
}
