/*
 * Shows an untitled, transparent-background dialog where the user types feedback and sends it with
 * the stored TRANSKEY through SettingController.advice. mHandler, created in onCreateView, handles
 * the outcome: a message whose what is USER_ADVICE carries the reply JSON under the key json, and
 * what -1 means the request failed. A success code shows a thank-you toast and closes the dialog;
 * any other result leaves it open.
 */
package com.weltefen.activity.setting;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.weltefen.R;
import com.weltefen.controller.setting.SettingController;
import com.weltefen.utils.PreferenceUtils;

import java.io.IOException;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/*用户反馈建议fragment*/
public class SettingReportDialogFragment extends DialogFragment implements View.OnClickListener
{
	private EditText edit;
	private Button send;
	/**
	 * Created in onCreateView on the UI thread, so its messages are handled there and may touch
	 * views.
	 */
	Handler mainHandler;

	private String content,transkey;
	/**
	 * Passed to SettingController.advice and matched in handleMessage to recognise the reply.
	 */
	private static final int USER_ADVICE=1;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.setting_report_dialog_fragment, container,false);
		// The window loses its title bar and gets a transparent background, so only the inflated
		// layout is visible.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		edit = (EditText) view.findViewById(R.id.setting_edit_text);
		send = (Button) view.findViewById(R.id.setting_report_send);
		mainHandler=new mHandler();
		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				content = edit.getText().toString();
				// The key is read at send time, so any key stored since the dialog opened is used.
				transkey = PreferenceUtils.getInstance(getActivity()).getSettingUserTRANSKEY();
				// An empty field sends nothing and only prompts the user to write something.
				if(content==null||content.equals(""))
				{
					Toast.makeText(getActivity(), "\u5199\u70b9\u4ec0\u4e48\u5427.....", Toast.LENGTH_LONG).show();
				}else{
					try {
						// Only a Jackson processing error is caught here; the result arrives later
						// through mainHandler.
						SettingController.advice(getActivity(), transkey,content, mainHandler, USER_ADVICE);
						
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}

	public interface NewGroupInputListener {

		void NewGroupInputComplete(String id, String refreshJson);

	}
	
	@SuppressLint("HandlerLeak")
	class mHandler extends Handler
	{

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case USER_ADVICE:

				Bundle bundle = msg.getData();
				
				ObjectMapper mapper = new ObjectMapper();
				Map<String, Object> adviceMap;
				
				try {
					// The reply is parsed into a generic map; a parse or read failure is only
					// printed and the dialog stays open.
					adviceMap = mapper.readValue(bundle.getString("json"), Map.class);
					
					// The attachment checks cover a reply that arrives after the fragment was
					// dismissed or detached, when getActivity or getDialog return null.
					if(adviceMap.get("RETCODE")!=null && adviceMap.get("RETCODE").equals("success")
							&& getActivity()!=null && getDialog()!=null)
					{
						Toast.makeText(getActivity(), "\u611f\u8c22\u60a8\u5bf9\u6211\u4eec\u610f\u89c1!",Toast.LENGTH_LONG).show();
						getDialog().dismiss();
					}
					
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			// On failure a toast shows only while the fragment is attached, and the dialog stays
			// open with the text still in place.
			case -1:
				if(getActivity()!=null)
					Toast.makeText(getActivity(), "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	}
}
