/*
 * Shows a flat list of interest-group maps as rows of two cells and handles taps on them. getView
 * binds entries 2n and 2n+1 to row n, sizes both cells from the screen width, and hides the right
 * cell when the list has an odd length. Tapping a cell opens IGDetailActivity with that group's
 * id. Tapping a follow button starts a chain: fetch the user's followed groups, then send a follow
 * or an unfollow request, then update the group's ATTENTION list in the shared data and the row's
 * views. setData must run before the adapter is attached, because getCount and getView read the
 * list and context it sets.
 */
package com.weltefen.adapter.interestgroup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alralia.android.net.XOImageLoader;
import com.weltefen.R;
import com.weltefen.activity.detail.IGDetailActivity;
import com.weltefen.controller.interestgroup.InterestGroupController;
import com.weltefen.controller.user.UserInfoController;
import com.weltefen.utils.PreferenceUtils;
import com.weltefen.utils.dptransform.dpTransformUtils;
import com.weltefen.utils.url.urlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * 兴趣圈二级页面Item适配器
 */
public class IGZoneAdapter extends BaseAdapter {

	/**
	 * Used to inflate rows, read resources and preferences, and start activities; it is set only
	 * by setData.
	 */
	private Context context;
	/**
	 * Flat list with one map per group, read for "_id", "NAME", "BACKGROUND" and "ATTENTION" (a
	 * list of user ids). Row n shows entries 2n and 2n+1, and mHandler changes the ATTENTION lists
	 * in place.
	 */
	private List<Map<String, Object>> list;
	/**
	 * Screen width in pixels; getView converts it to dp to size the cells.
	 */
	private int screenWidth;
	
	// 当前交互令牌
	private String transKey = PreferenceUtils.getInstance(context)
			.getSettingUserTRANSKEY();
	/**
	 * Message codes passed to the controller calls; mHandler.handleMessage switches on them, and
	 * also handles -1 with a network-failure toast.
	 */
	private final static int GET_MY_ATTENTION_IG = 1;
	private final static int ATTENION_2_IG = 2;
	private final static int DEL_ATTENTION_2_IG = 3;
	/**
	 * Replaced with a new mHandler on every follow-button tap.
	 */
	private Handler mainHandler;
	/**
	 * Group id of the most recent tap, overwritten on each click; each mHandler keeps its own
	 * copy.
	 */
	private String IGId;
	/**
	 * Followed-group list from the latest successful GET_MY_ATTENTION_IG reply.
	 */
	private List<Map<String, Object>> IGSList;

	/**
	 * Stores the references only and does not call notifyDataSetChanged.
	 */
	public void setData(Context context, List<Map<String, Object>> list,
			int screenWidth) {
		this.context = context;
		this.screenWidth = screenWidth;
		this.list = list;
	}

	@Override
	public int getCount() {
		// Rows are the list size divided by two, rounded up: 5 entries give 2 + 1 = 3 rows, with
		// only a left cell in the last row, and an empty list gives 0 rows.
		int count = list.size() / 2;
		if (list.size() % 2 == 1) {
			count++;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Returns the entry at the flat index equal to the row position, not the pair of entries
		// shown in that row.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The left cell of row n is entry 2n; a missing "_id" makes toString throw
	 * NullPointerException.
	 */
	public String getItemLeftGroupId(int itemPosition) {
		return list.get(2 * itemPosition).get("_id").toString();
	}

	/**
	 * The right cell of row n is entry 2n + 1, which exists only when that index is below the list
	 * size.
	 */
	public String getItemRightGroupId(int itemPosition) {
		return list.get(2 * itemPosition + 1).get("_id").toString();
	}

	/**
	 * Shared field, reassigned on every getView call; the click listeners receive the holder as an
	 * argument, so each keeps the holder of its own row.
	 */
	ViewHolder holder;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view already carries its ViewHolder as its tag, so findViewById runs only for
		// new rows.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.ig_zone_item, null);
			holder.imageLeft = (ImageView) convertView
					.findViewById(R.id.ig_zone_image_left);
			holder.imageRight = (ImageView) convertView
					.findViewById(R.id.ig_zone_image_right);
			holder.leftFrame = (FrameLayout) convertView
					.findViewById(R.id.ig_zone_image_left_fr);
			holder.rightFrame = (FrameLayout) convertView
					.findViewById(R.id.ig_zone_image_right_fr);
			holder.nameRight = (TextView) convertView
					.findViewById(R.id.ig_zone_name_right);
			holder.nameLeft = (TextView) convertView
					.findViewById(R.id.ig_zone_name_left);
			holder.attentionLeft = (TextView) convertView
					.findViewById(R.id.ig_zone_attention_left);
			holder.attentionRight = (TextView) convertView
					.findViewById(R.id.ig_zone_attention_right);
			holder.attentionBtnLeft = (ImageButton) convertView
					.findViewById(R.id.ig_zone_image_button_left);
			holder.attentionBtnRight = (ImageButton) convertView
					.findViewById(R.id.ig_zone_image_button_right);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Cell width in dp: screen width in dp minus 10, halved. For a 360 dp screen this gives
		// (360 - 10) / 2 = 175 dp for each cell.
		int frwidth = (dpTransformUtils.Px2Dp(context, screenWidth) - 10) / 2;
		// 左侧背景FrameLayout尺寸控制
		LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) this.holder.leftFrame
				.getLayoutParams();
		// Height is three quarters of the pixel width, truncated by integer division; a width of
		// 350 px gives 262 px.
		linearLayoutParams.width = dpTransformUtils.Dp2Px(context, frwidth);
		linearLayoutParams.height = dpTransformUtils.Dp2Px(context, frwidth)
				* 3 / 4;
		this.holder.leftFrame.setLayoutParams(linearLayoutParams);
		// 右侧背景FrameLayout尺寸控制
		LinearLayout.LayoutParams linearLayoutParams2 = (LinearLayout.LayoutParams) this.holder.rightFrame
				.getLayoutParams();
		linearLayoutParams2.width = dpTransformUtils.Dp2Px(context, frwidth);
		linearLayoutParams2.height = dpTransformUtils.Dp2Px(context, frwidth)
				* 3 / 4;
		this.holder.rightFrame.setLayoutParams(linearLayoutParams2);
		
		// 可以正常显示左右两个圈子信息
		if ((position * 2 + 1) < list.size()) {
			// Set back to visible because a recycled view may have been hidden by the left-only
			// branch.
			this.holder.rightFrame.setVisibility(View.VISIBLE);
			this.holder.nameLeft.setText((String) list.get(position * 2).get(
					"NAME"));
			this.holder.nameRight.setText((String) list.get(position * 2 + 1)
					.get("NAME"));
			String urlLeft = (String) list.get(position * 2).get("BACKGROUND");
			String urlRight = (String) list.get(position * 2 + 1).get(
					"BACKGROUND");
			// A null or empty background shows ig_zone_bg; otherwise the URL is replaced with the
			// return value of urlUtils.isHttp before it is loaded.
			if (urlLeft == null || urlLeft.equals("")) {
				this.holder.imageLeft.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.ig_zone_bg));
			} else {
				urlLeft = urlUtils.isHttp(urlLeft);
				XOImageLoader.getInstance()
				.load(urlLeft, this.holder.imageLeft);
			}
			if (urlRight == null || urlRight.equals("")) {
				this.holder.imageRight.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.ig_zone_bg));
			} else {
				urlRight = urlUtils.isHttp(urlRight);
				XOImageLoader.getInstance().load(urlRight,
						this.holder.imageRight);
			}
			// 左右两个"关注"按钮
			List<String> attentionLeftList = new ArrayList<String>();
			List<String> attentionRightList = new ArrayList<String>();
			attentionLeftList = (List<String>) list.get(position * 2).get(
					"ATTENTION");
			attentionRightList = (List<String>) list.get(position * 2 + 1).get(
					"ATTENTION");
			// A missing or empty list shows "0人关注" and the not-followed image.
			if (attentionLeftList == null || attentionLeftList.size() == 0) {
				this.holder.attentionLeft.setText("0" + "人关注");
				this.holder.attentionBtnLeft.setImageDrawable(context.getResources().getDrawable(
						R.drawable.ee_15));
			} else {
				// "关注"数
				this.holder.attentionLeft.setText(String.valueOf(attentionLeftList
						.size()) + "人关注");
				// "已关注"效果 
				if (attentionLeftList.contains(PreferenceUtils.getInstance(context)
						.getSettingUserID())) {
					this.holder.attentionBtnLeft.setImageDrawable(context.getResources().getDrawable(
							R.drawable.ee_20));
				} else {
					this.holder.attentionBtnLeft.setImageDrawable(context.getResources().getDrawable(
							R.drawable.ee_15));
				}
			}

			// Same rules as the left cell, applied to entry 2n + 1.
			if (attentionRightList == null || attentionRightList.size() == 0) {
				this.holder.attentionRight.setText("0" + "人关注");
				this.holder.attentionBtnRight.setImageDrawable(context.getResources().getDrawable(
						R.drawable.ee_15));
			} else {
				// "关注"数
				this.holder.attentionRight.setText(String
						.valueOf(attentionRightList.size()) + "人关注");
				// "已关注"效果
				if (attentionRightList.contains(PreferenceUtils.getInstance(context)
						.getSettingUserID())) {
					this.holder.attentionBtnRight.setImageDrawable(context.getResources().getDrawable(
							R.drawable.ee_20));
				} else {
					this.holder.attentionBtnRight
							.setImageDrawable(context.getResources().getDrawable(
									R.drawable.ee_15));
				}
			}
		} else {// 只能显示左侧图片信息
			
			 // Last row of an odd-length list; here a missing background shows empty_photo instead
			 // of ig_zone_bg.
			 this.holder.nameLeft.setText((String)
			 list.get(position * 2).get("NAME"));
			 String urlLeft = (String) list.get(position *
			 2).get("BACKGROUND");
			 if (urlLeft == null || urlLeft.equals("")) {
			 this.holder.imageLeft.setImageDrawable(context.getResources()
			 .getDrawable(R.drawable.empty_photo));
			 } else {
				 urlLeft = urlUtils.isHttp(urlLeft);
			 XOImageLoader.getInstance()
			 .load(urlLeft, this.holder.imageLeft);
			 }
			// 左"关注"按钮
			List<String> attentionLeftList = new ArrayList<String>();
			attentionLeftList = (List<String>) list.get(position * 2).get(
					"ATTENTION");
			if (attentionLeftList == null || attentionLeftList.size() == 0) {
				this.holder.attentionLeft.setText("0" + "人关注");
				this.holder.attentionBtnLeft.setImageDrawable(context.getResources().getDrawable(
						R.drawable.ee_15));
			} else {
				// "关注"数
				this.holder.attentionLeft.setText(String.valueOf(attentionLeftList
						.size()) + "人关注");
				// "已关注"效果 
				if (attentionLeftList.contains(PreferenceUtils.getInstance(context)
						.getSettingUserID())) {
					this.holder.attentionBtnLeft.setImageDrawable(context.getResources().getDrawable(
							R.drawable.ee_20));
				} else {
					this.holder.attentionBtnLeft.setImageDrawable(context.getResources().getDrawable(
							R.drawable.ee_15));
				}
			}
			// INVISIBLE keeps the right cell's space, so the left cell keeps the same width and
			// position as in full rows.
			this.holder.rightFrame.setVisibility(View.INVISIBLE);
		}
		// 结点按钮事件
		this.holder.attentionBtnLeft.setOnClickListener(new MyOnClick(position, holder));
		this.holder.attentionBtnRight.setOnClickListener(new MyOnClick(position, holder));
		this.holder.leftFrame.setOnClickListener(new MyOnClick(position, holder));
		this.holder.rightFrame.setOnClickListener(new MyOnClick(position, holder));
		return convertView;
	}

	// ----------------------------------------- Button 点击事件 -----------------------------------------
	/**
	 * 过程:a.点击列表左图--->进入兴趣圈详情 
	 * b.左图关注按钮--->关注/取消关注 
	 * c.点击列表右图--->进入兴趣圈详情 
	 * d.右图关注按钮--->关注/取消关注
	 */
	private class MyOnClick implements View.OnClickListener {

		/**
		 * Row index; the listener maps it to entry 2n or 2n + 1 depending on which view was
		 * tapped.
		 */
		private int itemPosition;
		private ViewHolder holder;

		public MyOnClick(int i, ViewHolder holder) {
			this.itemPosition = i;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			// The four views share this listener class, so the view id decides between opening
			// details and following.
			switch (v.getId()) {
			case R.id.ig_zone_image_left_fr:
				Intent intentIGDetailLeft = new Intent(context, IGDetailActivity.class);
				IGId = getItemLeftGroupId(itemPosition);
				intentIGDetailLeft.putExtra("IGId", IGId);
				// Needed to start an activity from a Context that may not be an Activity.
				intentIGDetailLeft.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intentIGDetailLeft);
				break;
			case R.id.ig_zone_image_right_fr:
				Intent intentIGDetailRight = new Intent(context, IGDetailActivity.class);
				IGId = getItemRightGroupId(itemPosition);
				intentIGDetailRight.putExtra("IGId", IGId);
				intentIGDetailRight.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intentIGDetailRight);
				break;
			case R.id.ig_zone_image_button_left:
				// The follow or unfollow decision waits for the server's list of the user's
				// followed groups, handled under GET_MY_ATTENTION_IG.
				IGId = getItemLeftGroupId(itemPosition);
				// The handler captures the row, group id, holder and side at click time, so the
				// later replies update the row that was clicked. It is also kept in mainHandler,
				// and the follow and unfollow requests in handleMessage reply to this handler.
				mainHandler = new mHandler(itemPosition, IGId, holder, true);
				// 获得用户已关注的兴趣圈列表:
				UserInfoController.getMyAttentionIG(transKey, mainHandler,GET_MY_ATTENTION_IG);
				break;
			case R.id.ig_zone_image_button_right:
				// Same chain as the left button, with isLeft false so the replies update entry 2n
				// + 1 and the right-hand views.
				IGId = getItemRightGroupId(itemPosition);
				mainHandler = new mHandler(itemPosition, IGId, holder, false);
				// 获得用户已关注的兴趣圈列表:
				UserInfoController.getMyAttentionIG(transKey, mainHandler,GET_MY_ATTENTION_IG);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Caches one inflated row's views; stored as the row view's tag.
	 */
	private static class ViewHolder {
		ImageView imageLeft;
		ImageView imageRight;
		TextView nameLeft;
		TextView nameRight;
		TextView attentionLeft;
		TextView attentionRight;
		FrameLayout leftFrame;
		FrameLayout rightFrame;
		ImageButton attentionBtnLeft;
		ImageButton attentionBtnRight;
	}

	// ---------------------Handler----------------------
	@SuppressLint("HandlerLeak")
	class mHandler extends Handler {
		/**
		 * Row index, group id, row views and side captured at tap time. Every reply in the follow
		 * chain is sent back to the same handler, so these stay fixed through all three steps.
		 */
		private int itemPosition;
		private String IGId;
		private ViewHolder holder;
		private boolean isLeft;

		public mHandler(int itemPosition) {
			this.itemPosition = itemPosition;
		}

		/**
		 * isLeft chooses both the list entry (2n or 2n + 1) and which set of views is updated.
		 */
		public mHandler(int itemPosition, String IGId, ViewHolder holder, boolean isLeft) {
			this.itemPosition = itemPosition;
			this.IGId = IGId;
			this.holder = holder;
			this.isLeft = isLeft;
		}

		@Override
		public void handleMessage(Message msg) {
			// Each reply carries a JSON string under "json" in the message data. A RETCODE other
			// than "success" is ignored, and parse errors only print a stack trace.
			switch (msg.what) {
			
			// 点击"关注"Get-->我已关注的兴趣圈
			case GET_MY_ATTENTION_IG:
				Bundle attentionIGData = msg.getData();
				try {
					// Jackson maps the JSON object onto a Map, so nested arrays arrive as Lists
					// and nested objects as Maps.
					Map<String, Object> attentionIGMap = new ObjectMapper()
							.readValue(attentionIGData.getString("json"),
									Map.class);
					// 完成请求
					if (attentionIGMap.get("RETCODE") != null
							&& attentionIGMap.get("RETCODE").equals("success")) {
						System.out.println("------->IGZoneAdapterIGSMap:"
								+ attentionIGMap);
						// IGS is a list of group maps; only their "_id" values are collected.
						IGSList = (List<Map<String, Object>>) attentionIGMap.get("IGS");
						List<String> IGIdList = new ArrayList<String>();
						// If the tapped group is already among the followed groups, an unfollow
						// request is sent; otherwise a follow request is sent. A missing or empty
						// IGS is treated as not following anything.
						if (IGSList != null && IGSList.size() != 0) {
							for (Map<String, Object> IGs : IGSList) {
								IGIdList.add((String) IGs.get("_id"));
							}
							//已关注IG列表里包含当前的这个IG
							if (IGIdList.contains(IGId)) {
								// 点击"取消关注"Get-->向服务器发送取消关注IG请求
								InterestGroupController.delAttention2IG(transKey, IGId, this,DEL_ATTENTION_2_IG);
							} else {
								// 点击"关注"Get-->向服务器发送关注IG请求
								InterestGroupController.attention2IG(transKey, IGId, this,ATTENION_2_IG);
							}
						} else {// 没有关注，则直接关注兴趣圈
							// 点击"关注"Get-->向服务器发送关注IG请求
							InterestGroupController.attention2IG(transKey, IGId, this,ATTENION_2_IG);
						}
					}
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
				
			// 关注兴趣圈Get
			case ATTENION_2_IG:
				Bundle attentionData = msg.getData();
				try {
					Map<String, Object> attentionMap = new ObjectMapper()
							.readValue(attentionData.getString("json"), Map.class);
					// 完成请求
					if (attentionMap.get("RETCODE") != null
							&& attentionMap.get("RETCODE").equals("success")) {
						// The new count is the old list size plus one. ATTENTION [a, b] gives 3,
						// and myId is appended so the next getView shows the same count and the
						// followed image.
						int likenum = 0;
						String myId = PreferenceUtils.getInstance(context).getSettingUserID();
						// 左侧
						if (isLeft) {
							System.out.println("------------->ATTENTION2IG:"+list.get(itemPosition * 2));
							if (list.get(itemPosition * 2).get("ATTENTION") != null && 
									((List<String>)list.get(itemPosition * 2).get("ATTENTION")).size() != 0) {
								likenum = ((List<String>)list.get(itemPosition * 2).get("ATTENTION")).size();
							}
							likenum = likenum + 1;
							// A missing list is created before the append, so a group with no
							// followers ends with [myId] and a count of 1.
							if (list.get(itemPosition * 2).get("ATTENTION") == null) {
								list.get(itemPosition * 2).put("ATTENTION", new ArrayList<String>());
							}
							((List<String>)list.get(itemPosition * 2).get("ATTENTION")).add(myId);
							//效果刷新
							this.holder.attentionLeft.setText(String.valueOf(likenum) + "人关注");
							holder.attentionBtnLeft
									.setImageDrawable(context.getResources().getDrawable(
											R.drawable.ee_20));
						} else {
							// 右侧
							System.out.println("------------->ATTENTION2IG:"+list.get(itemPosition * 2 + 1));
							if (list.get(itemPosition * 2 + 1).get("ATTENTION") != null && 
									((List<String>)list.get(itemPosition * 2 + 1).get("ATTENTION")).size() != 0) {
								likenum = ((List<String>)list.get(itemPosition * 2 + 1).get("ATTENTION")).size();
							}
							
							likenum = likenum + 1;
							if (list.get(itemPosition * 2 + 1).get("ATTENTION") == null) {
								list.get(itemPosition * 2 + 1).put("ATTENTION", new ArrayList<String>());
							}
							((List<String>)list.get(itemPosition * 2 + 1).get("ATTENTION")).add(myId);
							//效果刷新
							this.holder.attentionRight.setText(String.valueOf(likenum) + "人关注");
							holder.attentionBtnRight
									.setImageDrawable(context.getResources().getDrawable(
											R.drawable.ee_20));
						}
					}
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			
			// 取消关注兴趣圈Get
			case DEL_ATTENTION_2_IG:
				Bundle deAttentionData = msg.getData();
				try {
					Map<String, Object> deAttentionMap = new ObjectMapper()
							.readValue(deAttentionData.getString("json"),
									Map.class);
					// 完成请求
					if (deAttentionMap.get("RETCODE") != null
							&& deAttentionMap.get("RETCODE").equals("success")) {
						// The count drops by one and myId is removed only when the list is
						// non-empty. For [a, me], the count becomes 1 and the list becomes [a]. A
						// missing list shows 0.
						int delikenum = 0;
						String myId = PreferenceUtils.getInstance(context).getSettingUserID();
						// "已关注"--->"关注"效果 
						if (isLeft) {
							System.out.println("------------->DELATTENTION2IG:"+list.get(itemPosition * 2));
							if (list.get(itemPosition * 2).get("ATTENTION") != null) {
								delikenum = ((List<String>)list.get(itemPosition * 2).get("ATTENTION")).size();
							}
							// remove(Object) deletes the first entry equal to myId and does
							// nothing if there is no such entry.
							if (delikenum > 0) {
								delikenum = delikenum - 1;
								((List<String>)list.get(itemPosition * 2).get("ATTENTION")).remove(myId);
							}
							//效果刷新
							this.holder.attentionLeft.setText(String.valueOf(delikenum) + "人关注");
							holder.attentionBtnLeft
									.setImageDrawable(context.getResources().getDrawable(
											R.drawable.ee_15));
						} else {
							System.out.println("------------->DELATTENTION2IG:"+list.get(itemPosition * 2 + 1));
							// Same update as the left branch, applied to entry 2n + 1 and the
							// right-hand views.
							if (list.get(itemPosition * 2 + 1).get("ATTENTION") != null) {
								delikenum = ((List<String>)list.get(itemPosition * 2 + 1).get("ATTENTION")).size();
							}
							if (delikenum > 0) {
								delikenum = delikenum - 1;
								((List<String>)list.get(itemPosition * 2 + 1).get("ATTENTION")).remove(myId);
							}
							//效果刷新
							this.holder.attentionRight.setText(String.valueOf(delikenum) + "人关注");
							holder.attentionBtnRight
									.setImageDrawable(context.getResources().getDrawable(
											R.drawable.ee_15));
						}
					}
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
				
			// Code -1 reports a failed network request; any other unknown code is ignored.
			case -1:
				Toast.makeText(context, "网络请求失败", Toast.LENGTH_LONG)
						.show();
				break;
			}
		}
	}
	
}
