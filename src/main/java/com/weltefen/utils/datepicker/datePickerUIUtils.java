/*
 * Walks a picker's view tree, collects every NumberPicker wheel at any depth, and gives each a
 * fixed narrow width with small side margins, converted from dp with the screen density.
 */
package com.weltefen.utils.datepicker;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * 缩小 DatePicker / TimePicker 中各个滚轮的宽度，使日期和时间能并排放下
 */
public class datePickerUIUtils {
	private static final int PICKER_WIDTH_DP = 45;
	private static final int PICKER_MARGIN_DP = 2;

	/**
	 * @param picker DatePicker 或 TimePicker
	 */
	public static void resizePicker(FrameLayout picker) {
		List<NumberPicker> pickers = new ArrayList<NumberPicker>();
		findNumberPicker(picker, pickers);
		float density = picker.getResources().getDisplayMetrics().density;
		for (NumberPicker np : pickers) {
			ViewGroup.LayoutParams params = np.getLayoutParams();
			// A wheel without layout params has nothing to adjust, so it is skipped.
			if (params == null) {
				continue;
			}
			// At density 2.0 each wheel becomes 90 px wide, with 4 px margins on the left and
			// right.
			params.width = (int) (PICKER_WIDTH_DP * density);
			if (params instanceof ViewGroup.MarginLayoutParams) {
				int margin = (int) (PICKER_MARGIN_DP * density);
				((ViewGroup.MarginLayoutParams) params).setMargins(margin, 0, margin, 0);
			}
			// Setting the params back makes the view request a new layout, which changing the
			// fields alone would not do.
			np.setLayoutParams(params);
		}
	}

	private static void findNumberPicker(ViewGroup group, List<NumberPicker> result) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof NumberPicker) {
				result.add((NumberPicker) child);
			} else if (child instanceof ViewGroup) {
				findNumberPicker((ViewGroup) child, result);
			}
		}
	}
}
