package com.weltefen.adapter.attentionig;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.alralia.android.net.XOImageLoader;
import com.weltefen.R;
import com.weltefen.activity.detail.IGDetailActivity;
import com.weltefen.utils.url.urlUtils;
import com.weltefen.widget.circularicon.CircularImage;
import com.weltefen.widget.firstletter.Content;

import java.util.List;

/**
 * 按首字母分组的兴趣圈列表（我关注的、我管理的兴趣圈）。Content 的 userId 存的是兴趣圈的 _id，
 * 点击一行进入兴趣圈详情。
 */
public class AttentionIGAdapter extends BaseAdapter implements SectionIndexer {

	private List<Content> list = null;
	private Context mContext;

	public AttentionIGAdapter(Context mContext, List<Content> list) {
		this.mContext = mContext;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.attention_list_item_ig, null);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
			viewHolder.college = (TextView) view.findViewById(R.id.attention_list_item_college);
			viewHolder.icon = (CircularImage) view.findViewById(R.id.img);
			viewHolder.lin = (LinearLayout) view.findViewById(R.id.attention_list_item_lin);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		Content mContent = list.get(position);
		// 每组第一行显示首字母
		if (position == 0 || !mContent.getLetter().equals(list.get(position - 1).getLetter())) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(mContent.getLetter());
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		viewHolder.tvTitle.setText(mContent.getName());
		viewHolder.college.setText(mContent.getCollege());
		String url = mContent.getIcon();
		if (url != null && !url.equals("")) {
			url = urlUtils.isHttp(url, 70, 70, 90);
			XOImageLoader.getInstance().load(url, viewHolder.icon);
		} else {
			viewHolder.icon.setImageResource(R.drawable.ig_zone_bg);
		}

		viewHolder.lin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 进入兴趣圈详情
				Intent intent = new Intent(mContext, IGDetailActivity.class);
				intent.putExtra("IGId", list.get(position).getUserId());
				mContext.startActivity(intent);
			}
		});
		return view;
	}

	static final class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
		TextView college;
		CircularImage icon;
		LinearLayout lin;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * section 为字母（'A'..'Z'、'#'），返回该组第一行在 ListView 中的位置（搜索框头部占第 0 行），没有则返回 -1。
	 */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			if (list.get(i).getLetter().toUpperCase().charAt(0) == section) {
				return i + 1;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return list.get(position).getLetter().charAt(0);
	}
}
