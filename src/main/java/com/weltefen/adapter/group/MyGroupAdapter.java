/*
 * Binds a list of Content entries to chat-group rows with letter headers, a mosaic of up to six
 * member avatars, and a tap that opens the group chat. getView compares each row's letter with the
 * previous row's letter to decide whether to show a header. It starts a DownloadImagesTask for the
 * avatars and wires the row click. getPositionForSection scans the same list so a letter index can
 * jump to a row. The list given to the constructor is held by reference, not copied.
 */
package com.weltefen.adapter.group;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.weltefen.R;
import com.weltefen.activity.ChatActivity;
import com.weltefen.activity.group.DownloadImagesTask;
import com.weltefen.activity.group.MultiPhotoView;
import com.weltefen.utils.url.urlUtils;
import com.weltefen.widget.circularicon.CircularImage;
import com.weltefen.widget.firstletter.Content;

import java.util.List;
import java.util.Map;

public class MyGroupAdapter extends BaseAdapter implements SectionIndexer {
	private Context mContext;
	private List<Content> list = null;// 数据参数
	private Bitmap[] anymous = null;// 匿名头像初始化
	private SectionIndexer mIndexer;
	/**
	 * Only the three-argument constructor sets this; the two-argument one leaves it null.
	 */
	ListView listView;

	public MyGroupAdapter(Context mContext, List<Content> list) {
		this.mContext = mContext;
		this.list = list;
		listView = null;
	}
	
	public MyGroupAdapter(Context mContext, List<Content> list, ListView lv) {
		this.mContext = mContext;
		this.list = list;
		listView = lv;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are requested.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int every) {
		return every;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		// Each call inflates a fresh row and looks up its views; the holder only groups these
		// references for the current call.
		ViewHolder viewHolder = new ViewHolder();
		convertView = LayoutInflater.from(mContext).inflate(
				R.layout.attention_list_item_ig, null);
		viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.title);
		viewHolder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
		viewHolder.college = (TextView) convertView
				.findViewById(R.id.attention_list_item_college);
		viewHolder.icon = (CircularImage) convertView
				.findViewById(R.id.img);
		viewHolder.iconImageView = (MultiPhotoView) convertView
				.findViewById(R.id.attention_list_item_img);
		viewHolder.lin = (LinearLayout) convertView
				.findViewById(R.id.attention_list_item_lin);
		final Content mContent = list.get(position);

		// 根据position获取分类的首字母
		if (position == 0) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(mContent.getLetter());
		} else {
			// A header shows only where the letter changes. For letters A, A, B, rows 0 and 2 show
			// headers and row 1 hides its header with GONE, so it takes no space.
			String lastCatalog = list.get(position - 1).getLetter();
			if (mContent.getLetter().equals(lastCatalog)) {
				viewHolder.tvLetter.setVisibility(View.GONE);
			} else {
				viewHolder.tvLetter.setVisibility(View.VISIBLE);
				viewHolder.tvLetter.setText(mContent.getLetter());
			}
		}

		// The circular icon is always hidden, and the multi-photo view is used for every row.
		viewHolder.icon.setVisibility(View.GONE);
		viewHolder.iconImageView.setVisibility(View.VISIBLE);
		viewHolder.tvTitle.setText(this.list.get(position).getName());
		viewHolder.college.setText(this.list.get(position).getCollege());

		// 头像设置
		List<Map<String, Object>> maps = this.list.get(position).getMembers();
		// The tag holds the member list and is replaced by the URL array when members exist. With
		// a null member list the tag stays null and a fixed anonymous drawable is shown.
		viewHolder.iconImageView.setTag(maps);
		if (maps != null) {

				String[] urls = new String[maps.size()];
				// Caps the avatar count: 9 members build 6 URLs, and 4 members build 4.
				int number;
				// 最多显示6个成员头像
				if (maps.size() > 6) {
					number = 6;
				} else
					number = (maps.size());
				for (int i = 0; i < number; i++) {
					// Every member map among the first six must hold an "ICON" value. Its text is
					// passed to urlUtils.isHttp with the fixed arguments 80, 80, 90.
					urls[i] = urlUtils.isHttp(maps.get(i).get("ICON")
							.toString(), 80, 80, 90);
				}
				viewHolder.iconImageView.setTag(urls);
				// No cache array is passed here, so every getView call for this row starts a new
				// download task keyed by position * 2.
				DownloadImagesTask leftTask = new DownloadImagesTask(mContext,
						null, position * 2, viewHolder.iconImageView, true,true);
				leftTask.execute(urls);
		

		} else {
			viewHolder.iconImageView
					.setImageResource(R.drawable.icon_anonymous_chatlist);
		}

		viewHolder.lin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The id is read from the list when the click happens, and the entry's getUserId
				// value is sent as the group id.
				String groupId = list.get(position).getUserId();
				Intent intent = new Intent(mContext, ChatActivity.class);
				intent.putExtra("chatType", 2);
				intent.putExtra("groupId", groupId);
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	static final class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
		TextView college;
		CircularImage icon;
		MultiPhotoView iconImageView;
		LinearLayout lin;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public int getPositionForSection(int section) {
		// The '!' section always maps to the top row.
		if (section == '!')
			return 0;

		for (int i = 0; i < getCount(); i++) {
			Content mContent = list.get(i);
			String l = mContent.getLetter();
			// The comparison uppercases each entry's letter, so lowercase letters match uppercase
			// sections. For letters "a", "b" and section 'B', the match is at i = 1 and the method
			// returns 2. If nothing matches, it returns -1.
			char firstChar = l.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i + 1;
			}
		}
		return -1;
	}
}
