/*
 * Fetches the signed-in user's own follow list, using the transkey saved in preferences, and shows
 * it in a ListView with a Sidebar index. The reply reaches mHandler on the UI thread. It parses
 * the JSON, builds name-sorted User objects and stores the raw list in the local Couchbase
 * document "MyAttention" if none exists yet. It then binds an Attention1Adapter over the reply's
 * maps. A what of -1 shows a network failure toast.
 */
package com.weltefen.activity.attention;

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
import com.weltefen.adapter.attention.Attention1Adapter;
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

/**
 * 我的关注
 * 
 */
public class MyAttentionListActivity extends BaseActivity {
	private ListView listView;
	private Attention1Adapter attentionAdapter;
	Handler mainHandler;
	private static final String MyAttentionMapId = "MyAttentionAllId";
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_attention_me);
		mainHandler = new mHandler();
		UserInfoController userInfoController =new UserInfoController();
		// The transkey is taken from the stored settings, not from the intent, and is what the
		// request is made with.
		String transkey=PreferenceUtils.getInstance(this.getBaseContext()).getSettingUserTRANSKEY();
		// The literal 1 must match the case handled in mHandler.
		UserInfoController.getMyAttention(transkey, mainHandler, 1);
	}

	class mHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:{
			
				Bundle data=msg.getData();
				Map map=null;
				try {
					 // On a parse error map stays null and the reply is dropped.
					 map = new ObjectMapper().readValue(data.getString("json"), Map.class );
				} catch (JsonParseException e1) {
					e1.printStackTrace();
				} catch (JsonMappingException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				if (map == null) {
					break;
				}
				// Followed users arrive under "USERLIST"; only _id and NAME are read from each
				// entry below.
				final	List<Map<String, Object>>	myAttentionList=(List<Map<String, Object>>) map.get("USERLIST");
				System.out.println("-------------->MyAttentionListActivitygetString:"+data.getString("json"));
				System.out.println("-------------->MyAttentionListActivitymyAtentionList:"+myAttentionList);
				List<User> myAttentionUserList=new ArrayList<User>();
				 
				for	(Map<String, Object> myAttention: myAttentionList) {		
						User user=new User();
					user.setEid((String) myAttention.get("_id"));
					user.setUsername((String) myAttention.get("NAME"));
					myAttentionUserList.add(user);
				}
				System.out.println("-------->MyAttentionListmyAttentionuserList1:"+myAttentionUserList);
				List<String> ids=new ArrayList<String>();
				for (User user : myAttentionUserList) {
					ids.add(user.getEid());
				}
				System.out.println("-------->Myattentioncouchdbids:"+ids);
				//存入couchdb中
				Map<String, Object> MyAttentionIDMap=new HashMap<String, Object>();
				// Stored under "infor", the same key AttentionByUserIdActivity uses for its cached
				// list.
				MyAttentionIDMap.put("infor", myAttentionList);

				// A new Couchdb is opened for each reply.
				Couchdb couchdb=new Couchdb(getApplicationContext());

				System.out.println("-------->Myattentioncouchdb:"+couchdb);
				try {
					// The document is written only when none exists. The first successful reply is
					// kept, and later replies do not replace it.
					if(couchdb.getExistingLocalDocumentById("MyAttention")==null){
					couchdb.addLocalDocument("MyAttention", MyAttentionIDMap);
					}
				} catch (CouchbaseLiteException e) {
					
					// A storage failure is only logged, and the list below is still shown.
					e.printStackTrace();
				}

				Collections.sort(myAttentionUserList,
						new Comparator<User>() {

							@Override
							public int compare(User lhs, User rhs) {
								// String.compareTo is case-sensitive by character code, so
								// upper-case names sort before lower-case ones.
								return lhs.getUsername().compareTo(
										rhs.getUsername());
							}
						});
				System.out.println("--------------->MyAttentionListActivitymyAttentionUserList:"+myAttentionUserList);
				listView = (ListView) findViewById(R.id.list);
				
				
				attentionAdapter = new Attention1Adapter();
				attentionAdapter.setData(MyAttentionListActivity.this, myAttentionList);
				listView.setAdapter(attentionAdapter);
				
				Sidebar sidebar = (Sidebar) findViewById(R.id.sidebar);
				
				sidebar.setListView(listView);
				listView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
							}
						});
			} break;
			// Failure code: only a toast is shown, and the list is left as it was.
			case -1: {
				Toast.makeText(MyAttentionListActivity.this, "网络请求失败", Toast.LENGTH_LONG).show();
			} break;
			}
		}
	}

}
