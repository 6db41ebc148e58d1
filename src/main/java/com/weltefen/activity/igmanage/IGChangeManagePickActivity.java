/*
 * Lists the users whose IDs arrive in the "adminsList" intent extra, grouped under letter sections
 * with a side index bar and a search box as the list header. onCreate sets up the views, adds a
 * floating letter label to the window and asks UserInfoController for those users in one batch,
 * passing mainHandler to get the reply. mHandler parses the reply, saves its "USERS" list as the
 * local document "IGAdminsTemp" and binds the rows. Pressing Done in the search box reads that
 * same document back and rebinds the filtered rows, so search has data only after a batch reply
 * has been saved.
 */
package com.weltefen.activity.igmanage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Screen that lists the users named in the "adminsList" extra, sorted by first letter with a side
 * index bar. Rows come first from a batch user request and can then be filtered from the local
 * copy of that reply.
 */
public class IGChangeManagePickActivity extends BaseActivity{
	
	@SuppressWarnings("unused")
	private boolean isIGManagePick = true;
	/**
	 * Side letter index; it is given mDialogText once in onCreate and the list view again each
	 * time a new adapter is set.
	 */
	private SideBar indexBar;
	private WindowManager mWindowManager;
	/**
	 * Letter label shown while the index bar is used; it lives in the window manager, not in the
	 * layout, so it is added in onCreate and must be removed in onDestroy.
	 */
	private TextView mDialogText;
	private ListView mListView;
	private TextView title;
	private Handler mainHandler;
	/**
	 * The message code passed to the batch request and matched in handleMessage; the handler also
	 * treats what == -1 as a failed request.
	 */
	private static final int GET_USER_INFOR_BY_BATCH = 1;
	/**
	 * User IDs to look up, taken from the intent's serializable extra; onCreate needs the intent
	 * to carry extras.
	 */
	private List<String> adminsList;
	private View head;
	private EditText search;
	/**
	 * Local store shared by the reply handler, which writes "IGAdminsTemp", and the search
	 * listener, which reads it.
	 */
	private Couchdb couchdb;

	/**
	 * Builds the screen, starts the batch lookup and installs the search listener; rows are bound
	 * later, when the reply reaches mainHandler.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		//隐藏软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.attention_list);
		
		couchdb = new Couchdb(getApplicationContext());
		// A Handler made with no Looper binds to the thread that creates it, here the main thread,
		// so handleMessage may touch the views.
		mainHandler = new mHandler();
		
		mListView = (ListView) findViewById(R.id.list);
		indexBar = (SideBar) findViewById(R.id.sideBar);
		title = (TextView)findViewById(R.id.attention_list_top_title);
		
		// Inflated with no parent because it is attached to the window manager below, not to the
		// activity layout.
		mDialogText = (TextView) LayoutInflater.from(this).inflate(R.layout.attention_list_position, null);
		
		head = (View) LayoutInflater.from(this).inflate(R.layout.attention_list_head, null);
		search = (EditText)head.findViewById(R.id.editText1);
		// The header is added before any adapter is set; on older Android versions addHeaderView
		// after setAdapter is not allowed. It also takes list position 0.
		mListView.addHeaderView(head);
		
		mDialogText.setVisibility(View.INVISIBLE);
		
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// The overlay can't take focus or touches, so it never steals input from the list or the
		// search box; TRANSLUCENT lets its background show through.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		// The view is added before the index bar gets it, so the bar has a live label to show and
		// hide.
		mWindowManager.addView(mDialogText, lp);
		indexBar.setTextView(mDialogText);
		
		title.setText("关注的同校人");
		adminsList = (List<String>)this.getIntent().getExtras().getSerializable("adminsList");
		try {
			// If building the request throws, the error is only logged, no message ever reaches
			// mainHandler and the list stays empty.
			UserInfoController.getUserInfoByBatch(getApplicationContext(), adminsList, mainHandler, GET_USER_INFOR_BY_BATCH);
		} catch (JsonProcessingException e1) {
			e1.printStackTrace();
		}
		
		search.setInputType(7); 
		
		// Search runs only when the user confirms, not on each keystroke, and it always filters
		// the full saved reply, never the rows on screen.
		search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				final String CHARACTER_SET = "IGAdminsTemp";
				// Only the Done action is handled; any other action returns false so the system
				// handles it as usual.
				if (actionId == EditorInfo.IME_ACTION_DONE) 
				{ 
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					// The keyboard is hidden first so the rebuilt list isn't covered.
					imm.hideSoftInputFromWindow(v.getWindowToken(),0);
					String edit = search.getText().toString();
					
					try {
						Map<String,Object> map = new HashMap<String,Object>();
						List<Map<String,Object>> myAttentionList = new ArrayList<Map<String,Object>>();
						// The local document "IGAdminsTemp" holds the admins of the batch reply
						// under "infor". If the document is missing or empty, the key press is
						// consumed and the list is left as it was.
						map = couchdb.getExistingLocalDocumentById(CHARACTER_SET);
						if (null == map || 0 == map.size()) {
							return true;
						} else {
							
							myAttentionList = (List<Map<String,Object>>) map.get("infor");	
							List<Map<String,Object>> searchList = new ArrayList<Map<String,Object>>();
							// An empty query shows every saved user again, undoing an earlier
							// filter.
							if (edit == null || edit.equals("")) {
								searchList = myAttentionList;
							} else {
								for (Map<String,Object> tInfor : myAttentionList) {
									// Matching is exact and case-sensitive on the whole NAME: with
									// a saved name "Li Lei", the query "Li" matches nothing and
									// the list becomes empty.
									if (tInfor.get("NAME").equals(edit)) {
										searchList.add(tInfor);
									}
								}	
							}
							// This mapping must stay identical to the one in mHandler, so filtered
							// and unfiltered rows get the same sections.
							List<Content> list = new ArrayList<Content>();
							for (Map<String,Object> tInfor : searchList) {
								
								Content m = null;
								String nameF = (String)tInfor.get("NAME");								
								String parameter = FirstLetterUtil.getFirstLetter(nameF);
								// Only the first character of getFirstLetter's result decides the
								// section, so that result must not be empty.
								parameter = parameter.substring(0,1);
								String userId = (String) tInfor.get("_id");
								String college = (String) tInfor.get("COLLEGE");
								String school = (String) tInfor.get("SCHOOL");
								String icon = (String) tInfor.get("ICON");

								// A lowercase a to z becomes that letter in uppercase; anything
								// else, such as "W" in uppercase or "3", goes under "#".
								if (parameter.equals("a") ) {
									m = new Content("A", userId, nameF, college, school, icon);
								} else if (parameter.equals("b") ){
									m = new Content("B", userId, nameF, college, school, icon);
								} else if (parameter.equals("c") ){
									m = new Content("C", userId, nameF, college, school, icon);
								} else if (parameter.equals("d") ){
									m = new Content("D", userId, nameF, college, school, icon);
								} else if (parameter.equals("e") ){
									m = new Content("E", userId, nameF, college, school, icon);
								} else if (parameter.equals("f") ){
									m = new Content("F", userId, nameF, college, school, icon);
								} else if (parameter.equals("g") ){
									m = new Content("G", userId, nameF, college, school, icon);
								} else if (parameter.equals("h") ){
									m = new Content("H", userId, nameF, college, school, icon);
								} else if (parameter.equals("i") ){
									m = new Content("I", userId, nameF, college, school, icon);
								} else if (parameter.equals("j") ){
									m = new Content("J", userId, nameF, college, school, icon);
								} else if (parameter.equals("k") ){
									m = new Content("K", userId, nameF, college, school, icon);
								} else if (parameter.equals("l") ){
									m = new Content("L", userId, nameF, college, school, icon);
								} else if (parameter.equals("m") ){
									m = new Content("M", userId, nameF, college, school, icon);
								} else if (parameter.equals("n") ){
									m = new Content("N", userId, nameF, college, school, icon);
								} else if (parameter.equals("o") ){
									m = new Content("O", userId, nameF, college, school, icon);
								} else if (parameter.equals("p") ){
									m = new Content("P", userId, nameF, college, school, icon);
								} else if (parameter.equals("q") ){
									m = new Content("Q", userId, nameF, college, school, icon);
								} else if (parameter.equals("r") ){
									m = new Content("R", userId, nameF, college, school, icon);
								} else if (parameter.equals("s") ){
									m = new Content("S", userId, nameF, college, school, icon);
								} else if (parameter.equals("t") ){
									m = new Content("T", userId, nameF, college, school, icon);
								} else if (parameter.equals("u") ){
									m = new Content("U", userId, nameF, college, school, icon);
								} else if (parameter.equals("v") ){
									m = new Content("V", userId, nameF, college, school, icon);
								} else if (parameter.equals("w") ){
									m = new Content("W", userId, nameF, college, school, icon);
								} else if (parameter.equals("x") ){
									m = new Content("X", userId, nameF, college, school, icon);
								} else if (parameter.equals("y") ){
									m = new Content("Y", userId, nameF, college, school, icon);
								} else if (parameter.equals("z") ){
									m = new Content("Z", userId, nameF, college, school, icon);
								} else {
									m = new Content("#", userId, nameF, college, school, icon);
								}
								list.add(m);
							}
							// Rows are sorted before the adapter is built; the adapter is given
							// the list in this order.
							Collections.sort(list,new PinyinComparator());

							// A new adapter replaces the old one on every search rather than
							// updating it in place.
							AttentionAdapter adapter = new AttentionAdapter(IGChangeManagePickActivity.this, list, false, true);
							mListView.setAdapter(adapter);
							// The index bar is bound again because the list now has a different
							// adapter.
							indexBar.setListView(mListView);
							
							return true;
						}
						
					} catch (CouchbaseLiteException e) {
						// On a store error the listener still consumes the key and the old rows
						// stay.
						e.printStackTrace();
					}
					return true;

				}
				// Lets non-Done editor actions reach their default handling.
				return false;
				
			}        
	    }); 
		
		

	}
	
	/**
	 * Removes the overlay label before the activity goes, pairing the addView in onCreate; without
	 * it the window would leak the view.
	 */
	@Override
	public void onDestroy() {
		mWindowManager.removeView(mDialogText);
		super.onDestroy();
	}

	/**
	 * Handles the reply to the batch request on the main thread: it parses the JSON, saves the
	 * users for search, then builds, sorts and binds the rows.
	 */
	@SuppressWarnings("unchecked")
	@SuppressLint("HandlerLeak")
	class mHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A failed request shows a long toast and leaves the list as it is.
			case -1: 
				Toast.makeText(IGChangeManagePickActivity.this, "网络请求失败", Toast.LENGTH_LONG).show();
				break;
			case GET_USER_INFOR_BY_BATCH:
				Bundle userInforBundle = msg.getData();
				Map<String,Object> map = null;
				try {
					// The reply is JSON in the bundle key "json". If parsing fails, map stays null
					// and the reply is ignored.
					map = new ObjectMapper().readValue(userInforBundle.getString("json"), Map.class);
				} catch (JsonParseException e1) {
					e1.printStackTrace();
				} catch (JsonMappingException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				// A reply that can't be parsed changes nothing: no rows are bound and nothing is
				// saved.
				if (null == map) {
					break;
				}
				// The same "USERS" list is saved for search and rendered below, so search starts
				// from exactly what was first shown.
				List<Map<String,Object>> myAttentionList = (List<Map<String,Object>>)map.get("USERS");
				System.out.println("------>AttentionActivity" + "myAttentionList:" + myAttentionList);
				// Wrapped under "infor", the key the search listener reads back.
				Map<String,Object> adminsMap = new HashMap<String,Object>();
				adminsMap.put("infor", myAttentionList);
				try {
					// kept for the search box
					couchdb.addLocalDocumentNoRepeat("IGAdminsTemp", adminsMap);
				} catch (CouchbaseLiteException e) {
					e.printStackTrace();
				}
				// Each user becomes a Content row with a section letter, ID, name, college, school
				// and icon; this mapping is repeated in the search listener, so change both
				// together.
				List<Content> list = new ArrayList<Content>();
				for (Map<String,Object> tInfor : myAttentionList) {
					
					Content m = null;
					String nameF = (String)tInfor.get("NAME");							
					String parameter = FirstLetterUtil.getFirstLetter(nameF);
					// As in search, one leading character picks the section; a result of "l" puts
					// the row under "L".
					parameter = parameter.substring(0,1);
					String userId = (String) tInfor.get("_id");
					String college = (String) tInfor.get("COLLEGE");
					String school = (String) tInfor.get("SCHOOL");
					String icon = (String) tInfor.get("ICON");

					// Lowercase letters map to uppercase sections and any other character falls to
					// "#".
					if (parameter.equals("a") ) {
						m = new Content("A", userId, nameF, college, school, icon);
					} else if (parameter.equals("b") ){
						m = new Content("B", userId, nameF, college, school, icon);
					} else if (parameter.equals("c") ){
						m = new Content("C", userId, nameF, college, school, icon);
					} else if (parameter.equals("d") ){
						m = new Content("D", userId, nameF, college, school, icon);
					} else if (parameter.equals("e") ){
						m = new Content("E", userId, nameF, college, school, icon);
					} else if (parameter.equals("f") ){
						m = new Content("F", userId, nameF, college, school, icon);
					} else if (parameter.equals("g") ){
						m = new Content("G", userId, nameF, college, school, icon);
					} else if (parameter.equals("h") ){
						m = new Content("H", userId, nameF, college, school, icon);
					} else if (parameter.equals("i") ){
						m = new Content("I", userId, nameF, college, school, icon);
					} else if (parameter.equals("j") ){
						m = new Content("J", userId, nameF, college, school, icon);
					} else if (parameter.equals("k") ){
						m = new Content("K", userId, nameF, college, school, icon);
					} else if (parameter.equals("l") ){
						m = new Content("L", userId, nameF, college, school, icon);
					} else if (parameter.equals("m") ){
						m = new Content("M", userId, nameF, college, school, icon);
					} else if (parameter.equals("n") ){
						m = new Content("N", userId, nameF, college, school, icon);
					} else if (parameter.equals("o") ){
						m = new Content("O", userId, nameF, college, school, icon);
					} else if (parameter.equals("p") ){
						m = new Content("P", userId, nameF, college, school, icon);
					} else if (parameter.equals("q") ){
						m = new Content("Q", userId, nameF, college, school, icon);
					} else if (parameter.equals("r") ){
						m = new Content("R", userId, nameF, college, school, icon);
					} else if (parameter.equals("s") ){
						m = new Content("S", userId, nameF, college, school, icon);
					} else if (parameter.equals("t") ){
						m = new Content("T", userId, nameF, college, school, icon);
					} else if (parameter.equals("u") ){
						m = new Content("U", userId, nameF, college, school, icon);
					} else if (parameter.equals("v") ){
						m = new Content("V", userId, nameF, college, school, icon);
					} else if (parameter.equals("w") ){
						m = new Content("W", userId, nameF, college, school, icon);
					} else if (parameter.equals("x") ){
						m = new Content("X", userId, nameF, college, school, icon);
					} else if (parameter.equals("y") ){
						m = new Content("Y", userId, nameF, college, school, icon);
					} else if (parameter.equals("z") ){
						m = new Content("Z", userId, nameF, college, school, icon);
					} else {
						m = new Content("#", userId, nameF, college, school, icon);
					}
					list.add(m);
				}
				// The sort runs before binding, as in the search path, so both paths give the
				// adapter lists built the same way.
				Collections.sort(list,new PinyinComparator());

				AttentionAdapter adapter = new AttentionAdapter(IGChangeManagePickActivity.this, list, false, true);
				mListView.setAdapter(adapter);
				// The index bar gets the list view only now, once it has an adapter to scroll.
				indexBar.setListView(mListView);
				break;
			}
		}

	}

}
