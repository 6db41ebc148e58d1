/*
 * Binds a feed of status posts to list rows, pairing each post map in list with the author map at
 * the same index in userInforList. getView fills a possibly recycled row from both maps: text,
 * like count, distance, an image grid laid out by image count, an event badge, and a nested card
 * for a reposted state read from LINKEDSTATE. Click listeners capture the row position and open
 * detail, profile, image pager or repost dialog screens, or send like and delete requests. Those
 * requests answer through likeHandler, which parses the JSON reply, replaces or removes the row in
 * the lists and calls notifyDataSetChanged to redraw.
 */
package com.weltefen.adapter.infornearby.attention;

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
import com.weltefen.activity.Status_Tab3Activity;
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
import com.weltefen.widget.circularicon.CircularImage;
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

/**
 * Rows are addressed only by position. list and userInforList must stay aligned by index, and
 * userInforList must hold at least as many entries as list, because getView reads both lists at
 * the same index.
 */
public class InforAttentionAdapter extends BaseAdapter {
	public static final String FROM_WHO = "isFromTran";
	Context context;
	/**
	 * Post maps keyed by server field names such as _id, USER_ID, TEXT, IMG, LIKE, COMMITS, TYPE,
	 * BYID and LINKEDSTATE; setData either appends to this list or replaces it.
	 */
	List<Map<String, Object>> list;
	/**
	 * Author maps carrying name, icon, college and school, one for each post at the same index.
	 */
	List<Map<String, Object>> userInforList;
	/**
	 * Screen size in pixels. getView converts the width to dp and subtracts margins to size the
	 * divider, the card and the images.
	 */
	int screenWidth;
	int screenHeight;
	String icon = null;
	/**
	 * Image count of the URL list built last. It is shared by getView and the image pager helpers,
	 * and each of them reads it right after setting it.
	 */
	int size = 0;
	private String inforId;
	/**
	 * Session key sent with every like and delete request. It is read from preferences only when a
	 * new row is inflated.
	 */
	private String transkey;
	dpTransformUtils dptransform;
	InforLikeController inforLikeController;
	UserInfoController userInfoController;
	InformationController informationController;
	/**
	 * Reposted state of the row being bound; it is overwritten on every getView call.
	 */
	Map<String, Object> tranMap;
	/**
	 * Handler for the latest like or delete request. Each such click replaces it with a new
	 * likeHandler bound to that row.
	 */
	Handler likeHandler;
	/**
	 * URLs for the row bound last. It is reset to null before each rebuild so one row's images
	 * never carry into the next, and it is then reused for the repost's images.
	 */
	String[] urls = null;
	/**
	 * ViewHolder of the row bound most recently. likeHandler writes the like count through it
	 * before notifyDataSetChanged rebinds the rows.
	 */
	ViewHolder holder;
	InformationGridAdapter igdAdapter;

	/**
	 * Appends the new page to the held list when one exists and isRefresh is false; otherwise the
	 * passed list object itself is adopted, so later appends go into the caller's list. Example:
	 * holding 20 posts, a call with 10 more and isRefresh false leaves 30 rows, while the same
	 * call with isRefresh true leaves 10.
	 */
	public void setData(Context context, List<Map<String, Object>> list,
			int screenWidth, int screenHeight, boolean isRefresh) {
		this.context = context;
		if (this.list != null && !isRefresh) {
			this.list.addAll(list);
		} else {
			this.list = list;
		}
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
	}

	/**
	 * Keeps the author list in step with setData. Call it with the same isRefresh flag and a page
	 * of the same length, or rows and authors drift apart by index.
	 */
	public void setUserInforData(List<Map<String, Object>> userInforList,
			boolean isRefresh) {
		if (this.userInforList != null && !isRefresh) {
			this.userInforList.addAll(userInforList);
		} else {
			this.userInforList = userInforList;
		}
	}

	@Override
	public int getCount() {

		// A null list, before the first setData call, shows an empty feed.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {

		return list.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Ids are plain positions, so they shift when a row is removed.
		return position;
	}

	/**
	 * Fills one row. Every view state is set on both sides of each condition because convertView
	 * may come back from another row with that row's visibility, sizes and icons still applied.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		dptransform = new dpTransformUtils();
		inforLikeController = new InforLikeController();
		userInfoController = new UserInfoController();
		informationController = new InformationController();

		// A fresh row is inflated, its child views are looked up once, and they are kept in the
		// view's tag for reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			transkey = PreferenceUtils.getInstance(context)
					.getSettingUserTRANSKEY();
			// Because the parent passed to inflate is null, the layout_ attributes on the item
			// layout's root are not turned into layout params by the inflater.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.infor_attention_item_list, null);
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
			holder.user_photo = (CircularImage) convertView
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
			holder.tran_infor_activity_image_fr = (FrameLayout) convertView
					.findViewById(R.id.tran_infor_activity_image_fr);
			holder.tranActivityGrid = (ImageView) convertView
					.findViewById(R.id.tran_infor_activity_image);
			holder.tran_infor_activity_text = (TextView) convertView
					.findViewById(R.id.tran_infor_activity_text);

			holder.commentButton = (Button) convertView
					.findViewById(R.id.infor_nearby_item_commentbutton);

			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}
		// Divider width is the screen width in dp minus 50 dp, converted back to pixels; for
		// example, a 360 dp screen gives a 310 dp line.
		int lineWidth = (dpTransformUtils.Px2Dp(context, this.screenWidth)) - 50;

		LinearLayout.LayoutParams holderLineParams = (LinearLayout.LayoutParams) holder.line
				.getLayoutParams();
		holderLineParams.width = dpTransformUtils.Dp2Px(context, lineWidth);
		holder.line.setLayoutParams(holderLineParams);
		// Tapping the avatar opens the author's profile, or a group page for TYPE 2 posts.
		holder.user_photo.setOnClickListener(new MyClickListenerbyPosition(
				position));
		holder.nameView.setText((String) userInforList.get(position).get("name"));

		System.out.println("------->InformationNearbyAdapterLIKE:"
				+ list.get(position).get("LIKE"));
		// LIKE holds the ids of users who liked the post, and the count shown is its size. A
		// missing or empty list shows the label with no number.
		if (list.get(position).get("LIKE") != null
				&& ((List<String>) list.get(position).get("LIKE")).size() != 0) {

			holder.likeTextView.setText(((List<String>) list.get(position).get(
					"LIKE")).size() + "赞");
		} else {
			holder.likeTextView.setText(" 赞");
		}
		// The avatar is resolved from the post's USER_ID together with the author's icon value.
		UserUtils.setUserAvatar(context,
				(String) list.get(position).get("USER_ID"),
				holder.user_photo, (String) userInforList.get(position).get("icon"));

		// DISTANCE is rendered only when it is not a String, and such a value must be a Double for
		// the cast. likeHandler writes an empty string into rows with no usable distance, and
		// those rows land here as blank text.
		if (list.get(position).get("DISTANCE") != null
				&& (!(list.get(position).get("DISTANCE") instanceof String))) {
			String locationString = locationTextUtils
					.locationText((Double) list.get(position).get("DISTANCE"));
			holder.location.setText(locationString);
		} else {
			holder.location.setText("");
		}
		// The body view is hidden when TEXT is null or empty; its text is still set further down.
		if (list.get(position).get("TEXT") == null
				|| list.get(position).get("TEXT").equals("")) {
			holder.textBody.setVisibility(View.GONE);
		} else {
			holder.textBody.setVisibility(View.VISIBLE);
		}
		// Authors from the same school get a white-on-shape badge with a 10 px left margin; others
		// get grey text on white with no margin. Both branches reset margin, colour and background
		// so a recycled badge never keeps the other style. college must not be null, because
		// equals is called on it.
		if (userInforList.get(position).get("college").equals("同校")) {
			RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) holder.college.getLayoutParams();

			rl.leftMargin = 10;
			holder.college.setLayoutParams(rl);
			holder.college.setTextColor(context.getResources().getColor(
					R.color.white));
			holder.college.setBackground(context.getResources().getDrawable(
					R.drawable.shape_same_college));
		} else {
			RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) holder.college.getLayoutParams();
			rl.leftMargin = 0;
			holder.college.setLayoutParams(rl);
			holder.college.setTextColor(context.getResources().getColor(
					R.color.grey));
			holder.college.setBackgroundColor(context.getResources().getColor(
					R.color.white));
		}
		// The delete control appears only on posts whose USER_ID matches the user id stored in
		// preferences.
		String myId = PreferenceUtils.getInstance(context).getSettingUserID();
		if (((String) list.get(position).get("USER_ID")).equals(myId)) {
			holder.delete.setVisibility(View.VISIBLE);
			holder.delete.setOnClickListener(new MyClickListenerbyPosition(
					position));
		} else {
			holder.delete.setVisibility(View.GONE);
		}

		holder.college.setText((String) userInforList.get(position).get(
				"college"));
		holder.school.setText((String) userInforList.get(position).get("school"));
		// CREATEDATE must be stored as a Long, because the cast unboxes it.
		String dateString = CalendarUtils.getStandardDate((long) list.get(
				position).get("CREATEDATE"));
		holder.time.setText(dateString);
		Map<String, Object> atMapping = (Map<String, Object>) list
				.get(position).get("ATMAPPING");
		 // The text gets an indent prefix of two full-width spaces before AtTextUtils renders it
		 // with the post's ATMAPPING.
		 AtTextUtils.setText(atMapping, "　　"+(String) list.get(position)
						.get("TEXT"),holder.textBody);
		System.out.println("InformationNearbyAdapterlistIMG:"
				+ list.get(position).get("IMG"));
		// The comment label is built straight from the COMMITS value.
		holder.comment.setText(list.get(position).get("COMMITS") + " 评论");

		// Cleared first so that a row without IMG does not show the previous row's URLs.
		urls = null;
		List<String> IMGList = new ArrayList<String>();
		// IMG entries are either plain URL strings or maps holding "URL"
		for (int i = 0; list.get(position).get("IMG") != null
				&& i < ((List<Object>) list.get(position).get("IMG")).size(); i++) {
			if (((List<Object>) list.get(position).get("IMG")).get(i) instanceof Map) {
				System.out
						.println("-------->TRANURLTEST:"
								+ ((Map<String, String>) ((List<Object>) list.get(
										position).get("IMG")).get(i)).get("URL"));
				IMGList.add(((Map<String, String>) ((List<Object>) list.get(
						position).get("IMG")).get(i)).get("URL"));
			} else {
				IMGList.add((String) ((List<Object>) list.get(position).get("IMG"))
						.get(i));
			}
		}

		// size and urls are set only when IMG is non-null. The chained assignment passes each URL
		// through urlUtils.isHttp and writes the result back in place.
		if (list.get(position).get("IMG") != null) {
			size = IMGList.size();
			urls = (String[]) IMGList.toArray(new String[size]);
			System.out.println("InformationURLS:" + urls);
			for (int i = 0; i < urls.length; i++) {
				String info = urls[i] = urlUtils.isHttp(urls[i]);
				System.out.println("------->InformationafterURLS" + info);
			}
		}
		// The grid is shown only when at least one URL was collected; size here is the count set
		// just above.
		if (this.urls != null && this.urls.length > 0) {
			holder.gridView.setVisibility(View.VISIBLE);

			System.out.println("widttt   "
					+ convertView.findViewById(R.id.infor_nearby_line)
							.getWidth());

			// Single image: the box is the screen width in dp minus 50, with a default height of
			// 3/4 of that. The first IMG entry must be a map with integer WIDTH and HEIGHT. An
			// image whose ratio is wider than the box keeps the full width and gets a lower
			// height: with a 310x232 box, an 800x400 image (ratio 2.0, above 1.34) becomes 310x155
			// dp. A 600x800 image (ratio 0.75) gets the full 310x232 box.
			if (size == 1) {
				int width = (dpTransformUtils.Px2Dp(context, this.screenWidth)) - 50;

				int height = width * 3 / 4;

				holder.gridView.setNumColumns(1);

				int imageWidth = (int) ((Map<String, Object>) ((List<Object>) list
						.get(position).get("IMG")).get(0)).get("WIDTH");

				int imageHeight = (int) ((Map<String, Object>) ((List<Object>) list
						.get(position).get("IMG")).get(0)).get("HEIGHT");

				System.out.println(holder.gridView.getWidth());
				if ((double) imageWidth / (double) imageHeight > (double) width
						/ (double) height) {
					LinearLayout.LayoutParams gridParams = (LinearLayout.LayoutParams) holder.gridView
							.getLayoutParams();
					gridParams.height = dpTransformUtils.Dp2Px(context,
							width * imageHeight / imageWidth);
					gridParams.width = dpTransformUtils.Dp2Px(context, width);
					holder.gridView.setLayoutParams(gridParams);
				} else {
					LinearLayout.LayoutParams gridParams = (LinearLayout.LayoutParams) holder.gridView
							.getLayoutParams();
					gridParams.width = dpTransformUtils.Dp2Px(context, width);
					gridParams.height = dpTransformUtils
							.Dp2Px(context, height);
					holder.gridView.setLayoutParams(gridParams);
				}
			} else if (size == 2) {
				holder.gridView.setNumColumns(2);
				holder.gridView.setHorizontalSpacing(0);

			} else if (size == 3) {
				holder.gridView.setNumColumns(3);

				holder.gridView.setHorizontalSpacing(0);
			} else if (size == 4) {
				holder.gridView.setNumColumns(3);
				holder.gridView.setHorizontalSpacing(0);
				holder.gridView.setVerticalSpacing(0);
			} else if (size == 5 || size == 6 || size == 7 || size == 8
					|| size == 9) {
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
			// The single-image adapter receives the raw IMG maps; the multi-image adapter receives
			// the normalized URL array.
			if (size == 1) {
				igdAdapter = new InformationGridAdapter(
						(List<Map<String, Object>>) list.get(position).get("IMG"), context);
			} else {
				igdAdapter = new InformationGridAdapter(urls, context);
			}
			igdAdapter.setData(this.screenWidth, this.screenHeight);
			holder.gridView.setAdapter(igdAdapter);
			// Tapping an image opens the pager at that image through imageBrower.
			holder.gridView
					.setOnItemClickListener(new OnItemClickListenerbyPosition(
							position));
		} else {
			holder.gridView.setVisibility(View.GONE);

		}

		LinearLayout relativeLayout = (LinearLayout) convertView
				.findViewById(R.id.information_card_relativelayout);
		// The filled heart is set only when the current user's id is in LIKE.
		if (list.get(position).get("LIKE") != null
				&& ((List<String>) list.get(position).get("LIKE")).size() != 0) {
			// The icon is reset to empty first, so a recycled button shows filled only when one of
			// the ids in LIKE equals myId.
			holder.like.setBackground(context.getResources().getDrawable(R.drawable.icon_like_empty));
			for (String userId : (List<String>) list.get(position).get("LIKE")) {
				if (userId.equals(myId)) {
					holder.like.setBackground(context.getResources()
							.getDrawable(R.drawable.icon_like_filled));
				}
			}
		} else {
			holder.like.setBackground(context.getResources().getDrawable(
					R.drawable.icon_like_empty));
		}
		holder.share.setOnClickListener(new MyClickListenerbyPosition(position));

		// The like listener also keeps this row's button so likeHandler can swap its icon once the
		// server answers.
		holder.like.setOnClickListener(new MyClickListenerbyPosition(position,
				holder.like));

		// Tapping the card body opens this post's detail page; tapping the nested repost card
		// opens the reposted state's detail page.
		relativeLayout.setClickable(true);
		relativeLayout.setOnClickListener(new MyClickListenerbyPosition(
				position));
		holder.tran_infor_lin.setClickable(true);
		holder.tran_infor_lin.setOnClickListener(new MyClickListenerbyPosition(
				position));

		// Card width is the screen width in dp minus 20. The repost thumbnail size below is also
		// derived from it.
		int width = (dpTransformUtils.Px2Dp(context, this.screenWidth)) - 20;

		LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) relativeLayout
				.getLayoutParams();
		linearLayoutParams.width = dpTransformUtils.Dp2Px(context, width);
		relativeLayout.setLayoutParams(linearLayoutParams);

		// A non-null BYID marks a repost. Its nested card is sized here and filled from
		// LINKEDSTATE.
		if (list.get(position).get("BYID") != null) {

			int tranCardWidth = (dpTransformUtils.Px2Dp(context,
					this.screenWidth)) - 50;
			LinearLayout.LayoutParams tranCardParams = (LinearLayout.LayoutParams) holder.tran_infor_lin
					.getLayoutParams();
			tranCardParams.width = dpTransformUtils.Dp2Px(context,
					tranCardWidth);
			holder.tran_infor_lin.setLayoutParams(tranCardParams);

			// The thumbnail is a square whose side is a third of the card width. On a 360 dp
			// screen: card 340, thumbnail 113 (integer division), repost card 310, and a text area
			// 310-113-20=177 wide and 113-20=93 high.
			int tranGridWidth = width / 3;

			LinearLayout.LayoutParams tranGridParams = (LinearLayout.LayoutParams) holder.tranGrid
					.getLayoutParams();
			tranGridParams.width = dpTransformUtils.Dp2Px(context, tranGridWidth);
			tranGridParams.height = dpTransformUtils
					.Dp2Px(context, tranGridWidth);
			holder.tranGrid.setLayoutParams(tranGridParams);

			FrameLayout.LayoutParams tranActivityGridParams = (FrameLayout.LayoutParams) holder.tranActivityGrid
					.getLayoutParams();
			tranActivityGridParams.width = dpTransformUtils.Dp2Px(context,
					tranGridWidth);
			tranActivityGridParams.height = dpTransformUtils.Dp2Px(context,
					tranGridWidth);
			holder.tranActivityGrid.setLayoutParams(tranActivityGridParams);

			LinearLayout.LayoutParams tranImageFrParams = (LinearLayout.LayoutParams) holder.tran_infor_activity_image_fr
					.getLayoutParams();
			tranImageFrParams.width = dpTransformUtils.Dp2Px(context,
					tranGridWidth);
			tranImageFrParams.height = dpTransformUtils.Dp2Px(context,
					tranGridWidth);
			holder.tran_infor_activity_image_fr.setLayoutParams(tranImageFrParams);
			LinearLayout.LayoutParams tranTextParams = (LinearLayout.LayoutParams) holder.tran_infor_text_rel
					.getLayoutParams();
			tranTextParams.width = dpTransformUtils.Dp2Px(context,
					tranCardWidth - tranGridWidth - 20);
			tranTextParams.height = dpTransformUtils.Dp2Px(context,
					tranGridWidth - 20);
			holder.tran_infor_text_rel.setLayoutParams(tranTextParams);

			holder.tran_infor_lin.setVisibility(View.VISIBLE);

			tranMap = (Map<String, Object>) list.get(position).get(
					"LINKEDSTATE");
			System.out.println("------------>TRANMAP:" + tranMap);
			// A null LINKEDSTATE means the reposted state is gone; in that case only the username
			// line gets new text.
			if (tranMap != null) {
				// Mentions are rendered only when ATMAPPING is non-empty. Otherwise the text is
				// set plain, with the same indent.
				if (tranMap.get("ATMAPPING") != null
						&& ((Map<String, Object>) tranMap.get("ATMAPPING"))
								.size() != 0) {
						AtTextUtils.setText((Map<String, Object>) tranMap
								 .get("ATMAPPING"), "　　"+(String) tranMap.get("TEXT"),holder.tran_infor_text_body);
				} else {
					holder.tran_infor_text_body
							.setText("　　" + (String) tranMap.get("TEXT"));
				}
				holder.tran_infor_username.setText("by : "
						+ (String) tranMap.get("USER_NAME"));
				// urls is cleared and refilled with the repost's images, so after this point it no
				// longer holds the post's own URLs. The loop reads the repost's IMG list directly,
				// so a LINKEDSTATE here must carry IMG.
				urls = null;
				List<String> IMGList1 = new ArrayList<String>();
				for (int i = 0; i < ((List<Object>) tranMap.get("IMG")).size(); i++) {
					if (((List<Object>) tranMap.get("IMG")).get(i) instanceof Map) {
						System.out
								.println("-------->TRANURLTEST:"
										+ ((Map<String, String>) ((List<Object>) tranMap
												.get("IMG")).get(i))
												.get("URL"));
						IMGList1.add(((Map<String, String>) ((List<Object>) tranMap
								.get("IMG")).get(i)).get("URL"));
					} else {
						IMGList1.add((String) ((List<Object>) tranMap.get("IMG")).get(i));
					}
				}
				if (tranMap.get("IMG") != null) {
					size = IMGList1.size();
					urls = (String[]) IMGList1.toArray(new String[size]);
					System.out.println("InformationURLS:" + urls);
					for (int i = 0; i < urls.length; i++) {
						String info = urls[i] = urlUtils.isHttp(urls[i]);
						System.out.println("------->InformationafterURLS"
								+ info);
					}
				}

				// Only the first repost image is shown, loaded into the square thumbnail.
				if (this.urls != null && this.urls.length > 0) {
					this.urls[0] = urlUtils.isHttp(this.urls[0]);
					XOImageLoader.getInstance().load(this.urls[0], holder.tranGrid);
				}
				// For a reposted event (TYPE 1), the thumbnail is replaced by an event badge
				// showing the event date and a backdrop picked by EVENTINFO TYPE 0 to 9. Any other
				// event type leaves the drawable the recycled view already had. Repost types other
				// than 1 hide the badge and show the thumbnail.
				if ((int) tranMap.get("TYPE") == 1) {

					holder.tranGrid.setVisibility(View.GONE);
					holder.tran_infor_activity_image_fr
							.setVisibility(View.VISIBLE);
					holder.tranActivityGrid.setVisibility(View.VISIBLE);
					holder.tran_infor_activity_text.setVisibility(View.VISIBLE);
					// EVENTINFO DATE is epoch milliseconds held as a Long, formatted in the device
					// time zone as year-month-day hour:minute.
					long activityDate = (long) ((Map<String, Object>) tranMap
							.get("EVENTINFO")).get("DATE");
					System.out.println("------>INFORTRANACTIVITYDATE:"
							+ activityDate);
					Date date1 = new java.sql.Date(activityDate);
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm");
					String activityDateString = sdf.format(date1);
					holder.tran_infor_activity_text
							.setText(activityDateString);

					switch ((int) ((Map<String, Object>) tranMap
							.get("EVENTINFO")).get("TYPE")) {
					case 0:
						holder.tranActivityGrid
								.setImageDrawable(context.getResources()
										.getDrawable(R.drawable.activity_back_ktv));
						break;
					case 1:
						holder.tranActivityGrid
								.setImageDrawable(context.getResources()
										.getDrawable(R.drawable.activity_back_meal));
						break;
					case 2:
						holder.tranActivityGrid
								.setImageDrawable(context.getResources()
										.getDrawable(R.drawable.activity_back_computergame));
						break;
					case 3:
						holder.tranActivityGrid
								.setImageDrawable(context.getResources()
										.getDrawable(R.drawable.activity_back_movie));
						break;
					case 4:
						holder.tranActivityGrid
								.setImageDrawable(context.getResources()
										.getDrawable(R.drawable.activity_back_shopping));
						break;
					case 5:
						holder.tranActivityGrid
								.setImageDrawable(context.getResources()
										.getDrawable(R.drawable.activity_back_sports));
						break;
					case 6:
						holder.tranActivityGrid
								.setImageDrawable(context.getResources()
										.getDrawable(R.drawable.activity_back_study));
						break;
					case 7:
						holder.tranActivityGrid
								.setImageDrawable(context.getResources()
										.getDrawable(R.drawable.activity_back_tablecards));
						break;
					case 8:
						holder.tranActivityGrid
								.setImageDrawable(context.getResources()
										.getDrawable(R.drawable.activity_back_travel));
						break;
					case 9:
						holder.tranActivityGrid
								.setImageDrawable(context.getResources()
										.getDrawable(R.drawable.activity_back_welfare));
						break;
					}
				} else {
					holder.tran_infor_activity_image_fr.setVisibility(View.GONE);
					holder.tranActivityGrid.setVisibility(View.GONE);
					holder.tran_infor_activity_text.setVisibility(View.GONE);
					holder.tranGrid.setVisibility(View.VISIBLE);
				}
			} else {
				holder.tran_infor_username.setText("此状态已被删除");
			}
		} else {
			holder.tran_infor_lin.setVisibility(View.GONE);
		}

		// The post's own event badge follows the same rules as the repost's: TYPE 1 shows the date
		// and backdrop, and any other value hides both. TYPE must be an Integer for the cast.
		if ((int) list.get(position).get("TYPE") == 1) {
			holder.activityImageView.setVisibility(View.VISIBLE);
			holder.activityTime.setVisibility(View.VISIBLE);
			long activityDate = (long) ((Map<String, Object>) list
					.get(position).get("EVENTINFO")).get("DATE");
			Date date1 = new java.sql.Date(activityDate);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String activityDateString = sdf.format(date1);
			holder.activityTime.setText(activityDateString);

			switch ((int) ((Map<String, Object>) list.get(position).get(
					"EVENTINFO")).get("TYPE")) {
			case 0:
				holder.activityImageView.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.activity_back_ktv));
				break;
			case 1:
				holder.activityImageView.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.activity_back_meal));
				break;
			case 2:
				holder.activityImageView.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.activity_back_computergame));
				break;
			case 3:
				holder.activityImageView.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.activity_back_movie));
				break;
			case 4:
				holder.activityImageView.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.activity_back_shopping));
				break;
			case 5:
				holder.activityImageView.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.activity_back_sports));
				break;
			case 6:
				holder.activityImageView.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.activity_back_study));
				break;
			case 7:
				holder.activityImageView.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.activity_back_tablecards));
				break;
			case 8:
				holder.activityImageView.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.activity_back_travel));
				break;
			case 9:
				holder.activityImageView.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.activity_back_welfare));
				break;
			}
		} else {
			holder.activityImageView.setVisibility(View.GONE);
			holder.activityTime.setVisibility(View.GONE);
		}

		// The comment button shares the detail listener, and its case falls through to open the
		// page in edit mode.
		holder.commentButton
				.setOnClickListener(new MyClickListenerbyPosition(position));
		return convertView;
	}

	/**
	 * Opens the image pager for row itemPosition, starting at image index position. The URL array
	 * is rebuilt from the row's IMG list, taking URL from map entries and plain strings as they
	 * are, then normalized with urlUtils.isHttp. This is only reachable from a visible grid, which
	 * needs a non-empty IMG, so the list is present here.
	 */
	private void imageBrower(int itemPosition, int position, String[] urls) {
		Intent intent = new Intent(context, InformationImagePagerActivity.class);
		String[] urls1 = null;
		List<String> IMGList = new ArrayList<String>();
		for (int i = 0; i < ((List<Object>) list.get(itemPosition).get("IMG"))
				.size(); i++) {
			if (((List<Object>) list.get(itemPosition).get("IMG")).get(i) instanceof Map) {
				System.out
						.println("-------->TRANURLTEST:"
								+ ((Map<String, String>) ((List<Object>) list
										.get(itemPosition).get("IMG")).get(i))
										.get("URL"));
				IMGList.add(((Map<String, String>) ((List<Object>) list.get(
						itemPosition).get("IMG")).get(i)).get("URL"));
			} else {
				IMGList.add((String) ((List<Object>) list.get(itemPosition).get("IMG"))
						.get(i));
			}
		}

		if (list.get(itemPosition).get("IMG") != null) {
			size = IMGList.size();
			urls1 = (String[]) IMGList.toArray(new String[size]);
			System.out.println("InformationURLS:" + urls1);
			for (int i = 0; i < urls1.length; i++) {
				String info = urls1[i] = urlUtils.isHttp(urls1[i]);
				System.out.println("------->InformationafterURLS" + info);
			}
		}

		intent.putExtra("image_urls", urls1);
		intent.putExtra("image_index", position);
		// NEW_TASK lets startActivity work even when context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Same as imageBrower but reads the images of LINKEDSTATE.
	 */
	private void imageBrowerForTran(int itemPosition, int position,
			String[] urls) {
		// The pager receives the reposted state's URLs under the same image_urls and image_index
		// keys that imageBrower uses.
		Intent intent = new Intent(context, InformationImagePagerActivity.class);
		String[] urls1 = null;
		List<String> IMGList = new ArrayList<String>();
		for (int i = 0; i < ((List<Object>) ((Map<String, Object>) list.get(
				itemPosition).get("LINKEDSTATE")).get("IMG")).size(); i++) {
			if (((List<Object>) ((Map<String, Object>) list.get(itemPosition)
					.get("LINKEDSTATE")).get("IMG")).get(i) instanceof Map) {
				System.out
						.println("-------->TRANURLTEST:"
								+ ((Map<String, String>) ((List<Object>) ((Map<String, Object>) list
										.get(itemPosition).get("LINKEDSTATE"))
										.get("IMG")).get(i)).get("URL"));
				IMGList.add(((Map<String, String>) ((List<Object>) ((Map<String, Object>) list
						.get(itemPosition).get("LINKEDSTATE")).get("IMG"))
						.get(i)).get("URL"));
			} else {
				IMGList.add((String) ((List<Object>) ((Map<String, Object>) list.get(
						itemPosition).get("LINKEDSTATE")).get("IMG")).get(i));
			}
		}

		if (((Map<String, Object>) list.get(itemPosition).get("LINKEDSTATE")).get("IMG") != null) {
			size = IMGList.size();
			urls1 = (String[]) IMGList.toArray(new String[size]);
			System.out.println("InformationURLS:" + urls1);
			for (int i = 0; i < urls1.length; i++) {
				String info = urls1[i] = urlUtils.isHttp(urls1[i]);
				System.out.println("------->InformationafterURLS" + info);
			}
		}

		intent.putExtra("image_urls", urls1);
		intent.putExtra("image_index", position);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Child views of one inflated row, looked up once and kept in the row's tag.
	 */
	private static class ViewHolder {
		View line;
		InformationNoScrollGridView gridView;
		TextView location;
		TextView time;
		TextView textBody;
		TextView college;
		TextView school;
		TextView comment;
		TextView likeTextView;
		Button like;
		Button share;
		Button commentButton;
		CircularImage user_photo;
		TextView nameView;
		InformationNoScrollGridView tran_gridView;
		TextView tran_infor_username;
		TextView tran_infor_text_body;
		TextView tran_infor_activity_text;
		LinearLayout tran_infor_lin;
		RelativeLayout tran_infor_text_rel;
		FrameLayout tran_infor_activity_image_fr;
		ImageView tranGrid;
		ImageView tranActivityGrid;
		TextView delete;
		TextView activityTime;
		ImageView activityImageView;
	}

	/**
	 * Grid item listener bound to one row; the index of the tapped cell becomes the pager's start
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
	 * Counterpart for a reposted state's images, routed to imageBrowerForTran.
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
	 * One listener type serves every clickable control in a row and dispatches on the clicked
	 * view's id. itemPosition is the row position captured when getView ran.
	 */
	class MyClickListenerbyPosition implements View.OnClickListener {
		private int itemPosition;
		private Button likeButton;

		public MyClickListenerbyPosition(int itemPosition) {

			this.itemPosition = itemPosition;
		}

		/**
		 * Used for the like button; it keeps the button so the reply handler can change its icon.
		 */
		public MyClickListenerbyPosition(int itemPosition, Button likeButton) {
			this.likeButton = likeButton;
			this.itemPosition = itemPosition;
		}

		@Override
		public void onClick(View v) {
			// The detail intent is built up front, but only the comment and card cases use it.
			Intent intent = new Intent(context, InforDetailActivity.class);
			switch (v.getId()) {
			case R.id.infor_nearby_item_commentbutton:
				// falls through to open the detail page in edit mode
				intent.putExtra("toWhere", "editView");
			// Detail page extras: id, formatted distance and date, like and comment counts, event
			// info and repost info. LIKE must be non-null and COMMITS an Integer, because both are
			// read here without checks.
			case R.id.information_card_relativelayout:
				inforId = (String) list.get(itemPosition).get("_id");
				String locationString = "";
				if (list.get(itemPosition).get("DISTANCE") != null
						&& (!(list.get(itemPosition).get("DISTANCE") instanceof String))) {
					locationString = locationTextUtils
							.locationText((Double) list.get(itemPosition).get(
									"DISTANCE"));
				} else {
					locationString = "";
				}

				String dateString = CalendarUtils
						.getStandardDate((long) list.get(itemPosition).get(
								"CREATEDATE"));
				intent.putExtra("position", itemPosition);
				intent.putExtra("inforId", inforId);
				intent.putExtra("distance", locationString);
				intent.putExtra("date", dateString);
				intent.putExtra("likeText",
						((List<String>) list.get(itemPosition).get("LIKE"))
								.size());
				intent.putExtra("commentText",
						((int) list.get(itemPosition).get("COMMITS")));
				if ((int) list.get(itemPosition).get("TYPE") == 1) {
					intent.putExtra("isActivity", true);
					long activityDate = (long) ((Map<String, Object>) list
							.get(itemPosition).get("EVENTINFO")).get("DATE");
					Date date1 = new java.sql.Date(activityDate);
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm");
					String activityDateString = sdf.format(date1);
					intent.putExtra("activityDate", activityDateString);
					intent.putExtra("activityType", ((int) ((Map<String, Object>) list
							.get(itemPosition).get("EVENTINFO")).get("TYPE")));
				} else {
					intent.putExtra("isActivity", false);
				}

				// Repost extras. isTran is passed as a string. url carries the raw IMG maps when
				// the first entry is a map, the string list otherwise, or noUrl when there are no
				// images.
				if (list.get(itemPosition).get("BYID") != null) {
					Map<String, Object> tranmap = (Map<String, Object>) list
							.get(itemPosition).get("LINKEDSTATE");
					if (tranmap != null && tranmap.size() != 0) {
						intent.putExtra("isTran", "true");
						intent.putExtra("tranText", (String) tranmap.get("TEXT"));
						intent.putExtra("byName",
								(String) tranmap.get("USER_NAME"));
						if (tranmap.get("IMG") != null
								&& ((List<Object>) tranmap.get("IMG")).size() != 0) {
							List<String> IMGList = new ArrayList<String>();
							for (int i = 0; i < ((List<Object>) tranmap
									.get("IMG")).size(); i++) {
								if (((List<Object>) tranmap.get("IMG")).get(i) instanceof Map) {
									System.out
											.println("-------->TRANURLTEST:"
													+ ((Map<String, Object>) ((List<Object>) tranmap
															.get("IMG"))
															.get(i)).get("URL"));
									IMGList.add((String) ((Map<String, Object>) ((List<Object>) tranmap
											.get("IMG")).get(i)).get("URL"));
								} else {
									IMGList.add((String) ((List<Object>) tranmap
											.get("IMG")).get(i));
								}

							}
							if (((List<Object>) tranmap.get("IMG")).size() != 0
									&& ((List<Object>) tranmap.get("IMG"))
											.get(0) instanceof Map) {
								intent.putExtra("url",
										(Serializable) ((List<Object>) tranmap
												.get("IMG")));
							} else {
								intent.putExtra("url", (Serializable) IMGList);
							}

						} else {
							intent.putExtra("url", "noUrl");
						}

						// Event extras for the reposted state go under the ForTranDetail keys,
						// next to the post's own event keys.
						if ((int) tranmap.get("TYPE") == 1) {
							intent.putExtra("isActivityForTranDetail", true);
							long activityDate = (long) ((Map<String, Object>) tranmap
									.get("EVENTINFO")).get("DATE");
							Date date1 = new java.sql.Date(activityDate);
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm");
							String activityDateString = sdf.format(date1);
							intent.putExtra("activityDateForTranDetail",
									activityDateString);
							intent.putExtra(
									"activityTypeForTranDetail",
									((int) ((Map<String, Object>) tranmap
											.get("EVENTINFO")).get("TYPE")));
						} else {
							intent.putExtra("isActivityForTranDetail", false);
						}
					} else {
						// A repost whose LINKEDSTATE is null or empty opens the detail page at
						// once with placeholder extras and returns, skipping the common start
						// below.
						intent.putExtra("isTran", "true");
						intent.putExtra("url", "noUrl");
						intent.putExtra("isActivityForTranDetail", false);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
						return;
					}
				} else {
					intent.putExtra("isTran", "false");
				}

				System.out.println("------>informationgetitemidposition"
						+ itemPosition);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				break;

			// TYPE 2 posts open the group page by IGID; all other posts open the author's profile
			// by USER_ID.
			case R.id.information_cover_user_photo:
				if ((int) list.get(itemPosition).get("TYPE") == 2) {
					Intent iGPersonalIntent = new Intent(context,
							IGDetailActivity.class);
					iGPersonalIntent.putExtra("IGId",
							(String) list.get(itemPosition).get("IGID"));
					iGPersonalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(iGPersonalIntent);
				} else {
					Intent personalIntent = new Intent(context,
							PersonalDetailActivity.class);
					personalIntent.putExtra("userId",
							(String) list.get(itemPosition).get("USER_ID"));
					personalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(personalIntent);
				}

				break;
			// Liking toggles in two round trips. First the list of states the current user has
			// liked is fetched, paired with case 3 of likeHandler; from there a like or an unlike
			// request follows.
			case R.id.infor_nearby_item_likebutton:
				inforId = (String) list.get(itemPosition).get("_id");
				likeHandler = new likeHandler(itemPosition, inforId, likeButton);

				System.out.println("------>LIKESIZE:"
						+ ((List<String>) list.get(itemPosition).get("LIKE"))
								.size());

				InforLikeController.getMyLikeForOther(transkey, likeHandler,
						3);
				break;
			// Both whole lists and the position are passed to the repost dialog, so the lists must
			// be Serializable. context must be a Status_Tab3Activity for the fragment manager
			// cast.
			case R.id.infor_nearby_item_tranbutton:

				Bundle bundle = new Bundle();
				bundle.putSerializable("list", (Serializable) list);
				bundle.putSerializable("userList", (Serializable) userInforList);
				bundle.putInt("position", itemPosition);
				System.out.println("------>Informationposition:" + itemPosition);
				InforTranSelectDialogFragment dialog = new InforTranSelectDialogFragment();
				dialog.setArguments(bundle);
				dialog.show(((Status_Tab3Activity) context).getFragmentManager(),
						"TranSelectDialog");

				break;
			// Deleting sends the post id; on success, case 4 of likeHandler removes the row.
			case R.id.infor_card_delete:
				inforId = (String) list.get(itemPosition).get("_id");
				likeHandler = new likeHandler(itemPosition, inforId);
				InformationController.deleteInformationById(transkey, inforId,
						likeHandler, 4);
				break;
			// Opens the reposted state as an ordinary post, with isTran false and its own id and
			// date. Nothing happens when LINKEDSTATE is null or empty.
			case R.id.tran_infor_lin:

				Map<String, Object> tranmap = (Map<String, Object>) list.get(
						itemPosition).get("LINKEDSTATE");
				if (tranmap != null && tranmap.size() != 0) {
					System.out.println("-------->tranmapdetails:" + tranmap);

					inforId = (String) tranmap.get("_id");
					String tranDateString = CalendarUtils
							.getStandardDate((long) tranmap.get("CREATEDATE"));

					Intent tranDetailsIntent = new Intent(context,
							InforDetailActivity.class);
					tranDetailsIntent.putExtra("position", itemPosition);
					tranDetailsIntent.putExtra("inforId", inforId);
					tranDetailsIntent.putExtra("isTran", "false");
					tranDetailsIntent.putExtra("date", tranDateString);
					tranDetailsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					// The event extras use the plain keys here because the reposted state is shown
					// as the main post.
					if ((int) tranmap.get("TYPE") == 1) {
						tranDetailsIntent.putExtra("isActivity", true);
						long activityDate = (long) ((Map<String, Object>) tranmap
								.get("EVENTINFO")).get("DATE");
						Date date1 = new java.sql.Date(activityDate);
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm");
						String activityDateString = sdf.format(date1);
						tranDetailsIntent.putExtra("activityDate",
								activityDateString);
						tranDetailsIntent.putExtra("activityType",
								((int) ((Map<String, Object>) tranmap
										.get("EVENTINFO")).get("TYPE")));
					} else {
						tranDetailsIntent.putExtra("isActivity", false);
					}

					context.startActivity(tranDetailsIntent);
				}
				break;
			}
		}
	}

	/**
	 * Receives server replies for one row's like, unlike, liked-list and delete requests,
	 * dispatching on msg.what with the reply JSON under the json key. It is built with the
	 * no-argument Handler constructor on the clicking thread, so messages run on that thread's
	 * Looper.
	 */
	class likeHandler extends Handler {
		private int itemPosition;
		private String inforId;
		private Button likeButton;

		public likeHandler(int itemPosition) {
			this.itemPosition = itemPosition;
		}

		public likeHandler(int itemPosition, String inforId) {
			this.itemPosition = itemPosition;
			this.inforId = inforId;
		}

		public likeHandler(int itemPosition, String inforId, Button likeButton) {
			this.likeButton = likeButton;
			this.itemPosition = itemPosition;
			this.inforId = inforId;
		}

		/**
		 * Points the handler at another row.
		 */
		public void setLikeData(int itemPosition) {
			this.itemPosition = itemPosition;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Each reply is parsed with Jackson into a plain Map. A parse failure is printed
				// and leaves the lists unchanged.
				Bundle likedata = msg.getData();
				try {
					Map<String, Object> likeMap = new ObjectMapper().readValue(
							likedata.getString("json"), Map.class);
					// Like succeeded: the returned state replaces the row map whole, so it must
					// carry every field getView reads. DISTANCE is copied from the old map, or set
					// to an empty string when the old value was missing or a String.
					if (likeMap.get("RETCODE").equals("success")) {

						if (list.get(itemPosition).get("DISTANCE") != null
								&& (!(list.get(itemPosition).get("DISTANCE") instanceof String))) {
							likeMap.put("DISTANCE", list.get(itemPosition).get(
									"DISTANCE"));
						} else {
							likeMap.put("DISTANCE", "");
						}
						System.out.println("---------->InformationlikeMap11111:"
								+ likeMap);
						list.set(itemPosition, likeMap);

						// The label is written through holder, the row bound most recently;
						// notifyDataSetChanged then rebinds every visible row from the updated
						// list.
						holder.likeTextView.setText(((List<String>) list.get(
								itemPosition).get("LIKE")).size() + "赞");
						System.out
								.println("------>LIKESIZEAFTER:"
										+ ((List<String>) list
												.get(itemPosition).get("LIKE"))
												.size());
						notifyDataSetChanged();
					}
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			// Unlike reply: the row is replaced the same way as in case 1, and the label falls
			// back to the text with no number when LIKE is empty. The redraw runs whatever RETCODE
			// says.
			case 2:
				Bundle delLikedata = msg.getData();
				try {
					Map<String, Object> delLikeMap = new ObjectMapper()
							.readValue(delLikedata.getString("json"), Map.class);
					if (delLikeMap.get("RETCODE").equals("success")) {
						if (list.get(itemPosition).get("DISTANCE") != null
								&& (!(list.get(itemPosition).get("DISTANCE") instanceof String))) {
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
							System.out
									.println("------>LIKESIZEAFTER:"
											+ ((List<String>) list
													.get(itemPosition).get(
															"LIKE")).size());

							System.out.println("-------->LIKELIST:" + list);
							holder.likeTextView.setText(((List<String>) list
									.get(itemPosition).get("LIKE")).size()
									+ "赞");
						} else {
							holder.likeTextView.setText(" 赞");
						}
					}
					notifyDataSetChanged();
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				break;
			// Liked-list reply: the ids in STATES decide the direction. If inforId is among them,
			// an unlike request goes out (answered in case 2) and the icon turns empty; otherwise
			// a like request goes out (case 1) and the icon turns filled. The icon changes before
			// the server confirms, and this same handler receives the follow-up reply.
			case 3:
				Bundle LikeForOtherdata = msg.getData();
				try {
					Map<String, Object> likeForOtherMap = new ObjectMapper()
							.readValue(LikeForOtherdata.getString("json"),
									Map.class);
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
						// already liked: remove the like, otherwise add one
						if (likeForOtherIDList.contains(inforId)) {
							InforLikeController.deleteLike2Infor(transkey,
									inforId, this, 2);
							likeButton
									.setBackground(context
											.getResources()
											.getDrawable(
													R.drawable.icon_like_empty));
						} else {
							InforLikeController.like2Infor(transkey, inforId,
									this, 1);
							likeButton.setBackground(context.getResources()
									.getDrawable(R.drawable.icon_like_filled));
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
			// Delete reply. Rows after the removed one shift down by one, so listeners already
			// bound keep their old positions until the redraw rebinds them.
			case 4:
				Bundle deletedata = msg.getData();
				try {
					Map<String, Object> deleteMap = new ObjectMapper()
							.readValue(deletedata.getString("json"), Map.class);
					if (deleteMap.get("RETCODE").equals("success")) {
						System.out.println("-------->deleteMap:" + deleteMap);
						// The row goes, post and author alike, before the redraw.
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
				break;
			// Request failure only shows a long toast and leaves the lists unchanged.
			case -1:
				Toast.makeText(context, "网络请求失败", Toast.LENGTH_LONG).show();
				break;
			}
		}
	}

}
