/*
 * Shows the user's followed list, grouped by first letter, with a side index bar and a name
 * search. onCreate builds the views and adds a floating letter label as a separate window. It then
 * asks UserInfoController for the list, and the reply arrives at mHandler. The handler parses the
 * JSON, saves the "IGS" list in the Couchdb local document "MyAttentingIG" under "infor", and
 * turns each entry into a lettered Content. It then sorts the entries and binds a new
 * AttentionIGAdapter. Pressing Done in the search field rebuilds the list the same way from that
 * saved document, and onDestroy removes the floating label.
 */
package com.weltefen.activity.attenionig;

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
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.couchbase.lite.CouchbaseLiteException;
import com.weltefen.R;
import com.weltefen.activity.BaseActivity;
import com.weltefen.adapter.attentionig.AttentionIGAdapter;
import com.weltefen.controller.user.UserInfoController;
import com.weltefen.db.couchbase.Couchdb;
import com.weltefen.utils.PreferenceUtils;
import com.weltefen.utils.firstletter.FirstLetterUtil;
import com.weltefen.widget.firstletter.Content;
import com.weltefen.widget.firstletter.PinyinComparator;
import com.weltefen.widget.firstletter.SideBarAttentionIG;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class AttentionIGActivity extends BaseActivity {
	/**
	 * Request code passed to the controller and matched against msg.what in mHandler; it must stay
	 * distinct from -1, which the handler treats as a failed request.
	 */
	private final static int GET_MY_ATTENTION_IG = 1;
	private Couchdb couchdb;
	/**
	 * Read from PreferenceUtils in onCreate and sent with the request.
	 */
	private String transkey;
	private Handler mainHandler;
	private View head;
	private ListView mListView;
	/**
	 * Floating label that lives in its own window, not in the layout; it is handed to indexBar and
	 * must be removed in onDestroy.
	 */
	private TextView mDialogText;
	private WindowManager mWindowManager;
	private EditText search;
	private SideBarAttentionIG indexBar;
	private TextView title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Keeps the soft keyboard closed when the screen opens, even though the header holds an
		// EditText.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attention_ig_list);
		mainHandler = new mHandler();
		couchdb = new Couchdb(getApplicationContext());
		mListView = (ListView) findViewById(R.id.list);
		title = (TextView) findViewById(R.id.attention_list_top_title);
		indexBar = (SideBarAttentionIG) findViewById(R.id.sideBar);
		// Inflated with no parent because it is added straight to the WindowManager as its own
		// window.
		mDialogText = (TextView) LayoutInflater.from(this).inflate(
				R.layout.attention_list_position, null);
		head = LayoutInflater.from(this).inflate(R.layout.attention_list_head,
				null);
		search = (EditText) head.findViewById(R.id.editText1);
		// The search field goes in as a list header so it scrolls with the rows; on older Android
		// releases headers must be added before setAdapter, and the adapter is only set later, by
		// the handler or the search callback.
		mListView.addHeaderView(head);

		// The window is added right away, so this visibility alone decides whether the label
		// shows.
		mDialogText.setVisibility(View.INVISIBLE);
		mWindowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);

		// Wrap-content application window that is neither touchable nor focusable, so taps and key
		// input still reach the activity underneath.
		android.view.WindowManager.LayoutParams lp = new android.view.WindowManager.LayoutParams(
				android.view.WindowManager.LayoutParams.WRAP_CONTENT,
				android.view.WindowManager.LayoutParams.WRAP_CONTENT,
				android.view.WindowManager.LayoutParams.TYPE_APPLICATION,
				android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, // 不能抢占聚焦点
				PixelFormat.TRANSLUCENT);
		// Paired with removeView in onDestroy; without that call the added window outlives the
		// activity.
		mWindowManager.addView(mDialogText, lp);
		indexBar.setTextView(mDialogText);
		title.setText(getResources().getString(R.string.my_attention_ig));
		search.setInputType(7);
		transkey = PreferenceUtils.getInstance(getApplicationContext())
				.getSettingUserTRANSKEY();
		// Asynchronous; the result comes back through mainHandler, whose handleMessage reacts to
		// GET_MY_ATTENTION_IG and to -1.
		UserInfoController.getMyAttentionIG(transkey, mainHandler,
				GET_MY_ATTENTION_IG);

		// Search runs only on the IME Done action and filters the saved copy instead of sending a
		// new request.
		search.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Any other action returns false so the default editor handling still runs.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					// 隐藏软键盘
					InputMethodManager imm = (InputMethodManager) v
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					String edit = search.getText().toString();
					Map<String, Object> attentionMap = new HashMap<String, Object>();
					List<Map<String, Object>> attentionList = new ArrayList<Map<String, Object>>();
					try {
						// Reads the document the handler stored; if nothing has been stored yet,
						// the map is null or empty and the search does nothing.
						attentionMap = couchdb
								.getExistingLocalDocumentById("MyAttentingIG");
						if (attentionMap == null
								|| attentionMap.size() == 0) {
							return true;
						}
						// "infor" holds the "IGS" list that the handler saved.
						attentionList = (List<Map<String, Object>>) attentionMap
								.get("infor");
						List<Map<String, Object>> sAttentionList = new ArrayList<Map<String, Object>>();
						// An empty query shows the whole saved list.
						if (edit == null || edit.equals("")) {
							sAttentionList = attentionList;
						} else {

							for (Map<String, Object> infor : attentionList) {
								// Exact, case-sensitive match on NAME, so a partial query such as
								// "Ab" does not find "Abc".
								if (infor.get("NAME").equals(edit)) {
									sAttentionList.add(infor);
								}

							}
						}

						// Same letter bucketing as in mHandler, applied to the filtered entries.
						List<Content> temlist = new ArrayList<Content>();
						for (Map<String, Object> infor : sAttentionList) {
							Content cont = null;
							String name = (String) infor.get("NAME");
							String pinyin = FirstLetterUtil
									.getFirstLetter(name);
							// Only the first character of getFirstLetter's result is used; if it
							// returns "wang", firstLetter is "w" and the section becomes "W".
							String firstLetter = pinyin.substring(0, 1);
							String wellid = (String) infor.get("_id");
							String college = (String) infor.get("COLLEGE");
							// The school field is always passed as null.
							String schoool = null;
							String icon = (String) infor.get("ICON");
							// Only lower-case "a" to "z" map to an upper-case section; anything
							// else, including an upper-case "A" or a digit, falls through to "#".
							if (firstLetter.equals("a")) {
								cont = new Content("A", wellid, name, college,
										schoool, icon);
							} else if (firstLetter.equals("b")) {
								cont = new Content("B", wellid, name, college,
										schoool, icon);
							} else if (firstLetter.equals("c")) {
								cont = new Content("C", wellid, name, college,
										schoool, icon);
							} else if (firstLetter.equals("d")) {
								cont = new Content("D", wellid, name, college,
										schoool, icon);
							} else if (firstLetter.equals("e")) {
								cont = new Content("E", wellid, name, college,
										schoool, icon);
							} else if (firstLetter.equals("f")) {
								cont = new Content("F", wellid, name, college,
										schoool, icon);
							} else if (firstLetter.equals("g")) {
								cont = new Content("G", wellid, name, college,
										schoool, icon);
							} else if (firstLetter.equals("h")) {
								cont = new Content("H", wellid, name, college,
										schoool, icon);
							} else if (firstLetter.equals("i")) {
								cont = new Content("I", wellid, name, college,
										schoool, icon);
							} else if (firstLetter.equals("j")) {
								cont = new Content("J", wellid, name, college,
										schoool, icon);
							} else if (firstLetter.equals("k")) {
								cont = new Content("K", wellid, name, college,
										schoool, icon);
							} else if (firstLetter.equals("l")) {
								cont = new Content("L", wellid, name, college,
										schoool, icon);
							} else if (firstLetter.equals("m")) {
								cont = new Content("M", wellid, name, college,
										schoool, icon);
							} else if (firstLetter.equals("n")) {
								cont = new Content("N", wellid, name, college,
										schoool, icon);
							} else if (firstLetter.equals("o")) {
								cont = new Content("O", wellid, name, college,
										schoool, icon);
							} else if (firstLetter.equals("p")) {
								cont = new Content("P", wellid, name, college,
										schoool, icon);
							} else if (firstLetter.equals("q")) {
								cont = new Content("Q", wellid, name, college,
										schoool, icon);
							} else if (firstLetter.equals("r")) {
								cont = new Content("R", wellid, name, college,
										schoool, icon);
							} else if (firstLetter.equals("s")) {
								cont = new Content("S", wellid, name, college,
										schoool, icon);
							} else if (firstLetter.equals("t")) {
								cont = new Content("T", wellid, name, college,
										schoool, icon);
							} else if (firstLetter.equals("u")) {
								cont = new Content("U", wellid, name, college,
										schoool, icon);
							} else if (firstLetter.equals("v")) {
								cont = new Content("V", wellid, name, college,
										schoool, icon);
							} else if (firstLetter.equals("w")) {
								cont = new Content("W", wellid, name, college,
										schoool, icon);
							} else if (firstLetter.equals("x")) {
								cont = new Content("X", wellid, name, college,
										schoool, icon);
							} else if (firstLetter.equals("y")) {
								cont = new Content("Y", wellid, name, college,
										schoool, icon);
							} else if (firstLetter.equals("z")) {
								cont = new Content("Z", wellid, name, college,
										schoool, icon);
							} else {
								cont = new Content("#", wellid, name, college,
										schoool, icon);
							}
							temlist.add(cont);
						}
						// Sorting with PinyinComparator places the entries for each section
						// together before they are bound.
						Collections.sort(temlist, new PinyinComparator());
						AttentionIGAdapter sortAdapter = new AttentionIGAdapter(
								AttentionIGActivity.this, temlist);
						// Each search installs a fresh adapter, and indexBar is given the list
						// again so its jumps follow the new rows.
						mListView.setAdapter(sortAdapter);
						indexBar.setListView(mListView);
					} catch (CouchbaseLiteException e) {
						e.printStackTrace();
					}
					return true;
				} else {
					return false;
				}

			}

		});
	}

	@Override
	public void onDestroy() {
		// Removes the overlay window added in onCreate before the activity goes away.
		mWindowManager.removeView(mDialogText);
		super.onDestroy();
	}

	/**
	 * Created in onCreate on the main thread with the no-argument constructor, so handleMessage
	 * runs on the UI thread and may touch views; being an inner class, it holds a reference to the
	 * activity.
	 */
	@SuppressLint("HandlerLeak")
	class mHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_MY_ATTENTION_IG:
				Bundle data = msg.getData();
				// The reply JSON arrives as the "json" string in the message bundle.
				ObjectMapper mapper = new ObjectMapper();
				Map<String, Object> map = null;
				try {
					// If parsing fails the exception is only printed and map stays null, so the
					// reply is ignored.
					map = mapper.readValue(data.getString("json"), Map.class);
				} catch (JsonParseException e2) {
					e2.printStackTrace();
				} catch (JsonMappingException e2) {
					e2.printStackTrace();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
				System.out.println("------->AttentionIGActivityMap:" + map);
				if (map == null) {
					break;
				}
				List<Map<String, Object>> myAttentionList = (List<Map<String, Object>>) map
						.get("IGS");
				System.out.println("------>AttentionActivitymyAttentionList:"
						+ myAttentionList);
				// The document id "MyAttentingIG" and the key "infor" must match what the search
				// callback reads.
				Map<String, Object> myAttentionMap = new HashMap<String, Object>();
				myAttentionMap.put("infor", myAttentionList);
				try {
					// Saved before the list is built; if saving fails, the error is printed, the
					// list still shows, and search works off whatever was stored earlier.
					couchdb.addLocalDocumentNoRepeat("MyAttentingIG",
							myAttentionMap);
				} catch (CouchbaseLiteException e1) {
					e1.printStackTrace();
				}

				// Turns each entry into a Content whose section letter comes from the name, as in
				// the search path.
				List<Content> list = new ArrayList<Content>();
				for (Map<String, Object> infor : myAttentionList) {
					Content cont = null;
					String name = (String) infor.get("NAME");
					String pinyin = FirstLetterUtil.getFirstLetter(name);
					String firstLetter = pinyin.substring(0, 1);
					String wellid = (String) infor.get("_id");
					String college = (String) infor.get("COLLEGE");
					String schoool = null;
					String icon = (String) infor.get("ICON");
					if (firstLetter.equals("a")) {
						cont = new Content("A", wellid, name, college,
								schoool, icon);
					} else if (firstLetter.equals("b")) {
						cont = new Content("B", wellid, name, college,
								schoool, icon);
					} else if (firstLetter.equals("c")) {
						cont = new Content("C", wellid, name, college,
								schoool, icon);
					} else if (firstLetter.equals("d")) {
						cont = new Content("D", wellid, name, college,
								schoool, icon);
					} else if (firstLetter.equals("e")) {
						cont = new Content("E", wellid, name, college,
								schoool, icon);
					} else if (firstLetter.equals("f")) {
						cont = new Content("F", wellid, name, college,
								schoool, icon);
					} else if (firstLetter.equals("g")) {
						cont = new Content("G", wellid, name, college,
								schoool, icon);
					} else if (firstLetter.equals("h")) {
						cont = new Content("H", wellid, name, college,
								schoool, icon);
					} else if (firstLetter.equals("i")) {
						cont = new Content("I", wellid, name, college,
								schoool, icon);
					} else if (firstLetter.equals("j")) {
						cont = new Content("J", wellid, name, college,
								schoool, icon);
					} else if (firstLetter.equals("k")) {
						cont = new Content("K", wellid, name, college,
								schoool, icon);
					} else if (firstLetter.equals("l")) {
						cont = new Content("L", wellid, name, college,
								schoool, icon);
					} else if (firstLetter.equals("m")) {
						cont = new Content("M", wellid, name, college,
								schoool, icon);
					} else if (firstLetter.equals("n")) {
						cont = new Content("N", wellid, name, college,
								schoool, icon);
					} else if (firstLetter.equals("o")) {
						cont = new Content("O", wellid, name, college,
								schoool, icon);
					} else if (firstLetter.equals("p")) {
						cont = new Content("P", wellid, name, college,
								schoool, icon);
					} else if (firstLetter.equals("q")) {
						cont = new Content("Q", wellid, name, college,
								schoool, icon);
					} else if (firstLetter.equals("r")) {
						cont = new Content("R", wellid, name, college,
								schoool, icon);
					} else if (firstLetter.equals("s")) {
						cont = new Content("S", wellid, name, college,
								schoool, icon);
					} else if (firstLetter.equals("t")) {
						cont = new Content("T", wellid, name, college,
								schoool, icon);
					} else if (firstLetter.equals("u")) {
						cont = new Content("U", wellid, name, college,
								schoool, icon);
					} else if (firstLetter.equals("v")) {
						cont = new Content("V", wellid, name, college,
								schoool, icon);
					} else if (firstLetter.equals("w")) {
						cont = new Content("W", wellid, name, college,
								schoool, icon);
					} else if (firstLetter.equals("x")) {
						cont = new Content("X", wellid, name, college,
								schoool, icon);
					} else if (firstLetter.equals("y")) {
						cont = new Content("Y", wellid, name, college,
								schoool, icon);
					} else if (firstLetter.equals("z")) {
						cont = new Content("Z", wellid, name, college,
								schoool, icon);
					} else {
						cont = new Content("#", wellid, name, college,
								schoool, icon);
					}
					list.add(cont);
				}
				Collections.sort(list, new PinyinComparator());

				AttentionIGAdapter adapter = new AttentionIGAdapter(
						AttentionIGActivity.this, list);
				// A new adapter replaces any earlier one, and indexBar is pointed at the list
				// again.
				mListView.setAdapter(adapter);
				indexBar.setListView(mListView);
				
				break;
			// -1 marks a failed request and shows a long toast saying the network request failed.
			case -1:
				Toast.makeText(AttentionIGActivity.this, "网络请求失败", Toast.LENGTH_LONG)
						.show();
				break;
			}
		}

	}
}
