/*
 * Shows the user's followed-people list as an alphabetically indexed ListView with a search box
 * and a right-hand letter sidebar. onCreate builds the views, adds a floating letter overlay to
 * the WindowManager and asks UserInfoController for the list, passing mainHandler and
 * GET_MY_ATTENTION. mHandler parses the JSON reply, caches the user list in the local Couchbase
 * document "MyAttention" under "infor", then builds, sorts and displays Content rows. A search on
 * the keyboard's Done action reads only that cached document, so it can change the list only after
 * a successful reply has been stored. onDestroy removes the overlay that onCreate added.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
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
 * Fetches the list remotely on creation and filters the local cached copy on search; both paths
 * build the adapter with the same letter-grouping steps.
 */
public class AttentionActivity extends BaseActivity {

	/**
	 * Passed to getMyAttention and matched against msg.what in mHandler to recognise the list
	 * reply.
	 */
	private final static int GET_MY_ATTENTION = 1;

	/**
	 * Floating letter label shown over the window while the sidebar is touched; it is added to
	 * mWindowManager in onCreate and must be removed in onDestroy.
	 */
	private TextView mDialogText;
	private WindowManager mWindowManager;
	private ListView mListView;
	// 设置一个右侧边栏导航索引表
	private SideBar indexBar;
	private EditText search;
	private View head;

	/**
	 * Read from preferences once in onCreate and sent with the list request.
	 */
	private String transkey;
	private Handler mainHandler;

	/**
	 * Holds the "MyAttention" local document that the handler writes and the search reads back.
	 */
	private Couchdb couchdb;

	/**
	 * blankImg and listFrame are toggled against each other: the image shows when the reply has no
	 * users, the list frame otherwise.
	 */
	private ImageView blankImg;
	private FrameLayout listFrame;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the keyboard stays hidden on entry even though the header
		// contains an EditText.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attention_list);
		// Created on the main thread without a Looper argument, so its messages are handled on the
		// UI thread, where touching views in handleMessage is allowed.
		mainHandler = new mHandler();

		couchdb = new Couchdb(getApplicationContext());

		mListView = (ListView) findViewById(R.id.list);
		indexBar = (SideBar) findViewById(R.id.sideBar);
		blankImg = (ImageView) findViewById(R.id.blankImg);
		listFrame = (FrameLayout) findViewById(R.id.list_frame);

		// 在ListView中添加一个带有编辑框的View
		mDialogText = (TextView) LayoutInflater.from(
				AttentionActivity.this).inflate(
				R.layout.attention_list_position, null);
		// The search header is inflated separately and added as a ListView header, so it scrolls
		// with the rows and survives every later setAdapter call.
		head = LayoutInflater.from(this).inflate(R.layout.attention_list_head,
				null);

		search = (EditText) head.findViewById(R.id.editText1);

		// 将编辑框和联系人名单加到ListView里
		mListView.addHeaderView(head);
		// The overlay starts hidden; the sidebar receives it through setTextView and controls its
		// visibility.
		mDialogText.setVisibility(View.INVISIBLE);
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// FLAG_NOT_FOCUSABLE and FLAG_NOT_TOUCHABLE keep the overlay from taking input focus or
		// touches, so the list and sidebar underneath still receive them.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		mWindowManager.addView(mDialogText, lp);

		indexBar.setTextView(mDialogText);

		search.setInputType(0x00000007);

		transkey = PreferenceUtils.getInstance(getApplicationContext())
				.getSettingUserTRANSKEY();

		// Starts the remote fetch; the result arrives later as a message with what
		// GET_MY_ATTENTION, or -1 on failure, handled by mHandler.
		UserInfoController.getMyAttention(transkey, mainHandler,
				GET_MY_ATTENTION);

		search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				// Only the Done action runs a search; returning true consumes it, while any other
				// action returns false and is left to default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) v
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					// Hides the keyboard before filtering so the refreshed list is not covered.
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					// search
					String edit = search.getText().toString();

					Map<String, Object> attentionMap = new HashMap<String, Object>();
					List<Map<String, Object>> attentionList = new ArrayList<Map<String, Object>>();
					try {
						// Searches the cached copy rather than the server; when the document is
						// absent or empty, the block below is skipped and the current list stays
						// unchanged.
						attentionMap = couchdb
								.getExistingLocalDocumentById("MyAttention");

						if (attentionMap != null && attentionMap.size() != 0) {
							// The cached document stores the user list under "infor", the key the
							// handler wrote.
							attentionList = (List<Map<String, Object>>) attentionMap
									.get("infor");
							List<Map<String, Object>> search = new ArrayList<Map<String, Object>>();
							// A non-empty query keeps only entries whose NAME equals the query
							// exactly, so "Li" does not match "Li Ming"; an empty query shows the
							// whole cached list.
							if (edit != null && !edit.equals("")) {
								for (Map<String, Object> infor : attentionList) {
									if (infor.get("NAME").equals(edit)) {
										search.add(infor);
									}
								}
							} else {
								search = attentionList;
							}

							List<Content> list = new ArrayList<Content>();

							for (Map<String, Object> infor : search) {
								String name = (String) infor.get("NAME"); // 获取中文名字
								// Each row's section comes from the first character of
								// FirstLetterUtil's result; for example, a result starting with
								// "w" gives section "W".
								String firstLetter = FirstLetterUtil
										.getFirstLetter(name); // 取其首字符
								firstLetter = firstLetter.substring(0, 1);

								String id = (String) infor.get("_id");
								String college = (String) infor.get("COLLEGE");
								String school = (String) infor.get("SCHOOL");
								String icon = (String) infor.get("ICON");

								Content m = null;

								// Only lowercase a–z map to an uppercase section; any other first
								// character, including an uppercase one, falls through to "#".
								if (firstLetter.equals("a")) {
									m = new Content("A", id, name, college,
											school, icon);
								} else if (firstLetter.equals("b")) {
									m = new Content("B", id, name, college,
											school, icon);
								} else if (firstLetter.equals("c")) {
									m = new Content("C", id, name, college,
											school, icon);
								} else if (firstLetter.equals("d")) {
									m = new Content("D", id, name, college,
											school, icon);
								} else if (firstLetter.equals("e")) {
									m = new Content("E", id, name, college,
											school, icon);
								} else if (firstLetter.equals("f")) {
									m = new Content("F", id, name, college,
											school, icon);
								} else if (firstLetter.equals("g")) {
									m = new Content("G", id, name, college,
											school, icon);
								} else if (firstLetter.equals("h")) {
									m = new Content("H", id, name, college,
											school, icon);
								} else if (firstLetter.equals("i")) {
									m = new Content("I", id, name, college,
											school, icon);
								} else if (firstLetter.equals("j")) {
									m = new Content("J", id, name, college,
											school, icon);
								} else if (firstLetter.equals("k")) {
									m = new Content("K", id, name, college,
											school, icon);
								} else if (firstLetter.equals("l")) {
									m = new Content("L", id, name, college,
											school, icon);
								} else if (firstLetter.equals("m")) {
									m = new Content("M", id, name, college,
											school, icon);
								} else if (firstLetter.equals("n")) {
									m = new Content("N", id, name, college,
											school, icon);
								} else if (firstLetter.equals("o")) {
									m = new Content("O", id, name, college,
											school, icon);
								} else if (firstLetter.equals("p")) {
									m = new Content("P", id, name, college,
											school, icon);
								} else if (firstLetter.equals("q")) {
									m = new Content("Q", id, name, college,
											school, icon);
								} else if (firstLetter.equals("r")) {
									m = new Content("R", id, name, college,
											school, icon);
								} else if (firstLetter.equals("s")) {
									m = new Content("S", id, name, college,
											school, icon);
								} else if (firstLetter.equals("t")) {
									m = new Content("T", id, name, college,
											school, icon);
								} else if (firstLetter.equals("u")) {
									m = new Content("U", id, name, college,
											school, icon);
								} else if (firstLetter.equals("v")) {
									m = new Content("V", id, name, college,
											school, icon);
								} else if (firstLetter.equals("w")) {
									m = new Content("W", id, name, college,
											school, icon);
								} else if (firstLetter.equals("x")) {
									m = new Content("X", id, name, college,
											school, icon);
								} else if (firstLetter.equals("y")) {
									m = new Content("Y", id, name, college,
											school, icon);
								} else if (firstLetter.equals("z")) {
									m = new Content("Z", id, name, college,
											school, icon);
								} else {// 全是数字之类的没拼音的名字。
									m = new Content("#", id, name, college,
											school, icon);
								}
								list.add(m);
							}
							// Sorting with PinyinComparator orders rows by their section so the
							// sidebar can jump to a letter's first row.
							Collections.sort(list, new PinyinComparator());

							// A new adapter replaces the old one each time; the two false flags
							// are passed the same way as in the handler.
							AttentionAdapter adapter = new AttentionAdapter(
									AttentionActivity.this, list, false, false);
							mListView.setAdapter(adapter);

							// Rebinds the sidebar to the list after the adapter change so letter
							// taps land on the current rows.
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
		// Removes the overlay added in onCreate before the activity goes away, since it belongs to
		// the WindowManager and not to the activity's layout.
		mWindowManager.removeView(mDialogText);
		super.onDestroy();
	}

	/**
	 * Non-static inner class so it can reach the activity's views and couchdb; the lint warning
	 * about that is suppressed.
	 */
	@SuppressLint("HandlerLeak")
	class mHandler extends Handler {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_MY_ATTENTION:

				Bundle bundle = msg.getData();
				// The reply body comes as a JSON string under the "json" key of the message
				// bundle.
				String result = bundle.getString("json");
				ObjectMapper objectMapper = new ObjectMapper();
				Map<String, Object> maps = null;

				try {
					// Any parse or I/O failure leaves maps null, which the next check reports the
					// same way as a failed request.
					maps = objectMapper.readValue(result, Map.class);
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// A body that could not be parsed is handled like a failed request.
				if (maps == null) {
					Toast.makeText(AttentionActivity.this, "网络请求失败",
							Toast.LENGTH_LONG).show();
					break;
				}

				// The users are read from the "USERLIST" key; a missing key yields null and is
				// handled like an empty list.
				List<Map<String, Object>> myAttentionList = (List<Map<String, Object>>) maps
						.get("USERLIST");
				System.out.println("------>AttentionActivity"
						+ "myAttentionList:" + myAttentionList);

				// A null or empty list shows the blank image and hides the list frame, for example
				// when the user follows nobody.
				if (myAttentionList == null || myAttentionList.size() == 0) {
					blankImg.setVisibility(View.VISIBLE);
					listFrame.setVisibility(View.GONE);
				} else {
					blankImg.setVisibility(View.GONE);
					listFrame.setVisibility(View.VISIBLE);
				}

				Map<String, Object> myAttentionMap = new HashMap<String, Object>();
				myAttentionMap.put("infor", myAttentionList);

				try {
					// Stores the list, even a null one, as the "MyAttention" document that the
					// search reads; a storage failure is only logged and the list is still shown.
					couchdb.addLocalDocumentNoRepeat("MyAttention",
							myAttentionMap);
				} catch (CouchbaseLiteException e) {
					e.printStackTrace();
				}

				// Replaced with an empty list only after caching, so the loop below runs zero
				// times instead of failing on null.
				if (myAttentionList == null) {
					myAttentionList = new ArrayList<Map<String, Object>>();
				}

				List<Content> mInfor = new ArrayList<Content>();
				// Builds one Content per user with the same first-letter rule as the search path,
				// so both paths show the same sections.
				for (Map<String, Object> infor : myAttentionList) {
					String name = (String) infor.get("NAME"); // 获取中文名字
					String firstLetter = FirstLetterUtil.getFirstLetter(name); // 取其首字符
					firstLetter = firstLetter.substring(0, 1);

					String id = (String) infor.get("_id");
					String college = (String) infor.get("COLLEGE");
					String school = (String) infor.get("SCHOOL");
					String icon = (String) infor.get("ICON");

					Content m = null;

					if (firstLetter.equals("a")) {
						m = new Content("A", id, name, college, school, icon);
					} else if (firstLetter.equals("b")) {
						m = new Content("B", id, name, college, school, icon);
					} else if (firstLetter.equals("c")) {
						m = new Content("C", id, name, college, school, icon);
					} else if (firstLetter.equals("d")) {
						m = new Content("D", id, name, college, school, icon);
					} else if (firstLetter.equals("e")) {
						m = new Content("E", id, name, college, school, icon);
					} else if (firstLetter.equals("f")) {
						m = new Content("F", id, name, college, school, icon);
					} else if (firstLetter.equals("g")) {
						m = new Content("G", id, name, college, school, icon);
					} else if (firstLetter.equals("h")) {
						m = new Content("H", id, name, college, school, icon);
					} else if (firstLetter.equals("i")) {
						m = new Content("I", id, name, college, school, icon);
					} else if (firstLetter.equals("j")) {
						m = new Content("J", id, name, college, school, icon);
					} else if (firstLetter.equals("k")) {
						m = new Content("K", id, name, college, school, icon);
					} else if (firstLetter.equals("l")) {
						m = new Content("L", id, name, college, school, icon);
					} else if (firstLetter.equals("m")) {
						m = new Content("M", id, name, college, school, icon);
					} else if (firstLetter.equals("n")) {
						m = new Content("N", id, name, college, school, icon);
					} else if (firstLetter.equals("o")) {
						m = new Content("O", id, name, college, school, icon);
					} else if (firstLetter.equals("p")) {
						m = new Content("P", id, name, college, school, icon);
					} else if (firstLetter.equals("q")) {
						m = new Content("Q", id, name, college, school, icon);
					} else if (firstLetter.equals("r")) {
						m = new Content("R", id, name, college, school, icon);
					} else if (firstLetter.equals("s")) {
						m = new Content("S", id, name, college, school, icon);
					} else if (firstLetter.equals("t")) {
						m = new Content("T", id, name, college, school, icon);
					} else if (firstLetter.equals("u")) {
						m = new Content("U", id, name, college, school, icon);
					} else if (firstLetter.equals("v")) {
						m = new Content("V", id, name, college, school, icon);
					} else if (firstLetter.equals("w")) {
						m = new Content("W", id, name, college, school, icon);
					} else if (firstLetter.equals("x")) {
						m = new Content("X", id, name, college, school, icon);
					} else if (firstLetter.equals("y")) {
						m = new Content("Y", id, name, college, school, icon);
					} else if (firstLetter.equals("z")) {
						m = new Content("Z", id, name, college, school, icon);
					} else {// 全是数字之类的没拼音的名字。
						m = new Content("#", id, name, college, school, icon);
					}
					mInfor.add(m);
				}
				// Sorted before the adapter is built so rows of one letter sit together for the
				// sidebar.
				Collections.sort(mInfor, new PinyinComparator());

				AttentionAdapter adapter = new AttentionAdapter(
						AttentionActivity.this, mInfor, false, false);
				mListView.setAdapter(adapter);

				// Binding the sidebar after setAdapter makes its letter jumps use the rows just
				// shown.
				indexBar.setListView(mListView);

				break;
			// A what of -1 shows the same network-failure toast and leaves the current list as it
			// is.
			case -1:
				Toast.makeText(AttentionActivity.this, "网络请求失败",
						Toast.LENGTH_LONG).show();
				break;
			}
		}

	}

}
