/*
 * Called with the wheel and its previous and new values when its current item changes.
 */
package com.weltefen.widget.wheel;

/**
 * 当前项变化（setCurrentItem 或滚动）时回调
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
