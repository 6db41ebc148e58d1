package com.weltefen.widget.firstletter;

import android.content.Context;
import android.util.AttributeSet;

/** The A-Z index bar under the name its screen's layout uses; see {@link SideBar}. */
public class SideBarAt extends SideBar {

	public SideBarAt(Context context) {
		super(context);
	}

	/**
	 * Layout inflation calls this two-argument constructor, so the XML tag needs it.
	 */
	public SideBarAt(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
