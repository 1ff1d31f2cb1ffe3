/*
 * Shows one shop as a marker on an AMap 2D map. `onCreate` reads the "bundle" extra, optionally
 * fetches a logo, parses the point, adds a titled marker, opens its info window and centres the
 * camera at zoom 15. As the info window adapter, `getInfoWindow` builds the whole window from a
 * custom layout. The lifecycle callbacks forward to `MapView`, as the map view needs.
 */
package com.example.supermarket.map;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.example.lib.AsynImageLoader;
import com.example.lib.Constant;
import com.example.supermarket.R;
import com.example.supermarket.util.Utils;

/**
 * 在地图上显示一个超市，数据来自 bundle：point（经度,纬度）、title、vendor、address、photo
 */
public class MarkerActivity extends Activity implements AMap.InfoWindowAdapter {
	private MapView mapView;
	private AMap aMap;
	/**
	 * Null when there is no photo or nothing came back from the load; `getInfoWindow` then uses
	 * the default logo.
	 */
	private Bitmap logoBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.marker_activity);
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		aMap = mapView.getMap();
		// The adapter is set before `showInfoWindow` so that the first window already uses the
		// custom view.
		aMap.setInfoWindowAdapter(this);
		Bundle bundle = getIntent().getBundleExtra("bundle");
		String photo = bundle.getString("photo");
		if (!Utils.isEmpty(photo)) {
			// No view is passed, so only the returned `Bitmap` is used, whatever it holds at this
			// moment.
			logoBitmap = new AsynImageLoader().loadDrawableFromNet(null,
					Constant.ConValue.PHOTO_PATH + photo);
		}
		String address = bundle.getString("address");
		// "point" is "longitude,latitude", but `LatLng` takes latitude first. For example,
		// "120.5,30.2" becomes `LatLng(30.2, 120.5)`.
		String[] pts = bundle.getString("point").split(",");
		LatLng latLng = new LatLng(Double.parseDouble(pts[1]), Double.parseDouble(pts[0]));
		Marker marker = aMap.addMarker(new MarkerOptions().position(latLng)
				.title(bundle.getString("title"))
				.snippet(Utils.isEmpty(address) ? bundle.getString("vendor") : address));
		marker.showInfoWindow();
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// A fresh view is inflated each time the map asks for the window.
		View view = getLayoutInflater().inflate(R.layout.custom_info_window, null);
		ImageView badge = (ImageView) view.findViewById(R.id.badge);
		if (logoBitmap != null) {
			badge.setImageBitmap(logoBitmap);
		} else {
			badge.setImageResource(R.drawable.suermarket_logo_default);
		}
		((TextView) view.findViewById(R.id.title)).setText(marker.getTitle());
		((TextView) view.findViewById(R.id.snippet)).setText(marker.getSnippet());
		return view;
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Returning null here leaves the whole window to `getInfoWindow`.
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// `MapView` must receive each lifecycle call from its activity.
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
