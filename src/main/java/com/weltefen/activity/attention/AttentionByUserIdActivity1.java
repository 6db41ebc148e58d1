/*
 * Fetches the follow list of the user whose id arrives in the "userId" extra and shows it in a
 * ListView with a Sidebar index. onCreate only starts the request through UserInfoController.
 * mHandler, running on the UI thread, parses the JSON reply, builds User objects sorted by name,
 * then binds an Attention1Adapter over the reply's maps and attaches the Sidebar. A what of -1
 * shows a network failure toast.
 */
package com.weltefen.activity.attention;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.weltefen.R;
import com.weltefen.activity.BaseActivity;
import com.weltefen.adapter.attention.Attention1Adapter;
import com.weltefen.controller.user.UserInfoController;
import com.weltefen.domain.User;
import com.weltefen.widget.Sidebar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * 根据用户搜索该用户的关注列表
 * 
 */
public class AttentionByUserIdActivity1 extends BaseActivity {
	private ListView listView;
	private Attention1Adapter attentionAdapter;
	/**
	 * Request code passed to the controller and matched in mHandler; -1 is handled separately as a
	 * failure.
	 */
	private final static int GET_ATTENTION_BY_USERID =1;
	Handler mainHandler;
	private String userId;
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_attention_me);
		mainHandler = new mHandler();
        // Requires intent extras holding "userId"; without extras getExtras() returns null and
        // onCreate fails here.
        userId=this.getIntent().getExtras().getString("userId");
		UserInfoController.getAttentionByUserId(userId, mainHandler, GET_ATTENTION_BY_USERID);
	}

	class mHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case GET_ATTENTION_BY_USERID:{
			
				Bundle data=msg.getData();
				
				Map<String, Object> map=null;
				try {
					 // When parsing fails, map stays null and the reply is dropped.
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
				final	List<Map<String, Object>>	myAttentionList=(List<Map<String, Object>>) map.get("USERLIST");
				System.out.println("-------------->MyAttentionListActivitymyAtentionList:"+myAttentionList);
				List<User> myAttentionUserList=new ArrayList<User>();
				 
				// Each entry keeps only _id and NAME, stored as the User's eid and username.
				for	(Map<String, Object> myAttention: myAttentionList) {		
						User user=new User();
					user.setEid((String) myAttention.get("_id"));
					user.setUsername((String) myAttention.get("NAME"));
					myAttentionUserList.add(user);
				}
				System.out.println("-------->MyAttentionListmyAttentionuserList1:"+myAttentionUserList);
				
			
				
				// String.compareTo is case-sensitive by character code, so "Zhang" sorts before
				// "li".
				Collections.sort(myAttentionUserList,
						new Comparator<User>() {

							@Override
							public int compare(User lhs, User rhs) {
								return lhs.getUsername().compareTo(
										rhs.getUsername());
							}
						});
				System.out.println("--------------->MyAttentionListActivitymyAttentionUserList:"+myAttentionUserList);
				// Views are looked up when the reply arrives, so each reply binds a fresh adapter
				// to the list.
				listView = (ListView) findViewById(R.id.list);
				
				
				attentionAdapter = new Attention1Adapter();
				attentionAdapter.setData(AttentionByUserIdActivity1.this, myAttentionList);
				listView.setAdapter(attentionAdapter);
				
				Sidebar sidebar = (Sidebar) findViewById(R.id.sidebar);
				
				// The Sidebar is attached after setAdapter, so it works over the populated list.
				sidebar.setListView(listView);
				listView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
							}
						});
			} break;
			// Failure code: only a toast is shown, and the list stays as it was.
			case -1: {
				Toast.makeText(AttentionByUserIdActivity1.this, "网络请求失败", Toast.LENGTH_LONG).show();
			} break;
			}
		}
	}

}
