/*
 * Shows the interest groups the signed-in user manages as a letter-indexed list, with a search box
 * in its header row. onCreate requests the user's groups with the stored transkey. mHandler parses
 * the JSON reply, stores its IGS array under "infor" in the local Couchbase document "MyJoinIG",
 * and builds sorted Content rows for a new adapter. The search listener reads only that stored
 * document and never the network, so it has nothing to filter until a reply has been stored. A
 * letter overlay is added to the window in onCreate and removed in onDestroy, so those two calls
 * must stay paired.
 */
package com.weltefen.activity.interestgroup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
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

public class  MyManageActivity extends BaseActivity{
	private ListView mListView;
	private SideBarAttentionIG indexBar;
	private WindowManager mWindowManager;
	/**
	 * Letter overlay handed to indexBar; it is added directly to the WindowManager rather than to
	 * the layout, which is why onDestroy has to remove it.
	 */
	private TextView mDialogText;
	private View head;
	private  EditText search;
	private Handler mainHandler;
	private Couchdb couchdb;
	/**
	 * What-code passed with the group request and matched in mHandler to recognise the reply;
	 * mHandler treats what -1 as a failed request.
	 */
	private static final int GET_MY_JOIN_IG = 1;
	/**
	 * User token read from preferences and sent with the group request.
	 */
	private String transkey;
	private TextView title;//标题
	private Button createIG;//创建社团按钮

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Applied to the window at the start, so the soft keyboard stays hidden when the screen
		// opens even though the header row holds an EditText.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attention_ig_list);
		// Created on the main thread, so messages sent to it run on the UI thread, where the list
		// views may be changed.
		mainHandler = new mHandler();
		couchdb = new Couchdb(getApplicationContext());//couchdb数据库
		mListView = (ListView) findViewById(R.id.list);//获取listview控件
		indexBar = (SideBarAttentionIG) findViewById(R.id.sideBar);//获取SideBar 控件
		title = (TextView) findViewById(R.id.attention_list_top_title);
		createIG = (Button)findViewById(R.id.manage_ig_right_btn);
		// Inflated with no parent because it is shown in its own window below, not in the activity
		// layout.
		mDialogText = (TextView) LayoutInflater.from(this).inflate(R.layout.attention_list_position, null);//提示A-Z
		head = LayoutInflater.from(this).inflate(R.layout.attention_list_head, null);//动态生成head view
		search = (EditText) head.findViewById(R.id.editText1);//搜索控件
		// Added before any setAdapter call, which older platforms require; the header becomes the
		// list's first row, above the groups.
		mListView.addHeaderView(head);//EditText 添加到listview
		mDialogText.setVisibility(View.INVISIBLE);
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// A wrap-content, translucent, non-touchable and non-focusable window, so the overlay
		// never takes touches or focus from the list under it.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		// Added while still INVISIBLE; onDestroy removes this same view, and without that the
		// window would leak when the activity ends.
		mWindowManager.addView(mDialogText, lp);
		indexBar.setTextView(mDialogText);
		title.setText("我管理的社团");
		createIG.setVisibility(View.VISIBLE);
		// Plain text input, so group names can be typed into the search box.
		search.setInputType(InputType.TYPE_CLASS_TEXT);
		transkey = PreferenceUtils.getInstance(getApplicationContext()).getSettingUserTRANSKEY();// 获取用户transkey
		// mHandler expects the reply as a GET_MY_JOIN_IG message whose data holds the JSON under
		// "json", and handles what -1 as a failure.
		UserInfoController.getMyJoinIG(transkey, mainHandler,GET_MY_JOIN_IG);
		search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the Done action runs a search; any other action returns false, so the
				// editor keeps its default handling.
				if(actionId == EditorInfo.IME_ACTION_DONE){
					//隐藏软键盘
					InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					//搜索
					String edit = search.getText().toString();
					Map<String,Object> attentionMap =  new HashMap<String, Object>();
					List<Content> list = new ArrayList<Content>();
					try {
						// The search works from the group list mHandler stored, not from a fresh
						// network request.
						attentionMap = couchdb.getExistingLocalDocumentById("MyJoinIG");
						// With no stored document the list on screen is left as it is, and the
						// Done action still counts as handled.
						if (attentionMap==null||attentionMap.size() == 0) {
							
						} else {
							List<Map<String, Object>> attentionList = (List<Map<String, Object>>) attentionMap.get("infor");
							
							List<Map<String, Object>> searchList = new ArrayList<Map<String, Object>>();//搜索结果列表
							// Empty text shows the whole stored list; otherwise an entry is kept
							// only if its NAME equals the text exactly, so typing "Chess" matches
							// "Chess" but not "Chess Club".
							if(edit != null && !edit.equals("")){
							for (Map<String, Object> infor : attentionList) {
								if(infor.get("NAME").equals(edit)){
									searchList.add(infor);
								}
							}
							}else{
								searchList = attentionList;
							}
							// Each entry becomes a Content row whose section comes from the first
							// character of FirstLetterUtil's result: a lowercase a to z becomes
							// its capital, and anything else, such as a digit, goes under "#".
							for (Map<String, Object> infor : searchList) {
								Content m;
								String name = (String) infor.get("NAME");
								String title = FirstLetterUtil.getFirstLetter(name);
								title = title.substring(0, 1);
								String userId = (String) infor.get("_id");
								String college = (String) infor.get("COLLEGE");
								String school = (String) infor.get("SCHOOL");
								String icon = (String) infor.get("ICON");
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
							// Sorted with PinyinComparator before a fresh adapter replaces the
							// current one; indexBar is then pointed at the list again so its
							// letters match the new rows.
							Collections.sort(list, new PinyinComparator());
							AttentionIGAdapter adapter = new AttentionIGAdapter(MyManageActivity.this, list);
							mListView.setAdapter(adapter);
							indexBar.setListView(mListView);
						}
						// Both exits return true, so the Done action is consumed even when the
						// database read throws.
						return true;
					} catch (CouchbaseLiteException e) {
						e.printStackTrace();
					}
					return true;
				}
				return false;
			}
		});
		createIG.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//进入新建社团界面
				Intent intent = new Intent(MyManageActivity.this, CreateIGActivity.class);
				startActivity(intent);
			}
		});
	}
	
	@Override
	public void onDestroy() {
		// Removes the overlay window added in onCreate; the view must still be attached at this
		// point, or removeView fails.
		mWindowManager.removeView(mDialogText);
		super.onDestroy();
	}

	/**
	 * Handles replies to the group request on the main thread: GET_MY_JOIN_IG carries the JSON, -1
	 * shows a failure toast, and any other code is ignored.
	 */
	@SuppressLint("HandlerLeak")
	class mHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_MY_JOIN_IG:
				Bundle data = msg.getData();
				ObjectMapper mapper = new ObjectMapper();
				Map<String, Object> map = null;
				try{
					// On a parse failure map stays null, and the reply is dropped below. The
					// exceptions are only printed and are not turned into the -1 path.
					map = mapper.readValue(data.getString("json"),
							Map.class);
				}catch(JsonParseException e){
					e.printStackTrace();
				}catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (map == null) {
					break;
				}
				System.out.println("------>MyManageActivityMap:"+map);
				// The IGS array supplies the rows, and it is stored under "infor" because the
				// search listener reads that key back.
				List<Map<String,Object>> myAttentionList = (List<Map<String,Object>>) map.get("IGS");
				System.out.println("------>AttentionActivitymyAttentionList:"+myAttentionList);
				Map<String,Object> myAttentionMap = new HashMap<String,Object>();
				myAttentionMap.put("infor",myAttentionList);
				try {
					// A failed store is only printed; the list below is still built from this
					// reply, but later searches read whatever the document held before.
					couchdb.addLocalDocumentNoRepeat("MyJoinIG",myAttentionMap);
					
				} catch (CouchbaseLiteException e1) {
					e1.printStackTrace();
				}
				// Same letter-to-section mapping as the search listener, so any change to the
				// sections has to be made in both places.
				Content m;
				List<Content> list = new ArrayList<Content>();
				//遍历列表 为content 分配字母
				for (Map<String,Object> infor : myAttentionList) {
					//遍历列表
					String name = (String) infor.get("NAME");
					String title = FirstLetterUtil.getFirstLetter(name);
					title = title.substring(0, 1);
					String userId = (String)infor.get("_id");
					String college = (String)infor.get("COLLEGE");
					String school = (String)infor.get("SCHOOL");
					String icon = (String)infor.get("ICON");
					if (title.equals("a")) {
						m = new Content("A", userId, name, college, school ,icon);
					} else if (title.equals("b")) {
						m = new Content("B", userId, name, college, school ,icon);
					} else if (title.equals("c")) {
						m = new Content("C", userId, name, college, school ,icon);
					} else if (title.equals("d")) {
						m = new Content("D", userId, name, college, school ,icon);
					} else if (title.equals("e")) {
						m = new Content("E", userId, name, college, school ,icon);
					} else if (title.equals("f")) {
						m = new Content("F", userId, name, college, school ,icon);
					} else if (title.equals("g")) {
						m = new Content("G", userId, name, college, school ,icon);
					} else if (title.equals("h")) {
						m = new Content("H", userId, name, college, school ,icon);
					} else if (title.equals("i")) {
						m = new Content("I", userId, name, college, school ,icon);
					} else if (title.equals("j")) {
						m = new Content("J", userId, name, college, school ,icon);
					} else if (title.equals("k")) {
						m = new Content("K", userId, name, college, school ,icon);
					} else if (title.equals("l")) {
						m = new Content("L", userId, name, college, school ,icon);
					} else if (title.equals("m")) {
						m = new Content("M", userId, name, college, school ,icon);
					} else if (title.equals("n")) {
						m = new Content("N", userId, name, college, school ,icon);
					} else if (title.equals("o")) {
						m = new Content("O", userId, name, college, school ,icon);
					} else if (title.equals("p")) {
						m = new Content("P", userId, name, college, school ,icon);
					} else if (title.equals("q")) {
						m = new Content("Q", userId, name, college, school ,icon);
					} else if (title.equals("r")) {
						m = new Content("R", userId, name, college, school ,icon);
					} else if (title.equals("s")) {
						m = new Content("S", userId, name, college, school ,icon);
					} else if (title.equals("t")) {
						m = new Content("T", userId, name, college, school ,icon);
					} else if (title.equals("u")) {
						m = new Content("U", userId, name, college, school ,icon);
					} else if (title.equals("v")) {
						m = new Content("V", userId, name, college, school ,icon);
					} else if (title.equals("w")) {
						m = new Content("W", userId, name, college, school ,icon);
					} else if (title.equals("x")) {
						m = new Content("X", userId, name, college, school ,icon);
					} else if (title.equals("y")) {
						m = new Content("Y", userId, name, college, school ,icon);
					} else if (title.equals("z")) {
						m = new Content("Z", userId, name, college, school ,icon);
					} else {
						m = new Content("#", userId, name, college, school ,icon);
					}
					list.add(m);
				}
				Collections.sort(list, new PinyinComparator());
				// A new adapter on each reply replaces whatever search result was being shown.
				AttentionIGAdapter adapter = new AttentionIGAdapter((MyManageActivity)MyManageActivity.this, list);
				mListView.setAdapter(adapter);
				indexBar.setListView(mListView);
				break;
			case -1:
				// A failed request shows a long toast and leaves the current list unchanged.
				Toast.makeText(MyManageActivity.this, "网络请求失败", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	}
}
