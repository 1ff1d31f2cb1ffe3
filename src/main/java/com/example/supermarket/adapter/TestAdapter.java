/*
 * Presents a single list row that holds a map view. On the first inflation it creates the MapView
 * with the saved state, takes its map, and adds three draggable markers: a centered default one, a
 * rotated arrow icon, and a hue-210 marker with its info window open. When the map reports it has
 * loaded, the camera is fitted to all three points.
 */
package com.example.supermarket.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.android.volley.RequestQueue;
import com.example.lib.SpUtil;
import com.example.supermarket.R;

import java.util.List;

public class TestAdapter extends BaseAdapter implements AMap.OnMapLoadedListener {
	public List list;
	RequestQueue requestQueue;
	public static final LatLng CHENGDU = new LatLng(30.679879, 104.064855);// 成都市经纬度
	public static final LatLng XIAN = new LatLng(34.341568, 108.940174);// 西安市经纬度
	private LatLng latlng = new LatLng(36.061, 103.834);
	/**
	 * Set to the MapView created in getView; null until the row is first inflated.
	 */
	public MapView map;
	AMap aMap;
	private LocationSource.OnLocationChangedListener mListener;

	private MarkerOptions markerOption;
	private Marker oneMarker;
	Bundle savedState;
	private LayoutInflater flater;
	final int TYPE_1 = 0;
	final int TYPE_2 = 1;
	Context mContext;
	SpUtil sp;
	String pt;
	List lists;

	public TestAdapter(Context context, Bundle savedInstanceState, List lists,
			String pt) {
		mContext = context;
		savedState = savedInstanceState;
		flater = LayoutInflater.from(context);
		this.lists = lists;
		this.pt = pt;
		sp = new SpUtil(mContext);

	}

	@Override
	public int getCount() {
		// Always exactly one row, whatever lists holds.
		return 1;
	}

	@SuppressWarnings("rawtypes")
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
			convertView = flater.inflate(R.layout.marker_activity, null);
			holder.mapView = (MapView) convertView.findViewById(R.id.map);
			// The MapView gets its onCreate call with the saved state before getMap is used.
			holder.mapView.onCreate(savedState);
			map = holder.mapView;
			// The null check makes the markers and listener get added only once, even if the row
			// is inflated again.
			if (aMap == null) {
				aMap = holder.mapView.getMap();
				setUpMap();
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mapView.setBackgroundColor(android.graphics.Color.BLACK);
		return convertView;
	}

	private void setUpMap() {
		aMap.setOnMapLoadedListener(this);
		addMarkersToMap();
	}

	private void addMarkersToMap() {
		// An anchor of (0.5, 0.5) centers the marker on its point instead of the default
		// bottom-center.
		aMap.addMarker(new MarkerOptions()
				.anchor(0.5f, 0.5f)
				.position(CHENGDU)
				.title("成都市")
				.snippet("成都市:30.679879, 104.064855").draggable(true));
		markerOption = new MarkerOptions();
		markerOption.position(XIAN);
		markerOption.title("西安市").snippet("西安市：34.341568, 108.940174");

		markerOption.draggable(true);
		markerOption
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.arrow));

		oneMarker = aMap.addMarker(markerOption);
		// Turns the arrow icon by 90 degrees.
		oneMarker.setRotateAngle(90);

		drawMarkers();
	}

	// 自定义样式覆盖物
	public void drawMarkers() {

		Marker marker = aMap.addMarker(new MarkerOptions()
				.position(latlng).title("好好学习")
				.icon(BitmapDescriptorFactory.defaultMarker(210))
				.draggable(true));
		marker.showInfoWindow();

	}

	@Override
	public void onMapLoaded() {
		// This waits for onMapLoaded so the map has its size before the bounds are fitted; the
		// bounds span all three marker points with 10 pixels of padding.
		LatLngBounds bounds = new LatLngBounds.Builder().include(XIAN)
				.include(CHENGDU).include(latlng).build();
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
	}

	class ViewHolder {
		public MapView mapView;
	}

}
