/*
 * Supplies a wheel's item count and the text shown for each index.
 */
package com.weltefen.widget.wheel;

/**
 * 滚轮适配器：项数和每项的文字
 */
public interface WheelAdapter {
	int getItemsCount();

	String getItem(int index);
}
