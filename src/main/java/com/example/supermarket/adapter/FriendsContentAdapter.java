/*
 * Feeds a sticky-header list of friends. Each row shows either the friend's photo loaded from
 * PHOTO_PATH or, without a photo, the first character of the name on a colored background chosen
 * at random. Rows are grouped under headers keyed by the first character of the py field.
 * getPositionForSection finds the first row whose upper-cased py starts with a given character.
 * updateListView swaps in a new list and refreshes the view. Rows sharing a first letter form one
 * section only when they sit next to each other in the list.
 */
package com.example.supermarket.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.example.lib.AsynImageLoader;
import com.example.lib.Constant;
import com.example.lib.SpUtil;
import com.example.supermarket.R;
import com.example.supermarket.util.RoundImageView;
import com.example.vo.FriendsVO;

import java.util.List;
import java.util.Random;

public class FriendsContentAdapter extends BaseAdapter implements

StickyListHeadersAdapter {

	public List<FriendsVO> list = null;
	Context context;
	SpUtil sp;
	private LayoutInflater flater;
	/**
	 * Shared generator for choosing initial-letter backgrounds.
	 */
	Random random = new Random();
	/**
	 * Five background drawables; one is chosen for each bound row that has no photo.
	 */
	int[] letterBackgrounds =  {R.drawable.redbg,R.drawable.blue,R.drawable.yellow,R.drawable.magenta,R.drawable.tomato};

	public FriendsContentAdapter(List<FriendsVO> list, Context context) {
		this.list = list;
		this.context = context;
		sp = new SpUtil(context);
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

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolders = null;
		getItemViewType(position);
		// New rows inflate able_listview_item and cache their child views in a ViewHolder;
		// recycled rows take it from the tag.
		if (convertView == null) {

			viewHolders = new ViewHolder();
			convertView = flater.inflate(
					R.layout.able_listview_item, null);
			
			viewHolders.tvTitle = (TextView) convertView.findViewById(R.id.title);
			viewHolders.ivAvatar = (RoundImageView) convertView.findViewById(R.id.image_view);
			viewHolders.friend_layout = (RelativeLayout) convertView.findViewById(R.id.image_layout);
			viewHolders.friend_show = (TextView) convertView.findViewById(R.id.image_show);
			viewHolders.friend_im = (ImageView) convertView.findViewById(R.id.image_im);
			convertView.setTag(viewHolders);
		} else {

			viewHolders = (ViewHolder) convertView.getTag();
		}

		FriendsVO friends = list.get(position);
		
		if(friends.getPhoto()!=null && !friends.getPhoto().equals("")){
			viewHolders.ivAvatar.setVisibility(View.VISIBLE);
			// Showing the avatar hides the initial-letter layout, and the else branch does the
			// reverse, so a recycled row never shows both.
			viewHolders.friend_layout.setVisibility(View.GONE);
			String photo = Constant.ConValue.PHOTO_PATH + friends.getPhoto() ;
			// A new loader is created for each bind and fetches the photo into the avatar view.
			AsynImageLoader asynImageLoader = new AsynImageLoader();
			asynImageLoader.loadDrawableFromNet(viewHolders.ivAvatar, photo);
		}else{
			
			viewHolders.ivAvatar.setVisibility(View.GONE);
			viewHolders.friend_layout.setVisibility(View.VISIBLE);
			if(friends.getFriend_name()!=null && !friends.getFriend_name().equals("")){
				// substring(0,1) takes the first UTF-16 unit, so for a name like "Wang" the letter
				// shown is "W".
				String initial = friends.getFriend_name().substring(0,1);
				viewHolders.friend_show.setText(initial);
				// The index runs from 0 to 4 and is drawn again on every bind, so the same friend
				// can get a different color after scrolling.
				Drawable dr = context.getResources().getDrawable(letterBackgrounds[random.nextInt(letterBackgrounds.length)]);
				viewHolders.friend_im.setImageDrawable(dr);
			}
		}
		
		
		// The title is only written for a nonempty name.
		if(friends.getFriend_name()!=null && !friends.getFriend_name().equals("")){
			viewHolders.tvTitle.setText(friends.getFriend_name());
		}
	

		return convertView;
	}

	public void updateListView(List<FriendsVO> newList) {

		// Replaces the list reference rather than copying it; later positions index into newList.
		list = newList;

		notifyDataSetChanged();

	}

	class ViewHolder {
		public TextView tvTitle;public RoundImageView ivAvatar;
		RelativeLayout friend_layout;
		TextView friend_show;
		ImageView friend_im;
	}
	@Override
	public long getHeaderId(int position) {
		// The header id is the char code of py's first character, so "beijing" and "bao" share id
		// 98 and one header.
		String py = list.get(position).getPy();
		// Rows with a null or empty py all fall under id 48, the code of '0'.
		char temp = '0';
		if(py!=null && !py.equals("")){
			temp = py.charAt(0);
		}
		// Unlike getPositionForSection, no upper-casing happens here, so "a" and "A" produce
		// different header ids.
		return (long) temp;

	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		TabViewHolder  tabholder = null;
		if(convertView == null){
			tabholder =new TabViewHolder();
			convertView =flater.inflate(R.layout.task_friends_view, null);
			tabholder.letter = (TextView) convertView.findViewById(R.id.task_time);
			tabholder.b = (RelativeLayout) convertView.findViewById(R.id.b);
			convertView.setTag(tabholder);
		}
		else{
			tabholder = (TabViewHolder) convertView.getTag();
		}
		
		FriendsVO info = list.get(position);
		// The header shows the full py text of the row it is drawn for, not just its first
		// character.
		tabholder.letter.setText(info.getPy());
		return convertView;

	}

	/**
	 * section is compared as a char code. For section 'B' (66), the first row whose py upper-cases
	 * to a value starting with B is returned, or -1 if there is none.
	 */
	public int getPositionForSection(int section) {

		for (int i = 0; i < this.getCount(); i++) {
			String sortStr = list.get(i).getPy();
			if (sortStr == null || sortStr.equals("")) {
				continue;
			}
			// Upper-casing lets a lowercase py such as "bao" match an uppercase section letter.
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;

	}
    
	class TabViewHolder{
		private TextView letter;
		
		private RelativeLayout b;
	}
}
