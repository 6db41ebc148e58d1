/*
 * Shows one event's detail page. The page has a header with the cover, counts, thumbnails and
 * schedule, and a paged comment list with actions to reply, report, like and join the plan.
 * onCreate looks for the event in the cached Couchbase document and fetches it from the server if
 * it is not there, then requests the first comment page. Every server reply comes back to
 * mainHandler, keyed by Message.what. A comment page stores commentList and inforUserId and then
 * triggers a batch user-info request. That handler builds userinforDetailList and feeds both lists
 * to the adapter. The flags isRefresh and isLaunch decide whether that step replaces the rows,
 * appends to them or only notifies.
 */
package com.weltefen.activity.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.couchbase.lite.CouchbaseLiteException;
import com.alralia.android.net.XOImageLoader;
import com.weltefen.R;
import com.weltefen.activity.AlertDialog;
import com.weltefen.activity.BaseActivity;
import com.weltefen.activity.activities.details.PhotoActivity;
import com.weltefen.activity.report.ReportActivity;
import com.weltefen.adapter.activities.details.ActivitiesDetailsAdapter;
import com.weltefen.controller.activities.ActivitiesController;
import com.weltefen.controller.user.UserInfoController;
import com.weltefen.db.couchbase.Couchdb;
import com.weltefen.utils.PreferenceUtils;
import com.weltefen.utils.calendar.CalendarUtils;
import com.weltefen.utils.dptransform.dpTransformUtils;
import com.weltefen.utils.url.urlUtils;
import com.weltefen.widget.drawablecentertextView.DrawableCenterTextView;
import com.weltefen.widget.xlistview.XListView;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 *
 * @Description 活动动态页
 *
 */

public class ActivitiesDetailActivity extends BaseActivity implements
		XListView.IXListViewListener {

	/**
	 * The event being shown. It starts as the whole cached document and is narrowed to the entry
	 * matching activitiesId, or it is replaced by the server reply. The like button changes its
	 * LIKE list in place.
	 */
	private Map<String, Object> eventMap;
	/**
	 * User row of the comment being replied to. Its _id is sent as the reply target, and it is set
	 * back to null after a successful post or a refused self-reply.
	 */
	private Map<String, Object> replyMap;
	/**
	 * UIDs of the latest comment page, in comment order. This order decides the order of
	 * userinforDetailList.
	 */
	private List<String> inforUserId;
	private String userIdString;
	/**
	 * User rows built for the latest page, one for each match between a comment UID and a returned
	 * user. Row i lines up with comment i when each UID matches exactly one user.
	 */
	private List<Map<String, Object>> userinforDetailList;
	/**
	 * The EVENTS list of the cached document. It stays null when the document is missing.
	 */
	private List<Map<String, Object>> eventList;
	private List<Map<String, Object>> commentList;
	/**
	 * Rows that item clicks index by position - 2. The list is empty until the first click or
	 * load-more, which points this field at userinforDetailList itself.
	 */
	private List<Map<String, Object>> userinforForOnClickList;
	/**
	 * Handler that receives controller replies. myHandler below only delays the pull-to-refresh
	 * and load-more runs.
	 */
	private Handler mainHandler;
	private Handler myHandler;
	private View headerView;
	private ActivitiesDetailsAdapter activitiesDetailsAdapter;

	private XListView mListView;
	private ImageView backButton;
	private RelativeLayout activities_detail_bottom_linearlayout;
	private LinearLayout activiteis_detail_keyboard_bar;
	private Button reportButton;
	private Button likeButton;
	private TextView joinInPlan;
	private String activitiesId;
	private String transkey;
	/**
	 * True when the next comment page should replace the adapter's rows instead of appending to
	 * them.
	 */
	private boolean isRefresh = false;
	/**
	 * Set after a successful post so the user-info step calls notifyDataSetChanged instead of
	 * setAdapter. Pull actions clear it.
	 */
	private boolean isLaunch = false;
	/**
	 * Whether this event is in the local JoinInPlanIndex document. The click handler flips it at
	 * once, while the label waits for the server's reply.
	 */
	private boolean isJoinPlan = false;
	private InputMethodManager imm;

	// 动态头
	private FrameLayout coverFr;
	private ImageView cover;
	private TextView title;
	private DrawableCenterTextView likeNum;
	private DrawableCenterTextView commentNum;
	private DrawableCenterTextView collectNum;
	private DrawableCenterTextView type;
	private TextView IGName;
	private TextView createDate;
	private TextView place;
	private TextView firstDate;
	private TextView lastDate;
	private TextView content;
	private TextView imageNum;
	private ImageView imageView1;
	private ImageView imageView2;
	private ImageView imageView3;
	private RelativeLayout imageRel;
	private RelativeLayout replyRel;
	private EditText editText;
	private TextView sendReply;
	private Couchdb couchdb;
	/**
	 * Server reply for the event fetch. The image tap reads it when eventMap is empty.
	 */
	Map<String, Object> eventMap2HeaderInit;
	private RelativeLayout activities_detail_pa;
	/**
	 * Screen width in pixels, read once in onCreate and used by headerInit to size views.
	 */
	private int screenWidth;
    /**
     * _id of the last comment on the newest page, passed as the paging cursor by onLoadMore. An
     * empty page leaves it unchanged.
     */
    private String lastInforIdToPage;
    
	/**
	 * Message.what codes that tie each controller request to its case in mHandler. The value -1 is
	 * handled there as a network failure.
	 */
	private final static int GET_IG_ACTIVITIES_COMMENT = 1;
	private final static int GET_IG_ACTIVITIES_BY_ACTIVITIES_ID = 2;
	private final static int GET_USER_INFOR_BY_BATCH = 3;
    private final static int REMARK_2_IG_ACTIVITIES = 4;
    private final static int ADD_ACTIVITIES_2_CALENDAR = 5;
    private final static int DEL_ACTIVITIES_2_CALENDAR = 6;
    private final static int LIKE_2_IG_ACTIVITIES = 7;
	// 0 弹出层回复评论
	private static final int REMARK_REAPLY = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activities_detail);
		System.out.println("------->ActivitiesDetailActivity  start");
		couchdb = new Couchdb(this.getApplicationContext());
		mainHandler = new mHandler();
		activitiesDetailsAdapter = new ActivitiesDetailsAdapter();
		userinforForOnClickList = new ArrayList<Map<String, Object>>();
		// Display.getWidth reports pixels. headerInit sizes the cover, thumbnails and reply box
		// from this value.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		
		backButton = (ImageView) findViewById(R.id.commom_back_btn_img);
		mListView = (XListView) findViewById(R.id.activity_detail_xListView);
		// Turns on pull-up paging, which calls onLoadMore.
		mListView.setPullLoadEnable(true);
		myHandler = new Handler();
		headerView = getLayoutInflater().inflate(
				R.layout.activities_detail_head, null);
		// The header is added before any adapter is set. Item clicks treat positions below 2 as
		// non-comment rows.
		mListView.addHeaderView(headerView);
		mListView.setXListViewListener(this);
		// 返回按钮图片设置
		backButton.setImageDrawable(getResources().getDrawable(
				R.drawable.icon_activities_detail_back));
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) backButton.getLayoutParams();
		// Raw pixel sizes, not scaled by display density.
		lp.width = 80;
		lp.height = 80;
		lp.leftMargin = 5;
		backButton.setLayoutParams(lp);
		// 获取用户transkey
		transkey = PreferenceUtils.getInstance(
				this.getApplicationContext()).getSettingUserTRANSKEY();
		activities_detail_pa = (RelativeLayout) findViewById(R.id.activities_detail_pa);
		activities_detail_bottom_linearlayout = (RelativeLayout) findViewById(R.id.activities_detail_bottom_linearlayout);
		activiteis_detail_keyboard_bar = (LinearLayout) findViewById(R.id.activiteis_detail_keyboard_bar);
		joinInPlan = (TextView) findViewById(R.id.activities_detail_bottom_join);
		reportButton = (Button) findViewById(R.id.activities_detail_report);
		likeButton = (Button) findViewById(R.id.activities_detail_bottom_likebutton);
		// The launching Intent must carry extras with "activitiesId". Without extras, getExtras
		// returns null and this line throws.
		activitiesId = this.getIntent().getExtras().getString("activitiesId");
		joinInPlan.setOnClickListener(new MyOnClickListener());
		reportButton.setOnClickListener(new MyOnClickListener());
		likeButton.setOnClickListener(new MyOnClickListener());
		
		/** 回复评论*/
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 2 is the first comment, so position 5 reads row index 3 of the user
				// lists.
				if (position < 2) {
					return;
				}
				System.out.println("------->adaptergetitematposition"+parent.getItemAtPosition(position-2));
				replyMap = new HashMap<String, Object>();
				// The clicked comment, which the report case in onActivityResult reads.
				replyItemMap = (Map<String, Object>) parent.getItemAtPosition(position);
				// On the first click the click list is pointed at userinforDetailList. Both fields
				// then refer to the same list object, which load-more later appends to.
				if (userinforForOnClickList.size() == 0) {
					userinforForOnClickList = userinforDetailList;
					replyMap = userinforDetailList.get(position-2);
				} else {
					replyMap = userinforForOnClickList.get(position-2);
				}
				System.out.println("-------->userinforForOnClickList:"
						+ userinforForOnClickList.get(position-2));
				// Opens the chooser dialog. onActivityResult treats result code 9 as reply and 8
				// as report.
				List<String> list = new ArrayList<String>();
				list.add("回复");
				list.add("举报");
				Intent intent = new Intent(ActivitiesDetailActivity.this,
						AlertDialog.class);
				intent.putExtra("titleIsCancel", true);
				intent.putExtra("isChooseShow", true);
				intent.putExtra("list", (Serializable) list);
				startActivityForResult(intent, REMARK_REAPLY);
			}

		});

		System.out.println("------->ActivitiesDetailActivity  couchdbstart");
		/** couchdb数据库查询数据 */
		try {
			// First looks for the event in the locally cached document. A CouchbaseLiteException
			// only prints and leaves eventMap null.
			eventMap = couchdb
					.getExistingLocalDocumentById("IGActivitiesBySameCollege");
		} catch (CouchbaseLiteException e1) {
			e1.printStackTrace();
		}
		if (eventMap != null) {
			eventList = (List<Map<String, Object>>) eventMap.get("EVENTS");
			System.out.println("-------->ActivitiesDetailCouchdbEventList:"
					+ eventList);
			// Narrows eventMap from the document to the entry whose _id matches. A match breaks
			// the loop with that entry kept. With no match, the last pass leaves eventMap null. An
			// empty EVENTS list leaves the whole document in eventMap, which the check below then
			// rejects.
			for (Map<String, Object> inforMap : eventList) {
				if (inforMap.get("_id").equals(activitiesId)) {
					eventMap = null;
					eventMap = inforMap;
					System.out
							.println("数据库中存在eventMap:"
									+ eventMap);
					break;
				} else {
					eventMap = null;
				}
			}

		} else {
			// The cached document is missing here, so eventMap stays null and the check below
			// sends this same request again.
			try {
				ActivitiesController.getIGActivities(
						this.getApplicationContext(), activitiesId, null, null,
						null, 1, null, mainHandler,
						GET_IG_ACTIVITIES_BY_ACTIVITIES_ID);
			} catch (JsonProcessingException e) {
				e.printStackTrace();
			}
		}
		// The header is bound here only when a matching cached entry exists. Otherwise the
		// GET_IG_ACTIVITIES_BY_ACTIVITIES_ID case in mHandler binds it once the server replies.
		if (eventMap != null && eventList != null && eventList.size() != 0) {
			headerInit(eventMap);
		} else {
			try {
				ActivitiesController.getIGActivities(
						this.getApplicationContext(), activitiesId, null, null,
						null, 1, null, mainHandler,
						GET_IG_ACTIVITIES_BY_ACTIVITIES_ID);
			} catch (JsonProcessingException e) {
				e.printStackTrace();
			}

		}
		System.out.println("------->ActivitiesDetailActivity  couchdbend");
		// 获取动态评论
		ActivitiesController.getIGActivitiesComment(
				transkey, activitiesId, 1, null, mainHandler,
				GET_IG_ACTIVITIES_COMMENT);
		// Restores the join-plan label from the local index document, which is read twice. A
		// matching entry sets the grey cancel style and returns. Each non-matching entry sets the
		// join style. An empty index list leaves the layout's default text and isJoinPlan false.
		try {
			if (couchdb.getExistingLocalDocumentById("JoinInPlanIndex")!=null) {
				List<Map<String,Object>> myPlanList = (List<Map<String, Object>>) couchdb.getExistingLocalDocumentById("JoinInPlanIndex").get("infor");
				for (Map<String, Object> map : myPlanList) {
					if (map.get("_id").equals(activitiesId)) {
						joinInPlan.setText("取消计划");
						joinInPlan.setBackground(getResources().getDrawable(R.drawable.shape_button_new_grey));
						isJoinPlan=true;
						return;
					}else {
						joinInPlan.setText("加入计划");
						joinInPlan.setBackground(getResources().getDrawable(R.drawable.shape_button_new));
						isJoinPlan=false;
					}
				}
			}else {
				joinInPlan.setText("加入计划");
				joinInPlan.setBackground(getResources().getDrawable(R.drawable.shape_button_new));
				isJoinPlan = false;
				return;
			}
		} catch (CouchbaseLiteException e) {
			e.printStackTrace();
		} 
	}

	/** 绑定数据 */
	public void headerInit(Map<String, Object> eventMap) {
		coverFr = (FrameLayout) headerView
				.findViewById(R.id.activitities_detail_cover_fr);
		cover = (ImageView) headerView
				.findViewById(R.id.activities_detail_cover_image);
		title = (TextView) headerView
				.findViewById(R.id.activities_detail_title);
		likeNum = (DrawableCenterTextView) headerView
				.findViewById(R.id.activities_detail_cover_like_num);
		commentNum = (DrawableCenterTextView) headerView
				.findViewById(R.id.activities_detail_cover_comment_num);
		collectNum = (DrawableCenterTextView) headerView
				.findViewById(R.id.activities_detail_cover_collect_num);
		type = (DrawableCenterTextView) headerView
				.findViewById(R.id.activities_detail_cover_type_text);
		IGName = (TextView) headerView
				.findViewById(R.id.activities_detail_ig_name);
		createDate = (TextView) headerView
				.findViewById(R.id.activities_detail_createdate);
		place = (TextView) headerView.findViewById(R.id.activities_detail_place);
		firstDate = (TextView) headerView
				.findViewById(R.id.activities_detail_date_first);
		lastDate = (TextView) headerView
				.findViewById(R.id.activities_detail_date_last);
		content = (TextView) headerView
				.findViewById(R.id.activities_detail_content);
		imageNum = (TextView) headerView
				.findViewById(R.id.activities_detail_image_num);
		imageView1 = (ImageView) headerView
				.findViewById(R.id.activities_detail_image_1);
		imageView2 = (ImageView) headerView
				.findViewById(R.id.activities_detail_image_2);
		imageView3 = (ImageView) headerView
				.findViewById(R.id.activities_detail_image_3);
		replyRel = (RelativeLayout) headerView
				.findViewById(R.id.activities_details_reply_rel);
		imageRel = (RelativeLayout) headerView
				.findViewById(R.id.activities_detail_image_rel);
		editText = (EditText) headerView
				.findViewById(R.id.activities_details_reply_edittext);
		sendReply = (TextView) headerView
				.findViewById(R.id.activities_details_reply_send);
		sendReply.setOnClickListener(new MyOnClickListener());

		imageRel.setOnClickListener(new MyOnClickListener());
		/** 时间、内容提要、依次初始化 */
		int width = dpTransformUtils.Px2Dp(this, screenWidth);
		LinearLayout.LayoutParams l = (LinearLayout.LayoutParams) coverFr.getLayoutParams();
		l.width = dpTransformUtils.Dp2Px(this, width);
		l.height = dpTransformUtils.Dp2Px(this, width) * 3 / 4;
		coverFr.setLayoutParams(l);

		FrameLayout.LayoutParams f = (FrameLayout.LayoutParams) cover
				.getLayoutParams();
		f.width = dpTransformUtils.Dp2Px(this, width);
		f.height = dpTransformUtils.Dp2Px(this, width) * 3 / 4;
		cover.setLayoutParams(f);

		int collectToScreenRight = (int) getResources().getDimension(
				R.dimen.activities_item_edge_distance);
		System.out
				.println("--------->ActivitiesAdaptercollectToScrenRight:" + collectToScreenRight);

		

		LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) imageRel.getLayoutParams();
		// The thumbnail strip is w/3 + 50 high and each of the three squares is w/3. For w of 1080
		// that is a 410-high strip with 360-pixel thumbnails.
		lp2.height = dpTransformUtils.Dp2Px(this, width) / 3 + 50;
		imageRel.setLayoutParams(lp2);

		RelativeLayout.LayoutParams r1 = (RelativeLayout.LayoutParams) imageView1
				.getLayoutParams();
		r1.width = dpTransformUtils.Dp2Px(this, width) / 3;
		r1.height = dpTransformUtils.Dp2Px(this, width) / 3;
		imageView1.setLayoutParams(r1);

		RelativeLayout.LayoutParams r2 = (RelativeLayout.LayoutParams) imageView2
				.getLayoutParams();
		r2.width = dpTransformUtils.Dp2Px(this, width) / 3;
		r2.height = dpTransformUtils.Dp2Px(this, width) / 3;
		imageView2.setLayoutParams(r2);

		RelativeLayout.LayoutParams r3 = (RelativeLayout.LayoutParams) imageView3
				.getLayoutParams();
		r3.width = dpTransformUtils.Dp2Px(this, width) / 3;
		r3.height = dpTransformUtils.Dp2Px(this, width) / 3;
		imageView3.setLayoutParams(r3);

		// The reply box is 20 units narrower than the screen width after Px2Dp, converted back
		// through Dp2Px.
		int width3 = dpTransformUtils.Px2Dp(this, screenWidth) - 20;
		LinearLayout.LayoutParams l3 = (LinearLayout.LayoutParams) replyRel.getLayoutParams();
		l3.width = dpTransformUtils.Dp2Px(this, width3);
		replyRel.setLayoutParams(l3);

		// The cover is loaded only for a non-empty COVER value. The URL passes through
		// urlUtils.isHttp first.
		String url = (String) eventMap.get("COVER");
		if (url != null && !url.equals("")) {
			url = urlUtils.isHttp(url);
			XOImageLoader.getInstance().load(url, cover);
		}
		type.setText((String) eventMap.get("KIND"));
		title.setText((String) eventMap.get("TITLE"));
		// The like count is the size of the LIKE list, or 0 when it is absent. The like button
		// updates this text later without calling headerInit.
		int likeSum = 0;
		if (eventMap.get("LIKE") != null) {
			likeSum = ((List<Map<String, Object>>) eventMap.get("LIKE")).size();
		}
		likeNum.setText(likeSum + " ");
		// These values are joined as strings, so a missing COMMITS or JOINER shows as "null".
		commentNum.setText("" + eventMap.get("COMMITS"));
		collectNum.setText("" + eventMap.get("JOINER"));
		IGName.setText((String) eventMap.get("IGNAME"));

		// 解析服务器时间
		String date = CalendarUtils.getStandardDate((Long) eventMap.get("DATE"));
		createDate.setText(date + "发布");
		place.setText("地点:  " + (String) eventMap.get("LOCATION"));
		content.setText((String) eventMap.get("CONTENT"));
		// The count label shows the full IMG size, but at most three thumbnails are drawn below.
		imageNum.setText((eventMap.get("IMG") == null ? 0 : ((List<String>) eventMap.get("IMG")).size()) + "");

		// 根据图片数量来判断，最多显示三张图片
		if (((List<Map<String, Object>>) eventMap.get("IMG")) != null
				&& ((List<Map<String, Object>>) eventMap.get("IMG")).size() != 0) {
			if (((List<Map<String, Object>>) eventMap.get("IMG")).size() == 1) {

				imageView1.setVisibility(View.VISIBLE);
				imageView2.setVisibility(View.INVISIBLE);
				imageView3.setVisibility(View.INVISIBLE);
				String ImageUrl = (String) ((List<Map<String, Object>>) eventMap
						.get("IMG")).get(0).get("URI");
				ImageUrl = urlUtils.isHttp(ImageUrl, 180, 180, 90);
				XOImageLoader.getInstance().load(ImageUrl, imageView1);
			} else if (((List<Map<String, Object>>) eventMap.get("IMG")).size() == 2) {
				imageView1.setVisibility(View.VISIBLE);
				imageView2.setVisibility(View.VISIBLE);
				imageView3.setVisibility(View.INVISIBLE);
				String ImageUrl = (String) ((List<Map<String, Object>>) eventMap
						.get("IMG")).get(0).get("URI");
				String ImageUrl2 = (String) ((List<Map<String, Object>>) eventMap
						.get("IMG")).get(1).get("URI");
				ImageUrl = urlUtils.isHttp(ImageUrl, 180, 180, 90);
				ImageUrl2 = urlUtils.isHttp(ImageUrl2, 180, 180, 90);
				XOImageLoader.getInstance().load(ImageUrl, imageView1);
				XOImageLoader.getInstance().load(ImageUrl2, imageView2);
			} else {
				imageView1.setVisibility(View.VISIBLE);
				imageView2.setVisibility(View.VISIBLE);
				imageView3.setVisibility(View.VISIBLE);
				String ImageUrl = (String) ((List<Map<String, Object>>) eventMap
						.get("IMG")).get(0).get("URI");
				String ImageUrl2 = (String) ((List<Map<String, Object>>) eventMap
						.get("IMG")).get(1).get("URI");
				String ImageUrl3 = (String) ((List<Map<String, Object>>) eventMap
						.get("IMG")).get(2).get("URI");
				ImageUrl = urlUtils.isHttp(ImageUrl, 180, 180, 90);
				ImageUrl2 = urlUtils.isHttp(ImageUrl2, 180, 180, 90);
				ImageUrl3 = urlUtils.isHttp(ImageUrl3, 180, 180, 90);
				XOImageLoader.getInstance().load(ImageUrl, imageView1);
				XOImageLoader.getInstance().load(ImageUrl2, imageView2);
				XOImageLoader.getInstance().load(ImageUrl3, imageView3);
			}
		} else {
			imageView1.setVisibility(View.INVISIBLE);
			imageView2.setVisibility(View.INVISIBLE);
			imageView3.setVisibility(View.INVISIBLE);
		}

		// 解析时间
		Map<String, Object> timeMap = (Map<String, Object>) eventMap.get("TIME");

		int timeType = (Integer) timeMap.get("TYPE");
		String startDate = (String) timeMap.get("STARTDATE");
		String startYear = startDate.substring(0, 4);
		String startMonth = startDate.substring(4, 6);
		String startDay = startDate.substring(6, 8);
		String endDate = (String) timeMap.get("ENDDATE");
		String endYear = endDate.substring(0, 4);
		String endMonth = endDate.substring(4, 6);
		String endDay = endDate.substring(6, 8);
		String startTime = (String) timeMap.get("STARTTIME");
		String startHour = startTime.substring(0, 2);
		String startMin = startTime.substring(2, 4);
		String endTime = (String) timeMap.get("ENDTIME");
		String endHour = endTime.substring(0, 2);
		String endMin = endTime.substring(2, 4);
		// TYPE 0 is a single span from start to end. TYPE 1 is a date range with the same hours
		// every day. Any other TYPE is a date range repeating on the weekdays listed in COUNT.
		if (timeType == 0) {
			firstDate.setText("时间:  " + startMonth + "月" + startDay + "日"
					+ " " + startHour + " : " + startMin + " 至");
			lastDate.setText(endMonth + "月" + endDay + "日" + " " + endHour
					+ " : " + endMin);
		} else if (timeType == 1) {
			firstDate.setText("时间:  " + startMonth + "月" + startDay + "日"
					+ " - " + endMonth + "月" + endDay + "日");
			lastDate.setText("每天 " + startHour + " : " + startMin + " - "
					+ endHour + " : " + endMin);
		} else {
			List<Integer> week = (List<Integer>) timeMap.get("COUNT");
			String inforString = "";
			String s = "";
			// COUNT values 0 to 6 map to the Sunday-to-Saturday characters, each followed by a
			// comma. For example, [1, 3, 5] gives "一,三,五,". A value outside 0 to 6 repeats the
			// previous character, or adds an empty one if it comes first.
			for (Integer infor : week) {
				if (infor == 0) {
					inforString = "日";
				} else if (infor == 1) {
					inforString = "一";
				} else if (infor == 2) {
					inforString = "二";
				} else if (infor == 3) {
					inforString = "三";
				} else if (infor == 4) {
					inforString = "四";
				} else if (infor == 5) {
					inforString = "五";
				} else if (infor == 6) {
					inforString = "六";
				}
				String weekNum = inforString + ",";
				s = s + weekNum;

			}

			firstDate.setText("时间:  " + startMonth + "月" + startDay + "日"
					+ " - " + endMonth + "月" + endDay + "日");
			lastDate.setText("每周 " + s);
		}
		System.out.println("-------->activitiesDetaileventMap:" + eventMap);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REMARK_REAPLY:
			switch (resultCode) {
			case 8:
				// Reports the clicked comment using the _id of replyItemMap. Type 3 marks a
				// comment, as opposed to 2 for the event itself.
				Intent intent = new Intent(this, ReportActivity.class);
				intent.putExtra("target", (String)replyItemMap.get("_id"));
				// 3-评论, 2-动态
				intent.putExtra("type", 3);
				startActivity(intent);
				break;
			case 9:
				// Replying to one's own comment is refused by comparing the row's _id with the
				// stored user ID. replyMap is then cleared, so the next send is a plain comment.
				String myId = PreferenceUtils.getInstance(
						this.getApplicationContext()).getSettingUserID();
				if(replyMap.get("_id").equals(myId)){
					Toast.makeText(this, "不能回复自己评论", Toast.LENGTH_LONG).show();
					replyMap = null;
					return;
				}
				// replyMap stays set so the send button includes its _id as the reply target. The
				// list scrolls to the first comment position and the input gets focus.
				editText.setHint("回复  " + replyMap.get("name") + " :");
				mListView.smoothScrollToPosition(2);
				editText.requestFocus();
				// The keyboard is forced open once, after 500 ms, from the Timer's own thread.
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					public void run() {
						imm = (InputMethodManager) editText.getContext()
								.getSystemService(
										Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
					}
				}, 500);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * One click listener class for the send, image strip, join, like and report views. It branches
	 * on the view id, and each view gets its own instance.
	 */
	class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.activities_details_reply_send:
				// Input that is blank after trimming only shows a toast. Other input is sent
				// untrimmed. replyId stays null for a top-level comment and carries the replied
				// user's _id for a reply.
				if (editText.getText()!=null && !editText.getText().toString().trim().equals("")) {
					String editString = editText.getText().toString();
					String replyId = null;
					if (replyMap != null && replyMap.size() != 0) {
						replyId = (String) replyMap.get("_id");
					}
					try {
						ActivitiesController.remark2IGActivities(
								getApplicationContext(), transkey, activitiesId,
								editString, replyId, null, mainHandler,
								REMARK_2_IG_ACTIVITIES);
					} catch (JsonProcessingException e) {
						e.printStackTrace();
					}
					// The keyboard closes as soon as the request is sent. Clearing the input and
					// reloading wait for the REMARK_2_IG_ACTIVITIES reply.
					imm = (InputMethodManager) editText.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				}else{
					Toast.makeText(ActivitiesDetailActivity.this, "来都来了,就说点什么吧！", Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.activities_detail_image_rel:
				Intent intent = new Intent(ActivitiesDetailActivity.this,
						PhotoActivity.class);
				intent.putExtra("activitiesId", activitiesId);
				// The image list comes from eventMap when it is non-empty, else from the server
				// reply kept in eventMap2HeaderInit.
				if (eventMap != null && eventMap.size() != 0) {
					intent.putExtra("imageList",
							(Serializable) eventMap.get("IMG"));
				} else {
					intent.putExtra("imageList",
							(Serializable) eventMap2HeaderInit.get("IMG"));
				}
				ActivitiesDetailActivity.this.startActivity(intent);
				break;
			case R.id.activities_detail_bottom_join:
				Map<String, Object> indexMap = new HashMap<String, Object>();
				List<Map<String,Object>> index = new ArrayList<Map<String,Object>>();
				// Leaving the plan removes the matching entry from the index and writes the
				// document back. The break right after remove stops the for-each before it could
				// touch the changed list and throw ConcurrentModificationException.
				if (isJoinPlan) {
					try {
							indexMap = couchdb.getExistingLocalDocumentById("JoinInPlanIndex");
							index = (List<Map<String, Object>>) indexMap.get("infor");
							for (Map<String, Object> infor : index) {
								if (infor.get("_id").equals(activitiesId)) {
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
							ActivitiesController.delActivities2Calendar(
									getApplicationContext(),
									transkey,
									activitiesId,
									mainHandler,
									DEL_ACTIVITIES_2_CALENDAR);
						} catch (JsonProcessingException e) {
							e.printStackTrace();
						}
					// The flag flips without waiting for the server. Only the label waits for the
					// DEL_ACTIVITIES_2_CALENDAR reply.
					isJoinPlan = false;
				}else {
					try {
						// Joining writes a one-entry index when no document exists. Otherwise it
						// appends eventMap to the stored infor list and rewrites the document.
						index.add(eventMap);
						indexMap.put("infor", index);
						if (couchdb.getExistingLocalDocumentById("JoinInPlanIndex")==null) {
							couchdb.addLocalDocumentNoRepeat("JoinInPlanIndex", indexMap);
						}else {
							indexMap=couchdb.getExistingLocalDocumentById("JoinInPlanIndex");
							index = (List<Map<String, Object>>) indexMap.get("infor");
							index.add(eventMap);
							indexMap.put("infor", index);
							couchdb.addLocalDocumentNoRepeat("JoinInPlanIndex", indexMap);
						}
					} catch (CouchbaseLiteException e) {
						e.printStackTrace();
					}
					try {
						ActivitiesController.addActivities2Calendar(
								getApplicationContext(),
								transkey,
								activitiesId,
								2,
								mainHandler,
								ADD_ACTIVITIES_2_CALENDAR);
					} catch (JsonProcessingException e) {
						e.printStackTrace();
					}
					// As with leaving, the flag flips at once and the ADD_ACTIVITIES_2_CALENDAR
					// reply sets the grey label.
					isJoinPlan=true;
				}
				break;
			case R.id.activities_detail_bottom_likebutton:
				// Like or unlike the event, as its row in the list does; the count changes at once.
				if (eventMap == null || likeNum == null) {
					break;
				}
				List<String> likes = (List<String>) eventMap.get("LIKE");
				if (likes == null) {
					likes = new ArrayList<String>();
					eventMap.put("LIKE", likes);
				}
				String me = PreferenceUtils.getInstance(getApplicationContext()).getSettingUserID();
				// remove returns true when this user's ID was in the list, so a second tap
				// unlikes. Both requests use LIKE_2_IG_ACTIVITIES, which mHandler has no case for,
				// so their replies never change the count.
				if (likes.remove(me)) {
					ActivitiesController.deleteLike2IGActivities(transkey, activitiesId, mainHandler, LIKE_2_IG_ACTIVITIES);
				} else {
					likes.add(me);
					ActivitiesController.like2IGActivities(transkey, activitiesId, mainHandler, LIKE_2_IG_ACTIVITIES);
				}
				likeNum.setText(likes.size() + " ");
				break;
			case R.id.activities_detail_report:
				// Reports the event itself, with type 2.
				Intent intent2 = new Intent(ActivitiesDetailActivity.this,
						ReportActivity.class);
				intent2.putExtra("target", activitiesId);
				// 3-评论, 2-动态
				intent2.putExtra("type", 2);
				ActivitiesDetailActivity.this.startActivity(intent2);
				break;
			default:
				break;
			}

		}

	}

	/**
	 * Runs on the main thread, because the Handler is created in onCreate. Each case reads the
	 * Bundle's "json" string with Jackson into a Map, and a parse error only prints.
	 */
	class mHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code -1 is used for a failed network request. It shows a toast and changes no state.
			case -1:
				Toast.makeText(ActivitiesDetailActivity.this, "网络请求失败",
						Toast.LENGTH_LONG).show();
				break;
			// Second step of the comment chain: it pairs the returned USERS with inforUserId in
			// UID order. For example, UIDs [a, b, a] give rows for a, b, a, so a commenter's row
			// repeats once per comment.
			case GET_USER_INFOR_BY_BATCH:
				System.out
						.println("-------->ActivitiesDetailActivity GET_USER_INFOR_BY_BATCH start");
				Bundle userInfoBundle = msg.getData();
				try {
					Map<String, Object> userInfoMap = new ObjectMapper()
							.readValue(userInfoBundle.getString("json"),
									Map.class);
					List<Map<String, Object>> userinfo = (List<Map<String, Object>>) userInfoMap
							.get("USERS");
					System.out
							.println("ActivitiesDetailInforUserIdList:"
									+ inforUserId);
					System.out.println("------->ActivitiesDetailuserinfo:"
							+ userinfo);
					userinforDetailList = new ArrayList<Map<String, Object>>();
					String myCollege = PreferenceUtils.getInstance(
							ActivitiesDetailActivity.this.getApplicationContext()).getSettingUserCOLLEGEID();
					for (int i = 0; i < inforUserId.size(); i++) {
						for (Map<String, Object> infoMap : userinfo) {
							if (infoMap.get("_id").equals(inforUserId.get(i))) {
								Map<String, Object> userInformap = new HashMap<String, Object>();
								userInformap.put("_id", infoMap.get("_id"));
								userInformap.put("name", infoMap.get("NAME"));
								userInformap.put("icon", infoMap.get("ICON"));
								// A commenter from the same college as the stored user gets the
								// same-school label plus SCHOOL. Others show their COLLEGE value
								// and a blank school.
								if (infoMap.get("COLLEGE").equals(myCollege)) {
									userInformap.put("college", "同校");
									userInformap.put("school",
											infoMap.get("SCHOOL"));
								} else {
									userInformap.put("college",
											infoMap.get("COLLEGE"));
									userInformap.put("school", " ");
								}
								userinforDetailList.add(userInformap);
							}
						}
					}

					if(commentList!=null){
						// Only a non-empty click list is changed, i.e. after the first item click
						// or a load-more: a refresh replaces its rows, a load-more extends them.
						if (userinforForOnClickList != null
								&& userinforForOnClickList.size() != 0) {
							if (isRefresh) {
								userinforForOnClickList.clear();
							}
							userinforForOnClickList.addAll(userinforDetailList);
						} 
						activitiesDetailsAdapter
						.setData(
								ActivitiesDetailActivity.this,
								commentList,
								isRefresh);
						activitiesDetailsAdapter
						.setUserInforData(userinforDetailList,
								isRefresh);
						// After a post (isRefresh and isLaunch both true) this only notifies. A
						// pull-to-refresh (isLaunch false) or the first load with no adapter sets
						// the adapter again.
						if((mListView.getAdapter() == null || isRefresh) && !isLaunch){
							mListView.setAdapter(activitiesDetailsAdapter);
						}else{
							activitiesDetailsAdapter.notifyDataSetChanged();
						}
						System.out
						.println("-------->ActivitiesDetailActivity GET_USER_INFOR_BY_BATCH end");
					}
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				break;
			// First step of the comment chain. On success it stores the page, collects each
			// comment's UID, requests those users, and moves the paging cursor to the page's last
			// _id.
			case GET_IG_ACTIVITIES_COMMENT:
				System.out
						.println("-------->ActivitiesDetailActivity GET_IG_ACTIVITIES_COMMENT start");
				Bundle commentData = msg.getData();
				try {
					Map<String, Object> commentMap = new ObjectMapper()
							.readValue(commentData.getString("json"),
									Map.class);
					if (commentMap.get("RETCODE") != null && commentMap
							.get("RETCODE").equals("success")) {
						commentList = (List<Map<String, Object>>) commentMap
								.get("COMMITS");
						System.out
								.println("----->ActivitiesDetailCommentList:"
										+ commentList);
						inforUserId = new ArrayList<String>();
						for (Map<String, Object> info : commentList) {
							userIdString = (String) info.get("UID");
							inforUserId.add(userIdString);
						}
						System.out
								.println("-------->ActivitiesDetailActivity GET_IG_ACTIVITIES_COMMENT end");
						UserInfoController.getUserInfoByBatch(
								ActivitiesDetailActivity.this, inforUserId,
								mainHandler, GET_USER_INFOR_BY_BATCH);
						if (commentList != null && commentList.size() != 0) {
                            lastInforIdToPage = (String) commentList.get(commentList.size() - 1).get("_id");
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
			// The whole server reply becomes the event, so headerInit reads COVER, TITLE, TIME and
			// the other fields from the reply's top-level keys.
			case GET_IG_ACTIVITIES_BY_ACTIVITIES_ID:
				System.out
						.println("-------->ActivitiesDetailActivity GET_IG_ACTIVITIES_BY_ACTIVITIES_ID start");
				Bundle headData = msg.getData();
				try {
					Map<String, Object> headMap = new ObjectMapper()
							.readValue(headData.getString("json"),
									Map.class);
					if (headMap.get("RETCODE") != null && headMap
							.get("RETCODE").equals("success")) {
						eventMap2HeaderInit = headMap;
						eventMap = eventMap2HeaderInit;
						headerInit(
								eventMap2HeaderInit);
						System.out
								.println("-------->ActivitiesDetailActivity GET_IG_ACTIVITIES_BY_ACTIVITIES_ID end");
					}
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			// After a successful post, the input and hint are reset and the target is cleared.
			// Page 1 is reloaded with isRefresh and isLaunch set, so the user-info step replaces
			// the rows and notifies. RETCODE has no null check here.
			case REMARK_2_IG_ACTIVITIES:
				Bundle remarkBundle = msg.getData();
				try {
					Map<String, Object> remarkMap = new ObjectMapper()
							.readValue(remarkBundle.getString("json"),
									Map.class);
					if (remarkMap.get("RETCODE")
							.equals("success")) {
						editText.setText(null);
						editText.setHint("留下你的足迹.......");
						replyMap = null;
						isRefresh = true;
						isLaunch = true;
						ActivitiesController.getIGActivitiesComment(
                                transkey, activitiesId, 1, null, mainHandler,
                                GET_IG_ACTIVITIES_COMMENT);
						}
						break;
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
				// Only the label is updated on success. isJoinPlan was already set by the click
				// handler.
				case ADD_ACTIVITIES_2_CALENDAR:
					Bundle addData = msg.getData();
					try {
						Map<String, Object> addMap = new ObjectMapper()
						.readValue(addData.getString("json"), Map.class);
						if (addMap.get("RETCODE")!=null&&addMap.get("RETCODE").equals("success")) {
							joinInPlan.setText("取消计划");
							joinInPlan.setBackground(getResources().getDrawable(R.drawable.shape_button_new_grey));
						}
					} catch (JsonParseException e) {
						e.printStackTrace();
						
					} catch (JsonMappingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				// The mirror of the add case for leaving the plan. As the last case it needs no
				// break.
				case DEL_ACTIVITIES_2_CALENDAR:
					Bundle delData = msg.getData();
					try {
						Map<String, Object> delMap = new ObjectMapper()
						.readValue(delData.getString("json"), Map.class);
						if (delMap.get("RETCODE")!=null&&delMap.get("RETCODE").equals("success")) {
							joinInPlan.setText("加入计划");
							joinInPlan.setBackground(getResources().getDrawable(R.drawable.shape_button_new));
						}
					} catch (JsonParseException e) {
						e.printStackTrace();
						
					} catch (JsonMappingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}

		}
	}

    /** 点击的评论项，用于举报*/
    private Map<String, Object> replyItemMap;

	@Override
	public void onRefresh() {
		myHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				isRefresh = true;
				isLaunch = false;
				ActivitiesController.getIGActivitiesComment(
						transkey, activitiesId, 1, null, mainHandler,
                        GET_IG_ACTIVITIES_COMMENT);
				onLoad();
				mListView.setAdapter(activitiesDetailsAdapter);
			}
		}, 2000);

	}

	@Override
	public void onLoadMore() {
		myHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				isRefresh = false;
				isLaunch = false;
				// If the click list is empty it is pointed at userinforDetailList first. When that
				// leaves it null, no page is requested and the indicators are not stopped.
				if (userinforForOnClickList != null) {
                    if (userinforForOnClickList.size() == 0) {
                        userinforForOnClickList = userinforDetailList;
                    }
					ActivitiesController.getIGActivitiesComment(
                            transkey, activitiesId, 1, lastInforIdToPage, mainHandler,
                            GET_IG_ACTIVITIES_COMMENT);
					activitiesDetailsAdapter.notifyDataSetChanged();
					onLoad();
				}

			}
		}, 2000);
	}

	/**
	 * Stops both the pull-down and pull-up indicators and resets the last-refresh label.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

}
