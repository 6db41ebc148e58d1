/*
 * Shows the user's followed list in a plain list, with a placeholder image when the list is empty.
 * onCreate sets up the views and one reusable AttentionIGNewAdapter, then requests the list
 * through UserInfoController using mHandler. The handler parses the JSON reply and saves the "IGS"
 * list in the local document "MyAttentingIG" under "infor". It then refills the adapter with the
 * raw entries and shows either the list frame or the blank image depending on the row count. There
 * is no letter grouping, search or index bar here.
 */
package com.weltefen.activity.attenionig;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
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

public class AttentionIGNewActivity extends BaseActivity {
	/**
	 * Matched against msg.what in mHandler; -1 is handled separately as a failure.
	 */
	private final static int GET_MY_ATTENTION_IG = 1;
	private Couchdb couchdb;
	private String transkey;
	private Handler mainHandler;
	private ListView mListView;
	private WindowManager mWindowManager;
	private TextView title;
	/**
	 * Created once in onCreate and refilled through setData on each reply, so rows are never
	 * merged across replies.
	 */
	private AttentionIGNewAdapter adapter;
	private ImageView blankImg;
	private FrameLayout listFrame;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attention_ig_list);
		// Built on the main thread, so its messages are handled on the UI thread.
		mainHandler = new mHandler();
		couchdb = new Couchdb(getApplicationContext());
		// Exists before the request is sent, so the handler can always call setData on it.
		adapter = new AttentionIGNewAdapter();
		mListView = (ListView) findViewById(R.id.list);
		title = (TextView) findViewById(R.id.attention_list_top_title);
		listFrame = (FrameLayout) findViewById(R.id.attention_ig_list_frame);
		blankImg = (ImageView) findViewById(R.id.blankImg);
		mWindowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		android.view.WindowManager.LayoutParams lp = new android.view.WindowManager.LayoutParams(
				android.view.WindowManager.LayoutParams.WRAP_CONTENT,
				android.view.WindowManager.LayoutParams.WRAP_CONTENT,
				android.view.WindowManager.LayoutParams.TYPE_APPLICATION,
				android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, // 不能抢占聚焦点
				PixelFormat.TRANSLUCENT);
		title.setText(getResources().getString(R.string.my_attention_ig));
		
		transkey = PreferenceUtils.getInstance(getApplicationContext())
				.getSettingUserTRANSKEY();
		// The reply comes back through mainHandler under GET_MY_ATTENTION_IG or -1.
		UserInfoController.getMyAttentionIG(transkey, mainHandler,
				GET_MY_ATTENTION_IG);
	}

	@SuppressLint("HandlerLeak")
	class mHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_MY_ATTENTION_IG:
				Bundle data = msg.getData();
				ObjectMapper mapper = new ObjectMapper();
				Map<String, Object> map = null;
				try {
					// If parsing fails map stays null and the reply is skipped.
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
				// Uses the same document id and key as AttentionIGActivity, so both screens write
				// the same saved copy.
				Map<String, Object> myAttentionMap = new HashMap<String, Object>();
				myAttentionMap.put("infor", myAttentionList);
				try {
					couchdb.addLocalDocumentNoRepeat("MyAttentingIG",
							myAttentionMap);
				} catch (CouchbaseLiteException e1) {
					// A save failure is only printed; the list is still displayed.
					e1.printStackTrace();
				}
				
				// setData must run before getCount is read below, because the count decides which
				// view is shown.
				adapter.setData(AttentionIGNewActivity.this, myAttentionList);
				mListView.setAdapter(adapter);
				
				// An empty "IGS" list gives a count of 0: the blank image becomes visible and the
				// list frame is hidden.
				int count = adapter.getCount();
				if (count == 0) {
					blankImg.setVisibility(View.VISIBLE);
					listFrame.setVisibility(View.GONE);
				} else {
					blankImg.setVisibility(View.GONE);
					listFrame.setVisibility(View.VISIBLE);
				}
				
				break;
			// Failed request: shows a long toast saying the network request failed, and the views
			// stay as they were.
			case -1:
				Toast.makeText(AttentionIGNewActivity.this, "网络请求失败", Toast.LENGTH_LONG)
						.show();
				break;
			}
		}

	}
}
