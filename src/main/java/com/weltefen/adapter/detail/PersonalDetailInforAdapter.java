/*
 * Feeds a list view with one person's posts in one of two modes, picked by setData: one row per
 * post, or rows of three thumbnails drawn from a flat list of image maps. setData must run before
 * rows are bound, because getView and the click handler read the context, list, mode and screen
 * width it stores. In post mode, getView does several things for each row: sizes views from the
 * screen width, shows the date only when it changes from the row above, and builds a nested grid
 * for the post's images. It also fills a card for a linked post when BYID is present. A click
 * opens InforDetailActivity with the post's fields as Intent extras. In thumbnail mode each row
 * loads up to three URLs through XOImageLoader, and deleteList drops the list so post mode counts
 * zero rows.
 */
package com.weltefen.adapter.detail;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alralia.android.net.XOImageLoader;
import com.weltefen.R;
import com.weltefen.activity.information.detail.InforDetailActivity;
import com.weltefen.adapter.infornearby.image.InformationGridAdapter;
import com.weltefen.utils.attext.AtTextUtils;
import com.weltefen.utils.calendar.CalendarUtils;
import com.weltefen.utils.dptransform.dpTransformUtils;
import com.weltefen.utils.locationtext.locationTextUtils;
import com.weltefen.utils.url.urlUtils;
import com.weltefen.widget.infophotoview.InformationNoScrollGridView;

import java.io.Serializable;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PersonalDetailInforAdapter extends BaseAdapter{

	
	/**
	 * Holds the views of both row layouts. Post rows fill every field except image1 to image3, and
	 * thumbnail rows fill only image1 to image3, so a holder is only valid for the mode that
	 * inflated it.
	 */
	private static class ViewHolder {
		/** 整体框定部分 */
		// 定义的gridview
		TextView textBody;
		TextView year;
		TextView day;
		TextView month;
		RelativeLayout leftRel;
		TextView time;
		InformationNoScrollGridView gridView;
		// 定义的tran部分
		LinearLayout tran_infor_lin;
		ImageView tranGrid;
		ImageView tranActivityGrid;
		FrameLayout tran_infor_activity_image_fr;
		RelativeLayout tran_infor_text_rel;
		TextView tran_infor_text_body;
		TextView tran_infor_username;
		TextView tran_infor_activity_text;
		/** 活动(存在的部分) */
		ImageView activityImageView;
		TextView activityTime;
		/** 定义空白的部分 */
		RelativeLayout personal_detail_rel;
		// 宫格所展现信息图
		ImageView image1;
		ImageView image2;
		ImageView image3;
	}
	/**
	 * Reassigned on every getView call to the holder of the row being bound; the click listener
	 * does not read it.
	 */
	ViewHolder holder;
	private Context context;
	/**
	 * Replaced on every post-mode bind with a new InformationGridAdapter for that row's images.
	 */
	InformationGridAdapter igdAdapter;
	private List<Map<String, Object>> list;
	private int screenWidth;
	/**
	 * Shared by the post's own images and the linked post's images within one getView call; the
	 * linked part overwrites it after the post's grid adapter has been built.
	 */
	private int size = 0;
	/**
	 * Reset to null before each image pass, so a post or linked post without an IMG entry leaves
	 * it null and skips the image branch.
	 */
	private String urls[] = null;
	/**
	 * Selects the layout to inflate, how getCount turns list entries into rows, and which binding
	 * branch getView runs.
	 */
	private boolean isInfor = true;
	CalendarUtils calendarUtils = new CalendarUtils();
	private Date date;
	/**
	 * Calendar fields of the row being bound; it is set in both date branches and read after them
	 * for hour, minute and year.
	 */
	private Map<String, Object> dateMap;
	private Map<String, Object> tranMap;

	/**
	 * In post mode the new list replaces the stored one on the first call or when isRefresh is
	 * true; otherwise it is appended for paging. Thumbnail mode always replaces the list, and
	 * isRefresh is ignored there.
	 */
	public void setData(Context context,List<Map<String, Object>> list, int screenWidth, boolean isInfor,
			boolean isRefresh) {
		this.context = context;
		if(isInfor){
			if (this.list == null || isRefresh) {
				this.list = list;
			} else {
				this.list.addAll(list);
			}
		}else {
			this.list = list;
		}
		
		this.screenWidth = screenWidth;
		this.isInfor = isInfor;
	}

	@Override
	public int getCount() {
		if (isInfor) {
			return list == null ? 0 : list.size();
		} else {
			return list.size() % 3 == 0 ? list.size() / 3 : (list.size() / 3) + 1;
		}

	}

	@Override
	public Object getItem(int position) {

		// Returns the raw entry at the index, which in thumbnail mode is an image index rather
		// than the row's first image.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// A new holder is built only when there is no recycled view; the inflated layout follows
		// the current mode, so switching modes on a live list can hand getView a view with the
		// other mode's holder.
		if (convertView == null) {
			holder = new ViewHolder();
			if (isInfor) {
				// Inflated without a parent, so the root's layout params come from the list when
				// it attaches the view, not from the XML root.
				convertView = LayoutInflater.from(context).inflate(R.layout.personal_detail_infor_item, null);

				holder.textBody = (TextView) convertView.findViewById(R.id.personal_detail_infor_text);
				holder.year = (TextView) convertView.findViewById(R.id.personal_detail_infor_year);

				holder.day = (TextView) convertView.findViewById(R.id.personal_detail_infor_left_day);
				holder.month = (TextView) convertView.findViewById(R.id.personal_detail_infor_left_month);
				holder.leftRel = (RelativeLayout) convertView.findViewById(R.id.personal_detail_infor_left_rel);

				holder.time = (TextView) convertView.findViewById(R.id.personal_detail_infor_time);
				holder.gridView = (InformationNoScrollGridView) convertView.findViewById(R.id.personal_detail_infor_gridview);

				holder.tran_infor_lin = (LinearLayout) convertView.findViewById(R.id.tran_infor_detail_lin);
				holder.tranGrid = (ImageView) convertView.findViewById(R.id.tran_infor_detail_gridView);
				holder.tranActivityGrid = (ImageView) convertView.findViewById(R.id.tran_infor_detail_activity_image);
				holder.tran_infor_activity_image_fr = (FrameLayout) convertView.findViewById(R.id.tran_infor_detail_activity_image_fr);
				holder.tran_infor_text_rel = (RelativeLayout) convertView.findViewById(R.id.tran_infor_detail_text_rel);
				holder.tran_infor_text_body = (TextView) convertView.findViewById(R.id.tran_infor_detail_text_body);
				holder.tran_infor_username = (TextView) convertView.findViewById(R.id.tran_infor_detail_username);
				holder.tran_infor_activity_text = (TextView) convertView.findViewById(R.id.tran_infor_detail_activity_text);

				holder.personal_detail_rel = (RelativeLayout) convertView.findViewById(R.id.personal_detail_rel);
				holder.activityImageView = (ImageView) convertView.findViewById(R.id.infor_detail_activity_image);
				holder.activityTime = (TextView) convertView.findViewById(R.id.infor_detail_activity_text);
				// The holder rides on the view as its tag, so a recycled view skips every
				// findViewById call.
				convertView.setTag(holder);

			} else {
				convertView = LayoutInflater.from(context).inflate(R.layout.personal_detail_grid_item, null);
				holder.image1 = (ImageView) convertView.findViewById(R.id.personnal_detail_grid_image1);
				holder.image2 = (ImageView) convertView.findViewById(R.id.personnal_detail_grid_image2);
				holder.image3 = (ImageView) convertView.findViewById(R.id.personnal_detail_grid_image3);
				convertView.setTag(holder);
			}

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (isInfor) {
			// The screen width is taken through Px2Dp, divided by five, and returned through
			// Dp2Px. For example, if Px2Dp gives 360, the date column becomes 72 in those units.
			int leftRelWidth = (dpTransformUtils.Px2Dp(context, screenWidth))/5;
			// The cast requires leftRel's parent in the item layout to be a LinearLayout; changing
			// that parent type breaks it at runtime.
			LinearLayout.LayoutParams holderLeftRelParams = (LinearLayout.LayoutParams) holder.leftRel.getLayoutParams();
			holderLeftRelParams.width=dpTransformUtils.Dp2Px(context, leftRelWidth);
			holder.leftRel.setLayoutParams(holderLeftRelParams);
			//设置text
			if(list.get(position).get("TEXT")!=null&&!list.get(position).get("TEXT").equals("")){
				holder.textBody.setVisibility(View.VISIBLE);
				// A non-empty ATMAPPING map sends the text through AtTextUtils.setText; otherwise
				// the raw string is set directly.
				if(list.get(position).get("ATMAPPING")!=null&&((Map) list.get(position).get("ATMAPPING")).size()!=0){
					AtTextUtils.setText((Map) list.get(position).get("ATMAPPING"), (String) list.get(position).get("TEXT"), holder.textBody);
				}else{
					holder.textBody.setText((String) list.get(position).get("TEXT"));
				}
			}else{
				holder.textBody.setVisibility(View.GONE);
			}
			
          /** 重新设置日期和年份信息 */
			if(position==0){
				holder.day.setVisibility(View.VISIBLE);
				holder.month.setVisibility(View.VISIBLE);			
				holder.year.setVisibility(View.GONE);
				// CREATEDATE must be a Long in milliseconds; the cast fails for any other type.
				date = new Date((Long) list.get(position).get("CREATEDATE"));
				dateMap = calendarUtils.date2Calendar(date);
				String month = (String) dateMap.get("month");
				String day = (String) dateMap.get("day");
				holder.day.setText(day+".");
				holder.month.setText(month);
			}else{
				date = new Date((Long) list.get(position).get("CREATEDATE"));
				dateMap = calendarUtils.date2Calendar(date);
				// Day and month are hidden, but still take space through INVISIBLE, when the
				// previous post has the same month and day of month, so posts from one day form a
				// single block.
				Date beforedate = new Date((Long) list.get(position - 1).get("CREATEDATE"));
				if(beforedate.getMonth()==date.getMonth()&&beforedate.getDate()==date.getDate()){
					holder.day.setVisibility(View.INVISIBLE);				
					holder.month.setVisibility(View.INVISIBLE);
				}else{
					holder.day.setVisibility(View.VISIBLE);
					holder.month.setVisibility(View.VISIBLE);
					String month = (String) dateMap.get("month");
					String day = (String) dateMap.get("day");
					holder.day.setText(day+".");
					holder.month.setText(month);
				}
				// The year label appears only on the first row of a new year; for example, a 2023
				// post after a 2024 post shows "2023".
				if(beforedate.getYear()==date.getYear()){
					holder.year.setVisibility(View.GONE);
				}else{
					holder.year.setVisibility(View.VISIBLE);
				}
			
			}
			// Every row shows hour:minute from the calendar map, whichever date branch ran.
			String hour = (String) dateMap.get("hour");
			String minute  = (String) dateMap.get("minute");
			String year = (String) dateMap.get("year");
			holder.year.setText(year);
			holder.time.setText(hour+":"+minute);
			
			// IMG entries may be maps carrying a URL key or plain strings; both are flattened to
			// strings here.
			List<String> IMGList = new ArrayList<String>();
			urls = null;
			for (int i = 0; list.get(position).get("IMG") != null && i < ((List<String>) list.get(position).get("IMG")).size(); i++) {
				if (((List) list.get(position).get("IMG")).get(i) instanceof Map) {
					IMGList.add((String) ((Map<String, String>) ((List) list.get(position).get("IMG")).get(i)).get("URL"));

				} else {
					IMGList.add((String) ((List) list.get(position).get("IMG")).get(i));
				}

			}

			// size is updated only when IMG exists; otherwise it keeps the previous value, but
			// urls stays null so the grid is hidden.
			if (list.get(position).get("IMG") != null) {
				size = IMGList.size();
				urls = IMGList.toArray(new String[size]);
				for (String info : urls) {
					info=urlUtils.isHttp(info, 180, 180, 90);
				}
			}


			if (urls != null && urls.length > 0) {
				// A single image gets a box of the screen width less 20 with a 4:3 ratio, scaled
				// to the image's aspect.
				if (size == 1) {
					int width = (dpTransformUtils.Px2Dp(context, screenWidth))-20;
					int height = (width * 3) / 4;
					holder.gridView.setNumColumns(1);
					// A single-image entry must be a map holding Integer WIDTH and HEIGHT; a plain
					// string element fails this cast.
					int imageWidth = (Integer) ((Map) ((List) list.get(position).get("IMG")).get(0)).get("WIDTH");
					int imageHeight = (Integer) ((Map) ((List) list.get(position).get("IMG")).get(0)).get("HEIGHT");
					System.out.println("----------->123imagewidth:"+imageWidth);
					System.out.println("----------->123imageheight:"+imageHeight);
					System.out.println("----------->123width:"+width);
					System.out.println("----------->123height:"+height);
					System.out.println("----------->123WidthHeight:"+(double)imageWidth/(double)imageHeight+"比"+(double)width/(double)height+"           position:"+position);
					System.out.println("----------->123kuangheight:"+imageWidth*height/width);
					// An image wider than the box keeps the box width and shrinks its height. With
					// a box of 340 by 255, an 800x400 image gives 400*340/800 = 170. A 400x800
					// image keeps the full 340 by 255 box.
					if((double)imageWidth/(double)imageHeight>(double)width/(double)height){
						//延组件宽度至最宽
						RelativeLayout.LayoutParams relativeParams=(android.widget.RelativeLayout.LayoutParams) holder.gridView.getLayoutParams();
						relativeParams.height = dpTransformUtils.Dp2Px(context, (imageHeight*width/imageWidth));
						relativeParams.width = dpTransformUtils.Dp2Px(context, width);
						holder.gridView.setLayoutParams(relativeParams);
					}else{
						//延组件高度至最高

						RelativeLayout.LayoutParams relativeParams=(android.widget.RelativeLayout.LayoutParams) holder.gridView.getLayoutParams();
						relativeParams.width = dpTransformUtils.Dp2Px(context, width);
						relativeParams.height = dpTransformUtils.Dp2Px(context, height);
						holder.gridView.setLayoutParams(relativeParams);
					}

					
				} else if (size == 2) {

					// Two images take two columns and three to nine take three; more than nine
					// keep whatever column count the recycled grid had.
					holder.gridView.setNumColumns(2);
				} else if (size == 3 || size == 4 || size == 5 || size == 6 || size == 7 || size == 8 || size == 9) {
					holder.gridView.setNumColumns(3);
				}
				
				// A row first used for a single image keeps its fixed size unless it is reset.
				if (size != 1) {
					RelativeLayout.LayoutParams gridParams = (RelativeLayout.LayoutParams) holder.gridView.getLayoutParams();
					gridParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
					gridParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					holder.gridView.setLayoutParams(gridParams);
				}
				holder.gridView.setVisibility(View.VISIBLE);
				// A single image passes the raw IMG list of maps so the grid adapter can read its
				// size fields; several images pass the flattened URL array.
				if (size == 1) {
					igdAdapter = new InformationGridAdapter((List<Map<String, Object>>) list.get(position).get("IMG"), context);
				} else {
					igdAdapter = new InformationGridAdapter(urls, context);

				}
				// Called with the full screen width and a second argument of 0 before the adapter
				// is attached.
				igdAdapter.setData(screenWidth, 0);
				holder.gridView.setAdapter(igdAdapter);
			} else {
				holder.gridView.setVisibility(View.GONE);
			}

			// A non-null BYID marks the post as a repost: a card for the linked post is shown, and
			// its content comes from LINKEDSTATE.
			if (list.get(position).get("BYID") != null) {
				//transmit部分
				int tranCardWidth =  (dpTransformUtils.Px2Dp(context, screenWidth))*4/5-20;
				RelativeLayout.LayoutParams tranCardParams = (android.widget.RelativeLayout.LayoutParams) holder.tran_infor_lin.getLayoutParams();
				tranCardParams.width=dpTransformUtils.Dp2Px(context, tranCardWidth);
				holder.tran_infor_lin.setLayoutParams(tranCardParams);
				
				int tranGridWidth = ((dpTransformUtils.Px2Dp(context, screenWidth))*4/5-20)/3;								
				LinearLayout.LayoutParams tranGridParams = (LinearLayout.LayoutParams) holder.tranGrid.getLayoutParams();
				tranGridParams.width=dpTransformUtils.Dp2Px(context, tranGridWidth);
				tranGridParams.height=dpTransformUtils.Dp2Px(context, tranGridWidth);
				holder.tranGrid.setLayoutParams(tranGridParams);
				// The activity image sits in a FrameLayout, so its params are FrameLayout params;
				// the other card parts sit in LinearLayouts.
				FrameLayout.LayoutParams tranActivityGridParams =(android.widget.FrameLayout.LayoutParams) holder.tranActivityGrid.getLayoutParams();
				tranActivityGridParams.width=dpTransformUtils.Dp2Px(context, tranGridWidth);
				tranActivityGridParams.height=dpTransformUtils.Dp2Px(context, tranGridWidth);
				holder.tranActivityGrid.setLayoutParams(tranActivityGridParams);	
				LinearLayout.LayoutParams tranImageFrParams = (LinearLayout.LayoutParams)holder.tran_infor_activity_image_fr.getLayoutParams();
				tranImageFrParams.width=dpTransformUtils.Dp2Px(context, tranGridWidth);
				tranImageFrParams.height=dpTransformUtils.Dp2Px(context, tranGridWidth);
				holder.tran_infor_activity_image_fr.setLayoutParams(tranImageFrParams);
				LinearLayout.LayoutParams tranTextParams = (LinearLayout.LayoutParams) holder.tran_infor_text_rel.getLayoutParams();
				tranTextParams.width=dpTransformUtils.Dp2Px(context, tranCardWidth-tranGridWidth-20);
				tranTextParams.height=dpTransformUtils.Dp2Px(context, tranGridWidth-20);
				holder.tran_infor_text_rel.setLayoutParams(tranTextParams);
	//上半部分重新设置组件到屏幕大小,下面将所需要的数据进行填充
				holder.tran_infor_lin.setVisibility(View.VISIBLE);
				// A null LINKEDSTATE with BYID set means the linked post no longer exists.
				tranMap = (Map<String, Object>) list.get(position).get("LINKEDSTATE");
				System.out.println("------------>TRANMAP:"+tranMap);
				if(tranMap!=null){
					if(tranMap.get("ATMAPPING")!=null&&((Map) tranMap.get("ATMAPPING")).size()!=0){
						AtTextUtils.setText((Map) tranMap.get("ATMAPPING"), (String) tranMap.get("TEXT"), holder.tran_infor_text_body);
					}else{
						holder.tran_infor_text_body.setText((String) tranMap.get("TEXT"));
					}
					holder.tran_infor_username.setText("by : "+(String) tranMap.get("USER_NAME"));
					// urls and size are reused for the linked post's images, replacing the values
					// from the post's own grid.
					urls=null;
					List<String> IMGList1 = new ArrayList<String>();
					for (int i = 0; tranMap.get("IMG") != null && i < ((List<String>) tranMap.get("IMG")).size(); i++) {
						if (((List) tranMap.get("IMG")).get(i) instanceof Map) {
							System.out.println("-------->TRANURLTEST:"+(String) ((Map<String, String>) ((List) tranMap.get("IMG")).get(i)).get("URL"));
							IMGList1.add((String) ((Map<String, String>) ((List) tranMap.get("IMG")).get(i)).get("URL"));

						} else {
							IMGList1.add((String) ((List) tranMap.get("IMG")).get(i));
						}

					}

					if (tranMap.get("IMG") != null) {
						size = IMGList1.size();
						urls = IMGList1.toArray(new String[size]);
						System.out.println("InformationURLS:"+urls);
						for (String info : urls) {
							info=urlUtils.isHttp(info, 180, 180, 90);
							System.out.println("------->InformationafterURLS"+info);
						}
					}
					// Only the first linked image is shown, passed through isHttp with 180, 180,
					// 90 and loaded into the square thumbnail.
					if (urls != null && urls.length > 0) {
						urls[0]=urlUtils.isHttp(urls[0], 180, 180, 90);
						XOImageLoader.getInstance().load(urls[0], holder.tranGrid);
					}
					
					// TYPE 1 marks an event post. Its card swaps the thumbnail for an activity
					// picture and a date formatted as yyyy-MM-dd HH:mm from EVENTINFO's DATE.
					if(((Integer) tranMap.get("TYPE"))==1){
						holder.tranGrid.setVisibility(View.GONE);
						holder.tran_infor_activity_image_fr.setVisibility(View.VISIBLE);
						holder.tranActivityGrid.setVisibility(View.VISIBLE);
						holder.tran_infor_activity_text.setVisibility(View.VISIBLE);
						long activityDate = (Long) ((Map)tranMap.get("EVENTINFO")).get("DATE");
						System.out.println("------>INFORTRANACTIVITYDATE:"+activityDate);
						Date date = new Date(activityDate);
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						String activityDateString= sdf.format(date);
						holder.tran_infor_activity_text.setText(activityDateString);
						// EVENTINFO's TYPE, an Integer from 0 to 9, picks the background drawable;
						// any other value leaves the drawable the view already had.
						switch (((Integer) ((Map) tranMap.get("EVENTINFO")).get("TYPE"))) {
						case 0:
							holder.tranActivityGrid.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_back_ktv));
							break;
						case 1:
							holder.tranActivityGrid.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_back_meal));
							break;
						case 2:
							holder.tranActivityGrid.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_back_computergame));
							break;

						case 3:
							holder.tranActivityGrid.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_back_movie));
							break;
						case 4:
							holder.tranActivityGrid.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_back_shopping));
							break;

						case 5:
							holder.tranActivityGrid.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_back_sports));
							break;

						case 6:
							holder.tranActivityGrid.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_back_study));
							break;

						case 7:
							holder.tranActivityGrid.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_back_tablecards));
							break;

						case 8:
							holder.tranActivityGrid.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_back_travel));
							break;

						case 9:
							holder.tranActivityGrid.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_back_welfare));	
							break;
						default:

						}
					}else{
						// Non-event linked posts show the thumbnail and hide the three activity
						// views, so a recycled card does not keep an earlier event's picture.
						holder.tran_infor_activity_image_fr.setVisibility(View.GONE);
						holder.tranActivityGrid.setVisibility(View.GONE);
						holder.tran_infor_activity_text.setVisibility(View.GONE);
						holder.tranGrid.setVisibility(View.VISIBLE);
					}		
				}else{
					// Only the username view changes here; the card stays visible and the text and
					// image views keep what they held before.
					holder.tran_infor_username.setText("此状态已被删除");
				}
			} else {
				// Posts without BYID hide the whole card.
				holder.tran_infor_lin.setVisibility(View.GONE);
			}
			
			//设置activity
			
			if(((Integer) list.get(position).get("TYPE"))==1){
				holder.activityImageView.setVisibility(View.VISIBLE);
				holder.activityTime.setVisibility(View.VISIBLE);
				long activityDate = (Long) ((Map)list.get(position).get("EVENTINFO")).get("DATE");
				Date date = new Date(activityDate);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				String activityDateString= sdf.format(date);
				holder.activityTime.setText(activityDateString);
				switch (((Integer) ((Map) list.get(position).get("EVENTINFO")).get("TYPE"))) {
				case 0:
					holder.activityImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_back_ktv));
					break;
				case 1:
					holder.activityImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_back_meal));
					break;
				case 2:
					holder.activityImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_back_computergame));
					break;

				case 3:
					holder.activityImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_back_movie));
					break;
				case 4:
					holder.activityImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_back_shopping));
					break;

				case 5:
					holder.activityImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_back_sports));
					break;

				case 6:
					holder.activityImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_back_study));
					break;

				case 7:
					holder.activityImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_back_tablecards));
					break;

				case 8:
					holder.activityImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_back_travel));
					break;

				case 9:
					holder.activityImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_back_welfare));	
					break;
				default:

				}
			}else{
				holder.activityImageView.setVisibility(View.GONE);
				holder.activityTime.setVisibility(View.GONE);
			}
			// position is captured as final, and the list is read again at click time, so the
			// entry there then, not the one bound, supplies the extras.
			holder.personal_detail_rel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context,InforDetailActivity.class);
					
					String inforId = (String) ((Map) list.get(position)).get("_id");
					// DISTANCE that is null or a String gives an empty text; only a Double goes
					// through locationTextUtils.locationText.
					String locationString = "";
					if(((Map) list.get(position)).get("DISTANCE")==null||((Map) list.get(position)).get("DISTANCE") instanceof String){
						locationString = "";				
					}else{
						double location =  (Double) ((Map) list.get(position)).get("DISTANCE");
						locationString=locationTextUtils.locationText(location);
					}
					// CREATEDATE is passed on as text from CalendarUtils.getStandardDate, not as
					// milliseconds.
					long date = (Long) ((Map) list.get(position)).get("CREATEDATE");
					String dateString = CalendarUtils.getStandardDate(date);
					intent.putExtra("position", position);
					intent.putExtra("inforId", inforId);
					intent.putExtra("distance", locationString);
					intent.putExtra("date", dateString);
					// The like count is the size of the LIKE list, and the comment count is the
					// Integer in COMMITS; both keys must be present for the click to go through.
					intent.putExtra("likeText", ((List) ((Map) list.get(position)).get("LIKE")).size());
					intent.putExtra("commentText", ((Integer)((Map) list.get(position)).get("COMMITS")).intValue());
					// Event posts add isActivity true plus the formatted activity date and type;
					// other posts add only isActivity false.
					if(((Integer)((Map) list.get(position)).get("TYPE"))==1){
						intent.putExtra("isActivity", true);
						long activityDate = (Long) ((Map)((Map) list.get(position)).get("EVENTINFO")).get("DATE");
						Date date1 = new Date(activityDate);
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						String activityDateString= sdf.format(date1);
						intent.putExtra("activityDate", activityDateString);
						intent.putExtra("activityType", ((Integer) ((Map) ((Map) list.get(position)).get("EVENTINFO")).get("TYPE")).intValue());
					}else{
						intent.putExtra("isActivity", false);
					}
					// isTran is passed as the string "true" or "false", not as a boolean, so the
					// receiver must read it as a string.
					if(((Map) list.get(position)).get("BYID")!=null){
						Map<String, Object> tranmap1 = (Map<String, Object>) ((Map) list.get(position)).get("LINKEDSTATE");
						// A repost whose linked post is missing or empty starts the detail screen
						// at once with url "noUrl" and no linked text or name.
						if(tranmap1==null||tranmap1.size()==0){
							intent.putExtra("isTran", "true");
							intent.putExtra("url", "noUrl");

							intent.putExtra("isActivityForTranDetail", false);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
							return;
						}
					
						intent.putExtra("isTran", "true");
						intent.putExtra("tranText", (String) tranmap1.get("TEXT"));
						intent.putExtra("byName", (String) tranmap1.get("USER_NAME"));
						// The url extra is "noUrl" when there are no images. Otherwise it is the
						// original list of maps when the first element is a map, so the size
						// fields are kept, or the list of plain URL strings.
						if((List) tranmap1.get("IMG")!=null&&((List) tranmap1.get("IMG")).size()!=0){
							List<String> IMGList = new ArrayList<String>();
							for (int i = 0; i < ((List<String>) tranmap1.get("IMG")).size(); i++) {
								if (((List) tranmap1.get("IMG")).get(i) instanceof Map) {
									System.out.println("-------->TRANURLTEST:"+(String) ((Map<String, String>) ((List) tranmap1.get("IMG")).get(i)).get("URL"));
									IMGList.add((String) ((Map<String, String>) ((List) tranmap1.get("IMG")).get(i)).get("URL"));

								} else {
									IMGList.add((String) ((List) tranmap1.get("IMG")).get(i));
								}

							}	
							if(((List) tranmap1.get("IMG")).size()!=0&&((List) tranmap1.get("IMG")).get(0) instanceof Map){
								intent.putExtra("url", (Serializable) (List) tranmap1.get("IMG"));
							}else{
								intent.putExtra("url", (Serializable) IMGList);
							}
						}else{
							intent.putExtra("url", "noUrl");
						}
						
						//设置内部tran的活动信息
						if(((Integer) tranmap1.get("TYPE"))==1){
							intent.putExtra("isActivityForTranDetail", true);
							long activityDate = (Long) ((Map)tranmap1.get("EVENTINFO")).get("DATE");
							Date date1 = new Date(activityDate);
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
							String activityDateString= sdf.format(date1);
							intent.putExtra("activityDateForTranDetail", activityDateString);
							intent.putExtra("activityTypeForTranDetail", ((Integer) ((Map) tranmap1.get("EVENTINFO")).get("TYPE")).intValue());
						}else{
							intent.putExtra("isActivityForTranDetail", false);
						}
						
					}else{
						intent.putExtra("isTran","false");
					}
					
					
					System.out.println("------>informationgetitemidposition" + position);
					// FLAG_ACTIVITY_NEW_TASK lets startActivity work when the stored context is
					// not an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			});
			return convertView;
		} else {
			
			// Each thumbnail is a square a third of the converted screen width; with 360 each side
			// is 120 before Dp2Px.
			int width=(dpTransformUtils.Px2Dp(context, screenWidth))/3;
			LinearLayout.LayoutParams image1Params = (LinearLayout.LayoutParams) holder.image1.getLayoutParams();
			image1Params.width=dpTransformUtils.Dp2Px(context, width);
			image1Params.height=dpTransformUtils.Dp2Px(context, width);
			holder.image1.setLayoutParams(image1Params);
			LinearLayout.LayoutParams image2Params = (LinearLayout.LayoutParams) holder.image2.getLayoutParams();
			image2Params.width=dpTransformUtils.Dp2Px(context, width);
			image2Params.height=dpTransformUtils.Dp2Px(context, width);
			holder.image2.setLayoutParams(image2Params);
			LinearLayout.LayoutParams image3Params = (LinearLayout.LayoutParams) holder.image3.getLayoutParams();
			image3Params.width=dpTransformUtils.Dp2Px(context, width);
			image3Params.height=dpTransformUtils.Dp2Px(context, width);
			holder.image3.setLayoutParams(image3Params);
			
			
			
			// The first image of row n is at index 3n. With 7 images, row 2 covers index 6: 8 and
			// 7 are not below 7, so only image1 shows and the other two are hidden but keep their
			// space.
			if (position * 3 + 2 < (list.size())) {
				holder.image1.setVisibility(View.VISIBLE);
				holder.image2.setVisibility(View.VISIBLE);
				holder.image3.setVisibility(View.VISIBLE);
				String url1 = (String) list.get(position * 3).get("URL");
				// Each thumbnail URL goes through isHttp with 200, 200, 90 before it is loaded,
				// larger than the 180 used for post thumbnails.
				url1=urlUtils.isHttp(url1, 200, 200, 90);
				String url2 = (String) list.get(position * 3 + 1).get("URL");
				url2=urlUtils.isHttp(url2, 200, 200, 90);
				String url3 = (String) list.get(position * 3 + 2).get("URL");
				url3=urlUtils.isHttp(url3, 200, 200, 90);
				XOImageLoader.getInstance().load(url1, holder.image1);
				XOImageLoader.getInstance().load(url2, holder.image2);
				XOImageLoader.getInstance().load(url3, holder.image3);
			} else if ((position * 3 + 1) < (list.size())) {
				holder.image1.setVisibility(View.VISIBLE);
				holder.image2.setVisibility(View.VISIBLE);
				holder.image3.setVisibility(View.INVISIBLE);
				String url1 = (String) list.get(position * 3).get("URL");
				url1=urlUtils.isHttp(url1, 200, 200, 90);
				String url2 = (String) list.get(position * 3 + 1).get("URL");
				url2=urlUtils.isHttp(url2, 200, 200, 90);
				XOImageLoader.getInstance().load(url1, holder.image1);
				XOImageLoader.getInstance().load(url2, holder.image2);

			} else {
				holder.image1.setVisibility(View.VISIBLE);
				holder.image2.setVisibility(View.INVISIBLE);
				holder.image3.setVisibility(View.INVISIBLE);
				String url1 = (String) list.get(position * 3).get("URL");
				url1=urlUtils.isHttp(url1, 200, 200, 90);
				XOImageLoader.getInstance().load(url1, holder.image1);
			}

			return convertView;
		}

	}
	
	/**
	 * After this, post mode reports zero rows until setData runs again, while thumbnail mode and
	 * any pending click read a null list.
	 */
	public void deleteList(){
		this.list=null;
	}
}
