package com.weltefen.utils.tabtext;

import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.weltefen.R;

/**
 * Styles the text tabs of a TabHost: the current tab's title in the app colour, the others
 * grey, and under the current tab its coloured line.
 */
public class TabTextUtil {

	/** Call once after all tabs are added: sets every tab title's size and colour. */
	public static void updateTab(TabHost tabHost) {
		// The TabHost must use the standard android.R.id.tabs id.
		TabWidget tabWidget = ((TabWidget) tabHost.findViewById(android.R.id.tabs));
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			// Tabs with a custom indicator may have no android.R.id.title; those are skipped.
			TextView title = (TextView) tabWidget.getChildAt(i).findViewById(android.R.id.title);
			if (title != null) {
				// In sp, so the title follows the user's font size setting.
				title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			}
		}
		colourTitles(tabHost);
	}

	/**
	 * Call when the tab changes: recolours the titles and shows only lines[current] (lines[i]
	 * is the line under tab i; a null entry is skipped).
	 */
	public static void updateTabBackground(Fragment fragment, TabHost tabHost, View[] lines) {
		colourTitles(tabHost);
		int current = tabHost.getCurrentTab();
		// Tabs with no entry in lines, or a null one, get no line.
		for (int i = 0; i < lines.length; i++) {
			if (lines[i] != null) {
				// INVISIBLE rather than GONE keeps each line's space, so the tab row does not
				// shift.
				lines[i].setVisibility(i == current ? View.VISIBLE : View.INVISIBLE);
			}
		}
	}

	private static void colourTitles(TabHost tabHost) {
		TabWidget tabWidget = ((TabWidget) tabHost.findViewById(android.R.id.tabs));
		int current = tabHost.getCurrentTab();
		// Colours are read on every call, so a change of theme resources applies on the next call.
		int selected = tabHost.getResources().getColor(R.color.system_color);
		int normal = tabHost.getResources().getColor(R.color.btn_gray_normal);
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			TextView title = (TextView) tabWidget.getChildAt(i).findViewById(android.R.id.title);
			if (title != null) {
				title.setTextColor(i == current ? selected : normal);
			}
		}
	}
}
