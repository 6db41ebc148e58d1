/*
 * Shows the people a given user follows as a letter-indexed list and lets the viewer filter it by
 * name. onCreate sets up the list, a search header and a floating letter overlay, then asks
 * UserInfoController for the user's follow list. The reply reaches mHandler on the UI thread,
 * which caches it in the local Couchbase document "UserAttentionTemp" and fills the list. Pressing
 * Done in the search box rebuilds the list from that cached document rather than from the network.
 * Both paths turn each user map into a Content with a section letter, sort with PinyinComparator
 * and bind the SideBar to the ListView.
 */
package com.weltefen.activity.attention;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.couchbase.lite.CouchbaseLiteException;
import com.weltefen.R;
import com.weltefen.activity.BaseActivity;
import com.weltefen.adapter.attention.AttentionAdapter;
import com.weltefen.controller.user.UserInfoController;
import com.weltefen.db.couchbase.Couchdb;
import com.weltefen.utils.PreferenceUtils;
import com.weltefen.utils.firstletter.FirstLetterUtil;
import com.weltefen.widget.firstletter.Content;
import com.weltefen.widget.firstletter.PinyinComparator;
import com.weltefen.widget.firstletter.SideBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * 根据用户搜索该用户的关注列表
 * 
 */
public class AttentionByUserIdActivity extends BaseActivity {
	private ListView mListView;
	private SideBar indexBar;
	private WindowManager mWindowManager;
	/**
	 * Overlay TextView placed directly in the WindowManager in onCreate and removed in onDestroy.
	 * It starts invisible and is handed to the SideBar.
	 */
	private TextView mDialogText;
	/**
	 * Message code for the follow-list reply; mHandler matches msg.what against it, and treats -1
	 * as a failed request.
	 */
	private final static int GET_MY_ATTENTION =1;
	/**
	 * Created on the UI thread in onCreate, so replies posted to it are handled on that thread and
	 * may touch views.
	 */
	private Handler mainHandler;
	private String transkey;
	private String userId;
	private View head;
	private EditText search;
	/**
	 * Local store shared by two paths: the reply handler writes the cached list, and the search
	 * listener reads it back.
	 */
	private Couchdb couchdb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate and setContentView so the keyboard stays hidden when the
		// screen opens, even though the header holds an EditText.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attention_list);
		mainHandler = new mHandler();
		couchdb = new Couchdb(getApplicationContext());

		mListView = (ListView) findViewById(R.id.list);
		indexBar = (SideBar) findViewById(R.id.sideBar);

		mDialogText = (TextView) LayoutInflater.from(this).inflate(R.layout.attention_list_position, null);
		head= LayoutInflater.from(this).inflate(R.layout.attention_list_head, null);
		search=(EditText) head.findViewById(R.id.editText1);
	    // The search box lives in a list header rather than in the layout, so it scrolls with the
	    // list. The header is added here, before any adapter is set on the list.
	    mListView.addHeaderView(head);
        mDialogText.setVisibility(View.INVISIBLE);
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Not focusable and not touchable, so the floating letter overlay never takes key focus or
        // touches from the list underneath.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);        
        // Adding the view to the WindowManager keeps it outside the activity's layout, so
        // onDestroy must remove it again or the window leaks.
        mWindowManager.addView(mDialogText, lp);
        indexBar.setTextView(mDialogText);
        search.setInputType(7);
        // The launching intent must carry extras with a "userId" string; with no extras at all
        // getExtras() returns null and onCreate fails here.
        userId=this.getIntent().getExtras().getString("userId");
		transkey=PreferenceUtils.getInstance(this.getApplicationContext()).getSettingUserTRANSKEY();
		// Starts the request. Nothing is shown until mHandler receives the reply, so the list
		// stays empty until then.
		UserInfoController.getAttentionByUserId(userId, mainHandler, GET_MY_ATTENTION);
		search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				try {
					 // Only the Done action is handled and consumed. Any other action falls
					 // through to return false, so the default editor handling runs.
					 if(actionId==EditorInfo.IME_ACTION_DONE){  
						 InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(  
					               Context.INPUT_METHOD_SERVICE);  
					        // The keyboard is hidden before the list is rebuilt, so the result is
					        // fully visible.
					        imm.hideSoftInputFromWindow( v.getWindowToken() , 0 );
					        String edit =search.getText().toString();
						    Map<String, Object> myAttentionMap=new HashMap<String, Object>();
							 List<Map<String,Object>>	myAttentionList1=new ArrayList<Map<String,Object>>();
						    // The search reads the cached "UserAttentionTemp" document, not the server,
						    // so it finds nothing until the first reply has been stored.
						    myAttentionMap= couchdb.getExistingLocalDocumentById("UserAttentionTemp");
						    // A missing or empty cached document leaves the current adapter
						    // untouched, but the action is still consumed.
						    if (myAttentionMap!=null&&myAttentionMap.size()!=0) {
						    	myAttentionList1 = (List<Map<String, Object>>) myAttentionMap
								.get("infor");
						    	List<Map<String,Object>>sortList=new ArrayList<Map<String,Object>>();
						    	// Filtering is an exact equals on NAME: typing "Li" keeps an entry
						    	// named "Li" but not one named "Li Wei". Empty text shows the
						    	// whole cached list.
						    	if (edit!=null&&!edit.equals("")) {
									for( Map<String,Object>infor:myAttentionList1) {
										if(infor.get("NAME").equals(edit)){
											sortList.add(infor);
										}
									}
									
								}else {
									sortList=myAttentionList1;
								}
						    	  List<Content> list = new ArrayList<Content>();
									Content m;
									for (Map<String, Object> infor : sortList) {
										String username = (String) infor.get("NAME");
										String pingyin = FirstLetterUtil
												.getFirstLetter(username);
										// Only the first character of the converted name decides
										// the section.
										String py = pingyin.substring(0, 1);
										String eid = (String) infor.get("_id");
										String collage = (String) infor.get("COLLEGE");
										String school = (String) infor.get("SCHOOL");
										String picUrl= (String) infor.get("ICON");
										
										// Lower-case a to z become upper-case section letters, and
										// anything else, including an upper-case letter or a
										// digit, goes to the "#" section. For example, a first
										// character of 'w' gives section "W" and '3' gives "#".
										if (py.equals("a")) {
											m = new Content("A", eid, username, collage,school,picUrl);
										} else if (py.equals("b")) {
											m = new Content("B", eid, username, collage,school,picUrl);
										} else if (py.equals("c")) {
											m = new Content("C", eid, username, collage,school,picUrl);
										} else if (py.equals("d")) {
											m = new Content("D", eid, username, collage,school,picUrl);
										} else if (py.equals("e")) {
											m = new Content("E", eid, username, collage,school,picUrl);
										} else if (py.equals("f")) {
											m = new Content("F", eid, username, collage,school,picUrl);
										} else if (py.equals("g")) {
											m = new Content("G", eid, username, collage,school,picUrl);
										} else if (py.equals("h")) {
											m = new Content("H", eid, username, collage,school,picUrl);
										} else if (py.equals("i")) {
											m = new Content("I", eid, username, collage,school,picUrl);
										} else if (py.equals("j")) {
											m = new Content("J", eid, username, collage,school,picUrl);
										} else if (py.equals("k")) {
											m = new Content("K", eid, username, collage,school,picUrl);
										} else if (py.equals("l")) {
											m = new Content("L", eid, username, collage,school,picUrl);
										} else if (py.equals("m")) {
											m = new Content("M", eid, username, collage,school,picUrl);
										} else if (py.equals("n")) {
											m = new Content("N", eid, username, collage,school,picUrl);
										} else if (py.equals("o")) {
											m = new Content("O", eid, username, collage,school,picUrl);
										} else if (py.equals("p")) {
											m = new Content("P", eid, username, collage,school,picUrl);
										} else if (py.equals("q")) {
											m = new Content("Q", eid, username, collage,school,picUrl);
										} else if (py.equals("r")) {
											m = new Content("R", eid, username, collage,school,picUrl);
										} else if (py.equals("s")) {
											m = new Content("S", eid, username, collage,school,picUrl);
										} else if (py.equals("t")) {
											m = new Content("T", eid, username, collage,school,picUrl);
										} else if (py.equals("u")) {
											m = new Content("U", eid, username, collage,school,picUrl);
										} else if (py.equals("v")) {
											m = new Content("V", eid, username, collage,school,picUrl);
										} else if (py.equals("w")) {
											m = new Content("W", eid, username, collage,school,picUrl);
										} else if (py.equals("x")) {
											m = new Content("X", eid, username, collage,school,picUrl);
										} else if (py.equals("y")) {
											m = new Content("Y", eid, username, collage,school,picUrl);
										} else if (py.equals("z")) {
											m = new Content("Z", eid, username, collage,school,picUrl);
										} else {
											m = new Content( "#", eid, username, collage,school,picUrl);
										}
										list.add(m);
									}
									// Sorting happens after every entry is built, so entries end
									// up grouped by section letter for the SideBar.
									Collections.sort(list, new PinyinComparator());
									// 自定义适配器，将列表传递给适配器并显示到ListView中
									AttentionAdapter adapter = new AttentionAdapter(AttentionByUserIdActivity.this, list, false, false);
									// A new adapter replaces the old one on each search, so the
									// list shows only the filtered entries.
									mListView.setAdapter(adapter);
									// 获取拼音索引条对象，并将其与ListView进行绑定
									indexBar.setListView(mListView);
	
						    }
					        
					        return true;  
					    } 
				} catch (CouchbaseLiteException e) {
					
					e.printStackTrace();
					// A storage failure is logged and the action is still consumed, so the
					// keyboard stays hidden and the list is unchanged.
					return true;
					}
				return false;
			}
		});
		
	    	 }

	@Override
	protected void onDestroy() {
		// Removes the overlay added in onCreate before the activity goes away; removeViewImmediate
		// removes it synchronously.
		mWindowManager.removeViewImmediate(mDialogText);
		super.onDestroy();
	}

	/**
	 * Inner Handler class that holds a reference to the activity, which is what the lint
	 * suppression covers.
	 */
	@SuppressLint("HandlerLeak")
	class mHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case GET_MY_ATTENTION:{
			
				Bundle data=msg.getData();
				Map<String, Object> map=null;
				try {
					 // A parse failure only prints the stack trace and leaves map null, and the
					 // reply is then dropped.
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
				// The reply lists followed users under "USERLIST". Each entry is a map from which
				// NAME, _id, COLLEGE, SCHOOL and ICON are read below.
				final	List<Map<String, Object>>	myAttentionList=(List<Map<String, Object>>) map.get("USERLIST");
				//存入couchdb中
				System.out.println("------>AttentionActivitymyAttentionList:"+myAttentionList);
				Map<String, Object> MyAttention=new HashMap<String, Object>();
				// Wrapped under "infor" because the search listener reads the list back from that
				// key of the same document.
				MyAttention.put("infor", myAttentionList);
				try {
					couchdb.addLocalDocumentNoRepeat("UserAttentionTemp", MyAttention);
				
			} catch (CouchbaseLiteException e) {
				
				// A failed write is only logged. The list below is still shown, but a later search
				// may find no cached document to filter.
				e.printStackTrace();
			}
				  List<Content> list = new ArrayList<Content>();
				Content m;
				// Same mapping as the search path: a first converted character from a to z gives
				// an upper-case section, and anything else gives "#".
				for (Map<String, Object> infor : myAttentionList) {
					String username = (String) infor.get("NAME");
					String pingyin = FirstLetterUtil
							.getFirstLetter(username);
					String py = pingyin.substring(0, 1);
					String eid = (String) infor.get("_id");
					String collage = (String) infor.get("COLLEGE");
					String school = (String) infor.get("SCHOOL");
					String picUrl= (String) infor.get("ICON");
					
					if (py.equals("a")) {
						m = new Content("A", eid, username, collage,school,picUrl);
					} else if (py.equals("b")) {
						m = new Content("B", eid, username, collage,school,picUrl);
					} else if (py.equals("c")) {
						m = new Content("C", eid, username, collage,school,picUrl);
					} else if (py.equals("d")) {
						m = new Content("D", eid, username, collage,school,picUrl);
					} else if (py.equals("e")) {
						m = new Content("E", eid, username, collage,school,picUrl);
					} else if (py.equals("f")) {
						m = new Content("F", eid, username, collage,school,picUrl);
					} else if (py.equals("g")) {
						m = new Content("G", eid, username, collage,school,picUrl);
					} else if (py.equals("h")) {
						m = new Content("H", eid, username, collage,school,picUrl);
					} else if (py.equals("i")) {
						m = new Content("I", eid, username, collage,school,picUrl);
					} else if (py.equals("j")) {
						m = new Content("J", eid, username, collage,school,picUrl);
					} else if (py.equals("k")) {
						m = new Content("K", eid, username, collage,school,picUrl);
					} else if (py.equals("l")) {
						m = new Content("L", eid, username, collage,school,picUrl);
					} else if (py.equals("m")) {
						m = new Content("M", eid, username, collage,school,picUrl);
					} else if (py.equals("n")) {
						m = new Content("N", eid, username, collage,school,picUrl);
					} else if (py.equals("o")) {
						m = new Content("O", eid, username, collage,school,picUrl);
					} else if (py.equals("p")) {
						m = new Content("P", eid, username, collage,school,picUrl);
					} else if (py.equals("q")) {
						m = new Content("Q", eid, username, collage,school,picUrl);
					} else if (py.equals("r")) {
						m = new Content("R", eid, username, collage,school,picUrl);
					} else if (py.equals("s")) {
						m = new Content("S", eid, username, collage,school,picUrl);
					} else if (py.equals("t")) {
						m = new Content("T", eid, username, collage,school,picUrl);
					} else if (py.equals("u")) {
						m = new Content("U", eid, username, collage,school,picUrl);
					} else if (py.equals("v")) {
						m = new Content("V", eid, username, collage,school,picUrl);
					} else if (py.equals("w")) {
						m = new Content("W", eid, username, collage,school,picUrl);
					} else if (py.equals("x")) {
						m = new Content("X", eid, username, collage,school,picUrl);
					} else if (py.equals("y")) {
						m = new Content("Y", eid, username, collage,school,picUrl);
					} else if (py.equals("z")) {
						m = new Content("Z", eid, username, collage,school,picUrl);
					} else {
						m = new Content( "#", eid, username, collage,school,picUrl);
					}
					list.add(m);
				}
				// Sorting with PinyinComparator after building lets the SideBar jump between
				// letter groups.
				Collections.sort(list, new PinyinComparator());
				// 自定义适配器，将列表传递给适配器并显示到ListView中
				AttentionAdapter adapter = new AttentionAdapter(AttentionByUserIdActivity.this, list, false, false);
				mListView.setAdapter(adapter);
				// 获取拼音索引条对象，并将其与ListView进行绑定
				indexBar.setListView(mListView);
			} break;
			// -1 is the failure code. Only a toast is shown, and the list is left as it was.
			case -1: {
				Toast.makeText(AttentionByUserIdActivity.this, "网络请求失败", Toast.LENGTH_LONG).show();
			} break;
			}
		}
	}

}
