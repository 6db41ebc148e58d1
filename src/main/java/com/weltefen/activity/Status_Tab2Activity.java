/*
 * Shows a pull-to-refresh list of status entries tied to interest groups of the user's college,
 * loaded in two chained requests. onCreate, onRefresh and onLoadMore ask InformationController for
 * a page and hand it mainHandler, so every reply arrives in mHandler on the main thread. The first
 * reply (GET_SAME_COLLEGE_IG) stores the page in IGList, remembers the last entry's _id as the
 * paging cursor and requests group details for the page's IGID values. The second reply
 * (GET_IG_INFOR_BYBATCH) joins those details to the page in IGID order and feeds both lists to the
 * adapter. Pressing back twice within two seconds ends the process.
 */
package com.weltefen.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.weltefen.R;
import com.weltefen.adapter.infornearby.ig.InforNearbyByIGNewAdapter;
import com.weltefen.controller.interestgroup.InterestGroupController;
import com.weltefen.controller.status.InformationController;
import com.weltefen.controller.user.UserInfoController;
import com.weltefen.utils.PreferenceUtils;
import com.weltefen.widget.xlistview.XListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class Status_Tab2Activity extends Activity implements XListView.IXListViewListener {

	/**
	 * Entries of the most recent page, written by the first reply and read again by the second, so
	 * the second stage always pairs with the latest first-stage page.
	 */
	List<Map<String, Object>> IGList;
	InformationController informationController;
	UserInfoController userInfoController;

	// 返回码
	private static final int GET_SAME_COLLEGE_IG = 1;
	/**
	 * These codes tell the replies on mainHandler apart; -1 is handled as a failed network
	 * request.
	 */
	private static final int GET_IG_INFOR_BYBATCH = 2;

	Handler mainHandler;

	private XListView mListView;

	private InforNearbyByIGNewAdapter adapter;
	private Handler myHandler;
	private ArrayList<HashMap<String, Object>> dlist;
	private String transkey;

	/**
	 * _id of the last entry of the latest non-empty page, passed as the cursor by onLoadMore; it
	 * stays null until the first page arrives, and onRefresh does not reset it.
	 */
	private String lastInforIdToPage;

	String userIdString;
	/**
	 * IGID values of the current page in page order; the second reply uses this order to line up
	 * group details with entries.
	 */
	List<String> inforUserId;

	private ImageView blankImage;
	private SeekBar seekbar;

	// 连续按两次退出程序
	private static boolean isExit = false;
	/**
	 * True for a pull-to-refresh and false for a load-more; the second reply passes it to the
	 * adapter and uses it to decide between setAdapter and notifyDataSetChanged.
	 */
	private boolean isRefresh = false;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_status_tab1);

		// permitAll lets this activity run network and disk work on the main thread for API levels
		// above 9.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		dlist = new ArrayList<HashMap<String, Object>>();
		mainHandler = new mHandler();

		blankImage = (ImageView) findViewById(R.id.infor_nearby_blank);
		mListView = (XListView) findViewById(R.id.techan_xListView);

		seekbar = (SeekBar) findViewById(R.id.infor_nearby_seekbar);
		seekbar.setVisibility(View.GONE);

		mListView.setPullLoadEnable(true);
		adapter = new InforNearbyByIGNewAdapter();
		myHandler = new Handler();

		mListView.setXListViewListener(this);

		transkey = PreferenceUtils.getInstance(getApplicationContext()).getSettingUserTRANSKEY();
		// First page: page 1 with a null cursor, so an empty reply here shows the blank image.
		InformationController.getSameCollegeInteretGroupInfor(transkey, 1, null, mainHandler, GET_SAME_COLLEGE_IG);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	// 返回键交给 exit() 处理
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	// 按两次退出程序
	private void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
			// The simple name resolves to the Handler field, not the nested class; after 2000 ms
			// its message clears isExit, so a second back press must come within two seconds to
			// exit.
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			finish();
			System.exit(0);
		}
	}

	/**
	 * Any message it receives only resets isExit; it is separate from mainHandler, which handles
	 * the server replies.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// The request runs only after a 2000 ms delay and answers asynchronously, so onLoad stops
		// the indicator before the reply reaches mHandler.
		myHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				isRefresh = true;
				InformationController.getSameCollegeInteretGroupInfor(transkey, 1, null, mainHandler, GET_SAME_COLLEGE_IG);
				onLoad(); // 停止刷新，重新开启加载
				mListView.setAdapter(adapter);
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		myHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				isRefresh = false;
				// Load-more keeps page 1 and moves forward with the cursor, e.g. a page ending in
				// _id "c" makes the next request pass "c".
				InformationController.getSameCollegeInteretGroupInfor(transkey, 1, lastInforIdToPage, mainHandler, GET_SAME_COLLEGE_IG);
				// This runs before the reply, so new rows appear only once the second reply has
				// been handled.
				adapter.notifyDataSetChanged();
				onLoad(); // 停止刷新，重新开启加载
			}
		}, 2000);
	}

	/**
	 * Created in onCreate, so handleMessage runs on the main thread's Looper and may touch views
	 * directly.
	 */
	class mHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_SAME_COLLEGE_IG:

				Bundle data = msg.getData();
				try {
					ObjectMapper objectMapper = new ObjectMapper();
					// The reply's JSON string sits under the bundle key "json"; a parse failure is
					// only printed and the message is dropped.
					Map<String, Object> IGMap = objectMapper.readValue(data.getString("json"), Map.class);
					System.out.println("IGMapdesc:" + IGMap);
					IGList = (List<Map<String, Object>>) IGMap.get("STATES");
					System.out.println("------->IGLIST:" + IGList);
					if (IGList == null || IGList.size() == 0) {
						// The blank image shows only when no page has arrived yet; an empty later
						// page leaves the current list as it is.
						if (lastInforIdToPage == null) {
							blankImage.setVisibility(View.VISIBLE);
							blankImage.setImageDrawable(getResources().getDrawable(R.drawable.empty_statement2));
							mListView.setPullLoadEnable(false);
							mListView.setAdapter(null);
						}
					} else {
						lastInforIdToPage = (String) IGList.get(IGList.size() - 1).get("_id");
						mListView.setPullLoadEnable(true);
						blankImage.setVisibility(View.GONE);
						inforUserId = new ArrayList<String>();
						for (Map<String, Object> info : IGList) {
							userIdString = (String) info.get("IGID");
							inforUserId.add(userIdString);

							// Every entry gets an empty DISTANCE value before it reaches the
							// adapter.
							info.put("DISTANCE", "");

						}
						InterestGroupController.getIGInforByBatch((Status_Tab2Activity.this).getApplicationContext(), inforUserId, mainHandler, GET_IG_INFOR_BYBATCH);

					}
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case GET_IG_INFOR_BYBATCH:

				Bundle userInfoBundle = msg.getData();
				try {
					ObjectMapper userInfoMapper = new ObjectMapper();
					Map<String, Object> userInfoMap = userInfoMapper.readValue(userInfoBundle.getString("json"), Map.class);
					List<Map<String, Object>> userinfo = (List<Map<String, Object>>) userInfoMap.get("IGS");
					System.out.println("inforUserIdList:" + inforUserId);
					System.out.println("------->Status_tab2interestGroupInfor:" + userinfo);
					List<Map<String, Object>> userinforList = new ArrayList<Map<String, Object>>();
					String myCollege = PreferenceUtils.getInstance(getApplicationContext()).getSettingUserCOLLEGEID();
					System.out.println("----------->myCollege:" + myCollege);
					// Outer loop follows page order and inner loop scans the details, so for
					// inforUserId [g1, g2, g1] and details {g1, g2} the result is g1, g2, g1; an
					// IGID with no match adds nothing.
					for (int i = 0; i < inforUserId.size(); i++) {
						for (Map<String, Object> infoMap : userinfo) {
							if (infoMap.get("_id").equals(inforUserId.get(i))) {
								Map<String, Object> userInformap = new HashMap<String, Object>();
								userInformap.put("_id", infoMap.get("_id"));
								userInformap.put("name", infoMap.get("NAME"));
								userInformap.put("icon", infoMap.get("ICON"));
								// A group from the user's own college is labelled with the fixed
								// same-school text, any other keeps its raw COLLEGE; school stays
								// empty either way.
								if (infoMap.get("COLLEGE").equals(myCollege)) {
									userInformap.put("college", "同校");
									userInformap.put("school", "");
								} else {
									userInformap.put("college", infoMap.get("COLLEGE"));
									userInformap.put("school", "");
								}
								userinforList.add(userInformap);
							}
						}
					}
					int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
					int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
					if (IGList != null) {
						System.out.println("userinforList111111:"+userinforList);
						adapter.setUserInforData(userinforList, isRefresh);
						adapter.setData(Status_Tab2Activity.this, IGList, screenWidth, screenHeight, isRefresh);
						// A fresh adapter binding is needed when none is set or after a refresh;
						// otherwise notifyDataSetChanged keeps the current binding.
						if (mListView.getAdapter() == null || isRefresh) {
							mListView.setAdapter(adapter);
						} else {
							
							adapter.notifyDataSetChanged();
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
			case -1:
				Toast.makeText(Status_Tab2Activity.this, "网络请求失败", Toast.LENGTH_LONG).show();
				break;
			}
		}

	}
}
