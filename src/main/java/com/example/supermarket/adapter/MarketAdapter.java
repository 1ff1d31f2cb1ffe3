/*
 * Shows supermarkets as market_item_view rows with a distance, a colored count of today's items, a
 * name cut to ten characters and a logo. The distance comes from MarketVO when it is set.
 * Otherwise it is computed by GeoUtils from the "POINT" preference and the market's own point.
 * delAction removes a market: it drops the row, sends message 1 to the optional Handler, deletes
 * the record through DBManager and posts a favorite update with collectData. showDeleteBtn flips
 * isShow and requests a redraw.
 */
package com.example.supermarket.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.db.DBManager;
import com.example.lib.AsynImageLoader;
import com.example.lib.Constant;
import com.example.lib.FileIO;
import com.example.lib.GeoUtils;
import com.example.supermarket.R;
import com.example.supermarket.util.MyVolley;
import com.example.vo.MarketVO;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MarketAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater flater;
	private SharedPreferences sharedPreferences;
	public Boolean isShow = false;
	public  List<MarketVO> list;
	/**
	 * Only the three-argument constructor sets this; with the other constructor it stays null, and
	 * delAction checks for that before sending.
	 */
	private Handler handler;
	RequestQueue requestQueue;

	public MarketAdapter(Context context, List<MarketVO> mlist) {
		this.list = mlist;
		this.mContext = context;
		// Both constructors read the private "SUPERMARKET" preferences, where the user's saved
		// "POINT" is looked up.
		sharedPreferences = context.getSharedPreferences("SUPERMARKET",
				Context.MODE_PRIVATE);
		flater = LayoutInflater.from(context);
	}

	public MarketAdapter(Context context, List<MarketVO> mlist,Handler handler) {
		this.list = mlist;
		this.mContext = context;
		this.handler = handler;
		sharedPreferences = context.getSharedPreferences("SUPERMARKET",
				Context.MODE_PRIVATE);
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
		ViewHolder holder = null;
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = flater.inflate(R.layout.market_item_view, null);
			holder.distance = (TextView) convertView.findViewById(R.id.distance);
			holder.marketname = (TextView) convertView.findViewById(R.id.marketname);
			holder.discount = (TextView) convertView.findViewById(R.id.discount);
			holder.marketImage = (ImageView) convertView.findViewById(R.id.marketitem);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MarketVO market = list.get(position);
		if(market.getDistance()!=null){
			// A distance already present is shown as given, followed by "km".
			holder.distance.setText(new StringBuilder(String.valueOf(market.getDistance())).append("km").toString());
		}else{
			// When no POINT is saved, LOCAL_POINT is used. Both points must be two numbers
			// separated by a comma, or parsing and the [1] index throw.
			String spt = sharedPreferences.getString("POINT", Constant.ConValue.LOCAL_POINT);
			String[] mpt=spt.split(",");
			String[] npt = market.getPoint().split(",");
			double distance =  GeoUtils.getDistance(Double.parseDouble(mpt[0]),Double.parseDouble(mpt[1]), Double.parseDouble(npt[0]), Double.parseDouble(npt[1]));
			// The GeoUtils result is divided by 1000 and given two decimals with at least one
			// integer digit: 1234.5 becomes "1.23" and 500 becomes "0.50".
			DecimalFormat df = new DecimalFormat("###0.00");
			String dt = df.format(distance/1000);
			holder.distance.setText(new StringBuilder(String.valueOf(dt)).append("km").toString());
		}
		// The discount count is colored red between two gray text parts, all in a single Spanned
		// for one TextView.
		Spanned spanned = Html.fromHtml("<font color='#464646'>今日信息</font>"+
		"<font color='#d40b0a'>"+market.getDiscount()+"</font>"+
		"<font color='#464646'>条</font>");	
		holder.discount.setText(spanned);
		// A name of 12 characters shows its first 10 followed by "..."; the name must not be null.
		if(market.getName().length()>10){
			String name = market.getName().substring(0, 10);
			holder.marketname.setText((new StringBuilder(String.valueOf(name)).append("...").toString()));
		}else{
			holder.marketname.setText(market.getName());
		}
		String photo = market.getPhoto();
		if(photo!=null && !photo.equals("")){
				photo = Constant.ConValue.PHOTO_PATH + photo ;
				AsynImageLoader asynImageLoader = new AsynImageLoader();
				// A new loader is created for each bind and fetches the market logo from
				// PHOTO_PATH.
				asynImageLoader.loadDrawableFromNet(holder.marketImage, photo);
		}else {
			// Without a photo, the default logo is decoded from the resources of FileIO's context
			// and set directly.
			Bitmap bitmap = BitmapFactory.decodeResource(
					FileIO.getContext().getResources(),
					R.drawable.suermarket_logo_default);
			holder.marketImage.setImageBitmap(bitmap);
		}
		return convertView;
	}
	
	class ViewHolder {
		public TextView distance;
		public TextView marketname;
		public  TextView discount;
		public ImageView marketImage;
		public Button delbtn;
	}

	public void showDeleteBtn() {
		// notifyDataSetChanged is called in both branches, so each call redraws the list and flips
		// the flag.
		if (isShow) {
			notifyDataSetChanged();
			isShow = false;
		} else {
			notifyDataSetChanged();
			isShow = true;
		}
	}
	private View.OnClickListener delAction = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The clicked view's tag must hold the row position as an Integer.
			int index = (Integer) v.getTag();
			// The record is read before removal so its id is still at hand for the database delete
			// and the server update.
			MarketVO vo = list.get(index);
			list.remove(index);
			notifyDataSetChanged();
			if(handler!=null){
				// Message 1 tells the owner of the handler that a market was removed.
				handler.sendEmptyMessage(1);
			}
			// The local record is deleted before the server is told, so a failed request leaves
			// the market deleted locally.
			DBManager dbM = DBManager.getDBManager(mContext);
			dbM.deleteMarketById(vo.getId());
			collectData(vo.getId());
			
		}
	};
	/**
	 * 更新数据服务器
	 */
	public void collectData(final String id_market) {
		// Every call adds to the app's one shared request queue.
		requestQueue = MyVolley.getRequestQueue();
		// The favorite update is posted to the set_favor endpoint under ACC_PATH.
		String url = Constant.ConValue.ACC_PATH + "set_favor/";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network or server error, only a short toast is shown; nothing is
						// retried beyond the retry policy.
						Toast.makeText(mContext, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				// The body is a single form field "json" holding marketid, status "0" and the
				// device's serial number from Constant.getLocaldeviceId.
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				try {
					jsondata.put("marketid", id_market);
					jsondata.put("status", "0");
					String uuid = Constant.getLocaldeviceId(mContext);
					jsondata.put("serialno", uuid);
				} catch (JSONException e) {
					// If a put fails, the object built so far is still sent.
					e.printStackTrace();
				}
				params.put("json", jsondata.toString());
				return params;
			}
		};
		// DefaultRetryPolicy takes the initial timeout in milliseconds, the maximum retry count
		// and the backoff multiplier, here all read from Constant.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(
				Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER,
				Constant.ConValue.ORDER_TIME));

		requestQueue.add(postRequest);
	}
}
