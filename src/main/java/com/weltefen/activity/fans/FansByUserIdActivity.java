/*
 * Shows an alphabetised fan list for the user in the "userId" extra. onCreate builds the list with
 * a search header and a floating letter hint, then asks UserInfoController for the fans, passing
 * mainHandler and GET_MY_FANS as the reply code. mHandler parses the JSON reply and stores its
 * USERLIST in the local Couchbase document. It then turns each entry into a Content tagged with an
 * upper-case initial or "#", sorts the entries with PinyinComparator and shows them through
 * AttentionAdapter. Pressing Done in the search box reads that document back, filters it and
 * rebuilds the list the same way, so a search only finds data once a reply has been stored.
 */
package com.weltefen.activity.fans;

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
 * Shows the fans of the user whose id arrives in the "userId" intent extra. It fetches the list
 * once on create, caches it under the local document "UserFansTemp", and rebuilds the alphabetised list
 * from that cache whenever a search is submitted.
 */
public class FansByUserIdActivity extends BaseActivity {
	/**
	 * Reply code passed to getFansByUserId and matched in mHandler.handleMessage to recognise the
	 * fan-list response.
	 */
	private static final int GET_MY_FANS = 1;

	/**
	 * Opened in onCreate; the handler writes the fetched list into it and the search listener
	 * reads the same document back.
	 */
	private Couchdb couchdb;
	
	private TextView title;

	private ListView mListView;
	private SideBar indexBar;
	/**
	 * Holds mDialogText as a separate window from onCreate until onDestroy removes it.
	 */
	private WindowManager mWindowManager;
	/**
	 * Letter hint that lives outside the activity layout as its own window; it starts invisible
	 * and is handed to indexBar.
	 */
	private TextView mDialogText;
	/**
	 * Lives inside the header view head, not the activity layout, so it is found through
	 * head.findViewById.
	 */
	private EditText search;

	/**
	 * Created with the default constructor on the UI thread, so replies are handled there and
	 * handleMessage can touch the views directly.
	 */
	private Handler mainHandler;

	private View head;

	/**
	 * Read from preferences and sent with the fan-list request.
	 */
	private String transkey;

	/**
	 * Taken from the "userId" extra, so this screen must be started with extras carrying that key.
	 */
	private String userId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate and setContentView so the keyboard stays hidden on entry even
		// though the header holds an EditText.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attention_list);

		// Created before the request is sent so the reply always has a target.
		mainHandler = new mHandler();
		couchdb = new Couchdb(getApplicationContext());

		title = (TextView) findViewById(R.id.attention_list_top_title);
		title.setText(getResources().getString(R.string.mine_my_fans));
		
		// 取得ListView控件
		mListView = (ListView) findViewById(R.id.list);
		// 取得SideBar控件
		indexBar = (SideBar) findViewById(R.id.sideBar);
		// 加载字母提示框布局
		mDialogText = (TextView) LayoutInflater.from(this).inflate(R.layout.attention_list_position, null);
		// Inflated with no parent because it is attached only as a list header, which makes the
		// search box scroll with the list as its first row.
		head = LayoutInflater.from(this).inflate(R.layout.attention_list_head, null);

		search = (EditText) head.findViewById(R.id.editText1);

		// Added before any adapter is set, which older ListView versions require for header views.
		mListView.addHeaderView(head);
		mDialogText.setVisibility(View.INVISIBLE);

		// 取得WindowManager实例。
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// A wrap-content application window that takes neither touches nor focus, so the hint
		// overlays the list without blocking scrolling or typing.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);

		// Added once here and removed in onDestroy; an overlay left attached after the activity
		// ends would leak its window.
		mWindowManager.addView(mDialogText, lp);

		indexBar.setTextView(mDialogText);

		// 输入框输入类型
		search.setInputType(7);

		transkey = PreferenceUtils.getInstance(getApplicationContext()).getSettingUserTRANSKEY();

		// Read once here and reused by the request below.
		userId = this.getIntent().getExtras().getString("userId");

		// 通过接口获得该用户的粉丝列表
		UserInfoController.getFansByUserId(transkey, userId, mainHandler, GET_MY_FANS);

		// 输入框事件
		search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Done action runs a search; other actions return false so the system
				// handles them as usual.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					// 按下完成后，隐藏软键盘
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					// 按名字搜索
					String edit = search.getText().toString();
					
					// If the read below throws, this empty map survives and the size check ends
					// the search without touching the list.
					Map<String, Object> myFansNoRepeat = new HashMap<String, Object>();
					// 从本地获得粉丝列表
					try {
						myFansNoRepeat = couchdb.getExistingLocalDocumentById("UserFansTemp");
					} catch (CouchbaseLiteException e) {
						e.printStackTrace();
					}
					// A missing or empty local document, as before the first reply is stored,
					// leaves the list currently shown unchanged.
					if (myFansNoRepeat == null || myFansNoRepeat.size() == 0) {
						return true;
					} else {
						// The entries sit under "infor", the key the handler uses when storing the
						// fetched list.
						List<Map<String, Object>> fansList = (List<Map<String, Object>>) myFansNoRepeat.get("infor");
						List<Map<String, Object>> userlist = new ArrayList<Map<String, Object>>();
						// The match on NAME is exact and case-sensitive: typing "Li" keeps an
						// entry named "Li" but not "Lily", and an empty box shows every fan.
						if (edit != null && !edit.equals("")) {
							for (Map<String, Object> infor : fansList) {
								if (infor.get("NAME").equals(edit)) {
									userlist.add(infor);
								}
							}
						} else {
							// Shares the stored list rather than copying it; the loop below only
							// reads it.
							userlist = fansList;
						}
						List<Content> list = new ArrayList<Content>();
						for (Map<String, Object> infor : userlist) {
							String name = (String) infor.get("NAME");
							String firStr = FirstLetterUtil.getFirstLetter(name);
							// Only the first character of getFirstLetter's result becomes the
							// section key.
							firStr = firStr.substring(0, 1);

							String userId = (String) infor.get("_id");
							String college = (String) infor.get("COLLEGE");
							String school = (String) infor.get("SCHOOL");
							String icon = (String) infor.get("ICON");
							Content m;
							// A lower-case initial maps to its upper-case section key, so a result
							// starting with "m" gives "M" and one starting with a digit gives "#".
							if (firStr.equals("a")) {
								m = new Content("A", userId, name, college, school, icon);
							} else if (firStr.equals("b")) {
								m = new Content("B", userId, name, college, school, icon);
							} else if (firStr.equals("c")) {
								m = new Content("C", userId, name, college, school, icon);
							} else if (firStr.equals("d")) {
								m = new Content("D", userId, name, college, school, icon);
							} else if (firStr.equals("e")) {
								m = new Content("E", userId, name, college, school, icon);
							} else if (firStr.equals("f")) {
								m = new Content("F", userId, name, college, school, icon);
							} else if (firStr.equals("g")) {
								m = new Content("G", userId, name, college, school, icon);
							} else if (firStr.equals("h")) {
								m = new Content("H", userId, name, college, school, icon);
							} else if (firStr.equals("i")) {
								m = new Content("I", userId, name, college, school, icon);
							} else if (firStr.equals("j")) {
								m = new Content("J", userId, name, college, school, icon);
							} else if (firStr.equals("k")) {
								m = new Content("K", userId, name, college, school, icon);
							} else if (firStr.equals("l")) {
								m = new Content("L", userId, name, college, school, icon);
							} else if (firStr.equals("m")) {
								m = new Content("M", userId, name, college, school, icon);
							} else if (firStr.equals("n")) {
								m = new Content("N", userId, name, college, school, icon);
							} else if (firStr.equals("o")) {
								m = new Content("O", userId, name, college, school, icon);
							} else if (firStr.equals("p")) {
								m = new Content("P", userId, name, college, school, icon);
							} else if (firStr.equals("q")) {
								m = new Content("Q", userId, name, college, school, icon);
							} else if (firStr.equals("r")) {
								m = new Content("R", userId, name, college, school, icon);
							} else if (firStr.equals("s")) {
								m = new Content("S", userId, name, college, school, icon);
							} else if (firStr.equals("t")) {
								m = new Content("T", userId, name, college, school, icon);
							} else if (firStr.equals("u")) {
								m = new Content("U", userId, name, college, school, icon);
							} else if (firStr.equals("v")) {
								m = new Content("V", userId, name, college, school, icon);
							} else if (firStr.equals("w")) {
								m = new Content("W", userId, name, college, school, icon);
							} else if (firStr.equals("x")) {
								m = new Content("X", userId, name, college, school, icon);
							} else if (firStr.equals("y")) {
								m = new Content("Y", userId, name, college, school, icon);
							} else if (firStr.equals("z")) {
								m = new Content("Z", userId, name, college, school, icon);
							} else {
								m = new Content("#", userId, name, college, school, icon);
							}
							list.add(m);
						}
						// Sorting runs only after every entry has been tagged, and each search
						// then replaces the previous adapter with a fresh one.
						Collections.sort(list, new PinyinComparator());
						AttentionAdapter adapter = new AttentionAdapter(FansByUserIdActivity.this, list, false, false);
						mListView.setAdapter(adapter);
						// Called again after each new adapter, as the handler also does.
						indexBar.setListView(mListView);
					}
					return true;// 返回 true，保留软键盘。false，隐藏软键盘
				}
				return false;
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the overlay only while it is still attached, because WindowManager throws when
		// asked to remove a view it does not hold.
		if (mWindowManager != null && mDialogText != null && mDialogText.getParent() != null) {
			mWindowManager.removeView(mDialogText);
		}
	}

	/**
	 * An inner class, so it can reach the activity's list, side bar and local store when a reply
	 * arrives.
	 */
	@SuppressLint("HandlerLeak")
	class mHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// A GET_MY_FANS message carries the response as the "json" string in its data bundle;
			// -1 marks a failed request.
			switch (msg.what) {
			case GET_MY_FANS:
				Bundle data = msg.getData();
				String json = data.getString("json");
				Map<String, Object> content = null;
				ObjectMapper mapper = new ObjectMapper();// 转换器
				try {
					// Any parse or mapping error is printed and leaves content null.
					content = mapper.readValue(json, Map.class);// json转换成map
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e2) {
					e2.printStackTrace();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
				// An unparseable reply ends handling here, so the list stays as it was and no
				// message is shown.
				if (content == null) {
					break;
				}
				// Each USERLIST entry is a map whose NAME, _id, COLLEGE, SCHOOL and ICON values
				// are read below.
				List<Map<String, Object>> myFansList = (List<Map<String, Object>>) content.get("USERLIST");
				System.out.println("------>FansActivitymyFansList:" + myFansList);

				Map<String, Object> myFansNoRepeat = new HashMap<String, Object>();
				// Wrapped under "infor" because the store takes a map; the search listener reads
				// the list back under the same key.
				myFansNoRepeat.put("infor", myFansList);

				// 本地添加粉丝列表
				try {
					// Stores this fetch as the local "UserFansTemp" document that later searches filter.
					couchdb.addLocalDocumentNoRepeat("UserFansTemp", myFansNoRepeat);
				} catch (CouchbaseLiteException e1) {
					e1.printStackTrace();
				}

				// Applies the same tagging as the search path, but to the full fetched list.
				List<Content> list = new ArrayList<Content>();
				for (Map<String, Object> infor : myFansList) {
					String name = (String) infor.get("NAME");
					String firStr = FirstLetterUtil.getFirstLetter(name);
					firStr = firStr.substring(0, 1);

					String userId = (String) infor.get("_id");
					String college = (String) infor.get("COLLEGE");
					String school = (String) infor.get("SCHOOL");
					String icon = (String) infor.get("ICON");
					Content m;
					if (firStr.equals("a")) {
						m = new Content("A", userId, name, college, school, icon);
					} else if (firStr.equals("b")) {
						m = new Content("B", userId, name, college, school, icon);
					} else if (firStr.equals("c")) {
						m = new Content("C", userId, name, college, school, icon);
					} else if (firStr.equals("d")) {
						m = new Content("D", userId, name, college, school, icon);
					} else if (firStr.equals("e")) {
						m = new Content("E", userId, name, college, school, icon);
					} else if (firStr.equals("f")) {
						m = new Content("F", userId, name, college, school, icon);
					} else if (firStr.equals("g")) {
						m = new Content("G", userId, name, college, school, icon);
					} else if (firStr.equals("h")) {
						m = new Content("H", userId, name, college, school, icon);
					} else if (firStr.equals("i")) {
						m = new Content("I", userId, name, college, school, icon);
					} else if (firStr.equals("j")) {
						m = new Content("J", userId, name, college, school, icon);
					} else if (firStr.equals("k")) {
						m = new Content("K", userId, name, college, school, icon);
					} else if (firStr.equals("l")) {
						m = new Content("L", userId, name, college, school, icon);
					} else if (firStr.equals("m")) {
						m = new Content("M", userId, name, college, school, icon);
					} else if (firStr.equals("n")) {
						m = new Content("N", userId, name, college, school, icon);
					} else if (firStr.equals("o")) {
						m = new Content("O", userId, name, college, school, icon);
					} else if (firStr.equals("p")) {
						m = new Content("P", userId, name, college, school, icon);
					} else if (firStr.equals("q")) {
						m = new Content("Q", userId, name, college, school, icon);
					} else if (firStr.equals("r")) {
						m = new Content("R", userId, name, college, school, icon);
					} else if (firStr.equals("s")) {
						m = new Content("S", userId, name, college, school, icon);
					} else if (firStr.equals("t")) {
						m = new Content("T", userId, name, college, school, icon);
					} else if (firStr.equals("u")) {
						m = new Content("U", userId, name, college, school, icon);
					} else if (firStr.equals("v")) {
						m = new Content("V", userId, name, college, school, icon);
					} else if (firStr.equals("w")) {
						m = new Content("W", userId, name, college, school, icon);
					} else if (firStr.equals("x")) {
						m = new Content("X", userId, name, college, school, icon);
					} else if (firStr.equals("y")) {
						m = new Content("Y", userId, name, college, school, icon);
					} else if (firStr.equals("z")) {
						m = new Content("Z", userId, name, college, school, icon);
					} else {
						m = new Content("#", userId, name, college, school, icon);
					}
					list.add(m);
				}
				// The sorted entries go to a new AttentionAdapter, and indexBar is then bound to
				// the updated list.
				Collections.sort(list, new PinyinComparator());
				AttentionAdapter adapter = new AttentionAdapter(FansByUserIdActivity.this, list, false, false);
				mListView.setAdapter(adapter);

				indexBar.setListView(mListView);

				break;
			// The failure code only shows a toast, and any list already shown stays in place.
			case -1:
				Toast.makeText(FansByUserIdActivity.this, "网络请求失败", Toast.LENGTH_LONG).show();
				break;
			}
		}
	}
}
