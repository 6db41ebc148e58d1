/*
 * A ViewPager whose touch interception catches IllegalArgumentException and returns false instead
 * of throwing; everything else behaves as in a plain ViewPager.
 */
package com.weltefen.widget.infophotoview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放图片缩放页面的 ViewPager：两指缩放时 ViewPager 可能拿到无效的触点而抛出
 * IllegalArgumentException，这里吞掉它，不拦截这次触摸
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Returning false leaves this event to the child view, such as the zoomable image,
			// instead of the pager.
			return false;
		}
	}
}
