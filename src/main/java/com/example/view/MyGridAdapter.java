/*
 * Shows one page of up to eight friend entries in a grid, each with an avatar, a name and a
 * selection tick. An entry whose weixin value is "weixin" shows a fixed icon, and tapping it
 * shares a web page link through the WeChat SDK on a background thread. Tapping any other entry
 * toggles its flag between "1" and "2", rebinds the grid and passes the entry to the registered
 * FriendSaleListener. Avatars load from the network when a head path exists; otherwise a
 * first-letter placeholder is shown. The ischeck field is set by the click handler and read by
 * getView to decide whether selection ticks are updated.
 */
package com.example.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.lib.AsynImageLoader;
import com.example.lib.Constant;
import com.example.lib.FileIO;
import com.example.lib.SpUtil;
import com.example.supermarket.R;
import com.example.supermarket.util.RoundImageView;
import com.example.vo.SelectFriendsVO;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MyGridAdapter extends BaseAdapter {

	/* 是否点击了微信分享项 */
	boolean ischeck = false;
 
	/**
	 * Slice length used by the constructor; with 20 entries, page 2 holds entries 16 to 19.
	 */
	public static final int PAGE_SIZE = 8;
	/** 当前页的元素 */
	public List<SelectFriendsVO> mLists;
	public List<SelectFriendsVO> map = new ArrayList<SelectFriendsVO>();

	/** 布局加载器 */
	private LayoutInflater mInflater;

	/** 上下文 */
	private Context mContext;

	/** 图片个数的总数 */
	int totalSize;

	/** 当前显示的页面数（从0开始） */
	private int index;

	private int mColor;

	private int lastPosition = -1;

	private Bitmap imgTemp;

	Random random=new Random();

	SpUtil sp;
	/** 点击头像：微信项发起分享，其余项切换选中状态 */
	public View.OnClickListener goShowImageAction = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the Integer position set in getView, read back through its string form;
			// it indexes mLists, which is the current page only, not the full list.
			int index = Integer.parseInt(String.valueOf(v.getTag()));
			if(mLists.size()>0){
			SelectFriendsVO vos=mLists.get(index);
			if(vos!=null&&vos.getWeixin()!=null){
				// Only an exact "weixin" value marks the share entry; that entry never has its
				// flag toggled and never reaches the listener.
				if(vos.getWeixin().equals("weixin")){
					ischeck=true;
					if(api.isWXAppInstalled()){
						// weixinShare decodes and scales a bitmap and then calls the SDK, so it
						// runs off the UI thread; ischeck changes here without a rebind, so it
						// takes effect on the next getView.
						new Thread(){
							public void run() {
								weixinShare(false);
							}
						}.start();
					}else{
						Toast.makeText(mContext, "您还未安装微信应用", Toast.LENGTH_SHORT).show();
					}
				}else{
					ischeck=false;
					if(vos!=null&&vos.getFlag()!=null){
						// Any flag other than "1", for example "2" or "0", becomes "1", so
						// repeated taps alternate an entry between selected and unselected.
						if(vos.getFlag().equals("1")){
							vos.setFlag("2");
						}else{
							vos.setFlag("1");
						}
						mLists.set(index, vos);
					}
					// Rebinding every cell lets getView show or hide each tick from the new flag,
					// since ischeck is now false.
					MyGridAdapter.this.notifyDataSetChanged();
					if(mListener!=null){
						// The listener is called after a deselection too, so it must read getFlag
						// to tell a selection from a deselection.
						mListener.getSale(vos);
					}
				}
			}
		 }
		}

	};

	/**
	 * page is zero-based; a page past the end of list leaves mLists empty and getCount returns
	 * zero.
	 */
	public MyGridAdapter(Context pContext, List<SelectFriendsVO> list, int page,String sucess) {
		mContext = pContext;
		mInflater = LayoutInflater.from(mContext);
		sp = new SpUtil(mContext);
		mLists = new ArrayList<SelectFriendsVO>();
		// api must be created and registered before any click reaches isWXAppInstalled or
		// weixinShare.
		api=WXAPIFactory.createWXAPI(mContext, APP_ID);
		api.registerApp(APP_ID);
		index = page;
		totalSize = list.size();
		/** 按页截取，每页最多 PAGE_SIZE 个元素 */
		int i = index * PAGE_SIZE;
		int end = i + PAGE_SIZE;
		// The loop stops at the page end or the list end, whichever comes first; for 11 entries
		// and page 1, i runs from 8 to 10, giving three items.
		for (; i < list.size() && i < end; i++) {
			mLists.add(list.get(i));
		}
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
		return position;
	}

	/**
	 * Child views of one cell, stored as the row's tag so recycled rows skip the findViewById
	 * lookups.
	 */
	static class Holder {
		RoundImageView avatar;
		LinearLayout btn_gv;
		RelativeLayout friend_layout;
		ImageView select,friend_im;
		TextView friend_show,friends_name;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Only a newly inflated row gets its click listeners; recycled rows keep theirs and just
		// need fresh position tags below.
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.grid_friends_item, null);
			holder.avatar = (RoundImageView) convertView.findViewById(R.id.friendsimage);
			holder.friend_layout=(RelativeLayout) convertView.findViewById(R.id.firend_layout);
			holder.friend_show=(TextView) convertView.findViewById(R.id.friend_show);
			holder.friend_im=(ImageView) convertView.findViewById(R.id.friends_im);
			holder.friends_name=(TextView) convertView.findViewById(R.id.friends_name);
			holder.select=(ImageView) convertView.findViewById(R.id.select);
			holder.avatar.setOnClickListener(goShowImageAction);
			holder.friend_im.setOnClickListener(goShowImageAction);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Tags are reset on every bind because a recycled row may have shown another position
		// before.
		holder.avatar.setTag(position);
		holder.friend_im.setTag(position);
		SelectFriendsVO vo = mLists.get(position);
		// A null or empty name leaves the name view untouched.
		if(vo.getFriend_name()!=null&&!vo.getFriend_name().equals("")){
			holder.friends_name.setText(vo.getFriend_name());
		}
		// While ischeck is true, ticks stay as they were. Otherwise flag "1" shows the tick and
		// also calls the listener on every bind, so the listener can receive the same entry many
		// times.
		if(!ischeck){
			if(vo.getFlag()!=null&&!vo.getFlag().equals("")){
				if(vo.getFlag().equals("1")){
					if(mListener!=null){
						mListener.getSale(vo);
					}
					holder.select.setVisibility(View.VISIBLE);
				}else{
					holder.select.setVisibility(View.GONE);
				}
			}
		}
		if(vo.getWeixin()!=null&&!vo.getWeixin().equals("")){
			if(vo.getWeixin().equals("weixin")){
				// The share entry always shows the bundled icon, decoded through FileIO's context
				// rather than mContext.
				Bitmap bitmap = BitmapFactory.decodeResource( FileIO.getContext().getResources(), R.drawable.friendweixin );
				holder.avatar.setImageBitmap(bitmap);
				// A recycled view may have hidden the image for a friend's letter placeholder.
				holder.avatar.setVisibility(View.VISIBLE);
				holder.friend_layout.setVisibility(View.GONE);
			}else { 
			    String photo=vo.getHead();

			// Without a head path the cell shows the name's first character over a background
			// chosen at random from bgDrawables, so the colour can change each time the row is
			// rebound.
			if(photo==null||photo.equals("")){
				holder.avatar.setVisibility(View.GONE);
				holder.friend_layout.setVisibility(View.VISIBLE);
				if(vo.getFriend_name()!=null && !vo.getFriend_name().equals("")){
					String names=vo.getFriend_name().substring(0, 1);
					holder.friend_show.setText(names);

					Drawable dr=mContext.getResources().getDrawable(bgDrawables[random.nextInt(bgDrawables.length)]);
					holder.friend_im.setImageDrawable(dr);
				}
			}else{
			        // The stored head value is a relative path appended to the PHOTO_PATH prefix.
			        photo=Constant.ConValue.PHOTO_PATH+photo;
			      //从网络加载头像
					final AsynImageLoader  asynImageLoader = new AsynImageLoader();
					Bitmap cachedImage = asynImageLoader.loadDrawableFromNet(
							null, photo);
  					// A null bitmap falls back to the same letter placeholder used for an empty
  					// path.
  					if(cachedImage!=null){
  						holder.avatar.setVisibility(View.VISIBLE);
  						holder.friend_layout.setVisibility(View.GONE);
						holder.avatar.setImageBitmap(AsynImageLoader.scaleToScreenWidth(cachedImage));
					}else{
						holder.avatar.setVisibility(View.GONE);
						holder.friend_layout.setVisibility(View.VISIBLE);
						if(vo.getFriend_name()!=null && !vo.getFriend_name().equals("")){
							String names=vo.getFriend_name().substring(0, 1);
							holder.friend_show.setText(names);
							Drawable dr=mContext.getResources().getDrawable(bgDrawables[random.nextInt(bgDrawables.length)]);
							holder.friend_im.setImageDrawable(dr);
						}
				
					}
			}
			}
		}
		return convertView;
	}

    /**
     * Placeholder backgrounds; random.nextInt(bgDrawables.length) picks an index from 0 to 4.
     */
    int[] bgDrawables = { R.drawable.redbg,
			R.drawable.blue,
			R.drawable.yellow,
			R.drawable.magenta,
			R.drawable.tomato };
	/**
	 * Only one listener is held. registerListener replaces any earlier one, and every call site
	 * checks for null, so a null listener turns the callbacks off.
	 */
	private FriendSaleListener mListener = null;

	public void registerListener(FriendSaleListener listener) {
		mListener = listener;
	}

	/**
	 * 自定义监听器
	 * */
	public interface FriendSaleListener {
		void getSale(SelectFriendsVO saleVO);// 你要监听的数据源
	}
	public final String APP_ID="YOUR_WX_APP_ID";
	private IWXAPI api;
	private static final int THUMB_SIZE=150;
	/**
	 * isFriend selects the scene: true sends to a chat session and false to the timeline, and the
	 * click handler passes false. The link carries the id_member value read through SpUtil. Any
	 * exception is printed and dropped.
	 */
	private void weixinShare(boolean isFriend) {
 		WXWebpageObject  webpage = new WXWebpageObject ();
		try{
		webpage.webpageUrl ="http://shop.example/index.php/Client/openApp?id_member="+sp.getString("id_member");
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.description = "今日超市特价好友分享快来一起参加拍小票送优惠活动吧!";
		InputStream is = mContext.getResources().openRawResource(R.drawable.icon); 
		Bitmap bmp = BitmapFactory.decodeStream(is); 
		// The icon is scaled to 150 by 150 pixels, and the full-size bitmap is recycled at once
		// because only the scaled copy is used afterwards.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
 		bmp.recycle();
		msg.thumbData = Util.bmpToByteArray(thumbBmp, true);  // 设置缩略图

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage"); 
		req.message = msg;
		req.scene = isFriend ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

private String buildTransaction(final String type) {
	// A null type yields only the current time in milliseconds; otherwise the type is prefixed, as
	// in "webpage" followed by the timestamp, so requests built in different milliseconds get
	// distinct tags.
	return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
}
}
