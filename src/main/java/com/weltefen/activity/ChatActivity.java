/*
 * Shows one chat conversation and sends messages into it. onCreate reads the chat type and target
 * id from the intent and starts server lookups whose JSON replies arrive on mHandler; onResume and
 * refresh load every message of the conversation from the chat manager into MessageAdapter. Every
 * outgoing message (text, group activity, user card or news card) is built by createMessage,
 * tagged with extra attributes, and handed to sendMessage, which stores it in the local
 * conversation before sending. The users map is filled by mHandler replies and by returned picker
 * results, and supplies avatars and names to the adapter, which calls loadUser for any sender it
 * does not know yet.
 */
package com.weltefen.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alralia.android.net.XOImageLoader;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.weltefen.Constant;
import com.weltefen.R;
import com.weltefen.activity.chat.SentActivityDialogFragment;
import com.weltefen.activity.chat.UserCardActivity;
import com.weltefen.activity.detail.PersonalDetailActivity;
import com.weltefen.activity.group.GroupActivitiesActivity;
import com.weltefen.activity.group.activitiesdetail.GroupActivitiesDetailActivity;
import com.weltefen.activity.information.detail.InforDetailActivity;
import com.weltefen.controller.GroupController;
import com.weltefen.controller.user.UserInfoController;
import com.weltefen.utils.PreferenceUtils;
import com.weltefen.utils.calendar.CalendarUtils;
import com.weltefen.utils.url.urlUtils;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * 聊天页面。单聊：extras userId、userName；群聊：chatType 2、groupId。
 * 显示会话里的消息并发送文字；群聊里还能发起群活动、查看群活动、发送名片和邀请成员。
 * 资讯卡片由转发页面用 new ChatActivity().sendInforCard(...) 发出，只用传入的 ctx。
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Values of the chatType intent extra; onCreate treats any value other than CHATTYPE_GROUP as
	 * a single chat.
	 */
	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;

	// 消息扩展属性：资讯卡片、名片（群活动用 Constant.MESSAGE_ATTR_IS_ACTIVITY）
	public static final String MESSAGE_ATTR_IS_INFOR_CARD = "is_infor_card";
	/**
	 * getItemViewType checks the news card flag first, then the activity flag, then this one, so a
	 * message carrying several flags is drawn as the first match.
	 */
	public static final String MESSAGE_ATTR_IS_USER_CARD = "is_user_card";

	/**
	 * Request codes for startActivityForResult; onActivityResult tells the two pickers apart by
	 * them.
	 */
	private static final int REQUEST_CODE_USER_CARD = 1;
	private static final int REQUEST_CODE_ADD_MEMBERS = 2;
	// UserCardAdapter 选中名片后返回的结果码
	private static final int RESULT_CODE_USER_CARD = 27;

	/**
	 * Reply codes handed to the controllers so mHandler knows which request answered; mHandler
	 * treats -1 as a failed request before checking either code.
	 */
	private static final int GET_USER_INFO = 1;
	private static final int GET_GROUP_DESC = 2;

	/**
	 * Set once in onCreate; decides whether outgoing messages are marked as group chat and whether
	 * received rows show the sender's name.
	 */
	private int chatType;
	// 单聊为对方的用户id，群聊为群id
	private String toChatUsername;
	/**
	 * Session key read from preferences and sent with both server requests made here, for user
	 * info and for the group description.
	 */
	private String transkey;

	private TextView titleText;
	private ListView listView;
	private EditText editText;
	/**
	 * The more button toggles btnContainer, the panel with the group actions; onCreate hides the
	 * button in single chats, so the panel is only reachable in a group.
	 */
	private View moreButton;
	private View btnContainer;
	private MessageAdapter adapter;
	/**
	 * Created in onCreate on the main thread, so its replies are handled there; it must exist
	 * before the controller calls that receive it.
	 */
	private Handler mainHandler;

	// 用户id -> 用户信息(NAME, ICON)，显示消息的头像和名字
	private Map<String, Map<String, Object>> users = new HashMap<String, Map<String, Object>>();
	/**
	 * Ids already requested, so loadUser sends at most one request per id, even while a reply is
	 * pending and getView keeps asking.
	 */
	private Set<String> requestedUsers = new HashSet<String>();
	// 群成员，传给选择成员页面
	private ArrayList<Map<String, Object>> groupMembers = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);

		mainHandler = new mHandler();
		transkey = PreferenceUtils.getInstance(getApplicationContext()).getSettingUserTRANSKEY();

		titleText = (TextView) findViewById(R.id.tv_title);
		listView = (ListView) findViewById(R.id.list);
		editText = (EditText) findViewById(R.id.et_sendmessage);
		moreButton = findViewById(R.id.btn_more);
		btnContainer = findViewById(R.id.ll_btn_container);
		findViewById(R.id.btn_send).setOnClickListener(this);
		moreButton.setOnClickListener(this);
		findViewById(R.id.container_activity).setOnClickListener(this);
		findViewById(R.id.rl_group_activity).setOnClickListener(this);
		findViewById(R.id.container_user).setOnClickListener(this);
		findViewById(R.id.container_to_group).setOnClickListener(this);

		chatType = getIntent().getIntExtra("chatType", CHATTYPE_SINGLE);
		if (chatType == CHATTYPE_GROUP) {
			toChatUsername = getIntent().getStringExtra("groupId");
			// 群建在应用服务器上；本机还没有这个群时先加入，会话才按群聊保存。加入要联网，不在主线程
			if (EMGroupManager.getInstance().getGroup(toChatUsername) == null) {
				new Thread() {
					public void run() {
						try {
							EMGroupManager.getInstance().joinGroup(toChatUsername);
						} catch (EaseMobException e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
			// The join runs on its own thread, so for a group new to this device this may still be
			// null; the title is then set when the GET_GROUP_DESC reply arrives.
			EMGroup group = EMGroupManager.getInstance().getGroup(toChatUsername);
			if (group != null && group.getGroupName() != null) {
				titleText.setText(group.getGroupName());
			}
			// Fetches the group's name and member list from the app server; mHandler sets the
			// title and fills groupMembers and users from the reply.
			GroupController.getGroupDescById(toChatUsername, transkey, mainHandler, GET_GROUP_DESC);
		} else {
			toChatUsername = getIntent().getStringExtra("userId");
			titleText.setText(getIntent().getStringExtra("userName"));
			moreButton.setVisibility(View.GONE);
			// Requests the partner's record so received rows get an avatar; mHandler also puts the
			// name in the title when the userName extra was empty.
			loadUser(toChatUsername);
		}

		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so messages that arrived or were sent while another screen was
		// on top show up on return.
		refresh();
	}

	/**
	 * 重新读取会话消息并滚到最后一条
	 */
	private void refresh() {
		// The conversation is looked up by toChatUsername, a user id or a group id, and its
		// message list replaces the adapter's.
		adapter.messages = EMChatManager.getInstance().getConversation(toChatUsername).getAllMessages();
		adapter.notifyDataSetChanged();
		// Skipped for an empty conversation, where getCount() - 1 would be -1.
		if (adapter.getCount() > 0) {
			listView.setSelection(adapter.getCount() - 1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			String content = editText.getText().toString();
			// Whitespace-only input is ignored and the field keeps its text; nothing is added to
			// the conversation.
			if (TextUtils.isEmpty(content.trim())) {
				return;
			}
			// sendMessage has already stored the message in the conversation, so refresh shows it
			// at once, whether or not the send later succeeds.
			sendMessage(this, createMessage(toChatUsername, chatType == CHATTYPE_GROUP, content));
			editText.setText("");
			refresh();
			break;
		case R.id.btn_more:
			btnContainer.setVisibility(btnContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.container_activity:
			// 发起群活动
			SentActivityDialogFragment dialog = new SentActivityDialogFragment();
			Bundle bundle = new Bundle();
			bundle.putString("groupId", toChatUsername);
			dialog.setArguments(bundle);
			dialog.show(getFragmentManager(), "SentActivityDialogFragment");
			break;
		case R.id.rl_group_activity:
			// 群活动列表
			Intent activities = new Intent(this, GroupActivitiesActivity.class);
			activities.putExtra("groupId", toChatUsername);
			startActivity(activities);
			break;
		case R.id.container_user:
			// The chosen user comes back to onActivityResult under REQUEST_CODE_USER_CARD.
			startActivityForResult(new Intent(this, UserCardActivity.class), REQUEST_CODE_USER_CARD);
			break;
		case R.id.container_to_group:
			// 邀请关注的人加入群
			Intent pick = new Intent(this, GroupPickContactsActivity.class);
			pick.putExtra("groupId", toChatUsername);
			// The member list filled from the GET_GROUP_DESC reply and from earlier picks; it is
			// empty until that reply arrives.
			pick.putExtra("groupDescByIdMembersList", (Serializable) groupMembers);
			startActivityForResult(pick, REQUEST_CODE_ADD_MEMBERS);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A card is sent only when the picker returns RESULT_CODE_USER_CARD with data; a cancel or
		// any other code changes nothing.
		if (requestCode == REQUEST_CODE_USER_CARD && resultCode == RESULT_CODE_USER_CARD && data != null) {
			sendUserCard(data.getStringExtra("userId"), data.getStringExtra("userName"),
					data.getStringExtra("userIcon"), data.getStringExtra("userCollege"));
			btnContainer.setVisibility(View.GONE);
		} else if (requestCode == REQUEST_CODE_ADD_MEMBERS && resultCode == RESULT_OK && data != null) {
			String[] newmembers = data.getStringArrayExtra("newmembers");
			// Picked users go into users and groupMembers before the invitation runs, so their
			// names can show at once; they stay there even if the invitation fails.
			List<Map<String, Object>> userInfoList = (List<Map<String, Object>>) data
					.getSerializableExtra("userInfoList");
			if (userInfoList != null) {
				for (Map<String, Object> user : userInfoList) {
					users.put((String) user.get("_id"), user);
					groupMembers.add(user);
				}
			}
			if (newmembers != null && newmembers.length > 0) {
				// 邀请要联网，不在主线程；结果回到主线程提示
				new Thread() {
					public void run() {
						String shown;
						try {
							EMGroupManager.getInstance().addUsersToGroup(toChatUsername, newmembers);
							// Example: two picked ids give the text 已邀请2人加入群聊.
							shown = "已邀请" + newmembers.length + "人加入群聊";
						} catch (EaseMobException e) {
							e.printStackTrace();
							shown = "邀请失败";
						}
						final String text = shown;
						// Toasts must be shown on the main thread, so the text is handed to
						// runOnUiThread.
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(ChatActivity.this, text, Toast.LENGTH_SHORT).show();
							}
						});
					}
				}.start();
			}
			btnContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * SentActivityDialogFragment 发起活动成功后回调
	 */
	public void onDialogDone(String tag, boolean ok, Map<String, Object> m) {
		// Only success closes the panel and toasts; m must hold the activity's title under
		// "title".
		if (ok) {
			btnContainer.setVisibility(View.GONE);
			Toast.makeText(this, "活动“" + m.get("title") + "”已发起", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 在群里发送群活动消息
	 * 
	 * @param dateMs
	 *            活动时间（毫秒）
	 */
	public void sendActivity(String groupId, String title, String dateMs, String address, String activityId) {
		// The body text is the title; the card fields travel as attributes, with the time kept as
		// a millisecond string that bindActivity turns back into a Date with Long.parseLong.
		EMMessage message = createMessage(groupId, true, title);
		message.setAttribute(Constant.MESSAGE_ATTR_IS_ACTIVITY, true);
		message.setAttribute("activityId", activityId);
		message.setAttribute("activityTitle", title);
		message.setAttribute("activityTime", dateMs);
		message.setAttribute("activityAddress", address);
		// refresh reloads toChatUsername's conversation, so a message for another groupId is
		// stored in that group's conversation and does not appear here.
		sendMessage(this, message);
		refresh();
	}

	/**
	 * 发送名片
	 */
	private void sendUserCard(String userId, String userName, String userIcon, String userCollege) {
		// The body text is the card user's name; receiving rows read the card from the cardUser*
		// attributes.
		EMMessage message = createMessage(toChatUsername, chatType == CHATTYPE_GROUP, userName);
		message.setAttribute(MESSAGE_ATTR_IS_USER_CARD, true);
		message.setAttribute("cardUserId", userId);
		message.setAttribute("cardUserName", userName);
		message.setAttribute("cardUserIcon", userIcon);
		message.setAttribute("cardUserCollege", userCollege);
		sendMessage(this, message);
		refresh();
	}

	/**
	 * 把一条资讯以卡片发给用户。由转发页面在 new 出来的实例上调用，只能使用传入的 ctx。
	 * 
	 * @param img
	 *            第一张图片的地址，没有图片为 "noUrl"
	 */
	public void sendInforCard(Context ctx, String toUserId, String inforId, String text, String userName,
			String img, Map<String, Object> atMapping, boolean isActivity, String activityDate, int activityType,
			List<Map<String, Object>> inforList, int itemPosition) {
		// Always a single-chat message; a null text becomes an empty body.
		EMMessage message = createMessage(toUserId, false, text == null ? "" : text);
		message.setAttribute(MESSAGE_ATTR_IS_INFOR_CARD, true);
		message.setAttribute("inforId", inforId);
		message.setAttribute("inforUserName", userName);
		message.setAttribute("inforImg", img);
		message.setAttribute("isActivity", isActivity);
		message.setAttribute("activityDate", activityDate);
		// Kept as a string; bindInforCard parses it back with Integer.parseInt and uses -1 when it
		// is missing.
		message.setAttribute("activityType", String.valueOf(activityType));
		// 资讯的发布时间：转发的资讯取原资讯的
		Map<String, Object> infor = inforList.get(itemPosition);
		// A row with both BYID and LINKEDSTATE is read as a forwarded item whose LINKEDSTATE map
		// holds the original, so the original's CREATEDATE is used. inforList must contain
		// itemPosition, or get throws.
		if (infor.get("BYID") != null && infor.get("LINKEDSTATE") != null) {
			infor = (Map<String, Object>) infor.get("LINKEDSTATE");
		}
		// Without CREATEDATE no inforDate is set, and the detail screen opened from the card gets
		// no date extra.
		if (infor.get("CREATEDATE") != null) {
			message.setAttribute("inforDate", String.valueOf(infor.get("CREATEDATE")));
		}
		// Sending and the toast use ctx because an instance made with new was never attached to a
		// context; the toast appears before the send result is known.
		sendMessage(ctx, message);
		Toast.makeText(ctx, "已发送", Toast.LENGTH_SHORT).show();
	}

	private static EMMessage createMessage(String to, boolean isGroup, String text) {
		// Only group messages get setChatType; others keep the library's default type. The receipt
		// set below is what sendMessage reads back with getTo().
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		if (isGroup) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		message.addBody(new TextMessageBody(text));
		message.setReceipt(to);
		return message;
	}

	/**
	 * 消息先放进自己的会话，再发给对方；发送失败时在 ctx 上提示
	 */
	private static void sendMessage(final Context ctx, EMMessage message) {
		// Storing the message before sending lets refresh show it right away; the conversation key
		// is the user or group id given to createMessage.
		EMChatManager.getInstance().getConversation(message.getTo()).addMessage(message);
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(int code, String error) {
				// The callback may run off the main thread, so the toast is posted to the main
				// looper.
				System.out.println("------>ChatActivity send error:" + code + " " + error);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						Toast.makeText(ctx, "发送失败", Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	/**
	 * 还没有这个用户的信息时向服务器请求一次
	 */
	private void loadUser(String userId) {
		// Returns early for a null id, a user already known, or an id already requested; Set.add
		// returns false when the id is present, so the first call both records the id and passes.
		if (userId == null || users.containsKey(userId) || !requestedUsers.add(userId)) {
			return;
		}
		// The reply is handled under GET_USER_INFO in mHandler.
		UserInfoController.GetUserInfo(userId, transkey, mainHandler, GET_USER_INFO);
	}

	@SuppressLint("HandlerLeak")
	class mHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// A failed request of either kind only shows a toast; the title and avatars stay as
			// they were.
			if (msg.what == -1) {
				Toast.makeText(ChatActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
				return;
			}
			Map<String, Object> map = null;
			try {
				// A body that can't be parsed leaves map null, and the reply is dropped below.
				map = new ObjectMapper().readValue(msg.getData().getString("json"), Map.class);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (map == null) {
				return;
			}
			switch (msg.what) {
			case GET_USER_INFO:
				String userId = (String) map.get("_id");
				if (userId != null) {
					users.put(userId, map);
					// Sets the title only in a single chat, only for the chat partner, and only
					// while the title is empty, so a userName extra takes precedence.
					if (chatType == CHATTYPE_SINGLE && userId.equals(toChatUsername)
							&& TextUtils.isEmpty(titleText.getText())) {
						titleText.setText((String) map.get("NAME"));
					}
					// Redraws rows so pending avatars and names appear.
					adapter.notifyDataSetChanged();
				}
				break;
			case GET_GROUP_DESC:
				String groupName = (String) map.get("groupname");
				if (groupName != null) {
					// The server's name replaces the title and is written into the local group
					// object when the chat manager knows the group.
					titleText.setText(groupName);
					EMGroup group = EMGroupManager.getInstance().getGroup(toChatUsername);
					if (group != null) {
						group.setGroupName(groupName);
					}
				}
				List<Map<String, Object>> members = (List<Map<String, Object>>) map.get("members");
				if (members != null) {
					// Each reply replaces the member list, while users keeps entries from earlier
					// replies and picks.
					groupMembers.clear();
					for (Map<String, Object> member : members) {
						groupMembers.add(member);
						users.put((String) member.get("_id"), member);
					}
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 消息列表：文字、资讯卡片、群活动、名片，各分发出和收到两种行
	 */
	private class MessageAdapter extends BaseAdapter {
		/**
		 * Row kinds; the view type is kind * 2 plus 1 if received, e.g. a received user card is 3
		 * * 2 + 1 = 7, which indexes row_received_user_card in layouts.
		 */
		private static final int TEXT = 0;
		private static final int INFOR_CARD = 1;
		private static final int ACTIVITY = 2;
		private static final int USER_CARD = 3;
		// 下标 = 种类 * 2 + (收到 ? 1 : 0)
		private final int[] layouts = { R.layout.row_sent_message, R.layout.row_received_message,
				R.layout.row_sent_infor_card, R.layout.row_received_infor_card,
				R.layout.row_sent_activity_group, R.layout.row_received_activity_group,
				R.layout.row_sent_user_card, R.layout.row_received_user_card };

		List<EMMessage> messages = new ArrayList<EMMessage>();
		private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public EMMessage getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// One view type per layout, so ListView recycles a row only into a row of the same
			// kind and direction; that is why getView reuses convertView without checking its
			// layout.
			return layouts.length;
		}

		@Override
		public int getItemViewType(int position) {
			EMMessage message = messages.get(position);
			int kind = TEXT;
			if (message.getBooleanAttribute(MESSAGE_ATTR_IS_INFOR_CARD, false)) {
				kind = INFOR_CARD;
			} else if (message.getBooleanAttribute(Constant.MESSAGE_ATTR_IS_ACTIVITY, false)) {
				kind = ACTIVITY;
			} else if (message.getBooleanAttribute(MESSAGE_ATTR_IS_USER_CARD, false)) {
				kind = USER_CARD;
			}
			return kind * 2 + (message.direct == EMMessage.Direct.RECEIVE ? 1 : 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(ChatActivity.this).inflate(layouts[type], null);
			}
			final EMMessage message = messages.get(position);
			boolean received = message.direct == EMMessage.Direct.RECEIVE;

			// 和上一条相隔5分钟以上才显示时间
			TextView timestamp = (TextView) convertView.findViewById(R.id.timestamp);
			// The gap is measured against the row above. Example: a message 6 minutes after the
			// previous one shows its time, one 4 minutes after hides it; the first row always
			// shows it.
			if (position == 0 || message.getMsgTime() - messages.get(position - 1).getMsgTime() > 5 * 60 * 1000) {
				timestamp.setText(timeFormat.format(new Date(message.getMsgTime())));
				timestamp.setVisibility(View.VISIBLE);
			} else {
				timestamp.setVisibility(View.GONE);
			}

			// 头像，收到的群消息还显示发送者名字
			ImageView head = (ImageView) convertView.findViewById(R.id.iv_userhead);
			String icon;
			if (received) {
				Map<String, Object> user = users.get(message.getFrom());
				if (user == null) {
					// loadUser ignores repeats, so binding an unknown sender again sends no new
					// request; the row is redrawn when mHandler's reply calls
					// notifyDataSetChanged.
					loadUser(message.getFrom());
				}
				icon = user == null ? null : (String) user.get("ICON");
				TextView nick = (TextView) convertView.findViewById(R.id.tv_userid);
				if (chatType == CHATTYPE_GROUP) {
					nick.setVisibility(View.VISIBLE);
					nick.setText(user == null ? "" : (String) user.get("NAME"));
				} else {
					nick.setVisibility(View.GONE);
				}
			} else {
				// Own rows use the logged-in user's icon from preferences.
				icon = PreferenceUtils.getInstance(getApplicationContext()).getSettingUserICON();
			}
			// The placeholder is set first because a recycled view may still show another row's
			// image; the loader replaces it only when the icon is non-empty.
			head.setImageResource(R.drawable.pic_instead_person);
			if (icon != null && !icon.equals("")) {
				XOImageLoader.getInstance().load(urlUtils.isHttp(icon, 70, 70, 90), head);
			}

			// Every message built here has a text body from createMessage, so the cast holds for
			// them.
			String text = ((TextMessageBody) message.getBody()).getMessage();
			// Integer division drops the direction and gives back the kind.
			switch (type / 2) {
			case TEXT:
				((TextView) convertView.findViewById(R.id.tv_chatcontent)).setText(text);
				break;
			case INFOR_CARD:
				bindInforCard(convertView, message, text);
				break;
			case ACTIVITY:
				bindActivity(convertView, message);
				break;
			case USER_CARD:
				bindUserCard(convertView, message);
				break;
			default:
				break;
			}
			return convertView;
		}

		private void bindInforCard(View view, final EMMessage message, String text) {
			((TextView) view.findViewById(R.id.infor_card_name)).setText(message.getStringAttribute(
					"inforUserName", ""));
			((TextView) view.findViewById(R.id.infor_card_title)).setText(text);
			ImageView image = (ImageView) view.findViewById(R.id.infor_card_image);
			String img = message.getStringAttribute("inforImg", "noUrl");
			// "noUrl" marks a news item without pictures; an empty value is treated the same and
			// hides the image.
			if (img.equals("noUrl") || img.equals("")) {
				image.setVisibility(View.GONE);
			} else {
				image.setVisibility(View.VISIBLE);
				image.setImageResource(R.drawable.empty_photo);
				XOImageLoader.getInstance().load(urlUtils.isHttp(img, 100, 100, 90), image);
			}
			view.findViewById(R.id.infor_card).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 打开资讯详情
					Intent intent = new Intent(ChatActivity.this, InforDetailActivity.class);
					intent.putExtra("inforId", message.getStringAttribute("inforId", null));
					intent.putExtra("isTran", "false");
					String date = message.getStringAttribute("inforDate", null);
					if (date != null) {
						intent.putExtra("date", CalendarUtils.getStandardDate(Long.parseLong(date)));
					}
					boolean isActivity = message.getBooleanAttribute("isActivity", false);
					intent.putExtra("isActivity", isActivity);
					if (isActivity) {
						intent.putExtra("activityDate", message.getStringAttribute("activityDate", ""));
						intent.putExtra("activityType",
								Integer.parseInt(message.getStringAttribute("activityType", "-1")));
					}
					startActivity(intent);
				}
			});
		}

		private void bindActivity(View view, final EMMessage message) {
			final String title = message.getStringAttribute("activityTitle", "");
			// A missing time defaults to 0, which formats as the epoch start in the device's time
			// zone.
			final String time = message.getStringAttribute("activityTime", "0");
			final String address = message.getStringAttribute("activityAddress", "");
			Date date = new Date(Long.parseLong(time));
			((TextView) view.findViewById(R.id.group_activity_title)).setText(title);
			((TextView) view.findViewById(R.id.group_activity_date)).setText(new SimpleDateFormat("yyyy-MM-dd")
					.format(date));
			((TextView) view.findViewById(R.id.group_activity_time)).setText(new SimpleDateFormat("HH:mm")
					.format(date));
			((TextView) view.findViewById(R.id.group_activity_address)).setText(address);
			view.findViewById(R.id.row_activity_lin).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 打开群活动详情，可加入日程
					Intent intent = new Intent(ChatActivity.this, GroupActivitiesDetailActivity.class);
					intent.putExtra("activityId", message.getStringAttribute("activityId", null));
					intent.putExtra("activityName", title);
					intent.putExtra("activityTime", time);
					intent.putExtra("activityAddress", address);
					startActivity(intent);
				}
			});
		}

		private void bindUserCard(View view, final EMMessage message) {
			((TextView) view.findViewById(R.id.user_card_name)).setText(message.getStringAttribute(
					"cardUserName", ""));
			((TextView) view.findViewById(R.id.user_card_title)).setText(message.getStringAttribute(
					"cardUserCollege", ""));
			ImageView image = (ImageView) view.findViewById(R.id.user_card_image);
			// Placeholder first for the same reason as the avatar: a recycled row may still show
			// another card's image.
			image.setImageResource(R.drawable.pic_instead_person);
			String icon = message.getStringAttribute("cardUserIcon", null);
			if (icon != null && !icon.equals("")) {
				XOImageLoader.getInstance().load(urlUtils.isHttp(icon, 70, 70, 90), image);
			}
			view.findViewById(R.id.row_usercard_lin).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 打开名片上那个人的主页
					Intent intent = new Intent(ChatActivity.this, PersonalDetailActivity.class);
					intent.putExtra("userId", message.getStringAttribute("cardUserId", null));
					startActivity(intent);
				}
			});
		}
	}
}
