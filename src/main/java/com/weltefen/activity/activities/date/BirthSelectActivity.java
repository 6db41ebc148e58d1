/*
 * A popup with year, month and day wheels for choosing a birthday from START_YEAR through the
 * current year. It starts on the date already typed in editText if that date parses and lies in
 * range, and otherwise on today. Turning the year or month wheel calls updateDays, which rebuilds
 * the day wheel for that month's length and keeps the chosen day where it can. Submit writes the
 * zero-padded yyyy-MM-dd date to editText and the star sign to constellationText, then dismisses.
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
import android.widget.TextView;

import com.weltefen.R;

import java.util.Calendar;

/**
 * 生日选择器：年、月、日三个滚轮，确定后把日期（yyyy-MM-dd）写入editText，星座写入constellationText
 */
public class BirthSelectActivity extends PopupWindow {
	private static final int START_YEAR = 1950;

	/**
	 * Thirteen entries: index m-1 is the sign before the edge day of month m, and index m the sign
	 * from it on. This lets December index 12.
	 */
	private static final String[] CONSTELLATIONS = { "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
			"巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座" };
	// 每个月里进入下一个星座的日子，如1月20日起为水瓶座
	private static final int[] CONSTELLATION_EDGE = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };

	private Activity mContext;
	private View mMenuView;
	private WheelView year, month, day;
	private Button btn_submit, btn_cancel;
	private String yearText, monthText, dayText;

	public BirthSelectActivity(Activity context, final EditText editText, final TextView constellationText) {
		super(context);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.activity_select_date, null);
		year = (WheelView) mMenuView.findViewById(R.id.year_date);
		month = (WheelView) mMenuView.findViewById(R.id.month_date);
		day = (WheelView) mMenuView.findViewById(R.id.day_date);
		btn_submit = (Button) mMenuView.findViewById(R.id.submit);
		btn_cancel = (Button) mMenuView.findViewById(R.id.cancel);

		yearText = context.getString(R.string.birth_unit_year);
		monthText = context.getString(R.string.birth_unit_month);
		dayText = context.getString(R.string.birth_unit_day);

		// 默认显示已填的生日，没有就显示今天
		Calendar calendar = Calendar.getInstance();
		int curYear = calendar.get(Calendar.YEAR);
		int curMonth = calendar.get(Calendar.MONTH);
		// Wheel items are 0-based, so both the month and the day are stored one less than their
		// calendar numbers.
		int curDay = calendar.get(Calendar.DAY_OF_MONTH) - 1;
		String old = editText.getText().toString().trim();
		String[] parts = old.split("-");
		// For "1990-05-17", the parts give y = 1990, m = 4 and d = 16. Text that does not split
		// into three parts keeps today.
		if (parts.length == 3) {
			try {
				int y = Integer.parseInt(parts[0]);
				int m = Integer.parseInt(parts[1]) - 1;
				int d = Integer.parseInt(parts[2]) - 1;
				if (y >= START_YEAR && y <= curYear && m >= 0 && m < 12 && d >= 0 && d < 31) {
					curYear = y;
					curMonth = m;
					curDay = d;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		// Read apart from curYear, which may already hold the typed year. The year wheel always
		// ends at the current year.
		int thisYear = calendar.get(Calendar.YEAR);

		NumericWheelAdapter yearAdapter = new NumericWheelAdapter(context, START_YEAR, thisYear);
		yearAdapter.setTextType(yearText);
		year.setViewAdapter(yearAdapter);
		// Year item 0 is START_YEAR, so 1990 becomes item 40.
		year.setCurrentItem(curYear - START_YEAR);

		NumericWheelAdapter monthAdapter = new NumericWheelAdapter(context, 1, 12, "%02d");
		monthAdapter.setTextType(monthText);
		month.setViewAdapter(monthAdapter);
		month.setCurrentItem(curMonth);

		updateDays();
		// Clamps to the last day of the month. Typed "2001-02-31" gives d = 30, but February 2001
		// has 28 days, so item 27, the 28th, is chosen.
		day.setCurrentItem(Math.min(curDay, maxDay() - 1));

		// 年、月变了，日的个数跟着变
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		year.addChangingListener(listener);
		month.addChangingListener(listener);

		btn_submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int m = month.getCurrentItem() + 1;
				int d = day.getCurrentItem() + 1;
				// Items become 1-based calendar numbers, padded to two digits. For example, year
				// item 40, month item 4 and day item 16 give "1990-05-17".
				String birth = (START_YEAR + year.getCurrentItem()) + "-" + (m < 10 ? "0" + m : "" + m) + "-"
						+ (d < 10 ? "0" + d : "" + d);
				editText.setText(birth);
				constellationText.setText(getConstellation(m, d));
				dismiss();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	/**
	 * 当前年、月的天数
	 */
	private int maxDay() {
		Calendar calendar = Calendar.getInstance();
		// Sets day 1 explicitly, so the month set is the month measured and no day overflow rolls
		// it into the next month.
		calendar.set(START_YEAR + year.getCurrentItem(), month.getCurrentItem(), 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	private void updateDays() {
		int max = maxDay();
		NumericWheelAdapter dayAdapter = new NumericWheelAdapter(mContext, 1, max, "%02d");
		dayAdapter.setTextType(dayText);
		// The index is read before the adapter is swapped. If the 31st was chosen and April (30
		// days) is picked, it becomes index 29.
		int current = Math.min(day.getCurrentItem(), max - 1);
		day.setViewAdapter(dayAdapter);
		day.setCurrentItem(current);
	}

	/**
	 * 星座，month为1-12
	 */
	public static String getConstellation(int month, int day) {
		// Before the edge day the month's own sign is used, on or after it the next. For 12, 25:
		// 25 >= 22, so index 12 is returned.
		return day < CONSTELLATION_EDGE[month - 1] ? CONSTELLATIONS[month - 1] : CONSTELLATIONS[month];
	}
}
