/*
 * Robolectric tests of launching an event from the events tab. Helpers log in and, when asked,
 * create a managed group by API. Others pick gallery pictures, set a weekly evening time through
 * the time dialog's date and wheel pickers, or pull the list to refresh it. The tests submit an
 * event and check it on the server and in the list, check the weekday switch, and check the
 * refusals for no group and for no name.
 */
package com.weltefen.activity.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.weltefen.R;
import com.weltefen.Screens;
import com.weltefen.activity.AlertDialog;
import com.weltefen.activity.FragmentActivitiesTest;
import com.weltefen.activity.HomeActivity;
import com.weltefen.activity.activities.date.WheelView;
import com.weltefen.activity.activities.details.MorePicSelectActivity;
import com.weltefen.activity.activities.details.PhotoActivityTest;
import com.weltefen.utils.PreferenceUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LuanchActivityTest {

	@Before
	public void setUp() {
		Screens.setUp();
	}

	/** My events tab; I manage the group {@code group} unless it is null. */
	static HomeActivity tab(String group) {
		HomeActivity home = Screens.home("小明", "pw");
		// A null group skips creating one, which the no-group refusal needs.
		if (group != null) {
			// The group is created by API with the logged-in user's TRANSKEY before the tab is
			// opened.
			FragmentActivitiesTest.group(PreferenceUtils.getInstance(home).getSettingUserTRANSKEY(), group);
		}
		Screens.click(home, R.id.home_tab_activities);
		return home;
	}

	/** The events tab's title button (the status tab has one too). */
	static View launchButton(HomeActivity home) {
		// Searching from the events list's parent keeps the lookup inside the events tab, so the
		// status tab's button is not found instead.
		return ((View) home.findViewById(R.id.activity_xListView).getParent()).findViewById(R.id.title_right_btn);
	}

	/** Picks the device's picture in the picture selector the button {@code id} opens. */
	static void pick(LuanchActivity launch, int id) {
		Screens.click(launch, id);
		MorePicSelectActivity selector = Screens.next(launch, MorePicSelectActivity.class);
		GridView grid = (GridView) selector.findViewById(R.id.id_gridView);
		// Waits until the grid has two children, then clicks the first one's image.
		Screens.waitFor("the pictures", () -> grid.getChildCount() == 2);
		grid.getChildAt(0).findViewById(R.id.id_item_image).performClick();
		Screens.click(selector, R.id.photo_selector_finish);
		// The selector's result code and intent are handed back by hand, since Robolectric does
		// not deliver them.
		shadowOf(launch).receiveResult(selector.getIntent(), shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
	}

	/** Submits the picker the time dialog's field {@code id} opens: the date as it comes, or the time set. */
	static void picker(View dialog, int id, int submit, int... hourAndMinute) {
		dialog.findViewById(id).performClick();
		// Each field opens its picker in a popup window, so the latest popup is the picker just
		// opened.
		View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// With no numbers given, the picker is submitted as it comes. Otherwise the hour and
		// minute wheels are set first, e.g. 19 and 0 for 19:00.
		if (hourAndMinute.length > 0) {
			((WheelView) picker.findViewById(R.id.hour_time)).setCurrentItem(hourAndMinute[0]);
			((WheelView) picker.findViewById(R.id.minute_time)).setCurrentItem(hourAndMinute[1]);
		}
		picker.findViewById(submit).performClick();
	}

	/** The time dialog on its B page, today 19:00 to 21:30 with the weekday row switched on. */
	static View weeklyEvening(LuanchActivity launch) {
		Screens.click(launch, R.id.activity_time);
		View time = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// The B page holds the begin and end dates, the begin and end times, and the weekday row.
		time.findViewById(R.id.button_b).performClick();
		picker(time, R.id.activities_time_b_date_begin, R.id.submit);
		picker(time, R.id.activities_time_b_date_end, R.id.submit);
		picker(time, R.id.activities_time_b_time_begin, R.id.time_submit, 19, 0);
		picker(time, R.id.activities_time_b_time_end, R.id.time_submit, 21, 30);
		// The weekday toggle is switched on last; the tests pick their days after it.
		time.findViewById(R.id.week_toggleButton).performClick();
		return time;
	}

	/** Pulls the list down from its top until it refreshes. */
	static void pull(View list) {
		// Every event uses the same time t. The finger goes down at y 10, moves to y 800 in 40
		// steps of 20 pixels, then lifts.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 20; y <= 800; y += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 800, 0));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void aWeeklyEventILaunchToMyGroupShowsInTheList() throws IOException {
		HomeActivity home = tab("跑步社");
		PhotoActivityTest.galleryPicture(home);
		launchButton(home).performClick();
		LuanchActivity launch = Screens.next(home, LuanchActivity.class);
		pick(launch, R.id.activity_pick_pic);
		pick(launch, R.id.activity_more_pic);
		Screens.type(launch, R.id.activity_name, "夜跑");
		Screens.type(launch, R.id.activity_intro, "绕操场十圈");

		View time = weeklyEvening(launch);
		// Days 1 and 3 are picked; the server stores them as COUNT [1, 3] and the list shows them
		// as 一,三.
		time.findViewById(R.id.week_1).performClick();
		time.findViewById(R.id.week_3).performClick();
		time.findViewById(R.id.activities_launch_b_button).performClick();

		Screens.click(launch, R.id.activity_type);
		// The second type button, which the list row later shows as 讲座.
		ShadowDialog.getLatestDialog().findViewById(R.id.type_button_2).performClick();
		Screens.click(launch, R.id.activity_to);
		ViewGroup groups = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.tos);
		// Waits for the group dialog's two entries and picks the first.
		Screens.waitFor("my groups", () -> groups.getChildCount() == 2);
		groups.getChildAt(0).performClick();
		Screens.type(launch, R.id.activity_address, "东操场");
		Screens.click(launch, R.id.activity_submit);
		// Waits until the launch screen finishes after the submit.
		Screens.waitFor("the launch", () -> launch.isFinishing());
		assertEquals("活动发布成功", ShadowToast.getTextOfLatestToast());

		Map<String, Object> college = new HashMap<String, Object>();
		college.put("COLLEGE", "10001");
		// Reads the event back from the server by querying college 10001 and taking the first
		// result.
		Map<String, Object> event = ((List<Map<String, Object>>) Screens.call("POST", "ig/event/query", college).get("EVENTS")).get(0);
		Map<String, Object> held = (Map<String, Object>) event.get("TIME");
		// TIME holds type 2, start 1900, end 2130 and the weekdays [1, 3], as set in the dialog.
		assertEquals(Arrays.asList(2, "1900", "2130", Arrays.asList(1, 3)),
				Arrays.asList(held.get("TYPE"), held.get("STARTTIME"), held.get("ENDTIME"), held.get("COUNT")));
		assertEquals(1, ((List<?>) event.get("IMG")).size());
		// The list shows the new event only after a pull to refresh.
		pull(home.findViewById(R.id.activity_xListView));
		Screens.waitFor("the new event", () -> Screens.texts(home).contains("夜跑"));
		assertTrue(Screens.texts(home).contains("讲座\n夜跑\n跑步社\n刚刚\n东操场\n"));
		assertTrue(Screens.texts(home).contains("每周 一,三,"));
	}

	@Test
	public void weekdaysPickedThenSwitchedOffGiveNoWeeklyTime() {
		HomeActivity home = tab("跑步社");
		launchButton(home).performClick();
		LuanchActivity launch = Screens.next(home, LuanchActivity.class);
		View time = weeklyEvening(launch);
		time.findViewById(R.id.week_1).performClick();
		// The second toggle switches the weekday row off again. The picked day 1 is dropped, and
		// the shown time ends at 21:30 with no weekdays.
		time.findViewById(R.id.week_toggleButton).performClick();
		time.findViewById(R.id.activities_launch_b_button).performClick();
		String shown = ((TextView) launch.findViewById(R.id.activity_time)).getText().toString();
		assertTrue(shown, shown.endsWith("21:30"));
	}

	@Test
	public void withoutAGroupTheScreenClosesAndAnEmptyNameIsRefused() throws IOException {
		HomeActivity home = tab(null);
		launchButton(home).performClick();
		LuanchActivity refused = Screens.next(home, LuanchActivity.class);
		// Without a group, the launch screen opens an alert dialog at once.
		AlertDialog alert = Screens.next(refused, AlertDialog.class);
		assertTrue(Screens.texts(alert).contains(alert.getString(R.string.activity_launch_false)));
		Screens.click(alert, R.id.btn_ok);
		// The OK result is handed back by hand, and the launch screen then finishes.
		shadowOf(refused).receiveResult(alert.getIntent(), shadowOf(alert).getResultCode(), null);
		assertTrue(refused.isFinishing());

		// A group is made by API and a picture added, so the second attempt gets past the group
		// check.
		FragmentActivitiesTest.group(PreferenceUtils.getInstance(home).getSettingUserTRANSKEY(), "象棋社");
		PhotoActivityTest.galleryPicture(home);
		launchButton(home).performClick();
		LuanchActivity launch = Screens.next(home, LuanchActivity.class);
		pick(launch, R.id.activity_pick_pic);
		Screens.type(launch, R.id.activity_intro, "对局");
		// Submitted with a picture and an intro but no name.
		Screens.click(launch, R.id.activity_submit);
		assertEquals("请输入活动名称", ShadowToast.getTextOfLatestToast());
		// The refusal keeps the screen open and starts nothing.
		assertTrue(!launch.isFinishing() && Screens.started(launch) == null);
	}
}
