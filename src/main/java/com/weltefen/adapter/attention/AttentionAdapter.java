/*
 * Binds Content entries, already carrying a group letter, to grouped user rows with name, college,
 * optional school and avatar. The row layout, placeholder icon and click action are overridable
 * hooks. Subclasses change only these, while getView keeps the binding and the header rule. The
 * two pick flags switch the click from opening the user's profile to returning the user as an
 * activity result. The SectionIndexer methods map letters to list positions for an alphabet index
 * bar.
 */
package com.weltefen.adapter.attention;

import android.app.Activity;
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
import com.weltefen.activity.detail.PersonalDetailActivity;
import com.weltefen.utils.url.urlUtils;
import com.weltefen.widget.circularicon.CircularImage;
import com.weltefen.widget.firstletter.Content;

import java.util.List;

/**
 * 按首字母分组的用户列表（关注、粉丝、社团粉丝、选择管理员）。
 * 点击一行：普通列表进入该用户的个人主页；选择管理员/选择社长时把该用户作为结果返回并关闭页面。
 */
public class AttentionAdapter extends BaseAdapter implements SectionIndexer {

	protected List<Content> list = null;
	protected Context mContext;
	/**
	 * Picking an administrator; with the next flag, either one being true makes a row click return
	 * a result instead of navigating.
	 */
	private boolean isIGManagePick;
	private boolean isIGChangeManagePick;

	public AttentionAdapter(Context mContext, List<Content> list, boolean isIGManagePick, boolean isIGChangeManagePick) {
		this.mContext = mContext;
		this.list = list;
		this.isIGManagePick = isIGManagePick;
		this.isIGChangeManagePick = isIGChangeManagePick;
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
			// Inflates through getRowLayout so subclasses can supply their own row, as long as it
			// has the views looked up here.
			view = LayoutInflater.from(mContext).inflate(getRowLayout(), null);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
			viewHolder.college = (TextView) view.findViewById(R.id.attention_list_item_college);
			viewHolder.school = (TextView) view.findViewById(R.id.attention_list_item_school);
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
		// findViewById returns null when the row layout has no school view, so that field is only
		// filled when present.
		if (viewHolder.school != null) {
			viewHolder.school.setText(mContent.getSchool());
		}
		String url = mContent.getIcon();
		if (url != null && !url.equals("")) {
			url = urlUtils.isHttp(url, 70, 70, 90);
			XOImageLoader.getInstance().load(url, viewHolder.icon);
		} else {
			// The default icon is set on every bind without an icon, so recycled rows do not show
			// the previous entry's image.
			viewHolder.icon.setImageResource(getDefaultIcon());
		}

		// The listener is replaced on each bind so a recycled row acts on its new position.
		viewHolder.lin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onRowClick(list.get(position));
			}
		});
		return view;
	}

	protected int getRowLayout() {
		return R.layout.attention_list_item;
	}

	protected int getDefaultIcon() {
		return R.drawable.pic_instead_person;
	}

	protected void onRowClick(Content content) {
		// Either pick flag selects result mode. isIGChangeManagePick is sent back so the caller
		// can tell the two kinds of pick apart.
		if (isIGManagePick || isIGChangeManagePick) {
			// 选择管理员或新社长：把选中的用户交回 IGManageActivity
			Intent it = new Intent();
			it.putExtra("userId", content.getUserId());
			it.putExtra("userName", content.getName());
			it.putExtra("isIGChangeManagePick", isIGChangeManagePick);
			((Activity) mContext).setResult(Activity.RESULT_OK, it);
			((Activity) mContext).finish();
		} else {
			// 进入该用户的个人主页
			Intent intent = new Intent(mContext, PersonalDetailActivity.class);
			intent.putExtra("userId", content.getUserId());
			mContext.startActivity(intent);
		}
	}

	static final class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
		TextView college;
		TextView school;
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
			// Compares the uppercased first character of the stored letter, e.g. a letter "c"
			// matches section 'C'.
			if (list.get(i).getLetter().toUpperCase().charAt(0) == section) {
				return i + 1;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the char code of the entry's stored letter, e.g. "C" gives 67.
		return list.get(position).getLetter().charAt(0);
	}
}
