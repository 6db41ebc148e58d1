/*
 * Base for screens: back(View) finishes the current activity.
 */
package com.weltefen.activity;

import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * 所有界面的基类
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * 标题栏返回按钮
	 */
	public void back(View view) {
		finish();
	}
}
