/*
 * Shows the fans of the user in the "userId" extra as a plain list. onCreate sends one request
 * with GET_FANS_BY_USERID as the reply code; mHandler parses the JSON reply, binds the USERLIST
 * maps to a FansAdapter and attaches a Sidebar to the list. Nothing is stored locally, and a reply
 * code of -1 shows a failure toast.
 */
package com.weltefen.activity.fans;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.weltefen.R;
import com.weltefen.activity.BaseActivity;
import com.weltefen.adapter.fans.FansAdapter;
import com.weltefen.controller.user.UserInfoController;
import com.weltefen.domain.User;
import com.weltefen.utils.PreferenceUtils;
import com.weltefen.widget.Sidebar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class FansByUserIdActivity1 extends BaseActivity {
	/**
	 * Reply code passed to getFansByUserId and matched in handleMessage.
	 */
	private static final int GET_FANS_BY_USERID = 1;
	private ListView listView;
	private FansAdapter fansAdapter;
	Handler mainHandler;
	private String transkey;

	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fans_list);

		// Created on the UI thread before the request so replies are handled there.
		mainHandler = new mHandler();

		transkey = PreferenceUtils.getInstance(getApplicationContext()).getSettingUserTRANSKEY();

		// Requires the screen to be started with a "userId" extra.
		userId = this.getIntent().getExtras().getString("userId");

		UserInfoController.getFansByUserId(transkey, userId, mainHandler, GET_FANS_BY_USERID);

	}

	class mHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_FANS_BY_USERID:
				Bundle data = msg.getData();
				// The response arrives as the "json" string in the message's data bundle.
				String json = data.getString("json");
				Map<String, Object> content = null;
				ObjectMapper mapper = new ObjectMapper();// 转换器
				try {
					content = mapper.readValue(json, Map.class);// json转换成map
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e2) {
					e2.printStackTrace();
				} catch (IOException e2) {
					e2.printStackTrace();
				}

				if (content == null) {
					break;
				}
				// A null content, left behind when parsing fails, is skipped above.
				List<Map<String, Object>> myFansList = (List<Map<String, Object>>) content.get("USERLIST");
				System.out.println("-------------->MyFansListActivitymyFansList:" + myFansList);
				// 将获取到的list封装成User对象的集合
				List<User> myFansUserList = new ArrayList<User>();
				User user = null;
				// Each USERLIST map becomes a User holding only its _id and NAME.
				for (Map<String, Object> info : myFansList) {
					user = new User();
					user.setEid((String) info.get("_id"));
					user.setUsername((String) info.get("NAME"));
					myFansUserList.add(user);
				}
				System.out.println("-------->MyFansListmyFansuserList1:" + myFansUserList);

				// 对User排序
				Collections.sort(myFansUserList, new Comparator<User>() {
					// Plain String ordering by username, so "Bob" sorts before "alice" because
					// upper-case letters come first.
					@Override
					public int compare(User lhs, User rhs) {
						return lhs.getUsername().compareTo(rhs.getUsername());
					}
				});

				System.out.println("--------------->MyFansListActivitymyFansUserList:" + myFansUserList);
				// The list and sidebar views are looked up on each reply rather than once in
				// onCreate.
				listView = (ListView) findViewById(R.id.list);
				// 设置适配器
				 fansAdapter=new FansAdapter();
				 // The adapter receives the USERLIST maps as parsed from the reply.
				 fansAdapter.setData(FansByUserIdActivity1.this, myFansList);
				listView.setAdapter(fansAdapter);
				Sidebar sidebar = (Sidebar) findViewById(R.id.sidebar);
				sidebar.setListView(listView);

				// 设置Listview点击事件
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int positon, long id) {
					}
				});
				break;
			// The failure code only shows a toast and leaves the screen as it was.
			case -1:
				Toast.makeText(FansByUserIdActivity1.this, "网络请求失败", Toast.LENGTH_LONG).show();
				break;
			}
		}
	}
}
