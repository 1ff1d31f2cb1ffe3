/*
 * Binds a list of string maps to coupon_game_item rows, each showing a game name, a logo and a
 * friend count. These come from the keys "name", "logo" and "firendcount", and each field is
 * written only when its value is non-null and nonempty. Rows are recycled through the Holder kept
 * in the view tag.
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

public class CouponGameViewAdapter extends BaseAdapter{

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * The caller's list, read by position; getItem returns the raw map for a row.
	 */
	public List<Map<String,String>> mLists;
	public boolean flag = false;
	public CouponGameViewAdapter(Context pContext, List<Map<String,String>> pLists) {
		this.mContext = pContext;
		mInflater = LayoutInflater.from(mContext);
		this.mLists = pLists;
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
		// The row position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.coupon_game_item, null);
			holder.game_logo = (ImageView) convertView.findViewById(R.id.gamelogo);
			holder.game_name = (TextView) convertView.findViewById(R.id.gamename);
			holder.game_friend = (TextView) convertView.findViewById(R.id.friend_number);
			convertView.setTag(holder);
		} else
			holder = (Holder) convertView.getTag();

		// Keys are looked up exactly as the data spells them, so a map without "name" leaves the
		// text view as it is.
		if(mLists.get(position).get("name")!=null && !mLists.get(position).get("name").equals("")){
			holder.game_name.setText(mLists.get(position).get("name"));
		}
		
		if(mLists.get(position).get("logo")!=null && !mLists.get(position).get("logo").equals("")){
			// The map holds a path relative to PHOTO_PATH. The loader receives the full address
			// plus suermarket_logo_default as its fallback image.
			String photo = Constant.ConValue.PHOTO_PATH + mLists.get(position).get("logo");
			MyImageLoader.instance().listLoaderImages(photo, holder.game_logo, R.drawable.suermarket_logo_default);
		}
		// The friend count is shown as the raw string from the map, with no surrounding text.
		if(mLists.get(position).get("firendcount")!=null && !mLists.get(position).get("firendcount").equals("")){
			holder.game_friend.setText(mLists.get(position).get("firendcount"));
		}
		return convertView;
	}

	static class Holder {
		ImageView game_logo;
		TextView game_name;
		TextView game_friend;
	}

}
