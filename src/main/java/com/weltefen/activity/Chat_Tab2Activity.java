/*
 * Lists nearby groups around the device location, with pull-to-refresh and paged loading. A GPS
 * request in onCreate or onRefresh returns a fix to gpsHandler, which stops location updates,
 * resets to page 1 and requests the first page. Load more raises the page number and sends the
 * last shown group's _id along with it. mHandler parses the JSON reply's GROUPS list, replaces or
 * appends the adapter data depending on isRefresh, and turns load more on only when a full page
 * arrived.
 */
package com.weltefen.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.weltefen.R;
import com.weltefen.adapter.groupnearby.GroupNearbyAdapter;
import com.weltefen.controller.GroupController;
import com.weltefen.tools.location.LocationUtil;
import com.weltefen.utils.PreferenceUtils;
import com.weltefen.widget.xlistview.XListView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * 聊天页的“趣团”tab：附近的群，两个一行。下拉刷新，上拉加载更多。
 */
public class Chat_Tab2Activity extends Activity implements XListView.IXListViewListener {

	/**
	 * The message code for a successful nearby-groups reply; mHandler treats -1 as a failed
	 * request.
	 */
	private static final int GET_GROUP_NEARBY = 1;
	// 查找范围（公里）
	private static final double RANGE = 10;

	private XListView listView;
	private ImageView blankImg;
	private GroupNearbyAdapter adapter;
	private Handler mainHandler;
	private String transkey;
	private double latitude;
	private double longitude;
	private int page = 1;
	/**
	 * Tells mHandler whether a reply replaces the list (refresh) or is appended (load more).
	 */
	private boolean isRefresh = true;
	// 当前显示的群（adapter 追加数据时也加在这个列表上）
	private List<Map<String, Object>> groups;

	@SuppressLint("HandlerLeak")
	Handler gpsHandler = new Handler() {
		public void handleMessage(Message msg) {
			// what 1 matches the code passed to asyncGetGps.
			if (msg.what == 1) {
				Bundle bundle = msg.getData();
				latitude = bundle.getDouble("latitude");
				longitude = bundle.getDouble("longitude");
				// Location is stopped after the first fix, so each refresh makes a single query
				// from one position.
				LocationUtil.getInstance().stop();
				page = 1;
				isRefresh = true;
				loadGroups(null);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_tab2);

		listView = (XListView) findViewById(R.id.group_nearby_list);
		blankImg = (ImageView) findViewById(R.id.group_nearby_blank);
		// Load more stays off until a first full page has arrived.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		adapter = new GroupNearbyAdapter();
		mainHandler = new mHandler();
		transkey = PreferenceUtils.getInstance(getApplicationContext()).getSettingUserTRANSKEY();

		LocationUtil.getInstance().asyncGetGps(getApplicationContext(), gpsHandler, 1);
	}

	private void loadGroups(String lastId) {
		try {
			GroupController.getGroupNearby(getApplicationContext(), transkey, longitude, latitude, RANGE, page,
					lastId, mainHandler, GET_GROUP_NEARBY);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
		LocationUtil.getInstance().asyncGetGps(getApplicationContext(), gpsHandler, 1);
	}

	@Override
	public void onLoadMore() {
		// With nothing loaded there is no last _id to page from, so the footer is just stopped.
		if (groups == null || groups.isEmpty()) {
			listView.stopLoadMore();
			return;
		}
		page++;
		isRefresh = false;
		// The first load more sends page 2 and the _id of the last group currently held in groups.
		loadGroups((String) groups.get(groups.size() - 1).get("_id"));
	}

	@SuppressLint("HandlerLeak")
	class mHandler extends Handler {
		public void handleMessage(Message msg) {
			// Both indicators are stopped for every reply, including failures.
			listView.stopRefresh();
			listView.stopLoadMore();
			switch (msg.what) {
			case -1:
				Toast.makeText(Chat_Tab2Activity.this, "网络请求失败", Toast.LENGTH_LONG).show();
				break;
			case GET_GROUP_NEARBY:
				Map<String, Object> map = null;
				try {
					map = new ObjectMapper().readValue(msg.getData().getString("json"), Map.class);
				} catch (IOException e) {
					e.printStackTrace();
				}
				List<Map<String, Object>> list = map == null ? null : (List<Map<String, Object>>) map.get("GROUPS");
				// An unparsable reply or one without GROUPS leaves the list and indicators as they
				// are.
				if (list == null) {
					break;
				}
				if (isRefresh) {
					groups = list;
				}
				int width = getWindowManager().getDefaultDisplay().getWidth();
				int height = getWindowManager().getDefaultDisplay().getHeight();
				adapter.setData(Chat_Tab2Activity.this, list, width, height, isRefresh);
				if (isRefresh) {
					// Setting the adapter again on refresh redraws the list from its first row;
					// load more only notifies the adapter.
					listView.setAdapter(adapter);
					listView.setRefreshTime(new SimpleDateFormat("HH:mm").format(new Date()));
				} else {
					adapter.notifyDataSetChanged();
				}
				// 满一页才可能还有更多
				listView.setPullLoadEnable(list.size() >= 10);
				// groups is non-null here because a refresh assigns it and load more runs only
				// when it is non-empty.
				blankImg.setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
				break;
			default:
				break;
			}
		}
	}
}
