/*
 * Lets the user pick one followed user and returns that user's id to the calling activity.
 * onCreate asks UserInfoController for the follow list and passes it a Handler, which gets the
 * reply as a Message. On success the handler parses the JSON, saves the list of ids once as a
 * local Couchbase document, fills the ListView and adds a sidebar. Tapping a row sets RESULT_OK
 * with the chosen "_id" under "userId" and finishes.
 */
package com.weltefen.activity.information.launch.at;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.couchbase.lite.CouchbaseLiteException;
import com.weltefen.R;
import com.weltefen.activity.BaseActivity;
import com.weltefen.adapter.infornearby.launch.at.LaunchAtAdapter;
import com.weltefen.controller.user.UserInfoController;
import com.weltefen.db.couchbase.Couchdb;
import com.weltefen.domain.User;
import com.weltefen.utils.PreferenceUtils;
import com.weltefen.widget.Sidebar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class LaunchAtActivity extends BaseActivity {
	
	private ListView listView;
	private LaunchAtAdapter attentionAdapter;
	
	private List<Map<String, Object>> myAttentionList;
	/**
	 * Id of the local Couchbase document that holds the follow list's user ids.
	 */
	private static final String MyAttentionMapId = "MyAttentionAllId";
	
	private static final int LAUNCH_AT = 0;
	
	/**
	 * The handler is created in onCreate on the main thread, so handleMessage runs there and can
	 * touch views and show toasts.
	 */
	Handler mainHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_attention_me);
		mainHandler = new mHandler();
		
		UserInfoController usercontroller = new UserInfoController();
		String trankey = PreferenceUtils.getInstance(getBaseContext()).getSettingUserTRANSKEY();
		System.out.println("--------->MyAttentionListActivitytrankey loaded");
		// The handler below treats what -1 as a failed request and what 1 as success, with the
		// JSON text in the data bundle under "json".
		usercontroller.getMyAttention(trankey,mainHandler,1);
	
	}
	
	class mHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				Toast.makeText(LaunchAtActivity.this, "网络请求失败", Toast.LENGTH_LONG).show();
				break;
			case 1: {
				Bundle b = msg.getData();
				Map<String, Object> map = null;
				ObjectMapper objectMapper = new ObjectMapper();
					try {
						// If parsing fails, map stays null and the failure toast is shown below.
						map = objectMapper.readValue(b.getString("json"), Map.class);
					} catch (JsonParseException e) {
						e.printStackTrace();
					} catch (JsonMappingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (map == null) {
						Toast.makeText(LaunchAtActivity.this, "网络请求失败", Toast.LENGTH_LONG).show();
						break;
					}
					// Each entry of "USERLIST" is a map whose "_id" and "NAME" values are read as
					// strings below.
					myAttentionList = (List<Map<String, Object>>) map.get("USERLIST");
					System.out.println("-------------->MyAttentionListActivitygetString:" + b.getString("json"));
					System.out.println("-------------->MyAttentionListActivitymyAtentionList:" + myAttentionList);
					List<User> myAttentionUserList = new ArrayList<User>();
					User user;
					for (Map<String, Object> info : myAttentionList) {
						user = new User();
						user.setEid((String) info.get("_id"));
						user.setUsername((String) info.get("NAME"));
						myAttentionUserList.add(user);
					}
					System.out.println("-------->MyAttentionListmyAttentionuserList1:" + myAttentionUserList);
					List<String> ids = new ArrayList<String>();
					for (User c : myAttentionUserList) {
						ids.add(c.getEid());
					}
					System.out.println("-------->Myattentioncouchdbids:" + ids);
					Map<String, Object> MyAttentionIDMap = new HashMap<String, Object>();
		            // The document stores the ids as one list under the key "id".
		            MyAttentionIDMap.put("id", ids);
					Couchdb couchdb = new Couchdb(getApplicationContext());
					System.out.println("-------->Myattentioncouchdb:" + couchdb);
					try {
						// The document is written only if none exists yet, so ids saved on an
						// earlier run stay and are not updated from this response.
						if (couchdb.getExistingLocalDocumentById(MyAttentionMapId) == null) {
						    couchdb.addLocalDocument(MyAttentionMapId, MyAttentionIDMap);
						}
					} catch (CouchbaseLiteException e) {
						e.printStackTrace();
					}
					Collections.sort(myAttentionUserList, new Comparator<User>() {
						@Override
						public int compare(User lhs, User rhs) {
							// String.compareTo compares UTF-16 code units, so uppercase names sort
							// before lowercase ones: "Bob" comes before "alice".
							return lhs.getUsername().compareTo(rhs.getUsername());
						}
					});
					System.out.println("--------------->MyAttentionListActivitymyAttentionUserList:" + myAttentionUserList);
					listView = (ListView) findViewById(R.id.list);
					attentionAdapter = new LaunchAtAdapter();
					// The adapter gets the parsed map list itself, and the click handler indexes
					// that same list, so position maps straight to the tapped row's entry.
					attentionAdapter.setData(LaunchAtActivity.this,myAttentionList);
					listView.setAdapter(attentionAdapter);
					
					Sidebar sidebar = (Sidebar) findViewById(R.id.sidebar);
	
					sidebar.setListView(listView);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
							String userId=(String) myAttentionList.get(position).get("_id");
							Intent intent=new Intent();
							intent.putExtra("userId", userId);
							// The caller reads the chosen id from the "userId" extra when the
							// result is RESULT_OK.
							setResult(RESULT_OK, intent);
							finish();

						}
	
					});
	
				}
				break;
			
			}
		}
	}

}
