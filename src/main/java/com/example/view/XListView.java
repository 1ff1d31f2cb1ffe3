/*
 * Extends ListView with a pull-down header and a "查看更多" footer, both reporting to one
 * IXListViewListener. onTouchEvent follows each drag. At the top it resizes the header through
 * setHeaderHeight, the one place that sets the header's hint, arrow and progress bar, and at the
 * bottom it adds up upward travel. On release, a header taller than its measured height starts a
 * refresh, and upward travel past PULL_LOAD_MORE_DELTA or a footer tap starts a load.
 * mPullRefreshing and mPullLoading keep those states until the caller ends them with stopRefresh,
 * stopLoadMore or setPullLoadEnable.
 */
package com.example.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.supermarket.R;

/**
 * 下拉刷新、上拉加载更多的ListView：第一行是自己的下拉头，最后一行是“查看更多”
 */
public class XListView extends ListView {

	/** 手指移动距离与下拉头高度变化之比 */
	private static final float OFFSET_RADIO = 1.8f;
	/** 在底部上拉超过这个距离松开即加载更多 */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	/**
	 * Raw Y of the previous event. Each move measures its delta from here, and every event other
	 * than down or move resets it to -1.
	 */
	private float mLastY = -1;
	private IXListViewListener mListViewListener;

	private LinearLayout mHeaderView;
	private View mHeaderContainer;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**
	 * Natural height of the header layout, measured once with unspecified specs. Pulling past it
	 * arms a refresh, and a running refresh holds the header at this height.
	 */
	private int mHeaderViewHeight;
	private boolean mPullRefreshing = false;

	private View mFooterView;
	private View mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	/**
	 * Guards setAdapter so the footer is added only on its first call.
	 */
	private boolean mIsFooterReady = false;
	/**
	 * Upward finger travel in raw pixels while the last row shows; cleared on down and after every
	 * release.
	 */
	private float mPullUp;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderContainer = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderArrow = (ImageView) mHeaderContainer.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) mHeaderContainer.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_time);
		// Measured before it is attached so its full height is known, even though it is shown at
		// height 0 below.
		mHeaderContainer.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderViewHeight = mHeaderContainer.getMeasuredHeight();
		mHeaderView = new LinearLayout(context);
		// The container starts at height 0, so the header stays hidden until a pull grows it.
		// getHeaderHeight and setHeaderHeight read and write this same LayoutParams height.
		mHeaderView.addView(mHeaderContainer, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		// Added as not selectable, so the header row takes no item selection.
		addHeaderView(mHeaderView, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Starts with loading off, which hides the footer content until a caller enables it.
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 页脚放在最后，调用方自己加的页脚之后
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	/** 是否可以加载更多 */
	public void setPullLoadEnable(boolean enable) {
		// Also drops any load in progress and resets the hint, so a load still running no longer
		// blocks startLoadMore.
		mEnablePullLoad = enable;
		mPullLoading = false;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		mFooterHint.setText("查看更多");
		mFooterProgress.setVisibility(View.GONE);
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			// The flag is cleared first so that setHeaderHeight shows the idle hint, not the
			// loading one, as it collapses the header.
			mPullRefreshing = false;
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		// Does nothing unless a load is running, so an extra call leaves the footer as it is.
		if (mPullLoading) {
			mPullLoading = false;
			mFooterHint.setText("查看更多");
			mFooterProgress.setVisibility(View.GONE);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	private int getHeaderHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		// Negative heights clamp to 0, and requestLayout makes the new height take effect.
		mHeaderContainer.getLayoutParams().height = Math.max(height, 0);
		mHeaderContainer.requestLayout();
		if (mPullRefreshing) {
			mHeaderHint.setText("正在加载...");
			mHeaderArrow.clearAnimation();
			mHeaderArrow.setVisibility(View.GONE);
			mHeaderProgress.setVisibility(View.VISIBLE);
		} else {
			// Compares the requested height strictly: with a 60 px header, a 61 px pull reads as
			// ready and 60 does not.
			boolean ready = height > mHeaderViewHeight;
			// The rotation starts only when crossing into ready, detected by the hint not yet
			// showing the ready text, so later moves past the line do not restart it.
			if (ready && !"松开刷新数据".contentEquals(mHeaderHint.getText())) {
				mHeaderArrow.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate));
			} else if (!ready) {
				mHeaderArrow.clearAnimation();
			}
			mHeaderHint.setText(ready ? "松开刷新数据" : "下拉刷新");
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgress.setVisibility(View.GONE);
		}
	}

	private void startLoadMore() {
		// Both flags are checked, so repeated taps or pulls call onLoadMore once until
		// mPullLoading is cleared. With no listener, the footer still switches to loading.
		if (mEnablePullLoad && !mPullLoading) {
			mPullLoading = true;
			mFooterHint.setText("正在加载...");
			mFooterProgress.setVisibility(View.VISIBLE);
			if (mListViewListener != null) {
				mListViewListener.onLoadMore();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new gesture starts the delta from here and forgets earlier upward travel.
			mLastY = ev.getRawY();
			mPullUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Applies when the header row is at the top and either the header is already open or
			// the finger moves down, so upward moves shrink an open header. During a refresh this
			// branch is skipped.
			if (getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)
					&& !mPullRefreshing) {
				// Finger travel is divided by OFFSET_RADIO: a 90 px move down adds (int)(90 / 1.8)
				// = 50 px.
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
				// Keeps the list pinned to its first row while the header grows.
				setSelection(0);
			} else if (getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
				// deltaY is negative here, so subtracting it adds the upward distance.
				mPullUp -= deltaY;
			}
			break;
		// Up, cancel and any other action all count as a release.
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0 && !mPullRefreshing) {
				if (getHeaderHeight() > mHeaderViewHeight) {
					// The flag is set before resizing so that setHeaderHeight shows the loading
					// state while the header snaps to its measured height.
					mPullRefreshing = true;
					setHeaderHeight(mHeaderViewHeight);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			// Checked apart from the header, so an upward drag of more than 50 px at the bottom
			// loads more.
			if (mPullUp > PULL_LOAD_MORE_DELTA) {
				startLoadMore();
			}
			mPullUp = 0;
			break;
		}
		// The base ListView still gets every event, so normal scrolling and clicks go on.
		return super.onTouchEvent(ev);
	}

	/** 下拉刷新、加载更多的回调 */
	public interface IXListViewListener {
		/**
		 * Called once a release past the header's height starts a refresh. The header stays open
		 * and ignores pulls until stopRefresh.
		 */
		void onRefresh();

		/**
		 * Called from a footer tap or an upward pull past 50 px. No further call comes until
		 * mPullLoading is cleared.
		 */
		void onLoadMore();
	}
}
