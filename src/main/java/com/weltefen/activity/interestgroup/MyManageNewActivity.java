/*
 * Shows the groups the signed-in user manages as a plain list, or an empty-state image when there
 * are none. onCreate requests the groups with the stored transkey. mHandler parses the JSON reply,
 * stores its IGS array under "infor" in the local "MyJoinIG" document, and passes the same array
 * to the single adapter created in onCreate. That adapter's row count then decides whether the
 * list frame or the blank image is shown.
 */
package com.weltefen.activity.interestgroup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.couchbase.lite.CouchbaseLiteException;
import com.weltefen.R;
import com.weltefen.activity.BaseActivity;
import com.weltefen.adapter.attentionig.AttentionIGNewAdapter;
import com.weltefen.controller.user.UserInfoController;
import com.weltefen.db.couchbase.Couchdb;
import com.weltefen.utils.PreferenceUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class  MyManageNewActivity extends BaseActivity{
	private ListView mListView;
	private WindowManager mWindowManager;
	private View head;
	private Handler mainHandler;
	private Couchdb couchdb;
	private static final int GET_MY_JOIN_IG = 1;
	private String transkey;
	private TextView title;//标题
	private Button createIG;//创建社团按钮
	private FrameLayout listFrame;
	private ImageView blankImg;
	private AttentionIGNewAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attention_ig_list);
		mainHandler = new mHandler();
		couchdb = new Couchdb(getApplicationContext());//couchdb数据库
		// One adapter serves the whole activity; each reply refills it through setData instead of
		// creating a new one.
		adapter = new AttentionIGNewAdapter();
		mListView = (ListView) findViewById(R.id.list);//获取listview控件
		listFrame = (FrameLayout)findViewById(R.id.attention_ig_list_frame);
		blankImg = (ImageView)findViewById(R.id.blankImg);
		title = (TextView) findViewById(R.id.attention_list_top_title);
		createIG = (Button)findViewById(R.id.manage_ig_right_btn);
		head = LayoutInflater.from(this).inflate(R.layout.attention_list_head, null);//动态生成head view
		// Header row inflated without a parent and added before setAdapter, so it appears above
		// the groups.
		mListView.addHeaderView(head);//EditText 添加到listview
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		title.setText("我管理的社团");
		createIG.setVisibility(View.VISIBLE);
		transkey = PreferenceUtils.getInstance(getApplicationContext()).getSettingUserTRANSKEY();// 获取用户transkey
		//重新获取我参加的社团列表
		UserInfoController.getMyJoinIG(transkey, mainHandler,GET_MY_JOIN_IG);
		createIG.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//进入新建社团界面
				Intent intent = new Intent(MyManageNewActivity.this, CreateIGActivity.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Handles the group reply on the main thread: GET_MY_JOIN_IG carries the JSON under "json", -1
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
					String json = data.getString("json");
					// A missing "json" entry skips parsing and leaves map null, so readValue is
					// never called with null.
					if(json != null){
						map = mapper.readValue(json,
								Map.class);
					}
				}catch(JsonParseException e){
					e.printStackTrace();
				}catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				System.out.println("------>MyManageActivityMap:"+map);
				// A bad or missing reply leaves map null, so the handler stops here before
				// the cache or list updates.
				if(map == null){
					break;
				}
				List<Map<String,Object>> myAttentionList = (List<Map<String,Object>>) map.get("IGS");
				System.out.println("------>AttentionActivitymyAttentionList:"+myAttentionList);
				Map<String,Object> myAttentionMap = new HashMap<String,Object>();
				// Stored under the same document and key that MyManageActivity's search reads
				// back.
				myAttentionMap.put("infor",myAttentionList);
				try {
					couchdb.addLocalDocumentNoRepeat("MyJoinIG",myAttentionMap);
					
				} catch (CouchbaseLiteException e1) {
					e1.printStackTrace();
				}
				// Refills the shared adapter and sets it on the list again so the list rebinds to
				// the new rows.
				adapter.setData(MyManageNewActivity.this,myAttentionList);
				mListView.setAdapter(adapter);
				//判断是否显示空界面
				int count = adapter.getCount();
				if(count == 0){
					//空白显示
					blankImg.setVisibility(View.VISIBLE);
					// The drawable is set each time the empty state is shown, not once in
					// onCreate.
					blankImg.setImageDrawable(getResources().getDrawable(R.drawable.ig_manage_blank));
					listFrame.setVisibility(View.GONE);
				}else{
					listFrame.setVisibility(View.VISIBLE);
					blankImg.setVisibility(View.GONE);
				}
				break;
			
			case -1:
				// A failed request shows a toast and leaves both views as they were.
				Toast.makeText(MyManageNewActivity.this, "网络请求失败", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	}
}
