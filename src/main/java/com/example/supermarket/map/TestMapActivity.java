/*
 * Shows a one-row list whose adapter gets the "point" string, the saved state bundle and a single
 * placeholder map {"a":"1"}, then forwards state saving to that adapter's map field.
 */
package com.example.supermarket.map;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import com.example.supermarket.R;
import com.example.supermarket.adapter.TestAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TestMapActivity extends Activity {

	Context context;
	ListView list;
	String pt;
	Bundle saved;
	List lists;
	TestAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_market_deatile);
		context = this;
		// Requires a "bundle" extra; without one, getString is called on null and onCreate fails.
		pt = this.getIntent().getBundleExtra("bundle").getString("point");
		list = (ListView) findViewById(R.id.ww);
		saved = savedInstanceState;
		lists = new ArrayList();
		HashMap map = new HashMap();
		map.put("a", "1");
		lists.add(map);
		adapter = new TestAdapter(context, savedInstanceState, lists, pt);
		list.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Passes the outgoing bundle to the adapter's map field as well, so it can save its own
		// state.
		adapter.map.onSaveInstanceState(outState);
	}

}
