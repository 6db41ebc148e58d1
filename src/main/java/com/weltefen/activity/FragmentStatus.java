/*
 * Status tab with three child activities (nearby, same school, following) hosted in a TabHost
 * inside this fragment. A LocalActivityManager runs the child activities, and this fragment
 * forwards create, resume and pause to it so they follow the fragment's lifecycle. The title bar
 * has a write button that opens the choice between publishing information or an activity, and a
 * search button. Each tab change calls TabTextUtil.updateTabBackground with the three underline
 * views.
 */
package com.weltefen.activity;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.weltefen.R;
import com.weltefen.activity.information.launch.select.InforLaunchSelectDialogFragment;
import com.weltefen.activity.search.SearchActivity;
import com.weltefen.utils.dptransform.dpTransformUtils;
import com.weltefen.utils.tabtext.TabTextUtil;

/**
 * 动态tab：附近、同校趣团、关注 三个子页面，右上角发布资讯或活动
 */
public class FragmentStatus extends BaseFragment {
	private TabHost tabHost;
	private LocalActivityManager localActivityManager;
	private Button title_right_btn, searchButton;
	/**
	 * One underline view per tab, in tab order, passed to TabTextUtil.updateTabBackground.
	 */
	private View[] lines;
	/**
	 * Holds this fragment so the anonymous tab listener can pass it; inside that listener, this
	 * would be the listener.
	 */
	private Fragment fragment;
	// 下划线的位置 left, top, right, bottom（TabLineAnimation 移动后写入）
	private int[] locations;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mMainView = inflater.inflate(R.layout.fragment_tabhost, container, false);
		title_right_btn = (Button) mMainView.findViewById(R.id.title_right_btn);
		searchButton = (Button) mMainView.findViewById(R.id.search);
		lines = new View[3];
		lines[0] = mMainView.findViewById(R.id.tabhost_bottom_line_system_color_0);
		lines[1] = mMainView.findViewById(R.id.tabhost_bottom_line_system_color_1);
		lines[2] = mMainView.findViewById(R.id.tabhost_bottom_line_system_color_2);

		tabHost = (TabHost) mMainView.findViewById(android.R.id.tabhost);
		// True selects the manager's single mode, where only one child activity is kept running at
		// a time.
		localActivityManager = new LocalActivityManager(getActivity(), true);
		// dispatchCreate has to run before tabHost.setup, which needs the manager to host the tab
		// activities.
		localActivityManager.dispatchCreate(savedInstanceState);
		tabHost.setup(localActivityManager);

		title_right_btn.setBackground(getResources().getDrawable(R.drawable.icon_write));
		RelativeLayout.LayoutParams rButtonRel = (RelativeLayout.LayoutParams) title_right_btn.getLayoutParams();
		// The write button is set to 35 dp square with a 20 dp right margin, converted to pixels
		// for the current screen.
		rButtonRel.width = dpTransformUtils.Dp2Px(getActivity(), 35);
		rButtonRel.height = dpTransformUtils.Dp2Px(getActivity(), 35);
		rButtonRel.rightMargin = dpTransformUtils.Dp2Px(getActivity(), 20);
		title_right_btn.setLayoutParams(rButtonRel);
		title_right_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 选择发布资讯还是活动
				InforLaunchSelectDialogFragment dialog = new InforLaunchSelectDialogFragment();
				// Shown through the activity's platform FragmentManager, not the support one.
				dialog.show(getActivity().getFragmentManager(), "InforLaunchSelectDialog");
			}
		});
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), SearchActivity.class));
			}
		});

		tabHost.addTab(tabHost.newTabSpec("status_tab1").setIndicator(getString(R.string.status_tab_nearby))
				.setContent(new Intent(getActivity(), Status_Tab1Activity.class)));
		tabHost.addTab(tabHost.newTabSpec("status_tab2").setIndicator(getString(R.string.status_tab_college))
				.setContent(new Intent(getActivity(), Status_Tab2Activity.class)));
		tabHost.addTab(tabHost.newTabSpec("status_tab3").setIndicator(getString(R.string.status_tab_attention))
				.setContent(new Intent(getActivity(), Status_Tab3Activity.class)));
		// Called after all three tabs exist, so every indicator gets the same styling.
		TabTextUtil.updateTab(tabHost);

		fragment = this;
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Each tab change redraws the underlines for the newly selected tab.
				TabTextUtil.updateTabBackground(fragment, tabHost, lines);
			}
		});
		return mMainView;
	}

	public void setLocations(int[] locations) {
		this.locations = locations;
	}

	@Override
	public void onResume() {
		super.onResume();
		localActivityManager.dispatchResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// isFinishing tells the child activities whether the host activity is being finished or
		// only paused.
		localActivityManager.dispatchPause(getActivity().isFinishing());
	}
}
