/*
 * Robolectric test of the personal calendar. An event dated today is created by API, joined to the
 * plan from its detail screen, checked in the server's calendar and shown on the calendar screen.
 * It is then left again, after which both the server plan and a freshly opened calendar are empty.
 */
package com.weltefen.activity.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weltefen.R;
import com.weltefen.Screens;
import com.weltefen.activity.FragmentActivitiesTest;
import com.weltefen.activity.HomeActivity;
import com.weltefen.utils.PreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivitiesCalendarActivityTest {

	@Before
	public void setUp() {
		Screens.setUp();
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> plan(HomeActivity home) {
		String key = PreferenceUtils.getInstance(home).getSettingUserTRANSKEY();
		return (List<Map<String, Object>>) Screens.call("GET", "user/calendar/get?TRANSKEY=" + key, null).get("EVENTS");
	}

	/**
	 * Opens the calendar from the calendar row on the me tab and returns the started screen.
	 */
	static ActivitiesCalendarActivity calendar(HomeActivity home) {
		Screens.click(home, R.id.home_tab_me);
		Screens.click(home, R.id.fragment_me_calendar_rel);
		return Screens.next(home, ActivitiesCalendarActivity.class);
	}

	@Test
	public void anEventJoinedToMyPlanShowsOnItsDayInMyCalendarUntilILeaveIt() {
		String key = FragmentActivitiesTest.key("组织者");
		// Today's date in yyyyMMdd, so the event falls on the current day.
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		String id = FragmentActivitiesTest.event(key, FragmentActivitiesTest.group(key, "读书社"), "读书会", today);
		HomeActivity home = FragmentActivitiesTest.eventsTab("读书会");
		ActivitiesDetailActivity detail = ActivitiesDetailTest.detail(home);
		Screens.waitFor("the event", () -> Screens.texts(detail).contains("读书社"));

		Screens.click(detail, R.id.activities_detail_bottom_join);
		Screens.waitFor("the plan", () -> Screens.texts(detail).contains("取消计划"));
		assertEquals(id, plan(home).get(0).get("_id"));
		ActivitiesCalendarActivity calendar = calendar(home);
		// The calendar row shows the event's start time, name and place.
		Screens.waitFor("my plan", () -> Screens.texts(calendar).contains("09:00\n读书会\n操场"));

		// The join button toggles: a second click leaves the plan and its label goes back to 加入计划.
		Screens.click(detail, R.id.activities_detail_bottom_join);
		Screens.waitFor("leaving the plan", () -> Screens.texts(detail).contains("加入计划"));
		assertTrue(plan(home).isEmpty());
		// A new calendar screen is opened, because the first one was filled while the event was
		// still planned.
		ActivitiesCalendarActivity empty = calendar(home);
		Screens.waitFor("an empty day", () -> Screens.texts(empty).contains(empty.getString(R.string.activities_calendar_empty)));
		assertTrue(!Screens.texts(empty).contains("读书会"));
	}
}
