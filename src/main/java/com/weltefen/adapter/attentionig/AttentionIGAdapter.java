/*
 * Reuses the grouped list for interest circles: a circle row layout, a circle placeholder image
 * and a click that opens the circle's detail page. The base class handles all binding and
 * indexing, and only these three hooks differ.
 */
package com.weltefen.adapter.attentionig;

import android.content.Context;
import android.content.Intent;

import com.weltefen.R;
import com.weltefen.activity.detail.IGDetailActivity;
import com.weltefen.adapter.attention.AttentionAdapter;
import com.weltefen.widget.firstletter.Content;

import java.util.List;

/**
 * 按首字母分组的兴趣圈列表（我关注的、我管理的兴趣圈）。Content 的 userId 存的是兴趣圈的 _id，
 * 点击一行进入兴趣圈详情。
 */
public class AttentionIGAdapter extends AttentionAdapter {

	public AttentionIGAdapter(Context mContext, List<Content> list) {
		// Both pick flags are false, and onRowClick is overridden anyway, so the parent's
		// result-returning path is never taken here.
		super(mContext, list, false, false);
	}

	@Override
	protected int getRowLayout() {
		return R.layout.attention_list_item_ig;
	}

	@Override
	protected int getDefaultIcon() {
		return R.drawable.ig_zone_bg;
	}

	@Override
	protected void onRowClick(Content content) {
		// 进入兴趣圈详情
		Intent intent = new Intent(mContext, IGDetailActivity.class);
		// The circle's id is carried in the Content userId field and passed on as "IGId".
		intent.putExtra("IGId", content.getUserId());
		mContext.startActivity(intent);
	}
}
