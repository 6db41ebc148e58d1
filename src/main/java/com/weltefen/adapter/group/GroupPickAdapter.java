/*
 * Shows users with a checkbox for choosing group members and records picks in isCheckedArray by
 * list position. Users whose _id is in exitingMembers are shown checked and disabled and can never
 * be unchecked. setData resets the selection array to match the new list, so it must be called
 * before binding.
 */
package com.weltefen.adapter.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.alralia.android.net.XOImageLoader;
import com.weltefen.R;
import com.weltefen.utils.firstletter.FirstLetterUtil;
import com.weltefen.utils.url.urlUtils;
import com.weltefen.widget.circularicon.CircularImage;

import java.util.List;
import java.util.Map;

/**
 * 选择群成员的列表：头像、名字、复选框。isCheckedArray 跟复选框同步；已在群里的人一直勾选且不能取消。
 */
public class GroupPickAdapter extends BaseAdapter implements SectionIndexer {

	/**
	 * One flag per list position, true when a new member is picked. It is sized and cleared by
	 * setData and read by the caller after picking.
	 */
	public boolean[] isCheckedArray;
	private Context context;
	private List<Map<String, Object>> list;
	/**
	 * Ids of users already in the group, compared with each row's "_id" value.
	 */
	private List<String> exitingMembers;

	public void setData(Context context, List<Map<String, Object>> list, List<String> exitingMembers) {
		this.context = context;
		this.list = list;
		this.exitingMembers = exitingMembers;
		// list must not be null here, since its size sizes the array.
		isCheckedArray = new boolean[list.size()];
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

	/**
	 * 这一行用户的 _id
	 */
	public Object getItemObjectId(int position) {
		return list.get(position).get("_id");
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.row_contact_with_checkbox, null);
		}
		CircularImage avatar = (CircularImage) convertView.findViewById(R.id.avatar);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);

		Map<String, Object> user = list.get(position);
		name.setText((String) user.get("NAME"));
		// The placeholder is set before any load so a recycled row does not show the previous
		// user's avatar.
		avatar.setImageResource(R.drawable.pic_instead_person);
		String icon = (String) user.get("ICON");
		if (icon != null && !icon.equals("")) {
			XOImageLoader.getInstance().load(urlUtils.isHttp(icon, 70, 70, 90), avatar);
		}

		final boolean exiting = exitingMembers.contains(getItemObjectId(position));
		// Detaching the old listener first stops the setChecked below from firing a listener bound
		// to another position and writing into that position's slot.
		checkBox.setOnCheckedChangeListener(null);
		// For example, a row for an existing member is checked even when its slot in
		// isCheckedArray is false.
		checkBox.setChecked(exiting || isCheckedArray[position]);
		checkBox.setEnabled(!exiting);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Existing members never write into isCheckedArray, so the array holds only newly
				// picked users.
				if (exiting) {
					// 已有成员不能取消
					buttonView.setChecked(true);
				} else {
					isCheckedArray[position] = isChecked;
				}
			}
		});
		return convertView;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * 名字拼音首字母为 section（如 'A'）的第一行，没有时为 -1
	 */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String name = (String) list.get(i).get("NAME");
			// A missing or empty name groups under '#'.
			String letter = name == null || name.equals("") ? "#" : FirstLetterUtil.getFirstLetter(name);
			char first = letter.toUpperCase().charAt(0);
			// Anything outside 'A' to 'Z' after uppercasing falls into '#', e.g. a digit.
			if (first < 'A' || first > 'Z') {
				first = '#';
			}
			if (first == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Every position reports section 0.
		return 0;
	}
}
