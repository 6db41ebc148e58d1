/*
 * Shows the users from a getMyAttention request as an indexed list with a letter side bar, and
 * filters it by exact name from a search field placed in the list header. onCreate builds the
 * views, attaches a floating letter TextView to the window and fires the request. mHandler parses
 * the reply, stores USERLIST in the local Couchbase document MyAttention under the key infor, and
 * fills the list. The search reads that stored document rather than refetching. Both paths tag
 * each user with an uppercase section letter, sort with PinyinComparator and install a fresh
 * AtAdapter.
 */
package com.weltefen.activity.at;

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
import com.weltefen.adapter.at.AtAdapter;
import com.weltefen.controller.user.UserInfoController;
import com.weltefen.db.couchbase.Couchdb;
import com.weltefen.utils.PreferenceUtils;
import com.weltefen.utils.firstletter.FirstLetterUtil;
import com.weltefen.widget.firstletter.Content;
import com.weltefen.widget.firstletter.PinyinComparator;
import com.weltefen.widget.firstletter.SideBarAt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class AtActivity extends BaseActivity {
	/**
	 * Gets its header in onCreate before any adapter is set, because older ListView versions
	 * require addHeaderView to be called before setAdapter.
	 */
	private ListView mListView;
	private SideBarAt indexBar;
	private WindowManager mWindowManager;
	/**
	 * Inflated on its own and attached straight to the WindowManager rather than to the layout,
	 * then handed to the side bar.
	 */
	private TextView mDialogText;
	private View head;
	private Couchdb couchdb;
	private Handler mainHandler;
	
	/**
	 * Read from PreferenceUtils and sent with the attention request.
	 */
	private String transkey;
	
	private static final int GET_MY_ATTENTION = 1;
	private static final int LAUNCH_AT = 2;
	
	/**
	 * Holds the last parsed USERLIST; the search does not use it and reads the stored Couchbase
	 * copy instead.
	 */
	private List<Map<String, Object>> myAttentionList;
	
	private EditText search;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Set before setContentView so the keyboard stays hidden on entry even though the header
		// contains an EditText.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);		
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.attention_list_at);
		
		mainHandler=new mHandler();
		couchdb=new Couchdb(getApplicationContext());
		
		mListView = (ListView) findViewById(R.id.list);
		indexBar = (SideBarAt) findViewById(R.id.sideBar);
		mDialogText = (TextView) LayoutInflater.from(this).inflate(R.layout.attention_list_position, null);
		head= LayoutInflater.from(this).inflate(R.layout.attention_list_head, null);
		search=(EditText)head.findViewById(R.id.editText1);
		// Added now, while no adapter is set; mHandler sets the adapter later.
		mListView.addHeaderView(head);
		// Starts invisible so the overlay shows nothing until the side bar uses it.
		mDialogText.setVisibility(View.INVISIBLE);
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// NOT_FOCUSABLE and NOT_TOUCHABLE keep the floating overlay from taking focus or touches
		// from the list beneath it.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				 WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | 
				 WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		// Because this view lives directly in the window, onDestroy has to remove it.
		mWindowManager.addView(mDialogText, lp);
		indexBar.setTextView(mDialogText);	
		search.setInputType(7);
        
		transkey=PreferenceUtils.getInstance(getApplicationContext()).getSettingUserTRANSKEY();
		// The reply reaches mHandler, which treats what -1 as a failure and GET_MY_ATTENTION as
		// data.
		UserInfoController.getMyAttention(transkey, mainHandler, GET_MY_ATTENTION);
		
		search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	           
	          @Override
	          public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	 
	             // Only the Done action is handled; returning true consumes it, while any other
	             // action returns false so default handling goes on.
	             if (actionId == EditorInfo.IME_ACTION_DONE) {
	            	 InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(
						      Context.INPUT_METHOD_SERVICE);
	            	 imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	            	 String edit=search.getText().toString();
	         		// Starts as an empty map, so if the lookup below throws, the size check still
	         		// catches it and the search returns early.
	         		Map<String,Object> attentionMap = new HashMap<String,Object>();
	         		List<Map<String,Object>> attentionList = new ArrayList<Map<String,Object>>();
	         		
	         		try {
						// Reads the list stored by mHandler, which may be from an earlier reply,
						// so the search can work without waiting for the network.
						attentionMap=couchdb.getExistingLocalDocumentById("MyAttention");
					} catch (CouchbaseLiteException e) {
						e.printStackTrace();
					}
	         		  		
	         		// With nothing stored, the action is consumed and the list shown stays as it
	         		// was.
	         		if(attentionMap==null||attentionMap.size()==0)
	         		{
	         			return true;
	         		}
	         		
	         		
	         		attentionList = (List<Map<String, Object>>) attentionMap.get("infor");
	         		
	         		List<Map<String,Object>> inforMap = new ArrayList<Map<String,Object>>();

	         		// Empty text restores the whole stored list.
	         		if(edit==null||edit.equals(""))
	         		{
	         			inforMap=attentionList;
	         		}
	         		else
	         		{
	         			for(Map<String,Object> m:attentionList)
	         			{
	         				// Keeps only exact, case-sensitive matches, so typing "Li" does not
	         				// keep a user named "Li Lei".
	         				if(m.get("NAME").equals(edit))
	         				{
	         					inforMap.add(m);
	         				}
	         			}
	         		}
	         		
	         		List<Content> list_after = new ArrayList<Content>();
	         			for (Map<String, Object> infor : inforMap) {
								String name = (String) infor.get("NAME");
	         					String pinyin = FirstLetterUtil.getFirstLetter(name);
	         					// Only the first character of FirstLetterUtil's result picks the
	         					// section; a result of "zhang" gives "z".
	         					pinyin = pinyin.substring(0, 1);
	 							String userId = (String) infor.get("_id");
	         					String college = (String) infor.get("COLLEGE");
	         					String school = (String) infor.get("SCHOOL");
	         					String iconstring = (String) infor.get("ICON");
	         					Content m;
	         					// Lowercase a to z map to the matching uppercase section, so "z"
	         					// becomes "Z"; any other character, including an uppercase letter
	         					// or a digit such as "1", falls into "#".
	         					if(pinyin.equals("a"))
	         					m = new Content("A", userId, name,college,school,iconstring);
	         					else if(pinyin.equals("b"))
	         					m = new Content("B", userId, name,college,school,iconstring);
	         					else if(pinyin.equals("c"))
	         					m = new Content("C", userId, name,college,school,iconstring);
	         					else if(pinyin.equals("d"))
	         					m = new Content("D", userId, name,college,school,iconstring);
	         					else if(pinyin.equals("e"))
	         					m = new Content("E", userId, name,college,school,iconstring);
	         					else if(pinyin.equals("f"))
	         					m = new Content("F", userId, name,college,school,iconstring);
	         					else if(pinyin.equals("g"))
	         					m = new Content("G", userId, name,college,school,iconstring);
	         					else if(pinyin.equals("h"))
	         					m = new Content("H", userId, name,college,school,iconstring);
	         					else if(pinyin.equals("i"))
	         					m = new Content("I", userId, name,college,school,iconstring);
	         					else if(pinyin.equals("j"))
	         					m = new Content("J", userId, name,college,school,iconstring);
	         					else if(pinyin.equals("k"))
	         					m = new Content("K", userId, name,college,school,iconstring);
	         					else if(pinyin.equals("l"))
	         					m = new Content("L", userId, name,college,school,iconstring);
	         					else if(pinyin.equals("m"))
	         					m = new Content("M", userId, name,college,school,iconstring);
	         					else if(pinyin.equals("n"))
	         					m = new Content("N", userId, name,college,school,iconstring);
	         					else if(pinyin.equals("o"))
	         					m = new Content("O", userId, name,college,school,iconstring);
	         					else if(pinyin.equals("p"))
	         					m = new Content("P", userId, name,college,school,iconstring);
	         					else if(pinyin.equals("q"))
	         					m = new Content("Q", userId, name,college,school,iconstring);
	         					else if(pinyin.equals("r"))
	         					m = new Content("R", userId, name,college,school,iconstring);
	         					else if(pinyin.equals("s"))
	         					m = new Content("S", userId, name,college,school,iconstring);
	         					else if(pinyin.equals("t"))
	         					m = new Content("T", userId, name,college,school,iconstring);
	         					else if(pinyin.equals("u"))
	         					m = new Content("U", userId, name,college,school,iconstring);
	         					else if(pinyin.equals("v"))
	         					m = new Content("V", userId, name,college,school,iconstring);
	         					else if(pinyin.equals("w"))
	         					m = new Content("W", userId, name,college,school,iconstring);
	         					else if(pinyin.equals("x"))
	         					m = new Content("X", userId, name,college,school,iconstring);
	         					else if(pinyin.equals("y"))
	         					m = new Content("Y", userId, name,college,school,iconstring);
	         					else if(pinyin.equals("z"))
	         					m = new Content("Z", userId, name,college,school,iconstring);
	         					else
	         					m = new Content("#", userId, name,college,school,iconstring);
	         					list_after.add(m);
	         				
	         			}
	     				// Each search builds a new sorted list and a new adapter, and the side bar
	     				// is relinked after the adapter changes.
	     				Collections.sort(list_after, new PinyinComparator());
	     				AtAdapter adapter = new AtAdapter(AtActivity.this,list_after,false,false);
	     				mListView.setAdapter(adapter);
	     				indexBar.setListView(mListView);
	     				
	               return true;
	             }
	             return false;
	          }
	       });
		
	}

	@Override
	public void onDestroy() {
		// Removed before super.onDestroy, since the overlay was added to the window by hand and
		// would otherwise stay attached after the activity is gone.
		mWindowManager.removeView(mDialogText);
		super.onDestroy();
	}

	/**
	 * Lint's HandlerLeak warning is silenced for this inner handler, which keeps a reference to
	 * the activity.
	 */
	@SuppressLint("HandlerLeak")
	class mHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_MY_ATTENTION:
				Bundle data = msg.getData();
				Map<String, Object> map = null;

				try {
					map = new ObjectMapper().readValue(data.getString("json"),
							Map.class);

				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// If parsing failed above, map is still null and nothing is shown.
				if (map == null) {
					break;
				}
				// A reply without USERLIST leaves the list as it was and stores nothing.
				myAttentionList = (List<Map<String, Object>>) map.get("USERLIST");
				if (myAttentionList == null) {
					break;
				}
				// Prints the raw list to standard output.
				System.out.println("------>AttentionActivitymyAttentionList:"+String.valueOf(myAttentionList));
				
				Map<String,Object> myAttentionMap = new HashMap<String,Object>();
				
				// Wrapped under "infor", the key the search reads back.
				myAttentionMap.put("infor", myAttentionList);
				
				try {
					// A storage failure is only printed; the list below is still built from the
					// reply.
					couchdb.addLocalDocumentNoRepeat("MyAttention", myAttentionMap);
				} catch (CouchbaseLiteException e) {
					e.printStackTrace();
				}
    		
				List<Content> list_after = new ArrayList<Content>();
         			// Builds the entries the same way the search does, so both paths give the same
         			// sections and order.
         			for (Map<String, Object> infor : myAttentionList) {
							String name = (String) infor.get("NAME");
         					String pinyin = FirstLetterUtil.getFirstLetter(name);
         					pinyin = pinyin.substring(0, 1);
							String userId = (String) infor.get("_id");
         					String college = (String) infor.get("COLLEGE");
         					String school = (String) infor.get("SCHOOL");
         					String iconstring = (String) infor.get("ICON");
         					Content m;
         					if(pinyin.equals("a"))
         					m = new Content("A", userId, name,college,school,iconstring);
         					else if(pinyin.equals("b"))
         					m = new Content("B", userId, name,college,school,iconstring);
         					else if(pinyin.equals("c"))
         					m = new Content("C", userId, name,college,school,iconstring);
         					else if(pinyin.equals("d"))
         					m = new Content("D", userId, name,college,school,iconstring);
         					else if(pinyin.equals("e"))
         					m = new Content("E", userId, name,college,school,iconstring);
         					else if(pinyin.equals("f"))
         					m = new Content("F", userId, name,college,school,iconstring);
         					else if(pinyin.equals("g"))
         					m = new Content("G", userId, name,college,school,iconstring);
         					else if(pinyin.equals("h"))
         					m = new Content("H", userId, name,college,school,iconstring);
         					else if(pinyin.equals("i"))
         					m = new Content("I", userId, name,college,school,iconstring);
         					else if(pinyin.equals("j"))
         					m = new Content("J", userId, name,college,school,iconstring);
         					else if(pinyin.equals("k"))
         					m = new Content("K", userId, name,college,school,iconstring);
         					else if(pinyin.equals("l"))
         					m = new Content("L", userId, name,college,school,iconstring);
         					else if(pinyin.equals("m"))
         					m = new Content("M", userId, name,college,school,iconstring);
         					else if(pinyin.equals("n"))
         					m = new Content("N", userId, name,college,school,iconstring);
         					else if(pinyin.equals("o"))
         					m = new Content("O", userId, name,college,school,iconstring);
         					else if(pinyin.equals("p"))
         					m = new Content("P", userId, name,college,school,iconstring);
         					else if(pinyin.equals("q"))
         					m = new Content("Q", userId, name,college,school,iconstring);
         					else if(pinyin.equals("r"))
         					m = new Content("R", userId, name,college,school,iconstring);
         					else if(pinyin.equals("s"))
         					m = new Content("S", userId, name,college,school,iconstring);
         					else if(pinyin.equals("t"))
         					m = new Content("T", userId, name,college,school,iconstring);
         					else if(pinyin.equals("u"))
         					m = new Content("U", userId, name,college,school,iconstring);
         					else if(pinyin.equals("v"))
         					m = new Content("V", userId, name,college,school,iconstring);
         					else if(pinyin.equals("w"))
         					m = new Content("W", userId, name,college,school,iconstring);
         					else if(pinyin.equals("x"))
         					m = new Content("X", userId, name,college,school,iconstring);
         					else if(pinyin.equals("y"))
         					m = new Content("Y", userId, name,college,school,iconstring);
         					else if(pinyin.equals("z"))
         					m = new Content("Z", userId, name,college,school,iconstring);
         					else
         					m = new Content("#", userId, name,college,school,iconstring);
         					list_after.add(m);
         				
         			}
     				// Sorting comes before the adapter is created, and the side bar is linked to
     				// the list only after the adapter is set.
     				Collections.sort(list_after, new PinyinComparator());
     				AtAdapter adapter = new AtAdapter(AtActivity.this,list_after,false,false);
     				mListView.setAdapter(adapter);
     				indexBar.setListView(mListView);
     				
				break;
			// A failed request shows a long toast and leaves the list unchanged.
			case -1:
				Toast.makeText(AtActivity.this, "网络请求失败",
						Toast.LENGTH_LONG).show();
				break;
			// Any other message code is ignored.
			default:
				break;
			}
		}
	};
	
}
