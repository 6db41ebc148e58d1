/*
 * Hosts the chat section as a TabHost whose three tabs each run an embedded activity. onCreateView
 * injects the title button, reads userId from the host activity's intent and sets up a
 * LocalActivityManager for the TabHost. It adds the tabs 会话 (Chat_Tab3Activity, given the userId),
 * 附近 and 趣团. The lifecycle callbacks pass resume, pause and destroy on to the manager, so the
 * embedded activities follow the fragment. The title button opens a new-group dialog with the same
 * userId, and a tab change restyles the tabs and their underlines.
 */
package com.weltefen.activity;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.weltefen.R;
import com.weltefen.activity.NewGroup.NewGroupDialogFragment;
import com.weltefen.activity.search.SearchActivity;
import com.weltefen.utils.dptransform.dpTransformUtils;
import com.weltefen.utils.tabtext.TabTextUtil;

public class FragmentChat extends BaseFragment {

	/**
	 * Kept from the intent so the title button handler can pass it to the dialog.
	 */
	String ChatUserId;

	/**
	 * Null until ViewUtils.inject runs in onCreateView.
	 */
	@ViewInject(R.id.title_right_btn)
	Button title_right_btn;
	private Button searchButton;
	TabWidget tabWidget;
	TabHost tabHost;
	LocalActivityManager localActivityManager;
	Fragment fragment;
	/**
	 * Three underline views, one for each tab, restyled on every tab change.
	 */
	View[] lines;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mMainView = inflater.inflate(R.layout.fragment_tabhost, container,
				false);
		// Must run before title_right_btn is used, and it also wires the @OnClick handler below.
		ViewUtils.inject(this, mMainView);
		
		searchButton = (Button)mMainView.findViewById(R.id.search);
		
		
		String userId = getActivity().getIntent().getStringExtra("userId");
		ChatUserId=userId;
		// 初始化分隔线
		lines = new View[3];
		lines[0] = mMainView
				.findViewById(R.id.tabhost_bottom_line_system_color_0);
		lines[1] = mMainView
				.findViewById(R.id.tabhost_bottom_line_system_color_1);
		lines[2] = mMainView
				.findViewById(R.id.tabhost_bottom_line_system_color_2);
		findTabView();
		// The manager must get dispatchCreate and be passed to setup before tabs with intent
		// content are added.
		localActivityManager = new LocalActivityManager(getActivity(), true);
		localActivityManager.dispatchCreate(savedInstanceState);
		tabHost.setup(localActivityManager);
		Resources localResources = getResources();

		title_right_btn.setBackground(getResources().getDrawable(R.drawable.icon_make_chatroom));
		// 设置右上角按钮大小和边距
		RelativeLayout.LayoutParams rButtonRel = (RelativeLayout.LayoutParams) title_right_btn.getLayoutParams();
		rButtonRel.width = dpTransformUtils.Dp2Px(getActivity(), 35);
		rButtonRel.height = dpTransformUtils.Dp2Px(getActivity(), 35);
		rButtonRel.rightMargin =dpTransformUtils.Dp2Px(getActivity(), 20);
		title_right_btn.setLayoutParams(rButtonRel);
		
		Intent localIntent3 = new Intent();
		localIntent3.setClass(this.getActivity(), Chat_Tab3Activity.class);

		Bundle bundle = new Bundle();
		bundle.putString("userId", userId);
		localIntent3.putExtras(bundle);

		// Added first, so this is the tab shown at start.
		tabHost.addTab(tabHost.newTabSpec("tabhost3")
				.setIndicator("会话", localResources.getDrawable(R.drawable.ic_launcher))
				.setContent(localIntent3));

		Intent localIntent1 = new Intent();
		localIntent1.setClass(this.getActivity(), Chat_Tab1Activity.class);
		tabHost.addTab(tabHost.newTabSpec("tabhost1")
				.setIndicator("附近", localResources.getDrawable(R.drawable.ic_launcher))
				.setContent(localIntent1));

		Intent localIntent2 = new Intent();
		localIntent2.setClass(this.getActivity(), Chat_Tab2Activity.class);
		
		searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent Intent = new Intent(getActivity(),SearchActivity.class);
				startActivity(Intent);
			}
		});
		tabHost.addTab(tabHost.newTabSpec("tabhost2")
				.setIndicator("趣团", localResources.getDrawable(R.drawable.ic_launcher))
				.setContent(localIntent2));


		// Applied once, after all three tabs exist.
		TabTextUtil.updateTab(tabHost);

		// Kept so the tab listener can pass the fragment to TabTextUtil.
		fragment = this;
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				TabTextUtil.updateTabBackground(fragment, tabHost, lines);
			}
		});

		return mMainView;
	}

	@Override
	public void onResume() {
		super.onResume();
		localActivityManager.dispatchResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Whether the host is finishing decides whether the embedded activities are told they are
		// finishing too.
		localActivityManager.dispatchPause(getActivity().isFinishing());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		localActivityManager.dispatchDestroy(getActivity().isFinishing());
	}

	/**
	 * 查找TabHost和TabWidget
	 */
	public void findTabView() {

		tabHost = (TabHost) mMainView.findViewById(android.R.id.tabhost);
		tabWidget = (TabWidget) mMainView.findViewById(android.R.id.tabs);
	}

	/**
	 * 趣群聊 右上角按钮
	 * 
	 * @param view
	 */
	@OnClick(R.id.title_right_btn)
	public void titleRightBth(View view) {
		// 右按钮对话框
		Bundle bundle = new Bundle();
		bundle.putString("userId", ChatUserId);
		NewGroupDialogFragment newGroupDiaFragment = new NewGroupDialogFragment();
		newGroupDiaFragment.setArguments(bundle);
		// Shown through the platform fragment manager, not the support one.
		newGroupDiaFragment.show(getActivity().getFragmentManager(), "NewGroupDialog");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The host must be a HomeActivity; the conflict flag takes priority over account removal.
		if (((HomeActivity)getActivity()).isConflict) {
			outState.putBoolean("isConflict", true);
		} else if (((HomeActivity)getActivity()).getCurrentAccountRemoved()) {
			outState.putBoolean("account_removed", true);
		}
	}
}
