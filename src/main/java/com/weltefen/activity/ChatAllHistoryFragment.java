/*
 * Shows the chat conversation list and opens a chat when a row is tapped. A background caller
 * first hands over a prepared list through setConversationList, which only swaps a volatile
 * reference; a REFRESH message posted to getHandler() then copies that reference into the adapter
 * on the main thread and redraws. Each row reads the conversation's JSON extField through readExt:
 * a private chat row uses name and icon, and a group row uses isrealname and members to build a
 * mosaic of up to six member avatars. The row's digest and time come from the last message.
 */
package com.weltefen.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alralia.android.net.XOImageLoader;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.weltefen.Constant;
import com.weltefen.R;
import com.weltefen.activity.group.DownloadImagesTask;
import com.weltefen.activity.group.MultiPhotoView;
import com.weltefen.utils.calendar.CalendarUtils;
import com.weltefen.utils.url.urlUtils;
import com.weltefen.widget.circularicon.CircularImage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * 会话列表。列表由 AsyncLoadConversation 在后台整理好后通过 setConversationList 交给本页面，
 * 再向 getHandler() 发 what 100 刷新；每个会话的 extField 里是对方的 name、icon，或群的 icon、isrealname、members。
 */
public class ChatAllHistoryFragment extends android.support.v4.app.Fragment {

	/**
	 * The only message code the handler acts on; any other what value is ignored.
	 */
	public static final int REFRESH = 100;

	private ListView listView;
	private ImageView blankImg;
	private ConversationAdapter adapter;
	/**
	 * Volatile because setConversationList writes it from a background thread and the main-thread
	 * handler reads it.
	 */
	private volatile List<EMConversation> conversationList = new ArrayList<EMConversation>();

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Before onCreateView the adapter is null and the message is dropped, but onCreateView
			// still picks up the latest list, so nothing is lost.
			if (msg.what == REFRESH && adapter != null) {
				// The adapter takes the list reference as it is, so the rows show exactly what the
				// last setConversationList call passed.
				adapter.conversations = conversationList;
				adapter.notifyDataSetChanged();
				blankImg.setVisibility(conversationList.isEmpty() ? View.VISIBLE : View.GONE);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_conversation_history, container, false);
		listView = (ListView) view.findViewById(R.id.list);
		blankImg = (ImageView) view.findViewById(R.id.activity_chat_blank);
		adapter = new ConversationAdapter();
		adapter.conversations = conversationList;
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the adapter's list, not conversationList, because a newer list may already
				// be set without a REFRESH yet, and its positions would not match the rows on
				// screen.
				EMConversation conversation = adapter.conversations.get(position);
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				if (conversation.isGroup()) {
					intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
					// For a group conversation the conversation user name is used as the group id.
					intent.putExtra("groupId", conversation.getUserName());
				} else {
					intent.putExtra("userId", conversation.getUserName());
					// Empty map from readExt gives a null name here when the ext field has no
					// name.
					intent.putExtra("userName", (String) readExt(conversation).get("name"));
				}
				startActivity(intent);
			}
		});
		return view;
	}

	/**
	 * 后台线程整理好的会话（按最后一条消息时间从新到旧）
	 */
	public void setConversationList(List<EMConversation> list) {
		// Nothing redraws until a REFRESH message reaches the handler.
		conversationList = list;
	}

	/**
	 * what 100 刷新列表
	 */
	public Handler getHandler() {
		return handler;
	}

	/**
	 * 会话的 extField（JSON）转成 Map，没有时为空 Map
	 */
	private static Map<String, Object> readExt(EMConversation conversation) {
		Map<String, Object> ext = null;
		if (conversation.getExtField() != null) {
			try {
				ext = new ObjectMapper().readValue(conversation.getExtField(), Map.class);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Returns an empty map when the ext field is null or cannot be parsed, so callers can call
		// get without a null check.
		return ext == null ? new java.util.HashMap<String, Object>() : ext;
	}

	/**
	 * 最后一条消息的摘要
	 */
	private static String digest(EMMessage message) {
		// Messages with non-text bodies get an empty digest.
		if (!(message.getBody() instanceof TextMessageBody)) {
			return "";
		}
		String text = ((TextMessageBody) message.getBody()).getMessage();
		// Checked in this order, so a message carrying both the information-card and activity
		// flags gets only the information prefix.
		if (message.getBooleanAttribute(ChatActivity.MESSAGE_ATTR_IS_INFOR_CARD, false)) {
			return "[资讯] " + text;
		} else if (message.getBooleanAttribute(Constant.MESSAGE_ATTR_IS_ACTIVITY, false)) {
			return "[活动] " + text;
		} else if (message.getBooleanAttribute(ChatActivity.MESSAGE_ATTR_IS_USER_CARD, false)) {
			return "[名片] " + text;
		}
		return text;
	}

	private class ConversationAdapter extends BaseAdapter {
		List<EMConversation> conversations;

		@Override
		public int getCount() {
			return conversations.size();
		}

		@Override
		public Object getItem(int position) {
			return conversations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 群头像异步下载，每次重新生成行
			convertView = LayoutInflater.from(getActivity()).inflate(R.layout.row_chat_history, null);
			CircularImage avatar = (CircularImage) convertView.findViewById(R.id.avatar);
			MultiPhotoView groupAvatar = (MultiPhotoView) convertView.findViewById(R.id.cover_user_photo);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView message = (TextView) convertView.findViewById(R.id.message);
			TextView time = (TextView) convertView.findViewById(R.id.time);

			EMConversation conversation = conversations.get(position);
			Map<String, Object> ext = readExt(conversation);
			if (conversation.isGroup()) {
				avatar.setVisibility(View.GONE);
				groupAvatar.setVisibility(View.VISIBLE);
				EMGroup group = EMGroupManager.getInstance().getGroup(conversation.getUserName());
				// Falls back to the fixed group label when the group is not known locally or has
				// no name.
				name.setText(group != null && group.getGroupName() != null ? group.getGroupName() : "群聊");
				List<Map<String, Object>> members = (List<Map<String, Object>>) ext.get("members");
				// A missing isrealname counts as true; only an explicit false hides member
				// avatars, e.g. {"isrealname":false} leads to the anonymous icon below.
				boolean isrealname = !Boolean.FALSE.equals(ext.get("isrealname"));
				// 最多显示6个有头像的成员
				List<String> urls = new ArrayList<String>();
				if (isrealname && members != null) {
					for (Map<String, Object> member : members) {
						String icon = (String) member.get("ICON");
						// Members without an ICON value are skipped and the loop keeps running,
						// but after six URLs nothing more is added; with ten members that have
						// icons, only the first six are used.
						if (icon != null && !icon.equals("") && urls.size() < 6) {
							// Group member icons go through urlUtils.isHttp with 80, 80, 90, while
							// the private row avatar uses 70, 70, 90.
							urls.add(urlUtils.isHttp(icon, 80, 80, 90));
						}
					}
				}
				if (urls.size() > 0) {
					new DownloadImagesTask(getActivity(), null, position, groupAvatar, true, true).execute(urls
							.toArray(new String[0]));
				} else {
					// Reached for anonymous groups, groups with no members list, or members that
					// all lack icons.
					groupAvatar.setImageResource(R.drawable.icon_anonymous_chatlist);
				}
			} else {
				avatar.setVisibility(View.VISIBLE);
				groupAvatar.setVisibility(View.GONE);
				name.setText((String) ext.get("name"));
				String icon = (String) ext.get("icon");
				// With no icon the freshly inflated avatar keeps the layout's default image.
				if (icon != null && !icon.equals("")) {
					XOImageLoader.getInstance().load(urlUtils.isHttp(icon, 70, 70, 90), avatar);
				}
			}
			EMMessage last = conversation.getLastMessage();
			// With no last message, the digest and time views keep their layout text.
			if (last != null) {
				message.setText(digest(last));
				time.setText(CalendarUtils.getStandardDate(last.getMsgTime()));
			}
			return convertView;
		}
	}
}
