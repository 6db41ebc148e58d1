/*
 * A TextView that centers its left drawable and its text together as one block. It lays the
 * content out left-aligned, measures the text plus the icon and padding in onDraw, and shifts the
 * canvas right by half of the leftover width.
 */
package com.weltefen.widget.drawablecentertextView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 左图标和文字一起水平居中的 TextView
 */
public class DrawableCenterTextView extends TextView {

	public DrawableCenterTextView(Context context) {
		super(context);
		setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	}

	public DrawableCenterTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 靠左排，onDraw 再整体平移到中间
		setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable left = getCompoundDrawables()[0];
		// This is the width of the whole text measured as a single line.
		float body = getPaint().measureText(getText().toString());
		if (left != null) {
			body += left.getIntrinsicWidth() + getCompoundDrawablePadding();
		}
		float room = getWidth() - getPaddingLeft() - getPaddingRight();
		canvas.save();
		if (body < room) {
			// Example: room 300 with text 120, icon 24 and padding 6 gives a body of 150, so the
			// shift is 75 px; a body as wide as the room or wider is not shifted.
			canvas.translate((room - body) / 2, 0);
		}
		super.onDraw(canvas);
		// restore undoes the translate for anything drawn later.
		canvas.restore();
	}
}
