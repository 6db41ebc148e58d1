/*
 * Shows one user's profile page: a header with avatar, background, school, signature, interests
 * and counts, above a pull-to-load list of either that user's posts or albums. onCreate fires
 * three requests (profile, first page of posts, albums). Each reply arrives on mHandler tagged by
 * msg.what, which fills the header, feeds the shared PersonalDetailInforAdapter and records the
 * paging cursor. MyOnClick switches lists, opens follow lists or chat, and sends follow or
 * unfollow requests, whose replies also rewrite the local "MyAttention" document that the profile
 * reply reads to set the follow state. On the viewer's own page the background can be replaced:
 * onActivityResult downsamples the picked image, uploads it off the main thread, and MMHandler
 * shows the outcome.
 */
package com.weltefen.activity.detail;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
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
import com.weltefen.activity.ChatActivity;
import com.weltefen.activity.activities.details.ImageSelectDialog;
import com.weltefen.activity.attention.AttentionByUserIdActivity;
import com.weltefen.activity.fans.FansByUserIdActivity;
import com.weltefen.activity.group.FileUtil;
import com.weltefen.adapter.detail.PersonalDetailInforAdapter;
import com.weltefen.controller.status.InformationController;
import com.weltefen.controller.user.UserInfoController;
import com.weltefen.db.couchbase.Couchdb;
import com.weltefen.utils.HttpUtil;
import com.weltefen.utils.HandlerResponseHandler;
import com.weltefen.utils.PreferenceUtils;
import com.weltefen.utils.dptransform.dpTransformUtils;
import com.weltefen.utils.url.BitmapUtils;
import com.weltefen.utils.url.urlUtils;
import com.weltefen.utils.user.userUtils;
import com.weltefen.widget.circularicon.CircularImage;
import com.weltefen.widget.xlistview.XListView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class PersonalDetailActivity extends BaseActivity implements
		XListView.IXListViewListener {
	/**
	 * 关注
	 */
	private Button attentionButton;
	/**
	 * 聊天
	 */
	private Button chatButton;
	/**
	 * 切换按钮
	 */
	private LinearLayout linjing, lindong;
	/**
	 * 资讯或者图集
	 */
	private Button switchButtonForInfor, switchButtonForGrid,
			switchButtonForInforJing, switchButtonForGridJing;
	/**
	 * 资讯或图集列表
	 */
	private List<Map<String, Object>> inforList;

	/**
	 * Album entries stored by the GET_USER_ALBUM reply; they reach the adapter only when a grid
	 * switch button is clicked, and no further pages are ever requested for them.
	 */
	private List<Map<String, Object>> userAlbumList;
	/**
	 * 头像背景
	 */
	private ImageView personalBackgroud;
	/**
	 * 主头像
	 */
	private CircularImage userIcon, userIconBorder;
	/**
	 * 用户名
	 */
	private TextView headUserName, headSchool, headCollege, headSignature,
			headInterest;
	/**
	 * Filled from the profile reply's COUNT_ATTENTION, COUNT_BEATTENTION and COUNT_STATE values.
	 */
	private TextView headAttentionCount, headFansCount, headInforCount;

	private TextView detailTopName;

	private RelativeLayout headCollegeRel;
	/**
	 * 详情页的列表
	 */
	private XListView listView;
	/**
	 * Title bar shown together with the pinned switch bar linjing once the header's own switch bar
	 * scrolls up to it, and hidden again when it scrolls back down.
	 */
	private RelativeLayout detailTop;
	/**
	 * 列表的头
	 */
	private View headView;
	/**
	 * 详情页的适配器
	 */
	private PersonalDetailInforAdapter adapter;
	/**
	 * 子线程显示Dialog
	 */
	ProgressDialog progressDialog;
	/**
	 * 上传成功后图片的id
	 */
	String imageId;
	/**
	 * 详情页对应的ID
	 */
	private String userId;
	/**
	 * 自己的id
	 */
	private String myId;
	/**
	 * 用户详情里面的Id
	 */
	private String id;
	/**
	 * 用户详情里面的名字
	 */
	private String userName;
	/**
	 * 用户详情里面的学校
	 */
	private String school;
	/**
	 * 用户详情里面的学院
	 */
	private String college;
	/**
	 * 用户详情里面的年龄
	 */
	private String age;
	/**
	 * 用户详情里面的性别
	 */
	private String sex;

	/**
	 * 用户详情里面的入学时间
	 */
	private String enrollment;

	/**
	 * 用户详情里面的爱好
	 */
	private List<String> interest;

	/**
	 * Paging cursor: the _id of the last post in the most recent non-empty page, passed to the
	 * next getInforByUserId call; null means no page has been received yet.
	 */
	private String lastInforIdToPage;

	private RelativeLayout operateRel;

	private RelativeLayout attentionRel, fansRel;

	/**
	 * Every header size in setHeadViewForInforInit is a fraction of this width, so the layout
	 * scales with the screen.
	 */
	private int screenWidth;
	/**
	 * 用户详情里面的头像
	 */
	private String icon;
	/**
	 * 用户详情里面的背景
	 */
	private String background;
	/**
	 * 用户详情里面的关于
	 */
	private String about;

	/**
	 * 用户详情里面的教育
	 */
	private String education;

	/**
	 * Session key passed to the profile, follow and update calls; transKey below reads the same
	 * preference and is used only by the background upload.
	 */
	private String transkey;
	/**
	 * 人际关系
	 */
	private int relation;
	/**
	 * 上下文
	 */
	private Context context;

	/**
	 * These constants are the msg.what codes the controllers reply with, and mHandler switches on
	 * them to tell the replies apart.
	 */
	private static final int GET_INFO_BY_USER_ID = 1;
	/**
	 * 获取个人信息的SubCode
	 */
	private static final int GET_USER_BY_USER_ID = 2;

	/**
	 * 关注
	 */
	private static final int ATTENTION = 3;
	/**
	 * 取消关注
	 */
	private static final int REMOVE_ATTENTION = 4;

	/**
	 * 获取个人专辑
	 */
	private static final int GET_USER_ALBUM = 5;

	/**
	 * Passed to the adapter's setData; every assignment shown sets it to false, so the list branch
	 * in GET_INFO_BY_USER_ID calls setAdapter only while no adapter is set.
	 */
	private boolean isRefresh = false;
	/**
	 * True while posts are shown and false while albums are shown; onLoadMore requests a new page,
	 * and the post reply passes it to the adapter, only while it is true.
	 */
	private boolean isInfor = true;
	/**
	 * 判定是否关注
	 */
	private boolean isAttentioned = false;
	/**
	 * 定位用数组
	 */
	private int[] location = new int[2];
	/**
	 * Screen position of the pinned bar linjing; location above holds the header's switch bar, and
	 * the scroll check compares their y values.
	 */
	private int[] location2 = new int[2];

	/**
	 * Post list handed to the adapter when the posts tab is chosen again; set from the first page
	 * that installs the adapter.
	 */
	private List<Map<String, Object>> tempInforList;
	/**
	 * Local store holding the "MyAttention" document, a map whose "infor" list has one user map
	 * per followed user.
	 */
	private Couchdb couchdb;
	/**
	 * Receives every controller reply of this page; myHandler is only used to delay load-more
	 * work.
	 */
	private Handler mainHandler;
	private Handler myHandler;
	private String transKey = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_detail);

		transKey = PreferenceUtils
				.getInstance(PersonalDetailActivity.this)
				.getSettingUserTRANSKEY();
		context = PersonalDetailActivity.this;
		adapter = new PersonalDetailInforAdapter();
		mainHandler = new mHandler();
		myHandler = new Handler();

		/** 初始化一个couchdb对象 **/
		couchdb = new Couchdb(getApplicationContext());

		// Raw display width in pixels, read once; it is not refreshed if the window size changes
		// later.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		listView = (XListView) findViewById(R.id.personal_detail_list);
		linjing = (LinearLayout) findViewById(R.id.detail_head_switch_lin_jing);
		switchButtonForGridJing = (Button) findViewById(R.id.detail_head_switch_grid_jing);
		switchButtonForInforJing = (Button) findViewById(R.id.detail_head_switch_infor_jing);
		switchButtonForGridJing.setOnClickListener(new MyOnClick());
		switchButtonForInforJing.setOnClickListener(new MyOnClick());
		detailTop = (RelativeLayout) findViewById(R.id.infor_detail_top);
		detailTopName = (TextView) findViewById(R.id.personal_detail_head_name);
		headUserName = (TextView) findViewById(R.id.personal_detail_head_name1);
		// Only pull-up loading is offered; pull-down refresh is disabled, which is why onRefresh
		// has no body.
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(this);
		headView = getLayoutInflater()
				.inflate(R.layout.personal_detail_head, null);
		// The header must be added before initview, which looks up the header's switch bar inside
		// headView.
		listView.addHeaderView(headView);
		// The viewed user's id comes from the "userId" extra, and every request and the own-page
		// check below use it.
		userId = getIntent().getExtras().getString("userId");
		transkey = PreferenceUtils.getInstance(
				PersonalDetailActivity.this.getApplicationContext())
				.getSettingUserTRANSKEY();
		myId = PreferenceUtils.getInstance(
				PersonalDetailActivity.this.getApplicationContext())
				.getSettingUserID();
		// The three requests run independently and their replies can arrive in any order; fields
		// used by clicks, such as userName for chat, stay null until the profile reply has been
		// handled.
		UserInfoController.GetUserInfo(userId, transkey, mainHandler,
				GET_USER_BY_USER_ID);
		InformationController.getInforByUserId(userId, 1, null, mainHandler,
				GET_INFO_BY_USER_ID);
		UserInfoController.getUserAlbum(userId, mainHandler, GET_USER_ALBUM);
		initview();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A cancelled pick comes back without an intent or data, so nothing is decoded or
		// uploaded.
		if (null == intent || null == intent.getData()) {
			return;
		}
		Uri uri = intent.getData();
		String path = FileUtil.getImageAbsolutePath(context, uri);

		/** 将选择的图片转变为bitmap */
		Bitmap bitmap = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		// With inJustDecodeBounds set, the first decode only fills outWidth and outHeight and
		// allocates no pixels.
		opts.inJustDecodeBounds = true;
		switch (requestCode) {

		// 选择背景
		case 1:
		case 2:
			try {
				BitmapFactory.decodeStream(new FileInputStream(path), null,
						opts);
				// Scales the image to roughly 480 pixels wide: a 1920-pixel-wide picture gives
				// 1920/480 = 4, so the second decode keeps every fourth pixel; widths under 720
				// round to 0 or 1, which BitmapFactory treats as no scaling.
				opts.inSampleSize = Math.round(opts.outWidth / (float) 480);
				opts.inPreferredConfig = Bitmap.Config.RGB_565;
				opts.inJustDecodeBounds = false;
				opts.inPurgeable = true;
				opts.inInputShareable = true;
				bitmap = BitmapFactory.decodeStream(new FileInputStream(path),
						null, opts);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return;
			}
			/** 将bitmap转变为bytes ，并进行上传到云端 */
			byte[] bytes = BitmapUtils.Bitmap2Bytes(bitmap);
			final byte[][] uploadImageBytes = { bytes };
			// The dialog stays up across the upload and the profile update, and is dismissed only
			// in MMHandler when the update replies.
			progressDialog = ProgressDialog.show(this, "", "请稍后正在更换背景");

			// The upload is a blocking network call, so it runs in doInBackground; the result
			// comes back on the main thread in onPostExecute.
			new AsyncTask<byte[][], Void, ArrayList<String>>() {
				@Override
				protected ArrayList<String> doInBackground(byte[][]... params) {
					Map<String, Object> photoMap = HttpUtil
							.upload(Constant.UP_LOAD_MULTI_FILE,
									transKey, uploadImageBytes);
					/** 图片在云端返回的id */
					ArrayList<String> imageId = (ArrayList<String>) photoMap
							.get("FIDS");
					return imageId;
				}

				@Override
				protected void onPostExecute(ArrayList<String> result) {
					// Only the first id in the returned "FIDS" list is used; it is kept in imageId
					// so MMHandler can show the new background after the update succeeds.
					imageId = result.get(0);
					UserInfoController.updateUserInfo(context, transkey, result
							.get(0), null, null, null, null, null, null,
							new MMHandler(), 1);

				}
			}.execute(uploadImageBytes);

			break;

		default:
			break;
		}
	}

	/**
	 * 设置详细的头部
	 * 
	 * @param name
	 * @param icon
	 * @param college
	 * @param school
	 * @param backgroud
	 * @param about
	 * @param interest
	 */
	private void setHeadViewForInforInit(final String name, String icon,
			String college, String school, String backgroud, String about,
			List<String> interest, int relation, int attentionCount,
			int fansCount, int inforCount) {
		FrameLayout linearLayout = (FrameLayout) headView
				.findViewById(R.id.personal_detail_head_fr);
		personalBackgroud = (ImageView) headView
				.findViewById(R.id.personal_detail_head_fr_imageview);
		userIcon = (CircularImage) headView
				.findViewById(R.id.personal_detail_user_icon);
		userIconBorder = (CircularImage) headView
				.findViewById(R.id.personal_detail_user_icon_border);
		operateRel = (RelativeLayout) headView
				.findViewById(R.id.detail_head_button_rel);
		attentionButton = (Button) headView
				.findViewById(R.id.detail_attention_button);
		chatButton = (Button) headView.findViewById(R.id.detail_chat_button);
		headCollegeRel = (RelativeLayout) headView
				.findViewById(R.id.personal_datail_head_college_rel);
		headCollege = (TextView) headView
				.findViewById(R.id.personal_detail_head_college);
		headSchool = (TextView) headView
				.findViewById(R.id.personal_detail_head_school);
		headSignature = (TextView) headView
				.findViewById(R.id.detail_signature);
		headInterest = (TextView) headView
				.findViewById(R.id.detail_head_interest);
		headAttentionCount = (TextView) headView
				.findViewById(R.id.detail_attention_num);
		headFansCount = (TextView) headView.findViewById(R.id.detail_fans_num);
		headInforCount = (TextView) headView.findViewById(R.id.detail_infor_num);
		switchButtonForGrid = (Button) headView
				.findViewById(R.id.detail_head_switch_grid);
		switchButtonForInfor = (Button) headView
				.findViewById(R.id.detail_head_switch_infor);
		attentionRel = (RelativeLayout) headView
				.findViewById(R.id.detail_num_attention);
		fansRel = (RelativeLayout) headView.findViewById(R.id.detail_num_fans);

		// The same title text goes to the header and to the pinned top bar, so it reads the same
		// whether or not the bar is pinned.
		headUserName.setText(name + " 的个人主页");
		detailTopName.setText(name + " 的个人主页");
		headAttentionCount.setText(attentionCount + "");
		headFansCount.setText(fansCount + "");
		headInforCount.setText(inforCount + "");
		// The avatar is loaded only for a non-empty id; otherwise the view keeps whatever the
		// layout gives it.
		if (!(icon == null || icon.equals(""))) {
			String http = urlUtils.isHttp(icon, 80, 80, 90);
			XOImageLoader.getInstance().load(http, userIcon);
		}
		headCollege.setText(college);
		headSchool.setText(school);

		// Visibility 4 is View.INVISIBLE, so an empty signature keeps its space in the layout and
		// the rows below do not shift.
		if (about == null || about.equals(""))
			headSignature.setVisibility(4);
		else {
			headSignature.setText(about);
		}

		// Each interest gets two trailing spaces, so ["music", "art"] becomes "music  art  ".
		String sum = "";
		for (String infor : interest) {
			infor = infor + "  ";
			sum += infor;
		}
		headInterest.setText(sum);

		/** 设置背景图片 */
		if (!(backgroud == null || backgroud.equals(""))) {
			String http = urlUtils.isHttp(backgroud);
			System.out.println("backgrouds" + http);
			XOImageLoader.getInstance().load(http, personalBackgroud);
		}
		// On the viewer's own page the follow and chat buttons are hidden, and tapping the
		// background area opens the image chooser dialog instead.
		if (userId.equals(myId)) {
			operateRel.setVisibility(View.GONE);
			linearLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ImageSelectDialog dialog = new ImageSelectDialog(context,
							R.style.SelectDialog);
					dialog.show();

				}

			});
		}
		chatButton.setOnClickListener(new MyOnClick());

		attentionButton.setOnClickListener(new MyOnClick());

		switchButtonForGrid.setOnClickListener(new MyOnClick());

		switchButtonForInfor.setOnClickListener(new MyOnClick());

		attentionRel.setOnClickListener(new MyOnClick());

		fansRel.setOnClickListener(new MyOnClick());

		/** 设计UserIcon居中并适应屏幕 */
		FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) userIcon
				.getLayoutParams();
		// The avatar is 13/64 of the screen width; on a 1080-pixel screen that is 14040/64 = 219
		// pixels square.
		p.width = (screenWidth * 13) / 64;
		p.height = (screenWidth * 13) / 64;
		p.leftMargin = (int) (dpTransformUtils.Dp2Px(getApplicationContext(),
				(float) 15));

		// The background is 13/32 of the width tall, so subtracting half the avatar centres the
		// avatar on its bottom edge: 438 - 109 = 329 on a 1080-pixel screen.
		p.topMargin = (screenWidth * 13) / 32 - ((screenWidth * 13) / 64) / 2;
		userIcon.setLayoutParams(p);

		FrameLayout.LayoutParams p1 = (FrameLayout.LayoutParams) userIconBorder
				.getLayoutParams();
		// The border circle is 4dp larger than the avatar and starts 2dp further left, so it shows
		// a 2dp ring on each side; its top margin centres it on the same bottom edge.
		p1.width = ((screenWidth * 13) / 64)
				+ (int) (dpTransformUtils.Dp2Px(getApplicationContext(),
						(float) 4));
		p1.height = ((screenWidth * 13) / 64)
				+ (int) (dpTransformUtils.Dp2Px(getApplicationContext(),
						(float) 4));
		p1.topMargin = ((screenWidth * 13) / 32)
				- (((screenWidth * 13) / 64) + (int) (dpTransformUtils.Dp2Px(
						getApplicationContext(), (float) 4))) / 2;
		p1.leftMargin = (int) (dpTransformUtils.Dp2Px(getApplicationContext(),
				(float) 13));
		userIconBorder.setLayoutParams(p1);

		FrameLayout.LayoutParams p2 = (FrameLayout.LayoutParams) personalBackgroud
				.getLayoutParams();
		p2.height = (screenWidth * 13) / 32;
		p2.width = screenWidth;
		personalBackgroud.setLayoutParams(p2);

		FrameLayout.LayoutParams p3 = (FrameLayout.LayoutParams) headCollegeRel
				.getLayoutParams();
		// The school and college block starts 8dp to the right of the border circle: border left
		// margin 13dp, plus avatar size, plus the 4dp extra border size, plus the 8dp gap.
		p3.leftMargin = (int) (dpTransformUtils.Dp2Px(getApplicationContext(),
				(float) 13))
				+ ((screenWidth * 13) / 64)
				+ (int) (dpTransformUtils.Dp2Px(getApplicationContext(),
						(float) 4))
				+ (int) (dpTransformUtils.Dp2Px(getApplicationContext(),
						(float) 8));
		headCollegeRel.setLayoutParams(p3);

		// relation is 1 only when the local "MyAttention" list already holds this user, so the
		// button starts in the followed style.
		if (relation == 1) {
			attentionButton.setBackground(this.getResources().getDrawable(
					R.drawable.detail_shape_attention_selected_button));
			attentionButton.setText("已关注");
			attentionButton.setTextColor(this.getResources().getColor(
					R.color.grey));

		}

		/** 设计button按钮的位置 **/
		int attentionWidth = ((screenWidth - dpTransformUtils.Dp2Px(
				getApplicationContext(), (float) 10) * 3) * 1) / 3;
		// Three 10dp gaps are taken from the width and the rest is split one third to the follow
		// button and two thirds to the chat button.
		int chatWidth = ((screenWidth - dpTransformUtils.Dp2Px(
				getApplicationContext(), (float) 10) * 3) * 2) / 3;

		RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) attentionButton
				.getLayoutParams();
		buttonParams.leftMargin = (int) (dpTransformUtils.Dp2Px(
				getApplicationContext(), (float) 10));
		buttonParams.width = attentionWidth;
		// Both buttons are half the avatar size tall, 109 pixels on a 1080-pixel screen.
		buttonParams.height = (screenWidth * 13) / 128;
		attentionButton.setLayoutParams(buttonParams);

		RelativeLayout.LayoutParams buttonParams1 = (RelativeLayout.LayoutParams) chatButton
				.getLayoutParams();
		buttonParams1.leftMargin = (int) (dpTransformUtils.Dp2Px(
				getApplicationContext(), (float) 10));
		buttonParams1.width = chatWidth;
		buttonParams1.height = (screenWidth * 13) / 128;
		chatButton.setLayoutParams(buttonParams1);

	}

	private void initview() {
		/** 判断是否悬浮在顶部 */
		lindong = (LinearLayout) headView
				.findViewById(R.id.detail_head_switch_lin);
		// The pinned bar and title bar start hidden; the scroll check below shows them once the
		// header's switch bar reaches the pinned position.
		linjing.setVisibility(View.GONE);
		detailTop.setVisibility(View.GONE);

		// Each move or lift cancels the pending check and schedules one 5ms later, so at most one
		// check is queued at a time.
		listView.setOnTouchListener(new View.OnTouchListener() {
			private int lastY = (int) getResources().getDimension(
					R.dimen.height_top_bar);
			private int touchEventId = -9983761;
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (msg.what == touchEventId) {
						int scrollY = listView.getScrollY();
						lastY = scrollY;
						int previousTop = location[1];
						lindong.getLocationOnScreen(location);
						linjing.getLocationOnScreen(location2);
						// The message schedules itself again while the header still moves, so the
						// position check keeps running after the finger lifts, while the list is
						// still flinging.
						if (location[1] != previousTop) {
							handler.sendMessageDelayed(
									handler.obtainMessage(touchEventId, listView),
									5);
						}
						// When the header's switch bar is at or above the pinned bar's screen y it
						// has scrolled under the top, so the pinned copy and title bar are shown
						// in its place.
						if (location[1] <= location2[1]) {
							detailTop.setVisibility(View.VISIBLE);
							linjing.setVisibility(View.VISIBLE);
						} else {
							detailTop.setVisibility(View.GONE);
							linjing.setVisibility(View.GONE);
						}
					}
				}
			};

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					handler.removeMessages(touchEventId);
					handler.sendMessageDelayed(
							handler.obtainMessage(touchEventId, v), 5);
				}

				if (event.getAction() == MotionEvent.ACTION_UP) {
					handler.removeMessages(touchEventId);
					handler.sendMessageDelayed(
							handler.obtainMessage(touchEventId, v), 5);
				}

				// Returning false leaves the event to the list, so normal scrolling and flinging
				// still happen.
				return false;
			}
		});

	}

	/**
	 * Left empty; pull-to-refresh is turned off in onCreate.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// The request is sent 2 seconds after the pull; the loading indicator stays up until then.
		myHandler.postDelayed(new Runnable() {

			@Override
			public void run() {

				// In album mode nothing is requested, and onLoad just closes the loading footer.
				if (isInfor) {
					isRefresh = false;
					InformationController.getInforByUserId(userId, 1,
							lastInforIdToPage, mainHandler, GET_INFO_BY_USER_ID);
					listView.requestLayout();
					adapter.notifyDataSetChanged();
				}
				// Stops both indicators whether or not a request was sent; the new page itself
				// arrives later through mHandler.
				onLoad();
			}
		}, 2000);

	}

	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		// Back finishes this page directly and returns true so the event goes no further.
		case KeyEvent.KEYCODE_BACK:
			finish();
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@SuppressLint("HandlerLeak")
	class MMHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			/** 关闭进度条 **/
			progressDialog.dismiss();
			// On failure the old background stays; on success the newly uploaded image id replaces
			// the background field and the header image.
			if (!HandlerResponseHandler.isSuccess(msg, 1)) {
				Toast.makeText(context, "图片更换失败", Toast.LENGTH_SHORT).show();
				return;
			}
			Toast.makeText(context, "图片更换成功", Toast.LENGTH_SHORT).show();
			if (imageId == null)
				return;
			background = imageId;
			String http = urlUtils.isHttp(imageId, 500, 500, 90);
			XOImageLoader.getInstance().load(http, personalBackgroud);

		}
	}

	/**
	 * One listener for all buttons of this page, dispatching on the clicked view id.
	 */
	class MyOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.detail_num_attention:
				Intent intent = new Intent(PersonalDetailActivity.this,
						AttentionByUserIdActivity.class);
				intent.putExtra("userId", userId);
				startActivity(intent);

				break;

			case R.id.detail_num_fans:
				Intent intent2 = new Intent(PersonalDetailActivity.this,
						FansByUserIdActivity.class);
				intent2.putExtra("userId", userId);
				startActivity(intent2);

				break;
			// 聊天按钮，跳转到ChatActivity
			case R.id.detail_chat_button:
				Intent i = new Intent(PersonalDetailActivity.this,
						ChatActivity.class);
				i.putExtra("userId", userId);
				i.putExtra("userName", userName);
				startActivity(i);
				break;

			// 关注按钮事件
			case R.id.detail_attention_button:
				// isAttentioned flips on every press, and each press sends the opposite request
				// from the last: with relation 1 the presses go remove, follow, remove; with
				// relation 0 they go follow, remove, follow.
				if (!isAttentioned) {

					// 已关注
					if (relation == 1) {
						UserInfoController.removeAttention(transkey, userId,
								mainHandler, REMOVE_ATTENTION);
					} else {
						UserInfoController.attention(transkey, userId,
								mainHandler, ATTENTION);
					}

					isAttentioned = true;
				} else {

					if (relation == 1) {
						UserInfoController.attention(transkey, userId,
								mainHandler, ATTENTION);
					} else {
						UserInfoController.removeAttention(transkey, userId,
								mainHandler, REMOVE_ATTENTION);
					}
					isAttentioned = false;
				}
				break;
			// 切换按钮
			case R.id.detail_head_switch_infor_jing:
				isInfor = true;
				switchButtonForInfor.setTextColor(getResources().getColor(
						R.color.system_color));
				switchButtonForGrid.setTextColor(getResources().getColor(
						R.color.black));
				switchButtonForGridJing.setTextColor(getResources().getColor(
						R.color.black));
				switchButtonForInforJing.setTextColor(getResources().getColor(
						R.color.system_color));

				// The adapter is emptied and given the other list, then reattached so the list
				// rebuilds from the top.
				adapter.deleteList();
				adapter.setData(getApplicationContext(), tempInforList,
						screenWidth, isInfor, isRefresh);
				listView.setAdapter(adapter);
				break;
			case R.id.detail_head_switch_grid_jing:
				isInfor = false;
				switchButtonForGrid.setTextColor(getResources().getColor(
						R.color.system_color));
				switchButtonForInfor.setTextColor(getResources().getColor(
						R.color.black));
				switchButtonForInforJing.setTextColor(getResources().getColor(
						R.color.black));
				switchButtonForGridJing.setTextColor(getResources().getColor(
						R.color.system_color));

				adapter.deleteList();
				adapter.setData(getApplicationContext(), userAlbumList,
						screenWidth, isInfor, isRefresh);
				listView.setAdapter(adapter);

				break;
			case R.id.detail_head_switch_infor:
				isInfor = true;
				switchButtonForInfor.setTextColor(getResources().getColor(
						R.color.system_color));
				switchButtonForGrid.setTextColor(getResources().getColor(
						R.color.black));
				switchButtonForGridJing.setTextColor(getResources().getColor(
						R.color.black));
				switchButtonForInforJing.setTextColor(getResources().getColor(
						R.color.system_color));

				adapter.deleteList();
				adapter.setData(getApplicationContext(), tempInforList,
						screenWidth, isInfor, isRefresh);
				listView.setAdapter(adapter);
				break;
			case R.id.detail_head_switch_grid:
				isInfor = false;
				switchButtonForGrid.setTextColor(getResources().getColor(
						R.color.system_color));
				switchButtonForInfor.setTextColor(getResources().getColor(
						R.color.black));
				switchButtonForInforJing.setTextColor(getResources().getColor(
						R.color.black));
				switchButtonForGridJing.setTextColor(getResources().getColor(
						R.color.system_color));

				adapter.deleteList();
				adapter.setData(getApplicationContext(), userAlbumList,
						screenWidth, isInfor, isRefresh);
				listView.setAdapter(adapter);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Dispatches every controller reply by msg.what; each payload is a JSON string under the
	 * "json" key and counts as successful only when RETCODE is "success".
	 */
	class mHandler extends Handler {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// -1 is the failure code the controllers send instead of a reply.
			case -1:
				// 网络请求失败，弹出Toast提示
				Toast.makeText(PersonalDetailActivity.this, "网络请求失败", Toast.LENGTH_LONG).show();
				break;

			/** 用户信息 */
			case GET_USER_BY_USER_ID:
				Bundle userInforData = msg.getData();
				try {
					Map<String, Object> userInforMap = new ObjectMapper()
							.readValue(userInforData.getString("json"),
									Map.class);
					System.out
							.println("------>PersonalDtailUserInforMap:"
									+ userInforMap);
					if (userInforMap.get("RETCODE") != null
							&& userInforMap.get("RETCODE").equals("success")) {
						id = (String) userInforMap.get("_id");
						userName = (String) userInforMap.get("NAME");
						school = (String) userInforMap.get("SCHOOL");
						age = (String) userInforMap.get("AGE");
						sex = (String) userInforMap.get("SEX");
						enrollment = (String) userInforMap.get("ENROLLMENT");
						education = (String) userInforMap.get("EDUCATION");
						college = (String) userInforMap.get("COLLEGE");
						interest = (List<String>) userInforMap.get("INTEREST");
						icon = (String) userInforMap.get("ICON");
						background = (String) userInforMap.get("BACKGROUND");
						about = (String) userInforMap.get("ABOUT");
						int attentionCount = (Integer) userInforMap
								.get("COUNT_ATTENTION");
						int fansCount = (Integer) userInforMap
								.get("COUNT_BEATTENTION");
						int inforCount = (Integer) userInforMap
								.get("COUNT_STATE");
						try {
							couchdb.getExistingLocalDocumentById("MyAttention");
							System.out
									.println("------->PersonalDetailActivityATTENTION:"
											+ couchdb
													.getExistingLocalDocumentById("MyAttention"));

							// Marks the user as followed when any entry in the local "MyAttention"
							// list has this user's _id; relation is never reset to 0 here.
							if (couchdb
									.getExistingLocalDocumentById("MyAttention") != null
									&& couchdb
											.getExistingLocalDocumentById(
													"MyAttention").size() != 0) {
								List<Map<String, Object>> infor2 = (List<Map<String, Object>>) couchdb
										.getExistingLocalDocumentById(
												"MyAttention").get("infor");
								for (Map<String, Object> iFor : infor2) {
									if (iFor.get("_id").equals(userId)) {
										relation = 1;
									}
								}

							}

						} catch (CouchbaseLiteException e) {
							e.printStackTrace();
						}
						// The header is filled only after the follow state is known, so the follow
						// button gets its correct style.
						setHeadViewForInforInit(userName, icon, college,
								school, background, about, interest, relation,
								attentionCount, fansCount, inforCount);
					} else {
						Toast.makeText(PersonalDetailActivity.this
								.getApplicationContext(), "请求网络失败！", Toast.LENGTH_LONG)
								.show();
					}
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;

			/** 获取User详细资讯 */
			case GET_INFO_BY_USER_ID:

				Bundle data = msg.getData();
				try {
					Map<String, Object> getInforByUserIdMap = new ObjectMapper()
							.readValue(data.getString("json"), Map.class);
					System.out.println("------>PersonalDetailuserId:"
							+ getInforByUserIdMap);
					if (getInforByUserIdMap.get("RETCODE") != null
							&& getInforByUserIdMap.get("RETCODE").equals(
									"success")) {
						inforList = (List<Map<String, Object>>) getInforByUserIdMap
								.get("STATES");

						/*** 判断资讯列表是否为空值 */
						if (inforList == null || inforList.size() == 0) {

							// An empty page before any data means the user has no posts: load-more
							// is turned off and the list emptied; an empty later page just ends
							// paging silently and keeps the current list.
							if (lastInforIdToPage == null) {// 适配器没有数据时
								listView.setPullLoadEnable(false);
								listView.setAdapter(null);
							}

							break;
						}
						/*** 设置当前页面最后一个资讯的id,以便分页加载 */
						lastInforIdToPage = (String) inforList.get(
								inforList.size() - 1).get("_id");
						// A non-empty page turns load-more back on; for a page of posts with ids
						// a, b and c, the cursor becomes c.
						listView.setPullLoadEnable(true);

						// In album mode the page is not given to the adapter, so the album list on
						// screen is left as it is.
						if (isInfor) {
							adapter.setData(getApplicationContext(),
									inforList, screenWidth, isInfor, isRefresh);
						}

						// The first page sets the adapter and becomes tempInforList, the adapter's own
						// list. Later pages are appended to it by setData, so switching back to posts
						// shows every page loaded.
						if (listView.getAdapter() != null && !isRefresh) {
							listView.requestLayout();
							adapter.notifyDataSetChanged();
						} else {
							listView.setAdapter(adapter);
							tempInforList = inforList;
						}
					} else {
						Toast.makeText(PersonalDetailActivity.this
								.getApplicationContext(), "请求网络失败！", Toast.LENGTH_LONG)
								.show();
					}
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				break;

			/** 关注 */
			case ATTENTION:
				Bundle attentionData = msg.getData();
				try {
					Map<String, Object> attentionMap = new ObjectMapper()
							.readValue(attentionData.getString("json"),
									Map.class);
					System.out.println("------>PersonalDetailuserId:"
							+ attentionMap);
					if (attentionMap.get("RETCODE") != null
							&& attentionMap.get("RETCODE").equals("success")) {
						attentionButton.setBackground(PersonalDetailActivity.this
								.getResources()
								.getDrawable(
										R.drawable.detail_shape_attention_selected_button));
						attentionButton.setText("已关注");
						attentionButton.setTextColor(PersonalDetailActivity.this
								.getResources().getColor(R.color.grey));

						// After a successful follow, the user's profile fields are built into a
						// map and appended to the local "MyAttention" list, with no check for an
						// existing entry of the same user.
						Map<String, Object> infor = userUtils.setUserMap(id,
								userName, age, college, school, icon,
								background, about, sex, enrollment, education,
								interest);
						try {
							Map<String, Object> infor2 = couchdb
									.getExistingLocalDocumentById("MyAttention");
							// A missing document is started with an empty "infor" list, so the
							// first follow creates it.
							if (infor2 == null) {
								infor2 = new HashMap<String, Object>();
								infor2.put("infor",
										new ArrayList<Map<String, Object>>());
							}
							List<Map<String, Object>> infor3 = (List<Map<String, Object>>) infor2
									.get("infor");
							System.out
									.println("---------->PersonalMyAttentionMap:"
											+ infor2);
							infor3.add(infor);
							infor2.put("infor", infor3);
							couchdb.addLocalDocumentNoRepeat("MyAttention",
									infor2);
						} catch (CouchbaseLiteException e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(PersonalDetailActivity.this
								.getApplicationContext(), "请求网络失败！", Toast.LENGTH_LONG)
								.show();
					}
				} catch (JsonParseException e1) {
					e1.printStackTrace();
				} catch (JsonMappingException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				break;

			/** 取消关注 */
			case REMOVE_ATTENTION:
				Bundle RemoveAttentionData = msg.getData();
				try {
					Map<String, Object> RemoveAttentionMap = new ObjectMapper()
							.readValue(RemoveAttentionData.getString("json"),
									Map.class);
					System.out.println("------>PersonalDetailuserId:"
							+ RemoveAttentionMap);
					if (RemoveAttentionMap.get("RETCODE") != null
							&& RemoveAttentionMap.get("RETCODE").equals(
									"success")) {
						attentionButton.setBackground(PersonalDetailActivity.this
								.getResources()
								.getDrawable(
										R.drawable.detail_shape_attention_button));
						attentionButton.setText("+ 关注");
						attentionButton.setTextColor(PersonalDetailActivity.this
								.getResources().getColor(R.color.white));
						try {
							Map<String, Object> infor2 = couchdb
									.getExistingLocalDocumentById("MyAttention");
							List<Map<String, Object>> infor3 = (List<Map<String, Object>>) infor2
									.get("infor");
							// Removes the first entry with this user's _id; the break is needed
							// because continuing a for-each loop after removing from the list
							// would throw ConcurrentModificationException.
							for (Map<String, Object> infor : infor3) {
								if (infor.get("_id").equals(userId)) {
									infor3.remove(infor);
									break;
								}
							}
							infor2.put("infor", infor3);
							couchdb.addLocalDocumentNoRepeat("MyAttention",
									infor2);
						} catch (CouchbaseLiteException e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(PersonalDetailActivity.this
								.getApplicationContext(), "请求网络失败！", Toast.LENGTH_LONG)
								.show();
					}
				} catch (JsonParseException e1) {
					e1.printStackTrace();
				} catch (JsonMappingException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				break;
			/** 取用户专辑 */
			case GET_USER_ALBUM:
				Bundle userAlbumData = msg.getData();
				try {
					Map<String, Object> userAlbumMap = new ObjectMapper()
							.readValue(userAlbumData.getString("json"),
									Map.class);
					System.out.println("------>PersonalDetailuserId:"
							+ userAlbumMap);
					if (userAlbumMap.get("RETCODE") != null
							&& userAlbumMap.get("RETCODE").equals("success")) {
						// The albums are only stored here; they appear once a grid switch button
						// is clicked.
						userAlbumList = (List<Map<String, Object>>) userAlbumMap
								.get("ALBUM");
						System.out
								.println("--------->PersonalDtailActivityalbum:"
										+ userAlbumMap);
					} else {
						Toast.makeText(PersonalDetailActivity.this
								.getApplicationContext(), "请求网络失败！", Toast.LENGTH_LONG)
								.show();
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
}
