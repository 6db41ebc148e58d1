/*
 * Collects a free-text report reason: the title-bar button sends whatever was typed, even if
 * empty, back to the caller as the "otherReport" extra with RESULT_OK and closes the screen;
 * leaving by back press returns no text.
 */
package com.weltefen.activity.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.weltefen.R;
import com.weltefen.activity.BaseActivity;

public class ReportOtherActivity extends BaseActivity{

	private EditText editText;
	private String edit;
	private Button send;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_other);
		editText=(EditText)findViewById(R.id.report_other_edit);
		send=(Button)findViewById(R.id.title_right_btn);
		send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				edit = editText.getText().toString();
				Intent intent=new Intent();
				intent.putExtra("otherReport", edit);
				ReportOtherActivity.this.setResult(RESULT_OK, intent);
				ReportOtherActivity.this.finish();
			}
		});
	}

	
}
