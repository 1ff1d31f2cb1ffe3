/*
 * Turns a view into a drop-down selector: a click opens a PopupWindow below it listing menuitems,
 * with the entry equal to the view's current text highlighted. Picking an entry closes the popup,
 * writes the entry into the view when isShowValue is true, and passes its position to
 * ExecSortCallback.GetData. The PopupWindow and its adapter are built on the first click and
 * reused afterwards. The list view and its listeners are set up once in the constructor. A touch
 * on the popup content or a key event in the list also closes the popup.
 */
package com.example.view;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.supermarket.R;

public class PopMenuFunc {

	private Context context;
	private View tv_sort;
	private String[] menuitems;
	private PopupWindow popmenu;
	private PopMenuListAdpater popmenuadpater;
	/**
	 * Decides whether a picked entry replaces the anchor's text; the five-argument constructor
	 * sets it to false, and the four-argument one leaves it true.
	 */
	private boolean isShowValue=true;
	private View popview;//popmenu的view
	private LayoutInflater mInflater;
	private ListView listview;
	private ExecSortCallback execsortcallback;

    //用于后台处理的回调
	public interface ExecSortCallback{
		public void GetData(int getsortid);
	}

	/**
	 * The anchor must be a TextView at runtime, because the click handler casts it.
	 */
	public PopMenuFunc(Context context, View tv_sort,
			String[] menuitems,ExecSortCallback execsortcallback,boolean isShow) {
		this.isShowValue=false;
		this.context = context;
		this.tv_sort = tv_sort;
		this.menuitems = menuitems;
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popview = mInflater.inflate(
				R.layout.popmenu_listview_layout,
				null, false);
		listview = (ListView) popview.findViewById(R.id.popmenu_listview);
		this.execsortcallback = execsortcallback;
		// This call must come after listview is found, because settv_sortclick also registers
		// listeners on the list.
		settv_sortclick();
	}
	public PopMenuFunc(Context context, TextView tv_sort,
			String[] menuitems,ExecSortCallback execsortcallback) {
		this.context = context;
		this.tv_sort = tv_sort;
		this.menuitems = menuitems;

		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popview = mInflater.inflate(
				R.layout.popmenu_listview_layout,
				null, false);
		listview = (ListView) popview.findViewById(R.id.popmenu_listview);
		this.execsortcallback = execsortcallback;
		settv_sortclick();
	}
	/**
	 * 点击菜单以外其他地方关闭popmenu菜单
	 * */
	private void setpopmenutouch(){
		if(popmenu != null){
			  (popmenu.getContentView()).setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Any touch delivered to the content view closes the popup; focus is dropped
					// before dismiss.
					popmenu.setFocusable(false);
					popmenu.dismiss();
					return true;
				}
			});
			}
	}
	/**
	 * 排序监听
	 * */
	private void settv_sortclick() {
		tv_sort.setOnClickListener(new View.OnClickListener() {
 			@Override
			public void onClick(View v) {
				TextView tv=(TextView)tv_sort;
				if (popmenu == null&&tv_sort != null) {
					// Built only on the first click; the width is the anchor's width at that
					// moment and does not follow later resizes.
					popmenu = new PopupWindow(popview, tv_sort.getWidth(),
							LayoutParams.WRAP_CONTENT);
					setpopmenutouch();
					popmenuadpater = new PopMenuListAdpater(context, menuitems,
							listview);
					listview.setAdapter(popmenuadpater);
				}
				// Runs on every click so the highlighted entry tracks the anchor's current text.
				popmenuadpater.setcurChoseValueString(tv.getText().toString());
				popmenuadpater.notifyDataSetChanged();
				popmenu.showAsDropDown(tv_sort, 0, 0);
				//设置popmenu以外的区域是否可以接受触摸事件，如果不设置这个，其他地方点击到时候popmenu不会消失
				popmenu.setFocusable(true);
				popmenu.setOutsideTouchable(true);
				// Applies the focus and outside-touch settings to the popup that is already
				// showing.
				popmenu.update();
			}
		});
		
		listview.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Any key event in the list, including a key release, dismisses the popup;
				// returning false leaves the event unconsumed.
				popmenu.dismiss();
				return false;
			}
		});
				
				//listView子项目的点击事件
				AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener()
				{
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{		
						ListView listView = (ListView)parent;
						String menuItem = (String)listView.getItemAtPosition(position);
						if(isShowValue){
							TextView textview = (TextView) tv_sort;
							textview.setText(menuItem);
						}
						popmenu.setFocusable(false);
						popmenu.dismiss();
						// The callback receives the zero-based index into menuitems, not the text.
						execsortcallback.GetData(position);
					}

				};listview.setOnItemClickListener(listener);
			}
}
