/*
 * Shows the interest groups of the user's college, using the college ID kept in preferences.
 * onCreate makes a single request through InterestGroupController.getIGInfor with what value 1.
 * mHandler parses the JSON reply and hands its "IGS" list to IGZoneAdapter. It then shows either
 * the list or a blank image. The create button opens CreateIGActivity.
 */
package com.weltefen.activity.interestgroup;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.weltefen.R;
import com.weltefen.activity.BaseActivity;
import com.weltefen.adapter.interestgroup.IGZoneAdapter;
import com.weltefen.controller.interestgroup.InterestGroupController;
import com.weltefen.utils.PreferenceUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * 兴趣圈界面
 * 
 */
public class IGZoneActivity extends BaseActivity {
	private Handler mainHandler;
	private TextView createButton; // 创建兴趣圈按钮
	private ListView mListView; // 展示兴趣圈列表
	private IGZoneAdapter adapter;
	/**
	 * Must match the what value 1 passed to getIGInfor in onCreate.
	 */
	private static final int GET_IG_BY_COLLEGE = 1; // 获取兴趣圈的what值
	private String myCollege; //定义所在学院ID
	private List<Map<String, Object>> IGList;
	private ImageView blankImg; // 空图片的提示
	private int screenWidth; // 屏幕宽度

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interest_group_zone);
		mainHandler = new mHandler();
		adapter = new IGZoneAdapter();
		screenWidth=this.getWindowManager().getDefaultDisplay().getWidth();
		blankImg=(ImageView) findViewById(R.id.blankImg); 
		mListView = (ListView) findViewById(R.id.interest_group_zone_list); // 展示兴趣圈列表
		createButton = (TextView) findViewById(R.id.interest_group_zone_create); // 创建兴趣圈按钮
		myCollege = PreferenceUtils.getInstance(getApplicationContext()).getSettingUserCOLLEGEID(); // 获取自己的学院ID
		try {// 根据自己的学院查找相关的IG
			// Only the college argument is given; the first and third arguments are null. The list
			// is requested once here and is not reloaded when the screen is shown again.
			InterestGroupController.getIGInfor(getApplicationContext(), null, myCollege, null, mainHandler, 1);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
		createButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { // 跳转到注册兴趣圈的页面
				Intent intent = new Intent(IGZoneActivity.this,CreateIGActivity.class);
				startActivity(intent);
			}
		});
	}

	@SuppressLint("HandlerLeak")
	class mHandler extends Handler { // 获取兴趣圈列表的handler
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_IG_BY_COLLEGE:
				Bundle data = msg.getData();
				try {
					Map<String, Object> IGZoneMap = new ObjectMapper().readValue(data.getString("json"), Map.class);
					// Replies without a RETCODE of "success" leave the list and blank image in
					// their current state.
					if (IGZoneMap.get("RETCODE")!=null&&IGZoneMap.get("RETCODE").equals("success")) {
						IGList=(List<Map<String, Object>>) IGZoneMap.get("IGS");
						System.out.println("------->IGZoneActivityIGList:"+IGList);
						// The adapter gets the screen width together with the data before it is
						// attached to the list.
						adapter.setData(getApplicationContext(), IGList, screenWidth);
						mListView.setAdapter(adapter);
						// The count comes from the adapter after setData. Zero hides the list and
						// shows the blank image; any other count does the reverse.
						int myCount=adapter.getCount();
						if (myCount==0) { // 如果没有圈子
							blankImg.setVisibility(View.VISIBLE); // 显示空图片提示
							mListView.setVisibility(View.GONE);
						}
						else { // 如果有圈子
							blankImg.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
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
			// -1 marks a failed request; only a toast is shown.
			case -1:
				Toast toast = Toast.makeText(IGZoneActivity.this, "网络请求失败",
						Toast.LENGTH_LONG);
				toast.show();
				break;
			default:
				break;
			}
		}
	}
}
