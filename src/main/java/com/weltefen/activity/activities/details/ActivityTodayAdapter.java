/*
 * Binds a list of activity maps to rows showing start time, title and location, and opens
 * ActivitiesDetailActivity with the row's _id when a row is tapped. Each entry must be a HashMap
 * with a HashMap under TIME and non-null TITLE, LOCATION and _id.
 */
package com.weltefen.activity.activities.details;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.weltefen.R;
import com.weltefen.activity.activities.ActivitiesDetailActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 今日活动的适配器
 */
public class ActivityTodayAdapter extends BaseAdapter{
	private List<Map<String, Object>>itemList;
	private Context context = null;
	/**
	 * Shared by all rows: getView overwrites these three slots on every call, so they only hold
	 * the views of the row built most recently.
	 */
	private TextView[] holder = null;
	ListView listView = null;
	
	public ActivityTodayAdapter(Context context, List<Map<String, Object>> itemList, ListView listView) {
		this.context = context;
		this.itemList = itemList;
		this.holder = new TextView[3];
		this.listView = listView;
	}

	public int getCount() {
		return itemList.size();
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) { 
		// A new row is inflated on every call; convertView is never reused.
		View view=LayoutInflater.from(context).inflate(
				R.layout.activities_calendar_info, null);
		holder[0]=(TextView) view.findViewById(R.id.activity_calendar_time);
		holder[1]=(TextView) view.findViewById(R.id.activity_calendar_name);
		holder[2]=(TextView) view.findViewById(R.id.activity_calendar_address);
		HashMap<String, Object> item=(HashMap<String, Object>) itemList.get(position);
		//设置TextView的显示
		Object startTimeValue = ((HashMap<String,Object>)item.get("TIME")).get("STARTTIME");
		// STARTTIME is read as an "HHMM" string of at least four characters, so "0930" shows as
		// "09:30"; when it is missing, the time view keeps its layout text.
		String startTime = startTimeValue == null ? null : startTimeValue.toString();
		if(startTime != null) {
			holder[0].setText(startTime.substring(0,2) + ":" + startTime.substring(2,4));
		}
		holder[1].setText(item.get("TITLE").toString());
		holder[2].setText(item.get("LOCATION").toString());
		
		ItemListener itemListener = new ItemListener(item.get("_id").toString());
		view.setOnClickListener(itemListener);
		return view;
	}
	
	/**
	 * Captures each row's activity id and sends it as the activitiesId extra.
	 */
	class ItemListener implements View.OnClickListener {
		String aid = null;
		
		public ItemListener(String aid) {
			this.aid = aid;
		}
		
		public void onClick(View v) {
			Intent intent = new Intent(context, ActivitiesDetailActivity.class);
			intent.putExtra("activitiesId", this.aid);
			context.startActivity(intent);
		}
	}

	public List<Map<String, Object>> getItemList() {
		return itemList;
	}

	public void setItemList(List<Map<String, Object>> itemList) {
		this.itemList = itemList;
	}
}
