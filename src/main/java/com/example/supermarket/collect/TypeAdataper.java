/*
 * Lists sort-field names and highlights one chosen row. flag picks which of three selection
 * indices is compared: 0 for selectRow1, 1 for selectRow2 and 2 for selectRow3. The matching
 * position gets the topbar_org colour and every other named row gets type_color. flag and the
 * selectRow fields are public and are read on every getView call.
 */
package com.example.supermarket.collect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.supermarket.R;
import com.example.vo.DuihuanVO;

import java.util.List;

/**
 * 排序字段适配器
 * */
public class TypeAdataper extends BaseAdapter {

	public List<DuihuanVO> list; // 数据
	private LayoutInflater flater;
	private Context mContext;
	/**
	 * -1 matches no position, so no row is highlighted until a caller sets one.
	 */
	public int selectRow1 = -1;
	public int selectRow2 = -1;
	public int selectRow3 = -1;

	public int flag;

	public TypeAdataper(Context context, List<DuihuanVO> mlist) {
		this.list = mlist;
		mContext = context;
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
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// Reuse relies on every inflated row getting its holder tag below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = flater.inflate(R.layout.paixurow, null);

			holder.name = (TextView) convertView.findViewById(R.id.row_tv);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		DuihuanVO coupon = list.get(position);
		// Null or empty names skip the colour and clear the text, so a reused view shows no
		// earlier name.
		if (coupon.getName() != null && !coupon.getName().equals("")) {
			holder.name.setText(coupon.getName());
			// E.g. flag 1 with selectRow2 at 2 colours position 2 topbar_org and the others
			// type_color. A flag outside 0 to 2 sets no colour, so a reused view keeps its old
			// one.
			if (flag == 0) {
				if (position == selectRow1) {
					holder.name.setTextColor(mContext.getResources().getColor(R.color.topbar_org));
				} else {
					holder.name.setTextColor(mContext.getResources().getColor(R.color.type_color));
				}

			} else if (flag == 1) {
				if (position == selectRow2) {
					holder.name.setTextColor(mContext.getResources().getColor(R.color.topbar_org));
				} else {
					holder.name.setTextColor(mContext.getResources().getColor(R.color.type_color));
				}

			} else if (flag == 2) {
				if (position == selectRow3) {
					holder.name.setTextColor(mContext.getResources().getColor(R.color.topbar_org));
				} else {
					holder.name.setTextColor(mContext.getResources().getColor(R.color.type_color));
				}

			}
		} else {
			holder.name.setText("");
		}
		return convertView;
	}

	class ViewHolder {

		public TextView name;

	}

}
