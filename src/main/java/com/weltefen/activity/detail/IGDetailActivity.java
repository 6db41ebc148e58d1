/*
 * Shows the detail screen of one interest group, found by the "IGId" intent extra: a header with
 * the group's name, icon, background, counts and admin icons, and below it a list that switches
 * between the EVENTS pages (活动 tab) and the STATES list (见闻 tab). onCreate sends three requests
 * whose JSON replies come back to mHandler by what-code; the group-info reply builds the header,
 * which in turn requests the admins' profiles. Follow and unfollow replies update the button and
 * the local Couchbase document "MyAttentingIG", and admin profiles are merged into "UserInfor".
 * Admins can pick a new background, which is uploaded and then saved through GroupController, with
 * MMHandler finishing the change. A touch-driven polling loop shows a pinned copy of the tab bar
 * once the header's own tab bar scrolls up to it.
 */
package com.weltefen.activity.detail;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.couchbase.lite.CouchbaseLiteException;
import com.alralia.android.net.XOImageLoader;
import com.weltefen.Constant;
import com.weltefen.R;
import com.weltefen.activity.BaseActivity;
import com.weltefen.activity.activities.details.ImageSelectDialog;
import com.weltefen.activity.fansig.FansIGActivity;
import com.weltefen.activity.group.FileUtil;
import com.weltefen.activity.igmanage.IGManageActivity;
import com.weltefen.adapter.activities.ActivitiesAdapter;
import com.weltefen.adapter.detail.PersonalDetailInforAdapter;
import com.weltefen.controller.GroupController;
import com.weltefen.controller.activities.ActivitiesController;
import com.weltefen.controller.interestgroup.InterestGroupController;
import com.weltefen.controller.status.InformationController;
import com.weltefen.controller.user.UserInfoController;
import com.weltefen.db.couchbase.Couchdb;
import com.weltefen.utils.HttpUtil;
import com.weltefen.utils.PreferenceUtils;
import com.weltefen.utils.dptransform.dpTransformUtils;
import com.weltefen.utils.ig.IGUtils;
import com.weltefen.utils.intent.SerializableMap;
import com.weltefen.utils.url.BitmapUtils;
import com.weltefen.utils.url.urlUtils;
import com.weltefen.widget.circularicon.CircularImage;
import com.weltefen.widget.xlistview.XListView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class IGDetailActivity extends BaseActivity implements XListView.IXListViewListener{
	
	/**
	 * Receives every controller reply in this screen; mHandler routes them by msg.what.
	 */
	private Handler mainHandler;
	/**
	 * Used only to delay the load-more request by 2 s.
	 */
	private Handler myHandler;
	
	/**
	 * Distinct what-codes so mHandler can tell the six reply kinds apart; mHandler also handles
	 * what -1 with a failure toast.
	 */
	private static final int GET_IG_INFOR_BY_ID = 1;
	private static final int GET_IG_INFORMATION_BY_ID = 2;
	private static final int GET_IG_ACTIVITIES = 3;
	private static final int ATTENTION = 4;
	private static final int REMOVE_ATTENTION = 5;
	private static final int GET_USER_INFOR_BY_BATCH = 6;
	
	private RelativeLayout adminLin;
	private XListView listView;
	private View headView;
	private LinearLayout interestLin;
	private Button attentionButton;
	private Button switchButtonForGrid;
	private Button switchButtonForInfor;
	private Button switchButtonForGridJing;
	private Button switchButtonForInforJing;
	private ImageView personalBackgroud;
	private ImageView userIcon;
	private ImageView userIconBorder;
	private RelativeLayout operateRel;
	private RelativeLayout detailTop;
	
	private Button chatButton;
	private Button manageButton;
	private TextView headUserName;
	private TextView detailTopName;
	private TextView headCollege;
	private TextView headAttentionCount;
	private TextView headInforCount;
	private TextView headeventsCount;
	private TextView headSchool;
	private TextView headSignature;
	private TextView headActivitiesText;
	private TextView headAttentionText;
	private RelativeLayout headCollegeRel;
	private RelativeLayout attentionRel;
	private RelativeLayout fansRel;
	
	private CircularImage adminIcon1;
	private CircularImage adminIcon2;
	private CircularImage adminIcon3;
	private CircularImage adminIcon4;
	private CircularImage adminIcon5;
	/**
	 * Holds the five admin icons in slot order so the batch-profile reply can address them by
	 * index 0 to 4.
	 */
	private CircularImage[] adminIcons;
	
	/**
	 * Set to 1 when IGId is found in the local "MyAttentingIG" list; no shown code sets it back,
	 * so it keeps the state found at load time.
	 */
	private int relation;
	private String about;
	private List<String> adminsList;
	private List<String> attentionList;
	/**
	 * _id of the last item in the most recent non-empty EVENTS page; null until one arrives, and
	 * sent as the paging cursor on load-more.
	 */
	private String lastInforIdToPage;
	private List<String> inforUserId;
	private List<Map<String, Object>> userInforList;
	/**
	 * Group id read from the intent extras; used by every request and by the local follow-list
	 * lookups.
	 */
	private String IGId;
	/**
	 * The whole group-info reply map, kept so the manage screen can be opened with it.
	 */
	private Map<String, Object> IGManage;
	/**
	 * STATES list from the info-by-group reply; the 见闻 tab rebuilds inforAdapter from it.
	 */
	private List<Map<String, Object>> eventsList;
	/**
	 * Only the most recently received EVENTS page, not the accumulated list.
	 */
	private List<Map<String, Object>> inforList;
	private List<Map<String, Object>> tempInforList;
	
	/**
	 * adapter serves the 活动 tab and inforAdapter the 见闻 tab; only one is set on listView at a
	 * time.
	 */
	private ActivitiesAdapter adapter;
	private PersonalDetailInforAdapter inforAdapter;
	private boolean isRefresh = false;
	private boolean isInfor = false; // false: 活动 tab, shown first
	/**
	 * Flips on each click of the follow button and, together with relation, picks whether that
	 * click follows or unfollows.
	 */
	private boolean isAttentioned = false;
	
	/**
	 * Screen positions of the header tab bar and the pinned tab bar, reused on every poll instead
	 * of allocating new arrays.
	 */
	private int[] location = new int[2];
	private int[] location2 = new int[2];
	
	private String id;
	private String userName;
	private String college;
	private String school;
	private String background;
	private String icon;
	private String age;
	private String sex;
	private String education;
	private String major;
	private String enrollment;
	
	/**
	 * Width in pixels; every size in the header is derived from it.
	 */
	private int screenWidth;
	
	private Couchdb couchdb;
	/**
	 * Session key read from preferences and sent with the group requests and the upload.
	 */
	private String transkey;
	private String myId;
	Context context = null;
	ProgressDialog progressDialog = null;
	/**
	 * File id of the last uploaded background, kept so MMHandler can load it once the group update
	 * succeeds.
	 */
	String imageId = null;

	/**
	 * Binds the pinned tab bar and title from the activity layout, adds the inflated header to the
	 * list, then sends the group-info, first activities page and STATES requests before initview
	 * wires the scroll polling.
	 */
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.ig_detail);
		context = this;
		adapter = new ActivitiesAdapter(this);
		inforAdapter = new PersonalDetailInforAdapter();
		mainHandler = new mHandler();
		myHandler= new Handler();
		couchdb = new Couchdb(getApplicationContext());
		// Pixel width of the default display, captured once; later layout math assumes it does not
		// change.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		
		listView = (XListView) findViewById(R.id.personal_detail_list);
		linjing = (LinearLayout) findViewById(R.id.detail_head_switch_lin_jing);
		switchButtonForGridJing = (Button) findViewById(R.id.detail_head_switch_grid_jing);
		switchButtonForInforJing = (Button) findViewById(R.id.detail_head_switch_infor_jing);
		// On the pinned bar, as on the header bar, the grid button is labelled 见闻 and the infor
		// button 活动.
		switchButtonForGridJing.setText("见闻");
		switchButtonForInforJing.setText("活动");
		switchButtonForGridJing.setOnClickListener(new MyOnClick());
		switchButtonForInforJing.setOnClickListener(new MyOnClick());
		
		detailTop = (RelativeLayout) findViewById(R.id.infor_detail_top);
		detailTopName = (TextView) findViewById(R.id.personal_detail_head_name);
		headUserName = (TextView) findViewById(R.id.personal_detail_head_name1);
		
		// Only pull-to-load is active, which is why onRefresh can stay empty.
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(this);
		// The header is inflated without a parent and added before any adapter is set, as ListView
		// expects for header views.
		headView = this.getLayoutInflater().inflate(R.layout.ig_detail_head, null);
		listView.addHeaderView(headView);
		
		// The intent must carry extras with "IGId"; getExtras() returns null for an intent without
		// extras.
		IGId = this.getIntent().getExtras().getString("IGId");
		transkey =PreferenceUtils.getInstance(getApplicationContext()).getSettingUserTRANSKEY();
		myId = PreferenceUtils.getInstance(getApplicationContext()).getSettingUserID();
		// Reply arrives as GET_IG_INFOR_BY_ID and drives the whole header build.
		InterestGroupController.getIGInfoById(transkey, IGId, mainHandler, GET_IG_INFOR_BY_ID);
		try {
			// A null cursor asks for the first page; later pages pass lastInforIdToPage from
			// onLoadMore.
			ActivitiesController.getIGActivities(getApplicationContext(),null, null, IGId, null,1, null, mainHandler, GET_IG_ACTIVITIES);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
		
		// Fills eventsList for the 见闻 tab; nothing is shown until that tab is picked.
		InformationController.getInforByIGId(IGId, mainHandler, GET_IG_INFORMATION_BY_ID);
		
		initview();
	}
	
	
	/**
	 * Request codes 1 and 2 run the same pipeline: decode the picked image at reduced size, upload
	 * it as one file, then save its returned id as the group's background, with MMHandler
	 * finishing the change. Code 1 acts only on RESULT_OK; code 2 acts whenever a content uri came
	 * back.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			switch (resultCode) {
			case RESULT_OK:
					String path = FileUtil.getImageAbsolutePath(context, data.getData());
					Bitmap image = null;
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					// The first pass decodes bounds only, so outWidth is known without allocating
					// the full bitmap.
					options.inJustDecodeBounds = true;
					try {
						// The stream is opened again for the real decode because the bounds pass
						// has already read the first one.
						BitmapFactory.decodeStream(new FileInputStream(path), null, options);
						// Aims for a width near 480 px: a 1920 px wide image gives round(4.0) = 4
						// and decodes at 480; 1000 px gives round(2.08) = 2 and decodes at 500;
						// under 240 px the result is 0, which BitmapFactory treats as 1.
						options.inSampleSize = Math.round(options.outWidth / 480.0f);
						options.inPreferredConfig = Bitmap.Config.RGB_565;
						options.inJustDecodeBounds = false;
						// Lets the decoded pixels be reclaimed and share the input on platforms
						// that honour these flags.
						options.inPurgeable = true;
						options.inInputShareable = true;
						image = BitmapFactory.decodeStream(new FileInputStream(path), null, options);
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					}
					byte[] bytes = BitmapUtils.Bitmap2Bytes(image);
					// The upload call takes an array of files, so the single image is wrapped as a
					// one-element array.
					final byte[][] uploadImageBytes = {bytes};
					
					// Stored in the field so either the failure branch below or MMHandler can
					// dismiss it.
					progressDialog = ProgressDialog.show(this, "正在更换头像", "请稍后正在更换头像");
					new AsyncTask<byte[][], Void, ArrayList<String>>(){
						@Override
						protected ArrayList<String> doInBackground(
								byte[][]... params) {
							// Runs off the main thread; the reply map's "FIDS" entry lists the ids
							// assigned to the uploaded files, and a null reply yields null.
							Map<String, Object> response = HttpUtil.upload(Constant.UP_LOAD_MULTI_FILE, transkey, uploadImageBytes);
							ArrayList<String> ids = response == null ? null : (ArrayList<String>) response.get("FIDS");
							return ids;
						}

						@Override
						protected void onPostExecute(ArrayList<String> result) {
							// A null or empty id list ends the flow here, so the dialog has to be
							// dismissed in this branch.
							if (result == null || result.isEmpty()) {
								progressDialog.dismiss();
								Toast.makeText(context, "请求网络失败！", Toast.LENGTH_LONG).show();
								return;
							}
							// The first id is both saved for MMHandler and sent as the group's new
							// background; the reply goes to a fresh MMHandler, which ignores the
							// what value 1.
							imageId = result.get(0);
							try {
								GroupController.updateGroupInfo(context, IGId, result.get(0), transkey, new MMHandler(), 1);
							} catch (JsonProcessingException e) {
								e.printStackTrace();
							}
						} 
					}.execute(new byte[][][]{uploadImageBytes});
					
				break;
			default:
				break;
			}
			break;
		case 2:
			// Runs only when the picker returned a uri.
			if(data != null && data.getData() != null){
				String path1 = FileUtil.getImageAbsolutePath(context, data.getData());
				Bitmap image1 = null;
				BitmapFactory.Options options1 = new BitmapFactory.Options();
				options1.inPreferredConfig = Bitmap.Config.RGB_565;
				options1.inJustDecodeBounds = true;
				try {
					BitmapFactory.decodeStream(new FileInputStream(path1), null, options1);
					options1.inSampleSize = Math.round(options1.outWidth / 480.0f);
					options1.inPreferredConfig = Bitmap.Config.RGB_565;
					options1.inJustDecodeBounds = false;
					options1.inPurgeable = true;
					options1.inInputShareable = true;
					image1 = BitmapFactory.decodeStream(new FileInputStream(path1), null, options1);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
				byte[] bytes1 = BitmapUtils.Bitmap2Bytes(image1);
				final byte[][] uploadImageBytes1 = {bytes1};
				
				progressDialog = ProgressDialog.show(this, "正在更换头像", "请稍后正在更换头像");
				new AsyncTask<byte[][], Void, ArrayList<String>>(){
					@Override
					protected ArrayList<String> doInBackground(
							byte[][]... params) {
						Map<String, Object> response = HttpUtil.upload(Constant.UP_LOAD_MULTI_FILE, transkey, uploadImageBytes1);
						ArrayList<String> ids = response == null ? null : (ArrayList<String>) response.get("FIDS");
						return ids;
					}

					@Override
					protected void onPostExecute(ArrayList<String> result) {
						if (result == null || result.isEmpty()) {
							progressDialog.dismiss();
							Toast.makeText(context, "请求网络失败！", Toast.LENGTH_LONG).show();
							return;
						}
						imageId = result.get(0);
						try {
							GroupController.updateGroupInfo(context, IGId, result.get(0), transkey, new MMHandler(), 1);
						} catch (JsonProcessingException e) {
							e.printStackTrace();
						}
					} 
				}.execute(new byte[][][]{uploadImageBytes1});
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Receives the reply from GroupController.updateGroupInfo. It dismisses the progress dialog
	 * opened before the upload, then, if the update succeeded, loads the uploaded image into the header background.
	 */
	@SuppressLint("HandlerLeak")
	class MMHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			// Dismisses the dialog before anything else, so it closes whether the update succeeded
			// or not.
			super.handleMessage(msg);
			System.out.println(msg);
			System.out.println(msg.getData());
			progressDialog.dismiss();
			boolean success = false;
			try {
				String json = msg.getData().getString("json");
				if (json != null) {
					Map<String, Object> updateMap = new ObjectMapper().readValue(json, Map.class);
					// Success needs a "json" string that parses and has RETCODE "success"; a
					// missing string or a parse error both end in the failure toast.
					success = "success".equals(updateMap.get("RETCODE"));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (!success) {
				Toast.makeText(context, "请求网络失败！", Toast.LENGTH_LONG).show();
				return;
			}
			Toast.makeText(context, "背景图片更换成功", Toast.LENGTH_SHORT).show();
			// imageId is converted by urlUtils.isHttp and then loaded straight into the header
			// background, so the new picture appears without reloading the group.
			if (imageId != null) {
				imageId = urlUtils.isHttp(imageId);
				XOImageLoader.getInstance().load(imageId, personalBackgroud);
			}
		
		}
		
	}
	
	/**
	 * Fills the header from the group-info reply: binds the header views, shows the admin row only
	 * when admins exist and gives admins the manage button and the background picker, requests the
	 * admin profiles, sets texts and images, and sizes views from screenWidth. It must run after
	 * the reply has set relation, since the follow button's initial state depends on it.
	 */
	private void setHeadViewForInforInit(String name, String icon, String college,String school
			, String backgroud, String about, int relation, int attentionCount, int eventsCount,
			int inforCount, String major, final List<String> adminList){
		
		personalBackgroud = (ImageView) headView.findViewById(R.id.personal_detail_head_fr_imageview);
		userIcon = (ImageView) headView.findViewById(R.id.personal_detail_user_icon);
		userIconBorder = (ImageView) headView.findViewById(R.id.personal_detail_user_icon_border);
		operateRel = (RelativeLayout) headView.findViewById(R.id.detail_head_button_rel);
		attentionButton = (Button) headView.findViewById(R.id.ig_detail_head_attention);
		manageButton = (Button) headView.findViewById(R.id.ig_detail_head_manage);
		chatButton = (Button) headView.findViewById(R.id.detail_chat_button);
		headCollegeRel = (RelativeLayout) headView.findViewById(R.id.personal_datail_head_college_rel);
		headCollege = (TextView) headView.findViewById(R.id.personal_detail_head_college);
		headSchool = (TextView) headView.findViewById(R.id.personal_detail_head_school);
		headSignature = (TextView) headView.findViewById(R.id.detail_signature);
		headeventsCount = (TextView) headView.findViewById(R.id.detail_fans_num);
		headAttentionCount = (TextView) headView.findViewById(R.id.detail_attention_num);
		headInforCount = (TextView) headView.findViewById(R.id.detail_infor_num);
		adminLin = (RelativeLayout) headView.findViewById(R.id.ig_detail_admin_lin);
		// Reads the same preference as the field myId and shadows it within this method.
		String myId = PreferenceUtils.getInstance(getApplicationContext()).getSettingUserID();
		
		// A null or empty admin list hides the whole admin row; the manage button and the
		// background click handler are then left as the layout defines them.
		if(adminList == null || adminList.size() == 0){
			adminLin.setVisibility(View.GONE);
		}else{
			adminLin.setVisibility(View.VISIBLE);
			// Only an admin gets the manage button and a background that opens ImageSelectDialog
			// when tapped.
			if(adminList.contains(myId)){
				manageButton.setVisibility(View.VISIBLE);
				personalBackgroud.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						ImageSelectDialog dialog = new ImageSelectDialog(context, R.style.SelectDialog);
						dialog.show();
						
					}
				});
			}else{
				manageButton.setVisibility(View.GONE);
			}
		}
		
		adminIcon1 = (CircularImage) headView.findViewById(R.id.user_icon1);
		adminIcon2 = (CircularImage) headView.findViewById(R.id.user_icon2);
		adminIcon3 = (CircularImage) headView.findViewById(R.id.user_icon3);
		adminIcon4 = (CircularImage) headView.findViewById(R.id.user_icon4);
		adminIcon5 = (CircularImage) headView.findViewById(R.id.user_icon5);
		adminIcons = new CircularImage[5];
		adminIcons[0] = adminIcon1;
		adminIcons[1] = adminIcon2;
		adminIcons[2] = adminIcon3;
		adminIcons[3] = adminIcon4;
		adminIcons[4] = adminIcon5;
		headAttentionText = (TextView) headView.findViewById(R.id.detail_attention_text);
		headActivitiesText = (TextView) headView.findViewById(R.id.detail_fans_text);
		// The fans_text slot is relabelled 活动 and shows eventsCount; the attention_text slot is
		// relabelled 粉丝 and shows the ATTENTION list size.
		headActivitiesText.setText("活动");
		headAttentionText.setText("粉丝");
		
		switchButtonForGrid = (Button) headView.findViewById(R.id.detail_head_switch_grid);
		switchButtonForInfor = (Button) headView.findViewById(R.id.detail_head_switch_infor);
		attentionRel = (RelativeLayout) headView.findViewById(R.id.detail_num_attention);
		fansRel = (RelativeLayout) headView.findViewById(R.id.detail_num_fans);
		
		interestLin = (LinearLayout) headView.findViewById(R.id.detail_head_interest_lin);
		// The interest row from the shared head layout is not used on this screen.
		interestLin.setVisibility(View.GONE);
		
		switchButtonForGrid.setText("见闻");
		switchButtonForInfor.setText("活动");
		
		List<String> adminsIdList = new ArrayList<String>();
		try {
			// The reply arrives as GET_USER_INFOR_BY_BATCH and fills adminIcons.
			UserInfoController.getUserInfoByBatch(getApplicationContext(), adminList, mainHandler, GET_USER_INFOR_BY_BATCH);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
		
		headUserName.setText(name);
		detailTopName.setText(name);
		// Counts are turned into strings by concatenation, because setText with a bare int would
		// be read as a resource id.
		headAttentionCount.setText(attentionCount + "");
		headeventsCount.setText(eventsCount + "");
		headInforCount.setText(inforCount + "");
		// An empty icon leaves the layout's default image; the header icon passes 80, 80, 90 to
		// urlUtils.isHttp while admin icons pass 60, 60, 90.
		if(icon == null || icon.equals("")){
			
		}else{
			icon = urlUtils.isHttp(icon, 80, 80, 90);
			XOImageLoader.getInstance().load(icon, userIcon);
		}
		
		headCollege.setText(college);
		headSchool.setText(school);
		// INVISIBLE rather than GONE keeps the signature's space in the header.
		if(about == null || about.equals("")){
			headSignature.setVisibility(View.INVISIBLE);
		}else{
			headSignature.setText(about);
		}
		if(backgroud == null || backgroud.equals("")){
			
		}else{
			backgroud = urlUtils.isHttp(backgroud);
			XOImageLoader.getInstance().load(backgroud, personalBackgroud);
		}
		operateRel.setVisibility(View.INVISIBLE);
		
		// MyOnClick dispatches on the view id, so a separate instance per view behaves the same as
		// a shared one.
		chatButton.setOnClickListener(new MyOnClick());
		attentionButton.setOnClickListener(new MyOnClick());
		switchButtonForGrid.setOnClickListener(new MyOnClick());
		switchButtonForInfor.setOnClickListener(new MyOnClick());
		attentionRel.setOnClickListener(new MyOnClick());
		fansRel.setOnClickListener(new MyOnClick());
		manageButton.setOnClickListener(new MyOnClick());
		
		// Icon side is screenWidth*13/64 and the background height screenWidth*13/32, twice that;
		// the top margin centres the icon on the background's bottom edge. For width 1080: side
		// 219, background 438, top margin 438 - 109 = 329.
		FrameLayout.LayoutParams fp = (FrameLayout.LayoutParams) userIcon.getLayoutParams();
		fp.width = screenWidth * 13/64;
		fp.height = screenWidth * 13/64;
		fp.leftMargin = dpTransformUtils.Dp2Px(getApplicationContext(), 15);
		fp.topMargin = screenWidth *13/32 - screenWidth * 13/64 / 2 ;
		userIcon.setLayoutParams(fp);
		
		// The border is 4 dp wider and 2 dp further left than the icon (13 vs 15 dp), framing it
		// by 2 dp per side and centred on the same line; at 3 px per dp its top margin is 438 -
		// 231/2 = 323.
		FrameLayout.LayoutParams fp1 = (FrameLayout.LayoutParams) userIconBorder.getLayoutParams();
		fp1.width = screenWidth * 13/64 + dpTransformUtils.Dp2Px(getApplicationContext(), 4);
		fp1.height = screenWidth * 13/64 + dpTransformUtils.Dp2Px(getApplicationContext(), 4);
		fp1.topMargin = screenWidth *13/32 - (screenWidth * 13/64 + dpTransformUtils.Dp2Px(getApplicationContext(), 4))/ 2 ;
		fp1.leftMargin = dpTransformUtils.Dp2Px(getApplicationContext(), 13);
		userIconBorder.setLayoutParams(fp1);
		
		FrameLayout.LayoutParams back = (FrameLayout.LayoutParams) personalBackgroud.getLayoutParams();
		back.height = screenWidth * 13/32;
		back.width = screenWidth;
		personalBackgroud.setLayoutParams(back);
		
		// Starts the college block 18 dp to the right of the border's right edge (13 dp + icon
		// side + 4 dp).
		FrameLayout.LayoutParams fpp = (FrameLayout.LayoutParams) headCollegeRel.getLayoutParams();
		fpp.leftMargin = dpTransformUtils.Dp2Px(getApplicationContext(), 13) 
				+ screenWidth * 13/64 + 
				dpTransformUtils.Dp2Px(getApplicationContext(), 4)+ 
				dpTransformUtils.Dp2Px(getApplicationContext(), 18);
		headCollegeRel.setLayoutParams(fpp);
		
		// Shows the followed state only when the local follow list contained this group at load
		// time.
		if(relation == 1){
			attentionButton.setBackground(getResources().getDrawable(R.drawable.detail_shape_attention_selected_button));
			attentionButton.setText("已关注");
			attentionButton.setTextColor(getResources().getColor(R.color.grey));
		}
		// Splits the width less three 10 dp gaps: each small button gets a sixth, the chat button
		// two thirds. For width 1080 at 3 px per dp: (1080 - 90) = 990, so small buttons are 165
		// wide by 82 high and the chat button 660 wide by 1080*13/128 = 109 high.
		int attbuttonWidth = (screenWidth - dpTransformUtils.Dp2Px(getApplicationContext(), 10) * 3) * 1/3/ 2;
		int chatbuttonWidth =  (screenWidth - dpTransformUtils.Dp2Px(getApplicationContext(), 10) * 3) * 2/3;
		// Each LayoutParams cast must match the view's parent in ig_detail_head: FrameLayout for
		// the attention button, RelativeLayout for manage and chat, or the cast throws
		// ClassCastException.
		FrameLayout.LayoutParams attfp = (FrameLayout.LayoutParams) attentionButton.getLayoutParams();
		attfp.leftMargin = dpTransformUtils.Dp2Px(getApplicationContext(), 10);
		attfp.width = attbuttonWidth;
		attfp.height = attbuttonWidth / 2;
		attentionButton.setLayoutParams(attfp);
		
		RelativeLayout.LayoutParams manageButtonParams = (RelativeLayout.LayoutParams)manageButton.getLayoutParams();
		manageButtonParams.width = attbuttonWidth;
		manageButtonParams.height = attbuttonWidth / 2;
		manageButton.setLayoutParams(manageButtonParams);
		
		RelativeLayout.LayoutParams chatfp = (RelativeLayout.LayoutParams) chatButton.getLayoutParams();
		chatfp.leftMargin = dpTransformUtils.Dp2Px(getApplicationContext(), 10);
		chatfp.width = chatbuttonWidth;
		chatfp.height = screenWidth* 13/128;
		chatButton.setLayoutParams(chatfp);
	}
	
	/**
	 * lindong is the tab bar inside the scrolling header; linjing is its pinned copy in the
	 * activity layout, bound in onCreate.
	 */
	private LinearLayout lindong;
	private LinearLayout linjing;
	/**
	 * Both the pinned tab bar and the top title start hidden and are only shown by the polling
	 * check below.
	 */
	private void initview() {
		lindong = (LinearLayout) headView.findViewById(R.id.detail_head_switch_lin);
		
		linjing.setVisibility(View.GONE);
		 detailTop.setVisibility(View.GONE);
		 // Each move or up event posts a check 5 ms later, and each check schedules the next one,
		 // so after the first touch the check keeps running, and each further move or up event
		 // starts one more chain. Returning false leaves the touch to the list so it still
		 // scrolls.
		 listView.setOnTouchListener(new View.OnTouchListener() {
		        private int lastY = (int) getResources().getDimension(R.dimen.height_top_bar);
		        // Only messages with this what value run the check, so other messages to this
		        // handler are ignored.
		        private int touchEventId  = -9983761;
		        Handler handler = new Handler() {
		                @Override
		                public void handleMessage(Message msg) {
		                        super.handleMessage(msg);
		                        if (msg.what == touchEventId) {
		                                handler.sendMessageDelayed(handler.obtainMessage(touchEventId,
		                                                listView), 5);
		                                int scrollY = listView.getScrollY();
		                                lastY = scrollY;
		                                lindong.getLocationOnScreen(location);
		                                linjing.getLocationOnScreen(location2);
		                                // Screen y grows downward: once the header tab bar's y is
		                                // at or above the pinned bar's, e.g. 300 against 310, the
		                                // pinned bar and title are shown; scrolling back so the
		                                // header bar sits lower hides them again.
		                                if(location[1] <= location2[1]){
		                                	detailTop.setVisibility(View.VISIBLE);
		                                	linjing.setVisibility(View.VISIBLE);
		    		                    }
		    		                   
		                                else{
		                                	detailTop.setVisibility(View.GONE);
		                                	linjing.setVisibility(View.GONE);
		                                }
		                              
		                        }
		                }
		        };

		        @Override
		        public boolean onTouch(View v, MotionEvent event) {
		                if (event.getAction() == MotionEvent.ACTION_MOVE) {
		                        handler.sendMessageDelayed(handler.obtainMessage(touchEventId, v),
		                                        5);
		                }

		                if (event.getAction() == MotionEvent.ACTION_UP) {
		                        handler.sendMessageDelayed(handler.obtainMessage(touchEventId, v),
		                                        5);
		                }
		                return false;
		        }
		});
	}
	
	/**
	 * Empty because pull-to-refresh is disabled in onCreate.
	 */
	@Override
	public void onRefresh() {
	}

	/**
	 * Pull-to-load waits 2 s, then asks for the next activity page after lastInforIdToPage. This
	 * only happens on the 活动 tab (isInfor false); the footer is stopped either way.
	 */
	@Override
	public void onLoadMore() {
		myHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(!isInfor){
					// A false isRefresh makes the reply append through adapter.setData and keeps
					// the current adapter set on the list.
					isRefresh = false;
					try {
			            ActivitiesController.getIGActivities(getApplicationContext(),null, null, IGId, null,1, lastInforIdToPage, mainHandler, GET_IG_ACTIVITIES);
		            } catch (JsonProcessingException e) {
			            e.printStackTrace();
		            }
		            listView.requestLayout();
		            adapter.notifyDataSetChanged();
				}
				// Stops the footer spinner after the delay whether or not the page reply has
				// arrived yet.
				onLoad();
			}
		}, 2000);  
	}
	
	/**
	 * Resets both the header and footer states and sets the refresh-time label to 刚刚.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}
	
	/**
	 * Routes controller replies by msg.what. Each reply carries a "json" string that Jackson
	 * parses into a Map; only RETCODE "success" leads to UI or storage changes, any other code
	 * shows a failure toast, and parse errors are only printed.
	 */
	class mHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_IG_INFOR_BY_ID:
				Bundle userInforData=msg.getData();
				try {
					Map<String,Object> IGInforBYIdMap=new ObjectMapper().readValue(userInforData.getString("json"), Map.class);
					System.out.println("------>IGInforBYIdMap:"+IGInforBYIdMap);
					// Saved before the RETCODE check, so IGManage holds the latest reply even when
					// it reports failure.
					IGManage = IGInforBYIdMap;
					if(IGInforBYIdMap.get("RETCODE")!=null&&IGInforBYIdMap.get("RETCODE").equals("success")){
						
						id = (String) IGInforBYIdMap.get("_id");
						userName = (String) IGInforBYIdMap.get("NAME");
						college = (String) IGInforBYIdMap.get("COLLEGE");
						school = (String) IGInforBYIdMap.get("SCHOOL");
						icon = (String) IGInforBYIdMap.get("ICON");
						background = (String) IGInforBYIdMap.get("BACKGROUND");
						about = (String) IGInforBYIdMap.get("INTRODUCE");
						attentionList = (List<String>)IGInforBYIdMap.get("ATTENTION");
						int attentionCount = 0;
						// A missing or empty ATTENTION list counts as 0 followers; otherwise the
						// count is its size.
						if((List<String>)IGInforBYIdMap.get("ATTENTION") == null ||( (List<String>)IGInforBYIdMap.get("ATTENTION")).size() == 0){
							attentionCount = 0;
						}else{
							attentionCount = ( (List<String>)IGInforBYIdMap.get("ATTENTION")).size();
						}
						
						// EVENTS and STATES are counts that Jackson maps to Integer and that are
						// unboxed here.
						int eventsCount = (Integer)IGInforBYIdMap.get("EVENTS");
						int inforCount = (Integer)IGInforBYIdMap.get("STATES");
						major = (String) IGInforBYIdMap.get("MAJOR");
						adminsList = (List<String>) IGInforBYIdMap.get("ADMINS");
						//判断是否关注了该兴趣组
						try {
	                        // The local "MyAttentingIG" document keeps an "infor" list of
	                        // followed-group maps; relation becomes 1 when one of them has _id
	                        // equal to IGId, and a missing or empty document leaves relation
	                        // unchanged.
	                        couchdb.getExistingLocalDocumentById("MyAttentingIG");
	                        System.out.println("------->DB_MY_ATTENTION_IG:"+couchdb.getExistingLocalDocumentById("MyAttentingIG"));
	                        if(couchdb.getExistingLocalDocumentById("MyAttentingIG") == null || couchdb.getExistingLocalDocumentById("MyAttentingIG").size() == 0){
	                        	
	                        }else{
	                        	List<Map<String, Object>> myAttentionList = (List<Map<String, Object>>) couchdb.getExistingLocalDocumentById("MyAttentingIG").get("infor");
	                        	for (Map<String, Object> infor : myAttentionList) {
	                        		if(infor.get("_id").equals(IGId))
	                        			relation = 1;
								}
	                        }
	                        
	                        
						} catch (CouchbaseLiteException e) {
	                        e.printStackTrace();
                        }
						// Called only after relation is settled, because the header uses it to
						// draw the follow button.
						setHeadViewForInforInit(userName, icon, college, school, background, about, relation, attentionCount, eventsCount, inforCount, major, adminsList);
					
					}else{
						Toast.makeText(getApplicationContext(), "请求网络失败！", Toast.LENGTH_LONG).show();
					}
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case GET_IG_INFORMATION_BY_ID:
				Bundle IGActivitiesData = msg.getData();
				try {
					Map<String,Object> IGActivitiesMap=new ObjectMapper().readValue(IGActivitiesData.getString("json"), Map.class);
					System.out.println("------>IGActivitiesMap:"+IGActivitiesMap);
					if(IGActivitiesMap.get("RETCODE")!=null && IGActivitiesMap.get("RETCODE").equals("success")){
						
						// Stored only; the 见闻 tab reads it when selected, so switching before this
						// reply arrives gives inforAdapter a null list.
						eventsList = (List<Map<String, Object>>) IGActivitiesMap.get("STATES");
						
					}else{
						Toast.makeText(getApplicationContext(), "请求网络失败！", Toast.LENGTH_LONG).show();
					}
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case GET_IG_ACTIVITIES:
				Bundle data = msg.getData();
				try {
					Map<String,Object> getInforByIdMap=new ObjectMapper().readValue(data.getString("json"), Map.class);
					System.out.println("------>getInforByIdMap:"+getInforByIdMap);
					if(getInforByIdMap.get("RETCODE")!=null && getInforByIdMap.get("RETCODE").equals("success")){
						
						inforList = (List<Map<String, Object>>) getInforByIdMap.get("EVENTS");
						// An empty first page (no cursor yet) turns off load-more and clears the
						// list; an empty later page leaves the list and load-more as they are.
						if(inforList == null ||inforList.size() == 0){
							if(lastInforIdToPage == null){
								listView.setPullLoadEnable(false);
								listView.setAdapter(null);
							}
						}else{
							// Advances the cursor to the page's last _id: a page with ids a, b, c
							// makes the next load-more ask for items after c.
							lastInforIdToPage = (String) inforList.get(inforList.size() - 1).get("_id");
							listView.setPullLoadEnable(true);
							// Pages arriving while the 见闻 tab is shown move the cursor but are not
							// added to the adapter.
							if(!isInfor){
								adapter.setData(getApplicationContext(),inforList,screenWidth, isRefresh);
							}
							// The first page, or a refresh, sets the adapter and starts
							// tempInforList, the adapter's own list: later pages appended by
							// setData land in it, and the 活动 tab rebuilds from it after switching.
							if(listView.getAdapter() == null || isRefresh){
								listView.setAdapter(adapter);
								tempInforList = inforList;
							}else{
								// For later pages the adapter is already set, so only a redraw is
								// needed.
								listView.requestLayout();
								adapter.notifyDataSetChanged();
							}
						}
						
					}else{
						Toast.makeText(getApplicationContext(), "请求网络失败！", Toast.LENGTH_LONG).show();
					}
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case ATTENTION:
				Bundle attentionData =msg.getData();
				try {
					Map<String,Object> attentionMap=new ObjectMapper().readValue(attentionData.getString("json"), Map.class);
					System.out.println("------>PersonalDetailuserId:"+attentionMap );
					if(attentionMap.get("RETCODE") != null && attentionMap.get("RETCODE").equals("success")){
						// On success the button switches to the followed style; relation itself is
						// not changed, and isAttentioned decides the next click.
						attentionButton.setBackground(getResources().getDrawable(R.drawable.detail_shape_attention_selected_button));
						attentionButton.setText("已关注");
						attentionButton.setTextColor(getResources().getColor(R.color.grey));
						
						// Builds the summary map for this group and appends it to the local follow
						// list, creating the document or its "infor" list when either is missing.
						Map<String, Object> userMap = IGUtils.setUserMap(id, userName, college, school, icon, background, about);
						try {
	                        Map<String, Object> myAttentionMap = couchdb.getExistingLocalDocumentById("MyAttentingIG");
	                        if (myAttentionMap == null) {
	                        	myAttentionMap = new HashMap<String, Object>();
	                        }
	                        List<Map<String, Object>> myAttentionList = (List<Map<String, Object>>) myAttentionMap.get("infor");
	                        if (myAttentionList == null) {
	                        	myAttentionList = new ArrayList<Map<String, Object>>();
	                        }
	                        
	                        System.out.println("---------->PersonalMyAttentionMap:"+myAttentionMap);
	                        myAttentionList.add(userMap);
	                        myAttentionMap.put("infor", myAttentionList);
	                        
	                        // Stored under the same id that the group-info reply checks, so the
	                        // followed state survives reopening this screen.
	                        couchdb.addLocalDocumentNoRepeat("MyAttentingIG", myAttentionMap);
                        } catch (CouchbaseLiteException e) {
	                        e.printStackTrace();
                        }
						
					}else{
						Toast.makeText(getApplicationContext(), "请求网络失败！", Toast.LENGTH_LONG).show();
					}
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case REMOVE_ATTENTION:
				Bundle RemoveAttentionData =msg.getData();
				try {
					Map<String,Object> RemoveAttentionMap=new ObjectMapper().readValue(RemoveAttentionData.getString("json"), Map.class);
					System.out.println("------>PersonalDetailuserId:"+RemoveAttentionMap );
					if(RemoveAttentionMap.get("RETCODE") != null && RemoveAttentionMap.get("RETCODE").equals("success")){
						// On success the button returns to the unfollowed style and label.
						attentionButton.setBackground(getResources().getDrawable(R.drawable.detail_shape_attention_button));
						attentionButton.setText("+ 关注");
						attentionButton.setTextColor(getResources().getColor(R.color.white));
						
						try {
	                        Map<String, Object> myAttentionMap = couchdb.getExistingLocalDocumentById("MyAttentingIG");
	                        List<Map<String, Object>> myAttentionList = (List<Map<String, Object>>) myAttentionMap.get("infor");
	                        for (Map<String, Object> infor : myAttentionList) {
	                        	// Removes the first entry whose _id equals IGId; breaking right
	                        	// after the removal is what keeps the for-each loop from failing
	                        	// with ConcurrentModificationException.
	                        	if(infor.get("_id").equals(IGId)){
	                        		myAttentionList.remove(infor);
	                        		break;
	                        	}
                            }
	                        myAttentionMap.put("infor", myAttentionList);
	                        
	                        couchdb.addLocalDocumentNoRepeat("MyAttentingIG", myAttentionMap);
                        } catch (CouchbaseLiteException e) {
	                        e.printStackTrace();
                        }
						
						
					}else{
						Toast.makeText(getApplicationContext(), "请求网络失败！", Toast.LENGTH_LONG).show();
					}
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case GET_USER_INFOR_BY_BATCH:
				Bundle userInforByBatchData = msg.getData();
				try {
					Map<String, Object> userInforByBatchMap = new ObjectMapper().readValue(userInforByBatchData.getString("json"), Map.class);
					System.out.println("------>userInforByBatchMap:" + userInforByBatchMap);
					if(userInforByBatchMap.get("RETCODE") != null && userInforByBatchMap.get("RETCODE").equals("success")){
						userInforList = (List<Map<String, Object>>) userInforByBatchMap.get("USERS");
						// Slot 0 is kept for the user whose _id equals the group's MAJOR value;
						// other users take slots 1 upward in reply order. With three users where
						// the second matches: first goes to slot 1, second to slot 0, third to
						// slot 2.
						int i = 1;
						for (Map<String, Object> infor : userInforList) {
							if(infor.get("_id").equals(major)){
								String icon = (String) infor.get("ICON");
								icon = urlUtils.isHttp(icon, 60, 60, 90);
								XOImageLoader.getInstance().load(icon, adminIcons[0]);
							}else{
								String icon = (String) infor.get("ICON");
								// An empty icon leaves that slot's default image but still uses up
								// the slot.
								if(icon == null || icon.equals("")){
									
								}else{
									icon = urlUtils.isHttp(icon, 60, 60, 90);
									XOImageLoader.getInstance().load(icon, adminIcons[i]);
								}
								i++;
							}
						}
						// Shows the first n icons for n users (1 to 5) and hides the rest; any
						// other count, including 0, hides all five.
						if(userInforList.size() == 5){
							adminIcon1.setVisibility(View.VISIBLE);
							adminIcon2.setVisibility(View.VISIBLE);
							adminIcon3.setVisibility(View.VISIBLE);
							adminIcon4.setVisibility(View.VISIBLE);
							adminIcon5.setVisibility(View.VISIBLE);
						}else if(userInforList.size() == 4){
							adminIcon1.setVisibility(View.VISIBLE);
							adminIcon2.setVisibility(View.VISIBLE);
							adminIcon3.setVisibility(View.VISIBLE);
							adminIcon4.setVisibility(View.VISIBLE);
							adminIcon5.setVisibility(View.INVISIBLE);
						}else if(userInforList.size() == 3){
							adminIcon1.setVisibility(View.VISIBLE);
							adminIcon2.setVisibility(View.VISIBLE);
							adminIcon3.setVisibility(View.VISIBLE);
							adminIcon4.setVisibility(View.INVISIBLE);
							adminIcon5.setVisibility(View.INVISIBLE);
						}else if(userInforList.size() == 2){
							adminIcon1.setVisibility(View.VISIBLE);
							adminIcon2.setVisibility(View.VISIBLE);
							adminIcon3.setVisibility(View.INVISIBLE);
							adminIcon4.setVisibility(View.INVISIBLE);
							adminIcon5.setVisibility(View.INVISIBLE);
						}else if(userInforList.size() == 1){
							adminIcon1.setVisibility(View.VISIBLE);
							adminIcon2.setVisibility(View.INVISIBLE);
							adminIcon3.setVisibility(View.INVISIBLE);
							adminIcon4.setVisibility(View.INVISIBLE);
							adminIcon5.setVisibility(View.INVISIBLE);
						}else{
							adminIcon1.setVisibility(View.INVISIBLE);
							adminIcon2.setVisibility(View.INVISIBLE);
							adminIcon3.setVisibility(View.INVISIBLE);
							adminIcon4.setVisibility(View.INVISIBLE);
							adminIcon5.setVisibility(View.INVISIBLE);
						}
						
						try {
		                    Map<String, Object> userInforMap = couchdb.getExistingLocalDocumentById("UserInfor");
		                    // A missing or empty "UserInfor" document is created with the whole
		                    // reply list.
		                    if(userInforMap == null ||userInforMap.size() == 0){
		                    	Map<String,Object> userMap = new HashMap<String,Object>();
		                    	userMap.put("infor", userInforList);
		                    	couchdb.addLocalDocumentNoRepeat("UserInfor", userMap);
		                    }else{
		                    	List<Map<String,Object>> DBUserInforList = (List<Map<String, Object>>) userInforMap.get("infor"); 
		                    	List<Map<String,Object>> tempList = new ArrayList<Map<String,Object>>();
		                    	System.out.println("---------->userInforMap:"+userInforMap);
		                    	// only add users that are not stored yet
		                    	for (Map<String, Object> infor : userInforList) {
		                    		boolean exists = false;
		                    		for (Map<String,Object> DBInfor : DBUserInforList) {
		                    			if(infor.get("_id").equals(DBInfor.get("_id"))){
			                    			exists = true;
			                    			break;
			                    		}
		                    		}
		                    		if(!exists){
		                    			tempList.add(infor);
		                    		}
		                        }
		                    	
		                    	// Appending after the loop means the check compares only against
		                    	// what was already stored, not against other users in the same
		                    	// reply.
		                    	DBUserInforList.addAll(tempList);
		                    	userInforMap.put("infor", DBUserInforList);
		                    	couchdb.addLocalDocumentNoRepeat("UserInfor", userInforMap);
		                    }
	                    } catch (CouchbaseLiteException e) {
		                    
		                    e.printStackTrace();
	                    }
					}else{
						Toast.makeText(getApplicationContext(), "请求网络失败！", Toast.LENGTH_LONG).show();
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
				Toast.makeText(IGDetailActivity.this,"网络请求失败",Toast.LENGTH_LONG).show();
				break;
				
			}
			
		}
	}
	
	/**
	 * Shared click listener for header and pinned-bar buttons, dispatching on the clicked view's
	 * id.
	 */
	class MyOnClick implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.ig_detail_head_attention://横排关注的label
				// isAttentioned flips on every click, and relation stays fixed from load time.
				// With relation 0, clicks go follow, unfollow, follow...; with relation 1 they go
				// unfollow, follow, unfollow...
				if(!isAttentioned){
					if(relation == 1)
						InterestGroupController.delAttention2IG(transkey, IGId, mainHandler, REMOVE_ATTENTION);
					else
						InterestGroupController.attention2IG(transkey, IGId, mainHandler, ATTENTION);
					isAttentioned = true;
				}else{
					
					if(relation == 1)
						InterestGroupController.attention2IG(transkey, IGId, mainHandler, ATTENTION);
					else
						InterestGroupController.delAttention2IG(transkey, IGId, mainHandler, REMOVE_ATTENTION);
					isAttentioned = false;
				}
				break;
			
			case R.id.detail_head_switch_grid://横排grid的label
				// isInfor true shows the 见闻 list from eventsList.
				isInfor = true;
				// Both the header and the pinned tab buttons are recoloured so the two bars always
				// show the same selected tab.
				switchButtonForGrid.setTextColor(getResources().getColor(R.color.system_color));
				switchButtonForInfor.setTextColor(getResources().getColor(R.color.black));
				switchButtonForInforJing.setTextColor(getResources().getColor(R.color.black));
				switchButtonForGridJing.setTextColor(getResources().getColor(R.color.system_color));
				// The 见闻 list is rebuilt from eventsList after clearing the adapter; load-more
				// does nothing while this tab is shown.
				inforAdapter.deleteList();
				inforAdapter.setData(getApplicationContext(), eventsList, screenWidth, isInfor ,isRefresh);
				listView.setAdapter(inforAdapter);
				
				break;
			case R.id.detail_head_switch_infor://横排信息的label 
				isInfor = false;
				switchButtonForInfor.setTextColor(getResources().getColor(R.color.system_color));
				switchButtonForGrid.setTextColor(getResources().getColor(R.color.black));
				switchButtonForGridJing.setTextColor(getResources().getColor(R.color.black));
				switchButtonForInforJing.setTextColor(getResources().getColor(R.color.system_color));
				// Rebuilds the 活动 list from tempInforList, the list that appended pages accumulate
				// in.
				adapter.deleteList();
				adapter.setData(getApplicationContext(), tempInforList, screenWidth, isRefresh);
				listView.setAdapter(adapter);
				break;
			case R.id.detail_num_attention://关注
				// Opens the follower screen with the ATTENTION list from the group-info reply.
				Intent attentionIntent = new Intent(IGDetailActivity.this, FansIGActivity.class);
				attentionIntent.putExtra("attentionList", (Serializable)attentionList);
				startActivity(attentionIntent);
				break;
				
			case R.id.ig_detail_head_manage:
				// The manage button only becomes visible inside setHeadViewForInforInit, which
				// runs after IGManage is set; the map travels wrapped in SerializableMap under
				// "IGManage".
				Intent manageIntent = new Intent(IGDetailActivity.this, IGManageActivity.class);
				SerializableMap tmpmap = new SerializableMap();
				Bundle bundle=new Bundle();		
				tmpmap.setMap(IGManage);
				bundle.putSerializable("IGManage", tmpmap);
				manageIntent.putExtras(bundle);
				startActivity(manageIntent);
				break;
			// Same as the header's 活动 button, triggered from the pinned bar.
			case R.id.detail_head_switch_infor_jing:
				isInfor = false;
				switchButtonForInfor.setTextColor(getResources().getColor(R.color.system_color));
				switchButtonForGrid.setTextColor(getResources().getColor(R.color.black));
				switchButtonForGridJing.setTextColor(getResources().getColor(R.color.black));
				switchButtonForInforJing.setTextColor(getResources().getColor(R.color.system_color));
				adapter.deleteList();
				adapter.setData(getApplicationContext(), tempInforList, screenWidth, isRefresh);
				listView.setAdapter(adapter);
				break;
				
			// Same as the header's 见闻 button, triggered from the pinned bar.
			case R.id.detail_head_switch_grid_jing:
				isInfor = true;
				switchButtonForGrid.setTextColor(getResources().getColor(R.color.system_color));
				switchButtonForInfor.setTextColor(getResources().getColor(R.color.black));
				switchButtonForInforJing.setTextColor(getResources().getColor(R.color.black));
				switchButtonForGridJing.setTextColor(getResources().getColor(R.color.system_color));
				inforAdapter.deleteList();
				inforAdapter.setData(getApplicationContext(), eventsList, screenWidth, isInfor ,isRefresh);
				listView.setAdapter(inforAdapter);
				break;
			
			default:
				break;
			}
		}
	}
}
