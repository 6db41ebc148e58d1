/*
 * Shows activity photos in a three-column grid of square cells sized from the screen width. Each
 * cell shows a placeholder and then loads the item's URI through XOImageLoader. Tapping a cell
 * opens PhotoDetailActivity with the whole list and the tapped position.
 */
package com.weltefen.activity.activities.details;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alralia.android.net.XOImageLoader;
import com.weltefen.R;
import com.weltefen.utils.url.urlUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 活动照片表格（每行3张），点击照片进入照片详情
 */
public class PhotoListViewAdapter extends BaseAdapter {
	private static final int COLUMNS = 3;

	private Context context;
	private List<Map<String, Object>> itemList;
	/**
	 * The width and height of each square cell in pixels.
	 */
	private int itemWidth;

	public PhotoListViewAdapter(Context context, List<Map<String, Object>> itemList, int screenWidth) {
		this.context = context;
		this.itemList = itemList;
		// 表格左右及格间共留 4 个 4dp 的空隙
		int spacing = (int) (4 * context.getResources().getDisplayMetrics().density);
		// With a screen width of 1080 and density 3: spacing = 12, and (1080 - 48) / 3 = 344 px.
		this.itemWidth = (screenWidth - spacing * (COLUMNS + 1)) / COLUMNS;
	}

	/**
	 * Only swaps the list. The caller must call notifyDataSetChanged.
	 */
	public void setItemList(List<Map<String, Object>> itemList) {
		this.itemList = itemList;
	}

	@Override
	public int getCount() {
		// A null list shows as empty rather than failing.
		return itemList == null ? 0 : itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.activities_photos_item, parent, false);
			// Sizing is done only when the view is first inflated. Recycled views keep it.
			convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.activities_photo_item_1);
		// The placeholder is reset first, so a recycled cell never briefly shows the previous
		// photo.
		imageView.setImageResource(R.drawable.empty_photo);
		String url = (String) itemList.get(position).get("URI");
		// Items with no URI, or an empty one, keep the placeholder.
		if (url != null && !url.equals("")) {
			XOImageLoader.getInstance().load(urlUtils.isHttp(url, 180, 180, 90), imageView);
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context, PhotoDetailActivity.class);
				// The detail screen gets the full list plus the index to open at, so it can page
				// through all the photos.
				intent.putExtra("clickedIndex", position);
				intent.putExtra("photoDetailList", (Serializable) itemList);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
