/*
 * Shows a game list passed in by the starting activity, under a header with the member's gold
 * count, a description and a round profile photo. onCreate reads the task id and flag extras and
 * inflates the header, and init adds the header to the list view. onResume fills the header and
 * sets a new adapter from the serialized list extra on every resume. Tapping a game opens it in
 * the web page activity with a URL built from the game and member ids.
 */
package com.example.supermarket.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.example.lib.Constant;
import com.example.lib.SpUtil;
import com.example.supermarket.R;
import com.example.supermarket.adapter.CouponGameViewAdapter;
import com.example.supermarket.collect.CouponGameWebActivity;
import com.example.supermarket.util.MyImageLoader;
import com.example.supermarket.util.RoundImageView;

import java.util.List;
import java.util.Map;

public class GoGameActivity extends Activity implements View.OnClickListener{
	private ListView listView;
	private ImageButton back;
	private TextView market_number;
	private TextView market_description;
	private List<Map<String, String>> list;
	private CouponGameViewAdapter adapter;
	private RoundImageView userPhoto;
	String id_tasks;
	String flag;
	Context context;
	SpUtil sp;
	LayoutInflater inflater;
	View headerView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_take_game);
		context = this;
		sp = new SpUtil(context);
		id_tasks=getIntent().getStringExtra("id_tasks");
		flag = getIntent().getStringExtra("flag");
		inflater = LayoutInflater.from(context);
		// Inflated here, before init, because init looks up the header's children and adds the
		// header to the list view before onResume sets any adapter.
		headerView = inflater.inflate(R.layout.take_game_title, null);
		init();
	}
	public void init(){
		back = (ImageButton) findViewById(R.id.retbtn);
		back.setOnClickListener(this);
		market_number = (TextView) headerView.findViewById(R.id.market_gold);
		market_description = (TextView) headerView.findViewById(R.id.gametext);
		userPhoto = (RoundImageView) headerView.findViewById(R.id.stting_photo);
		listView = (ListView) findViewById(R.id.game_list);
		listView.addHeaderView(headerView);
		listView.setOnItemClickListener(gameItem);
		
	}
	AdapterView.OnItemClickListener gameItem = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			if (arg2 != 0) {// 跳过列表头
				// The header takes position 0, so row arg2 maps to list index arg2-1: tapping the
				// first game (arg2 of 1) reads mLists.get(0). The URL gets id_game and id_member
				// appended, ending in "id_member=" when no member id is stored.
				String url = adapter.mLists.get(arg2-1).get("url");
				Intent in = new Intent(GoGameActivity.this, CouponGameWebActivity.class);
				String id_member = "";
				if (sp.getString("id_member")!=null && !sp.getString("id_member").equals("")) {
					id_member = sp.getString("id_member");
				}
				if (adapter.mLists.get(arg2-1).get("id_game")!=null ) {
					url += "?"+"id_game="+adapter.mLists.get(arg2-1).get("id_game")+"&id_member="+id_member;
				}
				in.putExtra("gameurl", url);
				in.putExtra("gameFlag", "go");
				in.putExtra("name", adapter.mLists.get(arg2-1).get("name"));
				startActivity(in);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retbtn:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		// Extras are reread on each resume; a missing or empty gold count or description leaves
		// the header text as it was.
		String goldCount = getIntent().getStringExtra("gold");
		if (goldCount != null && !goldCount.equals("")) {
			market_number.setText(goldCount);
		}
		// Without a list extra no adapter is set; with one, a fresh adapter is built on each
		// resume.
		list = (List<Map<String, String>>) getIntent().getSerializableExtra("list");
		if (list != null) {
			adapter = new CouponGameViewAdapter(this, list);
			listView.setAdapter(adapter);
		}
		// The stored "head" path wins over "headPath"; the chosen path is prefixed with PHOTO_PATH
		// and loaded with nohead_myhome as the fallback image.
		if (sp.getString("head")!=null && !sp.getString("head").equals("")) {
			String photo  = sp.getString("head");
			if (photo != null && !photo.equals("")) {
				photo = Constant.ConValue.PHOTO_PATH + photo;
				MyImageLoader.instance().listLoaderImages(photo, userPhoto, R.drawable.nohead_myhome);
			}
		}else {
			if (sp.getString("headPath")!=null && !sp.getString("headPath").equals("")) {
				String photo  = sp.getString("headPath");
				if (photo != null && !photo.equals("")) {
					photo = Constant.ConValue.PHOTO_PATH + photo;
					MyImageLoader.instance().listLoaderImages(photo, userPhoto, R.drawable.nohead_myhome);
				}
			}
		}
		String description=getIntent().getStringExtra("description");
		if (description!=null && !description.equals("")) {
			market_description.setText(description);
		}
		super.onResume();
	}
	
}
