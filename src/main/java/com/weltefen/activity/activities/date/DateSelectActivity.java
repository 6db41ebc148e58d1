/*
 * A popup with year, month and day wheels for choosing a date from the current year onward,
 * starting on today. The year and month wheels share one listener that calls updateDays, which
 * resizes the day wheel to the month's length and keeps the chosen day if it still exists. Submit
 * sets the input's text to yyyy-MM-dd and its tag to yyyyMMdd, then dismisses. Cancel only
 * dismisses.
 */
package com.weltefen.activity.activities.date;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.weltefen.R;

import java.util.Calendar;

/**
 * 日期选择器（年、月、日三个滚轮）
 * 确定后输入框显示 yyyy-MM-dd，tag 为 yyyyMMdd
 */
public class DateSelectActivity extends PopupWindow {
	/**
	 * With 10, the year wheel runs from this year through the ninth year after it. Earlier years
	 * cannot be chosen.
	 */
	private static final int YEAR_COUNT = 10; // 从今年起可选的年数

	private Activity mContext;
	private View mMenuView;
	private WheelView year;
	private WheelView month;
	private WheelView day;
	private Button btn_submit;
	private Button btn_cancel;
	private String dateType[];
	private int mCurYear;
	private DateSelectActivity dateSelectActivity;

	public DateSelectActivity(Activity context, final EditText editText) {
		super(context);
		mContext = context;
		// Kept so the click listeners below can reach the popup.
		dateSelectActivity = this;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.activity_select_date, null);

		year = (WheelView) mMenuView.findViewById(R.id.year_date);
		month = (WheelView) mMenuView.findViewById(R.id.month_date);
		day = (WheelView) mMenuView.findViewById(R.id.day_date);
		btn_submit = (Button) mMenuView.findViewById(R.id.submit);
		btn_cancel = (Button) mMenuView.findViewById(R.id.cancel);

		// Suffixes for the wheels by index: 0 year, 1 month, 2 day. The array needs at least three
		// entries.
		dateType = mContext.getResources().getStringArray(R.array.date);
		Calendar calendar = Calendar.getInstance();
		mCurYear = calendar.get(Calendar.YEAR);

		// Year item 0 is the current year, so a wheel index maps back to a year as mCurYear +
		// index.
		NumericWheelAdapter yearAdapter = new NumericWheelAdapter(context, mCurYear, mCurYear + YEAR_COUNT - 1);
		yearAdapter.setTextType(dateType[0]);
		year.setViewAdapter(yearAdapter);
		year.setCurrentItem(0);

		NumericWheelAdapter monthAdapter = new NumericWheelAdapter(context, 1, 12, "%02d");
		monthAdapter.setTextType(dateType[1]);
		month.setViewAdapter(monthAdapter);
		month.setCurrentItem(calendar.get(Calendar.MONTH));

		updateDays();
		// Runs after updateDays has sized the day wheel for the current month, so today's index
		// always exists.
		day.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);

		// 年、月变化时重算当月天数
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		year.addChangingListener(listener);
		month.addChangingListener(listener);

		btn_submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// All three parts come from wheel indices: the year is offset by mCurYear, and the
				// month and day are shifted to 1-based and zero-padded.
				String y = String.valueOf(mCurYear + year.getCurrentItem());
				String m = String.format("%02d", month.getCurrentItem() + 1);
				String d = String.format("%02d", day.getCurrentItem() + 1);
				editText.setText(y + "-" + m + "-" + d);
				// The tag keeps the digits-only form, e.g. text "2030-03-07" and tag "20300307".
				editText.setTag(y + m + d);
				dateSelectActivity.dismiss();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dateSelectActivity.dismiss();
			}
		});

		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));
		this.update();
	}

	/**
	 * 按选中的年、月设置日滚轮的天数
	 */
	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		// Uses day 1 so the month's length is measured for exactly the chosen year and month,
		// including 29 in a leap February.
		calendar.set(mCurYear + year.getCurrentItem(), month.getCurrentItem(), 1);
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		int current = day.getCurrentItem();
		NumericWheelAdapter dayAdapter = new NumericWheelAdapter(mContext, 1, maxDays, "%02d");
		dayAdapter.setTextType(dateType[2]);
		day.setViewAdapter(dayAdapter);
		// 原来选的日子超过当月天数时选最后一天
		day.setCurrentItem(Math.min(current, maxDays - 1));
	}
}
