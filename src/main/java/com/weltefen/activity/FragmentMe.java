/*
 * Shows the signed-in user's profile page: avatar, name, college, school, a sex icon, counts of
 * followed users, followers and followed interest groups, and tiles that open other screens.
 * onCreateView reads the profile fields from PreferenceUtils and three lists from local Couchbase
 * documents ("MyAttention", "MyFans", "MyAttentingIG"), and shows each list's size as a count.
 * When the "MyAttention" document is missing or empty, it asks UserInfoController for the user
 * info instead, and mHandler later fills the follow and follower counts from the JSON reply.
 * onResume and setUserVisibleHint refresh the avatar and two counts, using views and the couchdb
 * set up in onCreateView.
 */
package com.weltefen.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.couchbase.lite.CouchbaseLiteException;
import com.alralia.android.net.XOImageLoader;
import com.weltefen.R;
import com.weltefen.activity.activities.ActivitiesCalendarActivity;
import com.weltefen.activity.attenionig.AttentionIGNewActivity;
import com.weltefen.activity.attention.AttentionActivity;
import com.weltefen.activity.detail.PersonalDetailActivity;
import com.weltefen.activity.fans.FansActivity;
import com.weltefen.activity.group.mygroup.MyGroupActivity;
import com.weltefen.activity.interestgroup.IGZoneActivity;
import com.weltefen.activity.interestgroup.MyManageNewActivity;
import com.weltefen.activity.mine.ChangeUserInforActivity;
import com.weltefen.activity.mine.message.MessageListActivity;
import com.weltefen.activity.search.SearchActivity;
import com.weltefen.activity.setting.SettingActivity;
import com.weltefen.controller.user.UserInfoController;
import com.weltefen.db.couchbase.Couchdb;
import com.weltefen.utils.PreferenceUtils;
import com.weltefen.utils.dptransform.dpTransformUtils;
import com.weltefen.utils.url.urlUtils;
import com.weltefen.widget.circularicon.CircularImage;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class FragmentMe extends BaseFragment {
	private RelativeLayout attentionRel,fansRel,igZoneRel,attentionIGRel,groupRel,manageIGRel,messageList,inforRel2Change;
	private Button settingButton,searchButton;
	// user id
	private String userId;
	private String name;
	private String sex;
	private String icon;
	private String college;
	private String school;
	private String transkey;
	private TextView nameTextView;
	private TextView collegeTextView;
	private TextView schoolTextView;
	private TextView attentionNumTextView;
	private TextView fansNumTextView;
	private TextView attentionIGNumTextView;
	private ImageView sexImageView;
	private CircularImage iconImage;
	private Activity activity;
	/**
	 * Each list is the "infor" entry of a local document and only its size is used; a list stays
	 * null while its document is missing or empty.
	 */
	private List<Map<String,Object>> myAttentionList;
	private List<Map<String,Object>> myFansList;
	private List<Map<String,Object>> myAttentionIGList;
	private List<Map<String,Object>> myUserInfor;
	private Couchdb couchdb;
	/**
	 * Created in onCreateView on the main thread, so handleMessage runs there and may update the
	 * views directly.
	 */
	private Handler mainHandler;
	/**
	 * Passed to UserInfoController as the reply's what code and matched in mHandler; what -1 is
	 * handled there as a failed request.
	 */
	private static final int GET_USER_INFOR = 1;

	@Override
	public void onResume() {
		super.onResume();
		// Rereads the avatar from preferences on every resume, so a value stored while another
		// screen was open is shown when the user returns here.
		icon = PreferenceUtils.getInstance(getActivity().getApplicationContext()).getSettingUserICON();
		icon = urlUtils.isHttp(icon, 70, 70, 90);
		// An empty or null address leaves the current image in place instead of starting a load.
		if (icon != null && !icon.equals("")) {
			XOImageLoader.getInstance().load(icon, iconImage);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated first; every findViewById below depends on it.
		mMainView = inflater.inflate(R.layout.fragment_me1, container, false);
		System.out.println("--------->FragmentMeonCreateView");
		// Kept in a field for the calendar tile's listener, which starts the activity through it.
		activity = (Activity) getActivity();
		//活动日历
		RelativeLayout activlayout = (RelativeLayout)mMainView.findViewById(R.id.fragment_me_calendar_rel);
		activlayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(activity,ActivitiesCalendarActivity.class);
				activity.startActivity(intent);
				
			}
		});
		// Read before the user-info request below, which needs both the key and mainHandler.
		transkey = PreferenceUtils.getInstance(getActivity()).getSettingUserTRANSKEY();
		mainHandler = new mHandler();
		couchdb = new Couchdb(getActivity());
		MyOnClick myOnClick = new MyOnClick();
		iconImage = (CircularImage) mMainView.findViewById(R.id.cover_user_photo);
		nameTextView = (TextView)mMainView.findViewById(R.id.fragment_me_name);  //名字
		sexImageView = (ImageView)mMainView.findViewById(R.id.fragment_me_sex);	   //性别 图片
		collegeTextView = (TextView)mMainView.findViewById(R.id.fragment_me_college);//学院
		schoolTextView = (TextView)mMainView.findViewById(R.id.fragment_me_school);//学校
		attentionNumTextView = (TextView)mMainView.findViewById(R.id.fragment_me_attention_num);//关注数
		fansNumTextView = (TextView)mMainView.findViewById(R.id.fragment_me_fans_num);//粉丝数
		attentionIGNumTextView = (TextView)mMainView.findViewById(R.id.fragment_me_attention_ig_num);//我关注的兴趣圣经 数
		inforRel2Change = (RelativeLayout)mMainView.findViewById(R.id.fragment_me_infor_rel);//点击列表改用户信息

		attentionRel = (RelativeLayout)mMainView.findViewById(R.id.fragment_me_attention_lin);//我的关注
		fansRel = (RelativeLayout)mMainView.findViewById(R.id.fragment_me_fans_lin);//我的粉丝
		igZoneRel = (RelativeLayout)mMainView.findViewById(R.id.fragment_me_ig_zone_rel);//兴趣圣经

		attentionIGRel = (RelativeLayout)mMainView.findViewById(R.id.fragment_me_attention_ig_lin); //我关注的兴趣圣经
		groupRel = (RelativeLayout)mMainView.findViewById(R.id.fragment_me_group_lin);
		manageIGRel = (RelativeLayout)mMainView.findViewById(R.id.fragment_me_our_ig_lin);//我管理的兴趣圣经
		messageList = (RelativeLayout)mMainView.findViewById(R.id.fragment_me_message_queue_lin);//我的消息队列
		settingButton = (Button)mMainView.findViewById(R.id.fragment_me_right_btn);//右上角设置
		
		searchButton = (Button) mMainView.findViewById(R.id.search);

		//调整右上角按钮的宽 高 边距   具体
		RelativeLayout.LayoutParams rButtonRel = (RelativeLayout.LayoutParams)settingButton.getLayoutParams();
		 
		rButtonRel.width  = dpTransformUtils.Dp2Px(getActivity(), 35);
		rButtonRel.height = dpTransformUtils.Dp2Px(getActivity(), 35);
		rButtonRel.rightMargin = dpTransformUtils.Dp2Px(getActivity(), 20);
		settingButton.setLayoutParams(rButtonRel);
		searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SearchActivity.class);
				startActivity(intent);
			}
		});
		
		// These preference values are shown as they are; the text views below display college and
		// school without further lookup.
		userId = PreferenceUtils.getInstance(getActivity()).getSettingUserID();
		name = PreferenceUtils.getInstance(getActivity()).getSettingUserName();
		sex = PreferenceUtils.getInstance(getActivity()).getSettingUserSex();
		icon = PreferenceUtils.getInstance(getActivity()).getSettingUserICON();
		college = PreferenceUtils.getInstance(getActivity()).getSettingUserCOLLEGEID();
		school = PreferenceUtils.getInstance(getActivity()).getSettingUserSCHOOLID();
		
		// One MyOnClick instance serves all these views and picks its target from the clicked
		// view's id.
		groupRel.setOnClickListener(myOnClick);
		iconImage.setOnClickListener(myOnClick);
		inforRel2Change.setOnClickListener(myOnClick);
		attentionRel.setOnClickListener(myOnClick);
		fansRel.setOnClickListener(myOnClick);
		igZoneRel.setOnClickListener(myOnClick);
		attentionIGRel.setOnClickListener(myOnClick);
		manageIGRel.setOnClickListener(myOnClick);
		settingButton.setOnClickListener(myOnClick);
		messageList.setOnClickListener(myOnClick);

		// Only the followed-users count has a network fallback: an absent or empty "MyAttention"
		// document triggers the request whose reply mHandler handles; if the lookup throws, the
		// error is printed and no request is sent.
		try {
			Map<String, Object> myAttentionMap = couchdb.getExistingLocalDocumentById("MyAttention");
			if(myAttentionMap!=null&&myAttentionMap.size()!=0)
			myAttentionList = (List<Map<String,Object>>)myAttentionMap.get("infor");
			else
			{
				//网络请求
				UserInfoController.GetUserInfo(userId, transkey, mainHandler, GET_USER_INFOR);
			}
		} catch (CouchbaseLiteException e) {
			e.printStackTrace();
		}
		// Followers and followed interest groups come only from the local cache; when a document
		// is absent their counts keep the layout's default text.
		try {
			Map<String, Object> myFansMap = couchdb.getExistingLocalDocumentById("MyFans");
			if(myFansMap!=null&&myFansMap.size()!=0)
			myFansList = (List<Map<String,Object>>)myFansMap.get("infor");
		} catch (CouchbaseLiteException e) {
			e.printStackTrace();
		}
		try {
			Map<String, Object> myAttentionIGMap = couchdb.getExistingLocalDocumentById("MyAttentingIG");
			if(myAttentionIGMap!=null&&myAttentionIGMap.size()!=0)
			myAttentionIGList = (List<Map<String,Object>>)myAttentionIGMap.get("infor");
		} catch (CouchbaseLiteException e) {
			e.printStackTrace();
		}
		// The icon address passes through urlUtils.isHttp with 70, 70, 90 here as in onResume, so
		// on first display the avatar is loaded in both places.
		icon = urlUtils.isHttp(icon, 70, 70, 90);
		if (icon != null && !icon.equals("")) {
			XOImageLoader.getInstance().load(icon, iconImage);
		}
		nameTextView.setText(name);
		collegeTextView.setText(college);
		schoolTextView.setText(school);

		// "男" selects the male icon and any other non-empty value the female icon; a null or empty
		// sex leaves the image unchanged.
		if(sex != null && !sex.equals("")){
			if (sex.equals("男")) {
				sexImageView.setBackground(getResources().getDrawable(
						R.drawable.icon_male));	
			}else{
				sexImageView.setBackground(getResources().getDrawable(
						R.drawable.icon_female));	
			}
		}
		// A count is written only for a non-empty list; for example, a cached list of 3 entries
		// shows "3", while an empty list keeps the layout's text.
		if(myAttentionList!=null&&myAttentionList.size() != 0){
			attentionNumTextView.setText(myAttentionList.size()+"");
		}
		if(myFansList!= null&&myFansList.size() != 0){
			fansNumTextView.setText(myFansList.size()+"");
		}
		if(myAttentionIGList != null&&myAttentionIGList.size() != 0){
			attentionIGNumTextView.setText(myAttentionIGList.size()+"");
		}


		
		return mMainView;
	}
	/**
	 * Maps each clicked view id to the screen it opens; only the avatar passes data, the current
	 * userId under the "userId" extra.
	 */
	class MyOnClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.fragment_me_right_btn:
				//setting
				Intent settingIntent = new Intent(getActivity(),SettingActivity.class);
				startActivity(settingIntent);
				break;
				
			case R.id.fragment_me_infor_rel:
				//change
				Intent changeInforIntent = new Intent(getActivity(),ChangeUserInforActivity.class);
				startActivity(changeInforIntent);
				break;
			case R.id.cover_user_photo://点击头像进程 个人详情 
				Intent intent = new Intent(getActivity(), PersonalDetailActivity.class);
				intent.putExtra("userId", userId);
				startActivity(intent);
				break;
				
			case R.id.fragment_me_ig_zone_rel://兴趣圣经
				Intent igZoneIntent = new Intent(getActivity(),IGZoneActivity.class);
				startActivity(igZoneIntent);
				break;

			case R.id.fragment_me_attention_lin:
				//my attention 我的关注
				Intent attentionIntent = new Intent(getActivity(),AttentionActivity.class);
				startActivity(attentionIntent);
				break;
				
			case R.id.fragment_me_fans_lin: //我的粉丝
				//my fans
				Intent fansIntent = new Intent(getActivity(),FansActivity.class);
				startActivity(fansIntent);
				break;
			case R.id.fragment_me_message_queue_lin:
				//message
				Intent messageIntent = new Intent(getActivity(),MessageListActivity.class);
				startActivity(messageIntent);
				break;
				
			case R.id.fragment_me_attention_ig_lin:
				//attentionIG
				Intent attentionIGIntent = new Intent(getActivity(),AttentionIGNewActivity.class);
				
				startActivity(attentionIGIntent);
				break;
				
			case R.id.fragment_me_our_ig_lin://我管理的兴趣圣经
				//myManageIG
				Intent myManageIGIntent = new Intent(getActivity(),MyManageNewActivity.class);
				
				startActivity(myManageIGIntent);
				break;
				
			case R.id.fragment_me_group_lin:
				//我的活动群组
				Intent myGroupIntent = new Intent(getActivity(),MyGroupActivity.class);
				startActivity(myGroupIntent);
				break;
			default:
				break;
			}
		}
		
	}
	/**
	 * Receives the reply of the user-info request started in onCreateView.
	 */
	class mHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_USER_INFOR: //获取用户信息 userId  transkey
				Bundle userInforData = msg.getData();
				Map<String, Object> userInforMap;
				try {
					// The reply arrives as a JSON string under "json" in the message data and is
					// parsed into a map with Jackson; parse errors are only printed and leave the
					// counts as they were.
					userInforMap = new ObjectMapper().readValue(userInforData.getString("json"),Map.class);
					// Only a RETCODE of "success" updates the screen; the server's COUNT_ATTENTION
					// and COUNT_BEATTENTION replace the follow and follower counts as text.
					if (userInforMap.get("RETCODE") != null && userInforMap.get("RETCODE").equals("success")) {
						System.out.println("-------->FragmentMeuserInforMap:"+userInforMap);
						attentionNumTextView.setText(""+userInforMap.get("COUNT_ATTENTION")); //关注数
						fansNumTextView.setText(""+userInforMap.get("COUNT_BEATTENTION"));  //粉丝数
						
					}
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;

			// what -1 marks a failed request and shows a long toast; any other code is ignored.
			case -1://网络链接出现异常
				Toast.makeText(getActivity(), "网络请求失败", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
				
			}
		
		}
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The host must be a HomeActivity; at most one flag is saved, and a conflict is checked
		// before a removed account.
		if (((HomeActivity)getActivity()).isConflict) {
			outState.putBoolean("isConflict", true);
		} else if (((HomeActivity)getActivity()).getCurrentAccountRemoved()) {
			outState.putBoolean("account_removed", true);
		}
	}
	
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Called by a pager before onCreateView as well; couchdb is then still null and nothing is
		// refreshed here, since onCreateView reads the counts itself.
		super.setUserVisibleHint(isVisibleToUser);
		if (couchdb == null) {
			return;
		}
		// On becoming visible it rereads only the attention and fans documents and updates those
		// two counts, without the network fallback used in onCreateView; if a document has since
		// been removed, the previous list and its count stay.
		if(isVisibleToUser){
			System.out.println("------->FragmentMeisVisible");
			try {
				Map<String, Object> myAttentionMap = couchdb.getExistingLocalDocumentById("MyAttention");
				if(myAttentionMap!=null&&myAttentionMap.size()!=0)
				myAttentionList = (List<Map<String,Object>>)myAttentionMap.get("infor");
			} catch (CouchbaseLiteException e) {
				e.printStackTrace();
			}
			try {
				Map<String, Object> myFansMap = couchdb.getExistingLocalDocumentById("MyFans");
				if(myFansMap!=null&&myFansMap.size()!=0)
				myFansList = (List<Map<String,Object>>)myFansMap.get("infor");
			} catch (CouchbaseLiteException e) {
				e.printStackTrace();
			}
			if(myAttentionList!=null&&myAttentionList.size() != 0){
				attentionNumTextView.setText(myAttentionList.size()+"");
			}
			if(myFansList!= null&&myFansList.size() != 0){
				fansNumTextView.setText(myFansList.size()+"");
			}
		}else{
			System.out.println("------->FragmentMeisInVisible");
		}
	}
}
