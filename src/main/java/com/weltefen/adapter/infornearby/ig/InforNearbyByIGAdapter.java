/*
 * Binds two parallel lists, post maps and author maps, to the rows of a feed. Each row shows the
 * author, the school tags, the distance and time, text with @ mentions, an image grid, like and
 * comment counts, an optional embedded reposted post and an optional event badge. setData and
 * setUserInforData must both be called before the list is shown, because getView reads both lists
 * at the same position. Per-row listeners open detail, profile or image-pager screens or a repost
 * dialog. Like and delete calls report back as Messages to likeHandler, which edits the lists and
 * calls notifyDataSetChanged; the fields holder, urls, size and inforId are shared across rows and
 * overwritten on each bind or click.
 */
package com.weltefen.adapter.infornearby.ig;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alralia.android.net.XOImageLoader;
import com.weltefen.R;
import com.weltefen.activity.Status_Tab2Activity;
import com.weltefen.activity.detail.IGDetailActivity;
import com.weltefen.activity.detail.PersonalDetailActivity;
import com.weltefen.activity.information.detail.InforDetailActivity;
import com.weltefen.activity.information.image.InformationImagePagerActivity;
import com.weltefen.activity.information.select.InforTranSelectDialogFragment;
import com.weltefen.adapter.infornearby.image.InformationGridAdapter;
import com.weltefen.controller.status.InformationController;
import com.weltefen.controller.status.like.InforLikeController;
import com.weltefen.controller.user.UserInfoController;
import com.weltefen.utils.PreferenceUtils;
import com.weltefen.utils.UserUtils;
import com.weltefen.utils.attext.AtTextUtils;
import com.weltefen.utils.calendar.CalendarUtils;
import com.weltefen.utils.dptransform.dpTransformUtils;
import com.weltefen.utils.locationtext.locationTextUtils;
import com.weltefen.utils.url.urlUtils;
import com.weltefen.widget.infophotoview.InformationNoScrollGridView;

import java.io.IOException;
import java.io.Serializable;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class InforNearbyByIGAdapter extends BaseAdapter {

	/**
	 * Holder of the row bound most recently, replaced on every getView call; likeHandler also
	 * writes through it.
	 */
	ViewHolder holder;

	Context context;

	/**
	 * Post maps, one per row; keys read here include _id, USER_ID, TEXT, ATMAPPING, IMG, LIKE,
	 * COMMITS, DISTANCE, CREATEDATE, TYPE, EVENTINFO, BYID, LINKEDSTATE and IGID.
	 */
	List<Map<String, Object>> list;

	/**
	 * Screen size in pixels, converted to dp by dpTransformUtils before any layout arithmetic.
	 */
	int screenWidth;

	int screenHeight;

	/**
	 * LINKEDSTATE map of the reposted post in the row bound most recently.
	 */
	Map<String, Object> tranMap;

	/**
	 * Handler created by the latest like or delete click; it carries that click's position and
	 * post id.
	 */
	Handler likeHandler;

	dpTransformUtils dptransform;

	InforLikeController inforLikeController;

	UserInfoController userInfoController;
	
	InformationController informationController;

	/**
	 * Key passed to every like and delete controller call; it is read from preferences only when a
	 * row view is first inflated.
	 */
	private String transkey;

	/**
	 * Id of the post in the latest click, also read by likeHandler when it decides between like
	 * and unlike.
	 */
	private String inforId;

	public static final String FROM_WHO = "isFromTran";

	/**
	 * On the first call or a refresh, the caller's list object becomes the adapter's list.
	 * Otherwise the new page is appended into the list that is already held. A refresh therefore
	 * drops earlier pages, while an append changes the list the caller passed first.
	 */
	public void setData(Context context, List<Map<String, Object>> list,
			int width, int height, boolean isRefresh) {
		this.context = context;
		if (this.list == null || isRefresh) {
			this.list = list;
		} else {
			this.list.addAll(list);
		}
		screenWidth = width;
		screenHeight = height;
	}

	/**
	 * Author maps kept in step with list: the entry at a position describes the author of the post
	 * at the same position (keys name, icon, college, school).
	 */
	List<Map<String, Object>> userInforList;

	String icon = null;

	/**
	 * Follows the same replace-or-append rule as setData. Both setters must be given the same
	 * refresh flag and equal-length pages, or getView reads an author at a position that has none.
	 */
	public void setUserInforData(List<Map<String, Object>> list,
			boolean isRefresh) {
		if (this.userInforList == null || isRefresh) {
			this.userInforList = list;
		} else {
			this.userInforList.addAll(list);
		}

	}

	/**
	 * Zero rows until setData has run once.
	 */
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * The id is the position, so ids shift when a row is removed after a delete.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Grid adapter made for the row bound most recently; a fresh one is built on every bind.
	 */
	InformationGridAdapter igdAdapter;

	/**
	 * Image count of the URL array built last; reset by the post-image block, the repost block and
	 * imageBrower.
	 */
	int size = 0;

	/**
	 * URL array built during the latest bind: the post's images, or the reposted post's images if
	 * that row was a repost. The image-tap listener passes it on.
	 */
	String[] urls = null;

	/**
	 * Binds one row. It inflates the row or reuses a recycled one, sizes its parts from the screen
	 * width, and fills author, text, images and like state. It then either fills the embedded
	 * repost box or hides it, and either shows the event badge or hides it. Each visibility and
	 * style is set in both branches because recycled rows keep what the previous item set.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		dptransform = new dpTransformUtils();
		inforLikeController = new InforLikeController();
		userInfoController = new UserInfoController();
		informationController = new InformationController();
		// A new row looks up its views once and stores them in a ViewHolder tag; recycled rows
		// skip all the findViewById calls.
		if (convertView == null) {
			holder = new ViewHolder();

			transkey = PreferenceUtils.getInstance(context)
					.getSettingUserTRANSKEY();

			convertView = LayoutInflater.from(context).inflate(
					R.layout.infor_nearby_ig_item_list, null);
			holder.line = (View) convertView
					.findViewById(R.id.infor_nearby_line);
			holder.gridView = (InformationNoScrollGridView) convertView
					.findViewById(R.id.gridView);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.information_card_name);
			holder.location = (TextView) convertView
					.findViewById(R.id.information_card_distance);
			holder.time = (TextView) convertView
					.findViewById(R.id.information_card_time);

			holder.textBody = (TextView) convertView
					.findViewById(R.id.information_card_text_body);

			holder.college = (TextView) convertView
					.findViewById(R.id.information_card_college);

			holder.school = (TextView) convertView
					.findViewById(R.id.infor_card_school);

			holder.comment = (TextView) convertView
					.findViewById(R.id.information_card_comment);

			holder.user_photo = (ImageView) convertView
					.findViewById(R.id.information_cover_user_photo);

			holder.likeTextView = (TextView) convertView
					.findViewById(R.id.infor_nearby_item_like);

			holder.like = (Button) convertView
					.findViewById(R.id.infor_nearby_item_likebutton);

			holder.share = (Button) convertView
					.findViewById(R.id.infor_nearby_item_tranbutton);

			holder.delete = (TextView) convertView
					.findViewById(R.id.infor_card_delete);

			holder.activityTime = (TextView) convertView
					.findViewById(R.id.infor_activity_text);

			holder.activityImageView = (ImageView) convertView
					.findViewById(R.id.infor_activity_image);

			holder.tran_infor_lin = (LinearLayout) convertView
					.findViewById(R.id.tran_infor_lin);

			holder.tran_infor_text_body = (TextView) convertView
					.findViewById(R.id.tran_infor_text_body);

			holder.tranGrid = (ImageView) convertView
					.findViewById(R.id.tran_infor_gridView);

			holder.tran_infor_username = (TextView) convertView
					.findViewById(R.id.tran_infor_username);

			holder.tran_infor_text_rel = (RelativeLayout) convertView
					.findViewById(R.id.tran_infor_text_rel);
			
			holder.tran_infor_activity_image_fr =(FrameLayout) convertView.findViewById(R.id.tran_infor_activity_image_fr);

			holder.tranActivityGrid = (ImageView) convertView
					.findViewById(R.id.tran_infor_activity_image);

			holder.tran_infor_activity_text = (TextView) convertView
					.findViewById(R.id.tran_infor_activity_text);

			holder.commentButton = (Button) convertView
					.findViewById(R.id.infor_nearby_item_commentbutton);

			convertView.setTag(holder);
		} else {
			// Recycled row: the shared holder field now points at this row's holder.
			holder = (ViewHolder) convertView.getTag();
		}
		// Divider width is the screen width in dp minus 50 dp. For example, if Px2Dp gives 360,
		// the line is set to Dp2Px(310).
		int lineWidth = dpTransformUtils.Px2Dp(context, screenWidth) - 50;
		LinearLayout.LayoutParams holderLineParams = (LinearLayout.LayoutParams) holder.line
				.getLayoutParams();
		holderLineParams.width = dpTransformUtils.Dp2Px(context, lineWidth);
		holder.line.setLayoutParams(holderLineParams);

		// The avatar listener opens either the group detail or the author's profile, depending on
		// the post TYPE.
		holder.user_photo
				.setOnClickListener(new MyClickListenerbyPosition(position));

		// Author fields come from userInforList, not from the post map, at the same position.
		holder.nameView.setText((String) userInforList.get(position).get(
				"name"));

		System.out.println("------->InformationNearbyAdapterLIKE:"
				+ list.get(position).get("LIKE"));
		// LIKE holds the ids of users who liked the post. A null or empty list shows the label
		// with no number; a list of 3 ids shows "3赞".
		if (list.get(position).get("LIKE") == null
				|| ((List<String>) list.get(position).get("LIKE")).size() == 0) {
			holder.likeTextView.setText(" 赞");
		} else {
			holder.likeTextView
					.setText(((List<String>) list.get(position).get("LIKE"))
							.size() + "赞");
		}

		UserUtils.setUserAvatar(context, (String) list.get(position).get(
				"USER_ID"), holder.user_photo,
				(String) userInforList.get(position).get("icon"));

		// DISTANCE is formatted only when it is numeric, and the cast expects a Double.
		// likeHandler stores "" in rows that had no numeric distance, so a String means "no
		// distance" and clears the label.
		if (list.get(position).get("DISTANCE") != null
				&& !(list.get(position).get("DISTANCE") instanceof String)) {
			String locationString = locationTextUtils.locationText((Double) list
					.get(position).get("DISTANCE"));
			holder.location.setText(locationString);
		} else {
			holder.location.setText("");
		}

		// "同校" (same school) gets a white-on-shape badge with a 10 px left margin. Every other
		// value resets margin, text colour and background, so a recycled row does not keep the
		// badge style.
		if (userInforList.get(position).get("college").equals("同校")) {
			RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) holder.college
					.getLayoutParams();
			rl.leftMargin = 10;
			holder.college.setLayoutParams(rl);
			holder.college.setTextColor(context.getResources().getColor(
					R.color.white));
			holder.college.setBackground(context.getResources().getDrawable(
					R.drawable.shape_same_college));
		} else {
			RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) holder.college
					.getLayoutParams();
			rl.leftMargin = 0;
			holder.college.setLayoutParams(rl);
			holder.college.setTextColor(context.getResources().getColor(
					R.color.grey));
			holder.college.setBackgroundColor(context.getResources().getColor(
					R.color.white));
		}
		String myId = PreferenceUtils.getInstance(context).getSettingUserID();

		// The delete label appears only on the current user's own posts; other rows hide it, so a
		// recycled row does not keep a visible delete.
		if (((String) list.get(position).get("USER_ID")).equals(myId)) {
			holder.delete.setVisibility(View.VISIBLE);
			holder.delete.setOnClickListener(new MyClickListenerbyPosition(
					position));
		} else {
			holder.delete.setVisibility(View.GONE);
		}
		holder.college.setText((String) userInforList.get(position)
				.get("college"));
		holder.school.setText((String) userInforList.get(position).get(
				"school"));
		// CREATEDATE is expected as a Long timestamp.
		String dateString = CalendarUtils.getStandardDate((Long)list.get(position).get("CREATEDATE"));
		holder.time.setText((dateString));

		Map<String, Object> atMapping = (Map<String, Object>) list.get(position)
				.get("ATMAPPING");

		// The body is prefixed with two full-width spaces as a first-line indent before the
		// mentions in ATMAPPING are applied.
		AtTextUtils.setText(atMapping, "　　" + (String) list.get(position).get("TEXT"),
				holder.textBody);

		System.out.println("InformationNearbyAdapterlistIMG:"
				+ list.get(position).get("IMG"));
		holder.comment.setText(list.get(position).get("COMMITS") + " 评论");
		// Cleared first so that a post without IMG does not reuse the URLs left by the previous
		// bind.
		urls = null;
		List<String> IMGList = new ArrayList<String>();
		// IMG entries take two forms: maps with URL (and WIDTH/HEIGHT), or plain URL strings. Both
		// are collected as strings. The null check sits in the loop condition, so a null IMG gives
		// zero passes.
		for (int i = 0; list.get(position).get("IMG") != null
				&& i < ((List<Object>) list.get(position).get("IMG")).size(); i++) {
			if (((List<Object>) list.get(position).get("IMG")).get(i) instanceof Map) {
				System.out
						.println("-------->TRANURLTEST:"
								+ ((Map<String, Object>) ((List<Object>) list
										.get(position).get("IMG")).get(i))
										.get("URL"));
				IMGList.add((String) ((Map<String, Object>) ((List<Object>) list
						.get(position).get("IMG")).get(i)).get("URL"));
			} else {
				IMGList.add((String) ((List<Object>) list.get(position).get(
						"IMG")).get(i));
			}
		}
		// Each URL is passed through urlUtils.isHttp and the result is written back into the
		// array.
		if (list.get(position).get("IMG") != null) {
			size = IMGList.size();
			urls = IMGList.toArray(new String[size]);
			System.out.println("InformationURLS:" + urls);
			for (int i = 0; i < urls.length; i++) {
				String info = urls[i] = urlUtils.isHttp(urls[i]);
				System.out.println("------->InformationafterURLS" + info);
			}
		}
		if (urls != null && urls.length > 0) {
			holder.gridView.setVisibility(View.VISIBLE);
			System.out.println("widttt   "
					+ convertView.findViewById(R.id.infor_nearby_line)
							.getWidth());
			// A single image gets a box as wide as the divider and 3/4 as tall. If the image is
			// wider than that ratio, the height shrinks to keep its aspect. For example, with
			// width 310 the box is 310x232; an 800x400 image (2.0 > 1.33) gets height 310*400/800
			// = 155, and a 400x800 image gets 310x232. WIDTH and HEIGHT are read from the first
			// IMG entry as a map.
			if (size == 1) {
				int width = dpTransformUtils.Px2Dp(context, screenWidth) - 50;
				int height = width * 3 / 4;
				holder.gridView.setNumColumns(1);

				int imageWidth = (Integer) ((Map<String, Object>) ((List<Object>) list
						.get(position).get("IMG")).get(0)).get("WIDTH");
				int imageHeight = (Integer) ((Map<String, Object>) ((List<Object>) list
						.get(position).get("IMG")).get(0)).get("HEIGHT");
				LinearLayout.LayoutParams RelativeLayout;
				System.out.println(holder.gridView.getWidth());
				if ((double) imageWidth / (double) imageHeight > (double) width
						/ (double) height) {
					RelativeLayout = (LinearLayout.LayoutParams) holder.gridView
							.getLayoutParams();
					RelativeLayout.height = dpTransformUtils.Dp2Px(context,
							((int) (width * imageHeight / imageWidth)));
					RelativeLayout.width = dpTransformUtils.Dp2Px(context,
							width);
					holder.gridView.setLayoutParams(RelativeLayout);
				} else {
					RelativeLayout = (LinearLayout.LayoutParams) holder.gridView
							.getLayoutParams();
					RelativeLayout.width = dpTransformUtils.Dp2Px(context,
							width);
					RelativeLayout.height = dpTransformUtils.Dp2Px(context,
							height);
					holder.gridView.setLayoutParams(RelativeLayout);
				}
			}
			else if (size == 2) {
				// Column count by image count: 2 gives 2, 3 gives 3, and 4 to 9 give 3 (4 images
				// fill a row of 3 plus one). Counts outside 1 to 9 keep the grid's existing
				// settings.
				holder.gridView.setNumColumns(2);
				holder.gridView.setHorizontalSpacing(0);
			} else if (size == 3) {
				holder.gridView.setNumColumns(3);
				holder.gridView.setHorizontalSpacing(0);
			} else if (size == 5 || size == 6 || size == 7 || size == 8
					|| size == 9) {
				holder.gridView.setNumColumns(3);
				holder.gridView.setHorizontalSpacing(0);
				holder.gridView.setVerticalSpacing(0);
			} else if (size == 4) {
				holder.gridView.setNumColumns(3);
				holder.gridView.setHorizontalSpacing(0);
				holder.gridView.setVerticalSpacing(0);
			}
			// A row first used for a single image keeps its fixed size unless it is reset.
			if (size != 1) {
				LinearLayout.LayoutParams gridParams = (LinearLayout.LayoutParams) holder.gridView.getLayoutParams();
				gridParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
				gridParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
				holder.gridView.setLayoutParams(gridParams);
			}
			// A single image passes the raw IMG maps, so the grid adapter can use their
			// dimensions. Several images pass the normalised URL array.
			if (size == 1) {
				igdAdapter = new InformationGridAdapter(
						(List<Map<String, Object>>) list.get(position).get("IMG"), context);
			} else {
				igdAdapter = new InformationGridAdapter(urls, context);
			}
			igdAdapter.setData(screenWidth, screenHeight);
			holder.gridView.setAdapter(igdAdapter);
			// The tap listener captures this row's position; the pager rebuilds that post's URLs
			// itself.
			holder.gridView.setOnItemClickListener(new OnItemClickListenerbyPosition(position));
			// With images, an empty or null TEXT hides the body. Without images, the body is
			// always shown.
			if (list.get(position).get("TEXT") == null
					|| list.get(position).get("TEXT").equals("")) {
				holder.textBody.setVisibility(View.GONE);
			} else {
				holder.textBody.setVisibility(View.VISIBLE);
			}
		} else {
			holder.gridView.setVisibility(View.GONE);
			holder.textBody.setVisibility(View.VISIBLE);
		}

		// The card body is looked up on each bind because it is not kept in the holder.
		LinearLayout relativeLayout = (LinearLayout) convertView
				.findViewById(R.id.information_card_relativelayout);

		// The button is reset to empty first, then filled if the current user's id is in LIKE.
		// This keeps a recycled row from showing a stale filled heart.
		if (list.get(position).get("LIKE") == null
				|| ((List<String>) list.get(position).get("LIKE")).size() == 0) {
			holder.like.setBackground(context.getResources().getDrawable(
					R.drawable.icon_like_empty));
		} else {
			holder.like.setBackground(context.getResources().getDrawable(
					R.drawable.icon_like_empty));
			for (String userID : (List<String>) list.get(position).get("LIKE")) {
				if (userID.equals(myId)) {
					holder.like.setBackground(context.getResources()
							.getDrawable(R.drawable.icon_like_filled));
				}
			}
		}

		holder.share.setOnClickListener(new MyClickListenerbyPosition(position));

		// Only the like button's listener gets the button reference, so the handler can swap its
		// drawable later.
		holder.like.setOnClickListener(new MyClickListenerbyPosition(position,
				holder.like));
		relativeLayout.setClickable(true);
		relativeLayout
				.setOnClickListener(new MyClickListenerbyPosition(position));

		holder.tran_infor_lin.setClickable(true);
		holder.tran_infor_lin
				.setOnClickListener(new MyClickListenerbyPosition(position));
		// The card body is screen dp minus 20 and is reused below to size the repost thumbnail.
		int relWidth = dpTransformUtils.Px2Dp(context, screenWidth) - 20;
		LinearLayout.LayoutParams relLayout = (LinearLayout.LayoutParams) relativeLayout
				.getLayoutParams();
		relLayout.width = dpTransformUtils.Dp2Px(context, relWidth);
		relativeLayout.setLayoutParams(relLayout);

		// A non-null BYID marks the post as a repost; the embedded box is then sized and filled
		// from LINKEDSTATE.
		if (list.get(position).get("BYID") != null) {
			
			// Sizes inside the repost box: box = screen dp − 50, square thumbnail = relWidth/3,
			// text area = box − thumbnail − 20 wide and thumbnail − 20 tall. For example, at 360
			// dp: relWidth 340, thumbnail 113, box 310, text area 177x93.
			int tran_lin_width = dpTransformUtils.Px2Dp(context, screenWidth) - 50;
			LinearLayout.LayoutParams tran_linLayout = (LinearLayout.LayoutParams) holder.tran_infor_lin
					.getLayoutParams();
			tran_linLayout.width = dpTransformUtils.Dp2Px(context, tran_lin_width);
			holder.tran_infor_lin.setLayoutParams(tran_linLayout);
			
			int tran_imageWidth = relWidth / 3;
			LinearLayout.LayoutParams tranLayout = (LinearLayout.LayoutParams) holder.tranGrid
					.getLayoutParams();
			tranLayout.width = dpTransformUtils.Dp2Px(context, tran_imageWidth);
			tranLayout.height = dpTransformUtils.Dp2Px(context, tran_imageWidth);
			holder.tranGrid.setLayoutParams(tranLayout);
			
			FrameLayout.LayoutParams tranActivityLayout = (FrameLayout.LayoutParams) holder.tranActivityGrid
					.getLayoutParams();
			tranActivityLayout.width = dpTransformUtils.Dp2Px(context, tran_imageWidth);
			tranActivityLayout.height = dpTransformUtils.Dp2Px(context, tran_imageWidth);
			holder.tranActivityGrid.setLayoutParams(tranActivityLayout);
			
			LinearLayout.LayoutParams tranImageFrLayout = (LinearLayout.LayoutParams) holder.tran_infor_activity_image_fr.getLayoutParams();
			tranImageFrLayout.width = dpTransformUtils.Dp2Px(context, tran_imageWidth);
			tranImageFrLayout.height = dpTransformUtils.Dp2Px(context, tran_imageWidth);
			holder.tran_infor_activity_image_fr.setLayoutParams(tranImageFrLayout);
			
			LinearLayout.LayoutParams tranTextLayout = (LinearLayout.LayoutParams) holder.tran_infor_text_rel
					.getLayoutParams();
			tranTextLayout.width = dpTransformUtils.Dp2Px(context,  tran_lin_width - tran_imageWidth - 20);
			tranTextLayout.height = dpTransformUtils.Dp2Px(context, tran_imageWidth - 20);
			holder.tran_infor_text_rel.setLayoutParams(tranTextLayout);
			holder.tran_infor_lin.setVisibility(View.VISIBLE);

			tranMap = (Map<String, Object>) list.get(position).get(
					"LINKEDSTATE");

			System.out.println("------------>TRANMAP:" + tranMap);
			if (tranMap != null) {
				
				// Mentions are applied only when the reposted post has a non-empty ATMAPPING;
				// otherwise its text is set plainly with the same indent.
				if (tranMap.get("ATMAPPING") != null && ((Map<String, Object>)tranMap.get("ATMAPPING")).size() != 0) {
					AtTextUtils.setText((Map<String, Object>) tranMap
							.get("ATMAPPING"), "　　" + (String) tranMap.get("TEXT"),
							holder.tran_infor_text_body);
				} else {
					holder.tran_infor_text_body.setText("　　" + (String) tranMap.get("TEXT"));
				}

				holder.tran_infor_username.setText("by : "
						+ (String) tranMap.get("USER_NAME"));

				// urls is rebuilt from the reposted post's IMG, so after a repost row is bound the
				// shared urls and size describe the embedded post.
				urls = null;
				List<String> IMGList1 = new ArrayList<String>();
				for (int i = 0; tranMap.get("IMG") != null && i < ((List<Object>) tranMap.get("IMG")).size(); i++) {
					if (((List<Object>) tranMap.get("IMG")).get(i) instanceof Map) {
						System.out
								.println("-------->TRANURLTEST:"
										+ ((Map<String, Object>) ((List<Object>) tranMap
												.get("IMG")).get(i)).get("URL"));
						IMGList1.add((String) ((Map<String, Object>) ((List<Object>) tranMap
								.get("IMG")).get(i)).get("URL"));
					} else {
						IMGList1.add((String) ((List<Object>) tranMap
								.get("IMG")).get(i));
					}
				}
				if (tranMap.get("IMG") != null) {
					size = IMGList1.size();
					urls = IMGList1.toArray(new String[size]);
					System.out.println("InformationURLS:" + urls);
					for (int i = 0; i < urls.length; i++) {
						String info = urls[i] = urlUtils.isHttp(urls[i]);
						System.out.println("------->InformationafterURLS"
								+ info);
					}
				}
				// Only the first reposted image is shown, as a thumbnail loaded through
				// XOImageLoader.
				if (urls != null && urls.length > 0) {
					urls[0] = urlUtils.isHttp(urls[0]);
					XOImageLoader.getInstance().load(urls[0], holder.tranGrid);
				}
				
				// A reposted event (TYPE 1) shows the event artwork and date in place of the
				// thumbnail. EVENTINFO.DATE is a millisecond timestamp formatted as yyyy-MM-dd
				// HH:mm in the device's default time zone.
				if ((Integer) tranMap.get("TYPE") == 1) {
					holder.tranGrid.setVisibility(View.GONE);
					holder.tran_infor_activity_image_fr.setVisibility(View.VISIBLE);
					holder.tranActivityGrid.setVisibility(View.VISIBLE);
					holder.tran_infor_activity_text.setVisibility(View.VISIBLE);
					long activityDate = (long) ((Map<String, Object>) tranMap
							.get("EVENTINFO")).get("DATE");
					System.out.println("------>INFORTRANACTIVITYDATE:"
							+ activityDate);
					Date date1 = new Date(activityDate);
					SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					String activityDateString = sdf2.format(date1);
					holder.tran_infor_activity_text.setText(activityDateString);
					// EVENTINFO.TYPE 0 to 9 picks the artwork; any other value leaves whatever
					// drawable the view already had.
					switch ((Integer) ((Map<String, Object>) tranMap
							.get("EVENTINFO")).get("TYPE")) {
					case 0:
						// KTV
						holder.tranActivityGrid.setImageDrawable(context.getResources()
								.getDrawable(R.drawable.activity_back_ktv));
						break;
					case 1:
						// MEAL
						holder.tranActivityGrid.setImageDrawable(context.getResources()
								.getDrawable(R.drawable.activity_back_meal));
						break;
					case 2:
						// COMPUTERGAME
						holder.tranActivityGrid.setImageDrawable(context.getResources()
								.getDrawable(R.drawable.activity_back_computergame));
						break;
					case 3:
						// MOVIE
						holder.tranActivityGrid.setImageDrawable(context.getResources()
								.getDrawable(R.drawable.activity_back_movie));
						break;
					case 4:
						// SHOPPING
						holder.tranActivityGrid.setImageDrawable(context.getResources()
								.getDrawable(R.drawable.activity_back_shopping));
						break;
					case 5:
						// SPORTS
						holder.tranActivityGrid.setImageDrawable(context.getResources()
								.getDrawable(R.drawable.activity_back_sports));
						break;
					case 6:
						// STUDY
						holder.tranActivityGrid.setImageDrawable(context.getResources()
								.getDrawable(R.drawable.activity_back_study));
						break;
					case 7:
						// TABLECARDS
						holder.tranActivityGrid.setImageDrawable(context.getResources()
								.getDrawable(R.drawable.activity_back_tablecards));
						break;
					case 8:
						// TRAVEL
						holder.tranActivityGrid.setImageDrawable(context.getResources()
								.getDrawable(R.drawable.activity_back_travel));
						break;
					case 9:
						// WELFARE
						holder.tranActivityGrid.setImageDrawable(context.getResources()
								.getDrawable(R.drawable.activity_back_welfare));
						break;
					}
				}
				else {
					holder.tran_infor_activity_image_fr.setVisibility(View.GONE);
					holder.tranActivityGrid.setVisibility(View.GONE);
					holder.tran_infor_activity_text.setVisibility(View.GONE);
					holder.tranGrid.setVisibility(View.VISIBLE);
				}
			}
			else {
				// A repost whose LINKEDSTATE is null only gets its username line replaced with the
				// "deleted" notice.
				holder.tran_infor_username.setText("此状态已被删除");
			}

		} else {
			holder.tran_infor_lin.setVisibility(View.GONE);
		}

		// TYPE must be a non-null Integer; 1 marks an event post, which shows its artwork and
		// formatted date.
		if ((Integer) list.get(position).get("TYPE") == 1) {
			holder.activityImageView.setVisibility(View.VISIBLE);
			holder.activityTime.setVisibility(View.VISIBLE);
			long activityDate = (long) ((Map<String, Object>) list
					.get(position).get("EVENTINFO")).get("DATE");
			Date date1 = new Date(activityDate);
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String activityDateString = sdf2.format(date1);
			holder.activityTime.setText(activityDateString);
			// Same 0 to 9 mapping as the repost block, here applied to the post's own badge.
			switch ((Integer) ((Map<String, Object>) list.get(position).get(
					"EVENTINFO")).get("TYPE")) {
			case 0:
				// KTV
				holder.activityImageView.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.activity_back_ktv));
				break;
			case 1:
				// MEAL
				holder.activityImageView.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.activity_back_meal));
				break;
			case 2:
				// COMPUTERGAME
				holder.activityImageView.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.activity_back_computergame));
				break;
			case 3:
				// MOVIE
				holder.activityImageView.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.activity_back_movie));
				break;
			case 4:
				// SHOPPING
				holder.activityImageView.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.activity_back_shopping));
				break;
			case 5:
				// SPORTS
				holder.activityImageView.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.activity_back_sports));
				break;
			case 6:
				// STUDY
				holder.activityImageView.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.activity_back_study));
				break;
			case 7:
				// TABLECARDS
				holder.activityImageView.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.activity_back_tablecards));
				break;
			case 8:
				// TRAVEL
				holder.activityImageView.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.activity_back_travel));
				break;
			case 9:
				// WELFARE
				holder.activityImageView.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.activity_back_welfare));
				break;
			}
		} else {
			holder.activityImageView.setVisibility(View.GONE);
			holder.activityTime.setVisibility(View.GONE);
		}

		holder.commentButton.setOnClickListener(new MyClickListenerbyPosition(
				position));
		return convertView;
	}

	/**
	 * One listener class serves every clickable part of a row. It dispatches on the clicked view's
	 * id and uses the position captured at bind time, so rows must not move between bind and
	 * click.
	 */
	class MyClickListenerbyPosition implements View.OnClickListener {

		private int itemPosition;

		private Button likeButton;

		public MyClickListenerbyPosition(int position) {
			itemPosition = position;
		}

		/**
		 * Constructor for the like button; the button is kept so likeHandler can switch its
		 * drawable.
		 */
		public MyClickListenerbyPosition(int position, Button likeButton) {
			this.likeButton = likeButton;
			itemPosition = position;
		}

		@Override
		public void onClick(View v) {
			// Built up front for the comment and card cases, which share the code below.
			Intent intent = new Intent(context, InforDetailActivity.class);
			Intent tranDetialsIntent;
			String locationString;
			String dateString;
			switch (v.getId()) {
			case R.id.information_cover_user_photo:
				// TYPE 2 opens the group page with IGID; every other type opens the author's
				// profile with USER_ID. FLAG_ACTIVITY_NEW_TASK is added because the context passed
				// in may not be an Activity.
				if (((int) list.get(itemPosition).get("TYPE")) == 2) {
					Intent iGPersonalIntent = new Intent(context,
							IGDetailActivity.class);
					iGPersonalIntent.putExtra("IGId",
							((String) list.get(itemPosition).get("IGID")));
					iGPersonalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(iGPersonalIntent);
				} else {
					Intent personalIntent = new Intent(context,
							PersonalDetailActivity.class);
					personalIntent.putExtra("userId",
							((String) list.get(itemPosition).get("USER_ID")));
					personalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(personalIntent);
				}
				break;
			// The embedded repost box opens the detail of the reposted post itself, with isTran
			// passed as the string "false". A null or empty LINKEDSTATE does nothing.
			case R.id.tran_infor_lin:
				Map<String, Object> tranmap = (Map<String, Object>) list
						.get(itemPosition).get("LINKEDSTATE");
				if (tranmap != null && tranmap.size() != 0) {
					System.out.println("-------->tranmapdetails:" + tranmap);
					inforId = (String) tranmap.get("_id");
					dateString = CalendarUtils.getStandardDate((Long)tranmap.get("CREATEDATE"));
					tranDetialsIntent = new Intent(context,
							InforDetailActivity.class);
					tranDetialsIntent.putExtra("position", itemPosition);
					tranDetialsIntent.putExtra("inforId", inforId);
					tranDetialsIntent.putExtra("isTran", "false");
					tranDetialsIntent.putExtra("date", dateString);
					tranDetialsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					if ((Integer) tranmap.get("TYPE") == 1) {
						tranDetialsIntent.putExtra("isActivity", true);
						long activityDate = (long) ((Map<String, Object>) tranmap
								.get("EVENTINFO")).get("DATE");
						Date date1 = new Date(activityDate);
						SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						String activityDateString = sdf2.format(date1);
						tranDetialsIntent.putExtra("activityDate",
								activityDateString);
						tranDetialsIntent.putExtra("activityType",
								(int) ((Map<String, Object>) tranmap
										.get("EVENTINFO")).get("TYPE"));
					} else {
						tranDetialsIntent.putExtra("isActivity", false);
					}

					context.startActivity(tranDetialsIntent);
				}

				break;
			// The comment button marks the detail screen to open in edit mode, then shares the
			// card's code below.
			case R.id.infor_nearby_item_commentbutton:
				intent.putExtra("toWhere", "editView");
				// falls through to open the detail page
			case R.id.information_card_relativelayout:
				inforId = (String) list.get(itemPosition).get("_id");

				if (list.get(itemPosition).get("DISTANCE") != null
						&& !(list.get(itemPosition).get("DISTANCE") instanceof String)) {
					locationString = locationTextUtils.locationText((Double) list
							.get(itemPosition).get("DISTANCE"));
				} else {
					locationString = "";
				}

				// Distance and date are formatted the same way as in getView, so the detail screen
				// shows the same strings as the row.
				dateString = CalendarUtils.getStandardDate((Long)list.get(itemPosition).get("CREATEDATE"));

				intent.putExtra("position", itemPosition);
				intent.putExtra("inforId", inforId);
				intent.putExtra("distance", locationString);
				intent.putExtra("date", dateString);
				// A null LIKE is sent as a count of zero, as getView also tolerates null.
				intent.putExtra("likeText",
						list.get(itemPosition).get("LIKE") == null ? 0
								: ((List<String>) list.get(itemPosition).get("LIKE"))
										.size());
				// COMMITS is cast to int, so it must be a non-null Integer here.
				intent.putExtra("commentText",
						((int) list.get(itemPosition).get("COMMITS")));

				if ((Integer) list.get(itemPosition).get("TYPE") == 1) {
					intent.putExtra("isActivity", true);
					long activityDate = (long) ((Map<String, Object>) list
							.get(itemPosition).get("EVENTINFO")).get("DATE");
					Date date1 = new Date(activityDate);
					SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					String activityDateString = sdf2.format(date1);
					intent.putExtra("activityDate", activityDateString);
					intent.putExtra("activityType",
							(int) ((Map<String, Object>) list.get(
									itemPosition).get("EVENTINFO")).get("TYPE"));
				} else {
					intent.putExtra("isActivity", false);
				}

				// For a repost, the detail screen also gets the embedded post's text, author,
				// images and event data. isTran is a string flag, not a boolean.
				if (list.get(itemPosition).get("BYID") != null) {
					Map<String, Object> tranmap1 = (Map<String, Object>) list
							.get(itemPosition).get("LINKEDSTATE");
					// The reposted post is gone: the screen is started with "noUrl" and no event
					// data. The early break skips the second startActivity at the end.
					if (tranmap1 == null || tranmap1.size() == 0) {
						intent.putExtra("isTran", "true");
						intent.putExtra("url", "noUrl");
						intent.putExtra("isActivityForTranDetail", false);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
						break;
					}
					intent.putExtra("isTran", "true");
					intent.putExtra("tranText", (String) tranmap1.get("TEXT"));
					intent.putExtra("byName",
							(String) tranmap1.get("USER_NAME"));

					// The url extra is the string "noUrl" when there are no images. When the first
					// entry is a map, it is the raw IMG list of maps; otherwise it is the
					// collected list of URL strings. The receiver must handle all three shapes.
					if ((List<Object>) tranmap1.get("IMG") == null ||((List<Object>) tranmap1.get("IMG")).size() == 0) {
						intent.putExtra("url", "noUrl");
					} else {
						List<String> IMGList = new ArrayList<String>();
						for (int i = 0; i < ((List<Object>) tranmap1.get("IMG"))
								.size(); i++) {
							if (((List<Object>) tranmap1.get("IMG")).get(i) instanceof Map) {
								System.out
										.println("-------->TRANURLTEST:"
												+ ((Map<String, Object>) ((List<Object>) tranmap1
														.get("IMG")).get(i))
														.get("URL"));
								IMGList.add((String) ((Map<String, Object>) ((List<Object>) tranmap1
										.get("IMG")).get(i)).get("URL"));
							} else {
								IMGList.add((String) ((List<Object>) tranmap1
										.get("IMG")).get(i));
							}
						}
						if (((List<Object>) tranmap1.get("IMG")).size() != 0
								&& ((List<Object>) tranmap1.get("IMG")).get(0) instanceof Map) {
							intent.putExtra("url",
									(Serializable) ((List<Object>) tranmap1
											.get("IMG")));
						} else {
							intent.putExtra("url", (Serializable) IMGList);
						}
					}

					if ((Integer) tranmap1.get("TYPE") == 1) {
						intent.putExtra("isActivityForTranDetail", true);
						long activityDate = (long) ((Map<String, Object>) tranmap1
								.get("EVENTINFO")).get("DATE");
						Date date1 = new Date(activityDate);
						SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						String activityDateString = sdf2.format(date1);
						intent.putExtra("activityDateForTranDetail",
								activityDateString);
						intent.putExtra("activityTypeForTranDetail",
								(int) ((Map<String, Object>) tranmap1
										.get("EVENTINFO")).get("TYPE"));
					} else {
						intent.putExtra("isActivityForTranDetail", false);
					}
				} else {
					intent.putExtra("isTran", "false");
				}
				System.out.println("------>informationgetitemidposition"
						+ itemPosition);

				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				context.startActivity(intent);

				break;
			// Opens the repost-choice dialog with both whole lists and the position. The context
			// must be a Status_Tab2Activity for the cast to succeed.
			case R.id.infor_nearby_item_tranbutton:
				Bundle bundle = new Bundle();
				bundle.putSerializable("list", (Serializable) list);
				bundle.putSerializable("userList", (Serializable) userInforList);
				bundle.putInt("position", itemPosition);

				System.out.println("------>Informationposition:" + itemPosition);

				InforTranSelectDialogFragment dialog = new InforTranSelectDialogFragment();

				dialog.setArguments(bundle);
				dialog.show(((Status_Tab2Activity) context).getFragmentManager(),
						"TranSelectDialog");
				break;
			// Liking takes two steps. First the user's liked posts are fetched (what 3); the
			// handler then sends either a like or an unlike call, depending on whether this post
			// is among them.
			case R.id.infor_nearby_item_likebutton:
				inforId = (String) list.get(itemPosition).get("_id");
				likeHandler = new likeHandler(itemPosition, inforId, likeButton);
				System.out.println("------>LIKESIZE:"
						+ list.get(itemPosition).get("LIKE"));
				InforLikeController.getMyLikeForOther(transkey, likeHandler, 3);
				break;
			// Delete sends the request with what 4; the row is removed only after the handler
			// receives a success reply.
			case R.id.infor_card_delete:
				inforId = (String) list.get(itemPosition).get("_id");
				likeHandler = new likeHandler(itemPosition, inforId);
				InformationController.deleteInformationById(transkey, inforId, likeHandler, 4);
				break;
			}
		}
	}

	/**
	 * Image-grid tap listener: opens the image pager for this row's post at the tapped image
	 * index.
	 */
	class OnItemClickListenerbyPosition implements AdapterView.OnItemClickListener {

		private int itemPosition;

		public OnItemClickListenerbyPosition(int itemPosition) {
			this.itemPosition = itemPosition;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			imageBrower(itemPosition, position, urls);
		}

	}

	/**
	 * Tap listener for a reposted post's images: opens the pager with that post's IMG list.
	 */
	class OnItemClickListenerbyPositionForTran implements AdapterView.OnItemClickListener {

		private int itemPosition;

		public OnItemClickListenerbyPositionForTran(int itemPosition) {
			this.itemPosition = itemPosition;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			imageBrowerForTran(itemPosition, position, urls);
		}

	}

	/**
	 * Rebuilds the URL array from the post's IMG list at itemPosition rather than reading the
	 * shared urls field, which may have been replaced by a later bind. IMG must be non-null here,
	 * because the loop calls size() on it. The pager receives the normalised URLs and the starting
	 * index.
	 */
	private void imageBrower(int itemPosition, int position, String[] urls) {
		Intent intent = new Intent(this.context,
				InformationImagePagerActivity.class);
		String[] urls1 = null;
		List<String> IMGList = new ArrayList<String>();
		for (int i = 0; i < ((List<Object>) list.get(itemPosition).get("IMG"))
				.size(); i++) {
			if (((List<Object>) list.get(itemPosition).get("IMG")).get(i) instanceof Map) {
				System.out
						.println("-------->TRANURLTEST:"
								+ ((Map<String, Object>) ((List<Object>) list
										.get(itemPosition).get("IMG")).get(i))
										.get("URL"));
				IMGList.add((String) ((Map<String, Object>) ((List<Object>) list
						.get(itemPosition).get("IMG")).get(i)).get("URL"));
			} else {
				IMGList.add((String) ((List<Object>) list.get(itemPosition).get(
						"IMG")).get(i));
			}
		}
		if (list.get(itemPosition).get("IMG") != null) {
			size = IMGList.size();
			urls1 = IMGList.toArray(new String[size]);
			System.out.println("InformationURLS:" + urls1);
			for (int i = 0; i < urls1.length; i++) {
				String info = urls1[i] = urlUtils.isHttp(urls1[i]);
				System.out.println("------->InformationafterURLS" + info);
			}
		}
		// 将图片url传给ImagePagerActivity
		intent.putExtra("image_urls", urls1);
		// 请求展示图片，传入目前页数
		intent.putExtra("image_index", position);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Same as imageBrower, but it reads IMG from the post's LINKEDSTATE map, so that map and its
	 * IMG list must both be non-null.
	 */
	private void imageBrowerForTran(int itemPosition, int position,
			String[] urls) {
		Intent intent = new Intent(context,
				InformationImagePagerActivity.class);
		String[] urls1 = null;
		List<String> IMGList = new ArrayList<String>();
		for (int i = 0; i < ((List<Object>) ((Map<String, Object>) list.get(
				itemPosition).get("LINKEDSTATE")).get("IMG")).size(); i++) {
			if (((List<Object>) ((Map<String, Object>) list.get(itemPosition)
					.get("LINKEDSTATE")).get("IMG")).get(i) instanceof Map) {
				System.out
						.println("-------->TRANURLTEST:"
								+ ((Map<String, Object>) ((List<Object>) ((Map<String, Object>) list
										.get(itemPosition).get("LINKEDSTATE"))
										.get("IMG")).get(i)).get("URL"));
				IMGList.add((String) ((Map<String, Object>) ((List<Object>) ((Map<String, Object>) list
						.get(itemPosition).get("LINKEDSTATE")).get("IMG"))
						.get(i)).get("URL"));
			} else {
				IMGList.add((String) ((List<Object>) ((Map<String, Object>) list
						.get(itemPosition).get("LINKEDSTATE")).get("IMG"))
						.get(i));
			}
		}
		if (((Map<String, Object>) list.get(itemPosition).get("LINKEDSTATE")).get("IMG") != null) {
			size = IMGList.size();
			urls1 = IMGList.toArray(new String[size]);
			System.out.println("InformationURLS:" + urls1);
			for (int i = 0; i < urls1.length; i++) {
				String info = urls1[i] = urlUtils.isHttp(urls1[i]);
				System.out.println("------->InformationafterURLS" + info);
			}
		}
		// 将图片url传给ImagePagerActivity
		intent.putExtra("image_urls", urls1);
		// 请求展示图片，传入目前页数
		intent.putExtra("image_index", position);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * View references for one inflated row, stored as the row's tag so recycled rows skip the
	 * lookups.
	 */
	private static class ViewHolder {

		TextView college;

		TextView school;

		TextView nameView;

		TextView time;

		TextView location;

		TextView textBody;

		TextView comment;

		InformationNoScrollGridView gridView;

		ImageView user_photo;

		Button like, share, commentButton;

		TextView likeTextView;
		
		TextView delete;
		
		TextView activityTime;

		ImageView activityImageView;

		LinearLayout tran_infor_lin;

		TextView tran_infor_text_body;

		ImageView tranGrid,tranActivityGrid;

		TextView tran_infor_username;
		
		TextView tran_infor_activity_text;
		
		FrameLayout tran_infor_activity_image_fr;

		RelativeLayout tran_infor_text_rel;

		InformationNoScrollGridView tran_gridView;

		View line;

	}

	/**
	 * Receives controller results for one clicked row. msg.what selects the action: 1 like done, 2
	 * unlike done, 3 the user's liked posts, 4 delete done, -1 request failed. It is created in a
	 * click listener on the UI thread, so handleMessage runs there and may touch views and the
	 * lists.
	 */
	class likeHandler extends Handler {

		private int itemPosition;

		private String inforId;

		private Button likeButton;

		public likeHandler(int position) {
			itemPosition = position;
		}

		public likeHandler(int position, String inforId) {
			itemPosition = position;
			this.inforId = inforId;

		}

		public likeHandler(int position, String inforId, Button likeButton) {
			this.likeButton = likeButton;
			itemPosition = position;
			this.inforId = inforId;

		}

		public void setLikeData(int position) {
			itemPosition = position;
		}

		@Override
		public void handleMessage(Message msg) {
			// Like succeeded: the parsed response map itself replaces the row's post map, so it
			// must carry the keys getView reads.
			if (msg.what == 1) {

				Bundle likedata = msg.getData();
				try {
					ObjectMapper mapper = new ObjectMapper();
					Map<String, Object> likeMap = mapper.readValue(
							likedata.getString("json"), Map.class);

					if (likeMap.get("RETCODE").equals("success")) {

						/**
						 * 说说列表处理
						 */
						if (list.get(itemPosition).get("DISTANCE") != null
								&& !(list.get(itemPosition).get("DISTANCE") instanceof String)) {
							likeMap.put("DISTANCE", list.get(itemPosition).get(
									"DISTANCE"));
						} else {
							likeMap.put("DISTANCE", "");
						}
						System.out
								.println("---------->InformationlikeMap11111:"
										+ likeMap);
						list.set(itemPosition, likeMap);
						holder.likeTextView.setText(((List<String>) list.get(
								itemPosition).get("LIKE")).size()
								+ "赞");
						System.out.println("------>LIKESIZEAFTER:"
								+ ((List<String>) list.get(itemPosition).get(
										"LIKE")).size());

						// Rebinds the visible rows so the new LIKE list updates both the count and
						// the heart.
						notifyDataSetChanged();
					}

				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			} else if (msg.what == 2) {
				Bundle delLikedata = msg.getData();
				try {
					ObjectMapper mapper = new ObjectMapper();
					Map<String, Object> delLikeMap = mapper.readValue(
							delLikedata.getString("json"), Map.class);

					// Unlike succeeded: the row is replaced the same way, but a null or empty LIKE
					// is tolerated and shows the label with no count.
					if (delLikeMap.get("RETCODE").equals("success")) {

						/**
						 * 说说列表处理
						 */
						if (list.get(itemPosition).get("DISTANCE") != null
								&& !(list.get(itemPosition).get("DISTANCE") instanceof String)) {
							delLikeMap.put("DISTANCE", list.get(itemPosition)
									.get("DISTANCE"));
						} else {
							delLikeMap.put("DISTANCE", "");
						}
						System.out
								.println("---------->InformationlikeMap2222:"
										+ delLikeMap);
						list.set(itemPosition, delLikeMap);
						if (list.get(itemPosition).get("LIKE") != null
								&& ((List<String>) list.get(itemPosition).get(
										"LIKE")).size() != 0) {
							System.out.println("------>LIKESIZEAFTER:"
									+ ((List<String>) list.get(itemPosition)
											.get("LIKE")).size());
							System.out.println("-------->LIKELIST:" + list);
							holder.likeTextView.setText(((List<String>) list
									.get(itemPosition).get("LIKE")).size()
									+ "赞");
						} else {
							holder.likeTextView.setText(" 赞");
						}

					}

					// Called after any parsed reply, success or not.
					notifyDataSetChanged();

				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 3) {
				Bundle LikeForOtherdata = msg.getData();
				try {
					ObjectMapper mapper = new ObjectMapper();
					Map<String, Object> likeForOtherMap = mapper.readValue(
							LikeForOtherdata.getString("json"), Map.class);
					// Ids of the user's liked posts are compared with this post's id. A match
					// sends an unlike (what 2), otherwise a like (what 1). The button is switched
					// at once, before the reply arrives. Passing this means the follow-up reply
					// reaches the same handler with the same position and id.
					if (likeForOtherMap.get("RETCODE").equals("success")) {
						List<Map<String, Object>> likeForOtherList = (List<Map<String, Object>>) likeForOtherMap
								.get("STATES");
						System.out.println("------>LIKEFOROTHERLIST:"
								+ likeForOtherList);
						List<String> likeForOtherIDList = new ArrayList<String>();
						for (Map<String, Object> map : likeForOtherList) {
							likeForOtherIDList.add((String) map.get("_id"));
						}
						System.out.println("contains:"
								+ likeForOtherIDList.contains(inforId));
						if (likeForOtherIDList.contains(inforId)) {
							InforLikeController.deleteLike2Infor(transkey,
									inforId, this, 2);
							likeButton
									.setBackground(context.getResources()
											.getDrawable(
													R.drawable.icon_like_empty));
						} else {
							InforLikeController.like2Infor(transkey, inforId,
									this, 1);
							likeButton
									.setBackground(context.getResources()
											.getDrawable(
													R.drawable.icon_like_filled));
						}
					}
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 4) {
				Bundle deletedata = msg.getData();
				try {
					ObjectMapper mapper = new ObjectMapper();
					Map<String, Object> deleteMap = mapper.readValue(
							deletedata.getString("json"), Map.class);

					// A successful delete removes the row, post and author alike, and redraws.
					if (deleteMap.get("RETCODE").equals("success")) {
						System.out.println("-------->deleteMap:" + deleteMap);
						list.remove(itemPosition);
						userInforList.remove(itemPosition);
						notifyDataSetChanged();
					}
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (msg.what == -1) {
				// Network failure of any request shows a toast ("网络请求失败", network request failed)
				// and changes no data.
				Toast.makeText(context, "网络请求失败", Toast.LENGTH_LONG).show();
			}
		}

	}
}
