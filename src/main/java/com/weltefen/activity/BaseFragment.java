/*
 * Base for the home tabs: it keeps the host activity as mContext from onAttach, and subclasses
 * store their inflated root in mMainView.
 */
package com.weltefen.activity;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 主页各个tab的基类
 */
public class BaseFragment extends Fragment {
	protected View mMainView;
	protected Context mContext;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}
}
