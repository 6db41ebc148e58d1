/*
 * Shows the people the user follows who belong to the same college, as a letter-indexed list with
 * a name search field in its header. onCreate builds the list, the search header and a floating
 * letter overlay, then asks UserInfoController for the follow list and names mainHandler as the
 * reply target. When the GET_MY_ATTENTION reply arrives, the handler parses its JSON and keeps
 * only entries whose COLLEGE equals the stored college id. It saves them as the local document
 * "MyAttentionBySameCollege" under "infor", then builds the sorted list. The search action reads
 * that document back, so search shows nothing new until the handler has saved it once.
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

/*
 * IGManage相关的人员选择
 */
public class IGManagePickActivity extends BaseActivity {
	/**
	 * Created in onCreate on the main thread, so replies from the attention request are handled on
	 * the UI thread and can touch views directly.
	 */
	private Handler mainHandler;
	private Couchdb couchdb;
	private ListView mListView;
	private EditText search;
	/**
	 * Message code the attention request is tagged with. The handler switches on it; -1 is treated
	 * as a network failure.
	 */
	private static final int GET_MY_ATTENTION = 1;
	// 右边栏向上弹出框
	private TextView mDialogText;
	// 弹出窗口
	private WindowManager mWindowManager;
	// 有字母点的右边栏
	private SideBar indexBar;
	private TextView title;
	/**
	 * Key read from preferences and passed as the first argument of the attention request.
	 */
	private String transkey;
	/**
	 * College id from preferences. Only followed users whose COLLEGE string equals it are kept and
	 * stored.
	 */
	private String myCollege;
	/**
	 * Never reassigned here. Both list builds pass it to AttentionAdapter as true.
	 */
	private boolean isIGManagePick = true;
	private View head;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the keyboard stays hidden when the screen opens, even
		// though the search field is in the list header.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attention_list);
		mainHandler = new mHandler();
		couchdb = new Couchdb(
				IGManagePickActivity.this.getApplicationContext());
		mListView = (ListView) findViewById(R.id.list);
		indexBar = (SideBar) findViewById(R.id.sideBar);
		title = (TextView) findViewById(R.id.attention_list_top_title);

		mDialogText = (TextView) LayoutInflater.from(this).inflate(
				R.layout.attention_list_position, null);
		head = LayoutInflater.from(this).inflate(
				R.layout.attention_list_head, null);
		search = (EditText) head
				.findViewById(R.id.editText1);
		// The header is added before any adapter is set, which older ListView versions require. It
		// also means the header takes list position 0.
		mListView.addHeaderView(head);
		
		mDialogText.setVisibility(View.INVISIBLE);
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// The overlay is not touchable and not focusable, so it floats over the list without
		// taking touches or keyboard focus. It starts invisible, and the side bar is given it to
		// show the current letter.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		// Attached straight to the WindowManager, not to the layout, so onDestroy must remove it
		// or the activity leaks the window.
		mWindowManager.addView(mDialogText, lp);
		indexBar.setTextView(mDialogText);

		title.setText("关注的同校人");
		
		myCollege = PreferenceUtils.getInstance(getApplicationContext())
				.getSettingUserCOLLEGEID();
		
		search.setInputType(7);
		transkey = PreferenceUtils.getInstance(getApplicationContext())
				.getSettingUserTRANSKEY();
		// Asynchronous. The result comes back later as a message to mainHandler, and until then
		// the list has no adapter.
		UserInfoController.getMyAttention(transkey, mainHandler,
				GET_MY_ATTENTION);
		search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
		        // Only the Done key triggers a search. Other editor actions return false so the
		        // default handling still runs.
		        if (actionId == EditorInfo.IME_ACTION_DONE) {
		        	InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		        	imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		        	
		        	// Search text is read when Done is pressed. The list is rebuilt from the
		        	// cached document each time, not from the previous search result.
		        	String edit = search.getText().toString();
		        	
		        	Map<String, Object> myAttentionMap = new HashMap<String, Object>();
					List<Map<String, Object>> myAttentionList = new ArrayList<Map<String, Object>>();
					
					try {
						myAttentionMap = couchdb
								.getExistingLocalDocumentById("MyAttentionBySameCollege");
						// If the handler has not stored the document yet, or it is empty, the key
						// press is consumed and the current list is left unchanged.
						if (myAttentionMap == null
								|| myAttentionMap.size() == 0) {
							return true;
						} else {
							myAttentionList = (List<Map<String, Object>>) myAttentionMap
									.get("infor");

							List<Map<String, Object>> searchList =  new ArrayList<Map<String, Object>>();
							
							// Matching is exact and case-sensitive on the whole NAME. For example,
							// "Li" does not match "Li Lei". Empty text shows the full cached list
							// again.
							if(edit != null && !edit.equals("")){
							for (Map<String, Object> infor : myAttentionList) {
								// Every cached entry must have a NAME, because equals is called on
								// it.
								if (infor.get("NAME")
										.equals(edit)) {
									searchList.add(infor);
								}
							}
							}
							else{
								searchList = myAttentionList;
							}
							List<Content> list = new ArrayList<Content>();
							Content m;

							// Same conversion as in the handler. Each entry becomes a Content
							// tagged with the uppercase section letter the side bar and comparator
							// use.
							for (Map<String, Object> infor : searchList) {

								String name = (String) infor.get("NAME");
								String title = FirstLetterUtil
										.getFirstLetter(name);
								// Assumes getFirstLetter returns at least one character. Only its
								// first character decides the section.
								title = title.substring(0, 1);
								final String userId = (String) infor.get("_id");
								String college = (String) infor.get("COLLEGE");
								String school = (String) infor.get("SCHOOL");
								String icon = (String) infor.get("ICON");
								// Only lowercase a to z map to letter sections. For example, "z"
								// becomes "Z", while an uppercase letter, digit or symbol falls
								// through to "#".
								if (title.equals("a")) {
									m = new Content("A", userId, name, college,
											school, icon);
								} else if (title.equals("b")) {
									m = new Content("B", userId, name, college,
											school, icon);
								} else if (title.equals("c")) {
									m = new Content("C", userId, name, college,
											school, icon);
								} else if (title.equals("d")) {
									m = new Content("D", userId, name, college,
											school, icon);
								} else if (title.equals("e")) {
									m = new Content("E", userId, name, college,
											school, icon);
								} else if (title.equals("f")) {
									m = new Content("F", userId, name, college,
											school, icon);
								} else if (title.equals("g")) {
									m = new Content("G", userId, name, college,
											school, icon);
								} else if (title.equals("h")) {
									m = new Content("H", userId, name, college,
											school, icon);
								} else if (title.equals("i")) {
									m = new Content("I", userId, name, college,
											school, icon);
								} else if (title.equals("j")) {
									m = new Content("J", userId, name, college,
											school, icon);
								} else if (title.equals("k")) {
									m = new Content("K", userId, name, college,
											school, icon);
								} else if (title.equals("l")) {
									m = new Content("L", userId, name, college,
											school, icon);
								} else if (title.equals("m")) {
									m = new Content("M", userId, name, college,
											school, icon);
								} else if (title.equals("n")) {
									m = new Content("N", userId, name, college,
											school, icon);
								} else if (title.equals("o")) {
									m = new Content("O", userId, name, college,
											school, icon);
								} else if (title.equals("p")) {
									m = new Content("P", userId, name, college,
											school, icon);
								} else if (title.equals("q")) {
									m = new Content("Q", userId, name, college,
											school, icon);
								} else if (title.equals("r")) {
									m = new Content("R", userId, name, college,
											school, icon);
								} else if (title.equals("s")) {
									m = new Content("S", userId, name, college,
											school, icon);
								} else if (title.equals("t")) {
									m = new Content("T", userId, name, college,
											school, icon);
								} else if (title.equals("u")) {
									m = new Content("U", userId, name, college,
											school, icon);
								} else if (title.equals("v")) {
									m = new Content("V", userId, name, college,
											school, icon);
								} else if (title.equals("w")) {
									m = new Content("W", userId, name, college,
											school, icon);
								} else if (title.equals("x")) {
									m = new Content("X", userId, name, college,
											school, icon);
								} else if (title.equals("y")) {
									m = new Content("Y", userId, name, college,
											school, icon);
								} else if (title.equals("z")) {
									m = new Content("Z", userId, name, college,
											school, icon);
								} else {
									m = new Content("#", userId, name, college,
											school, icon);
								}
								list.add(m);
							}

							// Sorting after all entries are built groups each section together, so
							// the side bar can jump to the first row of a letter.
							Collections.sort(list, new PinyinComparator());

							AttentionAdapter adapter = new AttentionAdapter(
									IGManagePickActivity.this, list, isIGManagePick,false);
							mListView.setAdapter(adapter);

							// Called again after each new adapter so the side bar indexes the list
							// currently shown.
							indexBar.setListView(mListView);
						}
					} catch (CouchbaseLiteException e) {
						// A read failure is only printed, and the key press still counts as
						// handled.
						e.printStackTrace();
					}
		        	
		        	return true;
		        }
		        return handled;
			}

		});
	}

	@Override
	protected void onDestroy() {
		// Pairs with the addView in onCreate and runs before super.onDestroy while the window is
		// still valid.
		mWindowManager.removeView(mDialogText);
		super.onDestroy();
	}

	/**
	 * Inner, non-static handler, so it holds the activity and reads its fields (myCollege,
	 * couchdb, mListView) directly.
	 */
	@SuppressLint("HandlerLeak")
	class mHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case GET_MY_ATTENTION: {
				// The request delivers its reply as a JSON string under the "json" key of the
				// message data.
				Bundle extras = msg.getData();
				Map<String, Object> resultMap = null;
				try {

					resultMap = new ObjectMapper().readValue(
							extras.getString("json"), Map.class);
				} catch (JsonParseException e) {

					e.printStackTrace();
				} catch (JsonMappingException e) {

					e.printStackTrace();
				} catch (IOException e) {

					e.printStackTrace();
				}
				// Any parse error leaves resultMap null. The message is then dropped without
				// touching the cache or the list.
				if (resultMap == null) {
					break;
				}
				// ============================更新联系人存本地==================================
				List<Map<String, Object>> myAttentionList = (List<Map<String, Object>>) resultMap
						.get("USERLIST");
				System.out
						.println("------>AttentionActivitymyAttentionList:"
								+ myAttentionList);

				List<Map<String, Object>> tempList = new ArrayList<Map<String, Object>>();
				// Every USERLIST entry must carry a COLLEGE value, because equals is called on it.
				// For example, with myCollege "12", only entries whose COLLEGE is the string "12"
				// survive.
				for (Map<String, Object> infor : myAttentionList) {
					if (infor.get("COLLEGE").equals(myCollege)) {
						tempList.add(infor);
					}
				}
				myAttentionList = tempList;

				Map<String, Object> myAttentionMap = new HashMap<String, Object>();
				// The filtered list is wrapped under "infor", the key the search listener casts
				// back to a list of maps.
				myAttentionMap.put("infor", myAttentionList);

				try {
					// This write is what makes later searches possible. If it fails, the error is
					// only printed and the list below is still built from memory.
					couchdb.addLocalDocumentNoRepeat(
							"MyAttentionBySameCollege", myAttentionMap);
				} catch (CouchbaseLiteException e) {
					e.printStackTrace();
				}

				// Converts the filtered entries to Content rows with an uppercase section letter,
				// or "#" for anything but lowercase a to z.
				List<Content> list = new ArrayList<Content>();
				Content m;

				for (Map<String, Object> infor : myAttentionList) {

					String name = (String) infor.get("NAME");
					String title = FirstLetterUtil.getFirstLetter(name);
					// Only the first character of getFirstLetter's result is used, and the result
					// must not be empty.
					title = title.substring(0, 1);
					final String userId = (String) infor.get("_id");
					String college = (String) infor.get("COLLEGE");
					String school = (String) infor.get("SCHOOL");
					String icon = (String) infor.get("ICON");
					if (title.equals("a")) {
						m = new Content("A", userId, name, college, school,
								icon);
					} else if (title.equals("b")) {
						m = new Content("B", userId, name, college, school,
								icon);
					} else if (title.equals("c")) {
						m = new Content("C", userId, name, college, school,
								icon);
					} else if (title.equals("d")) {
						m = new Content("D", userId, name, college, school,
								icon);
					} else if (title.equals("e")) {
						m = new Content("E", userId, name, college, school,
								icon);
					} else if (title.equals("f")) {
						m = new Content("F", userId, name, college, school,
								icon);
					} else if (title.equals("g")) {
						m = new Content("G", userId, name, college, school,
								icon);
					} else if (title.equals("h")) {
						m = new Content("H", userId, name, college, school,
								icon);
					} else if (title.equals("i")) {
						m = new Content("I", userId, name, college, school,
								icon);
					} else if (title.equals("j")) {
						m = new Content("J", userId, name, college, school,
								icon);
					} else if (title.equals("k")) {
						m = new Content("K", userId, name, college, school,
								icon);
					} else if (title.equals("l")) {
						m = new Content("L", userId, name, college, school,
								icon);
					} else if (title.equals("m")) {
						m = new Content("M", userId, name, college, school,
								icon);
					} else if (title.equals("n")) {
						m = new Content("N", userId, name, college, school,
								icon);
					} else if (title.equals("o")) {
						m = new Content("O", userId, name, college, school,
								icon);
					} else if (title.equals("p")) {
						m = new Content("P", userId, name, college, school,
								icon);
					} else if (title.equals("q")) {
						m = new Content("Q", userId, name, college, school,
								icon);
					} else if (title.equals("r")) {
						m = new Content("R", userId, name, college, school,
								icon);
					} else if (title.equals("s")) {
						m = new Content("S", userId, name, college, school,
								icon);
					} else if (title.equals("t")) {
						m = new Content("T", userId, name, college, school,
								icon);
					} else if (title.equals("u")) {
						m = new Content("U", userId, name, college, school,
								icon);
					} else if (title.equals("v")) {
						m = new Content("V", userId, name, college, school,
								icon);
					} else if (title.equals("w")) {
						m = new Content("W", userId, name, college, school,
								icon);
					} else if (title.equals("x")) {
						m = new Content("X", userId, name, college, school,
								icon);
					} else if (title.equals("y")) {
						m = new Content("Y", userId, name, college, school,
								icon);
					} else if (title.equals("z")) {
						m = new Content("Z", userId, name, college, school,
								icon);
					} else {
						m = new Content("#", userId, name, college, school,
								icon);
					}

					list.add(m);

				}

				// Entries are sorted by PinyinComparator before display so each letter section is
				// contiguous for the side bar.
				Collections.sort(list, new PinyinComparator());
				AttentionAdapter adapter = new AttentionAdapter(
						IGManagePickActivity.this, list, isIGManagePick,false);
				mListView.setAdapter(adapter);

				// Binds the side bar to the list that now holds this adapter, so tapping a letter
				// scrolls the new data.
				indexBar.setListView(mListView);
			}

				break;

			// Code -1 signals a failed request. A long toast is shown and the list keeps whatever
			// it had before.
			case -1: {
				Toast.makeText(IGManagePickActivity.this, "网络请求失败",
						Toast.LENGTH_LONG).show();
			}
				break;
			default:
				break;
			}

		}

	}

}
