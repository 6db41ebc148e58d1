/*
 * Checks the search screen reached from the events tab. It covers four kinds of search (people,
 * interest groups, chat groups and events) and the screen's empty and no-result states. The find()
 * helper runs a single search: it clears the field, picks a kind, types the key, sends it, expects
 * exactly one result row, clicks that row and returns the intent it started. The first test gives
 * a person, a group, a chat group and an event the same key, so each kind must return only its own
 * match. The user, shown and clickRow helpers come from PersonalDetailTest.
 */
package com.weltefen.activity.search;

import static com.weltefen.activity.detail.PersonalDetailTest.clickRow;
import static com.weltefen.activity.detail.PersonalDetailTest.shown;
import static com.weltefen.activity.detail.PersonalDetailTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.weltefen.R;
import com.weltefen.Screens;
import com.weltefen.activity.HomeActivity;
import com.weltefen.activity.activities.ActivitiesDetailActivity;
import com.weltefen.activity.detail.IGDetailActivity;
import com.weltefen.activity.detail.PersonalDetailActivity;
import com.weltefen.activity.group.YstGroupDetailActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Before
	public void setUp() {
		Screens.setUp();
	}

	/**
	 * Builds a map from alternating keys and values. An odd count makes keyValues[i + 1] throw,
	 * and a key that is not a String makes the cast throw.
	 */
	static Map<String, Object> body(Object... keyValues) {
		Map<String, Object> body = new HashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2) {
			body.put((String) keyValues[i], keyValues[i + 1]);
		}
		return body;
	}

	/** The search screen, from the search button of the events tab. */
	static SearchActivity open() {
		HomeActivity home = Screens.home("小李", "pw");
		Screens.click(home, R.id.home_tab_activities);
		// The search button belongs to the events tab's content, so it is looked up in the
		// window's whole view tree.
		shown(home.getWindow().getDecorView(), R.id.search).performClick();
		return Screens.next(home, SearchActivity.class);
	}

	/** Sends the key as the kind; the one result's name, clicked: the screen it starts. */
	static Intent find(SearchActivity search, int kind, String key, String name) {
		// Clearing first resets the previous search, so the kind buttons are back on screen for
		// the next click.
		Screens.click(search, R.id.search_del);
		Screens.click(search, kind);
		Screens.type(search, R.id.search_edit, key);
		Screens.click(search, R.id.search_send);
		ListView list = (ListView) search.findViewById(R.id.search_listview);
		// The list needs an adapter and at least one drawn row before its single row can be
		// clicked.
		Screens.waitFor("the result", () -> list.getAdapter() != null && list.getChildCount() > 0);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(Screens.texts(search).contains(name));
		clickRow(list, 0, R.id.search_item_rel);
		return Screens.started(search);
	}

	@Test
	public void eachKindFindsItsOwnAndOpensItsScreen() {
		String[] owner = user("棋手");
		// The key is the owner's name without its first two characters. owner[2] is the name and
		// owner[1] the user id. The name contains the key, so the people search finds the owner by
		// a part of the name. The key also ends the names of the group, chat group and event.
		String key = owner[2].substring(2);
		String ig = (String) Screens.call("POST", "ig/create?TRANSKEY=" + owner[0], body("NAME", "围棋社" + key)).get("_id");
		String group = (String) Screens.call("POST", "easemob/group/create?TRANSKEY=" + owner[0],
				body("groupname", "围棋群" + key, "desc", "下棋", "isrealname", true)).get("groupid");
		// Both the start and the end of the event fall on one day. The start date and time are
		// what the event row shows, in the form checked at the end of the test.
		Map<String, Object> time = body("TYPE", 0, "STARTDATE", "20250301", "STARTTIME", "0930", "ENDDATE", "20250301",
				"ENDTIME", "1130");
		String event = (String) Screens.call("POST", "ig/event/create?TRANSKEY=" + owner[0],
				body("IGID", ig, "TITLE", "围棋赛" + key, "LOCATION", "礼堂", "TIME", time)).get("_id");
		SearchActivity search = open();

		Intent person = find(search, R.id.search_type_people, key, owner[2]);
		assertEquals(PersonalDetailActivity.class.getName(), person.getComponent().getClassName());
		assertEquals(owner[1], person.getStringExtra("userId"));
		Intent igPage = find(search, R.id.search_type_ig, key, "围棋社" + key);
		assertEquals(IGDetailActivity.class.getName(), igPage.getComponent().getClassName());
		assertEquals(ig, igPage.getStringExtra("IGId"));
		Intent groupPage = find(search, R.id.search_type_group, key, "围棋群" + key);
		assertEquals(YstGroupDetailActivity.class.getName(), groupPage.getComponent().getClassName());
		// A chat group's page gets its data as a serializable map under "maps", not as an id
		// string.
		assertEquals(group, ((Map<?, ?>) groupPage.getSerializableExtra("maps")).get("_id"));
		Intent eventPage = find(search, R.id.search_type_activities, key, "围棋赛" + key);
		assertEquals(ActivitiesDetailActivity.class.getName(), eventPage.getComponent().getClassName());
		assertEquals(event, eventPage.getStringExtra("activitiesId"));
		// The event row shows the start date and time, formatted as month and day followed by
		// hours and minutes.
		assertTrue(Screens.texts(search).contains("03月01日\n09 : 30\n"));
	}

	@Test
	public void anEmptyKeySendsNothingAndNoResultShowsTheBlankImage() {
		String[] wang = user("王五");
		SearchActivity search = open();
		ListView list = (ListView) search.findViewById(R.id.search_listview);
		Screens.click(search, R.id.search_send);
		// With nothing to wait for, the test counts polls as a fixed pause: the condition turns
		// true after more than 20 rounds.
		int[] rounds = { 0 };
		Screens.waitFor("a while", () -> ++rounds[0] > 20);
		// no reply came: an empty search would have shown the blank image
		assertEquals(View.GONE, search.findViewById(R.id.search_blank).getVisibility());
		// With an empty key, the kind buttons stay visible and the clear button stays hidden.
		assertEquals(View.VISIBLE, search.findViewById(R.id.search_type_rel).getVisibility());
		assertEquals(View.GONE, search.findViewById(R.id.search_del).getVisibility());

		Screens.type(search, R.id.search_edit, wang[2]);
		// Typing a key makes the clear button appear.
		assertEquals(View.VISIBLE, search.findViewById(R.id.search_del).getVisibility());
		Screens.click(search, R.id.search_send);
		// Sending a key hides the kind buttons right away, before any reply arrives.
		assertEquals(View.GONE, search.findViewById(R.id.search_type_rel).getVisibility());
		Screens.waitFor("the result", () -> list.getAdapter() != null);
		Screens.type(search, R.id.search_edit, "没有这个人" + wang[2]);
		Screens.click(search, R.id.search_send);
		// A key that matches no one shows the blank image and leaves the list without an adapter.
		Screens.waitFor("the blank image", () -> search.findViewById(R.id.search_blank).getVisibility() == View.VISIBLE);
		assertNull(list.getAdapter());

		// Clearing hides the blank image and brings the kind buttons back.
		Screens.click(search, R.id.search_del);
		assertEquals(View.GONE, search.findViewById(R.id.search_blank).getVisibility());
		assertEquals(View.VISIBLE, search.findViewById(R.id.search_type_rel).getVisibility());
	}
}
