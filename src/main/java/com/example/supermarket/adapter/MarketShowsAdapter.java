/*
 * Binds a market's product list for a ListView and can post an add-to-list action for a product.
 * The constructor reads the "market" and "products" entries of a map: the products back the count,
 * the items and the rows, and the market feeds the map-jump listener. Position 0 is reported as
 * its own view type, so recycled views for it are kept apart from the product rows. Product rows
 * cache their views in a ViewHolder1 tag, set the logo's tag to the current position on every
 * bind, and open ImageShower with the logo when it is clicked. addlistData queues a Volley POST
 * whose form body is built only when Volley requests the params.
 */
package com.example.supermarket.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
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
import com.example.lib.GaodeLocation;
import com.example.lib.SpUtil;
import com.example.supermarket.ImageShower;
import com.example.supermarket.R;
import com.example.supermarket.map.MarkerActivity;
import com.example.supermarket.map.MarketActivity;
import com.example.supermarket.util.MyVolley;
import com.example.supermarket.util.RoundImageView;
import com.example.vo.MarketVO;
import com.example.vo.ProduceVO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//蔬菜 商超商品列表适配器2
public class MarketShowsAdapter extends BaseAdapter {

	private AMap aMap;
	private LayoutInflater flater;
	public List<ProduceVO> list;
	MarketVO market;
	Context mContext;
	RequestQueue requestQueue;
	long startTime;
	SpUtil sp;

	/**
	 * The casts are unchecked: a "market" value that is not a MarketVO throws ClassCastException
	 * here, and a missing "products" key leaves list null, so getCount then throws.
	 */
	public MarketShowsAdapter(Context context, Map map) {
		market = (MarketVO) map.get("market");
		list = (List<ProduceVO>) map.get("products"); // produce
		mContext = context;

		flater = LayoutInflater.from(context);
		sp=new SpUtil(mContext);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * The row id is the position itself, so ids shift whenever the list changes.
	 */
	public long getItemId(int position) {
		return position;
	}
//将图片进行大图显示
	private View.OnClickListener goShowImageAction = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag goes through String.valueOf, so an Integer tag (as set in getView) or a
			// numeric String tag parses; anything else throws NumberFormatException.
			int position = Integer.parseInt(String.valueOf(v.getTag()));
			ProduceVO produce = list.get(position);
			// The adapter's context must be a MarketActivity, or this cast throws
			// ClassCastException on click.
			MarketActivity activity = (MarketActivity) mContext;

			// The image opens only for products that carry a non-empty market id; for other
			// products the click does nothing.
			if ((produce.getMarketid() != null)
					&& !produce.getMarketid().equals("")) {
				Intent intent = new Intent();
				// Passes the logo as stored, without the PHOTO_PATH prefix that getView adds
				// before loading it.
				intent.putExtra("url", produce.getLogo());
				intent.setClass(activity, ImageShower.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(intent);
			}
		}
	};
	
	private View.OnClickListener collectAction = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Looks up the product from an Integer position tag; a tag of any other type throws
			// ClassCastException.
			ProduceVO amarket = list.get((Integer) v.getTag());
		}
	};

	/** 跳转地图显示商超位置 */
	private View.OnClickListener gomapAction = new View.OnClickListener() {
		public void onClick(View arg0) {
			Bundle mBundle = new Bundle();
			mBundle.putString("point", market.getPoint());
			mBundle.putString("title", market.getName());
			mBundle.putString("vendor", market.getVendor());
			mBundle.putString("flag", "market");
			mBundle.putString("isshow", "show");
			mBundle.putString("address", market.getAddress());

			mBundle.putString("photo", market.getPhoto());
			MarketActivity activity = (MarketActivity) mContext;
			Intent mIntent = new Intent(activity, MarkerActivity.class);
			mIntent.putExtra("bundle", mBundle);
			// A negative request code makes this act like startActivity, so no result is delivered
			// back to the activity.
			activity.startActivityForResult(mIntent, -1);
		}
	};

	/**
	 * View-type ids returned by getItemViewType; they must stay in the range 0 to
	 * getViewTypeCount() - 1.
	 */
	final int TYPE_1 = 0;
	final int TYPE_2 = 1;

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType returns. ListView keeps a
		// separate recycle pool for each type, so a row only receives a convertView that was
		// created for the same type.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Only position 0 is TYPE_1; every other position, including 1, is TYPE_2.
		if (position == 0) {
			return TYPE_1;
		} else {
			return TYPE_2;
		}

	}
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ViewHolder1 holder1 = null;
		if (convertView == null) {
			if (type == TYPE_1) {
				ViewHodler viewHolder = new ViewHodler();
				convertView = flater.inflate(R.layout.activity_market_title, null);
				viewHolder.market_address = ((TextView) convertView
						.findViewById(R.id.gold_number));
				// 定位地址
				viewHolder.mapView = (MapView) convertView
						.findViewById(R.id.map);


				viewHolder.market_phone = ((TextView) convertView
						.findViewById(R.id.setting_friends_number));

				viewHolder.market__addressname = ((TextView) convertView
						.findViewById(R.id.setting_activity));

				viewHolder.imagePohto = ((RoundImageView) convertView.findViewById(R.id.stting_photo));
				viewHolder.paiphoto = ((ImageButton) convertView.findViewById(R.id.market_take_photo));
				convertView.setTag(viewHolder);
			}
			holder1 = new ViewHolder1();
			// Inflating with a null parent means the layout_ params on the XML root are not
			// applied to the row.
			convertView = flater.inflate(R.layout.market_show_item, null);
			holder1.logoImage = (ImageView) convertView.findViewById(R.id.producelogo);

			holder1.proname = (TextView) convertView.findViewById(R.id.proname);
			holder1.rawprice = (TextView) convertView.findViewById(R.id.rawprice);

			holder1.price = (TextView) convertView.findViewById(R.id.price);
			holder1.unit = (TextView) convertView.findViewById(R.id.unit);

			holder1.addlist1 = (ImageView) convertView
					.findViewById(R.id.addlist1);

			// Storing the holder in the tag lets a recycled row skip the findViewById lookups.
			convertView.setTag(holder1);
			// The listener is attached once, when the row is created; it finds its product through
			// the logo's tag, which is refreshed below on every bind.
			holder1.logoImage.setOnClickListener(goShowImageAction);
		} else {
			holder1 = (ViewHolder1) convertView.getTag();
		}
		// This is set outside the creation branch so a recycled row's logo points at its current
		// position, not the one it was built for.
		holder1.logoImage.setTag(position);
		ProduceVO produce = list.get(position);
		if (produce != null) {
			// The row position is stored on the add button so it can be read back from the button
			// later.
			holder1.addlist1.setTag(position);
			DBManager dbManager = DBManager.getDBManager(mContext);
			dbManager.getProduceCountById(produce.getProid());

			// Unlike the single-type product adapter, the full name is shown here without
			// truncation.
			holder1.proname.setText(produce.getPname());

			if (produce.getRawprice() == null
					|| produce.getRawprice().equals("")) {
				holder1.rawprice.setText("");
			} else {
				holder1.rawprice.setText(produce.getRawprice()
						+ produce.getUnit());
				// setFlags replaces the paint's flags with the strike-through flag alone, rather
				// than adding it to the flags already set.
				holder1.rawprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			}
			if (produce.getPrice() == null || produce.getPrice().equals("")) {
			} else {
				holder1.price.setText(produce.getPrice());
			}
			if (produce.getUnit() == null || produce.getUnit().equals("")) {
			} else {
				holder1.unit.setText(produce.getUnit());
			}
			String url=produce.getLogo();
			if (url == null || url.equals("")) {
				// Products without a logo get the bundled default image, which is decoded from
				// resources on every bind.
				Bitmap bitmap = BitmapFactory.decodeResource(FileIO.getContext().getResources(), R.drawable.commodity_logo_default);
				holder1.logoImage.setImageBitmap(bitmap);
			} else {
				// The stored logo is appended to PHOTO_PATH to form the download URL, and a new
				// loader is created for each bind.
				url = Constant.ConValue.PHOTO_PATH + url;
				AsynImageLoader ail = new AsynImageLoader();
				ail.loadDrawableFromNet(holder1.logoImage, url);
			}

		}
		return convertView;
	}


	public interface MarketSaleListener {
		public void getSaleNum(int saleNum);
	}

	private MarketSaleListener mListener = null;

	/**
	 * Only the most recent listener is kept; a later call replaces an earlier one.
	 */
	public void registerListener(MarketSaleListener listener) {
		this.mListener = listener;
	}

	/**
	 * Queues one POST to ACC_PATH + "action/". The success callback does not read the response,
	 * and a failure only shows a short network-error Toast.
	 */
	public void addlistData(final ProduceVO produce) {
		// Every call adds to the app's one shared request queue.
		requestQueue = MyVolley.getRequestQueue();
		String url = Constant.ConValue.ACC_PATH + "action/";
		StringRequest postRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				Toast.makeText(mContext,

                        "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				try {

					jsondata.put("id_value", produce.getProid());
					jsondata.put("id_type", "2");
					jsondata.put("attach", "添加清单");
					// The saved CITYID preference is used first; when it is missing or empty, the
					// city id from GaodeLocation is used instead.
					if ((sp.getString("CITYID") == null)
                            || sp.getString("CITYID").equals("")) {
						jsondata.put("city", GaodeLocation.CITY_ID);
					}else{
						jsondata.put("city", sp.getString("CITYID"));
					}
					String localdeviceid = Constant.getLocaldeviceId(mContext);
					jsondata.put("serialno", localdeviceid);

				} catch (JSONException e) {
					// If a JSONException occurs, the fields put before it are still sent.
					e.printStackTrace();
				}
				params.put("json", jsondata.toString());
				return params;
			}

		};

		// In Volley's DefaultRetryPolicy these arguments are the initial timeout in milliseconds,
		// the maximum retry count and the backoff multiplier.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER, Constant.ConValue.ORDER_TIME));
		requestQueue.add(postRequest);

	}

	/**
	 * Holds the views of the activity_market_title layout; getView fills the three text views,
	 * mapView, imagePohto and paiphoto.
	 */
	static class ViewHodler {
		private TextView market_address, market_phone,
				market__addressname;
		private MapView mapView;
		private Marker oneMarker;
		private RoundImageView userPhoto;
		private ImageButton paiphoto;
		RoundImageView imagePohto;

	}

	// 商品
	class ViewHolder1 {
		/**
		 * Views of one product row, cached in the row's tag.
		 */
		public TextView proname, rawprice, price,
				unit;

		public ImageView addlist1,logoImage;

	}

}
