/*
 * Shows a list of users whose ids arrive in the intent's "attentionList" extra. onCreate builds
 * the views and a floating letter overlay, then asks UserInfoController for all the users in one
 * batch, passing mainHandler and GET_USER_BY_BATCH. mHandler parses the reply's USERS list, caches
 * it in the Couchbase local document "IGFansTemp" and fills the list with letter-grouped, sorted
 * rows. The search box reads that cached document back instead of the network reply, so it has
 * nothing to filter until a non-empty reply has been stored. onDestroy removes the overlay that
 * onCreate added to the window.
 */
package com.weltefen.activity.fansig;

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

public class FansIGActivity extends BaseActivity {

	private ListView mListView;
	private SideBar indexBar;
	private WindowManager mWindowManager;
	/**
	 * Letter popup that lives in its own window rather than the activity layout, and is handed to
	 * the side bar.
	 */
	private TextView mDialogText;
	private Handler mainHandler;
	private Couchdb couchdb;
	private View head;
	private TextView title;
	private EditText search;
	/**
	 * User ids from the intent; the search listener declares a local list with the same name that
	 * hides this field.
	 */
	private List<String> attentionList;

	/**
	 * Value of Message.what that mHandler matches for the batch reply; -1 is handled separately as
	 * a failure.
	 */
	private final static int GET_USER_BY_BATCH = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Keeps the soft keyboard hidden when the activity opens, even though the list header
		// holds an EditText.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attention_list);

		mainHandler = new mHandler();
		couchdb = new Couchdb(getApplicationContext());

		mListView = (ListView) findViewById(R.id.list);
		indexBar = (SideBar) findViewById(R.id.sideBar);
		title = (TextView) findViewById(R.id.attention_list_top_title);

		// Inflated with no parent because it is attached to the WindowManager below, not to the
		// activity's view tree.
		mDialogText = (TextView) LayoutInflater.from(this).inflate(
				R.layout.attention_list_position, null);
		head = LayoutInflater.from(this).inflate(R.layout.attention_list_head, null);
		search = (EditText) head.findViewById(R.id.editText1);
		// The header is added before any adapter is set, which older ListView versions require.
		mListView.addHeaderView(head);

		mDialogText.setVisibility(View.INVISIBLE);

		mWindowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		// Not focusable and not touchable, so the overlay never takes key or touch input away from
		// the list or the search box.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		// Added straight to the window manager, so it must be removed in onDestroy or the view
		// outlives the activity.
		mWindowManager.addView(mDialogText, lp);
		indexBar.setTextView(mDialogText);

		title.setText("社团粉丝");
		search.setInputType(7);

		// Unchecked cast: the caller must put a Serializable List<String> of user ids under this
		// key.
		attentionList = (List<String>) this.getIntent().getExtras()
				.getSerializable("attentionList");

		// The handler and request code are passed so the reply comes back as a message with what
		// == GET_USER_BY_BATCH in mHandler.
		try {
			UserInfoController.getUserInfoByBatch(getApplicationContext(),
					attentionList, mainHandler, GET_USER_BY_BATCH);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}

		search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Done action is handled; any other action returns false so the default
				// handling still runs.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) v.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					String edit = search.getText().toString();
					Map<String, Object> attentionMap = new HashMap<String, Object>();
					List<Map<String, Object>> attentionList = new ArrayList<Map<String, Object>>();
					try {
						// Reads the users cached by mHandler, so searching never makes a network
						// request.
						attentionMap = couchdb.getExistingLocalDocumentById("IGFansTemp");
						if (attentionMap != null && attentionMap.size() != 0) {
							attentionList = (List<Map<String, Object>>) attentionMap
									.get("infor");
							List<Map<String, Object>> searchList = new ArrayList<Map<String, Object>>();
							// Matching is exact and case-sensitive on NAME: "Li" does not match
							// "Li Lei". Empty text keeps every cached user.
							if (edit != null && !edit.equals(""))
								for (Map<String, Object> infor : attentionList) {
									if (infor.get("NAME").equals(edit)) {
										searchList.add(infor);
									}
								} else
								searchList = attentionList;
							List<Content> list = new ArrayList<Content>();
							Content m;
							for (Map<String, Object> infor : searchList) {
								String name = (String) infor.get("NAME");
								// Only the first character of FirstLetterUtil's result is kept; if
								// it returned "zhang", head would be "z" and the row would go
								// under "Z".
								String head = FirstLetterUtil.getFirstLetter(name);
								head = head.substring(0, 1);
								String userId = (String) infor.get("_id");
								String college = (String) infor.get("COLLEGE");
								String school = (String) infor.get("SCHOOL");
								String icon = (String) infor.get("ICON");
								// Only lowercase a–z map to a section letter; anything else,
								// including an uppercase letter, goes under "#".
								if (head.equals("a"))
									m = new Content("A", userId, name, college, school, icon);
								else if (head.equals("b"))
									m = new Content("B", userId, name, college, school, icon);
								else if (head.equals("c"))
									m = new Content("C", userId, name, college, school, icon);
								else if (head.equals("d"))
									m = new Content("D", userId, name, college, school, icon);
								else if (head.equals("e"))
									m = new Content("E", userId, name, college, school, icon);
								else if (head.equals("f"))
									m = new Content("F", userId, name, college, school, icon);
								else if (head.equals("g"))
									m = new Content("G", userId, name, college, school, icon);
								else if (head.equals("h"))
									m = new Content("H", userId, name, college, school, icon);
								else if (head.equals("i"))
									m = new Content("I", userId, name, college, school, icon);
								else if (head.equals("j"))
									m = new Content("J", userId, name, college, school, icon);
								else if (head.equals("k"))
									m = new Content("K", userId, name, college, school, icon);
								else if (head.equals("l"))
									m = new Content("L", userId, name, college, school, icon);
								else if (head.equals("m"))
									m = new Content("M", userId, name, college, school, icon);
								else if (head.equals("n"))
									m = new Content("N", userId, name, college, school, icon);
								else if (head.equals("o"))
									m = new Content("O", userId, name, college, school, icon);
								else if (head.equals("p"))
									m = new Content("P", userId, name, college, school, icon);
								else if (head.equals("q"))
									m = new Content("Q", userId, name, college, school, icon);
								else if (head.equals("r"))
									m = new Content("R", userId, name, college, school, icon);
								else if (head.equals("s"))
									m = new Content("S", userId, name, college, school, icon);
								else if (head.equals("t"))
									m = new Content("T", userId, name, college, school, icon);
								else if (head.equals("u"))
									m = new Content("U", userId, name, college, school, icon);
								else if (head.equals("v"))
									m = new Content("V", userId, name, college, school, icon);
								else if (head.equals("w"))
									m = new Content("W", userId, name, college, school, icon);
								else if (head.equals("x"))
									m = new Content("X", userId, name, college, school, icon);
								else if (head.equals("y"))
									m = new Content("Y", userId, name, college, school, icon);
								else if (head.equals("z"))
									m = new Content("Z", userId, name, college, school, icon);
								else
									m = new Content("#", userId, name, college, school, icon);
								list.add(m);
							}
							// Sorting by PinyinComparator groups rows that share a section letter,
							// which the side bar relies on to jump between sections.
							Collections.sort(list, new PinyinComparator());
							AttentionAdapter adapter = new AttentionAdapter(FansIGActivity.this,
									list, false, false);
							mListView.setAdapter(adapter);
							// The side bar is given the list again after each new adapter so it
							// navigates the rows now shown.
							indexBar.setListView(mListView);
						}
						// The Done action counts as handled even when there is no cached document
						// and the list is left unchanged.
						return true;
					} catch (CouchbaseLiteException e) {
						e.printStackTrace();
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public void onDestroy() {
		// Balances the addView in onCreate before the activity's window goes away.
		mWindowManager.removeView(mDialogText);
		super.onDestroy();
	}

	/**
	 * An inner class so it can reach the activity's views and database. It is created on the main
	 * thread in onCreate, so the no-argument Handler binds to the main Looper and messages run on
	 * the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	class mHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Failure code; only a toast is shown and the list is left as it was.
			case -1:
				Toast.makeText(FansIGActivity.this, "网络请求失败",
						Toast.LENGTH_LONG).show();
				break;
			case GET_USER_BY_BATCH:
				Bundle data = msg.getData();
				Map<String, Object> map = null;
				try {
					// The reply JSON is read from the "json" key of the message bundle; any parse
					// error is printed and leaves map null.
					map = new ObjectMapper().readValue(data.getString("json"), Map.class);
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// A failed parse or a missing USERS key gives null here, and the block below is
				// skipped.
				List<Map<String, Object>> myAttentionList = map == null ? null
						: (List<Map<String, Object>>) map.get("USERS");
				System.out.println("------>fansIGActivity:" + myAttentionList);
				// An empty or missing user list leaves both the cache and the current list
				// untouched.
				if (myAttentionList != null && myAttentionList.size() != 0) {
					Map<String, Object> myAttentionMap = new HashMap<String, Object>();
					// Wrapped under "infor" because the search listener reads the users back from
					// that key.
					myAttentionMap.put("infor", myAttentionList);
					try {
						// A failure to cache is only printed; the list is still shown, but search
						// will not find these users.
						couchdb.addLocalDocumentNoRepeat("IGFansTemp", myAttentionMap);
					} catch (CouchbaseLiteException e1) {
						e1.printStackTrace();
					}

					// Builds the rows the same way as the search listener: first letter from
					// FirstLetterUtil, mapped to a section letter or "#".
					List<Content> list = new ArrayList<Content>();
					Content m;
					for (Map<String, Object> infor : myAttentionList) {
						String name = (String) infor.get("NAME");
						String head = FirstLetterUtil.getFirstLetter(name);
						head = head.substring(0, 1);
						String userId = (String) infor.get("_id");
						String college = (String) infor.get("COLLEGE");
						String school = (String) infor.get("SCHOOL");
						String icon = (String) infor.get("ICON");
						if (head.equals("a"))
							m = new Content("A", userId, name, college, school, icon);
						else if (head.equals("b"))
							m = new Content("B", userId, name, college, school, icon);
						else if (head.equals("c"))
							m = new Content("C", userId, name, college, school, icon);
						else if (head.equals("d"))
							m = new Content("D", userId, name, college, school, icon);
						else if (head.equals("e"))
							m = new Content("E", userId, name, college, school, icon);
						else if (head.equals("f"))
							m = new Content("F", userId, name, college, school, icon);
						else if (head.equals("g"))
							m = new Content("G", userId, name, college, school, icon);
						else if (head.equals("h"))
							m = new Content("H", userId, name, college, school, icon);
						else if (head.equals("i"))
							m = new Content("I", userId, name, college, school, icon);
						else if (head.equals("j"))
							m = new Content("J", userId, name, college, school, icon);
						else if (head.equals("k"))
							m = new Content("K", userId, name, college, school, icon);
						else if (head.equals("l"))
							m = new Content("L", userId, name, college, school, icon);
						else if (head.equals("m"))
							m = new Content("M", userId, name, college, school, icon);
						else if (head.equals("n"))
							m = new Content("N", userId, name, college, school, icon);
						else if (head.equals("o"))
							m = new Content("O", userId, name, college, school, icon);
						else if (head.equals("p"))
							m = new Content("P", userId, name, college, school, icon);
						else if (head.equals("q"))
							m = new Content("Q", userId, name, college, school, icon);
						else if (head.equals("r"))
							m = new Content("R", userId, name, college, school, icon);
						else if (head.equals("s"))
							m = new Content("S", userId, name, college, school, icon);
						else if (head.equals("t"))
							m = new Content("T", userId, name, college, school, icon);
						else if (head.equals("u"))
							m = new Content("U", userId, name, college, school, icon);
						else if (head.equals("v"))
							m = new Content("V", userId, name, college, school, icon);
						else if (head.equals("w"))
							m = new Content("W", userId, name, college, school, icon);
						else if (head.equals("x"))
							m = new Content("X", userId, name, college, school, icon);
						else if (head.equals("y"))
							m = new Content("Y", userId, name, college, school, icon);
						else if (head.equals("z"))
							m = new Content("Z", userId, name, college, school, icon);
						else
							m = new Content("#", userId, name, college, school, icon);
						list.add(m);
					}
					// Sorted before the adapter is built so the rows in each section stay together
					// for the side bar.
					Collections.sort(list, new PinyinComparator());
					AttentionAdapter adapter = new AttentionAdapter(FansIGActivity.this,
							list, false, false);
					mListView.setAdapter(adapter);
					// Hands the filled list to the side bar so touching a letter can move to that
					// section.
					indexBar.setListView(mListView);
				}
				break;

			default:
				break;
			}
		}
	}

}
