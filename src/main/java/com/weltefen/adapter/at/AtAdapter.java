/*
 * Turns the first-letter grouped user list into an @-mention picker. It reuses the parent's row
 * building and then overrides the row's click, so tapping a user ends the activity with that
 * user's id and name instead of the parent's behaviour.
 */
package com.weltefen.adapter.at;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.weltefen.R;
import com.weltefen.adapter.usercard.UserCardAdapter;
import com.weltefen.widget.firstletter.Content;

import java.util.List;

/**
 * @某人：按首字母分组的关注列表，点击一行把该用户的 userId（和 userName）
 * 以 RESULT_OK 返回给调用的页面并关闭
 */
public class AtAdapter extends UserCardAdapter {

	private List<Content> list;
	private Context mContext;

	public AtAdapter(Context mContext, List<Content> list, boolean isIGManagePick, boolean isIGChangeManagePick) {
		super(mContext, list, isIGManagePick, isIGChangeManagePick);
		this.mContext = mContext;
		this.list = list;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// The parent inflates and binds the row. Setting a new listener on attention_list_item_lin
		// replaces whatever the parent attached there, because a View keeps only one click
		// listener.
		view = super.getView(position, view, parent);
		view.findViewById(R.id.attention_list_item_lin).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				// The list entry is read when the click happens, using the position captured at
				// bind time.
				it.putExtra("userId", list.get(position).getUserId());
				it.putExtra("userName", list.get(position).getName());
				((Activity) mContext).setResult(Activity.RESULT_OK, it);
				((Activity) mContext).finish();
			}
		});
		return view;
	}
}
