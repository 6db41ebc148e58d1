/*
 * Shows a dialog without a title where the user enters a name, a time picked from a
 * SingleTimeDialog and an address for a new group activity, then submits it through
 * GroupController. The submit listener stores title, date, address and groupId in fields. mHandler
 * later reads those same fields when the server reply arrives, so they must stay unchanged between
 * request and reply. On a success reply the handler passes the new activity's id and details to
 * the hosting ChatActivity and dismisses the dialog.
 */
package com.weltefen.activity.chat;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.weltefen.R;
import com.weltefen.activity.ChatActivity;
import com.weltefen.activity.activities.details.DialogCallBack;
import com.weltefen.activity.activities.details.SingleTimeDialog;
import com.weltefen.controller.GroupController;
import com.weltefen.utils.PreferenceUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class SentActivityDialogFragment extends DialogFragment implements
		OnClickListener {

	private Context context;

	private EditText chat_acitivity_fragment_name;
	private EditText chat_acitivity_fragment_time;
	private EditText chat_acitivity_fragment_address;
	private Button chat_acitivity_fragment_button;
	private String groupId;
	private String title;
	private String address;
	long date;

	private DialogCallBack dialogCallBack;
	GroupController groupController;
	Handler mainHandler;
	String groupName1 = null;
	String dec1 = null;
	String[] members1 = null;
	String transkey;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(
				R.layout.chat_activity_dialog_fragment, container,
				false);
		// Requested before the inflated view is attached, so the dialog window has no title bar.
		// ColorDrawable(0) is fully transparent, leaving only the layout's own background visible.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

		context = getActivity();

		chat_acitivity_fragment_name = (EditText) view
				.findViewById(R.id.chat_acitivity_fragment_name);
		chat_acitivity_fragment_time = (EditText) view
				.findViewById(R.id.chat_acitivity_fragment_time);
		chat_acitivity_fragment_address = (EditText) view
				.findViewById(R.id.chat_acitivity_fragment_address);
		chat_acitivity_fragment_button = (Button) view
				.findViewById(R.id.chat_acitivity_fragment_button);

		// 活动时间监听
		chat_acitivity_fragment_time.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A new callback is built on each tap. SingleTimeDialog must put a "time" entry in
				// the map, and its text must match the yyyy-MM-dd HH:mm pattern parsed on submit.
				dialogCallBack = new DialogCallBack() {

					@Override
					public void updateView(HashMap<String, Object> values) {
						chat_acitivity_fragment_time.setText(values
								.get("time").toString());

					}
				};

				SingleTimeDialog dialog = new SingleTimeDialog(context,
						R.style.SelectDialog, dialogCallBack);
				dialog.show();
			}
		});

		//发起活动按钮监听
		chat_acitivity_fragment_button.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				transkey = PreferenceUtils.getInstance(getActivity())
						.getSettingUserTRANSKEY();
				String emptyMessage = getResources().getString(R.string.Activity_name_cannot_be_empty);
				title = chat_acitivity_fragment_name.getText().toString();
				
				try {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					// If the time text is empty or does not match the pattern, the error is only
					// printed and date keeps its previous value, which is 0 before any successful
					// parse.
					date = sdf.parse(chat_acitivity_fragment_time.getText().toString()).getTime();
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				address = chat_acitivity_fragment_address.getText().toString();
				// Only an empty name blocks submission; an empty time or address still goes
				// through.
				if (TextUtils.isEmpty(title)) {
					Toast.makeText(getActivity(), emptyMessage, Toast.LENGTH_SHORT).show();

				} else {
					// The handler is created on the click thread, which is the main thread, so its
					// replies run where views can be touched.
					mainHandler = new mHandler();
					groupController = new GroupController();
					Bundle bundle = getArguments();
					// Requires the fragment to have been given an arguments Bundle. A missing
					// groupId key yields null, which is passed on unchanged.
					groupId = bundle.getString("groupId");
					System.out.println("------->SentActivityDialoggroupId:"+groupId);
					try {
						// The final argument 1 matches the case 1 branch that mHandler treats as
						// the reply.
						GroupController.NewGroupActivity(getActivity(),transkey, groupId, date,title, address, mainHandler, 1);
					} catch (JsonProcessingException e) {
						e.printStackTrace();
					}
				}	
				
			}
			
		});

		return view;
	}

	public void back(View view) {

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	// 点击监听
	public void onClick(View v) {

	}

	// 接口类
	public interface NewGroupInputListener {
		public void NewGroupInputComplete(String groupName, String groupIntro);
	}

	class mHandler extends Handler {

		public mHandler() {

		}

		public void handleMessage(Message msg) {
			// Replies arriving after the fragment has left its Activity are dropped, since both
			// the toasts and the ChatActivity cast need one.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			// Code -1 shows a long toast saying the network request failed.
			case -1:
				Toast.makeText(getActivity(), "网络请求失败", Toast.LENGTH_LONG).show();
				break;
			case 1:
				Bundle bundle = msg.getData();
				Map<String, Object> newgroupactivityMap = null;
				try {

					newgroupactivityMap = new ObjectMapper().readValue(
							bundle.getString("json"), Map.class);

					// A reply without RETCODE, or with any value other than "success", is ignored
					// silently and the dialog stays open. JSON errors below are only printed.
					if (newgroupactivityMap.get("RETCODE") != null) {
						if (newgroupactivityMap.get("RETCODE")
								.equals("success")) {
							String activityId = (String) newgroupactivityMap.get("_id");
							System.out.println("SentActivityDialogFragmentRETCODE:"+newgroupactivityMap);
							
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("activityId", activityId);
							map.put("title", title);
							// date is the parsed time in epoch milliseconds. It is stored as a
							// long here but sent to sendActivity below as its decimal string.
							map.put("date", date);
							map.put("address", address);
							
							ChatActivity caActivity = (ChatActivity) getActivity();
							// onDialogDone runs before sendActivity, both on the same
							// ChatActivity. The cast fails if any other Activity hosts the dialog.
							caActivity.onDialogDone("SentActivityDialogFragment", true, map);
							
							caActivity.sendActivity(groupId,title, String.valueOf(date), address,activityId);
							
							SentActivityDialogFragment.this.dismiss();
						} 
					} 
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;

			}
		}
	}
}
