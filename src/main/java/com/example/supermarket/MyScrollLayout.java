/*
 * A `ViewGroup` that places its children side by side, each one view-width wide, drags them
 * horizontally by touch and settles on whole pages through a `Scroller`. `mCurScreen` is the page
 * it rests on. The listener receives the new index when that changes, and -100 on a forward swipe
 * from the last page. It can be built from XML, or from a JSON array with one `ImageView` per ad.
 */
package com.example.supermarket;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Scroller;

import com.example.lib.AsynImageLoader;
import com.example.lib.Constant;
import com.example.supermarket.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 横向翻页：引导页的页面写在布局里，广告页每条广告一页；
 * 翻到一页时通知其序号，在最后一页继续左滑时通知-100
 */
public class MyScrollLayout extends ViewGroup {

	/**
	 * Fling threshold in pixels per second, because the velocity is computed over 1000 ms.
	 */
	private static final int SNAP_VELOCITY = 600;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	/**
	 * Index of the settled page; `onLayout` uses it to restore the scroll position.
	 */
	private int mCurScreen;
	/**
	 * X of the previous touch event, used to compute each drag step.
	 */
	private float mLastMotionX;
	private int mTouchSlop;
	private OnViewChangeListener mOnViewChangeListener;

	public interface OnViewChangeListener {
		public void OnViewChange(int page);
	}

	public MyScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/** 广告页：图片取自每条广告的adverPicture */
	public MyScrollLayout(Context context, JSONArray array) {
		super(context);
		init(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		AsynImageLoader loader = new AsynImageLoader();
		for (int i = 0; i < array.length(); i++) {
			ImageView page = (ImageView) inflater.inflate(R.layout.adview, this,
					false);
			JSONObject ad = array.optJSONObject(i);
			// A missing entry gives an empty picture, which skips the load but still adds the
			// page, so the page count always equals the array length.
			String picture = ad == null ? "" : ad.optString("adverPicture");
			if (!Utils.isEmpty(picture)) {
				// Image URLs are `PHOTO_PATH` plus the file name, which relies on `Constant.init`
				// having run.
				loader.loadDrawableFromNet(page, Constant.ConValue.PHOTO_PATH
						+ picture);
			}
			addView(page);
		}
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void SetOnViewChangeListener(OnViewChangeListener listener) {
		mOnViewChangeListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Every child is measured exactly to this view's own size, so each page fills the view.
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(),
				MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(),
				MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(width, height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child i spans x from i*width to (i+1)*width. With a width of 480, child 2 covers 960
			// to 1440.
			child.layout(i * width, 0, (i + 1) * width, b - t);
		}
		// Scrolls so the current page stays in view after any relayout.
		scrollTo(mCurScreen * width, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			stopScroll();
			mLastMotionX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// Takes over the gesture only once horizontal movement exceeds the touch slop, so taps
			// and small moves still reach the children.
			return Math.abs(ev.getX() - mLastMotionX) > mTouchSlop;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float x = event.getX();
		int width = getWidth();
		// Index of the last page, kept at 0 even when there are no children.
		int last = Math.max(getChildCount() - 1, 0);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			stopScroll();
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// 最后一页之后可多拉出半页
			int scrollX = getScrollX() + (int) (mLastMotionX - x);
			// With a width of 480 and 3 pages, `last` is 2 and the scroll is clamped to 0..1200,
			// that is half a page past the last one.
			scrollX = Math.max(0, Math.min(scrollX, last * width + width / 2));
			scrollTo(scrollX, 0);
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Velocity in pixels per second; a negative value is a leftward fling.
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			mVelocityTracker.recycle();
			// Recycled and nulled so that the next gesture obtains a fresh tracker.
			mVelocityTracker = null;
			// Offset from the settled page's origin; a positive value means the user dragged
			// toward the next page.
			int moved = getScrollX() - mCurScreen * width;
			// Moves forward when dragged more than a third of the width (160 px at width 480), or
			// on a fast left fling that moved forward at all.
			if (moved > width / 3 || velocityX < -SNAP_VELOCITY && moved > 0) {
				// On the last page a forward gesture springs back. Because the page does not
				// change, `snapToScreen` sends no index, only this -100.
				if (mCurScreen == last) {
					snapToScreen(last);
					if (mOnViewChangeListener != null) {
						mOnViewChangeListener.OnViewChange(-100);
					}
				} else {
					snapToScreen(mCurScreen + 1);
				}
			} else if (moved < -width / 3 || velocityX > SNAP_VELOCITY
					&& moved < 0) {
				// At page 0 the index -1 is clamped back to 0 by `snapToScreen`.
				snapToScreen(mCurScreen - 1);
			} else {
				snapToScreen(mCurScreen);
			}
			break;
		}
		return true;
	}

	/** 滑到指定页，页码变了时通知 */
	public void snapToScreen(int whichScreen) {
		// Clamps to a valid page. With no children the upper bound is -1, and the `max` then
		// yields 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		// The animation lasts one millisecond per pixel of distance, for example 480 ms for 480
		// px.
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
		invalidate();
		// The listener fires only for a real page change, so snapping back to the same page is
		// silent.
		if (whichScreen != mCurScreen) {
			mCurScreen = whichScreen;
			if (mOnViewChangeListener != null) {
				mOnViewChangeListener.OnViewChange(mCurScreen);
			}
		}
	}

	/** 滑动中再次按下时直接到达目标页 */
	private void stopScroll() {
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
			scrollTo(mScroller.getCurrX(), 0);
		}
	}

	@Override
	public void computeScroll() {
		// Called during drawing; each step scrolls and schedules another draw until the `Scroller`
		// finishes.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}
}
