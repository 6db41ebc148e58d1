/*
 * Shows one group activity passed in through intent extras and lets the user add it to or remove
 * it from their plan. Whether it is already joined is read at startup from the local Couchbase
 * document "JoinInPlanIndex", whose "infor" list holds one map per joined event, matched on "_id".
 * Removing edits that list at once and then asks the server to delete the calendar entry. Adding
 * first fetches the activity by id, and only in that reply is the event appended to the list and
 * the server add request sent. Server replies arrive on mHandler, which switches the button label
 * and background when RETCODE is "success".
 */
package com.weltefen.activity.group.activitiesdetail;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.couchbase.lite.CouchbaseLiteException;
import com.weltefen.R;
import com.weltefen.activity.BaseActivity;
import com.weltefen.controller.GroupController;
import com.weltefen.controller.activities.ActivitiesController;
import com.weltefen.db.couchbase.Couchdb;
import com.weltefen.utils.PreferenceUtils;
import com.weltefen.utils.calendar.CalendarUtils;

import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

@SuppressLint("SimpleDateFormat")
public class GroupActivitiesDetailActivity extends BaseActivity {
	
	private String activityId;
	private String activityName;
	private String activityTime;
	private String activityAddress;
	
	private String transkey;
	
	
	private TextView nameTextView;
	private TextView timeTextView;
	private TextView addressTextView;
	
	private Button joinButton;
	
	/**
	 * Flipped at click time, before the server replies, so it follows what the user asked for; the
	 * button look changes only when a reply reports success.
	 */
	private boolean isJoinPlan = false;
	
	private CalendarUtils calendarUtils = new CalendarUtils();
	
	private Couchdb couchdb;
	/**
	 * Shared between the click listener and the GET_ACTIVITIES_BY_ACTIVITIES_ID reply: each click
	 * replaces both with empty instances, and when no index document exists yet the reply fills
	 * these fresh ones to create it.
	 */
	List<Map<String,Object>> index;
	Map<String,Object> indexMap;
	
	/**
	 * Request codes handed to the controllers and seen again as msg.what, so mHandler can tell the
	 * replies apart; -1 is treated as a failed network request.
	 */
	private static final int DEL_ACTIVITIES_2_CALENDAR = 1;
	private static final int ADD_ACTIVITIES_2_CALENDAR = 2;
	private static final int GET_ACTIVITIES_BY_ACTIVITIES_ID = 3;
	
	private Handler mainHandler;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.group_activities_detail);
		
		couchdb = new Couchdb(getApplicationContext());
		mainHandler = new mHandler();
		
		nameTextView = (TextView)findViewById(R.id.group_activities_detail_name);
		timeTextView = (TextView)findViewById(R.id.group_activities_detail_time);
		addressTextView = (TextView)findViewById(R.id.group_activities_detail_address);
		
		joinButton = (Button)findViewById(R.id.group_activities_detail_join);
		
		activityId = getIntent().getExtras().getString("activityId");
		activityName = getIntent().getExtras().getString("activityName");
		activityTime = getIntent().getExtras().getString("activityTime");
		activityAddress = getIntent().getExtras().getString("activityAddress");
		transkey = PreferenceUtils.getInstance(
				getApplicationContext()).getSettingUserTRANSKEY();
		
		// activityTime is epoch milliseconds as a decimal string; a non-numeric value makes
		// Long.parseLong throw NumberFormatException. For example "0" shows as 1970-01-01 08:00 on
		// a device in UTC+8.
		Date date = new Date(Long.parseLong(activityTime));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		
		nameTextView.setText(activityName);
		timeTextView.setText(sdf.format(date));
		addressTextView.setText(activityAddress);
		
		try {
			// Any entry whose _id equals activityId marks the activity as joined, and the break
			// stops later non-matching entries from resetting the button. With an empty list the
			// loop never runs and the button keeps its look from the layout.
			if(couchdb.getExistingLocalDocumentById("JoinInPlanIndex") != null){
				List<Map<String,Object>> myPlanList = (List<Map<String, Object>>) couchdb.getExistingLocalDocumentById("JoinInPlanIndex").get("infor");
				System.out.println("--->GroupActivitiesDetailmyPlanList:"+myPlanList);
				for(Map<String,Object> infor:myPlanList){
					System.out.println("--->GroupActivitiesDetailId:"+infor.get("_id")+"---activityId:"+activityId);
					if(infor.get("_id").equals(activityId)){
						joinButton.setText("取消日程");
						joinButton.setBackground(getResources().getDrawable(R.drawable.shape_button_grey));
						isJoinPlan = true;
						break;
					}else{
						joinButton.setText("加入日程");
						joinButton.setBackground(getResources().getDrawable(R.drawable.shape_button));
						isJoinPlan = false;
					}
				}
			}else{
				joinButton.setText("加入日程");
				joinButton.setBackground(getResources().getDrawable(R.drawable.shape_button));
				isJoinPlan = false;
			}
		} catch (CouchbaseLiteException e1) {
			e1.printStackTrace();
		}
		
		joinButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				indexMap = new HashMap<String,Object>();
				index = new ArrayList<Map<String,Object>>();
				if(isJoinPlan){
					try {
						
						indexMap = couchdb.getExistingLocalDocumentById("JoinInPlanIndex");
						index = (List<Map<String,Object>>) indexMap.get("infor");
						for(Map<String,Object> infor:index){
							if(infor.get("_id").equals(activityId)){
								// Removing inside the for-each works only because of the break
								// right after it, which leaves the loop before the iterator
								// advances again and would otherwise throw
								// ConcurrentModificationException.
								index.remove(infor);
								indexMap.put("infor", index);
								couchdb.addLocalDocumentNoRepeat("JoinInPlanIndex", indexMap);
								break;
							}
						}
						
					} catch (CouchbaseLiteException e) {
						e.printStackTrace();
					}
					try {
						// Sent even when the local removal failed, so the server delete does not
						// depend on the local index.
						ActivitiesController.delActivities2Calendar(
								getApplicationContext(),
								transkey, activityId, mainHandler,DEL_ACTIVITIES_2_CALENDAR);
					} catch (JsonProcessingException e) {
						e.printStackTrace();
					}
					isJoinPlan = false;
				}else{
					
					try {
						// Adding needs the full event data, so this only starts a fetch; the local
						// index and the server calendar are updated later in the
						// GET_ACTIVITIES_BY_ACTIVITIES_ID reply.
						GroupController.getGroupActivityById(getApplicationContext(), activityId, mainHandler, GET_ACTIVITIES_BY_ACTIVITIES_ID);
					} catch (JsonProcessingException e) {
						e.printStackTrace();
					}
					
					isJoinPlan = true;
				}
			}
		});
		
	}
	
	@SuppressLint("HandlerLeak")
	class mHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				Toast.makeText(GroupActivitiesDetailActivity.this, "网络请求失败", Toast.LENGTH_LONG).show();
				break;
			case DEL_ACTIVITIES_2_CALENDAR:	//删除日程返回
				Bundle delData = msg.getData();
				try {
					// The reply is a JSON object stored under the "json" key of the message data;
					// a parse failure is only logged and leaves the button unchanged.
					Map<String,Object> delMap = new ObjectMapper().readValue(delData.getString("json"), Map.class);
					if(delMap.get("RETCODE")!=null && delMap.get("RETCODE").equals("success")){
						joinButton.setText("加入日程");
						joinButton.setBackground(getResources().getDrawable(R.drawable.shape_button));
					}
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case ADD_ACTIVITIES_2_CALENDAR:	//加入日程返回
				Bundle addData = msg.getData();
				try {
					Map<String,Object> addMap = new ObjectMapper().readValue(addData.getString("json"), Map.class);
					if(addMap.get("RETCODE")!=null && addMap.get("RETCODE").equals("success")){
						joinButton.setText("取消日程");
						joinButton.setBackground(getResources().getDrawable(R.drawable.shape_button_grey));
					}
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				break;
			case GET_ACTIVITIES_BY_ACTIVITIES_ID:	//根据id获取活动信息返回
				Bundle headData = msg.getData();
				try {
					Map<String,Object> headMap = new ObjectMapper().readValue(headData.getString("json"), Map.class);
					if(headMap.get("RETCODE")!=null && headMap.get("RETCODE").equals("success")){
						// Only the first element of EVENTS is used. An empty list is ignored.
						List<Map<String, Object>> events = (List<Map<String, Object>>) headMap.get("EVENTS");
						if(events.isEmpty()){
							break;
						}
						Map<String,Object> eventMap = events.get(0);
						try {
							// With no index document yet, the empty index and indexMap made by the
							// last click become its first contents; otherwise the stored list is
							// reloaded, the event appended and the whole document written back.
							if(couchdb.getExistingLocalDocumentById("JoinInPlanIndex")==null){
								index.add(eventMap);
								indexMap.put("infor", index);
								couchdb.addLocalDocumentNoRepeat("JoinInPlanIndex", indexMap);
							}else{
								indexMap = couchdb.getExistingLocalDocumentById("JoinInPlanIndex");
								index = (List<Map<String,Object>>) indexMap.get("infor");
								index.add(eventMap);
								indexMap.put("infor", index);
								couchdb.addLocalDocumentNoRepeat("JoinInPlanIndex", indexMap);
							}
							try {
								// Sits inside the Couchbase try, so the server add is requested
								// only after the local index was written without an exception; its
								// reply comes back as ADD_ACTIVITIES_2_CALENDAR.
								ActivitiesController.addActivities2Calendar(
										getApplicationContext(),
										transkey, activityId,
										1, mainHandler,ADD_ACTIVITIES_2_CALENDAR);
							} catch (JsonProcessingException e) {
								e.printStackTrace();
							}
						} catch (CouchbaseLiteException e) {
							e.printStackTrace();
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
			}
		}
		
	}
	
}
