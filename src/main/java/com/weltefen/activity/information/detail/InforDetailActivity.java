/*
 * Shows one post with its images, author card, forwarded-post preview, liker grid and paged
 * comment list, and lets the user comment, reply, @-mention, like, forward and report. Every
 * controller request answers with a Message whose Bundle holds a JSON string, handled by the inner
 * mHandler under a what code, and these replies chain the loading. The comments reply (1) calls
 * cardInit, which requests the post (2), and it also requests a batch of commenter profiles (5).
 * The post reply then requests the author's profile (3) and the likers' profiles (6). Comment rows
 * and commenter profiles are matched by list position, while isRefresh and isLaunch tell the
 * handler whether to replace, append or only redraw.
 */
package com.weltefen.activity.information.detail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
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
import com.weltefen.activity.at.AtActivity;
import com.weltefen.activity.detail.PersonalDetailActivity;
import com.weltefen.activity.information.image.InformationImagePagerActivity;
import com.weltefen.activity.information.select.InforTranSelectDialogFragment;
import com.weltefen.activity.report.ReportActivity;
import com.weltefen.adapter.infornearby.details.InforLikeGridAdapter;
import com.weltefen.adapter.infornearby.details.InformationDetailsAdapter;
import com.weltefen.adapter.infornearby.image.InformationGridAdapter;
import com.weltefen.controller.status.InformationController;
import com.weltefen.controller.status.like.InforLikeController;
import com.weltefen.controller.status.remark.InforRemarkController;
import com.weltefen.controller.user.UserInfoController;
import com.weltefen.db.couchbase.Couchdb;
import com.weltefen.utils.PreferenceUtils;
import com.weltefen.utils.attext.AtArray;
import com.weltefen.utils.attext.AtTextUtils;
import com.weltefen.utils.calendar.CalendarUtils;
import com.weltefen.utils.dptransform.dpTransformUtils;
import com.weltefen.utils.url.urlUtils;
import com.weltefen.widget.circularicon.CircularImage;
import com.weltefen.widget.infophotoview.InformationNoScrollGridView;
import com.weltefen.widget.xlistview.XListView;

import java.io.IOException;
import java.io.Serializable;
import java.sql.Date;
import java.text.SimpleDateFormat;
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
 * Implements XListView's pull-to-refresh and load-more callbacks, and both go back through the
 * same what 1 comment path as the first load.
 */
public class InforDetailActivity extends BaseActivity implements XListView.IXListViewListener {

	private CircularImage cardUserIcon;
	private TextView cardUserCollege;
	private TextView cardUserName;
	private TextView cardBody;
	private TextView cardUserSchool;
	private TextView cardTime;
	private InformationNoScrollGridView gridView;
	private TextView activityText;
	private ImageView activityImage;
	private RelativeLayout cardFoot;
	private ImageView cardDistanceImg;
	private TextView cardDistance;
	private TextView bottomComText;
	private TextView bottomLikeText;
	private TextView tran_infor_activity_text;
	private RelativeLayout tran_infor_text_rel;
	private TextView tran_infor_text_body;
	private RelativeLayout likeGrid_r;
	private LinearLayout tran_infor_lin;
	/**
	 * Session value read from PreferenceUtils in onCreate and passed to every controller request
	 * this class makes.
	 */
	private String transkey;

	private XListView mListView;
	private LinearLayout detail_keyboard_bar;
	private ImageView tranGrid;
	private ImageView tranActivityGrid;
	private TextView tran_infor_username;
	private RelativeLayout likebottom;
	private FrameLayout tran_infor_activity_image_fr;
	private RelativeLayout infor_detail_bottom_linearlayout;
	private RelativeLayout infor_detail_pa;
	private ImageView likeButton;
	private Button reportButton;
	private Button bottomTranButton;
	private Button bottomCommentButton;
	private Button bottomLikeButton;
	private ImageView detail_infor_at;

	/**
	 * Receives every controller reply. It is replaced by a handler that carries the like button
	 * when the bottom like button is tapped, and later replies go to that new instance.
	 */
	private Handler mainHandler;
	/**
	 * Used only to delay refresh and load-more by 2000 ms.
	 */
	private Handler myHandler;
	private ProgressDialog dialog;

	/**
	 * Parsed post JSON from what 2. setCardData, the liker handler (what 6), the forward button
	 * and imageBrower all read it again, so they depend on what 2 having succeeded.
	 */
	private Map<String, Object> getInforByIdMap;
	/**
	 * Author profile from what 3. It stays null until that reply arrives, and the forward button
	 * checks for this.
	 */
	private Map<String, Object> userinforMap;
	private List<Map<String, Object>> likeList;
	/**
	 * Commenter user IDs in the same order as remarkList. What 5 walks this list to line up
	 * profiles with comments.
	 */
	private List<String> inforUserId;
	/**
	 * Comments from the latest what 1 reply only, in the order the server returned them.
	 */
	private List<Map<String, Object>> remarkList;
	/**
	 * Commenter profiles for the latest page, built in what 5 with one entry for each comment
	 * whose UID was found.
	 */
	private List<Map<String, Object>> userinforDetailList;
	/**
	 * Profiles for every loaded comment, used to resolve list taps. After the fallback assignments
	 * in the item click and in onLoadMore, it can be the same list object as userinforDetailList.
	 */
	private List<Map<String, Object>> userinforForOnClickList;
	/**
	 * Forwarded images from the url extra, kept as maps that each carry a URL key.
	 */
	private List<Map<String, Object>> tranUrlInMap;
	/**
	 * Forwarded images from the url extra, kept as plain URL strings.
	 */
	private List<String> tranUrl;

	/**
	 * The three headers are added in this order. After XListView's own header at position 0, the
	 * post card sits at 1, the likers at 2 and the reply box at 3.
	 */
	private View headerView;
	private View headerReplyView;
	private View headerLikeView;

	private LinearLayout infor_detail_card;
	private String inforId;
	private String launcherId;
	/**
	 * The post's image URLs after urlUtils.isHttp. They drive the grid layout in setCardData.
	 */
	private String[] urls;
	private String distance;
	/**
	 * Image count, overwritten by what 2, imageBrower and imageBrowerForTran.
	 */
	private int size = 0;
	private String[] tranUrls;
	private String userIdString;

	private InformationDetailsAdapter informationDetailsAdapter;
	private InforLikeGridAdapter likeGridAdapter;
	private InformationGridAdapter igdAdapter;
	private InformationNoScrollGridView likeGridView;
	private RelativeLayout infor_details_reply_relativelayout;
	private EditText editText;
	private TextView sendButton;
	/**
	 * Page number sent with load-more requests together with lastInforIdToPage. The first load and
	 * refreshes ask for page 1.
	 */
	private int Cpage = 2;
	/**
	 * _id of the last comment in the latest non-empty page. It is set in what 1 and sent with
	 * load-more.
	 */
	private String lastInforIdToPage;

	/**
	 * When true, the next what 5 reply replaces the comments instead of appending them. Pull
	 * refresh and a successful post set it.
	 */
	private boolean isRefresh = false;
	/**
	 * Set only after a successful post, so that what 5 redraws the existing adapter instead of
	 * setting it again.
	 */
	private boolean isLaunch = false;
	/**
	 * Expanded state of the liker grid, toggled by details_like_button. It starts false.
	 */
	private boolean isTrue = false;

	private InputMethodManager imm;

	private int screenWidth;
	private int screenHeight;

	/**
	 * Request codes for startActivityForResult: one for the comment action dialog, one for the
	 * mention picker.
	 */
	private static final int REMARK_REAPLY = 0;
	private static final int LAUNCH_AT = 2;

	/**
	 * Profile map of the tapped commenter. Its _id becomes the reply target when a comment is
	 * sent. It is cleared after a successful post and when the user picks their own comment.
	 */
	private Map<String, Object> replyMap;
	/**
	 * The tapped comment row taken from the adapter. Its _id is the report target.
	 */
	private Map<String, Object> replyItemMap;

	/**
	 * Like and comment counts passed in by the caller. They are shown until a like reply replaces
	 * the like text.
	 */
	private int bottomLike;
	private int bottomComment;
	private AtArray at_array;
	private String at_name;
	private String at_id;
	/**
	 * Local Couchbase store. A mention-picker result is turned into a name through its MyAttention
	 * document.
	 */
	private Couchdb couchdb;

	/**
	 * Reads the extras, wires the buttons and the list headers, and starts the first comment load.
	 * Most views in the headers are looked up later, in cardInit and setCardData.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.infor_detail);
		/**************
		 * initial
		 **************/
		informationDetailsAdapter = new InformationDetailsAdapter();
		mainHandler = new mHandler();
		myHandler = new Handler();

		userinforForOnClickList = new ArrayList<Map<String, Object>>();
		at_array = new AtArray();
		couchdb = new Couchdb(getApplicationContext());
		// Screen size in pixels. It is converted to dp later to size the card, the reply box and
		// the image grids.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		@SuppressWarnings("unused")
		int position = getIntent().getExtras().getInt("position");
		// Extras are read through getExtras(), so the starting Intent must carry a Bundle. inforId
		// selects both the post and its comments.
		inforId = getIntent().getExtras().getString("inforId");
		distance = getIntent().getExtras().getString("distance");
		bottomLike = getIntent().getExtras().getInt("likeText");
		bottomComment = getIntent().getExtras().getInt("commentText");
		/**************
		 * initial
		 **************/

		infor_detail_pa = (RelativeLayout) findViewById(R.id.infor_detail_pa);
		infor_detail_bottom_linearlayout = (RelativeLayout) findViewById(R.id.infor_detail_bottom_linearlayout);
		detail_keyboard_bar = (LinearLayout) findViewById(R.id.detail_keyboard_bar);
		detail_infor_at = (ImageView) findViewById(R.id.detail_infor_at);
		reportButton = (Button) findViewById(R.id.title_right_btn);
		bottomLikeText = (TextView) findViewById(R.id.infor_detail_bottom_like);
		bottomComText = (TextView) findViewById(R.id.infor_detail_bottom_comment);
		bottomTranButton = (Button) findViewById(R.id.infor_detail_bottom_tranbutton);
		bottomLikeButton = (Button) findViewById(R.id.infor_detail_bottom_likebutton);
		bottomCommentButton = (Button) findViewById(R.id.infor_detail_bottom_commentbutton);
		// The counts from the caller are shown before any network reply arrives.
		bottomLikeText.setText(bottomLike + " 赞");
		bottomComText.setText(bottomComment + " 评论");
		reportButton.setOnClickListener(new MyOnClickListener());
		bottomTranButton.setOnClickListener(new MyOnClickListener());
		bottomCommentButton.setOnClickListener(new MyOnClickListener());
		// Only the like button gets a listener that holds the button itself, so the like case can
		// hand that button to a new mHandler.
		bottomLikeButton.setOnClickListener(new MyOnClickListener(
				bottomLikeButton));
		detail_infor_at.setOnClickListener(new MyOnClickListener());
		/************
		 * xlistview
		 ************/
		mListView = (XListView) findViewById(R.id.infor_detail_xListView);
		// Turns on the load-more footer. The listener set next receives onRefresh and onLoadMore.
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		headerView = getLayoutInflater().inflate(R.layout.infor_nearby_item_list,
				null);
		headerReplyView = getLayoutInflater().inflate(
				R.layout.infor_details_reply, null);
		headerLikeView = getLayoutInflater().inflate(R.layout.infor_details_like,
				null);
		// This header order fixes the positions used by the item click (comments start at 4) and
		// by smoothScrollToPosition(3).
		mListView.addHeaderView(headerView);
		mListView.addHeaderView(headerLikeView);
		mListView.addHeaderView(headerReplyView);
		infor_detail_pa.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// When the root view is more than 100 pixels taller than this layout, the
						// soft keyboard is taken to be open. In that state the keyboard bar with
						// the @ button replaces the bottom action bar, and the two swap back once
						// the keyboard closes.
						if (infor_detail_pa.getRootView().getHeight()
								- infor_detail_pa.getHeight() > 100) {
							detail_keyboard_bar.setVisibility(View.VISIBLE);
							infor_detail_bottom_linearlayout
									.setVisibility(View.GONE);
						} else {
							detail_keyboard_bar.setVisibility(View.GONE);
							infor_detail_bottom_linearlayout
									.setVisibility(View.VISIBLE);
						}
					}
				});
		/**************
		 * xlistview
		 **************/
		transkey = PreferenceUtils.getInstance(getApplicationContext())
				.getSettingUserTRANSKEY();

		// First load asks for page 1 with no last ID and is answered by what 1. That reply then
		// starts the post load and the profile loads.
		InforRemarkController.getRemark(transkey, inforId, 1, null, mainHandler,
				1);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			/*
			 * position包含listview的标题栏，可以通过getItemAtPosition(position)这个方法得到当前被点击的元素，
			 * 评论列表中的下标为position-4
			 */
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				// The list has three added headers, plus the XListView's own pull header at
				// position 0. So comment i sits at position i + 4. Taps on a header are ignored.
				if (position < 4) {
					return;
				}
				System.out.println("------->adaptergetitematposition"
						+ adapter.getItemAtPosition(position - 4));
				// If no load-more has filled the click list yet, it is pointed at the latest
				// page's profiles, so position - 4 indexes the same order as the comment rows.
				replyMap = new HashMap<String, Object>();
				if (userinforForOnClickList.size() == 0) {
					userinforForOnClickList = userinforDetailList;
					replyMap = userinforDetailList.get(position - 4);
				} else {
					replyMap = userinforForOnClickList.get(position - 4);
				}
				// The tapped comment, for report (result 8): the adapter holds every page loaded.
				replyItemMap = (Map<String, Object>) informationDetailsAdapter.getItem(position - 4);
				System.out.println("-------->userinforForOnClickList:"
						+ userinforForOnClickList.get(position - 4));
				List<String> list = new ArrayList<String>();
				list.add("回复");
				list.add("举报");
				// The dialog offers two choices. Its result codes are handled in onActivityResult
				// under REMARK_REAPLY.
				Intent intent = new Intent(InforDetailActivity.this,
						AlertDialog.class);
				intent.putExtra("titleIsCancel", true);
				intent.putExtra("isChooseShow", true);
				intent.putExtra("list", (Serializable) list);
				startActivityForResult(intent, REMARK_REAPLY);
			}
		});

	}

	// 处理AlertDialog和AtActivity返回的结果
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REMARK_REAPLY:
			switch (resultCode) {
			// Result 9 is the reply choice. Replying to one's own comment is refused by comparing
			// the commenter's _id with the stored user ID.
			case 9:
				String myId = PreferenceUtils.getInstance(
						getApplicationContext()).getSettingUserID();
				if (replyMap.get("_id").equals(myId)) {
					Toast.makeText(InforDetailActivity.this, "不能回复自己评论",
							Toast.LENGTH_SHORT).show();
					replyMap = null;
					break;
				}
				// The hint names the reply target. replyMap stays set, so the send button uses its
				// _id.
				editText.setHint("回复  " + replyMap.get("name") + " :");
				// Position 3 is the reply header that holds editText.
				mListView.smoothScrollToPosition(3);
				editText.requestFocus();
				// The keyboard toggle runs 500 ms later on a Timer thread, after the scroll and
				// the focus request have been issued.
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					public void run() {
						imm = (InputMethodManager) editText.getContext()
								.getSystemService(
										getApplicationContext().INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(0, 2);
					}

				}, 500);
				break;
			// Result 8 is the report choice. It sends the comment's _id with type 3, while the
			// title button reports the whole post with type 1.
			case 8:
				Intent intent = new Intent(InforDetailActivity.this,
						ReportActivity.class);
				intent.putExtra("target", (String) replyItemMap.get("_id"));// 目标ID
				intent.putExtra("type", 3);
				startActivity(intent);
				break;
			case 0:
				break;
			}
			break;
		case LAUNCH_AT:
			switch (resultCode) {
			case Activity.RESULT_OK:
				// The picker returns the chosen user's ID. The display name is found by matching
				// that ID against _id in the infor list of the local MyAttention document.
				at_id = data.getExtras().getString("userId");
				if (at_id != null) {
					try {
						List<Map<String, Object>> attentionList = (List<Map<String, Object>>) couchdb
								.getExistingLocalDocumentById("MyAttention")
								.get("infor");
						if (attentionList != null && attentionList.size() != 0) {
							for (Map<String, Object> map : attentionList) {
								if (map.get("_id").equals(at_id)) {
									at_name = (String) map.get("NAME");
									break;
								}
							}
						}
						// The name gets an @ prefix before it is inserted into the text.
						at_name = "@" + at_name;
						System.out.println("----->COUCHDBGETID:"
								+ couchdb.getExistingLocalDocumentById(at_id));
						// at_array is updated before the Editable, so when the edit fires the
						// TextWatcher the text already matches at_array and the watcher returns
						// early. An index outside the text, such as -1 with no selection, or a
						// cursor at the very end, appends the name instead.
						int index = editText.getSelectionStart();
						Editable edit = editText.getEditableText();
						at_array.insert(at_name, index, at_id);
						if (index >= 0 && index < edit.length()) {
							edit.insert(index, at_name);
						} else {
							edit.append(at_name);
						}
					} catch (CouchbaseLiteException e) {
						e.printStackTrace();
					}
				}
				break;
			case 0:
				break;
			}
			break;
		}

	}

	/**
	 * Dispatches controller replies by what code. Every case except -1 parses the json string into
	 * a Map, and most cases act only when RETCODE is success. Parse errors are printed and
	 * otherwise ignored.
	 */
	class mHandler extends Handler {

		/**
		 * Set through the like-click constructor so that case 9 can change its background. Inside
		 * this class it hides the activity's likeButton ImageView.
		 */
		Button likeButton;

		public mHandler() {
		}

		public mHandler(Button likeButton) {
			this.likeButton = likeButton;
		}

		public void handleMessage(Message msg) {

			switch (msg.what) {
			// -1 is the network-failure reply.
			case -1:
				Toast.makeText(InforDetailActivity.this, "网络请求失败",
						Toast.LENGTH_LONG).show();
				break;
			case 1:// 获取评论信息返回消息处理
				Bundle data = msg.getData();
				try {
					Map<String, Object> getRemarkMap = new ObjectMapper()
							.readValue(data.getString("json"), Map.class);
					if (getRemarkMap.get("RETCODE").equals("success")) {
						System.out.println("------->InforDetailActivitySTATES:"
								+ getRemarkMap.get("COMMITS"));
						/*********
						 * 评论数据处理
						 *********/
						remarkList = (List<Map<String, Object>>) getRemarkMap
								.get("COMMITS");
						cardInit();
						// UIDs are collected in comment order, and what 5 relies on that order to
						// build one profile per comment.
						inforUserId = new ArrayList<String>();
						for (Map<String, Object> map : remarkList) {
							userIdString = (String) map.get("UID");
							inforUserId.add(userIdString);
						}
						UserInfoController.getUserInfoByBatch(InforDetailActivity.this, inforUserId,
								mainHandler, 5);
						// The last comment's _id becomes the key for the next load-more. An empty
						// page leaves the previous key in place.
						if (remarkList != null && remarkList.size() != 0) {
							lastInforIdToPage = (String) remarkList.get(
									remarkList.size() - 1).get("_id");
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

			case 2:
				Bundle dataById = msg.getData();
				getInforByIdMap = null;
				try {
					getInforByIdMap = new ObjectMapper().readValue(
							dataById.getString("json"), Map.class);
					if (getInforByIdMap.get("RETCODE").equals("success")) {
						// USER_ID is the author whose profile what 3 fetches for posts that are
						// not TYPE 2.
						launcherId = (String) getInforByIdMap.get("USER_ID");
						String text = (String) getInforByIdMap.get("TEXT");
						System.out.println("-------->getinforbyidmap:"
								+ getInforByIdMap);
						List<String> likeList = (List<String>) getInforByIdMap
								.get("LIKE");
						System.out.println("-------->getinforlikelist:"
								+ likeList);
						// With no likers, the liker grid and its bottom row are hidden, and what 6
						// is never requested.
						if (likeList.size() == 0) {
							likeGrid_r.setVisibility(View.GONE);
							likebottom.setVisibility(View.GONE);
						}
						/********
						 * url
						 *******/
						urls = null;
						// IMG entries are either plain URL strings or maps with a URL key, and
						// both forms are flattened to strings. For example, [{URL: a, WIDTH: 800,
						// HEIGHT: 400}, b] becomes [a, b].
						List<String> IMGList = new ArrayList<String>();
						for (int i = 0; i < ((List) getInforByIdMap.get("IMG"))
								.size(); i++) {
							if (((List) getInforByIdMap.get("IMG")).get(i) instanceof Map) {
								System.out
										.println("-------->TRANURLTEST:"
												+ ((Map) ((List) getInforByIdMap
														.get("IMG")).get(i))
														.get("URL"));
								IMGList.add((String) ((Map) ((List) getInforByIdMap
										.get("IMG")).get(i)).get("URL"));
							} else {
								IMGList.add((String) ((List) getInforByIdMap
										.get("IMG")).get(i));
							}
						}
						// Each URL goes through urlUtils.isHttp before display, and size keeps the
						// count.
						if (getInforByIdMap.get("IMG") != null) {
							size = IMGList.size();
							urls = IMGList.toArray(new String[size]);
							System.out.println("InformationURLS:" + urls);
							for (int i = 0; i < urls.length; i++) {
								urls[i] = urlUtils.isHttp(urls[i]);
								System.out.println("------->InformationafterURLS"
										+ urls[i]);
							}

						}
						/********
						 * url
						 *******/
						if (((List) getInforByIdMap.get("IMG")).size() == 0) {
							setCardData(getInforByIdMap, text, distance, urls,
									null);
						} else {
							if (((List) getInforByIdMap.get("IMG")).get(0) instanceof Map) {
								setCardData(getInforByIdMap, text, distance,
										urls,
										(List) getInforByIdMap.get("IMG"));
							} else {
								setCardData(getInforByIdMap, text, distance,
										urls, null);
							}
						}
						// 如果是TYPE为2的话，就显示社团消息，如果不是则显示个人消息
						if ((Integer) getInforByIdMap.get("TYPE") == 2) {
							String userId = (String) getInforByIdMap
									.get("IGID");
							String name = (String) getInforByIdMap
									.get("IGNAME");
							String icon = (String) getInforByIdMap
									.get("IG_ICON");
							String college = (String) getInforByIdMap
									.get("COLLEGE");
							String school = "";
							setCardUserData(userId, name, icon, college,
									school);
						} else {
							UserInfoController.GetUserInfo(launcherId,
									transkey, mainHandler, 3);
						}
						// Liker IDs are turned into names and icons in one batch request, answered
						// by what 6.
						if (likeList != null && likeList.size() != 0) {
							UserInfoController.getUserInfoByBatch(
									InforDetailActivity.this, likeList,
									mainHandler, 6);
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

			case 3:// 用户信息返回消息
				Bundle userinforBundle = msg.getData();
				userinforMap = null;
				try {
					userinforMap = new ObjectMapper().readValue(
							userinforBundle.getString("json"), Map.class);
					if (userinforMap.get("RETCODE").equals("success")) {
						System.out
								.println("-------->InforDetailActivityuserinforMap:"
										+ userinforMap);
						String myCollege = PreferenceUtils.getInstance(
								getApplicationContext())
								.getSettingUserCOLLEGEID(); // 获取自己学校id

						// 获得信息用户的头像,id,associate
						String userId = (String) userinforMap.get("_id");
						String name = (String) userinforMap.get("NAME");
						String icon = (String) userinforMap.get("ICON");
						String college = (String) userinforMap.get("COLLEGE");
						String school = (String) userinforMap.get("SCHOOL");
						// The author's college is compared with the user's own college ID. A match
						// shows the same-school label and keeps the school name; otherwise the
						// college is shown and the school is left blank. setCardUserData styles
						// the label by that exact text.
						if (college.equals(myCollege)) {
							college = "同校";
						} else {
							school = "";
						}
						// 更新学校
						setCardUserData(userId, name, icon, college, school);
					}

				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				break;
			case 4:// 评论后发表评论返回messageHandler处理
				Bundle remarkBundle = msg.getData();
				Map<String, Object> remarkMap;
				try {
					remarkMap = new ObjectMapper().readValue(
							remarkBundle.getString("json"), Map.class);
					if (remarkMap.get("RETCODE").equals("success")) {
						// After a successful post, the box, its hint and the reply target are
						// reset and page 1 is reloaded. isRefresh makes the comments be replaced,
						// and isLaunch makes what 5 redraw the existing adapter.
						editText.setText(null);
						editText.setHint("留下你的足迹.......");
						replyMap = null;
						isRefresh = true;
						isLaunch = true;
						InforRemarkController.getRemark(transkey, inforId, 1,
								null, mainHandler, 1);
					}
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case 5:// 批量拉取的用户信息
				Bundle userInfoBundle = msg.getData();
				try {
					Map<String, Object> userInfoMap = new ObjectMapper()
							.readValue(userInfoBundle.getString("json"),
									Map.class);
					List<Map<String, Object>> userinfo = (List<Map<String, Object>>) userInfoMap
							.get("USERS");
					System.out.println("inforUserIdList:" + inforUserId);
					System.out.println("------->Detailuserinfo:" + userinfo);
					// The outer loop runs over the comment UIDs, so the result keeps comment order
					// and a user who commented twice appears twice. A UID with no match in USERS
					// adds no entry.
					userinforDetailList = new ArrayList<Map<String, Object>>();
					Map<String, Object> userInformap = null;
					String myCollege = PreferenceUtils.getInstance(
							getApplicationContext()).getSettingUserCOLLEGEID();
					for (int i = 0; i < inforUserId.size(); i++) {
						for (Map<String, Object> c : userinfo) {
							if (c.get("_id").equals(inforUserId.get(i))) { // 把评论列表中的UserId和UserList中的ID相同的名字和头像存起来
								userInformap = new HashMap<String, Object>();
								userInformap.put("_id", c.get("_id"));
								userInformap.put("name", c.get("NAME"));
								userInformap.put("icon", c.get("ICON"));
								// Commenters from the same college get the same-school label plus
								// their school; everyone else gets their college and a blank
								// school.
								if (c.get("COLLEGE").equals(myCollege)) {
									userInformap.put("college", "同校");
									userInformap.put("school", c.get("SCHOOL"));
								} else {
									userInformap.put("college",
											c.get("COLLEGE"));
									userInformap.put("school", "");
								}

								userinforDetailList.add(userInformap);
							}
						}
					}
					if (remarkList != null) {
						// A fresh load starts the click list again; load-more grows it once it has
						// started. This keeps list positions matched to the rows shown.
						if(isRefresh){
							userinforForOnClickList = new ArrayList<Map<String, Object>>();
						}else if(userinforForOnClickList.size() != 0){
							userinforForOnClickList.addAll(userinforDetailList);
						}
						// The adapter receives isRefresh with both lists, so it can replace its
						// rows on refresh and add to them on load-more.
						informationDetailsAdapter.setData(
								InforDetailActivity.this,remarkList, isRefresh);
						informationDetailsAdapter.setUserInforData(
								userinforDetailList, isRefresh);
						// The adapter is set anew for the first load (no adapter yet) and for pull
						// refresh, and is only redrawn for load-more or after posting. For
						// example, load-more has isRefresh false and an adapter already set, so it
						// takes the notify branch.
						if ((mListView.getAdapter() != null && isRefresh == false)
								|| isLaunch == true) {
							informationDetailsAdapter.notifyDataSetChanged();
						} else {
							mListView.setAdapter(informationDetailsAdapter);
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
			case 6:
				Bundle inforlikeBundle = msg.getData();
				try {
					Map<String, Object> inforlikeMap = new ObjectMapper()
							.readValue(inforlikeBundle.getString("json"),
									Map.class);
					List<Map<String, Object>> userinfo = (List<Map<String, Object>>) inforlikeMap
							.get("USERS");
					List<Map<String, Object>> userinforList = new ArrayList<Map<String, Object>>();
					Map<String, Object> userInformap = null;
					// Liker order follows the post's LIKE list, so this case relies on
					// getInforByIdMap from what 2, the reply that sent this request.
					List<String> likeList = (List<String>) getInforByIdMap
							.get("LIKE");
					for (int i = 0; i < likeList.size(); i++) {
						for (Map<String, Object> c : userinfo) {
							if (c.get("_id").equals(likeList.get(i))) { // 把赞列表中的UserId和UserList中的ID相同的名字和头像存起来
								userInformap = new HashMap<String, Object>();
								userInformap.put("name", c.get("NAME"));
								userInformap.put("icon", c.get("ICON"));
								userInformap.put("_id", c.get("_id"));
								userinforList.add(userInformap);
							}
						}
					}
					setLikeData(userinforList);
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case 7:// 点赞返回
				Bundle likedata = msg.getData();
				try {
					Map<String, Object> likeMap = new ObjectMapper().readValue(
							likedata.getString("json"), Map.class);
					if (likeMap.get("RETCODE").equals("success")) {
						// The like count shown is the size of the LIKE list in the reply.
						bottomLikeText.setText(((List) likeMap.get("LIKE"))
								.size() + "赞");
						informationDetailsAdapter.notifyDataSetChanged();
					}
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case 8:// 取消赞返回
				Bundle delLikedata = msg.getData();
				try {
					Map<String, Object> delLikeMap = new ObjectMapper()
							.readValue(delLikedata.getString("json"), Map.class);
					if (delLikeMap.get("RETCODE").equals("success")) {
						// A missing or empty LIKE list shows the label without a number.
						if ((List) delLikeMap.get("LIKE") != null
								&& ((List) delLikeMap.get("LIKE")).size() != 0) {
							bottomLikeText.setText(((List) delLikeMap
									.get("LIKE")).size() + "赞");
						} else {
							bottomLikeText.setText(" 赞");
						}
					}
					informationDetailsAdapter.notifyDataSetChanged();
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case 9:// 点赞判断列表返回处理
				/*
				 * 判断是否给主体点过赞，如果点过，则调用取消赞，没有则调用点赞
				 */
				Bundle LikeForOtherdata = msg.getData();
				try {
					Map<String, Object> likeForOtherMap = new ObjectMapper()
							.readValue(LikeForOtherdata.getString("json"),
									Map.class);
					if (likeForOtherMap.get("RETCODE").equals("success")) {
						List<Map<String, Object>> likeForOtherList = (List<Map<String, Object>>) likeForOtherMap
								.get("STATES");
						System.out
								.println("------>LIKEFOROTHERLIST:"
										+ likeForOtherList);
						List<String> likeForOtherIDList = new ArrayList<String>();
						// STATES lists the posts the user has already liked. If this post's
						// inforId is among their _ids, the tap unlikes (what 8) and shows the
						// empty icon; otherwise it likes (what 7) and shows the filled icon. The
						// icon changes before the server answers.
						for (Map<String, Object> map : likeForOtherList) {
							likeForOtherIDList.add((String) map.get("_id"));
						}
						boolean contains = likeForOtherIDList
								.contains(inforId) ? true : false;
						System.out.println("contains:" + contains);
						if (contains == true) {
							InforLikeController.deleteLike2Infor(transkey,
									inforId, mainHandler, 8);
							likeButton.setBackground(getResources()
									.getDrawable(R.drawable.icon_like_empty));
						} else {
							InforLikeController.like2Infor(transkey, inforId,
									mainHandler, 7);
							likeButton.setBackground(getResources()
									.getDrawable(R.drawable.icon_like_filled));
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
			}

		}
	}

	/*****************
	 * 初始化card布局
	 ******************/
	public void cardInit() {
		// Looks up the header views, sizes the card and the reply box, requests the post by ID
		// (what 2) and installs the mention-aware TextWatcher. It runs from what 1 on each
		// successful comment load, so editText and these views exist only after the first such
		// load.
		infor_detail_card = (LinearLayout) headerView
				.findViewById(R.id.information_card_relativelayout);
		infor_details_reply_relativelayout = (RelativeLayout) headerReplyView
				.findViewById(R.id.infor_details_reply_relativelayout);
		editText = (EditText) headerReplyView
				.findViewById(R.id.infor_details_reply_edittext);
		// A toWhere extra focuses the reply box and toggles the keyboard straight away.
		String toWhere = getIntent().getStringExtra("toWhere");
		if (toWhere != null) {
			editText.setFocusable(true);
			editText.setFocusableInTouchMode(true);
			editText.requestFocus();
			InputMethodManager imm = (InputMethodManager) editText.getContext()
					.getSystemService(
							getApplicationContext().INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, 2);
		}
		sendButton = (TextView) headerReplyView
				.findViewById(R.id.infor_details_reply_send);
		likeGridView = (InformationNoScrollGridView) headerLikeView
				.findViewById(R.id.like_gridView);
		likeButton = (ImageView) headerLikeView
				.findViewById(R.id.details_like_button);
		likeGrid_r = (RelativeLayout) headerLikeView
				.findViewById(R.id.like_gridView_r);
		likebottom = (RelativeLayout) headerLikeView
				.findViewById(R.id.infor_details_like_bottom);
		infor_detail_card.setBackgroundColor(Color.WHITE);
		LinearLayout.LayoutParams lll = (LinearLayout.LayoutParams) infor_detail_card
				.getLayoutParams();
		lll.width = LinearLayout.LayoutParams.MATCH_PARENT;
		infor_detail_card.setLayoutParams(lll);
		RelativeLayout.LayoutParams rrl = (RelativeLayout.LayoutParams) likeGrid_r
				.getLayoutParams();
		rrl.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		likeGrid_r.setLayoutParams(rrl);
		// The reply box is the screen width in dp minus 15, converted back to pixels. For example,
		// a 360 dp screen gives a 345 dp box.
		int innerWidth = dpTransformUtils.Px2Dp(this, screenWidth) - 15;
		RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) infor_details_reply_relativelayout
				.getLayoutParams();
		rl.width = dpTransformUtils.Dp2Px(this, innerWidth);
		infor_details_reply_relativelayout.setLayoutParams(rl);
		sendButton.setOnClickListener(new MyOnClickListener());
		// The post request is answered by what 2.
		InformationController.getInformationById(transkey, inforId, mainHandler,
				2);

		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String txt = editText.getText().toString();
				// Returning when the text already equals at_array stops the setText below from
				// feeding back into this watcher again and again. The empty check covers a box
				// cleared while at_array is also empty.
				if (txt.equals(at_array.toString())
						|| (txt.length() == 0 && at_array.toString().length() == 0)) {
					return;
				}
				Log.i("ATUnit", "txt:" + s + " and toString:"
						+ at_array.toString());
				// A positive count means s[start, start + count) was inserted and is mirrored into
				// at_array. Otherwise before characters starting at start were deleted.
				if (count > 0)
					at_array.insert(s.subSequence(start, start + count)
							.toString(), start);
				else
					at_array.delete(start, start + before);
				Log.i("ATUnit", "at_array:" + at_array.toString());
				// old_len is the widget's length after the user's edit, and edit_len is how far
				// at_array's text differs from it. When nothing was replaced (before 0), the
				// cursor goes just after the new text, so typing two characters at 5 puts it at 7.
				// Otherwise it moves from start by edit_len.
				int old_len = editText.length();
				int new_len = at_array.toString().length();
				int edit_len = new_len - old_len;
				editText.setText(at_array.toString());
				if (before == 0)
					editText.setSelection(start + count);
				else
					editText.setSelection(start + edit_len);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
		});

	}

	/**********
	 * 处理Like的数据
	 **********/
	public void setLikeData(List<Map<String, Object>> likeList) {
		// Shows the likers in the grid and fills the bottom like icon when the user's own ID is
		// among them. A null or empty list shows the empty icon.
		likeGridAdapter = new InforLikeGridAdapter(likeList, InforDetailActivity.this);
		likeGridView.setAdapter(likeGridAdapter);
		// The expand/collapse listener is attached here, so the liker toggle works only once what
		// 6 has delivered the likers.
		likeButton.setOnClickListener(new MyOnClickListener());
		if (likeList == null || likeList.size() == 0) {
			bottomLikeButton.setBackground(getResources().getDrawable(
					R.drawable.icon_like_empty));
		} else {
			String myId = PreferenceUtils.getInstance(getApplicationContext())
					.getSettingUserID();
			for (Map<String, Object> m : likeList) {
				if (m.get("_id").equals(myId)) {
					bottomLikeButton.setBackground(getResources().getDrawable(
							R.drawable.icon_like_filled));
				}
			}
		}
	}

	/************************
	 * 加载card中的内容，例如图片，内容，时间，在进入此activity判断是否为转发的信息
	 * 如果为图片转发则会显示图片，如果为活动转发则会显示活动图标，如果文本转发则会显示文本
	 ************************/
	public void setCardData(final Map<String, Object> map, String text,
			String location, String[] urls, List<Map<String, Object>> imageList) {
		/************
		 * ui
		 ************/
		cardBody = (TextView) headerView
				.findViewById(R.id.information_card_text_body);
		// Binds the post card from the post map and the caller's extras: the body text, distance
		// and date, the image grid sized by image count, the activity badge, and the
		// forwarded-post preview when isTran is true.
		cardDistance = (TextView) headerView
				.findViewById(R.id.information_card_distance);
		cardTime = (TextView) headerView.findViewById(R.id.information_card_time);
		tran_infor_lin = (LinearLayout) headerView
				.findViewById(R.id.tran_infor_lin);
		tran_infor_text_body = (TextView) headerView
				.findViewById(R.id.tran_infor_text_body);
		tranGrid = (ImageView) headerView.findViewById(R.id.tran_infor_gridView);
		tranActivityGrid = (ImageView) headerView
				.findViewById(R.id.tran_infor_activity_image);
		tran_infor_activity_image_fr = (FrameLayout) headerView
				.findViewById(R.id.tran_infor_activity_image_fr);
		tran_infor_text_rel = (RelativeLayout) headerView
				.findViewById(R.id.tran_infor_text_rel);
		tran_infor_activity_text = (TextView) headerView
				.findViewById(R.id.tran_infor_activity_text);
		tran_infor_username = (TextView) headerView
				.findViewById(R.id.tran_infor_username);
		gridView = (InformationNoScrollGridView) headerView
				.findViewById(R.id.gridView);
		activityText = (TextView) headerView.findViewById(R.id.infor_activity_text);
		activityImage = (ImageView) headerView
				.findViewById(R.id.infor_activity_image);
		cardFoot = (RelativeLayout) headerView
				.findViewById(R.id.information_card_footer_linearlayout);
		cardDistanceImg = (ImageView) headerView
				.findViewById(R.id.information_card_distance_img);
		/************
		 * ui
		 ************/

		AtTextUtils.setText((Map<String, Object>) getInforByIdMap.get("ATMAPPING"), "　　"
				+ text, cardBody);
		// The body text is drawn through AtTextUtils with the post's ATMAPPING and two leading
		// full-width spaces. A null or empty distance hides only the pin icon; the distance text
		// is still set.
		if (location == null || location.equals("")) {
			cardDistanceImg.setVisibility(View.INVISIBLE);
		} else {
			cardDistanceImg.setVisibility(View.VISIBLE);
		}
		cardDistance.setText(location);
		// The date shown comes from the caller's date extra, not from the post.
		cardTime.setText(getIntent().getExtras().getString("date"));

		tran_infor_lin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the preview opens the forwarded post in a new InforDetailActivity, and
				// does nothing when LINKEDSTATE is missing or empty. isTran is passed as false so
				// the opened page shows no preview of its own.
				Map<String, Object> tranmap = (Map<String, Object>) map
						.get("LINKEDSTATE");// 转发信息对象
				if (tranmap == null || tranmap.size() == 0) {
					return;
				} else {
					System.out.println("-------->tranmapdetails:" + tranmap);
					String tranInforId = (String) tranmap.get("_id");
					// CREATEDATE is cast to Long and formatted by CalendarUtils to fill the date
					// extra.
					long tranDate = (Long) tranmap.get("CREATEDATE"); // 转发信息创建时间
					String tranDateString = CalendarUtils
							.getStandardDate(tranDate); // 转发信息日期
					Intent tranDetailsIntent = new Intent(
							InforDetailActivity.this, InforDetailActivity.class);
					tranDetailsIntent.putExtra("inforId", tranInforId);
					tranDetailsIntent.putExtra("isTran", "false");
					tranDetailsIntent.putExtra("date", tranDateString);
					tranDetailsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// TYPE 1 marks an activity post. Its EVENTINFO DATE is formatted as yyyy-MM-dd
					// HH:mm, and its EVENTINFO TYPE picks the badge on the opened page.
					if ((Integer) tranmap.get("TYPE") == 1) {
						tranDetailsIntent.putExtra("isActivity", true);
						long activityDate = (Long) ((Map<String, Object>) tranmap
								.get("EVENTINFO")).get("DATE");
						Date date = new Date(activityDate);
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm");
						String activityDateString = sdf.format(date);
						tranDetailsIntent.putExtra("activityDate",
								activityDateString);
						tranDetailsIntent
								.putExtra(
										"activityType",
										(Integer) ((Map<String, Object>) tranmap
												.get("EVENTINFO")).get("TYPE"));
					} else {
						tranDetailsIntent.putExtra("isActivity", false);
					}
					startActivity(tranDetailsIntent);
				}

			}
		});

		// The footer stays hidden on this page.
		cardFoot.setVisibility(View.GONE);
		if (urls != null && urls.length > 0) {
			// A single image is fit into a box of width (screen dp - 30) with a 4:3 cap. Wider
			// images keep their aspect ratio. For example, on a 360 dp screen with an 800x400
			// image, the box is 330x247 and the height is 400*330/800 = 165 dp. Taller images are
			// cropped to 247 dp. A lone image given as a plain string has no sizes in imageList,
			// so it fills the 4:3 box.
			if (urls.length == 1) {
				gridView.setNumColumns(1);
				LinearLayout.LayoutParams ln = (LinearLayout.LayoutParams) gridView
						.getLayoutParams();
				ln.width = screenWidth;
				gridView.setLayoutParams(ln);
				int width = dpTransformUtils.Px2Dp(this, screenWidth) - 30;
				int height = width * 3 / 4;
				gridView.setNumColumns(1);
				int imageWidth = imageList != null ? (Integer) imageList.get(0).get("WIDTH") : width;
				int imageHeight = imageList != null ? (Integer) imageList.get(0).get("HEIGHT") : height;
				if (((double) imageWidth / (double) imageHeight) > ((double) width / (double) height)) {
					LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) gridView
							.getLayoutParams();
					lp1.height = dpTransformUtils.Dp2Px(this, (imageHeight * width)
							/ imageWidth);
					lp1.width = dpTransformUtils.Dp2Px(this, width);
					gridView.setLayoutParams(lp1);
				} else {
					LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) gridView
							.getLayoutParams();
					lp1.width = dpTransformUtils.Dp2Px(this, width);
					lp1.height = dpTransformUtils.Dp2Px(this, height);
					gridView.setLayoutParams(lp1);
				}
			} else if (urls.length == 2) {
				gridView.setNumColumns(2);
				gridView.setHorizontalSpacing(0);
			} else if (urls.length == 3) {
				gridView.setNumColumns(3);
				gridView.setHorizontalSpacing(0);
			} else if (urls.length == 4 || urls.length == 5 || urls.length == 6
					|| urls.length == 7 || urls.length == 8 || urls.length == 9) {
				// Four to nine images use three columns with no spacing. Counts above nine leave
				// the column count as it was.
				gridView.setNumColumns(3);
				gridView.setHorizontalSpacing(0);
				gridView.setVerticalSpacing(0);
			}
			gridView.setVisibility(View.VISIBLE);
			// The single-image adapter gets the map list for its sizes when there is one.
			// Otherwise the plain URL array is used.
			if (urls.length == 1 && imageList != null) {
				igdAdapter = new InformationGridAdapter(imageList,
						InforDetailActivity.this, 30);
			} else {
				igdAdapter = new InformationGridAdapter(urls,
						InforDetailActivity.this, 30);
			}
			igdAdapter.setData(screenWidth, screenHeight);
			gridView.setAdapter(igdAdapter);
			gridView.setOnItemClickListener(new MyOnItemClickListener());
			// When images are shown, an empty body text is hidden; without images it stays
			// visible.
			if (text == null || text.equals("")) {
				cardBody.setVisibility(View.GONE);
			}
		} else {
			gridView.setVisibility(View.GONE);
		}
		// isActivity and activityType come from the caller. Types 0 to 9 each pick a backdrop, and
		// any other value sets no image here.
		if (getIntent().getExtras().getBoolean("isActivity", false) == true) {
			activityImage.setVisibility(View.VISIBLE);
			activityText.setVisibility(View.VISIBLE); // 设置日期的显示
			activityText.setText(getIntent().getExtras().getString(
					"activityDate"));
			switch (getIntent().getExtras().getInt("activityType")) {
			case 0:
				activityImage.setImageDrawable(getResources().getDrawable(
						R.drawable.activity_back_ktv));
				break;
			case 1:
				activityImage.setImageDrawable(getResources().getDrawable(
						R.drawable.activity_back_meal));
				break;
			case 2:
				activityImage.setImageDrawable(getResources().getDrawable(
						R.drawable.activity_back_computergame));
				break;
			case 3:
				activityImage.setImageDrawable(getResources().getDrawable(
						R.drawable.activity_back_movie));
				break;
			case 4:
				activityImage.setImageDrawable(getResources().getDrawable(
						R.drawable.activity_back_shopping));
				break;
			case 5:
				activityImage.setImageDrawable(getResources().getDrawable(
						R.drawable.activity_back_sports));
				break;
			case 6:
				activityImage.setImageDrawable(getResources().getDrawable(
						R.drawable.activity_back_study));
				break;
			case 7:
				activityImage.setImageDrawable(getResources().getDrawable(
						R.drawable.activity_back_tablecards));
				break;
			case 8:
				activityImage.setImageDrawable(getResources().getDrawable(
						R.drawable.activity_back_travel));
				break;
			case 9:
				activityImage.setImageDrawable(getResources().getDrawable(
						R.drawable.activity_back_welfare));
				break;
			}
		} else {
			activityImage.setVisibility(View.GONE);
			activityText.setVisibility(View.GONE);

		}
		// isTran must be present as a String, because equals is called on it. The value true shows
		// the forward preview; anything else hides it.
		if (getIntent().getExtras().getString("isTran").equals("true")) { // 判断此信息是否是转发信息
			tran_infor_lin.setVisibility(View.VISIBLE);
			// A missing or empty LINKEDSTATE shows a deleted-post notice. Otherwise the forwarded
			// text and author come from the tranText and byName extras, with mentions taken from
			// LINKEDSTATE's ATMAPPING.
			if (getInforByIdMap.get("LINKEDSTATE") == null
					|| ((Map<String, Object>) getInforByIdMap.get("LINKEDSTATE"))
							.size() == 0) {
				tran_infor_username.setText("此状态已被删除");
			} else {
				AtTextUtils.setText(
						(Map<String, Object>) ((Map<String, Object>) getInforByIdMap
								.get("LINKEDSTATE")).get("ATMAPPING"),
						getIntent().getExtras().getString("tranText"),
						tran_infor_text_body);
				tran_infor_username.setText("by : "
						+ getIntent().getExtras().getString("byName"));
			}
			// Sizes in dp for a 360 dp screen: the preview card is 320 wide and the square
			// thumbnail is (360 - 20) / 3 = 113. The text box is 320 - 113 - 20 = 187 wide and 93
			// high.
			int tranCardWidth = dpTransformUtils.Px2Dp(this, screenWidth) - 40;
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tran_infor_lin
					.getLayoutParams();
			lp.width = dpTransformUtils.Dp2Px(this, tranCardWidth);
			tran_infor_lin.setLayoutParams(lp);
			int tranGridWidth = (dpTransformUtils.Px2Dp(this, screenWidth) - 20) / 3;
			LinearLayout.LayoutParams lpp = (LinearLayout.LayoutParams) tranGrid
					.getLayoutParams();
			lpp.width = dpTransformUtils.Dp2Px(this, tranGridWidth);
			lpp.height = dpTransformUtils.Dp2Px(this, tranGridWidth);
			tranGrid.setLayoutParams(lpp);
			FrameLayout.LayoutParams lppp = (FrameLayout.LayoutParams) tranActivityGrid
					.getLayoutParams();
			lppp.width = dpTransformUtils.Dp2Px(this, tranGridWidth);
			lppp.height = dpTransformUtils.Dp2Px(this, tranGridWidth);
			tranActivityGrid.setLayoutParams(lppp);
			LinearLayout.LayoutParams lll = (LinearLayout.LayoutParams) tran_infor_activity_image_fr
					.getLayoutParams();
			lll.width = dpTransformUtils.Dp2Px(this, tranGridWidth);
			lll.height = dpTransformUtils.Dp2Px(this, tranGridWidth);
			tran_infor_activity_image_fr.setLayoutParams(lll);
			LinearLayout.LayoutParams llll = (LinearLayout.LayoutParams) tran_infor_text_rel
					.getLayoutParams();
			llll.width = dpTransformUtils.Dp2Px(this, tranCardWidth
					- tranGridWidth - 20);
			llll.height = dpTransformUtils.Dp2Px(this, tranGridWidth - 20);
			tran_infor_text_rel.setLayoutParams(llll);
			tranUrls = null;
			// The url extra is either the string noUrl, meaning no images, or a list. The list is
			// taken as plain strings when it is empty or its first entry is not a map, and as maps
			// with URL otherwise.
			if (!getIntent().getExtras().getSerializable("url").equals("noUrl")) {
				if (((List<String>) getIntent().getExtras().getSerializable(
						"url")).size() == 0
						|| !(((List) getIntent().getExtras()
								.getSerializable("url")).get(0) instanceof Map)) {
					tranUrl = (List<String>) getIntent().getExtras()
							.getSerializable("url");
				} else {
					tranUrlInMap = (List<Map<String, Object>>) getIntent()
							.getExtras().getSerializable("url");
				}

				if (tranUrl != null && tranUrl.size() != 0) {
					int size = tranUrl.size();
					tranUrls = tranUrl.toArray(new String[size]); // 将tranUrl转成数组
					// Only the first forwarded image is shown, as a 100x100 thumbnail. An empty
					// list shows no thumbnail.
					tranUrls[0] = urlUtils.isHttp(tranUrls[0], 100, 100,
							90);
					XOImageLoader.getInstance().load(tranUrls[0], tranGrid);
					if (tranUrls.length == 1) {

					}
				} else if (tranUrlInMap != null) {
					// The map form also shows only its first URL, as a 100x100 thumbnail.
					String url = (String) tranUrlInMap.get(0).get("URL");
					url = urlUtils.isHttp(url, 100, 100, 90);
					XOImageLoader.getInstance().load(url, tranGrid);
					if (tranUrlInMap.size() == 1) {

					}
				}
			}
			// isActivityForTranDetail swaps the thumbnail for an activity badge, whose date and
			// type come from the ForTranDetail extras, using the same 0 to 9 backdrop choice as
			// the main card.
			if (getIntent().getExtras().getBoolean("isActivityForTranDetail",
					false) == true) { // 判断转发消息的类型，如果为活动就设置为显示活动图像，反之显示默认图像
				tranGrid.setVisibility(View.GONE);
				tran_infor_activity_image_fr.setVisibility(View.VISIBLE);
				tranActivityGrid.setVisibility(View.VISIBLE);
				tran_infor_activity_text.setVisibility(View.VISIBLE);
				String activityDateString = getIntent().getExtras().getString(
						"activityDateForTranDetail");
				int type = getIntent().getExtras().getInt(
						"activityTypeForTranDetail");
				tran_infor_activity_text.setText(activityDateString);
				switch (type) {
				case 0:
					tranActivityGrid.setImageDrawable(getResources()
							.getDrawable(R.drawable.activity_back_ktv));
					break;
				case 1:
					tranActivityGrid.setImageDrawable(getResources()
							.getDrawable(R.drawable.activity_back_meal));
					break;
				case 2:
					tranActivityGrid.setImageDrawable(getResources()
							.getDrawable(R.drawable.activity_back_computergame));
					break;
				case 3:
					tranActivityGrid.setImageDrawable(getResources()
							.getDrawable(R.drawable.activity_back_movie));
					break;
				case 4:
					tranActivityGrid.setImageDrawable(getResources()
							.getDrawable(R.drawable.activity_back_shopping));
					break;
				case 5:
					tranActivityGrid.setImageDrawable(getResources()
							.getDrawable(R.drawable.activity_back_sports));
					break;
				case 6:
					tranActivityGrid.setImageDrawable(getResources()
							.getDrawable(R.drawable.activity_back_study));
					break;
				case 7:
					tranActivityGrid.setImageDrawable(getResources()
							.getDrawable(R.drawable.activity_back_tablecards));
					break;
				case 8:
					tranActivityGrid.setImageDrawable(getResources()
							.getDrawable(R.drawable.activity_back_travel));
					break;
				case 9:
					tranActivityGrid.setImageDrawable(getResources()
							.getDrawable(R.drawable.activity_back_welfare));
					break;
				}
			} else {
				tran_infor_activity_image_fr.setVisibility(View.GONE);
				tranActivityGrid.setVisibility(View.GONE);
				tran_infor_activity_text.setVisibility(View.GONE);
				tranGrid.setVisibility(View.VISIBLE);
			}
		} else {
			tran_infor_lin.setVisibility(View.GONE); // 不是转发信息则隐藏转发布局
		}

	}

	/**************************
	 * 设置Card数据，例如用户头像，名字，以及大学
	 **************************/
	public void setCardUserData(String userId, String name, String icon,
			String college, String school) {
		// Fills the author row and makes the avatar open PersonalDetailActivity for userId. The
		// icon, when given, is loaded at 70x70 through urlUtils.isHttp. college must not be null,
		// because equals is called on it below.
		cardUserName = (TextView) headerView.findViewById(R.id.information_card_name);
		cardUserIcon = (CircularImage) headerView
				.findViewById(R.id.information_cover_user_photo);
		cardUserCollege = (TextView) headerView
				.findViewById(R.id.information_card_college);
		cardUserSchool = (TextView) headerView.findViewById(R.id.infor_card_school);
		cardUserName.setText(name);
		cardUserCollege.setText(college);
		cardUserSchool.setText(school);

		if (icon != null) {
			String http = urlUtils
					.isHttp(icon, 70, 70, 90);
			XOImageLoader.getInstance().load(http, cardUserIcon);
		}
		// The same-school text set by what 3 gets white text on shape_same_college with a 10 px
		// left margin. Any other college is shown grey on white with no margin.
		if (college.equals("同校")) {
			RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) cardUserCollege
					.getLayoutParams();
			rl.leftMargin = 10;
			cardUserCollege.setLayoutParams(rl);
			cardUserCollege.setTextColor(getResources().getColor(R.color.white));
			cardUserCollege.setBackground(getResources().getDrawable(
					R.drawable.shape_same_college));
		} else {
			RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) cardUserCollege
					.getLayoutParams();
			rl.leftMargin = 0;
			cardUserCollege.setLayoutParams(rl);
			cardUserCollege.setTextColor(getResources().getColor(R.color.grey));
			cardUserCollege.setBackgroundColor(getResources().getColor(
					R.color.white));
		}
		cardUserIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(InforDetailActivity.this,
						PersonalDetailActivity.class);
				intent.putExtra("userId", userId);
				startActivity(intent);
			}
		});

	}

	/**
	 * Opens the post's image pager at the tapped grid position.
	 */
	class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			imageBrower(position, urls);
		}

	}

	/**
	 * Opens the forwarded images in the pager at the tapped position.
	 */
	class MyOnItemClickListenerForTran implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			imageBrowerForTran(position, urls);
		}

	}

	// 显示大图，进入图片浏览
	private void imageBrower(int position, String[] urls2) {
		// Rebuilds the URL list from the post's IMG field the same way what 2 does, and passes it
		// with the index to InformationImagePagerActivity.
		Intent intent = new Intent(InforDetailActivity.this,
				InformationImagePagerActivity.class);
		String[] urls = null;
		List<String> IMGList = new ArrayList<String>();
		for (int i = 0; i < ((List) getInforByIdMap.get("IMG")).size(); i++) {
			if (((List) getInforByIdMap.get("IMG")).get(i) instanceof Map) {
				System.out
						.println("-------->TRANURLTEST:"
								+ ((Map) ((List) getInforByIdMap.get("IMG"))
										.get(i)).get("URL"));
				IMGList.add((String) ((Map) ((List) getInforByIdMap.get("IMG"))
						.get(i)).get("URL"));
			} else {
				IMGList.add((String) ((List) getInforByIdMap.get("IMG")).get(i));
			}
		}
		if (getInforByIdMap.get("IMG") != null) {
			size = IMGList.size();
			urls = IMGList.toArray(new String[size]);
			System.out.println("InformationURLS:" + urls);
			for (int i = 0; i < urls.length; i++) {
				urls[i] = urlUtils.isHttp(urls[i]);
				System.out.println("------->InformationafterURLS" + urls[i]);
			}

		}

		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}

	private void imageBrowerForTran(int position, String[] urls) {
		Intent intent = new Intent(InforDetailActivity.this,
				InformationImagePagerActivity.class);
		// tranUrl holds every forwarded image, and each goes through isHttp. The map form sends
		// only its first URL, unchanged. Unlike imageBrower, this adds FLAG_ACTIVITY_NEW_TASK.
		if (tranUrl != null) {
			size = tranUrl.size();
			String[] tranurls = tranUrl.toArray(new String[size]); // 将tranUrl转成数组
			for (int i = 0; i < tranurls.length; i++) {
				tranurls[i] = urlUtils.isHttp(tranurls[i]);
			}
			intent.putExtra("image_urls", tranurls);
		} else {
			List<String> strList = new ArrayList<String>();
			String url = (String) tranUrlInMap.get(0).get("URL");
			strList.add(url);
			String[] tranurls = strList.toArray(new String[1]);
			intent.putExtra("image_urls", tranurls);
		}
		intent.putExtra("image_index", position);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * One listener class for every button, dispatched on the view ID. The Button field is set only
	 * for the bottom like button.
	 */
	class MyOnClickListener implements View.OnClickListener {

		Button likeButton;

		public MyOnClickListener() {
		}

		public MyOnClickListener(Button likeButton) {
			this.likeButton = likeButton;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_right_btn:
				// Reports the post itself with type 1, using inforId as the target.
				Intent intent = new Intent(InforDetailActivity.this,
						ReportActivity.class);
				intent.putExtra("target", inforId);// 目标ID
				intent.putExtra("type", 1);
				startActivity(intent);
				break;
			case R.id.infor_detail_bottom_tranbutton:
				// The forward dialog receives the whole post map at position 0 and a matching
				// one-entry user list holding _id, name and icon.
				Bundle bundle = new Bundle();

				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				list.add(getInforByIdMap);

				List<Map<String, Object>> userInforList = new ArrayList<Map<String, Object>>();
				Map<String, Object> map = new HashMap<String, Object>();
				String userId, name, icon;
				// TYPE 2 posts forward under the group's identity. Other posts need userinforMap
				// from what 3, so a forward tapped before that reply arrives is ignored.
				if ((Integer) getInforByIdMap.get("TYPE") == 2) {
					userId = (String) getInforByIdMap.get("IGID");
					name = (String) getInforByIdMap.get("IGNAME");
					icon = (String) getInforByIdMap.get("IG_ICON");
				} else {
					if (userinforMap == null) {
						return;
					}
					userId = (String) userinforMap.get("_id");
					name = (String) userinforMap.get("NAME");
					icon = (String) userinforMap.get("ICON");
				}
				map.put("_id", userId);
				map.put("name", name);
				map.put("icon", icon);
				userInforList.add(map);
				bundle.putSerializable("list", (Serializable) list); // 转发信息
				bundle.putSerializable("userList", (Serializable) userInforList);// 列表对应的关系
				bundle.putInt("position", 0);

				InforTranSelectDialogFragment dialog = new InforTranSelectDialogFragment();
				dialog.setArguments(bundle);
				dialog.show(getFragmentManager(), "TranSelectDialog");
				break;
			case R.id.infor_detail_bottom_commentbutton:
				// editText exists only after cardInit, so this button does nothing before the
				// first comment load succeeds.
				if (editText == null) {
					break;
				}
				editText.setFocusable(true);
				editText.setFocusableInTouchMode(true);
				// Focus is cleared and then requested again after the scroll to the reply header
				// at position 3, and the keyboard is toggled.
				editText.clearFocus();
				mListView.smoothScrollToPosition(3);
				editText.requestFocus();
				((InputMethodManager) editText.getContext().getSystemService(
						getApplicationContext().INPUT_METHOD_SERVICE))
						.toggleSoftInput(0, 2);
				break;
			case R.id.infor_detail_bottom_likebutton:
				// A new mHandler that carries this button becomes mainHandler, so the what 9 reply
				// can change its icon. All later replies also go to this instance.
				mainHandler = new mHandler(likeButton);
				InforLikeController.getMyLikeForOther(transkey, mainHandler, 9);
				break;
			case R.id.detail_infor_at:
				Intent IntentA = new Intent(InforDetailActivity.this,
						AtActivity.class);
				startActivityForResult(IntentA, LAUNCH_AT);
				break;
			case R.id.details_like_button:
				// The collapsed state sets the grid to 30 dp with an up arrow; the expanded state
				// lets it wrap with a down arrow. The outer likeButton is named in full because
				// this class's own likeButton field is the Button.
				if (isTrue == true) {
					RelativeLayout.LayoutParams rll = (RelativeLayout.LayoutParams) likeGrid_r
							.getLayoutParams();
					rll.height = dpTransformUtils.Dp2Px(InforDetailActivity.this,
							30.0F);
					likeGrid_r.setLayoutParams(rll);
					InforDetailActivity.this.likeButton.setImageDrawable(getResources().getDrawable(
							R.drawable.icon_arrow_up)); // 点赞图像，上下箭头
					isTrue = false;
				} else {
					RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) likeGrid_r
							.getLayoutParams();
					rl.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					likeGrid_r.setLayoutParams(rl);
					InforDetailActivity.this.likeButton.setImageDrawable(getResources().getDrawable(
							R.drawable.icon_arrow_down)); // 点赞图像，上下箭头
					isTrue = true;
				}
				break;
			case R.id.infor_details_reply_send:
				// Text that is empty or only whitespace shows a prompt and sends nothing.
				if (editText.getText() == null
						|| editText.getText().toString().trim().equals("")) {
					Toast.makeText(InforDetailActivity.this, "来都来了,就说点什么吧！",
							Toast.LENGTH_SHORT).show();
				} else {
					Map<String, String> map1 = new HashMap<String, String>();
					// at_array.mapping gives the text to send and is handed map1, and both go to
					// launchRemark. repcoid is the tapped commenter's _id when a reply target is
					// set, and null for a plain comment. The answer comes back as what 4.
					String content = at_array.mapping(map1);
					String repcoid = null;
					if (replyMap != null && replyMap.size() != 0) {
						repcoid = (String) replyMap.get("_id");
					}
					try {
						InforRemarkController.launchRemark(InforDetailActivity.this, transkey, inforId,
								content, repcoid, map1, mainHandler, 4);
					} catch (JsonProcessingException e) {
						e.printStackTrace();
					}
					// The keyboard is hidden right after the send is issued, without waiting for
					// the server.
					imm = (InputMethodManager) editText.getContext()
							.getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							InforDetailActivity.this.editText.getWindowToken(), 0);
				}
				break;
			}

		}
	}

	@Override
	public void onRefresh() {
		// After 2000 ms, reloads page 1 as a replacement. The indicators stop and the adapter is
		// set at once, before the reply arrives.
		myHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				isRefresh = true;
				isLaunch = false;
				InforRemarkController.getRemark(transkey, inforId, 1, null,
						mainHandler, 1);
				onLoad();
				mListView.setAdapter(informationDetailsAdapter);
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// After 2000 ms, asks for page Cpage after lastInforIdToPage with isRefresh false, so what
		// 5 appends. If the click list is still empty, it is first pointed at the current profiles
		// so that what 5 continues from them.
		myHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				isRefresh = false;
				isLaunch = false;
				if (userinforForOnClickList.size() == 0) {
					userinforForOnClickList = userinforDetailList;
				}
				InforRemarkController.getRemark(transkey, inforId, Cpage,
						lastInforIdToPage, mainHandler, 1);
				informationDetailsAdapter.notifyDataSetChanged();
				onLoad();
			}
		}, 2000);
	}

	/**
	 * Ends both XListView indicators and sets the refresh-time label to the text shown here.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

}
