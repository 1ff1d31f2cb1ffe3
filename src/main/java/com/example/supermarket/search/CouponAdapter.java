/*
 * Feeds a list of coupons to a list view, one row per coupon, showing name, brand name, end time
 * and a logo. getView inflates a row layout only when no recycled view is given and caches the
 * row's child views in a ViewHolder stored as the view's tag. It then fills the fields from the
 * coupon at that position. A non-empty logo path is loaded from the network; otherwise a bundled
 * default image is shown.
 */
package com.example.supermarket.search;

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
import com.example.vo.CouponVO;

import java.util.List;

public class CouponAdapter extends BaseAdapter{
	/**
	 * Public and read directly by getCount and getView, so after replacing or changing it,
	 * notifyDataSetChanged must be called for the list view to see the change.
	 */
	public List<CouponVO> list;
	Context mContext;
	
	private LayoutInflater flater;

	public CouponAdapter(Context context, List<CouponVO> pl){
		this.list=pl;
		this.mContext = context;
		flater=LayoutInflater.from(context);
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
		// The position doubles as the id, so an item's id changes whenever items before it are
		// added or removed.
		return position;
	}
	
	class ViewHolder{
		public TextView com;
		public TextView end;
		public TextView name;
		public TextView supermaketName;
		public ImageView logoImage;
		public TextView endTime;
		public ImageView lockImage;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no row to recycle, so one is inflated and its children
		// are looked up once; later calls only read the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			
			convertView = flater.inflate(R.layout.coupon_item_view, null);
			holder.name = (TextView) convertView.findViewById(R.id.coupon_name);
			holder.logoImage  = (ImageView) convertView.findViewById(R.id.couponitem);
			holder.end = (TextView) convertView.findViewById(R.id.coupon_end);
			holder.endTime=(TextView)convertView.findViewById(R.id.coupon_endtime);
			holder.supermaketName = (TextView) convertView.findViewById(R.id.code_name);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		CouponVO coupon = list.get(position);
		
		// Empty or null fields clear the text, so a recycled row keeps none of the previous
		// coupon's text; the brand name shows on the line under the name.
		if (coupon.getName()!=null && !coupon.getName().equals("")) {
			holder.name.setText(coupon.getName());
		} else {
			holder.name.setText("");
		}
		if(coupon.getBrand_name()!=null && !coupon.getBrand_name().equals("")){
			holder.supermaketName.setText(coupon.getBrand_name());
		} else {
			holder.supermaketName.setText("");
		}
		if (coupon.getEnd_time()!=null && !coupon.getEnd_time().equals("")) {
			holder.endTime.setText(coupon.getEnd_time());
		} else {
			holder.endTime.setText("");
		}
		//Logo图片
		String path = coupon.getLogo();
		// A relative logo path is joined to the photo base path, so "a.png" becomes PHOTO_PATH +
		// "a.png", and is fetched asynchronously into the row's image view.
		if (path != null && !path.equals("")) {
			path = Constant.ConValue.PHOTO_PATH + path;
			AsynImageLoader asy = new AsynImageLoader();
			asy.loadDrawableFromNet(holder.logoImage, path);
			
		}else {
			// With no logo path the default image is set here, replacing any image a recycled row
			// still showed.
			Bitmap bitmap = BitmapFactory.decodeResource(FileIO.getContext().getResources(), R.drawable.suermarket_logo_default);
			holder.logoImage.setImageBitmap(bitmap);
		}
		return convertView;
	}
}
