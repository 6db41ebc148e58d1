/*
 * A Button whose text and background color follow a progress value: 0 shows the idle text, 100 the
 * complete text and -1 the error text. Any other value is shown as a percentage over the idle
 * color. Texts and colors are read once from XML attributes in the constructor.
 */
package com.weltefen.widget.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import com.weltefen.R;

/**
 * 带进度状态的按钮：0 空闲，1~99 进行中，100 完成，-1 出错
 */
public class CircularProgressButton extends Button {
	/**
	 * Holds the last value passed to setProgress; no range is enforced.
	 */
	private int mProgress;
	private CharSequence mIdleText;
	private CharSequence mCompleteText;
	private CharSequence mErrorText;
	private int mColorIdle;
	private int mColorComplete;
	private int mColorError;

	public CircularProgressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularProgressButton);
		mIdleText = a.getString(R.styleable.CircularProgressButton_textIdle);
		mCompleteText = a.getString(R.styleable.CircularProgressButton_textComplete);
		mErrorText = a.getString(R.styleable.CircularProgressButton_textError);
		mColorIdle = a.getColor(R.styleable.CircularProgressButton_colorIdle, 0);
		// Complete and error colors fall back to the idle color, which itself defaults to 0, fully
		// transparent.
		mColorComplete = a.getColor(R.styleable.CircularProgressButton_colorComplete, mColorIdle);
		mColorError = a.getColor(R.styleable.CircularProgressButton_colorError, mColorIdle);
		a.recycle();
		// Applies the idle state at once, so the idle text replaces any text set in XML.
		setProgress(0);
	}

	public int getProgress() {
		return mProgress;
	}

	public void setProgress(int progress) {
		mProgress = progress;
		if (progress == 0) {
			setText(mIdleText);
			setBackgroundColor(mColorIdle);
		} else if (progress == 100) {
			setText(mCompleteText);
			setBackgroundColor(mColorComplete);
		} else if (progress == -1) {
			setText(mErrorText);
			setBackgroundColor(mColorError);
		} else {
			// Example: 42 shows "42%"; any other value that is not -1, 0 or 100, such as 150, is
			// shown the same way.
			setText(progress + "%");
			setBackgroundColor(mColorIdle);
		}
	}
}
