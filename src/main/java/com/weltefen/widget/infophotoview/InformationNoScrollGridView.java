/*
 * A GridView that measures tall enough to show all its rows, so it does not scroll by itself
 * inside a scrolling parent.
 */
package com.weltefen.widget.infophotoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的 GridView：高度撑开显示全部行（用在 ListView 里）
 */
public class InformationNoScrollGridView extends GridView {

	public InformationNoScrollGridView(Context context) {
		super(context);
	}

	public InformationNoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a huge size makes the GridView measure every row. The shift keeps the value
		// within the 30 bits a MeasureSpec size can hold, because the top two bits store the mode.
		int expand = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expand);
	}
}
