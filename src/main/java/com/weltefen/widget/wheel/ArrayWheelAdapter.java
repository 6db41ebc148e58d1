/*
 * A wheel adapter over a fixed array; getItem returns null for an index outside the array.
 */
package com.weltefen.widget.wheel;

/**
 * 数组适配器，每项显示 toString()
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {
	private final T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= items.length) {
			return null;
		}
		// String.valueOf turns a null element into "null".
		return String.valueOf(items[index]);
	}
}
