/*
 * Shows a pull-to-refresh list of nearby posts, filtered by a distance picked on a seek bar. A GPS
 * fix, requested at startup and each time the slider is released, reaches gpsHandler, which stores
 * the coordinates and asks InformationController for page 1. That reply reaches mHandler as what
 * 1, which collects the posters' user ids and requests their profiles as what 2; the what 2 reply
 * merges profiles with posts into the adapter. Refresh and load-more repeat the post request from
 * the stored coordinates, transkey and range, and isRefresh tells the adapter whether to replace
 * or append. Pressing back twice within two seconds ends the process.
 */
package com.weltefen.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.weltefen.R;
import com.weltefen.adapter.infornearby.InformationNearbyAdapter;
import com.weltefen.controller.status.InformationController;
import com.weltefen.controller.user.UserInfoController;
import com.weltefen.tools.location.LocationUtil;
import com.weltefen.utils.PreferenceUtils;
import com.weltefen.utils.locationtext.locationTextUtils;
import com.weltefen.utils.rangutils.rangUtils;
import com.weltefen.widget.xlistview.XListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Receives the XListView's pull-down and pull-up callbacks through onRefresh and onLoadMore.
 */
public class Status_Tab1Activity extends Activity implements XListView.IXListViewListener {
	
	InformationController informationController;
	
	/**定位相关**/
	private double longitude;
	private double latitude;
	/**
	 * Search distance sent with every post request; written by the seek bar listener and scaled
	 * down in gpsHandler before the fetch.
	 */
	private double range = 10000;
	/**
	 * Filled from PreferenceUtils only in gpsHandler, so a refresh or load-more before the first
	 * fix sends null.
	 */
	private String transkey;
	
	/**XListView**/
	private XListView mListView;
	private View headerView;
	private Handler myHandler;
	private InformationNearbyAdapter adapter;
	private ImageView blankImage;//“空空如也”的背影图片
	
	/**附近资讯**/
	List<Map<String, Object>> inforNearbyList;//1.1获取附近资讯列表的List
	private Map<String,Object> inforPageMap;//1.2获取分页信息的Map
	/**
	 * _id of the last post in the latest STATES list; onLoadMore sends it as the paging cursor.
	 */
	private String lastInforIdToPage;//1.3当前页的最后一个infor_id
	
	/**
	 * Poster ids in the same order as inforNearbyList; case 2 of mHandler walks it to order the
	 * profiles.
	 */
	List<String> inforUserId;//1.3获取当前资讯列表的用户ID列表
	String userIdString;
	UserInfoController userInfoController;
	Handler mainHandler;
	
	/**
	 * Page number sent by onLoadMore; the first fetch and refresh always ask for page 1.
	 */
	private int Cpage=2; //获取资讯列表页数的page
	/**
	 * Set true by refresh and by a slider release, false by load-more; mHandler passes it to the
	 * adapter and uses it to choose between re-attaching and only notifying.
	 */
	private boolean isRefresh=false; //判断下拉刷新没有标识字段
	
	/**分页**/
	private long pageTotal;//总页数
	
	private ProgressDialog progressDialog;
	
	/**SeekBar**/
	private SeekBar seekBar;
	private TextView tagTextView;
	
	/**双击退出程序**/
	private static boolean isExit = false;
	android.content.Context context=null;

	/**fragment 传值**/
	private Fragment fragment;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_status_tab1);
		// permitAll switches off every thread-policy check on API levels above 9, so disk or
		// network work on the main thread is not reported or penalized.
		if(Build.VERSION.SDK_INT>9 ){
			StrictMode.ThreadPolicy policy=new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		context=this;

		System.out.println("status_Tab_oncreate_begin");
		informationController=new InformationController();
		mainHandler=new mHandler();
		userInfoController=new UserInfoController();

		/**xml**/
		blankImage=(ImageView) findViewById(R.id.infor_nearby_blank);

		mListView=(XListView) this.findViewById(R.id.techan_xListView);
		mListView.setPullLoadEnable(true);
		adapter=new InformationNearbyAdapter();
		myHandler=new Handler();

		// Inflated without a parent; mHandler only uses it to hide it after its first layout.
		headerView=getLayoutInflater().inflate(R.layout.xlistview_header1, null);  
		seekBar=(SeekBar) findViewById(R.id.infor_nearby_seekbar);
		// Starts the slider at 20, where onProgressChanged treats 100 as the top position.
		seekBar.setProgress(20);
		tagTextView=(TextView) findViewById(R.id.infor_nearby_tag);
		mListView.setXListViewListener(this);

		/**获取经纬度**/
		System.out.println("status_Tab_oncreate_end");

		// First location request; the result arrives in gpsHandler as what 1, which starts the
		// first post fetch.
		LocationUtil.getInstance().asyncGetGps(this, gpsHandler,1);
		/**seekbar启动线程获取gps及所有相关操作都在seekbar的监听中**/
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Recomputes range from the raw slider value, dropping the offset
				// onProgressChanged adds for the label.
				int distance=seekBar.getProgress();
				range=rangUtils.getSeekBarRang(distance);
				
				tagTextView.setVisibility(View.GONE);
				// Makes the reply to the coming request replace the list instead of appending to
				// it.
				isRefresh=true;
				
				LocationUtil.getInstance().asyncGetGps(Status_Tab1Activity.this, gpsHandler, 1);
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				tagTextView.setVisibility(View.VISIBLE);
			}
			@Override
			public void onProgressChanged(SeekBar seekbar, int progress,
					boolean fromUser) {
				range=rangUtils.getSeekBarRang(progress);
				// Offset used only for the label text; onStopTrackingTouch sets range again
				// without it.
				range+=1000.000000001;
				String location=locationTextUtils.locationText(range);
				
				// The top position is labelled as covering the whole world instead of a distance.
				if(progress==100)
				{
					tagTextView.setText("全世界");
				}else {
					tagTextView.setText(location);
				}

			}
		});

		mListView.setSeekBar(seekBar);
		mListView.setContext(context);

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}


	//安卓捕获手机的back键监听事件，实现双击退出程序
		Handler mHandler_2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any message, sent 2000 ms after the first back press, clears the flag, so the next
			// press only warns again.
			isExit = false;
		}
	};
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		// Back always goes to exit() and is reported as handled, so the default back behaviour
		// never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	private void exit() {
		// isExit is static, so the two-second window is shared by every instance of this activity.
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序",Toast.LENGTH_SHORT).show();
			mHandler_2.sendEmptyMessageDelayed(0, 2000);
		} else {
			finish();
			// After finish(), System.exit(0) ends the whole process, not just this screen.
			System.exit(0);
		}
	}


	//这个方法停止xlistView并设置最后一次刷新时间
	private void onLoad() {
		// Stops both the header and the footer spinner, because either gesture leads here.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	//Override几个xlistView监听的方法
	

	@Override
	public void onRefresh() {
		// Runs 2000 ms after the pull on the main looper; onLoad and setAdapter follow as soon as
		// getInformationNearby returns, while the posts themselves are applied when mHandler gets
		// what 1 and then what 2.
		myHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					
					isRefresh=true;//下拉刷新标志
					
					// Page 1 with a null cursor starts the list from the beginning.
					InformationController.getInformationNearby(getApplicationContext(), transkey, 1,
							null,longitude,latitude,range, mainHandler, 1);
				} catch (JsonProcessingException e) {
					e.printStackTrace();
				}

				onLoad();
				mListView.setAdapter(adapter);
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		myHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				
				try {
					isRefresh=false;
					// Sends Cpage together with the last post's _id as the cursor for the next
					// page.
					InformationController.getInformationNearby(getApplicationContext(), transkey, Cpage, lastInforIdToPage,
							longitude,latitude,range, mainHandler,1);
				} catch (JsonProcessingException e) {
					e.printStackTrace();
				}
				
				// Redraws with the data the adapter already holds; new posts come later through
				// mHandler.
				adapter.notifyDataSetChanged();
				onLoad();
				
			}
		}, 2000);
	}


	/** 获取gps的handler，拿到经纬度后请求附近资讯 */  
	Handler gpsHandler= new Handler() {  

		@Override    
		public void handleMessage(Message msg) {    
			// Only what 1 is handled, the code both asyncGetGps calls ask for.
			switch (msg.what) {    
			case 1:
				Bundle bundle = msg.getData();
				latitude = bundle.getDouble("latitude");
				System.out.println("Status_Tab1latitude:"+latitude);

				longitude = bundle.getDouble("longitude");
				System.out.println("Status_Tab1longitude:"+longitude);

				LocationUtil.getInstance().stop();  
				transkey=PreferenceUtils.getInstance(getApplicationContext()).getSettingUserTRANSKEY();

				// Scales the distance down by 1000 before the request, e.g. the initial 10000
				// becomes 10.
				range=range/1000;
				
				try {
					InformationController.getInformationNearby(getApplicationContext(), transkey, 1,
							null,longitude,latitude,range, mainHandler,1);
				} catch (JsonProcessingException e) {
					e.printStackTrace();
				}
				break;
			}    
		}    
	}; 


	/**
	 * @描述 合并接收返回数据填充适配器
	 **/
	class mHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// what -1 means the request failed; a toast is shown and the list keeps its current
			// content.
			case -1:
				Toast.makeText(Status_Tab1Activity.this, "网络请求失败", Toast.LENGTH_LONG)
				.show();
				break;
			case 1:
				System.out.println("status_Tab_inforNearby_begin");
				Bundle data = msg.getData();
				try {
					ObjectMapper objectMapper = new ObjectMapper();
					@SuppressWarnings("unchecked")
					Map<String,Object> inforNearbyMap = objectMapper.readValue(data.getString("json"),Map.class);
					System.out.println("InformationNearbydesc:"+inforNearbyMap);

					inforNearbyList = (List<Map<String, Object>>) inforNearbyMap.get("STATES");
					System.out.println("------->StatusTabINFORNEARBYLIST:"+inforNearbyList);

					inforPageMap = (Map<String, Object>) inforNearbyMap.get("pageunit");
					
					// An empty or missing STATES list leaves the previous cursor in place.
					if(null!=inforNearbyList&&0!=inforNearbyList.size()){
						lastInforIdToPage = (String) inforNearbyList.get(inforNearbyList.size()-1).get("_id");
					}
					
					inforUserId = new ArrayList<String>();
					// If STATES is absent, inforNearbyList is null and this loop runs over an
					// empty list instead.
					for(Map<String, Object> userIdSetMap:(null!=inforNearbyList?inforNearbyList:new ArrayList<Map<String, Object>>())){
						// One id per post, duplicates kept, so the list lines up index by index
						// with inforNearbyList.
						userIdString = (String) userIdSetMap.get("USER_ID");
						inforUserId.add(userIdString);
					}
					//获取资讯发布者的头像姓名学校等信息
					UserInfoController.getUserInfoByBatch(getApplicationContext(), inforUserId, mainHandler, 2);

				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				System.out.println("status_Tab_inforNearby_end");
				break;

			case 2:
				Bundle userInfoBundle = msg.getData();
				try {
					ObjectMapper objectMapper = new ObjectMapper();
					@SuppressWarnings("unchecked")
					Map<String, Object> userInfoMap = objectMapper.readValue(userInfoBundle.getString("json"),Map.class);
					List<Map<String, Object>> userinfo = (List<Map<String, Object>>) userInfoMap.get("USERS");

					System.out.println("inforUserIdList:"+inforUserId);
					System.out.println("------->Status_tabuserinfo:"+userinfo);
					
					List<Map<String, Object>> userinforList = new ArrayList<Map<String, Object>>();
					String myCollege = PreferenceUtils.getInstance(getApplicationContext()).getSettingUserCOLLEGEID();
					System.out.println("----------->myCollege:"+myCollege);
					// Outer loop over post order, inner loop over profiles, so every match is
					// appended in post order. Posts by A, B, A with USERS holding A and B give
					// profiles A, B, A. A post whose poster has no profile adds nothing, and the
					// two lists then differ in length.
					for(int i=0;i<inforUserId.size();i++){
						for(Map<String, Object> infoMap:userinfo){
							if(infoMap.get("_id").equals(inforUserId.get(i))){
								Map<String, Object> userInformap = new HashMap<String, Object>();

								userInformap.put("_id", infoMap.get("_id"));
								userInformap.put("name", infoMap.get("NAME"));
								userInformap.put("icon", infoMap.get("ICON"));
								// Same college as the stored user gives the label 同校 plus the
								// school; otherwise the college name is shown with an empty
								// school.
								if(infoMap.get("COLLEGE").equals(myCollege)){
									userInformap.put("college", "同校");
									userInformap.put("school", infoMap.get("SCHOOL"));
								}else{
									userInformap.put("college", infoMap.get("COLLEGE"));
									userInformap.put("school", "");
								}
								userinforList.add(userInformap);
							}
						}
					}
					// Screen size in pixels, passed to the adapter together with the posts.
					int screenWidth = getWindowManager().getDefaultDisplay().getWidth();  // 屏幕宽（像素，如：480px） 
					int screenHeight = getWindowManager().getDefaultDisplay().getHeight();  // 屏幕高（像素，如：800p）

					// If the last what 1 reply had no STATES list, the adapter keeps its current
					// data.
					if (null!=inforNearbyList) {
						adapter.setUserInforData(userinforList,isRefresh);
						adapter.setData(Status_Tab1Activity.this,inforNearbyList,screenWidth,screenHeight,isRefresh);
						// A refresh, or the first fill, attaches the adapter again; load-more only
						// notifies the adapter already attached.
						if (mListView.getAdapter()!=null && !isRefresh) {
							adapter.notifyDataSetChanged();
						} else {
							mListView.setAdapter(adapter);
						}
						int count=adapter.getCount();
						
							// An empty result shows the blank-state picture and turns off
							// load-more, since there is nothing to page after.
							if(count==0){
								blankImage.setVisibility(View.VISIBLE);
								blankImage.setImageDrawable(getResources().getDrawable(R.drawable.empty_statement));
								mListView.setPullLoadEnable(false);
							}else{
								mListView.setPullLoadEnable(true);
								blankImage.setVisibility(View.GONE);
							}

						ViewTreeObserver vto = headerView.getViewTreeObserver();   
						// The listener removes itself on the first layout after it is added. On
						// API 16 and up it also hides the header and shifts it up by its own
						// height; below 16 it only unregisters.
						vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {    

							public void onGlobalLayout() {   
								ViewTreeObserver obs = headerView.getViewTreeObserver();   
								if(Build.VERSION.SDK_INT>=16){
									obs.removeOnGlobalLayoutListener(this);   
									headerView.setVisibility(View.GONE);   
									headerView.setPadding(0, -headerView.getHeight(), 0, 0);  
								}else{
									obs.removeGlobalOnLayoutListener(this);
								}
							}    
						}); 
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
	
	
	/**
	 * Accessor pair for a Fragment reference that is set from outside this class.
	 */
	public Fragment getFragment() {
		return fragment;
	}

	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}

}
