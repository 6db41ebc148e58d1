/*
 * Shows the entries fetched for transKey as a column of full-width buttons and returns the one the
 * user taps through a DialogCallBack. onCreate inflates the layout, finds the LinearLayout that
 * holds the rows and starts an asynchronous getMyJoinIG request, passing an MHandler. When the
 * reply arrives, the handler parses its JSON and appends, for each IGS entry, a button followed by
 * a one-pixel grey divider. With hasMe set, an extra button whose map holds only NAME goes before
 * the fetched ones. Tapping a button passes its map to updateView and then dismisses the dialog.
 */
package com.weltefen.activity.activities.details;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltefen.R;
import com.weltefen.controller.user.UserInfoController;
import com.weltefen.utils.dptransform.dpTransformUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Lint's HandlerLeak warning is silenced for the inner MHandler, which keeps a reference to this
 * dialog while a reply is pending.
 */
@SuppressLint("HandlerLeak")
public class ToActivityDialog extends Dialog {
	Context context;
	
	ToActivityDialog toActivityDialog;
	/**
	 * Rows are appended to this container in the order the reply lists them, each followed by its
	 * divider.
	 */
	LinearLayout group;
	DialogCallBack dialogCallBack;
	HashMap<String, Object> values = null;
	/**
	 * Passed unchanged to getMyJoinIG; only the four- and five-argument constructors set it.
	 */
	String transKey;
	/**
	 * Only the five-argument constructor can turn this on; every other constructor leaves it
	 * false.
	 */
	boolean hasMe = false;
	
	public ToActivityDialog(Context context) {
		super(context);
		this.context = context;
		
	}

	public ToActivityDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	public ToActivityDialog(Context context, int theme,DialogCallBack dialogCallBack) {
		super(context, theme);
		this.dialogCallBack=dialogCallBack;
		this.context = context;
		this.toActivityDialog = this;
	}
	
	public ToActivityDialog(Context context, int theme,DialogCallBack dialogCallBack,String transKey) {
		super(context, theme);
		this.dialogCallBack=dialogCallBack;
		this.context = context;
		this.toActivityDialog = this;
		this.transKey=transKey;
	}
	
	public ToActivityDialog(Context context, int theme,DialogCallBack dialogCallBack,String transKey,boolean hasMe) {
		super(context, theme);
		this.dialogCallBack=dialogCallBack;
		this.context = context;
		this.toActivityDialog = this;
		this.transKey=transKey;
		this.hasMe=hasMe;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activities_launch_to_dialog);
		
		values = new HashMap<String, Object>();
		
		group = (LinearLayout) findViewById(R.id.tos);

		// Created on the UI thread, so handleMessage runs on that thread and may add views to
		// group directly.
		MHandler mainHandler = new MHandler(this);
		
		// The request code 1 is never checked by MHandler, which only tells -1 apart from every
		// other code.
		UserInfoController.getMyJoinIG(transKey, mainHandler, 1);
       
		
	}

	class MHandler extends Handler {
		ToActivityDialog activityDialog = null;

		public MHandler(ToActivityDialog activityDialog) {
			this.activityDialog = activityDialog;
		}

		@Override
		public void handleMessage(Message msg) {
			// On -1 a toast is shown and no rows are added, so the dialog stays open but empty.
			if (msg.what == -1) {
				Toast.makeText(context, "网络请求失败", Toast.LENGTH_SHORT).show();
				return;
			}
			Bundle data = msg.getData();
			Map<String, Object> map;
			try {
				// Parsing happens before any view is added, so malformed JSON leaves the dialog
				// with no rows and the exception is only printed.
				map = new ObjectMapper().readValue(data.getString("json"),
						Map.class);
           
				List<Map<String, Object>> maps = (List<Map<String, Object>>) map.get("IGS");
				
				if(hasMe){
					TextView view =new TextView(context);
					view.setHeight(1);
					view.setBackgroundColor(context.getResources().getColor(R.color.grey));
					// This local map shadows the field and holds only NAME, so a callback
					// receiving it finds no _id.
					final HashMap<String, Object> values = new HashMap<String, Object>();
					Button tempButton = new Button(context);
					tempButton.setHeight(dpTransformUtils.Dp2Px(context, 40));
					tempButton.setTextSize(16);
					tempButton.setGravity(Gravity.CENTER);
					tempButton.setText("我");
					tempButton.setTextColor(context.getResources().getColor(R.color.black));
					tempButton.setBackgroundColor(context.getResources().getColor(R.color.white));
					values.put("NAME", "我");
					// -1 and -2 are LayoutParams.MATCH_PARENT and WRAP_CONTENT, so every row and
					// divider spans the container's width.
					activityDialog.group.addView(tempButton, -1, -2);
					activityDialog.group.addView(view, -1, -2);
					
					tempButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
							activityDialog.dialogCallBack.updateView(values);
							activityDialog.dismiss();
							
						}
					});
				}
				
				for (int i = 0; i < maps.size(); i++) {
					// The cast holds because Jackson builds untyped JSON objects as LinkedHashMap,
					// a HashMap subclass; being final, each listener captures its own entry.
					final HashMap<String, Object> values=(HashMap<String, Object>)maps.get(i);
					Button tempButton = new Button(context);
					tempButton.setHeight(dpTransformUtils.Dp2Px(context, 40));
					tempButton.setTextSize(15);
					tempButton.setGravity(Gravity.CENTER);
					tempButton.setTextColor(context.getResources().getColor(R.color.black));
					// Every entry needs NAME and _id, since both are read with toString.
					tempButton.setText(values.get("NAME").toString());
					tempButton.setTag(values.get("_id").toString());
					activityDialog.group.addView(tempButton, -1, -2);
					TextView view =new TextView(context);
					view.setHeight(1);
					view.setBackgroundColor(context.getResources().getColor(R.color.grey));
					activityDialog.group.addView(view, -1, -2);
					tempButton.setBackgroundColor(context.getResources().getColor(R.color.white));
					
					tempButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The callback runs before dismiss, so the receiver gets the entry
							// while the dialog is still showing.
							activityDialog.dialogCallBack.updateView(values);
							activityDialog.dismiss();
							
						}
					});
				}

			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
