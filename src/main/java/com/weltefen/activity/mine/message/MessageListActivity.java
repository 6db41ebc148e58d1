/*
 * Shows the user's message history in a pull-to-refresh list and fills it from replies that arrive
 * on a handler. onCreate builds the adapter with the stored TRANSKEY and requests the first page
 * with a null cursor. onRefresh repeats that request after a delay, and onLoadMore sends lastId as
 * the cursor. MHandler parses each JSON reply, keeps the last entry's "_id" as the next cursor and
 * updates the adapter and the blank image. The static isReFresh flag is set before each request
 * and read when its reply is handled.
 */
package com.weltefen.activity.mine.message;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.weltefen.R;
import com.weltefen.activity.BaseActivity;
import com.weltefen.controller.notification.NotificationController;
import com.weltefen.utils.PreferenceUtils;
import com.weltefen.widget.xlistview.XListView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class MessageListActivity extends BaseActivity implements XListView.IXListViewListener {
	private ImageView blankImg;
	XListView messageListView = null;
	/**
	 * Cursor for load-more: the "_id" of the last entry of the latest non-empty page. While still
	 * null, load-more sends the same request as a refresh.
	 */
	String lastId = null;
	YstMessageAdapter adapter = null;
	String transKey = null;
	Context context;
	Handler handler = null;
	MHandler mHandler = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();
		// The handler holds only a weak reference, so a pending reply does not keep a finished
		// activity alive; handleMessage checks for null.
		WeakReference<Activity> activityReference = new WeakReference<Activity>(this);
		mHandler = new MHandler(activityReference);
		setContentView(R.layout.mime_message_list);
		blankImg = (ImageView) findViewById(R.id.blankImg);
		messageListView = (XListView) findViewById(R.id.mine_message_list);
		messageListView.setPullLoadEnable(true);
		messageListView.setXListViewListener(this);
		transKey = PreferenceUtils.getInstance(MessageListActivity.this).getSettingUserTRANSKEY();
		adapter = new YstMessageAdapter(MessageListActivity.this, transKey);
		messageListView.setAdapter(adapter);
		// Decided before any reply arrives, from whatever the adapter holds right after
		// construction; MHandler recomputes it per reply.
		int count = adapter.getCount();
		if (count == 0) {
			blankImg.setVisibility(View.VISIBLE);
			messageListView.setVisibility(View.GONE);
		} else {
			blankImg.setVisibility(View.GONE);
			messageListView.setVisibility(View.VISIBLE);
		}
		// A null cursor asks for the first page; the trailing 1 is passed unchanged in every
		// request.
		NotificationController.getAllUserMessage(transKey, null, mHandler, 1);
	}

	/**
	 * Static, so it is shared by every instance of this activity and by the handler. A reply reads
	 * whatever value was set last, not the value set for its own request.
	 */
	static boolean isReFresh = false;

	@Override
	public void onRefresh() {
		// Runs after 2000 ms. onLoad stops the header spinner as soon as the request is sent, not
		// when the reply comes.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				isReFresh = true;
				NotificationController.getAllUserMessage(transKey, null, mHandler, 1);
				onLoad();
				messageListView.setAdapter(adapter);
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				isReFresh = false;
				// Asks for entries after lastId; the reply's list is passed to setItemList with
				// isReFresh false.
				NotificationController.getAllUserMessage(transKey, lastId, mHandler, 1);
				adapter.notifyDataSetChanged();
				onLoad();
			}
		}, 2000);
	}

	private void onLoad() {
		messageListView.stopRefresh();
		messageListView.stopLoadMore();
		// Sets the text shown as the last refresh time.
		messageListView.setRefreshTime("刚刚");
	}

	@Override
	protected void onDestroy() {
		// Drops replies still queued for this handler, so handleMessage does not run against a
		// destroyed activity.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	static class MHandler extends Handler {
		WeakReference<Activity> activityReference = null;

		public MHandler(WeakReference<Activity> activityReference) {
			this.activityReference = activityReference;
		}

		@Override
		public void handleMessage(Message mMessage) {
			// Null once the activity is collected, or -1 (no reply): the response is then dropped.
			MessageListActivity activity = (MessageListActivity) activityReference.get();
			if (activity != null && mMessage.what != -1) {
				Bundle data = mMessage.getData();
				System.out.println("BUNDLE:  " + data.toString());
				ObjectMapper om = new ObjectMapper();
				Map<String, Object> map;
				try {
					// The reply JSON comes in the Bundle under "json" and is read as a generic
					// map, so nested values are lists and maps.
					map = om.readValue(data.getString("json"), Map.class);
					List<Map<String, Object>> values = (List<Map<String, Object>>) map.get("HISTORY");
					List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
					if (values != null) {
						for (Map<String, Object> value : values) {
							// Each HISTORY entry wraps the shown item under "message"; the cursor
							// "_id" is read from the wrapper, not the message.
							list.add((Map<String, Object>) value.get("message"));
						}
						// For example, entries with _id "a", "b", "c" set lastId to "c". An empty
						// page leaves the previous cursor in place.
						activity.lastId = values.size() > 0 ? values.get(values.size() - 1).get("_id").toString()
								: activity.lastId;
						if (values.size() == 0) {
							// An empty page always passes false to setItemList, whichever request
							// it answers.
							isReFresh = false;
						}
						activity.adapter.setItemList(list, isReFresh);
						boolean isEmpty = activity.adapter.getCount() == 0;
						activity.blankImg.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
						activity.messageListView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
						// The reply comes after onRefresh has reattached the adapter, so a refresh
						// is notified here too.
						activity.adapter.notifyDataSetChanged();
					}
				} catch (JsonParseException e) {
					// Parse failures are printed and the list is left unchanged.
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
