/*
 * An EditText that shows a clear icon as its right compound drawable while it holds text; lifting
 * a touch over the right padding area empties the field. onTextChanged keeps the icon in step with
 * the text, and setShakeAnimation jiggles the field sideways to flag bad input.
 */
package com.example.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import com.example.supermarket.R;

/**
 * 带清除按钮的输入框：有内容时右侧显示清除图标，点击清空
 */
public class ClearEditText extends EditText {

	private Drawable mClearDrawable;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Bounds are needed because setCompoundDrawables draws a drawable at the bounds it already
		// has.
		mClearDrawable = getResources().getDrawable(R.drawable.delete);
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(),
				mClearDrawable.getIntrinsicHeight());
		setClearIconVisible(length() > 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Index 2 is the right drawable, and the hit zone is everything from where the right total
		// padding starts, which covers the icon.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()) {
			setText("");
		}
		// The touch still reaches EditText, so focus and cursor handling carry on as usual.
		return super.onTouchEvent(event);
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] drawables = getCompoundDrawables();
		// Only the right drawable changes; left, top and bottom are kept.
		setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null,
				drawables[3]);
	}

	@Override
	protected void onTextChanged(CharSequence s, int start, int before, int after) {
		super.onTextChanged(s, start, before, after);
		// onTextChanged can run from the superclass constructor before mClearDrawable is set, so
		// the null check keeps it from being used too early.
		if (mClearDrawable != null) {
			setClearIconVisible(s.length() > 0);
		}
	}

	/** 晃动输入框，提示输入有误 */
	public void setShakeAnimation() {
		// Shifts 0 to 10 px on x; CycleInterpolator(5) turns that into five back-and-forth swings
		// over one second.
		Animation shake = new TranslateAnimation(0, 10, 0, 0);
		shake.setInterpolator(new CycleInterpolator(5));
		shake.setDuration(1000);
		startAnimation(shake);
	}
}
