/*
 * Shows a dialog of four blood-type buttons; tapping one writes its label into a caller-supplied
 * TextView and closes the dialog. onCreate inflates the layout and attaches one shared click
 * listener to all four buttons.
 */
package com.weltefen.activity.mine;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.weltefen.R;

import java.util.HashMap;

public class BloodTypeDialog extends Dialog {

	private BloodTypeDialog typeDialog;
    private Button radioButton_1, radioButton_2, radioButton_3, radioButton_4, radioButton_5;
    private HashMap<String,Object> values = null;
    private Button radioButton_6 = null;
    private TextView editText = null;
	
	public BloodTypeDialog(Context context) {
		super(context);
	}
	
	/**
	 * Only this constructor sets editText, which every button click writes to, so the target view
	 * must be passed here.
	 */
	public BloodTypeDialog(Context context, int theme,TextView _editText) {
        super(context, theme);
        this.editText = _editText;
    }

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so the anonymous listener can dismiss this dialog.
		typeDialog = this;

		setContentView(R.layout.blood_type_select_dialog);
		radioButton_1 = (Button) findViewById(R.id.type_button_1);
		radioButton_2 = (Button) findViewById(R.id.type_button_2);
		radioButton_3 = (Button) findViewById(R.id.type_button_3);
		radioButton_4 = (Button) findViewById(R.id.type_button_4);

		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The view id picks the label; any other id leaves the text unchanged yet still
				// dismisses.
				switch (v.getId()) {
				case R.id.type_button_1:
					editText.setText("A型");
					break;
				case R.id.type_button_2:
					editText.setText("B型");
					break;
				case R.id.type_button_3:
					editText.setText("AB型");
					break;
				case R.id.type_button_4:
					editText.setText("O型");
					break;
				}
				typeDialog.dismiss();
			}
		};
		
		radioButton_1.setOnClickListener(clickListener);
		radioButton_2.setOnClickListener(clickListener);
		radioButton_3.setOnClickListener(clickListener);
		radioButton_4.setOnClickListener(clickListener);
	}
}
