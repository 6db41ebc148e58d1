/*
 * Offers six fixed buttons for choosing a type; a tap stores that button's label under the key
 * "type" and passes the map to the DialogCallBack. onCreate inflates the layout, creates the
 * result map and wires all six buttons to one shared listener.
 */
package com.weltefen.activity.activities.details;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.weltefen.R;

import java.util.HashMap;

public class TypeDialog extends Dialog{
	
	private Button radioButton_1,radioButton_2,radioButton_3,radioButton_4,radioButton_5;
	private Button radioButton_6 = null;
	
	private DialogCallBack dialogCallBack;
	/**
	 * Created once in onCreate and reused by every click, so the callback always gets the same map
	 * object with at most one "type" entry.
	 */
	private HashMap<String, Object> values = null;
	
	public TypeDialog(Context context) {
		super(context);
		
	}

	public TypeDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * onClick dismisses this dialog itself, whichever constructor was used.
	 */
	public TypeDialog(Context context, int theme,DialogCallBack dialogCallBack) {
		super(context, theme);
		this.dialogCallBack=dialogCallBack;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		values = new HashMap<String, Object>();
		
		setContentView(R.layout.activities_launch_type_dialog);
		radioButton_1 = (Button) findViewById(R.id.type_button_1);
		radioButton_2 = (Button) findViewById(R.id.type_button_2);
		radioButton_3 = (Button) findViewById(R.id.type_button_3);
		radioButton_4 = (Button) findViewById(R.id.type_button_4);
		radioButton_5 = (Button) findViewById(R.id.type_button_5);
		radioButton_6 = (Button) findViewById(R.id.type_button_6);
		
		// One listener serves all six buttons and picks the label by the clicked view's id.
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.type_button_1:
					values.put("type", "比赛");
					break;
				case R.id.type_button_2:
					values.put("type", "讲座");
					break;
				case R.id.type_button_3:
					values.put("type", "晚会");
					break;
				case R.id.type_button_4:
					values.put("type", "公益");
					break;
				case R.id.type_button_5:
					values.put("type", "演出");
					break;	
				case R.id.type_button_6:
					values.put("type", "旅行");
					break;
				// A view with any other id leaves the map unchanged, yet the callback still fires
				// and the dialog still closes.
				default:
					break;
				}
				// Runs before dismiss, so the callback sees the choice while the dialog is still
				// on screen.
				dialogCallBack.updateView(values);
				TypeDialog.this.dismiss();
			}
		};
		
		radioButton_1.setOnClickListener(listener);
		radioButton_2.setOnClickListener(listener);
		radioButton_3.setOnClickListener(listener);
		radioButton_4.setOnClickListener(listener);
		radioButton_5.setOnClickListener(listener);
		radioButton_6.setOnClickListener(listener);

		
	}

	public DialogCallBack getDialogCallBack() {
		return dialogCallBack;
	}

	/**
	 * Replaces the callback that the next click will use, including one set by the three-argument
	 * constructor.
	 */
	public void setDialogCallBack(DialogCallBack dialogCallBack) {
		this.dialogCallBack = dialogCallBack;
	}

}
