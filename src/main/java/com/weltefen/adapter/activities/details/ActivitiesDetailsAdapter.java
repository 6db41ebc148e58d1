/*
 * Backs a list of remark rows by reading two parallel lists at the same index. The remark list
 * holds maps with CONTENT, DATE, UID, REPLY and REPLYNAME. The user list holds the author's name,
 * college, school and icon. setData and setUserInforData either replace or append to their list,
 * so both must be called with the same refresh flag and matching batches to keep position i in
 * each list describing the same remark.
 */
package com.weltefen.adapter.activities.details;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltefen.R;
import com.weltefen.utils.UserUtils;
import com.weltefen.utils.calendar.CalendarUtils;
import com.weltefen.widget.circularicon.CircularImage;

import java.util.List;
import java.util.Map;

public class ActivitiesDetailsAdapter extends BaseAdapter{
	private List<Map<String, Object>> list;
	private Context context;
	ViewHolder holder;
	private List<Map<String, Object>> userInforList;

	/**
	 * When there is no list yet or mark_refresh is true, the caller's list object itself is
	 * stored. Otherwise the new batch is appended to that stored list, which mutates the list the
	 * caller first passed in. The context is replaced on every call.
	 */
	public void setData(Context context, List<Map<String, Object>> map,boolean mark_refresh) {
		if(null==list||mark_refresh){
			this.list=map;
		}else{
			list.addAll(map);
		}
		this.context = context;
	}
	/**
	 * Follows the same replace-or-append rule as setData. getCount only measures the remark list,
	 * so this list needs at least as many entries, or getView will index past its end.
	 */
	public void setUserInforData(List<Map<String, Object>> infor,boolean mark_refresh){
		if(null==userInforList||mark_refresh){
			this.userInforList=infor;
		}else{
			userInforList.addAll(infor);
		}
	}
	@Override
	public int getCount() {
		// Before setData runs, the list is null and the adapter shows zero rows.
		return list==null?0:list.size();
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
		// A fresh row is inflated and its views are cached in a ViewHolder stored as the tag.
		// Recycled rows reuse that holder and skip the findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activities_remark_item, null);
			holder.body = (TextView)convertView.findViewById(R.id.activities_remark_body);
			holder.nameView = (TextView) convertView.findViewById(R.id.activities_remark_name);
			holder.college = (TextView) convertView.findViewById(R.id.activities_remark_college);
			holder.school = (TextView) convertView.findViewById(R.id.activities_remark_school);
			holder.user_photo = (CircularImage) convertView.findViewById(R.id.activities_cover_user_photo);
			holder.time = (TextView) convertView.findViewById(R.id.activities_remark_time);
			holder.reply= (TextView) convertView.findViewById(R.id.activities_remark_reply);
			holder.replyName=(TextView)convertView.findViewById(R.id.activities_remark_reply_name);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// Both branches set the visibility of the reply views explicitly, because a recycled row
		// may still show the reply state of the remark it displayed before.
		if(list.get(position).get("REPLY")!=null){
			holder.nameView.setText((String)userInforList.get(position).get("name"));
			holder.reply.setVisibility(View.VISIBLE);
			holder.replyName.setVisibility(View.VISIBLE);
			holder.replyName.setText((String)list.get(position).get("REPLYNAME"));
		}else{
			holder.nameView.setText((String)userInforList.get(position).get("name"));
			holder.reply.setVisibility(View.GONE);
			holder.replyName.setVisibility(View.GONE);
		}
		
		holder.college.setText((String)userInforList.get(position).get("college"));
		holder.school.setText((String)userInforList.get(position).get("school"));
		// Rows whose college equals the fixed value compared here get a 10-pixel left margin,
		// white text and a shaped background. The else branch restores margin 0, grey text and a
		// white background, so recycled rows never keep the other styling.
		if(((String)userInforList.get(position).get("college")).equals("同校")){
			RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) holder.college.getLayoutParams(); 
			rl.leftMargin = 10;
			holder.college.setLayoutParams(rl);
			holder.college.setTextColor(context.getResources().getColor(R.color.white));
			holder.college.setBackground(context.getResources().getDrawable(R.drawable.shape_same_college));
		}else{
			RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) holder.college.getLayoutParams(); 
			rl.leftMargin = 0;
			holder.college.setLayoutParams(rl);
			holder.college.setTextColor(context.getResources().getColor(R.color.grey));
			holder.college.setBackgroundColor(context.getResources().getColor(R.color.white));
		}
		holder.body.setText((String)list.get(position).get("CONTENT"));
		// DATE must be stored as a Long, because the cast and unboxing fail on any other type or
		// on null.
		long date=(Long)list.get(position).get("DATE");
		String dateString=CalendarUtils.getStandardDate(date);//发表时间
		holder.time.setText(dateString);
		// The avatar is looked up by the remark's UID together with the icon from the parallel
		// user entry.
		UserUtils.setUserAvatar(context, (String)list.get(position).get("UID"), holder.user_photo, (String)userInforList.get(position).get("icon"));
		return convertView;
	}
	private static class ViewHolder {
		TextView nameView,time,location,body,college,school;
		CircularImage user_photo;
		TextView reply,replyName;
	}
}
