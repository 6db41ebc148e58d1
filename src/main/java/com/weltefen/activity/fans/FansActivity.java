/*
 * Shows the signed-in user's fans as a list grouped into first-letter sections, with a side index
 * bar and a search box in the list header. onCreate builds the views, attaches a floating letter
 * overlay to the window, and asks UserInfoController for the fans using a stored key; the reply
 * arrives in mHandler. The handler parses the JSON reply, caches the USERLIST array in the local
 * Couchbase document "MyFans" under "infor", then builds Content rows, sorts them and binds them.
 * Searching reads that cached document back instead of the network, so it finds data only after a
 * reply has been stored. onDestroy removes the overlay that onCreate added.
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
 * 我的粉丝列表
 * 
 */
public class FansActivity extends BaseActivity {
	private ListView mListView;
	private ImageView blankImg;
	private Handler mainHandler;
	private SideBar indexBar;
	private WindowManager mWindowManager;
	/**
	 * The letter overlay is inflated on its own and attached straight to the WindowManager, not to
	 * the layout, so it must be removed in onDestroy.
	 */
	private TextView mDialogText;
	/**
	 * The message code sent with the fans request and matched in mHandler; failures arrive as -1
	 * instead.
	 */
	private final static int GET_MY_FANS = 1;
	private View head;
	private EditText search;
	/**
	 * The local store is shared by the handler, which writes the "MyFans" cache, and by the search
	 * listener, which reads it.
	 */
	private Couchdb couchdb;
	private FrameLayout listFrame;
	/**
	 * Read from preferences in onCreate and sent with the fans request.
	 */
	private String key;
	private TextView title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 页面打开时始终隐藏软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fan_list);
		// The handler is created here on the UI thread, so handleMessage runs there and can touch
		// views directly. It must exist before the request at the end of onCreate so the reply has
		// a target.
		mainHandler = new mHandler();
		couchdb = new Couchdb(getApplicationContext());
		title = (TextView) findViewById(R.id.attention_list_top_title);
		title.setText(getResources().getString(R.string.mine_my_fans));
		mListView = (ListView) findViewById(R.id.list);
		indexBar = (SideBar) findViewById(R.id.sideBar);
		blankImg = (ImageView) findViewById(R.id.blankImg);
		listFrame = (FrameLayout) findViewById(R.id.list_frame);
		mDialogText = (TextView) LayoutInflater.from(this).inflate(R.layout.attention_list_position, null);
		head = LayoutInflater.from(this).inflate(R.layout.attention_list_head, null);
		search = (EditText) head.findViewById(R.id.editText1);
		// The header is added before any adapter is set, because older ListView versions reject
		// header views added after setAdapter.
		mListView.addHeaderView(head);

		mDialogText.setVisibility(View.INVISIBLE);
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// The overlay is a wrap-content, application-level translucent window that takes neither
		// touches nor focus, so it floats above the list without taking input from the list or the
		// side bar.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		mWindowManager.addView(mDialogText, lp);
		indexBar.setTextView(mDialogText);
		search.setInputType(7);
		key = PreferenceUtils.getInstance(getApplicationContext()).getSettingUserTRANSKEY();
		// The reply is handled in mHandler under GET_MY_FANS, and a -1 message shows a failure
		// toast.
		UserInfoController.getMyFans(key, mainHandler, GET_MY_FANS);
		search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Done action runs the search. Returning true consumes it, while other
				// actions return false and fall through to default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
					String edit = search.getText().toString();
					// 从本地数据库进行屏幕过滤
					Map<String, Object> myFansData = new HashMap<String, Object>();
					List<Map<String, Object>> myFansList = new ArrayList<Map<String, Object>>();
					try {
						// Reads the cache written by mHandler. If nothing is returned or the
						// document is empty, the branch below does nothing and the current list
						// stays on screen.
						myFansData = couchdb.getExistingLocalDocumentById("MyFans");
						if (myFansData == null || myFansData.size() == 0) {
							// 暂无粉丝数据
						} else {
							List<Map<String, Object>> slectList = (List<Map<String, Object>>) myFansData.get("infor");
							if (slectList == null) {
								// The handler may store a null "infor" when the reply had no
								// USERLIST, so it is treated as an empty list.
								slectList = new ArrayList<Map<String, Object>>();
							}
							List<Map<String, Object>> myselect = new ArrayList<Map<String, Object>>();
							// An empty query restores the full cached list. Otherwise only entries
							// whose NAME equals the query exactly, case included, are kept, so
							// "Li" matches "Li" but not "Lin".
							if (edit == null || edit.equals("")) {
								myselect = slectList;
							} else {
								for (Map<String, Object> map : slectList) {
									boolean NAME = map.get("NAME").equals(edit);
									if (NAME) {
										myselect.add(map);
									}
								}
							}
							// The rows are rebuilt from the filtered entries on each search rather
							// than reusing the adapter's data.
							List<Content> list = new ArrayList<Content>();
							for (Map<String, Object> map : myselect) {
								String name = (String) map.get("NAME");
								String lable = FirstLetterUtil.getFirstLetter(name);
								// Only the first character of the letter string is kept; for
								// example, "li" becomes "l" and the row is filed under "L".
								lable = lable.substring(0, 1);
								String id = (String) map.get("_id");
								String college = (String) map.get("COLLEGE");
								String school = (String) map.get("SCHOOL");
								String icon = (String) map.get("ICON");
								Content m = null;
								// Only lowercase a to z become a section letter, in upper case.
								// Any other first character, including an upper-case letter or a
								// digit, goes into the "#" section.
								if (lable.equals("a")) {
									m = new Content("A", id, name, college, school, icon);
								} else if (lable.equals("b")) {
									m = new Content("B", id, name, college, school, icon);
								} else if (lable.equals("c")) {
									m = new Content("C", id, name, college, school, icon);
								} else if (lable.equals("d")) {
									m = new Content("D", id, name, college, school, icon);
								} else if (lable.equals("e")) {
									m = new Content("E", id, name, college, school, icon);
								} else if (lable.equals("f")) {
									m = new Content("F", id, name, college, school, icon);
								} else if (lable.equals("g")) {
									m = new Content("G", id, name, college, school, icon);
								} else if (lable.equals("h")) {
									m = new Content("H", id, name, college, school, icon);
								} else if (lable.equals("i")) {
									m = new Content("I", id, name, college, school, icon);
								} else if (lable.equals("j")) {
									m = new Content("J", id, name, college, school, icon);
								} else if (lable.equals("k")) {
									m = new Content("K", id, name, college, school, icon);
								} else if (lable.equals("l")) {
									m = new Content("L", id, name, college, school, icon);
								} else if (lable.equals("m")) {
									m = new Content("M", id, name, college, school, icon);
								} else if (lable.equals("n")) {
									m = new Content("N", id, name, college, school, icon);
								} else if (lable.equals("o")) {
									m = new Content("O", id, name, college, school, icon);
								} else if (lable.equals("p")) {
									m = new Content("P", id, name, college, school, icon);
								} else if (lable.equals("q")) {
									m = new Content("Q", id, name, college, school, icon);
								} else if (lable.equals("r")) {
									m = new Content("R", id, name, college, school, icon);
								} else if (lable.equals("s")) {
									m = new Content("S", id, name, college, school, icon);
								} else if (lable.equals("t")) {
									m = new Content("T", id, name, college, school, icon);
								} else if (lable.equals("u")) {
									m = new Content("U", id, name, college, school, icon);
								} else if (lable.equals("v")) {
									m = new Content("V", id, name, college, school, icon);
								} else if (lable.equals("w")) {
									m = new Content("W", id, name, college, school, icon);
								} else if (lable.equals("x")) {
									m = new Content("X", id, name, college, school, icon);
								} else if (lable.equals("y")) {
									m = new Content("Y", id, name, college, school, icon);
								} else if (lable.equals("z")) {
									m = new Content("Z", id, name, college, school, icon);
								} else {
									m = new Content("#", id, name, college, school, icon);
								}
								list.add(m);
							}
							// 根据a-z进行排序源数据
							Collections.sort(list, new PinyinComparator());
							AttentionAdapter adapter = new AttentionAdapter(FansActivity.this, list, false, false);
							// Each search replaces the previous adapter with a new one, and the
							// side bar is linked to the list again afterward.
							mListView.setAdapter(adapter);
							indexBar.setListView(mListView);
						}
					} catch (CouchbaseLiteException e) {
						// On a read failure the trace is printed and the list is left as it was;
						// the Done action is still consumed.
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
		// Removes the overlay attached in onCreate. Without this call the view would stay attached
		// to the window manager after the activity ends.
		mWindowManager.removeView(mDialogText);
		super.onDestroy();
	}

	@SuppressLint("HandlerLeak")
	class mHandler extends Handler {
		/**
		 * Runs on the main thread. For GET_MY_FANS, the server reply is a JSON string stored under
		 * "json" in the message data.
		 */
		public void handleMessage(Message msg) {
			Bundle data;
			switch (msg.what) {
			case GET_MY_FANS:
				data = msg.getData();
				Map<String, Object> bg = null;
				try {
					// Any parse failure leaves bg null, which ends handling without touching the
					// list or the cache.
					bg = new ObjectMapper().readValue(data.getString("json"), Map.class);
				} catch (JsonParseException e1) {
					e1.printStackTrace();
				} catch (JsonMappingException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				if (bg == null) {
					break;
				}
				List<Map<String, Object>> myFansList = (List<Map<String, Object>>) bg.get("USERLIST");
				System.out.println("------>FansActivitymyFansList:" + myFansList);
				// The blank image and the list frame are shown one at a time: a null or empty
				// USERLIST shows the image, and anything else shows the list.
				if (myFansList == null || myFansList.size() == 0) {
					blankImg.setVisibility(View.VISIBLE);
					listFrame.setVisibility(View.GONE);
				} else {
					blankImg.setVisibility(View.GONE);
					listFrame.setVisibility(View.VISIBLE);
				}
				// 将list存入本地数据库
				Map<String, Object> myFansData = new HashMap<String, Object>();
				// The list is stored before the null check below, so the cached "infor" may be
				// null; the search listener copes with that.
				myFansData.put("infor", myFansList);
				try {
					// A failed write is only printed. The list is still built from this reply, but
					// later searches read whatever the cache held before.
					couchdb.addLocalDocumentNoRepeat("MyFans", myFansData);
				} catch (CouchbaseLiteException e) {
					e.printStackTrace();
				}
				if (myFansList == null) {
					// A null list is replaced only after caching, so the loop sees an empty list
					// and an empty adapter is bound.
					myFansList = new ArrayList<Map<String, Object>>();
				}
				List<Content> list = new ArrayList<Content>();
				// Uses the same mapping as the search listener: the first character of
				// FirstLetterUtil's result, lowercase a to z to its capital, and everything else
				// to "#".
				for (Map<String, Object> map : myFansList) {
					String name = (String) map.get("NAME");
					String lable = FirstLetterUtil.getFirstLetter(name);
					lable = lable.substring(0, 1);
					String id = (String) map.get("_id");
					String college = (String) map.get("COLLEGE");
					String school = (String) map.get("SCHOOL");
					String icon = (String) map.get("ICON");
					Content m = null;
					if (lable.equals("a")) {
						m = new Content("A", id, name, college, school, icon);
					} else if (lable.equals("b")) {
						m = new Content("B", id, name, college, school, icon);
					} else if (lable.equals("c")) {
						m = new Content("C", id, name, college, school, icon);
					} else if (lable.equals("d")) {
						m = new Content("D", id, name, college, school, icon);
					} else if (lable.equals("e")) {
						m = new Content("E", id, name, college, school, icon);
					} else if (lable.equals("f")) {
						m = new Content("F", id, name, college, school, icon);
					} else if (lable.equals("g")) {
						m = new Content("G", id, name, college, school, icon);
					} else if (lable.equals("h")) {
						m = new Content("H", id, name, college, school, icon);
					} else if (lable.equals("i")) {
						m = new Content("I", id, name, college, school, icon);
					} else if (lable.equals("j")) {
						m = new Content("J", id, name, college, school, icon);
					} else if (lable.equals("k")) {
						m = new Content("K", id, name, college, school, icon);
					} else if (lable.equals("l")) {
						m = new Content("L", id, name, college, school, icon);
					} else if (lable.equals("m")) {
						m = new Content("M", id, name, college, school, icon);
					} else if (lable.equals("n")) {
						m = new Content("N", id, name, college, school, icon);
					} else if (lable.equals("o")) {
						m = new Content("O", id, name, college, school, icon);
					} else if (lable.equals("p")) {
						m = new Content("P", id, name, college, school, icon);
					} else if (lable.equals("q")) {
						m = new Content("Q", id, name, college, school, icon);
					} else if (lable.equals("r")) {
						m = new Content("R", id, name, college, school, icon);
					} else if (lable.equals("s")) {
						m = new Content("S", id, name, college, school, icon);
					} else if (lable.equals("t")) {
						m = new Content("T", id, name, college, school, icon);
					} else if (lable.equals("u")) {
						m = new Content("U", id, name, college, school, icon);
					} else if (lable.equals("v")) {
						m = new Content("V", id, name, college, school, icon);
					} else if (lable.equals("w")) {
						m = new Content("W", id, name, college, school, icon);
					} else if (lable.equals("x")) {
						m = new Content("X", id, name, college, school, icon);
					} else if (lable.equals("y")) {
						m = new Content("Y", id, name, college, school, icon);
					} else if (lable.equals("z")) {
						m = new Content("Z", id, name, college, school, icon);
					} else {
						m = new Content("#", id, name, college, school, icon);
					}
					list.add(m);
				}
				// 根据a-z进行排序源数据
				Collections.sort(list, new PinyinComparator());
				AttentionAdapter adapter = new AttentionAdapter(FansActivity.this, list, false, false);
				mListView.setAdapter(adapter);
				// The side bar is linked to the list again after every new adapter is set.
				indexBar.setListView(mListView);
				break;
			case -1:
				// For a failed request only a toast is shown, and the list keeps whatever it was
				// already showing.
				Toast.makeText(FansActivity.this, "网络请求失败", Toast.LENGTH_LONG).show();
				break;
			}
		}
	}

}
