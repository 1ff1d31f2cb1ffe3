/*
 * Adapts a list of NoticeVO to rows showing each notice's content and creation time. Each row view
 * keeps a ViewHolder in its tag so recycled views skip the lookups. The list field is public so
 * NoticeActivity can replace it and call notifyDataSetChanged.
 */
package com.example.supermarket.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.lib.SpUtil;
import com.example.supermarket.R;
import com.example.vo.NoticeVO;

import java.util.List;

public class NoticeAdapter extends BaseAdapter {
	
	private LayoutInflater flater;
	public List<NoticeVO> list;
	Context mContext;
	SpUtil sp;
	public NoticeAdapter(Context context, List<NoticeVO> list) {
		mContext = context;
		flater = LayoutInflater.from(context);
		this.list = list;
		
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

		// Row ids are simply positions, so an id changes whenever the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		
		ViewHolder holder = null;
		
		// A row is inflated and its two TextViews are looked up only when no recycled view is
		// passed in. Otherwise the holder stored in the tag is reused.
		if (convertView == null) 
		{
			holder = new ViewHolder();
			convertView = flater.inflate(R.layout.newnotice_item, null);			
			holder.notice_conent =(TextView) convertView.findViewById(R.id.notice_showcontent);
			holder.notice_time = (TextView) convertView.findViewById(R.id.notice_sendtime);
			convertView.setTag(holder);	
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		NoticeVO noticevo = list.get(position);
		
		// Null or empty values are written out as "" on purpose, so a recycled row never shows
		// text left over from another notice. The notice title is not shown in the row.
		if(noticevo.getCreate_time()!=null && !noticevo.getCreate_time().equals("")){
			holder.notice_time.setText(noticevo.getCreate_time());
		}else{
			holder.notice_time.setText("");
		}
		if(noticevo.getContent()!=null && !noticevo.getContent().equals("")){
			holder.notice_conent.setText(noticevo.getContent());
		}else{
			holder.notice_conent.setText("");
		}
		return convertView;

	}

	class ViewHolder {
		
		public TextView notice_conent;
		public TextView notice_time;
	}
	
}
