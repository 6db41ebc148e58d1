/*
 * Feeds a list view with plain strings, one TextView row per string. setData must come first,
 * since it supplies both the inflater's context and the list; until then getCount reports zero, so
 * no row is asked for.
 */
package com.weltefen.adapter.regist.college;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weltefen.R;

import java.util.List;

/**
 * 注册时学校、学院的搜索结果列表
 */
public class RegistInfoCollegeAdapter extends BaseAdapter {
	private Context context;
	private List<String> data;

	public void setData(Context context, List<String> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Only new rows are inflated and a recycled row is reused as it is; passing parent
			// with false gives the row that parent's layout params without attaching it.
			convertView = LayoutInflater.from(context).inflate(R.layout.regist_info_college_item, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(R.id.regist_info_college_item_textview);
		text.setText(data.get(position));
		return convertView;
	}
}
