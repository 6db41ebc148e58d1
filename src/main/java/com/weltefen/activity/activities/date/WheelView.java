/*
 * Connects a WheelViewAdapter to the WheelBase widget and passes wheel events on to listeners.
 * WheelBase asks this class for the item count and item views. Its value-change and scroll hooks
 * are forwarded to every listener registered here, in order of registration. A data-set observer
 * on the adapter calls onDataChanged whenever the adapter reports a change.
 */
package com.weltefen.activity.activities.date;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;

import com.weltefen.widget.wheel.WheelBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器（视图适配器 WheelViewAdapter），绘制和滚动见 widget.wheel.WheelBase
 */
public class WheelView extends WheelBase {
	/**
	 * Null until setViewAdapter is called. The item count is then 0.
	 */
	private WheelViewAdapter viewAdapter;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	// 适配器数据变了就重新测量、重画
	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			onDataChanged();
		}

		@Override
		public void onInvalidated() {
			onDataChanged();
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		// The observer is removed from the old adapter, so later changes to that adapter no longer
		// touch this wheel.
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		// Called even when the adapter is set to null, so the wheel always reflects the new item
		// count.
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
		// No adapter means no items.
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	@Override
	protected View getItemView(int index, View convert) {
		// A null parent is passed, so adapters must not rely on it.
		return viewAdapter.getItem(index, convert, null);
	}

	@Override
	protected void notifyChanged(int oldValue, int newValue) {
		// Every registered listener is called, each with the same old and new index. Listeners
		// cannot be removed.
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
