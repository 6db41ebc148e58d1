/*
 * Tests the home screen's events tab against ApiServer. Static helpers create users, groups and
 * events over HTTP and read events back. A newly registered user then logs in, opens the tab, and
 * the tests check the row text, the banner link and the like button. Each test starts from
 * Screens.setUp.
 */
package com.weltefen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltefen.R;
import com.weltefen.Screens;
import com.weltefen.utils.PreferenceUtils;
import com.weltefen.widget.cycleviewpager.CycleViewPager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class FragmentActivitiesTest {

	@Before
	public void setUp() {
		// Must run before each test, so every test has its own server and fresh app singletons.
		Screens.setUp();
	}

	/** A user of the test's college; returns their TRANSKEY. */
	public static String key(String name) {
		// Registers with password "pw", logs in with it, and returns the TRANSKEY field of the
		// login reply.
		return (String) Screens.loginUser(Screens.registerUser(name, "pw"), "pw").get("TRANSKEY");
	}

	/** The interest group an organiser (key) creates in the test's college; returns its id. */
	public static String group(String key, String name) {
		Map<String, Object> ig = new HashMap<String, Object>();
		ig.put("NAME", name);
		// Returns the reply's _id, cast to String.
		return (String) Screens.call("POST", "ig/create?TRANSKEY=" + key, ig).get("_id");
	}

	/** An event the organiser (key) publishes in the group, on {@code day} from 09:00 to 11:00, with the
	 * photos (file ids) given; returns its id. */
	public static String event(String key, String igId, String title, String day, String... photos) {
		// Dates in the form "20300101" and four-digit times, here "0900" to "1100", with TYPE 0
		// and an empty COUNT.
		Map<String, Object> time = new HashMap<String, Object>();
		time.put("STARTDATE", day);
		time.put("ENDDATE", day);
		time.put("STARTTIME", "0900");
		time.put("ENDTIME", "1100");
		time.put("TYPE", 0);
		time.put("COUNT", Arrays.asList());
		Map<String, Object> event = new HashMap<String, Object>();
		event.put("IGID", igId);
		event.put("TITLE", title);
		event.put("CONTENT", "介绍" + title);
		event.put("LOCATION", "操场");
		event.put("KIND", "比赛");
		event.put("COVER", "cover");
		// With no photos given, IMG is an empty list.
		event.put("IMG", Arrays.asList(photos));
		event.put("TIME", time);
		return (String) Screens.call("POST", "ig/event/create?TRANSKEY=" + key, event).get("_id");
	}

	/** The event as the server holds it. */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> held(String eventId) {
		Map<String, Object> query = new HashMap<String, Object>();
		query.put("ID", eventId);
		return Screens.call("POST", "ig/event/query", query);
	}

	/** My home on the events tab once it lists the event titled {@code title}. */
	public static HomeActivity eventsTab(String title) {
		// Each call registers a new 小明 with a fresh mobile, so tests do not share a viewer.
		HomeActivity home = Screens.home("小明", "pw");
		Screens.click(home, R.id.home_tab_activities);
		// The list loads asynchronously; waitFor fails the test after 20 s.
		Screens.waitFor("the events", () -> Screens.texts(home).contains(title));
		return home;
	}

	@Test
	public void theTabListsMyCollegesEventsUnderABannerThatOpensItsLink() {
		String key = key("组织者");
		String id = event(key, group(key, "足球社"), "新生杯", "20300101");
		HomeActivity home = eventsTab("新生杯");
		// The row shows the group, the posting time, the place, and the day and times reformatted,
		// e.g. "20300101" with "0900" becomes "01月01日 09 : 00".
		assertTrue(Screens.texts(home).contains("足球社\n刚刚\n操场\n01月01日 09 : 00 至\n01月01日 11 : 00"));

		CycleViewPager banner = (CycleViewPager) home.getSupportFragmentManager()
				.findFragmentById(R.id.fragment_cycle_viewpager_content);
		ViewGroup pages = (ViewGroup) banner.getView().findViewById(R.id.viewPager);
		// The banner's pages are added only after the events load, so the test waits before
		// clicking the first one.
		Screens.waitFor("the banner", () -> pages.getChildCount() > 0);
		pages.getChildAt(0).performClick();
		// Takes the intent the page click started, which should open the event's page URL under
		// ApiServer.start().
		Intent link = Screens.started(home);
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(ApiServer.start() + "ig/event/" + id + "/page", link.getDataString());
	}

	@Test
	public void aRowsHeartLikesAndUnlikesTheEvent() {
		String key = key("组织者");
		String id = event(key, group(key, "篮球社"), "三人篮球", "20300101");
		HomeActivity home = eventsTab("三人篮球");
		String me = PreferenceUtils.getInstance(home).getSettingUserID();
		TextView count = (TextView) home.findViewById(R.id.activities_cover_like_num);

		Screens.click(home, R.id.activities_cover_like_imagebutton);
		Screens.waitFor("the like", () -> "1".equals(count.getText().toString()));
		// The server's LIKE list must then hold exactly my user id; the second click must empty
		// it.
		assertEquals(Arrays.asList(me), held(id).get("LIKE"));
		Screens.click(home, R.id.activities_cover_like_imagebutton);
		Screens.waitFor("the unlike", () -> "0".equals(count.getText().toString()));
		assertEquals(Arrays.asList(), held(id).get("LIKE"));
	}
}
