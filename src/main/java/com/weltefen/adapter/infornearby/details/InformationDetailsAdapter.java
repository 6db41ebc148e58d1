/*
 * Backs a list whose rows show an entry's text, time, avatar and optional reply name next to its
 * author's name, college and school. Each row pairs an entry of list, holding keys such as
 * "CONTENT", "COMDATE", "UID" and "REPLY", with the entry at the same index of userInforList,
 * holding "name", "college", "school" and "icon". Both lists are filled through setData and
 * setUserInforData, which append when paging and replace on refresh, and they must stay aligned
 * index for index because getView reads both at one position. setData also supplies the Context
 * used for inflation and resources, so it must run before the list is shown.
 */
package com.weltefen.adapter.infornearby.details;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltefen.R;
import com.weltefen.utils.UserUtils;
import com.weltefen.utils.attext.AtTextUtils;
import com.weltefen.utils.calendar.CalendarUtils;
import com.weltefen.widget.circularicon.CircularImage;

import java.util.List;
import java.util.Map;

public class InformationDetailsAdapter extends BaseAdapter {
	private List<Map<String, Object>> list;
	private List<Map<String, Object>> userInforList;
	ViewHolder holder;
	private Context context;

	/**
	 * Appends when a list already exists and isRefresh is false; otherwise, including the first
	 * call, the reference is replaced. E.g. with 10 rows, setData(ctx, five, false) gives 15 rows,
	 * while setData(ctx, five, true) gives 5. addAll writes into the list object first passed in,
	 * so the caller's list grows too.
	 */
	public void setData(Context context, List<Map<String, Object>> list,boolean isRefresh) {
		if(this.list!=null&&isRefresh==false ){
			this.list.addAll(list);
		}else{
			this.list = list;
		}
		this.context = context;
	}
	/*
	 * 有用户的名字和图片
	 */
	public void setUserInforData(List<Map<String, Object>> userInforList,boolean isRefresh) {
		// Same append-or-replace rule as setData, which keeps indexes matching list's when both
		// are called with the same isRefresh.
		if(this.userInforList!=null&&isRefresh==false ){
			this.userInforList.addAll(userInforList);
		}else{
			this.userInforList = userInforList;
		}

	}

	@Override
	public int getCount() {
		// The row count follows list alone, so userInforList must hold at least as many entries or
		// getView fails on get(position).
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

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Inflating with a null root drops the item layout's own root layout params.
		if (convertView == null) {
			holder = new ViewHolder();
			
			convertView = LayoutInflater.from(context).inflate(R.layout.infor_remark_item, null);
			holder.body = (TextView) convertView.findViewById(R.id.infor_remark_body);
			holder.nameView = (TextView) convertView.findViewById(R.id.infor_remark_name);
			holder.college = (TextView) convertView.findViewById(R.id.infor_remark_college);
			holder.school = (TextView) convertView.findViewById(R.id.infor_remark_school);
			holder.user_photo = (CircularImage) convertView.findViewById(R.id.infor_cover_user_photo);
			holder.time = (TextView) convertView.findViewById(R.id.infor_remark_time);
			holder.reply = (TextView) convertView.findViewById(R.id.infor_remark_reply);
			holder.replyName = (TextView) convertView.findViewById(R.id.infor_remark_reply_name);
			convertView.setTag(holder);
		} else {
			holder =  (ViewHolder) convertView.getTag();
		}
		// A non-null "REPLY" shows the reply label and "REPLYNAME"; otherwise both views are set
		// GONE, so a recycled row does not keep a previous reply visible.
		if(list.get(position).get("REPLY")!=null){
			holder.nameView.setText((String) userInforList.get(position).get("name"));
			holder.reply.setVisibility(View.VISIBLE);
			holder.replyName.setVisibility(View.VISIBLE);
			holder.replyName.setText((String) list.get(position).get("REPLYNAME"));
		}else{
			holder.nameView.setText((String) userInforList.get(position).get("name"));
			holder.reply.setVisibility(View.GONE);
			holder.replyName.setVisibility(View.GONE);
		}
		holder.college.setText((String) userInforList.get(position).get("college"));
		holder.school.setText((String) userInforList.get(position).get("school"));

		// The literal "同校" gets white text on shape_same_college with a 10-pixel left margin; any
		// other value resets the margin to 0 with grey text on white. Both branches set every one
		// of these properties, so recycled rows carry no old styling. equals is called on the
		// college value, so it must be non-null.
		if(userInforList.get(position).get("college").equals("同校")){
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
		// AtTextUtils receives the "ATMAPPING" map with the "CONTENT" string and writes the result
		// into body.
		AtTextUtils.setText((Map<String, Object>) list.get(position).get("ATMAPPING"),(String) list.get(position).get("CONTENT"),holder.body);

		// The cast unboxes through Long, so "COMDATE" must be stored as a Long; a null or Integer
		// value throws.
		long date = (long) list.get(position).get("COMDATE");
		String dateString =  CalendarUtils.getStandardDate(date);
		holder.time.setText(dateString);
		// The avatar combines this entry's "UID" with the icon from userInforList at the same
		// index.
		UserUtils.setUserAvatar(context, (String)list.get(position).get("UID"), holder.user_photo, (String)userInforList.get(position).get("icon"));
		return convertView;
	}

	private static class ViewHolder {
		TextView nameView;
		TextView body;
		TextView college;
		TextView school;
		TextView time;
		TextView reply;
		TextView replyName;
		CircularImage user_photo;
	}
}
