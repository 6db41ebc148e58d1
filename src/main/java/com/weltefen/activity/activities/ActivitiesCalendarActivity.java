/*
 * Shows the seven days of the current week, Monday first, and lists the planned activities that
 * fall on the selected day. Each onResume asks UserInfoController for the calendar and passes a
 * new MHandler. That handler parses the JSON reply, replaces eventList and calls selectDay again
 * for the day already chosen. selectDay filters eventList through isOnDay, sorts the matches by
 * start time and gives them to the adapter. Until the first reply arrives, eventList is empty and
 * the list shows its empty view.
 */
package com.weltefen.activity.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.weltefen.R;
import com.weltefen.activity.BaseActivity;
import com.weltefen.activity.activities.details.ActivityTodayAdapter;
import com.weltefen.controller.user.UserInfoController;
import com.weltefen.utils.PreferenceUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * 我的日历：本周七天，列出加入计划的活动中在所选那天进行的
 */
public class ActivitiesCalendarActivity extends BaseActivity {
	/**
	 * The message "what" used for the calendar reply. MHandler treats -1 as a failed request.
	 */
	private static final int GET_ACTIVITIES_CALENDAR = 1;
	private static final int[] WEEK_IDS = { R.id.calendar_week_1, R.id.calendar_week_2, R.id.calendar_week_3,
			R.id.calendar_week_4, R.id.calendar_week_5, R.id.calendar_week_6, R.id.calendar_week_7 };
	private static final String[] WEEK_NAMES = { "一", "二", "三", "四", "五", "六", "日" };

	private TextView weekTitle;
	private TextView[] weekViews = new TextView[7];
	private ListView listView;
	private ActivityTodayAdapter adapter;
	private Calendar[] weekDays = new Calendar[7]; // 本周一到周日
	/**
	 * Index 0-6 of the chosen day, Monday = 0. It is kept so that a refreshed eventList is shown
	 * again for the same day.
	 */
	private int selected;
	/**
	 * Event maps exactly as the server's EVENTS array returns them. Each successful reply replaces
	 * the whole list.
	 */
	private List<Map<String, Object>> eventList = new ArrayList<Map<String, Object>>();
	/**
	 * Read once here and reused for every refresh in onResume.
	 */
	private String transkey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activities_calendar_activity);
		transkey = PreferenceUtils.getInstance(getApplicationContext()).getSettingUserTRANSKEY();
		weekTitle = (TextView) findViewById(R.id.weekTitle);
		listView = (ListView) findViewById(R.id.activity_detail_today);
		listView.setEmptyView(findViewById(android.R.id.empty));
		adapter = new ActivityTodayAdapter(this, new ArrayList<Map<String, Object>>(), listView);
		listView.setAdapter(adapter);

		// 本周的周一
		Calendar monday = Calendar.getInstance();
		// DAY_OF_WEEK is 1 for Sunday and 2 for Monday. (2 + 5) % 7 = 0 for Monday and (1 + 5) % 7
		// = 6 for Sunday, so today becomes the number of days back to Monday.
		int today = (monday.get(Calendar.DAY_OF_WEEK) + 5) % 7; // 周一为0
		monday.add(Calendar.DAY_OF_MONTH, -today);
		for (int i = 0; i < 7; i++) {
			final int index = i;
			// Each day needs its own Calendar. Adding i to monday itself would shift every later
			// day as well.
			weekDays[i] = (Calendar) monday.clone();
			weekDays[i].add(Calendar.DAY_OF_MONTH, i);
			weekViews[i] = (TextView) findViewById(WEEK_IDS[i]);
			// Label is the weekday character, a line break, then the day of the month.
			weekViews[i].setText(WEEK_NAMES[i] + "\n" + weekDays[i].get(Calendar.DAY_OF_MONTH));
			weekViews[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					selectDay(index);
				}
			});
		}
		// Opens on today's column. The list stays empty until onResume's request answers.
		selectDay(today);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 回到本页时计划可能已经变了
		try {
			// A fresh MHandler is created on the main thread each time, so replies are handled on
			// the UI thread. A JsonProcessingException is only logged, and the old list stays.
			UserInfoController.getUserActivitiesCalendar(transkey, new MHandler(), GET_ACTIVITIES_CALENDAR);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 选中本周第index天（周一为0），列出那天的活动
	 */
	private void selectDay(int index) {
		selected = index;
		for (int i = 0; i < 7; i++) {
			weekViews[i].setSelected(i == index);
			// Only the chosen column gets the system colour with white text. All the others are
			// reset to white with black text.
			weekViews[i].setBackgroundColor(getResources().getColor(i == index ? R.color.system_color : R.color.white));
			weekViews[i].setTextColor(getResources().getColor(i == index ? R.color.white : R.color.black));
		}
		weekTitle.setText(new SimpleDateFormat("yyyy年M月d日", Locale.CHINESE).format(weekDays[index].getTime()));

		// The yyyyMMdd form lets isOnDay compare dates as strings.
		String day = new SimpleDateFormat("yyyyMMdd", Locale.CHINESE).format(weekDays[index].getTime());
		// DAY_OF_WEEK minus 1 makes Sunday 0 and Saturday 6, the numbering that COUNT entries are
		// matched against.
		int weekday = weekDays[index].get(Calendar.DAY_OF_WEEK) - 1; // 周日为0，同活动的 COUNT
		List<Map<String, Object>> dayList = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> event : eventList) {
			if (isOnDay(event, day, weekday)) {
				dayList.add(event);
			}
		}
		// 按开始时间排
		Collections.sort(dayList, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> m1, Map<String, Object> m2) {
				// Compares start times as plain strings, so the order is right only for
				// zero-padded times of one format. An event with no STARTTIME sorts first.
				return startTime(m1).compareTo(startTime(m2));
			}
		});
		adapter.setItemList(dayList);
		adapter.notifyDataSetChanged();
	}

	private static String startTime(Map<String, Object> event) {
		Object time = ((Map<String, Object>) event.get("TIME")).get("STARTTIME");
		// A missing STARTTIME becomes "" so the comparator never sees null.
		return time == null ? "" : time.toString();
	}

	/**
	 * 活动在day（yyyyMMdd，星期weekday）是否进行：
	 * 在起止日期之间；TYPE 0、1 每天都算，其它按 COUNT 中的星期
	 */
	private static boolean isOnDay(Map<String, Object> event, String day, int weekday) {
		Map<String, Object> time = (Map<String, Object>) event.get("TIME");
		// Events without a TIME map or without both dates never show on any day.
		if (time == null || time.get("STARTDATE") == null || time.get("ENDDATE") == null) {
			return false;
		}
		// The day must lie within STARTDATE and ENDDATE, both inclusive. The string comparison
		// orders correctly only when both dates are also eight-digit yyyyMMdd.
		if (day.compareTo(time.get("STARTDATE").toString()) < 0 || day.compareTo(time.get("ENDDATE").toString()) > 0) {
			return false;
		}
		// A missing or non-numeric TYPE counts as 0, so such an event shows on every day in its
		// date range.
		int type = time.get("TYPE") instanceof Number ? ((Number) time.get("TYPE")).intValue() : 0;
		if (type == 0 || type == 1) {
			return true;
		}
		List<Object> weeks = (List<Object>) time.get("COUNT");
		if (weeks != null) {
			for (Object week : weeks) {
				// Compares through String.valueOf, so COUNT may hold numbers or digit strings. For
				// example 3 or "3" both match a Wednesday.
				if (String.valueOf(week).equals(String.valueOf(weekday))) {
					return true;
				}
			}
		}
		return false;
	}

	class MHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Request failure: only a toast is shown, and the current list is kept.
			case -1:
				Toast.makeText(ActivitiesCalendarActivity.this, "网络请求失败", Toast.LENGTH_LONG).show();
				break;
			case GET_ACTIVITIES_CALENDAR:
				try {
					// A parse failure is logged and leaves eventList unchanged.
					Map<String, Object> map = new ObjectMapper().readValue(msg.getData().getString("json"), Map.class);
					if ("success".equals(map.get("RETCODE")) && map.get("EVENTS") != null) {
						// A reply without RETCODE "success" or without EVENTS is ignored.
						// Otherwise the list is replaced and the chosen day is shown again.
						eventList = (List<Map<String, Object>>) map.get("EVENTS");
						selectDay(selected);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}
}
