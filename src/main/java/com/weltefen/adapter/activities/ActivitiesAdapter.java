/*
 * Binds a list of activity records, each a map with string keys, to list rows built from a reused
 * layout, and lets the user open a record or toggle its like. setData replaces or extends the
 * backing list, and getView reads each map by key to fill the texts, the cover size and image, the
 * like icon and a schedule line. A row tap starts the detail screen with the record's "_id". A
 * like tap flips the icon at once and calls the controller with a handler. When the reply's
 * RETCODE is "success", that handler edits the record's LIKE list and refreshes the rows. The
 * adapter, its click listeners and its handlers share the list, the context and the last bound
 * holder.
 */
package com.weltefen.adapter.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alralia.android.net.XOImageLoader;
import com.weltefen.R;
import com.weltefen.activity.activities.ActivitiesDetailActivity;
import com.weltefen.controller.activities.ActivitiesController;
import com.weltefen.utils.PreferenceUtils;
import com.weltefen.utils.calendar.CalendarUtils;
import com.weltefen.utils.dptransform.dpTransformUtils;
import com.weltefen.utils.url.urlUtils;
import com.weltefen.widget.drawablecentertextView.DrawableCenterTextView;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class ActivitiesAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Rows are read by keys such as COVER, KIND, TITLE, LIKE, COMMITS, JOINER, IGNAME, DATE,
	 * LOCATION, TIME and _id; LIKE is a list of user id strings whose size is the shown like
	 * count.
	 */
	private List<Map<String, Object>> list;
	private String activitiesId;
	private int screenWidth;
	private Handler mainHandler;
	private String transkey;
	/**
	 * Message codes handed to the controller and matched again in mHandler.handleMessage, which
	 * also treats -1 as a failed request.
	 */
	private static final int DELETE_LIKE_2_IG_ACTIVITIES = 1;
	private static final int LIKE_2_IG_ACTIVITIES = 2;
	
	/**
	 * Holder of the row bound most recently in getView; the like handlers write the new count into
	 * this holder before refreshing.
	 */
	ViewHolder holder;

	public ActivitiesAdapter(Context context) {
		super();
		this.context = context;
	}

	/**
	 * A null current list or isRefresh true swaps in the given list; otherwise its items are
	 * appended to the list already held, so that list object is changed in place. Nothing here
	 * calls notifyDataSetChanged.
	 */
	public void setData(Context context, List<Map<String, Object>> list,
			int screenWidth, boolean isRefresh) {
		this.context = context;
		this.screenWidth = screenWidth;
		if (this.list == null || isRefresh) {
			this.list = list;
		} else {
			this.list.addAll(list);
		}
	}

	@Override
	public int getCount() {
		// Before the first setData, or after deleteList, the adapter reports zero rows.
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Views are inflated and looked up only when no recycled view is passed; a recycled view
		// brings its holder back through its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activities_item, null);
			holder.activitiesLin = (LinearLayout) convertView
					.findViewById(R.id.activities_lin);
			holder.title = (TextView) convertView
					.findViewById(R.id.activities_title);
			holder.coverFr = (FrameLayout) convertView
					.findViewById(R.id.activitities_cover_fr);
			holder.likeNum = (DrawableCenterTextView) convertView
					.findViewById(R.id.activities_cover_like_num);
			holder.commentNum = (DrawableCenterTextView) convertView
					.findViewById(R.id.activities_cover_comment_num);
			holder.collectNum = (DrawableCenterTextView) convertView
					.findViewById(R.id.activities_cover_collect_num);
			holder.cover = (ImageView) convertView
					.findViewById(R.id.activities_cover_image);
			holder.type = (DrawableCenterTextView) convertView
					.findViewById(R.id.activities_cover_type_text);
			holder.IGName = (TextView) convertView
					.findViewById(R.id.activities_ig_name);
			holder.createDate = (TextView) convertView
					.findViewById(R.id.activities_createdate);
			holder.place = (TextView) convertView
					.findViewById(R.id.activities_place);
			holder.firstDate = (TextView) convertView
					.findViewById(R.id.activities_date_first);
			holder.lastDate = (TextView) convertView
					.findViewById(R.id.activities_date_last);
			holder.like = (Button) convertView
					.findViewById(R.id.activities_cover_like_imagebutton);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		/**
		 * setOnclick
		 */
		holder.like.setOnClickListener(new MyOnClick(position,holder.like));
		// Both listeners are replaced on every bind, not only on inflate, so a recycled row's
		// clicks act on the position it now shows.
		holder.activitiesLin.setOnClickListener(new MyOnClick(position));

		/**
		 * Px2Dp arrange the screenWidth to dp from px
		 */
		int width = dpTransformUtils.Px2Dp(context, screenWidth);

		/**
		 * activities
		 */
		LinearLayout.LayoutParams activitiesLinParams = (LinearLayout.LayoutParams) holder.activitiesLin
				.getLayoutParams();
		// Row width is the screen width in dp less 10 dp per side, turned back into px; with a
		// density of 3, 1080 px becomes 360 dp, then 340 dp, then 1020 px. The 30 top margin is
		// raw px.
		activitiesLinParams.width = dpTransformUtils.Dp2Px(context, width - 10
				- 10);
		activitiesLinParams.topMargin = 30;
		holder.activitiesLin.setLayoutParams(activitiesLinParams);

		/**
		 * cover
		 */
		LinearLayout.LayoutParams coverFrParams = (LinearLayout.LayoutParams) holder.coverFr
				.getLayoutParams();
		coverFrParams.width = dpTransformUtils.Dp2Px(context, width - 10 - 10);
		// The cover frame is 3:4 of that width, multiplied before the integer division: 1020 * 3 /
		// 4 = 765 px.
		coverFrParams.height = dpTransformUtils.Dp2Px(context, width - 10 - 10)
				* 3 / 4;
		holder.coverFr.setLayoutParams(coverFrParams);
		// The image view gets the same size as its frame so the loaded cover fills it.
		android.widget.FrameLayout.LayoutParams coverParams = (android.widget.FrameLayout.LayoutParams) holder.cover
				.getLayoutParams();
		coverParams.width = dpTransformUtils.Dp2Px(context, width - 10 - 10);
		coverParams.height = dpTransformUtils
				.Dp2Px(context, width - 10 - 10) * 3 / 4;
		holder.cover.setLayoutParams(coverParams);
		
		int collectToScreenRight = (int) context.getResources().getDimension(
				R.dimen.activities_item_edge_distance);
		System.out.println("--------->"+"ActivitiesAdapter"+"collectToScrenRight:"+collectToScreenRight);
		/**
		 * data
		 */
		String url = (String) list.get(position).get("COVER");
		// A null COVER skips the load; other covers are first passed through urlUtils.isHttp.
		if (url != null) {
			url = urlUtils.isHttp(url);
			XOImageLoader.getInstance().load(url, holder.cover);
		}

		holder.type.setText((String) list.get(position).get("KIND"));
		holder.title.setText((String) list.get(position).get("TITLE"));
		// LIKE must be a list, since its size is the count; the cast fails on any other type.
		holder.likeNum.setText(String.valueOf(((List<String>) list.get(position)
				.get("LIKE")).size())); // like
		// String concatenation turns a number into text and a missing value into the text "null".
		holder.commentNum.setText(list.get(position).get("COMMITS") + ""); // comment
		holder.collectNum.setText(list.get(position).get("JOINER") + "");
		holder.IGName.setText((String) list.get(position).get("IGNAME"));
		String date = CalendarUtils.getStandardDate((Long) list.get(position)
				.get("DATE"));
		holder.createDate.setText(date);
		holder.place.setText((String) list.get(position).get("LOCATION"));

		/**
		 * show whether the current user already likes this activity
		 */
		
		String MyId = PreferenceUtils.getInstance(context).getSettingUserID();
		List<String> likeList = (List<String>) list.get(position).get("LIKE");
		// The filled icon marks rows whose LIKE list holds the stored user id; the click handler
		// reads the same test to choose between liking and unliking.
		if( likeList.contains(MyId)){
			holder.like.setBackground(context.getResources().getDrawable(R.drawable.icon_like_filled_activity));
		}else{
			holder.like.setBackground(context.getResources().getDrawable(R.drawable.icon_like_empty_activity));
		}   
		

		/**
		 * the activity time
		 */
		Map<String, Object> timeMap = (Map<String, Object>) list.get(position)
				.get("TIME");
		// STARTDATE and ENDDATE must hold at least eight characters, read as year 0-3, month 4-5
		// and day 6-7; STARTTIME and ENDTIME need four, hour 0-1 and minute 2-3. Shorter strings
		// throw StringIndexOutOfBoundsException.
		int timeType = (Integer) timeMap.get("TYPE");
		String startDate = (String) timeMap.get("STARTDATE");
		String startY = startDate.substring(0, 4);
		String startM = startDate.substring(4, 6);
		String startD = startDate.substring(6, 8);
		String endDate = (String) timeMap.get("ENDDATE");
		String endY = endDate.substring(0, 4);
		String endM = endDate.substring(4, 6);
		String endD = endDate.substring(6, 8);
		String startTime = (String) timeMap.get("STARTTIME");
		String startHour = startTime.substring(0, 2);
		String startMin = startTime.substring(2, 4);
		String endTime = (String) timeMap.get("ENDTIME");
		String endHour = endTime.substring(0, 2);
		String endMin = endTime.substring(2, 4);
		// TYPE 0 shows one span from start date and time to end date and time; TYPE 1 shows a date
		// range with daily hours; any other TYPE shows a date range with the weekdays in COUNT.
		if (timeType == 0) {
			holder.firstDate.setText(startM + "月" + startD + "日" + " "
					+ startHour + " : " + startMin + " 至");
			holder.lastDate.setText(endM + "月" + endD + "日" + " " + endHour
					+ " : " + endMin);
		} else if (timeType == 1) {
			holder.firstDate.setText(startM + "月" + startD + "日" + " - "
					+ endM + "月" + endD + "日");
			holder.lastDate.setText("每天 " + startHour + " : " + startMin
					+ " - " + endHour + " : " + endMin);
		} else {
			List<Integer> week = (List<Integer>) timeMap.get("COUNT");
			String str = "";
			String infor = "";

			// Each COUNT value 0 to 6 maps to a weekday character starting with Sunday, and each
			// is followed by a comma, so [1, 3] gives "一,三,". A value outside 0 to 6 repeats the
			// previous character, or an empty one if it comes first.
			for (Integer temp : week) {
				if (temp == 0) {
					infor = "日";
				} else if (temp == 1) {
					infor = "一";
				} else if (temp == 2) {
					infor = "二";
				} else if (temp == 3) {
					infor = "三";
				} else if (temp == 4) {
					infor = "四";
				} else if (temp == 5) {
					infor = "五";
				} else if (temp == 6) {
					infor = "六";
				}
				String weekNum = infor + ",";
				str += weekNum;
			}

			holder.firstDate.setText(startM + "月" + startD + "日" + " - "
					+ endM + "月" + endD + "日");
			holder.lastDate.setText("每周 " + str);
		}

		return convertView;
	}

	/**
	 * delete all lists 
	 */
	public void deleteList() {
		// After this, getCount returns zero and the next setData swaps in its list whatever
		// isRefresh is.
		this.list = null;
	}


	private static class ViewHolder {
		LinearLayout activitiesLin;
		TextView title;
		FrameLayout coverFr;
		DrawableCenterTextView likeNum;
		DrawableCenterTextView commentNum;
		DrawableCenterTextView collectNum;
		ImageView cover;
		DrawableCenterTextView type;
		TextView IGName;
		TextView createDate;
		TextView place;
		TextView lastDate;
		TextView firstDate;
		Button like;

	}
	
	
	/**
	 * One listener type serves both the row and the like button and chooses by the clicked view's
	 * id; only the two-argument constructor sets likeButton, and only the like case uses it.
	 */
	private class MyOnClick implements View.OnClickListener{
		
		private int itemPosition;
		private Button likeButton;
		
		public MyOnClick(int position){
			this.itemPosition = position;
		}
		
		public MyOnClick(int position,Button likeButton) {
			this.itemPosition = position;
			this.likeButton = likeButton;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.activities_lin:
				/**
				 * intent the activitiesDetail
				 */
				activitiesId = (String) (list.get(itemPosition)).get("_id");
				Intent toDetailIntent = new Intent(context, ActivitiesDetailActivity.class);
				toDetailIntent.putExtra("activitiesId",
						activitiesId);
				toDetailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(toDetailIntent);
				break;
				
			case R.id.activities_cover_like_imagebutton:
				String MyId = PreferenceUtils.getInstance(context).getSettingUserID();
				// The handler keeps the clicked item and user id. The reply can then update that
				// row's LIKE list even after the view has been recycled or the list refreshed.
				mainHandler = new mHandler(itemPosition,MyId);
				List<String> likeList = (List<String>) list.get(itemPosition).get("LIKE");
				
				transkey = PreferenceUtils.getInstance(context).getSettingUserTRANSKEY();
				activitiesId = (String) (list.get(itemPosition)).get("_id");
				// The icon changes before the reply, but LIKE changes only on a successful reply,
				// so the next tap tests the list as last updated by a reply.
				if(likeList.contains(MyId)){//unlike
					likeButton.setBackground(context.getResources().getDrawable(R.drawable.icon_like_empty_activity));
					ActivitiesController.deleteLike2IGActivities(transkey, activitiesId, mainHandler, DELETE_LIKE_2_IG_ACTIVITIES);
				}else{//like
					likeButton.setBackground(context.getResources().getDrawable(R.drawable.icon_like_filled_activity));
					ActivitiesController.like2IGActivities(transkey, activitiesId, mainHandler, LIKE_2_IG_ACTIVITIES);
				}
				
				break;
				
			default:
				break;
			}
			
		}
		
	}
	
	/**
	 * Built with no Looper argument inside onClick, the handler is tied to that thread's Looper,
	 * so handleMessage runs where views may be touched.
	 */
	class mHandler extends Handler{
		private int itemPosition;
		private String myId;
		private Map<String, Object> item;
		
		public mHandler(int position){
			this.itemPosition = position;
		} 
		
		public mHandler(int position,String MyId) {
			this.itemPosition = position;
			this.myId = MyId;
			this.item = list.get(position);
		}

		@Override
		public void handleMessage(Message msg) {
			Bundle data ;
			switch (msg.what) {
			case LIKE_2_IG_ACTIVITIES :
					data = msg.getData();
				try {
					ObjectMapper mapper = new ObjectMapper();
					// The reply body is read from the bundle key "json" as a map; a parse or read
					// error is printed and leaves the record unchanged.
					Map<String ,Object> getIGActivitiesMapdesc = mapper.readValue(data.getString("json"), Map.class);
					if(getIGActivitiesMapdesc.get("RETCODE")!= null){
						if(getIGActivitiesMapdesc.get("RETCODE").equals("success")){
							System.out.println("getIGActivitiesMapdesc:"+getIGActivitiesMapdesc);
							
							// The count is taken before the id is added and then raised by one;
							// notifyDataSetChanged then rebinds the visible rows from the list, so
							// each row shows its own LIKE size.
							int likenum = ((List)item.get("LIKE")).size();
							likenum++;
							((List)item.get("LIKE")).add(myId);
							holder.likeNum.setText(String.valueOf(likenum));
							
							notifyDataSetChanged();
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
				
				
			case DELETE_LIKE_2_IG_ACTIVITIES:
					data = msg.getData();
				try {
					ObjectMapper mapper = new ObjectMapper();
					Map<String ,Object> getIGActivitiesMapdesc = mapper.readValue(data.getString("json"), Map.class);
					if(getIGActivitiesMapdesc.get("RETCODE")!= null){
						if(getIGActivitiesMapdesc.get("RETCODE").equals("success")){
							System.out.println("getIGActivitiesMapdesc:"+getIGActivitiesMapdesc);
							
							int delikenum = ((List)item.get("LIKE")).size();
							// The id is removed only from a non-empty list, and List.remove drops
							// its first match; an empty list keeps the count at zero.
							if(delikenum>0){
								delikenum--;
								((List)item.get("LIKE")).remove(myId);
							}
							holder.likeNum.setText(String.valueOf(delikenum));
							notifyDataSetChanged();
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
				
			// A failed request only shows a toast; LIKE is not changed, so the icon set at the tap
			// stays until the row is bound again.
			case -1:
				Toast.makeText(context, "网络请求失败", Toast.LENGTH_LONG).show();
			}
		}
	}
	
}
