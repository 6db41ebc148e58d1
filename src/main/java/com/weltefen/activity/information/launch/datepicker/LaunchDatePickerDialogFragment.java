/*
 * Shows a dialog with date and time pickers and passes the chosen moment, in milliseconds, to the
 * host activity. It has no title and a transparent background. Each change to either picker
 * rebuilds the datetime text from both pickers and shows it in a toast. When OK is tapped, that
 * text is parsed with the pattern "yyyy-MM-dd HH:mm" and the result is handed to
 * LaunchInforActivity.onDialogDone under "activityDate". The host activity must be a
 * LaunchInforActivity, because the click handler casts to it.
 */
package com.weltefen.activity.information.launch.datepicker;

import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TimePicker;
import android.widget.Toast;

import com.weltefen.R;
import com.weltefen.activity.information.launch.LaunchInforActivity;
import com.weltefen.utils.datepicker.datePickerUIUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LaunchDatePickerDialogFragment extends DialogFragment implements View.OnClickListener{

	//使用TimePicker和DatePicker来定时，默认时间为当前时间
	private TimePicker timePicker;
	private DatePicker datePicker;
	private long date;
	private String datetime;
	private ImageButton okImageButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.launch_date_picker, container,false);

		// Asking for no title has to happen before the dialog shows its content, and onCreateView
		// still runs early enough for that.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		datePicker = (DatePicker) view.findViewById(R.id.launch_datePicker);
		timePicker = (TimePicker) view.findViewById(R.id.launch_timePicker);
		okImageButton = (ImageButton) view.findViewById(R.id.launch_date_ok);

		datePickerUIUtils.resizePicker(datePicker);
		datePickerUIUtils.resizePicker(timePicker);

		Calendar cal=Calendar.getInstance();
		int year=cal.get(Calendar.YEAR);
		int month=cal.get(Calendar.MONTH);
		int day=cal.get(Calendar.DAY_OF_MONTH);
		// The starting text takes the date from the Calendar and the time from the time picker,
		// which begins at the current time. Fields are not padded, so minute 7 appears as "7".
		String time=timePicker.getCurrentHour()+":"+timePicker.getCurrentMinute();
		// Calendar months start at 0, so one is added. Unpadded values such as month 3 and minute
		// 7 still parse with the MM and mm pattern, because SimpleDateFormat accepts fewer digits
		// in numeric fields.
		datetime=""+year+"-"+(month+1)+"-"+day+" "+time;
		// 初始化日期选择器
		datePicker.setMinDate(System.currentTimeMillis()-1000);
		datePicker.init(year, month,
				day, new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						String time=timePicker.getCurrentHour()+":"+timePicker.getCurrentMinute();
						//获取日期选择器的值
						datetime=""+year+"-"+(monthOfYear+1)+"-"+dayOfMonth+" "+time;
						Toast.makeText(getActivity(), datetime, Toast.LENGTH_SHORT).show();
					}
				});
		// 设置时间选择器的模式，分两种，一种是24小时模式，另一种是非24小时模式
		timePicker.setIs24HourView(true);
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay,int minute) {
				//获取日期选择器和时间选择器的值
				String date=datePicker.getYear() + "-" + (datePicker.getMonth() + 1) + "-"+ datePicker.getDayOfMonth();
				datetime=date+" "+timePicker.getCurrentHour()+":"+timePicker.getCurrentMinute();
				Toast.makeText(getActivity(), datetime, Toast.LENGTH_SHORT).show();
			}
		});

		//确定按钮的事件处理
		okImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					// If parsing fails, date keeps its previous value (0 if nothing was parsed
					// before), and that value is still passed to the activity below.
					date = sdf.parse(datetime).getTime();//将字符串datetime转换成毫秒数
					System.out.println("------->LaunchDatedate:"+date);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				LaunchInforActivity liactivity = (LaunchInforActivity)getActivity();
				// The true flag and the value in milliseconds are handed to the host together with
				// the "activityDate" key before the dialog closes.
				liactivity.onDialogDone("activityDate",true,date);
				dismiss();
			}
		});

		return view;

	}

	
	public interface NewGroupInputListener{
		public void NewGroupInputComplete(String Name,String Description);
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void back(View v) {
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
	}

}
