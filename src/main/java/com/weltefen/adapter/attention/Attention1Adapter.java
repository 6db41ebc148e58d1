/*
 * Binds plain user maps (followers or followees) to rows with an avatar, a name and a letter
 * header. The header appears only where the group letter changes from the row above. setData must
 * be called before the list is shown; it supplies both the inflation context and the data, and the
 * adapter keeps no copy. The same getLetter rule drives the headers and both SectionIndexer
 * lookups, so an index bar and the headers agree.
 */
package com.weltefen.adapter.attention;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
 * 简单的用户列表（关注、粉丝）：每行显示头像和名字，名字首字母变化处显示分组字母。
 * 列表项是服务器返回的用户 map（_id, NAME, ICON ...），按给定的顺序显示。
 */
public class Attention1Adapter extends BaseAdapter implements SectionIndexer {

	private Context context;
	private List<Map<String, Object>> list;

	public void setData(Context context, List<Map<String, Object>> list) {
		this.context = context;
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

	/**
	 * 名字的分组字母：A 到 Z，其它的为 "#"
	 */
	private String getLetter(int position) {
		String name = (String) list.get(position).get("NAME");
		if (name == null || name.equals("")) {
			return "#";
		}
		String letter = FirstLetterUtil.getFirstLetter(name).substring(0, 1).toUpperCase();
		char c = letter.charAt(0);
		if (c < 'A' || c > 'Z') {
			return "#";
		}
		return letter;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.row_attention, null);
			holder.header = (TextView) convertView.findViewById(R.id.header);
			holder.avatar = (CircularImage) convertView.findViewById(R.id.avatar);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String letter = getLetter(position);
		// Rows only form one block per letter if the list is already ordered by letter; otherwise
		// the same letter heads every separate run.
		if (position == 0 || !letter.equals(getLetter(position - 1))) {
			holder.header.setVisibility(View.VISIBLE);
			holder.header.setText(letter);
		} else {
			holder.header.setVisibility(View.GONE);
		}
		holder.name.setText((String) list.get(position).get("NAME"));

		String icon = (String) list.get(position).get("ICON");
		if (icon != null && !icon.equals("")) {
			XOImageLoader.getInstance().load(urlUtils.isHttp(icon, 70, 70, 90), holder.avatar);
		} else {
			// The placeholder is set explicitly so a recycled row never keeps the previous user's
			// avatar.
			holder.avatar.setImageResource(R.drawable.pic_instead_person);
		}
		return convertView;
	}

	static final class ViewHolder {
		TextView header;
		CircularImage avatar;
		TextView name;
	}

	/**
	 * 没有分组数组：索引栏直接传入字母（'A'..'Z', '#'）
	 */
	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the letter's char code as the section, e.g. "B" becomes 66.
		return getLetter(position).charAt(0);
	}

	/**
	 * 第一个以该字母分组的行，没有时为 -1
	 */
	@Override
	public int getPositionForSection(int section) {
		// Linear scan that recomputes each row's letter, so the cost grows with list size on every
		// index-bar touch.
		for (int i = 0; i < getCount(); i++) {
			if (getLetter(i).charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}
}
