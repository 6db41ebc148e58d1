/*
 * Lays out nearby groups two per list row, left and right, from maps that carry group name,
 * description, members, distance, a real-name flag and an id. The list comes from setData, which
 * either replaces or appends. List item i lives in row i / 2 and sits on the left when i is even.
 * Member avatar bitmaps are kept in a sparse array keyed by item index, so a revisited row reuses
 * them instead of downloading again. Taps on an avatar open the group detail screen. Taps on a
 * join button join the group on a worker thread and then open its chat.
 */
package com.weltefen.adapter.groupnearby;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.weltefen.R;
import com.weltefen.activity.ChatActivity;
import com.weltefen.activity.group.DownloadImagesTask;
import com.weltefen.activity.group.FileUtil;
import com.weltefen.activity.group.MultiPhotoView;
import com.weltefen.activity.group.YstGroupDetailActivity;
import com.weltefen.utils.dptransform.dpTransformUtils;
import com.weltefen.utils.url.urlUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class GroupNearbyAdapter extends BaseAdapter {

	Context context;
	List<Map<String, Object>> list;
	int screenWidth;
	int screenHeight;
	String icon_left = null;
	String icon_right = null;
	String groupId = null;
	/**
	 * Six anonymous avatars built once on first need and shared by every group whose real-name
	 * flag is false, on either side.
	 */
	Bitmap[] anymous = null;
	/**
	 * Avatar cache keyed by item index (position * 2 or position * 2 + 1); it is emptied whenever
	 * the list is replaced.
	 */
	SparseArray<Bitmap[]> bitMapArray = new SparseArray<Bitmap[]>();

	public void setData(Context context, List<Map<String, Object>> list,
			int screenWidth, int screenHeight, boolean isRefresh) {
		this.context = context;
		// The first call or a refresh replaces the list and drops cached avatars, because indices
		// now point at different groups. Any other call appends, so earlier keys stay valid.
		if (this.list == null || isRefresh) {
			this.list = list;
			bitMapArray.clear();
		} else
			this.list.addAll(list);
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
	}

	@Override
	public int getCount() {
		// Rows are the item count rounded up: 5 items give 2 full rows plus one half-filled row, 3
		// in all. setData must run first, since a null list cannot be sized.
		int count = this.list.size() / 2;
		// 防止数据不够一行显示，多出一个
		if (this.list.size() % 2 == 1) {
			count++;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Returns only the left group of the row.
		return list.get(position * 2);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public String getItemLeftGroupId(int position) {
		return list.get(position * 2).get("_id").toString();
	}

	public String getItemRightGroupId(int position) {
		// Valid only for rows whose right half exists; on the last row of an odd list this index
		// is past the end.
		return list.get(position * 2 + 1).get("_id").toString();
	}

	@Override
	// 在此处写信息显示逻辑 也利于管理代码
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 引入要绑定的布局文件
		convertView = LayoutInflater.from(context).inflate(
				R.layout.groupnearby_item, null);

		// 求出每个组项的宽度
		int width = (dpTransformUtils.Px2Dp(context, screenWidth) - 15) / 2;
		// Example: if Px2Dp yields 360, width is (360 - 15) / 2 = 172 and height is 172 * 3 / 2 =
		// 258. Both are turned back into pixels below, so each half keeps a 2:3 shape.
		System.out.println("widthsss" + width);
		int height = width * 3 / 2;
		final RelativeLayout relativeLayoutleft = (RelativeLayout) convertView
				.findViewById(R.id.groupnearby_item_left);
		final RelativeLayout relativeLayoutright = (RelativeLayout) convertView
				.findViewById(R.id.groupnearby_item_right);
		// 将左右边界上的控件大小设置成 屏幕一半大小
		LinearLayout.LayoutParams linearLayoutleftParams = (LinearLayout.LayoutParams) relativeLayoutleft
				.getLayoutParams();
		linearLayoutleftParams.height = dpTransformUtils
				.Dp2Px(context, height);
		linearLayoutleftParams.width = dpTransformUtils
				.Dp2Px(context, width);
		relativeLayoutleft.setLayoutParams(linearLayoutleftParams);
		LinearLayout.LayoutParams linearLayoutrightParams = (LinearLayout.LayoutParams) relativeLayoutright.getLayoutParams();
		linearLayoutrightParams.height = dpTransformUtils
				.Dp2Px(context, height);
		linearLayoutrightParams.width = dpTransformUtils
				.Dp2Px(context, width);
		relativeLayoutright.setLayoutParams(linearLayoutrightParams);

		// ------------------------左边组布局
		final MultiPhotoView photo_left = (MultiPhotoView) convertView
				.findViewById(R.id.cover_user_photo_left);
		TextView groupnearby_left_groupname = (TextView) convertView
				.findViewById(R.id.groupnearby_left_groupname);
		TextView groupnearby_left_size = (TextView) convertView
				.findViewById(R.id.groupnearby_left_size);
		TextView groupnearby_left_about = (TextView) convertView
				.findViewById(R.id.groupnearby_left_about);
		TextView groupnearby_left_distance = (TextView) convertView
				.findViewById(R.id.groupnearby_left_distance);
		TextView groupnearby_left_groupId = (TextView) convertView
				.findViewById(R.id.groupnearby_left_groupid);
		Button join_groupnearby_leftButton = (Button) convertView
				.findViewById(R.id.join_groupnearby_left);

		System.out.println("icon_left" + list);

		// Every group map must hold "members", "isrealname", "groupname", "desc", "DISTANCE" and
		// "_id". The cast unboxes "isrealname", so a missing flag fails here.
		icon_left = (String) list.get(position * 2).get("icon");
		// 成员头像
		List<Map<String, Object>> maps = (List<Map<String, Object>>) list.get(position * 2).get(
				"members");
		boolean isRealName = (boolean) list.get(position * 2).get("isrealname");
		if (isRealName) {
			// A bitmap array cached under this item's index is shown directly. Otherwise a
			// download task receives the cache and this index as its key.
			if (bitMapArray.get(position * 2) != null) {
				Bitmap[] images = (Bitmap[]) bitMapArray.get(position * 2);
				photo_left.setImages(images, false, true);
			} else if (maps != null && maps.size() > 0) {

				String[] urls = new String[maps.size()];
				int number;
				// 最多显示6个成员头像
				if (maps.size() > 6) {
					number = 6;
				} else
					number = (maps.size());
				// At most six member icon URLs are built, using arguments 150, 150, 90 for the
				// left side.
				for (int i = 0; i < number; i++) {
					urls[i] = urlUtils.isHttp(maps.get(i).get("ICON")
							.toString(), 150, 150, 90);
				}
				DownloadImagesTask leftTask = new DownloadImagesTask(context,
						bitMapArray, position * 2, photo_left, true);
				leftTask.execute(urls);
			}
		} else {
			// 显示匿名头像
			if (anymous == null) {
				// Built lazily so decoding happens once, on the first anonymous group seen on
				// either side.
				anymous = new Bitmap[6];
				anymous[0] = FileUtil.drawableToBitmap(context.getResources()
						.getDrawable(R.drawable.icon_anonymous1), context);
				anymous[1] = FileUtil.drawableToBitmap(context.getResources()
						.getDrawable(R.drawable.icon_anonymous2), context);
				anymous[2] = FileUtil.drawableToBitmap(context.getResources()
						.getDrawable(R.drawable.icon_anonymous3), context);
				anymous[3] = FileUtil.drawableToBitmap(context.getResources()
						.getDrawable(R.drawable.icon_anonymous4), context);
				anymous[4] = FileUtil.drawableToBitmap(context.getResources()
						.getDrawable(R.drawable.icon_anonymous5), context);
				anymous[5] = FileUtil.drawableToBitmap(context.getResources()
						.getDrawable(R.drawable.icon_anonymous6), context);
			}

			photo_left.setImages(anymous, false);
		}

		// 显示组名
		groupnearby_left_groupname.setText(list.get(position * 2)
				.get("groupname").toString());
		// 显示组宣言
		groupnearby_left_about.setText(list.get(position * 2).get("desc")
				.toString());
		// 显示组人数
		if (list.get(position * 2).get("members") != null
				&& ((List) list.get(position * 2).get("members")).size() != 0) {
			// The count is set only when the member list is non-empty; otherwise the text view
			// keeps what the layout gives it.
			groupnearby_left_size.setText(((List) (list.get(position * 2)
					.get("members"))).size() + " 人");
		}

		// 显示组距离
		String[] left_distance = String.valueOf(
				list.get(position * 2).get("DISTANCE")).split("\\.");
		// Keeps the integer part of the distance text: 123.45 becomes "123". A missing value
		// prints as "null".
		groupnearby_left_distance.setText(left_distance[0] + " m");

		final Map<String, Object> value_left = list.get(position * 2);
		// Writes a formatted distance back into the shared map, so the detail screen receives it
		// with the rest of the group data.
		value_left.put("distance", left_distance[0] + " 米");

		photo_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, YstGroupDetailActivity.class);
				intent.putExtra("nearBy", "nearBy");
				// The map is sent as a Serializable extra, so its runtime class must implement
				// Serializable or this cast fails on tap.
				intent.putExtra("maps", (Serializable) value_left);
				context.startActivity(intent);
			}
		});

		// 显示圈ID
		groupnearby_left_groupId.setText(list.get(position * 2).get("_id")
				.toString());
		// -------------------------------------------------------------
		final MultiPhotoView photo_right = (MultiPhotoView) convertView
				.findViewById(R.id.cover_user_photo_right);
		TextView groupnearby_right_groupname = (TextView) convertView
				.findViewById(R.id.groupnearby_right_groupname);
		TextView groupnearby_right_size = (TextView) convertView
				.findViewById(R.id.groupnearby_right_size);
		TextView groupnearby_right_about = (TextView) convertView
				.findViewById(R.id.groupnearby_right_about);
		TextView groupnearby_right_distance = (TextView) convertView
				.findViewById(R.id.groupnearby_right_distance);
		TextView groupnearby_right_groupId = (TextView) convertView
				.findViewById(R.id.groupnearby_right_groupid);
		Button join_groupnearby_rightButton = (Button) convertView
				.findViewById(R.id.join_groupnearby_right);

		// 防止当总数为奇数时最后一排数据显示错误
		if ((position * 2 + 1) < this.list.size()) {
			// Right side shown only when an item exists at the odd index. With 5 items, row 2
			// would need index 5 and skips this block.
			relativeLayoutright.setVisibility(View.VISIBLE);
			// 显示右组头像
			maps = (List<Map<String, Object>>) list.get(position * 2 + 1).get("members");
			boolean isrealname = (boolean) list.get(position * 2 + 1).get(
					"isrealname");
			if (isrealname) {
				if (bitMapArray.get(position * 2 + 1) != null) {
					Bitmap[] images = (Bitmap[]) bitMapArray
							.get(position * 2 + 1);
					photo_right.setImages(images, false, true);
				} else if (maps != null && maps.size() > 0) {
					String[] urls = new String[maps.size()];
					int number;
					// 最多显示6个成员头像
					if (maps.size() > 6) {
						number = 6;
					} else
						number = (maps.size());
					for (int i = 0; i < number; i++) {
						// Right-side URLs use arguments 70, 70, 90, which differ from the left
						// side.
						urls[i] = urlUtils.isHttp(
								maps.get(i).get("ICON").toString(), 70, 70, 90);
					}
					DownloadImagesTask leftTask = new DownloadImagesTask(
							context, bitMapArray, position * 2 + 1,
							photo_right, true);
					leftTask.execute(urls);
				}
			} else {
				if (anymous == null) {
					anymous = new Bitmap[6];
					anymous[0] = FileUtil.drawableToBitmap(context
							.getResources().getDrawable(
									R.drawable.icon_anonymous1), context);
					anymous[1] = FileUtil.drawableToBitmap(context
							.getResources().getDrawable(
									R.drawable.icon_anonymous2), context);
					anymous[2] = FileUtil.drawableToBitmap(context
							.getResources().getDrawable(
									R.drawable.icon_anonymous3), context);
					anymous[3] = FileUtil.drawableToBitmap(context
							.getResources().getDrawable(
									R.drawable.icon_anonymous4), context);
					anymous[4] = FileUtil.drawableToBitmap(context
							.getResources().getDrawable(
									R.drawable.icon_anonymous5), context);
					anymous[5] = FileUtil.drawableToBitmap(context
							.getResources().getDrawable(
									R.drawable.icon_anonymous6), context);
				}

				photo_right.setImages(anymous, false);
			}

			// 显示组名
			groupnearby_right_groupname.setText(list.get(position * 2 + 1)
					.get("groupname").toString());
			// 显示组宣言
			groupnearby_right_about.setText(list.get(position * 2 + 1)
					.get("desc").toString());
			// 显示组人数
			if (list.get(position * 2 + 1).get("members") != null
					&& ((List) (list.get(position * 2 + 1).get("members")))
							.size() != 0) {
				groupnearby_right_size.setText(((List) (list.get(
						position * 2 + 1).get("members"))).size()
						+ " 人");
			}

			// 显示组距离
			String[] right_distance = String.valueOf(
					list.get(position * 2 + 1).get("DISTANCE")).split("\\.");
			groupnearby_right_distance.setText(right_distance[0] + " m");
			// 显示圈ID
			groupnearby_right_groupId.setText(list.get(position * 2 + 1)
					.get("_id").toString());

			final Map<String, Object> value_right = list.get(position * 2 + 1);
			value_right.put("distance", right_distance[0] + " 米");

			photo_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							YstGroupDetailActivity.class);
					intent.putExtra("nearBy", "nearBy");
					intent.putExtra("maps", (Serializable) value_right);
					context.startActivity(intent);
				}
			});
		}

		if (position * 2 + 1 == this.list.size()) {
			// On the last row of an odd list, the right half is hidden with INVISIBLE rather than
			// GONE, so the left half keeps its width and position.
			relativeLayoutright.setVisibility(View.INVISIBLE);
		}

		// 加入聊天框 左
		join_groupnearby_leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The id is read from the list at click time and stored in the shared field before
				// joining; each click overwrites it.
				groupId = getItemLeftGroupId(position);
				join(groupId);
			}
		});

		// 加入聊天框 右
		join_groupnearby_rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses index position * 2 + 1, so it relies on the right half existing on this
				// row.
				groupId = getItemRightGroupId(position);
				join(groupId);
			}
		});

		return convertView;
	}

	/**
	 * Joins the group off the main thread, then opens its chat on the main thread. A failed join
	 * is only logged, and the chat screen opens either way.
	 */
	private void join(final String groupId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					EMGroupManager.getInstance().joinGroup(groupId);
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(context, ChatActivity.class);
						intent.putExtra("chatType", 2);
						intent.putExtra("groupId", groupId);
						context.startActivity(intent);
					}
				});
			}
		}).start();
	}
}
