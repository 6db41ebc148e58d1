/*
 * Edits the user's personal signature. The field is prefilled from the saved preference with the
 * cursor at the end, and the title-bar button returns the trimmed text as "sign" with RESULT_OK.
 * The screen does not write the preference itself; a blank entry only shows a toast and keeps the
 * screen open.
 */
package com.weltefen.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.weltefen.R;
import com.weltefen.activity.BaseActivity;
import com.weltefen.utils.PreferenceUtils;

/**
 * 修改个性签名，保存后以"sign"返回
 */
public class EditSignActivity extends BaseActivity {
	private EditText signEdit;
	private Button saveButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_sign);
		signEdit = (EditText) findViewById(R.id.signature);
		saveButton = (Button) findViewById(R.id.title_right_btn);

		String sign = PreferenceUtils.getInstance(getApplicationContext()).getSettingUserABOUT();
		if (sign != null) {
			signEdit.setText(sign);
			// Places the cursor after the loaded text so typing appends instead of inserting at
			// the start.
			signEdit.setSelection(signEdit.getText().length());
		}

		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming means input made only of spaces counts as empty and is rejected by the
				// next check.
				String sign = signEdit.getText().toString().trim();
				if (sign.equals("")) {
					Toast.makeText(EditSignActivity.this, R.string.sign_empty, Toast.LENGTH_SHORT).show();
					return;
				}
				// The caller receives the new signature through the result Intent and decides what
				// to do with it.
				Intent data = new Intent();
				data.putExtra("sign", sign);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
