/*
 * Shows the list of a group's events. onCreate reads the "groupId" extra and asks GroupController
 * to fetch that group's activities, with the reply posted to mainHandler under message code 1. The
 * handler parses the "json" string from the message bundle into a map, takes its "EVENTS" list,
 * and passes it with the screen width and height to the adapter before attaching the adapter to
 * the list view. Parse failures are printed, and the list is then left without an adapter.
 */
package com.weltefen.activity.group;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.weltefen.R;
import com.weltefen.activity.BaseActivity;
import com.weltefen.adapter.group.GroupActivitiesAdapter;
import com.weltefen.controller.GroupController;
import com.weltefen.utils.calendar.CalendarUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class GroupActivitiesActivity extends BaseActivity {
	@ViewInject(R.id.group_activities_list)
	private ListView group_activities_list;
	private GroupActivitiesAdapter adapter;
	GroupController groupController;
	Handler mainHandler;
	String groupId;
	CalendarUtils calendarUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.group_activities_list);
		// Runs after setContentView so the annotated group_activities_list can be looked up in
		// that layout.
		ViewUtils.inject(this);
		mainHandler = new mHandler();
		this.calendarUtils = new CalendarUtils();
		this.adapter = new GroupActivitiesAdapter();

		// The activity must be started with extras that include "groupId"; getExtras() returns
		// null otherwise.
		groupId = this.getIntent().getExtras().getString("groupId");

		// The code 1 passed here is what mHandler matches in its case 1.
		GroupController.getGroupActivity(groupId, mainHandler, 1);

	}
	
	

	class mHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = null;
			Map<String, Object> mMap = null;
			List<Map<String, Object>> mList = null;

			switch (msg.what) {

			case 1:
				bundle = msg.getData();

				try {
					mMap = new ObjectMapper().readValue(bundle
							.getString("json"), Map.class);
					// A missing "EVENTS" key yields null and skips setting the adapter.
					mList = (List<Map<String, Object>>) mMap.get("EVENTS");

					if (mList != null) {
						// Display width and height are in pixels; the adapter receives both.
						int width = GroupActivitiesActivity.this
								.getWindowManager().getDefaultDisplay()
								.getWidth();
						int height = GroupActivitiesActivity.this
								.getWindowManager().getDefaultDisplay()
								.getHeight();

						adapter.setData(GroupActivitiesActivity.this, mList,
								width, height);
						group_activities_list.setAdapter(adapter);

					}

				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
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
