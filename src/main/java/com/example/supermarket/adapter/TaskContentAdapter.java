/*
 * Drives a sticky-header list of a member's tasks. Position 0 is always drawn as a profile block
 * with avatar, name, and gold, friend and activity counts taken from shared preferences and the
 * task JSON; every later position is drawn as a task row. Headers group rows by a numeric id
 * derived from each task's time string. The click handlers send a user with no stored member id to
 * LoginActivity. Otherwise they open friends inside SettingGroupTab or report to the registered
 * Listener, which also receives the measured profile height.
 */
package com.example.supermarket.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.example.lib.AsynImageLoader;
import com.example.lib.Constant;
import com.example.lib.FileIO;
import com.example.lib.SpUtil;
import com.example.supermarket.LoginActivity;
import com.example.supermarket.R;
import com.example.supermarket.setting.FriendsActivity;
import com.example.supermarket.setting.SettingGroupTab;
import com.example.supermarket.util.AppTools;
import com.example.supermarket.util.RoundImageView;
import com.example.view.SelectCarmarsPopupWindow;
import com.example.vo.TaskInfoVO;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskContentAdapter extends BaseAdapter implements
		StickyListHeadersAdapter {

	/**
	 * Measured height of the profile title area, recomputed each time position 0 is bound and
	 * passed to showheight.
	 */
	public int height;
	public List<TaskInfoVO> list = null;
	/**
	 * Source of the goldCount, friendCount and activeCount values, read only when a member id is
	 * stored.
	 */
	public JSONObject task;
	/**
	 * The two view type values must stay within 0 to getViewTypeCount() - 1, as ListView requires.
	 */
	final int TYPE_PROFILE = 0;
	final int TYPE_TASK = 1;
	SelectCarmarsPopupWindow pop;
	/**
	 * Callbacks to the host: showheight receives the profile title height, showpop is the avatar
	 * tap, and showshare receives the task's rebate amount.
	 */
	public interface Listener {
		public void showheight(int heights);

		public void showpop();

		public void showshare(String shareid);
	}

	/**
	 * Stays null until registerListener is called, and every use checks for null, so events before
	 * registration are dropped.
	 */
	private Listener mListener = null;
	private LayoutInflater flater;
	/**
	 * Preferences store read for the keys "head", "id_member" and "name", and written under
	 * "id_rate_task".
	 */
	SpUtil sp;
	Context context;

	public TaskContentAdapter(List<TaskInfoVO> list, Context ct,
			JSONObject task) {

		this.list = list;
		context = ct;
		sp = new SpUtil(ct);
		this.task = task;
		flater = LayoutInflater.from(ct);
	}

	public int getCount() {
		return list.size();
	}

	@Override
	public int getViewTypeCount() {
		// Two types keep recycled views matched to their holder type, so a profile view is never
		// handed to a task row.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 is always the profile block, so element 0 of the list is never drawn as a
		// task row, although getHeaderId still reads its time.
		return position == 0 ? TYPE_PROFILE : TYPE_TASK;
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Only one of the two holders is filled per call, chosen by the view type.
		ProfileHolder viewHolder = null;
		TaskHolder viewHolders = null;
		int type = getItemViewType(position);

		if (convertView == null) {
			if (type == TYPE_PROFILE) {
				viewHolder = new ProfileHolder();
				convertView = flater.inflate(R.layout.activity_taskpage, null);
				viewHolder.gold_number = (TextView) convertView
						.findViewById(R.id.gold_number);
				viewHolder.friends_number = (TextView) convertView
						.findViewById(R.id.setting_friends_number);
				viewHolder.activity_number = (TextView) convertView
						.findViewById(R.id.setting_activity);
				viewHolder.setting_user = (TextView) convertView
						.findViewById(R.id.setting_user);
				viewHolder.gofriends = (LinearLayout) convertView
						.findViewById(R.id.addfriends);
				viewHolder.userPhoto = (RoundImageView) convertView
						.findViewById(R.id.stting_photo);
				viewHolder.titleheight = (LinearLayout) convertView
						.findViewById(R.id.titleheight);
				convertView.setTag(viewHolder);
			} else {
				viewHolders = new TaskHolder();
				convertView = flater.inflate(R.layout.task_item, null);
				viewHolders.task_name = (TextView) convertView
						.findViewById(R.id.task_name);
				viewHolders.task_take = (TextView) convertView
						.findViewById(R.id.task_take);
				viewHolders.finshcount = (TextView) convertView
						.findViewById(R.id.finshcount);
				viewHolders.noticecount = (TextView) convertView
						.findViewById(R.id.wannotice);
				viewHolders.wanccount = (TextView) convertView
						.findViewById(R.id.wancount);
				viewHolders.iv_corn = (ImageView) convertView
						.findViewById(R.id.iv_corn);
				viewHolders.rate_ruturn = (ImageView) convertView
						.findViewById(R.id.rate_return);
				// The listener is attached once at inflation; the row position travels on the
				// button's tag, which is reset on every bind so recycled rows report their current
				// position.
				viewHolders.rate_ruturn.setOnClickListener(rate);
				convertView.setTag(viewHolders);
			}

		} else {
			if (type == TYPE_PROFILE) {
				viewHolder = (ProfileHolder) convertView.getTag();
			} else {
				viewHolders = (TaskHolder) convertView.getTag();
			}

		}

		if (type == TYPE_PROFILE) {
			// measure(0, 0) passes UNSPECIFIED specs for both dimensions, which gives the
			// wrap-content height even before layout.
			viewHolder.titleheight.measure(0, 0);
			height = viewHolder.titleheight.getMeasuredHeight();
			if (mListener != null) {
				mListener.showheight(height);
			}
			String photo = sp.getString("head");
			if (photo != null && photo.equals("") != true) {
				photo = Constant.ConValue.PHOTO_PATH + photo;
				AsynImageLoader loader = new AsynImageLoader();
				loader.loadDrawableFromNet(viewHolder.userPhoto, photo);
			} else {

				Bitmap bitmap = BitmapFactory.decodeResource(FileIO
						.getContext().getResources(), R.drawable.nohead_myhome);
				viewHolder.userPhoto.setImageBitmap(bitmap);
			}
			// A member counts as logged in when "id_member" is non-null and non-empty. A
			// JSONException from a missing key skips the remaining fields, but fields set before
			// it stay.
			if (sp.getString("id_member") != null
					&& sp.getString("id_member").equals("") != true) {
				viewHolder.activity_number.setVisibility(View.VISIBLE);
				viewHolder.setting_user.setText(sp.getString("name"));
				try {
					viewHolder.gold_number.setText(task.getString("goldCount"));
					viewHolder.friends_number.setText(task
							.getString("friendCount"));

					if (task.getString("activeCount") != null
							&& task.getString("activeCount").equals("") != true) {
						// For an activeCount of "3", this shows 您参与了3个活动.
						viewHolder.activity_number.setText("您"
								+ "参与了"
								+ task.getString("activeCount")
								+ "个活动");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// Logged-out state: the name is blanked, the counts are reset to "0" and the
				// activity line is hidden.
				viewHolder.setting_user.setText(" ");
				viewHolder.gold_number.setText("0");
				viewHolder.friends_number.setText("0");
				viewHolder.activity_number.setText("");
				viewHolder.activity_number.setVisibility(View.GONE);
			}
			viewHolder.gofriends.setOnClickListener(goAction);
			viewHolder.userPhoto.setOnClickListener(upload);

		} else {
			viewHolders.rate_ruturn.setTag(position);
			TaskInfoVO info = list.get(position);

			if (info.getTask_name() != null
					&& info.getTask_name().equals("") != true) {
				// Names longer than 12 characters are cut to their first 12 plus "...", so a
				// 15-character name shows 12 characters and then the dots.
				if (info.getTask_name().length() > 12) {
					String name = info.getTask_name().substring(0, 12);

					viewHolders.task_name.setText(name + "...");

				} else {

					viewHolders.task_name.setText(info.getTask_name());
				}
			}

			String photo = info.getBrand_logo();

			if (photo != null && photo.equals("") != true) {
				photo = Constant.ConValue.PHOTO_PATH + photo;
				AsynImageLoader loader = new AsynImageLoader();
				loader.loadDrawableFromNet(viewHolders.iv_corn, photo);
			} else {
				Bitmap bitmap = BitmapFactory.decodeResource(FileIO
						.getContext().getResources(),
						R.drawable.suermarket_logo_default);
				viewHolders.iv_corn.setImageBitmap(bitmap);
			}
			// A flag of "1" means the member joined the task themselves; any other non-empty flag
			// means they were invited.
			if (info.getFlag() != null && info.getFlag().equals("") != true) {
				if (info.getFlag().equals("1")) {
					viewHolders.task_take.setText("您主动参与了此项活动");
				} else {
					viewHolders.task_take.setText("您被邀请参与此项活动");
				}
			}
			viewHolders.noticecount.setText(info.getStatus_name());
			// Read together with the finish count, so a finish count of "2" and ticket times of 5
			// display as 2/5.
			viewHolders.wanccount.setText("/" + info.getTicket_times());
			// Status must be non-null here. Only status "4" shows the rate button.
			if (info.getStatus().equals("4")) {
				viewHolders.rate_ruturn.setVisibility(View.VISIBLE);
			} else {
				viewHolders.rate_ruturn.setVisibility(View.GONE);
			}
			// Status "1" gets the special number color and every other status gets black; both
			// branches set the color because rows are recycled.
			if (!info.getStatus().equals("1")) {

				viewHolders.finshcount.setTextColor(context.getResources()
						.getColor(R.color.black_text_color));
				viewHolders.finshcount.setText(info.getFinish_count());

			} else {

				viewHolders.finshcount.setTextColor(context.getResources()
						.getColor(R.color.super_special_num_color));
				viewHolders.finshcount.setText(info.getFinish_count());
			}

		}

		return convertView;
	}

	public long getHeaderId(int position) {

		// AppTools.getTimes turns the time string into text that Long.valueOf must be able to
		// parse; rows that yield the same value share one header.
		String tasktime = list.get(position).getTimes();
		String temp = AppTools.getTimes(tasktime);
		return Long.valueOf(temp);
	}

	public View getHeaderView(int position, View convertView, ViewGroup parent) {

		TabViewHolder tabholder;
		if (convertView == null) {
			tabholder = new TabViewHolder();
			convertView = flater.inflate(R.layout.task_time_view, null);
			tabholder.setting_time = (TextView) convertView
					.findViewById(R.id.task_time);
			tabholder.line = convertView.findViewById(R.id.lines);
			tabholder.b = (RelativeLayout) convertView.findViewById(R.id.b);
			convertView.setTag(tabholder);
		} else {
			tabholder = (TabViewHolder) convertView.getTag();
		}

		TaskInfoVO info = list.get(position);

		// When the time equals this one fixed string, the header bar and line are hidden and the
		// text is left untouched; otherwise both are shown with the time.
		if (info.getTimes().equals("2014年08月14日")) {
			tabholder.b.setVisibility(View.GONE);

			tabholder.line.setVisibility(View.GONE);

		} else {
			tabholder.b.setVisibility(View.VISIBLE);
			tabholder.line.setVisibility(View.VISIBLE);
			tabholder.setting_time.setText(info.getTimes());
		}

		return convertView;
	}

	// 参与了X个活动报名数，和参与数一样的意思
	static class ProfileHolder {
		private TextView setting_user;// 名字
		private TextView activity_number;// 参与了个几个活动
		private TextView gold_number;// 金币数量
		private RoundImageView userPhoto;// 用户头像
		private TextView friends_number;// 好友数量
		private LinearLayout gofriends;
		private LinearLayout titleheight;
	}

	class TaskHolder {

		private TextView task_take;// 被邀请活动的还是主动参与的
		private TextView task_name; // 大标题
		private ImageView iv_corn; // brandlogo
		private TextView wanccount;// 总的通联数
		private TextView finshcount; // 完成数
		private TextView noticecount; // 状态名称
		private ImageView share_image;
		private ImageView rate_ruturn;
	}

	class TabViewHolder {
		private View line;
		private TextView setting_time;
		private RelativeLayout b;
	}

	/**
	 * A logged-in member gets FriendsActivity started inside SettingGroupTab's group under id
	 * "17", with the group's content replaced by the new window's decor view. Anyone else gets
	 * LoginActivity with the extra "flag" set to "first".
	 */
	private View.OnClickListener goAction = new View.OnClickListener() {
		public void onClick(View v) {

			if (sp.getString("id_member") != null
					&& sp.getString("id_member").equals("") != true) {
				Intent frIntent = new Intent();
				frIntent.setClass(context, FriendsActivity.class);
				frIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window window = SettingGroupTab.group.getLocalActivityManager()
						.startActivity("17", frIntent);
				View decorView = window.getDecorView();
				SettingGroupTab.group.setContentView(decorView);
			} else {
				Intent ins = new Intent();
				ins.putExtra("flag", "first");
				ins.setClass(context, LoginActivity.class);
				context.startActivity(ins);

			}
		}
	};

	/**
	 * Avatar tap: a logged-in member triggers showpop on the listener; anyone else is sent to
	 * login with the same extra.
	 */
	private View.OnClickListener upload = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (sp.getString("id_member") != null
					&& sp.getString("id_member").equals("") != true) {

				if (mListener != null) {
					mListener.showpop();
				}

			} else {
				Intent ins = new Intent();
				ins.putExtra("flag", "first");
				ins.setClass(context, LoginActivity.class);
				context.startActivity(ins);

			}
		}
	};
	/**
	 * The task id is committed under "id_rate_task" before showshare runs, so the listener can
	 * read it from preferences. A null rebate skips the callback, but the id is still saved.
	 */
	private View.OnClickListener rate = new View.OnClickListener() {
		public void onClick(View v) {

			int position = Integer.parseInt(String.valueOf(v.getTag()));
			TaskInfoVO info = list.get(position);
			if (info != null) {
				String id_rate_task = info.getId_task();
				sp.putVal("id_rate_task", id_rate_task);
				sp.commit();
				String rates = info.getRebate_amount();
				if (rates != null) {
					if (mListener != null) {
						mListener.showshare(rates);
					}
				}
			}
		}
	};

	/**
	 * Only one listener is held, and each call replaces the previous one.
	 */
	public void registerListener(Listener listener) {
		mListener = listener;
	}

}
