/*
 * Lets the user pick people they follow to add to a group chat, then returns the chosen ids and
 * their fetched profiles to the calling screen. onCreate starts request 1 for the followed list,
 * and its reply reaches case 1 of the handler. Case 1 parses the list, sorts it by NAME, stores
 * the ids once in a local Couchbase document, and builds the checkbox list while marking current
 * group members. The save button collects the newly checked ids and posts request 2 for their
 * details. Case 2 returns both in the result intent and closes the page.
 */
package com.weltefen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import com.couchbase.lite.CouchbaseLiteException;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.weltefen.R;
import com.weltefen.adapter.group.GroupPickAdapter;
import com.weltefen.controller.user.UserInfoController;
import com.weltefen.db.couchbase.Couchdb;
import com.weltefen.domain.User;
import com.weltefen.http.AsyncHttpUtils;
import com.weltefen.utils.PreferenceUtils;
import com.weltefen.widget.Sidebar;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * 选择群组成员的页面
 * 
 */
public class GroupPickContactsActivity extends BaseActivity {
	/**
	 * Static, so it outlives this activity instance; case 1 replaces it with a fresh adapter each
	 * time the followed list arrives, and getToBeAddMembers reads its check state.
	 */
	public static GroupPickAdapter contactAdapter;
	private ListView listView;
	/**
	 * Stays null until case 1 runs; it then holds the group's members when editing, or an empty
	 * list when creating a group.
	 */
	private List<String> exitingMembers;
	
	/**
	 * Set true only when the intent carries no groupId extra.
	 */
	protected boolean isCreatingNewGroup;
	/**
	 * A null value means a new group is being created rather than an existing one edited.
	 */
	String groupId;
	/**
	 * Each entry is read for its "_id" and "NAME" keys, and case 1 sorts the list in place by
	 * NAME.
	 */
	private List<Map<String, Object>> myAttentionList;
	private boolean isSignleChecked;
	/**
	 * Key of the local Couchbase document that holds the ids of followed users.
	 */
	private static final String MyAttentionMapId = "MyAttentionAllId";
	Handler mainHandler;
	private List<Map<String, Object>> groupDescByIdMembersList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_pick_contacts);

		groupId = getIntent().getStringExtra("groupId");
		groupDescByIdMembersList = (List<Map<String, Object>>) getIntent().getSerializableExtra("groupDescByIdMembersList");
		// Bound to the main thread, so every reply from requests 1 and 2 runs handleMessage on the
		// UI thread.
		mainHandler= new mHandler();
		//远程调用我的关注
		new UserInfoController();
		String trankey = PreferenceUtils.getInstance(getBaseContext()).getSettingUserTRANSKEY();
		// The final argument 1 is the message code that routes this reply to case 1 of the
		// handler.
		UserInfoController.getMyAttention(trankey, mainHandler,1);
		
		
	}

	/**
	 * 保存按钮点击事件：用选中的用户ids批量请求用户详情，
	 * 返回结果在handler中处理后交给上一个页面。
	 * 
	 * @param v
	 * @throws JsonProcessingException 
	 */
	public void save(View v) throws JsonProcessingException {
		// This can be empty if request 1 has not been handled yet; the batch request is still
		// posted.
		List<String> uidsList = this.getToBeAddMembers();
		Map <String,Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("UID", uidsList);
		// Code 2 sends the batch-details reply to case 2 of the handler.
		AsyncHttpUtils.post(getApplicationContext(), "user/get/batch", paramsMap, mainHandler, 2);
		
	}
	/**
	 * 第一次请求下载关注列表信息，然后handler处理，获得了要显示的信息myAttentionList，然后显示信息数据
	 * 已有的成员exitingMembers来自群组信息
	 * 
	 * 当点击了保存按钮的时候，调用第二次请求，来调用批量下载用户详情资料的接口，然后handler处理返回的数据，取出USERS字段对应的值，
	 * list结构，包括成员对应的信息数据等，把这个list放在intent中返回给上一个页面
	 * 第二次请求之前用getToBeAddMembers()方法从listView获得了选择的用户的ids,放置在了uidsList
	 * */

	
	
	/**
	 * 从列表视图对象返回要加入的成员列表
	 */
	private List<String> getToBeAddMembers() {
		List<String> members = new ArrayList<String>();
		// Before request 1 has returned for this instance, contactAdapter and exitingMembers are
		// not yet set up for this page, so no members are returned.
		if (contactAdapter == null || exitingMembers == null) {
			return members;
		}
		// Row i's check flag and getItemObjectId(i) are assumed to refer to the same row.
		int length = contactAdapter.isCheckedArray.length;
		for (int i = 0; i < length; i++) {
			
			String username = ((String)contactAdapter.getItemObjectId(i));
			// Rows u1, u2 and u3 checked as true, false, true, with u3 already in the group, give
			// [u1].
			if (contactAdapter.isCheckedArray[i] && !exitingMembers.contains(username)) {
				members.add(username);
			}
		}
		return members;
	}

	@Override
	public void back(View view) {
		finish();
	}
	/**
	 * 共两个请求。
	 * 请求1：获取关注的列表。
	 * 请求2:点击保存按钮后获取多个关注的详细信息列表，并取出list对象返回
	 */
	class mHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Bundle userinfo = null;
			switch (msg.what) {
			case 1:
				Bundle data = msg.getData();
				Map map = null;
				try {
					// If parsing fails, the reply is ignored.
					map = new ObjectMapper().readValue(data.getString("json"), Map.class);
				} catch (JsonParseException e2) {
					e2.printStackTrace();
				} catch (JsonMappingException e2) {
					e2.printStackTrace();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
				// If parsing failed above, map is still null and the reply is ignored; a reply without
				// USERLIST leaves myAttentionList null and the loop below throws.
				if (map == null) {
					break;
				}
				myAttentionList = (List<Map<String, Object>>) map.get("USERLIST");
				System.out.println("-------------->MyAttentionListActivitygetString:"+data.getString("json"));
				System.out.println("-------------->MyAttentionListActivitymyAtentionList:"+String.valueOf(myAttentionList));
				
				List<User> myAttentionUserList;
				//将myAttentionList 转换为用户列表
				myAttentionUserList = new ArrayList<User>();
				
				// Builds a User for each entry, holding only its id and its name.
				for (Map<String, Object> info : myAttentionList) {
					User user = new User();
					user.setEid((String)info.get("_id"));
					user.setUsername((String)info.get("NAME"));
					
					// 本界面只用到id和姓名，所以只存储这两部分信息
					myAttentionUserList.add(user);
					}
				System.out.println("-------->MyAttentionListmyAttentionuserList1:"+myAttentionUserList);
				//取出id存到数组，并以MyAttentionMapId 为标识存到couchdb本地（仅在尚不存在时）
				List<String> ids = new ArrayList<String>();
				for(User user : myAttentionUserList){
					ids.add(user.getEid());
				}
				System.out.println("-------->Myattentioncouchdbids:"+ids);
				Map<String,Object> MyAttentionIDMap = new HashMap<String,Object>();
				 MyAttentionIDMap.put("id", ids);
				Couchdb couchdb = new Couchdb(getApplicationContext());			
				System.out.println("-------->Myattentioncouchdb:"+couchdb);
				try {
					// Only the first list ever stored is kept, because later replies do not
					// overwrite an existing document.
					if(couchdb.getExistingLocalDocumentById(MyAttentionMapId) == null){
						couchdb.addLocalDocument(MyAttentionMapId, MyAttentionIDMap);
					}
				} catch (CouchbaseLiteException e) {
					e.printStackTrace();
				}
				
			
				
				// 将用户按照username排序
		        Collections.sort(myAttentionList, new Comparator<Map<String, Object>>() {

		            @Override
		            public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
		            	// Every entry needs a non-null NAME string for this comparison.
		            	return ((String) lhs.get("NAME")).compareTo((String) rhs.get("NAME"));
		            }
		        });
		        
		        
				System.out.println("--------------->MyAttentionListActivitymyAttentionUserList:"+myAttentionUserList.toString());
				/*
				 * groupId为null，代表新建群组，否则为修改群组
				 * */
				if (groupId==null) {// 创建群组
					isCreatingNewGroup = true;
				} else {
					// 修改群组
					EMGroup group = EMGroupManager.getInstance().getGroup(groupId);
					exitingMembers = group.getMembers();
				}

				// 没有已有成员时使用空列表
				if (exitingMembers == null) {
					exitingMembers = new ArrayList<String>();
				}
				
				listView = (ListView) findViewById(R.id.list);
				//将myAttentionList, exitingMembers显示在列表的label和checkbox中
				 contactAdapter = new GroupPickAdapter();
				
				contactAdapter.setData(GroupPickContactsActivity.this,myAttentionList, exitingMembers);
				
				listView.setAdapter(contactAdapter);
				
				final Sidebar sidebar = (Sidebar) findViewById(R.id.sidebar);
				sidebar.setListView(listView);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);

						// Tapping anywhere on a row toggles that row's checkbox.
						checkBox.toggle();

					}
				});
				break;
			case 2:
				userinfo = msg.getData();
				List<Map<String, Object>> userInfoList = null;
				
				try {
					Map userInfoMap = new ObjectMapper().readValue(userinfo.getString("json"), Map.class);
					// If parsing fails, userInfoList stays null and null is put in the result
					// intent.
					userInfoList = (List<Map<String, Object>>) userInfoMap.get("USERS");
					System.out.println("GroupPickContactsUSERS:"+userInfoList);
				} catch (JsonParseException e1) {
					e1.printStackTrace();
				} catch (JsonMappingException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				
				Intent intent = new Intent();
				// The ids are computed again when the reply arrives, so they reflect the checks at
				// that moment rather than at the time of the tap.
				intent.putExtra("newmembers", (String[])getToBeAddMembers().toArray(new String[0]));
				// Jackson's untyped parse produces ArrayList and LinkedHashMap values, so this
				// cast to Serializable holds.
				intent.putExtra("userInfoList", (Serializable)userInfoList);//将要加入的群组成员详情列表直接传回上一个页面
				
				// The result is set before finish() so that the caller's onActivityResult receives
				// it.
				setResult(RESULT_OK, intent);
			    finish();
				break;
			case -1:
				// Code -1 shows a failed-request toast and leaves the page open so the user can
				// retry.
				Toast.makeText(GroupPickContactsActivity.this, "网络请求失败", Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}

		}
	}
}
