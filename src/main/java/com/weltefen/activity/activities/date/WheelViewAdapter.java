/*
 * Contract for supplying a wheel's views: a view for each index, an empty filler view, the item
 * count, and registration of data-set observers that are notified of changes.
 */
package com.weltefen.activity.activities.date;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

	View getEmptyItem(android.view.View paramView,
			android.view.ViewGroup paramViewGroup);

	View getItem(int paramInt, android.view.View paramView,
			android.view.ViewGroup paramViewGroup);

	int getItemsCount();

	void registerDataSetObserver(DataSetObserver paramDataSetObserver);

	void unregisterDataSetObserver(DataSetObserver paramDataSetObserver);
}
