/*
 * Draws the text field as wrapped lines. onDraw picks a text size, has autoSplit break the text to
 * the view width minus 20 pixels, and paints each non-empty line one line-height lower. text must
 * be set before the first draw.
 */
package com.example.supermarket.special;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.View;

public class DrawView extends View {
	String text;
	int textWidth;
	Context mContext;

	public DrawView(Context mContext) {
		super(mContext);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		TextPaint mPaint = new TextPaint();
		String familyName = "微软";
		mPaint.setAntiAlias(true);
		Typeface font = Typeface.create(familyName, Typeface.NORMAL);
		mPaint.setTypeface(font);
		// Views wider than 160 pixels use size 25, and narrower ones use 14.
		if (getWidth() > 160) {
			mPaint.setTextSize(25);
		} else {
			mPaint.setTextSize(14);
		}

		// 直接换行
		Paint.FontMetrics fm = mPaint.getFontMetrics(); // 得到系统默认字体属性          
		// 文字高度             
		float mHeight = fm.descent - fm.ascent;   // 起始高度              
		float y = mHeight;
		float x = 0;
		String lines[] = autoSplit(text, mPaint, getWidth() - 20);
		for (int i = 0; i < lines.length; i++) {
			if (null != lines[i] && lines[i].length() > 0) {
				canvas.drawText(lines[i], x, y, mPaint);
				y += mHeight + fm.leading;
			}
		}
	}

	/**
	 * 自动分析，生成行
	 * 
	 * @param content
	 * @param p
	 * @param width
	 * @return
	 */
	private String[] autoSplit(String content, Paint p, float width) {
		int length = content.length();
		float textWidth = p.measureText(content);
		if (textWidth <= width) {
			return new String[] { content };
		}

		// One slot per full width, e.g. 250 measured against 100 gives 3. A line is cut at the
		// first end that makes it too wide. A cut on the last character leaves an empty final
		// entry, which onDraw skips along with unused null slots.
		int start = 0, end = 1, i = 0;
		int lines = (int) Math.ceil(textWidth / width); // 计算行数    
		String[] lineTexts = new String[lines];
		while (start < length) {
			if (p.measureText(content, start, end) > width) { // 文本宽度超出控件宽度时                       
				lineTexts[i++] = (String) content.subSequence(start, end);
				start = end;
			}
			if (end == length) { // 不足一行的文本
				lineTexts[i] = (String) content.subSequence(start, end);
				break;
			}
			end += 1;
		}
		return lineTexts;
	}
}
