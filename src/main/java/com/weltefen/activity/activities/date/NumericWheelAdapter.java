/*
 * Supplies a wheel with the consecutive integers from minValue to maxValue, both included, each
 * drawn as a centred single-line TextView. Item text is the number, optionally passed through a
 * format string, followed by a unit suffix. Changing the text size or the suffix notifies the
 * registered observers, which lets a wheel that uses this adapter redraw.
 */
package com.weltefen.activity.activities.date;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 数字滚轮适配器：min 到 max（含），每项是一个 TextView，可加单位后缀（setTextType）
 */
public class NumericWheelAdapter implements WheelViewAdapter {
	private static final int DEFAULT_TEXT_SIZE = 24;

	protected Context context;
	private final int minValue;
	private final int maxValue;
	private final String format;
	private String textType = "";
	private int textSize = DEFAULT_TEXT_SIZE;
	/**
	 * Holds the observers that WheelView registers in setViewAdapter.
	 */
	private final DataSetObservable observable = new DataSetObservable();

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, null);
	}

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		this.context = context;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	/** 文字大小（sp） */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
		// Notifying makes the owning wheel re-measure with the new size.
		observable.notifyChanged();
	}

	/** 数字后面的单位，如“时”“分” */
	public void setTextType(String textType) {
		this.textType = textType == null ? "" : textType;
		// Null is stored as "" so getItemText never appends "null".
		observable.notifyChanged();
	}

	public CharSequence getItemText(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		// Index 0 is minValue. With min 1 and format "%02d", index 4 gives "05" followed by the
		// suffix.
		int value = minValue + index;
		return (format != null ? String.format(format, value) : Integer.toString(value)) + textType;
	}

	protected void configureTextView(TextView view) {
		// 6dp of padding converted to pixels by the screen density, e.g. 18 px at density 3.
		int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
		view.setTextColor(0xFF222222);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		view.setSingleLine();
		view.setPadding(pad, pad, pad, pad);
	}

	@Override
	public int getItemsCount() {
		// Inclusive range: 1 to 31 gives 31 items. If max is below min, the count is zero or
		// negative.
		return maxValue - minValue + 1;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Reuses the recycled view only if it is a TextView, and restyles it each time, because
		// text size may have changed since it was made.
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		configureTextView(view);
		view.setText(getItemText(index));
		return view;
	}

	/** 不循环时两端不画空项，返回 null */
	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}
}
