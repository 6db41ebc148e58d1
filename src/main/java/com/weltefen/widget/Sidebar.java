package com.weltefen.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.weltefen.widget.firstletter.SideBar;

/** The A-Z index bar of the plain contact lists (only setListView is used); see {@link SideBar}. */
public class Sidebar extends SideBar {

	/**
	 * Both constructors just pass through; inflating from XML uses the two-argument one.
	 */
	public Sidebar(Context context) {
		super(context);
	}

	public Sidebar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
