/*
 * Shows the same alphabetically grouped list of Content rows with letter headers. Tapping a row
 * hands that user's id, raw icon, college and name back to the caller as Intent extras under
 * result code LAUNCH_AT, then finishes the host Activity. mContext must therefore be the Activity
 * that was started for a result. Section lookup scans the rows for the first one whose letter
 * starts with the requested character.
 */
package com.weltefen.adapter.usercard;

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
import com.weltefen.utils.url.urlUtils;
import com.weltefen.widget.circularicon.CircularImage;
import com.weltefen.widget.firstletter.Content;

import java.util.List;

public class UserCardAdapter extends BaseAdapter implements SectionIndexer {

	
	
	private List<Content> list = null;
	private Context mContext;
	private SectionIndexer mIndexer;
	private boolean isIGManagePick;
	private boolean isIGChangeManagePick;
	/**
	 * Result code given to setResult; the caller reads the extras userId, userIcon, userCollege
	 * and userName.
	 */
	public static final int LAUNCH_AT = 27;

	public UserCardAdapter(Context mContext, List<Content> list,boolean isIGManagePick,boolean isIGChangeManagePick) {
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
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final ViewHolder viewHolder;
		// Inflates only when no row is recycled; the ViewHolder tag keeps the child views for
		// reuse.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.attention_list_item, null);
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
		// Visibility is set in both branches because rows are recycled; for letters A, A, B only
		// rows 0 and 2 show a header.
		if (position == 0) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(mContent.getLetter());
		} else {
			String lastCatalog = list.get(position - 1).getLetter();
			if (mContent.getLetter().equals(lastCatalog)) {
				viewHolder.tvLetter.setVisibility(View.GONE);
			} else {
				viewHolder.tvLetter.setVisibility(View.VISIBLE);
				viewHolder.tvLetter.setText(mContent.getLetter());
			}
		}
		viewHolder.tvTitle.setText(this.list.get(position).getName());
		viewHolder.college.setText(this.list.get(position).getCollege());
		viewHolder.school.setText(this.list.get(position).getSchool());
		String url = this.list.get(position).getIcon();
		// Cleared before any load, so a recycled row never shows the previous avatar while the new
		// one arrives or when the url is empty.
		viewHolder.icon.setImageDrawable(null);
		if (url != null && !url.equals("")) {
			
			url = urlUtils.isHttp(url, 70, 70, 90);
			
			
			XOImageLoader.getInstance().load(url, viewHolder.icon);
			
		}

		viewHolder.lin.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// The icon sent back is the raw value from Content, not the resized url built for
				// display.
				String userId = list.get(position).getUserId();
				String userIcon = list.get(position).getIcon();
				String userCollege = list.get(position).getCollege();
				String userName = list.get(position).getName();
				Intent it = new Intent();
				it.putExtra("userId",userId);
				it.putExtra("userIcon",userIcon);
				it.putExtra("userCollege",userCollege);
				it.putExtra("userName",userName);
				((Activity)mContext).setResult(LAUNCH_AT, it);
				((Activity)mContext).finish();
				
			}
			
		});
		
		
		return view;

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

	@Override
	public int getPositionForSection(int section) {
		// '!' maps to the top of the list. Any other section returns one past the first row whose
		// uppercased letter matches, so letters A, B, B with 'B' give 2, and no match gives -1.
		if (section == '!')
			return 0;
		for (int i = 0; i < getCount(); i++) {
			Content mContent = list.get(i);
			String l = mContent.getLetter();
			// Each row's letter must be non-empty, or charAt(0) throws.
			char firstChar = l.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i + 1;
			}
		}
		return -1;
	}

	/**
	 * Every position maps to section 0, and getSections supplies no section objects.
	 */
	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

}
