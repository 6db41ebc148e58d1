/*
 * Shows a title-less dialog with a transparent background and two round icons, each opening
 * LaunchInforActivity. One click asks that screen to publish an information post (isInfor true),
 * the other an event (isInfor false). Both pass FROM_WHO under fromWho so the launched screen can
 * tell which dialog opened it. Each handler then dismisses this dialog.
 */
package com.weltefen.activity.information.launch.select;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;

import com.weltefen.R;
import com.weltefen.activity.information.launch.LaunchInforActivity;
import com.weltefen.widget.circularicon.CircularImage;

/**
 * @see 发布资讯或活动的选择对话框fragment
 */
@SuppressLint({"SimpleDateFormat", "InflateParams"})
public class InforLaunchSelectDialogFragment extends DialogFragment implements View.OnClickListener {
	/**
	 * 来自
	 */
	public static final String FROM_WHO = "isFragmentStatus";

	/**
	 * 资讯图标
	 */
	private CircularImage inforButton;
	/**
	 * @see 活动图标
	 */
	private CircularImage activityButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.infor_launch_select_dialog_fragment, container, false);

		// The title feature is requested on the dialog before its content is shown. The
		// transparent background lets the inflated layout's own shape show without the default
		// dialog frame.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

		inforButton = (CircularImage) view.findViewById(R.id.launch_select_infor);
		activityButton = (CircularImage) view.findViewById(R.id.launch_select_activity);

		inforButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both handlers build the same intent and differ only in the isInfor flag, so the
				// target screen picks information or event mode from that one boolean.
				Intent intent = new Intent(getActivity(), LaunchInforActivity.class);
				intent.putExtra("isInfor", true);
				intent.putExtra("fromWho", FROM_WHO);
				startActivity(intent);
				dismiss();
			}
		});

		activityButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), LaunchInforActivity.class);
				intent.putExtra("isInfor", false);
				intent.putExtra("fromWho", FROM_WHO);
				startActivity(intent);
				dismiss();
			}
		});

		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void back(View v) {
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
	}

	// 定义接口，返回给发资讯页面目的资讯团体名信息
	public interface NewGroupInputListener {
		public void NewGroupInputComplete(String groupName, String groupId);
	}

}
