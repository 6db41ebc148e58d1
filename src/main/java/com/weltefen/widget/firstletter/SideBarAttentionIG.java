package com.weltefen.widget.firstletter;

import android.content.Context;
import android.util.AttributeSet;

/** The A-Z index bar under the name its screen's layout uses; see {@link SideBar}. */
public class SideBarAttentionIG extends SideBar {

	public SideBarAttentionIG(Context context) {
		super(context);
	}

	public SideBarAttentionIG(Context context, AttributeSet attrs) {
		// Layout inflation calls this two-argument constructor, so the XML tag needs it.
		super(context, attrs);
	}
}
