/*
 * Supplies WheelBase with rows of text from a WheelAdapter and passes its change and scroll events
 * on to the registered listeners. With no adapter the item count is 0. getItemView either reuses
 * the TextView it is given or builds and styles a new one, then sets the row's text. Listeners are
 * called in the order they were added, and a listener added twice is called twice.
 */
package com.weltefen.widget.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器（文字适配器 WheelAdapter），绘制和滚动见 WheelBase
 */
public class WheelView extends WheelBase {
	/** 文字大小（sp） */
	private static final int TEXT_SIZE = 22;

	/**
	 * May be null; getItemsCountInternal then reports 0 items.
	 */
	private WheelAdapter adapter;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Calls WheelBase's onDataChanged after the swap so the base class can react to the new
		// item count.
		onDataChanged();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	@Override
	protected int getItemsCountInternal() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	@Override
	protected View getItemView(int index, View convert) {
		// The cast assumes any recycled view is a TextView, which holds as long as this method is
		// the only one building item views.
		TextView view = (TextView) convert;
		if (view == null) {
			// 8 dp in pixels; at density 2.0 this is 16 px top and bottom and 32 px left and
			// right.
			int pad = (int) (8 * getResources().getDisplayMetrics().density);
			view = new TextView(getContext());
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);
			view.setTextColor(0xFF222222);
			view.setGravity(Gravity.CENTER);
			view.setSingleLine();
			view.setPadding(pad * 2, pad, pad * 2, pad);
		}
		// Set on both new and reused views, so a recycled view never keeps an earlier item's text.
		view.setText(adapter.getItem(index));
		return view;
	}

	@Override
	protected void notifyChanged(int oldValue, int newValue) {
		// Runs on the calling thread in list order; a listener that throws stops the rest.
		for (OnWheelChangedListener l : changingListeners) {
			l.onChanged(this, oldValue, newValue);
		}
	}

	@Override
	protected void notifyScrollingStarted() {
		for (OnWheelScrollListener l : scrollingListeners) {
			l.onScrollingStarted(this);
		}
	}

	@Override
	protected void notifyScrollingFinished() {
		for (OnWheelScrollListener l : scrollingListeners) {
			l.onScrollingFinished(this);
		}
	}
}
