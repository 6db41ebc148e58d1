/*
 * Home screen with four bottom tabs, each backed by a fragment created the first time its tab is
 * shown and hidden or shown afterwards. showTab hides the current fragment, adds or shows the
 * chosen one in a single transaction, and updates every tab's selected state and icon.
 */
package com.weltefen.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.weltefen.R;

/**
 * 主页：动态、活动、聊天、我 四个tab
 * 启动参数：TRANSKEY, userId
 */
public class HomeActivity extends BaseActivity {
	/**
	 * TABS, ICONS and ICONS_SELECTED are parallel arrays indexed by tab position.
	 */
	private static final int[] TABS = { R.id.home_tab_status, R.id.home_tab_activities,
			R.id.home_tab_chat, R.id.home_tab_me };
	private static final int[] ICONS = { R.drawable.icon_status_empty, R.drawable.icon_activity_empty,
			R.drawable.icon_chat_empty, R.drawable.icon_mine_empty };
	private static final int[] ICONS_SELECTED = { R.drawable.icon_status_filled, R.drawable.icon_activity_filled,
			R.drawable.icon_chat_filled, R.drawable.icon_mine_filled };

	// 账号在别处登录
	public boolean isConflict = false;
	// 账号被移除
	private boolean isCurrentAccountRemoved = false;

	/**
	 * Filled lazily by showTab; index i belongs to TABS[i].
	 */
	private Fragment[] fragments = new Fragment[TABS.length];
	/**
	 * -1 means no tab is shown yet, so the first showTab(0) is not skipped as a repeat.
	 */
	private int currentTab = -1;

	public boolean getCurrentAccountRemoved() {
		return isCurrentAccountRemoved;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		for (int i = 0; i < TABS.length; i++) {
			final int index = i;
			findViewById(TABS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(index);
				}
			});
		}
		showTab(0);
	}

	/**
	 * 每个tab的页面，第一次显示时创建
	 */
	private Fragment createTab(int index) {
		switch (index) {
		case 0:
			return new FragmentStatus();
		case 1:
			return new FragmentActivities();
		case 2:
			return new FragmentChat();
		case 3:
			return new FragmentMe();
		default:
			return null;
		}
	}

	private void showTab(int index) {
		// Tapping the tab that is already shown does nothing.
		if (index == currentTab) {
			return;
		}
		FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
		if (currentTab >= 0 && fragments[currentTab] != null) {
			trx.hide(fragments[currentTab]);
			fragments[currentTab].setUserVisibleHint(false);
		}
		if (fragments[index] == null) {
			fragments[index] = createTab(index);
			// createTab returns null only for an index outside 0 to 3.
			if (fragments[index] != null) {
				trx.add(R.id.fragment_container, fragments[index]);
			}
		} else {
			trx.show(fragments[index]);
			// A newly added fragment gets no visible-hint call; only hidden and re-shown ones do.
			fragments[index].setUserVisibleHint(true);
		}
		trx.commit();
		// All four tabs are updated, so exactly one shows the filled icon and selected state.
		for (int i = 0; i < TABS.length; i++) {
			TextView tab = (TextView) findViewById(TABS[i]);
			tab.setSelected(i == index);
			tab.setCompoundDrawablesWithIntrinsicBounds(0, i == index ? ICONS_SELECTED[i] : ICONS[i], 0, 0);
		}
		currentTab = index;
	}
}
