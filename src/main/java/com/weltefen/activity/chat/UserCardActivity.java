/*
 * Shows the user's followed contacts as a list grouped and sorted by first letter, with a side
 * index bar and a floating letter overlay. On create it asks UserInfoController for the list.
 * mHandler receives the JSON reply, caches its USERLIST in the local Couchbase document
 * "MyAttention" under "infor", and fills the list. Pressing done in the search field reads that
 * cached document instead of the network and keeps only entries whose NAME equals the typed text,
 * or all of them when the text is empty. It then rebuilds the list the same way. The overlay is
 * added to the WindowManager in onCreate and must be removed in onDestroy.
 */
package com.weltefen.activity.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.couchbase.lite.CouchbaseLiteException;
import com.weltefen.R;
import com.weltefen.adapter.usercard.UserCardAdapter;
import com.weltefen.controller.user.UserInfoController;
import com.weltefen.db.couchbase.Couchdb;
import com.weltefen.utils.PreferenceUtils;
import com.weltefen.utils.firstletter.FirstLetterUtil;
import com.weltefen.widget.firstletter.Content;
import com.weltefen.widget.firstletter.PinyinComparator;
import com.weltefen.widget.firstletter.SideBarUserCard;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class UserCardActivity extends Activity {

	private ListView mListView;
	private TextView mDialogText;
	private WindowManager mWindowManager;
	private SideBarUserCard indexBar;
	private View head;
	private EditText search;

	private Handler mainHandler;
	private String transkey;

	/**
	 * GET_MY_ATTENTION is the code passed with the request and matched in mHandler.
	 */
	private static final int GET_MY_ATTENTION = 1;
	private static final int LAUNCH_AT = 2;
	private Couchdb couchdb;
	/**
	 * Holds the last USERLIST from the server. The search path reads the cached document, not this
	 * field.
	 */
	private List<Map<String, Object>> myAttentionList;

	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the soft keyboard stays hidden when the screen opens, even
		// though the search field sits in the list header.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.attention_list_usercard);

		mainHandler = new mHandler();

		couchdb = new Couchdb(getApplicationContext());

		mListView = (ListView) findViewById(R.id.list);

		indexBar = (SideBarUserCard) findViewById(R.id.sideBar);
		mDialogText = (TextView) LayoutInflater.from(this).inflate(
				R.layout.attention_list_position, null);
		head = (View) LayoutInflater.from(this).inflate(
				R.layout.attention_list_head, null);

		search = (EditText) head.findViewById(R.id.editText1);
		// The header holds the search field, so it scrolls with the list and sits at position 0,
		// ahead of the adapter's rows.
		mListView.addHeaderView(head);

		mDialogText.setVisibility(View.INVISIBLE);

		mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

		// The overlay is a separate window that neither takes focus nor receives touches. It shows
		// a letter over the list without blocking scrolling or typing, and it starts invisible.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);

		// This addView pairs with removeView in onDestroy; without that removal the window would
		// outlive the Activity.
		mWindowManager.addView(mDialogText, lp);
		indexBar.setTextView(mDialogText);
		search.setInputType(7);

		transkey = PreferenceUtils.getInstance(getApplicationContext())
				.getSettingUserTRANSKEY();
		// The reply is handled in mHandler under GET_MY_ATTENTION, and -1 is handled there as a
		// network failure.
		UserInfoController.getMyAttention(transkey, mainHandler,
				GET_MY_ATTENTION);

		search.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the done action is handled; it returns true to consume the action. Other
				// actions return false and keep their default behaviour.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) v
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					String edit = search.getText().toString();
					Map<String, Object> myAttentionMap = new HashMap<String, Object>();
					List<Map<String, Object>> myAttentionList_temp = new ArrayList<Map<String, Object>>();
					try {
						// Search never hits the network. If the handler has not yet cached
						// "MyAttention", the document is null or empty and the list is left as it
						// is.
						myAttentionMap = couchdb
								.getExistingLocalDocumentById("MyAttention");
						if (myAttentionMap != null
								&& myAttentionMap.size() != 0) {
							myAttentionList_temp = (List<Map<String, Object>>) myAttentionMap
									.get("infor");
							// This local list shadows the field of the same name, so a search
							// leaves the field unchanged.
							List<Map<String, Object>> myAttentionList = new ArrayList<Map<String, Object>>();
							// Matching is exact, case-sensitive equality with NAME, not a prefix
							// or substring match, and each cached entry needs a NAME or equals
							// throws. Example: typing a full name keeps only entries with exactly
							// that name, while typing part of a name keeps none.
							if (edit != null && !edit.equals("")) {
								for (Map<String, Object> infor : myAttentionList_temp) {
									if (infor.get("NAME").equals(
											edit)) {
										myAttentionList.add(infor);
									}
								}
							} else {
								// Empty text restores the whole cached list.
								myAttentionList = myAttentionList_temp;
							}
							// 录入数据
							List<Content> mDatas = new ArrayList<Content>();
							for (Map<String, Object> infor : myAttentionList) {
								String name = (String) infor.get("NAME");
								String method = FirstLetterUtil
										.getFirstLetter(name);
								// getFirstLetter must return a non-empty string, or substring
								// throws.
								method = method.substring(0, 1);
								String user_id = (String) infor
										.get("_id");
								String college = (String) infor.get("COLLEGE");
								String school = (String) infor.get("SCHOOL");
								String icon = (String) infor.get("ICON");
								Content m;
								// Lowercase a to z map to the matching uppercase section. Anything
								// else, including an uppercase letter or a digit, is filed under
								// #. Example: a result starting with w yields section W.
								if (method.equals("a")) {
									m = new Content("A", user_id, name, college,
											school, icon);
								} else if (method.equals("b")) {
									m = new Content("B", user_id, name, college,
											school, icon);
								} else if (method.equals("c")) {
									m = new Content("C", user_id, name, college,
											school, icon);
								} else if (method.equals("d")) {
									m = new Content("D", user_id, name, college,
											school, icon);
								} else if (method.equals("e")) {
									m = new Content("E", user_id, name, college,
											school, icon);
								} else if (method.equals("f")) {
									m = new Content("F", user_id, name, college,
											school, icon);
								} else if (method.equals("g")) {
									m = new Content("G", user_id, name, college,
											school, icon);
								} else if (method.equals("h")) {
									m = new Content("H", user_id, name, college,
											school, icon);
								} else if (method.equals("i")) {
									m = new Content("I", user_id, name, college,
											school, icon);
								} else if (method.equals("j")) {
									m = new Content("J", user_id, name, college,
											school, icon);
								} else if (method.equals("k")) {
									m = new Content("K", user_id, name, college,
											school, icon);
								} else if (method.equals("l")) {
									m = new Content("L", user_id, name, college,
											school, icon);
								} else if (method.equals("m")) {
									m = new Content("M", user_id, name, college,
											school, icon);
								} else if (method.equals("n")) {
									m = new Content("N", user_id, name, college,
											school, icon);
								} else if (method.equals("o")) {
									m = new Content("O", user_id, name, college,
											school, icon);
								} else if (method.equals("p")) {
									m = new Content("P", user_id, name, college,
											school, icon);
								} else if (method.equals("q")) {
									m = new Content("Q", user_id, name, college,
											school, icon);
								} else if (method.equals("r")) {
									m = new Content("R", user_id, name, college,
											school, icon);
								} else if (method.equals("s")) {
									m = new Content("S", user_id, name, college,
											school, icon);
								} else if (method.equals("t")) {
									m = new Content("T", user_id, name, college,
											school, icon);
								} else if (method.equals("u")) {
									m = new Content("U", user_id, name, college,
											school, icon);
								} else if (method.equals("v")) {
									m = new Content("V", user_id, name, college,
											school, icon);
								} else if (method.equals("w")) {
									m = new Content("W", user_id, name, college,
											school, icon);
								} else if (method.equals("x")) {
									m = new Content("X", user_id, name, college,
											school, icon);
								} else if (method.equals("y")) {
									m = new Content("Y", user_id, name, college,
											school, icon);
								} else if (method.equals("z")) {
									m = new Content("Z", user_id, name, college,
											school, icon);
								} else {
									m = new Content("#", user_id, name, college,
											school, icon);
								}

								mDatas.add(m);
							}

							// 根据a-z进行排序源数据
							Collections.sort(mDatas, new PinyinComparator());
							UserCardAdapter adapter = new UserCardAdapter(
									UserCardActivity.this, mDatas, false, false);
							mListView.setAdapter(adapter);
							indexBar.setListView(mListView);
						}
					} catch (CouchbaseLiteException e) {
						e.printStackTrace();
					}
					return true;
				}
				return false;
			}
		});
		
	}
	
	@Override
	protected void onDestroy() {
		// Removes the overlay window added in onCreate before the Activity goes away.
		mWindowManager.removeView(mDialogText);
		super.onDestroy();
	}

	@SuppressLint("HandlerLeak") class mHandler extends Handler {

		public mHandler() {

		}

		/**
		 * Runs on the main thread, since the handler was created in onCreate.
		 */
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				Toast.makeText(UserCardActivity.this, "网络请求失败", Toast.LENGTH_LONG).show();
				break;
			case GET_MY_ATTENTION:
				Bundle bundle = msg.getData();
				Map<String, Object> map = null;
				try {

					// Parse errors are only printed. map then stays null and the break below
					// leaves the list untouched.
					map = new ObjectMapper().readValue(bundle.getString("json"),
							Map.class);
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (map == null) {
					break;
				}
				// Requires USERLIST to be present in the reply, since the loop below iterates it
				// directly.
				myAttentionList = (List<Map<String, Object>>) map.get("USERLIST");
				System.out.println("------>AttentionActivitymyAttentionList:"+myAttentionList);
				Map<String, Object> myAttentionMap = new HashMap<String, Object>();
				myAttentionMap.put("infor", myAttentionList);
				try {
					// Caches the list as the "MyAttention" document that the search path reads
					// back under "infor". A cache failure is only printed and the list is still
					// shown.
					couchdb.addLocalDocumentNoRepeat("MyAttention",
							myAttentionMap);
				} catch (CouchbaseLiteException e) {
					e.printStackTrace();
				}
				List<Content> mDatas = new ArrayList<Content>();
				for (Map<String, Object> infor : myAttentionList) {
					String name = (String) infor.get("NAME");
					// Uses the same section mapping as the search path: the first character of
					// getFirstLetter is taken, lowercase letters become uppercase sections, and
					// everything else becomes #.
					String method = FirstLetterUtil.getFirstLetter(name);
					method = method.substring(0, 1);
					String user_id = (String) infor.get("_id");
					String college = (String) infor.get("COLLEGE");
					String school = (String) infor.get("SCHOOL");
					String icon = (String) infor.get("ICON");
					Content m;
					if (method.equals("a")) {
						m = new Content("A", user_id, name, college, school,
								icon);
					} else if (method.equals("b")) {
						m = new Content("B", user_id, name, college, school,
								icon);
					} else if (method.equals("c")) {
						m = new Content("C", user_id, name, college, school,
								icon);
					} else if (method.equals("d")) {
						m = new Content("D", user_id, name, college, school,
								icon);
					} else if (method.equals("e")) {
						m = new Content("E", user_id, name, college, school,
								icon);
					} else if (method.equals("f")) {
						m = new Content("F", user_id, name, college, school,
								icon);
					} else if (method.equals("g")) {
						m = new Content("G", user_id, name, college, school,
								icon);
					} else if (method.equals("h")) {
						m = new Content("H", user_id, name, college, school,
								icon);
					} else if (method.equals("i")) {
						m = new Content("I", user_id, name, college, school,
								icon);
					} else if (method.equals("j")) {
						m = new Content("J", user_id, name, college, school,
								icon);
					} else if (method.equals("k")) {
						m = new Content("K", user_id, name, college, school,
								icon);
					} else if (method.equals("l")) {
						m = new Content("L", user_id, name, college, school,
								icon);
					} else if (method.equals("m")) {
						m = new Content("M", user_id, name, college, school,
								icon);
					} else if (method.equals("n")) {
						m = new Content("N", user_id, name, college, school,
								icon);
					} else if (method.equals("o")) {
						m = new Content("O", user_id, name, college, school,
								icon);
					} else if (method.equals("p")) {
						m = new Content("P", user_id, name, college, school,
								icon);
					} else if (method.equals("q")) {
						m = new Content("Q", user_id, name, college, school,
								icon);
					} else if (method.equals("r")) {
						m = new Content("R", user_id, name, college, school,
								icon);
					} else if (method.equals("s")) {
						m = new Content("S", user_id, name, college, school,
								icon);
					} else if (method.equals("t")) {
						m = new Content("T", user_id, name, college, school,
								icon);
					} else if (method.equals("u")) {
						m = new Content("U", user_id, name, college, school,
								icon);
					} else if (method.equals("v")) {
						m = new Content("V", user_id, name, college, school,
								icon);
					} else if (method.equals("w")) {
						m = new Content("W", user_id, name, college, school,
								icon);
					} else if (method.equals("x")) {
						m = new Content("X", user_id, name, college, school,
								icon);
					} else if (method.equals("y")) {
						m = new Content("Y", user_id, name, college, school,
								icon);
					} else if (method.equals("z")) {
						m = new Content("Z", user_id, name, college, school,
								icon);
					} else {
						m = new Content("#", user_id, name, college, school,
								icon);
					}

					mDatas.add(m);
				}

				// 根据a-z进行排序源数据
				Collections.sort(mDatas, new PinyinComparator());
				// The two false flags are the same as in the search path, so both paths build an
				// identical adapter.
				UserCardAdapter adapter = new UserCardAdapter(
						UserCardActivity.this, mDatas, false, false);
				mListView.setAdapter(adapter);
				indexBar.setListView(mListView);
				break;

			}
		}
	}

}
