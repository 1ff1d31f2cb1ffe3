/*
 * Drives a pull-down header through DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING from
 * onTouchEvent. The header hides behind a negative top padding equal to its measured height and is
 * revealed by half the finger travel. Each touch phase is first offered to the
 * OnScrollOverListener, and a true return consumes the event before the list scrolls; without a
 * listener every touch goes straight to the superclass. onRefreshComplete returns to DONE and
 * stamps the update time.
 */
package com.example.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.example.supermarket.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 可下拉刷新的ListView：第一行是下拉头，拉过头部高度后松开即设置canRefleash，由OnScrollOverListener处理；
 * 滑到底部继续上拉时通知onListViewBottomAndPullUp
 */
public class ScrollOverListView extends StickyListHeadersListView {

	/** 松开时是否刷新，由PullDownView在onMotionUp中读取并清除 */
	public static boolean canRefleash = false;
	/** 是否显示下拉头 */
	public boolean showRefresh = true;

	/**
	 * Header states; only setState changes state, and it updates the header views to match.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** 手指移动距离与下拉头移动距离之比 */
	private static final int RATIO = 2;

	private OnScrollOverListener mOnScrollOverListener;
	/**
	 * Rows from the end that count as the bottom, compared against getLastVisiblePosition in
	 * onTouchEvent.
	 */
	private int mBottomPosition;
	private LinearLayout headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	private int headContentHeight;
	private int state = DONE;
	private float lastY;
	private float startY;
	/**
	 * Set when the gesture is seen with the first row at the top; only then does downward travel
	 * count as a pull, measured from startY.
	 */
	private boolean recording;

	public ScrollOverListView(Context context) {
		super(context);
		init(context);
	}

	public ScrollOverListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pull_down_head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// Measured unconstrained before any layout so its height is known here, in time to hide it
		// with negative padding.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headContentHeight, 0, 0);
		// Added as a non-selectable header with no data item.
		addHeaderView(headView, null, false);
	}

	public void setOnScrollOverListener(OnScrollOverListener onScrollOverListener) {
		mOnScrollOverListener = onScrollOverListener;
	}

	/** 距底部多少行时开始通知上拉 */
	public void setBottomPosition(int index) {
		mBottomPosition = index;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mOnScrollOverListener == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			recording = getFirstVisiblePosition() == 0;
			startY = lastY;
			// The listener sees the down after the start point is recorded.
			if (mOnScrollOverListener.onMotionDown(ev)) {
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float y = ev.getRawY();
			int delta = (int) (y - lastY);
			lastY = y;
			// If the list reaches the top mid-gesture, the pull is measured from this point rather
			// than from the down point.
			if (!recording && getFirstVisiblePosition() == 0) {
				recording = true;
				startY = y;
			}
			// The listener can consume the move before any header or bottom handling.
			if (mOnScrollOverListener.onMotionMove(ev, delta)) {
				return true;
			}
			if (showRefresh && recording && state != REFRESHING) {
				// Pull is half the finger travel: 160 px down with a 60 px header gives 80, so
				// RELEASE_TO_REFRESH with top padding 20.
				int pulled = (int) (y - startY) / RATIO;
				// Upward or zero travel leaves the state and padding as they were.
				if (pulled > 0) {
					setState(pulled >= headContentHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
					headView.setPadding(0, pulled - headContentHeight, 0, 0);
					if (mOnScrollOverListener.onListViewTopAndPullDown(delta)) {
						return true;
					}
				}
			}
			// Fires only on upward moves once the last visible position reaches getCount minus
			// mBottomPosition; with 20 rows and 1, that is position 19.
			if (delta < 0 && getLastVisiblePosition() >= getCount() - mBottomPosition
					&& mOnScrollOverListener.onListViewBottomAndPullUp(delta)) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			recording = false;
			// Past the threshold the header locks open in REFRESHING and canRefleash is raised
			// before onMotionUp, which is how the listener learns of the release.
			if (state == RELEASE_TO_REFRESH) {
				setState(REFRESHING);
				canRefleash = true;
			} else if (state == PULL_TO_REFRESH) {
				// A short pull snaps the header closed without refreshing.
				setState(DONE);
			}
			if (mOnScrollOverListener.onMotionUp(ev)) {
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void setState(int newState) {
		// Repeated calls for the same state do nothing, so the rotate animation starts once per
		// entry into RELEASE_TO_REFRESH.
		if (state == newState) {
			return;
		}
		state = newState;
		switch (state) {
		case PULL_TO_REFRESH:
			tipsTextview.setText("下拉刷新");
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			break;
		case RELEASE_TO_REFRESH:
			tipsTextview.setText("松开刷新");
			Animation rotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
			arrowImageView.startAnimation(rotate);
			break;
		case REFRESHING:
			tipsTextview.setText("正在刷新...");
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			// Zero padding shows the whole header while refreshing.
			headView.setPadding(0, 0, 0, 0);
			break;
		case DONE:
			tipsTextview.setText("下拉刷新");
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			headView.setPadding(0, -headContentHeight, 0, 0);
			break;
		}
	}

	/** 刷新完成：收起下拉头，记下更新时间 */
	public void onRefreshComplete() {
		// Formats the current time in the default time zone.
		lastUpdatedTextView.setText("最近更新:"
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		setState(DONE);
	}

	public interface OnScrollOverListener {

		/** 到顶部后继续下拉 */
		boolean onListViewTopAndPullDown(int delta);

		/** 到底部后继续上拉 */
		boolean onListViewBottomAndPullUp(int delta);

		/**
		 * For the three motion callbacks, returning true consumes the event and skips the list's
		 * own handling.
		 */
		boolean onMotionDown(MotionEvent ev);

		boolean onMotionMove(MotionEvent ev, int delta);

		boolean onMotionUp(MotionEvent ev);
	}
}
