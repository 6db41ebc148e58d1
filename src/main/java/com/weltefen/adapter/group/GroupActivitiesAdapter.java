/*
 * Lists group activities from server maps, showing the title, date, time and place. Tapping a row
 * opens the activity's detail screen with the same fields. setData supplies the context and list
 * and must run before binding.
 */
package com.weltefen.adapter.group;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weltefen.R;
import com.weltefen.activity.group.activitiesdetail.GroupActivitiesDetailActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 群活动列表：活动名、日期、时间、地点；点一行打开群活动详情。
 */
public class GroupActivitiesAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> list;
	private int screenWidth;
	private int screenHeight;

	public void setData(Context context, List<Map<String, Object>> list, int screenWidth, int screenHeight) {
		this.context = context;
		this.list = list;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
	}

	@Override
	public int getCount() {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only the row view is recycled; the four TextViews are looked up again on every bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.group_activities_item, null);
		}
		TextView title = (TextView) convertView.findViewById(R.id.group_activity_title);
		TextView date = (TextView) convertView.findViewById(R.id.group_activity_date);
		TextView time = (TextView) convertView.findViewById(R.id.group_activity_time);
		TextView address = (TextView) convertView.findViewById(R.id.group_activity_address);

		final Map<String, Object> event = list.get(position);
		// DATE 为毫秒
		Date eventDate = new Date(((Number) event.get("DATE")).longValue());
		title.setText((String) event.get("TITLE"));
		// Both formats use the device's default time zone, so the same DATE value can show a
		// different day on devices in different zones.
		date.setText(new SimpleDateFormat("yyyy-MM-dd").format(eventDate));
		time.setText(new SimpleDateFormat("HH:mm").format(eventDate));
		address.setText((String) event.get("DESC"));

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, GroupActivitiesDetailActivity.class);
				// The map is captured as final, so the click uses the entry bound to this row at
				// bind time.
				intent.putExtra("activityId", (String) event.get("_id"));
				intent.putExtra("activityName", (String) event.get("TITLE"));
				// Passes DATE as its raw string form, e.g. a Long 86400000 becomes "86400000", not
				// the formatted date.
				intent.putExtra("activityTime", "" + event.get("DATE"));
				intent.putExtra("activityAddress", (String) event.get("DESC"));
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
