/*
 * A text badge laid over a corner of another view. Given a target inside a ViewGroup, the
 * constructor swaps the target for a FrameLayout at the same index with the same layout params,
 * puts the target inside it and stacks the badge on top. setBadgePosition sets the badge's gravity
 * in that FrameLayout, and show and hide toggle visibility; the badge starts hidden.
 */
package com.example.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 显示在目标控件角上的数字标记：目标控件被放进一个FrameLayout，标记叠在它上面。没有目标时只是一个未显示的TextView
 */
public class BadgeView extends TextView {

	/**
	 * Position codes for setBadgePosition; any other value falls back to top right.
	 */
	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;
	public static final int POSITION_CENTER = 5;

	public BadgeView(Context context, View target) {
		super(context);
		setGravity(Gravity.CENTER);
		setPadding(8, 0, 8, 0);
		setVisibility(View.GONE);
		// With no target, or one whose parent is not a ViewGroup, the badge is attached nowhere
		// and setBadgePosition has no effect.
		if (target != null && target.getParent() instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) target.getParent();
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams params = target.getLayoutParams();
			// The target must leave its parent before the container can adopt it, since a view has
			// one parent; the container takes its old index and params so the surrounding layout
			// is unchanged.
			parent.removeView(target);
			FrameLayout container = new FrameLayout(context);
			parent.addView(container, index, params);
			container.addView(target);
			container.addView(this, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			setBadgePosition(POSITION_TOP_RIGHT);
		}
	}

	public void setBadgePosition(int position) {
		// Gravity only applies inside the FrameLayout from the constructor; otherwise the call
		// does nothing.
		if (!(getLayoutParams() instanceof FrameLayout.LayoutParams)) {
			return;
		}
		int gravity;
		switch (position) {
		case POSITION_TOP_LEFT:
			gravity = Gravity.LEFT | Gravity.TOP;
			break;
		case POSITION_BOTTOM_LEFT:
			gravity = Gravity.LEFT | Gravity.BOTTOM;
			break;
		case POSITION_BOTTOM_RIGHT:
			gravity = Gravity.RIGHT | Gravity.BOTTOM;
			break;
		case POSITION_CENTER:
			gravity = Gravity.CENTER;
			break;
		default:
			gravity = Gravity.RIGHT | Gravity.TOP;
			break;
		}
		((FrameLayout.LayoutParams) getLayoutParams()).gravity = gravity;
		requestLayout();
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
