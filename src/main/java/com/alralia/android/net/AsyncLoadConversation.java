/*
 * Builds the chat conversation list for a ChatAllHistoryFragment, newest last message first, and
 * hands it back to that fragment. The user's group list is fetched once and re-keyed by group id.
 * Every conversation is then walked under a lock on the conversation table, and each gets a JSON
 * extra field: name and icon for one-to-one chats, or icon, real-name flag and members for groups.
 * User info comes from a local document cache first and from the server otherwise.
 */
package com.alralia.android.net;

import android.util.Pair;

import com.couchbase.lite.CouchbaseLiteException;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.weltefen.Constant;
import com.weltefen.activity.ChatAllHistoryFragment;
import com.weltefen.db.couchbase.Couchdb;
import com.weltefen.utils.HttpUtil;
import com.weltefen.utils.PreferenceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.codehaus.jackson.map.ObjectMapper;

public class AsyncLoadConversation implements Runnable{
	ChatAllHistoryFragment fragment;
	public AsyncLoadConversation(ChatAllHistoryFragment fragment) {
		this.fragment=fragment;
	}

	@Override
	public void run() {
		List<EMConversation> recentChatConversations = new ArrayList<EMConversation>();
		// 获取排序的会话
		recentChatConversations = loadConversationsWithRecentChat();
		//设置会话数组
		fragment.setConversationList(recentChatConversations);
		// The list is set on the fragment before the empty message with code 100 is sent, so the
		// fragment's handler finds the new list when it runs.
		fragment.getHandler().sendEmptyMessage(100);
	}
	public List<EMConversation> loadConversationsWithRecentChat() {
		Hashtable<String, EMConversation> conversations = EMChatManager
				.getInstance().getAllConversations();
		conversations.keySet().iterator();
		
		List<Pair<Long, EMConversation>> sortList = new ArrayList<Pair<Long, EMConversation>>();
		/**
		 * lastMsgTime will change if there is new message during sorting so use
		 * synchronized to ensure the accuracy
		 */
		String userID = PreferenceUtils.getInstance(fragment.getActivity()).getSettingUserID();
		// Starts empty so that a failed group request leaves no groups known; group conversations
		// then get a null icon, isrealname true and null members.
		Map<String, Object> groupListinfo=new HashMap<String, Object>();
		try {
			groupListinfo=HttpUtil.get(getAbsoluteUrl("easemob/group/" + userID+"/listGroup"));
			List<Map<String,Object>> groupList=(List<Map<String, Object>>) groupListinfo.get("GROUPS");
			// The response map is reused: its entries are cleared and replaced by group maps keyed
			// by their "_id", so a group conversation's user name is looked up as a group id
			// below.
			groupListinfo.clear();
			if(groupList!=null){
				for (Map<String, Object> map : groupList) {
					groupListinfo.put((String)map.get("_id"), map);
				}
			}
		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		synchronized (conversations) {
			for (EMConversation conversation : conversations.values()) {
				// Conversations with no last message are kept; those whose last message's user
				// name equals the fixed name are skipped.
				if (conversation.getLastMessage() == null
						|| !conversation.getLastMessage().getUserName()
						.equals("lufiesun")) {
				 Map<String, Object> userinfo=new HashMap<String, Object>();
				 String icon=null;
				 boolean isrealname=true;
					if (!conversation.isGroup()) {
						userinfo = getUserInfo((String) conversation
								.getUserName());
						// One-to-one chats without user info are dropped here, before reaching the
						// sort list, so they never appear in the result.
						if (userinfo == null || userinfo.isEmpty())
							continue;
						String name = (String) userinfo.get("NAME");
						 icon = (String) userinfo.get("ICON");
						 Map<String, String> map=new HashMap<String, String>();
							map.put("name", name);
							map.put("icon", icon);
							
							ObjectMapper objectMapper=new ObjectMapper();
							String messageJson=null;
							try {
								messageJson = objectMapper.writeValueAsString(map);
							} catch (IOException e) {
								e.printStackTrace();
							}
							conversation.setExtField(messageJson);
					}else{
						//得到群聊信息
						userinfo=(Map<String, Object>) groupListinfo.get(conversation.getUserName());
						// members is null when the group is not in the re-keyed map.
						List<Map<String,Object>> mmber=userinfo==null?null:(List<Map<String, Object>>) userinfo.get("members");
						System.out.println("mmber  "+mmber);
						if(userinfo==null||userinfo.size()==0)
							;
						else{
						 icon = (String) userinfo.get("icon");
						 isrealname= (Boolean) userinfo.get("isrealname");
						}
						
					
					Map<String, Object> map=new HashMap<String, Object>();
						map.put("icon", icon);
						map.put("isrealname", isrealname);
						map.put("members", mmber);	
						ObjectMapper objectMapper=new ObjectMapper();
						String messageJson=null;
						try {
							messageJson = objectMapper.writeValueAsString(map);
						} catch (IOException e) {
							e.printStackTrace();
						}
						conversation.setExtField(messageJson);
					}
					// Only conversations with at least one message are sorted and returned, though
					// the extra field was already set on the others.
					if (conversation.getAllMessages().size() != 0) {
						sortList.add(new Pair<Long, EMConversation>(
								conversation.getLastMessage().getMsgTime(),
								conversation));
					}
				}
			}
		}
		// If sorting throws, the list keeps the order of the table's values.
		try {
			sortConversationByLastChatTime(sortList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		List<EMConversation> list = new ArrayList<EMConversation>();
		for (Pair<Long, EMConversation> sortItem : sortList) {
			list.add(sortItem.second);
		}
		return list;
	}

	/**
	 * 获取用户信息，优先读取本地缓存，否则从服务器获取并缓存
	 * 
	 * @param id
	 */
	private Map<String, Object> getUserInfo(String id){
		// Returns the cached local document for id when one exists; otherwise it fetches from the
		// server with the stored TRANSKEY and stores the reply. A caught exception yields the
		// empty map, or the fetched map when only the cache write failed.
		Map<String, Object> userInfo=new HashMap<String, Object>();
		Map<String, Object> userExistInfo=null;
		//通过传递过来的id得到该ID相关联的用户信息
		String	td;
		try {
			td = PreferenceUtils.getInstance(fragment.getActivity()).getSettingUserTRANSKEY();
		    Couchdb couch=new Couchdb(fragment.getActivity().getApplicationContext());
		    
		    if((userExistInfo=couch.getExistingLocalDocumentById(id))!=null)
		    	return userExistInfo;
			
			userInfo=HttpUtil.get(getAbsoluteUrl("user/get/" + id+"?TRANSKEY="+td));	
			couch.addLocalDocument(id, userInfo);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (CouchbaseLiteException e) {
			e.printStackTrace();
		}
		return userInfo;
	}
	/**
	 * Fetches one group's info with the stored TRANSKEY; on any exception the empty map is
	 * returned.
	 */
	private Map<String, Object> getGroupInfo(String id){
		//通过传递过来的id得到该ID相关联的群组信息
		Map<String, Object> userInfo=new HashMap<String, Object>();
		String	td;
		try {
			td = PreferenceUtils.getInstance(fragment.getActivity()).getSettingUserTRANSKEY();			
		    userInfo=HttpUtil.get(getAbsoluteUrl("easemob/group/"+id+"/get?TRANSKEY="+td));
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		}catch (Exception e){
			e.printStackTrace();
		}
		return userInfo;
	}
	
	private static String getAbsoluteUrl(String relativeUrl) {
		return Constant.BASE_URL + relativeUrl;
    }
	
	private void sortConversationByLastChatTime(
			List<Pair<Long, EMConversation>> conversationList) {
		Collections.sort(conversationList,
				new Comparator<Pair<Long, EMConversation>>() {
					// Orders by time descending: for times 100 and 250, compare returns 1, placing
					// 250 first. Comparing longValue avoids comparing Long objects by identity.
					@Override
					public int compare(final Pair<Long, EMConversation> con1,
							final Pair<Long, EMConversation> con2) {

						if (con1.first.longValue() == con2.first.longValue()) {
							return 0;
						} else if (con2.first > con1.first) {
							return 1;
						} else {
							return -1;
						}
					}

				});
	}
}
