package com.weltefen.activity.activities.date;

/**
 * Wheel scrolled listener interface.
 * <p>
 *  The onScrollingStarted() and onScrollingFinished() methods are
 *  called when the wheel scrolling is started and finished.
 * </p>
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * Callback method to be invoked when scrolling ended.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingFinished(WheelView wheel);
}
