/*
 * Lets the user report a target: a radio group picks a fixed category label, an optional free-text
 * reason comes back from ReportOtherActivity, and the send button joins the two and hands them to
 * ReportController.setReport. The call also carries the target and type taken from the launching
 * intent and a key read from PreferenceUtils. The reply arrives as a message to a handler, which
 * parses its JSON and closes the screen only when the result code is success.
 */
package com.weltefen.activity.report;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.weltefen.R;
import com.weltefen.activity.BaseActivity;
import com.weltefen.controller.status.report.ReportController;
import com.weltefen.utils.PreferenceUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class ReportActivity extends BaseActivity{

	private LinearLayout reportOtherLin;
	private TextView otherReportText;
	private Button sendButton;
	private RadioGroup radioGroup;
	
	/**
	 * Request code for ReportOtherActivity, matched in onActivityResult; SET_REPORT is the message
	 * code given to the controller and switched on by the handler.
	 */
	private static final int OTHER_REPORT=0;
	private static final int SET_REPORT=1;
	private String target;
	private int type;
	
	private Handler mainHandler;
	/**
	 * Category label set by the radio group; it stays null until an option is checked.
	 */
	private String reportString;
	private String otherReport;
	private Button reportDelBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report);
		reportOtherLin=(LinearLayout) findViewById(R.id.report_other_lin);
		otherReportText=(TextView) findViewById(R.id.report_other_text);
		sendButton=(Button)findViewById(R.id.report_send);
		radioGroup=(RadioGroup) findViewById(R.id.report_radio_group);
		reportDelBtn=(Button) findViewById(R.id.report_other_del);
		
		// Read once here and passed unchanged to setReport on every send.
		target=this.getIntent().getExtras().getString("target");
		type=this.getIntent().getExtras().getInt("type");
		
		// The handler holds the activity only weakly, so a reply that arrives after the activity
		// is gone is dropped by the null check in handleMessage.
		WeakReference<Activity> activityReference=new WeakReference<Activity>(this); 
		mainHandler=new mHandler(activityReference);
		
		MyOnClick myClick=new MyOnClick();
		sendButton.setOnClickListener(myClick);
		reportDelBtn.setOnClickListener(myClick);
		reportOtherLin.setOnClickListener(myClick);
		
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				// Each checked option replaces the label; an id not listed leaves the previous
				// label in place.
				switch (checkedId) {
				case R.id.report_swindle:
					reportString = "诈骗";
					break;
				case R.id.report_ad:
					reportString = "商业广告";
					break;
				case R.id.report_eroticism:
					reportString = "色情";
					break;
				case R.id.report_rumor:
					reportString = "政治谣言";
					break;
				case R.id.report_marketing:
					reportString = "恶意营销";
					break;
				case R.id.report_privacy:
					reportString = "侵犯他人隐私";
					break;
				case R.id.report_double:
					reportString = "可疑人物";
					break;
				case R.id.report_peace:
					reportString = "破坏地球和平";
					break;

				default:
					break;
				}
				
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A ReportOtherActivity left by back press returns a result other than RESULT_OK, so the
		// shown text stays as it was.
		if (resultCode==RESULT_OK) {
			switch (requestCode) {
			case OTHER_REPORT:
				otherReport=data.getExtras().getString("otherReport");
				otherReportText.setText(otherReport);
				break;
	
			default:
				break;
			}
		}
	}
	
	class MyOnClick implements View.OnClickListener
	{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.report_other_lin:
				Intent intent=new Intent(ReportActivity.this,ReportOtherActivity.class);
				startActivityForResult(intent, OTHER_REPORT);
				break;
			case R.id.report_other_del:
				// Restores the default label, which the send branch treats as meaning no extra
				// reason.
				otherReportText.setText("其他理由");
				break;
				
			case R.id.report_send:
			
				String temp=otherReportText.getText().toString();
				String transkey=PreferenceUtils.getInstance(getApplicationContext()).getSettingUserTRANSKEY();
				// The typed reason is appended directly after the category label with no
				// separator, e.g. label L and text "fake shop" give "Lfake shop"; with no category
				// checked, null becomes "" so only the text is sent; with no typed reason and no
				// category, reportString stays null.
				if (!temp.equals("其他理由")) {
					reportString=(reportString==null?"":reportString)+temp;
				}
				try {
					// The reply is delivered asynchronously to mainHandler with what SET_REPORT; a
					// JSON error while building the request is only printed.
					ReportController.setReport(getApplicationContext(), transkey, target, type, reportString, mainHandler, SET_REPORT);
				} catch (JsonProcessingException e) {
					e.printStackTrace();
				}
				break;
			}
		}
		
	}
	
	static class mHandler extends Handler{
		WeakReference<Activity> wReference=null;
		
		public mHandler(WeakReference<Activity> activityReference) {
			wReference=activityReference;
		}
		
		@Override
		public void handleMessage(Message msg) {
			ReportActivity reportActivity=(ReportActivity) wReference.get();
			if (reportActivity!=null) {
				switch (msg.what) {
				// Code -1 reports a failed request with a toast; the screen stays open so the user
				// can send again.
				case -1:
					Toast.makeText(reportActivity, "网络请求失败", Toast.LENGTH_LONG).show();
					break;

				case SET_REPORT:
					System.out.println("status_Tab_inforNearby_begin");
					Bundle data = msg.getData();
					try {
						ObjectMapper mapper = new ObjectMapper();
						// The reply JSON is read from the "json" entry of the message bundle into
						// a plain map.
						Map<String, Object> reportMap=mapper.readValue(data.getString("json"), Map.class);
						if (reportMap.get("RETCODE")!=null)
						{
							// Only the exact string "success" under RETCODE thanks the user and
							// closes the screen; any other code, a missing key or a parse error
							// leaves it open with no message.
							if (reportMap.get("RETCODE").equals("success")) {
								Toast.makeText(reportActivity, "感谢您的举报!", Toast.LENGTH_LONG).show();
								reportActivity.finish();
							}
						}
						
					} catch (JsonParseException e) {
						e.printStackTrace();
					} catch (JsonMappingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					System.out.println("status_Tab_inforNearby_end");
					break;
				}
			}
		}
		
	}
}
