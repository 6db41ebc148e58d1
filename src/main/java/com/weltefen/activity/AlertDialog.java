package com.weltefen.activity;

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.weltefen.R;
import com.weltefen.controller.status.InformationController;
import com.weltefen.utils.PreferenceUtils;
import com.weltefen.utils.datacleanmanager.DataCleanManager;

/**
 * A confirm or choice dialog, as an Activity with a dialog theme (layout alert_dialog).
 * <p>
 * Extras: "msg" (String, the message), "cancel" (show the cancel button), "titleIsCancel"
 * (hide the title), "isChooseShow" + "list" (a List&lt;String&gt; of choices instead of the
 * message and buttons: choice i returns result code 9 - i, so the first 9 and the second 8),
 * "isCache" (OK clears the app cache first), "inforId" + "isInforDelete" (OK deletes that
 * status on the server and returns RESULT_OK only when the server agrees) and
 * "isActivityLaunch" (a touch outside does not close it).
 * <p>
 * OK returns RESULT_OK, cancel RESULT_CANCELED.
 */
public class AlertDialog extends Activity {

	/**
	 * This is the what code of the delete request. The handler treats any other what as a network
	 * failure.
	 */
	static final int DELETE_INFOR = 1;

	private String inforId;
	private boolean isCache;
	private boolean isInforDelete;
	private View okButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog);

		String msg = getIntent().getStringExtra("msg");
		boolean showCancel = getIntent().getBooleanExtra("cancel", false);
		boolean titleIsCancel = getIntent().getBooleanExtra("titleIsCancel", false);
		boolean isChooseShow = getIntent().getBooleanExtra("isChooseShow", false);
		isCache = getIntent().getBooleanExtra("isCache", false);
		inforId = getIntent().getStringExtra("inforId");
		isInforDelete = getIntent().getBooleanExtra("isInforDelete", false);
		if (getIntent().getBooleanExtra("isActivityLaunch", false)) {
			// This only blocks closing on an outside touch. The back key still finishes the
			// dialog, and no result is set.
			setFinishOnTouchOutside(false);
		}

		TextView title = (TextView) findViewById(R.id.title);
		TextView message = (TextView) findViewById(R.id.alert_message);
		View buttons = findViewById(R.id.alert_dialog_lin);
		View cancelButton = findViewById(R.id.btn_cancel);
		okButton = findViewById(R.id.btn_ok);

		if (titleIsCancel) {
			title.setVisibility(View.GONE);
		}
		if (msg == null) {
			message.setVisibility(View.GONE);
		} else {
			message.setText(msg);
		}
		if (!showCancel) {
			cancelButton.setVisibility(View.GONE);
		}

		if (isChooseShow) {
			@SuppressWarnings("unchecked")
			List<String> choices = (List<String>) getIntent().getSerializableExtra("list");
			ListView listView = (ListView) findViewById(R.id.alert_dialog_listview);
			listView.setAdapter(new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_1, choices));
			listView.setVisibility(View.VISIBLE);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The first choice returns 9 and the second returns 8. The tenth choice
					// returns 0, which equals RESULT_CANCELED, and the eleventh returns -1, which
					// equals RESULT_OK.
					setResult(9 - position);
					finish();
				}
			});
			// A choice list replaces both the message and the OK/cancel buttons, so only a list
			// click can return a choice code.
			message.setVisibility(View.GONE);
			buttons.setVisibility(View.GONE);
		}

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ok();
			}
		});
	}

	/**
	 * The cache is cleared before the delete branch runs. With both isCache and isInforDelete set,
	 * the cache is cleared and then the delete request is sent.
	 */
	void ok() {
		if (isCache) {
			DataCleanManager.clearAllCache(this);
		}
		if (isInforDelete) {
			// The dialog stays open until the server answers.
			okButton.setEnabled(false);
			String transkey = PreferenceUtils.getInstance(getApplicationContext())
					.getSettingUserTRANSKEY();
			InformationController.deleteInformationById(transkey, inforId, new DeleteHandler(),
					DELETE_INFOR);
			// In this branch only DeleteHandler sets the result and finishes.
			return;
		}
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * The handler is created in ok(), which runs in a click listener on the main thread, so
	 * handleMessage also runs there and may touch the Activity.
	 */
	@SuppressLint("HandlerLeak")
	class DeleteHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			boolean deleted = false;
			if (msg.what == DELETE_INFOR) {
				try {
					// A parse error, a missing json string or a RETCODE other than "success"
					// leaves deleted false.
					Map<?, ?> reply = new ObjectMapper().readValue(msg.getData().getString("json"),
							Map.class);
					deleted = "success".equals(reply.get("RETCODE"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (deleted) {
				setResult(RESULT_OK);
			} else {
				// Delete_failed is shown when the server answered; any other what gets
				// network_isnot_available.
				Toast.makeText(AlertDialog.this, msg.what == DELETE_INFOR ? R.string.Delete_failed
						: R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
				setResult(RESULT_CANCELED);
			}
			// The dialog closes either way, so a failed delete returns RESULT_CANCELED.
			finish();
		}
	}
}
