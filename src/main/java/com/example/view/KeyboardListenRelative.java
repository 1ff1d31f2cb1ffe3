/*
 * A RelativeLayout with only the XML inflation constructor and no added behaviour.
 */
package com.example.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 监听软键盘的RelativeLayout
 */
public class KeyboardListenRelative extends RelativeLayout {

	public KeyboardListenRelative(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
