/*
 * Shows a pull-to-refresh list of status entries from the users the current user follows, loaded
 * in two chained requests. onCreate, onRefresh and onLoadMore ask
 * InformationController.getInforByAttention for a page, and mHandler receives the reply on the
 * main thread. The first reply stores the page in inforByAttentionList, keeps the last entry's _id
 * as the paging cursor and requests user details for every USER_ID on the page. The second reply
 * joins those details to the page in USER_ID order, hands both lists to the adapter and then
 * measures and hides a header view. Pressing back twice within two seconds ends the process.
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
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.weltefen.R;
import com.weltefen.adapter.infornearby.attention.InforAttentionNewAdapter;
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

public class Status_Tab3Activity extends Activity implements XListView.IXListViewListener {
	// 连续按两次退出程序
	private static boolean isExit = false;
	// 返回码
	private static final int GET_INFOR_BY_ATTENTION = 1;
	private static final int GET_USERINFOR_BY_BATCH = 2;
	/**
	 * Inflated in onCreate with no parent; after each user-detail reply a one-shot layout listener
	 * reads its height and hides it.
	 */
	private View headerView;

	Handler mainHandler;

	InformationController informationController;
	UserInfoController userInfoController;
	/**
	 * Entries of the latest page, set by the first reply and read by the second, which checks it
	 * for null before updating the adapter.
	 */
	List<Map<String, Object>> inforByAttentionList;
	/**
	 * USER_ID values of the current page in page order, used to line up the user details with the
	 * entries.
	 */
	List<String> inforUserId;

	private InforAttentionNewAdapter adapter;
	private ArrayList<HashMap<String, Object>> dlist;

	private String transkey;

	private Handler myHandler;

	/**
	 * _id of the last entry of the latest non-empty page, used by onLoadMore as the cursor; null
	 * until a page arrives, and onRefresh leaves it unchanged.
	 */
	private String lastInforIdToPage;
	private ImageView blankImage;
	private TextView tagTextView;
	private SeekBar seekBar;

	private Map<String, Object> inforPageMap;
	private XListView mListView;

	private double range = 10000;
	private int pageSize;
	private long pageTotal;
	private int page;
	private int Cpage = 2;
	private double longitude;
	private double latitude;
	/**
	 * True for a pull-to-refresh, false for a load-more; forwarded to the adapter and forces a new
	 * setAdapter call.
	 */
	private boolean isRefresh = false;

	String userIdString;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_status_tab1);
		// permitAll allows network and disk work on the main thread for API levels above 9.
		if (Build.VERSION.SDK_INT > 9)
		{
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		System.out.println("status_Tab_oncreate_begin");
		informationController = new InformationController();
		userInfoController = new UserInfoController();
		mainHandler = new mHandler();
		dlist = new ArrayList<HashMap<String, Object>>();

		blankImage = (ImageView) findViewById(R.id.infor_nearby_blank);
		mListView = (XListView) findViewById(R.id.techan_xListView);
		mListView.setPullLoadEnable(true);
		adapter = new InforAttentionNewAdapter();
		myHandler = new Handler();
		headerView = getLayoutInflater().inflate(R.layout.xlistview_header1, null);
		seekBar = (SeekBar) findViewById(R.id.infor_nearby_seekbar);
		seekBar.setVisibility(View.GONE);
		tagTextView = (TextView) findViewById(R.id.infor_nearby_tag);

		mListView.setXListViewListener(this);
		System.out.println("status_Tab_oncreate_end");

		transkey = PreferenceUtils.getInstance(getApplicationContext()).getSettingUserTRANSKEY();
		// Initial request: page 1 with a null cursor, so an empty answer shows the blank image.
		InformationController.getInforByAttention(transkey, 1, null, mainHandler, GET_INFOR_BY_ATTENTION);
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
			// mHandler_2 clears isExit 2000 ms later, so only a second press within that window
			// exits.
			mHandler_2.sendEmptyMessageDelayed(0, 2000);
		} else {
			finish();
			// finish alone would only close this activity; System.exit(0) then ends the whole
			// process.
			System.exit(0);
		}
	}

	Handler mHandler_2 = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	/**
	 * Ends both the refresh and load-more indicators, whichever is running, and sets the refresh
	 * time text.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// The request is sent only after a 2000 ms delay; the reply arrives later in mHandler,
		// after onLoad has already stopped the indicator.
		myHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				isRefresh = true;
				InformationController.getInforByAttention(transkey, 1, null, mainHandler, GET_INFOR_BY_ATTENTION);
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
				// Page stays 1 while the cursor advances, e.g. a page whose last _id is "u9" makes
				// the next request pass "u9".
				InformationController.getInforByAttention(transkey, 1, lastInforIdToPage, mainHandler, GET_INFOR_BY_ATTENTION);
				adapter.notifyDataSetChanged();
				onLoad(); // 停止刷新，重新开启加载

			}
		}, 2000);
	}

	/**
	 * Built in onCreate, so its messages are handled on the main thread and may update views.
	 */
	class mHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_INFOR_BY_ATTENTION:
				Bundle data = msg.getData();
				try {
					ObjectMapper objectMapper = new ObjectMapper();
					// The JSON text is read from the bundle key "json"; parsing errors are printed
					// and the message is ignored.
					Map<String, Object> inforByAttentionMap = objectMapper.readValue(data.getString("json"), Map.class);
					System.out.println("InformationBYattentionbydesc:" + inforByAttentionMap);
					inforByAttentionList = (List<Map<String, Object>>) inforByAttentionMap.get("STATES");
					System.out.println("------->StatusTabINFORBYATTENTIONLIST:" + inforByAttentionList);

					if (inforByAttentionList == null || inforByAttentionList.size() == 0) {
						// Only before any page has loaded does an empty reply show the blank image
						// and turn off load-more; later empty pages change nothing.
						if (lastInforIdToPage == null) {
							blankImage.setVisibility(View.VISIBLE);
							blankImage.setImageDrawable(getResources().getDrawable(R.drawable.empty_statement3));
							mListView.setPullLoadEnable(false);
							mListView.setAdapter(null);
						}
					} else {

						lastInforIdToPage = (String) inforByAttentionList.get(inforByAttentionList.size() - 1).get("_id");
						mListView.setPullLoadEnable(true);
						blankImage.setVisibility(View.GONE);
						System.out.println("------>Status_tab1page:" + page);
						inforUserId = new ArrayList<String>();
						for (Map<String, Object> info : inforByAttentionList) {
							userIdString = (String) info.get("USER_ID");
							inforUserId.add(userIdString);
							// Every entry gets an empty DISTANCE value before display.
							info.put("DISTANCE", "");

						}
						// The second request's reply comes back on the same handler as
						// GET_USERINFOR_BY_BATCH.
						UserInfoController.getUserInfoByBatch(Status_Tab3Activity.this.getApplicationContext(), inforUserId, mainHandler, GET_USERINFOR_BY_BATCH);
					}

				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case GET_USERINFOR_BY_BATCH:

				Bundle userInfoBundle = msg.getData();
				try {
					ObjectMapper userInfoMapper = new ObjectMapper();
					Map<String, Object> userInfoMap = userInfoMapper.readValue(userInfoBundle.getString("json"), Map.class);
					List<Map<String, Object>> userinfo = (List<Map<String, Object>>) userInfoMap.get("USERS");
					System.out.println("inforUserIdList:" + inforUserId);
					System.out.println("------->Status_tabuserinfo:" + userinfo);
					List<Map<String, Object>> userinforList = new ArrayList<Map<String, Object>>();
					String myCollege = PreferenceUtils.getInstance(getApplicationContext()).getSettingUserCOLLEGEID();
					System.out.println("----------->myCollege:" + myCollege);
					// Results follow page order: for inforUserId [u1, u2, u1] and users {u1, u2}
					// the list is u1, u2, u1, one row per entry; an id with no match in USERS adds
					// no row.
					for (int i = 0; i < inforUserId.size(); i++) {
						for (Map<String, Object> infoMap : userinfo) {
							if (infoMap.get("_id").equals(inforUserId.get(i))) {
								Map<String, Object> userInformap = new HashMap<String, Object>();
								userInformap.put("_id", infoMap.get("_id"));
								userInformap.put("name", infoMap.get("NAME"));
								userInformap.put("icon", infoMap.get("ICON"));
								// A user from the same college gets the fixed same-school label
								// plus SCHOOL; anyone else keeps the raw COLLEGE value and an
								// empty school.
								if (infoMap.get("COLLEGE").equals(myCollege)) {
									userInformap.put("college", "同校");
									userInformap.put("school", infoMap.get("SCHOOL"));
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
					if (inforByAttentionList != null) {
						System.out.println("userinforList111111:" + userinforList);
						adapter.setUserInforData(userinforList, isRefresh);
						adapter.setData(Status_Tab3Activity.this, inforByAttentionList, screenWidth, screenHeight, isRefresh);
						// Setting the adapter again is needed when none is bound or after a
						// refresh; a load-more only notifies the existing binding.
						if (mListView.getAdapter() == null || isRefresh) {
							mListView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
						// A new listener is registered for every handled reply; each removes
						// itself on its first layout callback.
						ViewTreeObserver vto = headerView.getViewTreeObserver();
						@SuppressWarnings("deprecation")
						ViewTreeObserver.OnGlobalLayoutListener headerViewlistener = new ViewTreeObserver.OnGlobalLayoutListener() {

							@SuppressLint("NewApi")
							@Override
							public void onGlobalLayout() {
								ViewTreeObserver obs = headerView.getViewTreeObserver();
								// On API 16 and above the listener reads the height, hides the
								// header and sets its top padding to minus that height, e.g. a
								// height of 120 gives padding top -120; below 16 it only removes
								// itself.
								if (Build.VERSION.SDK_INT >= 16) {

									obs.removeOnGlobalLayoutListener(this);
									System.out.println("getHeight:" + headerView.getHeight());
									// 在这里获取headerView的高度了
									headerView.setVisibility(View.GONE);
									headerView.setPadding(0, -headerView.getHeight(), 0, 0);

								} else {
									obs.removeGlobalOnLayoutListener(this);
								}
							}
						};
						vto.addOnGlobalLayoutListener(headerViewlistener);
					}
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			// -1 signals a failed network request and shows a long toast.
			case -1:
				Toast.makeText(Status_Tab3Activity.this, "网络请求失败", Toast.LENGTH_LONG).show();
				break;
			}
		}

	}
}
