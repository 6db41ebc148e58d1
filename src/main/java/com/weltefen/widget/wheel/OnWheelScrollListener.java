/*
 * A pair of callbacks bracketing one scroll of a wheel, from its first movement to its end.
 */
package com.weltefen.widget.wheel;

/**
 * 滚动开始和结束（对齐完成后）时回调
 */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
