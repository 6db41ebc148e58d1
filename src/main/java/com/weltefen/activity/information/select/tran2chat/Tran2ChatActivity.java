/*
 * Shows the user's followed accounts as a letter-indexed list with a search box, from a screen
 * that is passed an item list, a user list and a position. onCreate builds the list, a search
 * header and a floating letter overlay tied to the sidebar, reads the three extras, then asks
 * UserInfoController for the followed users with mainHandler as the reply target. The handler
 * parses the JSON reply, saves its USERLIST under the local id MyAttention as field infor, and
 * fills the list. A search reads that saved copy back, filters it by exact name and rebuilds the
 * list the same way. Both paths hand the unchanged extras to each new Tran2ChatAdapter.
 */
package com.weltefen.activity.information.select.tran2chat;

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
import com.weltefen.adapter.tran2chat.Tran2ChatAdapter;
import com.weltefen.controller.user.UserInfoController;
import com.weltefen.db.couchbase.Couchdb;
import com.weltefen.utils.PreferenceUtils;
import com.weltefen.utils.firstletter.FirstLetterUtil;
import com.weltefen.widget.firstletter.Content;
import com.weltefen.widget.firstletter.PinyinComparator;
import com.weltefen.widget.firstletter.SideBarTran2Chat;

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
 * 类说明 从关注转发到聊天
 */
public class Tran2ChatActivity extends BaseActivity {
    private ListView mListView;
    private SideBarTran2Chat indexBar;//导航按钮sidebar
    private List<Map<String, Object>> myAttentionList;//所有关注用户信息，返回信息使用
    /**
     * Other user list from the extra userList; it is never changed here, only handed to each
     * adapter.
     */
    private List<Map<String, Object>> userList;
    /**
     * Floating letter shown while the sidebar is touched; it lives in the WindowManager, not in
     * the layout.
     */
    private TextView mDialogText;
    private WindowManager mWindowManager;
    private List<Map<String, Object>> inforList;//从上一个页面传入的列表信息
    /**
     * Local store shared by the handler, which writes the MyAttention document, and the search
     * listener, which reads it back.
     */
    private Couchdb couchdb;
    private View head;
    private EditText search;//搜索
    /**
     * Key read from preferences in onCreate and sent with the followed-users request.
     */
    private String transkey;
    /**
     * Created in onCreate on the main thread, so replies to the request are handled on that thread
     * and may touch views.
     */
    private Handler mainHandler;
    private int itemPosition;//传给adapter的位置
    private static final int GET_MY_ATTENTION = 1;//返回用户关注信息
    private static final int LAUNCH_AT = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //getWindow()等前缀都是在调用activity类的方法
        //始终隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The soft-input mode is set on the window before super.onCreate and setContentView, so
        // the keyboard stays hidden when the screen opens even though the search field is the
        // first input.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attention_list_tran_chat);
        mainHandler=new mHandler();

        couchdb = new Couchdb(getApplicationContext());
        mListView = (ListView) findViewById(R.id.list);//关注列表
        indexBar = (SideBarTran2Chat) findViewById(R.id.sideBar);
        mDialogText = (TextView) LayoutInflater.from(this).inflate(R.layout.attention_list_position, null);
        // The header holds the search EditText; it is inflated without a parent because ListView
        // attaches it as its first row.
        head = LayoutInflater.from(this).inflate(R.layout.attention_list_head, null);
        search = (EditText) head.findViewById(R.id.editText1);
        // The header is added before any adapter is set, which older ListView versions require;
        // adapters are only set later, in the handler or the search listener.
        mListView.addHeaderView(head);

        mDialogText.setVisibility(View.INVISIBLE);
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // NOT_FOCUSABLE and NOT_TOUCHABLE let the overlay take no input, so touches and key events
        // still reach the list and sidebar under it; TRANSLUCENT gives it a see-through
        // background.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        // This view is added to the window by hand, so it stays in the WindowManager until
        // removeView is called for it, which onDestroy does.
        mWindowManager.addView(mDialogText, lp);
        // The sidebar writes its current letter into this overlay view and shows or hides it.
        indexBar.setTextView(mDialogText);
        // These three extras must be present; getExtras() is called without a check, and the casts
        // assume the senders put serializable lists of maps.
        inforList = (List<Map<String, Object>>) getIntent().getExtras().getSerializable("list");
        userList = (List<Map<String, Object>>) getIntent().getExtras().getSerializable("userList");
        itemPosition=getIntent().getExtras().getInt("position");
        search.setInputType(7);

        PreferenceUtils preferences = PreferenceUtils.getInstance(getApplicationContext());
        transkey = preferences.getSettingUserTRANSKEY();
        // The reply comes back as a Message with what GET_MY_ATTENTION and the JSON text under the
        // Bundle key json, or with what -1 on failure, as the handler below reads it.
        UserInfoController.getMyAttention(transkey, mainHandler, GET_MY_ATTENTION);

        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Only the IME done action is handled; it returns true whether or not results were
            // found, and every other action returns false so the default editor handling still
            // runs.
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 当actionId == IME_ACTION_DONE时触发
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // 处理事件
                	//压下键盘
                	InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                	// Hides the keyboard before the list is rebuilt, using the window token of the
                	// field that fired the action.
                	imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
                	String edit=search.getText().toString();
                	Map<String, Object> map = new HashMap<String, Object>();
                	List<Map<String, Object>> item = new ArrayList<Map<String, Object>>();
					try {
						// Reads the copy that the handler saved; until the first reply has been
						// stored there is nothing to search and the list is left as it was.
						map = couchdb.getExistingLocalDocumentById("MyAttention");
					
                 if (map == null || map.size() == 0) {//如果map为空或者map没有内容
                 } else {//map有内容,但是没有排序
                	 // infor holds the USERLIST array from the last reply, each entry a map with
                	 // NAME, _id, COLLEGE, SCHOOL and ICON.
                	 item=(List<Map<String, Object>>) map.get("infor");//myAttention全部数据
                	 List<Map<String, Object>> searchList=new ArrayList<Map<String, Object>> () ;
                	 //搜索框内如果不是空，判定取出和搜索框内一样的聊天infor数据
                	 if(edit!=null&&!(edit.equals(""))){
                	 // Matching is whole-name and case-sensitive, not by prefix: a search for Li
                	 // keeps an entry named Li but not one named Li Lei.
                	 for(Map<String, Object> infor:item){
                		 if(infor.get("NAME").equals(edit)){
                			 searchList.add(infor);//将关注所有数据中和搜索框和信息一样的infor添加到searchList中
                		 }
                	 }
                	 }else{//如果为空直接把所有关注人数据的item赋给searchList
                		 // An empty search shows every saved followed user again, which is how the
                		 // full list comes back after a filter.
                		 searchList=item;
                	 }
                	 // From here on the list is built exactly as in the handler, so a change to
                	 // how entries are grouped or sorted has to be made in both places.
                	 List<Content> list = new ArrayList<Content>();
                     String alphaNew;
                     
                     //进行数据处理
                     for (Map<String, Object> infor : searchList) {
                         String name = (String) infor.get("NAME");
                         String firstLetter = FirstLetterUtil.getFirstLetter(name);
                         // getFirstLetter must return at least one character, because substring(0,
                         // 1) throws on an empty string.
                         String first = firstLetter.substring(0, 1);
                         String id = (String) infor.get("_id");
                         String college = (String) infor.get("COLLEGE");
                         String school = (String) infor.get("SCHOOL");
                         String icon = (String) infor.get("ICON");
                         Content m;
                         // Only a lowercase a to z maps to its capital letter; if getFirstLetter
                         // returned zs, first is z and the entry goes under Z, while an uppercase
                         // Z, a digit or a symbol falls to the # group.
                         if (first.equals("a")) {
                             alphaNew = "A";
                             m = new Content(alphaNew, id, name, college, school, icon);
                         } else if (first.equals("b")) {
                             alphaNew = "B";
                             m = new Content(alphaNew, id, name, college, school, icon);
                         } else if (first.equals("c")) {
                             alphaNew = "C";
                             m = new Content(alphaNew, id, name, college, school, icon);
                         } else if (first.equals("d")) {
                             alphaNew = "D";
                             m = new Content(alphaNew, id, name, college, school, icon);
                         } else if (first.equals("e")) {
                             alphaNew = "E";
                             m = new Content(alphaNew, id, name, college, school, icon);
                         } else if (first.equals("f")) {
                             alphaNew = "F";
                             m = new Content(alphaNew, id, name, college, school, icon);
                         } else if (first.equals("g")) {
                             alphaNew = "G";
                             m = new Content(alphaNew, id, name, college, school, icon);
                         } else if (first.equals("h")) {
                             alphaNew = "H";
                             m = new Content(alphaNew, id, name, college, school, icon);
                         } else if (first.equals("i")) {
                             alphaNew = "I";
                             m = new Content(alphaNew, id, name, college, school, icon);
                         } else if (first.equals("j")) {
                             alphaNew = "J";
                             m = new Content(alphaNew, id, name, college, school, icon);
                         } else if (first.equals("k")) {
                             alphaNew = "K";
                             m = new Content(alphaNew, id, name, college, school, icon);
                         } else if (first.equals("l")) {
                             alphaNew = "L";
                             m = new Content(alphaNew, id, name, college, school, icon);
                         } else if (first.equals("m")) {
                             alphaNew = "M";
                             m = new Content(alphaNew, id, name, college, school, icon);
                         } else if (first.equals("n")) {
                             alphaNew = "N";
                             m = new Content(alphaNew, id, name, college, school, icon);
                         } else if (first.equals("o")) {
                             alphaNew = "O";
                             m = new Content(alphaNew, id, name, college, school, icon);
                         } else if (first.equals("p")) {
                             alphaNew = "P";
                             m = new Content(alphaNew, id, name, college, school, icon);
                         } else if (first.equals("q")) {
                             alphaNew = "Q";
                             m = new Content(alphaNew, id, name, college, school, icon);
                         } else if (first.equals("r")) {
                             alphaNew = "R";
                             m = new Content(alphaNew, id, name, college, school, icon);
                         } else if (first.equals("s")) {
                             alphaNew = "S";
                             m = new Content(alphaNew, id, name, college, school, icon);
                         } else if (first.equals("t")) {
                             alphaNew = "T";
                             m = new Content(alphaNew, id, name, college, school, icon);
                         } else if (first.equals("u")) {
                             alphaNew = "U";
                             m = new Content(alphaNew, id, name, college, school, icon);
                         } else if (first.equals("v")) {
                             alphaNew = "V";
                             m = new Content(alphaNew, id, name, college, school, icon);
                         } else if (first.equals("w")) {
                             alphaNew = "W";
                             m = new Content(alphaNew, id, name, college, school, icon);
                         } else if (first.equals("x")) {
                             alphaNew = "X";
                             m = new Content(alphaNew, id, name, college, school, icon);
                         } else if (first.equals("y")) {
                             alphaNew = "Y";
                             m = new Content(alphaNew, id, name, college, school, icon);
                         } else if (first.equals("z")) {
                             alphaNew = "Z";
                             m = new Content(alphaNew, id, name, college, school, icon);
                         } else {
                             // Every entry whose first character is not a lowercase letter is
                             // grouped under #.
                             alphaNew = "#";
                             m = new Content(alphaNew, id, name, college, school, icon);
                         }
                         list.add(m);
                     }
                     // Sorting by the letter field keeps entries of one letter next to each other,
                     // which the sidebar relies on to scroll to a letter.
                     Collections.sort(list, new PinyinComparator());//根据a-z进行升序排序()

                     // A new adapter is built on each search rather than changing the old one, so
                     // scroll position and any adapter state start over.
                     Tran2ChatAdapter adapter = new Tran2ChatAdapter(Tran2ChatActivity.this, list, false, false, inforList,userList,itemPosition);
                     //就是将适配器的内容以及当前列表项的数据显示在列表上了
                     mListView.setAdapter(adapter);
                     // The sidebar is bound again after the adapter changes so that touching a
                     // letter scrolls the list that now shows.
                     indexBar.setListView(mListView);
                 }

                
                return true;
                }catch (CouchbaseLiteException e) {
                    // A store read failure is only printed; the event is still reported as handled
                    // and the list keeps its old contents.
                    e.printStackTrace();
                    return true;
                }
                }
                return false; 
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removes the overlay that onCreate attached with addView; this relies on onCreate having
        // reached that addView call.
        mWindowManager.removeView(mDialogText);
        super.onDestroy();
    }

    /**
     * The lint warning is silenced for this inner Handler, which keeps a reference to the activity
     * for toasts, the store and the list.
     */
    @SuppressLint("HandlerLeak")
    class mHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    Toast.makeText(Tran2ChatActivity.this, "网络请求失败", Toast.LENGTH_LONG).show();
                    break;
                case GET_MY_ATTENTION:
                    Map<String, Object> map = null;
                    Bundle bundle = msg.getData();
                    ObjectMapper mapper = new ObjectMapper();
                    try {
                        // On a parse failure the exception is only printed and map stays null, so
                        // the message is dropped and the list stays as it was.
                        map = mapper.readValue(bundle.getString("json"), Map.class);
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
                    // The loop below iterates this list, so a reply without USERLIST reaches the
                    // loop with nothing to walk.
                    myAttentionList = (List<Map<String, Object>>) map.get("USERLIST");//我关注的用户列表
                    // Prints the raw list to standard output for debugging.
                    System.out.println("------>AttentionActivitymyAttentionList:" + myAttentionList);

                    Map<String, Object> myAttentionMap = new HashMap<String, Object>();
                    // The list is wrapped under infor because that is the field the search
                    // listener reads back from the MyAttention document.
                    myAttentionMap.put("infor", myAttentionList);
                    try {
                        // Saved before the list is built so that later searches filter this reply;
                        // a failed save is only printed, the list still shows, and searches then
                        // use whatever copy was stored before.
                        couchdb.addLocalDocumentNoRepeat("MyAttention", myAttentionMap);//保存到本地couchdb
                    } catch (CouchbaseLiteException e) {
                        e.printStackTrace();
                    }
                    List<Content> list = new ArrayList<Content>();
                    String alphaNew;

                    //进行数据处理
                    for (Map<String, Object> infor : myAttentionList) {
                        String name = (String) infor.get("NAME");
                        String firstLetter = FirstLetterUtil.getFirstLetter(name);
                        // Same rule as in search: the first character of getFirstLetter picks the
                        // group, so it must not be empty.
                        String first = firstLetter.substring(0, 1);
                        String id = (String) infor.get("_id");
                        String college = (String) infor.get("COLLEGE");
                        String school = (String) infor.get("SCHOOL");
                        String icon = (String) infor.get("ICON");
                        Content m;
                        // A lowercase initial a to z becomes its capital; anything else, including
                        // an uppercase initial, goes to #.
                        if (first.equals("a")) {
                            alphaNew = "A";
                            m = new Content(alphaNew, id, name, college, school, icon);
                        } else if (first.equals("b")) {
                            alphaNew = "B";
                            m = new Content(alphaNew, id, name, college, school, icon);
                        } else if (first.equals("c")) {
                            alphaNew = "C";
                            m = new Content(alphaNew, id, name, college, school, icon);
                        } else if (first.equals("d")) {
                            alphaNew = "D";
                            m = new Content(alphaNew, id, name, college, school, icon);
                        } else if (first.equals("e")) {
                            alphaNew = "E";
                            m = new Content(alphaNew, id, name, college, school, icon);
                        } else if (first.equals("f")) {
                            alphaNew = "F";
                            m = new Content(alphaNew, id, name, college, school, icon);
                        } else if (first.equals("g")) {
                            alphaNew = "G";
                            m = new Content(alphaNew, id, name, college, school, icon);
                        } else if (first.equals("h")) {
                            alphaNew = "H";
                            m = new Content(alphaNew, id, name, college, school, icon);
                        } else if (first.equals("i")) {
                            alphaNew = "I";
                            m = new Content(alphaNew, id, name, college, school, icon);
                        } else if (first.equals("j")) {
                            alphaNew = "J";
                            m = new Content(alphaNew, id, name, college, school, icon);
                        } else if (first.equals("k")) {
                            alphaNew = "K";
                            m = new Content(alphaNew, id, name, college, school, icon);
                        } else if (first.equals("l")) {
                            alphaNew = "L";
                            m = new Content(alphaNew, id, name, college, school, icon);
                        } else if (first.equals("m")) {
                            alphaNew = "M";
                            m = new Content(alphaNew, id, name, college, school, icon);
                        } else if (first.equals("n")) {
                            alphaNew = "N";
                            m = new Content(alphaNew, id, name, college, school, icon);
                        } else if (first.equals("o")) {
                            alphaNew = "O";
                            m = new Content(alphaNew, id, name, college, school, icon);
                        } else if (first.equals("p")) {
                            alphaNew = "P";
                            m = new Content(alphaNew, id, name, college, school, icon);
                        } else if (first.equals("q")) {
                            alphaNew = "Q";
                            m = new Content(alphaNew, id, name, college, school, icon);
                        } else if (first.equals("r")) {
                            alphaNew = "R";
                            m = new Content(alphaNew, id, name, college, school, icon);
                        } else if (first.equals("s")) {
                            alphaNew = "S";
                            m = new Content(alphaNew, id, name, college, school, icon);
                        } else if (first.equals("t")) {
                            alphaNew = "T";
                            m = new Content(alphaNew, id, name, college, school, icon);
                        } else if (first.equals("u")) {
                            alphaNew = "U";
                            m = new Content(alphaNew, id, name, college, school, icon);
                        } else if (first.equals("v")) {
                            alphaNew = "V";
                            m = new Content(alphaNew, id, name, college, school, icon);
                        } else if (first.equals("w")) {
                            alphaNew = "W";
                            m = new Content(alphaNew, id, name, college, school, icon);
                        } else if (first.equals("x")) {
                            alphaNew = "X";
                            m = new Content(alphaNew, id, name, college, school, icon);
                        } else if (first.equals("y")) {
                            alphaNew = "Y";
                            m = new Content(alphaNew, id, name, college, school, icon);
                        } else if (first.equals("z")) {
                            alphaNew = "Z";
                            m = new Content(alphaNew, id, name, college, school, icon);
                        } else {
                            alphaNew = "#";
                            m = new Content(alphaNew, id, name, college, school, icon);
                        }
                        list.add(m);
                    }
                    // Sorts into letter groups so that the sidebar can find where each letter
                    // starts.
                    Collections.sort(list, new PinyinComparator());//根据a-z进行升序排序()

                    // Each reply replaces the adapter, passing the same extras, so a late reply
                    // overwrites a list that a search has already filtered.
                    Tran2ChatAdapter adapter = new Tran2ChatAdapter(Tran2ChatActivity.this, list, false, false, inforList,userList,itemPosition);
                    //就是将适配器的内容以及当前列表项的数据显示在列表上了
                    mListView.setAdapter(adapter);
                    // Rebinds the sidebar to the list after the adapter is set, as the search path
                    // also does.
                    indexBar.setListView(mListView);
                    break;
            }
        }
    }

    
}
