/*
 * Lists the groups the current user belongs to, with a letter side bar for jumping through the
 * list. onCreate adds a header with a search field and places a floating letter TextView in the
 * window for the side bar to show the current letter, then requests the user's groups with the
 * stored transkey and user id. The reply arrives in mHandler, which caches the GROUPS list in the
 * local document "MyGroup", turns each group into a Content filed under an upper-case initial or
 * "#", sorts them with PinyinComparator and shows them, or shows the blank image when there are
 * none.
 */
package com.weltefen.activity.group.mygroup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.couchbase.lite.CouchbaseLiteException;
import com.weltefen.R;
import com.weltefen.activity.BaseActivity;
import com.weltefen.adapter.group.MyGroupAdapter;
import com.weltefen.controller.user.UserInfoController;
import com.weltefen.db.couchbase.Couchdb;
import com.weltefen.utils.PreferenceUtils;
import com.weltefen.utils.firstletter.FirstLetterUtil;
import com.weltefen.widget.firstletter.Content;
import com.weltefen.widget.firstletter.PinyinComparator;
import com.weltefen.widget.firstletter.SideBarMyGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class MyGroupActivity extends BaseActivity {
	
	private ListView mListView;
	private SideBarMyGroup indexBar;
	private WindowManager mWindowManager;
	private TextView mDialogText;
	private EditText search;
	private View head;
	
	private FrameLayout groupFrame;
	private ImageView blankImg;
	
	private Button createIG;
	private TextView title;
	
	private String transkey;
	
	private Couchdb couchdb;
	
	
	private static final int GET_MY_GROUP = 1;
	
	private Handler mainHandler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		// Set before super.onCreate and setContentView so the keyboard stays hidden when the
		// screen opens, even with the search field in the list header.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.group_list);
		
		mainHandler = new mHandler();
		couchdb = new Couchdb(getApplicationContext());
		
		mListView = (ListView) this .findViewById(R.id.list); 
		indexBar = (SideBarMyGroup) findViewById(R.id.sideBar); 
		groupFrame = (FrameLayout)findViewById(R.id.group_list_frame);
		blankImg = (ImageView)findViewById(R.id.blankImg);
		title = (TextView) findViewById(R.id.attention_list_top_title);
		createIG = (Button) findViewById(R.id.manage_ig_right_btn);

		// 调用android.os.LayoutInflater,获得构造器View.  
		mDialogText = (TextView) LayoutInflater.from( this ).inflate(
				R.layout.attention_list_position, null); 
		head = LayoutInflater.from(this).inflate(R.layout.attention_list_head, null);
		search = (EditText)head.findViewById(R.id.editText1);
		// The header is added here, before the handler calls setAdapter; older ListView versions
		// reject addHeaderView once an adapter is set.
		mListView.addHeaderView(head);
		// 先隐藏字母提示框
		mDialogText.setVisibility(View.INVISIBLE);
		// 获取系统的WindowManager,  
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);  
		// Not focusable and not touchable, so the overlay only displays the letter while touches
		// and keys go to the activity beneath it.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		mWindowManager.addView(mDialogText, lp);   //将在屏幕中显示的字母
		// 指定索引栏用来显示放大字母的TextView控件
		indexBar.setTextView(mDialogText);
		title.setText("我的趣团");
		search.setInputType(0x07);
		
		transkey = PreferenceUtils.getInstance(
				getApplicationContext()).getSettingUserTRANSKEY();
		String userId = PreferenceUtils.getInstance(
				getApplicationContext()).getSettingUserID();
		UserInfoController.getMyGroup(transkey, userId, mainHandler, GET_MY_GROUP);
	}
	
	@Override
	protected void onDestroy() {
		// The overlay was added to the window manager, not the layout, so it has to be removed
		// here or Android reports a leaked window.
		mWindowManager.removeView(mDialogText);
		super.onDestroy();
	}
	
	@SuppressLint("HandlerLeak")
	class mHandler extends Handler{
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				Toast.makeText(MyGroupActivity.this, "网络请求失败", Toast.LENGTH_LONG).show();
				break;
			case GET_MY_GROUP:  
				Bundle data = msg.getData();
				Map<String,Object> map = null;
				try {
					// If parsing fails, map stays null and the handler stops without building
					// the list.
					map = new ObjectMapper().readValue(data.getString("json"), Map.class);
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				System.out.println("------>mygourpactivity:"+map);
				if(map == null) break;
				// GROUPS is read as a list of group maps; each map supplies groupname, _id, desc,
				// ICON, isrealname and members.
				List<Map<String,Object>> myAttentionList = (List<Map<String, Object>>) map.get("GROUPS");
				
				System.out.println("------>mygourpactivity:List:"+myAttentionList);
				
				Map<String, Object> myAttentionMap = new HashMap<String, Object>();
				myAttentionMap.put("infor", myAttentionList);
				
				try {
					// The cache is written before the list is built, and a write failure is only
					// logged, so the screen still shows the server data.
					couchdb.addLocalDocumentNoRepeat("MyGroup", myAttentionMap);
				} catch (CouchbaseLiteException e1) {
					e1.printStackTrace();
				}
				
				List<Content> list = new ArrayList<Content>(); 
				for(Map<String, Object> infor:myAttentionList){
					String name = (String) infor.get("groupname");
					// Only the first character of the FirstLetterUtil result counts, and only
					// lower-case a to z map to a section: a result starting with "q" goes under
					// "Q", while one starting with "Q", a digit or anything else goes under "#".
					// An empty result makes substring throw.
					String title = FirstLetterUtil.getFirstLetter(name);
					title = title.substring(0, 1);
					String userId = (String) infor.get("_id");
					String college = (String) infor.get("desc");
					String school = "";
					String icon = (String)infor.get("ICON");
					Content m;
					// Content is filled as its constructor takes the values: _id goes in the
					// userId slot, desc in the college slot, and school is always empty.
					if(title.equals("a")) m = new Content("A", userId, name, college, school,icon);
					else if(title.equals("b")) m = new Content("B", userId, name, college, school,icon);
					else if(title.equals("c")) m = new Content("C", userId, name, college, school,icon);
					else if(title.equals("d")) m = new Content("D", userId, name, college, school,icon); 
					else if(title.equals("e")) m = new Content("E", userId, name, college, school,icon);
					else if(title.equals("f")) m = new Content("F", userId, name, college, school,icon);
					else if(title.equals("g")) m = new Content("G", userId, name, college, school,icon);
					else if(title.equals("h")) m = new Content("H", userId, name, college, school,icon);
					else if(title.equals("i")) m = new Content("I", userId, name, college, school,icon);
					else if(title.equals("j")) m = new Content("J", userId, name, college, school,icon);
					else if(title.equals("k")) m = new Content("K", userId, name, college, school,icon);
					else if(title.equals("l")) m = new Content("L", userId, name, college, school,icon);
					else if(title.equals("m")) m = new Content("M", userId, name, college, school,icon);
					else if(title.equals("n")) m = new Content("N", userId, name, college, school,icon);
					else if(title.equals("o")) m = new Content("O", userId, name, college, school,icon);
					else if(title.equals("p")) m = new Content("P", userId, name, college, school,icon);
					else if(title.equals("q")) m = new Content("Q", userId, name, college, school,icon);
					else if(title.equals("r")) m = new Content("R", userId, name, college, school,icon);
					else if(title.equals("s")) m = new Content("S", userId, name, college, school,icon);
					else if(title.equals("t")) m = new Content("T", userId, name, college, school,icon);
					else if(title.equals("u")) m = new Content("U", userId, name, college, school,icon);
					else if(title.equals("v")) m = new Content("V", userId, name, college, school,icon);
					else if(title.equals("w")) m = new Content("W", userId, name, college, school,icon);
					else if(title.equals("x")) m = new Content("X", userId, name, college, school,icon);
					else if(title.equals("y")) m = new Content("Y", userId, name, college, school,icon);
					else if(title.equals("z")) m = new Content("Z", userId, name, college, school,icon);
					else m = new Content("#", userId, name, college, school,icon);
					// Members are attached only when isrealname is present and true and a members
					// list exists.
					if(infor.get("isrealname")!=null){
						if((Boolean)infor.get("isrealname")==true && infor.get("members")!=null){
							m.setMembers((List<Map<String, Object>>)infor.get("members"));
						}
					}
					list.add(m); 
				} 
				// Sorting happens after every entry is built, and the side bar gets the list view
				// only after the adapter is set, so both see the final order.
				Collections.sort(list, new PinyinComparator());
				MyGroupAdapter adapter = new MyGroupAdapter(MyGroupActivity.this, list);
				mListView.setAdapter(adapter);
				indexBar.setListView(mListView);
				
				// The count comes from the adapter, so the search header is not counted; zero
				// groups swaps the list frame for the blank image.
				int count = adapter.getCount();
				if(count == 0 ){
					blankImg.setVisibility(View.VISIBLE);
					groupFrame.setVisibility(View.GONE);
				}else{
					blankImg.setVisibility(View.GONE);
					groupFrame.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	}
}
