/*
 * Shows a list of activities for the user's college under a banner carousel header. onCreateView
 * builds the views, reads the college id from preferences and sends two requests through
 * ActivitiesController. The replies come back as Messages to mHandler:
 * GET_IG_ACTIVITIES_BY_MYCOLLEGE for the list, GET_BANNER for the banners and -1 for a network
 * failure. The list reply fills eventList, caches the reply in a local Couchbase document, feeds
 * the adapter and keeps the last event id for paging. The banner reply fills imageUrls, targets
 * and types, then configImageLoader and initialize build the carousel. Pull-to-refresh and
 * load-more resend the list request after a 2-second delay, and isRefresh tells the handler which
 * of the two it is answering.
 */
package com.weltefen.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.couchbase.lite.CouchbaseLiteException;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.weltefen.R;
import com.weltefen.activity.activities.LuanchActivity;
import com.weltefen.activity.search.SearchActivity;
import com.weltefen.adapter.activities.ActivitiesAdapter;
import com.weltefen.controller.activities.ActivitiesController;
import com.weltefen.db.couchbase.Couchdb;
import com.weltefen.utils.PreferenceUtils;
import com.weltefen.utils.dptransform.dpTransformUtils;
import com.weltefen.utils.url.urlUtils;
import com.weltefen.widget.cycleviewpager.CycleViewPager;
import com.weltefen.widget.cycleviewpager.bean.ADInfo;
import com.weltefen.widget.cycleviewpager.utils.ViewFactory;
import com.weltefen.widget.xlistview.XListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * 类名：FragmentActivities
 * 描述：显示活动
 */
public class FragmentActivities extends BaseFragment implements XListView.IXListViewListener{
	private ActivitiesAdapter adapter;
	private XListView listView;
	private List<Map<String,Object>> eventList;
	private List<Map<String,Object>> bannerList;
	private String myCollege;
	private boolean isRefresh = false;
	private Couchdb couchdb;
	private Button button,searchButton;
	private View headerView;
	private CycleViewPager cycleViewPager;
	/**
	 * Carousel pages rebuilt by initialize: one image per banner plus a copy of the last image at
	 * the front and of the first at the end.
	 */
	private List<ImageView> views = new ArrayList<ImageView>();
	/**
	 * One ADInfo per banner, whose position is the index into imageUrls, targets and types.
	 */
	private List<ADInfo> infos = new ArrayList<ADInfo>();
	private String lastInforIdToPage;//记录上次加载的最后一条活动id
	private static final int GET_IG_ACTIVITIES_BY_MYCOLLEGE = 1;//接口标记
	/**
	 * Equals 2, so it can never clash with the list request's what value of 1 or with the -1
	 * failure code.
	 */
	private static final int GET_BANNER = GET_IG_ACTIVITIES_BY_MYCOLLEGE+1;
	/**
	 * Screen width in pixels, used to size the banner header and passed to adapter.setData.
	 */
	private int screenWidth;
	/**
	 * mainHandler receives the controller replies; myHandler is only used to delay refresh and
	 * load-more by 2 seconds.
	 */
	private Handler mainHandler,myHandler;
	//H5
	private String[] targets; // 跳转网址
	/**
	 * imageUrls, targets and types are parallel arrays indexed by banner order and are rebuilt on
	 * each banner reply.
	 */
	private String[] imageUrls;
	private int[] types; // 0、1 不跳转，2 打开网址
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mMainView = inflater.inflate(R.layout.fragment_activity, container, false);
		adapter = new ActivitiesAdapter(getActivity());
		mainHandler = new mHandler();
		myHandler = new Handler();
		couchdb = new Couchdb(getActivity());
		listView = (XListView) mMainView.findViewById(R.id.activity_xListView);
		button=(Button) mMainView.findViewById(R.id.title_right_btn);
		
		searchButton = (Button)mMainView.findViewById(R.id.search);

		// The cast needs the button's parent to be a RelativeLayout; the button becomes 35 dp
		// square with a 20 dp right margin.
		RelativeLayout.LayoutParams rButtonRel = (RelativeLayout.LayoutParams) button.getLayoutParams();
		rButtonRel.width = dpTransformUtils.Dp2Px(getActivity(), 35);
		rButtonRel.height = dpTransformUtils.Dp2Px(getActivity(), 35);
		rButtonRel.rightMargin =dpTransformUtils.Dp2Px(getActivity(), 20);
		button.setLayoutParams(rButtonRel);


		searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent Intent = new Intent(getActivity(),SearchActivity.class);
				startActivity(Intent);
			}
		});
		
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				//跳转到发起新活动页面
				Intent Intent = new Intent(getActivity(),LuanchActivity.class);
				startActivity(Intent);
			}
		});
		
		// Load-more starts enabled; the handler turns it off only when the very first page comes
		// back empty.
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		
		
		screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		headerView = getActivity().getLayoutInflater().inflate(R.layout.fragment_activities_list_headview, null);
		View headerViewFragment=headerView.findViewById(R.id.fragment_cycle_viewpager_content);

		// The header is 20 dp narrower than the screen and three quarters as tall as it is wide,
		// so a 1020 px width gives a 765 px height.
		int width = dpTransformUtils.Px2Dp(getActivity(),screenWidth)-20;
		LinearLayout.LayoutParams headerViewParams = (LinearLayout.LayoutParams)headerViewFragment.getLayoutParams();
		headerViewParams.width = dpTransformUtils.Dp2Px(getActivity(),width);
		headerViewParams.height = dpTransformUtils.Dp2Px(getActivity(),width)*3/4;
		
		headerViewFragment.setLayoutParams(headerViewParams);
		
		// The header goes in here, before the handler sets any adapter on the list.
		listView.addHeaderView(headerView);
		
		myCollege=PreferenceUtils.getInstance(getActivity()).getSettingUserCOLLEGEID();
		System.out.println("-------->FragmentActivitiesMyCollege:"+myCollege);
		try {
			// Page 1 with a null last id asks for the first page; the reply arrives in mHandler as
			// GET_IG_ACTIVITIES_BY_MYCOLLEGE.
			ActivitiesController.getIGActivities(getActivity(), null, null, null, myCollege, 1, null, mainHandler, GET_IG_ACTIVITIES_BY_MYCOLLEGE);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
		
		// The banner request is independent of the list request, so their replies may arrive in
		// either order.
		ActivitiesController.getBanner(mainHandler, GET_BANNER);

		return mMainView;
	}

	
	/**
	 * 框架特效回调接口，如果要使用，必须实现此接口
	 */
    private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {
        @Override
        public void onImageClick(ADInfo info, int position, View imageView) {
        	// Acts only in cycle mode. info.getPosition() is the banner index, so it picks the
        	// matching entries in types and targets. Types 0 and 1 do nothing, type 2 opens the
        	// target in a viewer through ACTION_VIEW, and any other value shows a toast.
        	if (cycleViewPager.isCycle()) {
        		// H5事件
        		position = position - 1;
        		int type = types[info.getPosition()];
        		
        		if (type == 0) {
        				return;
        		} else if(type == 1){
        			return;
        		}else if (type == 2) {
        			Intent intent = new Intent(Intent.ACTION_VIEW,
        					Uri.parse(targets[info.getPosition()]));
        			startActivity(intent);
        		}else {
        			Toast.makeText(getActivity(), "轮播图图片出现问题!",
        					Toast.LENGTH_SHORT).show();
        		}
        	}
        }
    };
    
    /**
     * Rebuilds infos and views from imageUrls and leaves the pager untouched when there are no
     * banners. With banners A, B and C, the views become C, A, B, C, A, so the pager can wrap in
     * both directions. The carousel then rotates every 4000 ms.
     */
    @SuppressLint("NewApi")
	private void initialize() {
		// 顶部广告条
        cycleViewPager = (CycleViewPager) getActivity().getSupportFragmentManager()
                .findFragmentById(R.id.fragment_cycle_viewpager_content);
        infos.clear();
        views.clear();
        // A banner without an image leaves its imageUrls slot null, and it still gets an ADInfo so
        // positions stay aligned.
        for(int i=0; i<imageUrls.length; i++){
        	ADInfo info = new ADInfo();
            info.setUrl(imageUrls[i]);
            info.setContent("图片-->" + i);
            info.setPosition(i);
            infos.add(info);
        }
        // 没有轮播图时不设置
        if (infos.isEmpty()) {
            return;
        }
        
        // 将最后一个ImageView添加进来
        views.add(ViewFactory.getImageView(getActivity(), infos.get(infos.size() - 1).getUrl()));
        for (int i = 0; i < infos.size(); i++) {
            views.add(ViewFactory.getImageView(getActivity(), infos.get(i).getUrl()));
        }
        // 将第一个ImageView添加进来
        views.add(ViewFactory.getImageView(getActivity(), infos.get(0).getUrl()));

        // 设置循环，在调用setData方法前调用
        cycleViewPager.setCycle(true);

        // 设置数据
        cycleViewPager.setData(views, infos, mAdCycleViewListener);
        //设置轮播
        cycleViewPager.setWheel(true);

        // 设置轮播时间
        cycleViewPager.setTime(4000);
        //设置圆点指示图标组居中显示
        cycleViewPager.setIndicatorCenter();

    }
	
	/**
	 * 配置图片加载器
	 */
	private void configImageLoader() {
		// Uses stub, empty-URI and failure drawables, caches in memory and on disk with MD5 file
		// names, and loads the newest request first. It runs on each banner reply, just before
		// initialize creates the image views.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.cycleviewpager_stub)
				.showImageForEmptyUri(R.drawable.cycleviewpager_empty).showImageOnFail(R.drawable.cycleviewpager_error)
				.cacheInMemory(true).cacheOnDisc(true).build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity().getApplicationContext()).defaultDisplayImageOptions(options)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
	}
	
	//刷新
	@Override
	public void onRefresh() {
		// After 2 seconds, if the fragment is still attached, marks the load as a refresh and asks
		// for page 1 again. onLoad ends the indicators without waiting for the reply, and the
		// adapter is set again so the list resets.
		myHandler.postDelayed(new Runnable() {
			public void run() {
				if (getActivity() == null) {
					return;
				}
				isRefresh = true;
				try {
					ActivitiesController.getIGActivities(getActivity(), null, null, null, myCollege, 1, null, mainHandler, GET_IG_ACTIVITIES_BY_MYCOLLEGE);
				} catch (JsonProcessingException e) {
					e.printStackTrace();
				}
				onLoad();
				listView.setAdapter(adapter);
			}
		}, 2000);
	}
	
	
	@Override
	public void onLoadMore() {
		// Asks for page 2 starting after lastInforIdToPage. The new rows are added later, when the
		// reply reaches mHandler; the notify here only redraws the current data.
		myHandler.postDelayed(new Runnable() {
			public void run() {
				if (getActivity() == null) {
					return;
				}
				isRefresh = false;
				try {
					// lastInforIdToPage sets where the next page begins.
					ActivitiesController.getIGActivities(getActivity(), null, null, null, myCollege, 2, lastInforIdToPage, mainHandler,GET_IG_ACTIVITIES_BY_MYCOLLEGE);
				} catch (JsonProcessingException e) {
					e.printStackTrace();
				}
				adapter.notifyDataSetChanged();
				onLoad();
			}
		}, 2000);
	}
	
	/**
	 * Ends both the pull and load indicators and sets the refresh label text.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
		
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The host must be a HomeActivity. At most one flag is saved, and the conflict flag takes
		// priority over account removal.
		if (((HomeActivity)getActivity()).isConflict) {
			outState.putBoolean("isConflict", true);
		} else if (((HomeActivity)getActivity()).getCurrentAccountRemoved()) {
			outState.putBoolean("account_removed", true);
		}
	}
    
	/**
	 * Created in onCreateView, so it handles replies on the main thread. It drops any message that
	 * arrives after the fragment is detached.
	 */
	class mHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case -1:
				Toast.makeText(getActivity(),"网络请求失败", Toast.LENGTH_LONG).show();
				break;
				
			case GET_IG_ACTIVITIES_BY_MYCOLLEGE:// 根据学院获取活动列表
				
				System.out.println("status_Tab_inforNearby_begin");
				Bundle data=msg.getData();
				ObjectMapper mapper = new ObjectMapper();
				Map<String, Object> getIGActivitiesMap;
				try {
					// The reply JSON is in the "json" extra. Nothing changes unless RETCODE is
					// exactly "success".
					getIGActivitiesMap = mapper.readValue(data.getString("json"),
							Map.class);
					if(getIGActivitiesMap.get("RETCODE")!=null&&getIGActivitiesMap.get("RETCODE").equals("success")){
						System.out.println("getIGActivitiesMapdesc:"+getIGActivitiesMap);
						eventList = (List<Map<String,Object>>)getIGActivitiesMap.get("EVENTS");
						System.out.println("getIGActivitiesListMapdesc:"+String.valueOf(eventList));
						try {
							// The whole reply is stored under one fixed key; a storage failure is
							// only logged.
							couchdb.addLocalDocumentNoRepeat("IGActivitiesBySameCollege", getIGActivitiesMap);
						} catch (CouchbaseLiteException e) {
							e.printStackTrace();
						}
						//列表中增加数据
						if(eventList!=null && eventList.size()!=0){
							
							// The _id of the last event on this page becomes the cursor for the
							// next load-more.
							lastInforIdToPage = (String)eventList.get(eventList.size()-1).get("_id");
							
							listView.setPullLoadEnable(true);
							//是否为刷新状态
                            adapter.setData(getActivity(),eventList,screenWidth,isRefresh);
                            
                            // A load-more with an adapter already attached only notifies it. A
                            // refresh, or the first load, sets the adapter again.
                            if(listView.getAdapter()!=null&&!isRefresh){
                            	adapter.notifyDataSetChanged();
                            }else{
                            	listView.setAdapter(adapter);
                            }
						}else{
							// An empty page clears the list and disables load-more only if no page
							// has loaded yet; an empty later page leaves the list as it is.
							if(lastInforIdToPage==null){
								listView.setPullLoadEnable(false);
								listView.setAdapter(null);
							}	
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
				
			case GET_BANNER:// 获取轮播图
				
				System.out.println("status_Tab_inforNearby_begin");
				Bundle bannerData=msg.getData();
				ObjectMapper bannerMapper = new ObjectMapper();
				Map<String, Object> bannerMap;
				try {
					bannerMap = bannerMapper.readValue(bannerData.getString("json"),Map.class);
					if(bannerMap.get("RETCODE")!=null&&bannerMap.get("RETCODE").equals("success")){
						System.out.println("bannerMap:"+bannerMap);
						bannerList = (List<Map<String,Object>>)bannerMap.get("BANNER");
						System.out.println("bannerMapList:"+String.valueOf(bannerList));
						//获取图片信息
						imageUrls = new String[bannerList.size()];
						targets = new String[bannerList.size()];
						types = new int[bannerList.size()];
						int i = 0;
						for (Map<String, Object> infor : bannerList) {
							if ((String) infor.get("IMG") != null&& !infor.get("IMG").equals("")) {
								//原图片正常
								String url = urlUtils.isHttp((String)infor.get("IMG"), 450,450, 100);
								imageUrls[i] = url;
								targets[i] = (String) infor.get("TARGET");
								//检验type类型
								if(infor.get("TYPE") instanceof Double){
									Double type = (Double) infor.get("TYPE");
									types[i] = type.intValue();
								}else if(infor.get("TYPE") != null){
									types[i] = (Integer) infor.get("TYPE");
								}
							}
							
							// Incremented for every entry, skipped ones included, so array slots
							// stay aligned with bannerList.
							i++;

						}
						
						// The loader is configured before initialize creates the image views that
						// use it.
						configImageLoader();
						initialize();
						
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
